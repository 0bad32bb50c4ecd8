/*
 * Runs a photo beauty editor: it loads one photo, lets the user apply one tool at a time, and
 * saves the result to the gallery or to a given path. A bottom pager holds one fragment per tool.
 * The int currentMode decides which tool the commit, cancel and undo branches of the shared click
 * listener act on, and 0 means the main page is shown. Tool results are applied through
 * setResultBitmap, which replaces currentBitmap, while originalBitmap stays as loaded for compare
 * and reset. Package-scoped broadcasts handled by actionReceiver carry tool titles, errors, finish
 * requests and sticker actions. Three AsyncTasks do the loading, the face detection and the
 * saving.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.base.common.UI.CompareButton;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.shapeview.ScaleRotateView;
import com.lorlalin.background.editor.R;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;

import app.bitmap.util.BitmapUtils;
import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;
import app.common.base.save.SaveDialog;
import app.common.base.save.SaveSize;
import app.base.common.state.AppState;
import app.common.core.util.MediaObserverHelper;
import app.common.base.util.SaveFormatUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.base.view.helper.CollectionViewUtils;

import beauty.edit.core.support.CancelExitListener;
import beauty.edit.core.support.ConfirmExitListener;
import beauty.edit.core.support.FaceDetectCallback;
import beauty.edit.core.support.PostExecuteRunnable;
import beauty.edit.core.support.SaveResultRunnable;
import beauty.edit.core.support.ShowViewRunnable;
import beauty.edit.core.support.face.FaceInfo;

import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.fragment.BigEyesFragment;
import image.beauty.com.imagebeauty.fragment.BrightSkinFragment;
import image.beauty.com.imagebeauty.fragment.FilterListFragment;
import image.beauty.com.imagebeauty.fragment.HairFragment;
import image.beauty.com.imagebeauty.fragment.LipFragment;
import image.beauty.com.imagebeauty.fragment.MainFragment;
import image.beauty.com.imagebeauty.fragment.RetouchFragment;
import image.beauty.com.imagebeauty.fragment.SkinColorFragment;
import image.beauty.com.imagebeauty.fragment.SlimFaceFragment;
import image.beauty.com.imagebeauty.fragment.SmootherFragment;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.BrightEyesView;
import image.beauty.com.imagebeauty.view.CustomViewPager;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as currentMode, currentBitmap, originalBitmap, mainImage, workPlace and the toolbar
 * buttons are inherited from BaseCommonActivity, and this class assigns and reads them. Tool code
 * runs on the main thread, apart from the work done inside the AsyncTasks and the two plain worker
 * threads.
 */
public class BeautyActivity extends BaseCommonActivity {
    /**
     * Tool codes are compared with currentMode in the commit and cancel switches. The value 0,
     * which has no constant here, is the main page with no tool open, and resetEdits and the
     * commit path both set it.
     */
    private static final int PAINT_HAIR = 1;    //画染发
    private static final int PAINT_LIP = 2;     //画唇彩
    private static final int TEETH_WHITE = 3;  //牙齿美白
    private static final int BRIGHT_SKIN = 4;   //美白肤色
    private static final int Skin_Color = 5;    //肤色
    private static final int BIG_EYES = 6;     //大眼
    private static final int SOMOOTHER = 7;   //平滑
    private static final int RETOUCH = 8;    //皮肤修复
    private static final int FILTER = 9;    //美颜滤镜
    private static final int SLIM_FACE = 10;//瘦脸瘦身
    private static final int BRIGHT_EYES = 11;//亮眼
    private static final int BEAUTY_DECOR = 12;    //美容装饰
    /**
     * These give the brush-size seek bar a range of 0 to 70 and a starting value of 38. They are
     * set in init.
     */
    private static final int _70 = 70;
    private static final int _38 = 38;
    /**
     * Source photo path read from the beautyPhotoPath extra. LoadImageTask decodes it,
     * startFaceDetect sends it to the detector, and SaveFormatUtils uses it to offer save sizes.
     */
    public String photoPath;
    /**
     * Destination path read from the extra_output extra. The save button replaces it when a
     * package check matches, SaveImageTask replaces it again while writing, and onBackPressed
     * hands it to AppUtils.openResult.
     */
    public String outputPath;

    /**
     * Image handed over by the launching code for the isCutBgApp package, which skips decoding.
     * readIntentExtras shows it as currentBitmap, and onDestroy drops the static reference so the
     * bitmap is not kept after the screen closes.
     */
    public static Bitmap sourceBitmap;     //原图
    /**
     * Face data shared with the detection broadcast handler. FaceDetectTask reads it once
     * AppState.faceDetectFinished turns true, and an empty list means no face.
     */
    public static ArrayList<FaceInfo> savedImageList = new ArrayList<>(); //人脸检测结果

    /**
     * Controls for sticker opacity. decorAlphaText also shows rotation degrees sent by the
     * beauty_decor_rotate and show_rotate_value broadcasts, and hide_rotate_value hides it again.
     */
    public LinearLayout decorSeekBarLayout;
    public FrameLayout decorAlphaTouchLayout;
    public TextView decorAlphaText;
    public SeekBar decorAlphaSeekBar;
    /**
     * Press-and-hold button that shows originalBitmap while held and currentBitmap once released.
     * It is hidden when a tool announces itself and comes back 200 ms after a cancel.
     */
    public CompareButton compareButton;

    /**
     * Starting a new load or save first cancels the task still held in these fields.
     * releaseResources cancels both of them.
     */
    public LoadImageTask loadImageTask;
    public SaveImageTask saveImageTask;
    //图片宽高
    public int imageWidth;
    /**
     * Set from originalBitmap after loading, so they hold the size after rotation. They are the
     * fallback output size when the chosen save size has a width or height of 0, and they feed the
     * size list in the save dialog.
     */
    public int imageHeight;

    /**
     * Half the display size in pixels, using integer division, so an odd width of 1081 gives 540.
     * LoadImageTask passes these to the sampled decode and twice these values to the scaling step.
     */
    public int halfScreenWidth;
    public int halfScreenHeight;
    /**
     * Size and format chosen in the save dialog. It is set in onSave before scaleAndSave runs.
     * SaveImageTask later reads it on its worker thread, so it must not be replaced while a save
     * is in progress.
     */
    public CutoutInfo saveOption;
    public RotateLoading loadingView;
    /**
     * Faces from the last detection that found at least one. It is the same list object as
     * savedImageList at that moment, not a copy.
     */
    public ArrayList<FaceInfo> detectedFaceList;
    /**
     * Created only by registerMediaObserver, which onCreate calls for one package check on
     * versions before Android Q. onDestroy calls stop on it when it exists.
     */
    public MediaObserverHelper mediaObserverHelper;
    /**
     * True from onResume until onStop.
     */
    public boolean isResumed;
    /**
     * Spinner dialog shown while face detection runs. It is closed by the slim-face result
     * message, by both cancel callbacks of the detection task, by onPostExecute and by the error
     * broadcast.
     */
    public Dialog progressDialog;
    //染发和唇彩view
    public HairAndLipColorView hairAndLipView;
    /**
     * Spinner dialog shown while a file is written. It is centred on the work area once layout has
     * finished, and it is closed when SaveImageTask ends or is cancelled.
     */
    public Dialog saveDialog;
    //大眼view
    public BigEyesView bigEyesView;
    /**
     * Detection task in progress. startFaceDetect cancels it and clears its callback before it
     * makes a new one, so only the latest request can deliver faces.
     */
    public FaceDetectTask faceDetectTask;
    //瘦脸瘦身view
    public SlimFaceView slimFaceView;
    public BrightEyesView brightEyesView;
    /**
     * Bottom pager whose pages come from MainPagerAdapter. Commit and resetEdits both return it to
     * page 0, which holds the main menu fragment.
     */
    public CustomViewPager bottomViewPager;
    public GestureFrameLayout hairLipGestureLayout;   //染发和唇彩手势view
    public GestureFrameLayout slimFaceGestureLayout; //瘦脸瘦身手势view
    public GestureFrameLayout bigEyesGestureLayout; //大眼手势view
    public GestureFrameLayout stickerGestureLayout;  //贴纸手势view
    //贴纸view
    public FrameLayout decorLayout;
    /**
     * Picture that lies under the stickers in decorLayout. When the decor result is flattened, its
     * on-screen bitmap rect is the crop area.
     */
    public ImageViewTouch decorImage;
    public MainPagerAdapter pagerAdapter;

    /**
     * Each tool fragment is created once in init and given this activity through its public
     * activity field. The adapter returns these same objects by position, and releaseResources
     * sets them to null.
     */
    public MainFragment mainFragment;
    public HairFragment hairFragment;
    public LipFragment lipFragment;
    public BrightSkinFragment brightSkinFragment;
    public SkinColorFragment skinColorFragment;
    public BigEyesFragment bigEyesFragment;
    public SmootherFragment smootherFragment;
    public RetouchFragment retouchFragment;
    public SlimFaceFragment slimFaceFragment;
    public FilterListFragment filterListFragment;
    public BeautyDecorFragment beautyDecorFragment;

    public ImageView backButton;
    public LinearLayout paintAdjustLayout;
    public SeekBar paintSizeSeekBar;
    public SeekBar alphaSeekBar;
    public ImageView paintButton;
    public ImageView eraserButton;
    public TextView paintText;
    public TextView eraserText;
    public View paintDivider;
    /**
     * Timestamp pattern used for output names, so a saved file is named IMG_ followed by
     * yyyyMMdd_HHmmss and then the extension.
     */
    public SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMdd_HHmmss");
    public boolean needFaceDetect = true;//是否需要开始检测人脸
    public boolean hasFaces = true;              //是否有人脸

