package lib.imageedit.editor.module.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import lib.imageedit.editor.module.store.download.PackCallback;

/**
 * The art pack's download, seen on its tab: the spinner turns in place of the download icon, and
 * once the pack is there the tab is clicked again, which now opens its list.
 */
public class ArtDownloadCallback implements PackCallback {
    public final FilterListFragment fragment;
    public final RotateLoading loading;
    public final ImageView downloadIcon;
    public final View tab;

    public ArtDownloadCallback(FilterListFragment fragment) {
        this(fragment, fragment.artLoading, fragment.artDownload, fragment.artTab);
    }

    protected ArtDownloadCallback(FilterListFragment fragment, RotateLoading loading, ImageView downloadIcon, View tab) {
        this.fragment = fragment;
        this.loading = loading;
        this.downloadIcon = downloadIcon;
        this.tab = tab;
    }

    @Override
    public void onStart() {
        downloadIcon.setVisibility(View.GONE);
        loading.start();
    }

    @Override
    public void onSuccess() {
        loading.stop();
        if (fragment.isAdded()) tab.performClick();
    }

    @Override
    public void onError() {
        loading.stop();
        downloadIcon.setVisibility(View.VISIBLE);
        if (fragment.getActivity() != null) ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
    }
}
