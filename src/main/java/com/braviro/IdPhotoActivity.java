/*
 * Lets the user turn one photo into a sized ID photo. A background task decodes the image at
 * screen size and rotates it upright. Unless the user is returning from the beauty screen, it also
 * runs ML Kit selfie segmentation, then hands the photos to CutOutEditActivity and posts a result
 * runnable. The user then picks a background colour for the photo container, a clothing sticker,
 * and a preset or custom size; a size choice resizes the container and rewrites the pixel labels
 * that saving reads back. Saving goes through a SaveDialog callback that sets saveOption, then
 * exportPhoto snapshots the container, and SaveTask scales the snapshot and writes it to DCIM.
 * AppState's loadError and fromBeauty flags, the wearPending and selectedWear fields, and a finish
 * broadcast tie these steps together.
 */
package com.braviro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.editor.bg.sticker.StickerView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveSize;
import app.common.base.save.SaveCallback;
import app.common.base.save.SaveDialog;
import app.base.common.toast.ToastUtils;
import app.base.common.state.AppState;
import app.common.base.util.SaveFormatUtils;
import core.idphoto.CustomSizeAdjustListener;
import core.idphoto.CustomSizeCancelListener;
import core.idphoto.SaveResultRunnable;
import app.cutout.SegmentationFailureListener;
import core.idphoto.SegmentResultRunnable;
import app.cutout.SegmentationSuccessListener;
import core.idphoto.WearStickerListener;
import app.bitmap.util.BitmapUtils;
import app.sticker.core.icon.CommitEvent;
import app.sticker.core.icon.DrawableSticker;
import app.sticker.core.icon.ScaleEvent;
import app.sticker.core.icon.StickerIcon;
import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Every clickable control set up in onCreate shares this activity as its listener, so a single
 * onClick sorts out the clicks by view id. The fields are public so that helpers in other
 * packages, such as the sticker, segmentation and custom-size listeners, which receive this
 * activity, can reach them.
 */
