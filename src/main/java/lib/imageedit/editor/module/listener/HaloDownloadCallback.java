package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The halo pack's download, seen on its tab as the art pack's is on its own. */
public class HaloDownloadCallback extends ArtDownloadCallback {

    public HaloDownloadCallback(FilterListFragment fragment) {
        super(fragment, fragment.haloLoading, fragment.haloDownload, fragment.haloTab);
    }
}
