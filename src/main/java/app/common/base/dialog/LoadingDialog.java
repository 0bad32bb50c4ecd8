/*
 * A dialog with a running spinner, a message line and a progress bar that setProgress makes
 * visible. Its window background is transparent. Callers may move it up or down so its content
 * sits centred on a given view. attach, attachTo, centerIn, setParentView and setTargetView all do
 * just that, through setAnchor.
 */
package app.common.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;

/** A spinner dialog, with a message and a download progress, placed over a view of the screen. */
public class LoadingDialog extends Dialog {
    public final View contentView;
    public final TextView messageView;
    private final ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // The transparent background leaves only the layout's own content visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contentView = findViewById(R.id.loading_content);
        messageView = findViewById(R.id.loading_message);
        progressBar = findViewById(R.id.loading_progress);
        ((RotateLoading) findViewById(R.id.loading_spinner)).start();
    }

    /** Centres the dialog's content on the view, e.g. the work area, rather than the window. */
    public void setAnchor(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.TOP;
        // Example: a view at screen y 200 and 1000 high, with content 300 high, gives y = 200 +
        // 500 − 150 = 550. The content's middle then lands at 700, the view's middle. The
        // content's layout params must be FrameLayout.LayoutParams with a fixed height, and the
        // view must already be laid out for its location and height to count.
        attributes.y = location[1] + view.getHeight() / 2 - ((FrameLayout.LayoutParams) contentView.getLayoutParams()).height / 2;
        getWindow().setAttributes(attributes);
    }

    public void attach(View view) {
        setAnchor(view);
    }

    public void attachTo(View view) {
        setAnchor(view);
    }

    public void centerIn(View view) {
        setAnchor(view);
    }

    public void setParentView(View view) {
        setAnchor(view);
    }

    public void setTargetView(View view) {
        setAnchor(view);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        // The bar is made visible on each call, so before any progress it keeps whatever
        // visibility the layout gives it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }
}
