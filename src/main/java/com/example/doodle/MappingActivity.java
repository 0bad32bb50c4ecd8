/*
 * Runs a doodle editor over a bitmap passed in through the static sourceBitmap field. onCreate
 * picks a package-specific layout, binds every view, gives the drawing and preview views their own
 * copies of that bitmap, and sets a default brush. All button clicks go to onClick. It switches
 * MyView tool modes, loads pattern bitmaps, moves DrawActions between MyView's undo and redo
 * stacks, and switches panels and highlight colors. The seek bars push size, alpha and hardness
 * into MyView and CircleView, and hideHandler clears the brush preview a second later. Confirming
 * writes the drawing to a PNG on a worker thread, then closes through a package-scoped finish
 * broadcast.
 */
package com.example.doodle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import lib.doodle.action.DrawAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Registers itself as the click listener for the palette, undo/redo, paint/eraser, tab, close,
 * confirm and back controls, so one id switch in onClick holds nearly all button behaviour; only
 * the four paint style icons get their own anonymous listeners.
 */
public class MappingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the bitmap set here outlives any single activity instance; initBitmaps reads it
     * once in onCreate and copies it, and onDestroy nulls it so the reference is not held after
     * the editor closes.
     */
    public static Bitmap sourceBitmap;
    /**
     * Drawing surface that owns the undo and redo stacks, the tool mode and the pattern bitmap;
     * almost every handler in this class writes into it directly.
     */
    public MyView myView;
    /**
     * Brush preview view that receives the same size, alpha and scale values as myView whenever a
     * seek bar moves.
     */
    public CircleView circleView;
    public ImageView p1Button;
    public ImageView p3Button;
    public ImageView p4Button;
    public ImageView p6Button;
    public ImageView p5Button;
    public ImageView p7Button;
    public ImageView p8Button;
    public ImageView p9Button;
    public ImageView p10Button;
    public ImageView p11Button;
    public ImageView p12Button;
    public ImageView p13Button;
    public ImageView p14Button;
    public ImageView p1BtnBg;
    public ImageView p3BtnBg;
    public ImageView p4BtnBg;
    public ImageView p5BtnBg;
    public ImageView p6BtnBg;
    public ImageView p7BtnBg;
    public ImageView p8BtnBg;
    public ImageView p9BtnBg;
    public ImageView p10BtnBg;
    public ImageView p11BtnBg;
    public ImageView p12BtnBg;
    public ImageView p13BtnBg;
    public ImageView p14BtnBg;
    public ImageView p3PrimeIcon;
    public ImageView p4PrimeIcon;
    public ImageView p5PrimeIcon;
    public ImageView p6PrimeIcon;
    public ImageView p7PrimeIcon;
    public ImageView p8PrimeIcon;
    public ImageView p9PrimeIcon;
    public ImageView p10PrimeIcon;
    public ImageView p11PrimeIcon;
    public ImageView p12PrimeIcon;
    public ImageView p13PrimeIcon;
    public ImageView p14PrimeIcon;
    public ImageView closeButton;
    public ImageView confirmButton;
    public ImageView backButton;
    /**
     * Starts at 255, the top of the 0–255 alpha range; the alpha seek bar overwrites it and copies
     * the same value into circleView.paintAlpha.
     */
    public int paintAlpha = 255;
    /**
     * ARGB int -1 is 0xFFFFFFFF, opaque white, the same value the first palette entry parses to;
     * it is re-sent to myView each time mode 1 is re-entered, so the last picked color survives
     * tool switches.
     */
    public int paintColor = -1;
    public RecyclerView colorRecycler;
    public RvColorBtnAdapter colorAdapter;
    public RecyclerView scRecycler;
    public RvSCImageAdapter scAdapter;
    public SeekBar paintSizeSeekBar, paintAlphaSeekBar, paintHardSeekBar;
    public LinearLayout seekbarLayout, paintHardLayout, sideLayout, paintStyleLayout;
    public GestureFrameLayout myViewLayout;
    public List<Integer> thumbnailList;
    public List<Integer> colorList;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView paintButton;
    public ImageView eraserButton;
    public ImageView toggleButton;
    public ImageView paintStyleCurve;
    public ImageView paintStyleLine;
    public ImageView paintStyleCircle;
    public ImageView paintStyleRect;
    public TextView basePaintTab, baseTextTab, scPaintTab, scTextTab;
    public HorizontalScrollView basePaintScroll;
    /**
     * One-based index into the thumbnail list: an adapter click at position p stores p + 1, so the
     * default of 1 is the first thumbnail, and the SC paths copy it into myView.paintMode.
     */
    public int defaultPaintMode = 1;
    /**
     * Copied into circleView.scale every time the brush size is set, both in onCreate and in the
     * size seek bar callback.
     */
    public float strokeScale = 1.0f;
    public float touchStartX, touchStartY;
    public float lastScale;
    public RotateLoading loadingView;
    public TextView sizeText;
    // Hides the brush preview once the user stops adjusting it
    public Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The message's what value is ignored, so every delayed message zeroes brushSize on
            // both views and forces a redraw. The seek bar callbacks restore brushSize from
            // savedBrushSize, so the preview comes back on the next adjustment. Messages are
            // posted with a one-second delay from onCreate and when the size or alpha bar is
            // released.
            MyView myView = MappingActivity.this.myView;
            myView.brushSize = 0;
            myView.invalidate();
            CircleView circleView = MappingActivity.this.circleView;
            circleView.brushSize = 0;
            circleView.invalidate();
        }
    };
    /**
     * Set by every palette tool from P3 to P14 and cleared only by P1 or by a confirm that passes
     * the purchase check. While it stays true in an ad app, confirm does not save. The BasePaint
     * tab, the eraser and the SC tab leave it unchanged.
     */
    public boolean isPatternMode = false;
    /**
     * Cleared together with isPatternMode during confirm; if either flag is still true after that
     * check, the confirm handler stops before saving.
     */
    public boolean isAdPending = false;
    /**
     * Fifty six-digit hex strings without a leading '#'. initColorList turns them into color ints
     * in this order, so an item's position in the color adapter is its index here.
     */
    public String[] hexColors = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01", "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca", "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7", "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32", "461519", "223931", "18231d", "172a30"};

    /**
     * Reopens the size/alpha panel only when the eraser has hidden it, which it does by setting
     * toggleButton to GONE. If the toggle is visible but the panel is collapsed, nothing changes,
     * so a panel the user collapsed stays collapsed.
     */
    public final void showToolPanel() {
        if (toggleButton.getVisibility() == View.GONE) {
            seekbarLayout.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the paint button as the selected tool: the paint icon gets the package accent color
     * and its selected drawable, and the eraser goes white with its normal drawable. Unlike
     * initViews, the last case falls straight to accent_color without an isStandardApp check.
     */
    public final void updateTabColors() {
        if (AppUtils.isVideoEditor(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
        } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
        } else if (AppUtils.isPosterMaker(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
        } else {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
        }
        paintButton.setImageResource(R.drawable.ic_doodle_paint_selected);
        eraserButton.setImageResource(R.drawable.ic_doodle_eraser_normal);
    }

    /**
     * Installs the three seek bar listeners. Size and alpha write into both myView and circleView
     * so the drawn stroke and the preview match; hardness writes into myView only. Each callback
     * body is wrapped in try/catch, so a failure inside a view setter leaves the previous brush
     * values in place.
     */
    public final void setupSeekBars() {
        paintSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Values below 6 are clamped: the stroke width becomes 6 and the brush radius
                    // 3, and the label shows "6". For example, a progress of 2 still draws a
                    // 6-wide stroke.
                    if (progress < 6) {
                        myView.setStrokeWidth(6);
                        myView.prepareDraw();
                        MyView view = myView;
                        // savedBrushSize is written along with brushSize because hideHandler
                        // zeroes only brushSize, and the alpha callback later restores it from
                        // savedBrushSize.
                        view.savedBrushSize = 3;
                        view.brushSize = 3;
                        view.updateBrush();
                        CircleView circle = circleView;
                        circle.scale = strokeScale;
                        circle.savedBrushSize = 3;
                        circle.brushSize = 3;
                        circle.updateCircle();
                        sizeText.setText("6");
                        return;
                    }
                    // From 6 upward the progress is used directly as the stroke width, and half of
                    // it, by integer division, as the brush radius for both views. For example, 20
                    // gives width 20 and radius 10, and 15 gives width 15 and radius 7.
                    myView.setStrokeWidth(progress);
                    myView.prepareDraw();
                    MyView view = myView;
                    int half = progress / 2;
                    view.savedBrushSize = half;
                    view.brushSize = half;
                    view.updateBrush();
                    CircleView circle = circleView;
                    circle.scale = strokeScale;
                    circle.savedBrushSize = half;
                    circle.brushSize = half;
                    circle.updateCircle();
                    sizeText.setText("" + progress);
                } catch (Exception exc) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The numeric size label is shown only while the thumb is being dragged; the null
                // check covers a layout that has no size_text view.
                if (sizeText != null) {
                    sizeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sizeText != null) {
                    sizeText.setVisibility(View.GONE);
                }
                // Schedules hideHandler so the brush preview disappears one second after the user
                // lets go of the size bar.
                hideHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        });
        paintAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideHandler.sendEmptyMessageDelayed(1, 1000L);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Alpha is applied to myView through its setter. brushSize is then restored
                    // from savedBrushSize so the preview, which hideHandler may have cleared,
                    // shows again while the alpha changes.
                    myView.setPaintAlpha(progress);
                    MyView view = myView;
                    view.brushSize = view.savedBrushSize;
                    paintAlpha = progress;
                    // circleView gets the alpha both as a field and on its paint, when that paint
                    // exists, so the preview circle redraws at the new opacity after updateCircle.
                    circleView.paintAlpha = progress;
                    if (circleView.paint != null) {
                        circleView.paint.setAlpha(progress);
                    }
                    CircleView circle = circleView;
                    circle.brushSize = circle.savedBrushSize;
                    circle.updateCircle();
                    paintAlpha = progress;
                } catch (Exception exc) {
                }
            }
        });
        paintHardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Hardness is stored inverted, so moving the bar right makes the brush softer:
                    // progress 30 gives a paintHardness of 70, and progress 0 gives 100.
                    myView.paintHardness = 100 - progress;
                } catch (Exception exc) {
                }
            }
        });
    }

    /**
     * Clears the highlight behind every palette button. Each palette handler calls this first and
     * then shows only its own background, so exactly one highlight is visible. The eraser calls it
     * without showing any highlight.
     */
    public final void hideBackgroundButtons() {
        p1BtnBg.setVisibility(View.GONE);
        p3BtnBg.setVisibility(View.GONE);
        p4BtnBg.setVisibility(View.GONE);
        p5BtnBg.setVisibility(View.GONE);
        p6BtnBg.setVisibility(View.GONE);
        p7BtnBg.setVisibility(View.GONE);
        p8BtnBg.setVisibility(View.GONE);
        p9BtnBg.setVisibility(View.GONE);
        p10BtnBg.setVisibility(View.GONE);
        p11BtnBg.setVisibility(View.GONE);
        p12BtnBg.setVisibility(View.GONE);
        p13BtnBg.setVisibility(View.GONE);
        p14BtnBg.setVisibility(View.GONE);
    }

    /**
     * Prefixes each hex string with '#' before Color.parseColor, which produces an opaque ARGB
     * int. For example, "ffffff" becomes "#ffffff", which is 0xFFFFFFFF or -1. It must run before
     * initRecyclers, because the color adapter is built from colorList.
     */
    public final void initColorList() {
        colorList = new ArrayList<>();
        for (int i = 0; i < this.hexColors.length; i++) {
            colorList.add(Color.parseColor(new StringBuilder("#").append(this.hexColors[i]).toString()));
        }
    }

    /**
     * Builds two horizontal strips: the color palette backed by colorList and the SC thumbnail
     * strip backed by thumbnailList. Both lists must already be filled, so onCreate calls
     * initColorList and initThumbnailList before this.
     */
    public final void initRecyclers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so both strips scroll sideways.
        linearLayoutManager.setOrientation(0);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorAdapter = new RvColorBtnAdapter(this, colorList);
        // A cache of 500 item views is far more than the fifty colors, so every palette item view
        // stays cached once it has been created.
        colorRecycler.setItemViewCacheSize(500);
        colorRecycler.setAdapter(colorAdapter);
        // The click listener is attached in a posted runnable, so it is installed on a later pass
        // of the main thread's queue rather than while onCreate is still running; a tap processed
        // before that runnable runs has no listener to reach.
        colorRecycler.post(new Runnable() {
            @Override
            public void run() {
                colorAdapter.setOnRecyclerItemClickListener(new RvColorBtnAdapter.OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Picking a color records it in paintColor and sends it to myView without
                        // changing the tool mode. Mode 1 entries re-send paintColor, so the choice
                        // persists.
                        paintColor = colorList.get(position);
                        myView.setPaintColor(paintColor);
                    }
                });
            }
        });
        LinearLayoutManager scLayoutManager = new LinearLayoutManager(this);
        scLayoutManager.setOrientation(0);
        scRecycler.setLayoutManager(scLayoutManager);
        scAdapter = new RvSCImageAdapter(this, thumbnailList);
        scRecycler.setAdapter(scAdapter);
        scRecycler.post(new Runnable() {
            @Override
            public void run() {
                scAdapter.setOnRecyclerItemClickListener(new RvSCImageAdapter.OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Converts the zero-based adapter position to a one-based paint mode and
                        // applies it immediately. For example, tapping the third thumbnail
                        // (position 2) sets paintMode 3. The value is also kept in
                        // defaultPaintMode so the SC tab and the paint button can restore it.
                        defaultPaintMode = position + 1;
                        myView.paintMode = defaultPaintMode;
                        myView.applyPaintMode();
                    }
                });
            }
        });
    }

    /**
     * Adds 24 drawable ids in numeric order. The order matters because the SC adapter's click
     * position plus one becomes myView.paintMode, so thumbnail_k maps to paint mode k.
     */
    public final void initThumbnailList() {
        this.thumbnailList = new ArrayList<>();
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_1));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_2));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_3));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_4));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_5));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_6));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_7));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_8));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_9));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_10));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_11));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_12));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_13));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_14));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_15));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_16));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_17));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_18));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_19));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_20));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_21));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_22));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_23));
        this.thumbnailList.add(Integer.valueOf(R.drawable.thumbnail_24));
    }

    /**
     * Recolors and re-icons the undo and redo buttons from myView.canUndo and canRedo. An
     * available action gets the package accent color and its active drawable; an unavailable one
     * gets white and its inactive drawable. It is called after every undo or redo click and once
     * in onCreate.
     */
    public void updateUndoRedoButtons() {
        if (this.myView.canUndo() && this.myView.canRedo()) {
            if (AppUtils.isVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
            }
            undoButton.setImageResource(R.drawable.doodle_undo_active);
            redoButton.setImageResource(R.drawable.doodle_redo_active);
        } else if (this.myView.canUndo() && !this.myView.canRedo()) {
            if (AppUtils.isVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            }
            undoButton.setImageResource(R.drawable.doodle_undo_active);
            redoButton.setImageResource(R.drawable.doodle_redo_inactive);
        } else if (this.myView.canRedo() && !this.myView.canUndo()) {
            undoButton.setImageResource(R.drawable.doodle_undo_inactive);
            redoButton.setImageResource(R.drawable.doodle_redo_active);
            if (AppUtils.isVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
                redoButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
            }
        } else if (!this.myView.canRedo() && !this.myView.canUndo()) {
            undoButton.setImageResource(R.drawable.doodle_undo_inactive);
            redoButton.setImageResource(R.drawable.doodle_redo_inactive);
            undoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            redoButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
        }
    }

    /**
     * Binds every view by id and must run first in onCreate, because every later init step and
     * click handler reads these fields. It also applies the package's accent colors, shows or
     * hides the lock icons on palette buttons P3 to P14, and installs the paint style listeners.
     */
    public final void initViews() {
        this.myView = findViewById(R.id.MyView);
        this.circleView = findViewById(R.id.circleView);
        this.p1Button = findViewById(R.id.P1Btn);
        this.p3Button = findViewById(R.id.P3Btn);
        this.p4Button = findViewById(R.id.P4Btn);
        this.p5Button = findViewById(R.id.P5Btn);
        this.p6Button = findViewById(R.id.P6Btn);
        this.p7Button = findViewById(R.id.P7Btn);
        this.p8Button = findViewById(R.id.P8Btn);
        this.p9Button = findViewById(R.id.P9Btn);
        this.p10Button = findViewById(R.id.P10Btn);
        this.p11Button = findViewById(R.id.P11Btn);
        this.p12Button = findViewById(R.id.P12Btn);
        this.p13Button = findViewById(R.id.P13Btn);
        this.p14Button = findViewById(R.id.P14Btn);
        this.p1BtnBg = findViewById(R.id.P1BtnBG);
        this.p3BtnBg = findViewById(R.id.P3BtnBG);
        this.p4BtnBg = findViewById(R.id.P4BtnBG);
        this.p5BtnBg = findViewById(R.id.P5BtnBG);
        this.p6BtnBg = findViewById(R.id.P6BtnBG);
        this.p7BtnBg = findViewById(R.id.P7BtnBG);
        this.p8BtnBg = findViewById(R.id.P8BtnBG);
        this.p9BtnBg = findViewById(R.id.P9BtnBG);
        this.p10BtnBg = findViewById(R.id.P10BtnBG);
        this.p11BtnBg = findViewById(R.id.P11BtnBG);
        this.p12BtnBg = findViewById(R.id.P12BtnBG);
        this.p13BtnBg = findViewById(R.id.P13BtnBG);
        this.p14BtnBg = findViewById(R.id.P14BtnBG);
        this.p3PrimeIcon = findViewById(R.id.P3Btn_prime_icon);
        this.p4PrimeIcon = findViewById(R.id.P4Btn_prime_icon);
        this.p5PrimeIcon = findViewById(R.id.P5Btn_prime_icon);
        this.p6PrimeIcon = findViewById(R.id.P6Btn_prime_icon);
        this.p7PrimeIcon = findViewById(R.id.P7Btn_prime_icon);
        this.p8PrimeIcon = findViewById(R.id.P8Btn_prime_icon);
        this.p9PrimeIcon = findViewById(R.id.P9Btn_prime_icon);
        this.p10PrimeIcon = findViewById(R.id.P10Btn_prime_icon);
        this.p11PrimeIcon = findViewById(R.id.P11Btn_prime_icon);
        this.p12PrimeIcon = findViewById(R.id.P12Btn_prime_icon);
        this.p13PrimeIcon = findViewById(R.id.P13Btn_prime_icon);
        this.p14PrimeIcon = findViewById(R.id.P14Btn_prime_icon);
        this.colorRecycler = findViewById(R.id.RvColorBtn);
        this.closeButton = findViewById(R.id.ic_close);
        this.confirmButton = findViewById(R.id.ic_confirm);
        this.backButton = findViewById(R.id.back_btn);
        this.paintSizeSeekBar = findViewById(R.id.SeekbarPaintSize);
        this.paintAlphaSeekBar = findViewById(R.id.SeekbarPaintAlpha);
        this.paintHardSeekBar = findViewById(R.id.SeekbarPaintHard);
        this.seekbarLayout = findViewById(R.id.SeekbarL);
        this.paintHardLayout = findViewById(R.id.PaintHardLL);
        this.sideLayout = findViewById(R.id.sideLL);
        this.myViewLayout = findViewById(R.id.myViewL);
        this.undoButton = findViewById(R.id.IvUndo);
        this.redoButton = findViewById(R.id.IvRedo);
        this.paintButton = findViewById(R.id.IvPaint);
        this.eraserButton = findViewById(R.id.IvEraser);
        this.toggleButton = findViewById(R.id.IvOpen);
        this.basePaintTab = findViewById(R.id.BasePaint);
        this.baseTextTab = findViewById(R.id.BaseText);
        this.scPaintTab = findViewById(R.id.SCPaint);
        this.scTextTab = findViewById(R.id.SCText);
        this.basePaintScroll = findViewById(R.id.HSL1);
        this.scRecycler = findViewById(R.id.RvSC);
        this.loadingView = findViewById(R.id.loading_view);
        // Only the BasePaint and SCPaint text views are made clickable. baseTextTab and scTextTab
        // are not; the tab handlers just switch their visibility to mark the active tab.
        this.p1Button.setOnClickListener(this);
        this.p3Button.setOnClickListener(this);
        this.p4Button.setOnClickListener(this);
        this.p5Button.setOnClickListener(this);
        this.p6Button.setOnClickListener(this);
        this.p7Button.setOnClickListener(this);
        this.p8Button.setOnClickListener(this);
        this.p9Button.setOnClickListener(this);
        this.p10Button.setOnClickListener(this);
        this.p11Button.setOnClickListener(this);
        this.p12Button.setOnClickListener(this);
        this.p13Button.setOnClickListener(this);
        this.p14Button.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.paintButton.setOnClickListener(this);
        this.eraserButton.setOnClickListener(this);
        this.toggleButton.setOnClickListener(this);
        this.basePaintTab.setOnClickListener(this);
        this.scPaintTab.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.sideLayout.setOnClickListener(this);
        // Initial selection styling: the paint tool is accented and the BasePaint tab text gets a
        // per-package color. The four package checks run in a fixed order, so an app matching more
        // than one of them gets the first match's colors.
        if (AppUtils.isVideoEditor(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white));
            basePaintTab.setTextColor(Color.parseColor("#3d89fb"));
        } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white));
            basePaintTab.setTextColor(Color.parseColor("#55BEB0"));
        } else if (AppUtils.isPosterMaker(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white));
            basePaintTab.setTextColor(Color.parseColor("#1359F1"));
        } else if (AppUtils.isStandardApp(getPackageName())) {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white));
            basePaintTab.setTextColor(Color.parseColor("#67efff"));
        } else {
            paintButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
            eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white));
            basePaintTab.setTextColor(Color.parseColor("#f7b935"));
        }
        // Lock icons appear on P3 to P14 only in an ad app where neither the "is_remove_ad" nor
        // the "is_prime_month" preference is true. In every other case they are hidden. These are
        // the same preferences confirm checks before it allows saving.
        if (AppUtils.isAdApp(getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                this.p3PrimeIcon.setVisibility(View.VISIBLE);
                this.p4PrimeIcon.setVisibility(View.VISIBLE);
                this.p5PrimeIcon.setVisibility(View.VISIBLE);
                this.p6PrimeIcon.setVisibility(View.VISIBLE);
                this.p7PrimeIcon.setVisibility(View.VISIBLE);
                this.p8PrimeIcon.setVisibility(View.VISIBLE);
                this.p9PrimeIcon.setVisibility(View.VISIBLE);
                this.p10PrimeIcon.setVisibility(View.VISIBLE);
                this.p11PrimeIcon.setVisibility(View.VISIBLE);
                this.p12PrimeIcon.setVisibility(View.VISIBLE);
                this.p13PrimeIcon.setVisibility(View.VISIBLE);
                this.p14PrimeIcon.setVisibility(View.VISIBLE);
            } else {
                this.p3PrimeIcon.setVisibility(View.GONE);
                this.p4PrimeIcon.setVisibility(View.GONE);
                this.p5PrimeIcon.setVisibility(View.GONE);
                this.p6PrimeIcon.setVisibility(View.GONE);
                this.p7PrimeIcon.setVisibility(View.GONE);
                this.p8PrimeIcon.setVisibility(View.GONE);
                this.p9PrimeIcon.setVisibility(View.GONE);
                this.p10PrimeIcon.setVisibility(View.GONE);
                this.p11PrimeIcon.setVisibility(View.GONE);
                this.p12PrimeIcon.setVisibility(View.GONE);
                this.p13PrimeIcon.setVisibility(View.GONE);
                this.p14PrimeIcon.setVisibility(View.GONE);
            }
        } else {
            this.p3PrimeIcon.setVisibility(View.GONE);
            this.p4PrimeIcon.setVisibility(View.GONE);
            this.p5PrimeIcon.setVisibility(View.GONE);
            this.p6PrimeIcon.setVisibility(View.GONE);
            this.p7PrimeIcon.setVisibility(View.GONE);
            this.p8PrimeIcon.setVisibility(View.GONE);
            this.p9PrimeIcon.setVisibility(View.GONE);
            this.p10PrimeIcon.setVisibility(View.GONE);
            this.p11PrimeIcon.setVisibility(View.GONE);
            this.p12PrimeIcon.setVisibility(View.GONE);
            this.p13PrimeIcon.setVisibility(View.GONE);
            this.p14PrimeIcon.setVisibility(View.GONE);
        }
        this.paintStyleLayout = findViewById(R.id.paint_style_layout);
        this.paintStyleCurve = findViewById(R.id.paint_style_curve);
        this.paintStyleLine = findViewById(R.id.paint_style_line);
        this.paintStyleCircle = findViewById(R.id.paint_style_circle);
        this.paintStyleRect = findViewById(R.id.paint_style_rect);
        // Highlights the curve style icon as the starting selection, using the same package color
        // chain as the style click handlers.
        if (AppUtils.isVideoEditor(getPackageName())) {
            paintStyleCurve.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
        } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
            paintStyleCurve.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
        } else if (AppUtils.isPosterMaker(getPackageName())) {
            paintStyleCurve.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
        } else if (AppUtils.isStandardApp(getPackageName())) {
            paintStyleCurve.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
        } else {
            paintStyleCurve.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
        }
        paintStyleCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myView.setPaintStyleMode(0);
                paintStyleCurve.setColorFilter(-1);
                paintStyleLine.setColorFilter(-1);
                paintStyleCircle.setColorFilter(-1);
                paintStyleRect.setColorFilter(-1);
                if (AppUtils.isVideoEditor(getPackageName())) {
                    paintStyleCurve.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.video_accent_color));
                } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                    paintStyleCurve.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.nice_video_accent_color));
                } else if (AppUtils.isPosterMaker(getPackageName())) {
                    paintStyleCurve.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.poster_maker_accent_color));
                } else if (AppUtils.isStandardApp(getPackageName())) {
                    paintStyleCurve.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                } else {
                    paintStyleCurve.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                }
            }
        });
        paintStyleLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myView.setPaintStyleMode(1);
                paintStyleCurve.setColorFilter(-1);
                paintStyleLine.setColorFilter(-1);
                paintStyleCircle.setColorFilter(-1);
                paintStyleRect.setColorFilter(-1);
                if (AppUtils.isVideoEditor(getPackageName())) {
                    paintStyleLine.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.video_accent_color));
                } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                    paintStyleLine.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.nice_video_accent_color));
                } else if (AppUtils.isPosterMaker(getPackageName())) {
                    paintStyleLine.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.poster_maker_accent_color));
                } else if (AppUtils.isStandardApp(getPackageName())) {
                    paintStyleLine.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                } else {
                    paintStyleLine.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                }
            }
        });
        paintStyleCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myView.setPaintStyleMode(2);
                paintStyleCurve.setColorFilter(-1);
                paintStyleLine.setColorFilter(-1);
                paintStyleCircle.setColorFilter(-1);
                paintStyleRect.setColorFilter(-1);
                if (AppUtils.isVideoEditor(getPackageName())) {
                    paintStyleCircle.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.video_accent_color));
                } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                    paintStyleCircle.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.nice_video_accent_color));
                } else if (AppUtils.isPosterMaker(getPackageName())) {
                    paintStyleCircle.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.poster_maker_accent_color));
                } else if (AppUtils.isStandardApp(getPackageName())) {
                    paintStyleCircle.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                } else {
                    paintStyleCircle.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                }
            }
        });
        paintStyleRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myView.setPaintStyleMode(3);
                paintStyleCurve.setColorFilter(-1);
                paintStyleLine.setColorFilter(-1);
                paintStyleCircle.setColorFilter(-1);
                paintStyleRect.setColorFilter(-1);
                if (AppUtils.isVideoEditor(getPackageName())) {
                    paintStyleRect.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.video_accent_color));
                } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                    paintStyleRect.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.nice_video_accent_color));
                } else if (AppUtils.isPosterMaker(getPackageName())) {
                    paintStyleRect.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.poster_maker_accent_color));
                } else if (AppUtils.isStandardApp(getPackageName())) {
                    paintStyleRect.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                } else {
                    paintStyleRect.setColorFilter(ContextCompat.getColor(MappingActivity.this, R.color.accent_color));
                }
            }
        });
        // Bound last in initViews. The size seek bar's start and stop callbacks null-check it
        // before use.
        this.sizeText = findViewById(R.id.size_text);
    }

    /**
     * Gives myView and circleView separate mutable copies of sourceBitmap, so drawing on one does
     * not touch the other or the shared static bitmap. If sourceBitmap is null, neither baseBitmap
     * is assigned, and the pattern loaders that read baseBitmap's size end in their catch blocks.
     */
    public final void initBitmaps() {
        this.myView.setBackgroundColor(Color.parseColor("#000000"));
        MyView myView = this.myView;
        Bitmap bitmap = sourceBitmap;
        // If the view is missing from the layout, this throws, and onCreate's outer catch finishes
        // the activity and shows the error toast.
        Objects.requireNonNull(myView);
        if (bitmap != null) {
            myView.baseBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        CircleView circleView = this.circleView;
        Bitmap circleBitmap = sourceBitmap;
        Objects.requireNonNull(circleView);
        if (circleBitmap != null) {
            circleView.baseBitmap = circleBitmap.copy(circleBitmap.getConfig(), true);
        }
    }

    /**
     * Dispatches every registered view by id. Tool buttons set myView's tool mode and update which
     * highlight is shown; undo and redo move DrawActions between myView's stacks and rebuild the
     * canvas; close, back and a successful confirm all broadcast "finish_doodle_view" before
     * finishing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Switches to the base palette: shows the base scroll and the color strip, hides the SC
        // strip, colors this tab by package, and whitens the SC tab text. It then selects paint
        // mode 1 with the stored paintColor and the P1 highlight, but leaves isPatternMode
        // unchanged.
        if (id == R.id.BasePaint) {
            basePaintScroll.setVisibility(View.VISIBLE);
            paintHardLayout.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.VISIBLE);
            scRecycler.setVisibility(View.GONE);
            if (AppUtils.isVideoEditor(getPackageName())) {
                basePaintTab.setTextColor(Color.parseColor("#3d89fb"));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                basePaintTab.setTextColor(Color.parseColor("#55BEB0"));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                basePaintTab.setTextColor(Color.parseColor("#1359F1"));
            } else if (AppUtils.isStandardApp(getPackageName())) {
                basePaintTab.setTextColor(Color.parseColor("#67efff"));
            } else {
                basePaintTab.setTextColor(Color.parseColor("#f7b935"));
            }
            baseTextTab.setVisibility(View.VISIBLE);
            scPaintTab.setTextColor(-1);
            scTextTab.setVisibility(View.INVISIBLE);
            showToolPanel();
            if (AppUtils.isVideoEditor(getPackageName())) {
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else {
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            }
            paintButton.setImageResource(R.drawable.ic_doodle_paint_selected);
            eraserButton.setImageResource(R.drawable.ic_doodle_eraser_normal);
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.myView.setToolMode(1);
            this.myView.setPaintColor(this.paintColor);
            hideBackgroundButtons();
            this.p1BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.IvEraser) {
            if (AppUtils.isVideoEditor(getPackageName())) {
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.video_accent_color));
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.nice_video_accent_color));
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.poster_maker_accent_color));
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            } else {
                eraserButton.setColorFilter(ContextCompat.getColor(this, R.color.accent_color));
                paintButton.setColorFilter(ContextCompat.getColor(this, R.color.white_text_color));
            }
            eraserButton.setImageResource(R.drawable.ic_doodle_eraser_selected);
            paintButton.setImageResource(R.drawable.ic_doodle_paint_normal);
            if (toggleButton.getVisibility() == View.VISIBLE) {
                seekbarLayout.setVisibility(View.GONE);
                toggleButton.setVisibility(View.GONE);
            }
            this.paintStyleLayout.setVisibility(View.GONE);
            this.paintStyleCurve.performClick();
            this.myView.setToolMode(2);
            paintHardLayout.setVisibility(View.GONE);
            hideBackgroundButtons();
        } else if (id == R.id.IvOpen) {
            if (seekbarLayout.getVisibility() == View.GONE) {
                toggleButton.setImageResource(R.drawable.ic_doodle_down);
                seekbarLayout.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setImageResource(R.drawable.ic_doodle_up);
                seekbarLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.IvPaint) {
            updateTabColors();
            showToolPanel();
            if (scRecycler.getVisibility() == View.VISIBLE) {
                this.paintStyleLayout.setVisibility(View.GONE);
                this.paintStyleCurve.performClick();
                this.myView.setToolMode(7);
                MyView myView = this.myView;
                myView.paintMode = defaultPaintMode;
                myView.applyPaintMode();
            } else {
                this.paintStyleLayout.setVisibility(View.VISIBLE);
                this.myView.setToolMode(1);
                this.myView.setPaintColor(this.paintColor);
                paintHardLayout.setVisibility(View.GONE);
                showToolPanel();
                hideBackgroundButtons();
                this.p1BtnBg.setVisibility(View.VISIBLE);
            }
            if (this.seekbarLayout.getVisibility() == View.GONE) {
                this.toggleButton.setImageResource(R.drawable.ic_doodle_up);
            } else {
                this.toggleButton.setImageResource(R.drawable.ic_doodle_down);
            }
        } else if (id == R.id.IvRedo) {
            MyView myView = this.myView;
            List<DrawAction> redoList = myView.redoStack;
            if (redoList != null && !redoList.isEmpty()) {
                DrawAction last = myView.redoStack.get(myView.redoStack.size() - 1);
                if (myView.redoStack.size() >= 2) {
                    myView.undoStack.add(last);
                    myView.redoStack.remove(myView.redoStack.size() - 1);
                    DrawAction next = myView.redoStack.get(myView.redoStack.size() - 1);
                    if (last.type == 4) {
                        myView.undoStack.add(next);
                        myView.redoStack.remove(myView.redoStack.size() - 1);
                    }
                    // afterNext is the entry two below the current top and is read before anything
                    // is removed, so both are taken from the same snapshot.
                    if (myView.redoStack.size() >= 2) {
                        DrawAction afterNext = myView.redoStack.get(myView.redoStack.size() - 2);
                        if (next.type == 62) {
                            myView.undoStack.add(next);
                            myView.redoStack.remove(myView.redoStack.size() - 1);
                            myView.undoStack.add(afterNext);
                            myView.redoStack.remove(myView.redoStack.size() - 1);
                        }
                    }
                } else {
                    myView.undoStack.add(last);
                    myView.redoStack.remove(myView.redoStack.size() - 1);
                }
                // Both canvas calls run only when something actually moved; updateUndoRedoButtons
                // runs even for an empty or null redo list, so the buttons always reflect the
                // current stacks.
                myView.rebuildCanvas();
                myView.refreshCanvas();
            }
            updateUndoRedoButtons();
        } else if (id == R.id.IvUndo) {
            MyView myView = this.myView;
            List<DrawAction> undoList = myView.undoStack;
            if (undoList != null && undoList.size() >= 1) {
                DrawAction last = myView.undoStack.get(myView.undoStack.size() - 1);
                // previous is read before the top entry is removed, so the type-4 test looks at
                // the entry that sat directly below the one being undone.
                if (myView.undoStack.size() >= 2) {
                    DrawAction previous = myView.undoStack.get(myView.undoStack.size() - 2);
                    myView.redoStack.add(last);
                    myView.undoStack.remove(myView.undoStack.size() - 1);
                    if (previous.type == 4) {
                        myView.redoStack.add(previous);
                        myView.undoStack.remove(myView.undoStack.size() - 1);
                    }
                    // This check looks at the stack after the first removals, so an entry of type
                    // 62 that ends up on top takes the entry beneath it along with it to
                    // redoStack.
                    if (myView.undoStack.size() >= 2) {
                        DrawAction top = myView.undoStack.get(myView.undoStack.size() - 1);
                        DrawAction belowTop = myView.undoStack.get(myView.undoStack.size() - 2);
                        if (top.type == 62) {
                            myView.redoStack.add(top);
                            myView.undoStack.remove(myView.undoStack.size() - 1);
                            myView.redoStack.add(belowTop);
                            myView.undoStack.remove(myView.undoStack.size() - 1);
                        }
                    }
                } else {
                    myView.redoStack.add(last);
                    myView.undoStack.remove(myView.undoStack.size() - 1);
                }
                myView.rebuildCanvas();
                myView.refreshCanvas();
            }
            updateUndoRedoButtons();
        } else if (id == R.id.P10Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                // Each step overwrites patternBitmap. If a later step throws or runs out of
                // memory, the catch leaves the last value assigned, for example the unscaled
                // decode, and tool mode 5 is still selected below.
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_5);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p10BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P11Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_6);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p11BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P12Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_7);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p12BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P13Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_8);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p13BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P14Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_9);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p14BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P1Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = false;
            updateTabColors();
            this.myView.setToolMode(1);
            this.myView.setPaintColor(this.paintColor);
            paintHardLayout.setVisibility(View.GONE);
            showToolPanel();
            hideBackgroundButtons();
            this.p1BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P3Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            this.myView.setToolMode(3);
            this.myView.setPaintColor(this.paintColor);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p3BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P4Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            this.myView.setToolMode(4);
            this.myView.setPaintColor(this.paintColor);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p4BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P5Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_1);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p5BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P6Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            this.myView.setToolMode(6);
            this.myView.setPaintColor(this.paintColor);
            paintHardLayout.setVisibility(View.GONE);
            Objects.requireNonNull(this.myView);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p6BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P7Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_2);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p7BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P8Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_3);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p8BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P9Btn) {
            this.paintStyleLayout.setVisibility(View.VISIBLE);
            this.isPatternMode = true;
            MyView myView = this.myView;
            Objects.requireNonNull(myView);
            try {
                Bitmap decoded = BitmapFactory.decodeResource(myView.getResources(), R.drawable.pattern_4);
                myView.patternBitmap = decoded;
                myView.patternBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                myView.patternBitmap = Bitmap.createScaledBitmap(myView.patternBitmap, myView.baseBitmap.getWidth(), myView.baseBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
            }
            this.myView.setToolMode(5);
            paintHardLayout.setVisibility(View.GONE);
            updateTabColors();
            showToolPanel();
            hideBackgroundButtons();
            this.p9BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.SCPaint) {
            basePaintScroll.setVisibility(View.GONE);
            paintHardLayout.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
            scRecycler.setVisibility(View.VISIBLE);
            if (AppUtils.isVideoEditor(getPackageName())) {
                scPaintTab.setTextColor(Color.parseColor("#3d89fb"));
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                scPaintTab.setTextColor(Color.parseColor("#55BEB0"));
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                scPaintTab.setTextColor(Color.parseColor("#1359F1"));
            } else if (AppUtils.isStandardApp(getPackageName())) {
                scPaintTab.setTextColor(Color.parseColor("#67efff"));
            } else {
                scPaintTab.setTextColor(Color.parseColor("#f7b935"));
            }
            scTextTab.setVisibility(View.VISIBLE);
            basePaintTab.setTextColor(-1);
            baseTextTab.setVisibility(View.INVISIBLE);
            updateTabColors();
            showToolPanel();
            this.paintStyleLayout.setVisibility(View.GONE);
            this.paintStyleCurve.performClick();
            this.myView.setToolMode(7);
            MyView myView = this.myView;
            myView.paintMode = defaultPaintMode;
            myView.applyPaintMode();
        } else if (id == R.id.ic_close) {
            this.closeButton.setImageResource(R.drawable.btn_exit);
            Intent intent = new Intent("finish_doodle_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.doodle_out);
        } else if (id == R.id.back_btn) {
            Intent intent = new Intent("finish_doodle_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.doodle_out);
        } else if (id == R.id.ic_confirm) {
            if (AppUtils.isAdApp(getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    this.isPatternMode = false;
                    this.isAdPending = false;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                this.isPatternMode = false;
                this.isAdPending = false;
            }
            // While either flag is still set, the handler calls exportBitmap on the UI thread,
            // discards the result and returns. Nothing is written and the activity stays open.
            if (this.isPatternMode || this.isAdPending) {
                this.myView.exportBitmap();
                return;
            }
            // The spinner starts before the worker thread does, so it is visible for the whole
            // export. The thread writes a full-quality PNG named "doodle.png" in the app's files
            // directory, overwriting any earlier result.
            this.confirmButton.setImageResource(R.drawable.btn_commit);
            try {
                this.loadingView.setVisibility(View.VISIBLE);
                this.loadingView.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file;
                            FileOutputStream fileOutputStream;
                            Bitmap exportBitmap = myView.exportBitmap();
                            if (exportBitmap != null) {
                                if (AppUtils.isVideoEditor(getPackageName()) || AppUtils.isNiceVideoEditor(getPackageName())) {
                                    file = new File(MappingActivity.this.getFilesDir(), "doodle.png");
                                    fileOutputStream = new FileOutputStream(file);
                                    exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                } else {
                                    file = new File(MappingActivity.this.getFilesDir(), "doodle.png");
                                    fileOutputStream = new FileOutputStream(file);
                                    exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                }
                                // The absolute path is stored under "doodle_result_file_path" only
                                // when exportBitmap returned a bitmap. A null export therefore
                                // leaves any earlier path in place.
                                PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putString("doodle_result_file_path", file.getAbsolutePath()).apply();
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        // Runs whether or not the export succeeded, because the catch above comes
                        // before this call. The spinner is stopped and the activity finishes on
                        // the UI thread, since view and activity calls must not run on the worker
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                    Intent intent = new Intent("finish_doodle_view");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    finish();
                                    overridePendingTransition(0, R.anim.doodle_out);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The whole setup is wrapped so that any exception or OutOfMemoryError finishes the activity
     * with an error toast. The init calls are ordered: views first, then the bitmap copies, which
     * need the views, then the seek bars, then the lists, then the recyclers, which need the
     * lists. Last comes the undo/redo state, which needs myView.
     */
    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // The package checks run in order and the first match chooses both the layout and the
            // status bar color; the cut-background check comes first, and the last branch uses the
            // default activity_map layout.
            if (AppUtils.isCutBackground(getPackageName())) {
                AppUtils.setStatusBarColor(this, -16777216);
                setContentView(R.layout.activity_map_for_cutbg);
            } else if (AppUtils.isVideoEditor(getPackageName())) {
                AppUtils.setStatusBarColor(this, -14803426);
                setContentView(R.layout.activity_map_for_videoeditor);
            } else if (AppUtils.isNiceVideoEditor(getPackageName())) {
                AppUtils.setStatusBarColor(this, -15198184);
                setContentView(R.layout.activity_map_for_nicevideoeditor);
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                setContentView(R.layout.activity_map_for_poster);
                // On API 23 and above the poster layout sets the status bar color directly; on
                // older versions flag 1024, WindowManager's FLAG_FULLSCREEN, hides the status bar
                // instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(-16053493);
                } else {
                    getWindow().addFlags(1024);
                }
            } else {
                AppUtils.setStatusBarColor(this, -16777216);
                setContentView(R.layout.activity_map);
            }
            initViews();
            initBitmaps();
            setupSeekBars();
            // Queues the first preview-clearing message right away, so any preview shown during
            // setup disappears after one second.
            hideHandler.sendEmptyMessageDelayed(1, 1000L);
            initColorList();
            initThumbnailList();
            initRecyclers();
            updateUndoRedoButtons();
            this.myView.setPaintGestureView(myViewLayout);
            try {
                // Default brush: stroke width 12 and preview radius 6, the same half-width rule
                // the size seek bar uses. savedBrushSize is set too, so later restores keep 6. It
                // is guarded separately so a failure here does not close the editor.
                this.myView.setStrokeWidth(12);
                this.myView.prepareDraw();
                MyView myView = this.myView;
                myView.savedBrushSize = 6;
                myView.brushSize = 6;
                myView.updateBrush();
                CircleView circleView = this.circleView;
                circleView.scale = strokeScale;
                circleView.savedBrushSize = 6;
                circleView.brushSize = 6;
                circleView.updateCircle();
            } catch (Exception e) {
            }
            // Removing the window background drops a layer the full-screen layout would cover
            // anyway. Flag 8192, FLAG_SECURE, keeps the editor out of screenshots and screen
            // recordings.
            getWindow().setBackgroundDrawable(null);
            getWindow().addFlags(8192);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            ToastUtils.makeText(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Dropping the static reference releases the source bitmap when the editor is destroyed;
     * another launch must assign sourceBitmap again before initBitmaps can copy it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK. Back is consumed by returning true and closes the
     * editor with the same package-scoped broadcast and exit animation as the close button; all
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        Intent intent = new Intent("finish_doodle_view");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.doodle_out);
        return true;
    }
}