    /**
     * Main-thread handler. A message with what equal to 1 carries a finished slim-face bitmap in
     * obj, and other codes are ignored. releaseResources sets this reference to null.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            //显示瘦脸结果
            if (message.what == 1) {
                // The old mesh bitmap is recycled before the new one is assigned, so its memory is
                // freed before the view redraws with the new image.
                SlimFaceView view = slimFaceView;
                Bitmap resultBitmap = (Bitmap) message.obj;
                if (view.meshBitmap != null) {
                    view.meshBitmap.recycle();
                }
                view.meshBitmap = resultBitmap;
                view.invalidate();
                // Once a slim-face result is shown, the before/after button becomes visible and
                // the waiting dialog, if it is showing, is closed.
                if (originButton != null && !originButton.isShown()) {
                    originButton.setVisibility(View.VISIBLE);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Click listener shared by exit, commit, back, reset, save, paint, eraser, undo and redo. It
     * tells the views apart by identity with equals, so the button fields must be assigned in init
     * before any click can arrive.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(exitButton)) {
                cancelEdit();
            } else if (view.equals(commitButton)) {
                // Commit: the origin button and the tool buttons are hidden and the title bar is
                // shown. The result of the tool named by currentMode is then applied, and the
                // common steps after the switch return the screen to the main page.
                AppUtils.isPhotoEditorApp(getPackageName());
                originButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
                // Each case applies its own tool's result and marks the image unsaved. The lip
                // case can return before the common steps if the chosen color is refused.
                switch (currentMode) {
                    case PAINT_HAIR: {
                        // The old current image is recycled once the tool's result has been copied
                        // in, so a failure keeps it shown. A failure while producing the result is
                        // reported through the "fragment_error" broadcast and is not thrown.
                        Bitmap previousBitmap = currentBitmap;
                        try {
                            // getSaveBitmap produces the painted image. setResultBitmap stores a
                            // copy of it, so the paint view can be reset immediately afterwards
                            // without affecting the stored result.
                            setResultBitmap(hairAndLipView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        // The brush bar is hidden, the gesture wrapper's pan and zoom are reset,
                        // and the paint view is then cleared and hidden. This leaves the next
                        // painting tool starting from a neutral view.
                        paintAdjustLayout.setVisibility(View.GONE);
                        hairLipGestureLayout.getController().resetState();
                        hairLipGestureLayout.setVisibility(View.GONE);
                        hairAndLipView.reset();
                        hairAndLipView.setVisibility(View.GONE);
                        // Marks the picture as changed since the last save, so pressing back on
                        // the main page asks before leaving.
                        AppState.isSaved = false;
                        break;
                    }
                    case PAINT_LIP: {
                        // For three package checks, when neither is_remove_ad nor is_prime_month
                        // is set, only lip colors at adapter positions 0 to 2 can be committed. A
                        // higher position sends show_prime_view, restores the hidden controls and
                        // returns with the tool still open. For example, position 2 commits and
                        // position 3 does not.
                        if ((AppUtils.isCoolOsCamApp(getPackageName())
                                || AppUtils.isS24CameraApp(getPackageName())
                                || AppUtils.isCoolMiCameraApp(getPackageName()))
                                && !PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this)
                                .getBoolean("is_remove_ad", false)
                                && !PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this)
                                .getBoolean("is_prime_month", false)) {
                            // If the adapter cannot be read, the position stays 0 and the commit
                            // goes ahead.
                            int selectedPosition = 0;
                            try {
                                selectedPosition = lipFragment.colorAdapter.selectedPosition;
                            } catch (Exception e) {
                            }
                            //高级颜色需要订阅
                            if (selectedPosition > 2) {
                                Intent intent = new Intent("show_prime_view");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                originButton.setVisibility(View.VISIBLE);
                                bottomButtonLayout.setVisibility(View.VISIBLE);
                                bannerLayout.setVisibility(View.GONE);
                                // Returning here skips the reset of the mode and the buttons
                                // below, so the lip tool stays open with its strokes.
                                return;
                            }
                        }
                        Bitmap previousBitmap = currentBitmap;
                        try {
                            setResultBitmap(hairAndLipView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        paintAdjustLayout.setVisibility(View.GONE);
                        hairLipGestureLayout.getController().resetState();
                        hairLipGestureLayout.setVisibility(View.GONE);
                        hairAndLipView.reset();
                        hairAndLipView.setVisibility(View.GONE);
                        AppState.isSaved = false;
                        break;
                    }
                    // Teeth whitening uses the same paint view and tear-down as hair and lip. It
                    // also shows the pager again, which cancelEdit does as well for this mode.
                    case TEETH_WHITE: {
                        Bitmap previousBitmap = currentBitmap;
                        bottomViewPager.setVisibility(View.VISIBLE);
                        try {
                            setResultBitmap(hairAndLipView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        paintAdjustLayout.setVisibility(View.GONE);
                        hairLipGestureLayout.getController().resetState();
                        hairLipGestureLayout.setVisibility(View.GONE);
                        hairAndLipView.reset();
                        hairAndLipView.setVisibility(View.GONE);
                        AppState.isSaved = false;
                        break;
                    }
                    // Fragment-computed tool: a copy of the fragment's resultBitmap is applied and
                    // the fragment's bitmap is then recycled. When the result is missing or
                    // already recycled, the current image stays as it is and an error toast is
                    // shown.
                    case BRIGHT_SKIN: {
                        BrightSkinFragment fragment = brightSkinFragment;
                        if (fragment.resultBitmap != null && !fragment.resultBitmap.isRecycled()) {
                            try {
                                fragment.activity.setResultBitmap(
                                        fragment.resultBitmap.copy(fragment.resultBitmap.getConfig(), true));
                                BlushKeyPoint.recycleBitmap(fragment.resultBitmap);
                            } catch (Exception | OutOfMemoryError e) {
                                ToastUtils.makeText(fragment.getContext(), R.string.error,
                                        ToastUtils.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils.makeText(fragment.getContext(), R.string.error,
                                    ToastUtils.LENGTH_SHORT).show();
                        }
                        AppState.isSaved = false;
                        break;
                    }
                    // Same flow as bright skin: the fragment's result is copied in and then
                    // recycled, or an error toast is shown and the current image is kept.
                    case Skin_Color: {
                        SkinColorFragment fragment = skinColorFragment;
                        if (fragment.resultBitmap != null && !fragment.resultBitmap.isRecycled()) {
                            try {
                                fragment.activity.setResultBitmap(
                                        fragment.resultBitmap.copy(fragment.resultBitmap.getConfig(), true));
                                BlushKeyPoint.recycleBitmap(fragment.resultBitmap);
                            } catch (Exception e) {
                                ToastUtils.makeText(fragment.getContext(), R.string.error,
                                        ToastUtils.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils.makeText(fragment.getContext(), R.string.error,
                                    ToastUtils.LENGTH_SHORT).show();
                        }
                        AppState.isSaved = false;
                        break;
                    }
                    // Same capture and recycle flow as the paint tools, using the big-eyes view.
                    // After the view is reset, the gesture wrapper's pan and zoom are reset too.
                    case BIG_EYES: {
                        Bitmap previousBitmap = currentBitmap;
                        try {
                            setResultBitmap(bigEyesView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        bigEyesView.reset();
                        bigEyesView.setVisibility(View.GONE);
                        bigEyesGestureLayout.getController().resetState();
                        bigEyesGestureLayout.setVisibility(View.GONE);
                        AppState.isSaved = false;
                        break;
                    }
                    case SOMOOTHER: {
                        SmootherFragment fragment = smootherFragment;
                        if (fragment.resultBitmap != null && !fragment.resultBitmap.isRecycled()) {
                            try {
                                fragment.activity.setResultBitmap(
                                        fragment.resultBitmap.copy(fragment.resultBitmap.getConfig(), true));
                                BlushKeyPoint.recycleBitmap(fragment.resultBitmap);
                            } catch (Exception | OutOfMemoryError e) {
                                ToastUtils.makeText(fragment.getContext(), R.string.error,
                                        ToastUtils.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils.makeText(fragment.getContext(), R.string.error,
                                    ToastUtils.LENGTH_SHORT).show();
                        }
                        AppState.isSaved = false;
                        break;
                    }
                    // For retouch, commit only marks the image unsaved. No bitmap is applied in
                    // this branch.
                    case RETOUCH: {
                        AppState.isSaved = false;
                        break;
                    }
                    // The filter fragment applies its own result, and the activity only marks the
                    // image unsaved.
                    case FILTER: {
                        filterListFragment.applyFilter();
                        AppState.isSaved = false;
                        break;
                    }
                    // After the slim-face result is captured, the view is reset and put back into
                    // auto mode, so the next session starts from a clean state.
                    case SLIM_FACE: {
                        Bitmap previousBitmap = currentBitmap;
                        try {
                            setResultBitmap(slimFaceView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        slimFaceView.reset();
                        slimFaceView.setIsAuto(true);
                        slimFaceView.setVisibility(View.GONE);
                        slimFaceGestureLayout.getController().resetState();
                        slimFaceGestureLayout.setVisibility(View.GONE);
                        AppState.isSaved = false;
                        break;
                    }
                    case BRIGHT_EYES: {
                        Bitmap previousBitmap = currentBitmap;
                        try {
                            setResultBitmap(brightEyesView.getSaveBitmap());
                        } catch (Exception | OutOfMemoryError e) {
                            sendErrorBroadcast();
                        }
                        if (previousBitmap != null && previousBitmap != currentBitmap) {
                            previousBitmap.recycle();
                        }
                        brightEyesView.reset();
                        brightEyesView.setVisibility(View.GONE);
                        AppState.isSaved = false;
                        break;
                    }
                    // Stickers: the decor layout is drawn into one bitmap and cropped to the
                    // picture's on-screen rect, which drops everything around the photo. For
                    // example, a rect with left 0, top 120, width 1080 and height 1440 keeps just
                    // that 1080 by 1440 area.
                    case BEAUTY_DECOR: {
                        BeautyDecorFragment fragment = beautyDecorFragment;
                        boolean decorSaved = false;
                        if (fragment.activity.decorLayout.getVisibility() == View.VISIBLE) {
                            //隐藏贴纸的边框后再截图
                            for (int i = 1; i < fragment.activity.decorLayout.getChildCount(); i++) {
                                // Child 0 is the picture, so the loop starts at 1 and casts each
                                // later child to ScaleRotateView.
                                ScaleRotateView child = (ScaleRotateView) fragment.activity.decorLayout.getChildAt(i);
                                child.chosen = false;
                                child.invalidate();
                            }
                            Bitmap decorBitmap = null;
                            try {
                                decorBitmap = AppUtils.viewToBitmap(fragment.activity.decorLayout);
                                RectF bitmapRect = fragment.activity.decorImage.getBitmapRect();
                                decorBitmap = AppUtils.cropBitmap(decorBitmap, (int) bitmapRect.left,
                                        (int) bitmapRect.top, (int) bitmapRect.width(), (int) bitmapRect.height());
                            } catch (Exception | OutOfMemoryError e) {
                            }
                            if (decorBitmap != null) {
                                fragment.activity.setResultBitmap(decorBitmap);
                                fragment.exitEdit();
                                decorSaved = true;
                            }
                        }
                        // If the layout was hidden or flattening failed, the current image is
                        // applied again so that the tool still closes, and an error toast reports
                        // the failure.
                        if (!decorSaved) {
                            fragment.activity.setResultBitmap(fragment.activity.currentBitmap);
                            fragment.exitEdit();
                            ToastUtils.makeText(fragment.getContext(), R.string.error,
                                    ToastUtils.LENGTH_SHORT).show();
                        }
                        AppState.isSaved = false;
                        break;
                    }
                    default:
                        break;
                }
                // These steps run after the switch unless the lip branch returned early. Undo and
                // redo are hidden, disabled and given their inactive icons, commit is hidden, zoom
                // on the main image is turned off, and the pager goes back to page 0 with mode 0.
                redoButton.setVisibility(View.GONE);
                redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                redoButton.setEnabled(false);
                undoButton.setVisibility(View.GONE);
                undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                undoButton.setEnabled(false);
                paintDivider.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                mainImage.setScaleEnabled(false);
                mainImage.setVisibility(View.VISIBLE);
                bottomViewPager.setCurrentItem(0);
                currentMode = 0;
                if (compareView != null) {
                    compareView.setVisibility(View.VISIBLE);
                }
                // ShowViewRunnable runs 200 ms later, after the visibility changes above have been
                // applied.
                getWindow().getDecorView().postDelayed(new ShowViewRunnable(BeautyActivity.this), 200L);
            } else if (view.equals(backButton)) {
                onBackPressed();
            } else if (view.equals(resetButton)) {
                // Reset asks for confirmation in a dialog 305 dp wide. Yes applies a new copy of
                // originalBitmap, and because the original itself is never edited here, reset can
                // be done again later.
                View resetView = View.inflate(BeautyActivity.this, R.layout.dialog_reset, null);
                TextView resetMsg = resetView.findViewById(R.id.reset_msg);
                TextView no = resetView.findViewById(R.id.no);
                TextView yes = resetView.findViewById(R.id.yes);
                resetMsg.setText("Reset image to original state?");
                final Dialog resetDialog = new Dialog(BeautyActivity.this);
                resetDialog.setContentView(resetView);
                resetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                View titleDivider = resetDialog.findViewById(getResources()
                        .getIdentifier("android:id/titleDivider", null, null));
                // The platform title divider is looked up by name and made transparent, but only
                // when the dialog window has one.
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetDialog.dismiss();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            resetDialog.dismiss();
                            setResultBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
                        } catch (Exception e) {
                            ToastUtils.makeText(BeautyActivity.this, R.string.error,
                                    ToastUtils.LENGTH_SHORT).show();
                        }
                    }
                });
                // Size and gravity are set after show, once the dialog window is attached. Any
                // exception while showing is ignored and no dialog appears.
                try {
                    resetDialog.show();
                    WindowManager.LayoutParams params = resetDialog.getWindow().getAttributes();
                    params.width = Math.round(DimenUtils.dpToPx(305.0F));
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    resetDialog.setCancelable(true);
                    resetDialog.setCanceledOnTouchOutside(false);
                    resetDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            } else if (view.equals(saveButton)) {
                // The JPEG output path is chosen per host folder. It has the form
                // <public DCIM>/<folder>/IMG_<yyyyMMdd_HHmmss>.jpg, which a save before Q writes
                // directly. When no host matches, the path from the intent is kept.
                if (AppState.isSystemCameraFolder()) {
                    // The system camera folder check comes first, then the package checks in the
                    // order written. The first match builds outputPath, and if none matches, the
                    // path from the intent is kept.
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "Camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isOneS20CameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "one s20 camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isCoolOsCamApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "cool os cam", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isCoolMiCameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "cool mi camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isOneS24CameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "one s24 camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isS24CameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "s24 camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isSCamera2App(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "s camera 2", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isMixCameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "mix camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isOneHwCameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "one hw camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isPhotoEditorApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "photo editor", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                } else if (AppUtils.isOs14CameraApp(getPackageName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    String separator = File.separator;
                    CollectionViewUtils.appendAll(builder, separator, "os14 camera", separator, "IMG_");
                    outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, builder, ".jpg");
                }
                // When the user has chosen not to see the save dialog again,
                // saveWithStoredSettings reuses the stored quality and format. Any exception or
                // out-of-memory during either path is swallowed.
                boolean needShowSaveDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean("beauty_save_dialog_need_show", true);
                try {
                    // saveWithStoredSettings still shows the dialog itself when either stored
                    // value is missing.
                    if (!needShowSaveDialog) {
                        saveWithStoredSettings();
                    } else {
                        showSaveDialog();
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            } else if (view.equals(paintButton)) {
                // In lip mode with manual editing on, the paint button toggles, and a second press
                // sets mode 0 and stops path drawing. In any other case it selects paint mode 1
                // and highlights the paint icon and label.
                if (PAINT_LIP == currentMode) {
                    HairAndLipColorView colorView = hairAndLipView;
                    if (colorView.manualEditEnabled) {
                        // In this view, mode 1 is paint, 2 is erase and 0 is neither. The eraser
                        // branch below mirrors this one with mode 2.
                        if (1 == colorView.getMode()) {
                            paintButton.setImageResource(R.drawable.ic_edit);
                            paintText.setTextColor(getResources().getColor(R.color.white_text_color));
                            HairAndLipColorView lipView = hairAndLipView;
                            if (lipView.manualEditEnabled) {
                                lipView.mode = 0;
                                lipView.drawPathEnabled = false;
                            }
                        } else {
                            paintButton.setImageResource(R.drawable.ic_edit_seclect);
                            eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                            paintText.setTextColor(getResources().getColor(R.color.accent_color));
                            eraserText.setTextColor(getResources().getColor(R.color.white_text_color));
                            hairAndLipView.enterPaintMode();
                            hairAndLipView.mode = 1;
                            hairAndLipView.setCanDrawPath(true);
                        }
                        return;
                    }
                }
                // Hair and teeth take this path. It switches to paint mode without calling
                // setCanDrawPath.
                paintButton.setImageResource(R.drawable.ic_edit_seclect);
                eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                paintText.setTextColor(getResources().getColor(R.color.accent_color));
                eraserText.setTextColor(getResources().getColor(R.color.white_text_color));
                hairAndLipView.enterPaintMode();
                hairAndLipView.mode = 1;
            } else if (view.equals(eraserButton)) {
                // The eraser works like the paint button, using mode 2 and the eraser icons. In
                // lip mode with manual editing, a second press turns erasing off.
                if (PAINT_LIP == currentMode) {
                    HairAndLipColorView colorView = hairAndLipView;
                    if (colorView.manualEditEnabled) {
                        if (2 == colorView.getMode()) {
                            eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                            eraserText.setTextColor(getResources().getColor(R.color.white_text_color));
                            HairAndLipColorView lipView = hairAndLipView;
                            if (lipView.manualEditEnabled) {
                                lipView.mode = 0;
                                lipView.drawPathEnabled = false;
                            }
                        } else {
                            eraserButton.setImageResource(R.drawable.ic_eraser_select);
                            paintButton.setImageResource(R.drawable.ic_edit);
                            paintText.setTextColor(getResources().getColor(R.color.white_text_color));
                            eraserText.setTextColor(getResources().getColor(R.color.accent_color));
                            hairAndLipView.enterEraseMode();
                            hairAndLipView.mode = 2;
                            hairAndLipView.setCanDrawPath(true);
                        }
                        return;
                    }
                }
                eraserButton.setImageResource(R.drawable.ic_eraser_select);
                paintButton.setImageResource(R.drawable.ic_edit);
                paintText.setTextColor(getResources().getColor(R.color.white_text_color));
                eraserText.setTextColor(getResources().getColor(R.color.accent_color));
                hairAndLipView.enterEraseMode();
                hairAndLipView.mode = 2;
            } else if (view.equals(undoButton)) {
                // Undo is handled per tool. The paint tools move their newest stroke to the redo
                // list, while big eyes and slim face restore an earlier saved state.
                int mode = currentMode;
                // A non-short-circuit or. All three comparisons are evaluated, and the result is
                // the same as with ||.
                if (mode == PAINT_HAIR | mode == PAINT_LIP | mode == TEETH_WHITE) {
                    HairAndLipColorView colorView = hairAndLipView;
                    // An unfinished stroke is dropped first, so undo never acts on a stroke that
                    // is still in progress.
                    if (colorView.currentPath != null) {
                        colorView.currentPath = null;
                    }
                    if (colorView.paths.size() > 0) {
                        if (colorView.redoPaths == null) {
                            colorView.redoPaths = new ArrayList<>();
                        }
                        // undoCount caps undo at 100 steps: each undo adds 1 and each redo
                        // subtracts 1. When the count reaches 100 the undo button is disabled even
                        // if strokes remain. For example, after 99 undos one more is allowed and
                        // then the button turns off.
                        int count = colorView.undoCount;
                        //最多撤销100步
                        if (count < 100) {
                            colorView.undoCount = count + 1;
                            colorView.redoPaths.add(
                                    (HairAndLipColorView.PathInfo) CollectionViewUtils.getFromEnd(colorView.paths, 1));
                            List<HairAndLipColorView.PathInfo> paths = colorView.paths;
                            paths.remove(paths.get(paths.size() - 1));
                            // The view is redrawn from the shorter stroke list, and redo becomes
                            // available.
                            colorView.redraw();
                            colorView.activity.redoButton.setImageResource(R.drawable.ic_redo_beauty);
                            colorView.activity.redoButton.setEnabled(true);
                            colorView.invalidate();
                        }
                        if (colorView.undoCount >= 100) {
                            colorView.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                            colorView.activity.undoButton.setEnabled(false);
                        }
                    }
                } else if (mode == BIG_EYES) {
                    // Big eyes stores whole bitmaps as undo steps. The restored entry is taken
                    // from undoBitmaps and the last entry is removed, and undo is disabled once
                    // the list is empty.
                    BigEyesView eyesView = bigEyesView;
                    if (eyesView.undoBitmaps != null && eyesView.undoBitmaps.size() != 0) {
                        eyesView.currentBitmap = (Bitmap) CollectionViewUtils.getWithOffset(eyesView.undoBitmaps, -1);
                        eyesView.undoBitmaps.remove(eyesView.undoBitmaps.size() - 1);
                    }
                    if (eyesView.undoBitmaps != null && eyesView.undoBitmaps.size() == 0) {
                        eyesView.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                        eyesView.activity.undoButton.setEnabled(false);
                    }
                    eyesView.invalidate();
                } else if (mode == SLIM_FACE) {
                    // Slim face stores mesh vertex arrays as undo steps. Its displayed bitmap is
                    // rebuilt from the view's sourceBitmap using the restored vertices, and the
                    // old mesh bitmap is recycled first.
                    SlimFaceView faceView = slimFaceView;
                    if (faceView.undoVerts != null && faceView.undoVerts.size() != 0) {
                        faceView.verts = (float[]) CollectionViewUtils.getWithOffset(faceView.undoVerts, -1);
                        faceView.undoVerts.remove(faceView.undoVerts.size() - 1);
                        if (faceView.meshBitmap != null) {
                            faceView.meshBitmap.recycle();
                        }
                        //用上一步的网格重新绘制
                        faceView.meshBitmap = Bitmap.createBitmap(faceView.bitmapWidth, faceView.bitmapHeight,
                                Bitmap.Config.ARGB_8888);
                        (faceView.canvas = new Canvas(faceView.meshBitmap)).setDrawFilter(faceView.drawFilter);
                        // drawBitmapMesh reads (meshWidth + 1) times (meshHeight + 1) points of
                        // two floats each, so a 20 by 20 mesh needs at least 882 values in verts.
                        faceView.canvas.drawBitmapMesh(faceView.sourceBitmap, faceView.meshWidth,
                                faceView.meshHeight, faceView.verts, 0, null, 0, null);
                        faceView.canvas.setBitmap(faceView.meshBitmap);
                        faceView.invalidate();
                    }
                    // undoVerts is read here without a null check, so slim-face undo expects that
                    // list to exist.
                    if (faceView.undoVerts.size() == 0) {
                        faceView.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                        faceView.activity.undoButton.setEnabled(false);
                    }
                }
            } else if (view.equals(redoButton)) {
                // Redo always acts on the hair and lip view, whatever tool is open. It moves the
                // newest redo stroke back, lowers undoCount, re-enables undo, shows commit and
                // disables redo when the list is empty.
                HairAndLipColorView colorView = hairAndLipView;
                List<HairAndLipColorView.PathInfo> redoPaths = colorView.redoPaths;
                if (redoPaths != null && redoPaths.size() > 0) {
                    colorView.undoCount--;
                    colorView.paths.add(
                            (HairAndLipColorView.PathInfo) CollectionViewUtils.getFromEnd(colorView.redoPaths, 1));
                    List<HairAndLipColorView.PathInfo> paths = colorView.redoPaths;
                    paths.remove(paths.size() - 1);
                    if (!colorView.activity.commitButton.isShown()) {
                        colorView.activity.commitButton.setVisibility(View.VISIBLE);
                    }
                    colorView.activity.undoButton.setImageResource(R.drawable.ic_undo_beauty);
                    colorView.activity.undoButton.setEnabled(true);
                    colorView.redraw();
                    colorView.invalidate();
                    if (colorView.redoPaths.size() == 0) {
                        colorView.activity.redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                        colorView.activity.redoButton.setEnabled(false);
                    }
                }
            }
        }
    };

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared as exact strings and must match the filter registered in
            // onCreate. The getAction result is dereferenced directly in some branches.
            String action = intent.getAction();
            if ("fragment_name".equals(action)) {
                // A tool announces its title here. A title that matches one of the listed string
                // resources is shown in editNameText, and the compare views hide for any name.
                String name = intent.getStringExtra("fragment_name");
                if (name.equals(getResources().getString(R.string.retouch))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_filter))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.smoother))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.bright_color))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.skin_color))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.hair_color))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.lipstick))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.teeth_white))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.big_eyes))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.slim_face))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.bright_eyes))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_abs))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_pecs))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_arm))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_eye_lash))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_eye_shadow))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_contacts))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_eye_brow))) {
                    editNameText.setText(name);
                } else if (name.equals(getResources().getString(R.string.beauty_blush))) {
                    editNameText.setText(name);
                }
                // Hiding the compare controls keeps the before/after button from showing while a
                // tool is open. cancelEdit brings them back.
                if (compareView != null) {
                    compareView.setVisibility(View.GONE);
                }
                if (compareButton != null) {
                    compareButton.setVisibility(View.GONE);
                }
            } else if (action.equals("receiver_finish")) {
                // receiver_finish closes the screen with the exit animation, and finish_activity
                // closes it without one.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if ("finish_activity".equals(action)) {
                finish();
            } else if ("fragment_error".equals(action)) {
                // This branch is the error path behind sendErrorBroadcast. It shows a toast,
                // closes both dialogs and returns the screen to the main page through resetEdits
                // without touching currentBitmap.
                ToastUtils.makeText(BeautyActivity.this, R.string.error, ToastUtils.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                resetEdits();
            } else if ("beauty_decor_rotate".equals(action)) {
                // Rotation readout for the decor tool. The value is shown followed by the degree
                // sign, and 0 is used when the extra is missing.
                int rotateValue = intent.getIntExtra("rotate_value", 0);
                if (decorAlphaText != null) {
                    decorAlphaText.setVisibility(View.VISIBLE);
                    decorAlphaText.setText(rotateValue + "\u00b0");
                }
            } else if (action.equals("delete_shape")) {
                try {
                    // The last child is the sticker that choose_shape most recently brought to the
                    // front. The layout hides only when no child is left at all, so the picture at
                    // index 0 keeps it visible.
                    decorLayout.removeViewAt(decorLayout.getChildCount() - 1);
                    if (decorLayout.getChildCount() == 0) {
                        decorLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            } else if (action.equals("mirror_shape")) {
                try {
                    // The top sticker is flipped left to right with a horizontal scale of -1. The
                    // flipped bitmap is wrapped in a new drawable, and the alpha read beforehand
                    // is set back on it.
                    View child = decorLayout.getChildAt(decorLayout.getChildCount() - 1);
                    int alpha = ((ScaleRotateView) child).getMainDrawable().getAlpha();
                    Bitmap shapeBitmap = ((BitmapDrawable) ((ScaleRotateView) child).getMainDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0F, 1.0F);
                    Bitmap mirrorBitmap = Bitmap.createBitmap(shapeBitmap, 0, 0, shapeBitmap.getWidth(),
                            shapeBitmap.getHeight(), matrix, true);
                    BitmapDrawable drawable = new BitmapDrawable(mirrorBitmap);
                    ((ScaleRotateView) child).setMainDrawable(drawable);
                    ((ScaleRotateView) child).setDrawableAlpha(alpha);
                    ((ScaleRotateView) child).invalidate();
                } catch (Exception e) {
                }
            } else if (action.equals("choose_shape")) {
                // The first pass clears every sticker's frame (child 0 is the picture under them),
                // so afterwards only the newly chosen sticker shows one.
                try {
                    for (int i = 1; i < decorLayout.getChildCount(); i++) {
                        View child = decorLayout.getChildAt(i);
                        ((ScaleRotateView) child).chosen = false;
                        ((ScaleRotateView) child).invalidate();
                    }
                    for (int i = 1; i < decorLayout.getChildCount(); i++) {
                        View child = decorLayout.getChildAt(i);
                        // touched is cleared before bringChildToFront. That move sends the
                        // child to the end of the list, where this loop visits it again, and the
                        // cleared flag keeps it from being processed twice.
                        if (((ScaleRotateView) child).touched) {
                            ((ScaleRotateView) child).touched = false;
                            ((ScaleRotateView) child).chosen = true;
                            ((ScaleRotateView) child).invalidate();
                            // bringChildToFront moves the chosen sticker to the end of the child
                            // list. That makes it the one later removed by delete_shape or flipped
                            // by mirror_shape.
                            decorLayout.bringChildToFront(child);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (action.equals("show_rotate_value")) {
                // Same readout as beauty_decor_rotate, except that the value comes from the value
                // extra.
                int value = intent.getIntExtra("value", 0);
                if (decorAlphaText != null) {
                    decorAlphaText.setVisibility(View.VISIBLE);
                    decorAlphaText.setText(value + "\u00b0");
                }
            } else if (action.equals("hide_rotate_value")) {
                if (decorAlphaText != null) {
                    decorAlphaText.setVisibility(View.GONE);
                }
            } else if (action.equals("disenable_scale")) {
                // Pan, zoom and double-tap are turned off on the sticker gesture wrapper. A second
                // finger on decorLayout turns pan and zoom back on.
                if (stickerGestureLayout != null) {
                    Settings settings = stickerGestureLayout.getController().getSettings();
                    settings.setPanEnabled(false);
                    settings.setZoomEnabled(false);
                    settings.setDoubleTapEnabled(false);
                }
            }
        }
    };


    /**
     * Replaces the shared face list. The old list is cleared first, so anything still holding it,
     * such as detectedFaceList from an earlier detection, now sees an empty list.
     */
    public static void setSavedImageList(ArrayList<FaceInfo> list) {
        if (savedImageList != null) {
            savedImageList.clear();
        }
        savedImageList = list;
    }

