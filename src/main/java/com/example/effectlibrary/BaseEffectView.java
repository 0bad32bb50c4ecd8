package com.example.effectlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import shared.effect.core.EffectItem;
import shared.effect.core.ProgressState;

/**
 * The pixel work of the effect screens' views (VagueView, EffectView). Each draws its picture
 * through the effect of effectType with the values its sliders set, values() in slider order:
 * 11 magnifier, 12 vignette, 13 phantom, 21-25 / 32-37 / 80 halo light, 26-28 / 90 a halo spot,
 * 31 atmosphere (SA-1..5 specks, BF-1..2 bokeh), 51-53 glitch, 54-56 chromatic aberration,
 * 60-65 DV and 66-73 material overlays. Overlays are the items' art, or the store effect's file.
 */
public abstract class BaseEffectView extends View {
    /** The effect shown; 1 is none. */
    public int effectType = 1;
    public Bitmap sourceBitmap;
    /** Variant of the atmosphere effect, 1 to 7 (SA-1..5, BF-1..2). */
    public int scNum = 1;
    /** How far the shown picture is dimmed, in percent, while the result is being saved. */
    public int lightValue;
    public GestureFrameLayout gestureView;
    /** Specks of the atmosphere effect: x and y as parts of the picture, and a size factor. */
    public float[] particles = new float[0];
    /** Sideways shifts of the glitch bands, -1 to 1. */
    public final float[] slices = new float[24];
    /** The last entry is the state shown; redo holds the undone ones, newest last. */
    final List<ProgressState> undo = new ArrayList<>(), redo = new ArrayList<>();
    private final Map<Integer, Integer> art = new HashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap preview, overlay;
    private String overlayKey;

    public BaseEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract int[] values();

    /** The five sliders' own values. */
    abstract int[] progress();

    /** Sets the five sliders of the screen, through their listeners. */
    abstract void setSliders(int first, int second, int third, int fourth, int fifth);

    public void saveState() {
        int[] p = progress();
        undo.add(new ProgressState(p[0], p[1], p[2], p[3], p[4]));
        redo.clear();
    }

