package core.image.edit.module.text;

import android.os.AsyncTask;

/** A text tool's background work; it has none to do here. */
public abstract class BaseTextTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
