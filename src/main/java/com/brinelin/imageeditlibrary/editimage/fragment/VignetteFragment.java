/*
 * Drives the vignette tool. Two buttons choose whether the shared seek bar edits intensity or
 * feather, and each progress change is turned into a value pushed to the activity's vignette
 * panel. editActivity must be set before onActivityCreated, which copies it into activity and
 * wires the views. enterVignetteMode swaps the main image for the vignette panel and then selects
 * intensity after a short delay. exitVignetteMode brings the main image back and resets both
 * values to their defaults of 75 and 30. Both progress values live in fields shared by the click
 * handlers, onProgressChanged and exitVignetteMode.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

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
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

import app.base.common.util.DimenUtils;

public class VignetteFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Inflated only once and then returned on every later onCreateView call, so the listeners
     * wired in onActivityCreated stay attached to the same views.
     */
    public View rootView;
    /** The editor sets editActivity; the panel reads it as activity. */
    public EditImageActivity activity, editActivity;
    public LinearLayout intensityButton;
    public LinearLayout featherButton;
    public LinearLayout seekBarLayout;
    public FrameLayout seekBarTouchLayout;
    public SeekBar seekBar;

    public ImageView intensityIcon;
    public ImageView featherIcon;
    public TextView intensityText;
    public TextView featherText;

    /**
     * True while intensity is selected; it tells onProgressChanged which of the two progress
     * fields and panel setters to update.
     */
    public boolean intensityMode;

    public VignetteImageView vignetteView;

    /**
     * The default 75 maps to an intensity of -100 + 75 * 2 = 50, and the default feather of 30
     * maps to 1 - 30 / 100 = 0.7.
     */
    public int intensityProgress = 75;
    public int featherProgress = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_vignette, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigns and tests in one step; when editActivity is null, none of the views below are
        // looked up or wired.
        if ((activity = editActivity) == null) {
            return;
        }

        vignetteView = activity.vignettePanel;

        intensityButton = rootView.findViewById(R.id.vignette_intensity);
        featherButton = rootView.findViewById(R.id.vignette_feather);

        intensityIcon = rootView.findViewById(R.id.intensity_image);
        intensityText = rootView.findViewById(R.id.intensity_text);

        featherIcon = rootView.findViewById(R.id.feather_image);
        featherText = rootView.findViewById(R.id.feather_text);

        // These handlers use seekBarLayout and seekBar, which are looked up further down; both are
        // set before any click can arrive, because clicks are handled after this method returns.
        intensityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intensityMode = true;
                seekBarLayout.setVisibility(View.VISIBLE);
                // intensityMode is set first because setProgress fires onProgressChanged when the
                // value differs, so that callback writes into intensityProgress and not into
                // featherProgress.
                seekBar.setProgress(intensityProgress);
                intensityIcon.setImageResource(R.drawable.vignette_intensity_select_icon);
                intensityText.setTextColor(getResources().getColor(R.color.accent_color));

                featherIcon.setImageResource(R.drawable.vignette_feather_icon);
                featherText.setTextColor(getResources().getColor(R.color.white_title_color));

                activity.commitButton.setVisibility(View.VISIBLE);
            }
        });

        featherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intensityMode = false;
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setProgress(featherProgress);
                featherIcon.setImageResource(R.drawable.vignette_feather_select_icon);
                featherText.setTextColor(getResources().getColor(R.color.accent_color));

                intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
                intensityText.setTextColor(getResources().getColor(R.color.white_title_color));

                activity.commitButton.setVisibility(View.VISIBLE);
            }
        });

        seekBarLayout = rootView.findViewById(R.id.vignette_seekbar_layout);
        seekBarTouchLayout = rootView.findViewById(R.id.vignette_seekbar_touch_layout);
        seekBar = rootView.findViewById(R.id.vignette_seekbar);

        // Forward touches on the surrounding layout to the seek bar, clamped to its bounds
        seekBarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect bounds = new Rect();
                seekBar.getHitRect(bounds);
                int y = bounds.top + (bounds.height()/2);
                float x = motionEvent.getX() - bounds.left;
                if (x < 0) {
                    x = 0;
                }else if (x > bounds.width()) {
                    x = bounds.width();
                }
                MotionEvent relativeMotion = MotionEvent.obtain(motionEvent.getDownTime(),
                        motionEvent.getEventTime(), motionEvent.getAction(), x, y,
                        motionEvent.getMetaState());
                boolean handled = seekBar.onTouchEvent(relativeMotion);
                // MotionEvent.obtain takes an event from a shared pool, so the copy is recycled
                // once the seek bar has consumed it.
                relativeMotion.recycle();
                return handled;
            }
        });

        seekBar.setOnSeekBarChangeListener(this);

        // Swallows every touch on the seek bar strip so it does not fall through to the views
        // below.
        seekBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void enterVignetteMode(){
        // Sticker, text and tag layers are hidden only when they hold content; any exception is
        // swallowed so that entering the mode continues.
        try {
            if (activity.stickerPanel != null && activity.stickerPanel.getBank().size()>0) {
                activity.stickerPanel.setVisibility(View.GONE);
            }
            if (activity.textStickerPanel != null && activity.textStickerPanel.getChildCount()>0) {
                activity.textStickerPanel.setVisibility(View.GONE);
            }
            if (activity.tagStickerPanel != null && activity.tagStickerPanel.getChildCount()>0) {
                activity.tagStickerPanel.setVisibility(View.GONE);
            }
        }catch (Exception e){}
        activity.currentMode = 11;
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setImageBitmap(activity.mainBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);
        activity.compareImage.setVisibility(View.GONE);
        // The image's on-screen bitmap bounds are read while mainImage is still visible and fitted
        // to the screen, and they are then handed to the vignette panel.
        RectF rectF = activity.mainImage.getBitmapRect();
        activity.mainImage.setVisibility(View.GONE);
        activity.vignettePanel.setBitmapRectF(rectF);
        // Sets the panel's sourceBitmap and its displayed bitmap to the same main bitmap in one
        // expression.
        activity.vignettePanel.setImageBitmap(activity.vignettePanel.sourceBitmap = activity.mainBitmap);
        activity.vignettePanel.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.vignettePanel.setVisibility(View.VISIBLE);
        activity.commitButton.setVisibility(View.VISIBLE);
        // After 80 ms, feather is clicked and then intensity; each click loads its stored progress
        // into the bar, so intensity ends up selected and highlighted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (featherButton != null) {
                    featherButton.performClick();
                }
                if (intensityButton != null) {
                    intensityButton.performClick();
                }
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        },80);
        // The bottom gallery grows to 105dp in this mode, and exitVignetteMode sets it back to
        // 70dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DimenUtils.dpToPx(105);
        activity.bottomGallery.setLayoutParams(lp);
    }

    public void exitVignetteMode() {
        // Mirrors enterVignetteMode by showing again only the layers that hold content.
        try {
            if (activity.stickerPanel != null && activity.stickerPanel.getBank().size()>0) {
                activity.stickerPanel.setVisibility(View.VISIBLE);
            }
            if (activity.textStickerPanel != null && activity.textStickerPanel.getChildCount()>0) {
                activity.textStickerPanel.setVisibility(View.VISIBLE);
            }
            if (activity.tagStickerPanel != null && activity.tagStickerPanel.getChildCount()>0) {
                activity.tagStickerPanel.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
        activity.currentMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.mainImage.setVisibility(View.VISIBLE);
        vignetteView.setVisibility(View.GONE);
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");

        seekBarLayout.setVisibility(View.INVISIBLE);

        intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
        intensityText.setTextColor(getResources().getColor(R.color.white_title_color));

        featherIcon.setImageResource(R.drawable.vignette_feather_icon);
        featherText.setTextColor(getResources().getColor(R.color.white_title_color));

        // Restores the defaults and pushes their mapped values, 50 and 0.7, so the panel matches
        // the bar the next time the mode is entered.
        intensityProgress = 75;
        featherProgress = 30;
        vignetteView.setVignetteIntensity(-100+intensityProgress*2);
        vignetteView.setVignetteFeather(1-featherProgress/100.0f);

        activity.commitButton.setVisibility(View.GONE);
        activity.compareImage.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DimenUtils.dpToPx(70);
        activity.bottomGallery.setLayoutParams(lp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // The fromUser flag is ignored, so the setProgress calls made by the buttons also update
        // the panel.
        if (intensityMode) {
            intensityProgress = progress;
            // Maps progress to intensity: progress 0 gives -100, 50 gives 0 and 100 gives 100.
            vignetteView.setVignetteIntensity(-100+progress*2);
        }else{
            featherProgress = progress;
            // Maps progress to feather: progress 0 gives 1.0 and 100 gives 0.0. Dividing by 100.0f
            // keeps the result a float, whereas integer division would give 0 for every progress
            // below 100.
            vignetteView.setVignetteFeather(1-progress/100.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
