package app.scenes.task;

/** The type of ScenesViewModel.loadListener, a field nothing sets. */
public interface LoadListener {
}