    public boolean canUndo() {
        return undo.size() >= 2;
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    /**
     * Starts the effect of effectType afresh: no history, and every slider moved to 0 so that its
     * listener sets this type's fields, even where the starting value the caller sets next is 0.
     */
    void restart() {
        undo.clear();
        redo.clear();
        setSliders(1, 1, 1, 1, 1);
        setSliders(0, 0, 0, 0, 0);
        invalidate();
    }

    public void setSCNum(int num) {
        scNum = num;
    }

    public void setLightValue(int value) {
        lightValue = value;
        invalidate();
    }

    public void setPaintGestureView(GestureFrameLayout view) {
        gestureView = view;
    }

    EffectItem item(int type, int num, String name, int drawable) {
        art.put(type, drawable);
        return new EffectItem(type, num, name, drawable);
    }

    /** Places count specks, the same ones for the same variant, so a size change keeps them. */
    void buildParticles(int count) {
        Random random = new Random(scNum);
        float[] specks = new float[count * 3];
        for (int i = 0; i < specks.length; i++) {
            specks[i] = i % 3 == 2 ? 0.4f + 0.6f * random.nextFloat() : random.nextFloat();
        }
        particles = specks;
    }

    void buildSlices() {
        Random random = new Random();
        for (int i = 0; i < slices.length; i++) {
            slices[i] = random.nextFloat() * 2 - 1;
        }
    }

    void setSource(Bitmap bitmap) {
        sourceBitmap = bitmap;
        preview = null;
        invalidate();
    }

    /** The whole picture with the effect, at its own size. */
    Bitmap result() {
        return render(sourceBitmap, sourceBitmap.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) sourceBitmap.getWidth(), getHeight() / (float) sourceBitmap.getHeight());
        float scale = Math.min(1, fit);
        int w = Math.max(1, Math.round(sourceBitmap.getWidth() * scale)), h = Math.max(1, Math.round(sourceBitmap.getHeight() * scale));
        if (preview == null || preview.getWidth() != w || preview.getHeight() != h) {
            preview = Bitmap.createScaledBitmap(sourceBitmap, w, h, true);
        }
        float dw = sourceBitmap.getWidth() * fit, dh = sourceBitmap.getHeight() * fit;
        RectF dst = new RectF((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        canvas.drawBitmap(render(preview, sourceBitmap.getWidth()), null, dst, paint);
        if (lightValue > 0) {
            canvas.drawColor(Color.argb(lightValue * 255 / 100, 0, 0, 0));
        }
    }

    /** src with the effect; imageWidth is the width that pixel sizes among the values refer to. */
    Bitmap render(Bitmap src, int imageWidth) {
        int t = effectType, w = src.getWidth(), h = src.getHeight();
        int[] v = values();
        if (t == 51) {
            return split(src, v[0] * w / 400f, v[1] * h / 400f, -v[0] * w / 400f, -v[1] * h / 400f, 1, 100);
        } else if (t == 52) {
            return bands(src, 4 + v[0] / 5, v[1] / 100f * w / 5);
        } else if (t == 53) {
            return split(bands(src, 14, v[2] / 100f * w / 5), v[1] * w / 400f, v[0] * h / 400f, -v[1] * w / 400f, -v[0] * h / 400f, 1, 100);
        } else if (t >= 54 && t <= 56) {
            // Red and blue part by size at the angle; level and vertical move blue further.
            double angle = Math.toRadians(t == 55 ? v[3] : v[3] * 3.6);
            float rx = (float) (v[0] * w / 1000f * Math.cos(angle)), ry = (float) (v[0] * w / 1000f * Math.sin(angle));
            return split(src, rx, ry, (v[2] - 50) * w / 500f - rx, (v[1] - 50) * h / 500f - ry, t == 56 ? 1 + v[0] / 1000f : 1, v[4]);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(src, 0, 0, null);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        boolean spot = t >= 26 && t <= 28 || t == 90;
        if (t == 11) {
            // A round lens at (level, vertical) that enlarges what lies under it.
            float r = Math.max(1, v[0] / 100f * Math.min(w, h) / 2), x = v[2] / 100f * w, y = v[1] / 100f * h;
            Path lens = new Path();
            lens.addCircle(x, y, r, Path.Direction.CW);
            c.clipPath(lens);
            c.scale(1 + v[3] / 50f, 1 + v[3] / 50f, x, y);
            p.setAlpha(v[4] * 255 / 100);
            c.drawBitmap(src, 0, 0, p);
        } else if (t == 12) {
            // Darkens towards the corners from a clear middle whose size is v[0] / 20.
            p.setShader(new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2, new int[]{0, 0, Color.BLACK},
                    new float[]{0, Math.min(0.95f, v[0] / 20f), 1}, Shader.TileMode.CLAMP));
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            c.drawRect(0, 0, w, h, p);
        } else if (t == 13) {
            // Two faint copies shifted left and right.
            float d = v[0] / 100f * w / 8;
            p.setAlpha(v[1] * 255 / 200);
            c.drawBitmap(src, -d, 0, p);
            c.drawBitmap(src, d, 0, p);
        } else if (t == 31) {
            // Specks (SA) or large soft bokeh circles (BF), each variant its own colour.
            int[] colors = {Color.WHITE, 0xFFFFF3B0, 0xFFB0E0FF, 0xFFFFB0D0, 0xFFC0FFC0, 0xFFFFC060, 0xFFFF7090};
            float k = w / (float) imageWidth, grow = scNum > 5 ? 2 : 1;
            p.setColor(colors[(scNum + 6) % 7]);
            p.setAlpha(v[2] * 255 / 100);
            float blur = v[0] * k * grow * v[3] / 200f;
            if (blur >= 1) {
                p.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            }
            for (int i = 0; i + 2 < particles.length; i += 3) {
                c.drawCircle(particles[i] * w, particles[i + 1] * h, Math.max(1, v[0] * k * grow * particles[i + 2]), p);
            }
        } else if (t >= 21 && t <= 37 || t >= 60 && t <= 73 || t == 80 || spot) {
            // The art laid over the whole picture, or as a spot at (level, vertical): halos
            // brighten it, DV frames cover it, materials blend into it. Filter sets its colour.
            Bitmap layer = overlay(t);
            int strength = v[spot ? 3 : 0], filter = v[spot ? 4 : 1];
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(filter / 50f);
            p.setColorFilter(new ColorMatrixColorFilter(saturation));
            p.setAlpha(strength * 255 / 100);
            if (t < 60 || t > 65) {
                p.setXfermode(new PorterDuffXfermode(t >= 66 && t <= 73 ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN));
            }
            RectF dst = new RectF(0, 0, w, h);
            if (spot) {
                float r = v[0] / 100f * Math.max(w, h), x = v[2] / 100f * w, y = v[1] / 100f * h;
                dst.set(x - r, y - r, x + r, y + r);
            }
            if (layer != null) {
                c.drawBitmap(layer, null, dst, p);
            }
        }
        return out;
    }

    private Bitmap overlay(int type) {
        boolean store = type == 80 || type == 90;
        String key = store ? EffectActivity.storePath : art.containsKey(type) ? "res" + art.get(type) : null;
        if (key != null && !key.equals(overlayKey)) {
            overlay = store ? BitmapFactory.decodeFile(key) : BitmapFactory.decodeResource(getResources(), art.get(type));
            overlayKey = key;
        }
        return key == null ? null : overlay;
    }

    /** Horizontal bands of the picture, each shifted sideways by up to shift pixels, wrapping round. */
    Bitmap bands(Bitmap src, int count, float shift) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        for (int i = 0; i < count; i++) {
            int top = h * i / count, bottom = h * (i + 1) / count;
            float dx = slices[i % slices.length] * shift;
            Rect band = new Rect(0, top, w, bottom);
            c.drawBitmap(src, band, new RectF(dx, top, dx + w, bottom), null);
            c.drawBitmap(src, band, new RectF(dx - Math.signum(dx) * w, top, dx - Math.signum(dx) * w + w, bottom), null);
        }
        return out;
    }

    /**
     * Moves the red channel by (rx, ry) and the blue one by (bx, by), red shrunk and blue grown
     * by zoom about the middle, and mixes that into the picture by mix percent.
     */
    static Bitmap split(Bitmap src, float rx, float ry, float bx, float by, float zoom, int mix) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = in[y * w + x];
                int r = in[at(w, h, cx + (x - cx) / zoom - rx, cy + (y - cy) / zoom - ry)] >> 16 & 255;
                int b = in[at(w, h, cx + (x - cx) * zoom - bx, cy + (y - cy) * zoom - by)] & 255;
                r = ((o >> 16 & 255) * (100 - mix) + r * mix) / 100;
                b = ((o & 255) * (100 - mix) + b * mix) / 100;
                out[y * w + x] = o & 0xFF00FF00 | r << 16 | b;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int at(int w, int h, float x, float y) {
        return Math.min(h - 1, Math.max(0, Math.round(y))) * w + Math.min(w - 1, Math.max(0, Math.round(x)));
    }
}
