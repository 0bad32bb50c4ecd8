package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.ArtFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FoodieAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.StilllifeCFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.bitmap.util.BitmapUtils;
import app.editor.library.editimage.callback.FilterHost;
import app.lut.core.model.FilterItemHolder;
import lib.imageedit.editor.module.listener.AlphaTouchListener;
import lib.imageedit.editor.module.listener.ArchitectureClickListener;
import lib.imageedit.editor.module.listener.ArtDownloadCallback;
import lib.imageedit.editor.module.listener.BlackWhiteClickListener;
import lib.imageedit.editor.module.listener.FoodieClickListener;
import lib.imageedit.editor.module.listener.HaloDownloadCallback;
import lib.imageedit.editor.module.listener.LifeClickListener;
import lib.imageedit.editor.module.listener.OutsideRClickListener;
import lib.imageedit.editor.module.listener.OutsideVClickListener;
import lib.imageedit.editor.module.listener.PortraitBClickListener;
import lib.imageedit.editor.module.listener.PortraitMClickListener;
import lib.imageedit.editor.module.listener.SeasideClickListener;
import lib.imageedit.editor.module.listener.SeasonClickListener;
import lib.imageedit.editor.module.listener.StilllifeClickListener;
import lib.imageedit.editor.module.store.download.FilterConfig;
import lib.imageedit.editor.module.ui.filter.adapter.FilterAdapterBase;
import lib.lut.filter.effect.ImageEffect;

import java.util.ArrayList;
import java.util.Map;

/**
 * 滤镜列表fragment
 */
public class FilterListFragment extends BaseCommonFragment implements View.OnClickListener,FilterHost {
    public static final String TAG = FilterListFragment.class.getName();
    /**
     * Static, so it is shared by every instance. preparePixelMask passes it to selectFilterByName,
     * and a value matching no filter name clicks nothing new.
     */
    public static String pendingFilter = "";
    /**
     * Inflated only once in onCreateView and kept after onDestroyView, so every findViewById in
     * this class reads from the same view tree across view recreation.
     */
    public View rootView;
    /**
     * Full-size output of the last filter. Each task's onPostExecute recycles the previous value
     * before storing a new one, and the seekbar listener draws it over sourceBitmap at the chosen
     * alpha.
     */
    public Bitmap filteredBitmap;
    public FrameLayout fruitTab,artTab,vintageTab,haloTab,outsideRTab,blackWhiteTab,lifeTab;
    public FrameLayout portraitBTab,portraitMTab,seasideTab,foodieTab;
    public FrameLayout stilllifeTab,architectureTab,outsideVTab,seasonTab;
    public TextView vintageTabText,fruitTabText,artTabText,haloTabText,outsideRTabText,blackWhiteTabText,lifeTabText;
    public TextView portraitBTabText,portraitMTabText,seasideTabText,foodieTabText;
    public TextView stilllifeTabText,architectureTabText,outsideVTabText,seasonTabText;
    public LinearLayout filtersLayout;
    public LinearLayout filterShopEntry;
    public ImageView backToTypeButton;
    /**
     * Seekbar position restored by resetSeekBarProgress and written to progressText when the
     * seekbar changes from code, so each newly tapped filter starts at full strength in the UI.
     */
    public int progressValue = 100;
    public HorizontalScrollView tabScrollView;
    /**
     * The tab handlers in this file set one flag true and the rest false. onClick returns early
     * for a tab whose flag is already set, which is why reselectCurrentTab clears a flag before
     * clicking its tab. Vintage starts true, so the first vintage click is ignored unless
     * reselectCurrentTab clears it first.
     */
    public boolean vintageSelected = true, fruitSelected = false, artSelected = false, haloSelected = false, outsideRSelected = false,
                    blackWhiteSelected = false, lifeSelected = false,portraitBSelected = false, portraitMSelected = false, seasideSelected = false,
                    foodieSelected = false, stilllifeSelected = false, architectureSelected = false, outsideVSelected = false,
                    seasonSelected = false;
    /**
     * The blend buffer, its canvas and the alpha paint are created together on the first user seek
     * with a nonzero alpha, sized to sourceBitmap, and reused after that; a null blendCanvas is
     * the only test for whether they exist.
     */
    public Bitmap blendBitmap;
    public Canvas blendCanvas;
    public Paint overlayPaint;
    /**
     * Whatever mainImage currently shows. It is the very object editActivity.mainBitmap when no
     * filter is in effect, and applyFilterPreview compares by reference to decide whether there is
     * anything to commit.
     */
    public Bitmap currentBitmap;
    /**
     * Assigned to editActivity.mainBitmap itself in preparePixelMask, not to a copy.
     * PhotoProcessingTask and CallbackFilterTask copy it before filtering, while ApplyFilterTask
     * passes it to the filter directly.
     */
    public Bitmap sourceBitmap;
    /**
     * Shared preview image handed to every category adapter. It is recycled but not set to null
     * when leaving a category, and prepareThumbnail treats a recycled value as missing and
     * rebuilds it.
     */
    public Bitmap thumbnailBitmap;
    public TextView progressText;
    public RecyclerView filtersList;
    public VintageFilterAdapter vintageAdapter;
    public FruitFilterAdapter fruitAdapter;
    public ArtFilterAdapter artAdapter;
    public HaloFilterAdapter haloAdapter;
    public LinearLayout seekBarLayout;
    public FrameLayout alphaSeekBarTouchLayout;

    public SeekBar alphaSeekBar;

    public ArchitectureMFilterAdapter architectureAdapter;
    public PortraitBFilterAdapter portraitBAdapter;
    public PortraitMFilterAdapter portraitMAdapter;
    public SeasideAFilterAdapter seasideAdapter;
    public FoodieAFilterAdapter foodieAdapter;
    public StilllifeCFilterAdapter stilllifeAdapter;
    public OutsideVFilterAdapter outsideVAdapter;
    public SeasonFilterAdapter seasonAdapter;
    public LifeFilterAdapter lifeAdapter;
    public OutsideRFilterAdapter outsideRAdapter;
    public BlackWhiteFilterAdapter blackWhiteAdapter;
    /**
     * Null outside a filter session. preparePixelMask creates it and resetFilterState sets it to
     * null, and tab handlers put their adapter only while it exists. backToType uses it to release
     * the adapter of the current mode.
     */
    public ArrayMap<FilterMode, FilterAdapterBase> adapterCache;
    /**
     * Task references are kept so resetFilterState can cancel the preview, callback and background
     * tasks; the mask task is not cancelled there.
     */
    public PixelMaskTask maskTask;
    public CallbackFilterTask filterTask;
    public ApplyFilterTask backgroundTask;
    public PhotoProcessingTask previewTask;

    public Dialog loadingDialog;

    // 原图是否含有透明像素
    public boolean hasMask;
    // 原图透明像素的蒙版：透明处为 0，其余为不透明黑色
    public int[] pixelMask;


