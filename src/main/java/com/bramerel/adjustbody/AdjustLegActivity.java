/*
 * Hosts an image-editing screen: it gets a bitmap either by decoding inputPath on a background
 * LoadImageTask or, in the cut-background build, from the static sourceBitmap, and hands it to a
 * PhotoSurfaceView with overlay views for lines, waist shapes and stickers on top. The panel,
 * seek-bar and touch listeners are separate classes built with this activity, and they share state
 * through its public fields such as historyIndex, the active flags and the bitmaps. Back first
 * closes an open panel through resetPoints and hideAllEditors, and only when historyIndex is 0
 * writes resultBitmap to a private file and finishes. Saving runs from showSaveDialog or
 * autoSaveWithoutDialog into scaleAndSave and then SaveImageTask, which writes to a DCIM album
 * folder on Android Q and later or to outputPath before that. A receiver registered in onCreate
 * edits the sticker views in shapeLayout in response to app broadcasts.
 */
package com.bramerel.adjustbody;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.bubbleseekbar.BubbleSeekBar;
import com.base.common.loading.RotateLoading;
import com.base.common.shapeview.ScaleRotateView;
import com.lorlalin.background.editor.R;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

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
import app.base.common.util.FileUtils2;
import app.body.edit.AssetDownloader;
import app.body.edit.BodyAbsDownloadCallback;
import app.body.edit.ColoredTattooDownloadCallback;
import app.body.edit.ConstellationDownloadCallback;
import app.body.edit.SaveDismissTask;
import app.body.edit.AbsClickListener;
import app.body.edit.BackClickListener;
import app.body.edit.CancelClickListener;
import app.body.edit.CircleSizeChangeListener;
import app.body.edit.ChangeStrengthProgressListener;
import app.body.edit.CompareButtonTouchListener;
import app.body.edit.CompareTouchListener;
import app.body.edit.ConstellationClickListener;
import app.body.edit.DoneClickListener;
import app.body.edit.GorgeousClickListener;
import app.body.edit.LastClickListener;
import app.body.edit.LegSeekBarController;
import app.body.edit.LineLimitCallback;
import app.body.edit.LongerLegClickListener;
import app.body.edit.NextClickListener;
import app.body.edit.PlumpBreastSeekBarController;
import app.body.edit.PlumperClickListener;
import app.body.edit.PlumperProgressListener;
import app.body.edit.QuickSaveCallback;
import app.body.edit.SaveClickListener;
import app.body.edit.ShapeTouchListener;
import app.body.edit.ShowLoadedBitmapRunnable;
import app.body.edit.ShowSourceBitmapRunnable;
import app.body.edit.SkeletonClickListener;
import app.body.edit.SlimBodyClickListener;
import app.body.edit.SlimBodyProgressListener;
import app.body.edit.SlimWaistProgressListener;
import app.body.edit.SlimerWaistSeekBarController;
import app.body.edit.BodySmallWaistSeekBarController;
import app.body.edit.TattooClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most members are public or static helpers that take the activity, so the listener classes built
 * in onCreate can read and change the same fields this class uses.
 */
public class AdjustLegActivity extends AppCompatActivity {
    public String inputPath;
    public String outputPath;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Static, and read in onCreate only when isCutBgApp is true, so in that build it must be set
     * before this activity starts; onDestroy sets it back to null.
     */
    public static Bitmap sourceBitmap = null;
    /**
     * Compressed to bodyshape.jpg by onKeyDown when back is pressed with no panel open.
     */
    public Bitmap resultBitmap;
    public FrameLayout topBar;
    public RotateLoading imageLoading;
    public View compareView;
    public GestureFrameLayout gestureLayout;
    public PhotoSurfaceView photoView;
    public AdjustLegView legLineView;
    public View longLegLayout;
    public SlimerWaistView slimerWaistView;
    public BodySmallWaistView bodySmallWaistView;
    public View slimerWaistLayout;
    public Rect clipRect;
    /**
     * 0 means no editor panel is open; hideAllEditors resets it to 0, onKeyDown treats any value
     * of 1 or more as an open panel, and the value 4 also makes back clear shapeLayout.
     */
    public int historyIndex = 0;
    public Rect tempRect;
    public List<Point> pointHistory;
    public List<Point> redoPoints;
    /**
     * Starts at -1 so the first addPoint makes it 0 while pointCount becomes 1.
     */
    public int pointIndex = -1;
    public int pointCount = 0;
    public RectF tempRectF = new RectF();
    public Matrix tempMatrix = new Matrix();
    public PlumpBreastView plumpBreastView;
    public View plumpLayout;
    public FrameLayout shapeLayout;
    public View tattooMuscleLayout;
    public RecyclerView muscleList;
    public MusclePictureAdapter muscleAdapter;
    public ImageButton cancelButton;
    public ImageButton doneButton;
    public TextView selectedKindText;
    public ImageView backButton;
    public TextView saveButton;
    public ImageButton compareButton;
    public ImageButton lastButton;
    public ImageButton nextButton;
    public View slimBodyLayout;
    public View plumperLayout;
    public View longerLegLayout;
    public View tattooLayout;
    public FrameLayout skeletonLayout;
    public FrameLayout constellationLayout;
    public FrameLayout gorgeousLayout;
    public FrameLayout absLayout;
    public TextView skeletonText;
    public TextView constellationText;
    public TextView gorgeousText;
    public TextView absText;
    public BubbleSeekBar slimBodySeekBar;
    public boolean slimBodyActive;
    public BubbleSeekBar plumperSeekBar;
    public boolean plumperActive = false;
    public BubbleSeekBar changeStrengthSeekBar;
    public BubbleSeekBar slimWaistSeekBar;
    public boolean changeStrengthActive;
    public boolean slimWaistActive;
    public View selectedKindLayout;
    public View doneOrCancelView;
    public RotateLoading constellationLoading;
    public RotateLoading gorgeousLoading;
    public RotateLoading absLoading;
    public ImageView constellationDownload;
    public ImageView gorgeousDownload;
    public ImageView absDownload;
    public SeekBar circleSizeSeekBar;
    public TextView rotateText;
    public SeekBar alphaSeekBar;
    /**
     * Save options picked in the save dialog; scaleAndSave and SaveImageTask both stop with an
     * error or false while it is null.
     */
    public CutoutInfo saveResult;
    public SaveImageTask saveTask;
    /**
     * A mutable copy of the loaded image, made before the image is handed to photoView.
     */
    public Bitmap backupBitmap;
    /**
     * Its width and height feed the save-size list and the scale factor, so it must be set before
     * either save path runs, or getWidth throws.
     */
    public Bitmap workingBitmap;
    public ImageView backToTopView;
    /**
     * Kept so a newer load or onDestroy can cancel a decode still in progress.
     */
    public LoadImageTask loadTask;
    public int rotateValue;
    public LinearLayout alphaLayout;

