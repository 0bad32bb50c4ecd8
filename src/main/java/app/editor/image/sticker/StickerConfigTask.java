package app.editor.image.sticker;

import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;

import lib.store.ConfigLoadTask;

/** Fetches the sticker store's config into its cache file, then reads it, as ConfigLoadTask does. */
public class StickerConfigTask implements Runnable {
    private final StickerStoreActivity activity;

    public StickerConfigTask(StickerStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ConfigLoadTask.fetch(activity, activity.configUrl, activity.configPath, activity.loadingView);
        StickerStoreActivity.loadStickerConfig(activity);
    }
}
