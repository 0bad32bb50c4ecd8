package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * A page of the editor's tool pager. The editor hands itself to each page as editActivity; some
 * pages read it as activity: attaching sets both.
 */
public abstract class BaseEditFragment extends Fragment {
    public EditImageActivity editActivity, activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = editActivity = (EditImageActivity) context;
    }
}
