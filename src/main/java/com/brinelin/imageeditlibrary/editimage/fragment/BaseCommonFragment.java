package com.brinelin.imageeditlibrary.editimage.fragment;

/** A page of the editor's tool pager that reads the editor as activity, set when it attaches. */
public abstract class BaseCommonFragment extends BaseEditFragment {
}
