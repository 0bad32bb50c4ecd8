/*
 * Runs the border editing mode of the image editor. Two seek bars set the border size and corner
 * radius of a BorderView, which draws the activity's main bitmap, and a horizontal list picks the
 * border background. enterBorderMode copies the main bitmap, hides the overlays and, after a short
 * delay, shows the BorderView in place of the main image. exitBorderMode shows the overlays again
 * and puts the copy back unless isApplied is set. Views are bound in onActivityCreated only when
 * editActivity is already set, and both mode methods depend on that binding.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.BorderBackgroundAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;

public class BorderFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    public View rootView;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    public BorderView borderView;
    /**
     * Read by exitBorderMode to decide whether the bordered result stays or the backup copy is
     * restored. exitBorderMode resets it to false each time, so every new session reverts unless
     * it is set again.
     */
    public boolean isApplied;
    /**
     * A mutable copy of the main bitmap, taken in enterBorderMode before any border is drawn.
     */
    public Bitmap backupBitmap;
    public LinearLayout borderBackgroundButton;
    public LinearLayout borderBgLayout;
    public RecyclerView borderBgList;
    public LinearLayoutManager layoutManager;
    public BorderBackgroundAdapter borderAdapter;
    /**
     * Set up in onActivityCreated to decode at full size (inSampleSize 1) in ARGB_8888.
     */
    public BitmapFactory.Options decodeOptions;
    public FrameLayout borderTouchLayout;
    public FrameLayout cornerTouchLayout;
    /**
     * Must be assigned before onActivityCreated runs. Otherwise no views are bound, and every
     * later call that touches the seek bars or the activity fails on null.
     */
    public EditImageActivity editActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity, all the lookups below are skipped and every view field stays null.
        if (editActivity != null) {
            borderBgLayout = rootView.findViewById(R.id.border_bg_layout);
            borderBgList = rootView.findViewById(R.id.border_bg_list);
            borderTouchLayout = rootView.findViewById(R.id.seekbar_border_touch_layout);
            cornerTouchLayout = rootView.findViewById(R.id.seekbar_corner_touch_layout);
            borderSeekBar = rootView.findViewById(R.id.seekbar_border);
            // Starts at 20 to match the border size that enterBorderMode gives BorderView.
            borderSeekBar.setProgress(20);
            cornerSeekBar = rootView.findViewById(R.id.seekbar_corner);
            cornerSeekBar.setProgress(0);
            borderBackgroundButton = rootView.findViewById(R.id.border_background);
            borderBackgroundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click toggles only between VISIBLE and INVISIBLE. A layout that is GONE
                    // stays GONE.
                    if (borderBgLayout != null) {
                        if (borderBgLayout.getVisibility() == View.VISIBLE) {
                            borderBgLayout.setVisibility(View.INVISIBLE);
                        } else if (borderBgLayout.getVisibility() == View.INVISIBLE) {
                            borderBgLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Touches on the larger area are forwarded to the seek bar at its vertical center
            borderTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Rect rect = new Rect();
                    borderSeekBar.getHitRect(rect);
                    int top = rect.top;
                    // The forwarded y is pinned to the bar's vertical middle, so a touch anywhere
                    // in the taller area still lands on the bar. x is clamped to the bar's width:
                    // with left 40 and width 600, a touch at x 20 becomes 0 and a touch at x 700
                    // becomes 600.
                    float f2 = (top + (rect.height() / 2));
                    float x2 = motionEvent.getX() - rect.left;
                    if (x2 < 0.0f) {
                        x2 = 0.0f;
                    } else if (x2 > rect.width()) {
                        x2 = rect.width();
                    }
                    // The down time, event time and action are kept, so the seek bar sees a
                    // consistent down, move and up sequence.
                    MotionEvent obtain = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(),
                            motionEvent.getAction(), x2, f2, motionEvent.getMetaState());
                    boolean handled = borderSeekBar.onTouchEvent(obtain);
                    // The copy comes from the MotionEvent pool and is returned here once the seek
                    // bar has consumed it.
                    obtain.recycle();
                    return handled;
                }
            });
            // Uses the same forwarding as the border bar, but for the corner seek bar.
            cornerTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Rect rect = new Rect();
                    cornerSeekBar.getHitRect(rect);
                    int top = rect.top;
                    float f2 = (top + (rect.height() / 2));
                    float x2 = motionEvent.getX() - rect.left;
                    if (x2 < 0.0f) {
                        x2 = 0.0f;
                    } else if (x2 > rect.width()) {
                        x2 = rect.width();
                    }
                    MotionEvent obtain = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(),
                            motionEvent.getAction(), x2, f2, motionEvent.getMetaState());
                    boolean handled = cornerSeekBar.onTouchEvent(obtain);
                    obtain.recycle();
                    return handled;
                }
            });

            // Listeners are attached after the initial setProgress calls, so those starting values
            // do not reach onProgressChanged.
            borderSeekBar.setOnSeekBarChangeListener(this);
            cornerSeekBar.setOnSeekBarChangeListener(this);

            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
    }

    public void enterBorderMode() {
        try {
            // Each overlay is hidden only when it has content. exitBorderMode runs the same checks
            // to show them again, and any exception is swallowed so a missing panel does not stop
            // entry.
            if (editActivity.stickerPanel != null && editActivity.stickerPanel.getBank().size() > 0) {
                (editActivity.stickerPanel).setVisibility(View.GONE);
            }
            if (editActivity.overlayLayout != null && editActivity.overlayLayout.getChildCount() > 0) {
                (editActivity.overlayLayout).setVisibility(View.GONE);
            }
            if (editActivity.extraOverlayLayout != null && editActivity.extraOverlayLayout.getChildCount() > 0) {
                (editActivity.extraOverlayLayout).setVisibility(View.GONE);
            }
        } catch (Exception exception) {
        }

        // border editing mode
        editActivity.currentMode = 13;
        // Without a usable bitmap, the mode is closed at once through exitBorderMode.
        if (editActivity.mainBitmap == null || editActivity.mainBitmap.isRecycled()) {
            if (getActivity() != null) {
                try {
                    ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {
                }
            }
            exitBorderMode();
            return;
        }
        // Snapshot taken before any border is drawn; exitBorderMode restores it unless
        // isApplied is set.
        backupBitmap = editActivity.mainBitmap.copy(editActivity.mainBitmap.getConfig(), true);
        // Both images are reset to fit the screen, so the rect read in the delayed block below
        // reflects the whole bitmap as it is shown.
        editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.compareImage.setImageBitmap(editActivity.mainBitmap);
        editActivity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.compareImage.setScaleEnabled(false);
        borderView = editActivity.borderPanel;

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        borderAdapter = new BorderBackgroundAdapter(this);
        borderBgList.setLayoutManager(layoutManager);
        borderBgList.setAdapter(borderAdapter);
        // The listener has no callbacks to override, so a colour pick has no effect through it.
        borderAdapter.setOnColorChangeListener(new BorderBackgroundAdapter.OnColorChangeListener() {
        });

        // Resets the sliders to the same defaults the delayed block gives BorderView: size 20,
        // radius 0.
        if (borderSeekBar != null) {
            borderSeekBar.setProgress(20);
        }
        if (cornerSeekBar != null) {
            cornerSeekBar.setProgress(0);
        }

        // The rect is read 80 ms later, after the fit-to-screen display set above can take effect.
        // BorderView then draws within the same screen area the main image covered. Any failure is
        // swallowed, leaving the main image visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RectF rect = editActivity.mainImage.getBitmapRect();
                    borderView.displayRect = rect;
                    editActivity.mainImage.setVisibility(View.GONE);
                    editActivity.compareImage.setVisibility(View.GONE);
                    borderView.setBitmap(editActivity.mainBitmap);
                    borderView.setVisibility(View.VISIBLE);
                    borderView.setFillColor(Color.WHITE);
                    borderView.setSize(20.0f);
                    borderView.setRadius(0.0f);
                    // Toggles the background list, which exitBorderMode leaves INVISIBLE, so the
                    // list opens on entry.
                    borderBackgroundButton.performClick();
                } catch (Exception exception) {
                }
            }
        }, 80);
        // Enlarges the bottom gallery to 115 dp while the mode is open. exitBorderMode sets it
        // back to 70 dp. Commit and compare stay hidden until onStopTrackingTouch finds a nonzero
        // slider.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = DimenUtils.dpToPx(115.0f);
        editActivity.bottomGallery.setLayoutParams(lp);
        (editActivity.commitButton).setVisibility(View.GONE);
        (editActivity.compareButton).setVisibility(View.GONE);
    }

    public void exitBorderMode() {
        try {
            if (editActivity.stickerPanel != null && editActivity.stickerPanel.getBank().size() > 0) {
                (editActivity.stickerPanel).setVisibility(View.VISIBLE);
            }
            if (editActivity.overlayLayout != null && editActivity.overlayLayout.getChildCount() > 0) {
                (editActivity.overlayLayout).setVisibility(View.VISIBLE);
            }
            if (editActivity.extraOverlayLayout != null && editActivity.extraOverlayLayout.getChildCount() > 0) {
                (editActivity.extraOverlayLayout).setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
        }
        editActivity.currentMode = 0;

        // Moves the bottom gallery back to its first page.
        editActivity.bottomGallery.setCurrentItem(0);

        // isApplied keeps the bordered result. Otherwise the snapshot from enterBorderMode
        // replaces the main bitmap.
        if (isApplied) {
            editActivity.mainImage.setVisibility(View.VISIBLE);
        } else {
            // Discards whatever border was drawn by restoring the copy taken on entry.
            editActivity.replaceBitmap(backupBitmap);
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }
        if (borderBgLayout != null && borderBgLayout.getVisibility() == View.VISIBLE) {
            borderBgLayout.setVisibility(View.INVISIBLE);
        }
        if (borderView != null) {
            try {
                // The view's bitmap is recycled and cleared, so BorderView holds no pixels after
                // the mode closes.
                Bitmap bitmap = borderView.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    borderView.bitmap.recycle();
                    borderView.bitmap = null;
                }
            } catch (Exception exception) {
            }
            borderView.setVisibility(View.GONE);
        }
        editActivity.bottomBtnLayout.setVisibility(View.GONE);
        editActivity.currentEditName.setText("");
        (editActivity.commitButton).setVisibility(View.GONE);

        if (borderAdapter != null) {
            // The selection goes back to the first entry before the adapter is dropped.
            // enterBorderMode builds a new adapter each time.
            borderAdapter.selectedIndex = 0;
            borderAdapter.notifyDataSetChanged();
            borderAdapter = null;
        }
        isApplied = false;
        editActivity.compareImage.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editActivity.bottomGallery.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = DimenUtils.dpToPx(70.0f);
        editActivity.bottomGallery.setLayoutParams(lp);
        (editActivity.compareButton).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once and the same view is returned on later calls. Passing
        // no parent means no layout params from a container are applied at inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_border, null);
        }
        return rootView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Border progress becomes the border size unchanged. Corner progress is multiplied by 4,
        // so a progress of 25 gives a radius of 100.
        if (seekBar == borderSeekBar) {
            if (borderView != null) {
                borderView.setSize(progress);
            }
        } else if (seekBar == cornerSeekBar) {
            if (borderView != null) {
                borderView.setRadius(progress * 4);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commit and compare are shown only when at least one slider is nonzero, since both at 0
        // draws no border. This check runs only when a drag ends, not on programmatic progress
        // changes.
        if (borderSeekBar.getProgress() == 0 && cornerSeekBar.getProgress() == 0) {
            (editActivity.commitButton).setVisibility(View.GONE);
            (editActivity.compareButton).setVisibility(View.GONE);
        } else {
            (editActivity.commitButton).setVisibility(View.VISIBLE);
            (editActivity.compareButton).setVisibility(View.VISIBLE);
        }
    }
}
