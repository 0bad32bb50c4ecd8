/*
 * Runs the rotate and mirror tool of the image editor on top of an EditImageActivity.
 * activateRotate swaps the activity's main image view for its rotate panel, which holds a scaled
 * copy of the bitmap, and keeps an unscaled copy so the edit can be undone. The clockwise and
 * counterclockwise buttons turn the panel view in quarter turns with property animators. Two step
 * counters, of which a click leaves at most one non-zero, record the current turn; for non-square
 * images the view is shrunk or grown so the turned image fits. The seek bar sets a fine angle on
 * the panel, the mirror buttons delegate to the panel, and resetState undoes the view transform
 * and restores the activity's layout. The expected order is onCreateView, then onActivityCreated
 * with editActivity already set, then activateRotate, then user input, and finally resetState.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;

import app.base.common.util.DimenUtils;

/**
 * Acts as its own click listener for the four tool buttons and as the seek bar's change listener,
 * so all user input for this tool lands in the methods below.
 */
public class RotateFragment extends BaseEditFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Value written to editActivity.currentMode while this tool is active. resetState writes 0.
     */
    public static final int INDEX = 4;
    /**
     * Inflated once and cached, so later onCreateView calls return the same view tree and the
     * listeners wired in onActivityCreated stay attached.
     */
    public View mainView;
    /**
     * Same object as editActivity.rotatePanel. Its rotation, scaleX and scaleY view properties are
     * animated by the quarter-turn buttons, while rotateAngle holds the fine angle from the seek
     * bar.
     */
    public RotateImageView rotateImageView;
    public ImageView rotateCwButton; //顺时针
    public ImageView rotateCcwButton; //逆时针
    public ImageView horizontalMirrorButton; //水平镜像
    public ImageView verticalMirrorButton; //垂直镜像
    /**
     * Must be non-null before onActivityCreated runs; otherwise none of the views below are looked
     * up or given listeners.
     */
    public EditImageActivity editActivity;
    public LinearLayout seekbarLayout;
    /**
     * Larger touch area around the seek bar. Its touches are rewritten and passed on to the seek
     * bar, so a drag anywhere in the strip moves the thumb.
     */
    public FrameLayout seekbarTouchLayout;
    public SeekBar seekBar;
    public TextView angleText;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. onProgressChanged ignores
     * changes outside a drag, including the programmatic reset to 45.
     */
    public boolean isTracking;
    /**
     * Read by resetState: while false, resetState puts originalBitmap back into the activity;
     * while true, it leaves the activity's current bitmap in place. resetState clears it on every
     * exit.
     */
    public boolean isModified = false;
    /**
     * On-screen rectangle of the fitted bitmap, captured in the delayed step of activateRotate and
     * used to seed initialWidth and initialHeight.
     */
    public RectF bitmapRect;
    /**
     * Re-read from the rotate panel before each scale calculation rather than cached, so a resize
     * between clicks is picked up.
     */
    public int viewWidth, viewHeight;
    /**
     * Decide which branch every quarter turn takes: equal values mean rotate only, a taller image
     * scales against the view width, and a wider one scales against the view height.
     */
    public float initialWidth, initialHeight; //图片的初始宽度与高度
    /**
     * Mutable copy of the activity bitmap made on activation; resetState hands it back through
     * replaceBitmap when the edit is not kept.
     */
    public Bitmap originalBitmap; // 用于存储原始图像
    /**
     * Number of clockwise quarter turns currently applied, 0 to 3, so the view sits at 90 times
     * this value degrees. Example: after two clockwise clicks the value is 2 and the view is at
     * 180 degrees.
     */
    public int cwRotationStep = 0; //顺时针旋转计数
    public ObjectAnimator cwAnimator; //顺时针旋转动画
    /**
     * Plays the scale and rotation animators of one step together; its 100 ms duration is applied
     * to every child animator.
     */
    public AnimatorSet cwAnimatorSet;
    /**
     * Number of counterclockwise quarter turns, 0 to 3. The view angle is 360 minus 90 times this
     * value, so step 1 is 270 degrees, step 2 is 180 and step 3 is 90.
     */
    public int ccwRotationStep = 0; //逆时针旋转计数
    public ObjectAnimator ccwAnimator; //逆时针旋转动画
    public AnimatorSet ccwAnimatorSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the container. The null check stops a second inflation when the fragment's view is
        // recreated.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_edit_image_rotate, null);
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Everything below depends on the host activity's views; without editActivity the fragment
        // shows its layout but no button or seek bar reacts.
        if (editActivity != null) {
            rotateImageView = editActivity.rotatePanel;
            rotateCwButton = mainView.findViewById(R.id.rotate_cw);
            rotateCcwButton = mainView.findViewById(R.id.rotate_ccw);
            horizontalMirrorButton = mainView.findViewById(R.id.horizontal_mirror);
            verticalMirrorButton = mainView.findViewById(R.id.vertical_mirror);
            rotateCwButton.setOnClickListener(this);
            rotateCcwButton.setOnClickListener(this);
            horizontalMirrorButton.setOnClickListener(this);
            verticalMirrorButton.setOnClickListener(this);

            seekbarLayout = mainView.findViewById(R.id.rotate_seekbar_layout);
            seekbarTouchLayout = mainView.findViewById(R.id.rotate_seekbar_touch_layout);
            seekBar = mainView.findViewById(R.id.rotate_seekbar);
            angleText = editActivity.rotateDegreeText;
            // Forwards every touch in the wider strip to the seek bar as a synthetic event. The
            // seek bar then reports progress and tracking callbacks as if it had been touched
            // directly.
            seekbarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect seekbar_rect = new Rect();
                    seekBar.getHitRect(seekbar_rect);
                    // 以进度条的垂直中心作为新 touch 事件的 y 坐标，并将 x 坐标限制在进度条宽度内
                    final int y = seekbar_rect.top + seekbar_rect.height() / 2;
                    float touch_x = event.getX() - seekbar_rect.left;
                    final float tmp_x;
                    // Example: hit rect left 40 and width 600; a touch at x 20 gives -20 and is
                    // clamped to 0, a touch at 700 gives 660 and is clamped to 600, and a touch at
                    // 300 gives 260 and is kept.
                    if (touch_x < 0) {
                        tmp_x = 0;
                    } else if (touch_x > seekbar_rect.width()) {
                        tmp_x = seekbar_rect.width();
                    } else {
                        tmp_x = touch_x;
                    }
                    // Reuses the original down time, event time, action and meta state, so the
                    // seek bar sees the same gesture phase (down, move, up) that the strip
                    // received.
                    final MotionEvent fake_event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), tmp_x, y, event.getMetaState());
                    boolean handled = seekBar.onTouchEvent(fake_event);
                    // The synthetic event comes from the MotionEvent pool and is not used after
                    // dispatch, so it is returned right away.
                    fake_event.recycle();
                    return handled;
                }
            });
            // Registered after the touch forwarding so that drags from either the seek bar or the
            // strip reach onProgressChanged and the tracking callbacks.
            seekBar.setOnSeekBarChangeListener(this);
        }

    }

    /**
     * Enters rotate mode: shows the activity bitmap fitted to the screen, keeps an editable copy
     * for undo, and then, after a short delay, moves the image into the rotate panel. Call it only
     * after onActivityCreated has wired the views, because the delayed step uses seekbarLayout and
     * seekBar.
     */
    public void activateRotate() {
        editActivity.currentMode = RotateFragment.INDEX;
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // With no main bitmap, originalBitmap keeps whatever value it had before, and resetState
        // may later restore that older bitmap.
        if (editActivity.mainBitmap != null) {
            originalBitmap = editActivity.mainBitmap.copy(editActivity.mainBitmap.getConfig(), true);
        }
        // Handler bound to the calling thread's looper. The block runs 80 ms later, after the
        // display-type change above has been queued, and reads the bitmap rectangle only then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF rectF = editActivity.mainImage.getBitmapRect();
                // If no rectangle is available yet, nothing in the block runs: the main image
                // stays visible, the panel stays hidden, and initialWidth and initialHeight keep
                // their previous values.
                if (rectF != null) {
                    bitmapRect = rectF;
                    editActivity.rotatePanel.setBitmapRectF(rectF);
                    editActivity.rotatePanel.bitmap = editActivity.mainBitmap;
                    // Replaces the reference set on the line above with a copy scaled to the
                    // panel's targetWidth and targetHeight, read after setBitmapRectF. The casts
                    // truncate fractional sizes.
                    editActivity.rotatePanel.bitmap = Bitmap.createScaledBitmap(editActivity.rotatePanel.bitmap, (int) editActivity.rotatePanel.targetWidth, (int) editActivity.rotatePanel.targetHeight, true);
                    editActivity.mainImage.setVisibility(View.GONE);
                    editActivity.rotatePanel.setVisibility(View.VISIBLE);

                    initialWidth = bitmapRect.width();
                    initialHeight = bitmapRect.height();
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // Progress 45 maps to angle 0 in onProgressChanged. Because the change is
                    // programmatic, fromUser is false and the panel angle is not touched.
                    seekBar.setProgress(45);

                    editActivity.rotatePanel.postInvalidate();

                }
            }
        }, 80);

        // Runs at once, not after the delay: the bottom gallery grows to 105 dp for this tool's
        // controls, and resetState shrinks it back to 70 dp.
        LinearLayout.LayoutParams parent_layout_params = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        parent_layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        parent_layout_params.height = DimenUtils.dp2px(105.0F);
        editActivity.bottomGallery.setLayoutParams(parent_layout_params);
        editActivity.commitButton.setVisibility(View.GONE);
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves rotate mode: returns the activity to mode 0 and gallery item 0, restores or keeps the
     * bitmap, releases the panel bitmap, animates the panel view back to rotation 0 and scale 1,
     * and resets the buttons and layout.
     */
    public void resetState() {
        editActivity.currentMode = 0;
        editActivity.bottomGallery.setCurrentItem(0);
        // Both branches show the main image again; only the unmodified branch first swaps the
        // saved copy back in.
        if (isModified) {
            editActivity.mainImage.setVisibility(View.VISIBLE);
        } else {
            editActivity.replaceBitmap(originalBitmap);
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }
        // The panel bitmap is the scaled copy made in activateRotate, so it is recycled here and
        // the reference cleared. Any exception from that is swallowed so the reset continues.
        if (rotateImageView != null) {
            try {
                if (rotateImageView.bitmap != null && !rotateImageView.bitmap.isRecycled()) {
                    rotateImageView.bitmap.recycle();
                    rotateImageView.bitmap = null;
                }
            } catch (Exception e) {
            }
            rotateImageView.setImageBitmap(null);
            rotateImageView.rotateAngle = 0;
            rotateImageView.setVisibility(View.GONE);
        }
        // Undoes the clockwise quarter turn so that the panel view returns to rotation 0 and scale
        // 1 the next time it is shown. Each case animates from the angle that step left the view
        // at.
        if (cwRotationStep != 0) {
            switch (cwRotationStep) {
                case 1:
                    // A square image fits at every angle, so only rotation is reset; duration 0
                    // makes the jump immediate.
                    if (initialWidth == initialHeight) {
                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        cwAnimator.setDuration(0);
                        cwAnimator.start();
                    } else {
                        // Example: initial 600 by 1000 in an 800 wide view gives scaleHeight 1000
                        // / 800 = 1.25, so the scale animates from 0.8 back to 1; 0.8 is the
                        // factor that made the turned 1000 px side fit 800 px.
                        if (initialHeight > initialWidth) {
                            viewWidth = rotateImageView.getWidth();
                            float scaleHeight = initialHeight / viewWidth;
                            cwAnimatorSet = new AnimatorSet();
                            cwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                            cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                            cwAnimatorSet.start();
                        } else {
                            // Example: initial 1000 by 600 in a 700 high view gives scaleWidth
                            // 0.7, the factor that let the turned 1000 px width fit the height.
                            // The value can exceed 1 when the view is taller than the image is
                            // wide.
                            viewHeight = rotateImageView.getHeight();
                            float scaleWidth = viewHeight / initialWidth;
                            cwAnimatorSet = new AnimatorSet();
                            cwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                            cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                            cwAnimatorSet.start();
                        }
                    }
                    break;
                // At 180 degrees the image has its original proportions, so no scale step is
                // needed and only the rotation is snapped back.
                case 2:
                    cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 0);
                    cwAnimator.setDuration(0);
                    cwAnimator.start();
                    break;
                // Three clockwise steps leave the view at 270 degrees with the fitted scale, as
                // after one step, so this case mirrors case 1 apart from the start angle.
                case 3:
                    if (initialWidth == initialHeight) {
                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        cwAnimator.setDuration(0);
                        cwAnimator.start();
                    } else {
                        if (initialHeight > initialWidth) {
                            viewWidth = rotateImageView.getWidth();
                            float scaleHeight = initialHeight / viewWidth;
                            cwAnimatorSet = new AnimatorSet();
                            cwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                            cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                            cwAnimatorSet.start();
                        } else {
                            viewHeight = rotateImageView.getHeight();
                            float scaleWidth = viewHeight / initialWidth;
                            cwAnimatorSet = new AnimatorSet();
                            cwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                            cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                            cwAnimatorSet.start();
                        }
                    }
                    break;
            }
            // Cleared after the switch, so a later activation starts its turns from 0.
            cwRotationStep = 0;
        }
        // Counterclockwise steps map to view angles 270, 180 and 90, so cases 1 and 3 start from
        // the opposite angles to the clockwise cases.
        if (ccwRotationStep != 0) {
            switch (ccwRotationStep) {
                case 1:
                    // Unlike the other square cases in this method, this one animates over 100 ms
                    // instead of snapping.
                    if (initialWidth == initialHeight) {
                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                        ccwAnimator.setDuration(100);
                        ccwAnimator.start();
                    } else {
                        if (initialHeight > initialWidth) {
                            viewWidth = rotateImageView.getWidth();
                            float scaleHeight = initialHeight / viewWidth;
                            ccwAnimatorSet = new AnimatorSet();
                            ccwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                            ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                            ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                            ccwAnimatorSet.start();
                        } else {
                            viewHeight = rotateImageView.getHeight();
                            float scaleWidth = viewHeight / initialWidth;
                            ccwAnimatorSet = new AnimatorSet();
                            ccwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                            ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 0);
                            ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                            ccwAnimatorSet.start();
                        }
                    }
                    break;
                // Step 2 corresponds to 180 degrees with the original proportions, so only the
                // rotation is snapped back.
                case 2:
                    ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 0);
                    ccwAnimator.setDuration(0);
                    ccwAnimator.start();
                    break;
                // Step 3 means the view sits at 90 degrees, so rotation starts from 90 and the
                // fitted scale returns to 1.
                case 3:
                    if (initialWidth == initialHeight) {
                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                        ccwAnimator.setDuration(0);
                        ccwAnimator.start();
                    } else {
                        if (initialHeight > initialWidth) {
                            viewWidth = rotateImageView.getWidth();
                            float scaleHeight = initialHeight / viewWidth;
                            ccwAnimatorSet = new AnimatorSet();
                            ccwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                            ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                            ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                            ccwAnimatorSet.start();
                        } else {
                            viewHeight = rotateImageView.getHeight();
                            float scaleWidth = viewHeight / initialWidth;
                            ccwAnimatorSet = new AnimatorSet();
                            ccwAnimatorSet.setDuration(100);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                            ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                            ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                            ccwAnimatorSet.start();
                        }
                    }
                    break;
            }
            // After both resets the two counters are 0, so the next activation starts without a
            // turn.
            ccwRotationStep = 0;
        }
        // Hides the controls that activateRotate hid as well and clears the tool name shown by the
        // activity.
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        editActivity.commitButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the seek bar row's space in the layout while it is
        // hidden.
        seekbarLayout.setVisibility(View.INVISIBLE);
        isModified = false;
        // Every button goes back to its unselected icon, undoing the highlight applied by onClick.
        rotateCwButton.setImageResource(R.drawable.ic_rotate_cw);
        rotateCcwButton.setImageResource(R.drawable.ic_rotate_ccw);
        horizontalMirrorButton.setImageResource(R.drawable.ic_horizontal_mirror);
        verticalMirrorButton.setImageResource(R.drawable.ic_vertical_mirror);

        // Returns the bottom gallery to 70 dp, undoing the 105 dp height set in activateRotate.
        LinearLayout.LayoutParams parent_layout_params = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        parent_layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        parent_layout_params.height = DimenUtils.dp2px(70.0F);
        editActivity.bottomGallery.setLayoutParams(parent_layout_params);
    }

    /**
     * Dispatches on the clicked view. Each branch wraps its work in a try block that swallows any
     * exception, shows the commit button, and highlights only the clicked button's icon.
     */
    @Override
    public void onClick(View v) {
        if (v == rotateCwButton) {
            try {
                if (rotateImageView != null) {
                    //将逆时针旋转状态换算为顺时针旋转状态
                    if (ccwRotationStep != 0) {
                        // ccw step 1 (270 degrees) becomes cw step 3, step 2 stays 2, and ccw step
                        // 3 (90 degrees) becomes cw step 1; the view angle does not change, only
                        // the counter that describes it.
                        switch (ccwRotationStep) {
                            case 1:
                                cwRotationStep = 3;
                                break;
                            case 2:
                                cwRotationStep = 2;
                                break;
                            case 3:
                                cwRotationStep = 1;
                                break;
                        }
                        ccwRotationStep = 0;
                    }
                    //顺时针旋转
                    if (cwRotationStep != 0) {
                        switch (cwRotationStep) {
                            case 1:
                                // Going from 90 to 180 degrees restores the original proportions,
                                // so the non-square paths below scale from the fitted factor back
                                // to 1.
                                if (initialWidth == initialHeight) {
                                    cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                    cwAnimator.setDuration(100);
                                    cwAnimator.start();
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 180);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                    }
                                }
                                // 1 becomes 2: the view now rests at 180 degrees.
                                ++cwRotationStep;
                                break;
                            case 2:
                                // Going from 180 to 270 degrees swaps width and height again, so
                                // scale goes from 1 to the fitted factor, the reverse of case 1.
                                if (initialWidth == initialHeight) {
                                    cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                    cwAnimator.setDuration(100);
                                    cwAnimator.start();
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        // Example: with scaleHeight 1.25 the view shrinks from 1
                                        // to 0.8 while turning, so the sideways 1000 px height
                                        // fits an 800 px wide view.
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, 1 / scaleHeight);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, 1 / scaleHeight);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        // Uses the landscape factor view height / initial width,
                                        // so the sideways width fits the view height.
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, scaleWidth);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, scaleWidth);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 270);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                    }
                                }
                                ++cwRotationStep;
                                break;
                            // Completes a full turn from 270 to 360 degrees. The proportions
                            // return to normal, so the non-square paths scale back to 1.
                            case 3:
                                if (initialWidth == initialHeight) {
                                    cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                    cwAnimator.setDuration(100);
                                    cwAnimator.start();
                                    // Added just after start but before the 100 ms animation ends.
                                    // It snaps rotation from 360 to 0 so the next step can start
                                    // from 0 again.
                                    cwAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                            cwAnimator.setDuration(0);
                                            cwAnimator.start();
                                        }
                                    });
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                        // The same snap to 0 as in the square case, attached to
                                        // the set so it runs after the scale and rotation have
                                        // both finished.
                                        cwAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                                cwAnimator.setDuration(0);
                                                cwAnimator.start();
                                            }
                                        });
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        cwAnimatorSet = new AnimatorSet();
                                        cwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                                        cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 360);
                                        cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                        cwAnimatorSet.start();
                                        cwAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
                                                cwAnimator.setDuration(0);
                                                cwAnimator.start();
                                            }
                                        });
                                    }
                                }
                                // After a full turn the counter wraps to 0, matching the rotation
                                // of 0 that the end listener applies.
                                cwRotationStep = 0;
                                break;
                        }

                    } else {
                        // First clockwise turn from the resting angle 0: rotate to 90 degrees and,
                        // for non-square images, shrink or grow so the sideways image fits the
                        // view.
                        if (initialWidth == initialHeight) {
                            cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                            cwAnimator.setDuration(100);
                            cwAnimator.start();
                        } else {
                            if (initialHeight > initialWidth) {
                                viewWidth = rotateImageView.getWidth();
                                float scaleHeight = initialHeight / viewWidth;
                                cwAnimatorSet = new AnimatorSet();
                                cwAnimatorSet.setDuration(100);
                                // Example: 600 by 1000 image in an 800 wide view gives a target
                                // scale of 0.8, so the 1000 px side lies across 800 px once
                                // turned.
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, 1 / scaleHeight);
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, 1 / scaleHeight);
                                cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                                cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                cwAnimatorSet.start();
                            } else {
                                viewHeight = rotateImageView.getHeight();
                                float scaleWidth = viewHeight / initialWidth;
                                cwAnimatorSet = new AnimatorSet();
                                cwAnimatorSet.setDuration(100);
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, scaleWidth);
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, scaleWidth);
                                cwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 90);
                                cwAnimatorSet.play(animator1).with(animator2).with(cwAnimator);
                                cwAnimatorSet.start();
                            }
                        }
                        // 0 becomes 1: the view now rests at 90 degrees with the fitted scale.
                        ++cwRotationStep;
                    }

                }
                // Any rotation offers the commit button, whether or not rotateImageView was
                // present.
                if (editActivity != null && editActivity.commitButton != null) {
                    editActivity.commitButton.setVisibility(View.VISIBLE);
                }
                if (rotateCwButton != null) {
                    rotateCwButton.setImageResource(R.drawable.ic_rotate_cw_selected);
                }
                if (rotateCcwButton != null) {
                    rotateCcwButton.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorButton != null) {
                    horizontalMirrorButton.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorButton != null) {
                    verticalMirrorButton.setImageResource(R.drawable.ic_vertical_mirror);
                }
            } catch (Exception e) {
            }

        } else if (v == rotateCcwButton) {
            // Mirrors the clockwise branch with decreasing angles. The first step starts at 360,
            // which looks the same as 0, so the view turns visibly counterclockwise down to 270.
            try {
                if (rotateImageView != null) {
                    //将顺时针旋转状态换算为逆时针旋转状态
                    if (cwRotationStep != 0) {
                        // cw step 1 (90 degrees) becomes ccw step 3, step 2 stays 2, and cw step 3
                        // (270 degrees) becomes ccw step 1, so the angle each step implies matches
                        // the view.
                        switch (cwRotationStep) {
                            case 1:
                                ccwRotationStep = 3;
                                break;
                            case 2:
                                ccwRotationStep = 2;
                                break;
                            case 3:
                                ccwRotationStep = 1;
                                break;
                        }
                        cwRotationStep = 0;
                    }
                    //逆时针旋转
                    if (ccwRotationStep != 0) {
                        // Each case moves 90 degrees further counterclockwise, starting from the
                        // angle the current step implies.
                        switch (ccwRotationStep) {
                            case 1:
                                // 270 to 180 degrees: original proportions return, so the
                                // non-square paths scale from the fitted factor back to 1.
                                if (initialWidth == initialHeight) {
                                    ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                    ccwAnimator.setDuration(100);
                                    ccwAnimator.start();
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 270, 180);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    }
                                }
                                // 1 becomes 2: the view now rests at 180 degrees.
                                ++ccwRotationStep;
                                break;
                            // 180 to 90 degrees: width and height swap, so scale goes from 1 to
                            // the fitted factor.
                            case 2:
                                if (initialWidth == initialHeight) {
                                    ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                    ccwAnimator.setDuration(100);
                                    ccwAnimator.start();
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, 1 / scaleHeight);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, 1 / scaleHeight);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, scaleWidth);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, scaleWidth);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 180, 90);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    }
                                }
                                // 2 becomes 3: the view now rests at 90 degrees with the fitted
                                // scale.
                                ++ccwRotationStep;
                                break;
                            // 90 to 0 degrees ends at rest with no extra snap, because 0 is
                            // already the value a fresh clockwise or counterclockwise step
                            // expects.
                            case 3:
                                if (initialWidth == initialHeight) {
                                    ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                    ccwAnimator.setDuration(100);
                                    ccwAnimator.start();
                                } else {
                                    if (initialHeight > initialWidth) {
                                        viewWidth = rotateImageView.getWidth();
                                        float scaleHeight = initialHeight / viewWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1 / scaleHeight, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1 / scaleHeight, 1);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    } else {
                                        viewHeight = rotateImageView.getHeight();
                                        float scaleWidth = viewHeight / initialWidth;
                                        ccwAnimatorSet = new AnimatorSet();
                                        ccwAnimatorSet.setDuration(100);
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", scaleWidth, 1);
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", scaleWidth, 1);
                                        ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 90, 0);
                                        ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                        ccwAnimatorSet.start();
                                    }
                                }
                                // A full counterclockwise turn wraps the counter to 0.
                                ccwRotationStep = 0;
                                break;
                        }
                    } else {
                        // Starts at 360 instead of 0 so the animator interpolates downward and the
                        // view turns counterclockwise to 270.
                        if (initialWidth == initialHeight) {
                            ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                            ccwAnimator.setDuration(100);
                            ccwAnimator.start();
                        } else {
                            if (initialHeight > initialWidth) {
                                viewWidth = rotateImageView.getWidth();
                                float scaleHeight = initialHeight / viewWidth;
                                ccwAnimatorSet = new AnimatorSet();
                                ccwAnimatorSet.setDuration(100);
                                // Same fit factor as the first clockwise turn: example 600 by 1000
                                // in an 800 wide view shrinks to 0.8.
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, 1 / scaleHeight);
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, 1 / scaleHeight);
                                ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                                ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                ccwAnimatorSet.start();
                            } else {
                                viewHeight = rotateImageView.getHeight();
                                float scaleWidth = viewHeight / initialWidth;
                                ccwAnimatorSet = new AnimatorSet();
                                ccwAnimatorSet.setDuration(100);
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateImageView, "scaleX", 1, scaleWidth);
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateImageView, "scaleY", 1, scaleWidth);
                                ccwAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 270);
                                ccwAnimatorSet.play(animator1).with(animator2).with(ccwAnimator);
                                ccwAnimatorSet.start();
                            }
                        }
                        // 0 becomes 1: the view rests at 270 degrees with the fitted scale.
                        ++ccwRotationStep;
                    }
                }
                // Same follow-up as the clockwise branch: offer commit and highlight only the
                // counterclockwise button.
                if (editActivity != null && editActivity.commitButton != null) {
                    editActivity.commitButton.setVisibility(View.VISIBLE);
                }
                if (rotateCwButton != null) {
                    rotateCwButton.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwButton != null) {
                    rotateCcwButton.setImageResource(R.drawable.ic_rotate_ccw_selected);
                }
                if (horizontalMirrorButton != null) {
                    horizontalMirrorButton.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorButton != null) {
                    verticalMirrorButton.setImageResource(R.drawable.ic_vertical_mirror);
                }
            } catch (Exception e) {
            }

        } else if (v == horizontalMirrorButton) {
            // Mirroring is delegated entirely to the panel. The rotation counters are untouched,
            // so turns and flips combine freely.
            try {
                if (rotateImageView != null) {
                    // The panel's flip is called on each click, so clicking again calls it a
                    // second time.
                    rotateImageView.flipHorizontal();
                }
                if (editActivity != null && editActivity.commitButton != null) {
                    editActivity.commitButton.setVisibility(View.VISIBLE);
                }
                if (rotateCwButton != null) {
                    rotateCwButton.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwButton != null) {
                    rotateCcwButton.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorButton != null) {
                    horizontalMirrorButton.setImageResource(R.drawable.ic_horizontal_mirror_selected);
                }
                if (verticalMirrorButton != null) {
                    verticalMirrorButton.setImageResource(R.drawable.ic_vertical_mirror);
                }
            } catch (Exception e) {
            }

        } else if (v == verticalMirrorButton) {
            // Same pattern as the horizontal mirror, with the vertical flip and vertical button
            // highlight.
            try {
                if (rotateImageView != null) {
                    // As with the horizontal flip, this call does not change the step counters or
                    // the view's rotation property.
                    rotateImageView.flipVertical();
                }
                if (editActivity != null && editActivity.commitButton != null) {
                    editActivity.commitButton.setVisibility(View.VISIBLE);
                }
                if (rotateCwButton != null) {
                    rotateCwButton.setImageResource(R.drawable.ic_rotate_cw);
                }
                if (rotateCcwButton != null) {
                    rotateCcwButton.setImageResource(R.drawable.ic_rotate_ccw);
                }
                if (horizontalMirrorButton != null) {
                    horizontalMirrorButton.setImageResource(R.drawable.ic_horizontal_mirror);
                }
                if (verticalMirrorButton != null) {
                    verticalMirrorButton.setImageResource(R.drawable.ic_vertical_mirror_selected);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns seek bar progress into a fine angle on the panel, centred so that progress 45 is zero.
     * It applies only to user drags while tracking is active.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser alone is not enough: a change also needs isTracking, which is set only between
        // the start and stop tracking callbacks.
        if (fromUser && isTracking) {
            // Example: progress 60 gives 15, progress 45 gives 0, and progress 0 gives -45.
            int value = progress - 45;
            // Both branches store the same value and show it, so zero is handled just like any
            // other angle.
            if (value == 0) {
                rotateImageView.rotateAngle = 0;
                // postInvalidate asks the panel to redraw with the new rotateAngle; the call is
                // not restricted to the UI thread.
                rotateImageView.postInvalidate();
                if (angleText != null) {
                    angleText.setVisibility(View.VISIBLE);
                    angleText.setText(String.valueOf(0));
                }
            } else {
                rotateImageView.rotateAngle = value;
                rotateImageView.postInvalidate();
                if (angleText != null) {
                    angleText.setVisibility(View.VISIBLE);
                    angleText.setText(String.valueOf(value));
                }
            }
        }
    }

    /**
     * The seek bar calls this when a drag begins, including drags forwarded from the touch strip,
     * and that enables onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    /**
     * Ends fine-angle tracking. After 500 ms the angle label is hidden and the commit button is
     * shown, so a drag offers commit only once it has stopped.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        if (angleText != null) {
            // Posted on the label itself, so the delayed step runs on the UI thread only while the
            // label is attached; nothing runs when angleText is null.
            angleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    angleText.setVisibility(View.GONE);
                    if (editActivity != null && editActivity.commitButton != null) {
                        editActivity.commitButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }
}
