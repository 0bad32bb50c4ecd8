package lib.editor.core.module.frame;

import android.view.View;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import lib.imageedit.editor.module.store.download.PackCallback;

/**
 * The shape frames' download, seen on the shape tab: the spinner turns in place of the download
 * icon, and once the pack is there the shapes are shown.
 */
public class ShapeDownloadCallback implements PackCallback {
    public final FrameFragment fragment;

    public ShapeDownloadCallback(FrameFragment fragment, long[] downloadId) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.downloadIcon.setVisibility(View.GONE);
        fragment.loadingView.start();
    }

    @Override
    public void onSuccess() {
        fragment.loadingView.stop();
        if (fragment.isAdded()) fragment.showShapeFrames();
    }

    @Override
    public void onError() {
        fragment.loadingView.stop();
        fragment.downloadIcon.setVisibility(View.VISIBLE);
        if (fragment.getActivity() != null) ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
    }
}
