/*
 * Builds a decorated version of a cut-out subject: it reads AppState.cutoutBitmap, lets the user
 * pick an outline mode, colour and size, and writes the result to cutout.png when saved. Each
 * choice goes through applyMode, which sets up the shared outlinePaint, strokeWidth and tuning
 * values and then starts either OutlineTask or ColorTask on a background thread. The tasks read
 * those fields and draw into new bitmaps with the static helpers for scaling, tinting, blurring
 * and OpenCV contour tracing. They assign resultBitmap, which onOutlineReady shows on the UI
 * thread. The blur and contour helpers need OpenCV, so onCreate and onResume request it when it is
 * not yet loaded.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.utils.SurroundUtil;
import com.brinelin.imageeditlibrary.editimage.view.CircleColorView;

import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import lib.edit.image.outline.ModeClickListener;
import lib.edit.image.outline.color.OutlineColors;
import lib.edit.image.outline.item.SurroundModeItem;
import app.base.common.util.DimenUtils;

import image.beauty.com.imagebeauty.points.BlushKeyPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Most state is public and mutable: the UI thread writes paints, colours and parameters in
 * applyMode, and the two AsyncTask subclasses read them and replace resultBitmap, which
 * onOutlineReady then shows and the save button writes.
 */
public class BgOutlineActivity extends AppCompatActivity {

    public RecyclerView colorList, modeList;
    public SurroundModeAdapter modeAdapter;
    public SeekBar sizeSeekBar;
    public TextView sizeTip;
    public ImageView backButton, saveButton;
    public ImageView resultView;
    /**
     * The image shown and saved; applyMode rebuilds it from sourceBitmap for every mode except
     * CONTINUE_OUTLINE_MODE, the tasks replace it, and a failure in OutlineTask sets it to null.
     */
    public Bitmap resultBitmap;
    public Bitmap sourceBitmap;
    public RotateLoading loadingView;

    public Paint bitmapPaint, outlinePaint, lightPaint;
    /**
     * outlinePath keeps the last traced contour between runs, so CONTINUE_OUTLINE_MODE can
     * restroke it at a new size or colour without tracing again; framePath is rebuilt on each
     * rectangular frame render.
     */
    public Path outlinePath, framePath;

    public int paintColor = Color.WHITE;
    /**
     * List positions that, in the code here, drive the selection markers in the colour and mode
     * lists.
     */
    public int selectedColor = 0;
    public int selectedMode = 0;
    /**
     * Outline thickness in dp: seek bar progress times progressFactor, converted with
     * DimenUtils.dpToPx before it reaches a paint.
     */
    public float strokeWidth;
    /**
     * applyMode chooses the task by this field's ordinal, not by its argument; in the code here
     * only initViews assigns it.
     */
    public SurroundUtil.SurroundMode mode = SurroundUtil.modes[1];
    /**
     * True until the user taps a colour; while true, each mode case in applyMode replaces
     * paintColor with that mode's own default.
     */
    public boolean useDefaultColor = true;
    /**
     * Dash pattern as {on length, off length}, filled by updateDashIntervals.
     */
    public float[] dashIntervals = new float[2];

    /**
     * At most one task of each kind is tracked; applyMode cancels the previous one of the same
     * kind before starting a new one.
     */
    public ColorTask bitmapTask;
    public OutlineTask pathTask;

    /**
     * Tuning written only by setParams: blurBase plus blurScale times progress gives the blur
     * kernel size, sizeScale and sizeOffset change the contour's scale per progress step,
     * strokeScale multiplies the stroke in pixels and progressFactor turns progress into
     * strokeWidth. The static ones are shared by every instance of this class.
     */
    public static float blurBase, blurScale;
    public float sizeScale, sizeOffset;
    public static float strokeScale;
    public float progressFactor;

    /**
     * Cloned, so this screen works on its own array; each entry is a hex colour without the
     * leading #, which is added before Color.parseColor.
     */
    public String[] colorHexes = OutlineColors.colors.clone();
    /**
     * One item per entry of SurroundUtil.modes, holding its position i, which the mode adapter
     * uses to pick the icon and to compare with selectedMode.
     */
    public List<SurroundModeItem> modeItems = new ArrayList<SurroundModeItem>() {{
        for (int i = 0; i < SurroundUtil.modes.length; i++) {
            add(new SurroundModeItem(i));
        }
    }};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Layout inflation, bitmap creation and list setup all run inside one try; any exception
        // or OutOfMemoryError closes the screen and shows the error toast.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_outline);
            // When OpenCV is already loaded the callback is invoked directly with status 0, which
            // does nothing.
            if (!BlushKeyPoint.isOpenCvLoaded()) {//如果openCV未加载
                BlushKeyPoint.initOpenCvAsync("4.5.5", this, openCvCallback);
            } else {//如果openCV已加载成功
                openCvCallback.onManagerConnected(0);
            }

