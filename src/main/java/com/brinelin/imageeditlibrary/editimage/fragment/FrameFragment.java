/*
 * Runs a frame-editing mode over the activity's main photo. prepareFrameEditing hides non-empty
 * sticker panels, draws the photo into a canvas the width of the image view and the screen height
 * minus 200dp, crops it to the drawn area, and hands it to the activity's frame panel. Two tabs
 * switch one RecyclerView between a texture list and a shape list; the shape tab downloads its
 * resources first if needed. The seek bar sets frame opacity, and ApplyFrameTask scales the framed
 * result back to photo size before resetEditState undoes the mode. editActivity must be set before
 * onActivityCreated runs, and prepareFrameEditing must assign frameView before either tab is
 * clicked.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.FrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.TextureAdapter;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

import app.base.common.AppUtils;
import app.base.common.util.DimenUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.state.AppState;
import app.bitmap.util.BitmapUtils;
import lib.editor.core.module.frame.ShapeDownloadCallback;
import lib.editor.core.module.resource.shape.ShapeResourceUtils;
import lib.editor.core.module.task.BaseDownloadTask;

public class FrameFragment extends BaseEditFragment implements View.OnClickListener {
    public EditImageActivity editActivity;
    public View rootView;//主View

    public FrameView frameView;
    public FrameAdapter frameAdapter;
    public TextureAdapter textureAdapter;

    public LinearLayout seekBarLayout;
    public FrameLayout seekBarTouchLayout;
    public SeekBar seekBar;
    public TextView seekBarText;

    public TextView colorTabText;
    public TextView simpleTabText;
    public RecyclerView recyclerView;
    public SpeedLinearLayoutManager layoutManager;
    public RotateLoading loadingView;
    public ImageView downloadIcon;
    public FrameLayout colorTabLayout;
    public FrameLayout simpleTabLayout;
    public ApplyFrameTask downloadTask;

    /**
     * Selection of the shape list, saved when switching to the texture tab and restored when
     * switching back.
     */
    public int frameIndex;
    /**
     * Selection of the texture list, saved and restored the same way as frameIndex when the tabs
     * swap.
     */
    public int textureIndex;
    /**
     * Area, in the w by h canvas of prepareFrameEditing, where the photo was drawn; it is also the
     * crop rectangle for the frame view's bitmap.
     */
    public RectF shapeRect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only once and then reused, so repeated calls return the same View
        // with its listeners still attached.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is one try block, so an exception at any step ends setup there and leaves the
        // later fields null.
        try {
            seekBarLayout = rootView.findViewById(R.id.frame_seekbar_layout);
            seekBarTouchLayout = rootView.findViewById(R.id.frame_seekbar_touch_layout);
            seekBarText = editActivity.frameAlphaText;
            seekBar = rootView.findViewById(R.id.frame_seekbar);
            colorTabLayout = rootView.findViewById(R.id.frame_color);
            simpleTabLayout = rootView.findViewById(R.id.frame_simple);
            colorTabText = rootView.findViewById(R.id.frame_color_text);
            simpleTabText = rootView.findViewById(R.id.frame_simple_text);
            loadingView = rootView.findViewById(R.id.loading_simple);
            downloadIcon = rootView.findViewById(R.id.download_simple);
            colorTabLayout.setOnClickListener(this);
            simpleTabLayout.setOnClickListener(this);
            recyclerView = rootView.findViewById(R.id.frame_list);
            // One layout manager serves both adapters; each tab switch sets it on the list again.
            layoutManager = new SpeedLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            if (ShapeResourceUtils.isDownloaded(getContext().getApplicationContext())) {
                downloadIcon.setVisibility(View.GONE);//如果下载过就隐藏
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (seekBarText != null) {
                            seekBarText.setText(String.valueOf(progress));
                        }
                        // Maps progress 0 to 100 onto alpha 0 to 255; for example 50 gives 50 *
                        // 255 * 0.01 = 127.5, truncated to 127. Only user drags reach this path,
                        // so setProgress calls leave the alpha unchanged.
                        int opacity = (int) (progress * 255 * 0.01F);
                        frameView.setFrameAlpha(opacity);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (seekBarText != null) {
                        seekBarText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBarText != null) {
                        seekBarText.setVisibility(View.GONE);
                    }
                }
            });
            //扩大seekbar响应区域
            seekBarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The hit rect is in the seek bar's parent coordinates and is used to turn a
                    // touch anywhere on the larger layout into a touch on the bar.
                    Rect rect = new Rect();
                    seekBar.getHitRect(rect);
                    int top = rect.top;

                    // Fixed at the bar's vertical middle (integer half of its height plus top), so
                    // a touch above or below the bar still lands on it.
                    float pos = rect.height() / 2 + top;
                    float touchX = event.getX() - rect.left;

                    // Clamps x to the bar's width; with left 40 and width 600, a touch at 20
                    // becomes 0 and one at 700 becomes 600.
                    if (touchX < 0) {
                        touchX = 0;
                    } else if (touchX > rect.width()) {
                        touchX = rect.width();
                    }
                    MotionEvent currentEvent = MotionEvent.obtain(
                            event.getDownTime(), event.getEventTime(),
                            event.getAction(),
                            touchX, pos, event.getMetaState());

                    boolean handled = seekBar.onTouchEvent(currentEvent);
                    // The event was obtained just for this dispatch, so it is recycled right after
                    // the seek bar handles it.
                    currentEvent.recycle();
                    return handled;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frame_color) {
            try {
                //保存选中的放入值
                if (frameAdapter != null) frameIndex = frameAdapter.selectedPosition;
                if (textureAdapter == null) {
                    textureAdapter = new TextureAdapter(this);
                }
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(textureAdapter);
                // Requires frameView, which prepareFrameEditing assigns.
                frameView.setCategory(FrameHelper.CATEGORY_TEXTURE);
                applyFrameIndex(textureIndex);
                editActivity.commitButton.setVisibility(View.VISIBLE);
                if (seekBarLayout != null) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                colorTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
                simpleTabText.setBackgroundResource(R.drawable.item_tab_bg);
                recyclerView.scrollToPosition(textureIndex);
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.frame_simple) {
            // There are three cases: resources already present show the shape list; with no
            // network only a toast is shown; otherwise a download starts unless the loading view
            // is already running.
            if (ShapeResourceUtils.isDownloaded(getContext().getApplicationContext())) {
                //已下载则直接展示
                showShapeFrames();
            } else if (!AppState.isConnected(getContext().getApplicationContext())) {
                if (getActivity() != null) {
                    try {//如果没有下载且网络不佳
                        ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            } else if (!loadingView.isStart()) {
                //其他就启用下载
                final long[] downloadId = new long[2];
                ShapeDownloadCallback downloadCallback = new ShapeDownloadCallback(this, downloadId);

                BitmapUtils.downloadFile(getContext().getApplicationContext(),
                        ShapeResourceUtils.downloadUrls[0],
                        ShapeResourceUtils.getLocalDir(getContext().getApplicationContext()),
                        "ShapeFrame.zip",
                        ShapeResourceUtils.checksums[0],
                        downloadCallback,
                        getActivity());
            }
        }
    }

    /**
     * Mirror of the texture-tab branch in onClick: saves the texture selection, shows the lazily
     * created shape adapter, sets the shape category, reapplies frameIndex and marks the shape tab
     * selected.
     */
    public final void showShapeFrames() {
        try {
            if (textureAdapter != null) textureIndex = textureAdapter.selectedPosition;
            if (frameAdapter == null) {
                frameAdapter = new FrameAdapter(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(frameAdapter);
            frameView.setCategory(FrameHelper.CATEGORY_SHAPE);
            applyFrameIndex(frameIndex);
            editActivity.commitButton.setVisibility(View.VISIBLE);
            if (seekBarLayout != null)
                seekBarLayout.setVisibility(View.VISIBLE);
            colorTabText.setBackgroundResource(R.drawable.item_tab_bg);
            simpleTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
            recyclerView.scrollToPosition(frameIndex);
        } catch (Exception e) {
        }
    }

    /**
     * 切换边框
     */
    public void applyFrameIndex(int index) {
        // Scrolls the list to the chosen item, then applies that frame and re-enables touch on the
        // frame view, which prepareFrameEditing turned off.
        AppUtils.scrollRecyclerTo(recyclerView, index);
        if (frameView != null) {
            frameView.setOptimizationFrame(index);
            frameView.setIsCanTouchAble(true);
        }
    }

    /**
     * Applies the framed picture: the frame view's bitmap is at the size the image has on screen,
     * so it is scaled back by the image view's matrix to the photo's own size.
     */
    public final class ApplyFrameTask extends BaseDownloadTask {
        /**
         * Image view matrix whose horizontal scale converts on-screen size back to photo size; if
         * it is not set, scale stays 1 and the size is unchanged.
         */
        public Matrix matrix;

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            // A null or recycled input yields null, which onPostExecute reports as an error.
            Bitmap framed = params[0];
            if (framed == null || framed.isRecycled()) return null;
            float scale = 1f;
            if (matrix != null) {
                float[] values = new float[9];
                matrix.getValues(values);
                // Only a positive horizontal scale is used, and it also serves for the height;
                // with scale 0.5 a 1080x1440 framed bitmap becomes 2160x2880.
                if (values[Matrix.MSCALE_X] > 0) scale = values[Matrix.MSCALE_X];
            }
            // Each dimension is rounded and kept at least 1, as createScaledBitmap rejects zero
            // sizes.
            return Bitmap.createScaledBitmap(framed, Math.max(1, Math.round(framed.getWidth() / scale)), Math.max(1, Math.round(framed.getHeight() / scale)), true);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // The edit state is reset whether the result replaced the main bitmap or the error
            // toast was shown.
            if (result != null) {
                editActivity.replaceBitmap(result);
            } else if (getActivity() != null) {
                ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
            resetEditState();
        }
    }

    /**
     * 启动边框编辑模式
     */
    public void prepareFrameEditing() {

        // Only panels holding stickers are hidden; resetEditState shows the same panels again on
        // the same condition.
        try {//关闭显示List
            if (editActivity.stickerPanel != null) {
                if (editActivity.stickerPanel.getBank().size() > 0) {
                    editActivity.stickerPanel.setVisibility(View.GONE);
                }
            }
            if (editActivity.textStickerPanel != null) {
                if (editActivity.textStickerPanel.getChildCount() > 0) {
                    editActivity.textStickerPanel.setVisibility(View.GONE);
                }
            }
            if (editActivity.tagStickerPanel != null) {
                if (editActivity.tagStickerPanel.getChildCount() > 0) {
                    editActivity.tagStickerPanel.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }
        // The frame view is the activity's own panel, so this fragment and the activity share one
        // object.
        frameView = editActivity.framePanel;
        // Mode 8 marks frame editing; resetEditState sets it back to 0.
        editActivity.currentMode = 8;
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.mainImage.setVisibility(View.GONE);

        editActivity.frameFragment.frameView.setVisibility(View.VISIBLE);

        Bitmap bitmap = editActivity.mainBitmap;
        // The width comes from the image view's last layout, so it must be positive or
        // createBitmap below throws.
        int w = editActivity.mainImage.getWidth();
        Display display = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Height is the full screen height less 200dp, the space left above the bottom controls.
        int h = dm.heightPixels - DimenUtils.toPixels(200.0F);
        if (bitmap != null) {
            Bitmap stickerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            float widthOrg = bitmap.getWidth();
            float heightOrg = bitmap.getHeight();
            Canvas canvas = new Canvas(stickerBitmap);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            //找出最长边视情况缩放图片,使得能够在裁剪框完整显示，宽或者高度最长边必定等于宽或者高，
            // 如果最长边小于长宽，根据那条边进行填充，如果大于，直接缩放，多余的最长边部分剪裁掉
            if (heightOrg > widthOrg) {
                // Portrait case: newWidth is the width the photo would have at full canvas height.
                // For a 1000x2000 photo with w 1080 and h 1800, newWidth is 900, which fits, so
                // the rect is (90, 0, 990, 1800).
                float hwSource = heightOrg * 1.0f / widthOrg * 1.0f;
                int newWidth = Math.round(h * 1.0f / hwSource);
                float ratio;
                // When full height would be too wide, the photo is fitted to the width instead.
                // For a 1000x1200 photo with w 1080, the ratio is 1.08 and newHeight is 1296,
                // centred at top 252. Both branches below build the same rect.
                if (newWidth > w) {//x方向填满并剪裁裁剪框
                    ratio = w * 1.0f / widthOrg * 1.0F;//原图和imageView的缩放比
                    if (h > heightOrg) {//如果高度小和屏幕高度开始缩放，再行填充
                        float newHeight = heightOrg * ratio;
                        shapeRect = new RectF(0, (h - newHeight) / 2, w, (h - newHeight) / 2 + newHeight);
                    } else {
                        float newHeight = heightOrg * ratio;
                        shapeRect = new RectF(0, (h - newHeight) / 2, w, (h - newHeight) / 2 + newHeight);
                    }
                } else {//y方向填满并裁剪图片
                    // Integer halving centres the photo horizontally; an odd leftover drops one
                    // pixel on the left.
                    shapeRect = new RectF((w - newWidth) / 2, 0, (w - newWidth) / 2 + newWidth, h);
                }
                canvas.drawBitmap(bitmap, null, shapeRect, paint);
            } else if (heightOrg < widthOrg) {
                float wdivh = widthOrg * 1.0f / heightOrg * 1.0f;
                // Landscape case: the photo fills the width and is centred vertically; 2000x1000
                // with w 1080 and h 1800 gives height 540 at top 630.
                int newHeight = Math.round(w * 1.0f / wdivh);
                shapeRect = new RectF(0, (h - newHeight) / 2, w, (h - newHeight) / 2 + newHeight);
                canvas.drawBitmap(bitmap, null, shapeRect, paint);
            } else {
                // Square case: a w by w area centred vertically, top (1800 - 1080) / 2 = 360 for
                // the sizes above.
                shapeRect = new RectF(0, (h - w) / 2, w, (h - w) / 2 + w);
                canvas.drawBitmap(bitmap, null, shapeRect, paint);
            }

            // Cropping to shapeRect leaves only the drawn photo, without the empty canvas around
            // it.
            bitmap = AppUtils.cropBitmap(stickerBitmap, Math.round(shapeRect.left), Math.round(shapeRect.top),
                    Math.round(shapeRect.width()), Math.round(shapeRect.height()));
        }

        // When mainBitmap is null, the frame view receives null.
        frameView.setBitmap(bitmap);

        editActivity.commitButton.setVisibility(View.GONE);
        editActivity.compareView.setVisibility(View.GONE);

        // Touch stays off until a tab click reaches applyFrameIndex, which turns it on.
        frameView.setIsCanTouchAble(false);
        if (seekBar != null) {
            // Puts the slider back to full; this is not a user change, so the listener leaves the
            // frame alpha as it is.
            seekBar.setProgress(100);
        }
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
        //调整图片区域
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The bottom gallery grows to 147dp for the frame lists; resetEditState returns it to
        // 70dp.
        layoutParams.height = DimenUtils.toPixels(147.0F);
        editActivity.bottomGallery.setLayoutParams(layoutParams);

        // The stored value is one more than the index, and only results above 0 are used: stored 5
        // gives frameIndex 4, while 1 or the default -1 leave frameIndex as it was.
        int index = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("is_need_apply_frame_index", -1) - 1;
        if (index > 0) {//记录需要应用的边框序号
            frameIndex = index;
        }
        boolean showTab = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_need_show_frame_shape_tab", false);
        if (showTab) {//是否显示精选异性边框
            // performClick runs onClick, so the chosen tab sets up the list, category and frame as
            // if the user had tapped it.
            simpleTabLayout.performClick();
        } else {
            colorTabLayout.performClick();
        }

        // After 500 ms, frameIndex is pushed into the shape adapter's selection and the list
        // redrawn; nothing happens if the shape adapter was never created.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (frameAdapter != null) {
                    try {
                        frameAdapter.selectedPosition = frameIndex;
                        frameAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        }, 500);
    }

    /**
     * Undoes prepareFrameEditing: shows non-empty sticker panels again, sets mode 0, hides the
     * frame view, brings back the main image, and resets both list selections and the gallery
     * height.
     */
    public void resetEditState() {//重置View或者说轻量的重建
        try {
            if (editActivity.stickerPanel != null) {
                if (editActivity.stickerPanel.getBank().size() > 0) {
                    editActivity.stickerPanel.setVisibility(View.VISIBLE);
                }
            }
            if (editActivity.textStickerPanel != null) {
                if (editActivity.textStickerPanel.getChildCount() > 0) {
                    editActivity.textStickerPanel.setVisibility(View.VISIBLE);
                }
            }
            if (editActivity.tagStickerPanel != null) {
                if (editActivity.tagStickerPanel.getChildCount() > 0) {
                    editActivity.tagStickerPanel.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // Both the frame view's active index and the gallery position go back to their first item.
        frameView.activeIndex = 0;
        editActivity.currentMode = 0;
        editActivity.bottomGallery.setCurrentItem(0);
        frameView.setVisibility(View.GONE);
        editActivity.compareButton.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");

        // The main image is redrawn only if frame mode hid it, and a recycled bitmap is not set.
        if (editActivity.mainImage.getVisibility() == View.GONE) {
            if (editActivity.mainBitmap != null && !editActivity.mainBitmap.isRecycled()) {
                editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            }
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }

        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
        if (seekBarText != null) {
            seekBarText.setVisibility(View.GONE);
        }

        // Both selections go back to 0, so the next session starts from the first item unless a
        // stored index overrides it.
        if (frameAdapter != null) frameAdapter.selectedPosition = 0;
        if (textureAdapter != null) textureAdapter.selectedPosition = 0;
        //还原bottomPager

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DimenUtils.toPixels(70.0F);
        editActivity.bottomGallery.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The frame view is the activity's panel, so these releases and cleared fields also affect
        // the object the activity still holds.
        if (frameView != null) {
            frameView.recycle(frameView.framePaint);
            frameView.recycle(frameView.borderPaint);
            frameView.recycle(frameView.maskPaint);
            FrameHelper helper = frameView.frameHelper;
            if (helper != null) {
                helper.recycleBitmap(helper.frameBitmap);
                helper.recycleBitmap(helper.maskBitmap);
                helper.recycleBitmap(helper.shapeBitmap);
                helper.recycleBitmap(helper.shadowBitmap);
                helper.recycleBitmap(helper.textureBitmap);
                helper.recycleBitmap(helper.cacheBitmap);
                // The helper is detached only after each of its bitmaps has gone through
                // recycleBitmap.
                frameView.frameHelper = null;

            }
            frameView.contentView = null;

            if (frameView.canvas != null) {
                // The canvas is detached from its bitmap before it is dropped.
                frameView.canvas.setBitmap(null);
                frameView.canvas = null;
            }

            frameView.frameBitmap = null;
            frameView.frameRect = null;
            frameView.borderRect = null;
            frameView.clipRect = null;

            frameView.framePath = null;
            frameView.maskPath = null;
            frameView.shadowPath = null;
            frameView.tempBitmap = null;
            frameView.tempCanvas = null;
            frameView = null;
        }
        if (frameAdapter != null) {
            // Clearing host removes each adapter's reference to this fragment before the adapter
            // is dropped.
            frameAdapter.host = null;
            frameAdapter = null;
        }
        if (textureAdapter != null) {
            textureAdapter.host = null;
            textureAdapter = null;
        }

        if (downloadTask != null) {
            // The running task is cancelled with interruption, and the field is cleared so nothing
            // later reuses it.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the frame view on return, as it may not have drawn while the fragment was
        // paused.
        if (frameView != null) frameView.invalidate();
    }
}
