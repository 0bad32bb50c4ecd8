package app.common.base.save;

/**
 * Told what the save dialog decided. keepShowing false means the user asked not to see the dialog
 * again. Screens override onSave or its other name onSelected, and onError or its other name show.
 */
public abstract class SaveCallback {
    public void onSave(CutoutInfo info, boolean keepShowing) {
        onSelected(info, keepShowing);
    }

    public void onSelected(CutoutInfo info, boolean keepShowing) {
    }

    public void onError() {
        show();
    }

    public void show() {
    }

    public void onCancel() {
    }
}