            // initViews must come before bindListeners: the listeners are set on views it looks
            // up, and since the seek bar listener is not bound yet, the setProgress calls made
            // during initViews do not re-enter applyMode.
            initViews();
            bindListeners();
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastUtils.makeText(this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the result of asynchronous OpenCV loading; BaseLoaderCallback supplies mAppContext,
     * here this activity, on which the dialogs are built.
     */
    public BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {

            // Status 0 needs no action. The other codes show a dialog that BACK cannot dismiss,
            // with an OK action that closes the screen.
            switch (status) {
                case 0:
                    break;

                case 2:
                    AlertDialog MarketErrorMessage = new AlertDialog.Builder(mAppContext).create();
                    MarketErrorMessage.setTitle("OpenCV Manager");
                    MarketErrorMessage.setMessage("Package installation failed!");
                    MarketErrorMessage.setCancelable(false); // This blocks the 'BACK' button
                    MarketErrorMessage.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    MarketErrorMessage.show();
                    break;

                // Status 3 closes the screen at once, with no dialog.
                case 3:
                    finish();
                    break;

                case 4:
                    AlertDialog InCompatibleVersion = new AlertDialog.Builder(mAppContext).create();
                    InCompatibleVersion.setTitle("OpenCV Manager");
                    InCompatibleVersion.setMessage("OpenCV Manager service is incompatible with this app. Try to update it via Google Play.");
                    InCompatibleVersion.setCancelable(false); // This blocks the 'BACK' button
                    InCompatibleVersion.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    InCompatibleVersion.show();
                    break;

                default:
                    AlertDialog InitFailedMessage = new AlertDialog.Builder(mAppContext).create();
                    InitFailedMessage.setTitle("OpenCV error");
                    InitFailedMessage.setMessage("OpenCV was not initialised correctly. Application will be shut down");
                    InitFailedMessage.setCancelable(false); // This blocks the 'BACK' button
                    InitFailedMessage.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    InitFailedMessage.show();
                    break;
            }
        }
    };

    /**
     * Creates paints and paths, finds views, sets the starting size and bitmaps, fills both lists
     * and finally applies the starting mode, which starts the first background render.
     */
    public final void initViews() {
        outlinePath = new Path();
        framePath = new Path();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        backButton = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.btn_save);
        resultView = findViewById(R.id.drawView);
        loadingView = findViewById(R.id.loading_image);

        sizeSeekBar = findViewById(R.id.outline_size);
        sizeTip = findViewById(R.id.outline_size_tip);
        colorList = findViewById(R.id.color_list);
        modeList = findViewById(R.id.bg_outline_recycler_view);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(30);
        sizeTip.setText(String.valueOf(30));
        // Starting width before any mode runs: 30 × 0.4 = 12 dp; applyMode then overwrites it with
        // the mode's own progress and factor.
        strokeWidth = sizeSeekBar.getProgress() * 0.4f;

        // Both bitmaps start from AppState.cutoutBitmap, which must already hold the cut-out
        // subject; sourceBitmap stays fixed while resultBitmap is replaced by each render.
        sourceBitmap = Bitmap.createBitmap(AppState.cutoutBitmap);
        resultBitmap = Bitmap.createBitmap(sourceBitmap);

        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(new BgColorAdapter());
        modeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        modeAdapter = new SurroundModeAdapter();
        modeList.setAdapter(modeAdapter);

