/*
 * Hosts a cut-out editor: it shows the static photoBitmap in a DrawViewEdit, swaps in
 * previewBitmap after 500 ms, and then opens in manual-erase mode. Tool buttons (auto, lasso,
 * manual, repair, zoom) each set the view's action and editing flag, which size bars are visible
 * and which buttons look activated, and most of them are toggles whose second click drops back to
 * ZOOM. Undo and redo move bitmaps between the view's undoBitmaps and redoBitmaps lists, and save
 * passes the current image, with an optional border, to SaveTask. Auto mode runs selfie
 * segmentation on an AsyncTask whose worker thread polls recognitionDone while the ML Kit
 * listeners run on the main thread.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.cutout.BorderDrawer;
import app.cutout.DialogDismissListener;
import core.cutout.SaveTask;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;
import app.base.common.util.DimenUtils;
import core.support.view.util.ViewUtils;

import java.util.concurrent.Executor;

public class CutOutEditActivity extends AppCompatActivity {
    /**
     * Source photo. It is static and never assigned in this class, so whatever sets it before the
     * activity starts supplies the image. initViews shows it first, auto segmentation reads its
     * pixels, and a throwing segmentation run copies it into resultBitmap.
     */
    public static Bitmap photoBitmap = null;

    /**
     * Loaded into the draw view 500 ms after initViews, replacing photoBitmap. Like photoBitmap,
     * it is only read in this class.
     */
    public static Bitmap previewBitmap = null;
    /**
     * Auto segmentation result that doInBackground returns once recognitionDone is true. The catch
     * path sets it to photoBitmap but then returns null, so onPostExecute still reports failure.
     */
    public Bitmap resultBitmap = null;
    /**
     * False while the first image (photoBitmap) is shown and true once previewBitmap is loaded.
     * When only one undo entry is left, undo reads it to choose readyBitmap over initialBitmap as
     * the state to go back to. A throwing segmentation run resets it to false. Because it is
     * static, every instance of this activity shares it.
     */
    public static boolean editReady = false;

    public static int rotation = 0;
    /**
     * Polled by the auto task's worker thread and reset there at the start of each run. The
     * volatile keyword makes each poll read the latest value written from another thread, such as
     * the main thread the segmentation listeners run on.
     */
    public volatile boolean recognitionDone = false;

    public ImageView saveButton, undoButton, redoButton, autoExcludeButton, autoButton, lassoButton, manualButton, repairButton, zoomButton, backButton, guideButton;
    public TextView autoExcludeText, autoText, lassoText, manualText, repairText, zoomText, paintText;
    public TextView lassoGo;
    public LinearLayout undoLayout, redoLayout, autoExcludeLayout, autoLayout, lassoLayout, manualLayout, repairLayout, zoomLayout, paintSizeLayout, offsetSizeLayout;
    public SeekBar paintSizeBar, offsetSizeBar;
    public FrameLayout topBar, drawViewLayout,guideLayout;
    /**
     * The editing surface. initViews hands it the undo, redo and auto-exclude controls, the
     * loading view and this activity. The listeners here read and write its fields directly:
     * currentBitmap, the undo and redo lists, currentAction, editing and the lasso state.
     */
    public DrawViewEdit drawView;
    /**
     * Created anew in each auto run's doInBackground and closed in that run's onPostExecute, so
     * the field holds the client of the most recent run.
     */
    public Segmenter segmenter;
    public RotateLoading loadingView;
    public ImageView guideImage,guideExitButton;

    /**
     * Returns a new ARGB_8888 copy in which every pixel with nonzero alpha gets one uniform alpha
     * taken from number, a percentage in 0..100, while fully transparent pixels stay at 0. A null
     * source comes back as null. If reading or copying throws, or memory runs out, the source is
     * returned unchanged. The source bitmap itself is never modified or recycled.
     */
    public static Bitmap setBitmapAlpha(Bitmap sourceImg, int number) {
        int[] argb = null;
        if (sourceImg != null) {
            try {
                argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
                sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
                // Converts the percentage to an alpha byte using integer division. For example, 50
                // gives 50 * 255 / 100 = 12750 / 100 = 127 and 100 gives 255. A value of 0 gives
                // 0, so every pixel stays in place but becomes fully transparent.
                number = number * 255 / 100;
                for (int i = 0; i < argb.length; i++) {
                    // Only the alpha byte is tested, so a pixel with any alpha from 1 to 255 is
                    // rewritten and a pixel with alpha 0 keeps its value.
                    if ((argb[i] & 0xff000000) != 0x00) {
                        // getPixels returns unpremultiplied colours, so keeping the low 24 bits
                        // keeps the pixel's colour and only the alpha changes. For example,
                        // 0x80FF0000 with a scaled value of 127 becomes 0x7FFF0000.
                        argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
                    }
                }
                // Builds a fresh bitmap from the edited array. The local sourceImg now points to
                // it, and the input bitmap is left to the caller.
                sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // On out-of-memory a collection is requested, and sourceImg still refers to the
                // input, which is what gets returned.
                System.gc();
            }
        }
        return sourceImg;
    }

    /**
     * Renders drawViewLayout into a bitmap the size of the whole layout, with drawing clipped to a
     * square around (x, y). Only that square holds pixels and the rest stays transparent, because
     * the result is not cropped. Returns null if allocation or drawing fails.
     */
    public Bitmap captureArea(int x, int y) {
        try {
            // Half the side of the square. On a screen 1080 px wide this is 135, so the square
            // spans x-135..x+135 (270 px across) and is clipped further by the bitmap edges.
            int cropSize = AppUtils.getScreenWidth() / 8;
            Bitmap bitmap = Bitmap.createBitmap(drawViewLayout.getWidth(), drawViewLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.clipRect(x - cropSize, y - cropSize, x + cropSize, y + cropSize);
            drawViewLayout.draw(canvas);
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Finds every control, wires its listener, hands several of them to drawView, and then starts
     * the two-step image load. drawView is looked up before any line that writes into it. The
     * listeners may name views found later, because they run only on a click after this method
     * returns. The delayed load at the end relies on lassoGo and manualLayout already being set.
     */
    public final void initViews() {
        guideButton = findViewById(R.id.guide_btn);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The guide dialog is built fresh on each tap: its layout is inflated, the guide
                // image is loaded with Glide, and the exit button is wired to dismiss it.
                View root = View.inflate(CutOutEditActivity.this, R.layout.dialog_guide_cutout, null);
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                guideLayout = root.findViewById(R.id.cutout_guide_layout);
                guideExitButton = root.findViewById(R.id.cutout_guide_exit);
                guideImage = root.findViewById(R.id.cutout_guide_img);
                final Dialog alertDialog = new Dialog(CutOutEditActivity.this);
                alertDialog.setContentView(root);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // 隱藏標題
                final View titleDivider = alertDialog.findViewById(CutOutEditActivity.this.getResources().getIdentifier("android:id/titleDivider", null, null));
                // The divider id is looked up by name and may not exist on every window, so it is
                // tinted only when found.
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }

                // The cast requires the guide layout's parent in dialog_guide_cutout to be a
                // LinearLayout. The card is then fixed at 320 by 570 dp, converted to whole
                // pixels.
                LinearLayout.LayoutParams guide_rlparams = (LinearLayout.LayoutParams) guideLayout.getLayoutParams();
                guide_rlparams.width = Math.round(DimenUtils.dpToPx(320f));
                guide_rlparams.height = Math.round(DimenUtils.dpToPx(570f));
                guideLayout.setLayoutParams(guide_rlparams);

                // DiskCacheStrategy.ALL lets Glide keep both the source and the decoded image on
                // disk, so later taps can load the guide from the cache.
                Glide.with(CutOutEditActivity.this).setDefaultRequestOptions(options).load(R.drawable.cutout_auto_guide).into(guideImage);
                guideExitButton.setOnClickListener(new DialogDismissListener(CutOutEditActivity.this, alertDialog));
                alertDialog.show();
                // The window attributes are read after show() and written back at the end, making
                // the dialog window fill the screen and centre vertically. Tapping outside the
                // dialog or pressing back cancels it.
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.getWindow().setAttributes(lp);
            }
        });
        drawViewLayout = findViewById(R.id.drawVieweditlayout);
        drawView = findViewById(R.id.drawViewEdit);
        backButton = findViewById(R.id.back_btn);
        // This button and the back key (onKeyDown) run the same steps: clear any touch in
        // progress, finish with the activity_out exit animation, and store is_exit_cutout_activity
        // = true in the default shared preferences.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clearTouchState();
                CutOutEditActivity.this.finish();
                CutOutEditActivity.this.overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(CutOutEditActivity.this).edit().putBoolean("is_exit_cutout_activity", true).apply();
            }
        });
        // save
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the loading spinner is visible, during the first load or an auto run, a
                // save tap is ignored.
                if (loadingView.getVisibility() == View.VISIBLE) {

                } else {
                    drawView.clearTouchState();
                    // Colour 0 is fully transparent, so the brush cursor is drawn invisibly. The
                    // view is then invalidated and refreshed before its pixels are read below.
                    drawView.cursorFillPaint.setColor(0);
                    drawView.cursorStrokePaint.setColor(0);
                    drawView.invalidate();
                    drawView.refreshCanvas();
                    SaveTask saveTask = new SaveTask(CutOutEditActivity.this);

                    // -1 is the default that means no border. Opaque white is also the int -1, so
                    // a white border colour takes the plain path as well.
                    int color = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
                    if (color != -1) {
                        // With a border colour, the saved image is drawn from the view's drawing
                        // cache (enabled in initViews), so it matches what the view shows. Without
                        // one, the view's currentBitmap is saved directly.
                        saveTask.execute(new Bitmap[]{BorderDrawer.drawBorder(drawView.getDrawingCache(), color, 45)});
                    } else {
                        saveTask.execute(drawView.currentBitmap);
                    }
                    // The exit flag is written as soon as saving starts; the activity itself is
                    // not finished here.
                    PreferenceManager.getDefaultSharedPreferences(CutOutEditActivity.this).edit().putBoolean("is_exit_cutout_activity", true).apply();
                }
            }
        });
        // undo
        undoLayout = findViewById(R.id.undo_layout);
        undoButton = findViewById(R.id.undo_btn);
        undoButton.setEnabled(false);
        // undoBitmaps is a stack of edit results whose top is the image on screen, and the base
        // image lies below it, outside the list. Undo moves the top entry to redoBitmaps and shows
        // the entry under it. Example: with undo [A, B, C] showing C, undo shows B, leaving undo
        // [A, B] and redo [C]. A second undo shows A, with redo [C, B]. A third shows the base,
        // leaving undo empty, redo [C, B, A] and the undo button disabled.
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clearTouchState();
                if (drawView.undoBitmaps.size() > 0) {

                    if (drawView.undoBitmaps.size() == 1) {
                        if (editReady) {
                            // The last entry is being undone, so the base image comes back:
                            // readyBitmap once previewBitmap has been loaded, otherwise
                            // initialBitmap.
                            drawView.currentBitmap = drawView.readyBitmap;
                        } else {
                            drawView.currentBitmap = drawView.initialBitmap;
                        }
                        // 紀錄上一步
                        drawView.redoBitmaps.add(drawView.undoBitmaps.get(drawView.undoBitmaps.size() - 1));

                        drawView.undoBitmaps.remove(drawView.undoBitmaps.size() - 1);
                        if (drawView.undoBitmaps.isEmpty()) {
                            drawView.undoButton.setEnabled(false);
                        }
                        drawView.redoButton.setEnabled(true);
                        drawView.invalidate();
                    } else {
                        // With two or more entries, the one under the top becomes the current
                        // image.
                        drawView.currentBitmap = drawView.undoBitmaps.get(drawView.undoBitmaps.size() - 2);
                        // 紀錄上一步
                        drawView.redoBitmaps.add(drawView.undoBitmaps.get(drawView.undoBitmaps.size() - 1));

                        drawView.undoBitmaps.remove(drawView.undoBitmaps.size() - 1);
                        if (drawView.undoBitmaps.isEmpty()) {
                            drawView.undoButton.setEnabled(false);
                        }
                        drawView.redoButton.setEnabled(true);
                        drawView.invalidate();
                    }

                }
            }


        });
        // redo
        redoLayout = findViewById(R.id.redo_layout);
        redoButton = findViewById(R.id.redo_btn);
        redoButton.setEnabled(false);
        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clearTouchState();
                if (drawView.redoBitmaps.size() > 0) {
                    // Redo pops the last entry of redoBitmaps (the most recently undone state),
                    // shows it and pushes it back onto undoBitmaps. Continuing the undo example,
                    // redo on [C, B, A] shows A, leaving undo [A] and redo [C, B].
                    drawView.currentBitmap = drawView.redoBitmaps.get(drawView.redoBitmaps.size() - 1);
                    drawView.undoBitmaps.add(drawView.redoBitmaps.get(drawView.redoBitmaps.size() - 1));
                    drawView.redoBitmaps.remove(drawView.redoBitmaps.size() - 1);
                    if (drawView.redoBitmaps.isEmpty()) {
                        drawView.redoButton.setEnabled(false);
                    }
                    drawView.undoButton.setEnabled(true);
                    drawView.invalidate();

                }
            }
        });
        // auto_exclude
        autoExcludeLayout = findViewById(R.id.auto_exclude_layout);
        autoExcludeButton = findViewById(R.id.auto_exclude_btn);
        autoExcludeButton.setEnabled(false);
        autoExcludeText = findViewById(R.id.auto_exclude_text);
        drawView.autoExcludeLayout = autoExcludeLayout;
        drawView.autoExcludeButton = autoExcludeButton;
        drawView.autoExcludeText = autoExcludeText;
        // Each click sets autoExcludeOn to true and highlights the button and its text. The lasso
        // tool and lassoGo also run this listener through performClick.
        autoExcludeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clearTouchState();
                drawView.autoExcludeOn = true;
                autoExcludeButton.setEnabled(true);
                ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, autoExcludeText);
            }
        });
        offsetSizeBar = findViewById(R.id.offset_size);
        // Range 0..100, starting at 100. The listener is attached after setProgress, so that
        // initial value does not reach drawView.offset; only later moves of the bar do.
        offsetSizeBar.setMax(100);
        offsetSizeBar.setProgress(100);
        offsetSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to 0..65 dp before conversion to pixels. For example, 40 gives 26
                // dp and 100 gives 65 dp.
                drawView.offset = DimenUtils.dpToPx((float) progress * 0.65f);
                drawView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        paintSizeBar = findViewById(R.id.paint_size);
        // Range 0..120, starting at 60. As with the offset bar, the listener comes after
        // setProgress, so the initial brush size is applied separately further down.
        paintSizeBar.setMax(120);
        paintSizeBar.setProgress(60);
        paintSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In lasso mode the bar sets the lasso size, otherwise the brush size
                if (drawView.currentAction == DrawViewEdit.DrawViewAction.AUTO_CLEAR) {
                    // 0 is raised to 5 and 120 jumps to 300, so the lasso size takes 5, a value in
                    // 1..119, or 300. For example, 119 gives 119 and the next step gives 300.
                    if (seekBar.getProgress() == 0) {
                        DrawViewEdit.lassoSize = 5;
                    } else {
                        if (seekBar.getProgress() == 120) {
                            DrawViewEdit.lassoSize = 300;
                        } else {
                            DrawViewEdit.lassoSize = progress;
                        }
                    }
                } else {
                    // The brush size is 5 for progress 0 and otherwise the progress itself, so it
                    // runs 1..120, with no jump at the top as in lasso mode.
                    if (seekBar.getProgress() == 0) {
                        drawView.setBrushSize(5);
                    } else {
                        drawView.setBrushSize(seekBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        paintText = findViewById(R.id.paint_text);
        drawView.activity = this;
        // The drawing cache must be on for the bordered save, which reads getDrawingCache().
        drawView.setDrawingCacheEnabled(true);
        // A hardware layer makes the view render into an offscreen GPU buffer.
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Applies the bar's starting value of 60, because setProgress ran before the listener
        // existed.
        drawView.setBrushSize(paintSizeBar.getProgress());
        drawView.undoButton = undoButton;
        drawView.redoButton = redoButton;
        loadingView = findViewById(R.id.loading_image);
        drawView.loadingView = loadingView;

        offsetSizeLayout = findViewById(R.id.offset_size_layout);
        paintSizeLayout = findViewById(R.id.paint_size_layout);
        autoLayout = findViewById(R.id.auto_layout);
        autoButton = findViewById(R.id.auto_btn);
        autoText = findViewById(R.id.auto_text);
        autoButton.setActivated(false);
        // Auto is a toggle, but a successful run ends by entering manual mode, which deactivates
        // it again. The active branch is therefore reached after a run that returned null, and it
        // only drops back to ZOOM and clears all highlights. The inactive branch segments
        // photoBitmap in the background.
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoButton.isActivated()) {
                    drawView.clearTouchState();
                    drawView.editing = false;
                    drawView.setAction(DrawViewEdit.DrawViewAction.ZOOM);

                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                } else {
                    // A raw AsyncTask started with execute(), so it runs on the shared serial
                    // executor and waits behind any other AsyncTask queued there.
                    new AsyncTask() {
                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            // The spinner shown here also blocks saving until onPostExecute hides
                            // it.
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadingView.start();
                            }
                        }

                        @Override
                        public Object doInBackground(Object[] objects) {
                            // The flag is reset when doInBackground starts, after any earlier run
                            // has finished on the serial executor. A value left true from an
                            // earlier run therefore cannot end the wait loop at once.
                            recognitionDone = false;
                            try {
                                SelfieSegmenterOptions.Builder optionsBuilder = new SelfieSegmenterOptions.Builder();
                                optionsBuilder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                                SelfieSegmenterOptions options = optionsBuilder.build();
                                // SINGLE_IMAGE_MODE treats the input as an unrelated still image
                                // rather than a frame from a stream. A new client is made on every
                                // run and stored in the field, so onPostExecute can close it.
                                segmenter = Segmentation.getClient(options);
                                // Rotation 0: the callers hand photoBitmap over upright, and the
                                // mask must line up with its pixels, which the listener indexes.
                                InputImage image = InputImage.fromBitmap(photoBitmap, 0);
                                final int width = photoBitmap.getWidth();
                                final int height = photoBitmap.getHeight();
                                // grabPixels is a snapshot of the photo's pixels, and resultPixels
                                // is an empty buffer of the same width * height. Both go to the
                                // success listener along with the size, passed height first and
                                // then width.
                                final int[] grabPixels = new int[width * height];
                                photoBitmap.getPixels(grabPixels, 0, width, 0, 0, width, height);
                                final int[] resultPixels = new int[width * height];
                                Task<SegmentationMask> task = segmenter.process(image);
                                SegmentationSuccessListener listener = new SegmentationSuccessListener(CutOutEditActivity.this, height, width, resultPixels, grabPixels);
                                // The listeners run on the main thread. This works because this
                                // method blocks a worker thread, not the main one; if the wait
                                // below ran on the main thread, the callbacks could never be
                                // delivered.
                                Executor executor = TaskExecutors.MAIN_THREAD;
                                task.addOnSuccessListener(executor, listener);
                                task.addOnFailureListener(executor, new SegmentationFailureListener(CutOutEditActivity.this));
                                // Wait until one of the listeners reports the result
                                while (true) {
                                    // There is no timeout: the loop ends only when recognitionDone
                                    // becomes true. It checks every 500 ms, so a result is noticed
                                    // up to half a second late. An interrupt is swallowed and the
                                    // loop continues.
                                    if (recognitionDone) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ie) {

                                    }
                                }
                                // Returns whatever resultBitmap holds once the flag is set. A null
                                // here makes onPostExecute show the failure toast.
                                return resultBitmap;
                            } catch (Exception | OutOfMemoryError e) {
                                // Any exception or out-of-memory error while setting up
                                // segmentation lands here. editReady is cleared and resultBitmap
                                // falls back to the photo, but the method returns null, so
                                // onPostExecute reports failure and loads nothing.
                                editReady = false;

                                resultBitmap = photoBitmap;
                            }
                            return null;
                        }


                        @Override
                        public void onPostExecute(Object bitmap) {
                            super.onPostExecute(bitmap);

                            if (loadingView != null) {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                            }

                            if (segmenter != null) {
                                segmenter.close();
                            }
                            drawView.clearTouchState();
                            drawView.editing = false;
                            drawView.setAction(DrawViewEdit.DrawViewAction.ZOOM);

                            offsetSizeLayout.setVisibility(View.GONE);
                            paintSizeLayout.setVisibility(View.GONE);
                            autoExcludeLayout.setVisibility(View.GONE);

                            autoButton.setActivated(true);
                            lassoButton.setActivated(false);
                            manualButton.setActivated(false);
                            repairButton.setActivated(false);
                            zoomButton.setActivated(false);
                            ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, autoText);
                            ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                            ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                            ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                            ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);

                            // On success the result is loaded and manualLayout is clicked.
                            // manualButton was just deactivated above, so that click takes its
                            // entering branch, switches to MANUAL_CLEAR and deactivates auto
                            // again.
                            if (bitmap != null) {
                                drawView.loadBitmap((Bitmap) bitmap);
                                manualLayout.performClick();
                                lassoGo.setVisibility(View.GONE);
                            } else {
                                ToastUtils.makeText(CutOutEditActivity.this, "Recognition failure", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgressUpdate(Object[] values) {
                            super.onProgressUpdate((Void[]) values);
                        }
                    }.execute();
                }
            }
        });
        lassoLayout = findViewById(R.id.lasso_layout);
        lassoButton = findViewById(R.id.lasso_btn);
        lassoText = findViewById(R.id.lasso_text);
        lassoButton.setActivated(false);
        // Lasso is a toggle. Entering sets AUTO_CLEAR with editing on and shows only the offset
        // bar and the lassoGo button; leaving goes back to ZOOM. Both branches copy the paint bar
        // value into lassoSize, trigger auto-exclude and refresh the canvas.
        lassoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lassoButton.isActivated()) {
                    drawView.clearTouchState();
                    drawView.editing = true;
                    drawView.setAction(DrawViewEdit.DrawViewAction.AUTO_CLEAR);

                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(true);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    // Uses the same 0-to-5 rule as the bar listener, but 120 stays 120 here, while
                    // moving the bar to 120 in lasso mode gives 300.
                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            DrawViewEdit.lassoSize = 5;
                        } else {
                            DrawViewEdit.lassoSize = paintSizeBar.getProgress();
                        }
                    }
                    autoExcludeLayout.performClick();
                    drawView.refreshCanvas();
                    // lassoGo applies the drawn lasso. Entering manual or repair mode, or a
                    // successful auto run, hides it again.
                    lassoGo.setVisibility(View.VISIBLE);
                } else {
                    drawView.clearTouchState();
                    drawView.editing = false;
                    drawView.setAction(DrawViewEdit.DrawViewAction.ZOOM);

                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            DrawViewEdit.lassoSize = 5;
                        } else {
                            DrawViewEdit.lassoSize = paintSizeBar.getProgress();
                        }
                    }
                    autoExcludeLayout.performClick();
                    drawView.refreshCanvas();
                    lassoGo.setVisibility(View.GONE);
                }
            }
        });
        manualLayout = findViewById(R.id.manual_layout);
        manualButton = findViewById(R.id.manual_btn);
        manualText = findViewById(R.id.manual_text);
        manualButton.setActivated(false);
        // Manual erase toggle. Entering sets MANUAL_CLEAR with editing on, shows both bars, labels
        // the size bar "Erase Size" and applies the brush size; leaving returns to ZOOM. In both
        // branches zoomButton is marked activated while its text stays white, and the zoom
        // listener uses that state to pick its next toggle.
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manualButton.isActivated()) {
                    drawView.clearTouchState();
                    drawView.editing = false;
                    drawView.setAction(DrawViewEdit.DrawViewAction.ZOOM);

                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(true);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    paintText.setText("Erase Size");

                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            drawView.setBrushSize(paintSizeBar.getProgress());
                        }
                    }
                } else {
                    drawView.clearTouchState();
                    drawView.editing = true;
                    drawView.setAction(DrawViewEdit.DrawViewAction.MANUAL_CLEAR);

                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.VISIBLE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(true);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(true);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    paintText.setText("Erase Size");

                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            drawView.setBrushSize(paintSizeBar.getProgress());
                        }
                    }
                    lassoGo.setVisibility(View.GONE);
                }
            }
        });
        repairLayout = findViewById(R.id.repair_layout);
        repairButton = findViewById(R.id.repair_btn);
        repairText = findViewById(R.id.repair_text);
        repairButton.setActivated(false);
        // Repair toggle, built like the manual one but using REPAIR_CLEAR and the label "Repair
        // Size". drawView.repairing is set before the touch state is cleared.
        repairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repairButton.isActivated()) {
                    drawView.repairing = false;
                    drawView.clearTouchState();
                    drawView.editing = false;
                    drawView.setAction(DrawViewEdit.DrawViewAction.ZOOM);

                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(true);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    paintText.setText("Repair Size");

                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            drawView.setBrushSize(paintSizeBar.getProgress());
                        }
                    }
                } else {
                    drawView.repairing = true;
                    drawView.clearTouchState();
                    drawView.editing = true;
                    drawView.setAction(DrawViewEdit.DrawViewAction.REPAIR_CLEAR);

                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.VISIBLE);
                    autoExcludeLayout.setVisibility(View.GONE);

                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(true);
                    zoomButton.setActivated(true);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, autoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, lassoText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, manualText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, repairText);
                    ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                    paintText.setText("Repair Size");

                    if (paintSizeBar != null) {
                        if (paintSizeBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            drawView.setBrushSize(paintSizeBar.getProgress());
                        }
                    }
                    lassoGo.setVisibility(View.GONE);
                }

            }
        });
        zoomLayout = findViewById(R.id.zoom_layout);
        zoomButton = findViewById(R.id.zoom_btn);
        zoomText = findViewById(R.id.zoom_text);
        zoomButton.setActivated(false);
        // Zoom only toggles editing on drawView and leaves currentAction as it is, so it acts as a
        // pause inside manual or repair mode. An activated button turns editing off when clicked;
        // an inactive one turns it on. Both branches hide all size bars, so resuming editing this
        // way leaves them hidden until a tool is picked again. Both branches also reapply the
        // brush size.
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In lasso (AUTO_CLEAR) or plain ZOOM mode, the click does nothing.
                if (drawView.currentAction == DrawViewEdit.DrawViewAction.AUTO_CLEAR || drawView.currentAction == DrawViewEdit.DrawViewAction.ZOOM) {

                } else {
                    if (zoomButton.isActivated()) {
                        drawView.clearTouchState();
                        drawView.editing = false;

                        offsetSizeLayout.setVisibility(View.GONE);
                        paintSizeLayout.setVisibility(View.GONE);
                        autoExcludeLayout.setVisibility(View.GONE);

                        zoomButton.setActivated(false);
                        ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.white_text_color, zoomText);
                        if (paintSizeBar != null) {
                            if (paintSizeBar.getProgress() == 0) {
                                drawView.setBrushSize(5);
                            } else {
                                drawView.setBrushSize(paintSizeBar.getProgress());
                            }
                        }
                    } else {
                        drawView.clearTouchState();
                        drawView.editing = true;

                        offsetSizeLayout.setVisibility(View.GONE);
                        paintSizeLayout.setVisibility(View.GONE);
                        autoExcludeLayout.setVisibility(View.GONE);

                        zoomButton.setActivated(true);
                        ViewUtils.setTextColorRes(CutOutEditActivity.this, R.color.accent_color, zoomText);
                        if (paintSizeBar != null) {
                            if (paintSizeBar.getProgress() == 0) {
                                drawView.setBrushSize(5);
                            } else {
                                drawView.setBrushSize(paintSizeBar.getProgress());
                            }
                        }
                    }
                }


            }
        });

        lassoGo = findViewById(R.id.lasso_go);

        // Applies the lasso drawn in AUTO_CLEAR mode. A new edit makes forward history stale, so
        // redo is cleared and its button disabled first.
        lassoGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.autoExcludeOn = false;
                drawView.autoExcludeLayout.performClick();
                drawView.redoBitmaps.clear();
                drawView.redoButton.setEnabled(false);
                if (drawView.currentAction == DrawViewEdit.DrawViewAction.AUTO_CLEAR) {
                    // The lasso path is turned into a region clipped to 0..bitmapWidth by
                    // 0..bitmapHeight. containsCorner records whether point (1, 1), just inside
                    // the top-left corner, falls inside that region.
                    Region region = new Region();
                    region.setPath(drawView.lassoPath, new Region(0, 0, drawView.bitmapWidth, drawView.bitmapHeight));
                    if (region.contains(1, 1)) {
                        drawView.containsCorner = true;
                    } else {
                        drawView.containsCorner = false;
                    }
                    // Runs only when a lasso is pending and clears that flag first, so a second
                    // tap does nothing unless lassoPending is set again. A task still held in
                    // lassoTask is cancelled with interruption and replaced, so at most one task
                    // is referenced at a time. The arguments are passed as 1, 1.
                    if (drawView.lassoPending) {
                        drawView.lassoPending = false;
                        if (drawView.lassoTask == null) {
                            drawView.lassoTask = new DrawViewEdit.LassoTask(drawView);
                            drawView.lassoTask.execute(new Integer[]{Integer.valueOf(1), Integer.valueOf(1)});
                        } else {
                            drawView.lassoTask.cancel(true);
                            drawView.lassoTask = null;
                            drawView.lassoTask = new DrawViewEdit.LassoTask(drawView);
                            drawView.lassoTask.execute(new Integer[]{Integer.valueOf(1), Integer.valueOf(1)});
                        }
                    }
                }
            }
        });


        // When a finger lifts, the finished touch path becomes the lasso path and a refresh is
        // queued through refreshHandler. Removing any pending message 0 first keeps at most one
        // such message in the queue. Returning false leaves the event unconsumed by this listener.
        drawViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction() is not masked, so ACTION_POINTER_UP matches only when the lifted
                // pointer has index 0; other pointer lifts carry their index in the upper bits.
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
                    drawView.lassoPath.set(drawView.touchPath);
                    drawView.invalidate();
                    drawView.refreshHandler.removeMessages(0);
                    drawView.refreshHandler.sendEmptyMessage(0);
                    drawView.onTouchUp();
                }
                return false;
            }
        });

        // Starts the two-step load: the layout stays invisible behind the spinner, and photoBitmap
        // is loaded with editReady false.
        drawViewLayout.setVisibility(View.INVISIBLE);

        if (loadingView != null) {
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
        }

        editReady = false;

        drawView.loadBitmap(photoBitmap);
        // The delayed runnable runs on the main thread 500 ms later. It shows the layout and sets
        // editReady before loading previewBitmap. It then clicks manualLayout, whose button is
        // still inactive, so the editor opens in MANUAL_CLEAR. Any exception here is swallowed.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingView != null) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }


                    drawViewLayout.setVisibility(View.VISIBLE);
                    editReady = true;
                    drawView.loadBitmap(previewBitmap);
                    manualLayout.performClick();
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_cutout_edit);
            topBar = findViewById(R.id.top_bar);
            final IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_finish");
            // The receiver listens for the "receiver_finish" action. RECEIVER_NOT_EXPORTED means
            // broadcasts from other apps are not delivered to it. It is registered before
            // initViews and unregistered in onDestroy.
            ContextCompat.registerReceiver(this, finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            initViews();
            // Removing the window background stops the window from drawing one under the layout.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
            ToastUtils.makeText(this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (drawView != null) {
            try {
                int size;
                if (drawView.undoBitmaps.size() > 0) {
                    size = drawView.undoBitmaps.size();
                    for (int i = 0; i < size; i++) {
                        drawView.undoBitmaps.get(i).recycle();
                    }
                }
                if (drawView.redoBitmaps.size() > 0) {
                    size = drawView.redoBitmaps.size();
                    for (int i = 0; i < size; i++) {
                        drawView.redoBitmaps.get(i).recycle();
                    }
                }
                // Message 0 is the refresh message queued by the touch listener; removing it keeps
                // a queued refresh from running after destroy.
                drawView.refreshHandler.removeMessages(0);
            } catch (Exception e) {

            }
        }
        System.gc();
        System.gc();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. Back runs the same exit steps as the back button and returns
        // true, so the default back handling does not also run.
        if (keyCode == 4) {
            drawView.clearTouchState();
            CutOutEditActivity.this.finish();
            CutOutEditActivity.this.overridePendingTransition(0, R.anim.activity_out);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_exit_cutout_activity", true).apply();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes this activity with the exit animation when a "receiver_finish" broadcast arrives.
     * Unlike the back paths, it does not write the is_exit_cutout_activity flag.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("receiver_finish")) {
                    CutOutEditActivity.this.finish();
                    CutOutEditActivity.this.overridePendingTransition(0, R.anim.activity_out);

                }
            }
        }
    };
}
