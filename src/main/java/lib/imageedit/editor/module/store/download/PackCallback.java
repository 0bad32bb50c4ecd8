package lib.imageedit.editor.module.store.download;

/** Told, on the main thread, how the download of a filter pack goes. */
public interface PackCallback {
    void onStart();

    /** The pack is unpacked in its folder and its key set. */
    void onSuccess();

    void onError();
}
