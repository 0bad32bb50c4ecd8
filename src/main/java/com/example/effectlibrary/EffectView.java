/*
 * Holds the numbers EffectActivity's bars set and hands them to BaseEffectView through three
 * hooks. progress gives the five bar positions, values gives the fields of the current effectType,
 * and setSliders moves the activity's bars. The other public methods pass straight on to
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
 * The picture of EffectActivity with the effect of effectType. The activity's bars
 * write its fields; the pixel work is BaseEffectView's.
 */
public class EffectView extends BaseEffectView {
    public int firstValue, secondValue, thirdValue, fourthValue, fifthValue;
    public int magnifierSize, magnifierVertical, magnifierLevel, magnifierStrength, magnifierFilter;
    public int vignetteStrength, phantomDistance, phantomStrength, haloStrength, haloFilter, halo2Size, halo2Vertical, halo2Level;
    /** Size of the picture, to which the atmosphere's speck size is scaled. */
    public int viewWidth, viewHeight;
    public int saSize, saQuantity, saStrength, saFilter;
    public boolean updatingSa, updatingQuantity, gl2Active, gl3Active;
    public int gl1OffsetX, gl1OffsetY, gl2Texture, gl2Twist, gl3Vertical, gl3Level, gl3Twist;
    public int ca1Size, ca1Vertical, ca1Level, ca1Rotate, ca1Filter;
    public int ca2Size, ca2Vertical, ca2Level, ca2Deviation, ca2Filter;
    public int ca3Size, ca3Vertical, ca3Level, ca3Rotate, ca3Filter;
    /** The base class's undo and redo histories. */
    public List<ProgressState> undoStack = undo;
    public List<ProgressState> redoStack = redo;
    public EffectActivity owner;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException in any other context. owner is then used to move the
        // bars and to record each created item.
        owner = (EffectActivity) context;
    }

    @Override
    int[] progress() {
        return new int[]{firstValue, secondValue, thirdValue, fourthValue, fifthValue};
    }

    @Override
    void setSliders(int first, int second, int third, int fourth, int fifth) {
        owner.setSeekBarProgress(first, second, third, fourth, fifth);
    }

    @Override
    int[] values() {
        // effectType picks the field group; for example, type 54 yields {ca1Size, ca1Vertical,
        // ca1Level, ca1Rotate, ca1Filter}. Any type not listed falls back to {haloStrength,
        // haloFilter}.
        int t = effectType;
        if (t == 11) return new int[]{magnifierSize, magnifierVertical, magnifierLevel, magnifierStrength, magnifierFilter};
        if (t == 12) return new int[]{vignetteStrength};
        if (t == 13) return new int[]{phantomDistance, phantomStrength};
        // && binds tighter than ||, so this reads as 26..28 or 90. Those four types share the five
        // halo values, halo2 ones first.
        if (t >= 26 && t <= 28 || t == 90) return new int[]{halo2Size, halo2Vertical, halo2Level, haloStrength, haloFilter};
        if (t == 31) return new int[]{saSize, saQuantity, saStrength, saFilter};
        if (t == 51) return new int[]{gl1OffsetX, gl1OffsetY};
        if (t == 52) return new int[]{gl2Texture, gl2Twist};
        if (t == 53) return new int[]{gl3Vertical, gl3Level, gl3Twist};
        if (t == 54) return new int[]{ca1Size, ca1Vertical, ca1Level, ca1Rotate, ca1Filter};
        if (t == 55) return new int[]{ca2Size, ca2Vertical, ca2Level, ca2Deviation, ca2Filter};
        if (t == 56) return new int[]{ca3Size, ca3Vertical, ca3Level, ca3Rotate, ca3Filter};
        return new int[]{haloStrength, haloFilter};
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // The size is stored before the bitmap goes to the base class.
        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
        setSource(bitmap);
    }

    /** Also lists the item's type and variant in the activity, by the item's place. */
    public EffectItem createItem(int type, int num, String name, int drawable) {
        // Type and variant are appended in call order, so the activity's two lists line up with
        // the order in which items are created.
        owner.effectTypes.add(type);
        owner.effectIds.add(num);
        return item(type, num, name, drawable);
    }

    public void refreshSa() {
        // The particle count is read from saQuantity, so that field must be set before this call.
        buildParticles(saQuantity);
    }

    public void prepareGlitch() {
        buildSlices();
    }

    public void reset() {
        restart();
    }

    /** Redraws after undo or redo has set the bars back. */
    public void notifyHistoryChanged() {
        // Type 31 rebuilds its particles, since the restored saQuantity may give a different
        // count; other types only redraw.
        if (effectType == 31) {
            refreshSa();
        }
        invalidate();
    }

    public Bitmap renderBitmap() {
        return result();
    }
}
