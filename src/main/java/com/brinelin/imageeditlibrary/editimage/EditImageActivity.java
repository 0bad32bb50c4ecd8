/*
 * Runs a single-photo editor screen. It loads a photo named either by its own launch extras or by
 * a share or edit intent, shows it fit to screen, and offers a sixteen-page tool pager whose page
 * 0 is the main menu; each tool writes its result back through replaceBitmap into mainBitmap. The
 * fragments, the static currentInstance, the AppState, OrientationState and ViewSize statics, and
 * default SharedPreferences flags (enter_background, click_cutout, the *_result_file_path keys)
 * carry the state that all parts share. onCreate must run bindViews, then setupListeners, then
 * readIntentInput, because the listeners go on views that bindViews looks up and loading needs the
 * panels in place. The commit button bakes the open tool into mainBitmap; the save button chooses
 * sizes, shows or skips SaveDialog, then applyCurrentMode flattens overlays and SaveTask writes
 * the file.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.base.common.imagezoom.ForgroundImageView;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorMatrixFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FlareFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MirrorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;
import com.brinelin.imageeditlibrary.editimage.ui.TextPiece;
import com.brinelin.imageeditlibrary.editimage.ui.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.bramerel.cropandrotate.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FlareView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopRightView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.brinelin.imageeditlibrary.tiltshift.SquareRelativeLayout;
import com.editor.bg.sticker.StickerView;
import com.example.fontlibs.FontStickerContentLayout;
import com.example.fontlibs.FontTextSticker;
import com.example.fontlibs.FontTextStickerEditLayout;

import app.base.common.AppUtils;
import app.base.common.util.DimenUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;
import app.common.base.save.SaveDialog;
import app.common.base.save.SaveSize;
import app.base.common.state.AppState;
import app.common.base.util.SaveFormatUtils;
import app.base.common.toast.ToastUtils;
import app.bitmap.util.BitmapUtils;
import core.editor.bitmap.task.SaveResultRunnable;
import core.editor.bitmap.task.SaveWithDefaultsCallback;
import core.editor.bitmap.task.rotate.OrientationState;
import core.editor.bitmap.task.rotate.ViewSize;
import app.editor.image.edit.sticker.StickerItem;
import core.editor.bitmap.task.tag.StickerMergeTask;
import core.editor.bitmap.task.vignette.VignetteDelayRunnable;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Random;

/**
 * @description 图片编辑主页面
 */
public class EditImageActivity extends BaseCommonActivity {
    /**
     * Static handle to the running editor: onCreate sets it and onDestroy clears it, so it is null
     * before creation and after destruction and must be null-checked by any reader.
     */
    public static EditImageActivity currentInstance;

    /**
     * Builds the IMG_ file names for saves; the pattern stamps date and time to the second, so two
     * names made within the same second are equal.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    
    public FrameLayout searchEditTextLayout;
    public EditText searchEditText;
    public ImageView searchEditTextClear;
    public TextView tiltShiftBlurText;
    public TextView adjustProgressText;
    public TextView colorFilterAlphaText;
    /**
     * Besides its own tool, frameAlphaText also shows the angle sent with the show_rotate_value
     * broadcast (for example "45°"), and hide_rotate_value hides it again.
     */
    public TextView frameAlphaText;
    public TextView rotateDegreeText;
    public TextView flareAlphaText;
    /**
     * Looked up in bindViews; the background tool works with it through this public field.
     */
    public StickerView backgroundStickerView;
    
    /**
     * These four fragments are created once in bindViews, handed this activity through their
     * editActivity field, returned by EditPagerAdapter at pages 12 to 15, and set to null in
     * onDestroy.
     */
    public BackgroundFragment backgroundFragment;
    public BorderFragment borderFragment;
    public MirrorFragment mirrorFragment;
    public FlareFragment flareFragment;
    /**
     * Edge views looked up in bindViews from the layout; this class only stores them for the tools
     * to use.
     */
    public View leftBlackView;
    public View rightBlackView;
    public View topBlackView;
    public View bottomBlackView;
    /**
     * Path of the photo being edited. readIntentInput sets it from the intent, the in-app branch
     * stores it under the edit_file_path preference, LoadBitmapTask reads its rotation through
     * AppState.readRotation, and the save dialogs pass it to SaveFormatUtils.originalSizes.
     */
    public String filePath;
    /**
     * Target file path. readIntentInput sets it first, the save click rebuilds it with a new
     * timestamp each time, and SaveTask rewrites it again while saving; the exit paths pass
     * whatever value it holds to AppUtils.exitEditor.
     */
    public String outputPath;
    /**
     * The sampled decode from LoadBitmapTask, kept before it is scaled to fit the screen.
     */
    public Bitmap sourceBitmap;
    /**
     * Half the display width and height in pixels, from bindViews. LoadBitmapTask samples the
     * decode against these and then scales to twice them; a 1080 by 2340 display gives 540 and
     * 1170.
     */
    public int screenHalfWidth;
    public int screenHalfHeight;
    /**
     * Two-pane mirror layout with its left and right views; the mirror tool fills them and
     * ApplyClickListener draws the layout to a bitmap.
     */
    public LinearLayout mirrorLayout;
    public MirrorLeftView mirrorLeft;
    public MirrorRightView mirrorRight;
    /**
     * Four-pane square mirror layout, split into top and bottom rows of two views each, used when
     * the mirror fragment's mirrorType is 1.
     */
    public LinearLayout mirrorSquareLayout;
    public LinearLayout mirrorSquareTopLayout;
    public LinearLayout mirrorSquareBottomLayout;
    public MirrorTopLeftView mirrorTopLeft;
    public MirrorTopRightView mirrorTopRight;
    public MirrorBottomLeftView mirrorBottomLeft;
    public MirrorBottomRightView mirrorBottomRight;
    /**
     * Flare overlay panel; the flare tool draws on it and the commit step captures the flare
     * fragment's view.
     */
    public FlareView flarePanel;
    
    /**
     * Font text stickers in stacking order, last element frontmost by onBringToFront.
     * addTextSticker, copyTextSticker and onDelete keep it in step with the children of
     * stickerContentLayout, so a sticker added or removed by other code must update both.
     */
    public ArrayList<FontTextSticker> textStickers = new ArrayList<>();
    /**
     * Layer holding the font text stickers; bindViews creates it and adds it to workSpace at full
     * size, centered.
     */
    public FontStickerContentLayout stickerContentLayout;
    
    /**
     * At most one save runs: startSaveTask cancels the previous task before starting a new one,
     * and onDestroy cancels and clears it.
     */
    public SaveTask saveTask;
    /**
     * Same rule as saveTask for loading: loadImage cancels any earlier load before starting
     * another.
     */
    public LoadBitmapTask loadTask;
    /**
     * Editor panel for font sticker text; its send listener is set again each time a sticker is
     * created, copied or edited, always pointing at editingSticker.
     */
    public FontTextStickerEditLayout textStickerEditLayout;
    /**
     * The sticker that receives text from the editor panel; onSelect and the create and copy
     * methods set it, onDelete clears it to null, and the send listeners skip null.
     */
    public FontTextSticker editingSticker;
    /**
     * False when opened through a share or edit intent, true when launched through startEditor or
     * any other action.
     */
    public boolean isOpenedFromApp;

    public VignetteImageView vignettePanel;

    /**
     * The photo as edited, and as loaded (reset, compare and cut-out start from it); the views of
     * the workspace and of the tool bar.
     */
    public Bitmap mainBitmap, originBitmap;
    /**
     * Fixed fit-to-screen copy of the loaded photo with scaling off; the compare button shows it
     * under the finger in modes 2, 9, 11 and 13.
     */
    public ImageViewTouch compareImage;
    public ForgroundImageView forgroundImage;
    /**
     * Sticker layer holding a bank of StickerItem keyed by integer; when the bank is not empty,
     * saving from the main menu flattens the workspace into mainBitmap.
     */
    public com.brinelin.imageeditlibrary.editimage.view.StickerView stickerPanel;
    public TextStickerView textStickerPanel;
    public TagStickerView tagStickerPanel;
    /**
     * workSpace is the container that gets drawn into a bitmap to flatten overlays; compareButton
     * and cutoutButton sit in the tool bar.
     */
    public FrameLayout workSpace, compareButton, cutoutButton;
    /**
     * Bar with the exit and commit buttons and the tool name; broadcasts show it when a tool
     * opens, and goBack or the text commit hide it.
     */
    public RelativeLayout bottomBtnLayout;
    public TextView currentEditName;
    public ImageView compareIcon;
    /**
     * Pager of tool pages; the page index equals currentMode as EditPagerAdapter lays out.
     */
    public CustomViewPager bottomGallery;
    /** The background tool's background, under its stickers, and its search field's icon. */
    public BackgroundView backgroundImageView;
    public ImageView searchIcon;
    /** Overlays the pages hide while a tool is open; this layout has none. */
    public View overlayText, overlayImage;
    public ViewGroup overlayLayout, extraOverlayLayout;

    /**
     * Width and height of the full-resolution photo after the rotation from AppState.readRotation,
     * measured by LoadBitmapTask. Zero means the measure failed, in which case onPostExecute takes
     * mainBitmap's size; the save-size choice and SaveTask's fallback target both read these.
     */
    public int originalWidth;
    public int originalHeight;

    /**
     * Spinner and label shown while the photo loads and during the delayed background apply.
     */
    public RotateLoading loadingView;
    public TextView loadingText;

    public ImageView backButton;
    /**
     * Adapter for bottomGallery; onDestroy drops it to null.
     */
    public EditPagerAdapter pagerAdapter;

    /**
     * Receives the actions registered in onCreate. Each action is tested on its own, so one intent
     * runs at most the branch whose name it carries; an intent without an action cannot be
     * matched.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A tool button was pressed: most tool names show the bottom bar with that name,
                // crop instead sets up the crop rectangle without the bar, and any name not listed
                // changes nothing except the compare view below.
                if (action.equals("receiver_btn_click")) {
                    String buttonName = intent.getStringExtra("btn_name");
                    if (buttonName.equals(getResources().getString(R.string.fliter))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.stickers))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.text))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.tag))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.crop))) {
                        // The bitmap is set again before fitting and disabling zoom so that
                        // getBitmapRect reports where the current bitmap sits on screen; the crop
                        // panel starts with exactly that rectangle.
                        currentEditName.setText(buttonName);
                        mainImage.setImageBitmap(mainBitmap);
                        mainImage.invalidate();
                        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        mainImage.setScaleEnabled(false);
                        RectF rect = mainImage.getBitmapRect();
                        cropPanel.setCropRect(rect);
                        cropPanel.setVisibility(View.VISIBLE);
                    } else if (buttonName.equals(getResources().getString(R.string.rotate))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.doodle))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.frame))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.adjust))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.tilt_shift))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (buttonName.equals(getResources().getString(R.string.vignette))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(buttonName);
                    } else if (!buttonName.equals(getResources().getString(R.string.edit_background))) {
                        if (buttonName.equals(getResources().getString(R.string.border))) {
                            bottomBtnLayout.setVisibility(View.VISIBLE);
                            currentEditName.setText(buttonName);
                        } else if (buttonName.equals(getResources().getString(R.string.mirror))) {
                            bottomBtnLayout.setVisibility(View.VISIBLE);
                            currentEditName.setText(buttonName);
                        } else if (buttonName.equals(getResources().getString(R.string.flare))) {
                            bottomBtnLayout.setVisibility(View.VISIBLE);
                            currentEditName.setText(buttonName);
                        }
                    }
                    // The compare view is hidden for every tool button; goBack and
                    // ApplyClickListener show it again.
                    if (compareView != null) {
                        compareView.setVisibility(View.GONE);
                    }
                }
                // A tool that failed to open hides the bar and clears the tool name.
                if (action.equals("receiver_btn_click_fail")) {
                    bottomBtnLayout.setVisibility(View.GONE);
                    currentEditName.setText("");
                }
                // receiver_finish and finish_activity both close the editor with the same exit
                // animation.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("finish_activity")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                // Runs only while the tag fragment is not visible and currentMode is 0, the main
                // menu. MainMenuFragment's declared openTagEditor is called through reflection,
                // with setAccessible so it works even when not public; the bar and name are set
                // only after the call returns, so any failure leaves them unchanged and is
                // ignored.
                if (action.equals("receiver_show_addtagfragment") && !addTagFragment.isVisible() && currentMode == 0) {
                    try {
                        Method showMethod = MainMenuFragment.class.getDeclaredMethod("openTagEditor");
                        showMethod.setAccessible(true);
                        showMethod.invoke(mainMenuFragment);
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(R.string.tag);
                    } catch (Exception e) {
                    }
                }
                // A separate crop-rotate, doodle, effect or adjust screen has closed: the top
                // buttons and the text stickers come back. The edited bitmap itself is loaded in
                // onResume from the matching *_result_file_path preference.
                if (action.equals("finish_croprotate_view") || action.equals("finish_doodle_view") ||
                    action.equals("finish_photoeffect_view") || action.equals("finish_adjustphoto_view")) {
                    if (saveButton != null) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    if (resetButton != null) {
                        resetButton.setVisibility(View.VISIBLE);
                    }
                    if (cutoutButton != null) {
                        cutoutButton.setVisibility(View.VISIBLE);
                    }
                    showStickers();
                }
                // The angle comes from the value extra, defaulting to 0, and shows with a degree
                // sign, for example 90°.
                if (action.equals("show_rotate_value")) {
                    int angle = intent.getIntExtra("value", 0);
                    if (frameAlphaText != null) {
                        frameAlphaText.setVisibility(View.VISIBLE);
                        frameAlphaText.setText(angle + "\u00b0");
                    }
                }
                if (action.equals("hide_rotate_value")) {
                    if (frameAlphaText != null) {
                        frameAlphaText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Tool panels looked up in bindViews; the fragments draw on them through these public fields.
     */
    public RotateImageView rotatePanel;
    public DoodleView doodleView;
    public FrameView framePanel;
    public ColorMatrixImageView colorMatrixPanel;
    public CropImageView cropPanel;
    public TiltShiftImageView tiltShiftPanel;
    public SquareRelativeLayout tiltShiftPanelLayout;
    public BorderView borderPanel;
    