        // Mode position 1 is highlighted by default, matching the field's start value
        // SurroundUtil.modes[1].
        selectedMode = 1;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With this preference on, the screen starts on colour index 3 and LIGHT_OUTLINE_MODE,
        // with mode position 3 highlighted and scrolled into view; useDefaultColor becomes false
        // so applyMode keeps that colour.
        if (sharedPreferences.getBoolean("is_need_show_outline_light", false)) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorList.findViewHolderForAdapterPosition(3);
                }
            }, 300);

            paintColor = Color.parseColor("#" + colorHexes[3]);
            useDefaultColor = false;
            selectedColor = 3;

            selectedMode = 3;
            mode = SurroundUtil.SurroundMode.LIGHT_OUTLINE_MODE;
            modeList.scrollToPosition(selectedMode);
        }

        // Passes the field itself, so here the argument and the task dispatch inside applyMode
        // agree.
        applyMode(mode);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // No enter animation for the screen underneath, activity_out for this one.
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(loadingView!=null){
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();
                    }
                    // PNG compression runs off the UI thread. The screen closes on the UI thread
                    // only when the write succeeded, and every save overwrites the same
                    // cutout.png in the app's external files directory.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = false;
                            // Any exception, including getExternalFilesDir returning null when
                            // external storage is unavailable, leaves ok false, so the UI shows
                            // the error toast and the screen stays open.
                            try {
                                FileOutputStream fos = new FileOutputStream(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "cutout" + ".png"));
                                ok = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                                fos.flush();

                            } catch (Exception e) {
                                ok = false;
                            }
                            // A final copy is needed because the UI runnable can only capture
                            // effectively final locals.
                            final boolean saved = ok;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(loadingView!=null){
                                        loadingView.stop();
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (!saved) {
                                        ToastUtils.makeText(BgOutlineActivity.this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    finish();
                                    overridePendingTransition(0, R.anim.activity_out);
                                }
                            });
                        }
                    }).start();

                }catch (Exception ex){}
            }
        });

        // Fires for user drags and for setProgress calls that change the value, including those
        // inside applyMode; each change re-renders with CONTINUE_OUTLINE_MODE, which keeps the
        // current paint effects and, in OutlineTask, the existing contour.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeTip.setText(String.valueOf(progress));
                applyMode(SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the OpenCV check on every resume; once the library is loaded this only calls the
        // callback with status 0, a no-op.
        if (!BlushKeyPoint.isOpenCvLoaded()) {//如果openCV未加载
            BlushKeyPoint.initOpenCvAsync("4.5.5", this, openCvCallback);
        } else {//如果openCV已加载成功
            openCvCallback.onManagerConnected(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//绑定键盘点击事件：这里绑定返回键
        // BACK is consumed by returning true and leaves with the same exit animation as the back
        // button, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stores the per-mode tuning read later by applyMode and OutlineTask. applyMode calls it for
     * every mode case except PHOTO_FRAME_OUTLINE_MODE, and CONTINUE_OUTLINE_MODE has no case, so
     * both keep the values already set.
     */
    public final void setParams(float base, float blurRate, float sizeRate, float sizeOff, float widthRate, float progressRate) {
        blurBase = base;
        blurScale = blurRate;
        sizeScale = sizeRate;
        sizeOffset = sizeOff;
        strokeScale = widthRate;
        progressFactor = progressRate;
    }

    /**
     * Sets up outlinePaint for the given mode, recomputes strokeWidth and starts a background
     * render. CONTINUE_OUTLINE_MODE skips the reset and matches no case, so it only updates width
     * and colour on the paint left by the last real mode; every other mode first resets the paint
     * to a round-capped stroke with no effects, drops lightPaint and rebuilds resultBitmap.
     */
    public final void applyMode(@NonNull final SurroundUtil.SurroundMode mode) {
        if (mode != SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE) {
            lightPaint = null;
            outlinePaint.reset();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeCap(Paint.Cap.ROUND);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setPathEffect(null);
            outlinePaint.setMaskFilter(null);
            outlinePaint.setStyle(Paint.Style.STROKE);
            resultBitmap = Bitmap.createBitmap(sourceBitmap);
        }
        switch (mode) {
            case LIGHT_OUTLINE_MODE:
                // Once listeners are bound, a setProgress that changes the value calls
                // onProgressChanged synchronously, which runs applyMode(CONTINUE_OUTLINE_MODE)
                // before this call reaches setParams.
                sizeSeekBar.setProgress(20);
                if (useDefaultColor) {
                    paintColor = Color.parseColor("#B73C6A");
                }
                // Example at progress 20: strokeWidth = 20 × 0.6 = 12 dp, and the blur kernel for
                // contour tracing is 20 + 0 × 20 = 20.
                setParams(20, 0, 0, 0, 1, 0.6f);

                // The light paint copies the outline paint before the NORMAL blur is added, so it
                // keeps a solid core with a SOLID blur outside; OutlineTask draws it white at a
                // quarter of the stroke width over the blurred coloured stroke.
                lightPaint = new Paint(outlinePaint);
                lightPaint.setStyle(Paint.Style.STROKE);
                lightPaint.setColor(Color.WHITE);
                lightPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.SOLID));
                outlinePaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                break;

            case PAPER_CUT_OUTLINE_MODE:
                sizeSeekBar.setProgress(30);
                if (useDefaultColor) {
                    paintColor = Color.WHITE;
                }
                setParams(30, 0, 0, 0, 1, 0.8f);
                // FILL_AND_STROKE fills the contour shape as well as stroking it, and butt caps
                // with mitred joins keep the corners of the simplified polygon from
                // approxContourPath sharp.
                outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                outlinePaint.setStrokeCap(Paint.Cap.BUTT);
                outlinePaint.setStrokeJoin(Paint.Join.MITER);
                break;

            case ORIGINAL_OUTLINE_MODE:
                sizeSeekBar.setProgress(20);
                if (useDefaultColor) {
                    paintColor = Color.WHITE;
                }
                // sizeOffset shrinks curScale slightly per progress step, but OutlineTask empties
                // the path for this mode, so only the subject is drawn.
                setParams(30, 2, 0, 0.00001f, 1, 0.6f);
                break;

            case DASH_OUTLINE_MODE:
                sizeSeekBar.setProgress(20);
                if (useDefaultColor) {
                    paintColor = Color.parseColor("#7651ff");
                }
                // Example at progress 20: the blur kernel is 80 + 1 × 20 = 100 and curScale in
                // OutlineTask is 0.75 + 20 × 0.00015 = 0.753.
                setParams(80, 1, 0.00015f, 0, 1, 0.4f);
                // Runs before strokeWidth is recomputed below, so these intervals use the previous
                // width; OutlineTask recomputes them from the current width while the dash effect
                // is set.
                updateDashIntervals();
                outlinePaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
                break;

            case PHOTO_FRAME_OUTLINE_MODE:
                sizeSeekBar.setProgress(40);
                if (useDefaultColor) {
                    paintColor = Color.parseColor("#FFCF0D");
                }
                // No setParams call here: progressFactor, strokeScale and the blur values stay as
                // the previous mode left them, or zero if setParams has not run yet.
                outlinePaint.setStyle(Paint.Style.FILL);
                break;
        }
        // Example: progress 30 with a progressFactor of 0.8 gives 24 dp; the paint then receives
        // dpToPx(24) × strokeScale pixels.
        strokeWidth = sizeSeekBar.getProgress() * progressFactor;
        outlinePaint.setColor(paintColor);
        outlinePaint.setStrokeWidth(DimenUtils.dpToPx(strokeWidth) * strokeScale);

        // Dispatch reads the field this.mode, not the argument, so the task kind follows the mode
        // last stored in the field, also for CONTINUE_OUTLINE_MODE calls from the seek bar or
        // colour list.
        int ordinal = this.mode.ordinal();
        // modes with ordinal 1 to 5 are drawn by OutlineTask, the others by ColorTask
        if (ordinal >= 1 && ordinal <= 5) {
            // cancel(true) drops a pending task and interrupts a running one, but doInBackground
            // never checks isCancelled, so a running task may still assign resultBitmap; a
            // cancelled task skips onPostExecute. Tasks started with execute run one at a time on
            // a shared background thread.
            if (pathTask != null) {
                pathTask.cancel(true);
            }
            pathTask = new OutlineTask();
            pathTask.execute(mode);
        } else {
            if (bitmapTask != null) {
                bitmapTask.cancel(true);
            }
            bitmapTask = new ColorTask();
            bitmapTask.execute(mode);
        }
    }

    /**
     * Dash and gap grow with strokeWidth so the pattern scales with the line; for 8 dp the dash is
     * 5 + 40 = 45 and the gap 6 + 48 = 54 canvas units.
     */
    public final void updateDashIntervals() {
        dashIntervals[0] = 5 + strokeWidth * 5;
        dashIntervals[1] = 6 + strokeWidth * 6;
    }


    /**
     * Shows one icon per mode; item count and contents come from modeItems, and the highlight
     * follows selectedMode.
     */
    public class SurroundModeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            final SurroundModeHolder modeHolder = (SurroundModeHolder) holder;
            final SurroundModeItem modeItem = modeItems.get(position);
            int resId = SurroundUtil.modeIcons[modeItem.index];
            // The icon resource is decoded again on every bind, with no caching.
            Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
            modeHolder.image.setImageBitmap(b);
            modeHolder.frame.setOnClickListener(new ModeClickListener(this, modeItem));

            // The highlight is only updated on rebind, so any change to selectedMode needs the
            // adapter notified before the marker moves.
            if (selectedMode == modeItem.index) {
                modeHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                modeHolder.selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return modeItems.size();
        }

        @NonNull
        public SurroundModeHolder createHolder(@NonNull ViewGroup parent) {

            View itemView = LayoutInflater.from(BgOutlineActivity.this)
                    .inflate(R.layout.bg_outline_mode_item, parent, false);

            return new SurroundModeHolder(itemView);
        }
    }

    public class SurroundModeHolder extends RecyclerView.ViewHolder {

        public FrameLayout frame;
        public ImageView image;
        public View selectView;

        public SurroundModeHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.bg_outline_layout);
            image = itemView.findViewById(R.id.bg_outline_mode_img);
            selectView = itemView.findViewById(R.id.bg_outline_select);
        }
    }

    /**
     * One swatch per colorHexes entry; tapping one makes it the paint colour for the current and
     * later modes.
     */
    public class BgColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return BgOutlineActivity.this.colorHexes.length;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(BgOutlineActivity.this)
                    .inflate(R.layout.bg_outline_color_item, parent, false);
            return new ImageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            ImageHolder imageHolder = (ImageHolder) holder;
            // An entry that Color.parseColor cannot read throws IllegalArgumentException during
            // binding.
            int color = Color.parseColor("#" + BgOutlineActivity.this.colorHexes[position]);
            imageHolder.colorView.setColor(color);
            imageHolder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; notifyDataSetChanged rebinds every swatch
                    // so only the new selectedColor shows its marker.
                    selectedColor = position;
                    notifyDataSetChanged();
                    BgOutlineActivity.this.paintColor = Color.parseColor("#" + BgOutlineActivity.this.colorHexes[position]);
                    // Clearing the flag keeps this colour when the user later switches mode, since
                    // each mode case replaces paintColor only while it is true.
                    useDefaultColor = false;
                    // Re-renders with the new colour without resetting paint effects or, in
                    // OutlineTask, tracing the contour again.
                    applyMode(SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE);
                }
            });

            if (selectedColor == position) {
                imageHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                imageHolder.selectView.setVisibility(View.GONE);
            }
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public CircleColorView colorView;
        public View selectView;

        public ImageHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            selectView = itemView.findViewById(R.id.color_select);
        }
    }

    /**
     * Renders for modes whose ordinal is outside 1 to 5. With the transparent-background
     * preference on it composes a tinted, shifted silhouette behind the subject; with it off,
     * resultBitmap is left as it was and onPostExecute shows it.
     */
    public class ColorTask extends AsyncTask<SurroundUtil.SurroundMode, Integer, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; onOutlineReady hides the indicator
            // again.
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(SurroundUtil.SurroundMode... modes) {

            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Bitmap tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);

            if (PreferenceManager.getDefaultSharedPreferences(BgOutlineActivity.this).getBoolean("is_set_transparent_bg", false)) {//绘制透明背景
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                float scale = 0.75f;
                // Both calls shrink sourceBitmap to 75% about its centre on a same-size canvas;
                // one is drawn as it is, the other is reduced to its alpha and filled with
                // paintColor.
                Bitmap flipBitmap = scaleBitmap(BgOutlineActivity.this, sourceBitmap, scale);
                Bitmap scaledBitmap = scaleBitmap(BgOutlineActivity.this, sourceBitmap, scale);
                Bitmap tint = tintAlpha(BgOutlineActivity.this, scaledBitmap, paintColor);

                // The silhouette shifts sideways by the seek bar's distance from its middle:
                // maxPro = 100 / 2 = 50 and offset = screenWidth / 2 / 50 in integer pixels. On a
                // 1080 px screen offset is 10, so progress 30 gives trans = -200 (left), progress
                // 70 gives 200 (right) and progress 50 gives no shift.
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int maxPro = sizeSeekBar.getMax() / 2;
                float trans = 0;
                if (maxPro == sizeSeekBar.getProgress()) {
                    trans = 0;
                } else {
                    int offset = screenWidth / 2 / maxPro;
                    trans = (sizeSeekBar.getProgress() - maxPro) * offset;
                }

                Matrix m = new Matrix();
                m.postTranslate(trans, 0);
                // The tinted copy is drawn first so the subject drawn next covers it; only the
                // part sticking out past the subject stays visible.
                c.drawBitmap(tint, m, outlinePaint);
                c.drawBitmap(flipBitmap, 0, 0, bitmapPaint);

                // The composition is shrunk to 75% of the source size, e.g. 800 × 600 becomes 600
                // × 450, with the int casts dropping fractions.
                resultBitmap = Bitmap.createScaledBitmap(b, (int) (w * scale), (int) (h * scale), false);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onOutlineReady(BgOutlineActivity.this);
        }
    }

    /**
     * Renders modes whose ordinal is 1 to 5. With the transparent-background preference on it
     * outlines the subject's contour; with it off it draws a rectangular frame inset from the
     * image edges. Any Exception or Error sets resultBitmap to null, which onOutlineReady reports
     * with the error toast.
     */
    public class OutlineTask extends AsyncTask<SurroundUtil.SurroundMode, Integer, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(SurroundUtil.SurroundMode... modes) {

            try {

                int w = sourceBitmap.getWidth();
                int h = sourceBitmap.getHeight();
                Bitmap tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tempBitmap);

                if (PreferenceManager.getDefaultSharedPreferences(BgOutlineActivity.this).getBoolean("is_set_transparent_bg", false)) {//绘制透明背景
                    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    float scale = 0.75f;
                    // The subject is drawn at 75% about the centre, while the silhouette used for
                    // tracing is scaled by curScale, so the contour sits around the shrunken
                    // subject.
                    Bitmap flipBitmap = scaleBitmap(BgOutlineActivity.this, sourceBitmap, scale);
                    // Example for DASH_OUTLINE_MODE at progress 20: 0.75 + 20 × 0.00015 = 0.753.
                    float curScale = scale + sizeSeekBar.getProgress() * sizeScale;
                    curScale -= sizeSeekBar.getProgress() * sizeOffset;
                    if (modes[0] == SurroundUtil.SurroundMode.ORIGINAL_OUTLINE_MODE) {//如果没有轮廓，path是空的
                        outlinePath.reset();
                    } else {
                        // The contour is traced again only for real mode switches with a non-zero
                        // width; CONTINUE_OUTLINE_MODE reuses outlinePath from the last run, so a
                        // size change alters stroke width and dashes but not the traced shape.
                        if (strokeWidth != 0 && modes[0] != SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE) {
                            outlinePath.reset();

                            Bitmap scaledBitmap = scaleBitmap(BgOutlineActivity.this, sourceBitmap, curScale);
                            // Tinting red gives the opaque area a non-zero value in the grey image
                            // that findContours reads as foreground; the box blur then spreads
                            // that area outward, more for a larger kernel, which sets the gap
                            // between subject and outline.
                            Bitmap tint = tintAlpha(BgOutlineActivity.this, scaledBitmap, Color.RED);
                            Bitmap blur = blurBitmap(BgOutlineActivity.this, tint, blurBase + blurScale * sizeSeekBar.getProgress());
                            if (modes[0] == SurroundUtil.SurroundMode.PAPER_CUT_OUTLINE_MODE) {
                                // Paper cut uses a polygon simplified to a tolerance of 0.55% of
                                // the contour's perimeter, e.g. 11 px for a 2000 px perimeter; the
                                // other modes keep every contour point.
                                outlinePath = approxContourPath(BgOutlineActivity.this, blur, 0.0055f);
                            } else {
                                outlinePath = contourPath(BgOutlineActivity.this, blur);
                            }
                        }

                        // Only a paint that already carries a dash effect, set by
                        // DASH_OUTLINE_MODE and kept through CONTINUE_OUTLINE_MODE, gets fresh
                        // intervals from the current strokeWidth.
                        if (outlinePaint.getPathEffect() != null) {
                            if (modes[0] == SurroundUtil.SurroundMode.DASH_OUTLINE_MODE
                                    || modes[0] == SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE) {
                                updateDashIntervals();
                                outlinePaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
                            }
                        }
                        // Nothing is stroked when the path is empty, as for ORIGINAL_OUTLINE_MODE
                        // or before any contour was traced, or when the width is zero.
                        if (!outlinePath.isEmpty() && strokeWidth != 0) {
                            c.drawPath(outlinePath, outlinePaint);
                        }
                        // lightPaint exists only after LIGHT_OUTLINE_MODE, since every other real
                        // mode sets it to null; its white core is a quarter of the outline width,
                        // e.g. dpToPx(12) / 4 for a 12 dp stroke.
                        if (lightPaint != null && strokeWidth != 0) {
                            if (modes[0] == SurroundUtil.SurroundMode.LIGHT_OUTLINE_MODE
                                    || modes[0] == SurroundUtil.SurroundMode.CONTINUE_OUTLINE_MODE) {
                                lightPaint.setStrokeWidth(DimenUtils.dpToPx(strokeWidth) / 4);
                                c.drawPath(outlinePath, lightPaint);
                            }
                        }
                    }
                    // The subject is drawn last so it covers the inner part of the outline.
                    c.drawBitmap(flipBitmap, 0, 0, bitmapPaint);
                    resultBitmap = Bitmap.createBitmap(b);
                } else {
                    // Frame branch: with inset s = dpToPx(strokeWidth) the rectangle runs from (s,
                    // s) to (w - s, h - s); for w = 1000 and s = 30, x runs from 30 to 970.
                    framePath.reset();
                    framePath.moveTo(DimenUtils.dpToPx(strokeWidth), DimenUtils.dpToPx(strokeWidth));
                    framePath.lineTo(w - DimenUtils.dpToPx(strokeWidth), DimenUtils.dpToPx(strokeWidth));
                    framePath.lineTo(w - DimenUtils.dpToPx(strokeWidth), h - DimenUtils.dpToPx(strokeWidth));
                    framePath.lineTo(DimenUtils.dpToPx(strokeWidth), h - DimenUtils.dpToPx(strokeWidth));
                    framePath.close();
                    // Drawn before the image: with a STROKE style half the line lies under the
                    // image's border, and with the FILL style of PHOTO_FRAME_OUTLINE_MODE the
                    // colour fills the rectangle and shows only where the image is transparent.
                    canvas.drawPath(framePath, outlinePaint);
                    // The whole source is scaled into the inset rectangle rather than cropped,
                    // losing 2s in each dimension; 1000 × 600 with s = 30 fits into 940 × 540, so
                    // the aspect ratio shifts slightly unless the image is square.
                    canvas.drawBitmap(sourceBitmap, null, new RectF(DimenUtils.dpToPx(strokeWidth),
                            DimenUtils.dpToPx(strokeWidth), w - DimenUtils.dpToPx(strokeWidth), h - DimenUtils.dpToPx(strokeWidth)), bitmapPaint);
                    resultBitmap = Bitmap.createBitmap(tempBitmap);
                }

            } catch (Exception e) {
                // Failures include an empty contour list, on which the contour helpers throw when
                // fetching contours.get(0), and out-of-memory errors, caught by the Error branch.
                resultBitmap = null;
            } catch (Error error) {
                resultBitmap = null;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onOutlineReady(BgOutlineActivity.this);
        }
    }

    /**
     * Box-blurs the bitmap with a ksize × ksize kernel through OpenCV and returns a new ARGB_8888
     * bitmap of the same size, leaving the input as it was; OpenCV must be loaded.
     */
    public static Bitmap blurBitmap(BgOutlineActivity activity, Bitmap bitmap, float ksize) {

        Mat src = new Mat(), dst = new Mat();
        Utils.bitmapToMat(bitmap, src);
        Imgproc.blur(src, dst, new Size(ksize, ksize));
        Bitmap res = Bitmap.createBitmap(src.cols(), src.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, res);
        return res;
    }


    /**
     * Returns a bitmap the size of src with the content scaled about the centre and transparent
     * around it; 800 × 600 at 0.75 puts a 600 × 450 image at (100, 75), while scales above 1 cut
     * off the edges.
     */
    public static Bitmap scaleBitmap(BgOutlineActivity outlineActivity, Bitmap src, float scale) {

        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int layerId = canvas.save();

        Rect src2 = new Rect(0, 0, w, h);
        RectF dst = new RectF(src2);
        canvas.scale(scale, scale, src2.centerX(), src2.centerY());
        canvas.drawBitmap(src, src2, dst, paint);
        canvas.restoreToCount(layerId);
        return bitmap;
    }

    /**
     * extractAlpha yields an alpha mask, and drawing an alpha-only bitmap paints it in the paint's
     * colour, so the result is a solid silhouette in color with the source's transparency.
     */
    public static Bitmap tintAlpha(BgOutlineActivity outlineActivity, Bitmap src, int color) {

        Bitmap alphaBitmap = src.extractAlpha();
        Bitmap bitmap = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawBitmap(alphaBitmap, 0f, 0f, paint);
        return bitmap;
    }

    /**
     * Converts the bitmap to grey, finds every contour with non-zero pixels as foreground, keeps
     * the one with the largest area and joins its points into a closed Path in bitmap pixel
     * coordinates.
     */
    public static Path contourPath(BgOutlineActivity activity, Bitmap bitmap) {

        Mat src = new Mat(), dst = new Mat();
        Utils.bitmapToMat(bitmap, dst);
        // 6: BGR to gray
        Imgproc.cvtColor(dst, src, 6);
        List<MatOfPoint> contours = new ArrayList<>();
        // 1: retrieve all contours as a list, 2: simple chain approximation
        Imgproc.findContours(src, contours, new Mat(), 1, 2);

        double maxArea = 0;
        int index = 0;
        // If every area is 0, index stays 0 and the first contour is used; with no contours at
        // all, contours.get(0) throws.
        for (int i = 0; i < contours.size(); i++) {
            double area = Imgproc.contourArea(contours.get(i));
            if (maxArea < area) {
                maxArea = area;
                index = i;
            }
        }

        List<Point> list = Arrays.asList(contours.get(index).toArray());
        Path path = new Path();
        for (int i = 0; i < list.size(); i++) {
            Point p = list.get(i);
            if (i == 0) {
                path.moveTo((float) p.x, (float) p.y);
            } else {
                path.lineTo((float) p.x, (float) p.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Same largest-contour search as contourPath, then simplified with approxPolyDP using factor ×
     * the closed perimeter as the largest allowed distance between polygon and contour.
     */
    public static Path approxContourPath(BgOutlineActivity activity, Bitmap bitmap, float factor) {

        Mat src = new Mat(), dst = new Mat();
        Utils.bitmapToMat(bitmap, dst);
        // 6: BGR to gray
        Imgproc.cvtColor(dst, src, 6);
        List<MatOfPoint> contours = new ArrayList<>();
        // 1: retrieve all contours as a list, 2: simple chain approximation
        Imgproc.findContours(src, contours, new Mat(), 1, 2);

        double maxArea = 0;
        int index = 0;
        for (int i = 0; i < contours.size(); i++) {
            double area = Imgproc.contourArea(contours.get(i));
            if (maxArea < area) {
                maxArea = area;
                index = i;
            }
        }

        MatOfPoint contour = contours.get(index);
        MatOfPoint2f box = new MatOfPoint2f(contour.toArray());
        double peri = Imgproc.arcLength(box, true);
        MatOfPoint2f approx = new MatOfPoint2f();
        Imgproc.approxPolyDP(box, approx, factor * peri, true);

        // read the approximated polygon back as float pairs
        int total = (int) approx.total();
        Point[] resultArray = new Point[total];
        // With zero points the array stays empty and the method returns an empty closed Path.
        if (total != 0) {
            int count = total * 2;
            float[] buffer = new float[count];
            int type = approx.type();
            // Channel count and depth are decoded from the Mat type; a two-channel float Mat, as
            // approxPolyDP writes into a MatOfPoint2f, passes both checks.
            int channels = (type >> 3) + 1;
            if (count % channels != 0) {
                throw new UnsupportedOperationException("Provided data element number (" + count
                        + ") should be multiple of the Mat channels count (" + channels + ")");
            }
            // depth 5 is 32-bit float
            if ((type & 7) != 5) {
                throw new UnsupportedOperationException("Mat data type is not compatible: " + type);
            }
            approx.get(0, 0, buffer);
            for (int i = 0; i < total; i++) {
                resultArray[i] = new Point(buffer[i * 2], buffer[i * 2 + 1]);
            }
        }
        List<Point> list = Arrays.asList(resultArray);

        Path path = new Path();
        for (int i = 0; i < list.size(); i++) {
            Point p = list.get(i);
            if (i == 0) {
                path.moveTo((float) p.x, (float) p.y);
            } else {
                path.lineTo((float) p.x, (float) p.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Runs on the UI thread from each task's onPostExecute: shows resultBitmap, or the error toast
     * when a task left it null, and in both cases hides and stops the loading indicator.
     */
    public static void onOutlineReady(BgOutlineActivity outlineActivity) {

        if (outlineActivity.resultBitmap != null) {
            outlineActivity.resultView.setImageBitmap(outlineActivity.resultBitmap);
        } else {
            ToastUtils.makeText(outlineActivity, outlineActivity.getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
        outlineActivity.loadingView.setVisibility(View.GONE);
        outlineActivity.loadingView.stop();
    }
}
