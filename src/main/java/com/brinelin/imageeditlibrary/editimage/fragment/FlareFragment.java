/*
 * Runs the lens-flare overlay mode. enterFlareMode puts the activity in mode 15 and hides
 * non-empty sticker panels. It then shows the main bitmap fitted to the screen and saves a mutable
 * copy as originalBitmap. After an 80 ms delay it reads the on-screen image rectangle, swaps the
 * main image for the FlareView and selects the first flare. Each flare tile hands originalBitmap
 * and a decoded flare drawable to the FlareView, resets opacity to full and highlights itself. The
 * seek bar sets the overlay's alpha. exitFlareMode reverses all of this and recycles the
 * FlareView's bitmaps. onActivityCreated must run, with editActivity set, before either mode
 * method.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.FlareView;

import app.base.common.util.DimenUtils;

import java.util.Objects;

public class FlareFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Layout inflated once by onCreateView and returned unchanged afterwards.
     */
    public View rootView;
    /**
     * Host editor; onActivityCreated wires up views only when this is already set.
     */
    public EditImageActivity editActivity;
    /**
     * The activity's flarePanel, which this fragment does not create. exitFlareMode still recycles
     * its bitmaps and hides it.
     */
    public FlareView flareView;
    /**
     * Decides on exit whether the current main bitmap is kept or originalBitmap is put back;
     * exitFlareMode resets it to false.
     */
    public boolean isApplied = false;
    /**
     * Progress is used directly as an alpha in 0..255; 255 means a fully opaque flare.
     */
    public SeekBar alphaSeekBar;
    /**
     * The activity's percentage label, shown only while the seek bar is being dragged.
     */
    public TextView alphaPercentText;
    /**
     * Six option tiles. The chosen one gets the highlight background, and resource 0 clears the
     * others.
     */
    public FrameLayout flare1Layout;
    public FrameLayout flare2Layout;
    public FrameLayout flare3Layout;
    public FrameLayout flare4Layout;
    public FrameLayout flare5Layout;
    public FrameLayout flare6Layout;
    /**
     * Mutable copy of the main bitmap taken on entering the mode. Every flare render starts from
     * it, and it is put back on exit when nothing was applied.
     */
    public Bitmap originalBitmap;
    /**
     * On-screen bounds of the fitted image, captured once layout has run; imageRect is the name
     * the editor's apply crops to.
     */
    public RectF bitmapRect, imageRect;


    /**
     * Sticker panels are shown again only if they hold content, matching what enterFlareMode hid.
     * Exceptions from the panels are swallowed so the rest of the exit still runs.
     */
    public void exitFlareMode() {
        try {
            if (editActivity.stickerPanel != null && editActivity.stickerPanel.getBank().size() > 0) {
                editActivity.stickerPanel.setVisibility(View.VISIBLE);
            }
            if (editActivity.textStickerPanel != null && editActivity.textStickerPanel.getChildCount() > 0) {
                editActivity.textStickerPanel.setVisibility(View.VISIBLE);
            }
            if (editActivity.tagStickerPanel != null && editActivity.tagStickerPanel.getChildCount() > 0) {
                editActivity.tagStickerPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Mode 0 and gallery item 0 return the editor to its default state.
        editActivity.currentMode = 0;
        editActivity.bottomGallery.setCurrentItem(0);
        // Without an apply, the image shown before entering is restored from the saved copy;
        // either way the main image becomes visible again.
        if (isApplied) {
            editActivity.mainImage.setVisibility(View.VISIBLE);
        } else {
            editActivity.replaceBitmap(originalBitmap);
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }
        if (alphaPercentText != null)
            alphaPercentText.setVisibility(View.GONE);
        // free the flare view's bitmaps
        Objects.requireNonNull(flareView);
        // Each bitmap is recycled only when present and not already recycled, then nulled so a
        // repeated exit skips it. Exceptions are swallowed so the UI restore below still runs.
        try {
            if (flareView.srcBitmap != null && !flareView.srcBitmap.isRecycled()) {
                flareView.srcBitmap.recycle();
                flareView.srcBitmap = null;
            }
            if (flareView.flareBitmap != null && !flareView.flareBitmap.isRecycled()) {
                flareView.flareBitmap.recycle();
                flareView.flareBitmap = null;
            }
            if (flareView.scaledBitmap != null && !flareView.scaledBitmap.isRecycled()) {
                flareView.scaledBitmap.recycle();
                flareView.scaledBitmap = null;
            }
            if (flareView.outBitmap != null && !flareView.outBitmap.isRecycled()) {
                flareView.outBitmap.recycle();
                flareView.outBitmap = null;
            }
        } catch (Exception e) {
        }
        // Hides the overlay and clears every tile highlight, so the next entry starts with no tile
        // marked until flare 1 is clicked.
        flareView.setVisibility(View.GONE);
        flare1Layout.setBackgroundResource(0);
        flare2Layout.setBackgroundResource(0);
        flare3Layout.setBackgroundResource(0);
        flare4Layout.setBackgroundResource(0);
        flare5Layout.setBackgroundResource(0);
        flare6Layout.setBackgroundResource(0);
        // Hides the compare controls shown on entry and clears the edit title.
        editActivity.compareButton.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        editActivity.compareView.setVisibility(View.GONE);
        isApplied = false;
        // The cast requires bottomGallery's parent to be a LinearLayout. The height goes back to
        // 70 dp, undoing the 125 dp set in enterFlareMode.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DimenUtils.dpToPx(70.0F);
        editActivity.bottomGallery.setLayoutParams(layoutParams);
    }

    public void enterFlareMode() {
        try {
            if (editActivity.stickerPanel != null && editActivity.stickerPanel.getBank().size() > 0) {
                editActivity.stickerPanel.setVisibility(View.GONE);
            }
            if (editActivity.textStickerPanel != null && editActivity.textStickerPanel.getChildCount() > 0) {
                editActivity.textStickerPanel.setVisibility(View.GONE);
            }
            if (editActivity.tagStickerPanel != null && editActivity.tagStickerPanel.getChildCount() > 0) {
                editActivity.tagStickerPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Mode 15 marks flare editing; exitFlareMode sets it back to 0.
        editActivity.currentMode = 15;

        // Reloads the main bitmap fitted to the screen so that getBitmapRect, read later,
        // describes the whole image at its displayed size.
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // The true argument makes a mutable copy in the same config. When mainBitmap is null the
        // copy is skipped and originalBitmap keeps whatever it held before.
        if (editActivity.mainBitmap != null)
            originalBitmap = editActivity.mainBitmap.copy(editActivity.mainBitmap.getConfig(), true);
        // The 80 ms delay gives the view time to lay out the new bitmap before the rectangle is
        // read. If it is still null, the main image stays visible and no flare is selected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF rectF = editActivity.mainImage.getBitmapRect();

                if (rectF != null) {
                    imageRect = bitmapRect = rectF;
                    editActivity.mainImage.setVisibility(View.GONE);
                    flareView.setVisibility(View.VISIBLE);
                    // Clicking tile 1 through performClick runs the normal onClick path, which
                    // sets the rectangle, bitmaps and full alpha for the first render.
                    flare1Layout.performClick();
                }

            }
        }, 80);

        // The compare view is shown while the compare button stays hidden; exitFlareMode hides
        // both.
        editActivity.compareView.setVisibility(View.VISIBLE);
        editActivity.compareButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The gallery grows to 125 dp for this mode; exitFlareMode shrinks it back to 70 dp.
        layoutParams.height = DimenUtils.dpToPx(125.0F);
        editActivity.bottomGallery.setLayoutParams(layoutParams);
    }


    /**
     * When editActivity is null nothing is wired, and every view field stays null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editActivity != null) {
            // Both views belong to the activity and are shared with it, not created by this
            // fragment.
            flareView = editActivity.flarePanel;
            alphaPercentText = editActivity.flareAlphaText;

            alphaSeekBar = rootView.findViewById(R.id.flare_alpha_seekbar);
            flare1Layout = rootView.findViewById(R.id.flare_1);
            flare2Layout = rootView.findViewById(R.id.flare_2);
            flare3Layout = rootView.findViewById(R.id.flare_3);
            flare4Layout = rootView.findViewById(R.id.flare_4);
            flare5Layout = rootView.findViewById(R.id.flare_5);
            flare6Layout = rootView.findViewById(R.id.flare_6);

            alphaSeekBar.setOnSeekBarChangeListener(this);

            flare1Layout.setOnClickListener(this);
            flare2Layout.setOnClickListener(this);
            flare3Layout.setOnClickListener(this);
            flare4Layout.setOnClickListener(this);
            flare5Layout.setOnClickListener(this);
            flare6Layout.setOnClickListener(this);

            // Starts at full opacity. Because this is not a user change, onProgressChanged ignores
            // it and does not touch the FlareView.
            alphaSeekBar.setProgress(255);
        }
    }

    /**
     * The six branches differ only in the flare drawable and the tile that is highlighted. Each
     * click decodes its drawable again, and FlareView receives the rectangle before the bitmaps.
     */
    @Override
    public void onClick(View v) {
        if (v == flare1Layout) {
            // Setting progress in code does not go through the fromUser path, so alpha is also set
            // directly on the FlareView below.
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_1));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flare2Layout.setBackgroundResource(0);
            flare3Layout.setBackgroundResource(0);
            flare4Layout.setBackgroundResource(0);
            flare5Layout.setBackgroundResource(0);
            flare6Layout.setBackgroundResource(0);
            flareView.invalidate();

        } else if (v == flare2Layout) {
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_2));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(0);
            flare2Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flare3Layout.setBackgroundResource(0);
            flare4Layout.setBackgroundResource(0);
            flare5Layout.setBackgroundResource(0);
            flare6Layout.setBackgroundResource(0);
            flareView.invalidate();
        } else if (v == flare3Layout) {
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_3));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(0);
            flare2Layout.setBackgroundResource(0);
            flare3Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flare4Layout.setBackgroundResource(0);
            flare5Layout.setBackgroundResource(0);
            flare6Layout.setBackgroundResource(0);
            flareView.invalidate();
        } else if (v == flare4Layout) {
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_4));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(0);
            flare2Layout.setBackgroundResource(0);
            flare3Layout.setBackgroundResource(0);
            flare4Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flare5Layout.setBackgroundResource(0);
            flare6Layout.setBackgroundResource(0);
            flareView.invalidate();
        } else if (v == flare5Layout) {
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_5));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(0);
            flare2Layout.setBackgroundResource(0);
            flare3Layout.setBackgroundResource(0);
            flare4Layout.setBackgroundResource(0);
            flare5Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flare6Layout.setBackgroundResource(0);
            flareView.invalidate();
        } else if (v == flare6Layout) {
            alphaSeekBar.setProgress(255);
            flareView.setImageRect(bitmapRect);
            flareView.setBitmaps(originalBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.flare_6));
            flareView.setAlpha(255);
            flare1Layout.setBackgroundResource(0);
            flare2Layout.setBackgroundResource(0);
            flare3Layout.setBackgroundResource(0);
            flare4Layout.setBackgroundResource(0);
            flare5Layout.setBackgroundResource(0);
            flare6Layout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            flareView.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_edit_image_flare, null);
        }
        return rootView;
    }

    /**
     * Only user drags change the overlay. The label shows progress as a percentage, rounded: 128
     * gives 128 / 2.55 = 50.2, so 50; 255 gives 100.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser) {
            if (flareView != null)
                flareView.setAlpha(progress);
            if (alphaPercentText != null) {
                int alphaPer = Math.round(progress / 2.55f);
                alphaPercentText.setText(String.valueOf(alphaPer));
            }

        }
    }

    /**
     * The percentage label is visible only during a drag; onStopTrackingTouch hides it again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (alphaPercentText != null)
            alphaPercentText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Hides the label once the drag ends, leaving the chosen alpha on the FlareView.
        if (alphaPercentText != null)
            alphaPercentText.setVisibility(View.GONE);
    }

}
