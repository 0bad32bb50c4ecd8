/*
 * Lets the user adjust one photo with several tools and saves the result as a JPEG. The image
 * lives in the static workBitmap, and every tool reads its input from it and writes its result
 * back. Contrast, saturation, brightness and tone share one slider and four colour matrices; they
 * are previewed as a colour filter on adjustView and baked into a bitmap by ApplyEditTask. Hue,
 * curve, sharpness, highlight/shadow and white balance run as GPUImage filters on gpuImageView and
 * are read back with getBitmapWithFilterApplied, while HSL edits come from hslImageView's
 * adjustedBitmap. Each tab switch first folds the current tool into workBitmap through
 * applyPendingEdit or commitEdit, then loads workBitmap into the next tool after a short delay.
 * sourceBitmap must be set before the activity starts, or onCreate closes it with an error toast.
 */
package com.adjust;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;

import app.adjust.ApplySharpnessRunnable;
import app.adjust.CommitSharpnessRunnable;
import app.adjust.CurveFilter;
import app.adjust.FilterAdjuster;
import app.adjust.HighlightShadowAdjuster;
import app.adjust.HslBlueClickListener;
import app.adjust.HslGreenClickListener;
import app.adjust.HslHueRangeListener;
import app.adjust.HslIndigoClickListener;
import app.adjust.HslLightnessRangeListener;
import app.adjust.HslOrangeClickListener;
import app.adjust.HslPinkClickListener;
import app.adjust.HslPurpleClickListener;
import app.adjust.HslRedClickListener;
import app.adjust.HslSaturationRangeListener;
import app.adjust.HslYellowClickListener;
import app.adjust.HueFilter;
import app.adjust.OnRangeChangedListener;
import app.adjust.SharpnessAdjuster;
import app.adjust.WhiteBalanceAdjuster;
import app.base.view.helper.CollectionViewUtils;
import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;

import image.gpu.android.render.core.filter.HighlightShadowFilter;
import image.gpu.android.render.core.filter.SharpenFilter;
import image.gpu.android.render.core.filter.WhiteBalanceFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The listener and runnable classes from app.adjust are built with this instance, and the static
 * helpers below take the activity as an explicit argument. Both read and write the public fields
 * directly, so the fields act as the shared state between all of these pieces.
 */
public class AdjustPhotoActivity extends AppCompatActivity {

    /**
     * Must be set by whoever opens this activity before onCreate runs. onCreate replaces it with a
     * half-size copy, and onDestroy drops the reference without recycling it.
     */
    public static Bitmap sourceBitmap = null;
    /**
     * The current edited image, shared by every tool. Commits replace it with a new bitmap, tabs
     * load it into the next tool, Done writes it to disk, and onDestroy recycles it. Because it is
     * static, it outlives a single view hierarchy until onDestroy runs.
     */
    public static Bitmap workBitmap = null;
    /**
     * Product of the four per-tool matrices, rebuilt by updateColorFilter. It drives the live
     * preview on adjustView and the bake in ApplyEditTask. It stays null until the first update,
     * and ApplyEditTask then draws without a colour filter.
     */
    public ColorMatrix combinedMatrix;
    /**
     * These four matrices each hold only their own tool's last setting. They are created lazily in
     * updateColorFilter and reset to identity after a successful bake.
     */
    public ColorMatrix contrastMatrix;
    public ColorMatrix saturationMatrix;
    public ColorMatrix brightnessMatrix;
    public ColorMatrix toneMatrix;
    /**
     * One slider serves all four matrix tools. The meaning of its progress depends on which of
     * contrastMode, saturationMode, brightnessMode or toneMode is set, and each tool button
     * converts its stored level back to a progress position.
     */
    public SeekBar adjustSeekBar;
    public SeekBar sharpnessSeekBar;
    public ImageButton hslBlueButton;
    public ImageButton hslGreenButton;
    /**
     * Each tool has an icon, a label and a clickable layout. selectTab swaps the icon drawables
     * and label colours and picks the highlighted tool by comparing against these icon fields.
     */
    public ImageView contrastIcon;
    public TextView contrastText;
    public LinearLayout contrastAdjustButton;
    public ImageView saturationIcon;
    public TextView saturationText;
    public LinearLayout saturationAdjustButton;
    public ImageView brightnessIcon;
    public TextView brightnessText;
    public LinearLayout brightnessAdjustButton;
    public ImageView toneIcon;
    public TextView toneText;
    public LinearLayout toneAdjustButton;
    public ImageView hslIcon;
    public TextView hslText;
    public LinearLayout hslTabButton;
    public ImageView hueIcon;
    public TextView hueText;
    public LinearLayout hueTabButton;
    public ImageView curveIcon;
    public TextView curveText;
    public LinearLayout curveTabButton;
    public ImageView sharpnessIcon;
    public TextView sharpnessText;
    public LinearLayout sharpnessTabButton;
    public LinearLayout sharpnessLayout;
    public LinearLayout brightnessTabButton;
    /**
     * Last progress from sharpnessSeekBar. Both commit paths read it to set the filter strength
     * again before the sharpened image is read back.
     */
    public int sharpnessValue;
    /**
     * The three HSL sliders. Their listeners come from app.adjust, and setHslProgress zeroes all
     * three when the HSL tab opens.
     */
    public RangeSeekBar hslHueSeekBar;
    public RangeSeekBar hslLightnessSeekBar;
    public RangeSeekBar hslSaturationSeekBar;
    /**
     * The adjuster for the active GPU tool. Entering the sharpness, highlight/shadow or
     * white-balance tab replaces it. The hue and curve tabs leave it unchanged, so their sliders
     * never reach it.
     */
    public FilterAdjuster adjustFilter;
    /**
     * Built fresh with hue 0 each time the hue tab opens. The hue and chroma listeners write into
     * its fields and uniforms and then request a render.
     */
    public HueFilter hueFilter;
    public FrameLayout curveLayout;
    /**
     * Edits the curve on a CurveFilter it shares with gpuImageView, so curve changes render
     * straight into the GPU preview.
     */
    public CurveView curveView;
    public LinearLayout brightnessLayout;
    /**
     * Highlight drives the adjuster's primary value and shadow its secondary one. Both are zeroed
     * on entering that tab.
     */
    public SeekBar highlightSeekBar;
    public SeekBar shadowSeekBar;
    public LinearLayout whiteBalanceLayout;
    /**
     * Temperature maps to adjustPrimary and tint to adjustSecondary of the white-balance adjuster.
     * Both are set to 0 in bindViews and again each time the tab opens.
     */
    public StepInRangeSeekBar temperatureSeekBar;
    public StepInRangeSeekBar tintSeekBar;
    public ImageView whiteBalanceIcon;
    public TextView whiteBalanceText;
    public LinearLayout whiteBalanceTabButton;
    /**
     * Control bars, one per tool family. Every tab handler shows its own bar and sets the others
     * GONE, so at most one is visible after a switch completes.
     */
    public View hslBar;
    public View hueBar;
    public RangeSeekBar chromaSeekBar;
    /**
     * Selection markers for the four curve channel buttons. Exactly one is made visible per click.
     */
    public View curveRgbBar;
    public ImageView curveRgbSelected;
    public ImageView curveRedSelected;
    public ImageView curveGreenSelected;
    public ImageView curveBlueSelected;
    public ImageButton curveResetButton;
    /**
     * These are the numbers placed into the matrices. contrastValue and saturationValue are scale
     * factors where 1.0 means no change. brightnessValue and toneValue are offsets added to
     * channels on the 0 to 255 scale, where 0 means no change.
     */
    public float contrastValue = 0.0f;
    public float saturationValue = 0.0f;
    public float brightnessValue = 0.0f;
    public float toneValue = 0.0f;
    /**
     * Each matrix tool button sets one of these flags and clears the other three; all four start
     * false. updateColorFilter and the slider listener act only on the matrix whose flag is on.
     */
    public boolean contrastMode;
    public boolean saturationMode;
    public boolean brightnessMode;
    public boolean toneMode;
    /**
     * Two gradient stops that start as white then red. The second stop is rewritten through
     * colorForHue by the hue slider and when the HSL tab opens, and both the chroma and HSL
     * saturation bars are given this same array.
     */
    public int[] hueGradientColors;
    public RangeSeekBar hueSeekBar;
    /**
     * These hold values on the slider's own scale and survive switches between matrix tools, so
     * reopening a tool puts its slider back where it was. Contrast and saturation mean no change
     * at 100, brightness and tone at 0. ApplyEditTask restores these neutral values after a bake.
     */
    public float contrastLevel = 100.0f;
    public float saturationLevel = 100.0f;
    public float brightnessLevel = 0.0f;
    public float toneLevel = 0.0f;

