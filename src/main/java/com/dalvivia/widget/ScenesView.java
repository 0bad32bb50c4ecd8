/*
 * Draws a scene as two bitmaps around its children: the background behind them and the foreground
 * over them, each stretched to the view's width and centered vertically. It starts with the
 * bundled scene 01 and its assets/01.json layout; setScenes swaps in another SceneResult and reset
 * goes back. onMeasure fixes the bands. dispatchDraw scales the layout's target area into them
 * and, when the fragment's view model allows, places the cut-out bitmap there as a sticker.
 * drawCallback must be a FragmentDrawCallback, since it is cast to reach the fragment, and reset
 * needs it set.
 */
package com.dalvivia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorlalin.background.editor.R;
import com.google.gson.Gson;
import com.dalvivia.ui.ScenesFragment;
import com.dalvivia.viewmodel.ScenesViewModel;

import app.scenes.callback.DrawCallback;
import app.scenes.fragment.FragmentDrawCallback;
import app.scenes.model.SceneConfig;
import app.scenes.model.SceneResult;
import app.scenes.util.StreamUtils;
import app.sticker.core.icon.CommitEvent;
import app.sticker.core.icon.DrawableSticker;
import app.sticker.core.icon.FlipEvent;
import app.sticker.core.icon.ScaleEvent;
import app.sticker.core.icon.StickerIcon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ScenesView extends FrameLayout {

  public SceneResult scenes;

  public Paint paint;

  public int backWidth, frontWidth;

  public int scaledBackHeight, scaledFrontHeight;

  public int backTop, backBottom;

  public int frontTop, frontBottom;

  public int viewWidth;

  public DrawCallback drawCallback;

  public Context context;

  public ScenesView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public ScenesView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ScenesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * In a constructor scenes is still null, so the bundled scene is always loaded here.
   */
  public final void init(Context context) {
    paint = new Paint();
    this.context = context;
    if (scenes == null || !scenes.isValid()) {
      loadScenes();
    }
  }

  /**
   * The SceneResult is built in finally, so scenes is replaced even when the asset read fails,
   * with config then left null. Index 0 is the value dispatchDraw compares sceneIndex against.
   */
  public void loadScenes() {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    BitmapFactory.decodeResource(getResources(), R.drawable.creative_back_01, options);
    Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.creative_back_01);
    Bitmap front = BitmapFactory.decodeResource(getResources(), R.drawable.creative_front_01);
    SceneConfig config = null;
    InputStream inputStream = null;
    try {
      inputStream = context.getAssets().open("01.json");
      String json = StreamUtils.readString(inputStream);
      Gson gson = new Gson();
      config = gson.fromJson(json, SceneConfig.class);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      scenes = new SceneResult(back, front, config, options, 0);
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    float backBitmapWidth = scenes.backBitmap.getWidth();
    // The bitmap-width terms cancel, leaving viewWidth / options.outWidth; a 1080-pixel view over
    // a 720-pixel background gives 1.5.
    float scale = viewWidth / backBitmapWidth * (backBitmapWidth / (float) scenes.options.outWidth);

    final Bitmap newBack = scenes.backBitmap;
    final Bitmap newFront = scenes.frontBitmap;
    Rect dstRect = new Rect(0, backTop, viewWidth, backBottom);
    Rect frontRect = new Rect(0, frontTop, viewWidth, frontBottom);
    SceneConfig config = scenes.config;
    // The layout's target area in view pixels, shifted down by backTop: x 100, y 200, width 300,
    // height 400 at scale 1.5 with backTop 50 give left 150, top 350, right 600, bottom 950.
    RectF temp = new RectF(config.x * scale,
        (config.y * scale + backTop),
        (config.x * scale + config.width * scale),
        (config.y * scale + (config.height * scale) + backTop));

    if (drawCallback != null) {
      ScenesFragment fragment = ((FragmentDrawCallback) drawCallback).fragment;
      ScenesViewModel viewModel = fragment.viewModel;
      // Place the cut-out bitmap as a sticker inside the scene's target area once
      if (viewModel.needsRefresh
          && (!viewModel.iconsPending || fragment.scenesView.scenes.sceneIndex != 0)
          && viewModel.bitmapLiveData.getValue() != null) {
        // Runs only while needsRefresh is set, the LiveData holds a bitmap, and either no icons
        // are pending or the shown scene is not index 0. Clearing the flag first makes each
        // placement one-shot until the fragment or reset sets it again.
        viewModel.needsRefresh = false;
        fragment.lastRect = viewRect;
        float top = temp.top;
        float bottom = temp.bottom;
        float left = temp.left;
        float areaWidth = temp.right - left;
        float areaHeight = bottom - top;
        StickerIcon commitIcon = new StickerIcon(ContextCompat.getDrawable(fragment.getActivity(),
            R.drawable.sticker_ic_commit_white_18dp), 0);
        commitIcon.iconEvent = new CommitEvent();
        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(fragment.getActivity(),
            R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.iconEvent = new ScaleEvent();
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(fragment.getActivity(),
            R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.iconEvent = new FlipEvent();
        fragment.stickerView.setIcons(Arrays.asList(commitIcon, scaleIcon, flipIcon));
        BitmapDrawable drawable =
            new BitmapDrawable(Bitmap.createBitmap(viewModel.bitmapLiveData.getValue()));
        DrawableSticker sticker = new DrawableSticker(drawable);
        fragment.stickerView.removeAllStickers();
        fragment.stickerView.addSticker(sticker, 1);
        // Target width over half the screen width, with the half taken in integer math: 450 over a
        // 1080-pixel screen gives 450 / 540, about 0.83.
        float stickerScale =
            areaWidth / (fragment.getResources().getDisplayMetrics().widthPixels / 2);
        float sourceLeft = viewRect.left;
        float sourceCenterX = (viewRect.right - sourceLeft) / 2.0F + sourceLeft;
        float sourceTop = viewRect.top;
        float sourceCenterY = (viewRect.bottom - sourceTop) / 2.0F + sourceTop;
        float targetCenterX = areaWidth / 2.0F + left;
        float targetCenterY = areaHeight / 2.0F + top;
        Matrix matrix = fragment.stickerView.getCurrentSticker().matrix;
        // Moves the sticker by the offset from viewRect's center to the target center, then scales
        // around the target center so that center stays put. With viewRect from 0,50 to 1080,1970
        // and the target above, the shift is (-165, -360).
        matrix.postTranslate(targetCenterX - sourceCenterX, targetCenterY - sourceCenterY);
        matrix.postScale(stickerScale, stickerScale, targetCenterX, targetCenterY);
      }
    }
    // Background first, then the children, then the foreground over them; a null source rectangle
    // stretches the whole bitmap into each band.
    canvas.drawBitmap(newBack, null, dstRect, paint);
    super.dispatchDraw(canvas);
    canvas.drawBitmap(newFront, null, frontRect, paint);
  }

  public SceneResult getScenes() {
    return scenes;
  }

  /**
   * Recycles the outgoing scene's bitmaps, so nothing may draw them afterwards; band sizes stay
   * from the last onMeasure until the view is measured again.
   */
  public void setScenes(SceneResult scenes) {
    SceneResult old = this.scenes;
    old.backBitmap.recycle();
    old.frontBitmap.recycle();
    old.config = null;
    this.scenes = scenes;
  }

  /** Back to the bundled scene 01, recycling the shown scene's bitmaps; the subject is placed anew. */
  public void reset() {
    // Kept so its bitmaps can be recycled after loadScenes has replaced scenes.
    SceneResult old = scenes;
    loadScenes();
    old.backBitmap.recycle();
    old.frontBitmap.recycle();
    ((FragmentDrawCallback) drawCallback).fragment.viewModel.needsRefresh = true;
    requestLayout();
  }

  public void setViewDrawCallback(DrawCallback drawCallback) {
    this.drawCallback = drawCallback;
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Each height follows its bitmap's aspect ratio at the measured width, in integer math:
    // 720x1280 at width 1080 gives 1920. With a measured height of 1600, backTop is -160, so a
    // band taller than the view overflows equally at both ends.
    int backScaledHeight =
        scenes.backBitmap.getHeight() * getMeasuredWidth() / scenes.backBitmap.getWidth();
    backWidth = getMeasuredWidth();
    scaledBackHeight = backScaledHeight;
    int frontScaledHeight =
        scenes.frontBitmap.getHeight() * getMeasuredWidth() / scenes.frontBitmap.getWidth();
    frontWidth = getMeasuredWidth();
    scaledFrontHeight = frontScaledHeight;

    backTop = (getMeasuredHeight() - scaledBackHeight) / 2;
    backBottom = backTop + scaledBackHeight;

    frontTop = (getMeasuredHeight() - scaledFrontHeight) / 2;
    frontBottom = frontTop + scaledFrontHeight;

    viewWidth = getMeasuredWidth();
    int viewHeight = getMeasuredHeight();
    // The background band; dispatchDraw takes its center as the sticker's starting point before
    // moving it into the target area.
    viewRect = new RectF(0, backTop, viewWidth, backBottom);
  }

  public RectF viewRect;
}
