/*
 * Loads a photo, cuts the person out of it with ML Kit selfie segmentation and shows the result
 * with decorative spiral layers that the user can pick, recolor and save. LoadImageTask decodes
 * and segments the photo off the main thread, then shows the photo in backImage and the cutout in
 * frontImage. A background thread loads a JSON config that is cached for days and starts
 * loadThumb, which downloads and unzips one thumbnail set after another into thumbPaths for the
 * grid. Tapping a thumbnail loads its back and front spiral images into backView and frontView,
 * downloading them first if needed, and the two sliders recolor the spirals and the cutout. Saving
 * captures imageLayout, crops and scales it, and writes it in SaveImageTask; bitmaps, the
 * edit-ready flag and the rotation pass to CutOutEditActivity through its static fields and return
 * through a temporary file read in onResume.
 */
package com.garromex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.adjust.RangeSeekBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;
import app.common.base.save.SaveDialog;
import app.common.base.save.SaveSize;
import app.base.common.toast.ToastUtils;
import app.base.common.state.AppState;
import app.common.base.util.SaveFormatUtils;
import app.base.common.util.DimenUtils;
import app.core.util.io.FileUtils;
import app.base.common.util.FileUtils2;
import app.base.view.helper.CollectionViewUtils;
import app.bitmap.util.BitmapUtils;
import app.adjust.OnRangeChangedListener;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;
import lib.spiral.DownloadCallback;
import lib.spiral.PostResultRunnable;
import lib.spiral.SaveCallbackAdapter;
import lib.spiral.ShowBitmapRunnable;
import lib.spiral.ShowResultRunnable;
import lib.store.CloseClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpiralActivity extends AppCompatActivity {
    public ImageView backButton;
    public TextView saveButton;
    public static final int ZERO_INDEX = 0;
    public FrameLayout imageLayout;
    public ImageView adjustButton;
    public ImageView cutoutButton;
    /**
     * Shows sourceBitmap once loading ends, fitted to the screen with pinch scaling turned off.
     */
    public ImageViewTouch backImage;
    /**
     * Shows the cutout (resultBitmap) or a saturation-filtered copy of it. onResume replaces its
     * bitmap with an edited cutout when one is waiting.
     */
    public ImageViewTouch frontImage;
    /**
     * Draws the back spiral bitmap; initViews links it to frontView through setSpiralBackImage.
     */
    public SpiralBackgroundView backView;
    /**
     * Draws the front spiral bitmap. Like backView, it is reloaded through the same reset,
     * setImageRect, setSpiralBitmap and refresh sequence.
     */
    public SpiralForegroundView frontView;
    public RotateLoading loadingImage;
    public RotateLoading thumbLoading;
    /**
     * The running load, kept so that a new loadImage call or onDestroy can cancel it.
     */
    public LoadImageTask segmentTask;
    public String inputPath;
    /**
     * Photo decoded near screen size and rotated by its EXIF orientation. It is the base for
     * segmentation and the bitmap whose size the save dialogs read.
     */
    public Bitmap sourceBitmap;
    /**
     * Segmented cutout. It is the same object as sourceBitmap when segmentation gives nothing, and
     * it is replaced by the edited cutout in onResume. The saturation slider always draws from it,
     * so its pixels stay unfiltered.
     */
    public Bitmap resultBitmap;
    public Segmenter segmenter;
    /**
     * Width of the full-size decoded file, after rotation on the paths that rotate. A failed
     * decode sets it to 0, which makes onPostExecute fall back to sourceBitmap's size.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * EXIF orientation read from the input file. It rotates both decodes and is handed to the
     * editor as CutOutEditActivity.rotation.
     */
    public int exifOrientation;
    /**
     * Image bounds given to both spiral views and used by saveImage to crop the captured layout.
     */
    public RectF imageRect;
    /**
     * Written by the segmentation listeners, which run on the main thread, and read by the polling
     * loop in doInBackground. volatile makes the write visible to that background thread.
     */
    public volatile boolean segmentDone = false;
    /**
     * Half the screen width and height in pixels. They are the target size for sampled decoding,
     * and doubled they give the full screen size that sourceBitmap is scaled to.
     */
    public int centerX;
    public int centerY;
    /**
     * Destination path. The save click first builds it as a DCIM-relative name; on Android Q and
     * later SaveImageTask replaces it with the public path of the file it writes.
     */
    public String outputPath;
    public SaveImageTask saveTask;
    public Bitmap outputBitmap;
    /**
     * Timestamp pattern for saved file names. It gives digits with one underscore between the date
     * and time parts, for example 15 characters such as yyyyMMdd_HHmmss filled in.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public LinearLayout adjustLayout;
    /**
     * Hue slider. Its left value is used as a rotation angle in degrees, where 0 and 360 both mean
     * no change.
     */
    public RangeSeekBar hueSeekBar;
    /**
     * Saturation slider. Its progress divided by 100 is the saturation factor, so 100 leaves
     * colors as they are.
     */
    public SeekBar saturationSeekBar;
    public String configUrl;
    /**
     * Local copy of the downloaded config in the app's external files directory, reused while it
     * is fresh.
     */
    public String configPath;
    /**
     * Thumbnail zip URLs from the config's sp_thumb array, in the same order as thumbNames.
     */
    public ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * File name of each thumbnail zip without folder or extension. It names both the downloaded
     * zip and the folder it is unzipped into.
     */
    public ArrayList<String> thumbNames = new ArrayList<>();
    /**
     * Grid contents. Position 0 is an empty placeholder drawn as the store icon, and each unzipped
     * thumbnail file is appended after it in name order.
     */
    public ArrayList<String> thumbPaths = new ArrayList<>();
    /**
     * Resource URLs from the config's sp_res array; setupBackgroundResource picks the first one
     * containing a thumbnail's name.
     */
    public ArrayList<String> resUrls = new ArrayList<>();
    public RecyclerView resourceRecycler;
    public ThumbAdapter resourceAdapter;
    /**
     * One flag per sp_res entry after a leading false for position 0. The store broadcast shifts
     * this list the same way as thumbPaths.
     */
    public ArrayList<Boolean> primeFlags = new ArrayList<>();
    /**
     * Which config entry loadThumb is working on. It advances by one after each set is listed, so
     * the sets load strictly one after another.
     */
    public int thumbIndex = 0;
    /**
     * Hue matrix, rebuilt from scratch on each handled slider move.
     */
    public ColorMatrix rotateMatrix = new ColorMatrix();
    public ColorMatrix saturationMatrix = new ColorMatrix();
    /**
     * Unfiltered back spiral image. Hue changes draw filtered copies from it, so each new angle
     * starts from the original colors.
     */
    public Bitmap backBitmap;
    /**
     * Unfiltered front spiral image. It is a blank transparent bitmap when the chosen resource has
     * only a back image.
     */
    public Bitmap frontBitmap;
    public Canvas hueCanvas = new Canvas();
    public Canvas saturationCanvas = new Canvas();
    /**
     * Shared paint whose color filter is set by whichever slider moved last. Each handler sets its
     * own filter before drawing, so the other slider's filter is not carried over.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grid position that shows the selection mark; -1 marks none.
     */
    public int selectedIndex = -1;
    /**
     * Glide options shared by the grid and the download dialog: full disk caching, no animation or
     * transformation, and a placeholder icon.
     */
    public RequestOptions requestOptions = new RequestOptions();
    /**
     * Time the last hue change finished. The hue listener uses it to ignore moves that come less
     * than 50 ms later.
     */
    public long lastRotateTime;
    /**
     * Set while a hue change is being drawn so that a second one does not start on top of it.
     */
    public boolean rotating;
    public float hueAngle;
    public int saturation;
    /**
     * Size and format chosen in the save dialog. saveImage runs only after onSave sets it, and
     * SaveImageTask returns false while it is null.
     */
    public CutoutInfo saveConfig;
    /**
     * When true, the save size list comes from imageRect and the captured layout is saved
     * uncropped and unscaled.
     */
    public boolean useRectSize;
    /**
     * True once a store item sits at grid position 1. The next store broadcast removes it first,
     * so there is at most one such item.
     */
    public boolean hasStoreItem = false;

    /**
     * Sets up the screen in a fixed order. It decodes the default spiral images, registers the
     * receiver, then runs initViews (which must run first because it finds the views) and
     * setListeners, and starts the photo load. Any exception or out-of-memory error closes the
     * screen with an error toast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_spiral);

            Intent intent = getIntent();
            inputPath = intent.getStringExtra("input_file_path");
            // Default spiral images, so the hue slider and the views have bitmaps before any
            // thumbnail is chosen.
            backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spiral_back);
            frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spiral_front);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_finish");
            intentFilter.addAction("click_spiral_store_item");
            // Not exported, so the two actions are received only from broadcasts sent inside this
            // app.
            ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            initViews();
            setListeners();
            loadImage(inputPath);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastUtils.makeToast(this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles two in-app actions. One closes the screen; the other inserts a picked store item at
     * grid position 1 and loads its images into the spiral views.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Closes with the same exit animation as the back button.
            if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if (action.equals("click_spiral_store_item")) {
                try {
                    // Drops the previously inserted store item so the new one takes its place
                    // rather than being stacked in front of it.
                    if (hasStoreItem) {
                        thumbPaths.remove(1);
                        primeFlags.remove(1);
                    }

                    // Rebuilds both lists with the new item at position 1. For example, thumbPaths
                    // ["", a, b] becomes ["", s, a, b]: position 0 is kept empty for the store
                    // icon, then the new path, then the old entries from position 1 onward.
                    // primeFlags [false, p1] becomes [false, false, p1].
                    ArrayList<String> newThumbPaths = new ArrayList<>();
                    ArrayList<Boolean> newPrimeFlags = new ArrayList<>();
                    String thumbPath = intent.getStringExtra("spiral_store_thumb_path");
                    String backPath = intent.getStringExtra("spiral_store_back_path");
                    String frontPath = intent.getStringExtra("spiral_store_front_path");
                    newThumbPaths.add("");
                    newThumbPaths.add(thumbPath);
                    for (int i = 0; i < thumbPaths.size() - 1; i++) {
                        newThumbPaths.add(thumbPaths.get(i + 1));
                    }
                    newPrimeFlags.add(false);
                    newPrimeFlags.add(false);
                    for (int i = 0; i < primeFlags.size() - 1; i++) {
                        newPrimeFlags.add(primeFlags.get(i + 1));
                    }
                    thumbPaths.clear();
                    primeFlags.clear();
                    thumbPaths.addAll(newThumbPaths);
                    primeFlags.addAll(newPrimeFlags);

                    // Marks the new store item as selected before its images are decoded.
                    selectedIndex = 1;
                    resourceAdapter.notifyDataSetChanged();

                    // An empty front path means the item has only a back image. A fresh ARGB_8888
                    // bitmap of the same size is fully transparent and stands in for the front
                    // layer.
                    if (TextUtils.isEmpty(frontPath)) {
                        try {
                            // decodeFile gives null for an unreadable file, and getWidth then
                            // throws; that error is caught below and shown as an error toast.
                            backBitmap = BitmapFactory.decodeFile(backPath);
                            frontBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            // reset comes first so the view drops the old spiral before it takes
                            // the rect and the new bitmap; refresh redraws with them.
                            backView.reset();
                            backView.setImageRect(imageRect);
                            backView.setSpiralBitmap(backBitmap);
                            backView.refresh();
                            frontView.reset();
                            frontView.setImageRect(imageRect);
                            frontView.setSpiralBitmap(frontBitmap);
                            frontView.refresh();
                        } catch (Exception e) {
                            ToastUtils.makeToast(SpiralActivity.this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            backBitmap = BitmapFactory.decodeFile(backPath);
                            // Both images are supplied. A failure in this branch is ignored
                            // without a toast.
                            frontBitmap = BitmapFactory.decodeFile(frontPath);
                            backView.reset();
                            backView.setImageRect(imageRect);
                            backView.setSpiralBitmap(backBitmap);
                            backView.refresh();
                            frontView.reset();
                            frontView.setImageRect(imageRect);
                            frontView.setSpiralBitmap(frontBitmap);
                            frontView.refresh();
                        } catch (Exception e) {
                        }
                    }

                    // Set even when decoding failed, because the lists already hold the inserted
                    // item.
                    hasStoreItem = true;
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Releases what the screen owns. It unregisters the receiver, clears both spiral views and
     * cancels the load. It then recycles the photo and preview bitmaps shared with
     * CutOutEditActivity through static fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver was never
                // registered, for example when onCreate failed before registering it.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
        if (backView != null) {
            backView.reset();
        }
        if (frontView != null) {
            frontView.reset();
        }
        if (segmentTask != null) {
            // cancel(true) interrupts the worker thread; the interrupt is swallowed inside the
            // polling loop.
            segmentTask.cancel(true);
            segmentTask = null;
        }
        if (CutOutEditActivity.photoBitmap != null) {
            if (!CutOutEditActivity.photoBitmap.isRecycled()) {
                CutOutEditActivity.photoBitmap.recycle();
                CutOutEditActivity.photoBitmap = null;
            }
        }
        if (CutOutEditActivity.previewBitmap != null) {
            if (!CutOutEditActivity.previewBitmap.isRecycled()) {
                CutOutEditActivity.previewBitmap.recycle();
                CutOutEditActivity.previewBitmap = null;
            }
        }
        // Reset so a later instance starts with no store item in the grid.
        hasStoreItem = false;
    }

    /**
     * Back key handling matches the on-screen back button. The first press closes an open adjust
     * panel. After that, a failed load or the fromBeauty flow exits at once, and any other case
     * asks first. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adjustLayout.getVisibility() == View.VISIBLE) {
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.ic_spiral_adjust);
            } else {
                if (AppState.loadFailed || AppState.fromBeauty) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks up a cutout saved by the editor as cutout_temp.png in the app's files directory. It
     * becomes the new resultBitmap and preview, and the file is deleted so the next resume does
     * not apply it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            String string = getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            if (FileUtils2.exists(string)) {
                resultBitmap = BitmapFactory.decodeFile(string);
                frontImage.setImageBitmap(resultBitmap);
                // Refreshes the editor's preview so the next cutout session starts from this
                // result.
                CutOutEditActivity.previewBitmap = Bitmap.createBitmap(resultBitmap);
                FileUtils2.deleteFile(string);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a download dialog for the full resource of a thumbnail that is not yet on disk.
     * position is the grid index and query the thumbnail's file name without extension. The dialog
     * shows the thumbnail and a progress bar, and DownloadCallback receives the temp folder,
     * target folder, dialog and progress views. Without a network only a toast is shown.
     */
    private void setupBackgroundResource(int position, String resDir, String query) {
        String res = "";
        // Plain substring match, first hit wins. A query such as "sp3" would also match a URL
        // containing "sp30" if that URL came first; with no match res stays empty.
        for (int i = 0; i < resUrls.size(); i++) {
            if (resUrls.get(i).contains(query)) {
                res = resUrls.get(i);
                break;
            }
        }
        String thumbPath = thumbPaths.get(position);
        // Inflating with a null parent means the dialog layout gets no layout params from a root
        // view.
        final ViewGroup parent = null;
        final MarqueeTextView content;
        final NumberProgressBar bar;
        if (AppState.hasNetwork(this)) {
            View contentView = View.inflate(this, R.layout.dialog_base_download, parent);
            ImageView logo = contentView.findViewById(R.id.logo);
            ImageView close = contentView.findViewById(R.id.close);
            content = contentView.findViewById(R.id.content);
            bar = contentView.findViewById(R.id.number_bar);
            Glide.with((Context) this).setDefaultRequestOptions(requestOptions).load(thumbPath).into(logo);
            Dialog dialog = new Dialog(this);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // getIdentifier returns 0 when the platform has no title divider, and findViewById
            // then gives null, hence the check.
            View line = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
            if (line != null) {
                line.setBackgroundColor(Color.TRANSPARENT);
            }

            ((GetRequest) new GetRequest<>(res).tag(position)).execute(new DownloadCallback(this, CollectionViewUtils.buildPathString(new StringBuilder().append(getExternalFilesDir(null).getAbsolutePath()), File.separator, "temp"), query, resDir, position, query, dialog, content, bar));

            // The close button gets the position, the name and the dialog so it can stop this
            // download and close the dialog.
            close.setOnClickListener(new CloseClickListener(this, position, this, query, dialog));

            try {
                dialog.show();
                // Window attributes are changed after show, once the dialog window exists: 305 dp
                // wide, content height, centered vertically.
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = Math.round(DimenUtils.dpToPx(305.0F));
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Neither back nor an outside touch closes the dialog, so only the close button or
                // the callback ends it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(layoutParams);
            } catch (Exception e) {
            }
        } else {
            try {
                ToastUtils.makeToast(this, getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches one thumbnail set per call and then calls itself for the next index, so the sets
     * load in config order. A set already unzipped in spiral_thumb/<name> is listed right away.
     * Otherwise its zip is downloaded to temp/<name>.zip, unzipped there and deleted. The spinner
     * starts at index 0, and at index 2 the grid is shown. An empty URL or a failed download ends
     * the chain at that index.
     */
    public final void loadThumb(int index) {
        // For example, a name of thumb_red gives <external files>/spiral_thumb/thumb_red.
        String thumbDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "spiral_thumb" + File.separator + thumbNames.get(index);
        if (FileUtils2.exists(thumbDir)) {
            // The spinner starts with the first set, and at the third set the spinner stops and
            // the grid becomes visible. UI changes go through runOnUiThread because this method
            // also runs on worker threads.
            if (index == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (thumbLoading != null) {
                            thumbLoading.setVisibility(View.VISIBLE);
                            thumbLoading.start();
                        }
                    }
                });
            } else if (index == 2) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (thumbLoading != null) {
                            thumbLoading.stop();
                            thumbLoading.setVisibility(View.GONE);
                        }
                        if (resourceRecycler != null) {
                            resourceRecycler.setVisibility(View.VISIBLE);
                        }
                        if (resourceAdapter != null) {
                            resourceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // Sorted by name so each set appears in a fixed order. This is a string order, so
            // "10.png" comes before "9.png".
            ArrayList<File> thumbFiles = (ArrayList<File>) (ArrayList) FileUtils2.listSortedFiles(thumbDir, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            // The paths are appended inside the UI runnable, so the adapter count and
            // notifyDataSetChanged change together on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (File file : thumbFiles) {
                        thumbPaths.add(file.getAbsolutePath());
                    }
                    resourceAdapter.notifyDataSetChanged();
                }
            });

            // The recursion moves thumbIndex forward and stops after the last config entry.
            if (thumbIndex < thumbUrls.size() - 1) {
                thumbIndex = thumbIndex + 1;
                loadThumb(thumbIndex);
            }
        } else {
            // The spinner also starts at index 0 when the set has to be downloaded.
            if (index == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (thumbLoading != null) {
                            thumbLoading.setVisibility(View.VISIBLE);
                            thumbLoading.start();
                        }
                    }
                });
            }

            String originUrl = thumbUrls.get(index);
            if (TextUtils.isEmpty(originUrl)) {
                return;
            }
            GetRequest getRequest = new GetRequest<>(originUrl);
            // Saves the download as <name>.zip in the temp folder under the app's external files
            // directory.
            FileCallback fileCallback = new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp", CollectionViewUtils.buildPathString(new StringBuilder(), thumbNames.get(index), ".zip")) {
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (thumbLoading != null) {
                                thumbLoading.stop();
                                thumbLoading.setVisibility(View.GONE);
                            }
                        }
                    });
                    OkGo.getInstance().cancelTag(index);
                    File file = response.body();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onSuccess(final Response<File> response) {
                    if (index == 2) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (thumbLoading != null) {
                                    thumbLoading.stop();
                                    thumbLoading.setVisibility(View.GONE);
                                }
                                if (resourceRecycler != null) {
                                    resourceRecycler.setVisibility(View.VISIBLE);
                                }
                                if (resourceAdapter != null) {
                                    resourceAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    String thumbDir = SpiralActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "spiral_thumb" + File.separator + thumbNames.get(index);
                    try {
                        // The zip is removed only after a successful unzip; any failure here,
                        // including in the listing, ends the chain without a message.
                        AppUtils.unzipFile(response.body().getAbsolutePath(), thumbDir);
                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        ArrayList<File> thumbFiles = (ArrayList<File>) (ArrayList) FileUtils2.listSortedFiles(thumbDir, new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                return f1.getName().compareTo(f2.getName());
                            }
                        });
                        for (File file1 : thumbFiles) {
                            thumbPaths.add(file1.getAbsolutePath());
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                resourceAdapter.notifyDataSetChanged();
                            }
                        });

                        // Starts the next set only after this one has been unzipped and listed.
                        if (thumbIndex < thumbUrls.size() - 1) {
                            thumbIndex = thumbIndex + 1;
                            loadThumb(thumbIndex);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                }
            };
            getRequest.execute(fileCallback);
        }
    }

    /**
     * Wires every control after initViews has found them.
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three-way back rule as onKeyDown.
                if (adjustLayout.getVisibility() == View.VISIBLE) {
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.ic_spiral_adjust);
                } else {
                    if (AppState.loadFailed || AppState.fromBeauty) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        showExitDialog();
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a DCIM-relative file name from the IMG_ prefix, the date pattern and
                // .jpg, in DCIM/Camera when the camera folder setting is on and otherwise in the
                // app's own DCIM subfolder.
                if (AppState.useCameraDirectory()) {
                    outputPath = CollectionViewUtils.buildFileName(dateFormat, new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("Camera").append(File.separator).append("IMG_"), ".jpg");
                } else {
                    outputPath = CollectionViewUtils.buildFileName(dateFormat, new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("cool cutout").append(File.separator).append("IMG_"), ".jpg");
                }

                // Defaults to true. It becomes false once onSave stores a quality and format, and
                // later saves then go through saveWithDefaults without asking.
                boolean needShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("spiral_save_dialog_need_show", true);
                try {
                    if (!needShow) {
                        saveWithDefaults(SpiralActivity.this);
                    } else {
                        showSaveDialog();
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        });

        // Toggles the adjust panel and swaps the icon between the adjust symbol and a back arrow.
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adjustLayout.getVisibility() == View.VISIBLE) {
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.ic_spiral_adjust);
                } else {
                    adjustLayout.setVisibility(View.VISIBLE);
                    adjustButton.setImageResource(R.drawable.ic_second_func_back);
                }
            }
        });

        // Opens the cutout editor on the same input file. The edited cutout comes back through
        // cutout_temp.png in onResume.
        cutoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpiralActivity.this, CutOutEditActivity.class);
                intent.putExtra("input_file_path", inputPath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });

        // Applies the hue angle to both spiral images. Moves within 50 ms of the end of the last
        // handled one are dropped. For example, with work ending at 20 ms, a move at 30 ms (10 ms
        // later) is skipped and one at 75 ms (55 ms later) is drawn.
        hueSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float progressLeft, float progressRight, boolean fromUser) {
                long now = System.currentTimeMillis();
                if (now - lastRotateTime >= 50L) {
                    if (!rotating) {
                        rotating = true;
                        try {
                            // The angle is stored even for 0 and 360; the thumbnail click resets
                            // it to 0.
                            hueAngle = progressLeft;
                            // 0 and 360 both give unchanged colors, so the original bitmaps are
                            // shown and no filtered copies are allocated.
                            if (progressLeft != 0.0F && progressLeft != 360.0F) {
                                // setRotate resets a matrix, so the three axes' rotations
                                // are concatenated.
                                ColorMatrix axisMatrix = new ColorMatrix();
                                rotateMatrix.setRotate(0, progressLeft);
                                axisMatrix.setRotate(1, hueAngle);
                                rotateMatrix.postConcat(axisMatrix);
                                axisMatrix.setRotate(2, hueAngle);
                                rotateMatrix.postConcat(axisMatrix);
                                paint.setColorFilter(new ColorMatrixColorFilter(rotateMatrix));

                                // Draws each original through the filtered paint into a new
                                // bitmap, so backBitmap and frontBitmap keep their original
                                // colors.
                                Bitmap hueBack = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                hueCanvas.setBitmap(hueBack);
                                hueCanvas.drawBitmap(backBitmap, 0, 0, paint);

                                Bitmap hueFront = Bitmap.createBitmap(frontBitmap.getWidth(), frontBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                // saturationCanvas is reused here only as a second drawing surface
                                // for the front spiral.
                                saturationCanvas.setBitmap(hueFront);
                                saturationCanvas.drawBitmap(frontBitmap, 0, 0, paint);

                                backView.reset();
                                backView.setImageRect(imageRect);
                                backView.setSpiralBitmap(hueBack);
                                backView.refresh();
                                frontView.reset();
                                frontView.setImageRect(imageRect);
                                frontView.setSpiralBitmap(hueFront);
                                frontView.refresh();
                            } else {
                                backView.reset();
                                backView.setImageRect(imageRect);
                                backView.setSpiralBitmap(backBitmap);
                                backView.refresh();
                                frontView.reset();
                                frontView.setImageRect(imageRect);
                                frontView.setSpiralBitmap(frontBitmap);
                                frontView.refresh();
                            }
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        // Cleared after the catch so that an error or out-of-memory during drawing
                        // does not block later changes.
                        rotating = false;
                    }
                    // Measured after the work, so the 50 ms gap counts from when the last change
                    // finished.
                    lastRotateTime = System.currentTimeMillis();
                }
            }
        });

        // Applies saturation only to the cutout. progress/100 is the factor: 100 gives 1.0 with
        // colors unchanged, 50 gives 0.5 and 0 gives grayscale. Each change draws resultBitmap
        // through the filter into a new bitmap for frontImage, so moves never stack.
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    saturation = progress;
                    saturationMatrix.setSaturation(progress * 1.0F / 100.0F);
                    paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));

                    Bitmap current = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(current);
                    canvas.drawBitmap(resultBitmap, 0, 0, paint);
                    frontImage.setImageBitmap(current);
                } catch (Exception e) {
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Finds the views and sets their starting values. It prepares the thumbnail grid and, when
     * online, starts a thread that reads the config and begins loadThumb. Without a network the
     * grid holds only the store entry and stays hidden.
     */
    public final void initViews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // With a 1080 by 1920 screen this gives 540 and 960.
        centerX = metrics.widthPixels / 2;
        centerY = metrics.heightPixels / 2;

        backButton = findViewById(R.id.back_btn);
        saveButton = findViewById(R.id.save_btn);
        imageLayout = findViewById(R.id.image_layout);
        adjustButton = findViewById(R.id.btn_adjust);
        cutoutButton = findViewById(R.id.btn_cutout);
        backImage = findViewById(R.id.main_back_image);
        frontImage = findViewById(R.id.main_front_image);
        backView = findViewById(R.id.spiral_back);
        frontView = findViewById(R.id.spiral_front);
        loadingImage = findViewById(R.id.loading_image);
        thumbLoading = findViewById(R.id.loading_thumb);
        TextView loadingProgress = findViewById(R.id.loading_thumb_progress);
        adjustLayout = findViewById(R.id.adjust_layout);
        // Consumes every touch on the adjust panel so it does not pass through to the image views
        // behind it.
        adjustLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        hueSeekBar = findViewById(R.id.hue_seekBar);
        // Starting values for which neither filter changes anything: hue 0 and saturation 100.
        hueSeekBar.setProgress(0.0F);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        saturationSeekBar.setProgress(100);

        frontView.setSpiralBackImage(backView);

        resourceRecycler = findViewById(R.id.resource_recycler);
        // Five columns in a vertical staggered grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, RecyclerView.VERTICAL);
        resourceRecycler.setLayoutManager(layoutManager);
        resourceAdapter = new ThumbAdapter();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .placeholder(R.drawable.sticker_place_holder_icon);
        resourceRecycler.setAdapter(resourceAdapter);

        configUrl = "https://res.example/cutbg_res_cfg.txt";
        // The config cache file sits in the app's external files directory.
        configPath = CollectionViewUtils.buildPathString(new StringBuilder().append(getExternalFilesDir(null)), File.separator, "cutbg_res_cfg.txt");
        // The grid stays hidden until loadThumb reaches the third thumbnail set.
        resourceRecycler.setVisibility(View.GONE);
        thumbPaths.clear();
        // Position 0 is the store entry; the adapter draws the store icon there.
        thumbPaths.add("");
        if (AppState.hasNetwork(this)) {
            // The file read, JSON parsing and the first loadThumb calls run on this worker thread,
            // not the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the cached config is reused for up to 15 days
                    if (FileUtils2.exists(configPath) && (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(SpiralActivity.this).getLong("read_config_time", 0L)) / 1000L < 1296000L) {
                        // The threshold is 1296000 seconds, which is 15 times 86400. The cache
                        // time is written only in the download branch, so a stale or missing cache
                        // triggers a new download. An unreadable file (null) loads nothing.
                        String result = FileUtils.readFileText(configPath);
                        if (result != null) {
                            try {
                                thumbUrls.clear();
                                thumbNames.clear();
                                resUrls.clear();
                                // Restarts primeFlags with the false for the store position, ahead
                                // of one flag per resource.
                                primeFlags.clear();
                                primeFlags.add(false);
                                JSONObject object = new JSONObject(result);
                                JSONArray thumbArray = object.getJSONArray("sp_thumb");
                                for (int i = 0; i < thumbArray.length(); i++) {
                                    JSONObject thumbObject = thumbArray.getJSONObject(i);
                                    // Each array element is an object keyed by its 1-based
                                    // position, so element 0 holds key "1". A missing key throws
                                    // and ends all parsing that follows.
                                    String url = thumbObject.getString(String.valueOf(i + 1));
                                    // The name is the last path segment without its extension; a
                                    // URL ending in /thumb_red.zip gives thumb_red.
                                    String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                                    thumbNames.add(name);
                                    thumbUrls.add(url);
                                }
                                // Started before sp_res is read. Thumbnail sets already on disk
                                // are listed on this thread first, so the resource URLs fill in
                                // after that part of the chain.
                                loadThumb(thumbIndex);
                                JSONArray resArray = object.getJSONArray("sp_res");
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject resObject = resArray.getJSONObject(i);
                                    String url = resObject.getString(String.valueOf(i + 1));
                                    resUrls.add(url);
                                    try {
                                        // An entry without a boolean prime value counts as false.
                                        boolean prime = resObject.getBoolean("prime");
                                        primeFlags.add(prime);
                                    } catch (Exception e) {
                                        primeFlags.add(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        String url = configUrl;
                        new GetRequest<>(url).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The fetch time is stored before the body is checked, so any
                                // successful response restarts the 15-day window.
                                PreferenceManager.getDefaultSharedPreferences(SpiralActivity.this).edit().putLong("read_config_time", System.currentTimeMillis()).apply();
                                if (response.body() != null) {
                                    try {
                                        // The raw body is cached first and then parsed the same
                                        // way as the cached branch.
                                        FileUtils.writeFileText(configPath, response.body().toString());
                                        thumbUrls.clear();
                                        thumbNames.clear();
                                        resUrls.clear();
                                        primeFlags.clear();
                                        primeFlags.add(false);
                                        JSONObject object = new JSONObject(response.body());
                                        JSONArray thumbArray = object.getJSONArray("sp_thumb");
                                        for (int i = 0; i < thumbArray.length(); i++) {
                                            JSONObject thumbObject = thumbArray.getJSONObject(i);
                                            String url = thumbObject.getString(String.valueOf(i + 1));
                                            String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                                            thumbNames.add(name);
                                            thumbUrls.add(url);
                                        }
                                        loadThumb(thumbIndex);
                                        JSONArray resArray = object.getJSONArray("sp_res");
                                        for (int i = 0; i < resArray.length(); i++) {
                                            JSONObject resObject = resArray.getJSONObject(i);
                                            String url = resObject.getString(String.valueOf(i + 1));
                                            resUrls.add(url);
                                            try {
                                                boolean prime = resObject.getBoolean("prime");
                                                primeFlags.add(prime);
                                            } catch (Exception e) {
                                                primeFlags.add(false);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Cancels the previous load before starting a new one, so only the newest task writes the
     * shared bitmaps.
     */
    public void loadImage(String path) {
        if (segmentTask != null) {
            segmentTask.cancel(true);
        }
        segmentTask = new LoadImageTask();
        segmentTask.execute(path);
    }

    /**
     * Decodes the input photo twice: once at full size only to learn its rotated dimensions, then
     * near screen size for display and segmentation. It then segments it, unless the fromBeauty
     * flow skips that, and shows the outcome in onPostExecute.
     */
    public final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.start();
        }

        /**
         * Returns the bitmap for frontImage, or null when decoding failed. A null result also
         * leaves imageWidth and imageHeight at 0.
         */
        @Override
        public Bitmap doInBackground(String... params) {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android Q and later, files under the app's own package path are decoded
                    // directly and rotated. Other paths go through AppUtils.decodeBitmap and are
                    // not rotated at this step.
                    if (params[0].contains(getPackageName())) {
                        Bitmap temp = BitmapFactory.decodeFile(params[0]);
                        exifOrientation = AppState.readExifOrientation(SpiralActivity.this, params[0]);
                        temp = AppState.rotateBitmap(exifOrientation, temp);
                        imageWidth = temp.getWidth();
                        imageHeight = temp.getHeight();
                    } else {
                        exifOrientation = AppState.readExifOrientation(SpiralActivity.this, params[0]);
                        Bitmap temp = AppUtils.decodeBitmap(SpiralActivity.this, params[0]);
                        imageWidth = temp.getWidth();
                        imageHeight = temp.getHeight();
                    }
                } else {
                    Bitmap temp = BitmapFactory.decodeFile(params[0]);
                    exifOrientation = AppState.readExifOrientation(SpiralActivity.this, params[0]);
                    temp = AppState.rotateBitmap(exifOrientation, temp);
                    imageWidth = temp.getWidth();
                    imageHeight = temp.getHeight();
                }
            } catch (Exception | OutOfMemoryError e) {
                // Zero sizes mark the full-size measurement as failed; later code falls back to
                // sourceBitmap's size.
                imageWidth = 0;
                imageHeight = 0;
            }

            Bitmap bitmap = null;
            try {
                // Sampled toward half the screen size to limit memory, then scaled to the full
                // screen size and rotated by the same EXIF orientation.
                Bitmap source = BitmapUtils.decodeSampledBitmap(SpiralActivity.this, params[0], centerX, centerY);
                if (source != null && !source.isRecycled()) {
                    sourceBitmap = BitmapUtils.scaleBitmap(source, centerX * 2, centerY * 2);
                    sourceBitmap = AppState.rotateBitmap(exifOrientation, sourceBitmap);

                    // The fromBeauty flow keeps the whole photo as the foreground instead of
                    // segmenting it.
                    if (AppState.fromBeauty) {
                        resultBitmap = Bitmap.createBitmap(sourceBitmap);
                    } else {
                        try {
                            SelfieSegmenterOptions.Builder optionsBuilder = new SelfieSegmenterOptions.Builder();
                            // Single-image mode processes one still picture. A client is created
                            // for each load and closed in onPostExecute.
                            optionsBuilder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                            SelfieSegmenterOptions options = optionsBuilder.build();
                            segmenter = Segmentation.getClient(options);

                            // Rotation 0 because sourceBitmap was already rotated above.
                            InputImage inputImage = InputImage.fromBitmap(sourceBitmap, 0);

                            int width = sourceBitmap.getWidth();
                            int height = sourceBitmap.getHeight();
                            // colors holds the source pixels row by row, and mask is an empty
                            // buffer of the same width times height. Both go to the success
                            // listener together with the size.
                            int[] colors = new int[width * height];
                            sourceBitmap.getPixels(colors, 0, width, 0, 0, width, height);
                            int[] mask = new int[width * height];

                            Task<SegmentationMask> task = segmenter.process(inputImage);
                            // The listeners run on the main thread, which stays free while this
                            // worker thread waits.
                            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SegmentationSuccessListener(SpiralActivity.this, height, width, mask, colors));
                            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new SegmentationFailureListener(SpiralActivity.this));
                            // poll until the segmentation listeners set segmentDone
                            while (!segmentDone) {
                                try {
                                    // Checks every 500 ms. InterruptedException is swallowed, so
                                    // the loop keeps waiting after the task is cancelled.
                                    Thread.sleep(500L);
                                } catch (InterruptedException e) {
                                }
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            // Any error while setting up segmentation leads to the plain-source
                            // fallback below.
                            resultBitmap = null;
                        }
                    }

                    // A null result, from a failed or skipped segmentation, shows the plain source
                    // as the foreground. editReady then tells the editor that no cutout exists.
                    if (resultBitmap == null) {
                        CutOutEditActivity.editReady = false;
                        resultBitmap = sourceBitmap;
                    } else {
                        CutOutEditActivity.editReady = true;
                    }
                    bitmap = resultBitmap;
                } else {
                    // A null or recycled sampled bitmap counts as a failed load: the result stays
                    // null and the sizes are zeroed.
                    imageWidth = 0;
                    imageHeight = 0;
                }
            } catch (Exception | OutOfMemoryError e) {
            }

            return bitmap;
        }

        /**
         * Runs on the main thread. It stops the spinner and closes the segmenter, then shows the
         * photo and the cutout or reports a failure. It hands both bitmaps and the rotation to
         * CutOutEditActivity's static fields. It sets AppState.loadFailed, which the back handling
         * reads to exit without asking.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            loadingImage.stop();
            loadingImage.setVisibility(View.GONE);
            if (segmenter != null) {
                segmenter.close();
            }
            boolean empty = false;
            if (result == null) {
                empty = true;
            } else {
                try {
                    // Both zero means the full-size measurement failed, so the display bitmap's
                    // size is used instead.
                    if (imageWidth == 0 && imageHeight == 0) {
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                    }
                    backImage.setImageBitmap(sourceBitmap);
                    backImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    backImage.setScaleEnabled(false);
                    frontImage.setImageBitmap(resultBitmap);
                    frontImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    frontImage.setScaleEnabled(false);
                    CutOutEditActivity.photoBitmap = Bitmap.createBitmap(sourceBitmap);
                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(resultBitmap);
                    CutOutEditActivity.rotation = exifOrientation;
                    // Posted 200 ms and 400 ms after this point, so the result runnable runs
                    // before the bitmap runnable.
                    getWindow().getDecorView().postDelayed(new ShowResultRunnable(SpiralActivity.this), 200L);
                    getWindow().getDecorView().postDelayed(new ShowBitmapRunnable(SpiralActivity.this), 400L);
                } catch (Exception e) {
                    empty = true;
                }
            }
            if (empty) {
                AppState.loadFailed = true;
                ToastUtils.makeText(SpiralActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            } else {
                AppState.loadFailed = false;
            }
        }

    }

    /**
     * Asks before leaving. Cancel only closes the dialog; exit closes the screen with the exit
     * animation. Back closes the dialog, but a touch outside does not.
     */
    public void showExitDialog() {

        View view = View.inflate(this, R.layout.dialog_exit, null);

        TextView exitMsg = view.findViewById(R.id.exit_msg);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView exit = view.findViewById(R.id.exit);
        exitMsg.setText(R.string.exit_or_save);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The title divider may not exist; the identifier is then 0 and the lookup gives null.
        View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        try {
            dialog.show();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = Math.round(DimenUtils.dpToPx(305.0F));
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(p);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the list of save sizes and opens the save dialog with "Original" and ".png"
     * preselected. Sizes come from the input file only when the file and sourceBitmap have the
     * same orientation and aspect ratios within 0.1. Otherwise they come from sourceBitmap's own
     * size, or from imageRect when useRectSize is set.
     */
    public final void showSaveDialog() {
        ArrayList<SaveSize> saveSizeList;
        try {
            if (!useRectSize) {
                int sourceWidth = sourceBitmap.getWidth();
                int sourceHeight = sourceBitmap.getHeight();
                if (imageWidth != 0 && imageHeight != 0) {
                    // Example: a 4000 by 3000 file with a 1440 by 1080 bitmap (both about 1.333)
                    // fails this test and uses the file. A 3000 by 4000 file with a 1080 by 1440
                    // bitmap passes it but fails the inner portrait test, so it also uses the
                    // file. A 4000 by 3000 file with a 1080 by 1920 bitmap passes both and uses
                    // the bitmap's size.
                    if (imageWidth < imageHeight || sourceWidth < sourceHeight || !(Math.abs(imageWidth * 1.0F / imageHeight * 1.0F - sourceWidth * 1.0F / sourceHeight * 1.0F) < 0.1)) {

                        if (imageHeight < imageWidth || sourceHeight < sourceWidth || !(Math.abs(imageHeight * 1.0F / imageWidth * 1.0F - sourceHeight * 1.0F / sourceWidth * 1.0F) < 0.1)) {
                            saveSizeList = SaveFormatUtils.listSizesByDimens(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        } else {
                            saveSizeList = SaveFormatUtils.listSizesByFile(this, getResources(), inputPath, sourceWidth, sourceHeight);
                        }
                    } else {
                        saveSizeList = SaveFormatUtils.listSizesByFile(this, getResources(), inputPath, sourceWidth, sourceHeight);
                    }
                } else {
                    // Zero sizes mean the full-size measurement failed, so only the bitmap's own
                    // size is known.
                    saveSizeList = SaveFormatUtils.listSizesByDimens(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                }
            } else {
                saveSizeList = SaveFormatUtils.listSizesByDimens(getResources(), (int) imageRect.width(), (int) imageRect.height());
            }
        } catch (Exception e) {
            // Reached when sourceBitmap or imageRect is missing. It then falls back to the file
            // with the measured sizes, or to imageRect when useRectSize is set.
            if (!useRectSize) {
                saveSizeList = SaveFormatUtils.listSizesByFile(this, getResources(), inputPath, imageWidth, imageHeight);
            } else {
                saveSizeList = SaveFormatUtils.listSizesByDimens(getResources(), (int) imageRect.width(), (int) imageRect.height());
            }
        }

        new SaveDialog(this, "Original", ".png", outputPath, saveSizeList, new SaveCallback() {
            @Override
            public void show() {
                try {
                    ToastUtils.makeText(SpiralActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSave(CutoutInfo info, boolean noLongerReminder) {
                if (!noLongerReminder) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("spiral_save_dialog_need_show", false).apply();
                    String quality = SaveFormatUtils.qualityName(info);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("spiral_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("spiral_save_format_without_show_save_dialog", info.format).apply();
                }
                saveConfig = info;
                saveImage();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Scales the captured bitmap to the chosen size and writes it in the chosen format. On Android
     * Q and later it saves under DCIM through AppUtils, and on older versions it writes straight
     * to outputPath. It returns whether the write succeeded.
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        public Dialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog gets imageLayout as its parent view; the cancel handlers close
            // it.
            progressDialog = new LoadingDialog(SpiralActivity.this);
            ((LoadingDialog) progressDialog).setParentView(imageLayout);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        public Boolean doInBackground(Bitmap... params) {

            Boolean success = Boolean.FALSE;
            // Without a path or a chosen size nothing is written and the result is false.
            if (TextUtils.isEmpty(outputPath)) {
                return success;
            }

            if (saveConfig == null) {
                return success;
            } else {
                SaveSize saveSize = saveConfig.saveSize;
                if (saveSize != null && params[0] != null) {
                    int outputWidth = saveSize.width;
                    int outputHeight = saveSize.height;
                    // A zero width or height in the chosen size means the measured full-size
                    // dimensions are used.
                    if (outputWidth == 0 || outputHeight == 0) {
                        outputWidth = imageWidth;
                        outputHeight = imageHeight;
                    }

                    int bitmapWidth = params[0].getWidth();
                    int bitmapHeight = params[0].getHeight();
                    try {
                        if (!useRectSize) {
                            // These sizes keep the capture's aspect ratio and take only the chosen
                            // width. For example, a 1080 by 1440 capture (ratio 0.75) with width
                            // 1500 gets height round(1500 / 0.75) = 2000. A square capture keeps
                            // width equal to height.
                            if (saveSize.name.equals("Middle") || saveSize.name.equals("Normal")) {
                                float ratio = bitmapWidth * 1.0f / bitmapHeight * 1.0f;
                                if (ratio > 1) {
                                    outputBitmap = Bitmap.createScaledBitmap(params[0], outputWidth, Math.round(outputWidth / ratio), true);
                                } else if (ratio == 1) {
                                    outputBitmap = Bitmap.createScaledBitmap(params[0], outputWidth, outputWidth, true);
                                } else {
                                    outputBitmap = Bitmap.createScaledBitmap(params[0], outputWidth, Math.round(outputWidth / ratio), true);
                                }
                            } else {
                                // Other sizes are stretched to exactly the chosen width and
                                // height.
                                outputBitmap = Bitmap.createScaledBitmap(params[0], outputWidth, outputHeight, true);
                            }
                        } else {
                            // With useRectSize the capture is saved at its own size.
                            outputBitmap = Bitmap.createBitmap(params[0]);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // Out of memory while scaling ends the task with false before anything is
                        // written.
                        return success;
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String format = saveConfig.format;
                            if (".png".equals(format)) {
                                if (AppState.useCameraDirectory()) {
                                    // The file name is the IMG_ prefix, the timestamp and the
                                    // extension, saved in the Camera folder or the app's own DCIM
                                    // subfolder. outputPath is set to the matching public path.
                                    String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                                    outputPath = Environment.getExternalStoragePublicDirectory(new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("Camera").append(File.separator).append(displayName).toString()).getPath();
                                    success = AppUtils.saveBitmapPng(SpiralActivity.this, outputBitmap, displayName, "Camera");
                                } else {
                                    String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                                    outputPath = Environment.getExternalStoragePublicDirectory(new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("cool cutout").append(File.separator).append(displayName).toString()).getPath();
                                    success = AppUtils.saveBitmapPng(SpiralActivity.this, outputBitmap, displayName, "cool cutout");
                                }

                            } else if (".jpg".equals(format)) {
                                if (AppState.useCameraDirectory()) {
                                    String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                                    outputPath = Environment.getExternalStoragePublicDirectory(new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("Camera").append(File.separator).append(displayName).toString()).getPath();
                                    success = AppUtils.saveBitmapJpg(SpiralActivity.this, outputBitmap, displayName, "Camera");
                                } else {
                                    String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                                    outputPath = Environment.getExternalStoragePublicDirectory(new StringBuilder().append(Environment.DIRECTORY_DCIM).append(File.separator).append("cool cutout").append(File.separator).append(displayName).toString()).getPath();
                                    success = AppUtils.saveBitmapJpg(SpiralActivity.this, outputBitmap, displayName, "cool cutout");
                                }
                            }
                        } else {
                            // Before Android Q the path built on the save click is used. A PNG
                            // save swaps its .jpg ending for .png, and any other format leaves the
                            // result false.
                            String format = saveConfig.format;
                            if (outputBitmap != null) {
                                if (".png".equals(format)) {
                                    outputPath = outputPath.replace(".jpg", ".png");
                                    success = BitmapUtils.savePng(outputBitmap, outputPath);
                                } else if (".jpg".equals(format)) {
                                    success = BitmapUtils.saveJpg(outputBitmap, outputPath);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The result is passed on 300 ms later through PostResultRunnable.
            new Handler().postDelayed(new PostResultRunnable(this, result), 300L);
        }

        /**
         * onPostExecute does not run for a cancelled task, so both cancel handlers close the
         * loading dialog themselves.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancelled(Boolean result) {
            super.onCancelled(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Captures what imageLayout shows, with both spiral views prepared for capture first, and
     * crops it to imageRect unless useRectSize is set. It then replaces any running save with a
     * new SaveImageTask for that bitmap. Any failure shows an error toast.
     */
    public void saveImage() {
        try {
            backView.prepareCapture();
            frontView.prepareCapture();
            // Enables the drawing cache just for this capture and turns it off right after the
            // bitmap is taken.
            imageLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            imageLayout.setDrawingCacheEnabled(true);
            Bitmap drawingCache = Bitmap.createBitmap(imageLayout.getDrawingCache());
            imageLayout.setDrawingCacheEnabled(false);
            if (!useRectSize) {
                // The crop rect is rounded, so a left edge of 10.4 starts at pixel 10.
                drawingCache = AppUtils.cropBitmap(drawingCache, Math.round(imageRect.left), Math.round(imageRect.top), Math.round(imageRect.width()), Math.round(imageRect.height()), true);
            }

            if (saveTask != null) {
                // Only the newest save runs; an older unfinished one is cancelled.
                saveTask.cancel(true);
            }
            saveTask = new SaveImageTask();
            saveTask.execute(drawingCache);
        } catch (Exception e) {
            ToastUtils.makeToast(SpiralActivity.this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves with the quality and format stored by an earlier onSave, which default to "Original"
     * and ".jpg". It builds the size list with the same rules as showSaveDialog, then clicks the
     * dialog's confirm button in code so the save goes ahead without the dialog appearing. If
     * there is no confirm button, the dialog is shown. A null quality or format falls back to the
     * normal dialog.
     */
    public static void saveWithDefaults(SpiralActivity activity) {
        String quality = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("spiral_save_quality_without_show_save_dialog", "Original");
        String format = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("spiral_save_format_without_show_save_dialog", ".jpg");
        if (quality == null || format == null) {
            activity.showSaveDialog();
            return;
        }

        ArrayList<SaveSize> saveSizes;
        try {
            if (!activity.useRectSize) {
                int sourceWidth = activity.sourceBitmap.getWidth();
                int sourceHeight = activity.sourceBitmap.getHeight();

                if (activity.imageWidth != 0 && activity.imageHeight != 0) {
                    if (activity.imageWidth < activity.imageHeight || sourceWidth < sourceHeight || !(Math.abs(activity.imageWidth * 1.0F / activity.imageHeight * 1.0F - sourceWidth * 1.0F / sourceHeight * 1.0F) < 0.1)) {
                        if (activity.imageHeight < activity.imageWidth || sourceHeight < sourceWidth || !(Math.abs(activity.imageHeight * 1.0F / activity.imageWidth * 1.0F - sourceHeight * 1.0F / sourceWidth * 1.0F) < 0.1)) {
                            saveSizes = SaveFormatUtils.listSizesByDimens(activity.getResources(), activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
                        } else {
                            saveSizes = SaveFormatUtils.listSizesByFile(activity, activity.getResources(), activity.inputPath, sourceWidth, sourceHeight);
                        }
                    } else {
                        saveSizes = SaveFormatUtils.listSizesByFile(activity, activity.getResources(), activity.inputPath, sourceWidth, sourceHeight);
                    }
                } else {
                    saveSizes = SaveFormatUtils.listSizesByDimens(activity.getResources(), activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
                }
            } else {
                saveSizes = SaveFormatUtils.listSizesByDimens(activity.getResources(), (int) activity.imageRect.width(), (int) activity.imageRect.height());
            }
        } catch (Exception e) {
            if (!activity.useRectSize) {
                saveSizes = SaveFormatUtils.listSizesByFile(activity, activity.getResources(), activity.inputPath, activity.imageWidth, activity.imageHeight);
            } else {
                saveSizes = SaveFormatUtils.listSizesByDimens(activity.getResources(), (int) activity.imageRect.width(), (int) activity.imageRect.height());
            }
        }

        // SaveCallbackAdapter receives the result of the confirm click on the activity's behalf.
        SaveDialog dialog = new SaveDialog(activity, quality, format, activity.outputPath, saveSizes, new SaveCallbackAdapter(activity));

        if (dialog.confirmButton != null) {
            dialog.confirmButton.performClick();
        } else {
            dialog.show();
        }
    }

    /**
     * Grid of thumbPaths. Position 0 opens the store; each other position loads its spiral
     * resource, or downloads it when it is not yet in spiral_res.
     */
    public class ThumbAdapter extends RecyclerView.Adapter {
        public ThumbAdapter() {
        }

        @Override
        public int getItemCount() {
            return thumbPaths.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(SpiralActivity.this).inflate(R.layout.view_spiral_item, parent, false);
            return new ThumbViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final int index = position;
            // Position 0 holds an empty string in thumbPaths, so the store icon resource is drawn
            // in its place.
            if (position == 0) {
                Glide.with(SpiralActivity.this).setDefaultRequestOptions(requestOptions).load(Integer.valueOf(R.drawable.ic_spiral_store)).into(((ThumbViewHolder) holder).thumbImage);
            } else {
                Glide.with(SpiralActivity.this).setDefaultRequestOptions(requestOptions).load(thumbPaths.get(position)).into(((ThumbViewHolder) holder).thumbImage);
            }
            // Only the item at selectedIndex shows the mark; -1 shows none.
            if (selectedIndex == position) {
                ((ThumbViewHolder) holder).selectedMark.setVisibility(View.VISIBLE);
            } else {
                ((ThumbViewHolder) holder).selectedMark.setVisibility(View.GONE);
            }
            ((ThumbViewHolder) holder).thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store screen opens with a fade; a picked item comes back as the
                    // click_spiral_store_item broadcast handled by the receiver.
                    if (index == 0) {
                        Intent intent = new Intent(SpiralActivity.this, SpiralStoreActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);
                    } else {
                        // A new spiral starts with hue 0 and saturation 100, so both sliders go
                        // back to their neutral values first.
                        hueAngle = 0.0F;
                        saturation = 100;
                        hueSeekBar.setProgress(0.0F);
                        saturationSeekBar.setProgress(saturation);

                        String item = thumbPaths.get(index);
                        // The resource folder has the thumbnail's file name without extension. For
                        // example, .../spiral_thumb/set1/red.png gives spiral_res/red.
                        String name = item.substring(item.lastIndexOf("/") + 1, item.lastIndexOf("."));
                        String resDir = CollectionViewUtils.buildPathString(new StringBuilder().append(getExternalFilesDir(null).getAbsolutePath()), File.separator, "spiral_res");
                        String resPath = resDir + File.separator + name;
                        File resFile = new File(resPath);
                        if (!resFile.exists()) {
                            // A missing folder starts the download dialog. Selection moves only
                            // when the resource is already on disk.
                            setupBackgroundResource(index, resDir, name);
                        } else {
                            selectedIndex = index;
                            notifyDataSetChanged();

                            File[] files = resFile.listFiles();
                            int length = files.length;
                            try {
                                // A single file is the back image, and a transparent bitmap of the
                                // same size serves as the front.
                                if (length == 1) {
                                    backBitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                                    frontBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    backView.reset();
                                    backView.setImageRect(imageRect);
                                    backView.setSpiralBitmap(backBitmap);
                                    backView.refresh();
                                    frontView.reset();
                                    frontView.setImageRect(imageRect);
                                    frontView.setSpiralBitmap(frontBitmap);
                                    frontView.refresh();
                                } else {
                                    // With two files, the one whose name contains "back" is the
                                    // back layer. The listing order is not relied on.
                                    if (files[0].getName().contains("back")) {
                                        backBitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                                        frontBitmap = BitmapFactory.decodeFile(files[1].getAbsolutePath());
                                    } else {
                                        backBitmap = BitmapFactory.decodeFile(files[1].getAbsolutePath());
                                        frontBitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                                    }
                                    backView.reset();
                                    backView.setImageRect(imageRect);
                                    backView.setSpiralBitmap(backBitmap);
                                    backView.refresh();
                                    frontView.reset();
                                    frontView.setImageRect(imageRect);
                                    frontView.setSpiralBitmap(frontBitmap);
                                    frontView.refresh();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the thumbnail image and the selection mark of one grid cell.
     */
    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public View selectedMark;

        public ThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.item);
            selectedMark = itemView.findViewById(R.id.item_select);
        }
    }
}