    /**
     * Hosts every GPU tool: hue, curve, sharpness, highlight/shadow and white balance. Each tab
     * sets a new filter on it and loads workBitmap.
     */
    public GPUImageView gpuImageView;
    /**
     * These are the values of editMode. MODE_ADJUST covers all four matrix tools, which are told
     * apart by the mode flags. MODE_NONE matches no branch in applyPendingEdit or commitEdit, so
     * leaving the start state commits nothing.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ADJUST = 1;
    public static final int MODE_HUE = 2;
    public static final int MODE_CURVE = 3;
    public static final int MODE_SHARPNESS = 4;
    public static final int MODE_BRIGHTNESS = 5;
    public static final int MODE_WHITEBALANCE = 6;
    public static final int MODE_HSL = 7;
    /**
     * The tab handlers change this only inside their delayed runnables. Between a tap and that
     * runnable, it still names the tool being left, and the delay calculations depend on that.
     */
    public int editMode = MODE_NONE;
    /** The last colour matrix bake started; done saves its result once it is ready. */
    public ApplyEditTask applyEditTask;
    public ImageView backButton;
    public FrameLayout curveImageLayout;
    /**
     * Paint for the bake in ApplyEditTask, with anti-aliasing, dithering and bitmap filtering set
     * in bindViews. Each bake replaces its colour filter with the current combinedMatrix.
     */
    public Paint paint;
    /**
     * A mutable copy of the half-size source made in onCreate, recycled in onDestroy.
     */
    public static Bitmap backupBitmap;
    /**
     * Shows the committed workBitmap outside the preview modes. Its getBitmapRect gives the
     * on-screen image bounds used to place adjustView and size gpuImageView.
     */
    public ImageViewTouch mainImageView;
    /**
     * Previews the matrix tools as a colour filter over workBitmap. It is positioned with the rect
     * that mainImageView reports.
     */
    public AdjustImageView adjustView;
    public LinearLayout adjustLayout;
    public ImageView cancelButton;
    public HorizontalScrollView adjustScrollView;
    public ImageView doneButton;
    /**
     * Floating value label shared by every slider. It is made visible on a user drag and faded out
     * by hideValueTask 500 ms after the touch ends.
     */
    public TextView adjustValueText;
    /**
     * Spinner shown while Done saves the file, and also handed to hslImageView when the HSL tab
     * opens.
     */
    public RotateLoading loadingView;
    public View curveRedButton;
    public View curveGreenButton;
    public View curveBlueButton;
    public View curveRgbButton;
    /**
     * Seven gradient stops giving six equal segments for colorForHue. The first and last stops are
     * the same value, so the gradient meets itself at a full turn.
     */
    public static final int[] hueColors = {0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000};
    /**
     * The eight HSL colour-range chips. hideHslButtons sets each image alpha to 0, and the HSL tab
     * then restores the red chip's image.
     */
    public ImageButton hslRedButton;
    public ImageButton hslOrangeButton;
    public ImageButton hslYellowButton;
    public ImageButton hslIndigoButton;
    public ImageButton hslPurpleButton;
    public ImageButton hslPinkButton;
    /**
     * Renders HSL changes. Its adjustedBitmap is copied into workBitmap when the user leaves the
     * HSL tab.
     */
    public HSLView hslImageView;
    /**
     * Allocated in bindViews with room for three floats.
     */
    public float[] hsvBuffer;
    /**
     * Two stops for the HSL hue slider's gradient, filled when the HSL tab opens on a range other
     * than red.
     */
    public int[] hueBarColors = new int[2];
    /**
     * Per-colour-range values keyed by HSLView.colorRange. The map is cleared every time the HSL
     * tab opens, so range settings from a previous visit start over.
     */
    public HashMap<HSLView.colorRange, float[]> hslRangeValues = new HashMap<HSLView.colorRange, float[]>();

    /**
     * Linear interpolation of one channel, rounded to an int. For example, start 255, end 0 and
     * fraction 0.25 give round(-63.75) = -64, and -64 + 255 = 191. Fractions in 0 to 1 keep the
     * result between start and end.
     */
    public final int interpolateChannel(int start, int end, float fraction) {
        return Math.round(fraction * (end - start)) + start;
    }

