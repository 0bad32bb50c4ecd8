/*
 * Shows a five-column grid of downloaded thumbnail images and, when one is tapped, either
 * broadcasts the paths of that item's local resource files or downloads the resource first in a
 * progress dialog. onCreate builds the views and, with a network, starts ConfigLoadTask on a new
 * thread. loadConfig parses the JSON file at configPath into parallel URL and name lists, then
 * starts loadItem. loadItem walks the thumbnail groups by loadIndex, using an unzipped folder when
 * it exists or downloading and unzipping a zip when it does not, and appends every image path to
 * localPaths, which is the adapter's only data source. onStop cancels all OkGo requests, both
 * thumbnail and resource downloads.
 */
package com.garromex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import app.base.view.helper.CollectionViewUtils;
import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.state.AppState;
import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import app.core.util.io.FileUtils;
import lib.store.ConfigLoadTask;
import lib.store.BackClickListener;
import lib.store.ResDownloadCallback;
import lib.store.CloseClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpiralStoreActivity extends AppCompatActivity {
    public ImageView backButton;
    public RotateLoading loadingView;
    public RecyclerView listView;
    public SpiralItemAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * Remote address of the configuration file; configPath below is the local file that loadConfig
     * reads.
     */
    public String configUrl;
    public String configPath;
    /**
     * thumbUrls and thumbNames are parallel, with one entry per thumbnail group in config order;
     * localPaths is flattened, with one entry per image cell across all groups loaded so far.
     */
    public ArrayList<String> thumbUrls = new ArrayList<>();
    public ArrayList<String> thumbNames = new ArrayList<>();
    public ArrayList<String> localPaths = new ArrayList<>();
    /**
     * Resource zip URLs, searched by substring when a tapped item has no local resource yet;
     * freeNames is filled from "cutbg_free".
     */
    public ArrayList<String> resUrls = new ArrayList<>();
    public ArrayList<String> freeNames = new ArrayList<>();
    /**
     * Index of the group loadItem is working on; it only increases, and it also decides when the
     * loading spinner is hidden.
     */
    public int loadIndex = 0;
    /**
     * Shared Glide options, used both for grid cells and for the download dialog's thumbnail.
     */
    public RequestOptions requestOptions = new RequestOptions();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spiral_store);

        // Caches every image variant on disk, skips fade and transform, and shows the placeholder
        // drawable until the file is decoded.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(R.drawable.sticker_place_holder_icon);

        backButton = findViewById(R.id.back_btn);
        loadingView = findViewById(R.id.loading_spiral);
        listView = findViewById(R.id.spiral_list);
        adapter = new SpiralItemAdapter();
        // Five spans, matching the column count of 5 that the view holder passes to itemWidth.
        layoutManager = new GridLayoutManager(this, 5);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        try {
            configUrl = "https://storage.example/spiral_cfg.txt";
            // The config file sits in the app-specific external files directory, the same root as
            // the spiral_thumb, spiral_res and temp folders used below.
            configPath = getExternalFilesDir(null) + File.separator + "spiral_cfg.txt";
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Starts the grid empty, because loadItem only ever appends to localPaths.
            localPaths.clear();
            // Without a network the config task is not started, so the spinner is hidden and a
            // tip is shown.
            if (AppState.isNetworkAvailable(this)) {
                // Config loading runs off the main thread.
                new Thread(new ConfigLoadTask(this)).start();
            } else {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                ToastUtils.makeText(this, getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Rebuilds the four config lists from the file text and starts the group chain at the current
     * loadIndex, which is 0 on a fresh activity. When readFileText yields null, nothing is parsed
     * and no group loads. Any parse error, including an empty "sp_thumb" array that makes
     * loadItem's get(0) throw, is caught and stops the whole load.
     */
    public static void loadConfig(SpiralStoreActivity activity) {
        String cfg = FileUtils.readFileText(activity.configPath);
        if (cfg != null) {
            try {
                // The lists are cleared so a repeated call does not duplicate entries; localPaths
                // is not cleared here.
                activity.thumbUrls.clear();
                activity.thumbNames.clear();
                activity.resUrls.clear();
                activity.freeNames.clear();
                JSONObject object = new JSONObject(cfg);
                // Each array entry is an object keyed by its 1-based position
                JSONArray thumbStr = object.getJSONArray("sp_thumb");
                // Key check example: entry 0 must be {"1": url} and entry 1 {"2": url}; a key that
                // does not match its position makes getString throw and ends the parse.
                for(int i = 0; i < thumbStr.length(); i++) {
                    JSONObject temp = thumbStr.getJSONObject(i);
                    String url = temp.getString(String.valueOf(i + 1));
                    // Group name is the text between the last "/" and the last ".", so
                    // ".../star.zip" gives "star"; a URL without a "." makes substring throw.
                    String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                    activity.thumbNames.add(name);
                    activity.thumbUrls.add(url);
                }
                JSONArray resStr = object.getJSONArray("sp_res");
                for(int i = 0; i < resStr.length(); i++) {
                    JSONObject temp = resStr.getJSONObject(i);
                    String url = temp.getString(String.valueOf(i + 1));
                    activity.resUrls.add(url);
                }
                JSONArray freeStr = object.getJSONArray("cutbg_free");
                for(int i = 0; i < freeStr.length(); i++) {
                    JSONObject temp = freeStr.getJSONObject(i);
                    String name = temp.getString(String.valueOf(i + 1));
                    activity.freeNames.add(name);
                }
                activity.loadItem(activity.loadIndex);
            } catch (Exception e) {
            }
        }
    }

    // Loads one thumbnail group (downloading and unzipping it if missing), then continues with the next group
    public final void loadItem(int index) {
        // Folder named after the group; its existence means the group's zip was already unzipped
        // on an earlier visit.
        String localPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "spiral_thumb" + File.separator + thumbNames.get(index);
        if (FileUtils2.exists(localPath)) {
            // Files are ordered by plain string comparison of names, so "10.png" comes before
            // "2.png".
            ArrayList<File> imageFiles = (ArrayList<File>) FileUtils2.listSortedFiles(localPath, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File image1 = (File) o1;
                    File image2 = (File) o2;
                    return image1.getName().compareTo(image2.getName());
                }
            });
            // The list and the view updates are posted with runOnUiThread so they work whichever
            // thread loadItem is reached from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (File image : imageFiles) {
                        localPaths.add(image.getAbsolutePath());
                    }
                    // The spinner stays up until the group at index 8 or the last group has been
                    // added; earlier groups refresh the grid while it keeps spinning.
                    if (loadIndex >= 8 || loadIndex >= thumbUrls.size() - 1) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            // Cached groups recurse at once on the same thread, so with three cached groups the
            // calls run for indices 0, 1 and 2 and stop when loadIndex reaches size - 1.
            if (loadIndex < thumbUrls.size() - 1) {
                loadIndex++;
                loadItem(loadIndex);
            }
        } else {
            String url = thumbUrls.get(index);
            // Downloads the group zip as temp/<name>.zip; this branch continues the chain from the
            // success callback instead of returning to the caller.
            new GetRequest<File>(url).execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", thumbNames.get(index) + ".zip") {
                @Override
                public void onError(Response<File> response) {
                    // A failed group hides the spinner and ends the chain, so no later group is
                    // loaded during this visit.
                    super.onError(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Cancels requests tagged with this group index, then deletes any partly
                    // written zip.
                    OkGo.getInstance().cancelTag(index);
                    File t = response.body();
                    if (t != null && t.exists()) {
                        t.delete();
                    }
                }

                @Override
                public void onSuccess(Response<File> response) {
                    String localPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "spiral_thumb" + File.separator + thumbNames.get(index);
                    try {
                        File t = response.body();
                        // Unzips into the same folder that the existence check at the top of
                        // loadItem looks for, so the next visit skips the download.
                        AppUtils.unzip(response.body().getAbsolutePath(), localPath);
                        // The zip is only a transfer file and is removed once unzipped.
                        if (t != null && t.exists()) {
                            t.delete();
                        }
                        ArrayList<File> imageFiles = (ArrayList<File>) FileUtils2.listSortedFiles(localPath, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                File image1 = (File) o1;
                                File image2 = (File) o2;
                                return image1.getName().compareTo(image2.getName());
                            }
                        });
                        for (File image : imageFiles) {
                            localPaths.add(image.getAbsolutePath());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadIndex >= 8 || loadIndex >= thumbUrls.size() - 1) {
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Same advance rule as the cached branch: continue while loadIndex is
                        // below the last group.
                        if (loadIndex < thumbUrls.size() - 1) {
                            loadIndex++;
                            loadItem(loadIndex);
                        }
                    } catch (Exception e) {
                        // On unzip or listing failure the zip is removed and the chain skips to
                        // the next group; for the last group the spinner is hidden and the grid
                        // refreshed so the screen does not stay loading.
                        File t = response.body();
                        if (t != null && t.exists()) {
                            t.delete();
                        }
                        if (loadIndex < thumbUrls.size() - 1) {
                            loadIndex++;
                            loadItem(loadIndex);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the activity closes with no exit animation, as
        // after an item is chosen.
        if (keyCode == 4) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here also cuts off a thumbnail chain or resource download that is still
        // running.
        OkGo.getInstance().cancelAll();
    }

    /**
     * One cell per entry in localPaths; the count grows as loadItem appends groups and calls
     * notifyDataSetChanged.
     */
    public class SpiralItemAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SpiralStoreActivity.this).inflate(R.layout.view_spiral_store_item, parent, false);
            return new SpiralItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            SpiralItemViewHolder holder = (SpiralItemViewHolder) viewHolder;

            holder.primeIcon.setVisibility(View.GONE);
            // Loads the local image file through the shared options.
            Glide.with(SpiralStoreActivity.this).setDefaultRequestOptions(requestOptions).load(localPaths.get(position)).into(holder.itemImage);

            holder.primeIcon.setVisibility(View.GONE);

            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item's name comes from the image file name, so
                    // ".../spiral_thumb/star/star_01.png" gives "star_01"; that name is both the
                    // folder under spiral_res and the text searched for in resUrls.
                    String temp = localPaths.get(position);
                    String name = temp.substring(temp.lastIndexOf("/") + 1, temp.lastIndexOf("."));
                    // The local thumbnail path is sent as the thumb path in the broadcast and
                    // shown in the download dialog.
                    String thumbUrl = localPaths.get(position);
                    String localFolderPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "spiral_res";
                    String localPath = localFolderPath + File.separator + name;
                    File resFile = new File(localPath);
                    // A resource counts as present only when its folder exists and lists at least
                    // one file; otherwise the download branch runs.
                    if (resFile.exists() && resFile.list() != null && resFile.list().length > 0) {
                        File[] files = resFile.listFiles();
                        int fileCount = files.length;
                        try {
                            // A single file is sent as the back image with an empty front path.
                            if (fileCount == 1) {
                                // The broadcast action is limited to this app's package by
                                // setPackage, and the activity finishes right after sending it.
                                Intent intent = new Intent("click_spiral_store_item");
                                intent.putExtra("spiral_store_thumb_path", thumbUrl);
                                intent.putExtra("spiral_store_back_path", files[0].getAbsolutePath());
                                intent.putExtra("spiral_store_front_path", "");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);

                                finish();
                                overridePendingTransition(0, 0);
                            }
                            else {
                                Intent intent = new Intent("click_spiral_store_item");
                                // File.listFiles gives no order guarantee, so the back and front
                                // roles are chosen by whether the first file's name contains
                                // "back"; the other file takes the remaining role.
                                if (files[0].getName().contains("back")) {
                                    intent.putExtra("spiral_store_thumb_path", thumbUrl);
                                    intent.putExtra("spiral_store_back_path", files[0].getAbsolutePath());
                                    intent.putExtra("spiral_store_front_path", files[1].getAbsolutePath());
                                }
                                else {
                                    intent.putExtra("spiral_store_thumb_path", thumbUrl);
                                    intent.putExtra("spiral_store_back_path", files[1].getAbsolutePath());
                                    intent.putExtra("spiral_store_front_path", files[0].getAbsolutePath());
                                }
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);

                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }
                        catch (Exception e) {}
                    }
                    else {
                        // Resource not downloaded yet: find its URL and download it in a dialog
                        String downloadUrl = "";
                        // The first URL that contains the name wins, so with name "star_1" a
                        // listed ".../star_10.zip" matches if it comes before ".../star_1.zip".
                        for (int i = 0; i < resUrls.size(); i++) {
                            if (resUrls.get(i).contains(name)) {
                                downloadUrl = resUrls.get(i);
                                break;
                            }
                        }
                        if (AppState.isNetworkAvailable(SpiralStoreActivity.this)) {
                            String tempFolder = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp";

                            // The dialog reuses a shared download layout: logo, close button,
                            // scrolling text and numeric progress bar.
                            View dv = View.inflate(SpiralStoreActivity.this, R.layout.dialog_base_download, null);
                            ImageView resThumb = dv.findViewById(R.id.logo);
                            final ImageView close = dv.findViewById(R.id.close);
                            final MarqueeTextView content = dv.findViewById(R.id.content);
                            NumberProgressBar progressBar = dv.findViewById(R.id.number_bar);
                            Glide.with((Context) SpiralStoreActivity.this).setDefaultRequestOptions(requestOptions).load(thumbUrl).into(resThumb);

                            final Dialog dialog = new Dialog(SpiralStoreActivity.this);
                            dialog.setContentView(dv);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // Looks up the platform title divider by resource name and makes it
                            // transparent when the dialog has one.
                            View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }
                            // The request is tagged with the adapter position, and the same
                            // position is passed to both ResDownloadCallback and
                            // CloseClickListener.
                            GetRequest request = new GetRequest<File>(downloadUrl).tag(position);
                            // The callback gets the temp folder and file name for the zip, the
                            // spiral_res folder and name as destination, and the dialog widgets it
                            // may update.
                            request.execute(new ResDownloadCallback(SpiralStoreActivity.this, tempFolder, name, localFolderPath, name, thumbUrl, dialog, content, position, progressBar));

                            close.setOnClickListener(new CloseClickListener(SpiralStoreActivity.this, position, SpiralStoreActivity.this, name, dialog));
                            try {
                                // Window attributes are changed after show(); the dialog is 305 dp
                                // wide, wraps its height, is centred vertically, and ignores back
                                // presses and outside touches.
                                dialog.show();
                                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                params.width = Math.round(DimenUtils.dpToPx(305.0F));
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(params);
                            }
                            catch (Exception e) {}
                        }
                        else {
                            try {
                                // Without a network no dialog opens and only the tip is shown.
                                ToastUtils.makeText(SpiralStoreActivity.this, getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e) {}
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return localPaths.size();
        }
    }

    /**
     * Holds the views of one grid cell and sizes them once at creation rather than on each bind.
     */
    public class SpiralItemViewHolder extends RecyclerView.ViewHolder {
        public View itemBackground;
        public ImageView itemImage;
        public View selectView;
        public FrameLayout primeIconLayout;
        public ImageView primeIcon;

        public SpiralItemViewHolder(View itemView) {
            super(itemView);

            itemBackground = itemView.findViewById(R.id.item_bg);
            itemImage = itemView.findViewById(R.id.item);
            selectView = itemView.findViewById(R.id.item_select);
            primeIconLayout = itemView.findViewById(R.id.prime_icon_layout);
            primeIcon = itemView.findViewById(R.id.prime_icon);

            // Background, selection overlay and prime icon layout all get the same itemWidth
            // result for 5 columns with 48 dp and a 60 dp height, so the layers line up within
            // each cell.
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) itemBackground.getLayoutParams();
            layoutParams1.width = CollectionViewUtils.itemWidth(48.0F, AppUtils.getScreenWidth(), 5);
            layoutParams1.height = DimenUtils.dpToPx(60.0F);
            itemBackground.setLayoutParams(layoutParams1);

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) selectView.getLayoutParams();
            layoutParams2.width = CollectionViewUtils.itemWidth(48.0F, AppUtils.getScreenWidth(), 5);
            layoutParams2.height = DimenUtils.dpToPx(60.0F);
            selectView.setLayoutParams(layoutParams2);

            FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) primeIconLayout.getLayoutParams();
            layoutParams4.width = CollectionViewUtils.itemWidth(48.0F, AppUtils.getScreenWidth(), 5);
            layoutParams4.height = DimenUtils.dpToPx(60.0F);
            primeIconLayout.setLayoutParams(layoutParams4);
        }
    }


}