    /**
     * Called from each task's onPreExecute. Any exception from show() is swallowed so the task
     * still runs even when the dialog cannot appear.
     */
    public static void showLoading(FilterListFragment fragment) {
        try {
            if(fragment.loadingDialog!=null){
                fragment.loadingDialog.show();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Unlike showLoading there is no catch here. The onPostExecute callers wrap it in their own
     * try blocks, but the onCancelled overrides do not.
     */
    public static void dismissLoading(FilterListFragment fragment) {
        if(fragment.loadingDialog!=null){
            fragment.loadingDialog.dismiss();
        }

    }

    /**
     * Handles a tap in the Vintage list. A second tap on the already active nonzero item only
     * toggles the strength seekbar. Any other tap switches the mode, records the id and either
     * restores the original (id 0) or starts a PhotoProcessingTask. Example: with mode Vintage and
     * index 3, tapping 3 toggles the seekbar, tapping 5 filters again, and tapping 0 always
     * restores because the toggle test excludes id 0.
     */
    public void applyVintageFilter(int id, String filterName) {
        if (currentFilterMode == FilterMode.Vintage && currentFilterIndex == id && id != 0) {
            toggleSeekBarLayout();
        } else {
            if (currentFilterMode != FilterMode.Vintage) currentFilterMode = FilterMode.Vintage;
            new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode).toString();
            currentFilterIndex = id;
            // Done before the new result arrives, so the seekbar already reads 100 when the
            // filtered image is shown at full strength.
            resetSeekBarProgress();

            // The mode must already be set at this point, because reportFilterStatistics rejects
            // None.
            reportFilterStatistics(filterName);

            if (id == 0) {
                // Id 0 is the no-filter entry: no task runs and currentBitmap returns to the
                // original.
                restoreOriginalImage();
            } else {
                // The tapped id is passed through as the filter number that
                // PhotoProcessing.filterPhoto receives in the background.
                previewTask = new PhotoProcessingTask();
                previewTask.execute(id);
                AppUtils.centerItem(filtersList, id);
            }
        }
    }

    // 辅助方法：重置进度条
    public final void resetSeekBarProgress() {
        // Setting progress from code reaches AlphaSeekBarListener with fromUser false, which only
        // refreshes the text, so the image is not re-blended. Nothing happens before
        // onActivityCreated finds the seekbar, or when editActivity was null then.
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(progressValue);
        }
    }

    // 滤镜统计：只处理非 None 的模式，否则抛出异常
    public final void reportFilterStatistics(String filterName) {
        // Every applyX method here sets currentFilterMode before calling, so None only reaches
        // this switch from some other caller. filterName must be non-null, or toLowerCase throws
        // NullPointerException for any listed mode.
        switch (currentFilterMode) {
            case Vintage:
            case Fruit:
            case Art:
            case Halo:
            case Outside_r:
            case BlackWhite:
            case Life:
            case Portrait_b:
            case Portrait_m:
            case Foodie_a:
            case Seaside_a:
            case Stilllife_c:
            case Architecture_m:
            case Outside_v:
            case Season:
                currentFilterMode.toString().toLowerCase();
                filterName.toLowerCase();
                return;
            default:
                throw new RuntimeException("filterStatistical(): mode upexception!");
        }
    }

    // 辅助方法：切换SeekBar布局
    public final void toggleSeekBarLayout() {
        // Does nothing while seekBarLayout is null; otherwise flips between visible and invisible.
        if (seekBarLayout != null) {
            if (seekBarLayout.getVisibility() == View.VISIBLE) {
                hideSeekBarLayout();
            } else {
                showSeekBarLayout();
            }
        }
    }

    // 辅助方法：显示SeekBar布局
    public final void showSeekBarLayout() {
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.VISIBLE);
        }
    }

    // 辅助方法：隐藏SeekBar布局
    public final void hideSeekBarLayout() {
        if (seekBarLayout != null) {
            // Uses INVISIBLE, not GONE, so the layout keeps its space and the panel below does not
            // shift when the seekbar hides.
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 辅助方法：恢复原始图片
    public void restoreOriginalImage() {
        // Puts the unfiltered image back and makes currentBitmap the same object as mainBitmap, so
        // a later applyFilterPreview sees no change and only resets. filteredBitmap is left
        // untouched here.
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        currentBitmap = editActivity.mainBitmap;
        hideSeekBarLayout();
        // Comparing is pointless once the original is shown, so the compare button is hidden.
        if (editActivity.compareButton != null && editActivity.compareButton.getVisibility() == View.VISIBLE) {
            editActivity.compareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Art items arrive as ready-made drawables. The result is rasterised synchronously on the
     * calling thread at sourceBitmap's size, with no task and no loading dialog, and the seekbar
     * opens at once because there is nothing to wait for.
     */
    @Override
    public void applyArtFilter(BitmapDrawable bitmapDrawable1, int id, String filterName) {
        if (currentFilterMode == FilterMode.Art && currentFilterIndex == id && id != 0) {
            toggleSeekBarLayout();
        } else {
            if (currentFilterMode != FilterMode.Art) currentFilterMode = FilterMode.Art;
            new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode).toString();
            currentFilterIndex = id;
            resetSeekBarProgress();
            reportFilterStatistics(filterName);
            if (id == 0) {
                restoreOriginalImage();
            } else {

                boolean flag = false;
                // Output size matches sourceBitmap. A null rect takes the same error path as a
                // failed bitmap.
                RectF drawableBounds = editActivity.mainImage.getBitmapRect();
                if (drawableBounds != null) {
                    // sourceBitmap must be set, which preparePixelMask does; otherwise getWidth
                    // throws before any fallback. The drawable is stretched to the source
                    // dimensions whatever its own size.
                    Bitmap bitmap = drawableToBitmap(bitmapDrawable1, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    if (bitmap == null) {
                        flag = true;
                    } else {
                        filteredBitmap = bitmap;
                        editActivity.mainImage.setImageBitmap(filteredBitmap);
                        currentBitmap = filteredBitmap;
                        showSeekBarLayout();
                        AppUtils.centerItem(filtersList, id);
                    }
                } else {
                    flag = true;
                }
                // A null rect and a failed allocation both end here; the "edit error" receiver
                // then shows a toast and resets the whole session one second later.
                if (flag) {
                    sendEditError();
                }
            }
        }
    }

    /**
     * Same flow as applyArtFilter, but records the Halo mode, so switching between Art and Halo
     * items never toggles the seekbar even when the ids match.
     */
    @Override
    public void applyHaloFilter(BitmapDrawable bitmapDrawable1, int id, String filterName) {
        if (currentFilterMode == FilterMode.Halo && currentFilterIndex == id && id != 0) {
            toggleSeekBarLayout();
        } else {
            if (currentFilterMode != FilterMode.Halo) currentFilterMode = FilterMode.Halo;
            new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode).toString();
            currentFilterIndex = id;
            resetSeekBarProgress();
            reportFilterStatistics(filterName);
            if (id == 0) {
                restoreOriginalImage();
            } else {

                boolean flag = false;
                RectF drawableBounds = editActivity.mainImage.getBitmapRect();
                // Same null-rect rule as the Art path: without a bitmap rect the error broadcast
                // is sent instead of drawing.
                if (drawableBounds != null) {
                    Bitmap bitmap = drawableToBitmap(bitmapDrawable1, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    if (bitmap == null) {
                        flag = true;
                    } else {
                        filteredBitmap = bitmap;
                        editActivity.mainImage.setImageBitmap(filteredBitmap);
                        currentBitmap = filteredBitmap;
                        showSeekBarLayout();
                        AppUtils.centerItem(filtersList, id);
                    }
                } else {
                    flag = true;
                }
                if (flag) {
                    sendEditError();
                }
            }
        }
    }

    /**
     * Fruit items carry an ImageEffect. The toggle and reset rules match the other applyX methods,
     * but the effect runs in a CallbackFilterTask so the main thread does not block on it.
     */
    @Override
    public void applyFruitFilter(ImageEffect filter, int id, String filterName) {
        if (currentFilterMode == FilterMode.Fruit && currentFilterIndex == id && id != 0) {
            toggleSeekBarLayout();
        } else {
            if (currentFilterMode != FilterMode.Fruit) currentFilterMode = FilterMode.Fruit;
            new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode).toString();
            currentFilterIndex = id;
            resetSeekBarProgress();
            reportFilterStatistics(filterName);
            if (id == 0) {
                restoreOriginalImage();
            } else {
                // The effect travels in the task's constructor while the id goes to execute, and
                // doInBackground reads only the effect to filter the copy.
                filterTask = new CallbackFilterTask(filter);
                filterTask.execute(id);
                AppUtils.centerItem(filtersList, id);
            }
        }
    }
    /**
     * Renders a drawable into a new bitmap of the given size. The pixel format follows the
     * drawable's opacity: an opaque drawable gets RGB_565 at 2 bytes per pixel, anything else
     * ARGB_8888 at 4, so 1000x800 costs 1.6 MB or 3.2 MB. Returns null instead of throwing when
     * allocation fails, which includes a zero or negative size, because createBitmap rejects
     * those.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap;
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds makes the drawable fill the whole bitmap, so it is scaled to width by height
        // rather than drawn at its intrinsic size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Commit step. When currentBitmap is still the very same object as mainBitmap (no filter, id
     * 0, or alpha dragged to 0), the session is simply reset. Otherwise PixelMaskTask restores the
     * source's transparent pixels and hands the result to editActivity. The return value is false
     * on both paths.
     */
    public boolean applyFilterPreview(){
        if(currentBitmap==editActivity.mainBitmap){
            resetFilterState();
        }else {
            maskTask = new FilterListFragment.PixelMaskTask();
            maskTask.execute(currentBitmap);
        }
        return false;
    }

    /**
     * Filters a mutable copy of sourceBitmap with the native PhotoProcessing routine, using the
     * tapped id as the filter number, and shows the result. A null result falls back to the
     * original image and sends the error broadcast.
     */
    public final class PhotoProcessingTask extends AsyncTask<Integer, Void, Bitmap>{

        /**
         * A mutable copy, so the filter can write pixels without touching sourceBitmap, which is
         * editActivity.mainBitmap itself.
         */
        public Bitmap copiedBitmap;

        @Override
        public void onPreExecute() {
            showLoading(FilterListFragment.this);
        }

        @Override
        public Bitmap doInBackground(Integer... params) {
            int position = params[0];
            Bitmap tmp = null;
            // With a missing or recycled source no copy is made; filterPhoto is still called with
            // the null copiedBitmap and any Exception it throws is caught, leaving null.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    copiedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    // A failed copy, including OutOfMemoryError, returns null, which onPostExecute
                    // turns into the error path.
                    return tmp;
                }
            }
            try {
                tmp = PhotoProcessing.filterPhoto(copiedBitmap, position);
            } catch (Exception ignored) {}
            return tmp;
        }

        /**
         * After cancel(true) from resetFilterState, AsyncTask calls onCancelled instead of
         * onPostExecute, so the loading dialog is dismissed through these overrides.
         */
        @Override
        @TargetApi(11)
        public void onCancelled(Bitmap result) {
            super.onCancelled(result);
            dismissLoading(FilterListFragment.this);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            dismissLoading(FilterListFragment.this);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            try{
                dismissLoading(FilterListFragment.this);
                // On failure the original is shown again, and the error broadcast leads to a full
                // reset after one second.
                if (result == null) {
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    sendEditError();
                }else{
                    // Only one filtered result is kept, so the previous one is recycled before
                    // being replaced; blendBitmap is a separate buffer and is not touched.
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = result;
                    // 使用滤镜处理后的图片
                    editActivity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    // 显示SeekBar，允许用户调节滤镜强度
                    showSeekBarLayout();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Runs a FilterItemHolder against sourceBitmap. Unlike the other two tasks it gives
     * applyFilter the source itself rather than a copy, and it shares their display and error
     * handling.
     */
    public final class ApplyFilterTask extends AsyncTask<FilterItemHolder, Void, Bitmap>{

        public ApplyFilterTask(Void unused) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading(FilterListFragment.this);
        }

        @Override
        public Bitmap doInBackground(FilterItemHolder...params) {
            FilterItemHolder param = params[0];
            Bitmap tmp = null;
            // A null holder or a missing or recycled source gives null, which onPostExecute turns
            // into the error path.
            if(param!=null && sourceBitmap!=null&&!sourceBitmap.isRecycled()){
                try{
                    tmp = param.applyFilter(sourceBitmap);
                } catch (Exception ignored) {}
            }

            return tmp;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try{
                dismissLoading(FilterListFragment.this);
                // Failure shows the original image and sends the error broadcast, which resets the
                // session after one second.
                if(bitmap==null){
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    sendEditError();
                } else{
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = bitmap;
                    // 使用滤镜处理后的图片
                    editActivity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    // 显示SeekBar，允许用户调节滤镜强度
                    showSeekBarLayout();
                }
            } catch (Exception ignored) {}
        }
    }


    /**
     * Applies an ImageEffect to a fresh mutable copy of sourceBitmap off the main thread. A null
     * effect makes the task return null, which the post step treats as an error.
     */
    public final class CallbackFilterTask extends AsyncTask<Integer, Void, Bitmap>{

        public Bitmap copiedBitmap;
        public ImageEffect filter;

        public CallbackFilterTask(ImageEffect filter){
            this.filter = filter;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading(FilterListFragment.this);
        }

        @Override
        public Bitmap doInBackground(Integer... params) {
            int position = params[0];
            Bitmap tmp = null;
            if(filter!=null){
                // recycleBitmap ignores null, which is what a newly constructed task holds here.
                recycleBitmap(copiedBitmap);
                try{
                    // A null sourceBitmap throws NullPointerException here; the catch returns
                    // null, so it ends on the same error path as running out of memory.
                    copiedBitmap =
                            sourceBitmap.copy(sourceBitmap.getConfig(), true);
                }catch (OutOfMemoryError | Exception e){
                    return tmp;
                }
                try{
                    tmp = filter.apply(copiedBitmap);
                } catch (Exception ignored) {}
            }

            return tmp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            try{
                dismissLoading(FilterListFragment.this);
                // Same outcome as the other tasks: null shows the original and sends the error
                // broadcast, and a real result replaces filteredBitmap and opens the strength
                // seekbar.
                if (result == null) {
                    editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
                    sendEditError();
                }else{
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = result;
                    // 使用滤镜处理后的图片
                    editActivity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    // 显示SeekBar，允许用户调节滤镜强度
                    showSeekBarLayout();
                }
            } catch (Exception ignored) {}
        }
    }
    /**
     * Commit task: if preparePixelMask's scan found fully transparent pixels, currentBitmap is
     * rebuilt with those pixels zeroed, then handed to editActivity.replaceBitmap and the session
     * is reset. It reads the currentBitmap field, not its Bitmap argument, and the loading dialog
     * is shown only when masking work is needed.
     */
    public final class PixelMaskTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // hasMask stays false until the scan thread started by preparePixelMask finishes and
            // finds a zero pixel, so a commit before then skips the dialog and the masking.
            if (hasMask) {
                showLoading(FilterListFragment.this);
            }
        }

        @Override
        public Boolean doInBackground(Bitmap... params) {
            if (hasMask) {
                try {
                    // Both arrays are indexed as y * width + x, like pixelMask, so currentBitmap
                    // must have the source's dimensions; a larger bitmap overruns pixelMask, and
                    // that exception is caught, leaving currentBitmap unmasked.
                    int[] result = new int[currentBitmap.getWidth() * currentBitmap.getHeight()];
                    int[] imgdata = new int[currentBitmap.getWidth() * currentBitmap.getHeight()];
                    currentBitmap.getPixels(imgdata, 0, currentBitmap.getWidth(), 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                    // Example for a 4x1 image: source pixels [0, 0xFF112233, 0, 0xFF445566] give
                    // pixelMask [0, 0xFF000000, 0, 0xFF000000], so filtered pixels [a, b, c, d]
                    // become [0, b, 0, d].
                    for (int i = 0; i < currentBitmap.getWidth() * currentBitmap.getHeight(); i++) {
                        // 原图透明的像素在结果中保持透明
                        if (pixelMask[i] == 0) {
                            result[i] = 0;
                        } else {
                            result[i] = imgdata[i];
                        }
                    }
                    // The rebuilt bitmap is always ARGB_8888 so the zeroed pixels stay transparent
                    // even if the filtered image was RGB_565.
                    Bitmap bmp = Bitmap.createBitmap(result, 0, currentBitmap.getWidth(), currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    currentBitmap = bmp;
                } catch (Exception | OutOfMemoryError e) {
                    // Failure still returns true, so the commit goes ahead with the unmasked
                    // currentBitmap.
                    return true;
                }

            }

            // Both return statements give true, so onPostExecute always commits when
            // doInBackground completes.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (hasMask) {
                    dismissLoading(FilterListFragment.this);
                }
                // The mask is applied at most once per entry. Only the scan started in
                // preparePixelMask sets hasMask again.
                hasMask = false;
                if (result) {
                    // replaceBitmap runs first because resetFilterState sets currentBitmap to null
                    // and, through resetEditorView, shows editActivity.mainBitmap again.
                    editActivity.replaceBitmap(currentBitmap);
                    resetFilterState();
                }
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * Skips null and already-recycled bitmaps and swallows exceptions, so callers can pass any
     * bitmap field without checking it first.
     */
    public void recycleBitmap(Bitmap bitmap){
        try {
            if(bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        } catch (Exception ignored) {}
    }

    /**
     * The broadcast is limited to this app's package and is handled by downloadReceiver: a toast,
     * then a delayed reset. getActivity() is dereferenced, so the fragment must be attached.
     */
    @Override
    public void sendEditError() {
        Intent intent = new Intent("edit error");
        intent.setPackage(getActivity().getPackageName());

        getActivity().sendBroadcast(intent);
    }

    /**
     * Ends a filter session: it shows the sticker layers again, drops bitmap references, sets mode
     * None and index -1, hides the panel, cancels running tasks, clears list selections, releases
     * adapters, discards adapterCache and restores the editor view. It runs after a commit, when
     * nothing changed, and one second after an "edit error" broadcast.
     */
    public void resetFilterState() {
        // 恢复贴纸等图层的显示
        try {
            // Only layers that hold content are shown again, matching preparePixelMask, which hid
            // only those.
            if ( editActivity.stickerPanel!=null && editActivity.stickerPanel.getBank().size() > 0 ) {
                editActivity.stickerPanel.setVisibility(View.VISIBLE);
            }
            if ( editActivity.tagStickerPanel!=null && editActivity.tagStickerPanel.getChildCount() > 0 ) {
                editActivity.tagStickerPanel.setVisibility(View.VISIBLE);
            }
            if ( editActivity.textStickerPanel!=null && editActivity.textStickerPanel.getChildCount() > 0 ) {
                editActivity.textStickerPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // The thumbnail is recycled but kept in the field; prepareThumbnail sees it as recycled
        // and builds a new one next session.
        recycleBitmap(thumbnailBitmap);
        // --- 资源清理 ---
        // 清空 Bitmap 引用，帮助 GC
        currentBitmap = null;
        filteredBitmap = null;

        // --- 状态变量重置 ---
        currentFilterMode = FilterMode.None;
        // With -1 no tapped id can equal the index, so the next tap in any list applies a filter
        // instead of toggling the seekbar.
        currentFilterIndex = -1;

        // --- UI 恢复到初始状态 ---
        if (filtersLayout != null) {
            filtersLayout.setVisibility(View.GONE);
        }
        // 取消正在进行的异步任务
        if (previewTask != null) {
            // cancel(true) makes AsyncTask skip onPostExecute and call onCancelled, so a late
            // result cannot overwrite the restored image and the dialog is still dismissed.
            previewTask.cancel(true);
            previewTask = null;
        }
        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Clearing selections runs before the adapters are released and set to null below, while
        // the references are still there.
        clearAdapterSelections();

        hideSeekBarLayout(); // 隐藏进度条布局

        // 隐藏进度文本
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }

        // --- 释放和清空 Adapter ---
        // 释放并置空所有 Adapter 实例
        if (vintageAdapter != null) {
            vintageAdapter.release();
            vintageAdapter = null;
        }
        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }
        if (artAdapter != null) {
            artAdapter.release();
            artAdapter = null;
        }
        if (haloAdapter != null) {
            haloAdapter.release();
            haloAdapter = null;
        }
        if (portraitBAdapter != null) {
            portraitBAdapter.release();
            portraitBAdapter = null;
        }
        if (portraitMAdapter != null) {
            portraitMAdapter.release();
            portraitMAdapter = null;
        }
        if (seasideAdapter != null) {
            seasideAdapter.release();
            seasideAdapter = null;
        }
        if (foodieAdapter != null) {
            foodieAdapter.release();
            foodieAdapter = null;
        }
        if (stilllifeAdapter != null) {
            stilllifeAdapter.release();
            stilllifeAdapter = null;
        }
        if (architectureAdapter != null) {
            architectureAdapter.release();
            architectureAdapter = null;
        }
        if (outsideVAdapter != null) {
            outsideVAdapter.release();
            outsideVAdapter = null;
        }
        if (seasonAdapter != null) {
            seasonAdapter.release();
            seasonAdapter = null;
        }
        // 清空 Adapter 缓存
        if (adapterCache != null) {
            adapterCache.clear();
            // Set to null, not just emptied, so tab handlers skip caching until preparePixelMask
            // makes a new map.
            adapterCache = null;
        }

        // 清理编辑视图
        resetEditorView();
    }

    // 将编辑器界面恢复为未进入滤镜时的状态
    public void resetEditorView() {
        // Mode 0 and a 70 dp panel. prepareEditorViews and preparePixelMask set mode 2 and 152 dp.
        if (editActivity != null) {
            // Everything here dereferences editActivity's views; only editActivity itself is
            // checked for null.
            editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            editActivity.currentMode = 0;
            editActivity.bottomGallery.setCurrentItem(0);
            editActivity.mainImage.setScaleEnabled(false);
            editActivity.bottomBtnLayout.setVisibility(View.GONE);
            editActivity.currentEditName.setText("");
            editActivity.compareButton.setVisibility(View.GONE);
            editActivity.compareImage.setVisibility(View.GONE);
            editActivity.compareButton.setVisibility(View.GONE);
            // The cast needs bottomGallery to sit inside a LinearLayout. The panel goes back to
            // the 70 dp height it has outside filter mode.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = DimenUtils.dp2px(70.0F);
            editActivity.bottomGallery.setLayoutParams(layoutParams);
        }
    }

    /**
     * Used by the Art tab handler. It first clicks backToTypeButton, which hides the list, clears
     * selections, releases the current mode's adapter and recycles the thumbnail. Then it gives
     * the Art tab the selected background and every other tab the plain one, and sets artSelected
     * alone.
     */
    public final void resetTabHighlights() {
        if (backToTypeButton != null) {
            // performClick runs onClick's backToType branch synchronously, so the previous
            // category is torn down before the Art list is built.
            backToTypeButton.performClick();
        }

        int deselectedBackground = R.drawable.item_tab_bg;
        if (vintageTabText != null) vintageTabText.setBackgroundResource(deselectedBackground);
        if (fruitTabText != null) fruitTabText.setBackgroundResource(deselectedBackground);
        if (artTabText != null) artTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
        if (haloTabText != null) haloTabText.setBackgroundResource(deselectedBackground);
        if (outsideRTabText != null) outsideRTabText.setBackgroundResource(deselectedBackground);
        if (blackWhiteTabText != null)
            blackWhiteTabText.setBackgroundResource(deselectedBackground);
        if (lifeTabText != null) lifeTabText.setBackgroundResource(deselectedBackground);
        if (portraitBTabText != null) portraitBTabText.setBackgroundResource(deselectedBackground);
        if (portraitMTabText != null) portraitMTabText.setBackgroundResource(deselectedBackground);
        if (seasideTabText != null) seasideTabText.setBackgroundResource(deselectedBackground);
        if (foodieTabText != null) foodieTabText.setBackgroundResource(deselectedBackground);
        if (stilllifeTabText != null) stilllifeTabText.setBackgroundResource(deselectedBackground);
        if (architectureTabText != null)
            architectureTabText.setBackgroundResource(deselectedBackground);
        if (outsideVTabText != null) outsideVTabText.setBackgroundResource(deselectedBackground);
        if (seasonTabText != null) seasonTabText.setBackgroundResource(deselectedBackground);

        // 重置选中状态标志
        vintageSelected = false;
        fruitSelected = false;
        artSelected = true;
        haloSelected = false;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideSelected = false;
        foodieSelected = false;
        stilllifeSelected = false;
        architectureSelected = false;
        outsideVSelected = false;
        seasonSelected = false;

    }
    /**
     * Halo counterpart of resetTabHighlights: the same backToType click first, then only the Halo
     * tab highlighted and haloSelected set alone.
     */
    public final void selectHaloTab() {
        if (backToTypeButton != null) {
            backToTypeButton.performClick();
        }

        int deselectedBackground = R.drawable.item_tab_bg;
        if (vintageTabText != null) vintageTabText.setBackgroundResource(deselectedBackground);
        if (fruitTabText != null) fruitTabText.setBackgroundResource(deselectedBackground);
        if (artTabText != null) artTabText.setBackgroundResource(deselectedBackground);
        if (haloTabText != null) haloTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
        if (outsideRTabText != null) outsideRTabText.setBackgroundResource(deselectedBackground);
        if (blackWhiteTabText != null)
            blackWhiteTabText.setBackgroundResource(deselectedBackground);
        if (lifeTabText != null) lifeTabText.setBackgroundResource(deselectedBackground);
        if (portraitBTabText != null) portraitBTabText.setBackgroundResource(deselectedBackground);
        if (portraitMTabText != null) portraitMTabText.setBackgroundResource(deselectedBackground);
        if (seasideTabText != null) seasideTabText.setBackgroundResource(deselectedBackground);
        if (foodieTabText != null) foodieTabText.setBackgroundResource(deselectedBackground);
        if (stilllifeTabText != null) stilllifeTabText.setBackgroundResource(deselectedBackground);
        if (architectureTabText != null)
            architectureTabText.setBackgroundResource(deselectedBackground);
        if (outsideVTabText != null) outsideVTabText.setBackgroundResource(deselectedBackground);
        if (seasonTabText != null) seasonTabText.setBackgroundResource(deselectedBackground);

        // 重置选中状态标志
        vintageSelected = false;
        fruitSelected = false;
        artSelected = false;
        haloSelected = true;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideSelected = false;
        foodieSelected = false;
        stilllifeSelected = false;
        architectureSelected = false;
        outsideVSelected = false;
        seasonSelected = false;

    }

    /**
     * None means no filter is active and is the value reportFilterStatistics refuses; the other
     * values identify the category that produced the current result and key adapterCache.
     */
    public enum FilterMode {
        None, Vintage, Fruit,Art,Halo,Outside_r,BlackWhite,Life,Portrait_b,Portrait_m,Foodie_a,Seaside_a,Stilllife_c,Architecture_m,Outside_v,Season

    }
    /**
     * Mode and index together identify the active item; a tap that matches both toggles the
     * seekbar instead of re-filtering.
     */
    public FilterMode currentFilterMode = FilterMode.None;
    public int currentFilterIndex = -1;

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy. A finished download
     * reveals the matching store tab, "edit error" shows a toast and resets, and "filter_apply"
     * selects a tab by name.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("all_download_successful".equals(action)) {
                intent.getStringExtra("urlGroupName");
                // The flag extra doubles as the SharedPreferences key and the tab name. Any
                // nonzero stored int counts as downloaded here, while onActivityCreated requires
                // exactly 1; a stored 2 shows the tab here but not on the next start.
                String flag = intent.getStringExtra("flag");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                boolean download = sharedPreferences.getInt(flag,0)!=0;
                if(download){
                    // Example: flag "life" with a stored value of 1 finds filters_life, attaches a
                    // LifeClickListener and makes the tab visible. A flag that matches no branch
                    // changes nothing.
                    if(flag.equals("outside_r")) {
                        try{
                            outsideRTab = rootView.findViewById(R.id.filters_outside_r);
                            outsideRTab.setOnClickListener(new OutsideRClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        outsideRTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("blackwhite")){
                        try{
                            blackWhiteTab = rootView.findViewById(R.id.filters_blackwhite);
                            blackWhiteTab.setOnClickListener(new BlackWhiteClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        blackWhiteTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("life")){
                        try{
                            lifeTab = rootView.findViewById(R.id.filters_life);
                            lifeTab.setOnClickListener(new LifeClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        lifeTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("foodie_a")){
                        try{
                            foodieTab = rootView.findViewById(R.id.filters_foodie_a);
                            foodieTab.setOnClickListener(new FoodieClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        foodieTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("portrait_b")){
                        try{
                            portraitBTab = rootView.findViewById(R.id.filters_portrait_b);
                            portraitBTab.setOnClickListener(new PortraitBClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        portraitBTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("portrait_m")){
                        try{
                            portraitMTab = rootView.findViewById(R.id.filters_portrait_m);
                            portraitMTab.setOnClickListener(new PortraitMClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        portraitMTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("seaside_a")){
                        try{
                            seasideTab = rootView.findViewById(R.id.filters_seaside_a);
                            seasideTab.setOnClickListener(new SeasideClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        seasideTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("stilllife_c")){
                        try{
                            stilllifeTab = rootView.findViewById(R.id.filters_stilllife_c);
                            stilllifeTab.setOnClickListener(new StilllifeClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        stilllifeTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("architecture_m")){
                        try{
                            architectureTab = rootView.findViewById(R.id.filters_architecture_m);
                            architectureTab.setOnClickListener(new ArchitectureClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        architectureTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("outside_v")){
                        try{
                            outsideVTab = rootView.findViewById(R.id.filters_outside_v);
                            outsideVTab.setOnClickListener(new OutsideVClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        outsideVTab.setVisibility(View.VISIBLE);
                    }else if(flag.equals("season")){
                        try{
                            seasonTab = rootView.findViewById(R.id.filters_season);
                            seasonTab.setOnClickListener(new SeasonClickListener(FilterListFragment.this));
                        }catch (Exception e){}
                        seasonTab.setVisibility(View.VISIBLE);
                    }

                }


            } else if ("edit error".equals(action)) {
                // The toast needs an attached activity; the reset below is scheduled either way.
                if ( getActivity() != null ) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                // 延时 1 秒后关闭加载框并重置滤镜状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading(FilterListFragment.this);
                        resetFilterState();
                    }
                }, 1000);
            }else if ("filter_apply".equals(action)){
                // Same name-to-tab mapping as onActivityResult, reached by broadcast from the shop
                // instead of an activity result.
                selectFilterByName(intent.getStringExtra(FilterShopActivity.EXTRA_FILTER_NAME));
            }
        }
    };
    // 清除各滤镜 Adapter 的选中状态
    public final void clearAdapterSelections() {
        // The four built-in adapters expose selectedPosition, where -1 means nothing is selected;
        // notifyDataSetChanged runs only when that value actually changes, so lists with no
        // selection are not rebound.
        if (fruitAdapter != null && fruitAdapter.selectedPosition != -1) {
            fruitAdapter.selectedPosition = -1;
            fruitAdapter.notifyDataSetChanged();
        }
        if (artAdapter != null && artAdapter.selectedPosition != -1) {
            artAdapter.selectedPosition = -1;
            artAdapter.notifyDataSetChanged();
        }
        if (haloAdapter != null && haloAdapter.selectedPosition != -1) {
            haloAdapter.selectedPosition = -1;
            haloAdapter.notifyDataSetChanged();
        }
        if (vintageAdapter != null && vintageAdapter.selectedPosition != -1) {
            vintageAdapter.selectedPosition = -1;
            vintageAdapter.notifyDataSetChanged();
        }

        // Store adapters clear their own selection through clearSelection.
        if (foodieAdapter != null) foodieAdapter.clearSelection();
        if (portraitBAdapter != null) portraitBAdapter.clearSelection();
        if (portraitMAdapter != null) portraitMAdapter.clearSelection();
        if (seasideAdapter != null) seasideAdapter.clearSelection();
        if (stilllifeAdapter != null) stilllifeAdapter.clearSelection();
        if (architectureAdapter != null) architectureAdapter.clearSelection();
        if (outsideVAdapter != null) outsideVAdapter.clearSelection();
        if (seasonAdapter != null) seasonAdapter.clearSelection();
    }
    // 监听 透明度改变
    public class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Lazily set to 255 / max on the first user change. Example with a max of 100: the scale
         * is 2.55, and progress 50 gives about 127.5, truncated to alpha 127.
         */
        public float progressScale;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made from code, such as resetSeekBarProgress, only show progressValue in the
            // text and leave the image alone.
            if (!fromUser){
                if (progressText!=null) progressText.setText(String.valueOf(progressValue));
                return;
            }
            if (progressScale == 0.0F) {
                progressScale = 255.0F / seekBar.getMax();
            }
            int alphaValue = (int) (progressScale * progress);
            // Alpha 0 shows the original and makes currentBitmap the same object as mainBitmap, so
            // a commit at this position is treated as no change.
            if (alphaValue==0) {
                currentBitmap = editActivity.mainBitmap;
                editActivity.mainImage.setImageBitmap(currentBitmap);
                if(editActivity.compareButton!=null && editActivity.compareButton.getVisibility()==View.VISIBLE){
                    editActivity.compareButton.setVisibility(View.GONE);
                }
            }else {
                if ( null != sourceBitmap && !sourceBitmap.isRecycled() ) {
                    // The buffer is created once per fragment with the source's size and reused
                    // for every later drag.
                    if ( null == blendCanvas ) {
                        try {
                            blendBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            overlayPaint = new Paint();
                            blendCanvas = new Canvas(blendBitmap);
                        } catch (Exception | OutOfMemoryError e) {
                            // If the buffer cannot be allocated, the error broadcast is sent and
                            // the image is left as it was.
                            sendEditError();
                            return;
                        }

                    }
                    int index = sourceBitmap.getWidth();
                    int top = sourceBitmap.getHeight();
                    Rect rect = new Rect(0, 0, index, top);
                    overlayPaint.setAlpha(alphaValue); // 设置透明度
                    // The source is drawn first with no paint, then the filtered image over it
                    // with the paint's alpha, so the result moves from the original at alpha 0
                    // toward the full filter at 255.
                    blendCanvas.drawBitmap(sourceBitmap, null, rect, null);
                    // 第二层 混合
                    if ( null != filteredBitmap && !filteredBitmap.isRecycled() ) {
                        // Both bitmaps are drawn into the same rect, so a filtered image of a
                        // different size is stretched to the source's size.
                        blendCanvas.drawBitmap(filteredBitmap, null, rect, overlayPaint);
                    }
                    editActivity.mainImage.setImageBitmap(blendBitmap);
                    // From here on a commit uses the blended buffer, not filteredBitmap.
                    currentBitmap = blendBitmap;
                    if(editActivity.compareButton!=null){
                        editActivity.compareButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    sendEditError();
                }
            }
            if (progressText != null) {
                // Removing a pending hide and any fade keeps the number on screen while the user
                // is still dragging.
                progressText.removeCallbacks(hideProgressRunnable);
                progressText.clearAnimation(); // 清除可能正在进行的动画
                if (progressText.getVisibility() == View.GONE){
                    progressText.setVisibility(View.VISIBLE);
                }
                progressText.setText(String.valueOf(progress));
            }

        }

        // 触摸seekbar触发
        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        // 停止触摸时触发
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            if(progressText!=null){
                // The number stays for 500 ms after the finger lifts, then hideProgressRunnable
                // fades it out.
                progressText.postDelayed(hideProgressRunnable,500);
            }
        }

    }
    public Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // A 500 ms fade from fully opaque to transparent, after which the text is set to GONE.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);

            fadeOut.setDuration(500);
            if(progressText!=null){
                progressText.startAnimation(fadeOut);
                progressText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Wires up the views once the host activity exists. progressText and the seekbar views are
     * taken only when editActivity is set, while tabs, the list and the shop entry are looked up
     * unconditionally. Store tabs are shown and given click listeners only for packs whose
     * preference value is exactly 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ( null != editActivity ){
            progressText = editActivity.filterAlphaText;
            seekBarLayout = rootView.findViewById(R.id.filter_seekbar_layout);
            alphaSeekBarTouchLayout = rootView.findViewById(R.id.filter_alpha_seekbar_touch_layout);
            alphaSeekBar = rootView.findViewById(R.id.filter_alpha_seekbar);
        }
        filtersLayout = rootView.findViewById(R.id.filters_layout);
        backToTypeButton = rootView.findViewById(R.id.filters_back_to_type);

        filterShopEntry = rootView.findViewById(R.id.filter_shop);
        vintageTab = rootView.findViewById(R.id.filters_vintage);
        fruitTab = rootView.findViewById(R.id.filters_fruit);
        artTab = rootView.findViewById(R.id.filters_art);
        haloTab = rootView.findViewById(R.id.filters_halo);
        artLoading = rootView.findViewById(R.id.loading_art);
        haloLoading = rootView.findViewById(R.id.loading_halo);
        artDownload = rootView.findViewById(R.id.download_art);
        haloDownload = rootView.findViewById(R.id.download_halo);
        // 检查 Art/Halo 滤镜是否已下载，已下载则隐藏下载图标
        boolean isArtDownloaded = FilterConfig.isArtDownloaded(getContext().getApplicationContext());
        boolean isHaloDownloaded = FilterConfig.isHaloDownloaded(getContext().getApplicationContext());

        if (isArtDownloaded) {
            artDownload.setVisibility(View.GONE);
        }
        if (isHaloDownloaded) {
            haloDownload.setVisibility(View.GONE);
        }

        fruitTab.setOnClickListener(this);
        artTab.setOnClickListener(this);
        vintageTab.setOnClickListener(this);
        haloTab.setOnClickListener(this);
        filterShopEntry.setOnClickListener(this);
        backToTypeButton.setOnClickListener(this);
        // Touches on this layout go to an AlphaTouchListener built with this fragment, and only
        // when the layout exists.
        if (alphaSeekBarTouchLayout!=null)alphaSeekBarTouchLayout.setOnTouchListener(new AlphaTouchListener(this));

        filtersList = rootView.findViewById(R.id.filters_list);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when an adapter's contents
        // change.
        filtersList.setHasFixedSize(true);
        SpeedLinearLayoutManager layoutManager
                = new SpeedLinearLayoutManager(getContext(),
                SpeedLinearLayoutManager.HORIZONTAL, false);
        filtersList.setLayoutManager(layoutManager);

        // These preference keys are the same strings the receiver gets as flag and that
        // onActivityResult and selectFilterByName compare against.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        boolean out_door_r_Download = sharedPreferences.getInt("outside_r",0)==1;
        boolean black_white_Download = sharedPreferences.getInt("blackwhite",0)==1;
        boolean life_Download = sharedPreferences.getInt("life",0)==1;
        boolean portrait_b_Download = sharedPreferences.getInt("portrait_b",0)==1;
        boolean portrait_m_Download = sharedPreferences.getInt("portrait_m",0)==1;
        boolean seaside_a_Download = sharedPreferences.getInt("seaside_a",0)==1;
        boolean foodie_a_Download = sharedPreferences.getInt("foodie_a",0)==1;
        boolean stilllife_c_Download = sharedPreferences.getInt("stilllife_c",0)==1;
        boolean architecture_m_Download = sharedPreferences.getInt("architecture_m",0)==1;
        boolean outside_v_Download = sharedPreferences.getInt("outside_v",0)==1;
        boolean season_Download = sharedPreferences.getInt("season",0)==1;
        if(out_door_r_Download) {
            try{
                outsideRTab = rootView.findViewById(R.id.filters_outside_r);
                // 重要：为Tab添加点击监听器
                outsideRTab.setOnClickListener(new OutsideRClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            outsideRTab.setVisibility(View.VISIBLE);
        }
        if(black_white_Download){
            try{
                blackWhiteTab = rootView.findViewById(R.id.filters_blackwhite);
                // 重要：为Tab添加点击监听器
                blackWhiteTab.setOnClickListener(new BlackWhiteClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            blackWhiteTab.setVisibility(View.VISIBLE);
        }
        if(life_Download){
            try{
                lifeTab = rootView.findViewById(R.id.filters_life);
                // 重要：为Tab添加点击监听器
                lifeTab.setOnClickListener(new LifeClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            lifeTab.setVisibility(View.VISIBLE);
        }
        if(portrait_b_Download){
            try{
                portraitBTab = rootView.findViewById(R.id.filters_portrait_b);
                // 重要：为Tab添加点击监听器
                portraitBTab.setOnClickListener(new PortraitBClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            portraitBTab.setVisibility(View.VISIBLE);
        }
        if(portrait_m_Download){
            try{
                portraitMTab = rootView.findViewById(R.id.filters_portrait_m);
                // 重要：为Tab添加点击监听器
                portraitMTab.setOnClickListener(new PortraitMClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            portraitMTab.setVisibility(View.VISIBLE);
        }
        if(foodie_a_Download){
            try{
                foodieTab = rootView.findViewById(R.id.filters_foodie_a);
                // 重要：为Tab添加点击监听器
                foodieTab.setOnClickListener(new FoodieClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            foodieTab.setVisibility(View.VISIBLE);
        }
        if(seaside_a_Download){
            try{
                seasideTab = rootView.findViewById(R.id.filters_seaside_a);
                // 重要：为Tab添加点击监听器
                seasideTab.setOnClickListener(new SeasideClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            seasideTab.setVisibility(View.VISIBLE);
        }
        if(stilllife_c_Download){
            try{
                stilllifeTab = rootView.findViewById(R.id.filters_stilllife_c);
                // 重要：为Tab添加点击监听器
                stilllifeTab.setOnClickListener(new StilllifeClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            stilllifeTab.setVisibility(View.VISIBLE);
        }
        if(architecture_m_Download){
            try{
                architectureTab = rootView.findViewById(R.id.filters_architecture_m);
                // 重要：为Tab添加点击监听器
                architectureTab.setOnClickListener(new ArchitectureClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            architectureTab.setVisibility(View.VISIBLE);
        }
        if(outside_v_Download){
            try{
                outsideVTab = rootView.findViewById(R.id.filters_outside_v);
                // 重要：为Tab添加点击监听器
                outsideVTab.setOnClickListener(new OutsideVClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            outsideVTab.setVisibility(View.VISIBLE);
        }
        if(season_Download){
            try{
                seasonTab = rootView.findViewById(R.id.filters_season);
                // 重要：为Tab添加点击监听器
                seasonTab.setOnClickListener(new SeasonClickListener(FilterListFragment.this));
            }catch (Exception e){}
            // 重要：设置可见性
            seasonTab.setVisibility(View.VISIBLE);
        }

        // Starts the text at 100, matching the seekbar position resetSeekBarProgress restores.
        if( null != progressText ) progressText.setText(String.valueOf(progressValue));
        // 透明度 Seekbar 设置
        if (null != alphaSeekBar ) alphaSeekBar.setOnSeekBarChangeListener(new FilterListFragment.AlphaSeekBarListener());
        // The tab text views are looked up here, after the listeners are set; tab clicks only come
        // once the view is on screen, so they are found before any handler restyles them.
        tabScrollView = rootView.findViewById(R.id.filter_tab_layout);
        vintageTabText = rootView.findViewById(R.id.filters_vintage_text);
        fruitTabText = rootView.findViewById(R.id.filters_fruit_text);
        artTabText = rootView.findViewById(R.id.filters_art_text);
        haloTabText = rootView.findViewById(R.id.filters_halo_text);
        outsideRTabText = rootView.findViewById(R.id.filters_outside_r_text);
        blackWhiteTabText = rootView.findViewById(R.id.filters_blackwhite_text);
        lifeTabText = rootView.findViewById(R.id.filters_life_text);
        portraitBTabText = rootView.findViewById(R.id.filters_portrait_b_text);
        portraitMTabText = rootView.findViewById(R.id.filters_portrait_m_text);
        seasideTabText = rootView.findViewById(R.id.filters_seaside_a_text);
        foodieTabText = rootView.findViewById(R.id.filters_foodie_a_text);
        stilllifeTabText = rootView.findViewById(R.id.filters_stilllife_c_text);
        architectureTabText = rootView.findViewById(R.id.filters_architecture_m_text);
        outsideVTabText = rootView.findViewById(R.id.filters_outside_v_text);
        seasonTabText = rootView.findViewById(R.id.filters_season_text);
    }
    public RotateLoading artLoading, haloLoading;

    public ImageView artDownload, haloDownload; // Art/Halo 下载图标

    /**
     * Receives the shop's answer: request code 1 comes from the filterShopEntry click, and result
     * code 1 with an "apply_filter" name selects that store tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && 1 == requestCode) {
            if (data != null) {
                String filterName = data.getStringExtra("apply_filter");
                FrameLayout targetTab = null;

                // 根据 filterName 找到对应的 FrameLayout
                if ("outside_r".equals(filterName)) {
                    targetTab = outsideRTab;
                } else if ("blackwhite".equals(filterName)) {
                    targetTab = blackWhiteTab;
                } else if ("life".equals(filterName)) {
                    targetTab = lifeTab;
                } else if ("portrait_b".equals(filterName)) {
                    targetTab = portraitBTab;
                } else if ("portrait_m".equals(filterName)) {
                    targetTab = portraitMTab;
                } else if ("seaside_a".equals(filterName)) {
                    targetTab = seasideTab;
                } else if ("foodie_a".equals(filterName)) {
                    targetTab = foodieTab;
                } else if ("stilllife_c".equals(filterName)) {
                    targetTab = stilllifeTab;
                } else if ("architecture_m".equals(filterName)) {
                    targetTab = architectureTab;
                } else if ("outside_v".equals(filterName)) {
                    targetTab = outsideVTab;
                } else if ("season".equals(filterName)) {
                    targetTab = seasonTab;
                }


                // 自动点击目标 tab 并滚动到其位置
                if (targetTab != null) {
                    // The click runs the tab's store listener, and the tab scroll then brings the
                    // tab's left edge to the start of the strip.
                    targetTab.performClick();
                    if(tabScrollView!=null){
                        tabScrollView.scrollTo(targetTab.getLeft(),0);
                    }
                }

            }
        }
    }
    /**
     * Builds a fresh Art adapter over the shared thumbnail, stores it in adapterCache during a
     * session, and restores the highlighted item when Art is already the active mode. The compare
     * button is passed as both bottomBar and alphaLayout.
     */
    public void showArtFilters() {
            prepareThumbnail();
            artAdapter = new ArtFilterAdapter(getContext(),thumbnailBitmap,FilterListFragment.this);
            artAdapter.bottomBar = editActivity.compareButton;
            artAdapter.alphaLayout = editActivity.compareButton;
            if (adapterCache!=null) adapterCache.put(FilterMode.Art, artAdapter);
            if (currentFilterMode == FilterMode.Art) {
                artAdapter.selectedPosition = currentFilterIndex;
                artAdapter.notifyDataSetChanged();
            }
            filtersList.setAdapter(artAdapter);
    }
    /**
     * Halo counterpart of showArtFilters with the same thumbnail, caching and selection-restore
     * rules.
     */
    public void showHaloFilters() {
            prepareThumbnail();
            haloAdapter = new HaloFilterAdapter(getContext(),thumbnailBitmap,FilterListFragment.this);
            haloAdapter.bottomBar = editActivity.compareButton;
            haloAdapter.alphaLayout = editActivity.compareButton;
            if (adapterCache!=null) adapterCache.put(FilterMode.Halo, haloAdapter);
            if (currentFilterMode == FilterMode.Halo) {
                haloAdapter.selectedPosition = currentFilterIndex;
                haloAdapter.notifyDataSetChanged();
            }
            filtersList.setAdapter(haloAdapter);


    }
    /**
     * Dispatches by view identity. Fruit and Vintage need a native library and are rejected with a
     * toast when it is not loaded, Art and Halo download their pack on first use, the shop entry
     * opens FilterShopActivity, and backToTypeButton returns to the category view.
     */
    @Override
    public void onClick(View v) {
        if (v == fruitTab) {
            // For the fruit tab the expression checks PhotoProcessing.nativeLoaded, and for the
            // vintage tab NativeImageProcessor.nativeLoaded; the final false branch is never
            // reached inside this branch.
            if (v == fruitTab ? !PhotoProcessing.nativeLoaded : v == vintageTab ? !NativeImageProcessor.nativeLoaded : false) {
                if ( getActivity() != null ) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                return;
            }
            // Tapping the tab that is already open does nothing, so its list and adapter are not
            // rebuilt.
            if (fruitSelected) {
                // 避免重复选择
                return;
            }
            if (backToTypeButton != null) {
                // Tears down the previous category synchronously: the list hides, selections
                // clear, the current mode's adapter is released and the thumbnail recycled.
                backToTypeButton.performClick(); // 返回到类别选择视图
            }

            // 重置所有类别标签的样式
            int deselectedBackground = R.drawable.item_tab_bg;
            if (vintageTabText != null) vintageTabText.setBackgroundResource(deselectedBackground);
            if (fruitTabText != null) fruitTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
            if (artTabText != null) artTabText.setBackgroundResource(deselectedBackground);
            if (haloTabText != null) haloTabText.setBackgroundResource(deselectedBackground);
            if (outsideRTabText != null) outsideRTabText.setBackgroundResource(deselectedBackground);
            if (blackWhiteTabText != null) blackWhiteTabText.setBackgroundResource(deselectedBackground);
            if (lifeTabText != null) lifeTabText.setBackgroundResource(deselectedBackground);
            if (portraitBTabText != null) portraitBTabText.setBackgroundResource(deselectedBackground);
            if (portraitMTabText != null) portraitMTabText.setBackgroundResource(deselectedBackground);
            if (seasideTabText != null) seasideTabText.setBackgroundResource(deselectedBackground);
            if (foodieTabText != null) foodieTabText.setBackgroundResource(deselectedBackground);
            if (stilllifeTabText != null) stilllifeTabText.setBackgroundResource(deselectedBackground);
            if (architectureTabText != null) architectureTabText.setBackgroundResource(deselectedBackground);
            if (outsideVTabText != null) outsideVTabText.setBackgroundResource(deselectedBackground);
            if (seasonTabText != null) seasonTabText.setBackgroundResource(deselectedBackground);

            // 设置选中状态
            vintageSelected = false;
            fruitSelected = true;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideSelected = false;
            foodieSelected = false;
            stilllifeSelected = false;
            architectureSelected = false;
            outsideVSelected = false;
            seasonSelected = false;

            filtersLayout.setVisibility(View.VISIBLE);
            // Rebuilds the thumbnail that the backToType click just recycled, before the new
            // adapter receives it.
            prepareThumbnail();
            fruitAdapter = new FruitFilterAdapter(getContext(),thumbnailBitmap,FilterListFragment.this);
            fruitAdapter.bottomBar = editActivity.compareButton;
            fruitAdapter.alphaLayout = editActivity.compareButton;
            if (adapterCache!=null) adapterCache.put(FilterMode.Fruit, fruitAdapter);
            if (currentFilterMode == FilterMode.Fruit) {
                fruitAdapter.selectedPosition = currentFilterIndex;
                fruitAdapter.notifyDataSetChanged();
            }
            filtersList.setAdapter(fruitAdapter);
        }else if (v == artTab) {
            // With the Art pack present the tab opens its list. Otherwise, with a network, the
            // pack is downloaded using entry 0 of FilterConfig's url and key arrays; without one a
            // toast is shown.
            if(FilterConfig.isArtDownloaded(getContext().getApplicationContext())){
                if (artSelected) {
                    // 避免重复选择
                    return;
                }
                resetTabHighlights();
                filtersLayout.setVisibility(View.VISIBLE);
                showArtFilters();
            }else {
                //如果网络可用,下载资源
                if (AppState.isNetworkAvailable(getContext().getApplicationContext())){
                    // ArtDownloadCallback gets this fragment, the archive is named ArtFilters.zip
                    // and is placed under FilterConfig.artDir.
                    BitmapUtils.downloadFilterPack(
                            getContext().getApplicationContext(),
                            FilterConfig.downloadUrls[0],
                            FilterConfig.artDir(getContext().getApplicationContext()),
                            "ArtFilters.zip",
                            FilterConfig.downloadKeys[0],
                            new ArtDownloadCallback(this),
                            getActivity()
                    );
                }else {
                    //如果网络不可用
                    if ( getActivity() != null ) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }

            }
        }
        else if (v == vintageTab) {
            if (v == fruitTab ? !PhotoProcessing.nativeLoaded : v == vintageTab ? !NativeImageProcessor.nativeLoaded : false) {
                if ( getActivity() != null ) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                return;
            }
            // vintageSelected starts true, so until reselectCurrentTab clears it a direct tap on
            // Vintage returns here.
            if (vintageSelected) {
                // 避免重复选择
                return;
            }
            if (backToTypeButton != null) {
                backToTypeButton.performClick(); // 返回到类别选择视图
            }

            // 重置所有类别标签的样式
            int deselectedBackground = R.drawable.item_tab_bg;
            if (vintageTabText != null) vintageTabText.setBackgroundResource(R.drawable.item_tab_select_bg);
            if (fruitTabText != null) fruitTabText.setBackgroundResource(deselectedBackground);
            if (artTabText != null) artTabText.setBackgroundResource(deselectedBackground);
            if (haloTabText != null) haloTabText.setBackgroundResource(deselectedBackground);
            if (outsideRTabText != null) outsideRTabText.setBackgroundResource(deselectedBackground);
            if (blackWhiteTabText != null) blackWhiteTabText.setBackgroundResource(deselectedBackground);
            if (lifeTabText != null) lifeTabText.setBackgroundResource(deselectedBackground);
            if (portraitBTabText != null) portraitBTabText.setBackgroundResource(deselectedBackground);
            if (portraitMTabText != null) portraitMTabText.setBackgroundResource(deselectedBackground);
            if (seasideTabText != null) seasideTabText.setBackgroundResource(deselectedBackground);
            if (foodieTabText != null) foodieTabText.setBackgroundResource(deselectedBackground);
            if (stilllifeTabText != null) stilllifeTabText.setBackgroundResource(deselectedBackground);
            if (architectureTabText != null) architectureTabText.setBackgroundResource(deselectedBackground);
            if (outsideVTabText != null) outsideVTabText.setBackgroundResource(deselectedBackground);
            if (seasonTabText != null) seasonTabText.setBackgroundResource(deselectedBackground);

            // 设置选中状态
            vintageSelected = true;
            fruitSelected = false;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideSelected = false;
            foodieSelected = false;
            stilllifeSelected = false;
            architectureSelected = false;
            outsideVSelected = false;
            seasonSelected = false;

            filtersLayout.setVisibility(View.VISIBLE);
            prepareThumbnail();
            vintageAdapter = new VintageFilterAdapter(getContext(),thumbnailBitmap,FilterListFragment.this);
            vintageAdapter.bottomBar = editActivity.compareButton;
            vintageAdapter.alphaLayout = editActivity.compareButton;
            if (adapterCache!=null) adapterCache.put(FilterMode.Vintage, vintageAdapter);
            if (currentFilterMode == FilterMode.Vintage) {
                vintageAdapter.selectedPosition = currentFilterIndex;
                vintageAdapter.notifyDataSetChanged();
            }
            filtersList.setAdapter(vintageAdapter);
        } else if (v == haloTab) {
            // Same download-or-open flow as Art, using entry 1 of the url and key arrays and
            // HaloFilters.zip under FilterConfig.haloDir.
            if(FilterConfig.isHaloDownloaded(getContext().getApplicationContext())){
                if (haloSelected) {
                    // 避免重复选择
                    return;
                }
                selectHaloTab();
                filtersLayout.setVisibility(View.VISIBLE);
                showHaloFilters();
            }else {
                //如果网络可用,下载资源
                if (AppState.isNetworkAvailable(getContext().getApplicationContext())){
                    BitmapUtils.downloadFilterPack(
                            getContext().getApplicationContext(),
                            FilterConfig.downloadUrls[1],
                            FilterConfig.haloDir(getContext().getApplicationContext()),
                            "HaloFilters.zip",
                            FilterConfig.downloadKeys[1],
                            new HaloDownloadCallback(this),
                            getActivity()
                    );
                }else {
                    //如果网络不可用
                    if ( getActivity() != null ) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }

            }
        } else if (v == filterShopEntry) {
            // 进入滤镜商店
            Intent intent = new Intent(getActivity(), FilterShopActivity.class);
            // Request code 1 is the value onActivityResult checks for. The shared preference flag
            // is written after the shop is launched.
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPreferences.edit().putBoolean("editor_to_filter_store", true).apply();

        } else if (v == backToTypeButton) {
            // 返回到类别选择视图
            if (filtersLayout != null) {
                filtersLayout.setVisibility(View.GONE);
            }
            // --- 效果取消和视图重置 ---

            // 重置所有滤镜选中状态
            clearAdapterSelections();

            // 隐藏 透明度控制
            hideSeekBarLayout(); // 隐藏进度条布局
            // 缓存中有多种滤镜 Adapter 时，释放当前模式对应的 Adapter
            if (adapterCache!=null&&adapterCache.size() > 1) {
                ArrayList<FilterAdapterBase> adapters = new ArrayList<>();
                for (Map.Entry<FilterMode, FilterAdapterBase> entry : adapterCache.entrySet()) {
                    FilterMode entryFilterMode = entry.getKey();
                    if (currentFilterMode.equals(entryFilterMode)) {
                        FilterAdapterBase adapter = entry.getValue();
                        adapters.add(adapter);
                        adapter.release();
                    }
                }
                if (adapterCache!=null) {
                    adapterCache.remove(currentFilterMode);
                    adapters.clear();
                }
            }
            // 清理临时缩略图 Bitmap
            recycleBitmap(thumbnailBitmap);

        }
    }

    /**
     * The receiver is registered on the activity as not exported, so only broadcasts from this app
     * reach it; onDestroy must unregister it from the same activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("all_download_successful");
        filter.addAction("edit error");
        filter.addAction("filter_apply");
        ContextCompat.registerReceiver(getActivity(), downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reuses rootView when it already exists, so state found through it survives view recreation;
     * the dialog is also created only once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(
                    R.layout.fragment_edit_image_fliter, container, false);
        }
        // 初始化 LoadingDialog
        if(loadingDialog==null){
            // The dialog is created once. preparePixelMask attaches it to the image container.
            loadingDialog = new LoadingDialog(getActivity());
        }

        return rootView;
    }
    /**
     * 由原图生成滤镜列表使用的缩略图，缩略图已存在时直接返回
     */
    public void prepareThumbnail() {
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            return;
        }
        boolean isError = true;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            boolean isHorizontal = w > h;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46F, dm)) * 2;
            int maxHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60F, dm)) * 2;
            float scale = 1;
            if (w > maxWidth || h > maxHeight) {
                scale = isHorizontal ? maxHeight * 1f / h : maxWidth * 1f / w;
            }
            try {
                // A scale of 1 or more means the source already fits, so a plain mutable copy is
                // made.
                if (scale < 1) { // 缩放比例小于1时才缩放，否则直接复制
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    thumbnailBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix, true);
                } else {
                    thumbnailBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                }
                isError = false;
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        // A missing source and a failed scale or copy both send the error broadcast, which resets
        // the session after one second.
        if (isError) {
            sendEditError();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the activity is still attached at onDestroy.
        getActivity().unregisterReceiver(downloadReceiver);
        // 释放 Bitmap 资源
        recycleBitmap(filteredBitmap);
        recycleBitmap(thumbnailBitmap);
        recycleBitmap(blendBitmap);
    }

    @Override
    public void onDestroyView() {
        // The view tree is kept in rootView, so onCreateView returns it again instead of inflating
        // a new one.
        super.onDestroyView();
    }
    /**
     * Maps a store pack name to its tab and clicks it. Because an unmatched name keeps the
     * previous pendingTab, calling with "life" and later with "" clicks lifeTab both times; with
     * no earlier match nothing is clicked.
     */
    public void selectFilterByName(String filterName) {
        // 根据 filterName 找到目标 FrameLayout，未匹配时沿用上一次的 tab
        if ("outside_r".equals(filterName)) {
            pendingTab = outsideRTab;
        } else if ("blackwhite".equals(filterName)) {
            pendingTab = blackWhiteTab;
        } else if ("life".equals(filterName)) {
            pendingTab = lifeTab;
        } else if ("portrait_b".equals(filterName)) {
            pendingTab = portraitBTab;
        } else if ("portrait_m".equals(filterName)) {
            pendingTab = portraitMTab;
        } else if ("seaside_a".equals(filterName)) {
            pendingTab = seasideTab;
        } else if ("foodie_a".equals(filterName)) {
            pendingTab = foodieTab;
        } else if ("stilllife_c".equals(filterName)) {
            pendingTab = stilllifeTab;
        } else if ("architecture_m".equals(filterName)) {
            pendingTab = architectureTab;
        } else if ("outside_v".equals(filterName)) {
            pendingTab = outsideVTab;
        } else if ("season".equals(filterName)) {
            pendingTab = seasonTab;
        }

        // 自动点击目标 tab
        if (pendingTab != null) {
            pendingTab.performClick();

            // 延迟200ms后执行滚动
            try {
                // The scroll waits 200 ms and reads pendingTab when it runs, so a later call that
                // changes pendingTab within that time scrolls to the newer tab.
                editActivity.getWindow().getDecorView()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tabScrollView != null) {
                                    tabScrollView.scrollTo(pendingTab.getLeft(), 0);
                                }
                            }
                        }, 200L);
            } catch (Exception ignored) { }
        }
    }

    // 重新点击当前选中的 tab，使其滤镜列表重新加载
    public void reselectCurrentTab() {
        // Finds the first selected flag in this order, clears it and clicks its tab; clearing is
        // needed because the built-in tab handlers return early when their flag is set. Example:
        // on first entry vintageSelected is true, so it is cleared and the Vintage list gets
        // built. A null tabScrollView throws, and the outer catch ends the method.
        try {
            if (vintageSelected) {
                vintageSelected = false;
                if (vintageTab != null) {
                    vintageTab.performClick();
                    tabScrollView.scrollTo(vintageTab.getLeft(), 0);
                }
            } else if (fruitSelected) {
                fruitSelected = false;
                if (fruitTab != null) {
                    fruitTab.performClick();
                    tabScrollView.scrollTo(fruitTab.getLeft(), 0);
                }
            } else if (artSelected) {
                artSelected = false;
                if (artTab != null) {
                    artTab.performClick();
                    tabScrollView.scrollTo(artTab.getLeft(), 0);
                }
            } else if (haloSelected) {
                haloSelected = false;
                if (haloTab != null) {
                    haloTab.performClick();
                    tabScrollView.scrollTo(haloTab.getLeft(), 0);
                }
            } else if (outsideRSelected) {
                outsideRSelected = false;
                if (outsideRTab != null) {
                    outsideRTab.performClick();
                    tabScrollView.scrollTo(outsideRTab.getLeft(), 0);
                }
            } else if (blackWhiteSelected) {
                blackWhiteSelected = false;
                if (blackWhiteTab != null) {
                    blackWhiteTab.performClick();
                    tabScrollView.scrollTo(blackWhiteTab.getLeft(), 0);
                }
            } else if (lifeSelected) {
                lifeSelected = false;
                if (lifeTab != null) {
                    lifeTab.performClick();
                    tabScrollView.scrollTo(lifeTab.getLeft(), 0);
                }
            } else if (portraitBSelected) {
                portraitBSelected = false;
                if (portraitBTab != null) {
                    portraitBTab.performClick();
                    tabScrollView.scrollTo(portraitBTab.getLeft(), 0);
                }
            } else if (portraitMSelected) {
                portraitMSelected = false;
                if (portraitMTab != null) {
                    portraitMTab.performClick();
                    tabScrollView.scrollTo(portraitMTab.getLeft(), 0);
                }
            } else if (seasideSelected) {
                seasideSelected = false;
                if (seasideTab != null) {
                    seasideTab.performClick();
                    tabScrollView.scrollTo(seasideTab.getLeft(), 0);
                }
            } else if (foodieSelected) {
                foodieSelected = false;
                if (foodieTab != null) {
                    foodieTab.performClick();
                    tabScrollView.scrollTo(foodieTab.getLeft(), 0);
                }
            } else if (stilllifeSelected) {
                stilllifeSelected = false;
                if (stilllifeTab != null) {
                    stilllifeTab.performClick();
                    tabScrollView.scrollTo(stilllifeTab.getLeft(), 0);
                }
            } else if (architectureSelected) {
                architectureSelected = false;
                if (architectureTab != null) {
                    architectureTab.performClick();
                    tabScrollView.scrollTo(architectureTab.getLeft(), 0);
                }
            } else if (outsideVSelected) {
                outsideVSelected = false;
                if (outsideVTab != null) {
                    outsideVTab.performClick();
                    tabScrollView.scrollTo(outsideVTab.getLeft(), 0);
                }
            } else if (seasonSelected) {
                seasonSelected = false;
                if (seasonTab != null) {
                    seasonTab.performClick();
                    tabScrollView.scrollTo(seasonTab.getLeft(), 0);
                }
            }
        } catch (Exception ignored) {}
    }

    // 进入滤镜编辑：隐藏贴纸图层，准备原图、面板高度与透明蒙版
    public void preparePixelMask() {
        // Only layers that hold content are hidden; resetFilterState shows the same ones again.
        try {
            if ( editActivity.stickerPanel!=null && editActivity.stickerPanel.getBank().size() > 0 ) {
                editActivity.stickerPanel.setVisibility(View.GONE);
            }
            if ( editActivity.tagStickerPanel!=null && editActivity.tagStickerPanel.getChildCount() > 0 ) {
                editActivity.tagStickerPanel.setVisibility(View.GONE);
            }
            if ( editActivity.textStickerPanel!=null && editActivity.textStickerPanel.getChildCount() > 0 ) {
                editActivity.textStickerPanel.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}
        prepareEditorViews();
        if (editActivity != null) {
            FrameLayout container = editActivity.workSpace;
            ((LoadingDialog) loadingDialog).attachTo(container);
        }
        boolean isError = false;
        Bitmap original = editActivity.mainBitmap;
        if (original != null && !original.isRecycled()) {
            try {
                // sourceBitmap becomes the main bitmap object itself; no copy is made.
                sourceBitmap = editActivity.mainBitmap;
            } catch (Exception | OutOfMemoryError e) {
                isError = true;
            }
        } else {
            isError = true;
        }
        // After the error broadcast the method keeps going; the receiver's reset arrives one
        // second later.
        if (isError) {
            sendEditError();
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The panel grows to 152 dp for the tabs and list, and resetEditorView sets it back to 70
        // dp.
        layoutParams.height = DimenUtils.dp2px(152.0F);
        editActivity.bottomGallery.setLayoutParams(layoutParams);
        // A new map each session; while it exists, tab handlers put their adapters in it.
        adapterCache = new ArrayMap<>();
        // The pending store tab, if any, is clicked first, then reselectCurrentTab clicks the tab
        // of the first selected flag, so the list shown is the one whose tab is clicked last.
        selectFilterByName(pendingFilter);
        reselectCurrentTab();
        // The transparency scan runs on a plain thread so entering the panel is not held up by a
        // full pixel pass; PixelMaskTask reads its output when the user commits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // hasMask is false for the whole scan and becomes true only when a complete
                    // pass found a zero pixel; a failure, including a null sourceBitmap, leaves it
                    // false.
                    hasMask = false;
                    boolean found = false;
                    pixelMask = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    for (int i = 0; i < sourceBitmap.getWidth() * sourceBitmap.getHeight(); i++) {
                        // Only a pixel whose whole ARGB value is 0 counts; a transparent pixel
                        // with colour bits, such as 0x00FFFFFF, is treated as opaque and kept at
                        // commit.
                        if (pixels[i] == 0) {
                            found = true;
                            pixelMask[i] = 0;
                        } else {
                            // 不透明像素标记为黑色
                            pixelMask[i] = 0xFF000000;
                        }
                    }
                    hasMask = found;
                } catch (Exception | OutOfMemoryError e) {
                    hasMask = false;
                }
            }
        }).start();
    }

    // 让主图和对比图显示原图，并隐藏滤镜相关控件
    public void prepareEditorViews() {
        // Starts the session with the original shown and currentBitmap identical to mainBitmap, so
        // committing before choosing a filter is a plain reset.
        currentBitmap = editActivity.mainBitmap;
        // Mode 2 marks filter editing, and resetEditorView sets it back to 0.
        editActivity.currentMode = 2;
        editActivity.mainImage.setImageBitmap(currentBitmap);
        ImageViewTouchBase.DisplayType displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN;
        // Both the main and compare images fit the screen with scaling off, so the two line up
        // when the compare view appears.
        editActivity.mainImage.setDisplayType(displayType);
        editActivity.mainImage.setScaleEnabled(false);
        editActivity.compareImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.compareImage.setDisplayType(displayType);
        editActivity.compareImage.setScaleEnabled(false);
        editActivity.compareImage.setVisibility(View.GONE);
        editActivity.compareButton.setVisibility(View.GONE);
        editActivity.compareButton.setVisibility(View.GONE);
        // The commit button becomes visible while the compare controls stay hidden until a filter
        // is applied.
        editActivity.commitButton.setVisibility(View.VISIBLE);
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    /** 用于在 Runnable 中引用点击过的 tab */
    public FrameLayout pendingTab = null;
}