public class IdPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * The pattern gives a stamp with second resolution, so two saves within the same second build
     * the same file name. It is used both in onClick and inside SaveTask.doInBackground.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public ImageView backButton;
    public TextView saveButton;

    public FrameLayout photoViewLayout;
    public IdphotoPersonView photoPersonView;
    public PersonAssistView personAssistView;
    public StickerView stickerView;
    public BorderLengthView borderLengthView;
    public RotateLoading loadingView;

    public ImageView cutoutButton;

    public LinearLayout functionAreaLayout;
    public LinearLayout functionButtonLayout;
    public LinearLayout bgColorButton;
    public LinearLayout wearButton;
    public LinearLayout resizeButton;
    public LinearLayout beautyButton;

    public LinearLayout colorLayout;
    public FrameLayout colorCancel;
    public ImageView colorItem1, colorItem2, colorItem3, colorItem4, colorItem5, colorItem6, colorItem7;

    public LinearLayout wearLayout;
    public FrameLayout wearCancel;
    public RecyclerView wearList;

    public LinearLayout sizeLayout;
    public FrameLayout sizeCancel;
    public ImageView sizeItemCustom, sizeItem1, sizeItem2, sizeItem3, sizeItem4, sizeItem5, sizeItem6, sizeItem7;

    /**
     * Source image path from the "input_file_path" extra. It is reused for SegmentTask, for the
     * CutOutEditActivity and BeautyActivity launches, and as the input for the default save size
     * list.
     */
    public String inputPath;
    /**
     * Half of the screen width and height in pixels. They serve as the sample target when
     * decoding, and doubled they give the bounds the cutout is scaled to. For example, a 1080x2340
     * screen gives 540 and 1170, then 1080x2340 again when doubled.
     */
    public int halfWidth;
    public int halfHeight;
    public Segmenter segmenter;
    /**
     * Volatile because the background thread polls it in SegmentTask while the segmentation
     * listeners run on the main thread executor. Without volatile, a write made there might never
     * be seen by the polling loop.
     */
    public volatile boolean segmentDone = false;
    /**
     * EXIF rotation of the source, read in SegmentTask. It is applied to the decoded bitmaps and
     * passed on to CutOutEditActivity.rotation.
     */
    public int exifRotation;
    /**
     * Screen-sized upright copy of the source, built in SegmentTask. It is the fallback result
     * when segmentation gives nothing, and onResume copies it into CutOutEditActivity.photoBitmap
     * again.
     */
    public Bitmap cutoutBitmap;
    /**
     * Crop rectangle in pixels. Each preset size handler resets it to the photo container's new
     * width and height, and onResume passes it to the person view again.
     */
    public RectF cropRect;
    public WearAdapter wearAdapter;
    public SegmentTask segmentTask;
    /**
     * The image the person view shows. It is the segmented bitmap, a copy of the cutout when
     * coming from beauty, or the cutout itself on failure. onResume replaces it when
     * cutout_temp.png exists, and the beauty button copies it.
     */
    public Bitmap resultBitmap;
    /**
     * Written only by SaveTask: the snapshot scaled to the chosen output size, which is then
     * encoded as PNG or JPG.
     */
    public Bitmap scaledBitmap;
    /**
     * Target file path. onClick sets a JPG path before each save; SaveTask rebuilds it on Q and
     * later, and below Q it swaps the extension for PNG.
     */
    public String outputPath;
    /**
     * Size of the original image as measured in SegmentTask. 0x0 marks a failed measurement, which
     * onPostExecute replaces with the cutout size. SaveTask uses it when the chosen SaveSize has a
     * zero dimension.
     */
    public int imageWidth;
    public int imageHeight;
    public SaveTask saveTask;
    /**
     * Options chosen in the save dialog, set by its onSave callback just before exportPhoto.
     * SaveTask fails at once if it, or its photoInfo, is null.
     */
    public CutoutInfo saveOption;

    /**
     * Thumbnails for the wear list. The index order must match the switch cases in the adapter
     * click and in addWearSticker, which decode the matching full-size men_wear and women_wear
     * bitmaps for indices 0 to 11.
     */
    public int[] wearDrawables = new int[]{
            R.drawable.ic_men_wear_1,
            R.drawable.ic_men_wear_2,
            R.drawable.ic_men_wear_3,
            R.drawable.ic_men_wear_4,
            R.drawable.ic_men_wear_5,
            R.drawable.ic_men_wear_6,
            R.drawable.ic_women_wear_1,
            R.drawable.ic_women_wear_2,
            R.drawable.ic_women_wear_3,
            R.drawable.ic_women_wear_4,
            R.drawable.ic_women_wear_5,
            R.drawable.ic_women_wear_6
    };
    /**
     * Index of the chosen wear item, or -1 before any pick. The adapter compares it with each
     * position to show the selection mask.
     */
    public int selectedWear = -1;
    /**
     * Set when a size change or the custom-size button removes the current sticker. addWearSticker
     * adds the selected wear back only while this is true, then clears it.
     */
    public boolean wearPending = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idphoto);

        // The same extra key is used when this activity starts CutOutEditActivity, so both screens
        // get their path under one name.
        inputPath = getIntent().getStringExtra("input_file_path");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        // Registered as not exported, so only broadcasts sent from within this app can trigger
        // finishReceiver and close the screen. The matching unregister is in onDestroy.
        ContextCompat.registerReceiver(this, finishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division drops the odd pixel: a 1081-pixel-wide screen gives 540, so the cutout
        // is scaled to 1080 wide.
        halfWidth = displayMetrics.widthPixels/2;
        halfHeight = displayMetrics.heightPixels/2;

        backButton = this.findViewById(R.id.back_btn);
        saveButton = this.findViewById(R.id.save_btn);

        photoViewLayout = this.findViewById(R.id.photo_view_layout);
        photoPersonView = this.findViewById(R.id.photo_person_view);
        personAssistView = this.findViewById(R.id.photo_person_assist_view);
        stickerView = this.findViewById(R.id.wear_sticker_view);
        borderLengthView = this.findViewById(R.id.border_length_view);
        loadingView = this.findViewById(R.id.loading_image);

        cutoutButton = this.findViewById(R.id.photo_cutout);

        functionAreaLayout = this.findViewById(R.id.funtion_area_layout);
        functionButtonLayout = this.findViewById(R.id.funtion_btn_layout);
        bgColorButton = this.findViewById(R.id.bg_color_btn);
        wearButton = this.findViewById(R.id.wear_btn);
        resizeButton = this.findViewById(R.id.resize_btn);
        beautyButton = this.findViewById(R.id.beauty_btn);

        colorLayout = this.findViewById(R.id.color_layout);
        colorCancel = this.findViewById(R.id.color_cancel);
        colorItem1 = this.findViewById(R.id.color_item_1);
        colorItem2 = this.findViewById(R.id.color_item_2);
        colorItem3 = this.findViewById(R.id.color_item_3);
        colorItem4 = this.findViewById(R.id.color_item_4);
        colorItem5 = this.findViewById(R.id.color_item_5);
        colorItem6 = this.findViewById(R.id.color_item_6);
        colorItem7 = this.findViewById(R.id.color_item_7);

        wearLayout = this.findViewById(R.id.wear_layout);
        wearCancel = this.findViewById(R.id.wear_cancel);
        wearList = this.findViewById(R.id.wear_list);

        sizeLayout = this.findViewById(R.id.size_layout);
        sizeCancel = this.findViewById(R.id.size_cancel);
        sizeItemCustom = this.findViewById(R.id.size_item_custom);
        sizeItem1 = this.findViewById(R.id.size_item_1);
        sizeItem2 = this.findViewById(R.id.size_item_2);
        sizeItem3 = this.findViewById(R.id.size_item_3);
        sizeItem4 = this.findViewById(R.id.size_item_4);
        sizeItem5 = this.findViewById(R.id.size_item_5);
        sizeItem6 = this.findViewById(R.id.size_item_6);
        sizeItem7 = this.findViewById(R.id.size_item_7);

        wearAdapter = new WearAdapter();
        // The wear picker scrolls horizontally. The adapter reads wearDrawables and selectedWear
        // from this activity directly.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        wearList.setLayoutManager(layoutManager);
        wearList.setAdapter(wearAdapter);

        // Links the person view to its helper overlay view before any bitmap is set on it.
        photoPersonView.setPersonAssistView(personAssistView);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cutoutButton.setOnClickListener(this);
        bgColorButton.setOnClickListener(this);
        wearButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);

        colorCancel.setOnClickListener(this);
        colorItem1.setOnClickListener(this);
        colorItem2.setOnClickListener(this);
        colorItem3.setOnClickListener(this);
        colorItem4.setOnClickListener(this);
        colorItem5.setOnClickListener(this);
        colorItem6.setOnClickListener(this);
        colorItem7.setOnClickListener(this);

        wearCancel.setOnClickListener(this);

        sizeCancel.setOnClickListener(this);
        sizeItemCustom.setOnClickListener(this);
        sizeItem1.setOnClickListener(this);
        sizeItem2.setOnClickListener(this);
        sizeItem3.setOnClickListener(this);
        sizeItem4.setOnClickListener(this);
        sizeItem5.setOnClickListener(this);
        sizeItem6.setOnClickListener(this);
        sizeItem7.setOnClickListener(this);

        // The sticker listener gets this activity so it can act on the activity's fields when
        // stickers change.
        stickerView.stickerOperationListener = new WearStickerListener(this);

        try {
            // Marks the sticker view for wear stickers, then installs two corner icons: one tied
            // to a CommitEvent and one to a ScaleEvent. Any exception in this block is swallowed,
            // so the screen still opens, just without these icons.
            stickerView.setIsWearSticker(true);
            StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_close_white_18dp), 0);
            CommitEvent commitEvent = new CommitEvent();
            commitEvent.enabled = true;
            deleteIcon.iconEvent = commitEvent;

            StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_scale_and_rotate_white_18dp), 4);
            scaleIcon.iconEvent = new ScaleEvent();

            stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon));
            // to draw edge and icon
            stickerView.setShowIcons(true);
            stickerView.setShowBorder(true);
        } catch (Exception e){

        }

        if (segmentTask != null) {
            segmentTask.cancel(true);
        }
        // Starts decoding and segmentation at once, with the path as the only parameter. In
        // onCreate the field is still null, so the cancel above has nothing to stop here.
        segmentTask = new SegmentTask();
        segmentTask.execute(new String[]{inputPath});
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate and frees the person view's bitmap. Any exception
        // while recycling is ignored so teardown can finish.
        super.onDestroy();
        if(null != finishReceiver) {
            unregisterReceiver(finishReceiver);
        }

        try {
            Bitmap personBitmap = photoPersonView.bitmap;
            if (personBitmap != null && !personBitmap.isRecycled()) {
                photoPersonView.bitmap.recycle();
                photoPersonView.bitmap = null;
            }
        } catch (Exception e) {}
    }

    /**
     * 精细分割任务
     */
    public final class SegmentTask extends AsyncTask {

        /**
         * Runs on the main thread before the background work. The spinner started here is stopped
         * again in onPostExecute.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        public Object doInBackground(Object[] params) {
            Bitmap result = null;

            String[] pathArray = (String[]) params;
            final String photoPath = pathArray[0];

            try {
               // On Q and later, a path inside this app's package is decoded directly and rotated
               // before measuring. Any other path goes through AppUtils.decodeBitmap, and its size
               // is read as returned, with no rotation applied here.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (photoPath.contains(getPackageName())) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                        exifRotation = AppState.getRotation(IdPhotoActivity.this, photoPath);
                        Bitmap saveBitmap = AppState.rotateBitmap(exifRotation, bitmap);
                        imageWidth = saveBitmap.getWidth();
                        imageHeight = saveBitmap.getHeight();
                    } else {
                        exifRotation = AppState.getRotation(IdPhotoActivity.this, photoPath);
                        final Bitmap bitmap = AppUtils.decodeBitmap(IdPhotoActivity.this, photoPath);
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }
                } else {
                    final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    exifRotation = AppState.getRotation(IdPhotoActivity.this, photoPath);
                    Bitmap saveBitmap = AppState.rotateBitmap(exifRotation, bitmap);
                    imageWidth = saveBitmap.getWidth();
                    imageHeight = saveBitmap.getHeight();
                }
            } catch (final Exception e) {
                imageWidth = 0;
                imageHeight = 0;
            } catch (OutOfMemoryError o) {
                imageWidth = 0;
                imageHeight = 0;
            }

            try {
                // Decodes with sampling toward half the screen size, so a large photo is not
                // loaded at full resolution. A null or recycled result ends the task with null,
                // and onPostExecute shows the error toast.
                Bitmap inputBitmap = BitmapUtils.decodeSampledBitmap(IdPhotoActivity.this, photoPath, halfWidth, halfHeight);
                if(inputBitmap == null || inputBitmap.isRecycled()) {
                    imageWidth = 0;
                    imageHeight = 0;
                    return result;
                }

                // The bitmap is scaled to screen bounds first and rotated after. So the scale
                // bounds apply to the unrotated orientation, and the rotated result is what
                // segmentation and display receive.
                cutoutBitmap = BitmapUtils.scaleBitmap(inputBitmap, halfWidth*2, halfHeight*2);
                cutoutBitmap = AppState.rotateBitmap(exifRotation, cutoutBitmap);

                // After a return from the beauty screen the image is not segmented again. It is
                // copied as is, which also skips creating the segmenter.
                if(AppState.fromBeauty) {
                    resultBitmap = Bitmap.createBitmap(cutoutBitmap);
                } else {
                    try {
                        // A single-image-mode selfie segmenter. The client is kept in a field so
                        // onPostExecute can close it once the task ends.
                        SelfieSegmenterOptions.Builder optionsBuilder = new SelfieSegmenterOptions.Builder();
                        optionsBuilder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
                        SelfieSegmenterOptions segmenterOptions = optionsBuilder.build();
                        segmenter = Segmentation.getClient(segmenterOptions);
                        // The input image is given rotation 0 because cutoutBitmap has already
                        // been rotated upright.
                        final InputImage image = InputImage.fromBitmap(cutoutBitmap, 0);
                        int width = cutoutBitmap.getWidth();
                        int height = cutoutBitmap.getHeight();
                        // A full ARGB pixel copy plus a mask buffer of the same size. Both go to
                        // the success listener with the height and width, in that order.
                        int[] intArray = new int[width * height];
                        cutoutBitmap.getPixels(intArray, 0, width, 0, 0, width, height);

                        final int[] maskArray = new int[width * height];

                        Task<SegmentationMask> segment = segmenter.process(image);

                        SegmentationSuccessListener onSuccessListener = new SegmentationSuccessListener(IdPhotoActivity.this, height, width, maskArray, intArray);
                        // The listeners are scheduled on the main thread. Meanwhile this
                        // background thread blocks in the loop below until the result is marked
                        // done.
                        Executor executor = TaskExecutors.MAIN_THREAD;
                        segment.addOnSuccessListener(executor, onSuccessListener);
                        segment.addOnFailureListener(executor, new SegmentationFailureListener(IdPhotoActivity.this));

                        // Polls every 500 ms and ends only once segmentDone is true. An interrupt,
                        // such as cancel(true), is caught and the loop simply goes on polling.
                        while (true){
                            if(segmentDone) {
                                break;
                            } else {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException ex) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        resultBitmap = null;
                    } catch (OutOfMemoryError error) {
                        resultBitmap = null;
                    }
                }

                // A null result means no segmentation output. The unsegmented cutout is shown
                // instead, and editReady tells CutOutEditActivity that no segmented preview is
                // ready.
                if (resultBitmap == null) {
                    CutOutEditActivity.editReady = false;
                    resultBitmap = cutoutBitmap;
                } else {
                    CutOutEditActivity.editReady = true;
                }
                // The returned value reaches onPostExecute. A non-null value there counts as
                // success even when it is only the fallback cutout.
                result = resultBitmap;
            }catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }

            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);

            if(segmenter != null) {
                segmenter.close();
            }

            boolean isError = false;

            Bitmap outBitmap = (Bitmap) result;
            try {
                if (outBitmap != null) {
                    // Both at 0 marks the failed measurement from the first phase. For example, a
                    // decode error leaves 0x0, and a 1080x2340 cutout then supplies 1080x2340 as
                    // the original size for SaveTask.
                    if(imageWidth == 0 && imageHeight == 0) {
                        imageWidth = cutoutBitmap.getWidth();
                        imageHeight = cutoutBitmap.getHeight();
                    }
                    // The edit screen reads these static fields, so they must be set before the
                    // user taps the cutout button. onResume updates them again after an edit.
                    CutOutEditActivity.photoBitmap
                            = Bitmap.createBitmap(cutoutBitmap);
                    CutOutEditActivity.previewBitmap
                            = Bitmap.createBitmap(resultBitmap);
                    CutOutEditActivity.rotation = exifRotation;

                    // The follow-up step runs 200 ms later on the UI thread through the decor
                    // view, rather than directly inside onPostExecute.
                    getWindow().getDecorView().postDelayed(new SegmentResultRunnable(IdPhotoActivity.this), 200);
                } else {
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }

            // loadError is global app state. When true, back or the back key closes this screen
            // without the exit confirmation dialog.
            if(isError) {
                AppState.loadError = true;
                ToastUtils.makeText(IdPhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();;
            } else {
                AppState.loadError = false;
            }
        }
    }

    /**
     * Holds the three views of one view_wear_item row. maskView is shown only for the selected
     * position.
     */
    public class WearViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView image;
        public View maskView;

        public WearViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            maskView = itemView.findViewById(R.id.mask);
        }
    }

    /**
     * Shows all twelve wear thumbnails. Tapping one records it as selected, redraws every row so
     * only that row shows its mask, and places the full-size wear on the sticker view.
     */
    public class WearAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return wearDrawables.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // The first item also gets a 15 dp left margin, so the row starts indented. Every
            // other item only gets the 15 dp right margin that spaces it from the next. Both
            // branches set both margins because holders are recycled between positions.
            if(position == 0) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ((WearViewHolder)viewHolder).layout.getLayoutParams();
                frameParams.leftMargin = DimenUtils.dp2px(15);
                frameParams.rightMargin = DimenUtils.dp2px(15);
                ((WearViewHolder)viewHolder).layout.setLayoutParams(frameParams);
            } else {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ((WearViewHolder)viewHolder).layout.getLayoutParams();
                frameParams.leftMargin = 0;
                frameParams.rightMargin = DimenUtils.dp2px(15);
                ((WearViewHolder)viewHolder).layout.setLayoutParams(frameParams);
            }

            ((WearViewHolder)viewHolder).image.setImageResource(wearDrawables[position]);
            ((WearViewHolder)viewHolder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the captured position, then redraws every item. notifyDataSetChanged is
                    // needed because the previously selected row must lose its mask as well.
                    selectedWear = position;
                    notifyDataSetChanged();

                    Bitmap wearBitmap = null;
                    // Maps the position to the full-size drawable that matches its thumbnail. A
                    // position outside 0 to 11 would leave wearBitmap null.
                    switch (position) {
                        case 0:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_1);
                            break;
                        case 1:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_2);
                            break;
                        case 2:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_3);
                            break;
                        case 3:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_4);
                            break;
                        case 4:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_5);
                            break;
                        case 5:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_6);
                            break;
                        case 6:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_1);
                            break;
                        case 7:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_2);
                            break;
                        case 8:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_3);
                            break;
                        case 9:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_4);
                            break;
                        case 10:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_5);
                            break;
                        case 11:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_6);
                            break;
                    }

                    // With no current sticker, a new one is added with a start transform.
                    // Otherwise the existing sticker is replaced by a new sticker made from the
                    // chosen wear.
                    if(stickerView.getCurrentSticker() == null) {
                        Drawable drawable = new BitmapDrawable(Bitmap.createBitmap(wearBitmap));
                        stickerView.removeCurrentSticker();

                        DrawableSticker drawableSticker = new DrawableSticker(drawable);
                        float scaleFactor = 2;
                        Matrix matrix = new Matrix();

                        // Doubles the sticker's size around its own centre, then moves it down by
                        // twice its height. For a 200x150 sticker, that scales about (100, 75) and
                        // then shifts it 300 pixels down.
                        matrix.postScale(scaleFactor, scaleFactor, drawableSticker.getWidth() / 2,
                                drawableSticker.getHeight() / 2);

                        matrix.postTranslate(0, drawableSticker.getHeight()*2);

                        drawableSticker.matrix.set(matrix);
                        stickerView.addSticker(drawableSticker, 1);
                    } else {
                        Drawable drawable = new BitmapDrawable(Bitmap.createBitmap(wearBitmap));
                        DrawableSticker drawableSticker = new DrawableSticker(drawable);

                        stickerView.replace(drawableSticker, true);
                    }

                    // to draw edge and icon
                    stickerView.setShowIcons(true);
                    stickerView.setShowBorder(true);
                }
            });

            // Set in every bind, because recycled holders may still show the mask from an earlier
            // position.
            if(selectedWear == position) {
                ((WearViewHolder)viewHolder).maskView.setVisibility(View.VISIBLE);
            } else {
                ((WearViewHolder)viewHolder).maskView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false, so the RecyclerView itself adds the item view. The
            // row's FrameLayout params cast in onBindViewHolder come from this layout.
            View itemView = LayoutInflater.from(IdPhotoActivity.this)
                    .inflate(R.layout.view_wear_item, viewGroup, false);
            return new WearViewHolder(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back_btn) {
            // Back first closes whichever panel is open, by clicking its cancel control, so the
            // cancel logic lives in one place. The same order is repeated in onKeyDown.
            if(colorLayout.getVisibility() == View.VISIBLE) {
                colorCancel.performClick();
            } else if(wearLayout.getVisibility() == View.VISIBLE) {
                wearCancel.performClick();
            } else if(sizeLayout.getVisibility() == View.VISIBLE) {
                sizeCancel.performClick();
            } else {
                // After a load error, or when coming from beauty, back leaves at once. Otherwise
                // the exit dialog asks first.
                if(AppState.loadError || AppState.fromBeauty) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
        } else if(id == R.id.save_btn) {
            if (AppState.useCameraFolder()) {
                // This is a path in the public DCIM folder with a second-resolution timestamp
                // name. SaveTask replaces it on Q and later and uses it directly below Q.
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                        + "Camera" + File.separator
                        + "IMG_" + dateFormat.format(new Date()) + ".jpg";
            } else {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                        + "cool cutout" + File.separator
                        + "IMG_" + dateFormat.format(new Date()) + ".jpg";
            }

            // Defaults to true, so the first save shows the dialog. The save callbacks store false
            // when the dialog's flag comes back false, and from then on saveWithDefaults is used.
            boolean needShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("idphoto_save_dialog_need_show", true);
            // Any exception or OutOfMemoryError from starting a save is swallowed, so a failure
            // here shows nothing to the user.
            try {
                if (!needShow) {
                    saveWithDefaults();
                } else {
                    saveWithDialog();
                }
            }catch (Exception e){

            }catch (OutOfMemoryError e){

            }
        } else if(id == R.id.photo_cutout) {
            // Opens the cutout editor on the same source path. When this screen resumes, onResume
            // picks up cutout_temp.png from the files directory if that file exists.
            Intent it = new Intent();
            it.setClass(this, CutOutEditActivity.class);
            it.putExtra("input_file_path", inputPath);
            startActivity(it);
            overridePendingTransition(R.anim.activity_in, 0);
        } else if(id == R.id.bg_color_btn) {
            // Each panel button shows the function area, hides the button row and opens one panel.
            // The matching cancel reverses all three steps.
            functionAreaLayout.setVisibility(View.VISIBLE);
            functionButtonLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if(id == R.id.wear_btn) {
            functionAreaLayout.setVisibility(View.VISIBLE);
            functionButtonLayout.setVisibility(View.GONE);
            wearLayout.setVisibility(View.VISIBLE);
        } else if(id == R.id.resize_btn) {
            functionAreaLayout.setVisibility(View.VISIBLE);
            functionButtonLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
        } else if(id == R.id.beauty_btn) {
            // Passes a mutable copy of the current result to BeautyActivity. If resultBitmap is
            // null the copy throws, and the catch shows the error toast. fromBeauty is set first,
            // so a later SegmentTask skips segmentation and back leaves without a dialog.
            try {
                Bitmap bitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
                AppState.fromBeauty = true;
                BeautyActivity.sourceBitmap = bitmap;
                BeautyActivity.start2(IdPhotoActivity.this, inputPath, "", 2,
                        "single_image_to_beauty");
            } catch (Exception e) {
                ToastUtils.makeToast(this, getResources().getText(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        } else if(id == R.id.color_cancel) {
            // Only closes the panel; the chosen background colour stays on the photo container.
            functionAreaLayout.setVisibility(View.GONE);
            functionButtonLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
        } else if(id == R.id.color_item_1) {
            // The colour goes on photoViewLayout, the view exportPhoto snapshots, so the chosen
            // background becomes part of the saved image.
            photoViewLayout.setBackgroundColor(0xFF00BFF5);
            selectColor(colorItem1);
        } else if(id == R.id.color_item_2) {
            photoViewLayout.setBackgroundColor(0xFF42BEDA);
            selectColor(colorItem2);
        } else if(id == R.id.color_item_3) {
            photoViewLayout.setBackgroundColor(0xFFFF0000);
            selectColor(colorItem3);
        } else if(id == R.id.color_item_4) {
            photoViewLayout.setBackgroundColor(0xFF840113);
            selectColor(colorItem4);
        } else if(id == R.id.color_item_5) {
            photoViewLayout.setBackgroundColor(0xFFFFFFFF);
            selectColor(colorItem5);
        } else if(id == R.id.color_item_6) {
            photoViewLayout.setBackgroundColor(0xFFE6E6E6);
            selectColor(colorItem6);
        } else if(id == R.id.color_item_7) {
            photoViewLayout.setBackgroundColor(0xFFB79579);
            selectColor(colorItem7);
        } else if(id == R.id.wear_cancel) {
            // Closing the wear panel also hides the sticker's border and icons, so the sticker no
            // longer looks editable.
            functionAreaLayout.setVisibility(View.GONE);
            functionButtonLayout.setVisibility(View.VISIBLE);
            wearLayout.setVisibility(View.GONE);

            stickerView.setShowIcons(false);
            stickerView.setShowBorder(false);
        } else if(id == R.id.size_cancel) {
            functionAreaLayout.setVisibility(View.GONE);
            functionButtonLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
        } else if(id == R.id.size_item_custom) {
            // Removes the sticker first, which marks it pending, then opens a dialog with width
            // and height prefilled from the border labels. The labels must end in "px": "295px"
            // becomes "295".
            removeCurrentSticker();
            View customSizeView = View.inflate(IdPhotoActivity.this, R.layout.dialog_custom_size, null);
            final EditText widthText = customSizeView.findViewById(R.id.width_text);
            final EditText heightText = customSizeView.findViewById(R.id.height_text);
            final TextView cancel = customSizeView.findViewById(R.id.cancel);
            final TextView adjust = customSizeView.findViewById(R.id.adjust);

            final Dialog exitDialog = new Dialog(IdPhotoActivity.this);
            exitDialog.setContentView(customSizeView);
            Window exitDialogWindow = exitDialog.getWindow();
            exitDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // Finds the platform title divider by its resource name and makes it transparent when
            // the dialog has one.
            View noTitleView = exitDialog.findViewById(
                    getResources().getIdentifier("android:id/titleDivider", null, null));
            if(noTitleView != null){
                noTitleView.setBackgroundColor(Color.TRANSPARENT);
            }

            widthText.setText(borderLengthView.getBottomText()
                    .substring(0, borderLengthView.getBottomText().lastIndexOf("px")));
            heightText.setText(borderLengthView.getLeftText()
                    .substring(0, borderLengthView.getLeftText().lastIndexOf("px")));

            // Both listeners get the dialog; the adjust listener also gets the two fields to read
            // the entered size from.
            cancel.setOnClickListener(new CustomSizeCancelListener(this, exitDialog));
            adjust.setOnClickListener(new CustomSizeAdjustListener(this, exitDialog, widthText, heightText));

            try {
                // The window attributes are set after show: a width of 305 dp, wrapped height and
                // vertical centring. Back still cancels the dialog, but touches outside it do not.
                exitDialog.show();
                WindowManager.LayoutParams dialogParams = exitDialog.getWindow().getAttributes();
                dialogParams.width = Math.round(DimenUtils.dp2px(305));
                dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogParams.gravity = Gravity.CENTER_VERTICAL;
                exitDialog.setCancelable(true);
                exitDialog.setCanceledOnTouchOutside(false);
                exitDialogWindow.setAttributes(dialogParams);
            } catch (Exception e){}
            // The custom item is marked selected as soon as the dialog opens, whether or not a
            // size is confirmed later.
            selectSize(sizeItemCustom);
        } else if(id == R.id.size_item_1) {
            // Every preset handler follows the same order: remove the sticker, resize the photo
            // container, make the border frame 36 dp larger each way, rewrite the labels, reset
            // the crop rect and person view to the new size, mark the item selected, then restore
            // the sticker if one was removed.
            removeCurrentSticker();
            // photo size
            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(364);
            photoViewLayout.setLayoutParams(photoParams);
            // result frame size
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(400);
            borderLengthView.setLayoutParams(frameParams);
            // result text
            borderLengthView.setLeftText(413 + "px");
            borderLengthView.setTopText(25 +  "mm");
            borderLengthView.setRightText(35 +  "mm");
            borderLengthView.setBottomText(295 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();
            // crop rect
            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem1);
            // Adds the sticker back only if removeCurrentSticker above actually removed one.
            addWearSticker();
        } else if(id == R.id.size_item_2) {
            // 260x378 dp container in a 296x414 dp frame, with labels of 260 px wide and 378 px
            // high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(378);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(414);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(378 + "px");
            borderLengthView.setTopText(22 +  "mm");
            borderLengthView.setRightText(32 +  "mm");
            borderLengthView.setBottomText(260 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem2);
            addWearSticker();
        } else if(id == R.id.size_item_3) {
            // Same container and frame as the second preset. Only the labels differ: 390 px wide
            // and 567 px high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(378);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(414);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(567 + "px");
            borderLengthView.setTopText(33 +  "mm");
            borderLengthView.setRightText(48 +  "mm");
            borderLengthView.setBottomText(390 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem3);
            addWearSticker();
        } else if(id == R.id.size_item_4) {
            // 260x365 dp container in a 296x401 dp frame, saved as 413 px wide and 579 px high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(365);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(401);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(579 + "px");
            borderLengthView.setTopText(35 +  "mm");
            borderLengthView.setRightText(49 +  "mm");
            borderLengthView.setBottomText(413 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem4);
            addWearSticker();
        } else if(id == R.id.size_item_5) {
            // 260x335 dp container in a 296x371 dp frame, saved as 413 px wide and 532 px high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(335);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(371);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(532 + "px");
            borderLengthView.setTopText(35 +  "mm");
            borderLengthView.setRightText(45 +  "mm");
            borderLengthView.setBottomText(413 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem5);
            addWearSticker();
        } else if(id == R.id.size_item_6) {
            // 260x394 dp container in a 296x430 dp frame, saved as 413 px wide and 626 px high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(394);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(430);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(626 + "px");
            borderLengthView.setTopText(35 +  "mm");
            borderLengthView.setRightText(53 +  "mm");
            borderLengthView.setBottomText(413 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem6);
            addWearSticker();
        } else if(id == R.id.size_item_7) {
            // 260x397 dp container in a 296x433 dp frame, saved as 650 px wide and 992 px high.
            removeCurrentSticker();

            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoViewLayout.getLayoutParams();
            photoParams.width = DimenUtils.dp2px(260);
            photoParams.height = DimenUtils.dp2px(397);
            photoViewLayout.setLayoutParams(photoParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) borderLengthView.getLayoutParams();
            frameParams.width = DimenUtils.dp2px(296);
            frameParams.height = DimenUtils.dp2px(433);
            borderLengthView.setLayoutParams(frameParams);

            borderLengthView.setLeftText(992 + "px");
            borderLengthView.setTopText(55 +  "mm");
            borderLengthView.setRightText(84 +  "mm");
            borderLengthView.setBottomText(650 +  "px");
            borderLengthView.requestLayout();
            borderLengthView.postInvalidate();

            cropRect.set(0, 0, photoParams.width, photoParams.height);
            photoPersonView.setCropRect(cropRect);
            photoPersonView.setBitmap(resultBitmap);
            photoPersonView.refresh();

            selectSize(sizeItem7);
            addWearSticker();
        }
    }

    /**
     * Resets all seven swatches to their plain images, then gives only the matching one, compared
     * by reference, its selected image. A view that matches none leaves every swatch plain.
     */
    public final void selectColor(View iv) {
        colorItem1.setImageResource(R.drawable.ic_color_1);
        colorItem2.setImageResource(R.drawable.ic_color_2);
        colorItem3.setImageResource(R.drawable.ic_color_3);
        colorItem4.setImageResource(R.drawable.ic_color_4);
        colorItem5.setImageResource(R.drawable.ic_color_5);
        colorItem6.setImageResource(R.drawable.ic_color_6);
        colorItem7.setImageResource(R.drawable.ic_color_7);
        if(colorItem1 == iv) {
            colorItem1.setImageResource(R.drawable.ic_color_1_selected);
        } else if(colorItem2 == iv) {
            colorItem2.setImageResource(R.drawable.ic_color_2_selected);
        } else if(colorItem3 == iv) {
            colorItem3.setImageResource(R.drawable.ic_color_3_selected);
        }  else if(colorItem4 == iv) {
            colorItem4.setImageResource(R.drawable.ic_color_4_selected);
        } else if(colorItem5 == iv) {
            colorItem5.setImageResource(R.drawable.ic_color_5_selected);
        } else if(colorItem6 == iv) {
            colorItem6.setImageResource(R.drawable.ic_color_6_selected);
        } else if(colorItem7 == iv) {
            colorItem7.setImageResource(R.drawable.ic_color_7_selected);
        }
    }

    /**
     * Same pattern for the custom item and the seven presets: all eight are reset, then the one
     * matching by reference is highlighted.
     */
    public final void selectSize(View iv) {
        sizeItemCustom.setImageResource(R.drawable.ic_size_custom);
        sizeItem1.setImageResource(R.drawable.ic_size_1);
        sizeItem2.setImageResource(R.drawable.ic_size_2);
        sizeItem3.setImageResource(R.drawable.ic_size_3);
        sizeItem4.setImageResource(R.drawable.ic_size_4);
        sizeItem5.setImageResource(R.drawable.ic_size_5);
        sizeItem6.setImageResource(R.drawable.ic_size_6);
        sizeItem7.setImageResource(R.drawable.ic_size_7);
        if(sizeItemCustom == iv) {
            sizeItemCustom.setImageResource(R.drawable.ic_size_custom_selected);
        } else if(sizeItem1 == iv) {
            sizeItem1.setImageResource(R.drawable.ic_size_1_selected);
        } else if(sizeItem2 == iv) {
            sizeItem2.setImageResource(R.drawable.ic_size_2_selected);
        } else if(sizeItem3 == iv) {
            sizeItem3.setImageResource(R.drawable.ic_size_3_selected);
        } else if(sizeItem4 == iv) {
            sizeItem4.setImageResource(R.drawable.ic_size_4_selected);
        } else if(sizeItem5 == iv) {
            sizeItem5.setImageResource(R.drawable.ic_size_5_selected);
        } else if(sizeItem6 == iv){
            sizeItem6.setImageResource(R.drawable.ic_size_6_selected);
        } else if(sizeItem7 == iv){
            sizeItem7.setImageResource(R.drawable.ic_size_7_selected);
        }
    }

    /**
     * wearPending is set only when a sticker was really removed. So a size change restores a
     * sticker only if one was showing, and never creates one the user had not chosen.
     */
    public final void removeCurrentSticker() {
        if(stickerView.getCurrentSticker() != null) {
            stickerView.removeCurrentSticker();
            wearPending = true;
        }
    }

    /**
     * Called from the save callbacks after saveOption is set. It hides the sticker border and
     * icons, renders the photo container into a bitmap, and hands that bitmap to a new SaveTask.
     */
    public void exportPhoto() {
        stickerView.setShowIcons(false);
        stickerView.setShowBorder(false);
        final IdphotoPersonView zoomView = photoPersonView;
        // The person view is flagged as saving, then nudged one pixel and back with an invalidate
        // each time. The net matrix is unchanged, but the view is asked to redraw before the
        // snapshot.
        zoomView.saving = true;
        zoomView.matrix.postTranslate(1, 1);
        zoomView.invalidate();
        zoomView.matrix.postTranslate(-1, -1);
        zoomView.invalidate();

        // Takes the snapshot from the drawing cache. It is copied with createBitmap before caching
        // is turned off, so the saved pixels do not depend on the cache.
        photoViewLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        photoViewLayout.setDrawingCacheEnabled(true);
        final Bitmap saveBitmap = Bitmap.createBitmap(photoViewLayout.getDrawingCache());
        photoViewLayout.setDrawingCacheEnabled(false);

        // Any save still running is cancelled before a new one starts, so two tasks do not write
        // scaledBitmap and outputPath at the same time.
        if(saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveTask();
        saveTask.execute(new Bitmap[]{saveBitmap});
    }

    /**
     * Scales the exported snapshot to the chosen output size and writes it as PNG or JPG. It
     * returns a Boolean and reports the result through SaveResultRunnable.
     */
    public final class SaveTask extends AsyncTask {
        public Dialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The loading dialog is tied to the photo container. A failure to show it is ignored,
            // and the save still goes ahead.
            progressDialog = new LoadingDialog(IdPhotoActivity.this);
            ((LoadingDialog) progressDialog).setTargetView(photoViewLayout);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            Boolean result = false;

            if (TextUtils.isEmpty(outputPath)) {
                result = false;
            } else if(saveOption == null) {
                result = false;
            } else if(saveOption.photoInfo == null){
                result = false;
            } else if(((Bitmap[])params)[0] == null){
                result = false;
            } else {
                SaveSize photoInfoBean = saveOption.photoInfo;
                int targetOutputWidth = photoInfoBean.width;
                int targetOutputHeight = photoInfoBean.height;
                // A zero width or height in the chosen SaveSize means use the original image size
                // measured in SegmentTask. That size is rotated upright, or the cutout size if the
                // measurement failed.
                if(targetOutputWidth == 0 || targetOutputHeight == 0) {
                    targetOutputWidth = imageWidth;
                    targetOutputHeight = imageHeight;
                }
                // The snapshot size is the on-screen container size in pixels, not the target
                // size.
                int bitmapWidth = ((Bitmap[])params)[0].getWidth();
                int bitmapHeight = ((Bitmap[])params)[0].getHeight();;

                try {
                    // ratio is width over height. For example, a 520x728 snapshot gives about
                    // 0.714, so a 295 px target width becomes round(295 / 0.714) = 413 px high.
                    float ratio = 1.0f * bitmapWidth / bitmapHeight * 1.0f;
                    // Any quality other than "Middle" or "Normal" stretches the snapshot to
                    // exactly the target width and height. Those two keep the snapshot's aspect
                    // ratio and use only the target width.
                    if(!photoInfoBean.quality.equals("Middle") && !photoInfoBean.quality.equals("Normal")) {
                        scaledBitmap = Bitmap.createScaledBitmap(((Bitmap[])params)[0],
                                targetOutputWidth, targetOutputHeight, true);
                    } else if(ratio > 1.0f) {
                        // w > h
                        scaledBitmap = Bitmap.createScaledBitmap(((Bitmap[])params)[0],
                                targetOutputWidth, Math.round(targetOutputWidth / ratio), true);
                    } else if(ratio == 1.0f) {
                        // w == h
                        scaledBitmap = Bitmap.createScaledBitmap(((Bitmap[])params)[0],
                                targetOutputWidth, targetOutputWidth, true);
                    } else {
                        // w < h
                        scaledBitmap = Bitmap.createScaledBitmap(((Bitmap[])params)[0],
                                targetOutputWidth, Math.round(targetOutputWidth / ratio), true);
                    }
                } catch (Exception e) {
                    result = false;

                    // A scaling failure returns false before anything is written, so no file is
                    // created.
                    return result;
                } catch (OutOfMemoryError o) {
                    result = false;

                    return result;
                }

                try {
                    // On Q and later the bitmap is handed to AppUtils with only a file name and a
                    // DCIM subfolder name. outputPath is rebuilt to describe that location, with a
                    // fresh timestamp that can differ from the one set in onClick.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imageFormat = saveOption.format;

                        if (".png".equals(imageFormat)) {
                            // save png
                            if (AppState.useCameraFolder()) {
                                String saveFileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +
                                        File.separator + "Camera" + File.separator + saveFileName).getPath();
                                result = AppUtils.savePngToAlbum(IdPhotoActivity.this, scaledBitmap, saveFileName, "Camera");
                            } else {
                                String saveFileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +
                                        File.separator + "cool cutout" + File.separator + saveFileName).getPath();
                                result = AppUtils.savePngToAlbum(IdPhotoActivity.this, scaledBitmap, saveFileName, "cool cutout");
                            }
                        } else if (".jpg".equals(imageFormat)) {
                            // save jpg
                            if (AppState.useCameraFolder()) {
                                String saveFileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +
                                        File.separator + "Camera" + File.separator + saveFileName).getPath();
                                result = AppUtils.saveJpgToAlbum(IdPhotoActivity.this, scaledBitmap, saveFileName, "Camera");
                            } else {
                                String saveFileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +
                                        File.separator + "cool cutout" + File.separator + saveFileName).getPath();
                                result = AppUtils.saveJpgToAlbum(IdPhotoActivity.this, scaledBitmap, saveFileName, "cool cutout");
                            }
                        } else {
                            // A format other than ".png" or ".jpg" is reported as a failed save.
                            result = false;
                        }
                    } else {
                        // Below Q the file is written straight to outputPath. For PNG every ".jpg"
                        // in the path becomes ".png", so IMG_x.jpg turns into IMG_x.png.
                        String imageFormat = saveOption.format;

                        if (scaledBitmap != null) {
                            if (".png".equals(imageFormat)) {
                                outputPath = outputPath.replace(".jpg", ".png");
                                result = BitmapUtils.savePng(scaledBitmap, outputPath);
                            } else if (".jpg".equals(imageFormat)) {
                                result = BitmapUtils.saveJpg(scaledBitmap, outputPath);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                } catch (Exception e){
                    result= false;
                }
            }

            return result;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onCancelled(Object result) {
            super.onCancelled((Boolean) result);

            try {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPostExecute(Object result) {
            final Boolean resultBoolean = (Boolean) result;

            super.onPostExecute(resultBoolean);

            new Handler().postDelayed(new SaveResultRunnable(this, resultBoolean), 300);
        }
    }

    /**
     * Saves without asking when the user has turned the dialog off. It reads the stored quality
     * and format, with "Original" and ".jpg" as defaults, builds the same size list as
     * saveWithDialog, and clicks the dialog's save control itself when that control exists.
     */
    public final void saveWithDefaults() {
        String qulityString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getString("idphoto_save_quality_without_show_save_dialog", "Original");

        String formatString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getString("idphoto_save_format_without_show_save_dialog", ".jpg");

        if(qulityString == null || formatString == null) {
            saveWithDialog();
        } else {
            ArrayList<SaveSize> infoList = null;

            // The size list is built from the border labels, for example 295 by 413 for the first
            // preset. If parsing fails, the default list from the source path and the measured
            // image size is used instead.
            try {
                int width = Integer.valueOf(borderLengthView.getBottomText()
                        .substring(0, borderLengthView.getBottomText().lastIndexOf("px")));
                int hight = Integer.valueOf(borderLengthView.getLeftText()
                        .substring(0, borderLengthView.getLeftText().lastIndexOf("px")));

                infoList = SaveFormatUtils.getSizeList(getResources(), width, hight);
            } catch (Exception e){
                infoList = SaveFormatUtils.getDefaultSizeList(this, getResources(), inputPath, imageWidth, imageHeight);
            }

            SaveDialog saveDialog = new SaveDialog(IdPhotoActivity.this,
                    qulityString, formatString, outputPath, infoList,
                    new SaveCallback() {

                        @Override
                        public void onError() {
                            try {
                                ToastUtils.makeText(IdPhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();;
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onSave(CutoutInfo cutoutInfoBean, boolean flag) {
                            // A false flag stores the no-dialog preference plus the chosen quality
                            // and format, so later taps on save go through saveWithDefaults with
                            // these values.
                            if(!flag) {
                                PreferenceManager.getDefaultSharedPreferences(
                                        getApplicationContext()).edit().putBoolean(
                                        "idphoto_save_dialog_need_show", false).apply();

                                String quality = SaveFormatUtils.getQuality(cutoutInfoBean);

                                PreferenceManager.getDefaultSharedPreferences(
                                        getApplicationContext()).edit().putString
                                        ("idphoto_save_quality_without_show_save_dialog",
                                                quality).apply();

                                PreferenceManager.getDefaultSharedPreferences(
                                        getApplicationContext()).edit().putString
                                        ("idphoto_save_format_without_show_save_dialog",
                                                cutoutInfoBean.format).apply();
                            }

                            // saveOption must be set before exportPhoto, because the SaveTask it
                            // starts reads saveOption on the background thread.
                            saveOption = cutoutInfoBean;
                            exportPhoto();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            // With a save control present, a click is simulated so the dialog's own save path
            // calls onSave without the user seeing the dialog. Otherwise the dialog is shown
            // normally.
            TextView saveView = saveDialog.saveView;
            if(saveView != null) {
                saveView.performClick();
            } else{
                saveDialog.showDialog();
            }

            return;
        }
    }

    /**
     * Always shows the save dialog, starting from "Original" quality and ".png" format, with the
     * size list built from the border labels or the default list if they cannot be parsed.
     */
    public final void saveWithDialog() {
        ArrayList<SaveSize> infoList = null;

        try {
            int width = Integer.valueOf(borderLengthView.getBottomText()
                    .substring(0, borderLengthView.getBottomText().lastIndexOf("px")));
            int hight = Integer.valueOf(borderLengthView.getLeftText()
                    .substring(0, borderLengthView.getLeftText().lastIndexOf("px")));

            infoList = SaveFormatUtils.getSizeList(getResources(), width, hight);
        } catch (Exception e){
            infoList = SaveFormatUtils.getDefaultSizeList(this, getResources(), inputPath, imageWidth, imageHeight);
        }

        SaveDialog saveDialog = new SaveDialog(IdPhotoActivity.this,
                "Original", ".png", outputPath, infoList,
                new SaveCallback() {

                    @Override
                    public void onError() {
                        try {
                            ToastUtils.makeText(IdPhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onSave(CutoutInfo cutoutInfoBean, boolean flag) {
                        // Same handling as in saveWithDefaults: a false flag turns off the dialog
                        // for later saves and stores the chosen quality and format.
                        if(!flag) {
                            PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext()).edit().putBoolean(
                                    "idphoto_save_dialog_need_show", false).apply();

                            String quality = SaveFormatUtils.getQuality(cutoutInfoBean);

                            PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext()).edit().putString
                                    ("idphoto_save_quality_without_show_save_dialog",
                                            quality).apply();

                            PreferenceManager.getDefaultSharedPreferences(
                                    getApplicationContext()).edit().putString
                                    ("idphoto_save_format_without_show_save_dialog",
                                            cutoutInfoBean.format).apply();
                        }

                        saveOption = cutoutInfoBean;
                        exportPhoto();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        saveDialog.showDialog();
    }

    /**
     * Closes this screen with the exit animation when a "receiver_finish" broadcast arrives. Other
     * actions and null intents are ignored.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    /**
     * Adds the selected wear sticker back 200 ms after a size change, and only if the change
     * removed one. wearPending is cleared first, so each removal leads to at most one restore.
     */
    public final void addWearSticker() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(wearPending) {
                    wearPending = false;

                    Bitmap wearBitmap = null;
                    switch (selectedWear) {
                        case 0:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_1);
                            break;
                        case 1:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_2);
                            break;
                        case 2:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_3);
                            break;
                        case 3:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_4);
                            break;
                        case 4:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_5);
                            break;
                        case 5:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_wear_6);
                            break;
                        case 6:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_1);
                            break;
                        case 7:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_2);
                            break;
                        case 8:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_3);
                            break;
                        case 9:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_4);
                            break;
                        case 10:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_5);
                            break;
                        case 11:
                            wearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.women_wear_6);
                            break;
                    }

                    // Same placement as a first pick in the adapter: doubled around its centre,
                    // then moved down by twice its height.
                    Drawable drawable = new BitmapDrawable(Bitmap.createBitmap(wearBitmap));

                    stickerView.removeCurrentSticker();

                    DrawableSticker drawableSticker = new DrawableSticker(drawable);
                    float scaleFactor = 2;
                    Matrix matrix = new Matrix();

                    matrix.postScale(scaleFactor, scaleFactor, drawableSticker.getWidth() / 2,
                            drawableSticker.getHeight() / 2);

                    matrix.postTranslate(0, drawableSticker.getHeight()*2);

                    drawableSticker.matrix.set(matrix);
                    stickerView.addSticker(drawableSticker, 1);

                    // to draw edge and icon
                    stickerView.setShowIcons(true);
                    stickerView.setShowBorder(true);
                }
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            String cutoutPath = getFilesDir().getAbsolutePath() + File.separator
                    + "cutout_temp.png";
            if(FileUtils2.exists(cutoutPath)) {
                resultBitmap = BitmapFactory.decodeFile(cutoutPath);

                photoPersonView.setCropRect(cropRect);
                photoPersonView.setBitmap(resultBitmap);
                photoPersonView.refresh();

                CutOutEditActivity.photoBitmap = Bitmap.createBitmap(cutoutBitmap);
                CutOutEditActivity.previewBitmap = Bitmap.createBitmap(resultBitmap);

                // Deleting the file means each edit is loaded only once. If an earlier step
                // throws, the catch skips the delete, and the file is tried again on the next
                // resume.
                FileUtils2.delete(cutoutPath);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(colorLayout.getVisibility() == View.VISIBLE) {
                colorCancel.performClick();
            } else if(wearLayout.getVisibility() == View.VISIBLE) {
                wearCancel.performClick();
            } else if(sizeLayout.getVisibility() == View.VISIBLE) {
                sizeCancel.performClick();
            } else {
                if(AppState.loadError || AppState.fromBeauty) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the leave-or-stay dialog. Cancel only closes it; exit closes it and finishes the
     * activity with the exit animation.
     */
    public void showExitDialog() {
        View customExitDialogView = View.inflate(this, R.layout.dialog_exit, null);
        final TextView message = customExitDialogView.findViewById(R.id.exit_msg);
        final TextView cancel = customExitDialogView.findViewById(R.id.cancel);
        final TextView exit = customExitDialogView.findViewById(R.id.exit);

        message.setText(R.string.exit_or_save);

        final Dialog exitDialog = new Dialog(this);
        exitDialog.setContentView(customExitDialogView);
        Window exitDialogWindow = exitDialog.getWindow();
        exitDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        View noTitleView = exitDialog.findViewById(
                this.getResources().getIdentifier("android:id/titleDivider", null, null));
        if(noTitleView != null){
            noTitleView.setBackgroundColor(Color.TRANSPARENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        try {
            // The dialog is shown before its window attributes are set. It uses the same 305 dp
            // width and the same cancel rules as the custom size dialog, and any error while
            // showing is ignored.
            exitDialog.show();
            WindowManager.LayoutParams dialogParams = exitDialog.getWindow().getAttributes();
            dialogParams.width = Math.round(DimenUtils.dp2px(305));
            dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogParams.gravity = Gravity.CENTER_VERTICAL;
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialogWindow.setAttributes(dialogParams);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
