/*
 * Drives two mirror layouts owned by the editor activity. enterMirrorMode must run after attach,
 * because it reads editActivity. It must also run before showType or onClick, since those use the
 * layouts it fetches. On entry it sizes the two-way layout to the photo's shown rectangle and the
 * four-way layout to a square of the smaller side, gives all six panes the current main bitmap,
 * hides the main image and shows the commit button. mirrorType survives exit, so the next entry
 * shows the last type. exitMirrorMode hands the screen back by resetting currentMode to 0 and
 * returning the pager to page 0.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorView;
import com.lorlalin.background.editor.R;

/**
 * The mirror tool (page 14): the photo's left half beside its mirror image, the size of the photo
 * on screen (type 0), or its top left quarter four ways in a square (type 1). Applying draws the
 * shown mirror into the photo (the editor's apply).
 */
public class MirrorFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Written to editActivity.currentMode while the tool is open; exit writes 0.
     */
    public static final int INDEX = 14;
    public View rootView, mirrorLayout, squareLayout;
    /**
     * 0 shows the two-pane layout and 1 the four-pane square.
     */
    public int mirrorType;
    public boolean isApplied;
    public MirrorLeftView leftView;
    public MirrorRightView rightView;
    public MirrorTopLeftView topLeftView;
    public MirrorTopRightView topRightView;
    public MirrorBottomLeftView bottomLeftView;
    public MirrorBottomRightView bottomRightView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the click listeners are set only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_mirror, null);
            rootView.findViewById(R.id.mirror_two).setOnClickListener(this);
            rootView.findViewById(R.id.mirror_four).setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * Fetches the activity's views on every entry, so the fields always point at the current
     * activity's layouts.
     */
    public void enterMirrorMode() {
        editActivity.currentMode = INDEX;
        mirrorLayout = editActivity.mirrorLayout;
        squareLayout = editActivity.mirrorSquareLayout;
        leftView = editActivity.mirrorLeft;
        rightView = editActivity.mirrorRight;
        topLeftView = editActivity.mirrorTopLeft;
        topRightView = editActivity.mirrorTopRight;
        bottomLeftView = editActivity.mirrorBottomLeft;
        bottomRightView = editActivity.mirrorBottomRight;
        RectF rect = editActivity.mainImage.getBitmapRect();
        // Rounds the shown size: a rect of 1079.6 by 720.4 gives 1080 by 720, and the square
        // becomes 720 by 720.
        int width = Math.round(rect.width()), height = Math.round(rect.height());
        mirrorLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        squareLayout.setLayoutParams(new FrameLayout.LayoutParams(Math.min(width, height), Math.min(width, height), Gravity.CENTER));
        // Every pane gets the same bitmap; clearing isSaving and invalidating makes each one
        // redraw from it.
        for (MirrorView pane : panes()) {
            pane.bitmap = editActivity.mainBitmap;
            pane.isSaving = false;
            pane.invalidate();
        }
        // Only the mirror layouts show while the tool is open.
        editActivity.mainImage.setVisibility(View.GONE);
        editActivity.commitButton.setVisibility(View.VISIBLE);
        // Shows the type kept from last time, 0 on first entry.
        showType(mirrorType);
    }

    public void showType(int type) {
        mirrorType = type;
        // Exactly one layout shows for 0 or 1; any other value hides both.
        mirrorLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        squareLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    /** Leaves the tool: the photo shows again (with the mirror in it once applied). */
    public void exitMirrorMode() {
        editActivity.currentMode = 0;
        // Returning the pager to page 0 leaves the tool's page.
        editActivity.bottomGallery.setCurrentItem(0);
        mirrorLayout.setVisibility(View.GONE);
        squareLayout.setVisibility(View.GONE);
        editActivity.mainImage.setVisibility(View.VISIBLE);
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        // Cleared so the next entry starts unapplied.
        isApplied = false;
    }

    private MirrorView[] panes() {
        // A new array on each call, in a fixed order; it holds nulls until enterMirrorMode has
        // run.
        return new MirrorView[]{leftView, rightView, topLeftView, topRightView, bottomLeftView, bottomRightView};
    }

    @Override
    public void onClick(View v) {
        // Any click other than mirror_four, which here means mirror_two, selects type 0.
        showType(v.getId() == R.id.mirror_four ? 1 : 0);
    }
}