    // Maps an angle in radians onto the hue gradient
    public static int colorForHue(AdjustPhotoActivity activity, float hueRadians) {
        // The angle is turned into a fraction of a full turn, so π gives 0.5. A negative angle
        // gets one turn added: -π/2 gives -0.25 and then 0.75. Only one turn is added, so an angle
        // at or below -2π stays at or below 0 and falls into the first-stop branch.
        float fraction = (float) (hueRadians / (Math.PI * 2f));
        if (fraction < 0f) {
            fraction += 1f;
        }
        // At the clamps the result is an exact stop. A fraction at or below 0 returns the first
        // stop, and a fraction at or above 1 returns the last. The two stops are equal, so both
        // ends give the same colour.
        if (fraction <= 0f) {
            return hueColors[0];
        }
        if (fraction >= 1f) {
            return hueColors[hueColors.length - 1];
        }

        // Here the fraction is strictly between 0 and 1, so scaledPosition is in (0, 6),
        // startIndex is 0 to 5 and startIndex + 1 stays within the array. For example, 0.75 scales
        // to 4.5, which blends stops 4 and 5 at a local fraction of 0.5.
        float scaledPosition = fraction * (hueColors.length - 1);
        int startIndex = (int) scaledPosition;
        float localFraction = scaledPosition - startIndex;
        int startColor = hueColors[startIndex];
        int endColor = hueColors[startIndex + 1];

        // Alpha, red, green and blue are each interpolated separately between the two stops and
        // then packed back into one ARGB int.
        int alpha = activity.interpolateChannel(Color.alpha(startColor), Color.alpha(endColor), localFraction);
        int red = activity.interpolateChannel(Color.red(startColor), Color.red(endColor), localFraction);
        int green = activity.interpolateChannel(Color.green(startColor), Color.green(endColor), localFraction);
        int blue = activity.interpolateChannel(Color.blue(startColor), Color.blue(endColor), localFraction);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Rebuilds only the matrix of the active tool from its value, then multiplies all four into
     * combinedMatrix. The other tools' matrices keep their earlier settings, so the preview shows
     * all four tools together. Only the on-screen filter of adjustView changes; workBitmap is
     * untouched until ApplyEditTask bakes it.
     */
    public static void updateColorFilter(AdjustPhotoActivity activity) {
        if (activity.combinedMatrix == null) {
            activity.combinedMatrix = new ColorMatrix();
        }
        if (activity.toneMatrix == null) {
            activity.toneMatrix = new ColorMatrix();
        }
        if (activity.brightnessMatrix == null) {
            activity.brightnessMatrix = new ColorMatrix();
        }
        if (activity.saturationMatrix == null) {
            activity.saturationMatrix = new ColorMatrix();
        }
        if (activity.contrastMatrix == null) {
            activity.contrastMatrix = new ColorMatrix();
        }
        // Scales each colour channel by c and adds (1 - c) * 128, which keeps 128 fixed. With c =
        // 1.5 the translate is -64, so 128 maps to 128 and 200 maps to 236. With c = 0.16, the
        // slider's lowest setting, every channel is pulled close to 128.
        if (activity.contrastMode) {
            float translate = (1.0f - activity.contrastValue) * 128.0f;
            activity.contrastMatrix.set(new float[]{
                activity.contrastValue, 0.0f, 0.0f, 0.0f, translate,
                0.0f, activity.contrastValue, 0.0f, 0.0f, translate,
                0.0f, 0.0f, activity.contrastValue, 0.0f, translate,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        } else if (activity.saturationMode) {
            // With Android's setSaturation, 0 gives greyscale and 1 gives the identity matrix. The
            // slider mapping makes 50 progress equal to 1.0.
            activity.saturationMatrix.reset();
            activity.saturationMatrix.setSaturation(activity.saturationValue);
        } else if (activity.brightnessMode) {
            // Adds the same offset to red, green and blue. The slider gives -50 to +50 here, so
            // +20 lifts a channel value of 100 to 120. The colour matrix filter clamps results to
            // 0 to 255.
            activity.brightnessMatrix.reset();
            activity.brightnessMatrix.set(new float[]{
                1.0f, 0.0f, 0.0f, 0.0f, activity.brightnessValue,
                0.0f, 1.0f, 0.0f, 0.0f, activity.brightnessValue,
                0.0f, 0.0f, 1.0f, 0.0f, activity.brightnessValue,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        } else if (activity.toneMode) {
            activity.toneMatrix.reset();
            // A positive tone adds its value to red only. Zero or below takes the other branch,
            // which flips the sign in the toneValue field itself and adds the magnitude to green.
            // A slider tone of -8 therefore adds 8 to green, and 0 gives the identity matrix.
            if (activity.toneValue > 0.0f) {
                activity.toneMatrix.set(new float[]{
                    1.0f, 0.0f, 0.0f, 0.0f, activity.toneValue,
                    0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            } else {
                activity.toneValue = -activity.toneValue;
                activity.toneMatrix.set(new float[]{
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f, activity.toneValue,
                    0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            }
        }
        // Resetting first stops the product from building up over repeated calls. Android's
        // postConcat applies the argument after what is already there, so a pixel goes through
        // tone, then saturation, then brightness, then contrast. Contrast's fixed point of 128
        // therefore acts on values that brightness has already shifted.
        activity.combinedMatrix.reset();
        activity.combinedMatrix.postConcat(activity.toneMatrix);
        activity.combinedMatrix.postConcat(activity.saturationMatrix);
        activity.combinedMatrix.postConcat(activity.brightnessMatrix);
        activity.combinedMatrix.postConcat(activity.contrastMatrix);
        // The live preview is a ColorMatrixColorFilter set on adjustView. It is built new from
        // combinedMatrix on every call.
        activity.adjustView.setColorMatrixColorFilter(new ColorMatrixColorFilter(activity.combinedMatrix));
    }

    /**
     * Commit path used by the four matrix tool buttons. It matches applyPendingEdit but has no
     * MODE_ADJUST branch, so moving between matrix tools never bakes. Their matrices stay separate
     * and are baked together the next time applyPendingEdit runs in MODE_ADJUST.
     */
    public static void commitEdit(AdjustPhotoActivity activity) {
        try {
            // getBitmapWithFilterApplied renders the current filter over the image loaded into
            // gpuImageView and returns a new bitmap. That bitmap becomes workBitmap and is shown
            // in mainImageView. The hue, curve, highlight/shadow and white-balance branches all
            // work this way.
            if (activity.editMode == MODE_HUE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_CURVE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_SHARPNESS) {
                // Sets the sharpen strength again before readback. A value of 8 or more gives
                // value - 7, so 10 gives 3 and 8 gives 1; anything lower gives 1.0. The readback
                // is left to CommitSharpnessRunnable, posted 150 ms after the render request. The
                // 400 ms that tab handlers wait after leaving sharpness is longer than that.
                if (activity.sharpnessValue >= 8) {
                    activity.adjustFilter.adjustPrimary((float) (activity.sharpnessValue - 7));
                } else {
                    activity.adjustFilter.adjustPrimary(1.0f);
                }
                activity.gpuImageView.requestRender();
                activity.getWindow().getDecorView().postDelayed(new CommitSharpnessRunnable(activity), 150);
            } else if (activity.editMode == MODE_BRIGHTNESS) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_WHITEBALANCE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_HSL) {
                // The HSL result is taken from the view as a mutable ARGB_8888 copy. If the view
                // has no adjusted bitmap, or the copy throws or runs out of memory, resultBitmap
                // is still the old workBitmap, so the commit leaves the image unchanged.
                Bitmap hslBitmap = activity.hslImageView.adjustedBitmap;
                Bitmap resultBitmap = workBitmap;
                if (hslBitmap != null) {
                    try {
                        resultBitmap = hslBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                }
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Commit path used by every bottom tab and by Done. In MODE_ADJUST it starts a background bake
     * of combinedMatrix into workBitmap. Callers give the bake 400 ms before they reload
     * workBitmap, and Done waits for the result outright. The other modes behave as in commitEdit,
     * except that sharpness posts ApplySharpnessRunnable instead.
     */
    public static void applyPendingEdit(AdjustPhotoActivity activity) {
        try {
            if (activity.editMode == MODE_ADJUST) {
                // An AsyncTask can run only once, so each commit builds a new task. The field is
                // kept so Done can wait on this exact bake. Its input is whatever workBitmap
                // refers to at this moment.
                activity.applyEditTask = activity.new ApplyEditTask();
                activity.applyEditTask.execute(workBitmap);
            } else if (activity.editMode == MODE_HUE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_CURVE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_SHARPNESS) {
                if (activity.sharpnessValue >= 8) {
                    activity.adjustFilter.adjustPrimary((float) (activity.sharpnessValue - 7));
                } else {
                    activity.adjustFilter.adjustPrimary(1.0f);
                }
                activity.gpuImageView.requestRender();
                activity.getWindow().getDecorView().postDelayed(new ApplySharpnessRunnable(activity), 150);
            } else if (activity.editMode == MODE_BRIGHTNESS) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_WHITEBALANCE) {
                Bitmap resultBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            } else if (activity.editMode == MODE_HSL) {
                Bitmap hslBitmap = activity.hslImageView.adjustedBitmap;
                Bitmap resultBitmap = workBitmap;
                if (hslBitmap != null) {
                    try {
                        resultBitmap = hslBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                }
                workBitmap = resultBitmap;
                if (activity.mainImageView != null) {
                    activity.mainImageView.setImageBitmap(workBitmap);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wires every control. It must run after bindViews because it dereferences the view fields.
     * Each bottom tab follows the same order: commit the current tool, highlight the tab, then
     * after a delay set editMode, load workBitmap into the new tool and show only that tool's view
     * and bar.
     */
    public final void bindListeners() {
        // Leaves without saving. The broadcast action is limited to this app's package by
        // setPackage, then the activity finishes with the exit animation. The cancel button and
        // the back key do the same steps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("finish_adjustphoto_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
                overridePendingTransition(0, R.anim.anim_adjust_out);
            }
        });
        // The delay is worked out before editMode changes, so it describes the tool being left. It
        // is 400 ms after the matrix tools, to let the background bake finish, or after sharpness,
        // to let its 150 ms readback finish; otherwise it is 0. The tab highlight changes at once,
        // while the mode and views change only when the delayed runnable runs.
        hslTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, hslIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows only hslImageView and the HSL bar. The GPU, curve, main and adjust
                        // views are hidden, along with every other control bar. A failure while
                        // switching views is dropped so the delayed runnable still reaches the
                        // bitmap setup below.
                        try {
                            editMode = MODE_HSL;
                            gpuImageView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.VISIBLE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.VISIBLE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                            // The HSL view gets the shared spinner.
                            hslImageView.setHslSpinKitView(loadingView);
                            // Every chip image is hidden and then the red chip's is shown again,
                            // matching the red range selected at the end of the posted runnable.
                            hideHslButtons(AdjustPhotoActivity.this);
                            hslRedButton.setImageAlpha(255);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                        // Queued on hslImageView instead of run inline, so it runs in a later pass
                        // of the main loop, after the visibility changes above. It loads the
                        // current workBitmap.
                        hslImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hslImageView.setBitmap(workBitmap);
                                    // Clearing the saved per-range values and zeroing all three
                                    // sliders makes each visit to HSL start from no change on the
                                    // newly committed image.
                                    hslRangeValues.clear();
                                    setHslProgress(AdjustPhotoActivity.this, 0.0f, 0.0f, 0.0f);
                                    // The gradients are rebuilt only when the view's current range
                                    // is not already red. colorForHue gets fixed angles here: 0.5
                                    // radians falls between stops 0 and 1 at about 0.48, 5.6666665
                                    // between stops 5 and 6 at about 0.41, and 6.25 between stops
                                    // 5 and 6 at about 0.97.
                                    if (hslImageView.getCurrentRange() != HSLView.colorRange.red) {
                                        GradientDrawable rgbProgress = (GradientDrawable) hslHueSeekBar.getProgressDrawable();
                                        hueBarColors[0] = colorForHue(AdjustPhotoActivity.this, 0.5f);
                                        hueBarColors[1] = colorForHue(AdjustPhotoActivity.this, 5.6666665f);
                                        rgbProgress.setColors(hueBarColors);
                                        hslHueSeekBar.setProgressDrawable(rgbProgress);
                                        GradientDrawable saturationProgress = (GradientDrawable) hslSaturationSeekBar.getProgressDrawable();
                                        // hueGradientColors is the same array the chroma bar uses,
                                        // so this write also changes that array's second stop.
                                        hueGradientColors[1] = colorForHue(AdjustPhotoActivity.this, 6.25f);
                                        saturationProgress.setColors(hueGradientColors);
                                        hslSaturationSeekBar.setProgressDrawable(saturationProgress);
                                    }
                                    // The red range is set only after the check above, so that
                                    // comparison sees the range left from the previous visit.
                                    hslImageView.setCurrentRange(HSLView.colorRange.red);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, delay);
            }
        });
        // Every visit gets a new HueFilter starting at hue 0 on the freshly committed workBitmap.
        // The hue slider goes to 0 and chroma to 1.0, the chroma value that the label shows as 0.
        hueTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, hueIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            editMode = MODE_HUE;
                            hueFilter = new HueFilter(0.0f);
                            gpuImageView.setFilter(hueFilter);
                            hueSeekBar.setProgress(0.0f);
                            chromaSeekBar.setProgress(1.0f);
                            gpuImageView.setVisibility(View.VISIBLE);
                            // setImage is queued on gpuImageView, so it runs after the view has
                            // been made visible in this same runnable.
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gpuImageView.setImage(workBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.VISIBLE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // One CurveFilter is shared by gpuImageView and curveView, so dragging the curve changes
        // the GPU preview directly. prepare is queued on curveView. Then 200 ms later the curve is
        // reset and the RGB channel selected, which leaves each visit with a reset curve on the
        // RGB channel.
        curveTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, curveIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_CURVE;
                            gpuImageView.setVisibility(View.VISIBLE);
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gpuImageView.setImage(workBitmap);
                                }
                            });
                            curveView.post(new Runnable() {
                                @Override
                                public void run() {
                                    curveView.prepare();
                                }
                            });
                            CurveFilter curveFilter = new CurveFilter();
                            gpuImageView.setFilter(curveFilter);
                            curveView.setCurveFilter(curveFilter);
                            curveView.setGpuImageView(gpuImageView);
                            curveView.setVisibility(View.VISIBLE);
                            hslImageView.setVisibility(View.GONE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // performClick runs the RGB channel listener below. That sets
                                    // curve mode 0 and shows only the RGB marker.
                                    curveView.reset();
                                    curveRgbButton.performClick();
                                }
                            }, 200);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.VISIBLE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Every visit starts with a new SharpenFilter at 0 strength, wrapped in a
        // SharpnessAdjuster given 0 and 10. The slider listener then sends progress values
        // straight to adjustPrimary.
        sharpnessTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, sharpnessIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_SHARPNESS;
                            SharpenFilter sharpnessFilter = new SharpenFilter(0.0f);
                            adjustFilter = new SharpnessAdjuster(sharpnessFilter, 0.0f, 10.0f);
                            gpuImageView.setFilter(sharpnessFilter);
                            gpuImageView.setVisibility(View.VISIBLE);
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gpuImageView.setImage(workBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Every visit creates a HighlightShadowFilter built with 0 and 1 and a
        // HighlightShadowAdjuster given 0 and 10. Both sliders are zeroed so their positions match
        // the new filter.
        brightnessTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_BRIGHTNESS;
                            HighlightShadowFilter brightnessFilter = new HighlightShadowFilter(0.0f, 1.0f);
                            adjustFilter = new HighlightShadowAdjuster(brightnessFilter, 0.0f, 10.0f);
                            highlightSeekBar.setProgress(0);
                            shadowSeekBar.setProgress(0);
                            gpuImageView.setFilter(brightnessFilter);
                            gpuImageView.setVisibility(View.VISIBLE);
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gpuImageView.setImage(workBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.VISIBLE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Every visit creates a WhiteBalanceFilter built with 5000 and 0 and a
        // WhiteBalanceAdjuster given -5 and 5. The temperature and tint bars are zeroed once the
        // layout is shown.
        whiteBalanceTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPendingEdit(AdjustPhotoActivity.this);
                long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, whiteBalanceIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_WHITEBALANCE;
                            WhiteBalanceFilter whiteBalanceFilter = new WhiteBalanceFilter(5000.0f, 0.0f);
                            adjustFilter = new WhiteBalanceAdjuster(whiteBalanceFilter, -5.0f, 5.0f);
                            gpuImageView.setFilter(whiteBalanceFilter);
                            gpuImageView.setVisibility(View.VISIBLE);
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gpuImageView.setImage(workBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            adjustLayout.setVisibility(View.GONE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.VISIBLE);
                            temperatureSeekBar.setProgress(0.0f);
                            tintSeekBar.setProgress(0.0f);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Same steps as the back button: broadcast, finish and exit animation. Nothing is saved.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("finish_adjustphoto_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
                overridePendingTransition(0, R.anim.anim_adjust_out);
            }
        });
        // Saves and closes. It commits the current tool, waits the same delay as a tab switch,
        // shows the spinner, and writes on a worker thread. The activity finishes on the UI thread
        // only after that thread is done. Because the write comes before finish, onDestroy cannot
        // recycle workBitmap in the middle of the save.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    applyPendingEdit(AdjustPhotoActivity.this);
                    long delay = (editMode == MODE_ADJUST || editMode == MODE_SHARPNESS) ? 400 : 0;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadingView.start();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The output file sits in the app's private files
                                        // directory under a fixed name, so each save overwrites
                                        // the previous one.
                                        File file = new File(getFilesDir(), "adjust.jpg");
                                        // The colour matrix tools bake in the background, which
                                        // can outlast the delay: their result is waited for.
                                        Bitmap saved = editMode == MODE_ADJUST ? applyEditTask.get() : null;
                                        // If the bake returned null, because its input was missing
                                        // or recycled or drawing failed, the current workBitmap is
                                        // saved instead. Outside MODE_ADJUST the commit above has
                                        // already updated workBitmap, or for sharpness its 150 ms
                                        // runnable has had the 400 ms delay to do so.
                                        if (saved == null) {
                                            saved = workBitmap;
                                        }
                                        FileOutputStream out = new FileOutputStream(file);
                                        // The image is saved as JPEG at quality 100. The path goes
                                        // into the default shared preferences under
                                        // "adjust_result_file_path" only after compress returns,
                                        // so a failed compress writes no path.
                                        saved.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        PreferenceManager.getDefaultSharedPreferences(AdjustPhotoActivity.this).edit().putString("adjust_result_file_path", file.getAbsolutePath()).apply();
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                        // ignore file write exception
                                    }
                                    // Runs even when the write failed, because that exception was
                                    // dropped, so the activity always hides the spinner,
                                    // broadcasts the finish action and closes.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                                loadingView.stop();
                                            }
                                            Intent intent = new Intent("finish_adjustphoto_view");
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                            finish();
                                            overridePendingTransition(0, R.anim.anim_adjust_out);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }, delay);
                } catch (Exception e) {
                    // ignore UI update exception
                }
            }
        });
        // Only user drags are handled. When a tool button calls setProgress, it computes the
        // tool's value itself. The progress mapping differs for each mode, and the next comments
        // trace it.
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the label if it is hidden and cancels any pending fade, so a new drag
                    // keeps the label visible.
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf(progress));
                    if (contrastMode) {
                        // Contrast level is twice the progress, with a floor of 16 for progress 8
                        // or lower. The value is level / 100, so progress 50 gives 1.0 (no
                        // change), 75 gives 1.5 and 3 gives 0.16.
                        if (progress <= 8) {
                            contrastLevel = 16.0f;
                        } else {
                            contrastLevel = progress * 2.0f;
                        }
                        contrastValue = (float) (contrastLevel * 1f / 100.0);
                    } else if (saturationMode) {
                        // Saturation uses the same doubling without a floor. Progress 25 gives
                        // level 50 and value 0.5; progress 0 gives 0, which is greyscale.
                        saturationLevel = progress * 2.0f;
                        saturationValue = 1f * saturationLevel / 100;
                    } else if (brightnessMode) {
                        // Brightness centres on progress 50: 70 gives +20, 30 gives -20.
                        brightnessLevel = progress - 50;
                        brightnessValue = 1f * brightnessLevel;
                    } else if (toneMode) {
                        // Tone is progress * 0.4 - 20, so progress 50 gives 0, 75 gives +10 (added
                        // to red) and 25 gives -10 (added to green).
                        toneLevel = progress * 0.40f - 20;
                        toneValue = toneLevel;
                    }
                    updateColorFilter(AdjustPhotoActivity.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (adjustValueText != null) {
                    // The label fades 500 ms after the finger lifts. A new drag before then
                    // cancels the fade through removeCallbacks.
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        // Uses commitEdit, not applyPendingEdit, so moving between matrix tools keeps the other
        // tools' matrices without baking. The 400 ms wait applies only when leaving sharpness.
        // adjustView is laid over the rect mainImageView reports, so the preview lines up with the
        // image shown.
        contrastAdjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitEdit(AdjustPhotoActivity.this);
                long delay = editMode == MODE_SHARPNESS ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, contrastIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_ADJUST;
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setBitmap(workBitmap, mainImageView.getBitmapRect());
                            gpuImageView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            contrastMode = true;
                            saturationMode = false;
                            brightnessMode = false;
                            toneMode = false;
                            adjustSeekBar.setVisibility(View.VISIBLE);
                            // Slider position is level / 2, the inverse of the drag mapping. Level
                            // 100 gives 50, and the floor level 16 gives 8.
                            adjustSeekBar.setProgress(Math.round((1f * contrastLevel / 200) * 100));
                            contrastValue = (float) (contrastLevel * 1f / 100.0);
                            updateColorFilter(AdjustPhotoActivity.this);
                            adjustLayout.setVisibility(View.VISIBLE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Same switch as contrast, with saturationMode on. Level 100 puts the slider at 50, and
        // the value 1.0 means no change.
        saturationAdjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitEdit(AdjustPhotoActivity.this);
                long delay = editMode == MODE_SHARPNESS ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, saturationIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_ADJUST;
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setBitmap(workBitmap, mainImageView.getBitmapRect());
                            gpuImageView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = true;
                            brightnessMode = false;
                            toneMode = false;
                            adjustSeekBar.setVisibility(View.VISIBLE);
                            // The slider is put back from the saved level, level / 2, and the
                            // value is level / 100, so a level of 60 gives slider 30 and value
                            // 0.6.
                            adjustSeekBar.setProgress(Math.round((1f * saturationLevel / 200) * 100));
                            saturationValue = 1f * saturationLevel / 100;
                            updateColorFilter(AdjustPhotoActivity.this);
                            adjustLayout.setVisibility(View.VISIBLE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Same switch as contrast, with brightnessMode on.
        brightnessAdjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitEdit(AdjustPhotoActivity.this);
                long delay = editMode == MODE_SHARPNESS ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, brightnessIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_ADJUST;
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setBitmap(workBitmap, mainImageView.getBitmapRect());
                            gpuImageView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = false;
                            brightnessMode = true;
                            toneMode = false;
                            adjustSeekBar.setVisibility(View.VISIBLE);
                            // Slider position is level + 50, so a saved +20 puts it at 70.
                            adjustSeekBar.setProgress(Math.round((((1f * brightnessLevel) + 50) / 100) * 100));
                            brightnessValue = 1f * brightnessLevel;
                            updateColorFilter(AdjustPhotoActivity.this);
                            adjustLayout.setVisibility(View.VISIBLE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Same switch as contrast, with toneMode on.
        toneAdjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitEdit(AdjustPhotoActivity.this);
                long delay = editMode == MODE_SHARPNESS ? 400 : 0;
                selectTab(AdjustPhotoActivity.this, toneIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            editMode = MODE_ADJUST;
                            mainImageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setBitmap(workBitmap, mainImageView.getBitmapRect());
                            gpuImageView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = false;
                            brightnessMode = false;
                            toneMode = true;
                            adjustSeekBar.setVisibility(View.VISIBLE);
                            // Slider position is (level + 20) / 0.4, so a saved +10 gives 75 and 0
                            // gives 50.
                            adjustSeekBar.setProgress(Math.round((toneLevel + 20) / 0.40f));
                            toneValue = toneLevel;
                            updateColorFilter(AdjustPhotoActivity.this);
                            adjustLayout.setVisibility(View.VISIBLE);
                            hueBar.setVisibility(View.GONE);
                            curveRgbBar.setVisibility(View.GONE);
                            hslBar.setVisibility(View.GONE);
                            sharpnessLayout.setVisibility(View.GONE);
                            brightnessLayout.setVisibility(View.GONE);
                            whiteBalanceLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // ignore UI update exception
                        }
                    }
                }, delay);
            }
        });
        // Only the label depends on isFromUser; the filter and the chroma gradient follow every
        // change. The label is the value divided by 3.6 and truncated, so 180 shows 50. The
        // uniform gets the value modulo 360 converted to radians, so 450 becomes π/2.
        hueSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf((int) (leftValue / 3.6f)));
                }
                GradientDrawable saturationProgress = (GradientDrawable) chromaSeekBar.getProgressDrawable();
                // The gradient angle is minus the value divided by 60. A value of 90 gives -1.5,
                // which colorForHue wraps to a fraction of about 0.76, between stops 4 and 5.
                hueGradientColors[1] = colorForHue(AdjustPhotoActivity.this, -leftValue / 60f);
                saturationProgress.setColors(hueGradientColors);
                chromaSeekBar.setProgressDrawable(saturationProgress);
                hueFilter.hue = leftValue;
                hueFilter.setFloat(hueFilter.hueLocation, leftValue % 360f * 3.1415927f / 180f);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (adjustValueText != null) {
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        // Chroma goes straight into the filter's uniform. The label shows (value - 1) * 100
        // truncated, so 1.0 shows 0, 1.5 shows 50 and 0.5 shows -50.
        chromaSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf((int) ((1f * leftValue - 1) * 100)));
                }
                hueFilter.chroma = leftValue;
                hueFilter.setFloat(hueFilter.chromaLocation, leftValue);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (adjustValueText != null) {
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        // The four channel buttons set the curve mode (RGB 0, red 1, green 2, blue 3) and show
        // only their own marker.
        curveRgbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.setCurrentMode(0);
                curveRgbSelected.setVisibility(View.VISIBLE);
                curveRedSelected.setVisibility(View.INVISIBLE);
                curveGreenSelected.setVisibility(View.INVISIBLE);
                curveBlueSelected.setVisibility(View.INVISIBLE);
            }
        });
        curveRedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.setCurrentMode(1);
                curveRgbSelected.setVisibility(View.INVISIBLE);
                curveRedSelected.setVisibility(View.VISIBLE);
                curveGreenSelected.setVisibility(View.INVISIBLE);
                curveBlueSelected.setVisibility(View.INVISIBLE);
            }
        });
        curveGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.setCurrentMode(2);
                curveRgbSelected.setVisibility(View.INVISIBLE);
                curveRedSelected.setVisibility(View.INVISIBLE);
                curveGreenSelected.setVisibility(View.VISIBLE);
                curveBlueSelected.setVisibility(View.INVISIBLE);
            }
        });
        curveBlueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.setCurrentMode(3);
                curveRgbSelected.setVisibility(View.INVISIBLE);
                curveRedSelected.setVisibility(View.INVISIBLE);
                curveGreenSelected.setVisibility(View.INVISIBLE);
                curveBlueSelected.setVisibility(View.VISIBLE);
            }
        });
        // Resets the curve, then reselects the RGB channel through its button so the mode and
        // markers match.
        curveResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curveView.reset();
                curveRgbButton.performClick();
            }
        });
        // The label shows ten times the progress. The raw progress is stored for the commit paths
        // and also sent to adjustPrimary, and each change requests a render.
        sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf(progress * 10));
                    sharpnessValue = progress;
                    adjustFilter.adjustPrimary((float) progress);
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (adjustValueText != null) {
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        // Highlight and shadow show no value label. They drive the adjuster's primary and
        // secondary values directly, and each change requests a render.
        highlightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    adjustFilter.adjustPrimary((float) progress);
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    adjustFilter.adjustSecondary((float) progress);
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Temperature drives adjustPrimary and tint adjustSecondary. The filter follows every
        // change, whether or not it comes from the user; the label shows the value truncated to an
        // int.
        temperatureSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf((int) leftValue));
                }
                adjustFilter.adjustPrimary(leftValue);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (adjustValueText != null) {
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        tintSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
                        adjustValueText.removeCallbacks(hideValueTask);
                        adjustValueText.setVisibility(View.VISIBLE);
                    }
                    adjustValueText.setText(String.valueOf((int) leftValue));
                }
                adjustFilter.adjustSecondary(leftValue);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (adjustValueText != null) {
                    adjustValueText.postDelayed(hideValueTask, 500);
                }
            }
        });
        // When the preference is true, 300 ms after setup the hue tab is clicked through its own
        // handler and the tool strip scrolls so that tab is at its left edge. It defaults to
        // false.
        boolean shouldShowHueTab = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_show_hue_tab", false);
        if (shouldShowHueTab) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hueTabButton.performClick();
                    adjustScrollView.smoothScrollTo(hueTabButton.getLeft(), 0);
                }
            }, 300);
        }
    }

    /**
     * Finds the views in whichever layout onCreate chose. If a layout lacks one of these ids, the
     * first call on that field throws, and onCreate's catch closes the activity with an error
     * toast.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.back_btn);
        mainImageView = findViewById(R.id.main_image);
        adjustView = findViewById(R.id.adjust_view);
        gpuImageView = findViewById(R.id.gpuimage_view);
        // CENTER_INSIDE fits the whole image inside the GPU view without cropping.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        curveImageLayout = findViewById(R.id.curve_layout);
        curveView = findViewById(R.id.curveimage_view);
        hslImageView = findViewById(R.id.hslimage_view);
        hslTabButton = findViewById(R.id.hsl_button);
        hueTabButton = findViewById(R.id.hue_button);
        curveTabButton = findViewById(R.id.curve_button);
        sharpnessTabButton = findViewById(R.id.sharpness_button);
        brightnessTabButton = findViewById(R.id.brightness_button);
        whiteBalanceTabButton = findViewById(R.id.white_balance_button);
        cancelButton = findViewById(R.id.cancelBtn);
        doneButton = findViewById(R.id.doneBtn);
        adjustLayout = findViewById(R.id.adjust_layout);
        adjustScrollView = findViewById(R.id.adjust_content);
        contrastAdjustButton = findViewById(R.id.adjust_contrast);
        saturationAdjustButton = findViewById(R.id.adjust_saturation);
        brightnessAdjustButton = findViewById(R.id.adjust_brightness);
        toneAdjustButton = findViewById(R.id.adjust_tone);
        contrastIcon = findViewById(R.id.contrast_image);
        saturationIcon = findViewById(R.id.saturation_image);
        brightnessIcon = findViewById(R.id.brightness_image);
        toneIcon = findViewById(R.id.tone_image);
        hslIcon = findViewById(R.id.hsl_image);
        hueIcon = findViewById(R.id.hue_image);
        curveIcon = findViewById(R.id.curve_image);
        sharpnessIcon = findViewById(R.id.sharpness_image);
        whiteBalanceIcon = findViewById(R.id.white_balance_image);
        contrastText = findViewById(R.id.contrast_text);
        saturationText = findViewById(R.id.saturation_text);
        brightnessText = findViewById(R.id.brightness_text);
        toneText = findViewById(R.id.tone_text);
        hslText = findViewById(R.id.hsl_text);
        hueText = findViewById(R.id.hue_text);
        curveText = findViewById(R.id.curve_text);
        sharpnessText = findViewById(R.id.sharpness_text);
        whiteBalanceText = findViewById(R.id.white_balance_text);
        adjustSeekBar = findViewById(R.id.adjust_seekbar);
        loadingView = findViewById(R.id.loading_image);
        adjustValueText = findViewById(R.id.adjust_value_text);
        // The bake Paint smooths edges, dithers and filters the bitmap when drawing. Only
        // ApplyEditTask uses it.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        hueBar = (LinearLayout) findViewById(R.id.hue_bar);
        hueSeekBar = findViewById(R.id.hue_seekBar);
        chromaSeekBar = findViewById(R.id.chroma_seekBar);
        hueGradientColors = new int[]{Color.WHITE, Color.RED};
        curveRgbBar = findViewById(R.id.curve_rgb_bar);
        curveRgbButton = findViewById(R.id.curve_bar_rgb);
        curveRgbSelected = findViewById(R.id.curve_bar_rgb_selected);
        curveRedButton = findViewById(R.id.curve_bar_red);
        curveRedSelected = findViewById(R.id.curve_bar_red_selected);
        curveGreenButton = findViewById(R.id.curve_bar_green);
        curveGreenSelected = findViewById(R.id.curve_bar_green_selected);
        curveBlueButton = findViewById(R.id.curve_bar_blue);
        curveBlueSelected = findViewById(R.id.curve_bar_blue_selected);
        curveResetButton = findViewById(R.id.curve_bar_resetBtn);
        sharpnessLayout = findViewById(R.id.sharpness_layout);
        sharpnessSeekBar = findViewById(R.id.sharpness_seekBar);
        brightnessLayout = findViewById(R.id.brightness_layout);
        highlightSeekBar = findViewById(R.id.highlight_seekBar);
        shadowSeekBar = findViewById(R.id.shadow_seekBar);
        whiteBalanceLayout = findViewById(R.id.white_balance_bar);
        temperatureSeekBar = findViewById(R.id.temperature_seekBar);
        tintSeekBar = findViewById(R.id.tint_seekBar);
        // The white-balance bars are set to 0 here and again on every visit to that tab.
        temperatureSeekBar.setProgress(0.0f);
        tintSeekBar.setProgress(0.0f);
        hslBar = findViewById(R.id.hsl_bar);
        hslHueSeekBar = findViewById(R.id.hsl_control_hue_seekBar);
        hslSaturationSeekBar = findViewById(R.id.hsl_control_saturation_seekBar);
        hslLightnessSeekBar = findViewById(R.id.hsl_control_lightness_seekBar);
        hslRedButton = findViewById(R.id.hsl_choose_red);
        hslOrangeButton = findViewById(R.id.hsl_choose_orange);
        hslYellowButton = findViewById(R.id.hsl_choose_yellow);
        hslGreenButton = findViewById(R.id.hsl_choose_green);
        hslBlueButton = findViewById(R.id.hsl_choose_blue);
        hslIndigoButton = findViewById(R.id.hsl_choose_indigo);
        hslPurpleButton = findViewById(R.id.hsl_choose_purple);
        hslPinkButton = findViewById(R.id.hsl_choose_pink);
        hueGradientColors = new int[]{Color.WHITE, Color.RED};
        hsvBuffer = new float[3];
        // Each chip listener gets this activity and works through its public fields.
        hslRedButton.setOnClickListener(new HslRedClickListener(this));
        hslOrangeButton.setOnClickListener(new HslOrangeClickListener(this));
        hslYellowButton.setOnClickListener(new HslYellowClickListener(this));
        hslGreenButton.setOnClickListener(new HslGreenClickListener(this));
        hslBlueButton.setOnClickListener(new HslBlueClickListener(this));
        hslIndigoButton.setOnClickListener(new HslIndigoClickListener(this));
        hslPurpleButton.setOnClickListener(new HslPurpleClickListener(this));
        hslPinkButton.setOnClickListener(new HslPinkClickListener(this));
        hslHueSeekBar.setProgress(0.0f);
        hslHueSeekBar.setOnRangeChangedListener(new HslHueRangeListener(this));
        hslSaturationSeekBar.setProgress(0.0f);
        hslSaturationSeekBar.setOnRangeChangedListener(new HslSaturationRangeListener(this));
        hslLightnessSeekBar.setProgress(0.0f);
        hslLightnessSeekBar.setOnRangeChangedListener(new HslLightnessRangeListener(this));
        // The curve area is sized to the screen height minus 175 dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) curveImageLayout.getLayoutParams();
        params.height = AppUtils.getScreenHeight() - DimenUtils.dpToPx(175f);
        curveImageLayout.setLayoutParams(params);
    }

    /**
     * setContentView has to run before bindViews, which looks up views in the chosen layout. Any
     * exception or out-of-memory error during setup ends in the catches below, which finish the
     * activity with an error toast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout and window colours depend on the package name. The isCutBgPackage branch,
            // the branch comparing against AppUtils.resolvePackageName, and the default branch set
            // the status bar colour through AppUtils. The isPosterPackage branch sets a colour
            // directly on API 23 and above and uses fullscreen below that.
            if (AppUtils.isCutBgPackage(getPackageName())) {
                AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));
                setContentView(R.layout.activity_adjust_photo_for_cutbg);
            } else if (AppUtils.isPosterPackage(getPackageName())) {
                setContentView(R.layout.activity_adjust_photo_for_poster);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xff0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (getPackageName().equals(AppUtils.resolvePackageName(""))) {
                AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));
                setContentView(R.layout.activity_adjust_photo_for_cuji);
            } else {
                AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));
                setContentView(R.layout.activity_adjust_photo);
            }
            bindViews();
            bindListeners();
            if (sourceBitmap != null) {
                // Halves each side with integer division, so a 1001 by 801 source becomes 500 by
                // 400. A side of 1 pixel would become 0, which Bitmap creation rejects with an
                // exception caught below. backupBitmap and workBitmap are separate mutable copies,
                // so edits never write into sourceBitmap.
                Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, true);
                sourceBitmap = bitmap;
                backupBitmap = bitmap.copy(bitmap.getConfig(), true);
                workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                mainImageView.setImageBitmap(workBitmap);
                // The image is fitted to the screen and zoom is turned off. That keeps the rect
                // from getBitmapRect, used to place adjustView and size gpuImageView, matching
                // what is on screen.
                mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                mainImageView.setScaleEnabled(false);
                // After 300 ms the image rect is expected to be laid out, and the setup stops if
                // it is still null. gpuImageView is then sized to the rect, rounded to whole
                // pixels, so the GPU preview covers the same area as the displayed image.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (workBitmap == null || mainImageView.getBitmapRect() == null) {
                                return;
                            }
                            mainImageView.setVisibility(View.VISIBLE);
                            adjustView.setBitmap(workBitmap, mainImageView.getBitmapRect());
                            adjustView.setVisibility(View.GONE);
                            gpuImageView.setVisibility(View.VISIBLE);
                            curveView.setVisibility(View.GONE);
                            hslImageView.setVisibility(View.GONE);
                            gpuImageView.setImage(workBitmap);
                            RectF preRect = mainImageView.getBitmapRect();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
                            params.width = Math.round(preRect.width());
                            params.height = Math.round(preRect.height());
                            gpuImageView.setLayoutParams(params);
                            gpuImageView.setImage(workBitmap);
                        } catch (Exception e) {
                            // ignore bitmap setup exception
                        }
                    }
                }, 300);
            } else {
                // Without a source bitmap the activity closes and shows the error toast.
                finish();
                ToastUtils.makeText(this, getResources().getText(R.string.error), 0).show();
            }
            // With no window background, only the layout draws. FLAG_SECURE makes Android treat
            // the window as secure, keeping its content out of screenshots and off non-secure
            // displays.
            getWindow().setBackgroundDrawable(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            finish();
            ToastUtils.makeText(this, getResources().getText(R.string.error), 0).show();
        } catch (OutOfMemoryError error) {
            finish();
            ToastUtils.makeText(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * The bitmaps are static, so they would outlive the activity if not released here. The source
     * reference is dropped, the main image view lets go of its drawable, and the backup and work
     * bitmaps are recycled unless already recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        if (mainImageView != null) {
            Drawable drawable = mainImageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            mainImageView.setImageDrawable(null);
            mainImageView = null;
        }
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
            workBitmap = null;
        }
    }

    /**
     * The back key takes the same exit as the back button and returns true so the event goes no
     * further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("finish_adjustphoto_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.anim_adjust_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts a 500 ms fade and sets the label GONE. The slider listeners test for GONE to decide
     * whether to show it again and cancel this task.
     */
    public Runnable hideValueTask = new Runnable() {
        @Override
        public void run() {
            try {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(500);
                adjustValueText.startAnimation(anim);
                adjustValueText.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each slider is set only if it has been bound, so this can be called with any subset present.
     */
    public static void setHslProgress(AdjustPhotoActivity activity, float hue, float saturation, float lightness) {
        if (activity.hslHueSeekBar != null) {
            activity.hslHueSeekBar.setProgress(hue);
        }
        if (activity.hslSaturationSeekBar != null) {
            activity.hslSaturationSeekBar.setProgress(saturation);
        }
        if (activity.hslLightnessSeekBar != null) {
            activity.hslLightnessSeekBar.setProgress(lightness);
        }
    }

    /**
     * Every icon and label is first set to the unselected state. Then the view passed in is
     * compared by identity with the nine icon fields, and only the match is highlighted, so a view
     * matching none leaves all unselected. The isPosterPackage and isArtCamPackage branches also
     * tint the icons, accent on the chosen one and white on the rest. The saturation icon gets a
     * drawable swap instead of a tint.
     */
    public static void selectTab(AdjustPhotoActivity activity, View tabButton) {
        activity.contrastIcon.setImageResource(R.drawable.ic_contrast_icon);
        activity.contrastText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
        activity.saturationText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.brightnessIcon.setImageResource(R.drawable.ic_brightness_icon);
        activity.brightnessText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.toneIcon.setImageResource(R.drawable.ic_tone_icon);
        activity.toneText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.hslIcon.setImageResource(R.drawable.ic_hsl_icon);
        activity.hslText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.hueIcon.setImageResource(R.drawable.ic_hue_icon);
        activity.hueText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.curveIcon.setImageResource(R.drawable.ic_curve_icon);
        activity.curveText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.sharpnessIcon.setImageResource(R.drawable.ic_sharpness_icon);
        activity.sharpnessText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        activity.whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance_icon);
        activity.whiteBalanceText.setTextColor(activity.getResources().getColor(R.color.white_text_color));
        if (tabButton == activity.contrastIcon) {
            activity.contrastIcon.setImageResource(R.drawable.ic_contrast_select_icon);
            activity.contrastText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.saturationIcon) {
            activity.saturationIcon.setImageResource(R.drawable.ic_saturation_select_icon);
            activity.saturationText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.poster_ic_saturation_select_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.art_ic_saturation_select_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.brightnessIcon) {
            activity.brightnessIcon.setImageResource(R.drawable.ic_brightness_select_icon);
            activity.brightnessText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.toneIcon) {
            activity.toneIcon.setImageResource(R.drawable.ic_tone_select_icon);
            activity.toneText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.hslIcon) {
            activity.hslIcon.setImageResource(R.drawable.ic_hsl_select_icon);
            activity.hslText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.hueIcon) {
            activity.hueIcon.setImageResource(R.drawable.ic_hue_select_icon);
            activity.hueText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.curveIcon) {
            activity.curveIcon.setImageResource(R.drawable.ic_curve_select_icon);
            activity.curveText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.sharpnessIcon) {
            activity.sharpnessIcon.setImageResource(R.drawable.ic_sharpness_select_icon);
            activity.sharpnessText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.whiteBalanceIcon);
            }
        } else if (tabButton == activity.whiteBalanceIcon) {
            activity.whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance_select_icon);
            activity.whiteBalanceText.setTextColor(activity.getResources().getColor(R.color.accent_color));
            if (AppUtils.isPosterPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.poster_maker_accent_color, activity.whiteBalanceIcon);
            } else if (AppUtils.isArtCamPackage(activity.getPackageName())) {
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.contrastIcon);
                activity.saturationIcon.setImageResource(R.drawable.ic_saturation_icon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.brightnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.toneIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hslIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.hueIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.curveIcon);
                CollectionViewUtils.tintImage(activity, R.color.text_color_white, activity.sharpnessIcon);
                CollectionViewUtils.tintImage(activity, R.color.art_cam_editor_accent_color, activity.whiteBalanceIcon);
            }
        }
    }

    /**
     * Only each chip's image alpha is changed, which is the drawable's alpha, so the buttons stay
     * laid out and clickable.
     */
    public static void hideHslButtons(AdjustPhotoActivity activity) {
        activity.hslRedButton.setImageAlpha(0);
        activity.hslOrangeButton.setImageAlpha(0);
        activity.hslYellowButton.setImageAlpha(0);
        activity.hslGreenButton.setImageAlpha(0);
        activity.hslBlueButton.setImageAlpha(0);
        activity.hslIndigoButton.setImageAlpha(0);
        activity.hslPurpleButton.setImageAlpha(0);
        activity.hslPinkButton.setImageAlpha(0);
    }

    /**
     * Bakes combinedMatrix into a new bitmap off the main thread, then on the main thread stores
     * it as workBitmap. Done's get() returns the doInBackground result directly, which can be
     * before onPostExecute has run.
     */
    public final class ApplyEditTask extends AsyncTask<Bitmap, Object, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Bitmap... sourceBitmaps) {
            try {
                // The input is the workBitmap passed to execute. A null or recycled input gives
                // null, and so does any exception while drawing.
                Bitmap input = sourceBitmaps[0];
                if (input != null && !input.isRecycled()) {
                    // The result has the input's size but uses ARGB_4444, which stores 4 bits per
                    // channel. The copy in onPostExecute keeps this config because it copies with
                    // the result's own getConfig.
                    Bitmap resultBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(resultBitmap);
                    // The Paint's filter is set from combinedMatrix whenever that matrix exists,
                    // so every tool's setting is baked in a single draw.
                    if (combinedMatrix != null) {
                        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
                    }
                    // Source and destination rects are both the full input size, so the draw is
                    // 1:1 with no scaling.
                    canvas.drawBitmap(input, new Rect(0, 0, input.getWidth(), input.getHeight()), new Rect(0, 0, input.getWidth(), input.getHeight()), paint);
                    return resultBitmap;
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            super.onPostExecute(resultBitmap);
            if (resultBitmap != null) {
                // workBitmap becomes a mutable copy of the bake.
                workBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
                // The edit is in workBitmap now: the four tools start again from no change.
                contrastLevel = saturationLevel = 100.0f;
                brightnessLevel = toneLevel = 0.0f;
                // Resetting all five matrices matches the levels just reset, so the next matrix
                // tool starts from identity on the already baked image and the edit is not applied
                // twice.
                for (ColorMatrix matrix : new ColorMatrix[]{contrastMatrix, saturationMatrix, brightnessMatrix, toneMatrix, combinedMatrix}) {
                    if (matrix != null) {
                        matrix.reset();
                    }
                }
                if (mainImageView != null) {
                    mainImageView.setImageBitmap(workBitmap);
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onCancelled(final Bitmap result) {
            super.onCancelled(result);
        }
    }
}
