package app.base.common.state;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;

    /** The album saves go to: DCIM/Camera when set, else DCIM/cool cutout. Nothing sets it yet. */
    public static boolean cameraFolder;

    public static boolean useCameraFolder() {
        return cameraFolder;
    }

    public static boolean isCameraChannel() {
        return useCameraFolder();
    }

    public static boolean isCameraFolderSelected() {
        return useCameraFolder();
    }
}
