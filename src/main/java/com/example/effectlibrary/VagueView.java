/*
 * Holds the numbers VagueActivity's sliders set and hands them to BaseEffectView through three
 * hooks. progress gives the five slider positions, values gives the fields of the current
 * effectType, and setSliders moves the activity's sliders. The other public methods forward to
 * base-class calls under this activity's names.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.util.List;

import shared.effect.core.EffectItem;
import shared.effect.core.ProgressState;

/**
 * The picture of VagueActivity with the effect of effectType. The activity's sliders
 * write its fields; the pixel work is BaseEffectView's.
 */
public class VagueView extends BaseEffectView {
    public int firstProgress, secondProgress, thirdProgress, fourthProgress, fifthProgress;
    public int magnifierFirst, magnifierSecond, magnifierThird, magnifierFourth, magnifierFifth;
    public int vignetteValue, phantomFirst, phantomSecond, overlayFirst, overlaySecond, haloFirst, haloSecond, haloThird;
    public int imageWidth, imageHeight;
    public int atmosphereFirst, atmosphereSecond, atmosphereThird, atmosphereFourth;
    public boolean atmosphereFirstChanging, atmosphereSecondChanging;
    public int mode41First, mode41Second, mode42First, mode42Second, mode43First, mode43Second;
    public int gl1First, gl1Second, gl2First, gl2Second, gl3First, gl3Second, gl3Third;
    public boolean gl2FirstChanged, gl3ThirdChanged;
    public int ca1First, ca1Second, ca1Third, ca1Fourth, ca1Fifth;
    public int ca2First, ca2Second, ca2Third, ca2Fourth, ca2Fifth;
    public int ca3First, ca3Second, ca3Third, ca3Fourth, ca3Fifth;
    /** The base class's undo and redo histories. */
    public List<ProgressState> undoStates = undo;
    public List<ProgressState> redoStates = redo;
    public VagueActivity vagueActivity;

    public VagueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException unless the view is created in a VagueActivity.
        vagueActivity = (VagueActivity) context;
    }

    @Override
    int[] progress() {
        return new int[]{firstProgress, secondProgress, thirdProgress, fourthProgress, fifthProgress};
    }

    @Override
    void setSliders(int first, int second, int third, int fourth, int fifth) {
        vagueActivity.setSeekbarProgress(first, second, third, fourth, fifth);
    }

    @Override
    int[] values() {
        // effectType picks the field group; for example, type 53 yields {gl3First, gl3Second,
        // gl3Third}. Every type not listed, 90 included, falls back to {overlayFirst,
        // overlaySecond}.
        int t = effectType;
        if (t == 11) return new int[]{magnifierFirst, magnifierSecond, magnifierThird, magnifierFourth, magnifierFifth};
        if (t == 12) return new int[]{vignetteValue};
        if (t == 13) return new int[]{phantomFirst, phantomSecond};
        // Types 26, 27 and 28 give five values: the three halo fields first, then the two overlay
        // fields.
        if (t >= 26 && t <= 28) return new int[]{haloFirst, haloSecond, haloThird, overlayFirst, overlaySecond};
        if (t == 31) return new int[]{atmosphereFirst, atmosphereSecond, atmosphereThird, atmosphereFourth};
        if (t == 51) return new int[]{gl1First, gl1Second};
        if (t == 52) return new int[]{gl2First, gl2Second};
        if (t == 53) return new int[]{gl3First, gl3Second, gl3Third};
        if (t == 54) return new int[]{ca1First, ca1Second, ca1Third, ca1Fourth, ca1Fifth};
        if (t == 55) return new int[]{ca2First, ca2Second, ca2Third, ca2Fourth, ca2Fifth};
        if (t == 56) return new int[]{ca3First, ca3Second, ca3Third, ca3Fourth, ca3Fifth};
        return new int[]{overlayFirst, overlaySecond};
    }

    public void setBitmap(Bitmap bitmap) {
        // The size is stored before the bitmap goes to the base class.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        setSource(bitmap);
    }

    public void initEffects() {
        buildSlices();
    }

    public void rebuildAtmosphere() {
        // The particle count is read from atmosphereSecond, so that field must be set before this
        // call.
        buildParticles(atmosphereSecond);
    }

    public EffectItem createEffectItem(int type, int num, String name, int drawable) {
        // Unlike EffectView.createItem, this adds nothing to the activity's lists.
        return item(type, num, name, drawable);
    }

    /** Redraws after undo or redo has set the sliders back. */
    public void applyState() {
        // Type 31 rebuilds its particles, since the restored atmosphereSecond may give a different
        // count; other types only redraw.
        if (effectType == 31) {
            rebuildAtmosphere();
        }
        invalidate();
    }

    public void resetEffect() {
        restart();
    }

    public Bitmap createResultBitmap() {
        return result();
    }
}
