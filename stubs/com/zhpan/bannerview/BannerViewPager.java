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

import d.u.a.c.b;
import d.u.a.c.c_2;

/**
 * Stand-in for BannerViewPager (its members are called by obfuscated names): a ViewPager2 (k) of
 * pages from the adapter n, turning to the next page every interval while its lifecycle is
 * resumed, with an indicator of sliders; h hears page taps. l.a() holds the options, c() sets the
 * pager up and e(list) shows the pages.
 */
public class BannerViewPager extends FrameLayout implements DefaultLifecycleObserver {
    /** Hears a tap on the page at position. */
    public interface OnPageClickListener {
        void onPageClick(View page, int position);
    }

    public OnPageClickListener h;
    public final b l = new b();
    public final ViewPager2 k;
    public BaseBannerAdapter n;
    private final Indicator indicator;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = n == null ? 0 : n.getItemCount();
            if (count > 1) {
                k.setCurrentItem((k.getCurrentItem() + 1) % count);
            }
            postDelayed(this, l.a().a_4);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        k = new ViewPager2(context);
        addView(k, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator);
        k.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    /** Sets the pager up with the adapter. */
    public void c() {
        n.banner = this;
        k.setAdapter(n);
    }

    /** Shows these pages from the first and starts turning them. */
    public void e(List<?> list) {
        n.data.clear();
        n.data.addAll(list);
        n.notifyDataSetChanged();
        k.setCurrentItem(0, false);
        c_2 options = l.a();
        int gravity = options.d_4 == 4 ? Gravity.END : options.d_4 == 2 ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | gravity);
        if (options.i != null) {
            params.setMargins(options.i.left, options.i.top, options.i.right, options.i.bottom);
        }
        indicator.setLayoutParams(params);
        play(true);
    }

    private void play(boolean on) {
        removeCallbacks(next);
        if (on) {
            postDelayed(next, l.a().a_4);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        play(n != null && n.getItemCount() > 0);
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
            d.u.b.c.a o = l.a().m;
            int count = n == null ? 0 : n.getItemCount();
            int width = count == 0 ? 0 : (count - 1) * (o.i + o.g) + o.j;
            setMeasuredDimension(width, Math.max(o.i, o.j) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            d.u.b.c.a o = l.a().m;
            int count = n == null ? 0 : n.getItemCount();
            float height = getHeight(), x = 0;
            for (int page = 0; page < count; page++) {
                boolean checked = page == k.getCurrentItem();
                int width = checked ? o.j : o.i;
                paint.setColor(checked ? o.f : o.e);
                float radius = o.c == 2 ? height / 2 : Math.min(width, height) / 2f;
                canvas.drawRoundRect(x, 0, x + width, height, radius, radius, paint);
                x += width + o.g;
            }
        }
    }
}
