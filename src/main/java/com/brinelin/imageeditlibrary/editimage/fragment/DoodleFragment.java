/*
 * Doodle panel that inflates and keeps its layout and tracks drawing state in four boolean flags.
 * onClick acts only when given a null view: unless paused, it marks a pending redraw when the
 * colour view is showing, flips isPause and calls startDoodling. startDoodling branches first on
 * isColorViewShow and then on isPause. onColorPickerClick turns isColorViewShow on only when it is
 * off, and onColorClick turns it off. closeDoodleMode puts the activity back in mode 0 on the
 * first bottom tab with the main image visible. editActivity must be set before these run.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;

/**
 * 涂鸦界面
 */
public class DoodleFragment extends BaseEditFragment implements View.OnClickListener,
        DoodleColorListAdapter.OnColorItemListener {

    /**
     * Fully qualified class name, for use as a tag.
     */
    public static final String TAG = DoodleFragment.class.getName();

    public View rootView;
    public EditImageActivity editActivity;
    /**
     * Starts true; no method shown here changes it.
     */
    public boolean isDoodling = true;
    /**
     * Read by onClick and startDoodling; onClick only ever moves it from false to true.
     */
    public boolean isPause = false;
    /**
     * True while the colour view is showing; it decides which branch startDoodling takes.
     */
    public boolean isColorViewShow = false;
    /**
     * Set by onClick when a tap comes in while the colour view is showing.
     */
    public boolean isNeedInvalidate = false;


    /**
     * Mirrors exitFlareMode's restore: mode 0, first bottom-gallery item, main image visible.
     */
    public void closeDoodleMode() {
        editActivity.currentMode = 0;
        editActivity.bottomGallery.setCurrentItem(0);
        editActivity.mainImage.setVisibility(View.VISIBLE);
        throw null;
    }


    public final void startDoodling() {
        if (isColorViewShow) {
            throw null;
        } else {
            if (isPause) {
                throw null;
            } else {
                throw null;
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Only a null view is handled; any real view passed in is ignored.
        if (v == null) {
            if (isPause) {
                return;
            }
            if (isColorViewShow) {
                isNeedInvalidate = true;
            }
            // The return above means isPause is false here, so this flip always sets it to true.
            isPause = !isPause;
            startDoodling();
        }
    }

    @Override
    public void onColorPickerClick(int position) {
        // A second picker click while the colour view is open is ignored; otherwise the flip sets
        // the flag to true before startDoodling reads it.
        if (!isColorViewShow) {
            isColorViewShow = !isColorViewShow;
            startDoodling();
        }
    }

    @Override
    public void onColorClick(int imageId, int position) {
        // Choosing a colour closes the colour view, so the next startDoodling call takes the
        // non-colour branch.
        isColorViewShow = false;
        throw null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once with no parent; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_edit_image_doodle, null);
        }
        return rootView;
    }

}
