/*
 * Runs the background-replacement panel of the image editor. On entry it cuts the subject out of
 * the main photo, either reusing an earlier cut-out or running ML Kit selfie segmentation in an
 * AsyncTask, and shows the cut-out as a sticker over a separate background image view. Colour and
 * image list picks, online backgrounds with a mask, and gallery, web or edited cut-out results
 * read back in onResume each swap the background bitmap; most also set the shared-preference flags
 * that record which kind of background is active, and retint the cut-out toward the background's
 * dominant colour. A seek bar blends the tinted and untinted cut-out. applyBackground flattens
 * everything into the activity's main bitmap, and resetEditor and exitBackgroundMode hand the
 * editor back; much state travels through static fields of AppState and CutOutEditActivity and
 * through default shared preferences.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.BgOutlineActivity;
import com.brinelin.imageeditlibrary.editimage.BgWebActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeImageAdapter;
import com.editor.bg.sticker.StickerView;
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
import app.editor.image.edit.background.OnBackgroundSelectListener;
import app.editor.image.edit.background.StickerInitRunnable;
import app.editor.image.edit.tools.setup.ToolsInitializer;
import app.editor.storage.BitmapFileUtils;
import app.sticker.core.icon.CommitEvent;
import app.sticker.core.icon.DrawableSticker;
import app.sticker.core.icon.FlipEvent;
import app.sticker.core.icon.ScaleEvent;
import app.sticker.core.model.Sticker;
import app.sticker.core.icon.StickerIcon;
import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;
import app.support.core.utils.KeyboardUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implements OnBackgroundSelectListener: both list adapters are built in initRecyclers with this
 * fragment as their listener, and they lead into onColorItemSelected, onImageBackgroundSelected
 * and onOnlineBackgroundSelected. Most fields are public because helper objects, such as
 * StickerInitRunnable and the two segmentation listeners, are handed the fragment itself and work
 * on its fields.
 */
public class BackgroundFragment extends BaseCommonFragment implements OnBackgroundSelectListener {

    /**
     * Static, so it outlives any one fragment instance. Every assignment to it in this class sets
     * it to an empty string, on background changes and on exit.
     */
    public static String currentBgTag = "";
    /**
     * The host activity. It is never assigned in this class, so it must be set before onCreate,
     * which registers the rotation receiver on it, and before onActivityCreated, which takes many
     * shared views from it.
     */
    public EditImageActivity editActivity;
    /**
     * searchLayout is the activity's search box. seekbarTouchLayout is a larger touch area that
     * forwards gestures to colorFilterSeekBar; it is made visible when a tintable background is
     * chosen and invisible for the transparent and white backgrounds.
     */
    public FrameLayout searchLayout, seekbarTouchLayout;
    /**
     * The activity's sticker layer that holds the cut-out. Tint and blend changes replace its
     * sticker through replaceSticker rather than adding new ones.
     */
    public StickerView stickerView;
    public ImageView searchIcon, searchClearButton;
    public EditText searchEdit;
    /**
     * Controls tint strength; on release its progress times 2.55 becomes the alpha of the tinted
     * copy drawn by applyTransparency.
     */
    public SeekBar colorFilterSeekBar;
    /**
     * valueText is the activity's popup text, shared by the rotation angle from rotateReceiver and
     * the live seek bar value. The tab texts mark the selected tab by background resource.
     */
    public TextView valueText, snowTabText, fantasyTabText, localTabText,
            weatherTabText, dripTabText, posterTabText, fashionTabText, flowerTabText;
    /**
     * The tab handlers show one of these two lists and hide the other; restoreLastBackground
     * decides which saved background to put back from which one is visible.
     */
    public LinearLayout localBackgroundLayout, onlineBackgroundLayout;

    /**
     * Tab buttons: cutoutTab and outlineTab open other activities, localTab shows the colour list,
     * and the remaining category tabs switch the image adapter's category.
     */
    public LinearLayout cutoutTab, outlineTab, localTab, snowTab, fantasyTab, weatherTab,
    dripTab, posterTab, fashionTab, flowerTab;

    public HorizontalScrollView categoryScroll;
    /**
     * Aliases of the activity's top, bottom, left and right black views, set in onActivityCreated.
     * The wide pair (top and bottom) frames a background at least as wide as it is tall; the tall
     * pair (left and right) frames a taller one.
     */
    public View frameWideA, frameWideB, frameTallA, frameTallB;

    public RecyclerView colorRecycler, imageRecycler;
    public BgTypeColorAdapter colorAdapter;
    public BgTypeImageAdapter imageAdapter;
    public LinearLayoutManager imageLayoutManager, colorLayoutManager;

    /**
     * Time of the last accepted tap for the debounced actions. The cut-out tab, outline tab and
     * colour types 0 and 1 share it, so a tap on any of them is ignored within 500 ms of an
     * accepted tap on another.
     */
    public long lastClickTime;
    public View rootView;

    /**
     * dominantColor keeps its last value when Palette finds no swatch. currentColor holds the last
     * solid colour applied and is set back to -2 after other kinds of background, so only a repeat
     * tap on the colour already shown is skipped. pendingIndex is -1 when no online background is
     * waiting to be replayed.
     */
    public int dominantColor = 0, currentColor = -2, pendingIndex = -1;

    /**
     * baseBitmap is the cut-out, or the whole photo if segmentation failed. filteredBitmap is that
     * cut-out tinted by updatePalette; paletteBitmap is the last background the tint was taken
     * from; overlayBitmap is an online background's mask, drawn over the flattened result;
     * originalBitmap is the photo as it was on entry, which resetEditor restores.
     */
    public Bitmap baseBitmap, filteredBitmap, paletteBitmap, overlayBitmap, originalBitmap;
    /**
     * Screen rectangle of the background image, read again after each background change;
     * applyBackground crops the exported sticker layer to it.
     */
    public RectF bitmapRect;
    public Paint ditherPaint;

    /**
     * Arguments of the last successful onOnlineBackgroundSelected call, kept so
     * restoreLastBackground can replay it. All four must be non-null or non-negative for the
     * replay to run.
     */
    public String pendingFolder = null, pendingImagePrefix = null, pendingMaskPrefix = null;
    /**
     * True once applyBackground has flattened a background into the main bitmap. resetEditor and
     * onSaveCancel branch on it, and both set it back to false.
     */
    public boolean bgApplied;
    /**
     * Polled by the segmentation wait loop in doInBackground. This class only ever sets it false,
     * here and in onPreExecute, so the loop ends only when other code sets it true. volatile makes
     * such a write from another thread visible to the polling thread.
     */
    public volatile boolean segmentationDone = false;
    /**
     * Created on the background thread for each segmentation run and closed in onPostExecute; the
     * next run builds a fresh client.
     */
    public Segmenter segmenter;

