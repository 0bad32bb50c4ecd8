package support.click.result;

import android.content.Intent;
import android.view.View;

import com.image.singleselector.CutResultEditActivity;
import com.lorlalin.background.editor.R;

import app.base.common.state.AppState;

/** A next-step button of the cut-out result: opens its screen on the result, once until the result shows again. */
abstract class ResultClickListener implements View.OnClickListener {
    final CutResultEditActivity activity;

    ResultClickListener(CutResultEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (AppState.processing) {
            return;
        }
        AppState.processing = true;
        open(activity.inputPath);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }

    abstract void open(String path);

    void start(Class<?> screen, String extra, String path) {
        activity.startActivity(new Intent(activity, screen).putExtra(extra, path));
    }
}
