/*
 * Lets the user rotate, skew, mirror and crop a bitmap handed in through the static sourceBitmap
 * field, then saves the result to the app's files directory. onCreate binds the views, wires the
 * listeners and copies the source. After a delay it measures where the fitted bitmap sits on
 * screen and hands the working copy to the skew view. editMode decides how the single seek bar is
 * read, and widthText and heightText hold the output size that the ratio presets and the size
 * dialog write and the save task reads. Commit runs CropSaveTask; a successful save, back and exit
 * all send finish_croprotate_view and close.
 */
package com.bramerel.cropandrotate;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import app.base.common.AppUtils;
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.support.core.utils.KeyboardUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CropAndRotateActivity extends AppCompatActivity {
    /**
     * Input handed in from outside before the activity starts. onCreate closes with an error toast
     * when it is null, and onDestroy clears it, so every launch needs it set again. The edits work
     * on copies made in onCreate.
     */
    public static Bitmap sourceBitmap;
    /**
     * Replaced in bindViews by a color resource chosen by the AppUtils package checks. It marks
     * the selected ratio's label and, in one package, tints the selected tool or ratio icon.
     */
    public int accentColor = -542411;
    /**
     * True while the original-ratio option is selected, which is also the starting value; every
     * fixed preset sets it false. CropSaveTask reads it to decide whether the output keeps the
     * crop rectangle's own shape or is scaled to exactly the width and height labels. The
     * custom-size dialog leaves it unchanged.
     */
    public boolean customRatioActive = true;
    /**
     * Set true when the size dialog accepts a size and false when it rejects one above 5000. The
     * dialog's dismiss handler reapplies the aspect ratio from widthText and heightText only while
     * it is true. Presets and the No button do not reset it, so after one accepted size every
     * later dismissal reapplies whatever the two labels hold at that moment.
     */
    public boolean customSizeApplied;
    public LinearLayout customSizeLayout;
    /**
     * Working bitmap that rotate, mirror and the mode switches rebuild from the skew view's
     * current output and load back into it. It is passed to CropSaveTask, but the saved image
     * comes from rendering imageLayout in onPreExecute.
     */
    public Bitmap editedBitmap;
    // 0 = rotate, 1 = skew X, 2 = skew Y
    public int editMode = 0;
    public ImageView exitButton;
    /**
     * On-screen rectangle of the fitted bitmap inside mainImage, read again 300 ms after onCreate.
     * It sizes the skew view and the cover view, is passed to every setAspectRatio call, and its
     * shape picks the faster zoom while rotating.
     */
    public RectF bitmapRect;
    public ImageView  rotateCcwButton, skewXButton, rotateButton, skewYButton, mirrorButton, cropCustomImage, crop11Image, crop45Image, crop43Image, crop21Image, crop23Image, cropCoverImage, crop169Image, crop916Image, crop34Image, crop32Image;
    public ImageSkewView skewView;
    /**
     * Most recent save task. The commit button cancels and replaces it, onStop cancels it, and
     * CropSaveTask.onCancelled compares itself against it.
     */
    public CropSaveTask cropTask;
    /**
     * Result of the last save, kept as a field so onDestroy can recycle it.
     */
    public Bitmap croppedBitmap;
    public LinearLayout cropCustomLayout, crop11Layout, crop45Layout, crop43Layout, crop21Layout, crop23Layout, cropCoverLayout, crop169Layout, crop916Layout, crop34Layout, crop32Layout;
    public TextView cropCustomText, crop11Text, crop45Text, crop43Text, crop21Text, crop23Text, cropCoverText, crop169Text, crop916Text, crop34Text, crop32Text;
    public CoverView coverView;
    public FrameLayout imageLayout;
    public ImageViewTouch mainImage;
    public CropImageView cropPanel;
    public RotateLoading loadingImage;
    public ImageView backButton, commitButton;
    public TextView heightText;
    public TextView widthText;
    public TextView rotateText;
    public SeekBar rotateSeekBar;

    /**
     * Second mutable copy of the source, made in onCreate alongside editedBitmap and recycled in
     * onDestroy.
     */
    public Bitmap sourceCopy;
    /**
     * Seek-bar progress is remembered per skew mode so that switching tools restores the thumb. In
     * the skew modes the bar runs from 0 to 600, so 300 is the midpoint that gives an offset of 0,
     * and progress 420 gives +120.
     */
    public int skewXProgress = 300;
    public int skewYProgress = 300;
    /**
     * Pixel size of the input bitmap, set once in onCreate. Every ratio preset derives the width
     * and height labels from these two values, and the 90-degree rotate button does not swap them.
     */
    public int sourceHeight;
    public int sourceWidth;
    public int textColor = -1;
    /**
     * Rotate-mode progress on a 0 to 90 bar. The angle is progress minus 45, so the default of 45
     * means 0 degrees and 90 means +45 degrees.
     */
    public int rotateAngleProgress = 45;

    /**
     * Wires every control, so bindViews must run first: each listener is attached to a bound
     * field, and a missing view throws here, which onCreate catches by closing. The listeners
     * share state only through the activity fields. The mode and progress fields drive the seek
     * bar, widthText and heightText carry the output size, and each ratio option highlights itself
     * and resets the other ten.
     */
    public final void setupClickListeners() {
        // Opens a dialog for typing an output size, using a layout chosen by a package check. Any
        // exception or error while building or showing the dialog is caught, and the tap then does
        // nothing.
        customSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    View inflate;
                    if (AppUtils.isCutBackgroundApp(getPackageName())) {
                        inflate = View.inflate(CropAndRotateActivity.this, R.layout.dialog_custom_crop_size_for_cutbg, null);
                    } else {
                        inflate = View.inflate(CropAndRotateActivity.this, R.layout.dialog_custom_crop_size,null);
                    }
                    final EditText editText = inflate.findViewById(R.id.width_text);
                    final EditText editText2 = inflate.findViewById(R.id.height_text);
                    TextView textView = inflate.findViewById(R.id.no_text);
                    TextView textView2 = inflate.findViewById(R.id.yes_text);
                    // Both fields start with the current label values, with the cursor placed at
                    // the end, so the user edits the size the last preset or the source produced.
                    editText.setText(widthText.getText().toString());
                    editText.setSelection(widthText.getText().length());
                    editText2.setText(heightText.getText().toString());
                    editText2.setSelection(heightText.getText().length());
                    final Dialog dialog = new Dialog(CropAndRotateActivity.this);
                    dialog.setContentView(inflate);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by resource name and clears its color.
                    // The null check covers windows that have no such view.
                    View findViewById = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (findViewById != null) {
                        findViewById.setBackgroundColor(0);
                    }
                    if (textView != null) {
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception unused) {
                                }
                            }
                        });
                    }
                    // Accepts a typed size only after both fields parse. A value above 5000 in
                    // either field is rejected; anything else is copied into the labels.
                    if (textView2 != null) {
                        textView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                Exception e;
                                int parseInt, parseInt2;
                                // An empty, non-numeric or zero entry is ignored and the dialog stays open.
                                try {
                                    parseInt = Integer.valueOf(editText.getText().toString().trim());
                                    parseInt2 = Integer.valueOf(editText2.getText().toString().trim());
                                } catch (NumberFormatException invalid) {
                                    return;
                                }
                                if (parseInt < 1 || parseInt2 < 1) {
                                    return;
                                }
                                // Rejection path: customSizeApplied becomes false, so the dismiss
                                // handler leaves the crop panel as it was. For example, 6000 by
                                // 4000 is rejected, while 5000 by 5000 passes.
                                if (parseInt > 5000 || parseInt2 > 5000) {
                                    customSizeApplied = false;
                                    try {
                                        KeyboardUtils.hideKeyboard(CropAndRotateActivity.this);
                                        dialog.dismiss();
                                        ToastUtils.create(CropAndRotateActivity.this, "Width and height cannot exceed 5000", 0).show();
                                        return;
                                    } catch (Exception e2) {
                                        e = e2;
                                    }
                                } else {
                                    // Accepted path: for 1200 by 800 the labels become 1200 and
                                    // 800, and every ratio icon and label returns to its plain
                                    // state, so no preset shows as selected. The crop panel
                                    // changes only when the dismiss handler runs.
                                    customSizeApplied = true;
                                    widthText.setText(editText.getText().toString().trim());
                                    heightText.setText(editText2.getText().toString().trim());
                                    cropCustomImage.setImageResource(R.drawable.ratio_original);
                                    crop11Image.setImageResource(R.drawable.ratio_1_1);
                                    crop45Image.setImageResource(R.drawable.ratio_4_5);
                                    crop43Image.setImageResource(R.drawable.ratio_4_3);
                                    crop21Image.setImageResource(R.drawable.ratio_2_1);
                                    crop23Image.setImageResource(R.drawable.ratio_2_3);
                                    cropCoverImage.setImageResource(R.drawable.ratio_f);
                                    crop169Image.setImageResource(R.drawable.ratio_16_9);
                                    crop916Image.setImageResource(R.drawable.ratio_9_16);
                                    crop34Image.setImageResource(R.drawable.ratio_3_4);
                                    crop32Image.setImageResource(R.drawable.ratio_3_2);
                                    cropCustomText.setTextColor(textColor);
                                    crop11Text.setTextColor(textColor);
                                    crop45Text.setTextColor(textColor);
                                    crop43Text.setTextColor(textColor);
                                    crop21Text.setTextColor(textColor);
                                    crop23Text.setTextColor(textColor);
                                    cropCoverText.setTextColor(textColor);
                                    crop169Text.setTextColor(textColor);
                                    crop916Text.setTextColor(textColor);
                                    crop34Text.setTextColor(textColor);
                                    crop32Text.setTextColor(textColor);
                                    if (AppUtils.isPosterMakerApp(getPackageName())) {
                                        cropCustomImage.setColorFilter(textColor);
                                        crop11Image.setColorFilter(textColor);
                                        crop45Image.setColorFilter(textColor);
                                        crop43Image.setColorFilter(textColor);
                                        crop21Image.setColorFilter(textColor);
                                        crop23Image.setColorFilter(textColor);
                                        cropCoverImage.setColorFilter(textColor);
                                        crop169Image.setColorFilter(textColor);
                                        crop916Image.setColorFilter(textColor);
                                        crop34Image.setColorFilter(textColor);
                                        crop32Image.setColorFilter(textColor);
                                    }
                                    try {
                                        KeyboardUtils.hideKeyboard(CropAndRotateActivity.this);
                                        dialog.dismiss();
                                        return;
                                    } catch (Exception unused) {
                                        return;
                                    }
                                }
                            }
                        });
                    }
                    // Runs on every dismissal, whether by Yes, No, the rejection path or the back
                    // key, and defers its work by 200 ms on the decor view's queue. It reads the
                    // labels when it runs, not when the dialog closed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (customSizeApplied) {
                                        // Example: labels of 1200 and 800 give 1200 / 800 = 1.5,
                                        // the same ratio the 3:2 preset passes to the crop panel.
                                        cropPanel.setAspectRatio(bitmapRect, (((float) Integer.valueOf(widthText.getText().toString()).intValue()) * 1.0f) / (((float) Integer.valueOf(heightText.getText().toString()).intValue()) * 1.0f));
                                    }
                                }
                            }, 200);
                        }
                    });
                    dialog.show();
                    // Width is fixed at 305 dp, converted by DimenUtils and rounded. The
                    // attributes are changed after show() and written back with setAttributes.
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = Math.round(DimenUtils.dpToPx(305.0f));
                    attributes.height = -2;
                    attributes.gravity = 16;
                    // The back key can cancel the dialog, but a touch outside it cannot; either
                    // way the dismiss handler above runs.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(attributes);
                } catch (Exception | Error unused) {
                }
            }
        });
        // Leaves without saving. It sends finish_croprotate_view, limited to this package by
        // setPackage, then closes with the crop_out exit animation. The exit button and the
        // handled key repeat these same steps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("finish_croprotate_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
                overridePendingTransition(0, R.anim.crop_out);
            }
        });
        // One seek bar serves three tools. editMode picks how progress is read, and the tool
        // buttons set the bar's maximum (90 for rotate, 600 for skew) and restore the stored
        // progress for that tool.
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply changes. The tool buttons call setProgress from code,
                // which reports fromUser as false, so restoring a stored value does not rerun the
                // transform.
                if (fromUser) {
                    try {
                        // Rotate mode: angle = progress - 45, from -45 to +45. The view is rotated
                        // by the angle and scaled by 1 + |angle| / 45, so at either end of the bar
                        // it is drawn at twice its size.
                        if (editMode == 0) {
                            if (progress == 45) {
                                rotateText.setText("0°");
                            } else {
                                rotateText.setText((progress - 45) + "°");
                            }
                            rotateAngleProgress = progress;
                            // Rotation and scale stay view properties, set through zero-duration
                            // animations, and no pixels change. They reach the saved image only
                            // because CropSaveTask draws imageLayout, and the skew view's
                            // transform with it. Example: progress 75 gives 30 degrees and a scale
                            // of 1 + 30/45 ≈ 1.67.
                            skewView.animate().rotation((float) (progress - 45)).setDuration(0).start();
                            // Elongated images are scaled up faster while rotating
                            if (bitmapRect.height() / bitmapRect.width() > 1.7d || bitmapRect.width() / bitmapRect.height() > 1.7d) {
                                // The threshold is one side more than 1.7 times the other, for
                                // example a 1000 by 560 rectangle (1.79). Progress 75 then scales
                                // by 1 + 48/45 ≈ 2.07, and at ±45 degrees the view reaches 1 +
                                // 72/45 = 2.6.
                                skewView.animate().scaleX((Math.abs((float) (progress - 45) * 1.6f) / 45.0f) + 1.0f).setDuration(0).start();
                                skewView.animate().scaleY((Math.abs((float) (progress - 45) * 1.6f) / 45.0f) + 1.0f).setDuration(0).start();
                            } else {
                                skewView.animate().scaleX((Math.abs((float) (progress - 45)) / 45.0f) + 1.0f).setDuration(0).start();
                                skewView.animate().scaleY((Math.abs((float) (progress - 45)) / 45.0f) + 1.0f).setDuration(0).start();
                            }
                        } else if (editMode == 1) {
                            // Skew X: offset = progress - 300, from -300 to +300, and the label
                            // shows it with a degree sign; progress 360 shows 60°.
                            if (progress == 300) {
                                rotateText.setText("0°");
                            } else {
                                rotateText.setText((progress - 300) + "°");
                            }
                            skewXProgress = progress;
                            ImageSkewView imageSkewView = skewView;
                            // The assignment inside the argument list stores the new skewX on the
                            // view before computeSkew receives it, and the current skewY is kept.
                            // computeSkew runs before setPolyToPoly because the matrix is built
                            // from srcPoints and dstPoints as they stand, mapping four points to
                            // four; invalidate then redraws.
                            imageSkewView.computeSkew(imageSkewView.skewX = progress - 300, imageSkewView.skewY);
                            imageSkewView.skewMatrix.setPolyToPoly(imageSkewView.srcPoints, 0, imageSkewView.dstPoints, 0, 4);
                            imageSkewView.invalidate();
                        } else if (editMode == 2) {
                            if (progress == 300) {
                                rotateText.setText("0°");
                            } else {
                                rotateText.setText((progress - 300) + "°");
                            }
                            skewYProgress = progress;
                            ImageSkewView imageSkewView = skewView;
                            // Same steps as skew X with the roles swapped: skewY takes progress -
                            // 300 and skewX is kept.
                            imageSkewView.computeSkew(imageSkewView.skewX, imageSkewView.skewY = progress - 300);
                            imageSkewView.skewMatrix.setPolyToPoly(imageSkewView.srcPoints, 0, imageSkewView.dstPoints, 0, 4);
                            imageSkewView.invalidate();
                        }
                    } catch (Exception unused) {
                    }
                }
            }

            // The value label is visible only while the thumb is being dragged, and both callbacks
            // null-check it.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (rotateText != null) {
                    rotateText.setVisibility(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (rotateText != null) {
                    rotateText.setVisibility(8);
                }
            }
        });
        // Turns the image 90 degrees counter-clockwise as pixels. It starts from a mutable
        // ARGB_8888 copy of getSkewedBitmap's output rather than from editedBitmap, then rotates
        // it with createBitmap and a matrix, so an 800 by 600 image becomes 800 tall and 600 wide.
        rotateCcwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    editedBitmap = skewView.getSkewedBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90.0f);
                    editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
                    // setBitmap is posted to the skew view's queue instead of being called inline.
                    // An exception anywhere above leaves the displayed image unchanged.
                    skewView.post(new Runnable() {
                        @Override
                        public void run() {
                            skewView.setBitmap(editedBitmap);
                        }
                    });
                } catch (Exception unused) {
                }
            }
        });
        // Switches to skew X with editMode 1. The maximum is set to 600 before skewXProgress is
        // restored, because setProgress clamps to the current maximum; coming from rotate mode
        // with a maximum of 90, progress 300 would otherwise become 90. It also reloads the skew
        // view from a copy of getSkewedBitmap's output.
        skewXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    editMode = 1;
                    rotateSeekBar.setMax(600);
                    rotateSeekBar.setProgress(skewXProgress);
                    editedBitmap = skewView.getSkewedBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    skewView.post(new Runnable() {
                        @Override
                        public void run() {
                            skewView.setBitmap(editedBitmap);
                        }
                    });
                    if (rotateCcwButton != null) {
                        rotateCcwButton.setImageResource(R.drawable.rotate_ccw);
                    }
                    if (mirrorButton != null) {
                        mirrorButton.setImageResource(R.drawable.horizontal_mirror);
                    }
                    // Icon states: the other four tools get their plain drawables and this one
                    // gets its selected drawable, chosen by a package check. One package also
                    // tints the selected icon with accentColor and the rest with textColor.
                    if (AppUtils.isArtCamEditorApp(getPackageName())) {
                        if (skewXButton != null) {
                            skewXButton.setImageResource(R.drawable.art_skew_x_selected);
                        }
                    } else if (skewXButton != null) {
                        skewXButton.setImageResource(R.drawable.skew_x_selected);
                    }
                    if (rotateButton != null) {
                        rotateButton.setImageResource(R.drawable.rotate);
                    }
                    if (skewYButton != null) {
                        skewYButton.setImageResource(R.drawable.skew_y);
                    }
                    if (AppUtils.isPosterMakerApp(getPackageName())) {
                        rotateCcwButton.setColorFilter(textColor);
                        mirrorButton.setColorFilter(textColor);
                        skewXButton.setColorFilter(accentColor);
                        rotateButton.setColorFilter(textColor);
                        skewYButton.setColorFilter(textColor);
                    }
                } catch (Exception unused) {
                }
            }
        });
        // Back to rotate mode with editMode 0. The range returns to 0 to 90, set before
        // rotateAngleProgress for the same clamping reason. Unlike the two skew buttons, it does
        // not reload the skew view.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = 0;
                rotateSeekBar.setMax(90);
                rotateSeekBar.setProgress(rotateAngleProgress);
                if (rotateCcwButton != null) {
                    rotateCcwButton.setImageResource(R.drawable.rotate_ccw);
                }
                if (mirrorButton != null) {
                    mirrorButton.setImageResource(R.drawable.horizontal_mirror);
                }
                if (skewXButton != null) {
                    skewXButton.setImageResource(R.drawable.skew_x);
                }
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    if (rotateButton != null) {
                        rotateButton.setImageResource(R.drawable.art_rotate_selected);
                    }
                } else if (rotateButton != null) {
                    rotateButton.setImageResource(R.drawable.rotate_selected);
                }
                if (skewYButton != null) {
                    skewYButton.setImageResource(R.drawable.skew_y);
                }
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    rotateCcwButton.setColorFilter(textColor);
                    mirrorButton.setColorFilter(textColor);
                    skewXButton.setColorFilter(textColor);
                    rotateButton.setColorFilter(accentColor);
                    skewYButton.setColorFilter(textColor);
                }
            }
        });
        // Skew Y counterpart of the skew X button: editMode 2, maximum 600 and then skewYProgress,
        // with the same reload of the skew view from getSkewedBitmap's output.
        skewYButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    editMode = 2;
                    rotateSeekBar.setMax(600);
                    rotateSeekBar.setProgress(skewYProgress);
                    editedBitmap = skewView.getSkewedBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    skewView.post(new Runnable() {
                        @Override
                        public void run() {
                            skewView.setBitmap(editedBitmap);
                        }
                    });
                    if (rotateCcwButton != null) {
                        rotateCcwButton.setImageResource(R.drawable.rotate_ccw);
                    }
                    if (mirrorButton != null) {
                        mirrorButton.setImageResource(R.drawable.horizontal_mirror);
                    }
                    if (skewXButton != null) {
                        skewXButton.setImageResource(R.drawable.skew_x);
                    }
                    if (rotateButton != null) {
                        rotateButton.setImageResource(R.drawable.rotate);
                    }
                    if (AppUtils.isArtCamEditorApp(getPackageName())) {
                        if (skewYButton != null) {
                            skewYButton.setImageResource(R.drawable.art_skew_y_selected);
                        }
                    } else if (skewYButton != null) {
                        skewYButton.setImageResource(R.drawable.skew_y_selected);
                    }
                    if (AppUtils.isPosterMakerApp(getPackageName())) {
                        rotateCcwButton.setColorFilter(textColor);
                        mirrorButton.setColorFilter(textColor);
                        skewXButton.setColorFilter(textColor);
                        rotateButton.setColorFilter(textColor);
                        skewYButton.setColorFilter(accentColor);
                    }
                } catch (Exception unused) {
                }
            }
        });
        // Flips the image left to right. Scale (-1, 1) keeps the size, so an 800 by 600 image
        // stays 800 by 600 with its columns reversed. Like rotate, it starts from
        // getSkewedBitmap's output and posts the result to the skew view.
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    editedBitmap = skewView.getSkewedBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1.0f, 1.0f);
                    editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
                    skewView.post(new Runnable() {
                        @Override
                        public void run() {
                            skewView.setBitmap(editedBitmap);
                        }
                    });
                } catch (Exception unused) {
                }
            }
        });
        // Original ratio: the labels return to the source size, customRatioActive becomes true,
        // and the crop panel gets -1.0f instead of a width-to-height ratio. onCreate clicks this
        // option from code after its delay, which makes it the starting selection.
        cropCustomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = true;
                widthText.setText(sourceWidth + "");
                heightText.setText(sourceHeight + "");
                cropPanel.setAspectRatio(bitmapRect, -1.0f);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    cropCustomImage.setImageResource(R.drawable.art_ratio_original_pressed);
                } else {
                    cropCustomImage.setImageResource(R.drawable.ratio_original_pressed);
                }
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(accentColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(accentColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 1:1 preset: the labels take the shorter source side twice, so 4000 by 3000 and 3000 by
        // 4000 both give 3000 by 3000. Like every preset below, it sets customRatioActive false,
        // so CropSaveTask scales to exactly these two numbers, and it passes width over height to
        // setAspectRatio.
        crop11Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText(sourceHeight + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText(sourceWidth + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText(sourceWidth + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 1.0f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop11Image.setImageResource(R.drawable.art_ratio_1_1_pressed);
                } else {
                    crop11Image.setImageResource(R.drawable.ratio_1_1_pressed);
                }
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(accentColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(accentColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 4:5 preset, ratio 0.8. Landscape and square keep the height: 4000 by 3000 gives 2400 by
        // 3000, and a 1000 square gives 800 by 1000. Portrait keeps the width and divides: 3000 by
        // 4000 gives 3000 by 3750.
        crop45Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 0.8f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText((Math.round(((float) sourceWidth) * 0.8f)) + "");
                    heightText.setText(sourceWidth + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 0.8f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 0.8f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop45Image.setImageResource(R.drawable.art_ratio_4_5_pressed);
                } else {
                    crop45Image.setImageResource(R.drawable.ratio_4_5_pressed);
                }
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(accentColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(accentColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 4:3 preset, ratio 1.3333334. Landscape keeps the height and multiplies: 1920 by 1080
        // gives 1440 by 1080. Square and portrait keep the width and divide: a 1200 square gives
        // 1200 by 900, and 3000 by 4000 gives 3000 by 2250.
        crop43Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 1.3333334f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.3333334f)) + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.3333334f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 1.3333334f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop43Image.setImageResource(R.drawable.art_ratio_4_3_pressed);
                } else {
                    crop43Image.setImageResource(R.drawable.ratio_4_3_pressed);
                }
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(accentColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(accentColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 2:1 preset. Landscape doubles the height: 3000 by 1000 gives 2000 by 1000, and 4000 by
        // 3000 gives 6000 by 3000, which is wider than the source. Square and portrait halve the
        // width: a 1000 square gives 1000 by 500.
        crop21Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 2.0f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 2.0f)) + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 2.0f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 2.0f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop21Image.setImageResource(R.drawable.art_ratio_2_1_pressed);
                } else {
                    crop21Image.setImageResource(R.drawable.ratio_2_1_pressed);
                }
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(accentColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(accentColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 2:3 preset, ratio 0.6666667. Landscape and square keep the height: 3000 by 2000 gives
        // 1333 by 2000, and a 900 square gives 600 by 900. Portrait keeps the width and divides:
        // 2000 by 3000 gives 2000 by 3000.
        crop23Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 0.6666667f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText((Math.round(((float) sourceWidth) * 0.6666667f)) + "");
                    heightText.setText(sourceWidth + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 0.6666667f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 0.6666667f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop23Image.setImageResource(R.drawable.art_ratio_2_3_pressed);
                } else {
                    crop23Image.setImageResource(R.drawable.ratio_2_3_pressed);
                }
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(accentColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(accentColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // Wide 2.66 preset. Landscape multiplies the height by the double 2.66: 2000 by 600 gives
        // 1596 by 600. Square and portrait divide the width by the float 2.66f: a 1330 square
        // gives 1330 by 500. The crop panel gets 2.66f.
        cropCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText(Math.round(sourceHeight * 2.66d) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText(Math.round(((float) sourceWidth) / 2.66f) + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText(Math.round(((float) sourceWidth) / 2.66f) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 2.66f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    cropCoverImage.setImageResource(R.drawable.art_ratio_f_pressed);
                } else {
                    cropCoverImage.setImageResource(R.drawable.ratio_f_pressed);
                }
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(accentColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(accentColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 16:9 preset, ratio 1.7777778. Landscape keeps the height: 1920 by 1080 stays 1920 by
        // 1080. Square and portrait keep the width: 1440 by 2560 gives 1440 by 810.
        crop169Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 1.7777778f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.7777778f)) + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.7777778f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 1.7777778f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop169Image.setImageResource(R.drawable.art_ratio_16_9_pressed);
                } else {
                    crop169Image.setImageResource(R.drawable.ratio_16_9_pressed);
                }
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(accentColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(accentColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 9:16 preset, ratio 0.5625. Landscape and square keep the height: 1920 by 1080 gives 608
        // by 1080, because 1080 × 0.5625 = 607.5 rounds up. Portrait keeps the width: 1080 by 1920
        // stays 1080 by 1920.
        crop916Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText(Math.round(((float) sourceHeight) * 0.5625f) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(Math.round(((float) sourceWidth) * 0.5625f) + "");
                    heightText.setText(sourceWidth + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 0.5625f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 0.5625f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop916Image.setImageResource(R.drawable.art_ratio_9_16_pressed);
                } else {
                    crop916Image.setImageResource(R.drawable.ratio_9_16_pressed);
                }
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(accentColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(accentColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 3:4 preset, ratio 0.75. Landscape and square keep the height: 4000 by 3000 gives 2250 by
        // 3000. Portrait keeps the width: 3000 by 4000 stays 3000 by 4000.
        crop34Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 0.75f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText((Math.round(((float) sourceWidth) * 0.75f)) + "");
                    heightText.setText(sourceWidth + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 0.75f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 0.75f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop34Image.setImageResource(R.drawable.art_ratio_3_4_pressed);
                } else {
                    crop34Image.setImageResource(R.drawable.ratio_3_4_pressed);
                }
                crop32Image.setImageResource(R.drawable.ratio_3_2);
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(accentColor);
                crop32Text.setTextColor(textColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(accentColor);
                    crop32Image.setColorFilter(textColor);
                }
            }
        });
        // 3:2 preset, ratio 1.5. Landscape keeps the height: 3000 by 1000 gives 1500 by 1000.
        // Square and portrait keep the width: 2000 by 3000 gives 2000 by 1333.
        crop32Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customRatioActive = false;
                if (sourceWidth > sourceHeight) {
                    widthText.setText((Math.round(((float) sourceHeight) * 1.5f)) + "");
                    heightText.setText(sourceHeight + "");
                } else if (sourceWidth == sourceHeight) {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.5f)) + "");
                } else {
                    widthText.setText(sourceWidth + "");
                    heightText.setText((Math.round(((float) sourceWidth) / 1.5f)) + "");
                }
                cropPanel.setAspectRatio(bitmapRect, 1.5f);
                cropCustomImage.setImageResource(R.drawable.ratio_original);
                crop11Image.setImageResource(R.drawable.ratio_1_1);
                crop45Image.setImageResource(R.drawable.ratio_4_5);
                crop43Image.setImageResource(R.drawable.ratio_4_3);
                crop21Image.setImageResource(R.drawable.ratio_2_1);
                crop23Image.setImageResource(R.drawable.ratio_2_3);
                cropCoverImage.setImageResource(R.drawable.ratio_f);
                crop169Image.setImageResource(R.drawable.ratio_16_9);
                crop916Image.setImageResource(R.drawable.ratio_9_16);
                crop34Image.setImageResource(R.drawable.ratio_3_4);
                if (AppUtils.isArtCamEditorApp(getPackageName())) {
                    crop32Image.setImageResource(R.drawable.art_ratio_3_2_pressed);
                } else {
                    crop32Image.setImageResource(R.drawable.ratio_3_2_pressed);
                }
                cropCustomText.setTextColor(textColor);
                crop11Text.setTextColor(textColor);
                crop45Text.setTextColor(textColor);
                crop43Text.setTextColor(textColor);
                crop21Text.setTextColor(textColor);
                crop23Text.setTextColor(textColor);
                cropCoverText.setTextColor(textColor);
                crop169Text.setTextColor(textColor);
                crop916Text.setTextColor(textColor);
                crop34Text.setTextColor(textColor);
                crop32Text.setTextColor(accentColor);
                if (AppUtils.isPosterMakerApp(getPackageName())) {
                    cropCustomImage.setColorFilter(textColor);
                    crop11Image.setColorFilter(textColor);
                    crop45Image.setColorFilter(textColor);
                    crop43Image.setColorFilter(textColor);
                    crop21Image.setColorFilter(textColor);
                    crop23Image.setColorFilter(textColor);
                    cropCoverImage.setColorFilter(textColor);
                    crop169Image.setColorFilter(textColor);
                    crop916Image.setColorFilter(textColor);
                    crop34Image.setColorFilter(textColor);
                    crop32Image.setColorFilter(accentColor);
                }
            }
        });
        // Same exit path as the back button: broadcast and close, with no save.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("finish_croprotate_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
                overridePendingTransition(0, R.anim.crop_out);
            }
        });
        // Starts a save. If a skew tool is active, it switches back to rotate mode, rebuilds
        // editedBitmap from getSkewedBitmap's output and restores the 0 to 90 range; the tool
        // icons keep their previous state. Any earlier save task is cancelled before a new one is
        // created and run with editedBitmap.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (editMode != 0) {
                        editMode = 0;
                        editedBitmap = skewView.getSkewedBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        rotateSeekBar.setMax(90);
                        rotateSeekBar.setProgress(rotateAngleProgress);
                    }
                    // cancel(true) interrupts the old task, and cropTask is reassigned at once. By
                    // the time the old task's cancellation callback runs on the UI thread, the
                    // field already points at the new task.
                    if (cropTask != null) {
                        cropTask.cancel(true);
                        cropTask = null;
                    }
                    cropTask = new CropSaveTask();
                    cropTask.execute(new Bitmap[]{editedBitmap});
                } catch (Exception unused) {
                }
            }
        });
    }

    /**
     * Binds every view by id and sets the starting look to match editMode 0. Progress 45 is the
     * rotate midpoint, and accentColor together with the selected rotate icon or tint is chosen by
     * the package checks.
     */
    public final void bindViews() {
        customSizeLayout = findViewById(R.id.custom_size);
        widthText = findViewById(R.id.width_text);
        heightText = findViewById(R.id.height_text);
        backButton = findViewById(R.id.back_btn);
        imageLayout = findViewById(R.id.image_layout);
        mainImage = findViewById(R.id.main_image);
        skewView = findViewById(R.id.skew_view);
        cropPanel = findViewById(R.id.crop_panel);
        coverView = findViewById(R.id.cover_view);
        loadingImage = findViewById(R.id.loading_image);
        rotateText = findViewById(R.id.rotate_text);
        rotateSeekBar = findViewById(R.id.rotate_seekbar);
        rotateCcwButton = findViewById(R.id.rotate_ccw);
        skewXButton = findViewById(R.id.skew_x);
        rotateButton = findViewById(R.id.rotate);
        skewYButton = findViewById(R.id.skew_y);
        mirrorButton = findViewById(R.id.horizontal_mirror);
        cropCustomLayout = findViewById(R.id.crop_custom);
        crop11Layout = findViewById(R.id.crop_1_1);
        crop45Layout = findViewById(R.id.crop_4_5);
        crop43Layout = findViewById(R.id.crop_4_3);
        crop21Layout = findViewById(R.id.crop_2_1);
        crop23Layout = findViewById(R.id.crop_2_3);
        cropCoverLayout = findViewById(R.id.crop_cover);
        crop169Layout = findViewById(R.id.crop_16_9);
        crop916Layout = findViewById(R.id.crop_9_16);
        crop34Layout = findViewById(R.id.crop_3_4);
        crop32Layout = findViewById(R.id.crop_3_2);
        cropCustomImage = findViewById(R.id.crop_custom_image);
        crop11Image = findViewById(R.id.crop_1_1_image);
        crop45Image = findViewById(R.id.crop_4_5_image);
        crop43Image = findViewById(R.id.crop_4_3_image);
        crop21Image = findViewById(R.id.crop_2_1_image);
        crop23Image = findViewById(R.id.crop_2_3_image);
        cropCoverImage = findViewById(R.id.crop_cover_image);
        crop169Image = findViewById(R.id.crop_16_9_image);
        crop916Image = findViewById(R.id.crop_9_16_image);
        crop34Image = findViewById(R.id.crop_3_4_image);
        crop32Image = findViewById(R.id.crop_3_2_image);
        cropCustomText = findViewById(R.id.crop_custom_text);
        crop11Text = findViewById(R.id.crop_1_1_text);
        crop45Text = findViewById(R.id.crop_4_5_text);
        crop43Text = findViewById(R.id.crop_4_3_text);
        crop21Text = findViewById(R.id.crop_2_1_text);
        crop23Text = findViewById(R.id.crop_2_3_text);
        cropCoverText = findViewById(R.id.crop_cover_text);
        crop169Text = findViewById(R.id.crop_16_9_text);
        crop916Text = findViewById(R.id.crop_9_16_text);
        crop34Text = findViewById(R.id.crop_3_4_text);
        crop32Text = findViewById(R.id.crop_3_2_text);
        exitButton = findViewById(R.id.btn_exit);
        commitButton = findViewById(R.id.btn_commit);
        rotateSeekBar.setProgress(45);
        if (AppUtils.isPosterMakerApp(getPackageName())) {
            accentColor = getResources().getColor(R.color.poster_maker_accent_color);
            rotateButton.setColorFilter(this.accentColor);
        } else if (AppUtils.isArtCamEditorApp(getPackageName())) {
            this.accentColor = getResources().getColor(R.color.art_cam_editor_accent_color);
            rotateButton.setImageResource(R.drawable.art_rotate_selected);
        } else {
            this.accentColor = getResources().getColor(R.color.accent_color);
            rotateButton.setImageResource(R.drawable.rotate_selected);
        }
    }

    /**
     * Builds the screen in a fixed order: layout, bindViews, setupClickListeners, then the source
     * copies. Any exception or OutOfMemoryError, including one from a missing view or from copying
     * a large bitmap, closes the activity with an error toast.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        try {
            super.onCreate(bundle);
            // Three layouts are chosen by the package checks. One branch sets the status bar color
            // on API 23 and later and adds a window flag on older versions.
            if (AppUtils.isCutBackgroundApp(getPackageName())) {
                AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));
                setContentView(R.layout.activity_crop_rotate_for_cutbg);
            } else if (AppUtils.isPosterMakerApp(getPackageName())) {
                setContentView(R.layout.activity_crop_rotate_for_poster);
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(-16053493);
                } else {
                    getWindow().addFlags(1024);
                }
            } else {
                AppUtils.setStatusBarColor(this, getResources().getColor(R.color.top_and_bottom_bar_color));
                setContentView(R.layout.activity_crop_rotate);
            }
            bindViews();
            setupClickListeners();
            // Without a source bitmap or main image, the activity closes with an error toast.
            // finish() only schedules the close, so the window calls after this block still run.
            if (sourceBitmap == null || mainImage == null) {
                finish();
                int toastDuration = ToastUtils.duration;
                ToastUtils.create(this, getResources().getText(R.string.error), 0).show();
            } else {
                // The labels start at the source size. Two mutable copies in the source's own
                // config are made, so sourceBitmap itself is never edited, and editedBitmap is the
                // one shown first in mainImage.
                sourceWidth = sourceBitmap.getWidth();
                sourceHeight = sourceBitmap.getHeight();
                widthText.setText(sourceWidth + "");
                heightText.setText(sourceHeight + "");
                sourceCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                editedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                mainImage.setImageBitmap(editedBitmap);
                // mainImage fits the bitmap to the screen with zooming turned off. Its bitmap
                // rectangle gives the on-screen bounds that seed the crop panel now and are read
                // again after the delay.
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                mainImage.setScaleEnabled(false);
                bitmapRect = mainImage.getBitmapRect();
                cropPanel.setCropRect(bitmapRect);
                // After 300 ms on the decor view's queue, this re-reads bitmapRect and selects the
                // original ratio through performClick, so that listener sets the labels and the
                // ratio. It then shows the crop panel and sizes the skew view to the rounded
                // rectangle, so 1080.4 by 810.6 becomes 1080 by 811. mainImage turns INVISIBLE,
                // keeping its layout space, while the skew view shows the image.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmapRect = mainImage.getBitmapRect();
                            cropCustomLayout.performClick();
                            cropPanel.setVisibility(0);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) skewView.getLayoutParams();
                            layoutParams.width = Math.round(bitmapRect.width());
                            layoutParams.height = Math.round(bitmapRect.height());
                            skewView.setLayoutParams(layoutParams);
                            skewView.setVisibility(View.VISIBLE);
                            mainImage.setVisibility(View.INVISIBLE);
                            // setBitmap is posted to run after this block rather than inline. Any
                            // failure in the block closes the activity with an error toast.
                            skewView.post(new Runnable() {
                                @Override
                                public void run() {
                                    skewView.setBitmap(editedBitmap);
                                }
                            });
                            coverView.setRectF(bitmapRect);
                        } catch (Exception unused) {
                            finish();
                            ToastUtils.makeText(CropAndRotateActivity.this, R.string.error, 0).show();
                        }
                    }
                }, 300);
            }
            // The window background is removed and a window flag is added on every path, including
            // after finish() was called above.
            getWindow().setBackgroundDrawable((Drawable) null);
            getWindow().addFlags(8192);
        } catch (Exception | OutOfMemoryError e) {
            finish();
            int toastDuration = ToastUtils.duration;
            ToastUtils.create(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Clears the static input so a later launch cannot reuse it, and recycles the three bitmaps
     * this activity created, each guarded by isRecycled. mainImage's drawable is detached from its
     * callback and cleared before the field is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (sourceCopy != null && !sourceCopy.isRecycled()) {
            sourceCopy.recycle();
            sourceCopy = null;
        }
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            mainImage.setImageDrawable(null);
            mainImage = null;
        }
    }

    /**
     * Handles one key code the same way as the back and exit buttons, broadcasting and closing
     * without a save, and returns true to consume it. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        Intent intent = new Intent("finish_croprotate_view");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.crop_out);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean state = AppState.active;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean state = AppState.active;
    }

    /**
     * Cancels a running save when the activity stops. The task's onCancelled then hides the
     * loading indicator, because cropTask still refers to that task. A save cancelled this way
     * never reaches onPostExecute, so nothing is broadcast.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (cropTask != null) {
                cropTask.cancel(true);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * This renders the views on the UI thread, then crops, scales and writes the result off it. The
     * file path goes to default SharedPreferences under croprotate_result_file_path.
     */
    public final class CropSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Snapshot taken on the UI thread in onPreExecute: the crop rectangle, the two size labels
         * and a render of imageLayout. doInBackground reads only these fields, never the views.
         */
        private RectF savedCropRect;
        private Bitmap renderedBitmap;
        private String widthValue;
        private String heightValue;

        public CropSaveTask() {
        }

        /**
         * Crops the rendered layout to the saved rectangle and scales it. It then writes
         * croprotate.jpg in getFilesDir() at JPEG quality 100, replacing any earlier file, and
         * returns the scaled bitmap. Null means failure: compress returned false, or an exception
         * or OutOfMemoryError was thrown, including a parse error on a label or a null snapshot.
         */
        @Override
        public Bitmap doInBackground(Bitmap... bitmapArr) {
            Bitmap bitmap = null;
            try {
                RectF cropRect = savedCropRect;
                Bitmap createBitmap = renderedBitmap;
                // Each edge is rounded to whole pixels. A rectangle at (40.4, 100.6) sized 900.5
                // by 600.2 becomes a crop at 40, 101 that is 901 wide and 600 tall.
                croppedBitmap = AppUtils.cropBitmap(createBitmap, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                // Original ratio: the output keeps the crop rectangle's shape, and only the label
                // on its longer side is used. A 900 by 600 crop with labels 1200 and 500 gives
                // 1200 by (int)(1200 / 1.5) = 800, and a square crop takes the height label. The
                // int casts truncate, so 1000 / (700 / 300) ≈ 428.57 becomes 428.
                if (customRatioActive) {
                    float width = cropRect.width();
                    float height = cropRect.height();
                    int intValue = Integer.valueOf(widthValue).intValue();
                    int intValue2 = Integer.valueOf(heightValue).intValue();
                    croppedBitmap = width > height ? Bitmap.createScaledBitmap(croppedBitmap, intValue, (int) (((float) intValue) / (width / height)), true) : Bitmap.createScaledBitmap(croppedBitmap, (int) (((float) intValue2) / (height / width)), intValue2, true);
                } else {
                    // Fixed presets: the crop is stretched to exactly the label size, for example
                    // 901 by 600 pixels scaled to 1500 by 1000 for the 3:2 preset of a 3000 by
                    // 1000 source.
                    croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, Integer.valueOf(widthValue).intValue(), Integer.valueOf(heightValue).intValue(), true);
                }
                File file = new File(getFilesDir(), "croprotate.jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // A false from compress returns null without flushing. The finally block
                    // closes the stream on that path, on success and on a write exception.
                    if (!croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        return bitmap;
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // The stored preference is the only hand-off of the result path. It is written
                // after the stream is flushed and closed, and readers should act on the path only
                // after the finish_croprotate_view broadcast.
                PreferenceManager.getDefaultSharedPreferences(CropAndRotateActivity.this).edit().putString("croprotate_result_file_path", file.getAbsolutePath()).apply();
                return croppedBitmap;
            } catch (Exception | OutOfMemoryError unused) {
                return bitmap;
            }
        }

        /**
         * Runs on the UI thread in place of onPostExecute after a cancel, so nothing is broadcast
         * and the activity stays open.
         */
        @Override
        @TargetApi(11)
        public void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            // Only the current task hides the loading indicator; a replaced task leaves it alone.
            if (cropTask == this) {
                try {
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.stop();
                } catch (Exception unused) {
                }
            }
        }

        /**
         * Always hides the loading indicator first. A non-null result means the file and the
         * preference were written, so it sends the package-scoped finish broadcast and closes with
         * crop_out. A null result shows the error toast and leaves the activity open.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                loadingImage.setVisibility(View.GONE);
                loadingImage.stop();
                if (bitmap != null) {
                    Intent intent = new Intent("finish_croprotate_view");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                    overridePendingTransition(0, R.anim.crop_out);
                    return;
                }
                ToastUtils.makeText(CropAndRotateActivity.this, R.string.error, 0).show();
            } catch (Exception unused) {
            }
        }

        /**
         * Shows and starts the loading indicator before any work, so it stays visible for the
         * whole save until onPostExecute or the current task's onCancelled hides it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.start();
            // The views are read and rendered here, on the UI thread. A failure leaves the fields
            // null, so the background work yields null and the error is shown.
            try {
                // new RectF copies the panel's rectangle, so later panel moves cannot change the
                // saved crop. The render has the size of imageLayout, and the crop rectangle's
                // coordinates are used directly as pixel positions in it, with the skew view's
                // rotation and scale already drawn in.
                savedCropRect = new RectF(cropPanel.getCropRect());
                widthValue = widthText.getText().toString();
                heightValue = heightText.getText().toString();
                renderedBitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                imageLayout.draw(new Canvas(renderedBitmap));
            } catch (Exception | OutOfMemoryError unused) {
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }
}
