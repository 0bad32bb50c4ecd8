package core.editor.bitmap.task.rotate;

/** The size recorded for the photo being edited; 0 when none is. A quarter turn swaps the two. */
public class ViewSize {
    public static int width, height;
}
