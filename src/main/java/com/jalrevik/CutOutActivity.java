/*
 * Runs the photo cut-out screen. onCreate builds the views in initViews, then starts
 * ImageLoadTask, which decodes the picture named by the CUTOUT_EXTRA_SOURCE extra on a background
 * thread and hands it to drawView. The click handlers switch drawView between auto segmentation
 * (ML Kit selfie segmenter), lasso, manual erase, repair and zoom by setting its action, touch
 * flag and the activated state and text color of each tool. Undo and redo move bitmaps between
 * drawView's two lists, and edit or save hand the current result to BitmapCutOutTask. State is
 * shared through the static originalBitmap, AppState flags and drawView's public fields.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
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
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.cutout.BitmapCutOutTask;
import app.cutout.BorderDrawer;
import app.cutout.DialogDismissListener;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;
import app.base.common.util.DimenUtils;

import java.util.concurrent.Executor;

/**
 * The view fields are filled in initViews and several are then handed to drawView, so DrawView can
 * read and change these buttons and layouts directly as well.
 */
public class CutOutActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so it lives on past this instance until onDestroy clears it; ImageLoadTask stores a
     * mutable copy of the decoded photo here, and the auto task feeds it to the segmenter.
     */
    public static Bitmap originalBitmap;
    public FrameLayout topBar;
    public ImageView backButton;
    public ImageView chooseButton;
    public FrameLayout chooseLayout;
    public TextView editButton;
    public TextView saveButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public LinearLayout undoLayout;
    public LinearLayout redoLayout;
    public TextView lassoGoText, autoExcludeText;
    public ImageView autoExcludeButton;
    public LinearLayout autoExcludeLayout;
    public SeekBar offsetSeekBar;
    public LinearLayout offsetSizeLayout;
    public SeekBar paintSeekBar;
    public LinearLayout paintSizeLayout;
    public TextView paintText;
    public LinearLayout autoLayout;
    public ImageView autoButton;
    public TextView autoText;
    public LinearLayout lassoLayout;
    public ImageView lassoButton;
    public TextView lassoText;
    public LinearLayout manualLayout;
    public ImageView manualButton;
    public TextView manualText;
    public LinearLayout repairLayout;
    public ImageView repairButton;
    public TextView repairText;
    public LinearLayout zoomLayout;
    public ImageView zoomButton;
    public TextView zoomText;
    public RotateLoading loadingView;
    public FrameLayout drawViewLayout;
    public DrawView drawView;
    public ImageView guideButton;
    public FrameLayout guideLayout;
    public ImageView guideExitButton;
    public ImageView guideImage;
    /**
     * Decodes the source image off the main thread; onCreate starts it only after initViews,
     * because its onPostExecute uses drawView and the tool layouts.
     */
    public ImageLoadTask loadTask;
    /**
     * Created anew on each auto run in doInBackground and closed in that run's onPostExecute.
     */
    public Segmenter segmenter;
    /**
     * The photo's EXIF rotation, set by the load task.
     */
    public int imageOrientation;
    /**
     * Returned by the auto task's wait loop once recognitionDone is true; the failure paths of
     * that task set it to originalBitmap.
     */
    public Bitmap recognizedBitmap;
    /**
     * Volatile because it is cleared and polled on the background thread of the auto task, while
     * the loop ends only after another thread sets it to true.
     */
    public volatile boolean recognitionDone = false;

    /**
     * Finishes this Activity when the "receiver_finish" broadcast arrives.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, so only a delivered "receiver_finish" action closes the
            // screen.
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("receiver_finish")) {
                finish();
                // Passing 0 as the enter animation means only the outgoing activity_out animation
                // plays.
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception or out-of-memory error during setup lands in the catches below, which
        // close the screen with a short "Error!" toast instead of leaving it half built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_cutout);
            topBar = findViewById(R.id.top_bar);

            IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_finish");
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast, so only this
            // app's own "receiver_finish" broadcasts reach finishReceiver.
            ContextCompat.registerReceiver(this, finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            // Must run before the load task starts, since that task's callbacks read loadingView,
            // drawView, autoLayout and manualLayout.
            initViews();

            // Stays null when the extra is missing; ImageLoadTask then decodes nothing and shows
            // the error toast.
            String source = null;
            if (getIntent().hasExtra("CUTOUT_EXTRA_SOURCE")) {
                source = getIntent().getStringExtra("CUTOUT_EXTRA_SOURCE");
            }

            // Cancels any load task still held before a new one is created, so that at most one is
            // referenced by this field.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new ImageLoadTask();
            loadTask.execute(source);

            // Removes the window background drawable, so the window itself no longer paints one
            // behind the layout.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
            ToastUtils.create(this, "Error!", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            finish();
            ToastUtils.create(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * initial views
     */
    public final void initViews() {
        // Each tap inflates a fresh guide dialog and reassigns guideLayout, guideExitButton and
        // guideImage to that dialog's views.
        guideButton = findViewById(R.id.guide_btn);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = View.inflate(CutOutActivity.this, R.layout.dialog_guide_cutout, null);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                guideLayout = view.findViewById(R.id.cutout_guide_layout);
                guideExitButton = view.findViewById(R.id.cutout_guide_exit);
                guideImage = view.findViewById(R.id.cutout_guide_img);
                final Dialog dialog = new Dialog(CutOutActivity.this);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform title divider by name; when the dialog has one, it is made
                // transparent, otherwise the lookup finds nothing and the step is skipped.
                View dialogTitle = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (dialogTitle != null) {
                    dialogTitle.setBackgroundColor(Color.TRANSPARENT);
                }
                // The cast requires the guide layout's parent in dialog_guide_cutout to be a
                // LinearLayout; it is then fixed at 308 by 549 dp.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideLayout.getLayoutParams();
                layoutParams.width = Math.round(DimenUtils.dpToPx(308f));
                layoutParams.height = Math.round(DimenUtils.dpToPx(549f));
                guideLayout.setLayoutParams(layoutParams);
                //show guide picture
                Glide.with(CutOutActivity.this)
                        .setDefaultRequestOptions(requestOptions)
                        .load(R.drawable.cutout_auto_guide)
                        .into(guideImage);
                //exit button
                guideExitButton.setOnClickListener(new DialogDismissListener(CutOutActivity.this, dialog));
                dialog.show();
                // The window is stretched to fill the screen and centered vertically; tapping
                // outside or pressing back closes it.
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                wl.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setAttributes(wl);
            }
        });
        drawViewLayout = findViewById(R.id.drawViewlayout);
        drawView = findViewById(R.id.drawView);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppState.isOriginalImage is still true, leaving loses no work, so the
                // screen closes at once; otherwise the exit dialog asks first.
                if (AppState.isOriginalImage) {
                    drawView.resetState();
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
        });
        chooseButton = findViewById(R.id.choose_btn);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choose overlay holds the edit and save buttons; tapping the overlay itself
                // or pressing back hides it again.
                chooseLayout.setVisibility(View.VISIBLE);
            }
        });
        chooseLayout = findViewById(R.id.choose_layout);
        chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLayout.setVisibility(View.GONE);
            }
        });
        editButton = findViewById(R.id.edit_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLayout.setVisibility(View.GONE);
                // The choice is stored before the loading check, so it is written even when the
                // tap is ignored below.
                PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).edit().putBoolean("cut_to_edit", true).apply();
                // While a load or recognition shows the spinner, the tap does nothing, so no
                // cut-out starts on a half-ready bitmap.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                drawView.resetState();
                // hide the drawing helpers before the result is taken
                drawView.pointerPaint.setColor(Color.TRANSPARENT);
                // Both helper paints are cleared and the view redrawn before startCutOut, whose
                // border path captures the drawing cache.
                drawView.pathPaint.setColor(Color.TRANSPARENT);
                drawView.invalidate();
                startCutOut(CutOutActivity.this);
            }
        });
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLayout.setVisibility(View.GONE);
                // Same as the edit button, except that cut_to_edit is stored as false.
                PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).edit().putBoolean("cut_to_edit", false).apply();
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                drawView.resetState();
                // hide the drawing helpers before the result is taken
                drawView.pointerPaint.setColor(Color.TRANSPARENT);
                drawView.pathPaint.setColor(Color.TRANSPARENT);
                drawView.invalidate();
                startCutOut(CutOutActivity.this);
            }
        });
        undoLayout = findViewById(R.id.undo_layout);
        undoButton = findViewById(R.id.undo_btn);
        // Starts disabled; drawView gets this button below and can enable it, and the undo and
        // redo handlers toggle it as the lists change.
        undoButton.setEnabled(false);
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetState();
                // Example: with undoBitmaps [A, B] and B shown, undo shows A and leaves undo [A],
                // redo [B]; a second undo shows the starting bitmap and leaves undo empty, redo
                // [B, A], and disables undo.
                if (drawView.undoBitmaps.size() > 0) {
                    if (drawView.undoBitmaps.size() == 1) {
                        // undoing the only step goes back to the starting bitmap
                        if (AppState.useRecognizedBitmap) {
                            drawView.currentBitmap = drawView.recognizedBitmap;
                        } else {
                            drawView.currentBitmap = drawView.sourceBitmap;
                        }
                    } else {
                        drawView.currentBitmap = drawView.undoBitmaps.get(drawView.undoBitmaps.size() - 2);
                    }
                    // The top bitmap is copied to redo before it is removed, so it can be restored
                    // by the redo handler.
                    drawView.redoBitmaps.add(drawView.undoBitmaps.get(drawView.undoBitmaps.size() - 1));
                    drawView.undoBitmaps.remove(drawView.undoBitmaps.size() - 1);
                    if (drawView.undoBitmaps.isEmpty()) {
                        drawView.undoButton.setEnabled(false);
                    }
                    drawView.redoButton.setEnabled(true);
                    drawView.invalidate();
                }
            }
        });

        redoLayout = findViewById(R.id.redo_layout);
        redoButton = findViewById(R.id.redo_btn);
        redoButton.setEnabled(false);
        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetState();
                // Example: with redo [B] and undo [A], redo shows B, moves it so undo is [A, B],
                // empties redo and disables the redo button.
                if (drawView.redoBitmaps.size() > 0) {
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
        autoExcludeLayout = findViewById(R.id.auto_exclude_layout);
        autoExcludeButton = findViewById(R.id.auto_exclude_btn);
        // The disabled state marks auto-exclude as off; the handler below enables it and tints its
        // text when the mode is switched on.
        autoExcludeButton.setEnabled(false);
        autoExcludeText = findViewById(R.id.auto_exclude_text);
        // DrawView keeps references to these three views so it can change the auto-exclude control
        // itself.
        drawView.autoExcludeLayout = autoExcludeLayout;
        drawView.autoExcludeButton = autoExcludeButton;
        drawView.autoExcludeText = autoExcludeText;
        autoExcludeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetState();
                // Runs each time the lasso tool is toggled, through performClick, and when the
                // lasso go text is tapped.
                drawView.autoExcludeEnabled = true;
                autoExcludeButton.setEnabled(true);
                autoExcludeText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
            }
        });
        offsetSeekBar = findViewById(R.id.offset_size);
        // The progress is set before the listener is attached, so this start value of 100 does not
        // reach drawView.offset until the bar is moved.
        offsetSeekBar.setMax(100);
        offsetSeekBar.setProgress(100);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 40 gives dpToPx(26); the maximum of 100 gives dpToPx(65).
                drawView.offset = DimenUtils.dpToPx((progress) * 0.65f);
                drawView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        paintSeekBar = findViewById(R.id.paint_size);
        // Range 0 to 120, starting at 60; the start value reaches drawView through the explicit
        // setStrokeSize call further down, since the listener is attached afterwards.
        paintSeekBar.setMax(120);
        paintSeekBar.setProgress(60);
        paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In lasso mode the bar sets the static autoClearSize instead of the stroke: 0
                // becomes 5, 120 becomes 300, and anything between is used as is, so 60 gives 60.
                if (drawView.currentAction == DrawView.DrawViewAction.AUTO_CLEAR) {
                    if (seekBar.getProgress() == 0) {
                        DrawView.autoClearSize = 5.0F;
                    } else if (seekBar.getProgress() == 120) {
                        DrawView.autoClearSize = 300.0F;
                    } else {
                        DrawView.autoClearSize = progress;
                    }
                } else {
                    // In every other mode 0 is raised to a stroke of 5 and any other progress,
                    // including 120, is passed through unchanged.
                    if (seekBar.getProgress() == 0) {
                        drawView.setStrokeSize(5);
                    } else {
                        drawView.setStrokeSize(seekBar.getProgress());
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
        // Gives DrawView a back reference to this activity, alongside the undo, redo and loading
        // views wired just below.
        drawView.activity = this;
        //set hardware accelerate
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Applies the starting progress of 60 to the stroke, because setting the progress above
        // fired no listener.
        drawView.setStrokeSize(paintSeekBar.getProgress());
        //set undo and redo button
        drawView.undoButton = undoButton;
        drawView.redoButton = redoButton;
        //set loading view
        loadingView = findViewById(R.id.loading_image);
        drawView.loadingView = loadingView;

        offsetSizeLayout = findViewById(R.id.offset_size_layout);
        paintSizeLayout = findViewById(R.id.paint_size_layout);
        autoLayout = findViewById(R.id.auto_layout);
        autoButton = findViewById(R.id.auto_btn);
        autoText = findViewById(R.id.auto_text);
        //init auto button state
        autoButton.setActivated(false);
        // The first tap runs the segmentation task; tapping while auto is active only switches the
        // screen back to plain zoom with every tool off.
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoButton.isActivated()) {
                    // execute() runs on AsyncTask's serial executor, so a second auto run waits
                    // for the first to finish its background work.
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The spinner is started only when it is not already showing, so when
                            // ImageLoadTask triggers auto, its running spinner is reused and is
                            // hidden by this task's onPostExecute.
                            if (loadingView != null) {
                                if (loadingView.getVisibility() != View.VISIBLE) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadingView.start();
                                }
                            }
                        }

                        @Override
                        protected void onProgressUpdate(Void... values) {
                            super.onProgressUpdate(values);
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // Cleared before every run, once any earlier run has finished on the
                            // serial executor. A true left over from an earlier recognition would
                            // otherwise end the wait loop at once and return the previous bitmap.
                            recognitionDone = false;
                            try {
                                // SINGLE_IMAGE_MODE treats the input as one still picture rather
                                // than a stream of frames.
                                SelfieSegmenterOptions.Builder builder = new SelfieSegmenterOptions.Builder();
                                builder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                                SelfieSegmenterOptions options = builder.build();
                                // Stored in the field so onPostExecute can close it after the run.
                                segmenter = Segmentation.getClient(options);
                                // Rotation 0: the mask must line up with originalBitmap's
                                // pixels as they are shown, which the listener indexes below.
                                InputImage image = InputImage.fromBitmap(originalBitmap, 0);
                                int w = originalBitmap.getWidth();
                                int h = originalBitmap.getHeight();
                                // Both arrays hold one int per pixel, row by row; the success
                                // listener receives the source pixels, an empty mask buffer of the
                                // same size and this activity.
                                int[] pixels = new int[h * w];
                                originalBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                                final int[] maskPix = new int[h * w];
                                Task<SegmentationMask> result = segmenter.process(image);
                                SegmentationSuccessListener successListener =
                                        new SegmentationSuccessListener(CutOutActivity.this, h, w, maskPix, pixels);
                                // The result listeners run on the main thread, which stays free
                                // because this method polls on its own background thread.
                                Executor executor = TaskExecutors.MAIN_THREAD;
                                result.addOnSuccessListener(executor, successListener);
                                result.addOnFailureListener(executor, new SegmentationFailureListener(CutOutActivity.this));
                                // wait until the listeners report that recognition has finished
                                while (true) {
                                    // The loop ends only when recognitionDone turns true, and this
                                    // method itself only ever sets it to false, so finishing
                                    // depends on a listener elsewhere setting it.
                                    if (recognitionDone) {
                                        return recognizedBitmap;
                                    } else {
                                        try {
                                            // Polls every half second; an interrupt is swallowed
                                            // and the wait simply continues.
                                            Thread.sleep(500L);
                                        } catch (InterruptedException ex) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while setting up recognition marks the recognized
                                // bitmap as unused and falls back to the original, then returns
                                // null so onPostExecute shows "Recognition failure".
                                AppState.useRecognizedBitmap = false;
                                recognizedBitmap = originalBitmap;
                            } catch (OutOfMemoryError e) {
                                AppState.useRecognizedBitmap = false;
                                recognizedBitmap = originalBitmap;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);
                            if (loadingView != null) {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                            }
                            // Closes the segmenter created in doInBackground, whether or not
                            // recognition succeeded.
                            if (segmenter != null) {
                                segmenter.close();
                            }
                            // Whatever the result, the screen first goes to zoom with touch off,
                            // only the auto tool marked active, and all size bars hidden.
                            drawView.resetState();
                            drawView.touchEnabled = false;
                            drawView.setAction(DrawView.DrawViewAction.ZOOM);
                            offsetSizeLayout.setVisibility(View.GONE);
                            paintSizeLayout.setVisibility(View.GONE);
                            autoExcludeLayout.setVisibility(View.GONE);
                            autoButton.setActivated(true);
                            lassoButton.setActivated(false);
                            manualButton.setActivated(false);
                            repairButton.setActivated(false);
                            zoomButton.setActivated(false);
                            autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
                            lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                            manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                            repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                            zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                            // A non-null result replaces drawView's bitmap; a null one leaves the
                            // loaded image in place and only shows a toast.
                            if (result != null) {
                                drawView.loadBitmap(result);
                                // manualButton was just deactivated above, so this click enters
                                // manual erase mode and the user can refine the recognized cut-out
                                // right away.
                                manualLayout.performClick();
                                lassoGoText.setVisibility(View.GONE);
                                // From now on leaving the screen goes through the exit dialog,
                                // because the image now differs from the loaded one.
                                AppState.isOriginalImage = false;
                            } else {
                                ToastUtils.create(CutOutActivity.this, "Recognition failure", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                } else {
                    // Turning auto off does not undo the recognition; it only clears every tool
                    // highlight and returns to zoom with touch off.
                    drawView.resetState();
                    drawView.touchEnabled = false;
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                }
            }
        });
        lassoLayout = findViewById(R.id.lasso_layout);
        lassoButton = findViewById(R.id.lasso_btn);
        lassoText = findViewById(R.id.lasso_text);
        lassoButton.setActivated(false);
        lassoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering lasso mode turns touch on with the AUTO_CLEAR action and shows only the
                // offset bar; the zoom button is deactivated, so the zoom tool ignores taps here.
                if (!lassoButton.isActivated()) {
                    drawView.resetState();
                    drawView.touchEnabled = true;
                    drawView.setAction(DrawView.DrawViewAction.AUTO_CLEAR);
                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(true);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    // Unlike the bar's own listener, here 120 is used directly rather than mapped
                    // to 300; only 0 is raised to 5.
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            DrawView.autoClearSize = 5.0F;
                        } else {
                            DrawView.autoClearSize = paintSeekBar.getProgress();
                        }
                    }
                    // Runs the auto-exclude handler, so lasso mode starts with auto-exclude
                    // switched on and its text tinted, even though its layout was just hidden.
                    autoExcludeLayout.performClick();
                    drawView.prepareCache();
                    // The go text stays visible only while lasso mode is on; the other tools and
                    // the auto result hide it.
                    lassoGoText.setVisibility(View.VISIBLE);
                } else {
                    // Leaving lasso mode still refreshes autoClearSize, turns auto-exclude back on
                    // and prepares the cache, as in the entering branch, but ends in zoom with
                    // touch off.
                    drawView.resetState();
                    drawView.touchEnabled = false;
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(false);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            DrawView.autoClearSize = 5.0F;
                        } else {
                            DrawView.autoClearSize = paintSeekBar.getProgress();
                        }
                    }
                    autoExcludeLayout.performClick();
                    drawView.prepareCache();
                    lassoGoText.setVisibility(View.GONE);
                }
            }
        });
        manualLayout = findViewById(R.id.manual_layout);
        manualButton = findViewById(R.id.manual_btn);
        manualText = findViewById(R.id.manual_text);
        manualButton.setActivated(false);
        manualLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Manual erase shows both the offset and size bars, labels the size bar "Erase
                // Size" and applies its progress as the stroke, with 0 raised to 5.
                if (!manualButton.isActivated()) {
                    drawView.resetState();
                    drawView.touchEnabled = true;
                    drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.VISIBLE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(true);
                    repairButton.setActivated(false);
                    // Activating zoom here without tinting its text means the first zoom tap in
                    // manual mode takes zoom's off branch and disables touch.
                    zoomButton.setActivated(true);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    paintText.setText("Erase Size");
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                    lassoGoText.setVisibility(View.GONE);
                } else {
                    // Turning manual off changes the action to ZOOM but leaves zoomButton
                    // activated, so the zoom guard below then ignores taps.
                    drawView.resetState();
                    drawView.touchEnabled = false;
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(true);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    paintText.setText("Erase Size");
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                }
            }
        });
        repairLayout = findViewById(R.id.repair_layout);
        repairButton = findViewById(R.id.repair_btn);
        repairText = findViewById(R.id.repair_text);
        repairButton.setActivated(false);
        repairLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repair mode mirrors manual erase with the REPAIR_CLEAR action and the label
                // "Repair Size".
                if (!repairButton.isActivated()) {
                    // repairMode is changed before resetState and setAction run, in both branches,
                    // so both calls already see the new value.
                    drawView.repairMode = true;
                    drawView.resetState();
                    drawView.touchEnabled = true;
                    drawView.setAction(DrawView.DrawViewAction.REPAIR_CLEAR);
                    offsetSizeLayout.setVisibility(View.VISIBLE);
                    paintSizeLayout.setVisibility(View.VISIBLE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(true);
                    zoomButton.setActivated(true);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    paintText.setText("Repair Size");
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                    lassoGoText.setVisibility(View.GONE);
                } else {
                    // Turning repair off also clears repairMode, which manual mode never sets.
                    drawView.repairMode = false;
                    drawView.resetState();
                    drawView.touchEnabled = false;
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    autoButton.setActivated(false);
                    lassoButton.setActivated(false);
                    manualButton.setActivated(false);
                    repairButton.setActivated(false);
                    zoomButton.setActivated(true);
                    autoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    lassoText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    manualText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    repairText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    paintText.setText("Repair Size");
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                }
            }
        });
        zoomLayout = findViewById(R.id.zoom_layout);
        zoomButton = findViewById(R.id.zoom_btn);
        zoomText = findViewById(R.id.zoom_text);
        zoomButton.setActivated(false);
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom only toggles inside manual or repair mode; in lasso or plain zoom the tap
                // is ignored.
                if (drawView.currentAction == DrawView.DrawViewAction.AUTO_CLEAR
                        || drawView.currentAction == DrawView.DrawViewAction.ZOOM) {
                    return;
                }
                // Toggling zoom changes only touchEnabled, the bars and its own highlight;
                // currentAction stays manual or repair, so turning it back on resumes that tool
                // with both size bars still hidden.
                if (!zoomButton.isActivated()) {
                    drawView.resetState();
                    drawView.touchEnabled = true;
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    zoomButton.setActivated(true);
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.accent_color));
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                } else {
                    // Reached on the first zoom tap after entering manual or repair, since those
                    // handlers leave zoomButton activated; touch turns off and the bars hide.
                    drawView.resetState();
                    drawView.touchEnabled = false;
                    offsetSizeLayout.setVisibility(View.GONE);
                    paintSizeLayout.setVisibility(View.GONE);
                    autoExcludeLayout.setVisibility(View.GONE);
                    zoomButton.setActivated(false);
                    zoomText.setTextColor(ContextCompat.getColor(CutOutActivity.this, R.color.white_title_color));
                    if (paintSeekBar != null) {
                        if (paintSeekBar.getProgress() == 0) {
                            drawView.setStrokeSize(5);
                        } else {
                            drawView.setStrokeSize(paintSeekBar.getProgress());
                        }
                    }
                }
            }
        });
        lassoGoText = findViewById(R.id.lasso_go);
        lassoGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared, then performClick runs the auto-exclude handler, which
                // calls resetState and sets the flag back to true.
                drawView.autoExcludeEnabled = false;
                drawView.autoExcludeLayout.performClick();
                // Applying a lasso is a new edit, so any redo history is dropped and the redo
                // button disabled.
                drawView.redoBitmaps.clear();
                drawView.redoButton.setEnabled(false);
                if (drawView.currentAction == DrawView.DrawViewAction.AUTO_CLEAR) {
                    // check whether the lasso region covers the top-left corner of the bitmap
                    Region region = new Region();
                    // The clip region limits the lasso path to the bitmap bounds, so the test
                    // below asks whether pixel (1, 1) lies inside the drawn lasso.
                    region.setPath(drawView.lassoPath, new Region(0, 0, drawView.bitmapWidth, drawView.bitmapHeight));
                    drawView.lassoContainsCorner = region.contains(1, 1);
                    // The cut only runs when drawView has a lasso pending; the flag is cleared
                    // first so a second tap does not start another run for the same lasso.
                    if (drawView.lassoPending) {
                        drawView.lassoPending = false;
                        if (drawView.lassoTask == null) {
                            (drawView.lassoTask = new DrawView.LassoTask(drawView)).execute(new Integer[]{1, 1});
                        } else {
                            // A lasso task still held is cancelled and replaced, so drawView
                            // references only the newest one.
                            drawView.lassoTask.cancel(true);
                            drawView.lassoTask = null;
                            (drawView.lassoTask = new DrawView.LassoTask(drawView)).execute(new Integer[]{1, 1});
                        }
                    }
                }
            }
        });

        // Touch-up on the layout restores the saved lasso path, redraws, and lets drawView finish
        // the gesture.
        drawViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is not masked, so ACTION_POINTER_UP matches only when the lifted
                // pointer has index 0.
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
                    drawView.lassoPath.set(drawView.savedLassoPath);
                    drawView.invalidate();
                    // Removing message 0 before sending it keeps a single pending message 0 on
                    // drawView's handler.
                    drawView.handler.removeMessages(0);
                    drawView.handler.sendEmptyMessage(0);
                    drawView.onTouchUp();
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Starts the cut-out task with the current result, adding a border when a border color was passed in.
     */
    public static void startCutOut(CutOutActivity activity) {
        // prepareCache runs first because the border path reads drawView's drawing cache.
        activity.drawView.prepareCache();
        BitmapCutOutTask task = new BitmapCutOutTask(activity);
        // -1 marks that no border color was passed; since opaque white is also -1 as an int, white
        // cannot be requested as a border.
        int borderColor = activity.getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
        if (borderColor != -1) {
            // With a border color, the task gets the drawing cache with a border added; without
            // one, it gets drawView's current bitmap.
            task.execute(BorderDrawer.addBorder(activity.drawView.getDrawingCache(), borderColor, 45));
        } else {
            task.execute(activity.drawView.currentBitmap);
        }
    }

    /**
     * @param sourceBitmap the bitmap whose visible pixels get the new alpha
     * @param alphaPercent you can set the alpha you want after cut
     * @return the new Bitmap, or the source bitmap if it could not be created
     */
    public static Bitmap setBitmapAlpha(Bitmap sourceBitmap, int alphaPercent) {
        if (null != sourceBitmap) {
            try {
                // Copies all pixels into one int array of width times height ARGB values.
                int[] argb = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                sourceBitmap.getPixels(argb, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // Turns the percent into a 0 to 255 alpha: 50 gives 50 * 255 / 100 = 127 after
                // integer division.
                alphaPercent = alphaPercent * 255 / 100;
                for (int i = 0; i < argb.length; i++) {
                    // Fully transparent pixels keep alpha 0; every other pixel gets the same new
                    // alpha whatever it had, so 0x80FF0000 at 50 percent becomes 0x7FFF0000.
                    if ((argb[i] & 0xff000000) != 0x00000000) {
                        argb[i] = (alphaPercent << 24) | (argb[i] & 0x00ffffff);
                    }
                }
                // A new ARGB_8888 bitmap is built from the changed pixels; the input bitmap itself
                // is not altered.
                sourceBitmap = Bitmap.createBitmap(argb, sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // On an exception or out-of-memory error the input bitmap is returned unchanged.
                System.gc();
            }
        }
        return sourceBitmap;
    }

    /**
     * Asks whether to leave when the image has been changed; exit resets drawView and closes the
     * screen, cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        final View view = View.inflate(this, R.layout.dialog_exit, null);
        //init views
        TextView exit_msg = view.findViewById(R.id.exit_msg);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView exit = view.findViewById(R.id.exit);
        exit_msg.setText(R.string.exit_or_save);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Same title divider lookup as the guide dialog: made transparent when present, skipped
        // when the lookup finds nothing.
        View dialogTitle = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dialogTitle != null) {
            dialogTitle.setBackgroundColor(Color.TRANSPARENT);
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
                drawView.resetState();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Showing the dialog and resizing it to 305 dp wide are wrapped so that any failure here
        // is ignored rather than ending the screen.
        try {
            dialog.show();
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.width = Math.round(DimenUtils.dpToPx(305f));
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // Back closes the dialog, but taps outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(wl);
        } catch (Exception e) {
        }
    }

    /**
     * Draws drawViewLayout into a bitmap of the layout's full size, with only a square around (x,
     * y) painted and the rest left transparent.
     */
    public Bitmap captureRegion(int x, int y) {
        try {
            // Half the side of the square: if getScreenWidth returns 1080, regionWidth is 135 and
            // the painted square is 270 by 270 pixels.
            int regionWidth = AppUtils.getScreenWidth() / 8;
            Bitmap bitmap = Bitmap.createBitmap(drawViewLayout.getWidth(), drawViewLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The clip may reach past the layout's edges near a border; drawing outside the bitmap
            // simply has no effect.
            canvas.clipRect(x - regionWidth, y - regionWidth, x + regionWidth, y + regionWidth);
            drawViewLayout.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // Null on an exception or when the full-size bitmap cannot be allocated.
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Releases everything this screen holds: the receiver, the undo and redo bitmaps, drawView's
     * pending message and the shared bitmaps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            // Pairs with the registration in onCreate.
            unregisterReceiver(finishReceiver);
        }
        if (drawView != null) {
            try {
                // Each stored undo and redo bitmap is recycled; any exception during the cleanup
                // is ignored.
                if (drawView.undoBitmaps.size() > 0) {
                    for (Bitmap bitmap : drawView.undoBitmaps) {
                        bitmap.recycle();
                    }
                }
                if (drawView.redoBitmaps.size() > 0) {
                    for (Bitmap bitmap : drawView.redoBitmaps) {
                        bitmap.recycle();
                    }
                }
                // Drops a pending message 0 so drawView's handler does not act on it after the
                // screen is gone.
                drawView.handler.removeMessages(0);
            } catch (Exception e) {
            }
        }

        // The static field would otherwise keep the photo alive after this activity ends.
        originalBitmap = null;

        //image recycle
        AppState.sourceBitmap = null;

        // Repeated hints to the collector after the large bitmaps have been released.
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * Back first closes the choose overlay, then behaves like the back button: it leaves at once
     * for an unchanged image and asks through the exit dialog otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chooseLayout.getVisibility() == View.VISIBLE) {
                chooseLayout.setVisibility(View.GONE);
                return true;
            } else if (AppState.isOriginalImage) {
                drawView.resetState();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                return true;
            } else {
                showExitDialog();
                return true;
            }
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decodes the source path in the background, downsampling large pictures, then loads the
     * result into drawView and opens either the auto or the manual tool.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Private, but the enclosing activity can still create it, as onCreate does.
         */
        private ImageLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner for the whole decode; onPostExecute or the auto task started from
            // it hides it.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            try {
                // A null source skips decoding, so null is returned and onPostExecute shows the
                // error toast.
                if (params[0] != null) {
                    // From API 29 decoding goes through AppUtils.decodeBitmap; older versions read
                    // the path directly with BitmapFactory.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // On this branch the orientation is only stored; the older branch below
                        // also passes it to rotateBitmap.
                        imageOrientation = AppState.getOrientation(CutOutActivity.this, params[0]);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, the decode only fills outWidth and
                        // outHeight, which choose between a full and a sampled decode.
                        options.inJustDecodeBounds = true;
                        AppUtils.decodeBitmap(CutOutActivity.this, params[0], options);
                        // large images are decoded at a quarter of their size
                        if (options.outWidth < 3500 && options.outHeight < 3500) {
                            // Both sides must be under 3500 for a full decode: 3499 by 3499 is
                            // read as is, while 3500 by 2000 takes the sampled path.
                            bmp = AppUtils.decodeBitmap(CutOutActivity.this, params[0]);
                        } else {
                            options.inJustDecodeBounds = false;
                            // inSampleSize 4 keeps every fourth pixel in each direction: 4000 by
                            // 3000 decodes to 1000 by 750.
                            options.inSampleSize = 4;
                            bmp = AppUtils.decodeBitmap(CutOutActivity.this, params[0], options);
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(params[0], options);
                        if (options.outWidth < 3500 && options.outHeight < 3500) {
                            bmp = BitmapFactory.decodeFile(params[0]);
                        } else {
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 4;
                            bmp = BitmapFactory.decodeFile(params[0], options);
                        }
                        // On older versions the decoded bitmap is passed through rotateBitmap with
                        // the orientation read for this path.
                        int orientation = AppState.getOrientation(CutOutActivity.this, params[0]);
                        imageOrientation = orientation;
                        bmp = AppState.rotateBitmap(orientation, bmp);
                    }
                }
            } catch (Exception e) {
                // Any decode failure, out-of-memory included, yields null and thus the error
                // toast.
                bmp = null;
            } catch (OutOfMemoryError t) {
                bmp = null;
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                try {
                    // Marks the image as unchanged, so back leaves without the exit dialog until
                    // an auto result sets this to false.
                    AppState.isOriginalImage = true;
                    // A separate mutable copy becomes originalBitmap, the auto input, while
                    // drawView receives the decoded bitmap itself.
                    originalBitmap = bitmap.copy(bitmap.getConfig(), true);
                    // AppState.sourceBitmap is built from originalBitmap; onDestroy clears both.
                    AppState.sourceBitmap = Bitmap.createBitmap(originalBitmap);
                    drawView.loadBitmap(bitmap);
                    // When need_auto_remove_bg is set, auto recognition starts at once and the
                    // flag is cleared so it runs for this load only; the spinner stays up until
                    // the auto task hides it.
                    if (PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).getBoolean("need_auto_remove_bg", false)) {
                        if (autoLayout != null) {
                            autoLayout.performClick();
                        }
                        PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).edit().putBoolean("need_auto_remove_bg", false).apply();
                    } else {
                        // Without auto removal the spinner is stopped here and the screen opens in
                        // manual erase mode.
                        if (loadingView != null) {
                            loadingView.stop();
                            loadingView.setVisibility(View.GONE);
                        }
                        if (manualLayout != null) {
                            manualLayout.performClick();
                        }
                    }
                } catch (Exception e) {
                    // If loading into drawView or opening a tool fails, the spinner is hidden and
                    // an error toast shown, but the screen stays open.
                    if (loadingView != null) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                    ToastUtils.makeText(CutOutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError error) {
                    if (loadingView != null) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                    ToastUtils.makeText(CutOutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null bitmap from a missing source or a failed decode gets the same spinner
                // cleanup and error toast.
                if (loadingView != null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                }
                ToastUtils.makeText(CutOutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
