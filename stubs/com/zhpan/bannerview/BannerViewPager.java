package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Stand-in for BannerViewPager (com.zhpan.bannerview, not served), with the members the app
 * calls: a ViewPager2 of pages from the adapter, turning to the next page every interval while its
 * lifecycle is resumed, with an indicator of sliders; the page click listener hears page taps.
 * create() sets the pager up and refreshData(list) shows the pages.
 */
public class BannerViewPager extends FrameLayout implements DefaultLifecycleObserver {
    /** Hears a tap on the page at position. */
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    OnPageClickListener mOnPageClickListener;
    /** The pager; the tests reach its pages through it. */
    public final ViewPager2 mViewPager;
    private BaseBannerAdapter mBannerPagerAdapter;
    private final Indicator indicator;
    /** The autoplay interval in ms. */
    private int interval = 3000;
    /** The indicator's gravity: 0 centre, 2 start, 4 end. */
    private int indicatorGravity;
    /** The indicator's margins in px. */
    private int marginLeft, marginTop, marginRight, marginBottom;
    /** The sliders: the style (2 a rounded bar, else a dot), colours, gap and widths in px. */
    private int indicatorStyle, normalSliderColor = 0x80FFFFFF, checkedSliderColor = 0xFFFFFFFF, sliderGap = 8,
            normalSliderWidth = 8, checkedSliderWidth = 8;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = mBannerPagerAdapter == null ? 0 : mBannerPagerAdapter.getItemCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public BannerViewPager setAdapter(BaseBannerAdapter adapter) {
        mBannerPagerAdapter = adapter;
        return this;
    }

    public BaseBannerAdapter getAdapter() {
        return mBannerPagerAdapter;
    }

    public BannerViewPager setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        return this;
    }

    public BannerViewPager setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public BannerViewPager setIndicatorMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    public BannerViewPager setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    public BannerViewPager setIndicatorSliderColor(int normalColor, int checkedColor) {
        normalSliderColor = normalColor;
        checkedSliderColor = checkedColor;
        return this;
    }

    /** Both sliders, the normal and the checked one, this wide. */
    public BannerViewPager setIndicatorSliderWidth(int indicatorWidth) {
        normalSliderWidth = checkedSliderWidth = indicatorWidth;
        return this;
    }

    public BannerViewPager setIndicatorSliderGap(int indicatorGap) {
        sliderGap = indicatorGap;
        return this;
    }

    public BannerViewPager setUserInputEnabled(boolean userInputEnabled) {
        mViewPager.setUserInputEnabled(userInputEnabled);
        return this;
    }

    /** Sets the pager up with the adapter. */
    public void create() {
        mBannerPagerAdapter.banner = this;
        mViewPager.setAdapter(mBannerPagerAdapter);
    }

    /** Shows these pages from the first and starts turning them. */
    public void refreshData(List<?> list) {
        mBannerPagerAdapter.data.clear();
        mBannerPagerAdapter.data.addAll(list);
        mBannerPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        int gravity = indicatorGravity == 4 ? Gravity.END : indicatorGravity == 2 ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | gravity);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        indicator.setLayoutParams(params);
        play(true);
    }

    private void play(boolean on) {
        removeCallbacks(next);
        if (on) {
            postDelayed(next, interval);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        play(mBannerPagerAdapter != null && mBannerPagerAdapter.getItemCount() > 0);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        play(false);
    }

    /** The sliders, one a page, the current one in the checked colour and width. */
    private class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Indicator(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int count = mBannerPagerAdapter == null ? 0 : mBannerPagerAdapter.getItemCount();
            int width = count == 0 ? 0 : (count - 1) * (normalSliderWidth + sliderGap) + checkedSliderWidth;
            setMeasuredDimension(width, Math.max(normalSliderWidth, checkedSliderWidth) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = mBannerPagerAdapter == null ? 0 : mBannerPagerAdapter.getItemCount();
            float height = getHeight(), x = 0;
            for (int page = 0; page < count; page++) {
                boolean checked = page == mViewPager.getCurrentItem();
                int width = checked ? checkedSliderWidth : normalSliderWidth;
                paint.setColor(checked ? checkedSliderColor : normalSliderColor);
                float radius = indicatorStyle == 2 ? height / 2 : Math.min(width, height) / 2f;
                canvas.drawRoundRect(x, 0, x + width, height, radius, radius, paint);
                x += width + sliderGap;
            }
        }
    }
}
