package app.scenes.callback;

/** What ScenesView reaches its screen through while it draws (see FragmentDrawCallback). */
public interface DrawCallback {
}