    /**
     * Each fragment is created once in bindViews, given this activity, returned by
     * EditPagerAdapter at its page number, and dropped to null in onDestroy; the switches on
     * currentMode call into them by that same number.
     */
    public MainMenuFragment mainMenuFragment;
    public CropFragment cropFragment;
    public FilterListFragment filterListFragment;
    public VignetteFragment vignetteFragment;
    public StirckerFragment stickerFragment;
    public RotateFragment rotateFragment;
    public AddTextFragment addTextFragment;
    public TiltShiftFragment tiltShiftFragment;
    public ColorMatrixFragment colorMatrixFragment;
    public FrameFragment frameFragment;
    public DoodleFragment doodleFragment;
    public AddTagFragment addTagFragment;
    
    /**
     * Choice from the save dialog, set in its onSave before applyCurrentMode; SaveTask returns
     * false when it is still null.
     */
    public CutoutInfo saveOptions;
    public LinearLayout bottomLayout;

    public EditImageActivity() {
        new Random();
    }

    /**
     * Saves without asking, using the quality and format a previous save stored with the dialog
     * turned off. When both are stored, it chooses sizes, builds a SaveDialog with
     * SaveWithDefaultsCallback, and clicks its OK button at once when the dialog exposes one, so
     * no dialog shows; otherwise it shows the dialog. When either preference is missing it falls
     * back to showSaveDialog, and any exception or out-of-memory error becomes an error toast.
     */
    public static void saveWithDefaults(EditImageActivity fragment) {
        String quality = PreferenceManager.getDefaultSharedPreferences(fragment.getApplicationContext()).getString("edit_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(fragment.getApplicationContext()).getString("edit_save_format_without_show_save_dialog", null);
        
        if (quality != null && format != null) {
            ArrayList<SaveSize> saveSizes;
            // With a background applied, only sizes derived from the current bitmap are offered.
            if (PreferenceManager.getDefaultSharedPreferences(fragment).getBoolean("is_apply_background_bg", false)) {
                saveSizes = SaveFormatUtils.defaultSizes(fragment.getResources(), fragment.mainBitmap.getWidth(), fragment.mainBitmap.getHeight());
            } else {
                // Zero means LoadBitmapTask could not measure the photo, so there is no original
                // size to offer.
                if (fragment.originalWidth == 0 || fragment.originalHeight == 0) {
                    saveSizes = SaveFormatUtils.defaultSizes(fragment.getResources(), fragment.mainBitmap.getWidth(), fragment.mainBitmap.getHeight());
                } else {
                    int currentWidth = fragment.mainBitmap.getWidth();
                    int currentHeight = fragment.mainBitmap.getHeight();
                    
                    // Original sizes are offered when both shapes are landscape or square with
                    // width/height ratios within 0.1, or both are portrait or square with
                    // height/width ratios within 0.1. Example: an original of 4000x3000 and a
                    // current 1200x900 give ratios of 1.333 each, so the outer test fails and
                    // originalSizes is used. A square 1000x1000 crop differs by 0.333, so the
                    // outer test passes, 3000 < 4000 holds inside, and defaultSizes is used.
                    if (fragment.originalWidth < fragment.originalHeight || currentWidth < currentHeight || 
                        !(Math.abs(fragment.originalWidth * 1.0F / fragment.originalHeight * 1.0F - currentWidth * 1.0F / currentHeight * 1.0F) < 0.1)) {
                        if (fragment.originalHeight < fragment.originalWidth || currentHeight < currentWidth || 
                            !(Math.abs(fragment.originalHeight * 1.0F / fragment.originalWidth * 1.0F - currentHeight * 1.0F / currentWidth * 1.0F) < 0.1)) {
                            saveSizes = SaveFormatUtils.defaultSizes(fragment.getResources(), fragment.mainBitmap.getWidth(), fragment.mainBitmap.getHeight());
                        } else {
                            saveSizes = SaveFormatUtils.originalSizes(fragment, fragment.getResources(), fragment.filePath, currentWidth, currentHeight);
                        }
                    } else {
                        saveSizes = SaveFormatUtils.originalSizes(fragment, fragment.getResources(), fragment.filePath, currentWidth, currentHeight);
                    }
                }
            }
            
            // The stored quality and format replace the dialog's own defaults, and the callback
            // saves without further input.
            SaveDialog saveDialog = new SaveDialog(fragment, quality, format, fragment.outputPath, saveSizes, new SaveWithDefaultsCallback(fragment));
            // A non-null okButton means the dialog is ready to confirm without being shown.
            if (saveDialog.okButton != null) {
                saveDialog.okButton.performClick();
            } else {
                saveDialog.show();
            }
            return;
        }
        
        // Reached when no default quality and format are stored yet.
        try {
            fragment.showSaveDialog();
        } catch (Exception | OutOfMemoryError e) {
            ToastUtils.create(fragment, fragment.getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Runs after the user confirms the save dialog: it closes or flattens whatever is open and
     * then starts SaveTask. In background mode the bitmap is saved as it stands. In the main menu
     * (mode 0) the text, sticker and tag overlays are merged into mainBitmap. The tag paths hand
     * off to StickerMergeTask and return without calling startSaveTask here. Every other mode
     * calls its fragment's reset or exit method before saving.
     */
    public static void applyCurrentMode(EditImageActivity fragment) {
        int mode = fragment.currentMode;
        boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(fragment).getBoolean("enter_background", false);
        
        if (enterBackground) {
            fragment.startSaveTask();
            return;
        }
        
        switch (mode) {
            case 0:
                // Each sticker item's help box is switched off and the layer redrawn before the
                // workspace is drawn into a bitmap further down.
                if (fragment.stickerPanel.getBank().size() > 0) {
                    LinkedHashMap<Integer, StickerItem> bank = fragment.stickerPanel.getBank();
                    Iterator iterator = bank.keySet().iterator();
                    while (iterator.hasNext()) {
                        StickerItem item = bank.get((Integer) iterator.next());
                        item.showHelpBox = false;
                    }
                    fragment.stickerPanel.invalidate();
                }
                if (fragment.textStickers.size() > 0) {
                    for (int i = 0; i < fragment.textStickers.size(); i++) {
                        FontTextSticker textSticker = fragment.textStickers.get(i);
                        textSticker.setInEdit(false);
                    }
                }
                // Empty text pieces get an empty hint so no hint text appears when the workspace
                // is drawn.
                if (fragment.textStickerPanel.getChildCount() != 0) {
                    TextStickerView textStickerView = fragment.textStickerPanel;
                    textStickerView.clearSelection();
                    int count = textStickerView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        TextPiece textPiece = (TextPiece) textStickerView.getChildAt(i);
                        if (textPiece != null && TextUtils.isEmpty(textPiece.getText())) {
                            textPiece.editText.setHint("");
                        }
                    }
                }
                // Tag selection is cleared and the tags refreshed before StickerMergeTask draws
                // them.
                if (fragment.tagStickerPanel.getChildCount() != 0) {
                    fragment.tagStickerPanel.clearSelection();
                    TagStickerView tagStickerView = fragment.tagStickerPanel;
                    tagStickerView.refreshTags();
                }
                // Flattens the workspace: its background resource is removed, the whole workspace
                // is drawn into a bitmap of its own size, and that bitmap is cropped to the
                // image's on-screen rectangle. Example: a 1080x1500 workspace with the image at
                // (0, 210, 1080, 1290) gives a 1080x1080 crop at (0, 210). The result has the size
                // the image has on screen, not the size of mainBitmap, and any exception leaves
                // mainBitmap as it was.
                if (fragment.stickerPanel.getBank().size() > 0) {
                    try {
                        RectF bitmapRect = fragment.mainImage.getBitmapRect();
                        fragment.workSpace.setBackgroundResource(0);
                        Bitmap fullBitmap = Bitmap.createBitmap(fragment.workSpace.getWidth(), fragment.workSpace.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(fullBitmap);
                        fragment.workSpace.draw(canvas);
                        
                        // Float edges are truncated by the int casts; a left edge of 12.7 crops
                        // from 12.
                        fragment.mainBitmap = AppUtils.cropBitmap(fullBitmap, (int) bitmapRect.left, (int) bitmapRect.top, (int) bitmapRect.width(), (int) bitmapRect.height(), true);
                    } catch (Exception e) {
                    }
                }
                if (fragment.textStickers.size() > 0) {
                    try {
                        RectF bitmapRect = fragment.mainImage.getBitmapRect();
                        fragment.workSpace.setBackgroundResource(0);
                        Bitmap fullBitmap = Bitmap.createBitmap(fragment.workSpace.getWidth(), fragment.workSpace.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(fullBitmap);
                        fragment.workSpace.draw(canvas);
                        fragment.mainBitmap = AppUtils.cropBitmap(fullBitmap, (int) bitmapRect.left, (int) bitmapRect.top, (int) bitmapRect.width(), (int) bitmapRect.height(), true);
                    } catch (Exception e) {
                    }
                }
                if (fragment.textStickerPanel.getChildCount() != 0) {
                    try {
                        RectF bitmapRect = fragment.mainImage.getBitmapRect();
                        fragment.workSpace.setBackgroundResource(0);
                        Bitmap fullBitmap = Bitmap.createBitmap(fragment.workSpace.getWidth(), fragment.workSpace.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(fullBitmap);
                        fragment.workSpace.draw(canvas);
                        fragment.mainBitmap = AppUtils.cropBitmap(fullBitmap, (int) bitmapRect.left, (int) bitmapRect.top, (int) bitmapRect.width(), (int) bitmapRect.height(), true);
                    } catch (Exception e) {
                    }
                }
                // Tags are merged onto mainBitmap with the current display matrix by
                // StickerMergeTask; the method returns here without starting SaveTask itself.
                if (fragment.tagStickerPanel.getChildCount() != 0) {
                    StickerMergeTask mergeTask = new StickerMergeTask(fragment);
                    mergeTask.matrix = fragment.mainImage.getImageViewMatrix();
                    mergeTask.execute(new Bitmap[]{fragment.mainBitmap});
                    return;
                }
                break;
            // Modes 1 to 15 leave their tool through its fragment; modes 7 and 0 with tags are the
            // only ones that return before startSaveTask.
            case 1:
                fragment.stickerFragment.resetStickerView();
                break;
            case 2:
                fragment.filterListFragment.resetFilterState();
                break;
            case 3:
                fragment.cropFragment.resetMode();
                break;
            case 4:
                fragment.rotateFragment.resetState();
                break;
            case 5:
                fragment.addTextFragment.resetState();
                break;
            case 6:
                fragment.doodleFragment.closeDoodleMode();
                break;
            case 7:
                // In the tag tool the merge runs on mainBitmap without a display matrix being set,
                // unlike the mode 0 path.
                TagStickerView tagStickerView = fragment.tagStickerPanel;
                tagStickerView.clearSelection();
                tagStickerView.refreshTags();
                new StickerMergeTask(fragment).execute(new Bitmap[]{fragment.mainBitmap});
                return;
            case 8:
                fragment.frameFragment.resetEditState();
                break;
            case 9:
                fragment.colorMatrixFragment.resetEdits();
                break;
            case 10:
                fragment.tiltShiftFragment.restoreEditState();
                break;
            case 11:
                fragment.vignetteFragment.exitVignetteMode();
                break;
            case 12:
                fragment.backgroundFragment.exitBackgroundMode();
                break;
            case 13:
                fragment.borderFragment.exitBorderMode();
                break;
            case 14:
                fragment.mirrorFragment.exitMirrorMode();
                break;
            case 15:
                fragment.flareFragment.exitFlareMode();
                break;
        }
        fragment.startSaveTask();
    }

    /**
     * Shared back action for the back and exit buttons outside background mode: runs onBackPressed
     * (which may leave the editor or ask first when in the main menu), then hides the tool bar,
     * clears the tool name and shows the compare view again.
     */
    public static void goBack(EditImageActivity fragment) {
        fragment.onBackPressed();
        fragment.bottomBtnLayout.setVisibility(View.GONE);
        fragment.currentEditName.setText("");
        if (fragment.compareView != null) {
            fragment.compareView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches the editor for a result with requestCode. An empty or null path only shows a toast
     * and launches nothing. The in-app extras carry the source path, the output path and where the
     * image came from, and the edit_to_camera preference is cleared after launching.
     */
    public static void startEditor(Activity fragment, String filePath, String outputPath, int requestCode, String fromWhere) {
        if (TextUtils.isEmpty(filePath)) {
            try {
                ToastUtils.create(fragment, fragment.getResources().getText(R.string.no_choose), 0).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent intent = new Intent(fragment, EditImageActivity.class);
        // Any action other than SEND or EDIT sends readIntentInput down the in-app branch, which
        // reads these extras.
        intent.setAction("null");
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("image_from_where", fromWhere);
        fragment.startActivityForResult(intent, requestCode);
        fragment.overridePendingTransition(R.anim.activity_in, 0);
        PreferenceManager.getDefaultSharedPreferences(fragment).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * Installs a new edited bitmap. mainBitmap becomes a mutable copy of newBitmap, never the
     * argument itself, and the main image shows it fit to screen. A null argument or an
     * out-of-memory copy leaves mainBitmap and the display unchanged without any message.
     */
    @Override
    public void replaceBitmap(Bitmap newBitmap) {
        try {
            mainBitmap = newBitmap.copy(newBitmap.getConfig(), true);
            if (mainImage != null) {
                mainImage.setImageBitmap(mainBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Adds a new font text sticker in front of the others and opens the editor on it. The sticker
     * starts with placeholder text, may grow to the screen width and 400dp, uses the bundled
     * regular font, and its top sits 40dp below the image's top edge, or at 120dp when there is no
     * image rectangle. The listener set here handles edit, bring-to-front, copy, select and delete
     * for this sticker.
     */
    public void addTextSticker() {
        String text = "Double tap to edit";
        int textSize = AppUtils.getScreenWidth() / 2;
        
        // Example: with the image's top edge at 210px and a density of 3, the sticker's y is 210 +
        // 120 = 330.
        RectF bitmapRect = mainImage.getBitmapRect();
        int yPosition;
        if (bitmapRect != null) {
            yPosition = Math.round(bitmapRect.top) + DimenUtils.dp2px(40.0F);
        } else {
            yPosition = DimenUtils.dp2px(120.0F);
        }
        
        FontTextSticker textSticker = new FontTextSticker(this, text, textSize, yPosition);
        int maxWidth = AppUtils.getScreenWidth();
        int maxHeight = DimenUtils.dp2px(400.0F);
        textSticker.maxWidth = maxWidth;
        textSticker.maxHeight = maxHeight;
        
        textSticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");
        
        // Returning true consumes the long press, so it triggers nothing further.
        textSticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        
        textSticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker textSticker) {
                // Text sent from the editor goes to editingSticker, which onSelect keeps pointing
                // at the selected sticker, not only to the sticker passed here.
                textStickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        if (editingSticker != null) {
                            editingSticker.setText(text);
                        }
                    }
                });
                textStickerEditLayout.showEditor(textSticker.getText(), textSticker);
            }

            @Override
            public void onBringToFront(FontTextSticker textSticker) {
                // Bringing to front moves the sticker to the end of textStickers; nothing is done
                // when it is already last. Only the list is reordered here, not the children of
                // stickerContentLayout.
                int index = textStickers.indexOf(textSticker);
                if (index == textStickers.size() - 1) {
                    return;
                }
                final FontTextSticker topSticker = textStickers.remove(index);
                textStickers.add(textStickers.size(), topSticker);
            }

            @Override
            public void onCopy(FontTextSticker textSticker) {
                copyTextSticker(textSticker);
            }

            @Override
            public void onSelect(FontTextSticker textSticker) {
                // Exactly one sticker ends up in edit mode: all are cleared first, then the
                // selected one is set and becomes editingSticker.
                for (FontTextSticker sticker : textStickers) {
                    sticker.setInEdit(false);
                }
                editingSticker = textSticker;
                textSticker.setInEdit(true);
            }

            @Override
            public void onDelete(FontTextSticker textSticker) {
                // The sticker leaves both the list and the layer; if the editor panel is open its
                // confirm button is clicked to close it, otherwise the edit panels are hidden.
                textStickers.remove(textSticker);
                stickerContentLayout.removeView(textSticker);
                editingSticker = null;
                
                if (textStickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    textStickerEditLayout.confirmView.performClick();
                } else {
                    textStickerEditLayout.hideEditPanels();
                }
            }
        });

        // Full-size layout parameters let the sticker span the whole layer; its own matrix places
        // the text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stickerContentLayout.addView(textSticker, layoutParams);
        
        textSticker.setStartTime(0L);
        textSticker.setEndTime(2000L);
        textSticker.setTimeStamp(System.currentTimeMillis());
        
        // New stickers go to the end of the list, which is the front, and become the one being
        // edited.
        textStickers.add(textSticker);
        editingSticker = textSticker;
        textSticker.setInEdit(true);
        
        // The send listener is set before showEditor so the first text entered lands on the new
        // sticker.
        textStickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
            @Override
            public void onTextSend(String text) {
                if (editingSticker != null) {
                    editingSticker.setText(text);
                }
            }
        });
        
        textStickerEditLayout.showEditor(textSticker.getText(), textSticker);
    }

    /**
     * Duplicates a font text sticker. It builds a new sticker the same way addTextSticker does,
     * copies every style property from the source, reapplies its art background style, places it
     * in front, and starts from the source's points and matrix shifted by 10dp. Unlike
     * addTextSticker it does not open the editor, only points the send listener at the copy.
     */
    public void copyTextSticker(final FontTextSticker sourceSticker) {
        String text = "Double tap to edit";
        int textSize = AppUtils.getScreenWidth() / 2;
        
        RectF bitmapRect = mainImage.getBitmapRect();
        int yPosition;
        if (bitmapRect != null) {
            yPosition = Math.round(bitmapRect.top) + DimenUtils.dp2px(40.0F);
        } else {
            yPosition = DimenUtils.dp2px(120.0F);
        }
        
        FontTextSticker textSticker = new FontTextSticker(this, text, textSize, yPosition);
        int maxWidth = AppUtils.getScreenWidth();
        int maxHeight = DimenUtils.dp2px(400.0F);
        textSticker.maxWidth = maxWidth;
        textSticker.maxHeight = maxHeight;
        
        textSticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");
        
        textSticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        
        textSticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker textSticker) {
                textStickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        if (editingSticker != null) {
                            editingSticker.setText(text);
                        }
                    }
                });
                textStickerEditLayout.showEditor(textSticker.getText(), textSticker);
            }

            @Override
            public void onBringToFront(FontTextSticker textSticker) {
                int index = textStickers.indexOf(textSticker);
                if (index == textStickers.size() - 1) {
                    return;
                }
                final FontTextSticker topSticker = textStickers.remove(index);
                textStickers.add(textStickers.size(), topSticker);
            }

            @Override
            public void onCopy(FontTextSticker textSticker) {
                copyTextSticker(textSticker);
            }

            @Override
            public void onSelect(FontTextSticker textSticker) {
                for (FontTextSticker sticker : textStickers) {
                    sticker.setInEdit(false);
                }
                editingSticker = textSticker;
                textSticker.setInEdit(true);
            }

            @Override
            public void onDelete(FontTextSticker textSticker) {
                textStickers.remove(textSticker);
                stickerContentLayout.removeView(textSticker);
                editingSticker = null;
                
                if (textStickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    textStickerEditLayout.confirmView.performClick();
                } else {
                    textStickerEditLayout.hideEditPanels();
                }
            }
        });

        // Property copying starts with the text and size; the source's font path then replaces the
        // default font set above.
        textSticker.setText(sourceSticker.getText());
        textSticker.setTextSize(sourceSticker.textSize);
        textSticker.setTextColor(sourceSticker.getTextColor());
        textSticker.setTextAlpha(sourceSticker.getTextAlpha());
        textSticker.setFontPathFromAsset(sourceSticker.getFontPath());
        textSticker.setBold(sourceSticker.bold);
        textSticker.setSkewX(sourceSticker.getSkewX());
        textSticker.setUnderLine(sourceSticker.underLine);
        textSticker.setStrikeThru(sourceSticker.strikeThru);
        textSticker.setAlignment(sourceSticker.getAlignment());
        textSticker.setCharSpacing(sourceSticker.charSpacing);
        textSticker.setLineSpacing(sourceSticker.lineSpacing);
        textSticker.setBackgroundColor(sourceSticker.getBackgroundColor());
        // The background alpha is passed with false, taken here as it stands from the source's
        // last value.
        textSticker.updateBackgroundAlpha(sourceSticker.getLastBackgroundAlpha(), false);
        textSticker.setStrokeColor(sourceSticker.strokeColor);
        textSticker.setStrokeSize(sourceSticker.strokeWidth);
        textSticker.setShadowColor(sourceSticker.shadowColor);
        textSticker.setShadowRadius(sourceSticker.getShadowRadius());
        textSticker.setShadowX(sourceSticker.getShadowX());
        textSticker.setShadowY(sourceSticker.getShadowY());
        textSticker.setBendingValue(sourceSticker.bendingValue);
        textSticker.setBendingOffsetXValue(sourceSticker.bendingOffsetX);
        textSticker.setBendingOffsetYValue(sourceSticker.bendingOffsetY);
        
        // Index 0 skips restyling. Indices 1 to 23 each reapply that art style with their own
        // fixed color arguments, and any other index applies nothing, leaving what the setters
        // above copied.
        int backgroundType = sourceSticker.artIndex;
        if (backgroundType != 0) {
            if (backgroundType == 0) {
                textSticker.clearBackgroundStyle();
            } else if (backgroundType == 1) {
                textSticker.applyBackgroundStyle(backgroundType, Color.BLACK, Color.WHITE, -15204356, 0, 0);
            } else if (backgroundType == 2) {
                textSticker.applyBackgroundStyle(backgroundType, Color.BLACK, Color.WHITE, -59401, 0, 0);
            } else if (backgroundType == 3) {
                textSticker.applyBackgroundStyle(backgroundType, Color.BLACK, Color.WHITE, -3817, 0, 0);
            } else if (backgroundType == 4) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -35494, 0, 0);
            } else if (backgroundType == 5) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -434945, 0, 0);
            } else if (backgroundType == 6) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -11056385, 0, 0);
            } else if (backgroundType == 7) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -10682440, 0, 0);
            } else if (backgroundType == 8) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -8092, -8947969, -5362447);
            } else if (backgroundType == 9) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -1822465, -15872769, -12099329);
            } else if (backgroundType == 10) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -13715201, -340958, -510464);
            } else if (backgroundType == 11) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, 0, -11518209, -773548, -92021);
            } else if (backgroundType == 12) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, -13172749, -3611654, -1694576);
            } else if (backgroundType == 13) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, -51592, -13651069, -15161237);
            } else if (backgroundType == 14) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, -19900, -14028388, -16604679);
            } else if (backgroundType == 15) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, -4447517, -14811198, -4063799, -11012703);
            } else if (backgroundType == 16) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, 0, -585729, -15542561);
            } else if (backgroundType == 17) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, 0, -3325809, -16166973);
            } else if (backgroundType == 18) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, 0, -27828, -47280);
            } else if (backgroundType == 19) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, Color.WHITE, 0, -35699, -33361);
            } else if (backgroundType == 20) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, -49525, 0, -5639713, -17477);
            } else if (backgroundType == 21) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, -50551, 0, -13062738, -3397286);
            } else if (backgroundType == 22) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, -13919269, 0, -5730050, -1405555);
            } else if (backgroundType == 23) {
                textSticker.applyBackgroundStyle(backgroundType, Color.WHITE, -34642, 0, -2574849, -14766440);
            }
        }
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The copy is added to the layer after all styling so it is drawn fully styled from the
        // start.
        stickerContentLayout.addView(textSticker, layoutParams);
        
        textSticker.setStartTime(0L);
        textSticker.setEndTime(2000L);
        textSticker.setTimeStamp(System.currentTimeMillis());
        
        // The copy goes to the end of the list, the front, and becomes the sticker being edited.
        textStickers.add(textSticker);
        editingSticker = textSticker;
        textSticker.setInEdit(true);
        
        // place the copy slightly offset from the original
        float[] points = sourceSticker.getTextPoints();
        float[] matrixValues = sourceSticker.getMatrixValue();
        textSticker.textPoints = points;
        textSticker.matrix.reset();
        textSticker.matrix.setValues(matrixValues);
        // The copy takes the source's text points and matrix, then shifts by 10dp right and down;
        // at a density of 3 that is 30px on each axis.
        textSticker.matrix.postTranslate(DimenUtils.dp2px(10.0F), DimenUtils.dp2px(10.0F));
        textSticker.invalidate();
        
        // The copy does not open the editor; only the send listener is pointed at editingSticker,
        // which is now the copy.
        textStickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
            @Override
            public void onTextSend(String text) {
                if (editingSticker != null) {
                    editingSticker.setText(text);
                }
            }
        });
    }


    /**
     * Starts a save of the current mainBitmap, cancelling with interrupt any save still running,
     * so at most one SaveTask is ever active.
     */
    public void startSaveTask() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveTask();
        saveTask.execute(mainBitmap);
    }

    /**
     * Works out the source and target paths, then starts loading. A SEND or EDIT intent takes the
     * stream extra, or the data URI, turned into a file. Its output goes to a fresh timestamped
     * .jpg in the save directory. Any other action reads the startEditor extras. Any exception
     * ends the activity.
     */
    public final void readIntentInput() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }

            String intentAction = intent.getAction();
            
            // These literals are the platform's SEND and EDIT intent actions.
            if ("android.intent.action.SEND".equals(intentAction) || "android.intent.action.EDIT".equals(intentAction)) {
                isOpenedFromApp = false;
                // The stream extra wins; the intent's data URI is used only when the extra is
                // absent.
                Uri mediaUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                
                if (mediaUri != null) {
                    File mediaFile = AppUtils.uriToFile(mediaUri);
                    filePath = mediaFile.getAbsolutePath();
                } else {
                    File mediaFile = AppUtils.uriToFile(intent.getData());
                    filePath = mediaFile.getAbsolutePath();
                }
                
                // A plain substring test: ".jpg", "png", ".JPG" or "PNG" anywhere in the path
                // counts, so a folder named with png also matches. A path such as
                // .../images/media/57 matches none and goes to the media lookup.
                if (filePath.contains(".jpg") || filePath.contains("png") || filePath.contains(".JPG") || filePath.contains("PNG")) {
                    String saveDirectory = getSaveDirectory();
                    File directory = new File(saveDirectory);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File outputFile = new File(directory, "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = outputFile.getAbsolutePath();
                    loadImage(filePath);
                } else {
                    // The last path segment is taken as a media ID: all images are queried in
                    // date_added order, and the row whose _id equals it replaces filePath with its
                    // _data path. With no match filePath stays as it was, and a missing column
                    // throws, which finishes the activity.
                    String projectionPath = "_data";
                    Cursor cursor = getApplicationContext().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", projectionPath, "date_added"},
                            null,
                            null,
                            "date_added"
                    );
                    
                    // Example: .../images/media/57 gives the name 57, compared with each row's _id
                    // as a string.
                    int separatorIndex = filePath.lastIndexOf(File.separator);
                    String fileName = filePath.substring(separatorIndex + 1);
                    
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(projectionPath));
                            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                            String imageId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                            
                            if (imageId.equals(fileName)) {
                                filePath = imagePath;
                            }
                        }
                        cursor.close();
                    }
                    
                    String saveDirectory = getSaveDirectory();
                    File directory = new File(saveDirectory);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File outputFile = new File(directory, "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = outputFile.getAbsolutePath();
                    loadImage(filePath);
                }
            } else {
                // In-app launch: paths come straight from the startEditor extras.
                isOpenedFromApp = true;
                filePath = getIntent().getStringExtra("file_path");
                outputPath = getIntent().getStringExtra("extra_output");
                String fromWhere = getIntent().getStringExtra("image_from_where");
                
                loadImage(filePath);
                // The source path is kept under edit_file_path in the default preferences.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_file_path", filePath).apply();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * DCIM/Camera when AppState.isSaveToCamera() is true, otherwise this app's own DCIM subfolder;
     * readIntentInput and the save click both build output paths here.
     */
    public final String getSaveDirectory() {
        return AppState.isSaveToCamera() ? 
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "cool cutout";
    }

    /**
     * Handles the save button. In background mode the background is applied first: at once when
     * transparent, otherwise after 500 ms behind the spinner. The save step then makes the
     * directory, picks a new timestamped .jpg path, and either saves with the stored defaults or
     * shows the dialog.
     */
    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            long delayTime = 0L;
            boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_background", false);
            
            // Outside background mode delayTime stays 0 and the save step runs on the next turn of
            // the main loop.
            if (enterBackground) {
                boolean setTransparent = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_set_transparent_bg", false);
                
                if (setTransparent) {
                    backgroundFragment.applyBackground();
                    AppState.isUnchanged = false;
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();
                    }
                    
                    // The background apply runs 500 ms later, with the spinner shown until it
                    // finishes.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backgroundFragment.applyBackground();
                            AppState.isUnchanged = false;
                            if (loadingView != null) {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }, 500L);
                    // 550 ms is later than the 500 ms apply, and both are posted to the same decor
                    // view, so the save step always runs after the background has been applied.
                    delayTime = 550L;
                }
            }
            
            // The directory is created here if it does not yet exist.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String saveDirectory = getSaveDirectory();
                    File directory = new File(saveDirectory);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    String timestamp = dateFormat.format(new Date());
                    final File outputFile = new File(directory, "IMG_" + timestamp + ".jpg");
                    outputPath = outputFile.getAbsolutePath();
                    
                    // A missing key reads as true, so the dialog shows until onSave in
                    // showSaveDialog stores false.
                    boolean needShowDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("edit_save_dialog_need_show", true);
                    
                    if (!needShowDialog) {
                        try {
                            saveWithDefaults(EditImageActivity.this);
                        } catch (Exception | OutOfMemoryError e) {
                            ToastUtils.makeText(EditImageActivity.this, R.string.error, 0).show();
                        }
                        return;
                    }
                    
                    try {
                        showSaveDialog();
                    } catch (Exception | OutOfMemoryError e) {
                        ToastUtils.makeText(EditImageActivity.this, R.string.error, 0).show();
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Wires the back, reset, exit, commit and compare controls, then sets the tool bar for
     * background mode or normal mode. Needs bindViews to have run, since every view used here is
     * looked up there.
     */
    public final void setupListeners() {
        // In background mode the back button leaves at once when nothing changed and asks first
        // otherwise; outside it, goBack runs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_background", false);
                
                if (enterBackground) {
                    if (AppState.isUnchanged) {
                        AppUtils.exitEditor(EditImageActivity.this, outputPath);
                    } else {
                        showExitDialog();
                    }
                } else {
                    goBack(EditImageActivity.this);
                }
            }
        });
        
        // Reset asks for confirmation; yes replaces mainBitmap with a copy of originBitmap, which
        // replaceBitmap copies again. Only the bitmap changes; font text stickers and other
        // overlays in the workspace stay.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                View inflate = View.inflate(EditImageActivity.this, R.layout.dialog_reset, (ViewGroup) null);
                TextView resetMsg = inflate.findViewById(R.id.reset_msg);
                TextView noBtn = inflate.findViewById(R.id.no);
                TextView yesBtn = inflate.findViewById(R.id.yes);
                resetMsg.setText("Reset image to original state?");
                final Dialog dialog = new Dialog(EditImageActivity.this);
                dialog.setContentView(inflate);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The title divider is found by its platform resource name; if no such view exists
                // the lookup finds nothing and the step is skipped.
                View findViewById = dialog.findViewById(EditImageActivity.this.getResources().getIdentifier("android:id/titleDivider", (String) null, (String) null));
                if (findViewById != null) {
                    findViewById.setBackgroundColor(0);
                }
                noBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.dismiss();
                            // A failure here, such as a null originBitmap before loading finished,
                            // shows the error toast.
                            replaceBitmap(originBitmap.copy(originBitmap.getConfig(), true));
                        } catch (Exception ex) {
                            ToastUtils.makeText(
                                    EditImageActivity.this,
                                    R.string.error, 0).show();
                        }
                    }

                });
                try {
                    dialog.show();
                    final WindowManager.LayoutParams layoutParams = dialog
                            .getWindow().getAttributes();
                    // 305dp wide, height -2 is WRAP_CONTENT and gravity 16 is CENTER_VERTICAL;
                    // back closes the dialog but touching outside does not.
                    layoutParams.width = Math.round(DimenUtils.dp2px(305.0F));
                    layoutParams.height = -2;
                    layoutParams.gravity = 16;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception localException4) {
                }
            }
        });
        
        // Same rule as the back button: in background mode leave at once when unchanged, ask when
        // changed, otherwise goBack.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_background", false);
                
                if (enterBackground) {
                    if (AppState.isUnchanged) {
                        AppUtils.exitEditor(EditImageActivity.this, outputPath);
                    } else {
                        showExitDialog();
                    }
                } else {
                    goBack(EditImageActivity.this);
                }
            }
        });
        
        // Committing the open tool is handled by ApplyClickListener.
        commitButton.setOnClickListener(new ApplyClickListener());
        
        // Hold to compare: action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning true consumes
        // every event, so the button never receives a click.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                if (action == 0) {
                    int mode = currentMode;
                    // Modes 2, 9, 11 and 13 swap to compareImage; the other modes either hide
                    // their own overlay (5 text, 7 tags), ask the doodle view to show its original
                    // (6), or do nothing.
                    if (mode != 2 && mode != 9 && mode != 11 && mode != 13) {
                        // While held in the text tool the text overlay is hidden and the icon
                        // shows its pressed state.
                        if (mode == 5) {
                            FrameLayout textContainer = addTextFragment.textSticker;
                            if (textContainer != null) {
                                textContainer.setVisibility(View.GONE);
                            }
                            compareIcon.setImageResource(
                                    R.drawable.ic_edit_compare_pressed);
                        } else if (mode == 7) {
                            FrameLayout tagContainer = addTagFragment.tagStickerView;
                            if (tagContainer != null) {
                                tagContainer.setVisibility(View.GONE);
                            }
                            compareIcon.setImageResource(
                                    R.drawable.ic_edit_compare_pressed);
                        } else if (mode == 6) {
                            doodleView.setIsNeedToShowOriginal(true);
                        }
                    } else {
                        // The main image is zoomed back to 1 over 10 ms so it lines up with
                        // compareImage, which stays fit to screen with scaling off.
                        mainImage.zoomTo(1.0F, 10.0F);
                        compareImage.setVisibility(View.VISIBLE);
                        compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                    }
                } else if (action == 1) {
                    int mode = currentMode;
                    if (mode != 2 && mode != 9 && mode != 11 && mode != 13) {
                        if (mode == 5) {
                            FrameLayout textContainer = addTextFragment.textSticker;
                            if (textContainer != null) {
                                textContainer.setVisibility(View.VISIBLE);
                            }
                            compareIcon.setImageResource(
                                    R.drawable.ic_edit_compare);
                        } else if (mode == 7) {
                            FrameLayout tagContainer = addTagFragment.tagStickerView;
                            if (tagContainer != null) {
                                tagContainer.setVisibility(View.VISIBLE);
                            }
                            compareIcon.setImageResource(
                                    R.drawable.ic_edit_compare);
                        } else if (mode == 6) {
                            doodleView.setIsNeedToShowOriginal(false);
                        }
                    } else {
                        mainImage.zoomTo(1.0F, 10.0F);
                        compareImage.setVisibility(View.GONE);
                        compareIcon.setImageResource(R.drawable.ic_edit_compare);
                    }
                }
                return true;
            }
        });
        
        // Background mode hides the cutout button and the tool pager and gives the bottom layout a
        // white color; otherwise both show and the bottom layout is transparent.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enter_background", false)) {
            cutoutButton.setVisibility(View.INVISIBLE);
            bottomGallery.setVisibility(View.INVISIBLE);
            bottomLayout.setBackgroundColor(
                    getResources().getColor(
                            R.color.white_bg_color));
        } else {
            cutoutButton.setVisibility(View.VISIBLE);
            bottomGallery.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(0);
        }
    }

    /**
     * Looks up every view, computes half the screen size, creates each tool fragment once and
     * hands it this activity, installs the pager adapter, and adds the font sticker layer to the
     * workspace. The compare view and cutout button handlers are also set here.
     */
    public final void bindViews() {
        loadingView = findViewById(R.id.loading_image);
        loadingText = findViewById(R.id.loading_text);
        
        // Half the display size, later used as the sampled decode bound in LoadBitmapTask.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHalfWidth = metrics.widthPixels / 2;
        screenHalfHeight = metrics.heightPixels / 2;
        
        workSpace = findViewById(R.id.work_space);
        resetButton = findViewById(R.id.reset_btn);
        saveButton = findViewById(R.id.save_btn);
        // The save button's listener is set here, not in setupListeners.
        saveButton.setOnClickListener(new SaveClickListener());
        
        mainImage = findViewById(R.id.main_image);
        compareImage = findViewById(R.id.compare_image);
        forgroundImage = findViewById(R.id.forground_image);
        compareView = findViewById(R.id.compare_view);
        backButton = findViewById(R.id.back_btn);
        stickerPanel = (com.brinelin.imageeditlibrary.editimage.view.StickerView) findViewById(R.id.sticker_panel);
        cropPanel = findViewById(R.id.crop_panel);
        rotatePanel = findViewById(R.id.rotate_panel);
        textStickerPanel = findViewById(R.id.text_sticker_panel);
        tagStickerPanel = findViewById(R.id.tag_sticker_panel);
        framePanel = findViewById(R.id.frame_panel);
        
        GestureFrameLayout doodleLayout = findViewById(R.id.paint_gestureView);
        doodleView = findViewById(R.id.custom_paint_view);
        colorMatrixPanel = findViewById(R.id.color_matrix_panel);
        tiltShiftPanelLayout = findViewById(R.id.tilt_shift_panel_layout);
        tiltShiftPanel = findViewById(R.id.tilt_shift_panel);
        vignettePanel = findViewById(R.id.vignette_panel);
        
        backgroundImageView = findViewById(R.id.background_panel);
        borderPanel = findViewById(R.id.border_panel);
        
        mirrorLayout = findViewById(R.id.mirror_layout);
        mirrorLeft = findViewById(R.id.mirror_left);
        mirrorRight = findViewById(R.id.mirror_right);
        mirrorSquareLayout = findViewById(R.id.mirror_square_layout);
        mirrorSquareTopLayout = findViewById(R.id.mirror_square_top_layout);
        mirrorSquareBottomLayout = findViewById(R.id.mirror_square_bottom_layout);
        mirrorTopLeft = findViewById(R.id.mirror_top_left);
        mirrorTopRight = findViewById(R.id.mirror_top_right);
        mirrorBottomLeft = findViewById(R.id.mirror_bottom_left);
        mirrorBottomRight = findViewById(R.id.mirror_bottom_right);
        flarePanel = findViewById(R.id.flare_panel);
        
        bottomGallery = findViewById(R.id.bottom_gallery);
        
        // The menu fragment exists before the adapter so page 0 returns this instance.
        mainMenuFragment = new MainMenuFragment();
        
        pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());
        stickerFragment = new StirckerFragment();
        filterListFragment = new FilterListFragment();
        cropFragment = new CropFragment();
        rotateFragment = new RotateFragment();
        addTextFragment = new AddTextFragment();
        addTagFragment = new AddTagFragment();
        // The tag panel gets its controller right after the tag fragment is created.
        tagStickerPanel.setController(addTagFragment);
        frameFragment = new FrameFragment();
        colorMatrixFragment = new ColorMatrixFragment();
        tiltShiftFragment = new TiltShiftFragment();
        vignetteFragment = new VignetteFragment();
        backgroundFragment = new BackgroundFragment();
        borderFragment = new BorderFragment();
        doodleFragment = new DoodleFragment();
        mirrorFragment = new MirrorFragment();
        flareFragment = new FlareFragment();
        
        bottomGallery.setAdapter(pagerAdapter);
        
        // Each fragment reaches this activity through this field; the color matrix fragment uses a
        // field named activity instead.
        mainMenuFragment.editActivity = this;
        stickerFragment.editActivity = this;
        cropFragment.editActivity = this;
        rotateFragment.editActivity = this;
        addTextFragment.editActivity = this;
        textStickerPanel.setAddTextFragment(addTextFragment);
        frameFragment.editActivity = this;
        colorMatrixFragment.activity = this;
        tiltShiftFragment.editActivity = this;
        vignetteFragment.editActivity = this;
        backgroundFragment.editActivity = this;
        borderFragment.editActivity = this;
        doodleFragment.editActivity = this;
        mirrorFragment.editActivity = this;
        flareFragment.editActivity = this;
        
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomBtnLayout = findViewById(R.id.bottom_btn_layout);
        exitButton = findViewById(R.id.btn_exit);
        commitButton = findViewById(R.id.btn_commit);
        currentEditName = findViewById(R.id.current_edit_name);
        compareButton = findViewById(R.id.compare_btn);
        compareIcon = findViewById(R.id.compare_icon);
        mainImage.setFlingListener(new ImageViewTouch.OnFlingListener() {
        });
        
        rotateDegreeText = findViewById(R.id.rotate_degree_text);
        filterAlphaText = findViewById(R.id.filter_alpha_text);
        tiltShiftBlurText = findViewById(R.id.tilt_shift_blur_text);
        adjustProgressText = findViewById(R.id.adjust_progress_text);
        frameAlphaText = findViewById(R.id.frame_alpha_text);
        colorFilterAlphaText = findViewById(R.id.colorfilter_alpha_text);
        flareAlphaText = findViewById(R.id.flare_alpha_text);
        
        searchEditTextLayout = findViewById(R.id.search_edittext_layout);
        searchEditText = findViewById(R.id.btn_search_edittext);
        searchEditTextClear = findViewById(R.id.btn_search_edittext_clear);
        searchIcon = findViewById(R.id.search_icon);
        backgroundStickerView = findViewById(R.id.background_sticker_view);
        
        topBlackView = findViewById(R.id.top_black_view);
        bottomBlackView = findViewById(R.id.bottom_black_view);
        leftBlackView = findViewById(R.id.left_black_view);
        rightBlackView = findViewById(R.id.right_black_view);
        
        // Hold to compare against the loaded photo: pressing shows a bitmap made from originBitmap
        // and hides the text and tag overlays; releasing restores mainBitmap and the overlays.
        // Unlike compareButton, this swaps the main image's own bitmap.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                if (action == 0) {
                    if (mainImage != null && originBitmap != null) {
                        // Both bitmaps are checked so a press before loading finishes does
                        // nothing.
                        mainImage.setImageBitmap(Bitmap.createBitmap(originBitmap));
                    }
                    if (addTextFragment != null) {
                        FrameLayout textSticker = addTextFragment.textSticker;
                        if (textSticker != null) {
                            textSticker.setVisibility(View.GONE);
                        }
                    }
                    if (addTagFragment != null) {
                        FrameLayout tagSticker = addTagFragment.tagStickerView;
                        if (tagSticker != null) {
                            tagSticker.setVisibility(View.GONE);
                        }
                    }
                } else if (action == 1) {
                    if (mainImage != null && mainBitmap != null) {
                        mainImage.setImageBitmap(mainBitmap);
                    }
                    if (addTextFragment != null) {
                        FrameLayout textSticker = addTextFragment.textSticker;
                        if (textSticker != null) {
                            textSticker.setVisibility(View.VISIBLE);
                        }
                    }
                    if (addTagFragment != null) {
                        FrameLayout tagSticker = addTagFragment.tagStickerView;
                        if (tagSticker != null) {
                            tagSticker.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
            }
        });
        
        // Opens the cutout screen with the loaded and current bitmaps handed over through its
        // static fields and rotation set to 0; any failure is ignored and the screen is not
        // opened.
        cutoutButton = findViewById(R.id.cutout_btn);
        cutoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // onResume sees this flag and loads the cutout result from the app's files
                    // directory.
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("click_cutout", true).apply();
                    CutOutEditActivity.photoBitmap = Bitmap.createBitmap(originBitmap);
                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(mainBitmap);
                    CutOutEditActivity.rotation = 0;
                    
                    Intent intent = new Intent(EditImageActivity.this, CutOutEditActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("is_enter_from_sticker", false).apply();
                } catch (Exception e) {
                }
            }
        });
        
        textStickerEditLayout = findViewById(R.id.text_sticker_edit_layout);
        textStickerEditLayout.setActivity(this);
        
        // The font sticker layer is added to workSpace last, so as a later child of the frame it
        // draws above the earlier ones.
        stickerContentLayout = new FontStickerContentLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        workSpace.addView(stickerContentLayout, layoutParams);
    }

    /**
     * Starts loading imagePath in the background, cancelling any earlier load first.
     */
    public void loadImage(String imagePath) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadBitmapTask();
        loadTask.execute(imagePath);
    }

    /**
     * Back press handling. In background mode it leaves at once when nothing changed and asks
     * first otherwise. Outside it, back first closes an open text editor; otherwise it restores
     * the top buttons and leaves the open tool through its fragment. Only in the main menu does it
     * leave the editor, or ask first when there are changes. Exceptions are swallowed.
     */
    @Override
    public void onBackPressed() {
        // forceUnchanged makes the editor count as unchanged, so the exits below skip the
        // confirmation dialog.
        if (AppState.forceUnchanged) {
            AppState.isUnchanged = true;
        }
        
        boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enter_background", false);
        
        // Here onBackPressed returns without going through the switch on currentMode.
        if (enterBackground) {
            if (AppState.isUnchanged) {
                AppUtils.exitEditor(EditImageActivity.this, outputPath);
            } else {
                showExitDialog();
            }
            return;
        }
        
        try {
            showStickers();
            
            // A back press while the text editor is open only confirms and closes it.
            if (textStickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                textStickerEditLayout.confirmView.performClick();
                return;
            }
            
            // The top buttons come back for every mode before the tool is left.
            saveButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            cutoutButton.setVisibility(View.VISIBLE);
            
            // Each case matches a pager page; mode 7 calls resetTags here, whereas saving in mode
            // 7 merges the tags.
            switch (currentMode) {
                case 1:
                    stickerFragment.resetStickerView();
                    break;
                case 2:
                    filterListFragment.resetFilterState();
                    break;
                case 3:
                    cropFragment.resetMode();
                    throw null;
                case 4:
                    rotateFragment.resetState();
                    break;
                case 5:
                    addTextFragment.resetState();
                    break;
                case 6:
                    doodleFragment.closeDoodleMode();
                    throw null;
                case 7:
                    addTagFragment.resetTags();
                    break;
                case 8:
                    frameFragment.resetEditState();
                    break;
                case 9:
                    colorMatrixFragment.resetEdits();
                    break;
                case 10:
                    tiltShiftFragment.restoreEditState();
                    break;
                case 11:
                    vignetteFragment.exitVignetteMode();
                    break;
                case 12:
                    backgroundFragment.exitBackgroundMode();
                    break;
                case 13:
                    borderFragment.exitBorderMode();
                    break;
                case 14:
                    mirrorFragment.exitMirrorMode();
                    break;
                case 15:
                    flareFragment.exitFlareMode();
                    break;
                // Main menu, mode 0: leave at once when nothing changed, otherwise ask to exit or
                // save.
                default:
                    if (AppState.isUnchanged) {
                        AppUtils.exitEditor(EditImageActivity.this, outputPath);
                    } else {
                        showExitDialog();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the screen in a fixed order (views, listeners, then the intent and loading),
     * registers the local broadcast receiver, runs a one-time save-format preference step, and
     * marks the edit as unchanged. Any exception finishes the activity with an error toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            currentInstance = this;
            setContentView(R.layout.activity_image_edit);
            
            // The order matters: setupListeners uses views from bindViews, and loading fills views
            // that must already exist.
            bindViews();
            setupListeners();
            readIntentInput();
            
            IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_btn_click");
            filter.addAction("receiver_btn_click_fail");
            filter.addAction("receiver_finish");
            filter.addAction("finish_activity");
            filter.addAction("receiver_show_addtagfragment");
            filter.addAction("finish_doodle_view");
            filter.addAction("finish_croprotate_view");
            filter.addAction("finish_photoeffect_view");
            filter.addAction("finish_adjustphoto_view");
            filter.addAction("show_rotate_value");
            filter.addAction("hide_rotate_value");
            
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            getWindow().setBackgroundDrawable(null);
            
            // The flag reads true until this block clears it, so the block runs once. If
            // edit_save_dialog_need_show is false at that point, where a missing key counts as
            // false here, the stored no-dialog format becomes .png.
            boolean hasShownNotification = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("change_save_format", true);
            
            if (hasShownNotification) {
                boolean dialogNeedShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("edit_save_dialog_need_show", false);
                if (!dialogNeedShow) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", ".png").apply();
                }
                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("change_save_format", false).apply();
            }
            
            // The edit counts as unchanged until a tool commit, a returned result or a reset marks
            // it otherwise.
            AppState.isUnchanged = true;
        } catch (Exception e) {
            finish();
            ToastUtils.create(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Clears the static handle, leaves background mode, cancels both tasks, unregisters the
     * receiver, recycles mainBitmap, detaches the image drawables, drops the fragments, and resets
     * the AppState, OrientationState and ViewSize statics before requesting garbage collection.
     * One try wraps everything, so an exception skips all the steps after it.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            currentInstance = null;
            
            // Background mode is exited first while backgroundFragment is still set; the fragment
            // fields are nulled further down.
            boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enter_background", false);
            if (enterBackground && backgroundFragment != null) {
                backgroundFragment.exitBackgroundMode();
            }
            
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            
            // The field is set to null after unregistering so a repeat call skips the unregister.
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            
            // Only mainBitmap is recycled; a bitmap that is already recycled is left alone.
            try {
                if (mainBitmap != null && !mainBitmap.isRecycled()) {
                    mainBitmap.recycle();
                    mainBitmap = null;
                }
            } catch (Exception e) {
            }
            
            if (bottomGallery != null) {
                bottomGallery = null;
            }
            
            if (pagerAdapter != null) {
                pagerAdapter = null;
            }
            
            // Clearing the drawable callback stops the drawable from pointing back at the view
            // being released.
            if (mainImage != null) {
                Drawable drawable = mainImage.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                mainImage.setImageDrawable(null);
                mainImage = null;
            }
            
            if (compareImage != null) {
                Drawable drawable = compareImage.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                compareImage.setImageDrawable(null);
                compareImage = null;
            }
            
            mainMenuFragment = null;
            stickerFragment = null;
            filterListFragment = null;
            cropFragment = null;
            rotateFragment = null;
            addTextFragment = null;
            addTagFragment = null;
            frameFragment = null;
            doodleFragment = null;
            colorMatrixFragment = null;
            tiltShiftFragment = null;
            vignetteFragment = null;
            backgroundFragment = null;
            borderFragment = null;
            mirrorFragment = null;
            flareFragment = null;
            
            // The shared statics are reset so the next editor session starts without this
            // session's bitmaps.
            AppState.isUnchanged = false;
            AppState.originalBitmap = null;
            AppState.localBackground = null;
            AppState.imageBackground = null;
            AppState.onlineBackground = null;
            AppState.onlineOverlay = null;
            AppState.cutoutBitmap = null;
            
            // -1 is the no-angle value that the rotate commit checks, and 0 by 0 means no recorded
            // view size.
            OrientationState.angle = -1;
            ViewSize.width = 0;
            ViewSize.height = 0;
            
            // Both calls only request a collection after the large bitmaps were released.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Picks up results from screens opened from here. A cutout result file is read first, then the
     * doodle, effect, crop-rotate and adjust result paths in that order. Each result found
     * replaces mainBitmap and marks the edit changed, so when several are present the last one
     * shown wins. Errors are swallowed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            
            // The cutout flag is set by the cutout button before leaving.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("click_cutout", false)) {
                File cutoutFile = new File(getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png");
                if (cutoutFile.exists()) {
                    Bitmap cutoutBitmap = BitmapFactory.decodeFile(cutoutFile.getAbsolutePath());
                    replaceBitmap(cutoutBitmap);
                    // The temporary file is deleted once decoded, so it cannot be applied twice.
                    cutoutFile.delete();
                    AppState.isUnchanged = false;
                }
                // The flag is cleared even when no file exists, as when the cutout screen was left
                // without a result.
                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("click_cutout", false).apply();
            }

            // Putting null for a string key removes it, so each result path is used once.
            String doodleResultPath = PreferenceManager.getDefaultSharedPreferences(this).getString("doodle_result_file_path", null);
            if (doodleResultPath != null) {
                AppState.isUnchanged = false;
                Bitmap doodleBitmap = AppState.loadBitmap(this, doodleResultPath);
                replaceBitmap(doodleBitmap);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("doodle_result_file_path", null).apply();
            }

            String photoEffectPath = PreferenceManager.getDefaultSharedPreferences(this).getString("photoeffect_result_file_path", null);
            if (photoEffectPath != null) {
                AppState.isUnchanged = false;
                Bitmap effectBitmap = AppState.loadBitmap(this, photoEffectPath);
                replaceBitmap(effectBitmap);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("photoeffect_result_file_path", null).apply();
            }

            String cropRotatePath = PreferenceManager.getDefaultSharedPreferences(this).getString("croprotate_result_file_path", null);
            if (cropRotatePath != null) {
                AppState.isUnchanged = false;
                Bitmap cropRotateBitmap = AppState.loadBitmap(this, cropRotatePath);
                replaceBitmap(cropRotateBitmap);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("croprotate_result_file_path", null).apply();
            }

            String adjustPath = PreferenceManager.getDefaultSharedPreferences(this).getString("adjust_result_file_path", null);
            if (adjustPath != null) {
                AppState.isUnchanged = false;
                Bitmap adjustBitmap = AppState.loadBitmap(this, adjustPath);
                replaceBitmap(adjustBitmap);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("adjust_result_file_path", null).apply();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On gaining focus it scans the decor view's children for one whose resource entry name is
     * navigationBarBackground. When found it adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * (Integer.MIN_VALUE) so the window paints the bar, and sets a fixed navigation bar color.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus) {
            boolean hasNavigationBar = false;
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            
            if (rootView != null) {
                // Children with no ID (-1) are skipped before their resource name is looked up.
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    rootView.getChildAt(i).getContext().getPackageName();
                    if (rootView.getChildAt(i).getId() != -1 && 
                        "navigationBarBackground".equals(getResources().getResourceEntryName(rootView.getChildAt(i).getId()))) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }
            
            if (hasNavigationBar) {
                Window window = getWindow();
                window.addFlags(Integer.MIN_VALUE);
                window.setNavigationBarColor(-16777216);
            }
        }
    }

    /**
     * Asks whether to leave: cancel closes the dialog, exit leaves through AppUtils.exitEditor
     * with the current outputPath.
     */
    public void showExitDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_exit, null);
        TextView message = dialogView.findViewById(R.id.exit_msg);
        TextView cancelButton = dialogView.findViewById(R.id.cancel);
        TextView exitButton = dialogView.findViewById(R.id.exit);
        message.setText(R.string.exit_or_save);
        
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(0);
        }
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // A local named exitButton here refers to the dialog's exit view, not the tool bar's
        // exitButton field.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppUtils.exitEditor(EditImageActivity.this, outputPath);
            }
        });
        
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtils.dp2px(305.0F));
            params.height = -2;
            params.gravity = 16;
            // Back closes the dialog; touching outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the save dialog with Original quality and .png preselected. Sizes are chosen by the
     * same test as saveWithDefaults but with a tolerance of 0.2. Example: an original of 4000x3000
     * (1.333) with a current 1500x1000 (1.5) differ by 0.167, giving original sizes here, though
     * 0.1 in saveWithDefaults gives default sizes.
     */
    public final void showSaveDialog() {
        ArrayList<SaveSize> saveSizes;
        
        // A background applied or an unmeasured original leads straight to sizes from the current
        // bitmap.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_apply_background_bg", false)) {
            saveSizes = SaveFormatUtils.defaultSizes(getResources(), mainBitmap.getWidth(), mainBitmap.getHeight());
        } else {
            if (originalWidth == 0 || originalHeight == 0) {
                saveSizes = SaveFormatUtils.defaultSizes(getResources(), mainBitmap.getWidth(), mainBitmap.getHeight());
            } else {
                int currentWidth = mainBitmap.getWidth();
                int currentHeight = mainBitmap.getHeight();
                
                // Example: original 4000x3000 against current 1600x1000 (1.6) differs by 0.267, so
                // the outer test passes; 3000 < 4000 then holds and defaultSizes is used.
                if (originalWidth < originalHeight || currentWidth < currentHeight || 
                    !(Math.abs(originalWidth * 1.0F / originalHeight * 1.0F - currentWidth * 1.0F / currentHeight * 1.0F) < 0.2)) {
                    if (originalHeight < originalWidth || currentHeight < currentWidth || 
                        !(Math.abs(originalHeight * 1.0F / originalWidth * 1.0F - currentHeight * 1.0F / currentWidth * 1.0F) < 0.2)) {
                        saveSizes = SaveFormatUtils.defaultSizes(getResources(), mainBitmap.getWidth(), mainBitmap.getHeight());
                    } else {
                        saveSizes = SaveFormatUtils.originalSizes(this, getResources(), filePath, currentWidth, currentHeight);
                    }
                } else {
                    saveSizes = SaveFormatUtils.originalSizes(this, getResources(), filePath, currentWidth, currentHeight);
                }
            }
        }
        
        // The callback receives the choice; confirming leads to applyCurrentMode and then
        // SaveTask.
        SaveDialog saveDialog = new SaveDialog(this, "Original", ".png", outputPath, saveSizes, new SaveCallback() {
            @Override
            public void onError() {
                try {
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, 0).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSave(CutoutInfo info, boolean hasShownDialog) {
                // When hasShownDialog is false the choice is stored as the new default and the
                // dialog is switched off, so later save clicks go through saveWithDefaults.
                if (!hasShownDialog) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = SaveFormatUtils.qualityOf(info);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", info.format).apply();
                }
                
                // saveOptions must be set before applyCurrentMode, because SaveTask returns false
                // while it is null.
                saveOptions = info;
                applyCurrentMode(EditImageActivity.this);
            }

            // Cancelling lets the background fragment react, for example in background mode.
            @Override
            public void onCancel() {
                if (backgroundFragment != null) {
                    backgroundFragment.onSaveCancel();
                }
            }
        });
        
        saveDialog.show();
    }

    /**
     * Makes every font text sticker visible again; a null or empty list does nothing.
     */
    public void showStickers() {
        if (textStickers != null && textStickers.size() > 0) {
            for (int i = 0; i < textStickers.size(); i++) {
                FontTextSticker textSticker = textStickers.get(i);
                textSticker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The page index equals currentMode: the text apply step sets currentMode to 0 and shows page 0
     * together, and every switch on currentMode uses the same numbers. Reordering pages means
     * changing all those switches.
     */
    public final class EditPagerAdapter extends FragmentPagerAdapter {

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 15 return the shared fragment instances created in bindViews, in the same
         * numbering as currentMode.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mainMenuFragment;
                case 1:
                    return stickerFragment;
                case 2:
                    return filterListFragment;
                case 3:
                    return cropFragment;
                case 4:
                    return rotateFragment;
                case 5:
                    return addTextFragment;
                case 6:
                    return doodleFragment;
                case 7:
                    return addTagFragment;
                case 8:
                    return frameFragment;
                case 9:
                    return colorMatrixFragment;
                case 10:
                    return tiltShiftFragment;
                case 11:
                    return vignetteFragment;
                case 12:
                    return backgroundFragment;
                case 13:
                    return borderFragment;
                case 14:
                    return mirrorFragment;
                case 15:
                    return flareFragment;
                // getCount keeps the pager within 0 to 15, so this default is not reached through
                // the pager.
                default:
                    return new MainMenuFragment();
            }
        }

        @Override
        public int getCount() {
            // Sixteen pages: the main menu at 0 and tools 1 to 15.
            return 16;
        }
    }

    /**
     * Commits the open tool. Each case bakes the tool's result into mainBitmap, directly or
     * through a background task, and marks the edit changed. Afterwards save, reset and compare
     * are shown again, and cutout too except in mode 12, which shows it in its own case. With no
     * tool open, the default marks the edit unchanged.
     */
    public final class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showStickers();
            EditImageActivity activity = EditImageActivity.this;
            // The local currentMode is read once; cases that change the field (text sets 0) do not
            // affect the final cutout test, which reads the field again.
            int currentMode = EditImageActivity.this.currentMode;
            
            switch (currentMode) {
                // Stickers are committed by resetting the sticker view.
                case 1:
                    activity.stickerFragment.resetStickerView();
                    AppState.isUnchanged = false;
                    break;
                case 2:
                    activity.filterListFragment.applyFilterPreview();
                    AppState.isUnchanged = false;
                    break;
                // Cropping runs as a new CropTask on the fragment, fed the current mainBitmap.
                case 3:
                    CropFragment cropFragment = activity.cropFragment;
                    cropFragment.cropTask = cropFragment.new CropTask();
                    cropFragment.cropTask.execute(new Bitmap[]{cropFragment.editActivity.mainBitmap});
                    AppState.isUnchanged = false;
                    break;
                // Rotation is committed by drawing the rotate view into a bitmap, clipping it to
                // the image rectangle, and turning the result by whole quarter turns. On any
                // exception the fragment's originalBitmap is put back instead; both paths mark the
                // fragment modified and reset it.
                case 4:
                    RotateFragment rotateFragment = activity.rotateFragment;
                    
                    try {
                        if (rotateFragment.rotateImageView != null) {
                            // The save flag is set before drawing and cleared again afterwards on
                            // both paths.
                            rotateFragment.rotateImageView.setIsToSaveBitmap(true);
                            rotateFragment.seekBar.setProgress(45);
                            // The capture bitmap has the rotate view's current size; the view is
                            // laid out at its LayoutParams size before it is drawn.
                            Bitmap tempBitmap = Bitmap.createBitmap(
                                    rotateFragment.rotateImageView.getWidth(),
                                    rotateFragment.rotateImageView.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(tempBitmap);
                            
                            rotateFragment.rotateImageView.layout(0, 0,
                                    rotateFragment.rotateImageView.getLayoutParams().width,
                                    rotateFragment.rotateImageView.getLayoutParams().height);
                            rotateFragment.rotateImageView.draw(canvas);
                            
                            // The drawn view is clipped to the image rectangle, rounded to whole
                            // pixels.
                            Bitmap rotatedBitmap = AppUtils.clipBitmap(
                                    tempBitmap,
                                    Math.round(rotateFragment.bitmapRect.left),
                                    Math.round(rotateFragment.bitmapRect.top),
                                    Math.round(rotateFragment.bitmapRect.width()),
                                    Math.round(rotateFragment.bitmapRect.height()));
                            
                            // cwRotationStep of 1, 2 or 3 turns by 90, 180 or 270 degrees;
                            // ccwRotationStep then turns the other way by the same steps. Example:
                            // cw 1 and ccw 0 turn an 800x600 capture into 600x800.
                            int rotateNormal = rotateFragment.cwRotationStep;
                            if (rotateNormal != 0) {
                                if (rotateNormal == 1) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(90.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                } else if (rotateNormal == 2) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(180.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                } else if (rotateNormal == 3) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(270.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                }
                            }
                            
                            int rotateReverse = rotateFragment.ccwRotationStep;
                            if (rotateReverse != 0) {
                                if (rotateReverse == 1) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-90.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                } else if (rotateReverse == 2) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-180.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                } else if (rotateReverse == 3) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-270.0F);
                                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                                            rotatedBitmap.getWidth(),
                                            rotatedBitmap.getHeight(), matrix, true);
                                }
                            }
                            
                            // The result goes through replaceBitmap, which stores a copy in
                            // mainBitmap.
                            rotateFragment.editActivity.replaceBitmap(rotatedBitmap);
                            rotateFragment.isModified = true;
                            rotateFragment.resetState();
                            rotateFragment.rotateImageView.setIsToSaveBitmap(false);
                        }
                    } catch (Exception e) {
                        rotateFragment.editActivity.replaceBitmap(rotateFragment.originalBitmap);
                        rotateFragment.isModified = true;
                        rotateFragment.resetState();
                        rotateFragment.rotateImageView.setIsToSaveBitmap(false);
                    }
                    
                    AppState.isUnchanged = false;
                    // With a recorded size and an angle of 90 or 270, a recorded 1080x1440 becomes
                    // 1440x1080; an angle of -1 or a 0 size skips the swap.
                    boolean hasSize = ViewSize.width != 0 && ViewSize.height != 0;
                    
                    // a quarter turn swaps the recorded width and height
                    if (hasSize && OrientationState.angle != -1
                            && (Math.abs(0 - OrientationState.angle) == 90
                            || Math.abs(0 - OrientationState.angle) == 270)) {
                        int temp = ViewSize.width;
                        ViewSize.width = ViewSize.height;
                        ViewSize.height = temp;
                    }
                    break;
                // Text is committed by marking every TextPiece committed, clearing the selection
                // and hiding the keyboard input, then turning zoom off and returning to the main
                // menu with the bar, tool name and compare button hidden. Every child of the text
                // panel is taken to be a TextPiece.
                case 5:
                    FrameLayout textPanel = activity.textStickerPanel;
                    int textCount = textPanel.getChildCount();
                    
                    for (int i = 0; i < textCount; i++) {
                        TextPiece textPiece = (TextPiece) textPanel.getChildAt(i);
                        textPiece.isCommitted = true;
                    }
                    
                    AddTextFragment textFragment = EditImageActivity.this.addTextFragment;
                    TextStickerView textSticker = textFragment.textSticker;
                    textSticker.clearSelection();
                    textSticker.currentTextPiece = null;
                    // The input is hidden only when the sticker view reports it showing.
                    if (textSticker.isInputShowing) {
                        textSticker.hideInput();
                    }
                    textFragment.editActivity.mainImage.setScaleEnabled(false);
                    EditImageActivity baseActivity = textFragment.editActivity;
                    // currentMode and the pager page move to 0 together.
                    baseActivity.currentMode = 0;
                    baseActivity.bottomGallery.setCurrentItem(0);
                    textFragment.editActivity.bottomBtnLayout.setVisibility(View.GONE);
                    textFragment.editActivity.currentEditName.setText("");
                    textFragment.editActivity.compareButton.setVisibility(View.GONE);
                    AppState.isUnchanged = false;
                    break;
                case 6:
                    Objects.requireNonNull(activity.doodleFragment);
                    throw null;
                // Tags are committed by marking every Tag child committed and then resetting the
                // tag fragment.
                case 7:
                    FrameLayout tagPanel = activity.tagStickerPanel;
                    int tagCount = tagPanel.getChildCount();
                    
                    for (int i = 0; i < tagCount; i++) {
                        Tag tag = (Tag) tagPanel.getChildAt(i);
                        tag.isCommitted = true;
                    }
                    
                    EditImageActivity.this.addTagFragment.resetTags();
                    AppState.isUnchanged = false;
                    break;
                // Frames are applied by a new ApplyFrameTask, cancelling any earlier one, using
                // the main image's display matrix and the frame view's canvas bitmap.
                case 8:
                    FrameFragment frameFragment = activity.frameFragment;
                    if (frameFragment.downloadTask != null) {
                        frameFragment.downloadTask.cancel(true);
                    }
                    frameFragment.downloadTask = frameFragment.new ApplyFrameTask();
                    frameFragment.downloadTask.matrix = frameFragment.editActivity.mainImage.getImageViewMatrix();
                    frameFragment.downloadTask.execute(new Bitmap[]{frameFragment.frameView.getFrameCanvasBitmap()});
                    
                    // The frame selection returns to 0 right away, before the task has finished.
                    FrameView frameView = frameFragment.frameView;
                    frameView.selectedFrame = 0;
                    AppState.isUnchanged = false;
                    break;
                // The color matrix is applied to mainBitmap by a new ApplyMatrixTask.
                case 9:
                    ColorMatrixFragment colorMatrixFragment = activity.colorMatrixFragment;
                    colorMatrixFragment.new ApplyMatrixTask().execute(new Bitmap[]{colorMatrixFragment.activity.mainBitmap});
                    AppState.isUnchanged = false;
                    break;
                // Tilt-shift is applied to mainBitmap by a new ApplyTiltShiftTask.
                case 10:
                    TiltShiftFragment tiltShiftFragment = activity.tiltShiftFragment;
                    Bitmap tiltShiftBitmap = tiltShiftFragment.editActivity.mainBitmap;
                    tiltShiftFragment.new ApplyTiltShiftTask().execute(new Bitmap[]{tiltShiftBitmap});
                    
                    AppState.isUnchanged = false;
                    break;
                // Vignette is committed in one of two ways, depending on whether the view's paint
                // alpha is already 0.
                case 11:
                    VignetteFragment vignetteFragment = activity.vignetteFragment;
                    Bitmap vignetteBitmap;
                    
                    // With the alpha already 0, the view's origin bitmap becomes the result; when
                    // that is null the current bitmap is reinstalled, the tool closed and an error
                    // toast shown.
                    if (vignetteFragment.vignetteView.getPaintAlpha() == 0.0F) {
                        vignetteBitmap = vignetteFragment.vignetteView.getOriginBitmap();
                        if (vignetteBitmap == null) {
                            vignetteFragment.editActivity.replaceBitmap(vignetteFragment.editActivity.mainBitmap);
                            vignetteFragment.exitVignetteMode();
                            if (vignetteFragment.getActivity() != null) {
                                try {
                                    ToastUtils.makeText(vignetteFragment.getActivity(), R.string.error, 0).show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            vignetteFragment.editActivity.replaceBitmap(vignetteBitmap);
                            vignetteFragment.exitVignetteMode();
                        }
                    } else {
                        // Otherwise the alpha is set to 0 first and the rest of the commit is
                        // handed to VignetteDelayRunnable 50 ms later.
                        vignetteFragment.vignetteView.setPaintAlpha(0.0F);
                        new Handler().postDelayed(new VignetteDelayRunnable(vignetteFragment), 50L);
                    }
                    
                    AppState.isUnchanged = false;
                    break;
                // The background is applied at once when transparent, otherwise after 500 ms
                // behind the spinner. The cutout button is shown in both branches because the
                // shared code at the end skips it for mode 12.
                case 12:
                    boolean setTransparent = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_set_transparent_bg", false);
                    
                    if (setTransparent) {
                        EditImageActivity.this.backgroundFragment.applyBackground();
                        
                        if (EditImageActivity.this.cutoutButton != null) {
                            EditImageActivity.this.cutoutButton.setVisibility(View.VISIBLE);
                        }
                        
                        AppState.isUnchanged = false;
                    } else {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.start();
                        }
                        
                        // The delayed branch marks the edit changed only when the runnable runs.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EditImageActivity.this.backgroundFragment.applyBackground();
                                if (EditImageActivity.this.cutoutButton != null) {
                                    EditImageActivity.this.cutoutButton.setVisibility(View.VISIBLE);
                                }
                                AppState.isUnchanged = false;
                                if (loadingView != null) {
                                    loadingView.stop();
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        }, 500L);
                    }
                    break;
                // The border view's compound bitmap becomes mainBitmap, and the fragment is marked
                // applied before it exits.
                case 13:
                    BorderFragment borderFragment = activity.borderFragment;
                    Bitmap borderBitmap = borderFragment.borderView.getCompoundBitmap();
                    borderFragment.editActivity.replaceBitmap(borderBitmap);
                    borderFragment.isApplied = true;
                    borderFragment.exitBorderMode();
                    AppState.isUnchanged = false;
                    break;
                // Mirror is committed by drawing the mirror layout into a bitmap of its size: the
                // four-pane square layout when mirrorType is 1, the two-pane layout otherwise. Any
                // exception marks the fragment not applied and exits the mirror tool.
                case 14:
                    MirrorFragment mirrorFragment = activity.mirrorFragment;
                    Bitmap mirrorBitmap;
                    
                    try {
                        if (mirrorFragment.mirrorType == 1) {
                            MirrorTopLeftView topLeft = mirrorFragment.topLeftView;
                            topLeft.isSaving = true;
                            // Each pane is put in saving state, and its matrix is moved by +1 and
                            // then -1 on both axes, which cancel, with the pane invalidated after
                            // each move.
                            topLeft.matrix.postTranslate(1.0F, 1.0F);
                            topLeft.invalidate();
                            topLeft.matrix.postTranslate(-1.0F, -1.0F);
                            topLeft.invalidate();
                            
                            MirrorTopRightView topRight = mirrorFragment.topRightView;
                            topRight.isSaving = true;
                            topRight.matrix.postTranslate(1.0F, 1.0F);
                            topRight.invalidate();
                            topRight.matrix.postTranslate(-1.0F, -1.0F);
                            topRight.invalidate();
                            
                            MirrorBottomLeftView bottomLeft = mirrorFragment.bottomLeftView;
                            bottomLeft.isSaving = true;
                            bottomLeft.matrix.postTranslate(1.0F, 1.0F);
                            bottomLeft.invalidate();
                            bottomLeft.matrix.postTranslate(-1.0F, -1.0F);
                            bottomLeft.invalidate();
                            
                            MirrorBottomRightView bottomRight = mirrorFragment.bottomRightView;
                            bottomRight.isSaving = true;
                            bottomRight.matrix.postTranslate(1.0F, 1.0F);
                            bottomRight.invalidate();
                            bottomRight.matrix.postTranslate(-1.0F, -1.0F);
                            bottomRight.invalidate();
                            
                            // The capture happens right away with draw on a canvas, not after a
                            // redraw pass.
                            mirrorBitmap = Bitmap.createBitmap(mirrorFragment.squareLayout.getWidth(), 
                                    mirrorFragment.squareLayout.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mirrorBitmap);
                            mirrorFragment.squareLayout.draw(canvas);
                            mirrorFragment.editActivity.replaceBitmap(mirrorBitmap);
                            mirrorFragment.isApplied = true;
                            mirrorFragment.exitMirrorMode();
                        } else {
                            MirrorLeftView leftView = mirrorFragment.leftView;
                            leftView.isSaving = true;
                            leftView.matrix.postTranslate(1.0F, 1.0F);
                            leftView.invalidate();
                            leftView.matrix.postTranslate(-1.0F, -1.0F);
                            leftView.invalidate();
                            
                            MirrorRightView rightView = mirrorFragment.rightView;
                            rightView.isSaving = true;
                            rightView.matrix.postTranslate(1.0F, 1.0F);
                            rightView.invalidate();
                            rightView.matrix.postTranslate(-1.0F, -1.0F);
                            rightView.invalidate();
                            
                            mirrorBitmap = Bitmap.createBitmap(mirrorFragment.mirrorLayout.getWidth(), 
                                    mirrorFragment.mirrorLayout.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mirrorBitmap);
                            mirrorFragment.mirrorLayout.draw(canvas);
                            mirrorFragment.editActivity.replaceBitmap(mirrorBitmap);
                            mirrorFragment.isApplied = true;
                            mirrorFragment.exitMirrorMode();
                        }
                    } catch (Exception e) {
                        mirrorFragment.isApplied = false;
                        mirrorFragment.exitMirrorMode();
                    }
                    
                    AppState.isUnchanged = false;
                    break;
                // Flare is committed by drawing the flare view into a bitmap and cropping it to
                // the image rectangle; any exception marks it not applied and exits.
                case 15:
                    FlareFragment flareFragment = activity.flareFragment;
                    
                    try {
                        Bitmap tempBitmap = Bitmap.createBitmap(flareFragment.flareView.getWidth(), 
                                flareFragment.flareView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(tempBitmap);
                        flareFragment.flareView.draw(canvas);
                        
                        // Truncating casts: a rectangle at left 12.7 and width 1055.9 crops from
                        // 12 with width 1055.
                        Bitmap flareBitmap = AppUtils.cropBitmap(tempBitmap, 
                                (int) flareFragment.imageRect.left, 
                                (int) flareFragment.imageRect.top, 
                                (int) flareFragment.imageRect.width(), 
                                (int) flareFragment.imageRect.height(), true);
                        
                        flareFragment.editActivity.replaceBitmap(flareBitmap);
                        flareFragment.isApplied = true;
                        flareFragment.exitFlareMode();
                    } catch (Exception e) {
                        flareFragment.isApplied = false;
                        flareFragment.exitFlareMode();
                    }
                    
                    AppState.isUnchanged = false;
                    break;
                // No tool open, as in the main menu: the edit counts as unchanged.
                default:
                    AppState.isUnchanged = true;
                    break;
            }
            
            // Save, reset and compare come back for every mode once the commit has been started.
            if (EditImageActivity.this.saveButton != null) {
                EditImageActivity.this.saveButton.setVisibility(View.VISIBLE);
            }
            
            if (EditImageActivity.this.resetButton != null) {
                EditImageActivity.this.resetButton.setVisibility(View.VISIBLE);
            }
            
            if (EditImageActivity.this.compareView != null) {
                EditImageActivity.this.compareView.setVisibility(View.VISIBLE);
            }
            
            // Background mode shows cutout inside its own case.
            if (EditImageActivity.this.currentMode != 12 && EditImageActivity.this.cutoutButton != null) {
                EditImageActivity.this.cutoutButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales the edited bitmap to the chosen save size and writes it, returning whether the write
     * succeeded. A loading dialog shows while it runs; the result is handled by SaveResultRunnable
     * 300 ms after it finishes, and cancelling dismisses the dialog.
     */
    public final class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
        /**
         * The loading dialog from onPreExecute; both cancel callbacks dismiss it.
         */
        public Dialog progressDialog;

        public SaveTask() {
        }

        /**
         * Returns false for an empty outputPath, no saveOptions, no size or a null bitmap, or a
         * failed scale. On API 29 and above it saves into the gallery under a fresh timestamped
         * name in DCIM/Camera or the app's own DCIM folder, and rebuilds outputPath to match.
         * Below that it writes straight to outputPath. Any format other than .png or .jpg returns
         * false.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            Boolean result;
            
            if (TextUtils.isEmpty(outputPath)) {
                result = Boolean.FALSE;
            } else if (saveOptions == null) {
                result = Boolean.FALSE;
            } else {
                SaveSize saveSize = saveOptions.size;
                if (saveSize == null || params[0] == null) {
                    result = Boolean.FALSE;
                } else {
                    int targetWidth = saveSize.width;
                    int targetHeight = saveSize.height;
                    
                    // A zero dimension means full size: the measured original, for example
                    // 4000x3000, or a square of the screen width such as 1080x1080 when a
                    // background was applied.
                    if (targetWidth == 0 || targetHeight == 0) {
                        if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_apply_background_bg", false)) {
                            targetWidth = AppUtils.getScreenWidth();
                            targetHeight = AppUtils.getScreenWidth();
                        } else {
                            targetWidth = originalWidth;
                            targetHeight = originalHeight;
                        }
                    }
                    
                    int sourceWidth = params[0].getWidth();
                    int sourceHeight = params[0].getHeight();
                    
                    try {
                        // Middle and Normal keep the bitmap's shape by fixing the width: a
                        // 1080x810 bitmap (1.333) at width 2000 becomes 2000x1500, and an 810x1080
                        // one (0.75) at width 1500 becomes 1500x2000. Square bitmaps use the width
                        // for both sides.
                        if (saveSize.name.equals("Middle") || saveSize.name.equals("Normal")) {
                            float aspectRatio = sourceWidth * 1.0F / sourceHeight * 1.0F;
                            if (aspectRatio > 1.0F) {
                                int height = Math.round(targetWidth / aspectRatio);
                                saveBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, height, true);
                            } else if (aspectRatio == 1.0F) {
                                saveBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, targetWidth, true);
                            } else {
                                int height = Math.round(targetWidth / aspectRatio);
                                saveBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, height, true);
                            }
                        } else {
                            // Other sizes scale to the exact target, which can change the shape.
                            saveBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, targetHeight, true);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // A failed scale, including running out of memory, ends the task with
                        // false.
                        return Boolean.FALSE;
                    }
                    
                    // The format string decides the encoder below; it must equal ".png" or ".jpg"
                    // exactly.
                    String format = saveOptions.format;
                    
                    if (saveBitmap == null) {
                        result = Boolean.FALSE;
                    } else if (Build.VERSION.SDK_INT >= 29) {
                        if (".png".equals(format)) {
                            if (AppState.isSaveToCamera()) {
                                String timestamp = dateFormat.format(new Date());
                                String fileName = "IMG_" + timestamp + ".png";
                                String dirName = "Camera";
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + dirName;
                                
                                File directory = new File(dirPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                
                                String timestamp2 = dateFormat.format(new Date());
                                String fileName2 = "IMG_" + timestamp2 + ".png";
                                File outputFile = new File(directory, fileName2);
                                outputPath = outputFile.getAbsolutePath();
                                // outputPath is rebuilt to point at the saved file inside the
                                // folder.
                                result = AppUtils.savePngToGallery(EditImageActivity.this, saveBitmap, fileName, dirName);
                            } else {
                                String timestamp = dateFormat.format(new Date());
                                String fileName = "IMG_" + timestamp + ".png";
                                String dirName = "cool cutout";
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + dirName;
                                
                                File directory = new File(dirPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                
                                String timestamp2 = dateFormat.format(new Date());
                                String fileName2 = "IMG_" + timestamp2 + ".png";
                                File outputFile = new File(directory, fileName2);
                                outputPath = outputFile.getAbsolutePath();
                                result = AppUtils.savePngToGallery(EditImageActivity.this, saveBitmap, fileName, dirName);
                            }
                        } else if (".jpg".equals(format)) {
                            if (AppState.isSaveToCamera()) {
                                String timestamp = dateFormat.format(new Date());
                                String fileName = "IMG_" + timestamp + ".jpg";
                                String dirName = "Camera";
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + dirName;
                                
                                File directory = new File(dirPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                
                                String timestamp2 = dateFormat.format(new Date());
                                String fileName3 = "IMG_" + timestamp2 + ".jpg";
                                File outputFile = new File(directory, fileName3);
                                outputPath = outputFile.getAbsolutePath();
                                result = AppUtils.saveJpgToGallery(EditImageActivity.this, saveBitmap, fileName, dirName);
                            } else {
                                String timestamp = dateFormat.format(new Date());
                                String fileName = "IMG_" + timestamp + ".jpg";
                                String dirName = "cool cutout";
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + dirName;
                                
                                File directory = new File(dirPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                
                                String timestamp2 = dateFormat.format(new Date());
                                String fileName4 = "IMG_" + timestamp2 + ".jpg";
                                File outputFile = new File(directory, fileName4);
                                outputPath = outputFile.getAbsolutePath();
                                result = AppUtils.saveJpgToGallery(EditImageActivity.this, saveBitmap, fileName, dirName);
                            }
                        } else {
                            result = Boolean.FALSE;
                        }
                    } else {
                        if (".png".equals(format)) {
                            // Below API 29, for .png every ".jpg" in the path becomes ".png", so
                            // IMG_x.jpg is saved as IMG_x.png.
                            outputPath = outputPath.replace(".jpg", ".png");
                            result = BitmapUtils.savePng(saveBitmap, outputPath);
                        } else if (".jpg".equals(format)) {
                            result = BitmapUtils.saveJpg(saveBitmap, outputPath);
                        } else {
                            result = Boolean.FALSE;
                        }
                    }
                }
            }
            
            return result;
        }

        /**
         * Cancellation with a result dismisses the loading dialog; errors while dismissing are
         * ignored.
         */
        @Override
        public void onCancelled(Boolean success) {
            super.onCancelled(success);
            
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        /**
         * The result is handed to SaveResultRunnable 300 ms later on a handler created on the main
         * thread, where onPostExecute runs.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            Handler mainHandler = new Handler();
            mainHandler.postDelayed(new SaveResultRunnable(this, result), 300L);
        }

        /**
         * Shows a loading dialog anchored to the workspace before the background work starts; a
         * failure to show it is ignored.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LoadingDialog dialog = new LoadingDialog(EditImageActivity.this);
            progressDialog = dialog;
            dialog.setAnchor(workSpace);
            
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Cancellation without a result dismisses the dialog the same way.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the photo in the background. It first measures the full-size rotated photo into
     * originalWidth and originalHeight, then decodes a sampled copy bounded by half the screen and
     * scales it to fit the full screen. onPostExecute rotates that copy, installs it as mainBitmap
     * and originBitmap, and may open a tool chosen by preference flags.
     */
    public final class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        public LoadBitmapTask() {
        }

        /**
         * Returns the screen-sized bitmap, or null when the sampled decode failed; a failed
         * measure only zeroes the original size.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // This first block only measures the image, turned by the value from
                // AppState.readRotation. On Android 10 and above, paths outside this app's package
                // are decoded through AppUtils.decodeBitmap.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (params[0].contains(EditImageActivity.this.getPackageName())) {
                        Bitmap sourceBitmap = BitmapFactory.decodeFile(params[0]);
                        int rotation = AppState.readRotation(EditImageActivity.this, params[0]);
                        Bitmap rotatedBitmap = AppState.rotateBitmap(rotation, sourceBitmap);
                        originalWidth = rotatedBitmap.getWidth();
                        originalHeight = rotatedBitmap.getHeight();
                    } else {
                        Bitmap sourceBitmap = AppUtils.decodeBitmap(EditImageActivity.this, params[0]);
                        int rotation = AppState.readRotation(EditImageActivity.this, params[0]);
                        Bitmap rotatedBitmap = AppState.rotateBitmap(rotation, sourceBitmap);
                        originalWidth = rotatedBitmap.getWidth();
                        originalHeight = rotatedBitmap.getHeight();
                    }
                } else {
                    Bitmap sourceBitmap = BitmapFactory.decodeFile(params[0]);
                    int rotation = AppState.readRotation(EditImageActivity.this, params[0]);
                    Bitmap rotatedBitmap = AppState.rotateBitmap(rotation, sourceBitmap);
                    originalWidth = rotatedBitmap.getWidth();
                    originalHeight = rotatedBitmap.getHeight();
                }
            } catch (Exception e) {
                originalWidth = 0;
                originalHeight = 0;
            } catch (OutOfMemoryError e) {
                originalWidth = 0;
                originalHeight = 0;
            }
            
            Bitmap resultBitmap = null;
            try {
                // Example: on a 1080x2340 display the decode is sampled against 540x1170 and the
                // result scaled to fit 1080x2340.
                Bitmap loadedBitmap = BitmapUtils.decodeSampled(EditImageActivity.this, params[0], screenHalfWidth, screenHalfHeight);
                if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    // sourceBitmap keeps the sampled decode from before scaling.
                    sourceBitmap = loadedBitmap;
                    resultBitmap = BitmapUtils.scaleToFit(loadedBitmap, screenHalfWidth * 2, screenHalfHeight * 2);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
            
            return resultBitmap;
        }

        /**
         * Runs on the pager's next pass: hides the loading views, rotates the loaded bitmap, keeps
         * a separate copy as originBitmap, shows both images fit to screen, then opens a tool
         * chosen by the first true flag among enter_background, enter_filter, enter_sticker,
         * enter_blur, enter_effect, enter_adjust and enter_frame. A null bitmap or a failed
         * rotation ends in an error toast.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            bottomGallery.post(() -> { // once the tool pager is laid out: before, the menu and tools have no pages
            
            try {
                // The image counts as loaded even when the result is null.
                AppState.isImageLoaded = true;
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            
            // stays set when no image could be shown
            boolean needReload = true;
            
            if (bitmap != null) {
                try {
                    mainBitmap = bitmap;
                    // A failed rotation keeps the unrotated bitmap and later counts as a failed
                    // load.
                    boolean rotateFailed = false;
                    int rotation = AppState.readRotation(EditImageActivity.this, filePath);
                    
                    // The rotation is read again from filePath, since the sampled bitmap still has
                    // the orientation of the file.
                    try {
                        mainBitmap = AppState.rotateBitmap(rotation, mainBitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        rotateFailed = true;
                        System.gc();
                    }
                    
                    // Only when the measure failed for both sides is the size taken from the
                    // displayed bitmap, so save sizes stay at least screen-sized.
                    if (originalWidth == 0 && originalHeight == 0) {
                        originalWidth = mainBitmap.getWidth();
                        originalHeight = mainBitmap.getHeight();
                    }
                    
                    // originBitmap is its own mutable copy, so later edits to mainBitmap do not
                    // reach it; reset, the compare view and the cutout screen read it.
                    originBitmap = Bitmap.createBitmap(mainBitmap.copy(mainBitmap.getConfig(), true));
                    mainImage.setImageBitmap(mainBitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // The compare image gets its own bitmap, fixed to the photo as loaded.
                    compareImage.setImageBitmap(Bitmap.createBitmap(mainBitmap));
                    compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    compareImage.setScaleEnabled(false);
                    
                    // Only the first flag that is true in this order opens its tool, by clicking
                    // its menu button; every branch hides the menu's background button.
                    boolean enterBackground = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_background", false);
                    
                    if (!enterBackground) {
                        boolean enterFilter = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_filter", false);
                        
                        if (!enterFilter) {
                            boolean enterSticker = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_sticker", false);
                            
                            if (!enterSticker) {
                                boolean enterBlur = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_blur", false);
                                
                                if (!enterBlur) {
                                    boolean enterEffect = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_effect", false);
                                    
                                    if (enterEffect) {
                                        try {
                                            resetButton.setVisibility(View.VISIBLE);
                                            mainMenuFragment.effectButton.performClick();
                                            mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        boolean enterAdjust = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_adjust", false);
                                        
                                        if (enterAdjust) {
                                            try {
                                                resetButton.setVisibility(View.VISIBLE);
                                                mainMenuFragment.colorMatrixButton.performClick();
                                                mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                            }
                                        } else if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("enter_frame", false)) {
                                            try {
                                                resetButton.setVisibility(View.VISIBLE);
                                                mainMenuFragment.shapeButton.performClick();
                                                mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            try {
                                                resetButton.setVisibility(View.VISIBLE);
                                                mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                } else {
                                    try {
                                        resetButton.setVisibility(View.VISIBLE);
                                        mainMenuFragment.tiltShiftButton.performClick();
                                        mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                try {
                                    resetButton.setVisibility(View.VISIBLE);
                                    mainMenuFragment.stickersButton.performClick();
                                    mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            try {
                                resetButton.setVisibility(View.VISIBLE);
                                mainMenuFragment.filterButton.performClick();
                                mainMenuFragment.backgroundButton.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Background mode hides the pager and the bar, opens the background tool
                        // through its menu button, and sets need_auto_remove_bg.
                        try {
                            bottomGallery.setVisibility(View.GONE);
                            mainMenuFragment.backgroundButton.performClick();
                            bottomBtnLayout.setVisibility(View.GONE);
                            // This flag is stored only on this path and is set to true.
                            PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("need_auto_remove_bg", true).apply();
                        } catch (Exception e) {
                        }
                    }
                    
                    // After a successful install only a failed rotation keeps needReload set.
                    needReload = rotateFailed;
                } catch (Exception ioe) {
                }
            }
            
            // On failure the background button gets a 25dp left margin and an error toast is
            // shown.
            if (needReload) {
                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainMenuFragment.backgroundButton.getLayoutParams();
                    params.leftMargin = DimenUtils.dp2px(25.0F);
                    mainMenuFragment.backgroundButton.setLayoutParams(params);
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, 0).show();
                } catch (Exception ex) {
                }
            }
            });
        }

        /**
         * Marks the image as not loaded and shows the spinner and label before decoding starts;
         * errors here are ignored.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            
            try {
                AppState.isImageLoaded = false;
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                loadingText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }
}