    /**
     * The whole setup runs in one try. Any exception or out-of-memory finishes the activity, shows
     * an error toast and requests garbage collection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            AppUtils.setStatusBarColor(this, Color.BLACK);
            // The isCutBgApp package gets its own layout. init and readIntentExtras make the same
            // package check.
            if (AppUtils.isCutBgApp(getPackageName())) {
                setContentView(R.layout.activity_beauty_for_cutbg);
            } else {
                setContentView(R.layout.activity_beauty);
            }
            // init must run before readIntentExtras, because loading the image uses mainImage and
            // loadingView, which init looks up.
            init();
            AppUtils.initWindowStyle(this);
            readIntentExtras();

            // Both dialogs exist before any task can show them, and the save flow later shows
            // saveDialog.
            saveDialog = new LoadingDialog(this);
            progressDialog = new LoadingDialog(this);


            // Posted so that it runs after layout, when workPlace has a real height to centre the
            // dialogs against.
            workPlace.post(new Runnable() {

                @Override
                public void run() {
                    //设置在work_place中间显示
                    ((LoadingDialog) saveDialog).centerIn(workPlace);

                    LoadingDialog loadingDialog = (LoadingDialog) progressDialog;
                    View workView = workPlace;
                    if (workView != null) {
                        Window window = loadingDialog.getWindow();
                        if (window != null) {
                            int paddingTop = workView.getPaddingTop();
                            int height = workView.getHeight();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            if (attributes != null) {
                                attributes.gravity = Gravity.TOP;
                                FrameLayout.LayoutParams layoutParams =
                                        (FrameLayout.LayoutParams) loadingDialog.contentView.getLayoutParams();
                                // The dialog's centre is placed at the centre of the work area,
                                // measured from the top of the window. For example, a height of
                                // 1000, padding of 40 and a dialog content height of 200 give y =
                                // 500 + 40 - 100 = 440.
                                attributes.y = height / 2 + paddingTop - layoutParams.height / 2;
                                window.setAttributes(attributes);
                            }
                        }
                    }
                }
            });


            // Every action handled by actionReceiver must be added here, or its broadcasts never
            // arrive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("fragment_name");
            filter.addAction("receiver_finish");
            filter.addAction("finish_activity");
            filter.addAction("fragment_error");
            filter.addAction("beauty_decor_rotate");
            filter.addAction("delete_shape");
            filter.addAction("mirror_shape");
            filter.addAction("choose_shape");
            filter.addAction("show_rotate_value");
            filter.addAction("hide_rotate_value");
            filter.addAction("disenable_scale");

            // Registered as not exported, so only broadcasts from this app reach it. The app's own
            // senders also set the package on their intents.
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            // The screen starts in the saved state, so pressing back with no edits leaves without
            // asking.
            AppState.isSaved = true;
            getWindow().setBackgroundDrawable(null);

            // FLAG_SECURE blocks screenshots and screen recording of this window. One package
            // check on versions before Android Q leaves the flag off and registers a media store
            // observer instead.
            if (AppUtils.isCoolOsCamApp(getPackageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    registerMediaObserver(this);
                }
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

        } catch (Exception | OutOfMemoryError e) {
            // The activity is finished before the toast, so a failed setup does not leave a
            // half-built screen open.
            finish();
            ToastUtils.create(this, getResources().getText(
                    R.string.error), ToastUtils.LENGTH_SHORT).show();
            System.gc();
        }
    }


    /**
     * Finds the views, wires their listeners and builds the tool fragments. It runs once from
     * onCreate, before any intent data is read.
     */
    public final void init() {
        loadingView = findViewById(R.id.loading_image);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        halfScreenWidth = dm.widthPixels / 2;
        halfScreenHeight = dm.heightPixels / 2;

        mainImage = findViewById(R.id.main_image);
        // Zoom is on while the main page is shown. Commit and setResultBitmap turn it off, and
        // resetEdits turns it back on.
        mainImage.setScaleEnabled(true);

        compareView = findViewById(R.id.compare_view);
        originButton = findViewById(R.id.btn_origin);
        compareButton = findViewById(R.id.btn_compare);

        workPlace = findViewById(R.id.work_place);

        hairAndLipView = findViewById(R.id.maView);
        bigEyesView = findViewById(R.id.big_eyes_view);
        slimFaceView = findViewById(R.id.slim_face_view);
        brightEyesView = findViewById(R.id.bright_eyes_view);
        stickerGestureLayout = findViewById(R.id.sticker_view_gestureView);
        decorLayout = findViewById(R.id.beauty_decor_layout);
        decorImage = findViewById(R.id.beauty_decor_image);
        hairLipGestureLayout = findViewById(R.id.maView_gestureView);
        // Each drawing view is given the gesture layout that wraps it.
        hairAndLipView.setHairAndLipColorGestureView(hairLipGestureLayout);
        slimFaceGestureLayout = findViewById(R.id.slim_face_gestureView);
        slimFaceView.setSlimFaceGestureView(slimFaceGestureLayout);
        bigEyesGestureLayout = findViewById(R.id.big_eyes_gestureView);
        bigEyesView.setBigEyesGestureView(bigEyesGestureLayout);

        bottomViewPager = findViewById(R.id.bottom_fragment_layout);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(clickListener);

        commitButton = findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(clickListener);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(clickListener);

        resetButton = findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(clickListener);

        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(clickListener);

        divider = findViewById(R.id.divider);

        // The isCutBgApp package gets an extra save button. It writes currentBitmap as a PNG named
        // cutout_temp.png in the app files folder on a worker thread, then closes the screen from
        // the UI thread.
        if (AppUtils.isCutBgApp(getPackageName())) {
            cutBgSaveButton = findViewById(R.id.cutbg_save);
            cutBgSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the spinner cannot be shown, the write still goes ahead.
                        saveDialog.show();
                    } catch (Exception e) {
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The file is written off the main thread. The screen closes whether
                            // or not the write succeeded, because the result is not checked.
                            AppUtils.saveBitmap(currentBitmap,
                                    CollectionViewUtils.appendAndFinish(new StringBuilder()
                                                    .append(getFilesDir().getAbsolutePath()),
                                            File.separator, "cutout_temp.png"), Bitmap.CompressFormat.PNG);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        saveDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    // Closing happens on the UI thread after the write, using the
                                    // same exit animation as receiver_finish.
                                    finish();
                                    overridePendingTransition
                                            (0, R.anim.activity_out);
                                }
                            });
                        }
                    }).start();
                }
            });
        }

        paintButton = findViewById(R.id.iv_paint);
        paintText = findViewById(R.id.iv_paint_text);
        paintButton.setOnClickListener(clickListener);
        eraserButton = findViewById(R.id.iv_eraser);
        eraserText = findViewById(R.id.iv_eraser_text);
        eraserButton.setOnClickListener(clickListener);

        paintDivider = findViewById(R.id.ll_paint_divider);

        bannerLayout = findViewById(R.id.banner);
        editNameText = findViewById(R.id.current_edit_name);

        undoButton = findViewById(R.id.undo);
        // Undo and redo start disabled, and the tool actions enable them as steps become
        // available.
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(clickListener);
        redoButton = findViewById(R.id.redo);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(clickListener);

        // Each fragment receives this activity through its public activity field before the pager
        // creates its view.
        mainFragment = new MainFragment();
        mainFragment.activity = this;
        brightSkinFragment = new BrightSkinFragment();
        brightSkinFragment.activity = this;
        skinColorFragment = new SkinColorFragment();
        skinColorFragment.activity = this;
        hairFragment = new HairFragment();
        hairFragment.activity = this;
        lipFragment = new LipFragment();
        lipFragment.activity = this;
        bigEyesFragment = new BigEyesFragment();
        bigEyesFragment.activity = this;
        smootherFragment = new SmootherFragment();
        smootherFragment.activity = this;
        retouchFragment = new RetouchFragment();
        retouchFragment.activity = this;
        slimFaceFragment = new SlimFaceFragment();
        slimFaceFragment.activity = this;
        filterListFragment = new FilterListFragment();
        filterListFragment.activity = this;
        beautyDecorFragment = new BeautyDecorFragment();
        beautyDecorFragment.activity = this;

        // The adapter is set only after all the fragments exist, because getItem returns these
        // fields directly.
        bottomViewPager.setAdapter(pagerAdapter);
        paintAdjustLayout = findViewById(R.id.ll_paint_adjust);
        bottomButtonLayout = findViewById(R.id.bottom_btn_layout);
        //不透明
        alphaSeekBar = findViewById(R.id.sb_alpha);
        // Opacity bar for the paint tools. Every progress change goes to hairAndLipView.setAlpha
        // and the view repaints straight away.
        alphaSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1,
                                                  boolean arg2) {
                        hairAndLipView.setAlpha(arg1);
                        hairAndLipView.invalidate();
                    }
                });

        //画笔大小
        paintSizeSeekBar = findViewById(R.id.sb_paint_size);
        // The brush size ranges from 0 to 70 and starts at 38.
        paintSizeSeekBar.setMax(_70);
        paintSizeSeekBar.setProgress(_38);

        paintSizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        hairAndLipView.setShowCircle(false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                        // A preview circle of the brush shows only while the thumb is being
                        // dragged.
                        hairAndLipView.setShowCircle(true);
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress,
                                                  boolean arg2) {
                        // Progress 0 would give a brush of zero width, so it becomes width 1 and
                        // radius 1. Otherwise the radius is half the width by integer division, so
                        // 38 gives width 38 and radius 19, and 7 gives 7 and 3.
                        if (progress == 0) {
                            hairAndLipView.setPaintWidth(1);
                            hairAndLipView.setRadius(1);

                        } else {
                            hairAndLipView.setPaintWidth(progress);
                            hairAndLipView.setRadius(progress / 2);

                        }
                        hairAndLipView.invalidate();
                    }
                });

        LinearLayout filterSeekBarLayout = findViewById(R.id.filter_seekbar_layout);
        FrameLayout filterAlphaTouchLayout = findViewById(R.id.filter_alpha_seekbar_touch_layout);
        filterAlphaText = findViewById(R.id.filter_alpha_text);
        SeekBar filterAlphaSeekBar = findViewById(R.id.filter_alpha_seekbar);

        // These readouts belong to the smoother, brighten, tone, facelift and enlarger controls,
        // and are kept in inherited fields.
        smootherAlphaText = findViewById(R.id.smoother_alpha_text);
        brightAlphaText = findViewById(R.id.brighten_alpha_text);
        toneAlphaText = findViewById(R.id.tone_alpha_text);
        faceliftAlphaText = findViewById(R.id.facelift_alpha_text);
        enlargerAlphaText = findViewById(R.id.enlarger_alpha_text);

        decorSeekBarLayout = findViewById(R.id.decor_seekbar_layout);
        decorAlphaTouchLayout = findViewById(R.id.decor_alpha_seekbar_touch_layout);
        decorAlphaText = findViewById(R.id.decor_alpha_text);
        decorAlphaSeekBar = findViewById(R.id.decor_alpha_seekbar);
        // Touches anywhere in the wider touch strip are forwarded to the decor seek bar. x is
        // moved into the bar's own coordinates and clamped to its width, and y is pinned to the
        // bar's vertical middle.
        decorAlphaTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Rect rect = new Rect();
                    decorAlphaSeekBar.getHitRect(rect);
                    // For example, with the bar at left 30 and 600 wide, a touch at x 10 becomes
                    // -20 and is clamped to 0, and a touch at 700 becomes 670 and is clamped to
                    // 600.
                    float y = (float) (rect.top + rect.height() / 2);
                    float x = event.getX() - rect.left;
                    if (x < 0)
                        x = 0;
                    else if (x > rect.width())
                        x = rect.width();

                    // A new event is built with the same times and action, so the seek bar sees a
                    // normal drag. It is recycled once the seek bar has used it.
                    MotionEvent event1 =
                            MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                    x, y, event.getMetaState());

                    // The seek bar's answer decides whether the touch is consumed, and an
                    // exception counts as not handled.
                    boolean handled = decorAlphaSeekBar.onTouchEvent(event1);
                    event1.recycle();
                    return handled;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        // Returns true for every touch, so the compare view consumes each event it receives.
        compareView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // Holding shows a bitmap made from originalBitmap, and releasing shows currentBitmap
        // again. Other actions are consumed without changing the image.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The icon switches to its pressed form while the original is shown.
                        compareButton.setImageResource
                                (R.drawable.ic_edit_compare_pressed);
                        if (mainImage != null) {
                            if (originalBitmap != null) {
                                mainImage.setImageBitmap(Bitmap.createBitmap(originalBitmap));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        compareButton.setImageResource
                                (R.drawable.ic_edit_compare);
                        if (mainImage != null) {
                            if (currentBitmap != null) {
                                mainImage.setImageBitmap(currentBitmap);
                            }
                        }
                        break;
                }

                return true;
            }
        });

        // A second finger on the sticker layer turns pan and zoom back on after disenable_scale
        // turned them off. Zoom goes up to 4x with an overzoom factor of 2 and no overscroll, and
        // double-tap stays off.
        decorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction() & MotionEvent.ACTION_MASK) {

                    // Only a second pointer going down is handled. Every touch is still consumed
                    // by returning true.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Settings settings2 = stickerGestureLayout.getController().getSettings();
                        settings2.setMaxZoom(4f);
                        settings2.setDoubleTapZoom(-1f);
                        settings2.setPanEnabled(true);
                        settings2.setZoomEnabled(true);
                        settings2.setDoubleTapEnabled(false);
                        settings2.setOverscrollDistance(0.0F, 0.0F);
                        settings2.setOverzoomFactor(2f);
                        break;

                }
                return true;
            }
        });

    }

    /**
     * Reads the photo path, the output path and the source tag, then gets the image. Most packages
     * decode it in the background, while the isCutBgApp package takes sourceBitmap directly.
     */
    public final void readIntentExtras() {
        photoPath = getIntent().getStringExtra("beautyPhotoPath");
        outputPath = getIntent().getStringExtra("extra_output");
        String fromWhere = getIntent().getStringExtra("image_from_where");
        // onBackPressed reads AppState.fromSingleImage to decide whether leaving after a save
        // opens the result.
        if (fromWhere != null
                && fromWhere.equals("single_image_to_beauty")) {
            AppState.fromSingleImage = true;
        } else {
            AppState.fromSingleImage = false;
        }
        // Only the isCutBgApp package skips decoding and relies on sourceBitmap having been set
        // before launch.
        boolean from_cutbg = AppUtils.isCutBgApp(getPackageName());
        if (!from_cutbg) {
            LoadImageTask();
        } else {
            try {
                currentBitmap = sourceBitmap;
                // originalBitmap is a separate copy, so later edits to currentBitmap leave it
                // unchanged for compare and reset.
                originalBitmap = Bitmap.createBitmap(currentBitmap.copy(currentBitmap.getConfig(), true));
                imageWidth = originalBitmap.getWidth();
                imageHeight = originalBitmap.getHeight();
                mainImage.setImageBitmap(currentBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            } catch (Exception e) {
            }
        }

        // Records the source path as the current result. setResultBitmap later points this key at
        // its own temp file.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString("beauty_result_file_path", photoPath).apply();
    }

    /**
     * Cancels a load still in progress and starts a new one on photoPath. The task reads
     * halfScreenWidth and halfScreenHeight, which init has already set.
     */
    private void LoadImageTask() {
        String t = photoPath;
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        loadImageTask = new LoadImageTask();
        loadImageTask.execute(t);

    }

    /**
     * Saves without showing the dialog when both the stored quality and format exist. A SaveDialog
     * is built with them and its save button is clicked in code, so onSave runs as if the user had
     * pressed it. If either value is missing, or the dialog has no save button, a dialog is shown
     * instead.
     */
    public final void saveWithStoredSettings() {
        String q = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext()).getString("beauty_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext()).getString("beauty_save_format_without_show_save_dialog", null);
        // Both keys are written together by the onSave callbacks when the user unticks show-again.
        if (q != null && format != null) {    //已配置过默认保存方式
            // The size choices depend on the source photo and on the loaded image size.
            ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(
                    this, getResources(), photoPath, imageWidth,
                    imageHeight);
            SaveDialog dialog = new SaveDialog(this, q, format,
                    outputPath, saveSizes, new SaveCallback() {
                @Override
                public void onError() {
                    ToastUtils.makeText(BeautyActivity.this, R.string.error, ToastUtils.LENGTH_SHORT).show();
                }

                @Override
                public void onSave(CutoutInfo
                                      cutoutInfo, boolean needShowSaveDialog) {
                    // Unticking show-again stores the quality and format, so later saves can skip
                    // the dialog.
                    if (!needShowSaveDialog) {
                        PreferenceManager.
                                getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putBoolean("beauty_save_dialog_need_show", false).
                                apply();
                        String quality = SaveFormatUtils.getQuality(cutoutInfo);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .edit().putString("beauty_save_quality_without_show_save_dialog", quality).
                                putString("beauty_save_format_without_show_save_dialog",
                                        cutoutInfo.format)
                                .apply();
                    }
                    // saveOption must be set before scaleAndSave runs. scaleAndSave reads it on
                    // this thread, and SaveImageTask reads it later on a worker thread.
                    saveOption = cutoutInfo;
                    saveDialog.show();
                    scaleAndSave(BeautyActivity.this);
                }

                @Override
                public void onCancel() {

                }
            });

            // Clicking the save button in code triggers the dialog's own save flow and the onSave
            // callback above.
            TextView save = dialog.saveButton;
            if (save != null) {
                save.performClick();
            } else {
                dialog.showDialog();
            }
        } else {
            showSaveDialog();
        }

    }

    /**
     * Makes a copy of the given bitmap the current image and shows it fitted to the screen with
     * zoom off. It then writes a quality-100 JPEG to beauty.jpg in the app files folder and
     * records that path. The caller keeps ownership of the bitmap it passed in, which the commit
     * branches rely on when they recycle their previous image.
     */
    @Override
    public void setResultBitmap(Bitmap bitmap) {
        try {
            // If the copy fails, currentBitmap keeps its old value, and that old image is what
            // gets written below.
            currentBitmap = bitmap.copy(bitmap.getConfig(), true);
            if (mainImage != null) {
                mainImage.setImageBitmap(currentBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                mainImage.setScaleEnabled(false);
            }
        } catch (Exception | OutOfMemoryError e) {
        }

        // The temp file is replaced on every call. A failure here is ignored and does not undo the
        // on-screen change.
        try {
            Bitmap tempBitmap = Bitmap.createBitmap(currentBitmap);
            File temp = new File(getFilesDir(), "beauty.jpg");
            FileOutputStream fos = new FileOutputStream(temp);
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            PreferenceManager.getDefaultSharedPreferences(this).
                    edit().putString("beauty_result_file_path", temp.getAbsolutePath()).apply();
            fos.flush();
            fos.close();
        } catch (Exception | OutOfMemoryError e) {
        }
    }


    /**
     * Starts face detection on photoPath. An earlier task is cancelled and its callback cleared,
     * so its late result cannot reach an old listener. needFaceDetect is cleared here at the start
     * as well as when the task ends.
     */
    public void startFaceDetect(Bitmap bitmap, FaceDetectCallback callback) {
        if (faceDetectTask != null) {
            faceDetectTask.cancel(true);
            faceDetectTask.callback = null;
            faceDetectTask = null;
        }
        faceDetectTask = new FaceDetectTask(bitmap, callback);
        faceDetectTask.execute(photoPath);
        needFaceDetect = false;
    }

    /**
     * Reports a failure through the fragment_error broadcast, which actionReceiver turns into a
     * toast, closed dialogs and a reset screen. If sending the broadcast throws, only a toast is
     * shown.
     */
    public void sendErrorBroadcast() {
        try {
            Intent errorIntent = new Intent("fragment_error");
            errorIntent.setPackage(getPackageName());
            BeautyActivity.this.sendBroadcast(errorIntent);
        } catch (Exception e) {
            ToastUtils.create(this,
                    getResources().
                            getText(R.string.error), ToastUtils.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the screen to the main page without changing currentBitmap. Mode is set to 0 and the
     * pager to page 0, the title bar is shown, the current image is fitted with zoom on, and undo,
     * redo, commit and the paint divider are hidden.
     */
    public final void resetEdits() {
        currentMode = 0;
        originButton.setVisibility(View.GONE);
        bottomViewPager.setCurrentItem(0);

        bottomButtonLayout.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.VISIBLE);
        mainImage.setImageBitmap(currentBitmap);
        mainImage.setScaleEnabled(true);
        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mainImage.setVisibility(View.VISIBLE);
        undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
        undoButton.setEnabled(false);
        undoButton.setVisibility(View.GONE);
        redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
        redoButton.setEnabled(false);
        redoButton.setVisibility(View.GONE);
        commitButton.setVisibility(View.GONE);
        paintDivider.setVisibility(View.GONE);
    }

    /**
     * Leaves the open tool without applying it. Each mode clears its own view state, mostly
     * through the fragment's exitEdit, and then calls resetEdits. With mode 0, only the compare
     * views come back.
     */
    public final void cancelEdit() {
        if (compareView != null) {
            compareView.setVisibility(View.VISIBLE);
        }
        // The compare button reappears 200 ms later, matching the delay used after a commit.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (compareButton != null) {
                    compareButton.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
        // Every tool constant has its own case here, so each open tool is closed before the screen
        // resets.
        switch (currentMode) {
            case PAINT_HAIR: {
                hairFragment.exitEdit();
                resetEdits();
                break;
            }
            case PAINT_LIP: {
                lipFragment.exitEdit();
                resetEdits();
                break;
            }
            case BRIGHT_SKIN: {
                brightSkinFragment.exitEdit();
                resetEdits();
                break;
            }
            case Skin_Color: {
                skinColorFragment.exitEdit();
                resetEdits();
                break;
            }
            case BIG_EYES: {
                bigEyesFragment.exitEdit();
                resetEdits();
                break;
            }
            // Teeth whitening has no fragment exit here, so the paint view and its wrapper are
            // torn down directly, the same way as on commit.
            case TEETH_WHITE: {
                bottomViewPager.setVisibility(View.VISIBLE);
                paintAdjustLayout.setVisibility(View.GONE);
                hairLipGestureLayout.getController().resetState();
                hairLipGestureLayout.setVisibility(View.GONE);
                hairAndLipView.reset();
                hairAndLipView.setVisibility(View.GONE);
                resetEdits();
                break;
            }
            // Leaving the decor tool also sets is_prime_beauty_item to false.
            case BEAUTY_DECOR: {
                beautyDecorFragment.exitEdit();
                resetEdits();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                        "is_prime_beauty_item", false).apply();
                break;
            }
            case FILTER: {
                filterListFragment.exitEdit();
                resetEdits();
                break;
            }
            // The smoother is torn down here. Its listener is removed before the seek bar goes to
            // 0, so the reset reaches no listener. Its task is cancelled, its result recycled, its
            // dialog closed, and the origin button margin goes back to 5 dp.
            case SOMOOTHER: {
                SmootherFragment fragment = smootherFragment;
                if (fragment.activity.undoButton != null) {
                    fragment.activity.undoButton.setVisibility(View.VISIBLE);
                }
                if (fragment.activity.redoButton != null) {
                    fragment.activity.redoButton.setVisibility(View.VISIBLE);
                }
                if (fragment.seekBar != null) {
                    fragment.seekBar.setOnSeekBarChangeListener(null);
                    fragment.seekBar.setProgress(0);
                }
                fragment.activity.mainImage.setScaleEnabled(true);
                BlushKeyPoint.recycleBitmap(fragment.resultBitmap);
                if (fragment.task != null) {
                    fragment.task.cancel(true);
                    fragment.task = null;
                }
                if (fragment.dialog != null) {
                    fragment.dialog.dismiss();
                    fragment.dialog = null;
                }
                if (fragment.alphaText != null) {
                    fragment.alphaText.setVisibility(View.GONE);
                }
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) fragment.activity.originButton.getLayoutParams();
                layoutParams.bottomMargin = DimenUtils.dpToPx(5.0F);
                fragment.activity.originButton.setLayoutParams(layoutParams);
                resetEdits();
                break;
            }
            // Retouch only shows undo and redo and sets its seek bar back to 0 before the common
            // reset.
            case RETOUCH: {
                RetouchFragment fragment = retouchFragment;
                fragment.activity.undoButton.setVisibility(View.VISIBLE);
                fragment.activity.redoButton.setVisibility(View.VISIBLE);
                fragment.seekBar.setProgress(0);
                resetEdits();
                break;
            }
            // Slim face, like most tools, is cleared through its fragment's exitEdit.
            case SLIM_FACE: {
                slimFaceFragment.exitEdit();
                resetEdits();
                break;
            }
            case BRIGHT_EYES: {
                brightEyesView.reset();
                brightEyesView.setVisibility(View.GONE);
                resetEdits();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Picks up a result left by another screen under body_shape_result_file_path. It is loaded on
     * a worker thread and applied on the UI thread, the key is cleared so it is used only once,
     * and the image is marked unsaved.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        String filePath = PreferenceManager.getDefaultSharedPreferences
                (this).getString("body_shape_result_file_path", null);
        // With no stored path, nothing is loaded and the saved state is not changed.
        if (filePath != null) {
            AppState.isSaved = false;
            // Decoding runs off the main thread, and setResultBitmap, which touches views, runs on
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap resultBitmap = AppState.loadBitmap(BeautyActivity.this, filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResultBitmap(resultBitmap);
                        }
                    });
                }
            }).start();
            // The key is cleared straight after the worker starts, so a second onResume does not
            // load the same result again.
            PreferenceManager.getDefaultSharedPreferences
                    (this).edit().putString("body_shape_result_file_path", null).apply();
        }
        if (resetButton != null) {
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * Watches the internal and external image tables of the media store. The helper's recent paths
     * are cleared and its start time set to now before two content observers on its handler are
     * registered. Descendant URIs are not included, and onDestroy calls stop on the helper.
     */
    public final void registerMediaObserver(Activity activity) {
        MediaObserverHelper.ensureMainThread();
        mediaObserverHelper = new MediaObserverHelper(activity);
        mediaObserverHelper.setListener(new MediaObserverHelper.MediaListener() {
        });
        MediaObserverHelper helper = mediaObserverHelper;
        MediaObserverHelper.ensureMainThread();
        // Clearing the recent paths and taking the time before registering means that only changes
        // after this call are compared against the start time.
        helper.recentPaths.clear();
        helper.startTime = System.currentTimeMillis();
        helper.internalObserver = helper.new MediaContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, helper.handler);
        helper.externalObserver = helper.new MediaContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, helper.handler);
        helper.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, helper.internalObserver);
        helper.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, helper.externalObserver);
    }


    /**
     * Back first closes an open tool. On the main page, a saved image, or AppState.forceSaved,
     * leaves at once, and opens the result when the editor was started from a single image.
     * Otherwise a dialog 305 dp wide asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (currentMode != 0) {
            cancelEdit();
        } else {
            // forceSaved turns into the saved state here, so the exit dialog is skipped.
            if (AppState.forceSaved) {
                AppState.isSaved = true;
            }
            //如果保存或取消了,直接退出
            if (AppState.isSaved) {
                // After a save that started from a single image, the result at outputPath is
                // opened instead of just closing the screen.
                if (AppState.fromSingleImage) {
                    AppUtils.openResult(this, outputPath);
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            } else {

                String title = getString(R.string.exit_or_save);

                View exitView = View.inflate(this, R.layout.dialog_exit, null);
                TextView exitMsg = exitView
                        .findViewById(R.id.exit_msg);
                TextView no = exitView.findViewById(R.id.cancel);
                TextView yes = exitView.findViewById(R.id.exit);
                exitMsg.setText(title);
                final Dialog exitDialog = new Dialog(this);
                exitDialog.setContentView(exitView);
                exitDialog.getWindow().setBackgroundDrawableResource
                        (android.R.color.transparent);
                int divierId = getResources().getIdentifier("android:id/titleDivider",
                        null, null);
                View titleDivider = exitDialog.
                        findViewById(divierId);
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }
                // CancelExitListener and ConfirmExitListener receive the dialog so that they can
                // close it.
                no.setOnClickListener(new CancelExitListener(this, exitDialog));
                yes.setOnClickListener(new ConfirmExitListener(this, exitDialog));
                // As with the reset dialog, size and gravity are set after show, and any failure
                // is ignored.
                try {
                    exitDialog.show();
                    WindowManager.LayoutParams params = exitDialog.
                            getWindow().getAttributes();
                    params.width = Math.round
                            (DimenUtils.dpToPx(305));
                    params.height = WindowManager.LayoutParams.
                            WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    exitDialog.setCancelable(true);
                    exitDialog.setCanceledOnTouchOutside(false);
                    exitDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Shows the save dialog with Original size and .png preselected. onSave stores the choice when
     * show-again is unticked, shows the saving spinner and starts scaleAndSave.
     */
    public final void showSaveDialog() {
        ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(this, getResources(),
                photoPath, imageWidth, imageHeight);
        // Size choices come from SaveFormatUtils, based on the photo path and the loaded width and
        // height.
        SaveDialog dialog = new SaveDialog(this, "Original", ".png",
                outputPath, saveSizes, new SaveCallback() {
            @Override
            public void onError() {
                ToastUtils.makeText(BeautyActivity.this, R.string.error, ToastUtils.LENGTH_SHORT).show();
            }

            @Override
            public void onSave(
                    CutoutInfo cutoutInfo,
                    boolean
                            needShowSaveDialog) {
                // The same storing step as in saveWithStoredSettings, so both paths leave the same
                // preferences behind.
                if (!needShowSaveDialog) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("beauty_save_dialog_need_show", false).apply();
                    String quality = SaveFormatUtils.getQuality(cutoutInfo);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().
                            putString("beauty_save_quality_without_show_save_dialog", quality)
                            .putString("beauty_save_format_without_show_save_dialog",
                                    cutoutInfo.format).apply();
                }
                saveOption = cutoutInfo;
                saveDialog.show();
                scaleAndSave(BeautyActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    /**
     * Picks the bitmap to write and starts SaveImageTask. It is static and receives the activity,
     * so it reads saveOption, the image size and currentBitmap through that reference.
     */
    public static void scaleAndSave(BeautyActivity activity) {
        boolean success = false;

        // With no option or no size, nothing is chosen and an error toast is shown.
        if (activity.saveOption != null
                && activity.saveOption.size != null) {
            int width = activity.saveOption.size.width;
            int height = activity.saveOption.size.height;
            // A chosen size of 0 for either side falls back to the loaded image size.
            if (width == 0 || height == 0) {
                width = activity.imageWidth;
                height = activity.imageHeight;
            }
            // Scaling happens only when the width differs from currentBitmap. For a 1080 by 1440
            // image, a 540 by 720 choice is scaled, while a 1080-wide choice is written as it is.
            if (activity.currentBitmap != null && activity.currentBitmap.getWidth() != width) {
                try {
                    activity.saveBitmap = Bitmap.createScaledBitmap(activity.currentBitmap, width, height, true);
                    success = true;
                } catch (Exception | OutOfMemoryError e) {
                    success = false;
                }
            } else {
                // The current image itself is handed to the task, without a copy.
                activity.saveBitmap = activity.currentBitmap;
                success = true;
            }
        }

        // A failed scale shows an error toast, and no task is started.
        if (!success) {
            ToastUtils.create(activity, activity.getResources().getText(R.string.error),
                    ToastUtils.LENGTH_SHORT).show();
        } else {
            // A save still in progress is cancelled before the new one starts.
            if (activity.saveImageTask != null) {
                activity.saveImageTask.cancel(true);
            }
            activity.saveImageTask = activity.new SaveImageTask();
            activity.saveImageTask.execute(activity.saveBitmap);
        }
    }

    /**
     * Launches this screen for a result, passing the photo path, output path and source tag as
     * extras, and plays the entry animation. An empty photo path only shows a toast.
     */
    public static void start2(Activity context, String photoPath, String
            outputFilePath, int requestCode, String from) {
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtils.create(context, context.getResources().getText(R.string.no_choose),
                    ToastUtils.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, BeautyActivity.class);
        intent.putExtra("beautyPhotoPath", photoPath);
        intent.putExtra("extra_output", outputFilePath);
        intent.putExtra("image_from_where", from);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.activity_in, 0);
        // beauty_to_camera is set to false on every successful launch.
        PreferenceManager.getDefaultSharedPreferences
                (context).edit().putBoolean("beauty_to_camera", false).apply();
    }

    /**
     * Frees what the screen holds: dialogs, the face list, the paint view's bitmaps and paths, the
     * other drawing views, the fragments, the tasks, the current image, the handler and the
     * detection task. Each view's reference back to the activity is cleared.
     */
    public final void releaseResources() {
        // A dialog is dismissed and set to null only when it is showing.
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (detectedFaceList != null) {
            detectedFaceList.clear();
            detectedFaceList = null;
        }
        // The paint view's bitmaps are recycled one by one and its stroke list is emptied and
        // dropped, so its memory is freed before the activity goes away.
        if (hairAndLipView != null) {
            HairAndLipColorView colorView = hairAndLipView;
            if (colorView.originalBitmap != null) {
                colorView.originalBitmap.recycle();
                colorView.originalBitmap = null;
            }
            if (colorView.colorBitmap != null) {
                colorView.colorBitmap.recycle();
                colorView.colorBitmap = null;
            }
            if (colorView.tempBitmap != null) {
                colorView.tempBitmap.recycle();
                colorView.tempBitmap = null;
            }
            if (colorView.maskBitmap != null) {
                colorView.maskBitmap.recycle();
                colorView.maskBitmap = null;
            }
            if (colorView.paths != null) {
                colorView.paths.clear();
                colorView.paths = null;
            }
            if (colorView.currentPath != null) {
                colorView.currentPath = null;
            }
            if (colorView.resultBitmap != null) {
                colorView.resultBitmap.recycle();
                colorView.resultBitmap = null;
            }
            if (colorView.drawCanvas != null) {
                colorView.drawCanvas = null;
            }
            if (colorView.eraseBitmap != null) {
                colorView.eraseBitmap.recycle();
                colorView.eraseBitmap = null;
            }
            colorView.activity = null;
            hairAndLipView = null;
        }
        // The other drawing views are reset and then detached from the activity.
        if (bigEyesView != null) {
            bigEyesView.reset();
            bigEyesView.activity = null;
            bigEyesView = null;
        }
        if (slimFaceView != null) {
            slimFaceView.reset();
            slimFaceView.canvas = null;
            slimFaceView.activity = null;
            slimFaceView = null;
        }
        if (brightEyesView != null) {
            brightEyesView.reset();
            brightEyesView.activity = null;
            brightEyesView = null;
        }

        // Dropping the pager, the adapter and the fragment fields releases the activity's hold on
        // them.
        bottomViewPager = null;
        pagerAdapter = null;
        mainFragment = null;
        hairFragment = null;
        lipFragment = null;
        brightSkinFragment = null;
        skinColorFragment = null;
        bigEyesFragment = null;
        smootherFragment = null;
        retouchFragment = null;
        slimFaceFragment = null;
        filterListFragment = null;
        beautyDecorFragment = null;
        // Tasks are cancelled and dropped so they do not keep the activity alive.
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }
        if (saveImageTask != null) {
            saveImageTask.cancel(true);
            saveImageTask = null;
        }
        // currentBitmap is recycled through BlushKeyPoint.recycleBitmap.
        BlushKeyPoint.recycleBitmap(currentBitmap);

        if (mHandler != null) {
            mHandler = null;
        }
        if (faceDetectTask != null) {
            faceDetectTask.cancel(true);
            faceDetectTask.callback = null;
            faceDetectTask = null;
        }
    }

    /**
     * Unregisters the receiver, resets the AppState saved and source flags, frees resources, drops
     * the shared static bitmaps and face data, and stops the media observer if one was created.
     * Every step is inside one try, so a failure skips the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            AppState.fromSingleImage = false;
            AppState.isSaved = false;
            releaseResources();
            // The static references are cleared so the next launch does not find images from this
            // session.
            sourceBitmap = null;
            if (AppUtils.sharedBitmap != null) {
                AppUtils.sharedBitmap = null;
            }
            if (AppUtils.sharedMaskBitmap != null) {
                AppUtils.sharedMaskBitmap = null;
            }
            if (AppUtils.sharedFaceData != null) {
                AppUtils.sharedFaceData = null;
            }
            if (AppUtils.sharedResult != null) {
                AppUtils.sharedResult = null;
            }
            if (mediaObserverHelper != null) {
                mediaObserverHelper.stop();
            }
            isResumed = false;
        } catch (Exception e) {
        }
    }

    /**
     * Decodes photoPath off the main thread while the spinner shows, then rotates, stores and
     * displays the result on the main thread.
     */
    public final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Reference to the enclosing activity, kept in a field of the task.
         */
        public final BeautyActivity activity = BeautyActivity.this;

        private LoadImageTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap result = null;
            try {
                // Half the screen size goes to the sampled decode, and twice that goes to
                // scaleBitmap. For a 1080 by 2340 display these are 540 by 1170 and 1080 by 2340.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(
                        BeautyActivity.this, params[0], halfScreenWidth,
                        halfScreenHeight);
                if (bitmap != null) {
                    result = BitmapUtils.scaleBitmap(bitmap,
                            halfScreenWidth * 2, halfScreenHeight * 2);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
            // Returns null on any exception or out-of-memory, and onPostExecute reports null as a
            // failure.
            return result;
        }


        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The spinner stops before any branch runs, so it is hidden even when loading fails.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            boolean failure = false;
            if (bitmap != null) {
                try {
                    currentBitmap = bitmap;
                    // The rotation degree for the photo path is applied. If rotating fails, the
                    // unrotated image is kept and still shown, and the error toast appears.
                    int degree = AppState.getRotationDegree(BeautyActivity.this, photoPath);

                    try {
                        currentBitmap = AppState.rotateBitmap(degree, currentBitmap);
                        failure = false;
                    } catch (Exception | OutOfMemoryError e) {
                        System.gc();
                        failure = true;
                    }
                    // imageWidth and imageHeight come from the rotated copy, so a 90-degree turn
                    // swaps them.
                    originalBitmap = Bitmap.createBitmap(currentBitmap.copy(currentBitmap.getConfig(), true));
                    imageWidth = originalBitmap.getWidth();
                    imageHeight = originalBitmap.getHeight();
                    mainImage.setImageBitmap(currentBitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // PostExecuteRunnable runs 300 ms later, after the image has been placed in
                    // the view.
                    getWindow().getDecorView().postDelayed(new PostExecuteRunnable(this), 300);
                } catch (Exception | OutOfMemoryError e) {
                    failure = true;
                }
            } else {
                failure = true;
            }
            if (failure) {
                ToastUtils.makeText(BeautyActivity.this, R.string.error,
                        ToastUtils.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Detection runs outside this task. It broadcasts the request, waits on a shared flag, and
     * then hands the faces to the callback, with null meaning no face.
     */
    public final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FaceInfo>> {
        public FaceDetectCallback callback;

        public FaceDetectTask(Bitmap bitmap,
                               FaceDetectCallback callback) {
            this.callback = callback;
        }

        /**
         * The waiting dialog is shown on the main thread before the worker starts.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public ArrayList<FaceInfo> doInBackground(String... params) {

            ArrayList<FaceInfo> result = null;
            try {
                // The flag is cleared before the request, so a finish left over from an earlier
                // run does not end the wait.
                AppState.faceDetectFinished = false;

                // The detector gets the file path and the on-screen rect of the displayed image,
                // so it can map points to the view. The task then waits until
                // AppState.faceDetectFinished is set or the task is cancelled.
                Intent intent = new Intent("beauty_function_face_detect_points");
                // The displayed image rect is read on the worker thread and sent as floats.
                intent.putExtra("beauty_face_detect_file_path", params[0]);
                intent.putExtra("beauty_face_detect_image_width", mainImage.getBitmapRect().width());
                intent.putExtra("beauty_face_detect_image_height", mainImage.getBitmapRect().height());
                intent.putExtra("beauty_face_detect_image_left", mainImage.getBitmapRect().left);
                intent.putExtra("beauty_face_detect_image_top", mainImage.getBitmapRect().top);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                //等待人脸检测完成
                while (!AppState.faceDetectFinished && !isCancelled()) {
                    // Polls every 20 ms. cancel(true) interrupts the sleep, and the resulting
                    // exception ends in the catch with a null result.
                    Thread.sleep(20);
                }
                // An empty shared list gives null, which onPostExecute treats as no face.
                ArrayList<FaceInfo> faceInfoList = savedImageList;
                if (faceInfoList.size() != 0) {
                    result = faceInfoList;
                }

            } catch (Exception e) {
            }

            return result;
        }


        /**
         * Both cancel callbacks drop the callback and close the waiting dialog, so a cancelled
         * detection leaves no spinner behind.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            callback = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


        @Override
        public void onCancelled(ArrayList<FaceInfo> faceInfoList) {
            super.onCancelled(faceInfoList);
            callback = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * The callback must be a BeautyDecorFragment.FaceDetectListener, whose fragment receives
         * the faces and the hasFace flag. A callback of any other type ends in the catch, after
         * the dialog has already been closed.
         */
        @Override
        public void onPostExecute(ArrayList<FaceInfo> faceInfoList) {
            super.onPostExecute(faceInfoList);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Once a result has arrived, callers can see that no new detection is needed.
                needFaceDetect = false;
                // A null result sets hasFaces to false and leaves detectedFaceList as it was.
                if (faceInfoList == null) {
                    hasFaces = false;
                    if (callback != null) {
                        ((BeautyDecorFragment.FaceDetectListener) callback).fragment.hasFace = false;
                    }
                } else {
                    // The found faces become detectedFaceList and are passed to the fragment
                    // before its hasFace flag is set.
                    hasFaces = true;
                    detectedFaceList = faceInfoList;
                    if (callback != null) {
                        BeautyDecorFragment fragment =
                                ((BeautyDecorFragment.FaceDetectListener) callback).fragment;
                        fragment.onFacesDetected(faceInfoList);
                        fragment.hasFace = true;
                    }
                }
                // Cleared so the task does not keep the fragment after delivering the result.
                callback = null;
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /**
     * Writes the chosen bitmap in the chosen format. From Android Q it goes through the gallery
     * helpers with a file name and a DCIM folder. Before Q it writes straight to outputPath. The
     * success flag is passed on to SaveResultRunnable.
     */
    public class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Reference to the enclosing activity, kept in a field of the task.
         */
        public final BeautyActivity activity = BeautyActivity.this;

        public SaveImageTask() {
            super();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Bitmap... bitmaps) {
            // Stays false when no option was chosen, when the bitmap is missing or recycled, or
            // when the format is neither .png nor .jpg.
            Boolean success = Boolean.FALSE;
            if (saveOption == null) {
            } else if (bitmaps[0] == null || bitmaps[0].isRecycled()) {
            } else {
                Bitmap cutoutBitmap = bitmaps[0];
                String fileName = null;
                // From Android Q the file goes to the gallery by name and folder, and outputPath
                // only records the matching path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (".png".equals(saveOption.format)) {
                        // The file name is IMG_ followed by the timestamp and the extension.
                        // outputPath then starts with the DCIM directory name, not an absolute
                        // path.
                        if (AppState.isSystemCameraFolder()) {
                            fileName = CollectionViewUtils.appendTimestamp(dateFormat,
                                    CollectionViewUtils.builderOf("IMG_"), ".png");
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append(Environment.DIRECTORY_DCIM);
                            CollectionViewUtils.appendAll(pathBuilder, File.separator, "Camera", File.separator, "IMG_");
                            outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            success = AppUtils.savePngToGallery(
                                    BeautyActivity.this, bitmaps[0],
                                    fileName, "Camera");
                        } else {
                            fileName = CollectionViewUtils.appendTimestamp(dateFormat,
                                    CollectionViewUtils.builderOf("IMG_"), ".png");
                            // The package checks come in the same order as the save button's. With
                            // no match, folder stays null and outputPath keeps its earlier value.
                            String folder = null;
                            if (AppUtils.isOneS20CameraApp(getPackageName())) {
                                folder = "one s20 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isCoolOsCamApp(getPackageName())) {
                                folder = "cool os cam";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isCoolMiCameraApp(getPackageName())) {
                                folder = "cool mi camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isOneS24CameraApp(getPackageName())) {
                                folder = "one s24 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isS24CameraApp(getPackageName())) {
                                folder = "s24 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isSCamera2App(getPackageName())) {
                                folder = "s camera 2";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isMixCameraApp(getPackageName())) {
                                folder = "mix camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isOneHwCameraApp(getPackageName())) {
                                folder = "one hw camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isPhotoEditorApp(getPackageName())) {
                                folder = "photo editor";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            } else if (AppUtils.isOs14CameraApp(getPackageName())) {
                                folder = "os14 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".png");
                            }

                            // The gallery helper receives the folder chosen above, which is null
                            // when no package check matched.
                            success = AppUtils.savePngToGallery(
                                    BeautyActivity.this, bitmaps[0],
                                    fileName, folder);
                        }
                    } else if (".jpg".equals(saveOption.format)) {
                        // The JPEG branch chooses the folder in the same way as the PNG branch and
                        // writes through the JPEG helper.
                        if (AppState.isSystemCameraFolder()) {
                            fileName = CollectionViewUtils.appendTimestamp(dateFormat,
                                    CollectionViewUtils.builderOf("IMG_"), ".jpg");
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append(Environment.DIRECTORY_DCIM);
                            CollectionViewUtils.appendAll(pathBuilder, File.separator, "Camera", File.separator, "IMG_");
                            outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            success = AppUtils.saveJpgToGallery(
                                    BeautyActivity.this, bitmaps[0],
                                    fileName, "Camera");
                        } else {
                            fileName = CollectionViewUtils.appendTimestamp(dateFormat,
                                    CollectionViewUtils.builderOf("IMG_"), ".jpg");
                            String folder = null;
                            if (AppUtils.isOneS20CameraApp(getPackageName())) {
                                folder = "one s20 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isCoolOsCamApp(getPackageName())) {
                                folder = "cool os cam";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isCoolMiCameraApp(getPackageName())) {
                                folder = "cool mi camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isOneS24CameraApp(getPackageName())) {
                                folder = "one s24 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isS24CameraApp(getPackageName())) {
                                folder = "s24 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isSCamera2App(getPackageName())) {
                                folder = "s camera 2";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isMixCameraApp(getPackageName())) {
                                folder = "mix camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isOneHwCameraApp(getPackageName())) {
                                folder = "one hw camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isPhotoEditorApp(getPackageName())) {
                                folder = "photo editor";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            } else if (AppUtils.isOs14CameraApp(getPackageName())) {
                                folder = "os14 camera";
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder.append(Environment.DIRECTORY_DCIM);
                                CollectionViewUtils.appendAll(pathBuilder, File.separator, folder, File.separator, "IMG_");
                                outputPath = CollectionViewUtils.appendDateAndFinish(dateFormat, pathBuilder, ".jpg");
                            }

                            success = AppUtils.saveJpgToGallery(
                                    BeautyActivity.this, bitmaps[0],
                                    fileName, folder);
                        }
                    }
                } else {
                    // Before Q the file is written directly to outputPath, which was built as a
                    // .jpg path when the save button was pressed.
                    if (".png".equals(saveOption.format)) {
                        // For PNG, every ".jpg" in the path becomes ".png", so IMG_x.jpg turns
                        // into IMG_x.png.
                        outputPath = outputPath.replace(".jpg", ".png");
                        success = BitmapUtils.savePng(
                                cutoutBitmap, outputPath);
                    } else if (".jpg".equals(saveOption.format)) {
                        success = BitmapUtils.saveJpg(
                                cutoutBitmap, outputPath);
                    }
                }
            }
            return success;
        }


        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            // SaveResultRunnable runs 200 ms after the saving dialog closes and receives the
            // success flag.
            new Handler().postDelayed(new SaveResultRunnable(this, success), 200);
        }

        /**
         * A cancelled save only closes the saving dialog, and no result is posted.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
        }
    }


    /**
     * Maps pager positions to the tool fragments held by the activity.
     */
    public final class MainPagerAdapter extends
            FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0 to 9 and 11 return the activity's fields. Position 10, and any other
            // value, gets a new MainFragment.
            switch (i) {
                case 0:
                    return mainFragment;
                case 1:
                    return hairFragment;
                case 2:
                    return lipFragment;
                case 3:
                    return brightSkinFragment;
                case 4:
                    return skinColorFragment;
                case 5:
                    return bigEyesFragment;
                case 6:
                    return smootherFragment;
                case 7:
                    return retouchFragment;
                case 8:
                    return filterListFragment;
                case 9:
                    return slimFaceFragment;
                case 11:
                    return beautyDecorFragment;
                default:
                    return new MainFragment();
            }
        }

        @Override
        public int getCount() {
            // Twelve pages, positions 0 to 11.
            return 12;
        }
    }
}