    /**
     * Each call builds a new horizontal layout manager and adapter and stores the adapter in
     * muscleAdapter, which hideAllEditors later reads to clear the selection; the adapter receives
     * the same shape layout, alpha controls and compare button this activity uses.
     */
    public static void setupMuscleList(AdjustLegActivity activity, int type) {
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        activity.muscleList.setLayoutManager(manager);
        MusclePictureAdapter adapter = new MusclePictureAdapter(activity, type);
        activity.muscleAdapter = adapter;
        adapter.shapeLayout = activity.shapeLayout;
        adapter.alphaLayout = activity.alphaLayout;
        adapter.alphaSeekBar = activity.alphaSeekBar;
        adapter.compareButton = activity.compareButton;
        adapter.recyclerView = activity.muscleList;
        adapter.recyclerView.setAdapter(adapter);
    }

    public static void downloadConstellation(AdjustLegActivity activity) {
        // A download starts only when the network is available and the loading view is not
        // spinning. Index 0 of the URL and tag arrays pairs with this folder and callback.
        if (!AppState.isNetworkAvailable(activity)) {
            ToastUtils.makeToast(activity, activity.getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
        } else if (!activity.constellationLoading.isStart()) {
            AssetDownloader.download(activity, AssetDownloader.downloadUrls[0], AssetDownloader.getConstellationDir(activity),
                    "constellation.zip", AssetDownloader.downloadTags[0], new ConstellationDownloadCallback(activity), activity);
        }
    }

    /**
     * Same guards as downloadConstellation; index 1 of the URL and tag arrays pairs with the
     * colored tattoo folder and zip name, and a spinning gorgeousLoading stops a second start.
     */
    public static void downloadColoredTattoo(AdjustLegActivity activity) {
        if (!AppState.isNetworkAvailable(activity)) {
            ToastUtils.makeToast(activity, activity.getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
        } else if (!activity.gorgeousLoading.isStart()) {
            AssetDownloader.download(activity, AssetDownloader.downloadUrls[1], AssetDownloader.getColoredTattooDir(activity),
                    "coloredtattoo.zip", AssetDownloader.downloadTags[1], new ColoredTattooDownloadCallback(activity), activity);
        }
    }

    /**
     * Index 2 of the URL and tag arrays pairs with the body abs folder and zip name; a spinning
     * absLoading stops a second start.
     */
    public static void downloadBodyAbs(AdjustLegActivity activity) {
        if (!AppState.isNetworkAvailable(activity)) {
            ToastUtils.makeToast(activity, activity.getResources().getText(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
        } else if (!activity.absLoading.isStart()) {
            AssetDownloader.download(activity, AssetDownloader.downloadUrls[2], AssetDownloader.getBodyAbsDir(activity),
                    "bodyabs.zip", AssetDownloader.downloadTags[2], new BodyAbsDownloadCallback(activity), activity);
        }
    }

    public static String getOutputPath(AdjustLegActivity activity) {
        return activity.outputPath;
    }

    /**
     * Returns the path it stored, so a caller can assign and use it in one expression.
     */
    public static String setOutputPath(AdjustLegActivity activity, String path) {
        activity.outputPath = path;
        return path;
    }

    public static SimpleDateFormat getDateFormat(AdjustLegActivity activity) {
        return activity.dateFormat;
    }

    /**
     * Reads the quality and format that showSaveDialog's callback stores when from_save_dialog is
     * false; only when both are present is the full dialog skipped, otherwise showSaveDialog opens
     * it.
     */
    public static void autoSaveWithoutDialog(AdjustLegActivity activity) {
        String quality = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("adjustbody_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("adjustbody_save_format_without_show_save_dialog", null);

        if (quality != null && format != null) {
            // Built from workingBitmap's full size, the same list showSaveDialog uses, so the
            // stored quality is matched against the same choices.
            ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(
                    activity.getResources(),
                    activity.workingBitmap.getWidth(),
                    activity.workingBitmap.getHeight());

            SaveDialog saveDialog = new SaveDialog(activity, quality, format, activity.outputPath, saveSizes, new QuickSaveCallback(activity));

            // With a confirm button present it is clicked without showDialog being called, so the
            // stored choices reach QuickSaveCallback directly; a null button falls back to showing
            // the dialog.
            if (saveDialog.confirmButton != null) {
                saveDialog.confirmButton.performClick();
            } else {
                saveDialog.showDialog();
            }
        } else {
            activity.showSaveDialog();
        }
    }

    /**
     * Puts the slider back to 0 and clears its active flag; hideAllEditors performs the same reset
     * for all four sliders at once.
     */
    public static void resetSlimBody(AdjustLegActivity activity) {
        activity.slimBodySeekBar.setProgress(0);
        activity.slimBodyActive = false;
    }

    public static void resetPlumper(AdjustLegActivity activity) {
        activity.plumperSeekBar.setProgress(0);
        activity.plumperActive = false;
    }

    /**
     * Both waist sliders and both of their flags are reset together.
     */
    public static void resetWaist(AdjustLegActivity activity) {
        activity.changeStrengthSeekBar.setProgress(0);
        activity.slimWaistSeekBar.setProgress(0);
        activity.changeStrengthActive = false;
        activity.slimWaistActive = false;
    }

    public static CutoutInfo getSaveResult(AdjustLegActivity activity) {
        return activity.saveResult;
    }

    // Scales the edited bitmap to the chosen save width, then saves it in the background.
    public static void scaleAndSave(AdjustLegActivity activity) {
        // Stays true only when saveResult has a size and the scaled copy is created; either
        // failure shows the error toast and no save task starts.
        boolean scaleSuccess = true;
        Bitmap saveBitmap = null;

        if (activity.saveResult == null || activity.saveResult.saveSize == null) {
            scaleSuccess = false;
        } else {
            try {
                SaveSize saveSize = activity.saveResult.saveSize;
                int targetWidth = saveSize.width;
                int srcWidth = activity.workingBitmap.getWidth();
                int srcHeight = activity.workingBitmap.getHeight();
                // The ratio comes from width alone and is applied to both axes, so the aspect
                // ratio holds: a target of 1080 on a 2160 x 3840 image gives 0.5 and a 1080 x 1920
                // copy, and a target wider than the source scales up.
                float scale = targetWidth * 1f / srcWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // A scaled copy: workingBitmap stays full size for later saves and size lists.
                saveBitmap = Bitmap.createBitmap(activity.workingBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
            } catch (Exception | OutOfMemoryError e) {
                // OutOfMemoryError is caught as well as exceptions, since a large target size can
                // fail to allocate.
                scaleSuccess = false;
            }
        }

        if (!scaleSuccess) {
            ToastUtils.makeToast(activity, activity.getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            // An AsyncTask instance can run only once, so any running save is cancelled and a new
            // task replaces the field each time.
            activity.cancelSaveTask();
            activity.saveTask = activity.new SaveImageTask();
            activity.saveTask.execute(saveBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));

        // Deletes downloaded asset folders whose file count is incomplete.
        try {
            // Any count other than the exact expected number deletes the folder, extra files
            // included, before the ready checks below run; a throw in any listing is swallowed and
            // skips the checks after it.
            int count;
            String filePath = AssetDownloader.getBodyAbsDir(this);
            count = FileUtils2.listFiles(filePath).size();
            if (count != 18) {
                FileUtils2.deleteDir(AssetDownloader.getBodyAbsDir(this));
            }

            count = FileUtils2.listFiles(AssetDownloader.getColoredTattooDir(this)).size();
            if (count != 20) {
                FileUtils2.deleteDir(AssetDownloader.getColoredTattooDir(this));
            }

            count = FileUtils2.listFiles(AssetDownloader.getConstellationDir(this)).size();
            if (count != 24) {
                FileUtils2.deleteDir(AssetDownloader.getConstellationDir(this));
            }
        } catch (Exception e) {
        }

        // The cut-background build uses its own layout and later takes its image from sourceBitmap
        // instead of inputPath; both layouts must contain every id looked up below.
        if (AppUtils.isCutBgApp(getPackageName())) {
            setContentView(R.layout.operation_layout_for_cutbg);
        } else {
            setContentView(R.layout.operation_layout);
        }

        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver; onDestroy unregisters the same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_finish");
        filter.addAction("delete_shape");
        filter.addAction("mirror_shape");
        filter.addAction("choose_shape");
        filter.addAction("no_choose_shape");
        filter.addAction("show_rotate_value");
        filter.addAction("hide_rotate_value");
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Every view field is assigned here before any listener or visibility call; an id missing
        // from the chosen layout leaves its field null, and the first call on it throws.
        topBar = findViewById(R.id.top_bar);
        imageLoading = findViewById(R.id.loading_image);
        compareView = findViewById(R.id.compare_view);
        gestureLayout = findViewById(R.id.origin_gestureView);
        photoView = findViewById(R.id.origin);
        legLineView = findViewById(R.id.operate_line);
        longLegLayout = findViewById(R.id.longLeg_ll);
        slimerWaistView = findViewById(R.id.slimWaist_line);
        bodySmallWaistView = findViewById(R.id.body_smallWaist);
        slimerWaistLayout = findViewById(R.id.slimerWaist_ll);
        plumpBreastView = findViewById(R.id.plumper_line);
        plumpLayout = findViewById(R.id.plump_ll);
        shapeLayout = findViewById(R.id.shapeView_layout);
        tattooMuscleLayout = findViewById(R.id.tattoo_muscle_ll);
        skeletonLayout = findViewById(R.id.tattoos_skeleton);
        constellationLayout = findViewById(R.id.tattoos_constellation);
        gorgeousLayout = findViewById(R.id.tattoos_gorgeous);
        absLayout = findViewById(R.id.tattoos_abs);
        skeletonText = findViewById(R.id.tattoos_skeleton_text);
        constellationText = findViewById(R.id.tattoos_constellation_text);
        gorgeousText = findViewById(R.id.tattoos_gorgeous_text);
        absText = findViewById(R.id.tattoos_abs_text);
        slimBodySeekBar = findViewById(R.id.slim_body);
        circleSizeSeekBar = findViewById(R.id.circle_size_seekbar);
        plumperSeekBar = findViewById(R.id.plumper);
        changeStrengthSeekBar = findViewById(R.id.changeStrength);
        slimWaistSeekBar = findViewById(R.id.slimWaist);
        muscleList = findViewById(R.id.muscle_list);
        cancelButton = findViewById(R.id.cancelBtn);
        doneButton = findViewById(R.id.doneBtn);
        selectedKindText = findViewById(R.id.selected_kind_tv);
        backButton = findViewById(R.id.back_btn);
        saveButton = findViewById(R.id.save_btn);
        compareButton = findViewById(R.id.compareBtn);
        lastButton = findViewById(R.id.lastBtn);
        nextButton = findViewById(R.id.nextBtn);
        slimBodyLayout = findViewById(R.id.slim_body_ll);
        plumperLayout = findViewById(R.id.plumper_ll);
        longerLegLayout = findViewById(R.id.longerLeg_ll);
        tattooLayout = findViewById(R.id.tattoo_ll);
        doneOrCancelView = findViewById(R.id.done_or_cancel);
        selectedKindLayout = findViewById(R.id.selected_kind_ll);
        constellationLoading = findViewById(R.id.loading_constellation);
        gorgeousLoading = findViewById(R.id.loading_gorgeous);
        absLoading = findViewById(R.id.loading_abs);
        constellationDownload = findViewById(R.id.download_constellation);
        gorgeousDownload = findViewById(R.id.download_gorgeous);
        absDownload = findViewById(R.id.download_abs);
        rotateText = findViewById(R.id.rotate_text);
        backToTopView = findViewById(R.id.back_to_up);

        // Tapping this view acts exactly like tapping the back button, so both paths run
        // BackClickListener.
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backButton != null) {
                    backButton.performClick();
                }
            }
        });

        alphaLayout = findViewById(R.id.tattoos_alpha_seekbar_layout);
        alphaSeekBar = findViewById(R.id.tattoos_alpha_seekbar);

        // Acts on the last child of shapeLayout, the one choose_shape brings to the front; with no
        // child, or a drawable that is not a BitmapDrawable, the cast or lookup throws and the
        // change is ignored.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    ScaleRotateView shapeEditor = (ScaleRotateView) shapeLayout.getChildAt(shapeLayout.getChildCount() - 1);
                    BitmapDrawable drawable = (BitmapDrawable) shapeEditor.getMainDrawable();

                    // Progress 0..100 maps to alpha 0..255
                    drawable.setAlpha((int) (i * 2.55f));
                    // Worked: progress 50 gives 127.5, truncated to alpha 127; rotateText then
                    // shows the raw progress number, not degrees.
                    shapeEditor.invalidate();

                    if (rotateText != null) {
                        rotateText.setText("" + i);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // rotateText doubles as the value label and is visible only while the thumb is
                // being dragged.
                if (rotateText != null) {
                    rotateText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (rotateText != null) {
                    rotateText.setVisibility(View.GONE);
                }
            }
        });

        // Each download icon is visible only while its asset set is not ready, the same three sets
        // checked for file counts above.
        if (AssetDownloader.isConstellationReady(this)) {
            constellationDownload.setVisibility(View.GONE);
        } else {
            constellationDownload.setVisibility(View.VISIBLE);
        }

        if (AssetDownloader.isColoredTattooReady(this)) {
            gorgeousDownload.setVisibility(View.GONE);
        } else {
            gorgeousDownload.setVisibility(View.VISIBLE);
        }

        if (AssetDownloader.isBodyAbsReady(this)) {
            absDownload.setVisibility(View.GONE);
        } else {
            absDownload.setVisibility(View.VISIBLE);
        }

        clipRect = new Rect();
        tempRect = new Rect();

        // With no intent neither load path runs and photoView receives no output path.
        Intent intent = getIntent();
        if (intent != null) {
            inputPath = intent.getStringExtra("input_path");
            outputPath = intent.getStringExtra("output_path");

            if (!AppUtils.isCutBgApp(this.getPackageName())) {
                // Decoding runs on LoadImageTask, so the image appears only after its
                // onPostExecute.
                loadImage(inputPath);
            } else {
                try {
                    // A null sourceBitmap throws here and lands in the catch, which shows the
                    // error toast and loads nothing.
                    backupBitmap = Bitmap.createBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true));

                    photoView.setBitmap(sourceBitmap, true);
                    // The runnable runs on a later pass of the UI thread, after setBitmap has
                    // returned.
                    photoView.post(new ShowSourceBitmapRunnable(this));
                } catch (Exception | OutOfMemoryError e) {
                    ToastUtils.makeToast(this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            // outputPath may be null here when the intent carries no extra.
            photoView.setOutPutPath(outputPath);
        }

        // The overlays start hidden and each is linked to photoView here, before any panel
        // listener can make it visible.
        slimerWaistView.setVisibility(View.INVISIBLE);
        bodySmallWaistView.setVisibility(View.INVISIBLE);
        plumpBreastView.setVisibility(View.INVISIBLE);
        legLineView.setVisibility(View.INVISIBLE);
        shapeLayout.setVisibility(View.INVISIBLE);
        slimerWaistView.setmPhotoSurfaceView(photoView);
        bodySmallWaistView.setmPhotoSurfaceView(photoView);
        plumpBreastView.setmPhotoSurfaceView(photoView);
        legLineView.setmPhotoSurfaceView(photoView);

        // All four BubbleSeekBars get the same c and b values and start at progress 0, the value
        // the reset helpers and hideAllEditors return them to.
        slimBodySeekBar.c = 50.0F;
        slimBodySeekBar.b = -50.0F;
        slimBodySeekBar.setProgress(0);
        slimBodySeekBar.setOnProgressChangedListener(new SlimBodyProgressListener(this));

        plumperSeekBar.c = 50.0F;
        plumperSeekBar.b = -50.0F;
        plumperSeekBar.setProgress(0);
        plumperSeekBar.setOnProgressChangedListener(new PlumperProgressListener(this));

        // Range 0 to 100 with the thumb starting in the middle at 50.
        circleSizeSeekBar.setMax(100);
        circleSizeSeekBar.setProgress(50);
        circleSizeSeekBar.setOnSeekBarChangeListener(new CircleSizeChangeListener(this));

        changeStrengthSeekBar.c = 50.0F;
        changeStrengthSeekBar.b = -50.0F;
        changeStrengthSeekBar.setProgress(0);
        changeStrengthSeekBar.setOnProgressChangedListener(new ChangeStrengthProgressListener(this));

        slimWaistSeekBar.c = 50.0F;
        slimWaistSeekBar.b = -50.0F;
        slimWaistSeekBar.setProgress(0);
        slimWaistSeekBar.setOnProgressChangedListener(new SlimWaistProgressListener(this));

        // Every listener receives this activity and works on its public fields, so all views above
        // must be assigned before this point.
        slimBodyLayout.setOnClickListener(new SlimBodyClickListener(this));
        plumperLayout.setOnClickListener(new PlumperClickListener(this));
        longerLegLayout.setOnClickListener(new LongerLegClickListener(this));
        tattooLayout.setOnClickListener(new TattooClickListener(this));
        skeletonLayout.setOnClickListener(new SkeletonClickListener(this));
        constellationLayout.setOnClickListener(new ConstellationClickListener(this));
        gorgeousLayout.setOnClickListener(new GorgeousClickListener(this));
        absLayout.setOnClickListener(new AbsClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        lastButton.setOnClickListener(new LastClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));

        photoView.setLineLimitInterface(new LineLimitCallback(this));
        legLineView.setSeekBarController(new LegSeekBarController(this));
        slimerWaistView.setSeekBarController(new SlimerWaistSeekBarController(this));
        bodySmallWaistView.setSeekBarController(new BodySmallWaistSeekBarController(this));
        plumpBreastView.setSeekBarController(new PlumpBreastSeekBarController(this));
        compareView.setOnTouchListener(new CompareTouchListener(this));
        shapeLayout.setOnTouchListener(new ShapeTouchListener(this));

        // The point lists exist only from here on; addPoint and resetPoints both rely on them.
        redoPoints = new ArrayList<Point>();
        pointHistory = new ArrayList<Point>();

        compareButton.setOnTouchListener(new CompareButtonTouchListener(this));

        // Pan, zoom and double tap start off; onKeyDown turns them off again whenever back closes
        // a panel.
        disableGestures();

        // Removes the window background drawable, leaving the layout to draw the full area.
        getWindow().setBackgroundDrawable(null);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is set by a field initializer, so it is non-null here and matches the
        // registration in onCreate.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        // Cancelling with true interrupts the decode, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so the loading views are not touched after destroy.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        cancelSaveTask();

        // Clears the static reference so the handed-in bitmap is not held past this screen.
        sourceBitmap = null;
    }

    //取消选区结束效果恢复到之前
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Any open panel is closed instead of leaving: points reset, editors hidden and
            // gestures turned off, which sets historyIndex back to 0.
            if (historyIndex >= 1) {
                if (historyIndex == 4) {
                    shapeLayout.removeAllViews();
                }
                resetPoints();
                disableGestures();
            } else {
                try {
                    // No panel open: resultBitmap is written as a full-quality JPEG to the app's
                    // private files folder and its path stored under body_shape_result_file_path;
                    // any failure, a null resultBitmap included, is swallowed and the screen still
                    // closes.
                    Bitmap tempTempBitmap = Bitmap.createBitmap(resultBitmap);
                    File file = new File(getFilesDir(), "bodyshape.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    tempTempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("body_shape_result_file_path", file.getAbsolutePath()).apply();

                    out.flush();
                    out.close();
                } catch (Exception | OutOfMemoryError e) {
                }

                this.finish();
                this.overridePendingTransition(0, R.anim.activity_out);
            }
            // Back is consumed in both branches, so the default back handling never runs for it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * When pointIndex is not at the last counted point, the redo entries are subtracted from
     * pointCount and cleared before the new point is counted. Worked: pointCount 5, pointIndex 2
     * and two redo entries give pointCount 3, then index 3 and count 4; pointHistory just gets the
     * point appended.
     */
    public void addPoint(Point point) {

        if (this.pointIndex != this.pointCount - 1) {
            this.pointCount -= redoPoints.size();
            redoPoints.clear();
        }

        ++this.pointIndex;
        ++this.pointCount;
        this.pointHistory.add(point);
    }

    //取消选区结束效果恢复到之前
    public final void resetPoints() {
        try {
            hideAllEditors();
            photoView.resetOperation(false);
            // Keeps only the first point as the base; if pointHistory is empty, get(0) throws
            // after the editors are already hidden and photoView reset, and the counters stay as
            // they were.
            Point firstPoint = this.pointHistory.get(0);
            this.pointHistory.clear();
            this.pointHistory.add(firstPoint);
            this.redoPoints.clear();
            this.pointIndex = 0;
            this.pointCount = 1;
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public final void disableGestures() {
        // Settings are changed on the live controller, so the change applies at once to the
        // gesture layout around photoView.
        Settings settings = gestureLayout.getController().getSettings();

        settings.setPanEnabled(false);
        settings.setZoomEnabled(false);
        settings.setDoubleTapEnabled(false);
    }

    public final void hideAllEditors() {
        // Returns every panel, overlay, seek bar and flag to its start state in one place; setting
        // historyIndex to 0 here is what lets the next back press leave the screen.
        topBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        compareView.setVisibility(View.VISIBLE);
        selectedKindLayout.setVisibility(View.VISIBLE);
        doneOrCancelView.setVisibility(View.GONE);
        slimerWaistLayout.setVisibility(View.GONE);
        plumpLayout.setVisibility(View.GONE);
        longLegLayout.setVisibility(View.GONE);
        historyIndex = 0;
        slimerWaistView.setVisibility(View.GONE);
        bodySmallWaistView.setVisibility(View.GONE);
        plumpBreastView.setVisibility(View.GONE);
        legLineView.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        alphaLayout.setVisibility(View.GONE);
        tattooMuscleLayout.setVisibility(View.GONE);
        // muscleAdapter is null until setupMuscleList has run once; -1 means no muscle item is
        // selected.
        if (muscleAdapter != null) {
            muscleAdapter.selectedPosition = -1;
            muscleAdapter.notifyDataSetChanged();
        }

        slimBodySeekBar.setProgress(0);
        slimBodyActive = false;

        plumperSeekBar.setProgress(0);
        plumperActive = false;

        changeStrengthSeekBar.setProgress(0);
        slimWaistSeekBar.setProgress(0);
        changeStrengthActive = false;
        slimWaistActive = false;

        // The undo, redo and compare buttons are hidden until a panel shows them again.
        lastButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        compareButton.setVisibility(View.GONE);
    }

    /**
     * Returns false for a null or recycled bitmap without touching the file; an existing file is
     * deleted first so the new image fully replaces it.
     */
    public boolean saveJpeg(Bitmap bitmap, String path) {

        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail JPEG allows; any exception while opening, writing
            // or closing returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Same rules as saveJpeg, writing PNG instead.
     */
    public boolean savePng(Bitmap bitmap, String path) {

        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any earlier load is cancelled first so only the newest path can deliver a bitmap.
     */
    private void loadImage(String inputPath) {
        cancelLoadImage();

        loadTask = new LoadImageTask();
        loadTask.execute(inputPath);
    }

    private void cancelLoadImage() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Decodes off the UI thread and shows the result on it; onPreExecute and onPostExecute drive
     * the imageLoading spinner around the work.
     */
    public final class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Exposes the outer activity to holders of the task, such as the runnable posted in
         * onPostExecute, which receives the task.
         */
        public AdjustLegActivity getActivity() {
            return AdjustLegActivity.this;
        }

        @Override
        public Bitmap doInBackground(String... paths) {
            // Stays null for a missing file, a null path or any failed decode, and onPostExecute
            // turns null into the error toast.
            Bitmap bitmapTemp = null;

            try {
                // A null path makes the File constructor throw NullPointerException, which the
                // catch turns into a null result.
                File imageFile = new File(paths[0]);
                if (imageFile.exists()) {
                    // Files under the app's own package path that are not public are decoded
                    // straight from the file and turned upright by their orientation value; other
                    // files go to AppUtils.decodeBitmap on Android Q and later, or the same file
                    // decode before Q.
                    if (imageFile.getAbsolutePath().contains(getPackageName()) && !AppState.isPublicPath(imageFile.getAbsolutePath())) {
                        Bitmap sampledSourceBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        int orientation = AppState.getOrientation(AdjustLegActivity.this, imageFile.getAbsolutePath());
                        bitmapTemp = AppState.rotateBitmap(orientation, sampledSourceBitmap);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmapTemp = AppUtils.decodeBitmap(AdjustLegActivity.this, imageFile.getAbsolutePath());
                    } else {
                        Bitmap sampledSourceBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        int orientation = AppState.getOrientation(AdjustLegActivity.this, imageFile.getAbsolutePath());
                        bitmapTemp = AppState.rotateBitmap(orientation, sampledSourceBitmap);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
            }

            return bitmapTemp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the spinner stops whether or not decoding worked.
            imageLoading.stop();
            imageLoading.setVisibility(View.GONE);

            if (result != null) {
                try {
                    // A mutable backup copy is made before photoView gets the bitmap; an
                    // OutOfMemoryError here is caught and shown as the error toast.
                    backupBitmap = Bitmap.createBitmap(result.copy(result.getConfig(), true));
                    photoView.setBitmap(result, true);
                    photoView.post(new ShowLoadedBitmapRunnable(this, result));
                } catch (Exception | OutOfMemoryError e) {
                    ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            imageLoading.setVisibility(View.VISIBLE);
            imageLoading.start();
        }
    }

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and actions are ignored, and unknown actions fall through every branch
            // with no effect.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Lets another part of the app close this screen with the same exit animation back
            // uses.
            if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if (action.equals("delete_shape")) {
                try {
                    // Removes the last child, the front sticker; once none remain the sticker
                    // layer and alpha bar are hidden, and an empty layout makes removeViewAt
                    // throw, which is ignored.
                    shapeLayout.removeViewAt(shapeLayout.getChildCount() - 1);
                    if (shapeLayout.getChildCount() == 0) {
                        shapeLayout.setVisibility(View.GONE);
                        alphaLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            } else if (action.equals("mirror_shape")) {
                try {
                    ScaleRotateView shapeEditor = (ScaleRotateView) shapeLayout.getChildAt(shapeLayout.getChildCount() - 1);
                    BitmapDrawable drawable = (BitmapDrawable) shapeEditor.getMainDrawable();

                    int alpha = drawable.getAlpha();
                    Bitmap bitmap = drawable.getBitmap();
                    Matrix matrix = new Matrix();
                    // A scale of -1 on x flips the sticker left to right; the flipped bitmap goes
                    // into a new drawable that keeps the old alpha, so the mirror does not reset
                    // transparency.
                    matrix.preScale(-1, 1);
                    Bitmap bitTemp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitTemp);
                    bitmapDrawable.setAlpha(alpha);
                    shapeEditor.setMainDrawable(bitmapDrawable);
                    shapeEditor.invalidate();
                } catch (Exception e) {
                }
            } else if (action.equals("choose_shape")) {
                try {
                    // First pass clears chosen on every sticker so at most the touched ones end up
                    // selected.
                    for (int i = 0; i < shapeLayout.getChildCount(); i++) {
                        ScaleRotateView child = (ScaleRotateView) shapeLayout.getChildAt(i);
                        child.chosen = false;
                        child.invalidate();
                    }

                    for (int i = 0; i < shapeLayout.getChildCount(); i++) {
                        ScaleRotateView child = (ScaleRotateView) shapeLayout.getChildAt(i);
                        // Touched stickers are marked chosen and moved to the end of the child
                        // list, so the last-child lookup below finds a chosen one.
                        if (child.touched) {
                            child.touched = false;
                            child.chosen = true;
                            child.invalidate();
                            shapeLayout.bringChildToFront(child);
                        }
                    }
                    ScaleRotateView shapeEditor = (ScaleRotateView) shapeLayout.getChildAt(shapeLayout.getChildCount() - 1);
                    BitmapDrawable drawable = (BitmapDrawable) shapeEditor.getMainDrawable();

                    alphaLayout.setVisibility(View.VISIBLE);
                    // Inverse of the alpha listener's mapping: alpha 127 gives 49.8, truncated to
                    // progress 49, so a round trip can lose one step.
                    alphaSeekBar.setProgress((int) (drawable.getAlpha() / 2.55f));

                    ((RelativeLayout.LayoutParams) compareButton.getLayoutParams()).bottomMargin = DimenUtils.dp2px(68);
                    // The bottom margin is 68dp while the alpha bar is shown and 8dp again when it
                    // is hidden; setting the params back applies the changed margin.
                    compareButton.setLayoutParams(compareButton.getLayoutParams());
                } catch (Exception e) {
                }
            } else if (action.equals("no_choose_shape")) {
                alphaLayout.setVisibility(View.GONE);

                ((RelativeLayout.LayoutParams) compareButton.getLayoutParams()).bottomMargin = DimenUtils.dp2px(8);
                compareButton.setLayoutParams(compareButton.getLayoutParams());
            } else if (action.equals("show_rotate_value")) {
                // The value is kept in rotateValue and shown with a degree sign, so 45 shows as
                // 45°; a missing extra gives 0.
                int value = intent.getIntExtra("value", 0);
                rotateValue = value;

                if (rotateText != null) {
                    rotateText.setVisibility(View.VISIBLE);
                    rotateText.setText(value + "°");
                }
            } else if (action.equals("hide_rotate_value")) {
                if (rotateText != null) {
                    rotateText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The undo button gets its normal drawable only with more than one entry in photoView's last
     * list, and redo only with at least one next entry; otherwise each shows its pressed drawable,
     * with alpha fully opaque in every case.
     */
    public void updateLastNextButtons() {
        if (photoView.getLastListSize() > 1) {
            lastButton.setAlpha(1f);
            lastButton.setBackgroundResource(R.drawable.btn_last);
        } else {
            lastButton.setAlpha(1f);
            lastButton.setBackgroundResource(R.drawable.btn_last_pressed);
        }

        if (photoView.getNextListSize() > 0) {
            nextButton.setAlpha(1f);
            nextButton.setBackgroundResource(R.drawable.btn_next);
        } else {
            nextButton.setAlpha(1f);
            nextButton.setBackgroundResource(R.drawable.btn_next_pressed);
        }
    }

    /**
     * Opens the full save dialog with Original quality and .png preselected, sized from
     * workingBitmap.
     */
    public final void showSaveDialog() {

        ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(
                getResources(),
                workingBitmap.getWidth(),
                workingBitmap.getHeight());

        SaveDialog saveDialog = new SaveDialog(this, "Original", ".png", outputPath, saveSizes, new SaveCallback() {
            @Override
            public void onSelected(CutoutInfo result, boolean from_save_dialog) {

                // When the choice did not come from the dialog itself, future saves skip the
                // dialog and the chosen quality and format are stored under the keys
                // autoSaveWithoutDialog reads.
                if (!from_save_dialog) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adjustbody_save_dialog_need_show", false).apply();
                    String quality = SaveFormatUtils.getQuality(result);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("adjustbody_save_quality_without_show_save_dialog", quality).putString("adjustbody_save_format_without_show_save_dialog", result.format).apply();
                }

                // saveResult must be set before scaleAndSave, which reads its size and returns an
                // error while it is null.
                saveResult = result;
                scaleAndSave(AdjustLegActivity.this);
            }

            @Override
            public void onError() {
                ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
        saveDialog.showDialog();
    }

    /**
     * Cancels but keeps the reference; scaleAndSave replaces it right after.
     */
    private void cancelSaveTask() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    /**
     * Runs the write off the UI thread with a loading dialog shown from onPreExecute until
     * onPostExecute, and hands the boolean result to SaveDismissTask.
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Integer, Boolean> {

        public Dialog loadingDialog;

        @Override
        public Boolean doInBackground(Bitmap... imgs) {

            // An empty output path before Q or a missing save choice ends the task with false before
            // anything is written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && TextUtils.isEmpty(outputPath)) {
                return false;
            }

            if (saveResult == null) {
                return false;
            }

            // Album subfolder under DCIM for Android Q and later; it stays null unless one of the
            // branches below sets it.
            String cameraDir = null;

            try {
                // Android Q and later ignore the incoming outputPath and save through AppUtils
                // into a DCIM subfolder, rewriting outputPath to the path the file should get
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String saveFormat = saveResult.getExtension();
                    if (".png".equals(saveFormat)) {
                        if (AppState.useCameraFolder()) {
                            cameraDir = "Camera";

                            // Named IMG_ plus the timestamp from dateFormat in yyyyMMdd_HHmmss
                            // form plus the extension, so saves in the same second share a name.
                            String fileName = "IMG_";
                            fileName += dateFormat.format(new Date());
                            fileName += ".png";

                            // outputPath is rewritten to the DCIM path for later readers of
                            // getOutputPath; the actual write is done by savePngToAlbum.
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();

                            return AppUtils.savePngToAlbum(AdjustLegActivity.this, imgs[0], fileName, cameraDir);
                        } else {
                            String fileName = "IMG_";
                            fileName += dateFormat.format(new Date());
                            fileName += ".png";

                            // The first matching package check picks the DCIM subfolder; with no
                            // match cameraDir stays null, outputPath keeps its previous value and
                            // the album save gets a null folder.
                            if (AppUtils.isOneS20Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isCoolOsCam(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isCoolMiCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOneS24Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isS24Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isSCamera2(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isMixCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOneHwCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isPhotoEditor(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOs14Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            }

                            return AppUtils.savePngToAlbum(AdjustLegActivity.this, imgs[0], fileName, cameraDir);
                        }
                    } else if (".jpg".equals(saveFormat)) {
                        // The JPEG branch follows the PNG branch step for step, changing only the
                        // extension and the save call.
                        if (AppState.useCameraFolder()) {
                            cameraDir = "Camera";

                            String fileName = "IMG_";
                            fileName += dateFormat.format(new Date());
                            fileName += ".jpg";

                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();

                            return AppUtils.saveJpgToAlbum(AdjustLegActivity.this, imgs[0], fileName, cameraDir);
                        } else {
                            String fileName = "IMG_";
                            fileName += dateFormat.format(new Date());
                            fileName += ".jpg";

                            if (AppUtils.isOneS20Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isCoolOsCam(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isCoolMiCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOneS24Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isS24Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isSCamera2(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isMixCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOneHwCamera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isPhotoEditor(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            } else if (AppUtils.isOs14Camera(AdjustLegActivity.this.getPackageName())) {
                                cameraDir = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + cameraDir + File.separator + fileName).getPath();
                            }

                            return AppUtils.saveJpgToAlbum(AdjustLegActivity.this, imgs[0], fileName, cameraDir);
                        }
                    } else {
                        return false;
                    }

                } else {
                    // Before Q the file goes straight to outputPath, which the check at the top
                    // made sure is not empty.
                    String saveFormat = saveResult.getExtension();
                    if (".png".equals(saveFormat)) {
                        // Every .jpg in the path becomes .png, so a.jpg becomes a.png; a path with
                        // no .jpg is used unchanged.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return savePng(imgs[0], outputPath);
                    } else if (".jpg".equals(saveFormat)) {
                        return saveJpeg(imgs[0], outputPath);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception from the album save or the file write ends the task with false.
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // loadingDialog was created in onPreExecute, which always runs before this.
            loadingDialog.dismiss();

            // The result is handled 200 milliseconds after the dialog is dismissed, through
            // SaveDismissTask on the UI thread's handler.
            new Handler().postDelayed(new SaveDismissTask(this, result), 200);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts.
            loadingDialog = new LoadingDialog(AdjustLegActivity.this);
            loadingDialog.show();
        }
    }
}
