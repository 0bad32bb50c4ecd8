package app.base.common.toast;

import android.content.Context;
import android.widget.Toast;

/** A toast made by one of the factories below and shown with show(). */
public class ToastUtils {
    public static int duration = Toast.LENGTH_SHORT;
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    /** Same as duration, under the name some callers read. */
    public static int toastDuration = duration;

    public final Toast toast;

    public ToastUtils(Toast toast) {
        this.toast = toast;
    }

    public static ToastUtils makeText(Context context, int resId, int duration) {
        return new ToastUtils(Toast.makeText(context, resId, duration));
    }

    public static ToastUtils makeText(Context context, CharSequence text, int duration) {
        return create(context, text, duration);
    }

    public static ToastUtils create(Context context, CharSequence text, int duration) {
        return new ToastUtils(Toast.makeText(context, text, duration));
    }


    public void show() {
        toast.show();
    }

    /** The home screen's exit hint shows a view of its own. */
    public void setView(android.view.View view) {
        toast.setView(view);
    }

    public void cancel() {
        toast.cancel();
    }

    public static ToastUtils createToast(Context context, CharSequence text, int duration) {
        return create(context, text, duration);
    }

    public static ToastUtils makeToast(Context context, CharSequence text, int duration) {
        return create(context, text, duration);
    }
}
