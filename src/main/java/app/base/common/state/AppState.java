package app.base.common.state;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;
}
