package lib.doodle.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

/**
 * One step of a doodle, kept on the undo and redo stacks: a path in picture pixels drawn with its
 * paint, or, for a stamp brush, the stamp repeated along the path (once, for a tap). The type is the tool mode that
 * drew it; a brush that draws in several passes records one step a pass, and marks them so that
 * undo and redo move them together: type 4 under its partner, type 62 between the other two.
 */
public class DrawAction {
    public int type;
    public Path path;
    public Paint paint;
    public Bitmap stamp;

    public DrawAction(int type, Path path, Paint paint, Bitmap stamp) {
        this.type = type;
        this.path = path;
        this.paint = paint;
        this.stamp = stamp;
    }

    public void draw(Canvas canvas) {
        if (stamp == null) {
            canvas.drawPath(path, paint);
            return;
        }
        PathMeasure measure = new PathMeasure(path, false);
        if (measure.getLength() == 0) {
            RectF tap = new RectF();
            path.computeBounds(tap, true);
            canvas.drawBitmap(stamp, tap.centerX() - stamp.getWidth() / 2f, tap.centerY() - stamp.getHeight() / 2f, paint);
            return;
        }
        float[] position = new float[2];
        float step = Math.max(1, stamp.getWidth());
        for (float distance = 0; distance <= measure.getLength(); distance += step) {
            measure.getPosTan(distance, position, null);
            canvas.drawBitmap(stamp, position[0] - stamp.getWidth() / 2f, position[1] - stamp.getHeight() / 2f, paint);
        }
    }
}