    /**
     * Receives the two rotate actions registered in onCreate. show_rotate_value shows the int
     * extra named value with a degree sign, so 45 shows 45° and a missing extra shows 0°;
     * hide_rotate_value hides the text. Other actions and null intents are ignored.
     */
    public BroadcastReceiver rotateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("show_rotate_value")) {
                        int angle = intent.getIntExtra("value", 0);
                        if (valueText != null) {
                            valueText.setVisibility(View.VISIBLE);
                            valueText.setText(angle + "°");
                        }
                    } else if (action.equals("hide_rotate_value")) {
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Gives the left and right black views the same width and height. onResume passes half the
     * horizontal gap and the image height: a 1080 px wide screen and a 720 x 960 background give
     * two bars of 180 x 960.
     */
    public static void setFrameSize(final BackgroundFragment fragment, final int width, final int height) {
        FrameLayout.LayoutParams tallA = (FrameLayout.LayoutParams) fragment.frameTallA.getLayoutParams();
        tallA.width = width;
        tallA.height = height;
        fragment.frameTallA.setLayoutParams(tallA);
        FrameLayout.LayoutParams tallB = (FrameLayout.LayoutParams) fragment.frameTallB.getLayoutParams();
        tallB.width = width;
        tallB.height = height;
        fragment.frameTallB.setLayoutParams(tallB);
    }

    /**
     * Builds both horizontal lists with this fragment as their listener, starts the image adapter
     * on category 0 and shows the local (colour) list. It sets the visibility of
     * localBackgroundLayout and onlineBackgroundLayout, so those must be found first, as
     * onActivityCreated does; enterBackgroundMode calls it again after exitBackgroundMode has
     * dropped the adapters.
     */
    public final void initRecyclers() {
        colorRecycler = rootView.findViewById(R.id.bg_type_color);
        colorLayoutManager = new SpeedLinearLayoutManager(getContext());
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorAdapter = new BgTypeColorAdapter(getContext(), this);
        colorRecycler.setAdapter(colorAdapter);
        imageRecycler = rootView.findViewById(R.id.bg_type_image);
        imageLayoutManager = new SpeedLinearLayoutManager(getContext());
        imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageAdapter = new BgTypeImageAdapter(editActivity, this);
        // The category is set before the adapter is attached, so the first binding already uses
        // it.
        imageAdapter.category = 0;
        imageAdapter.notifyDataSetChanged();
        imageRecycler.setAdapter(imageAdapter);
        localBackgroundLayout.setVisibility(View.VISIBLE);
        onlineBackgroundLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the background panel: sets currentMode to 0, returns the bottom pager to its first
     * page, hides the bottom buttons and chooses the working image by state. After applyBackground
     * the flattened result stays; otherwise the main image goes back to the cut-out when the
     * transparent background was active, or to the photo copied on entry. bgApplied is cleared at
     * the end, so a second call restores rather than keeps.
     */
    public void resetEditor() {
        EditImageActivity baseCommonActivity = this.editActivity;
        baseCommonActivity.currentMode = 0;
        baseCommonActivity.bottomGallery.setCurrentItem(0);
        this.editActivity.bottomBtnLayout.setVisibility(View.GONE);
        this.editActivity.currentEditName.setText("");
        if (bgApplied) {
            this.editActivity.backgroundImageView.setVisibility(View.VISIBLE);
            this.editActivity.backgroundImageView.setScaleEnabled(false);
        } else {
            // With the transparent background as the last choice, the cut-out itself becomes the
            // result instead of the photo.
            if (PreferenceManager.getDefaultSharedPreferences(this.editActivity).getBoolean("is_set_transparent_bg", false)) {
                this.editActivity.replaceBitmap(this.baseBitmap);
            } else {
                this.editActivity.replaceBitmap(this.originalBitmap);
            }
            this.editActivity.backgroundImageView.setVisibility(View.VISIBLE);
            this.editActivity.backgroundImageView.setScaleEnabled(false);
        }
        this.bgApplied = false;
        this.editActivity.mainImage.setVisibility(View.GONE);
        this.editActivity.compareView.setVisibility(View.GONE);
        this.editActivity.topBlackView.setVisibility(View.GONE);
        this.editActivity.bottomBlackView.setVisibility(View.GONE);
        this.editActivity.leftBlackView.setVisibility(View.GONE);
        this.editActivity.rightBlackView.setVisibility(View.GONE);
    }

    /**
     * Scrolls the category strip so the tab's left edge sits at the start. getLeft is read when
     * the runnable runs, 300 ms later, so a tab that is not yet laid out at call time can still
     * report its position. A null strip or tab does nothing.
     */
    public final void scrollTabIntoView(final View tab) {
        if (categoryScroll == null || tab == null) return;

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                categoryScroll.smoothScrollTo(tab.getLeft(), 0);
            }
        }, 300);
    }

    /**
     * Flattens the current look into the activity's image. With the transparent flag set it just
     * makes the cut-out the main bitmap and leaves bgApplied false. Otherwise it exports the
     * sticker layer through a temporary PNG, crops it to the background rectangle, draws an online
     * mask over it when one is held, and hands the result to replaceBitmap. Any exception or
     * out-of-memory falls back to the current main bitmap with bgApplied false. The
     * is_apply_background_bg preference is set true on every path.
     */
    public void applyBackground() {
        Bitmap stickerResult;
        if (PreferenceManager.getDefaultSharedPreferences(this.editActivity).getBoolean("is_set_transparent_bg", false)) {
            this.editActivity.mainBitmap = this.baseBitmap;
            this.bgApplied = false;
        } else {
            try {
                // The temporary file sits in the app's external files dir and is deleted right
                // after decoding. If the save throws one of the two caught exceptions, the file is
                // not written, the decode returns null, and the failure on getWidth is caught
                // below and takes the fallback path.
                File tempFile = new File(this.editActivity.getExternalFilesDir((String) null) + File.separator + "sticker.png");
                try {
                    BitmapFileUtils.saveBitmap(tempFile, this.stickerView.exportBitmap());
                } catch (IllegalArgumentException | IllegalStateException e) {
                }
                Bitmap tempBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                FileUtils2.deleteFile(tempFile);
                int width = tempBitmap.getWidth();
                int height = tempBitmap.getHeight();
                int boundX = Math.round(this.bitmapRect.width());
                int boundY = Math.round(this.bitmapRect.height());
                stickerResult = tempBitmap;
                // Crop the saved stickers to the visible background area
                if (width >= boundX && height >= boundY) {
                    // The export covers the whole rectangle, so the crop uses the rectangle's own
                    // position: a 1080 x 1400 export and a rectangle at (0, 295) sized 1080 x 810
                    // keep rows 295 to 1104.
                    stickerResult = AppUtils.cropBitmap(tempBitmap, Math.round(this.bitmapRect.left), Math.round(this.bitmapRect.top), Math.round(this.bitmapRect.width()), Math.round(this.bitmapRect.height()));
                } else if (width < boundX && height > boundY) {
                    RectF rectF2 = new RectF(0.0f, (float) ((height - boundY) / 2), (float) width, (float) (((height - boundY) / 2) + boundY));
                    stickerResult = AppUtils.cropBitmap(tempBitmap, Math.round(rectF2.left), Math.round(rectF2.top), Math.round(rectF2.width()), Math.round(rectF2.height()));
                } else if (width > boundX && height < boundY) {
                    RectF rectF = new RectF((float) ((width - boundX) / 2), 0.0f, (float) (((width - boundX) / 2) + boundX), (float) height);
                    stickerResult = AppUtils.cropBitmap(tempBitmap, Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.width()), Math.round(rectF.height()));
                }
                if (stickerResult != null) {
                    // The mask is scaled to the cropped result and drawn on top, so its opaque
                    // pixels cover the cut-out. Afterwards the separate foreground view is hidden
                    // and the mask recycled, since it is now part of the bitmap.
                    if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
                        this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, stickerResult.getWidth(), stickerResult.getHeight(), true);
                        new Canvas(stickerResult).drawBitmap(this.overlayBitmap, 0.0f, 0.0f, (Paint) null);
                        this.editActivity.replaceBitmap(stickerResult);
                        this.editActivity.forgroundImage.setVisibility(View.GONE);
                        this.overlayBitmap.recycle();
                        this.overlayBitmap = null;
                    } else {
                        this.editActivity.replaceBitmap(stickerResult);
                    }
                } else {
                    // cropBitmap gave no result, so the main bitmap is kept as it is and the
                    // foreground mask view is hidden.
                    this.editActivity.forgroundImage.setVisibility(View.GONE);
                    this.editActivity.replaceBitmap(this.editActivity.mainBitmap);
                }
                this.bgApplied = true;
            } catch (OutOfMemoryError e) {
                this.bgApplied = false;
                this.editActivity.forgroundImage.setVisibility(View.GONE);
                this.editActivity.replaceBitmap(this.editActivity.mainBitmap);
            } catch (Exception e2) {
                this.bgApplied = false;
                this.editActivity.forgroundImage.setVisibility(View.GONE);
                this.editActivity.replaceBitmap(this.editActivity.mainBitmap);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_apply_background_bg", true).apply();
    }

    /**
     * Scrolls the image list to a position after 150 ms and taps the item there after 300 ms, so
     * the adapter's own click handling selects it. findViewHolderForAdapterPosition returns null
     * until the scrolled-to item is laid out; if it is still null at 300 ms nothing is selected.
     * Negative positions do nothing, which is what enterBackgroundMode passes when no index was
     * stored.
     */
    public final void scrollImageTo(final int position) {
        if (position >= 0) {
            imageRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageRecycler.scrollToPosition(position);
                }
            }, 150);

            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BgTypeImageAdapter.ImageHolder holder = (BgTypeImageAdapter.ImageHolder) imageRecycler.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.itemLayout.performClick();
                    }
                }
            }, 300);
        }
    }

    /**
     * Frees the online mask and clears the field, so applyBackground will not draw a stale mask.
     * Called when a non-online background is chosen; a null or already recycled mask is left
     * alone.
     */
    public final void recycleOverlay() {
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Centres the item at index in whichever list is taken as active: the colour list when the
     * local tab's text colour equals the accent colour, otherwise the image list. A null list is
     * skipped.
     */
    public void scrollActiveList(int index) {
        if (this.localTabText.getCurrentTextColor() == getResources().getColor(R.color.accent_color)) {
            if (this.colorRecycler != null) {
                AppUtils.scrollToCenter(this.colorRecycler, index);
            }
        } else if (this.imageRecycler != null) {
            AppUtils.scrollToCenter(this.imageRecycler, index);
        }
    }

    /**
     * Tears the panel down: hides its views, calls resetEditor, clears and drops both adapters,
     * removes all stickers, clears the three background preference flags and the colour state, and
     * shrinks the bottom pager. Any exception stops the remaining steps silently, so a failure
     * early on leaves the later state untouched.
     */
    public void exitBackgroundMode() {
        try {
            this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
            this.valueText.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.VISIBLE);
            this.categoryScroll.setVisibility(View.GONE);
            resetEditor();
            if (this.colorAdapter != null) {
                this.colorAdapter.clearSelection();
                // The colour adapter's context and listener are cleared so it no longer holds the
                // activity or this fragment.
                this.colorAdapter.context = null;
                this.colorAdapter.listener = null;
                this.colorAdapter = null;
            }
            if (this.imageAdapter != null) {
                this.imageAdapter.clearSelection();
                this.imageAdapter = null;
            }
            if (this.stickerView != null) {
                this.stickerView.removeAllStickers();
            }
            this.editActivity.forgroundImage.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
            this.currentColor = -2;
            currentBgTag = "";
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.editActivity.bottomGallery.getLayoutParams();
            params.width = -1;
            params.height = DimenUtils.dp2px(70.0f);
            this.editActivity.bottomGallery.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the panel. It resets the views, copies the main photo into originalBitmap, picks the
     * starting tab from preferences, then obtains the cut-out: reused when
     * AppState.alreadySegmented is set, otherwise computed by selfie segmentation in an AsyncTask.
     * Both paths then put the cut-out into mainBitmap, baseBitmap and several statics, set it as
     * the only sticker 300 ms later, enlarge the bottom pager, preselect a stored image index and
     * start on the transparent background. Any exception aborts the rest silently.
     */
    public void enterBackgroundMode() {
        try {
            // exitBackgroundMode drops the lists' adapters, so a panel opened again makes new ones.
            if (colorAdapter == null) initRecyclers();
            AppState.backgroundChanged = false;
            if (this.editActivity != null) {
                this.editActivity.currentMode = 12;
                this.editActivity.mainImage.setImageBitmap(this.editActivity.mainBitmap);
                this.editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                this.editActivity.mainImage.setScaleEnabled(false);
                this.editActivity.mainImage.setVisibility(View.GONE);
                if (this.editActivity.mainBitmap != null) {
                    // copy with mutable true returns a new bitmap, so later changes to mainBitmap
                    // do not alter the photo that resetEditor restores.
                    this.originalBitmap = this.editActivity.mainBitmap.copy(this.editActivity.mainBitmap.getConfig(), true);
                    AppState.originalBitmap = Bitmap.createBitmap(originalBitmap);
                }
                this.editActivity.backgroundImageView.setImageBitmap((Bitmap) null);
                this.editActivity.backgroundImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                this.editActivity.backgroundImageView.setScaleEnabled(false);
                this.editActivity.bottomBtnLayout.setVisibility(View.GONE);
                this.editActivity.compareView.setVisibility(View.GONE);
                this.editActivity.bottomLayout.setVisibility(View.VISIBLE);
            }
            this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
            this.valueText.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.GONE);
            this.stickerView.setVisibility(View.VISIBLE);
            this.categoryScroll.setVisibility(View.VISIBLE);

            // The stored value is one-based: 3 selects list position 2, and the default -1 gives
            // -2, which scrollImageTo ignores.
            int targetIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("is_need_fun_apply_index_res", -1) - 1;
            // The first set flag wins: the snow tab, then the poster tab, then the outline editor
            // (opened once the cut-out exists); with none set only the local tab is marked
            // selected.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_need_show_snow_tab", false)) {
                snowTab.performClick();
                scrollTabIntoView(snowTab);
            } else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_need_show_poster_tab", false)) {
                posterTab.performClick();
                scrollTabIntoView(posterTab);
            } else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_need_enter_outline", false)) {
                // The outline opens once the cut-out is ready, below.
            } else {
                this.localTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
            }

            // Working copy of the photo before the cut-out; CutOutEditActivity.photoBitmap gets
            // its own copy, which onDestroy recycles.
            this.baseBitmap = Bitmap.createBitmap(this.editActivity.mainBitmap);
            CutOutEditActivity.photoBitmap = Bitmap.createBitmap(this.baseBitmap);
            final Bitmap[] resultHolder = {null};

            // A cut-out already exists, so the current main bitmap is copied and used directly
            // instead of segmenting again.
            if (AppState.alreadySegmented) {
                resultHolder[0] = Bitmap.createBitmap(this.baseBitmap);
                if (resultHolder[0].getWidth() != this.baseBitmap.getWidth()) {
                    resultHolder[0] = Bitmap.createScaledBitmap(resultHolder[0], this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), true);
                }
                if (resultHolder[0] != null) {
                    this.editActivity.mainBitmap = Bitmap.createBitmap(resultHolder[0]);
                    this.baseBitmap = Bitmap.createBitmap(resultHolder[0]);
                    // Marks the cut-out as ready for CutOutEditActivity, gives it its own preview
                    // copy and resets its rotation to 0.
                    AppState.cutoutReady = true;
                    CutOutEditActivity.editReady = true;
                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(resultHolder[0]);
                    CutOutEditActivity.rotation = 0;
                } else {
                    AppState.cutoutReady = false;
                    CutOutEditActivity.editReady = false;
                }
                // AppState.cutoutBitmap gets its own copy here; the cut-out and outline tabs later
                // point it at baseBitmap itself.
                AppState.cutoutBitmap = Bitmap.createBitmap(this.baseBitmap);
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_need_enter_outline", false)) outlineTab.performClick();
                resultHolder[0] = null;
                // The sticker is set up 300 ms later on the UI thread: commit, scale and flip
                // icons are installed, every sticker is removed and a fresh copy of the cut-out is
                // added, so entering again does not stack two cut-outs. Any failure is swallowed
                // and leaves the sticker view as it was.
                this.editActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StickerIcon commitIcon = new StickerIcon(ContextCompat.getDrawable(BackgroundFragment.this.editActivity, R.drawable.sticker_ic_commit_white_18dp), 0);
                            commitIcon.iconEvent = new CommitEvent();
                            StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(BackgroundFragment.this.editActivity, R.drawable.sticker_ic_scale_white_18dp), 3);
                            scaleIcon.iconEvent = new ScaleEvent();
                            StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(BackgroundFragment.this.editActivity, R.drawable.sticker_ic_flip_white_18dp), 1);
                            flipIcon.iconEvent = new FlipEvent();
                            BackgroundFragment.this.stickerView.setIcons(Arrays.asList(commitIcon, scaleIcon, flipIcon));
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(Bitmap.createBitmap(BackgroundFragment.this.editActivity.mainBitmap));
                            BackgroundFragment.this.stickerView.removeAllStickers();
                            DrawableSticker drawableSticker = new DrawableSticker(bitmapDrawable);
                            BackgroundFragment.this.stickerView.addSticker(drawableSticker, 1);
                        } catch (Exception e) {
                        }
                    }
                }, 300);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) BackgroundFragment.this.editActivity.bottomGallery.getLayoutParams();
                layoutParams.width = -1;
                // While the background panel is open the menu pager is 174 dp tall.
                // exitBackgroundMode sets it back to 70 dp.
                layoutParams.height = DimenUtils.dp2px(174.0f);
                BackgroundFragment.this.editActivity.bottomGallery.setLayoutParams(layoutParams);
                BackgroundFragment.this.editActivity.bottomGallery.setVisibility(View.VISIBLE);
                // Preselects the stored image index, if any, now that the pager has its larger
                // size.
                scrollImageTo(targetIndex);
                try {
                    BackgroundFragment.this.recycleOverlay();
                    BackgroundFragment.this.editActivity.forgroundImage.setVisibility(View.GONE);
                    // The three preference flags is_set_transparent_bg, is_set_gallery_bg and
                    // is_set_online_bg are written together by every selection path, so at most
                    // one of them is true. resetEditor and applyBackground branch on the
                    // transparent flag.
                    PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_transparent_bg", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
                    // The panel starts on the transparent background: a bundled drawable shown
                    // behind the cut-out, also kept as AppState.localBackground so
                    // restoreLastBackground can show it again.
                    Bitmap transparentResult = BitmapFactory.decodeResource(BackgroundFragment.this.editActivity.getResources(), R.drawable.ic_dark_transparent_bg);
                    BackgroundFragment.this.editActivity.backgroundImageView.setImageBitmap(transparentResult);
                    AppState.localBackground = Bitmap.createBitmap(transparentResult);
                    BackgroundFragment.this.editActivity.backgroundImageView.setScaleEnabled(false);
                    BackgroundFragment.this.stickerView.setShowIcons(true);
                    BackgroundFragment.this.stickerView.setShowBorder(true);
                    Bitmap.createBitmap(transparentResult);
                    BackgroundFragment.this.showToolbarViews();
                    BackgroundFragment.this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
                    // Alpha 0 draws only the untinted cut-out, which is why the seek bar stays
                    // hidden on this background.
                    BackgroundFragment.this.applyTransparency(0.0f);
                } catch (Exception | OutOfMemoryError e) {
                }
                // The frames are sized as if the image were a square as wide as the screen: the
                // top and bottom bars span the width and each is half of the height left after
                // that square and 229 dp. On a 1080 x 2340 screen where 229 dp is 630 px, that is
                // (2340 - 1080 - 630) / 2 = 315 px.
                BackgroundFragment.this.frameWideA.setVisibility(View.VISIBLE);
                BackgroundFragment.this.frameWideB.setVisibility(View.VISIBLE);
                BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                BackgroundFragment.this.frameTallB.setVisibility(View.GONE);

                BackgroundFragment.this.setFrameDimensions(
                        AppUtils.getScreenWidth(), (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229.0f)) / 2
                );

                // Reset so that tapping a solid colour next is applied rather than skipped as a
                // repeat of the last colour.
                BackgroundFragment.this.currentColor = -2;
                currentBgTag = "";
            } else {
                // onPreExecute clears segmentationDone and shows the loading view, doInBackground
                // starts segmentation and waits, and onPostExecute on the UI thread installs the
                // result the same way as the branch above, except that StickerInitRunnable does
                // the sticker setup.
                new AsyncTask() {
                    public Object doInBackground(Object[] objArr) {
                        Bitmap[] outputBitmap = {null};
                        try {
                            // SINGLE_IMAGE_MODE treats the input as an unrelated still image
                            // rather than a stream of video frames.
                            SelfieSegmenterOptions.Builder optionsBuilder = new SelfieSegmenterOptions.Builder();
                            optionsBuilder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                            SelfieSegmenterOptions options = optionsBuilder.build();
                            BackgroundFragment.this.segmenter = Segmentation.getClient(options);
                            // Rotation 0 means baseBitmap is passed upright. The two pixel arrays
                            // hold width * height ints each, 4 bytes per pixel, so a 2000 x 1500
                            // photo needs two arrays of 3,000,000 ints, about 12 MB each; running
                            // out of memory here falls into the catch below.
                            InputImage image = InputImage.fromBitmap(BackgroundFragment.this.baseBitmap, 0);
                            int width = BackgroundFragment.this.baseBitmap.getWidth();
                            int height = BackgroundFragment.this.baseBitmap.getHeight();
                            int[] rgba = new int[(width * height)];
                            BackgroundFragment.this.baseBitmap.getPixels(rgba, 0, width, 0, 0, width, height);
                            final int[] maskedRgba = new int[(width * height)];
                            Task<SegmentationMask> task = BackgroundFragment.this.segmenter.process(image);
                            // Both listeners run on the main thread and receive the fragment, the
                            // size, both pixel buffers and the one-element outputBitmap array.
                            // This method copies and returns that array's element, so it must hold
                            // a bitmap by the time segmentationDone turns true.
                            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SegmentationSuccessListener(BackgroundFragment.this, height, width, maskedRgba, rgba, outputBitmap));
                            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new SegmentationFailureListener(BackgroundFragment.this, outputBitmap));
                            // Block until the segmentation flag is set
                            while (!BackgroundFragment.this.segmentationDone) {
                                try {
                                    // Waiting sleeps 500 ms between checks, so a finished result
                                    // is noticed up to half a second late; an interrupt is ignored
                                    // and the wait goes on.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                            }
                        } catch (Exception | OutOfMemoryError e2) {
                            // Any failure while setting up segmentation falls back to the uncut
                            // photo, so the panel still opens, with the whole image as the
                            // sticker.
                            outputBitmap[0] = BackgroundFragment.this.baseBitmap;
                        }
                        // Returns a copy, so onPostExecute works on a bitmap distinct from the one
                        // the listeners or the catch stored.
                        return Bitmap.createBitmap(outputBitmap[0]);
                    }

                    public void onPostExecute(Object segmentationResult) {
                        Bitmap maskedBitmap = (Bitmap) segmentationResult;
                        super.onPostExecute(maskedBitmap);
                        // The client is closed after each run; a later run creates a new one in
                        // doInBackground.
                        if (BackgroundFragment.this.segmenter != null) {
                            BackgroundFragment.this.segmenter.close();
                        }
                        try {
                            BackgroundFragment.this.editActivity.loadingView.stopLoading();
                            BackgroundFragment.this.editActivity.loadingView.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                        resultHolder[0] = maskedBitmap;
                        // Only the width is compared; a result of a different width is scaled to
                        // baseBitmap's full size, so the sticker and later crops line up with the
                        // photo. A 512 x 384 result for a 2000 x 1500 photo becomes 2000 x 1500.
                        if (resultHolder[0].getWidth() != BackgroundFragment.this.baseBitmap.getWidth()) {
                            resultHolder[0] = Bitmap.createScaledBitmap(resultHolder[0], BackgroundFragment.this.baseBitmap.getWidth(), BackgroundFragment.this.baseBitmap.getHeight(), true);
                        }
                        if (resultHolder[0] != null) {
                            BackgroundFragment.this.editActivity.mainBitmap = Bitmap.createBitmap(resultHolder[0]);
                            BackgroundFragment.this.baseBitmap = Bitmap.createBitmap(resultHolder[0]);
                            AppState.cutoutReady = true;
                            CutOutEditActivity.editReady = true;
                            CutOutEditActivity.previewBitmap = Bitmap.createBitmap(resultHolder[0]);
                            CutOutEditActivity.rotation = 0;
                        } else {
                            AppState.cutoutReady = false;
                            CutOutEditActivity.editReady = false;
                        }
                        AppState.cutoutBitmap = Bitmap.createBitmap(BackgroundFragment.this.baseBitmap);
                        if (PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).getBoolean("is_need_enter_outline", false)) BackgroundFragment.this.outlineTab.performClick();
                        resultHolder[0] = null;
                        // Sticker setup is delegated to StickerInitRunnable, posted with the same
                        // 300 ms delay as the reused-cut-out branch.
                        BackgroundFragment.this.editActivity.getWindow().getDecorView().postDelayed(new StickerInitRunnable(BackgroundFragment.this), 300);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) BackgroundFragment.this.editActivity.bottomGallery.getLayoutParams();
                        layoutParams.width = -1;
                        layoutParams.height = DimenUtils.dp2px(174.0f);
                        BackgroundFragment.this.editActivity.bottomGallery.setLayoutParams(layoutParams);
                        BackgroundFragment.this.editActivity.bottomGallery.setVisibility(View.VISIBLE);
                        BackgroundFragment.this.scrollImageTo(targetIndex);
                        try {
                            BackgroundFragment.this.recycleOverlay();
                            BackgroundFragment.this.editActivity.forgroundImage.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_transparent_bg", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
                            Bitmap transpBg = BitmapFactory.decodeResource(BackgroundFragment.this.editActivity.getResources(), R.drawable.ic_dark_transparent_bg);
                            BackgroundFragment.this.editActivity.backgroundImageView.setImageBitmap(transpBg);
                            AppState.localBackground = Bitmap.createBitmap(transpBg);
                            BackgroundFragment.this.editActivity.backgroundImageView.setScaleEnabled(false);
                            BackgroundFragment.this.stickerView.setShowIcons(true);
                            BackgroundFragment.this.stickerView.setShowBorder(true);
                            Bitmap.createBitmap(transpBg);
                            BackgroundFragment.this.showToolbarViews();
                            BackgroundFragment.this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
                            BackgroundFragment.this.applyTransparency(0.0f);
                        } catch (Exception | OutOfMemoryError e2) {
                        }
                        BackgroundFragment.this.frameWideA.setVisibility(View.VISIBLE);
                        BackgroundFragment.this.frameWideB.setVisibility(View.VISIBLE);
                        BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                        BackgroundFragment.this.frameTallB.setVisibility(View.GONE);
                        BackgroundFragment.this.setFrameDimensions(AppUtils.getScreenWidth(), (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229.0f)) / 2);
                        BackgroundFragment.this.currentColor = -2;
                        BackgroundFragment.currentBgTag = "";
                    }

                    public void onPreExecute() {
                        super.onPreExecute();
                        // Cleared before the background work starts, so a value left true by an
                        // earlier run cannot end the new wait at once.
                        BackgroundFragment.this.segmentationDone = false;
                        try {
                            BackgroundFragment.this.editActivity.loadingView.setVisibility(View.VISIBLE);
                            BackgroundFragment.this.editActivity.loadingView.startLoading();
                        } catch (Exception e) {
                        }
                    }

                    public void onProgressUpdate(Object[] objArr) {
                        super.onProgressUpdate((Void[]) objArr);
                    }
                }.execute(new Void[0]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes an image file at half size and turns it upright from its EXIF orientation.
     * Orientation values 6, 3 and 8 become rotations of 90, 180 and 270 degrees; any other value,
     * or an unreadable file, leaves 0. inSampleSize 2 halves each side, so a 4000 x 3000 JPEG
     * tagged 6 comes back as 1500 x 2000.
     */
    public Bitmap loadRotatedBitmap(String path) {
        int rotation = 0;
        try {
            int exifRotation = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (exifRotation == 6) {
                rotation = 90;
            } else if (exifRotation == 3) {
                rotation = 180;
            } else if (exifRotation == 8) {
                rotation = 270;
            }
        } catch (IOException e) {
        }
        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        loadOptions.inSampleSize = 2;
        loadOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap source = BitmapFactory.decodeFile(path, loadOptions);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate((float) rotation);
        // A file that cannot be decoded gives a null source, and the failure here reaches the
        // caller; both callers in onResume catch it and skip that background.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotateMatrix, true);
    }

    /**
     * Wires the panel once the activity exists: aliases the activity's shared views (black frames,
     * search box, value text, sticker view), finds the panel's own views in rootView, builds the
     * lists, then installs listeners for the seek bar, search, sticker taps and each tab. rootView
     * must already be inflated by onCreateView. Any exception stops the wiring at that point
     * without a message.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            this.ditherPaint = new Paint();
            this.ditherPaint.setDither(true);
            if (getContext() != null) {
                ToolsInitializer.init(getContext());
            }
            this.frameWideA = this.editActivity.topBlackView;
            this.frameWideB = this.editActivity.bottomBlackView;
            this.frameTallA = this.editActivity.leftBlackView;
            this.frameTallB = this.editActivity.rightBlackView;
            LinearLayout seekbarLayout = rootView.findViewById(R.id.colorfilter_seekbar_layout);
            this.seekbarTouchLayout = rootView.findViewById(R.id.colorfilter_seekbar_touch_layout);
            this.valueText = this.editActivity.colorFilterAlphaText;
            this.colorFilterSeekBar = rootView.findViewById(R.id.colorfilter_seekbar);
            this.localBackgroundLayout = rootView.findViewById(R.id.local_background_layout);
            this.onlineBackgroundLayout = rootView.findViewById(R.id.online_background_layout);
            this.searchLayout = this.editActivity.searchEditTextLayout;
            this.searchIcon = this.editActivity.searchIcon;
            this.searchEdit = this.editActivity.searchEditText;
            this.searchClearButton = this.editActivity.searchEditTextClear;
            this.stickerView = this.editActivity.backgroundStickerView;
            this.categoryScroll = rootView.findViewById(R.id.bg_category_layout);
            this.cutoutTab = rootView.findViewById(R.id.bg_custom_cutout);
            this.outlineTab = rootView.findViewById(R.id.bg_custom_outline);
            this.localTab = rootView.findViewById(R.id.bg_local);
            this.snowTab = rootView.findViewById(R.id.bg_category_snow);
            this.fantasyTab = rootView.findViewById(R.id.bg_category_fantasy);
            this.weatherTab = rootView.findViewById(R.id.bg_category_weather);
            this.dripTab = rootView.findViewById(R.id.bg_category_drip);
            this.posterTab = rootView.findViewById(R.id.bg_category_poster);
            this.fashionTab = rootView.findViewById(R.id.bg_category_fashion);
            this.flowerTab = rootView.findViewById(R.id.bg_category_flower);
            this.localTabText = rootView.findViewById(R.id.bg_local_text);
            this.snowTabText = rootView.findViewById(R.id.bg_category_snow_text);
            this.fantasyTabText = rootView.findViewById(R.id.bg_category_fantasy_text);
            this.weatherTabText = rootView.findViewById(R.id.bg_category_weather_text);
            this.dripTabText = rootView.findViewById(R.id.bg_category_drip_text);
            this.posterTabText = rootView.findViewById(R.id.bg_category_poster_text);
            this.fashionTabText = rootView.findViewById(R.id.bg_category_fashion_text);
            this.flowerTabText = rootView.findViewById(R.id.bg_category_flower_text);
            // Must come after the two background layouts above are found, since initRecyclers sets
            // their visibility.
            initRecyclers();
            this.colorFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the text; setProgress from updatePalette arrives with
                    // fromUser false and leaves the text alone.
                    if (fromUser && BackgroundFragment.this.valueText != null) {
                        BackgroundFragment.this.valueText.setText(String.valueOf(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (BackgroundFragment.this.valueText != null) {
                        BackgroundFragment.this.valueText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (BackgroundFragment.this.valueText != null) {
                        BackgroundFragment.this.valueText.setVisibility(View.GONE);
                    }
                    // The blend is applied once when the drag ends, not on every step: progress
                    // 100 gives alpha 255, the fully tinted cut-out; 40 gives 102; 0 shows only
                    // the untinted cut-out.
                    BackgroundFragment.this.applyTransparency(((float) seekBar.getProgress()) * 2.55f);
                }
            });
            // Forward touches on the larger area to the seek bar, clamped to its track
            this.seekbarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The touch x is made relative to the bar and clamped to its width: with a hit
                    // rect starting at x 40 and 600 px wide, a touch at x 20 maps to 0, x 340 to
                    // 300 and x 700 to 600. y is set to the bar's vertical centre, so touches
                    // above or below the thin bar still move it.
                    Rect bounds = new Rect();
                    BackgroundFragment.this.colorFilterSeekBar.getHitRect(bounds);
                    float yCenter = (float) (bounds.height() / 2 + bounds.top);
                    float touchX = motionEvent.getX() - ((float) bounds.left);
                    if (touchX < 0.0f) {
                        touchX = 0.0f;
                    } else if (touchX > bounds.width()) {
                        touchX = bounds.width();
                    }
                    MotionEvent event = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), touchX, yCenter, motionEvent.getMetaState());
                    boolean handled = BackgroundFragment.this.colorFilterSeekBar.onTouchEvent(event);
                    // The synthetic event comes from the pool and is recycled after use. Returning
                    // the bar's result keeps the rest of the gesture coming to this listener once
                    // the down event is handled.
                    event.recycle();
                    return handled;
                }
            });
            this.searchEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // The clear button is shown only while the field holds text.
                    if (TextUtils.isEmpty(charSequence)) {
                        BackgroundFragment.this.searchClearButton.setVisibility(View.GONE);
                    } else {
                        BackgroundFragment.this.searchClearButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Only editor action id 3 is handled; other ids return false so the editor's
                    // default handling runs.
                    if (actionId != 3) {
                        return false;
                    }
                    // With a network, a non-empty trimmed query opens BgWebActivity with it as
                    // search_name, and an empty one shows a toast. Without a network only the
                    // no-network toast is shown. The action is consumed in all three cases.
                    if (AppState.isNetworkAvailable(BackgroundFragment.this.editActivity)) {
                        KeyboardUtils.hideKeyboard(BackgroundFragment.this.editActivity);
                        if (BackgroundFragment.this.searchEdit != null) {
                            String keyword = BackgroundFragment.this.searchEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(keyword)) {
                                Intent webIntent = new Intent(BackgroundFragment.this.editActivity, BgWebActivity.class);
                                webIntent.putExtra("search_name", keyword);
                                BackgroundFragment.this.editActivity.startActivity(webIntent);
                                BackgroundFragment.this.editActivity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                ToastUtils.makeToast(BackgroundFragment.this.editActivity, "Please enter search content", 0).show();
                            }
                        }
                    } else {
                        ToastUtils.makeText(BackgroundFragment.this.editActivity, R.string.no_network_tip, 0).show();
                    }
                    return true;
                }
            });
            this.searchClearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clearButton) {
                    if (BackgroundFragment.this.searchEdit != null) {
                        // A tap while the field holds text empties it and keeps focus there; a tap
                        // when it is already empty hides the keyboard instead.
                        if (TextUtils.isEmpty(BackgroundFragment.this.searchEdit.getText().toString())) {
                            KeyboardUtils.hideKeyboard(BackgroundFragment.this.editActivity);
                            return;
                        }
                        BackgroundFragment.this.searchEdit.setText("");
                        BackgroundFragment.this.searchEdit.requestFocus();
                    }
                }
            });
            // Of all these callbacks only a tap does anything: it shows the sticker's icons and
            // border again.
            this.stickerView.operationListener = new StickerView.OnStickerOperationListener() {

                public void onStickerAdded(@NonNull Sticker sticker) {
                }

                public void onStickerClicked(@NonNull Sticker sticker) {
                    BackgroundFragment.this.stickerView.setShowIcons(true);
                    BackgroundFragment.this.stickerView.setShowBorder(true);
                }

                public void onStickerDeleted(@NonNull Sticker sticker) {
                }

                public void onStickerDragFinished(@NonNull Sticker sticker) {
                }

                public void onStickerTouchedDown(@NonNull Sticker sticker) {
                }

                public void onStickerZoomFinished(@NonNull Sticker sticker) {
                }

                public void onStickerFlipped(@NonNull Sticker sticker) {
                }

                public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                }

                public void onStickerMoved(@NonNull Sticker sticker) {
                }
            };
            this.cutoutTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View cutoutTab) {
                    // Debounced at 500 ms through lastClickTime. The cut-out editor receives
                    // baseBitmap through the static AppState.cutoutBitmap, not through the intent.
                    // lastClickTime is updated even if starting the activity throws.
                    if (System.currentTimeMillis() - BackgroundFragment.this.lastClickTime > 500) {
                        try {
                            AppState.cutoutBitmap = BackgroundFragment.this.baseBitmap;
                            Intent cutoutIntent = new Intent(BackgroundFragment.this.editActivity, CutOutEditActivity.class);
                            BackgroundFragment.this.editActivity.startActivity(cutoutIntent);
                            BackgroundFragment.this.editActivity.overridePendingTransition(R.anim.activity_in, 0);
                        } catch (Exception e) {
                        }
                        BackgroundFragment.this.lastClickTime = System.currentTimeMillis();
                    }
                }
            });
            // Same debounce and static hand-off of baseBitmap as the cut-out tab, opening
            // BgOutlineActivity instead.
            this.outlineTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View outlineTab) {
                    if (System.currentTimeMillis() - BackgroundFragment.this.lastClickTime > 500) {
                        try {
                            AppState.cutoutBitmap = BackgroundFragment.this.baseBitmap;
                            Intent outlineIntent = new Intent(BackgroundFragment.this.editActivity, BgOutlineActivity.class);
                            BackgroundFragment.this.editActivity.startActivity(outlineIntent);
                            BackgroundFragment.this.editActivity.overridePendingTransition(R.anim.activity_in, 0);
                        } catch (Exception e) {
                        }
                        BackgroundFragment.this.lastClickTime = System.currentTimeMillis();
                    }
                }
            });
            // Shows the colour list scrolled to its start and marks only the local tab selected;
            // the image adapter's category is left as it was.
            this.localTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View localTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.colorRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            // Each category tab shows the image list, sets the adapter's category and refreshes
            // it, scrolls to the start and moves the selected background to its own label. The
            // categories set here are snow 2, fantasy 3, weather 5, drip 4, poster 6, fashion 0
            // and flower 1; initRecyclers starts on 0.
            this.snowTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View snowTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 2;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.fantasyTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View fantasyTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 3;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.weatherTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View weatherTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 5;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.dripTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View dripTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 4;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.posterTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View posterTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 6;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.fashionTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View fashionTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 0;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_bg);
                }
            });
            this.flowerTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View flowerTab) {
                    BackgroundFragment.this.localBackgroundLayout.setVisibility(View.GONE);
                    BackgroundFragment.this.onlineBackgroundLayout.setVisibility(View.VISIBLE);
                    BackgroundFragment.this.imageAdapter.category = 1;
                    BackgroundFragment.this.imageAdapter.notifyDataSetChanged();
                    BackgroundFragment.this.imageRecycler.scrollToPosition(0);
                    BackgroundFragment.this.localTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.snowTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fantasyTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.weatherTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.dripTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.posterTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.fashionTabText.setBackgroundResource(R.drawable.item_tab_bg);
                    BackgroundFragment.this.flowerTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Registers rotateReceiver on the activity for the two rotate actions as not exported, so
     * other apps cannot deliver them; onDestroy unregisters it from the same activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter rotateFilter = new IntentFilter();
        rotateFilter.addAction("show_rotate_value");
        rotateFilter.addAction("hide_rotate_value");
        ContextCompat.registerReceiver(editActivity, rotateReceiver, rotateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inflates the layout once and keeps it in rootView, so a later call returns the same tree
     * with its listeners and list state. It is inflated without a parent, so the layout's root
     * parameters from a container are not applied.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_background, (ViewGroup) null);
        }
        return rootView;
    }

    /**
     * Recycles the two static CutOutEditActivity bitmaps this fragment fills and nulls them, then
     * unregisters the receiver registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        if (CutOutEditActivity.photoBitmap != null && !CutOutEditActivity.photoBitmap.isRecycled()) {
            CutOutEditActivity.photoBitmap.recycle();
            CutOutEditActivity.photoBitmap = null;
        }
        if (CutOutEditActivity.previewBitmap != null && !CutOutEditActivity.previewBitmap.isRecycled()) {
            CutOutEditActivity.previewBitmap.recycle();
            CutOutEditActivity.previewBitmap = null;
        }
        this.editActivity.unregisterReceiver(this.rotateReceiver);
    }

    /**
     * Puts back the last background, then consumes results left by other screens in this order: a
     * gallery path, a cut-out in internal storage, a cut-out in external storage and a web image
     * path. The gallery and web preferences are cleared after any attempt and the cut-out files
     * are deleted once applied, so the next resume does not apply them again. Gallery and web
     * images become the background; cut-out files replace the sticker and baseBitmap.
     */
    public void onResume() {
        super.onResume();
        String path;
        try {
            // If restoring or reading the path throws, the rest of onResume is skipped, including
            // the cut-out files and the web path.
            restoreLastBackground();
            path = PreferenceManager.getDefaultSharedPreferences(this.editActivity).getString("gallery_bg_path", (String) null);
        } catch (Exception e) {
            return;
        }
        if (path != null) {
            try {
                // From API level 29 the gallery path is decoded at half size through
                // AppUtils.decodeBitmap with the activity; older levels read it as a file path and
                // apply its EXIF rotation.
                if (Build.VERSION.SDK_INT >= 29) {
                    recycleOverlay();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmapFromUri = AppUtils.decodeBitmap(this.editActivity, path, options);
                    this.editActivity.backgroundImageView.setImageBitmap(bitmapFromUri);
                    AppState.imageBackground = Bitmap.createBitmap(bitmapFromUri);

                    // A gallery image replaces any online background, its mask and any local
                    // colour in the shared state, so restoreLastBackground will pick the gallery
                    // image whichever list is visible.
                    AppState.onlineBackground = null;
                    AppState.onlineOverlay = null;
                    AppState.localBackground = null;
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    Bitmap.createBitmap(bitmapFromUri);
                    showToolbarViews();
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    // Retints the cut-out toward the new background and resets the seek bar to
                    // 100.
                    updatePalette(bitmapFromUri);
                    this.seekbarTouchLayout.setVisibility(View.VISIBLE);
                } else {
                    recycleOverlay();
                    Bitmap loadedBitmap = BackgroundFragment.this.loadRotatedBitmap(path);
                    BackgroundFragment.this.editActivity.backgroundImageView.setImageBitmap(loadedBitmap);
                    AppState.imageBackground = Bitmap.createBitmap(loadedBitmap);
                    AppState.onlineBackground = null;
                    AppState.onlineOverlay = null;
                    AppState.localBackground = null;
                    BackgroundFragment.this.editActivity.backgroundImageView.setScaleEnabled(false);
                    Bitmap.createBitmap(loadedBitmap);
                    showToolbarViews();
                    BackgroundFragment.this.bitmapRect = BackgroundFragment.this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(loadedBitmap);
                    BackgroundFragment.this.seekbarTouchLayout.setVisibility(View.VISIBLE);
                }
                // The rect is read now and used 100 ms later. A background at least as wide as
                // tall uses the top and bottom bars: a 1080 x 810 rect on a 2340 px screen where
                // 229 dp is 630 px gives bars (2340 - 810 - 630) / 2 = 450 px high. A taller one
                // uses the side bars; any exception hides all four.
                final RectF rectF = BackgroundFragment.this.editActivity.backgroundImageView.getBitmapRect();
                BackgroundFragment.this.getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (rectF.width() >= rectF.height()) {
                                BackgroundFragment.this.frameWideA.setVisibility(View.VISIBLE);
                                BackgroundFragment.this.frameWideB.setVisibility(View.VISIBLE);
                                BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                                BackgroundFragment.this.frameTallB.setVisibility(View.GONE);
                                BackgroundFragment.this.setFrameDimensions((int) rectF.width(), (AppUtils.getScreenHeight() - ((int) rectF.height()) - DimenUtils.dp2px(229.0f)) / 2);
                                return;
                            }
                            BackgroundFragment.this.frameWideA.setVisibility(View.GONE);
                            BackgroundFragment.this.frameWideB.setVisibility(View.GONE);
                            BackgroundFragment.this.frameTallA.setVisibility(View.VISIBLE);
                            BackgroundFragment.this.frameTallB.setVisibility(View.VISIBLE);
                            BackgroundFragment.setFrameSize(BackgroundFragment.this, (AppUtils.getScreenWidth() - ((int) rectF.width())) / 2, (int) rectF.height());
                        } catch (Exception e) {
                            BackgroundFragment.this.frameWideA.setVisibility(View.GONE);
                            BackgroundFragment.this.frameWideB.setVisibility(View.GONE);
                            BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                            BackgroundFragment.this.frameTallB.setVisibility(View.GONE);
                        }
                    }
                }, 100);
                BackgroundFragment.this.editActivity.forgroundImage.setVisibility(View.GONE);
                // After a gallery pick only is_set_gallery_bg is true.
                PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
                PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_gallery_bg", true).apply();
                PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
            } catch (Exception | OutOfMemoryError e) {
            }
            // The path is cleared even when loading failed, so a bad path is not tried again on
            // every resume.
            try {
                currentColor = -2;
                BackgroundFragment.currentBgTag = "";
                PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putString("gallery_bg_path", null).apply();
            } catch (Exception e) {
                return;
            }
        }
        try {
            // A cut-out saved as cutout_temp.png in internal storage replaces the sticker and
            // baseBitmap, scaled to the current baseBitmap size when its width differs, and the
            // file is deleted so it is read once. If decoding fails the file stays and is tried
            // again on the next resume.
            File cutoutFile = new File(BackgroundFragment.this.editActivity.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png");
            if (cutoutFile.exists()) {
                try {
                    Bitmap cutoutBitmap = BitmapFactory.decodeFile(cutoutFile.getAbsolutePath());
                    if (cutoutBitmap.getWidth() != BackgroundFragment.this.baseBitmap.getWidth()) {
                        cutoutBitmap = Bitmap.createScaledBitmap(cutoutBitmap, BackgroundFragment.this.baseBitmap.getWidth(), BackgroundFragment.this.baseBitmap.getHeight(), true);
                    }
                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(cutoutBitmap);
                    BitmapDrawable cutoutDrawable = new BitmapDrawable(Bitmap.createBitmap(cutoutBitmap));
                    DrawableSticker cutoutSticker = new DrawableSticker(cutoutDrawable);
                    BackgroundFragment.this.stickerView.replaceSticker(cutoutSticker, true);
                    BackgroundFragment.this.baseBitmap = Bitmap.createBitmap(cutoutBitmap);
                    // baseBitmap is set first because updatePalette tints baseBitmap; null reuses
                    // the last background's palette, so the new cut-out gets the same tint as
                    // before.
                    updatePalette((Bitmap) null);
                    cutoutFile.delete();
                } catch (Exception | OutOfMemoryError e3) {
                }
            }
            // Same handling for cutout.png in the external files dir, checked after the internal
            // file; if both exist, this one is applied last and its sticker and baseBitmap win.
            File stickerFile = new File(BackgroundFragment.this.editActivity.getExternalFilesDir((String) null).getAbsolutePath() + File.separator + "cutout.png");
            if (stickerFile.exists()) {
                try {
                    Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerFile.getAbsolutePath());
                    if (stickerBitmap.getWidth() != BackgroundFragment.this.baseBitmap.getWidth()) {
                        stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, BackgroundFragment.this.baseBitmap.getWidth(), BackgroundFragment.this.baseBitmap.getHeight(), true);
                    }
                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(stickerBitmap);
                    BitmapDrawable stickerDrawable = new BitmapDrawable(Bitmap.createBitmap(stickerBitmap));
                    DrawableSticker sticker = new DrawableSticker(stickerDrawable);
                    BackgroundFragment.this.stickerView.replaceSticker(sticker, true);
                    BackgroundFragment.this.baseBitmap = Bitmap.createBitmap(stickerBitmap);
                    updatePalette((Bitmap) null);
                    stickerFile.delete();
                } catch (Exception | OutOfMemoryError e4) {
                }
            }
            // A web image path is loaded like a gallery pick on older API levels: EXIF-rotated and
            // decoded at half size.
            String webPath = PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).getString("web_bg_path", (String) null);
            if (webPath != null) {
                try {
                    recycleOverlay();
                    Bitmap webBmp = BackgroundFragment.this.loadRotatedBitmap(webPath);
                    // Only the transparent flag is cleared for a web background; the gallery and
                    // online flags keep whatever values they had.
                    PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
                    BackgroundFragment.this.editActivity.backgroundImageView.setImageBitmap(webBmp);
                    AppState.imageBackground = Bitmap.createBitmap(webBmp);
                    AppState.onlineBackground = null;
                    AppState.onlineOverlay = null;
                    AppState.localBackground = null;
                    BackgroundFragment.this.editActivity.backgroundImageView.setScaleEnabled(false);
                    Bitmap.createBitmap(webBmp);
                    showToolbarViews();
                    BackgroundFragment.this.bitmapRect = BackgroundFragment.this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(webBmp);
                    BackgroundFragment.this.seekbarTouchLayout.setVisibility(View.VISIBLE);
                    final RectF cached = BackgroundFragment.this.editActivity.backgroundImageView.getBitmapRect();
                    BackgroundFragment.this.getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (cached.width() >= cached.height()) {
                                    BackgroundFragment.this.frameWideA.setVisibility(View.VISIBLE);
                                    BackgroundFragment.this.frameWideB.setVisibility(View.VISIBLE);
                                    BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                                    BackgroundFragment.this.frameTallB.setVisibility(View.GONE);
                                    BackgroundFragment.this.setFrameDimensions((int) cached.width(), (AppUtils.getScreenHeight() - ((int) cached.height()) - DimenUtils.dp2px(229.0f)) / 2);
                                    return;
                                }
                                BackgroundFragment.this.frameWideA.setVisibility(View.GONE);
                                BackgroundFragment.this.frameWideB.setVisibility(View.GONE);
                                BackgroundFragment.this.frameTallA.setVisibility(View.VISIBLE);
                                BackgroundFragment.this.frameTallB.setVisibility(View.VISIBLE);
                                BackgroundFragment.setFrameSize(BackgroundFragment.this, (AppUtils.getScreenWidth() - ((int) cached.width())) / 2, (int) cached.height());
                            } catch (Exception e) {
                                BackgroundFragment.this.frameWideA.setVisibility(View.GONE);
                                BackgroundFragment.this.frameWideB.setVisibility(View.GONE);
                                BackgroundFragment.this.frameTallA.setVisibility(View.GONE);
                                BackgroundFragment.this.frameTallB.setVisibility(View.GONE);
                            }
                        }
                    }, 100);
                } catch (Exception | OutOfMemoryError e5) {
                }
                // The downloaded file is deleted and the preference cleared whether or not loading
                // succeeded, so a web image is applied once at most.
                BackgroundFragment.this.currentColor = -2;
                BackgroundFragment.currentBgTag = "";
                FileUtils2.deleteByPath(webPath);
                PreferenceManager.getDefaultSharedPreferences(BackgroundFragment.this.editActivity).edit().putString("web_bg_path", null).apply();
            }
        } catch (Exception e6) {
        }
    }

    /**
     * Tints the cut-out toward a background's colour and makes that the sticker. A non-null bitmap
     * becomes the new palette source; null reuses the last one, for a new cut-out on an unchanged
     * background; with neither, only the seek bar is reset. The seek bar goes to 100 first,
     * matching the fully tinted sticker made here, and since that change is not from the user it
     * triggers neither the value text nor applyTransparency.
     */
    public final void updatePalette(Bitmap bitmap) {
        ColorMatrix colorMatrix;
        this.colorFilterSeekBar.setProgress(100);
        if (bitmap != null) {
            this.paletteBitmap = Bitmap.createBitmap(bitmap);
            Palette palette = Palette.from(this.paletteBitmap).generate();
            if (palette != null) {
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                // Swatch order: vibrant, light vibrant, dark vibrant, muted, light muted, dark
                // muted. If Palette finds none, dominantColor keeps its previous value, which is 0
                // before any pick and then adds nothing.
                if (vibrantSwatch != null) {
                    this.dominantColor = vibrantSwatch.getRgb();
                } else if (lightVibrantSwatch != null) {
                    this.dominantColor = lightVibrantSwatch.getRgb();
                } else if (darkVibrantSwatch != null) {
                    this.dominantColor = darkVibrantSwatch.getRgb();
                } else if (mutedSwatch != null) {
                    this.dominantColor = mutedSwatch.getRgb();
                } else if (lightMutedSwatch != null) {
                    this.dominantColor = lightMutedSwatch.getRgb();
                } else if (darkMutedSwatch != null) {
                    this.dominantColor = darkMutedSwatch.getRgb();
                }
                // The matrix keeps each channel and adds a sixth of the dominant colour's matching
                // channel as an offset, alpha unchanged. The integer division happens first:
                // dominant 0xFFF08030 adds 40 to red, 21 to green and 8 to blue.
                colorMatrix = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, (float) (Color.red(this.dominantColor) / 6), 0.0f, 1.0f, 0.0f, 0.0f, (float) (Color.green(this.dominantColor) / 6), 0.0f, 0.0f, 1.0f, 0.0f, (float) (Color.blue(this.dominantColor) / 6), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                // Sized from baseBitmap, so applyTransparency can draw the base and the tinted
                // copy at the origin and they line up.
                this.filteredBitmap = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas filterCanvas = new Canvas(this.filteredBitmap);
                Paint paint = new Paint(1);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                paint.setColorFilter(colorFilter);
                filterCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, paint);
                BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(this.filteredBitmap));
                DrawableSticker sticker = new DrawableSticker(drawable);
                this.stickerView.replaceSticker(sticker, true);
            }
        } else if (this.paletteBitmap != null) {
            Palette palette = Palette.from(this.paletteBitmap).generate();
            if (palette != null) {
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                if (vibrantSwatch != null) {
                    this.dominantColor = vibrantSwatch.getRgb();
                } else if (lightVibrantSwatch != null) {
                    this.dominantColor = lightVibrantSwatch.getRgb();
                } else if (darkVibrantSwatch != null) {
                    this.dominantColor = darkVibrantSwatch.getRgb();
                } else if (mutedSwatch != null) {
                    this.dominantColor = mutedSwatch.getRgb();
                } else if (lightMutedSwatch != null) {
                    this.dominantColor = lightMutedSwatch.getRgb();
                } else if (darkMutedSwatch != null) {
                    this.dominantColor = darkMutedSwatch.getRgb();
                }
                colorMatrix = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, (float) (Color.red(this.dominantColor) / 6), 0.0f, 1.0f, 0.0f, 0.0f, (float) (Color.green(this.dominantColor) / 6), 0.0f, 0.0f, 1.0f, 0.0f, (float) (Color.blue(this.dominantColor) / 6), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                ColorMatrixColorFilter colorFilter2 = new ColorMatrixColorFilter(colorMatrix);
                this.filteredBitmap = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas filterCanvas2 = new Canvas(this.filteredBitmap);
                Paint paint2 = new Paint(1);
                paint2.setDither(true);
                paint2.setFilterBitmap(true);
                paint2.setColorFilter(colorFilter2);
                filterCanvas2.drawBitmap(this.baseBitmap, 0.0f, 0.0f, paint2);
                BitmapDrawable drawable2 = new BitmapDrawable(Bitmap.createBitmap(this.filteredBitmap));
                DrawableSticker sticker2 = new DrawableSticker(drawable2);
                this.stickerView.replaceSticker(sticker2, true);
            }
        }
    }

    /**
     * Draws the untinted cut-out, then the tinted copy on top at the given alpha, into a new
     * bitmap that becomes the sticker. It needs filteredBitmap from an earlier updatePalette.
     */
    public final void applyTransparency(float opacity) {
        Bitmap composited = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas compositeCanvas = new Canvas(composited);
        Paint overlayPaint = new Paint(1);
        overlayPaint.setDither(true);
        overlayPaint.setFilterBitmap(true);
        // The cast truncates: 0 shows only the cut-out, 127.5 from progress 50 becomes 127, and
        // 255 shows the tinted copy alone.
        overlayPaint.setAlpha((int) opacity);
        compositeCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, (Paint) null);
        compositeCanvas.drawBitmap(this.filteredBitmap, 0.0f, 0.0f, overlayPaint);
        BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(composited));
        DrawableSticker sticker = new DrawableSticker(drawable);
        this.stickerView.replaceSticker(sticker, true);
    }

    /**
     * Loads a numbered background image and its mask from a folder, shows the mask in the
     * foreground view, retints, and saves the arguments so restoreLastBackground can replay them.
     * File names use index + 1: folder a/drip with prefixes p and m at index 0 give a/drip/p1.jpg
     * and a/drip/m1.png; folders containing neither drip nor space use p1.png for the image.
     */
    public void onOnlineBackgroundSelected(int index, String folder, String imagePrefix, String maskPrefix) {
        String imagePath;
        String maskPath;
        scrollActiveList(index);
        try {
            if (folder.contains("drip")) {
                imagePath = folder + File.separator + imagePrefix + (index + 1) + ".jpg";
                maskPath = folder + File.separator + maskPrefix + (index + 1) + ".png";
            } else if (folder.contains("space")) {
                imagePath = folder + File.separator + imagePrefix + (index + 1) + ".jpg";
                maskPath = folder + File.separator + maskPrefix + (index + 1) + ".png";
            } else {
                imagePath = folder + File.separator + imagePrefix + (index + 1) + ".png";
                maskPath = folder + File.separator + maskPrefix + (index + 1) + ".png";
            }
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_online_bg", true).apply();
            // A missing file decodes to null and the createBitmap copies below then fail, ending
            // the try; the frames and colour state after the try are still set.
            Bitmap bgImage = BitmapFactory.decodeFile(imagePath);
            // The mask stays in overlayBitmap until applyBackground composites and recycles
            // it, or until recycleOverlay runs when another kind of background is chosen.
            this.overlayBitmap = BitmapFactory.decodeFile(maskPath);
            this.editActivity.backgroundImageView.setImageBitmap(bgImage);
            AppState.onlineBackground = Bitmap.createBitmap(bgImage);
            AppState.onlineOverlay = Bitmap.createBitmap(this.overlayBitmap);
            AppState.imageBackground = null;
            this.editActivity.backgroundImageView.setScaleEnabled(false);
            this.stickerView.setShowIcons(true);
            this.stickerView.setShowBorder(true);
            Bitmap.createBitmap(bgImage);
            this.editActivity.forgroundImage.setVisibility(View.VISIBLE);
            this.editActivity.forgroundImage.setImageBitmap(this.overlayBitmap);
            this.editActivity.forgroundImage.setScaleEnabled(false);
            showToolbarViews();
            this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
            updatePalette(bgImage);
            this.seekbarTouchLayout.setVisibility(View.VISIBLE);
            // Stored only after all steps above succeed, so a pick that failed part way is not
            // replayed.
            this.pendingIndex = index;
            this.pendingFolder = folder;
            this.pendingImagePrefix = imagePrefix;
            this.pendingMaskPrefix = maskPrefix;
        } catch (Exception | OutOfMemoryError e) {
        }
        // These run even when loading failed, so an online pick still switches to the wide frames
        // and clears the colour selection.
        this.frameWideA.setVisibility(View.VISIBLE);
        this.frameWideB.setVisibility(View.VISIBLE);
        this.frameTallA.setVisibility(View.GONE);
        this.frameTallB.setVisibility(View.GONE);
        
        this.setFrameDimensions(
                AppUtils.getScreenWidth(),
                (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229)) / 2
        );

        if (this.colorAdapter != null) {
            this.colorAdapter.clearSelection();
        }
        this.currentColor = -2;
        currentBgTag = "";
        
    }

    /**
     * Uses a bitmap supplied by the image list as the background. It clears any mask, records the
     * image as AppState.imageBackground, drops the online background and mask, retints and clears
     * the colour list's selection. is_set_online_bg is set true here too, and currentBgTag is left
     * as it was.
     */
    public void onImageBackgroundSelected(int index, Bitmap bitmap) {
        scrollActiveList(index);
        try {
            // Any mask from an earlier online pick is freed so applyBackground does not draw it
            // over this image.
            recycleOverlay();
            this.editActivity.forgroundImage.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
            PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_online_bg", true).apply();
            this.editActivity.backgroundImageView.setImageBitmap(bitmap);
            AppState.imageBackground = Bitmap.createBitmap(bitmap);
            AppState.onlineBackground = null;
            AppState.onlineOverlay = null;
            this.editActivity.backgroundImageView.setScaleEnabled(false);
            this.stickerView.setShowIcons(true);
            this.stickerView.setShowBorder(true);
            Bitmap.createBitmap(bitmap);
            showToolbarViews();
            this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
            updatePalette(bitmap);
            this.seekbarTouchLayout.setVisibility(View.VISIBLE);
        } catch (Exception | OutOfMemoryError e) {
        }
        this.frameWideA.setVisibility(View.VISIBLE);
        this.frameWideB.setVisibility(View.VISIBLE);
        this.frameTallA.setVisibility(View.GONE);
        this.frameTallB.setVisibility(View.GONE);
        
        this.setFrameDimensions(
                AppUtils.getScreenWidth(),
                (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229)) / 2
        );

        if (this.colorAdapter != null) {
            this.colorAdapter.clearSelection();
        }
        this.currentColor = -2;
    }

    /**
     * Gives the top and bottom bars the same width and height; on one specific device model,
     * matched by manufacturer and model strings, each bar is 12 px taller.
     */
    public final void setFrameDimensions(int width, int height) {
        FrameLayout.LayoutParams wideA = (FrameLayout.LayoutParams) this.frameWideA.getLayoutParams();
        wideA.width = width;
        if (Build.MANUFACTURER.equals("OnePlus") && Build.MODEL.equals("ONEPLUS A3010")) {
            wideA.height = height + 12;
        } else {
            wideA.height = height;
        }
        this.frameWideA.setLayoutParams(wideA);

        FrameLayout.LayoutParams wideB = (FrameLayout.LayoutParams) this.frameWideB.getLayoutParams();
        wideB.width = width;
        if (Build.MANUFACTURER.equals("OnePlus") && Build.MODEL.equals("ONEPLUS A3010")) {
            wideB.height = height + 12;
        } else {
            wideB.height = height;
        }
        this.frameWideB.setLayoutParams(wideB); 
    }

    /**
     * Handles the colour list. Type 0 opens BgWebActivity and type 1 sends the app-internal
     * select_gallery_photo broadcast, both debounced at 500 ms; type 2 switches to the transparent
     * background unless it is already active; any other type parses rgb as a hex colour. The image
     * list's selection is cleared in every case.
     */
    public void onColorItemSelected(int type, String rgb) {
        if (type == 0) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                this.startActivity(new Intent(this.editActivity, BgWebActivity.class));
                this.editActivity.overridePendingTransition(R.anim.activity_in, 0);
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (type == 1) {
            if (System.currentTimeMillis() - this.lastClickTime > 500) {
                Intent photoIntent = new Intent("select_gallery_photo");
                // setPackage limits delivery of the broadcast to receivers in this app.
                this.editActivity.sendBroadcast(photoIntent.setPackage(this.editActivity.getPackageName()));
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (type == 2) {
            // When the transparent background is already active, this whole branch, including the
            // frame updates, is skipped.
            if (!PreferenceManager.getDefaultSharedPreferences(this.editActivity).getBoolean("is_set_transparent_bg", false)) {
                try {
                    recycleOverlay();
                    this.editActivity.forgroundImage.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_transparent_bg", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
                    Bitmap transpImage = BitmapFactory.decodeResource(this.editActivity.getResources(), R.drawable.ic_dark_transparent_bg);
                    this.editActivity.backgroundImageView.setImageBitmap(transpImage);
                    AppState.localBackground = Bitmap.createBitmap(transpImage);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.stickerView.setShowIcons(true);
                    this.stickerView.setShowBorder(true);
                    Bitmap.createBitmap(transpImage);
                    showToolbarViews();
                    this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
                    applyTransparency(0.0f);
                } catch (Exception | OutOfMemoryError ignored) {
                }
                this.frameWideA.setVisibility(View.VISIBLE);
                this.frameWideB.setVisibility(View.VISIBLE);
                this.frameTallA.setVisibility(View.GONE);
                this.frameTallB.setVisibility(View.GONE);

                this.setFrameDimensions(
                        AppUtils.getScreenWidth(),
                        (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229)) / 2
                );
                this.currentColor = -2;
                currentBgTag = "";
            }
        } else {
            try {
                // rgb is hex without the hash sign, so FF0000 becomes 0xFFFF0000. A bad string
                // throws and lands in the catch, leaving the background unchanged; only the frames
                // below are updated.
                int colorInt = Color.parseColor("#" + rgb);
                // Tapping the colour already shown changes nothing but the frames.
                if (this.currentColor != colorInt) {
                    this.currentColor = colorInt;
                    recycleOverlay();
                    this.editActivity.forgroundImage.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_transparent_bg", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_gallery_bg", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.editActivity).edit().putBoolean("is_set_online_bg", false).apply();
                    scrollActiveList(type);
                    Bitmap colorBmp = Bitmap.createBitmap(this.editActivity.mainBitmap.getWidth(), this.editActivity.mainBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    new Canvas(colorBmp).drawColor(colorInt);
                    this.editActivity.backgroundImageView.setImageBitmap(colorBmp);
                    AppState.localBackground = Bitmap.createBitmap(colorBmp);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.stickerView.setShowIcons(true);
                    this.stickerView.setShowBorder(true);
                    Bitmap.createBitmap(colorBmp);
                    showToolbarViews();
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    // -1 is opaque white, 0xFFFFFFFF: no tint is made for it, the seek bar stays
                    // hidden and the plain cut-out is shown through alpha 0.
                    if (colorInt == -1) {
                        this.seekbarTouchLayout.setVisibility(View.INVISIBLE);
                        applyTransparency(0.0f);
                    } else {
                        updatePalette(colorBmp);
                        this.seekbarTouchLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception | OutOfMemoryError ignored) {
            }
            this.frameWideA.setVisibility(View.VISIBLE);
            this.frameWideB.setVisibility(View.VISIBLE);
            this.frameTallA.setVisibility(View.GONE);
            this.frameTallB.setVisibility(View.GONE);

            this.setFrameDimensions(
                    AppUtils.getScreenWidth(),
                    (AppUtils.getScreenHeight() - AppUtils.getScreenWidth() - DimenUtils.dp2px(229)) / 2
            );

            currentBgTag = "";
        }

        if (this.imageAdapter != null) {
            this.imageAdapter.clearSelection();
        }
    }

    /**
     * The save dialog was cancelled. In background-entry mode the save button had applied the
     * background: that is taken back, so the cut-out stays a sticker over it and editing goes on.
     */
    public void onSaveCancel() {
        // Acts only when both bgApplied and the enter_background preference are set: the main
        // bitmap goes back to the cut-out in baseBitmap and the last background is shown again,
        // while the sticker layer stays as it was.
        if (bgApplied && PreferenceManager.getDefaultSharedPreferences(editActivity).getBoolean("enter_background", false)) {
            bgApplied = false;
            editActivity.mainBitmap = baseBitmap;
            restoreLastBackground();
        }
    }

    /**
     * Shows the bottom buttons and hides the compare view; called after each background change.
     */
    public void showToolbarViews() {
        this.editActivity.bottomBtnLayout.setVisibility(View.VISIBLE);
        this.editActivity.compareView.setVisibility(View.GONE);
    }

    /**
     * Shows the saved background again for whichever list is visible, read from AppState statics,
     * and retints the cut-out to match. Local list: a colour or transparent background first, else
     * an image. Online list: an image first, else the online background with its mask in the
     * foreground view. Nothing happens if neither list is visible or nothing is saved; exceptions
     * are swallowed.
     */
    public void restoreLastBackground() {
        try {
            // 0 is View.VISIBLE.
            if (this.localBackgroundLayout.getVisibility() == 0) {
                if (AppState.localBackground != null) {
                    this.editActivity.backgroundImageView.setImageBitmap(AppState.localBackground);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(AppState.localBackground);
                } else if (AppState.imageBackground != null) {
                    this.editActivity.backgroundImageView.setImageBitmap(AppState.imageBackground);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(AppState.imageBackground);
                }
            } else if (this.onlineBackgroundLayout.getVisibility() == 0) {
                if (AppState.imageBackground != null) {
                    this.editActivity.backgroundImageView.setImageBitmap(AppState.imageBackground);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(AppState.imageBackground);
                } else if (AppState.onlineBackground != null) {
                    this.editActivity.backgroundImageView.setImageBitmap(AppState.onlineBackground);
                    this.editActivity.backgroundImageView.setScaleEnabled(false);
                    this.editActivity.forgroundImage.setVisibility(View.VISIBLE);
                    this.editActivity.forgroundImage.setImageBitmap(AppState.onlineOverlay);
                    this.editActivity.forgroundImage.setScaleEnabled(false);
                    this.bitmapRect = this.editActivity.backgroundImageView.getBitmapRect();
                    updatePalette(AppState.onlineBackground);
                    // A waiting online pick is replayed through onOnlineBackgroundSelected, which
                    // reloads the files and stores the same four values again; they are cleared
                    // after the call so the next restore stops at the saved bitmaps.
                    if (this.pendingIndex != -1 && this.pendingFolder != null && this.pendingImagePrefix != null && this.pendingMaskPrefix != null) {
                        onOnlineBackgroundSelected(this.pendingIndex, this.pendingFolder, this.pendingImagePrefix, this.pendingMaskPrefix);
                        this.pendingIndex = -1;
                        this.pendingFolder = null;
                        this.pendingImagePrefix = null;
                        this.pendingMaskPrefix = null;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
