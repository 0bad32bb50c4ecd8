package core.editor.bitmap.task.rotate;

/** The angle of the last quarter turn applied, in degrees; -1 for none. */
public class OrientationState {
    public static int angle = -1;
}
