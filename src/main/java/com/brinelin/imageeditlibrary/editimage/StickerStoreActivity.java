/*
 * Shows a sticker store as a 5-column grid in which each sticker group is a title row followed by
 * its sticker images. loadStickerConfig parses a JSON config file into parallel group-name and URL
 * lists plus free-path substrings, then starts loadStickers at currentIndex. loadStickers either
 * reads a group folder already on disk or downloads and unzips its zip, appends beans to the
 * shared stickerItems list, and calls itself with the next index. The adapter renders
 * stickerItems. Toggling a title's tab icon rewrites the tab file and broadcasts, while tapping a
 * sticker broadcasts its path and closes the screen.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.model.StickerBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import app.base.view.helper.CollectionViewUtils;
import app.base.common.AppUtils;
import app.base.common.state.AppState;
import app.base.common.util.DimenUtils;
import app.core.util.io.FileUtils;
import app.base.common.util.FileUtils2;
import app.editor.image.sticker.StickerConfigTask;
import app.editor.image.sticker.StickerSpanSizeLookup;
import lib.store.BackClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerStoreActivity extends AppCompatActivity {
    public StickerAdapter2 adapter;
    public String configPath;
    public String configUrl;
    public int currentIndex = 0;
    public ImageView backButton;
    /**
     * Flat list of display rows: each bean with type 0 is a group title and the sticker beans with
     * type 1 that follow it belong to that group.
     */
    public ArrayList<StickerBean> stickerItems = new ArrayList<>();
    public GridLayoutManager layoutManager;
    public RotateLoading loadingView;
    /**
     * Substrings matched against a sticker file's absolute path; a match marks that sticker as not
     * premium.
     */
    public ArrayList<String> freeBackgrounds = new ArrayList<>();
    public RequestOptions requestOptions = new RequestOptions();
    public String stickerDir;
    /**
     * stickerNames and stickerUrls are parallel: entry i in each describes the same group, so they
     * are always added to together.
     */
    public ArrayList<String> stickerNames = new ArrayList<>();
    public ArrayList<String> stickerUrls = new ArrayList<>();
    public RecyclerView stickerList;
    public String tabPath;

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public View itemBackground;
        public ImageView itemImage;
        public View itemSelect;
        public FrameLayout primeIconLayout;
        public ImageView primeIcon;

        public StickerViewHolder(View view) {
            super(view);
            this.itemBackground = view.findViewById(R.id.item_bg);
            this.itemImage = view.findViewById(R.id.item);
            this.itemSelect = view.findViewById(R.id.item_select);
            this.primeIconLayout = view.findViewById(R.id.prime_icon_layout);
            this.primeIcon = view.findViewById(R.id.prime_icon);
            FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) this.itemBackground.getLayoutParams();
            // All three overlay views get the same size: the width CollectionViewUtils.cellWidth
            // returns for 48.0F, the screen width and 5 columns, matching the 5 spans of the grid,
            // and a height of 60dp.
            backgroundParams.width = CollectionViewUtils.cellWidth(48.0F, AppUtils.screenWidth(), 5);
            backgroundParams.height = DimenUtils.dp2px(60.0F);
            this.itemBackground.setLayoutParams(backgroundParams);
            FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) this.itemSelect.getLayoutParams();
            selectParams.width = CollectionViewUtils.cellWidth(48.0F, AppUtils.screenWidth(), 5);
            selectParams.height = DimenUtils.dp2px(60.0F);
            this.itemSelect.setLayoutParams(selectParams);
            FrameLayout.LayoutParams primeParams = (FrameLayout.LayoutParams) this.primeIconLayout.getLayoutParams();
            primeParams.width = CollectionViewUtils.cellWidth(48.0F, AppUtils.screenWidth(), 5);
            primeParams.height = DimenUtils.dp2px(60.0F);
            this.primeIconLayout.setLayoutParams(primeParams);
        }

    }

    public class StickerAdapter2 extends RecyclerView.Adapter {
        public StickerAdapter2(StickerSpanSizeLookup lookup) {
        }

        public int getItemCount() {
            return StickerStoreActivity.this.stickerItems.size();
        }

        /**
         * Only beans with type 0 become title rows; any other type value is rendered as a sticker
         * cell.
         */
        public int getItemViewType(int pos) {
            return StickerStoreActivity.this.stickerItems.get(pos).type == 0 ? 0 : 1;
        }

        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hodler, int pos) {
            if (getItemViewType(pos) == 0) {
                String replace = StickerStoreActivity.this.stickerItems.get(pos).groupName.replace("_", " ");
                TitleViewHolder titleHolder = (TitleViewHolder) hodler;
                titleHolder.title.setText(AppUtils.formatTitle(replace));
                // inTab 0 shows the add icon; any other value shows the delete icon.
                if (StickerStoreActivity.this.stickerItems.get(pos).inTab == 0) {
                    titleHolder.addTab.setImageResource(R.drawable.ic_sticker_add_tab);
                } else {
                    titleHolder.addTab.setImageResource(R.drawable.ic_sticker_delete_tab);
                }
                titleHolder.addTab.setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View view) {
                        // The click flips inTab between 0 and 1, and any non-zero value becomes 0,
                        // then the whole list is redrawn so the icon changes.
                        if (StickerStoreActivity.this.stickerItems.get(pos).inTab == 0) {
                            StickerStoreActivity.this.stickerItems.get(pos).inTab = 1;
                        } else {
                            StickerStoreActivity.this.stickerItems.get(pos).inTab = 0;
                        }
                        StickerAdapter2.this.notifyDataSetChanged();
                        // Save the names of all groups shown as tabs, comma separated
                        StringBuilder tabNames = new StringBuilder();
                        // Example: groups A (inTab 1), B (0), C (1) give "A,C,". The trailing
                        // comma is harmless because String.split drops trailing empty strings when
                        // loadStickers reads the file back.
                        for (int index = 0; index < StickerStoreActivity.this.stickerItems.size(); index++) {
                            if (StickerStoreActivity.this.stickerItems.get(index).inTab == 1) {
                                tabNames.append(StickerStoreActivity.this.stickerItems.get(index).groupName);
                                tabNames.append(",");
                            }
                        }
                        FileUtils.writeFile(new File(StickerStoreActivity.this.tabPath), tabNames.toString());
                        Intent intent = new Intent("update_sticker_tab");
                        // Setting the package keeps the broadcast inside this app.
                        intent.setPackage(StickerStoreActivity.this.getPackageName());
                        StickerStoreActivity.this.sendBroadcast(intent);
                    }
                });
            } else {
                StickerViewHolder stickerHolder = (StickerViewHolder) hodler;
                // 8 is View.GONE, so the premium icon is hidden for every sticker regardless of
                // its premium value.
                stickerHolder.primeIcon.setVisibility(8);
                // requestOptions was configured in onCreate with full disk caching, no animation
                // or transformation and a placeholder image.
                Glide.with(StickerStoreActivity.this).setDefaultRequestOptions(StickerStoreActivity.this.requestOptions).load(StickerStoreActivity.this.stickerItems.get(pos).path).into(stickerHolder.itemImage);
                stickerHolder.itemImage.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent("click_sticker_store_item");
                        intent.putExtra("sticker_store_item_path", StickerStoreActivity.this.stickerItems.get(pos).path);
                        intent.setPackage(StickerStoreActivity.this.getPackageName());
                        StickerStoreActivity.this.sendBroadcast(intent);
                        // Closing with a zero transition makes the screen disappear without
                        // animation after the selected path has been broadcast.
                        StickerStoreActivity.this.finish();
                        StickerStoreActivity.this.overridePendingTransition(0, 0);
                    }
                });
            }
        }

        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 inflates the title layout; every other type inflates the sticker cell
            // layout.
            if (viewType == 0) {
                return new TitleViewHolder(LayoutInflater.from(StickerStoreActivity.this).inflate(R.layout.view_sticker_store_title_item, parent, false));
            }
            return new StickerViewHolder(LayoutInflater.from(StickerStoreActivity.this).inflate(R.layout.view_sticker_store_item, parent, false));
        }

    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView addTab;
        public TextView title;

        public TitleViewHolder(View view) {
            super(view);
            this.title = view.findViewById(androidx.media.R.id.title);
            this.addTab = view.findViewById(R.id.add_tab);
        }
    }

    /**
     * Does nothing when the config file cannot be read. Clearing the three lists first keeps a
     * repeated call from duplicating groups. Any exception, such as a missing key or a bad URL,
     * ends the parse in the catch block, and loadStickers is then not started.
     */
    public static void loadStickerConfig(StickerStoreActivity activity) {
        String value = FileUtils.readFile(new File(activity.configPath));
        if (value != null) {
            try {
                activity.stickerNames.clear();
                activity.stickerUrls.clear();
                activity.freeBackgrounds.clear();
                JSONObject root = new JSONObject(value);
                JSONArray entries = root.getJSONArray("sticker");

                // Entries are keyed by their 1-based position
                int index;
                for (index = 0; index < entries.length(); ++index) {
                    JSONObject entry = entries.getJSONObject(index);
                    // Entry keys are 1-based strings: array element 0 must hold key "1", element 1
                    // key "2", and so on.
                    int key = index + 1;
                    value = entry.getString(String.valueOf(key));
                    // The group name is the URL text between the last "/" and the last ".", e.g.
                    // ".../packs/Animals.zip" gives "Animals". If the last "." comes before the
                    // last "/", substring throws and the catch below ends the whole parse.
                    String name = value.substring(value.lastIndexOf("/") + 1, value.lastIndexOf("."));
                    // Names that do not resolve to a folder directly inside stickerDir, such as
                    // "." or "..", are skipped for both lists, so name and URL stay aligned.
                    if (!isDirectChild(activity.stickerDir, name)) {
                        continue;
                    }
                    activity.stickerNames.add(name);
                    activity.stickerUrls.add(value);
                }

                entries = root.getJSONArray("cutbg_free");

                // Free entries use the same 1-based key scheme and are stored as raw strings for
                // the substring test in loadStickers.
                for (index = 0; index < entries.length(); ++index) {
                    JSONObject entry = entries.getJSONObject(index);
                    int key = index + 1;
                    value = entry.getString(String.valueOf(key));
                    activity.freeBackgrounds.add(value);
                }

                // Loading starts at currentIndex, which is 0 for a freshly created activity.
                activity.loadStickers(activity.currentIndex);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Example: base /x/Sticker
     * with "Animals" gives parent /x/Sticker and returns true; with ".." the target is /x, whose
     * parent is not /x/Sticker, so it returns false. An IOException goes to the caller's catch.
     */
    private static boolean isDirectChild(String base, String name) throws IOException {
        File dir = new File(base).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        return dir.equals(target.getParentFile());
    }

    // Loads one sticker group (downloading and unzipping it first if missing), then the next one
    public final void loadStickers(int pos) {
        String groupDir = this.stickerDir + File.separator + this.stickerNames.get(pos);
        // An existing folder means the group was downloaded before, so no network request is made.
        if (FileUtils2.isDir(groupDir)) {
            List<File> sortFiles = FileUtils2.listFiles(groupDir, new Comparator() {
                public int compare(Object first, Object second) {
                    File firstFile = (File) first;
                    File secondFile = (File) second;
                    // Files are ordered by plain String comparison of names, so "10.png" sorts
                    // before "2.png".
                    return firstFile.getName().compareTo(secondFile.getName());
                }
            });
            StickerBean titleBean = new StickerBean();
            titleBean.groupName = this.stickerNames.get(pos);
            titleBean.type = 0;
            String tabs = FileUtils.readFile(new File(this.tabPath));
            // When the tab file is empty or unreadable, inTab is not set here and keeps the value
            // StickerBean starts with.
            if (!TextUtils.isEmpty(tabs)) {
                // Group names must match a whole comma-separated entry; a substring of a saved
                // name does not count.
                if (Arrays.asList(tabs.split(",")).contains(this.stickerNames.get(pos))) {
                    titleBean.inTab = 1;
                } else {
                    titleBean.inTab = 0;
                }
            }

            // Beans are gathered in a local list and added to stickerItems only on the UI thread.
            final ArrayList<StickerBean> newItems = new ArrayList<>();
            newItems.add(titleBean);

            StickerBean stickerBean;
            for (File sortFile : sortFiles) {
                stickerBean = new StickerBean();
                stickerBean.path = sortFile.getAbsolutePath();
                stickerBean.type = 1;
                // Every sticker starts as premium and becomes free if its absolute path contains
                // any freeBackgrounds entry.
                stickerBean.premium = 1;

                for (int index = 0; index < this.freeBackgrounds.size(); ++index) {
                    if (sortFile.getAbsolutePath().contains(this.freeBackgrounds.get(index))) {
                        stickerBean.premium = 0;
                    }
                }

                newItems.add(stickerBean);
            }

            this.runOnUiThread(new Runnable() {
                public void run() {
                    StickerStoreActivity.this.stickerItems.addAll(newItems);
                    // currentIndex is read when the runnable runs, not when it was posted. The
                    // spinner is hidden once index 3 or the last group has been reached.
                    if (StickerStoreActivity.this.currentIndex >= 3 || StickerStoreActivity.this.currentIndex >= StickerStoreActivity.this.stickerUrls.size() - 1) {
                        StickerStoreActivity.this.loadingView.stop();
                        StickerStoreActivity.this.loadingView.setVisibility(8);
                    }

                    StickerStoreActivity.this.adapter.notifyDataSetChanged();
                }
            });
            if (this.currentIndex < this.stickerUrls.size() - 1) {
                // The pre-increment advances currentIndex before the call, so the next group
                // loads. Example with 4 groups: indices 0, 1, 2 and 3 load, then 3 < 3 fails and
                // the chain stops. Cached groups therefore load one after another in the same call
                // stack.
                this.loadStickers(++this.currentIndex);
            }
        } else {
            // The zip is saved as temp/<group name>.zip under the app's external files folder.
            String url = this.stickerUrls.get(pos);
            (new GetRequest(url)).execute(new FileCallback(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", this.stickerNames.get(pos) + ".zip") {

                public void onError(Response<File> response) {
                    super.onError(response);
                    // After a failed download the partial zip is removed and the spinner hidden.
                    // currentIndex is not advanced, so no later group is loaded in this pass.
                    OkGo.getInstance().cancelTag(pos);
                    File zipFile = response.body();
                    if (zipFile != null && zipFile.exists()) {
                        zipFile.delete();
                    }

                    StickerStoreActivity.this.loadingView.stop();
                    StickerStoreActivity.this.loadingView.setVisibility(8);
                }

                public void onSuccess(Response<File> response) {
                    // The zip is extracted into stickerDir, and its contents are expected to land
                    // in a folder named after the group.
                    String unzippedDir = StickerStoreActivity.this.stickerDir + File.separator + StickerStoreActivity.this.stickerNames.get(pos);

                    StickerBean bean;
                    try {
                        AppUtils.unzip(response.body().getAbsolutePath(), StickerStoreActivity.this.stickerDir);
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }

                        List sortFiles = FileUtils2.listFiles(unzippedDir, new Comparator() {
                            public int compare(Object first, Object second) {
                                File firstFile = (File) first;
                                File secondFile = (File) second;
                                return firstFile.getName().compareTo(secondFile.getName());
                            }
                        });
                        bean = new StickerBean();
                        bean.groupName = StickerStoreActivity.this.stickerNames.get(pos);
                        bean.type = 0;
                        // A freshly downloaded group always starts with inTab 0 and does not
                        // consult the tab file.
                        bean.inTab = 0;
                        // Unlike the cached branch, these beans are added to stickerItems directly
                        // in the callback.
                        StickerStoreActivity.this.stickerItems.add(bean);

                        for (Object sortFile : (ArrayList) sortFiles) {
                            File sortFile2 = (File) sortFile;
                            bean = new StickerBean();
                            bean.path = sortFile2.getAbsolutePath();
                            bean.type = 1;
                            bean.premium = 1;

                            for (int index = 0; index < StickerStoreActivity.this.freeBackgrounds.size(); ++index) {
                                if (sortFile2.getAbsolutePath().contains(StickerStoreActivity.this.freeBackgrounds.get(index))) {
                                    bean.premium = 0;
                                }
                            }

                            StickerStoreActivity.this.stickerItems.add(bean);
                        }

                        StickerStoreActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // This uses the same spinner rule as the cached branch. Example:
                                // with 10 groups it hides once currentIndex reaches 3, and with 2
                                // groups once it reaches 1.
                                if (StickerStoreActivity.this.currentIndex >= 3 || StickerStoreActivity.this.currentIndex >= StickerStoreActivity.this.stickerUrls.size() - 1) {
                                    StickerStoreActivity.this.loadingView.stop();
                                    StickerStoreActivity.this.loadingView.setVisibility(8);
                                }

                                StickerStoreActivity.this.adapter.notifyDataSetChanged();
                            }
                        });
                        // Loading continues with the next group only after this one has been
                        // unzipped and listed.
                        if (StickerStoreActivity.this.currentIndex < StickerStoreActivity.this.stickerUrls.size() - 1) {
                            StickerStoreActivity.this.loadStickers(++StickerStoreActivity.this.currentIndex);
                        }
                    } catch (Exception e) {
                        // If unzipping or listing fails, the zip is still deleted and the chain
                        // moves on to the next group. Only a failure on the last group hides the
                        // spinner here.
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }

                        if (StickerStoreActivity.this.currentIndex < StickerStoreActivity.this.stickerUrls.size() - 1) {
                            StickerStoreActivity.this.loadStickers(++StickerStoreActivity.this.currentIndex);
                        } else {
                            StickerStoreActivity.this.loadingView.stop();
                            StickerStoreActivity.this.loadingView.setVisibility(8);
                        }
                    }

                }

                public void downloadProgress(Progress progress) {
                }
            });
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes it, so the default back
        // handling does not also run.
        if (keyCode == 4) {
            this.finish();
            this.overridePendingTransition(0, 0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sticker_store);
        // These options are applied to every sticker thumbnail load in the adapter.
        this.requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().placeholder(R.drawable.sticker_place_holder_icon);
        this.backButton = this.findViewById(R.id.back_btn);
        this.loadingView = this.findViewById(R.id.loading_sticker);
        this.stickerList = this.findViewById(R.id.sticker_list);
        this.adapter = new StickerAdapter2(null);
        // The grid has 5 spans per row, the same column count the cell sizes in StickerViewHolder
        // are computed for.
        this.layoutManager = new GridLayoutManager(this, 5);
        this.layoutManager.setSpanSizeLookup(new StickerSpanSizeLookup(this));
        this.stickerList.setLayoutManager(this.layoutManager);
        this.stickerList.setAdapter(this.adapter);
        String separator = File.separator;
        // Group folders and downloaded zips both live under the app's external files directory.
        this.stickerDir = this.getExternalFilesDir(null) + separator + "PhotoEditor" + separator + "Sticker";

        try {
            this.configUrl = "https://cdn.example/sticker_cfg.txt";
            this.configPath = this.getExternalFilesDir(null) + separator + "sticker_cfg.txt";
            // The tab file stores the comma-separated group names that the title buttons toggle.
            this.tabPath = this.getExternalFilesDir(null) + separator + "sticker_tab.txt";
            this.stickerItems.clear();
            // 0 is View.VISIBLE; the spinner is shown before any group has loaded.
            this.loadingView.setVisibility(0);
            this.loadingView.start();
            // The config task thread starts only when AppState reports a network connection.
            if (AppState.isNetworkAvailable(this)) {
                (new Thread(new StickerConfigTask(this))).start();
            }
        } catch (Exception e) {
        }

        this.backButton.setOnClickListener(new BackClickListener(this));
    }

    public void onStop() {
        super.onStop();
        // Cancels every OkGo request, including sticker zip downloads still in progress, once the
        // activity is no longer visible.
        OkGo.getInstance().cancelAll();
    }
}
