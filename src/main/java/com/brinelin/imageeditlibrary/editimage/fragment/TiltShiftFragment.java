/*
 * Runs the tilt-shift editing panel for an image editor: it swaps the main image for the
 * activity's TiltShiftImageView, lets the user pick radial, linear or auto blur, and writes the
 * result back to the activity. enterTiltShiftMode must run before any button or slider is used,
 * because it fills originalBitmap, which every mode and the slider's release handler read. In auto
 * mode the blur is rebuilt from originalBitmap when the slider is released, with blurMaskBitmap
 * composited over it once ML Kit selfie segmentation has produced it. ApplyTiltShiftTask merges
 * the panel's output with a source bitmap, and restoreEditState puts the activity's views back
 * afterwards.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;

import java.util.concurrent.Executor;

/**
 * 功能：移轴效果
 *
 */
public class TiltShiftFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * enterTiltShiftMode writes this value into editActivity.currentMode.
     */
    public static final int INDEX = 10;

    // 父View
    public View rootView;
    // 模糊、移轴操作对象
    public TiltShiftImageView tiltShiftImageView;

    /**
     * Mode buttons and their icon and label pairs; onClick highlights one pair in the accent color
     * and resets the other two to the white title color.
     */
    public LinearLayout radialButton, linearButton, autoButton;
    public ImageView radialImage, linearImage, autoImage;
    public  TextView radialText,linearText,autoText;
    public LinearLayout blurSeekBarLayout;
    /**
     * Wider touch area around the blur slider; its listener forwards touches into blurSeekBar so
     * the slider is easier to grab.
     */
    public FrameLayout touchLayout;
    public TextView progressText;
    public SeekBar blurSeekBar;
    /**
     * Copy of the activity's main bitmap taken on entry; every mode resets the panel to it, and
     * auto-mode blurs are always computed from it rather than from an earlier blurred result.
     */
    public Bitmap originalBitmap;
    /**
     * Segmentation overlay drawn on top of the blurred image in auto mode; while it is null,
     * pressing auto starts segmentation again, and restoreEditState recycles and clears it so the
     * next session recomputes it.
     */
    public Bitmap blurMaskBitmap;
    /**
     * Created on the background thread for each segmentation run and closed in onPostExecute.
     */
    public Segmenter segmenter;
    public EditImageActivity editActivity;
    /**
     * When true, moving the slider only updates the number, and the blur is rebuilt once the
     * finger lifts; when false, each user-driven change sets the panel's blur radius directly.
     */
    public boolean isAutoMode = false;
    public boolean autoMaskReady = false;
    /**
     * Volatile because the segmentation background thread polls this flag while the result
     * listeners run on the main-thread executor; onPreExecute clears it before each run.
     */
    public volatile boolean segmentationDone = false;
    /**
     * Fades the progress label from fully opaque to transparent over 500 ms and then removes it
     * from layout; the slider posts it 500 ms after release and cancels it whenever the user
     * touches or drags again.
     */
    public Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // 获得一个AlphaAnimation的对象
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
            // 动画的持续时间
            aa.setDuration(500);
            // 提前要给View加上动画
            progressText.startAnimation(aa);
            progressText.setVisibility(View.GONE);
        }
    };

    /**
     * Leaves tilt-shift mode: shows sticker layers again if they have content, returns the
     * activity to mode 0 and gallery page 0, resets the panel's blur radius to 5, releases it and
     * hides it. Each block sits in its own try so a failure re-showing stickers does not stop the
     * remaining views from being reset.
     */
    public void restoreEditState(){
        try {
            if (editActivity.stickerPanel != null &&
                    editActivity.stickerPanel.getBank().size() > 0) {
                editActivity.stickerPanel.setVisibility(View.VISIBLE);
            }
            if (editActivity.tagStickerPanel != null &&
                    editActivity.tagStickerPanel.getChildCount() > 0) {
                editActivity.tagStickerPanel.setVisibility(View.VISIBLE);
            }
            if (editActivity.textStickerPanel != null &&
                    editActivity.textStickerPanel.getChildCount() > 0) {
                editActivity.textStickerPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // Any exception in this block ends the reset at that point without a message, so the steps
        // after the failing one are skipped.
        try {
            editActivity.currentMode = 0;
            editActivity.bottomGallery.setCurrentItem(0);
            editActivity.mainImage.setVisibility(View.VISIBLE);
            if (tiltShiftImageView != null) {
                if (tiltShiftImageView.blurController != null) {
                    tiltShiftImageView.blurController.setMode(0);
                }
                tiltShiftImageView.blurRadius = 5;
                tiltShiftImageView.release();
                tiltShiftImageView.setVisibility(View.GONE);
            }
            editActivity.bottomBtnLayout.setVisibility(View.GONE);
            editActivity.currentEditName.setText("");
            radialImage.setImageResource(R.drawable.tiltshift_radial_icon);
            radialText.setTextColor(getResources().getColor(R.color.white_title_color));
            linearImage.setImageResource(R.drawable.tiltshift_linear_icon);
            linearText.setTextColor(getResources().getColor(R.color.white_title_color));
            editActivity.commitButton.setVisibility(View.GONE);
            blurSeekBarLayout.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.GONE);
            // Frees the segmentation mask here; because blurMaskBitmap ends up null, the next auto
            // selection runs segmentation again instead of reusing a mask built for another image.
            if (blurMaskBitmap !=null && !blurMaskBitmap.isRecycled()) {
                blurMaskBitmap.recycle();
                blurMaskBitmap = null;
            }
            // Undoes the portrait sizing from enterTiltShiftMode by matching the panel container
            // to mainImage's current size; landscape images were never resized, so they are left
            // alone.
            if(editActivity.mainBitmap.getHeight()>editActivity.mainBitmap.getWidth()){
                FrameLayout.LayoutParams tiltShiftPanelLayoutParams = (FrameLayout.LayoutParams) editActivity.tiltShiftPanelLayout.getLayoutParams();
                tiltShiftPanelLayoutParams.width = editActivity.mainImage.getWidth();
                tiltShiftPanelLayoutParams.height =editActivity.mainImage.getHeight();
                editActivity.tiltShiftPanelLayout.setLayoutParams(tiltShiftPanelLayoutParams);
            }
            // The gallery is 105 dp tall during tilt-shift to fit the slider row and returns to 70
            // dp here.
            LinearLayout.LayoutParams bottomGalleryLayoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams(); bottomGalleryLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomGalleryLayoutParams.height = DimenUtils.dp2px(70f);
            editActivity.bottomGallery.setLayoutParams(bottomGalleryLayoutParams);
        }catch (Exception e){
        }
    }
    /**
     * Enters tilt-shift mode: hides sticker layers that have content, hides mainImage, copies the
     * main bitmap into originalBitmap, loads the panel on its own thread, then selects radial mode
     * and a slider value of 50. The copy has to happen before radialButton.performClick, because
     * onClick passes originalBitmap to the panel.
     */
    public void enterTiltShiftMode() {
        try {
            if (editActivity.stickerPanel != null &&
                    editActivity.stickerPanel.getBank().size() > 0) {
                editActivity.stickerPanel.setVisibility(View.GONE);
            }
            if (editActivity.tagStickerPanel != null &&
                    editActivity.tagStickerPanel.getChildCount() > 0) {
                editActivity.tagStickerPanel.setVisibility(View.GONE);
            }
            if (editActivity.textStickerPanel != null &&
                    editActivity.textStickerPanel.getChildCount() > 0) {
                editActivity.textStickerPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        editActivity.currentMode = INDEX;
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        //先隐藏当前图片View
        editActivity.mainImage.setVisibility(View.GONE);

        // Later effects are always built from this snapshot, not from the bitmap the panel is
        // currently showing.
        originalBitmap = Bitmap.createBitmap(editActivity.mainBitmap);
        // 给移轴View设置图片并在后台线程中初始化
        TiltShiftImageView tiltShiftPanel = editActivity.tiltShiftPanel;
        Bitmap mainBitmap = editActivity.mainBitmap;
        try {
            // Shows the panel's dialog before its load thread starts; the show call is wrapped so
            // a failure here does not stop setup.
            tiltShiftPanel.dialog.show();
        } catch (Exception e) {
        }
        // Stored even when null or recycled; only setImageBitmap is skipped in that case, while
        // loadTask still runs on the new thread.
        tiltShiftPanel.sourceBitmap = mainBitmap;
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            tiltShiftPanel.setImageBitmap(tiltShiftPanel.sourceBitmap);
        }
        tiltShiftPanel.setOnTouchListener(tiltShiftPanel);
        tiltShiftPanel.thread = new Thread(tiltShiftPanel.loadTask);
        tiltShiftPanel.thread.start();
        editActivity.tiltShiftPanel.setVisibility(View.VISIBLE);
        editActivity.commitButton.setVisibility(View.GONE);

        //进入该模式时默认选中的功能项
        radialButton.performClick();
        // A programmatic change, so SeekBarListener ignores it (fromUser is false): the label
        // stays hidden and the blur radius is not set from it.
        blurSeekBar.setProgress(50);
        blurSeekBarLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        editActivity.compareButton.setVisibility(View.GONE);

        try {
            // Portrait images get a square panel container the width of the screen minus 170 dp;
            // on a 1080 px wide screen at density 3 that is 1080 − 510 = 570 px on each side.
            if(editActivity.mainBitmap.getHeight()>editActivity.mainBitmap.getWidth()){
                FrameLayout.LayoutParams tiltShiftPanelLayoutParams = (FrameLayout.LayoutParams) editActivity.tiltShiftPanelLayout.getLayoutParams();
                tiltShiftPanelLayoutParams.width = AppUtils.getScreenWidth(editActivity)- DimenUtils.dp2px(170f);
                tiltShiftPanelLayoutParams.height =AppUtils.getScreenWidth(editActivity)-DimenUtils.dp2px(170f);
                editActivity.tiltShiftPanelLayout.setLayoutParams(tiltShiftPanelLayoutParams);
            }
        }catch (Exception e){
        }
        LinearLayout.LayoutParams bottomGalleryLayoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams(); bottomGalleryLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        bottomGalleryLayoutParams.height = DimenUtils.dp2px(105f);
        editActivity.bottomGallery.setLayoutParams(bottomGalleryLayoutParams);
    }

    /**
     * Wires the views once the host activity exists; if editActivity is still null, no views or
     * listeners are set up and the fragment's fields stay null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editActivity != null) {
            progressText = editActivity.tiltShiftBlurText;
            blurSeekBarLayout = rootView.findViewById(R.id.tilt_shift_blur_seekbar_layout);
            touchLayout = rootView.findViewById(R.id.tilt_shift_blur_seekbar_touch_layout);
            blurSeekBar = rootView.findViewById(R.id.tilt_shift_blur_seekbar);
            //移轴操作类
            tiltShiftImageView = editActivity.tiltShiftPanel;
            tiltShiftImageView.setActivity(editActivity);
            radialButton = rootView.findViewById(R.id.tiltshift_radial);
            linearButton = rootView.findViewById(R.id.tiltshift_linear);
            autoButton = rootView.findViewById(R.id.tiltshift_auto);

            radialImage = rootView.findViewById(R.id.radial_image);
            radialText = rootView.findViewById(R.id.radial_text);
            linearImage = rootView.findViewById(R.id.linear_image);
            linearText = rootView.findViewById(R.id.linear_text);
            autoImage = rootView.findViewById(R.id.auto_image);
            autoText = rootView.findViewById(R.id.auto_text);


            radialButton.setOnClickListener(this);
            linearButton.setOnClickListener(this);
            autoButton.setOnClickListener(this);
            //设置模糊SeekBar监听器
            blurSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
            // Turns any touch in the wider strip into a touch on the slider: y is fixed at the
            // slider's vertical center and x is shifted into slider coordinates and clamped. For
            // example, with the slider's hit rect at left 40 and width 600, touches at x 20, 300
            // and 700 become 0, 260 and 600.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect rect = new Rect();
                    blurSeekBar.getHitRect(rect);
                    int top = rect.top;    //获取top
                    float y = top + rect.height() / 2;    //触摸viewy坐标
                    float x = event.getX() - rect.left;    //触摸viewx坐标
                    //控制滑动范围，在左端和右端之外的touch事件将被处理为滑到左端或右端
                    if (x < 0) {
                        x = 0;
                    } else if (x > rect.width()) {
                        x = rect.width();
                    }
                    // Builds a new event, since the original's coordinates are relative to
                    // touchLayout and the slider must not receive out-of-range positions; it is
                    // recycled after use because obtain takes it from a pool.
                    MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(), event.getAction(), x, y, event.getMetaState());

                    boolean handled = blurSeekBar.onTouchEvent(newEvent);
                    newEvent.recycle();
                    return handled;
                }
            });
            tiltShiftImageView.setTiltShiftImageViewTouchListener(new TiltShiftImageView.TiltShiftTouchListener() {
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only once and reuses it if the view is created again, so listeners
        // and cached views from onActivityCreated stay attached to the same hierarchy; inflating
        // with a null parent means the root's layout params come from the container it is added to
        // later.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_tilt_shift, null);
        }
        return rootView;
    }

    // SeekBar监听器
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Ignores non-user changes, so calls such as setProgress(50) change neither the label nor
         * the blur.
         */
        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromUser) {
            if(!fromUser){
                return;
            }
            // Cancels a pending fade before showing the label, so a hide posted by an earlier
            // release cannot hide it mid-drag.
            if(progressText.getVisibility()==View.GONE){
                progressText.removeCallbacks(hideProgressRunnable);
                progressText.setVisibility(View.VISIBLE);
            }
            progressText.setText(String.valueOf(progress));
            if(!isAutoMode){
                // Maps progress to the panel's integer blur radius: 50 gives 12, and 10 gives 2.4,
                // which truncates to 2.
                tiltShiftImageView.setBlurRadius((int)(bar.getProgress()*0.24f));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            progressText.removeCallbacks(hideProgressRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Auto mode blurs only on release because AppUtils.blur works on the full
            // originalBitmap. Progress 0 shows the unblurred original; otherwise the radius is
            // progress / 4, so 50 gives 12.5.
            if(isAutoMode){
                int progress = bar.getProgress();
                if(progress ==0){
                    tiltShiftImageView.setImageBitmap(originalBitmap);
                    progressText.postDelayed(hideProgressRunnable,500);
                }else {
                    Bitmap maskBitmap = blurMaskBitmap;
                    try {
                        // With a mask, the blurred image is drawn first and the mask is then drawn
                        // with SRC_ATOP, which keeps only mask pixels that fall where the blurred
                        // image has alpha; without a mask the plain blur is shown.
                        if (maskBitmap != null) {
                            float  radius = bar.getProgress()*1.0f/4;
                            Bitmap blurBitmap = AppUtils.blur(originalBitmap, radius);
                            Bitmap bmpMerge = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas cv = new Canvas(bmpMerge);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setDither(true);
                            paint.setFilterBitmap(true);
                            cv.drawBitmap(blurBitmap, 0, 0, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                            cv.drawBitmap(blurMaskBitmap, 0, 0, paint);
                            paint.setXfermode(null);
                            tiltShiftImageView.setImageBitmap(bmpMerge);
                            progressText.postDelayed(hideProgressRunnable,500);
                        } else {
                            float  radius = bar.getProgress()*1.0f/4;
                            Bitmap blurBitmap = AppUtils.blur(originalBitmap, radius);
                            tiltShiftImageView.setImageBitmap(blurBitmap);
                            progressText.postDelayed(hideProgressRunnable,500);
                        }
                    }catch (Exception e){
                    }
                }
            }else {
                progressText.postDelayed(hideProgressRunnable,500);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == radialButton) {
            radialImage.setImageResource(R.drawable.tiltshift_radial_select_icon);
            radialText.setTextColor(getResources().getColor(R.color.accent_color));
            linearImage.setImageResource(R.drawable.tiltshift_linear_icon);
            linearText.setTextColor(getResources().getColor(R.color.white_title_color));
            autoImage.setImageResource(R.drawable.tiltshift_auto_icon);
            autoText.setTextColor(getResources().getColor(R.color.white_title_color));
            // 切换为径向移轴
            if (tiltShiftImageView.blurController != null) {
                tiltShiftImageView.blurController.setMode(2);
            }
            tiltShiftImageView.setImageBitmap(originalBitmap);
            editActivity.commitButton.setVisibility(View.VISIBLE);
            isAutoMode = false;
        } else if (v == linearButton) {
            radialImage.setImageResource(R.drawable.tiltshift_radial_icon);
            radialText.setTextColor(getResources().getColor(R.color.white_title_color));
            linearImage.setImageResource(R.drawable.tiltshift_linear_select_icon);
            linearText.setTextColor(getResources().getColor(R.color.accent_color));
            autoImage.setImageResource(R.drawable.tiltshift_auto_icon);
            autoText.setTextColor(getResources().getColor(R.color.white_title_color));
            // 切换为线性移轴
            if (tiltShiftImageView.blurController != null) {
                tiltShiftImageView.blurController.setMode(1);
            }
            tiltShiftImageView.setImageBitmap(originalBitmap);
            editActivity.commitButton.setVisibility(View.VISIBLE);
            isAutoMode = false;
        } else if (v == autoButton) {
            radialImage.setImageResource(R.drawable.tiltshift_radial_icon);
            radialText.setTextColor(getResources().getColor(R.color.white_title_color));
            linearImage.setImageResource(R.drawable.tiltshift_linear_icon);
            linearText.setTextColor(getResources().getColor(R.color.white_title_color));
            autoImage.setImageResource(R.drawable.tiltshift_auto_select_icon);
            autoText.setTextColor(getResources().getColor(R.color.accent_color));
            // 切换为自动模式
            if (tiltShiftImageView.blurController != null) {
                tiltShiftImageView.blurController.setMode(0);
            }
            editActivity.commitButton.setVisibility(View.VISIBLE);
            isAutoMode = true;
            // A null mask means no segmentation has succeeded this session, so ML Kit selfie
            // segmentation runs under a loading dialog; otherwise the stored mask is reused and
            // only the blur is recomputed.
            if(blurMaskBitmap ==null) {
                Dialog progressDialog = new LoadingDialog(getActivity());
                // 异步执行图像分割，生成蒙版
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    public Boolean doInBackground(Void... params) {
                        try {
                            SelfieSegmenterOptions.Builder optionsBuilder = new SelfieSegmenterOptions.Builder();
                            optionsBuilder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                            SelfieSegmenterOptions options = optionsBuilder.build();
                            segmenter = Segmentation.getClient(options);
                            InputImage image = InputImage.fromBitmap(originalBitmap, 0);
                            int maskWidth = originalBitmap.getWidth();
                            int maskHeight = originalBitmap.getHeight();
                            // Each array holds width × height ints, so a 3000 × 4000 image needs
                            // 12,000,000 entries, about 48 MB per array; that is why
                            // OutOfMemoryError is caught alongside exceptions.
                            int[] bitmapPixels = new int[maskWidth * maskHeight];
                            originalBitmap.getPixels(bitmapPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                            int[] maskPixels = new int[maskWidth * maskHeight];
                            Task<SegmentationMask> task = segmenter.process(image);
                            // The listeners run on the main thread while this background thread
                            // only sleeps and polls; blocking the main thread here instead would
                            // keep the callbacks from ever running.
                            Executor executor = TaskExecutors.MAIN_THREAD;
                            task.addOnSuccessListener(executor, new SegmentationSuccessListener(TiltShiftFragment.this, maskHeight, maskWidth, maskPixels,bitmapPixels));
                            task.addOnFailureListener(executor, new SegmentationFailureListener(TiltShiftFragment.this));
                            // 等待分割回调结束
                            while (!segmentationDone) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                            }
                            return autoMaskReady;
                        } catch (Exception |OutOfMemoryError e) {
                            return false;
                        }
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        progressDialog.dismiss();
                        if(segmenter !=null){
                            segmenter.close();
                        }
                        if (result) {
                            if(blurSeekBar.getProgress() ==0){
                                tiltShiftImageView.setImageBitmap(originalBitmap);
                            }else {
                                try {
                                    float radius = (blurSeekBar.getProgress()) * 1.0f / 4;
                                    Bitmap blurBitmap = AppUtils.blur(originalBitmap, radius);
                                    Bitmap bmpMerge = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas cv = new Canvas(bmpMerge);
                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setDither(true);
                                    paint.setFilterBitmap(true);
                                    cv.drawBitmap(blurBitmap, 0, 0, paint);
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                                    // Reads the field rather than a local variable, so this relies
                                    // on blurMaskBitmap having been set by the time a true result
                                    // arrives.
                                    cv.drawBitmap(blurMaskBitmap, 0, 0, paint);
                                    paint.setXfermode(null);
                                    tiltShiftImageView.setImageBitmap(bmpMerge);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if(blurSeekBar.getProgress() ==0){
                                tiltShiftImageView.setImageBitmap(originalBitmap);
                            }else {
                                try {
                                    float radius = (blurSeekBar.getProgress()) * 1.0f / 4;
                                    Bitmap blurBitmap = AppUtils.blur(originalBitmap, radius);
                                    tiltShiftImageView.setImageBitmap(blurBitmap);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Cleared before doInBackground starts, so the polling loop cannot stop
                        // early on a flag left true by an earlier run.
                        segmentationDone = false;
                        progressDialog.show();
                    }
                }.execute();
            }else {
                try {
                    // Mask already present: rebuilds blur plus mask at the current slider value
                    // right away, with radius progress / 4. Unlike the release handler, this path
                    // has no special case for progress 0.
                    float radius = (blurSeekBar.getProgress()) * 1.0f / 4;
                    Bitmap blurBitmap = AppUtils.blur(originalBitmap, radius);
                    Bitmap bmpMerge = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(bmpMerge);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setDither(true);
                    paint.setFilterBitmap(true);
                    cv.drawBitmap(blurBitmap, 0, 0, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    cv.drawBitmap(blurMaskBitmap, 0, 0, paint);
                    paint.setXfermode(null);
                    tiltShiftImageView.setImageBitmap(bmpMerge);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the final image off the main thread from params[0] and the panel's tilt-shift bitmap,
     * then hands it to the activity. Execute it with a non-null source bitmap.
     */
    public final class ApplyTiltShiftTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            //移轴模糊处理后的图
            Bitmap blurBitmap = tiltShiftImageView.getTiltShiftBitmap();
            //原图
            Bitmap bitmap = params[0];
            // Returns null when either bitmap is missing or recycled, which onPostExecute treats
            // as failure.
            if (blurBitmap == null || blurBitmap.isRecycled() ||
                    bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // The output uses the source's size and ARGB_8888, so it has 4 bytes per pixel
            // whatever the source's config is.
            Bitmap bmpMerge = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas cv = new Canvas(bmpMerge);

            // 在 0，0坐标开始画入bitmap
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            cv.drawBitmap(bitmap, 0, 0, paint);

            // 将模糊图缩放后画满整张图
            cv.drawBitmap(blurBitmap, null, new Rect(0, 0, w, h), paint);

            return bmpMerge;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Failure re-applies the current main bitmap and shows the error toast only while the
            // fragment is still attached; both branches then call restoreEditState, so the panel
            // is always hidden and released after this task.
            if (result == null) {
                editActivity.replaceBitmap(editActivity.mainBitmap);
                restoreEditState();
                try {
                    if (getActivity() != null) {
                        ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                }
            } else {
                editActivity.replaceBitmap(result);
                restoreEditState();
            }
        }

        @Override
        public void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

    }
}
