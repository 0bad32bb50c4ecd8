/*
 * The search runs once, in onCreate: a JSON array of picture names fills names, and the grid shows
 * one cell per name. Each cell fetches its own half-size thumbnail the first time it is bound. A
 * tap downloads the full picture from the same per-name address. The one spinner, loading, shows
 * work in progress and also blocks a second pick. Every request is tagged with the activity, so
 * onDestroy can cancel whatever is still running.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.common.toast.ToastUtils;
import okhttp3.Response;

/**
 * The background tool's web search: lists the pictures the background server has for the word in
 * the extra search_name (all of them without one). A picked picture is downloaded to a file of
 * this screen's own, whose path goes to the background tool in the preference web_bg_path; then
 * the screen closes.
 */
public class BgWebActivity extends AppCompatActivity {
    /**
     * The search is this base plus "?q=" and the word. Each picture, both its thumbnail and the
     * full download, is this base plus its encoded name.
     */
    public static final String SEARCH_URL = "https://res.example/backgrounds/";
    public final List<String> names = new ArrayList<>();
    /**
     * A key that maps to null means the thumbnail has been requested but has not yet arrived.
     */
    private final Map<String, Bitmap> thumbs = new HashMap<>();
    public RecyclerView list;
    public TextView emptyText;
    public RotateLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_web);
        // This may be null or empty. In that case the title falls back to the string resource, and
        // an empty query is sent.
        String word = getIntent().getStringExtra("search_name");
        ((TextView) findViewById(R.id.bg_web_title)).setText(TextUtils.isEmpty(word) ? getString(R.string.bg_web_title) : word);
        findViewById(R.id.bg_web_back).setOnClickListener(v -> onBackPressed());
        emptyText = findViewById(R.id.bg_web_empty);
        loading = findViewById(R.id.bg_web_loading);
        list = findViewById(R.id.bg_web_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new ResultAdapter());
        // Starting the spinner here also makes pick ignore taps until the search answers.
        loading.start();
        // Uri.encode escapes the word for the query string. A null word becomes the empty string,
        // which asks for every picture.
        new GetRequest<String>(SEARCH_URL + "?q=" + Uri.encode(word == null ? "" : word)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                loading.stop();
                try {
                    // The body must be a JSON array of strings. If it is not, names keeps only
                    // what was read before the failure.
                    JSONArray found = new JSONArray(response.body());
                    for (int i = 0; i < found.length(); i++) names.add(found.getString(i));
                } catch (JSONException e) {
                }
                list.getAdapter().notifyDataSetChanged();
                // The empty text shows both when nothing was found and when the search failed.
                emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                loading.stop();
                emptyText.setVisibility(View.VISIBLE);
                ToastUtils.makeText(BgWebActivity.this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Downloads the picked picture, hands its path on and closes. */
    public void pick(String name) {
        // The spinner doubles as a busy flag, so a tap during a download, or during the search,
        // does nothing.
        if (loading.isStart()) return;
        loading.start();
        // The file goes into a web_bg folder inside the app's external files directory and takes
        // the picture's name.
        new GetRequest<File>(SEARCH_URL + Uri.encode(name)).tag(this).execute(new FileCallback(getExternalFilesDir(null) + File.separator + "web_bg", name) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                loading.stop();
                // The absolute path is handed to the background tool through the default shared
                // preferences. apply() writes it asynchronously.
                PreferenceManager.getDefaultSharedPreferences(BgWebActivity.this).edit().putString("web_bg_path", response.body().getAbsolutePath()).apply();
                finish();
                // The closing screen plays activity_out and nothing plays on entry.
                overridePendingTransition(0, R.anim.activity_out);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                loading.stop();
                ToastUtils.makeText(BgWebActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels the search, the thumbnail requests and any download still running, since
        // all of them carry this tag.
        OkGo.getInstance().cancelTag(this);
    }

    /** The found pictures, three a row, each shown once its thumbnail has come. */
    private class ResultAdapter extends RecyclerView.Adapter<SwatchHolder> {
        @Override
        public int getItemCount() {
            return names.size();
        }

        @NonNull
        @Override
        public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SwatchHolder holder = new SwatchHolder(parent);
            holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // A height of a third of the grid's width makes each of the three columns' cells
            // roughly square.
            holder.itemView.getLayoutParams().height = parent.getWidth() / 3;
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
            String name = names.get(position);
            // For a name still loading this sets a null bitmap, which clears any picture a
            // recycled holder still shows.
            holder.image.setImageBitmap(thumbs.get(name));
            holder.itemLayout.setOnClickListener(v -> pick(name));
            if (thumbs.containsKey(name)) return;
            // The null placeholder makes later binds of the same name return at the check above,
            // so each name is fetched once.
            thumbs.put(name, null);
            new GetRequest<Bitmap>(SEARCH_URL + Uri.encode(name)).tag(BgWebActivity.this).execute(new AbsCallback<Bitmap>() {
                @Override
                public Bitmap convertResponse(Response response) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes at half width and half height, so a 1200×800
                    // picture arrives as 600×400.
                    options.inSampleSize = 2;
                    return BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Bitmap> response) {
                    thumbs.put(name, response.body());
                    // The position is looked up by name when the thumbnail arrives, not taken from
                    // the bind, and only that cell is rebound.
                    notifyItemChanged(names.indexOf(name));
                }
            });
        }
    }
}
