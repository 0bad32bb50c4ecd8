/*
 * Hosts an image-effect editor: a static source bitmap is copied into a VagueView, six effect
 * lists are filled on a worker thread and bound to horizontal RecyclerViews on the UI thread, and
 * five sliders tune whichever effect type the view currently holds. Each slider stores its raw
 * value in the view's progress fields and, keyed on effectType, in effect-specific fields, then
 * redraws; releasing a slider saves a ProgressState snapshot that undo and redo later pop and
 * replay through the same sliders. A tab click highlights its tab, scrolls the shared effect strip
 * to a fixed offset and may auto-select an effect index read from preferences. Confirm renders the
 * result off the UI thread, saves it as a PNG in internal storage and records its path in default
 * preferences. Confirm, close, back and the back key all broadcast "finish_photoeffect_view" to
 * this package before finishing.
 */
package com.example.effectlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import app.base.view.helper.CollectionViewUtils;
import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import lib.effect.vague.AtmosphereRecyclerTask;
import lib.effect.vague.BasicRecyclerTask;
import lib.effect.vague.ChromatismRecyclerTask;
import lib.effect.vague.DvRecyclerTask;
import lib.effect.vague.EffectScrollListener;
import lib.effect.vague.HaloRecyclerTask;
import lib.effect.vague.MaterialRecyclerTask;
import lib.effect.vague.ScrollToEffectTask;
import lib.effect.vague.SelectEffectTask;
import shared.effect.core.EffectItem;
import shared.effect.core.ProgressState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick, dispatching on view id, handles every
 * button, tab and scroll view registered in findViews.
 */
public class VagueActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * initState copies this bitmap, so it must be set before onCreate runs; onDestroy clears it so
     * the static field stops keeping the bitmap reachable once the activity ends.
     */
    public static Bitmap sourceBitmap;
    public VagueView vagueView;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView openButton;
    public ImageView closeButton;
    public ImageView confirmButton;
    public ImageView backButton;
    public GestureFrameLayout gestureLayout;
    public RecyclerView basicRecycler;
    public RecyclerView haloRecycler;
    public RecyclerView atmosphereRecycler;
    public RecyclerView chromatismRecycler;
    public RecyclerView dvRecycler;
    public RecyclerView materialRecycler;
    public RelativeLayout undoLayout;
    public TextView basicsTab;
    public TextView haloTab;
    public TextView atmosphereTab;
    public TextView chromatismTab;
    public TextView dvTab;
    public TextView materialTab;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;
    public TextView fifthText;
    public TextView seekbarNumText;
    public SeekBar firstSeekbar;
    public SeekBar secondSeekbar;
    public SeekBar thirdSeekbar;
    public SeekBar fourthSeekbar;
    public SeekBar fifthSeekbar;
    public LinearLayout allSeekbarLayout;
    public LinearLayout firstSeekbarLayout;
    public LinearLayout secondSeekbarLayout;
    public LinearLayout thirdSeekbarLayout;
    public LinearLayout fourthSeekbarLayout;
    public LinearLayout fifthSeekbarLayout;
    public ImageView effectNullButton;
    public CustomScrollView effectScrollView;
    public CustomScrollView textScrollView;
    /**
     * Working copy of sourceBitmap, given to vagueView in initState and again once the effect
     * lists are bound.
     */
    public Bitmap originalBitmap;
    /**
     * Written on the save worker thread in onClick and read in the runOnUiThread callback that
     * follows; null there means rendering failed.
     */
    public Bitmap resultBitmap;
    /**
     * Subtracted from each tab's target offset before smoothScrollBy, so the strip moves only by
     * the remaining gap; nothing in this class changes it from 0.
     */
    public int scrollOffset = 0;
    /**
     * Set by the effect-off handler to vagueView.effectType, which that handler has just set to 1.
     */
    public int lastEffectIndex;
    public boolean effectNullFlag = false;
    /**
     * Raised when a non-rejected tab click starts scrolling the effect strip and lowered by a
     * runnable posted 500 ms later.
     */
    public boolean isScrolling = false;
    public RotateLoading loadingView;
    /**
     * Created empty in initState, filled on the onCreate worker thread and only then wrapped in
     * adapters, so no adapter is built from a half-filled list; glitchItems backs the chromatism
     * row.
     */
    public List<EffectItem> basicItems;
    public List<EffectItem> haloItems;
    public List<EffectItem> atmosphereItems;
    public List<EffectItem> glitchItems;
    public List<EffectItem> dvItems;
    public List<EffectItem> materialItems;
    /**
     * One adapter per row; the effect-off handler clears hasSelection on all six together and
     * rebinds them.
     */
    public RvBtnAdapter basicAdapter;
    public RvBtnAdapter haloAdapter;
    public RvBtnAdapter atmosphereAdapter;
    public RvBtnAdapter chromatismAdapter;
    public RvBtnAdapter dvAdapter;
    public RvBtnAdapter materialAdapter;
    /**
     * Time of the last accepted tab click; a tab click less than 800 ms later is ignored, so
     * clicks at 1000 ms and 1500 ms accept only the first.
     */
    public long lastTabClickTime = 0;
    /**
     * Set by the first scrollToEffect that schedules work and never cleared here, so the index
     * from preferences is applied at most once per activity instance.
     */
    public boolean isTabScrolled = false;
    /**
     * Zero-based effect index from preferences: the stored value minus 1, so an absent key gives
     * -2 and a stored 3 gives 2.
     */
    public int pendingEffectIndex = -1;
    /**
     * Starts false; the confirm handler clears it in the cases it lists and then chooses between
     * its two paths on this value.
     */
    public boolean isPremiumPending = false;

    /**
     * Binds the six effect rows and must run on the UI thread after findViews and after the item
     * lists are filled. Each row gets its own LinearLayoutManager with orientation 0, which is
     * LinearLayoutManager.HORIZONTAL, and its own RvBtnAdapter; a task is then posted to each
     * RecyclerView, so it runs after this method returns rather than before the adapters are set.
     * The effect strip's scroll listener is attached last.
     */
    public static void initRecyclerViews(VagueActivity vagueActivity) {
        LinearLayoutManager basicLayoutManager = new LinearLayoutManager(vagueActivity);
        basicLayoutManager.setOrientation(0);
        vagueActivity.basicRecycler.setLayoutManager(basicLayoutManager);

        LinearLayoutManager haloLayoutManager = new LinearLayoutManager(vagueActivity);
        haloLayoutManager.setOrientation(0);
        vagueActivity.haloRecycler.setLayoutManager(haloLayoutManager);

        LinearLayoutManager atmosphereLayoutManager = new LinearLayoutManager(vagueActivity);
        atmosphereLayoutManager.setOrientation(0);
        vagueActivity.atmosphereRecycler.setLayoutManager(atmosphereLayoutManager);

        LinearLayoutManager chromatismLayoutManager = new LinearLayoutManager(vagueActivity);
        chromatismLayoutManager.setOrientation(0);
        vagueActivity.chromatismRecycler.setLayoutManager(chromatismLayoutManager);


        LinearLayoutManager dvLayoutManager = new LinearLayoutManager(vagueActivity);
        dvLayoutManager.setOrientation(0);
        vagueActivity.dvRecycler.setLayoutManager(dvLayoutManager);

        LinearLayoutManager materialLayoutManager = new LinearLayoutManager(vagueActivity);
        materialLayoutManager.setOrientation(0);
        vagueActivity.materialRecycler.setLayoutManager(materialLayoutManager);


        // The chromatism adapter wraps glitchItems, the list that holds the GL-1 to GL-3 and CA-1
        // to CA-3 items.
        vagueActivity.basicAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.basicItems);
        vagueActivity.haloAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.haloItems);
        vagueActivity.atmosphereAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.atmosphereItems);
        vagueActivity.chromatismAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.glitchItems);
        vagueActivity.dvAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.dvItems);
        vagueActivity.materialAdapter = new RvBtnAdapter(vagueActivity, vagueActivity.materialItems);

        vagueActivity.basicRecycler.setAdapter(vagueActivity.basicAdapter);
        vagueActivity.haloRecycler.setAdapter(vagueActivity.haloAdapter);
        vagueActivity.atmosphereRecycler.setAdapter(vagueActivity.atmosphereAdapter);
        vagueActivity.chromatismRecycler.setAdapter(vagueActivity.chromatismAdapter);
        vagueActivity.dvRecycler.setAdapter(vagueActivity.dvAdapter);
        vagueActivity.materialRecycler.setAdapter(vagueActivity.materialAdapter);

        // Posting, not calling, defers each task to a later pass of the main message queue, after
        // the adapters set above have been attached.
        vagueActivity.basicRecycler.post(new BasicRecyclerTask(vagueActivity));
        vagueActivity.haloRecycler.post(new HaloRecyclerTask(vagueActivity));
        vagueActivity.atmosphereRecycler.post(new AtmosphereRecyclerTask(vagueActivity));
        vagueActivity.chromatismRecycler.post(new ChromatismRecyclerTask(vagueActivity));
        vagueActivity.dvRecycler.post(new DvRecyclerTask(vagueActivity));
        vagueActivity.materialRecycler.post(new MaterialRecyclerTask(vagueActivity));
        vagueActivity.effectScrollView.setScrollViewListener(new EffectScrollListener(vagueActivity));
    }

    public static void scrollToEffect(VagueActivity vagueActivity, RecyclerView recyclerView, int index) {
        // A negative index, including the -2 produced when no index is stored in preferences,
        // selects nothing.
        if (index < 0) {
            return;
        } else if (recyclerView.getVisibility() == View.VISIBLE
                && !vagueActivity.isTabScrolled) {
            // Scroll and selection are both posted, at 150 ms and 300 ms, so the selection task
            // runs after the scroll task; isTabScrolled is then set, so later tab clicks leave the
            // row alone. A row that is not visible, or a second call, schedules nothing.
            recyclerView.postDelayed(new ScrollToEffectTask(vagueActivity, recyclerView, index), 150);
            vagueActivity.getWindow().getDecorView().postDelayed(
                    new SelectEffectTask(vagueActivity, recyclerView, index), 300);
            vagueActivity.isTabScrolled = true;
        }
    }

    /**
     * Collapses all five slider rows and points the toggle arrow up while leaving their container
     * visible; the effect-off handler hides the container itself right after calling this.
     */
    public final void hideSeekbars() {
        firstSeekbarLayout.setVisibility(View.GONE);
        secondSeekbarLayout.setVisibility(View.GONE);
        thirdSeekbarLayout.setVisibility(View.GONE);
        fourthSeekbarLayout.setVisibility(View.GONE);
        fifthSeekbarLayout.setVisibility(View.GONE);
        openButton.setImageResource(R.drawable.ic_effect_up);
        allSeekbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All five sliders follow one pattern: store the raw progress in the matching vagueView
     * progress field (the values undo and redo restore), copy or rescale it into the field used by
     * the current effectType, redraw and show the number. Types that a slider does not handle
     * change only its progress field. Releasing a slider calls saveState and refreshes the undo
     * and redo buttons, so one drag adds one undo entry however many progress changes it produces.
     */
    public final void setupSeekbarListeners() {
        firstSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vagueView.firstProgress = progress;
                // Type 11 is the Magnifier item registered in onCreate; it reads all five sliders.
                if (vagueView.effectType == 11) {
                    vagueView.magnifierFirst = progress;
                }
                if (vagueView.effectType == 12) {
                    // Inverted and scaled down with integer division: progress 0 gives 20, 30
                    // gives 14 and 100 gives 0.
                    vagueView.vignetteValue = (100 - progress) / 5;
                }
                if (vagueView.effectType == 13) {
                    // Type 13 is the Phantom item; it reads the first and second sliders.
                    vagueView.phantomFirst = progress;
                }
                // The overlay group: HL-1 to HL-5 (21–25), HL-9 to HL-14 (32–37) and the DV and MA
                // items (60–73) all share overlayFirst and overlaySecond.
                if (vagueView.effectType == 21 || vagueView.effectType == 22
                        || vagueView.effectType == 23 || vagueView.effectType == 24
                        || vagueView.effectType == 25 || vagueView.effectType == 32
                        || vagueView.effectType == 33 || vagueView.effectType == 34
                        || vagueView.effectType == 35 || vagueView.effectType == 36
                        || vagueView.effectType == 37 || vagueView.effectType == 60
                        || vagueView.effectType == 61 || vagueView.effectType == 62
                        || vagueView.effectType == 63 || vagueView.effectType == 64
                        || vagueView.effectType == 65 || vagueView.effectType == 66
                        || vagueView.effectType == 67 || vagueView.effectType == 68
                        || vagueView.effectType == 69 || vagueView.effectType == 70
                        || vagueView.effectType == 71 || vagueView.effectType == 72
                        || vagueView.effectType == 73) {
                    vagueView.overlayFirst = progress;
                }
                // HL-6 to HL-8 use their own halo fields for the first three sliders and the
                // overlay fields for sliders four and five.
                if (vagueView.effectType == 26 || vagueView.effectType == 27
                        || vagueView.effectType == 28) {
                    vagueView.haloFirst = progress;
                }
                // All seven atmosphere items share type 31. The value scales with the longer image
                // side: a 1080x720 image at progress 50 gives 1080/10*50/100 = 54, and a 720x1080
                // image gives the same through the height branch. The changing flag is held true
                // only while rebuildAtmosphere runs.
                if (vagueView.effectType == 31) {
                    vagueView.atmosphereFirstChanging = true;
                    if (vagueView.imageWidth > vagueView.imageHeight) {
                        vagueView.atmosphereFirst = vagueView.imageWidth / 10 * progress / 100;
                    } else {
                        vagueView.atmosphereFirst = vagueView.imageHeight / 10 * progress / 100;
                    }
                    vagueView.rebuildAtmosphere();
                    vagueView.atmosphereFirstChanging = false;
                }
                if (vagueView.effectType == 41) {
                    vagueView.mode41First = progress;
                }
                // Centred on the slider's midpoint: progress 50 gives 0, 20 gives -30 and 80 gives
                // 30.
                if (vagueView.effectType == 42) {
                    vagueView.mode42First = progress - 50;
                }
                if (vagueView.effectType == 43) {
                    vagueView.mode43First = progress;
                }
                // GL-1 uses the same centring as type 42, so the midpoint means no shift.
                if (vagueView.effectType == 51) {
                    vagueView.gl1First = progress - 50;
                }
                // CA-1 to CA-3 (54–56) take the raw value on every slider except CA-2's fourth,
                // which is rescaled.
                if (vagueView.effectType == 54) {
                    vagueView.ca1First = progress;
                }
                if (vagueView.effectType == 55) {
                    vagueView.ca2First = progress;
                }
                if (vagueView.effectType == 56) {
                    vagueView.ca3First = progress;
                }
                // GL-2 also raises gl2FirstChanged; this listener never lowers it.
                if (vagueView.effectType == 52) {
                    vagueView.gl2FirstChanged = true;
                    vagueView.gl2First = progress;
                }
                // GL-3 uses the same centring: 50 gives 0.
                if (vagueView.effectType == 53) {
                    vagueView.gl3First = progress - 50;
                }
                // Redraw only after every field for the current type is set, then show the value
                // in the floating label that onStopTrackingTouch hides again.
                vagueView.invalidate();
                seekbarNumText.setVisibility(View.VISIBLE);
                seekbarNumText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // saveState runs before updateUndoRedoButtons so the buttons reflect the entry
                // just added.
                vagueView.saveState();
                updateUndoRedoButtons();
                seekbarNumText.setVisibility(View.GONE);
            }
        });
        secondSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 记录第二个SeekBar的值到secondProgress字段
                vagueView.secondProgress = progress;
                // The second slider is read by types 11, 13, the overlay group, 26–28, 31, 41–43
                // and 51–56.
                if (vagueView.effectType == 11) {
                    vagueView.magnifierSecond = progress;
                }
                if (vagueView.effectType == 13) {
                    vagueView.phantomSecond = progress;
                }
                // Same overlay group as the first slider, feeding overlaySecond.
                if (vagueView.effectType == 21 || vagueView.effectType == 22
                        || vagueView.effectType == 23 || vagueView.effectType == 24
                        || vagueView.effectType == 25 || vagueView.effectType == 32
                        || vagueView.effectType == 33 || vagueView.effectType == 34
                        || vagueView.effectType == 35 || vagueView.effectType == 36
                        || vagueView.effectType == 37 || vagueView.effectType == 60
                        || vagueView.effectType == 61 || vagueView.effectType == 62
                        || vagueView.effectType == 63 || vagueView.effectType == 64
                        || vagueView.effectType == 65 || vagueView.effectType == 66
                        || vagueView.effectType == 67 || vagueView.effectType == 68
                        || vagueView.effectType == 69 || vagueView.effectType == 70
                        || vagueView.effectType == 71 || vagueView.effectType == 72
                        || vagueView.effectType == 73) {
                    vagueView.overlaySecond = progress;
                }

                if (vagueView.effectType == 26 || vagueView.effectType == 27
                        || vagueView.effectType == 28) {
                    vagueView.haloSecond = progress;
                }

                // Halved with integer division, so 75 gives 37; rebuildAtmosphere is bracketed by
                // the changing flag just as for the first slider.
                if (vagueView.effectType == 31) {
                    vagueView.atmosphereSecondChanging = true;
                    vagueView.atmosphereSecond = progress / 2;
                    vagueView.rebuildAtmosphere();
                    vagueView.atmosphereSecondChanging = false;
                }

                if (vagueView.effectType == 41) {
                    vagueView.mode41Second = progress;
                    vagueView.mode41Second = CollectionViewUtils.scaleAndAdd(100.0F, progress, 10.0F, progress);
                }

                if (vagueView.effectType == 42) {
                    vagueView.mode42Second = progress;
                }

                if (vagueView.effectType == 43) {
                    vagueView.mode43Second = progress;
                }

                // GL-1 and GL-3 centre the second slider too: progress 50 gives 0, 0 gives -50.
                if (vagueView.effectType == 51) {
                    vagueView.gl1Second = progress - 50;
                }

                if (vagueView.effectType == 54) {
                    vagueView.ca1Second = progress;
                }

                if (vagueView.effectType == 55) {
                    vagueView.ca2Second = progress;
                }

                if (vagueView.effectType == 56) {
                    vagueView.ca3Second = progress;
                }

                if (vagueView.effectType == 52) {
                    vagueView.gl2Second = progress;
                }

                if (vagueView.effectType == 53) {
                    vagueView.gl3Second = progress - 50;
                }

                // Same redraw-and-label step as the first slider.
                vagueView.invalidate();
                seekbarNumText.setVisibility(View.VISIBLE);
                seekbarNumText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same snapshot-on-release step as the first slider, one undo entry per drag.
                vagueView.saveState();
                updateUndoRedoButtons();
                seekbarNumText.setVisibility(View.GONE);
            }
        });
        thirdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 记录第三个SeekBar的值到thirdProgress字段
                vagueView.thirdProgress = progress;
                // Only types 11, 26–28, 31, 53 and 54–56 read the third slider.
                if (vagueView.effectType == 11) {
                    vagueView.magnifierThird = progress;
                }
                if (vagueView.effectType == 26 || vagueView.effectType == 27
                        || vagueView.effectType == 28) {
                    vagueView.haloThird = progress;
                }
                // For type 31 the third value is stored raw and, unlike the first two, does not
                // trigger rebuildAtmosphere.
                if (vagueView.effectType == 31) {
                    vagueView.atmosphereThird = progress;
                }
                if (vagueView.effectType == 54) {
                    vagueView.ca1Third = progress;
                }
                if (vagueView.effectType == 55) {
                    vagueView.ca2Third = progress;
                }
                if (vagueView.effectType == 56) {
                    vagueView.ca3Third = progress;
                }
                // GL-3 also raises gl3ThirdChanged, which this listener never lowers.
                if (vagueView.effectType == 53) {
                    vagueView.gl3Third = progress;
                    vagueView.gl3ThirdChanged = true;
                }
                // Same redraw-and-label step as the other sliders.
                vagueView.invalidate();
                seekbarNumText.setVisibility(View.VISIBLE);
                seekbarNumText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same snapshot-on-release step as the other sliders.
                vagueView.saveState();
                updateUndoRedoButtons();
                seekbarNumText.setVisibility(View.GONE);
            }
        });
        fourthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 记录第四个SeekBar的值到fourthProgress字段
                vagueView.fourthProgress = progress;
                // Only types 11, 26–28, 31 and 54–56 read the fourth slider.
                if (vagueView.effectType == 11) {
                    vagueView.magnifierFourth = progress;
                }
                // For HL-6 to HL-8 the fourth slider drives overlayFirst, the field the first
                // slider drives for the overlay group.
                if (vagueView.effectType == 26 || vagueView.effectType == 27
                        || vagueView.effectType == 28) {
                    vagueView.overlayFirst = progress;
                }

                if (vagueView.effectType == 31) {
                    vagueView.atmosphereFourth = progress;
                }

                if (vagueView.effectType == 54) {
                    vagueView.ca1Fourth = progress;
                }

                if (vagueView.effectType == 55) {
                    // Scaled to nine tenths with integer division: 55 gives 49 and 100 gives 90.
                    vagueView.ca2Fourth = progress * 9 / 10;
                }

                if (vagueView.effectType == 56) {
                    vagueView.ca3Fourth = progress;
                }

                // Same redraw-and-label step as the other sliders.
                vagueView.invalidate();
                seekbarNumText.setVisibility(View.VISIBLE);
                seekbarNumText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same snapshot-on-release step as the other sliders.
                vagueView.saveState();
                updateUndoRedoButtons();
                seekbarNumText.setVisibility(View.GONE);
            }
        });
        fifthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 记录第五个SeekBar的值到fifthProgress字段
                vagueView.fifthProgress = progress;
                // Only types 11, 26–28 and 54–56 read the fifth slider.
                if (vagueView.effectType == 11) {
                    vagueView.magnifierFifth = progress;
                }
                // For HL-6 to HL-8 the fifth slider drives overlaySecond, the field the second
                // slider drives for the overlay group.
                if (vagueView.effectType == 26 || vagueView.effectType == 27
                        || vagueView.effectType == 28) {
                    vagueView.overlaySecond = progress;
                }
                if (vagueView.effectType == 54) {
                    vagueView.ca1Fifth = progress;
                }
                if (vagueView.effectType == 55) {
                    vagueView.ca2Fifth = progress;
                }
                if (vagueView.effectType == 56) {
                    vagueView.ca3Fifth = progress;
                }
                // Same redraw-and-label step as the other sliders.
                vagueView.invalidate();
                seekbarNumText.setVisibility(View.VISIBLE);
                seekbarNumText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same snapshot-on-release step as the other sliders.
                vagueView.saveState();
                updateUndoRedoButtons();
                seekbarNumText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns all six tabs to white text (-1 is opaque white as an ARGB int) and the unselected
     * background; each tab handler then paints only its own tab as selected, so one tab looks
     * selected after a click.
     */
    public final void resetTabColors() {
        basicsTab.setTextColor(-1);
        haloTab.setTextColor(-1);
        atmosphereTab.setTextColor(-1);
        chromatismTab.setTextColor(-1);
        dvTab.setTextColor(-1);
        materialTab.setTextColor(-1);
        basicsTab.setBackgroundResource(R.drawable.effect_tab_bg);
        haloTab.setBackgroundResource(R.drawable.effect_tab_bg);
        atmosphereTab.setBackgroundResource(R.drawable.effect_tab_bg);
        chromatismTab.setBackgroundResource(R.drawable.effect_tab_bg);
        dvTab.setBackgroundResource(R.drawable.effect_tab_bg);
        materialTab.setBackgroundResource(R.drawable.effect_tab_bg);
    }

    /**
     * Must run after findViews, since it uses vagueView. Gives vagueView a copy made with
     * Bitmap.createBitmap, initialises its effects, and creates the six empty lists that the
     * onCreate worker thread fills.
     */
    public final void initState() {
        originalBitmap = Bitmap.createBitmap(sourceBitmap);
        vagueView.setBitmap(originalBitmap);
        vagueView.initEffects();
        basicItems = new ArrayList();
        haloItems = new ArrayList();
        atmosphereItems = new ArrayList();
        glitchItems = new ArrayList();
        dvItems = new ArrayList();
        materialItems = new ArrayList();

    }

    /**
     * Used by undo and redo to replay a snapshot. SeekBar.setProgress calls each listener's
     * onProgressChanged when the value changes, so the effect fields are recomputed through the
     * same mapping as a drag; onStopTrackingTouch is not called, so replaying adds no undo entry.
     * The label is hidden first, but those listeners show it again, which is why the callers hide
     * it once more afterwards.
     */
    public void setSeekbarProgress(int first, int second, int third, int fourth, int fifth) {
        seekbarNumText.setVisibility(View.GONE);
        firstSeekbar.setProgress(first);
        secondSeekbar.setProgress(second);
        thirdSeekbar.setProgress(third);
        fourthSeekbar.setProgress(fourth);
        fifthSeekbar.setProgress(fifth);
    }

    /**
     * The four branches cover every combination of canUndo and canRedo, so exactly one runs. An
     * available action gets the active icon tinted with the accent colour, using the
     * poster_maker_accent_color variant when AppUtils.isPosterMaker matches the package; an
     * unavailable one gets the inactive icon tinted white_text_color.
     */
    public void updateUndoRedoButtons() {
        if (vagueView.canUndo() && vagueView.canRedo()) {
            undoButton.setImageResource(R.drawable.effect_undo_active);
            redoButton.setImageResource(R.drawable.effect_redo_active);
            if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.accent_color));
            }
        } else if (vagueView.canUndo() && !vagueView.canRedo()) {
            undoButton.setImageResource(R.drawable.effect_undo_active);
            redoButton.setImageResource(R.drawable.effect_redo_inactive);
            if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
        } else if (vagueView.canRedo() && !vagueView.canUndo()) {
            undoButton.setImageResource(R.drawable.effect_undo_inactive);
            redoButton.setImageResource(R.drawable.effect_redo_active);
            if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.accent_color));
            }
        } else if (!vagueView.canRedo() && !vagueView.canUndo()) {
            undoButton.setImageResource(R.drawable.effect_undo_inactive);
            redoButton.setImageResource(R.drawable.effect_redo_inactive);
            if (AppUtils.isPosterMaker(getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
        }
    }

    /**
     * Must run right after setContentView, before any other method touches these fields. Binds
     * every view and registers this activity as click listener for the buttons, tabs, effect-off
     * button and both scroll views; the sliders get their listeners in setupSeekbarListeners. The
     * Basics tab starts with the selected background that matches the current app.
     */
    public final void findViews() {
        seekbarNumText = findViewById(R.id.seekbarNum);
        basicRecycler = findViewById(R.id.RvBBtn);
        haloRecycler = findViewById(R.id.RvHaloBtn);
        atmosphereRecycler = findViewById(R.id.RvABtn);
        chromatismRecycler = findViewById(R.id.RvCBtn);
        dvRecycler = findViewById(R.id.RvDBtn);
        materialRecycler = findViewById(R.id.RvMBtn);
        vagueView = findViewById(R.id.VagueView);
        gestureLayout = findViewById(R.id.vagueViewL);
        undoLayout = findViewById(R.id.undo_layout);
        undoButton = findViewById(R.id.IvUndo);
        redoButton = findViewById(R.id.IvRedo);
        openButton = findViewById(R.id.IvOpen);
        closeButton = findViewById(R.id.ic_close);
        confirmButton = findViewById(R.id.ic_confirm);
        backButton = findViewById(R.id.back_btn);
        basicsTab = findViewById(R.id.Basics);
        haloTab = findViewById(R.id.Halo);
        atmosphereTab = findViewById(R.id.Atmosphere);
        chromatismTab = findViewById(R.id.Chromatism);
        dvTab = findViewById(R.id.dv);
        materialTab = findViewById(R.id.material);
        firstText = findViewById(R.id.FirstText);
        secondText = findViewById(R.id.SecondText);
        thirdText = findViewById(R.id.ThirdText);
        fourthText = findViewById(R.id.FourthText);
        fifthText = findViewById(R.id.FifthText);
        LinearLayout allSeekbarLayout = findViewById(R.id.ALLSeekbar);
        firstSeekbarLayout = findViewById(R.id.FirstSeekbarL);
        secondSeekbarLayout = findViewById(R.id.SecondSeekbarL);
        thirdSeekbarLayout = findViewById(R.id.ThirdSeekbarL);
        fourthSeekbarLayout = findViewById(R.id.FourthSeekbarL);
        fifthSeekbarLayout = findViewById(R.id.FifthSeekbarL);
        firstSeekbar = findViewById(R.id.FirstSeekbar);
        secondSeekbar = findViewById(R.id.SecondSeekbar);
        thirdSeekbar = findViewById(R.id.ThirdSeekbar);
        fourthSeekbar = findViewById(R.id.FourthSeekbar);
        fifthSeekbar = findViewById(R.id.FifthSeekbar);
        this.allSeekbarLayout = findViewById(R.id.ALLSeekbarL);
        effectNullButton = findViewById(R.id.effectNull);
        effectScrollView = findViewById(R.id.RvL);
        textScrollView = findViewById(R.id.TextL);
        loadingView = findViewById(R.id.loading_image);
        // Sliders are not registered here; only these views reach onClick.
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        basicsTab.setOnClickListener(this);
        haloTab.setOnClickListener(this);
        atmosphereTab.setOnClickListener(this);
        chromatismTab.setOnClickListener(this);
        effectNullButton.setOnClickListener(this);
        effectScrollView.setOnClickListener(this);
        textScrollView.setOnClickListener(this);
        dvTab.setOnClickListener(this);
        materialTab.setOnClickListener(this);
        // The selected-tab background depends on the package: one variant when
        // AppUtils.isPosterMaker matches, another when AppUtils.isArtApp matches, and a default
        // otherwise; each tab handler repeats the same choice.
        if (AppUtils.isPosterMaker(getPackageName())) {
            basicsTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
        } else if (AppUtils.isArtApp(getPackageName())) {
            basicsTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
        } else {
            basicsTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; an id not listed below does nothing.
        int id = view.getId();
        if (id == R.id.IvUndo) {
            // undoStates keeps the current state on top, so undo needs at least two entries: with
            // [A, B, C] the top C moves to redoStates, B becomes the top, and B's five values are
            // pushed back into the sliders.
            if (vagueView.undoStates != null && vagueView.undoStates.size() >= 2) {
                int rSize = vagueView.undoStates.size();
                ProgressState tempState2 = vagueView.undoStates.get(rSize - 1);
                vagueView.redoStates.add(tempState2);
                int lastIndex = vagueView.undoStates.size() - 1;
                vagueView.undoStates.remove(lastIndex);
                rSize = vagueView.undoStates.size();
                ProgressState tempState = vagueView.undoStates.get(rSize - 1);
                vagueView.firstProgress = tempState.first;
                vagueView.secondProgress = tempState.second;
                vagueView.thirdProgress = tempState.third;
                vagueView.fourthProgress = tempState.fourth;
                vagueView.fifthProgress = tempState.fifth;
                // Goes through vagueView's reference back to this activity to set the sliders,
                // which re-runs the slider listeners for the restored values.
                vagueView.vagueActivity.setSeekbarProgress(vagueView.firstProgress, vagueView.secondProgress,
                        vagueView.thirdProgress, vagueView.fourthProgress, vagueView.fifthProgress);
            }
            // These run even when nothing was undone, so the view, the state and the buttons are
            // refreshed on every press.
            vagueView.invalidate();
            vagueView.applyState();
            updateUndoRedoButtons();
            seekbarNumText.setVisibility(View.GONE);
        } else if (id == R.id.IvRedo) {
            if (vagueView.redoStates != null && vagueView.redoStates.size() >= 1) {
                // Reads a snapshot via CollectionViewUtils.getFromEnd, makes it the current state
                // by pushing it onto undoStates, and drops the last redoStates entry.
                ProgressState tempState = (ProgressState) CollectionViewUtils.getFromEnd(vagueView.redoStates, 1);
                vagueView.firstProgress = tempState.first;
                vagueView.secondProgress = tempState.second;
                vagueView.thirdProgress = tempState.third;
                vagueView.fourthProgress = tempState.fourth;
                vagueView.fifthProgress = tempState.fifth;
                vagueView.undoStates.add(tempState);
                int rSize = vagueView.redoStates.size();
                vagueView.redoStates.remove(rSize - 1);
                vagueView.vagueActivity.setSeekbarProgress(vagueView.firstProgress, vagueView.secondProgress,
                        vagueView.thirdProgress, vagueView.fourthProgress, vagueView.fifthProgress);
            }
            // Same refresh as undo, also run when the redo list is empty.
            vagueView.invalidate();
            vagueView.applyState();
            updateUndoRedoButtons();
            seekbarNumText.setVisibility(View.GONE);
        } else if (id == R.id.IvOpen) {
            // Toggles the slider panel. With effectType 1, the no-effect state, the arrow still
            // flips to down but the panel stays hidden, and the next press collapses nothing.
            if (allSeekbarLayout.getVisibility() == View.GONE) {
                openButton.setImageResource(R.drawable.ic_effect_down);
                if (vagueView.effectType != 1) {
                    allSeekbarLayout.setVisibility(View.VISIBLE);
                }
            } else {
                openButton.setImageResource(R.drawable.ic_effect_up);
                allSeekbarLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.back_btn || id == R.id.ic_close) {
            // Close and back share this exit with the back key and the end of a save: the
            // broadcast is restricted to this app by setPackage, then the activity finishes with
            // only an exit animation.
            Intent intent = new Intent("finish_photoeffect_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.photoeffect_out);
        } else if (id == R.id.ic_confirm) {
            // In ad-supported builds the flag is cleared if any of the three preference flags is
            // set, and watch_ad_success is reset so a watched ad counts for one confirm; other
            // builds clear the flag unconditionally.
            if (AppUtils.isAdSupported(getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) ||
                        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false) ||
                        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    isPremiumPending = false;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                isPremiumPending = false;
            }
            if (isPremiumPending) {
                vagueView.createResultBitmap();
            } else {
                // The loader is shown and the side panel hidden before rendering moves to a worker
                // thread, so the UI thread stays free while createResultBitmap runs.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                findViewById(R.id.sideLL).setVisibility(View.GONE);
                vagueView.setLightValue(40);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both exceptions and OutOfMemoryError are caught, leaving
                            // resultBitmap null so the UI step below shows an error.
                            resultBitmap = vagueView.createResultBitmap();
                        } catch (Exception | OutOfMemoryError e3) {
                            resultBitmap = null;
                        }
                        if (resultBitmap != null) {
                            // The result is written as photoeffect.png in internal files and its
                            // absolute path is stored under photoeffect_result_file_path; a failed
                            // render writes neither.
                            File resultFile = new File(getFilesDir(), "photoeffect.png");
                            AppUtils.saveBitmap(resultBitmap, resultFile.getAbsolutePath(), Bitmap.CompressFormat.PNG);
                            PreferenceManager.getDefaultSharedPreferences(VagueActivity.this)
                                    .edit()
                                    .putString("photoeffect_result_file_path", resultFile.getAbsolutePath())
                                    .apply();
                        }
                        // Back on the UI thread the loader stops and, whether or not rendering
                        // worked, the finish broadcast is sent and the activity closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                if (resultBitmap == null) {
                                    ToastUtils.makeText(VagueActivity.this, R.string.error, 0).show();
                                }
                                Intent intent = new Intent("finish_photoeffect_view");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(0, R.anim.photoeffect_out);
                            }
                        });
                    }
                }).start();
            }
        } else if (id == R.id.effectNull) {
            // Effect-off: type 1 means no effect, and resetEffect clears the view's effect state.
            undoLayout.setVisibility(View.GONE);
            effectNullFlag = false;
            vagueView.effectType = 1;
            vagueView.invalidate();
            vagueView.resetEffect();
            // Every adapter drops its selection, is notified, and is set on its RecyclerView
            // again, so all rows are rebound without a highlight.
            basicAdapter.hasSelection = false;
            haloAdapter.hasSelection = false;
            atmosphereAdapter.hasSelection = false;
            chromatismAdapter.hasSelection = false;
            dvAdapter.hasSelection = false;
            materialAdapter.hasSelection = false;
            basicAdapter.notifyDataSetChanged();
            haloAdapter.notifyDataSetChanged();
            atmosphereAdapter.notifyDataSetChanged();
            chromatismAdapter.notifyDataSetChanged();
            dvAdapter.notifyDataSetChanged();
            materialAdapter.notifyDataSetChanged();
            basicRecycler.setAdapter(basicAdapter);
            haloRecycler.setAdapter(haloAdapter);
            atmosphereRecycler.setAdapter(atmosphereAdapter);
            chromatismRecycler.setAdapter(chromatismAdapter);
            dvRecycler.setAdapter(dvAdapter);
            materialRecycler.setAdapter(materialAdapter);
            // hideSeekbars leaves the container visible, so the container is hidden explicitly a
            // few lines later and the arrow is pointed up again.
            hideSeekbars();
            updateUndoRedoButtons();
            seekbarNumText.setVisibility(View.GONE);
            openButton.setImageResource(R.drawable.ic_effect_up);
            allSeekbarLayout.setVisibility(View.GONE);
            // Records the no-effect type just assigned, i.e. 1.
            lastEffectIndex = vagueView.effectType;
        } else if (id == R.id.Basics) {
            // Debounce: a click less than 800 ms after the last accepted tab click returns early.
            // Accepted at t=0, ignored at t=500, accepted at t=900.
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();
            if (AppUtils.isPosterMaker(getPackageName())) {
                basicsTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                basicsTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                basicsTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }
            // Makes the row visible, which is also one of the conditions scrollToEffect checks.
            basicRecycler.setVisibility(View.VISIBLE);
            // 17 is View.FOCUS_LEFT, so both the effect strip and the label strip scroll to their
            // left edge; Basics is the first section and needs no offset.
            effectScrollView.fullScroll(17);
            textScrollView.fullScroll(17);
            // isScrolling is lowered after 500 ms; unlike the other tabs, Basics does not call
            // scrollToEffect.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                }
            }, 500);
            // The timestamp is taken after the work, so the 800 ms window starts once the click
            // has been handled.
            lastTabClickTime = System.currentTimeMillis();
        } else if (id == R.id.Halo) {
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();

            if (AppUtils.isPosterMaker(getPackageName())) {
                haloTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                haloTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                haloTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }

            haloRecycler.setVisibility(View.VISIBLE);
            // Scrolls by the gap between the Halo offset of 189 dp and scrollOffset: at a density
            // of 3, 189 dp is 567 px, so with scrollOffset 100 the strip moves 467 px. Only the
            // effect strip moves here; the label strip is left where it is.
            effectScrollView.smoothScrollBy(DimenUtils.dpToPx(189) - scrollOffset, 0);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                    // After the 500 ms delay, tries to auto-select pendingEffectIndex in this row;
                    // scrollToEffect skips negative indexes and runs at most once.
                    VagueActivity.scrollToEffect(VagueActivity.this, haloRecycler, pendingEffectIndex);

                }
            }, 500);
            lastTabClickTime = System.currentTimeMillis();
        } else if (id == R.id.Atmosphere) {
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();

            if (AppUtils.isPosterMaker(getPackageName())) {
                atmosphereTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                atmosphereTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                atmosphereTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }

            atmosphereRecycler.setVisibility(View.VISIBLE);
            // Same pattern as Halo with the Atmosphere offset of 1071 dp.
            effectScrollView.smoothScrollBy(DimenUtils.dpToPx(1071) - scrollOffset, 0);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                    // Auto-selection in the atmosphere row, under the same once-only rule.
                    VagueActivity.scrollToEffect(VagueActivity.this, atmosphereRecycler, pendingEffectIndex);
                }
            }, 500);
            lastTabClickTime = System.currentTimeMillis();
        } else if (id == R.id.Chromatism) {
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();
            if (AppUtils.isPosterMaker(getPackageName())) {
                chromatismTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                chromatismTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                chromatismTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }
            chromatismRecycler.setVisibility(View.VISIBLE);
            // Same pattern with the Chromatism offset of 1512 dp.
            effectScrollView.smoothScrollBy(DimenUtils.dpToPx(1512) - scrollOffset, 0);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                    // Auto-selection in the chromatism row, under the same once-only rule.
                    VagueActivity.scrollToEffect(VagueActivity.this, chromatismRecycler, pendingEffectIndex);
                }
            }, 500);
            lastTabClickTime = System.currentTimeMillis();
        } else if (id == R.id.dv) {
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();
            if (AppUtils.isPosterMaker(getPackageName())) {
                dvTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                dvTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                dvTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }
            dvRecycler.setVisibility(View.VISIBLE);
            // Same pattern with the DV offset of 1891 dp.
            effectScrollView.smoothScrollBy(DimenUtils.dpToPx(1891) - scrollOffset, 0);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                    // Auto-selection in the DV row, under the same once-only rule.
                    VagueActivity.scrollToEffect(VagueActivity.this, dvRecycler, pendingEffectIndex);
                }
            }, 500);
            lastTabClickTime = System.currentTimeMillis();
        } else if (id == R.id.material) {
            if (System.currentTimeMillis() - lastTabClickTime < 800) {
                return;
            }
            isScrolling = true;
            resetTabColors();
            if (AppUtils.isPosterMaker(getPackageName())) {
                materialTab.setBackgroundResource(R.drawable.poster_item_tab_select_bg);
            } else if (AppUtils.isArtApp(getPackageName())) {
                materialTab.setBackgroundResource(R.drawable.art_item_tab_select_bg);
            } else {
                materialTab.setBackgroundResource(R.drawable.effect_tab_select_bg);
            }
            materialRecycler.setVisibility(View.VISIBLE);
            // Same pattern with the Material offset of 2267 dp, the furthest section.
            effectScrollView.smoothScrollBy(DimenUtils.dpToPx(2267) - scrollOffset, 0);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrolling = false;
                    // Auto-selection in the material row, under the same once-only rule.
                    VagueActivity.scrollToEffect(VagueActivity.this, materialRecycler, pendingEffectIndex);
                }
            }, 500);
            lastTabClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything runs inside one try; any exception or OutOfMemoryError during setup finishes
        // the activity with an error toast.
        try {
            super.onCreate(savedInstanceState);
            // Chooses a layout and status bar treatment by package: black status bar for the
            // cut-background and default builds, and for the poster build a near-black status bar
            // on API 23 and above or fullscreen below it.
            if (AppUtils.isCutBackground(getPackageName())) {
                AppUtils.setStatusBarColor(this, Color.BLACK);
                setContentView(R.layout.activity_vague_for_cutbg);
            } else if (AppUtils.isPosterMaker(getPackageName())) {
                setContentView(R.layout.activity_vague_for_poster);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xff0b0b0b);
                } else {
                    //全屏
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                AppUtils.setStatusBarColor(this, Color.BLACK);
                setContentView(R.layout.activity_vague);
            }
            // Order matters: findViews fills the fields that initState and setupSeekbarListeners
            // use, and initState creates the lists the worker thread fills.
            findViews();
            initState();
            setupSeekbarListeners();
            // The loader stays up until the UI-thread callback has bound the lists.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Builds the item lists off the UI thread; each entry pairs an effect type and a
            // sub-index with a label and a thumbnail resource.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure anywhere in this block is swallowed, so later lists may stay
                        // short or empty while the UI step below still runs with whatever was
                        // added.
                        basicItems.add(vagueView.createEffectItem(11,
                                1, "Magnifier", R.drawable.basic_magnifier));
                        basicItems.add(vagueView.createEffectItem(12,
                                1, "Vignette", R.drawable.basic_vignette));
                        basicItems.add(vagueView.createEffectItem(13,
                                1, "Phantom", R.drawable.basic_phantom));
                        haloItems.add(vagueView.createEffectItem(21,
                                1, "HL-1", R.drawable.halo_hl_1));
                        haloItems.add(vagueView.createEffectItem(22,
                                1, "HL-2", R.drawable.halo_hl_2));
                        haloItems.add(vagueView.createEffectItem(23,
                                1, "HL-3", R.drawable.halo_hl_3));
                        haloItems.add(vagueView.createEffectItem(24,
                                1, "HL-4", R.drawable.halo_hl_4));
                        haloItems.add(vagueView.createEffectItem(25,
                                1, "HL-5", R.drawable.halo_hl_5));
                        haloItems.add(vagueView.createEffectItem(26,
                                1, "HL-6", R.drawable.halo_hl_6));
                        haloItems.add(vagueView.createEffectItem(27,
                                1, "HL-7", R.drawable.halo_hl_7));
                        haloItems.add(vagueView.createEffectItem(28,
                                1, "HL-8", R.drawable.halo_hl_8));
                        haloItems.add(vagueView.createEffectItem(32,
                                1, "HL-9", R.drawable.halo_hl_9));
                        haloItems.add(vagueView.createEffectItem(33,
                                1, "HL-10", R.drawable.halo_hl_10));
                        haloItems.add(vagueView.createEffectItem(34,
                                1, "HL-11", R.drawable.halo_hl_11));
                        haloItems.add(vagueView.createEffectItem(35,
                                1, "HL-12", R.drawable.halo_hl_12));
                        haloItems.add(vagueView.createEffectItem(36,
                                1, "HL-13", R.drawable.halo_hl_13));

                        haloItems.add(vagueView.createEffectItem(37,
                                1, "HL-14", R.drawable.halo_hl_14));
                        // All atmosphere items share type 31 and differ only in the second
                        // argument, 1 to 7; every other item passes 1 and has its own type.
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                1, "SA-1", R.drawable.atmospheric_sa_1));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                2, "SA-2", R.drawable.atmospheric_sa_2));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                3, "SA-3", R.drawable.atmospheric_sa_3));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                4, "SA-4", R.drawable.atmospheric_sa_4));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                5, "SA-5", R.drawable.atmospheric_sa_5));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                6, "BF-1", R.drawable.atmospheric_bf_1));
                        atmosphereItems.add(vagueView.createEffectItem(31,
                                7, "BF-2", R.drawable.atmospheric_bf_2));
                        // The glitch list, shown under the chromatism tab, holds types 51 to 56.
                        glitchItems.add(vagueView.createEffectItem(51,
                                1, "GL-1", R.drawable.glitch_gl_1));
                        glitchItems.add(vagueView.createEffectItem(52,
                                1, "GL-2", R.drawable.glitch_gl_2));
                        glitchItems.add(vagueView.createEffectItem(53,
                                1, "GL-3", R.drawable.glitch_gl_3));
                        glitchItems.add(vagueView.createEffectItem(54,
                                1, "CA-1", R.drawable.glitch_ca_1));
                        glitchItems.add(vagueView.createEffectItem(55,
                                1, "CA-2", R.drawable.glitch_ca_2));
                        glitchItems.add(vagueView.createEffectItem(56,
                                1, "CA-3", R.drawable.glitch_ca_3));
                        // DV types 60–65 and the MA types 66–73 after them all fall in the overlay
                        // group handled by the first two sliders.
                        dvItems.add(vagueView.createEffectItem(60,
                                1, "DV-1", R.drawable.dv_1_t));
                        dvItems.add(vagueView.createEffectItem(61,
                                1, "DV-2", R.drawable.dv_2_t));
                        dvItems.add(vagueView.createEffectItem(62,
                                1, "DV-3", R.drawable.dv_3_t));
                        dvItems.add(vagueView.createEffectItem(63,
                                1, "DV-4", R.drawable.dv_4_t));
                        dvItems.add(vagueView.createEffectItem(64,
                                1, "DV-5", R.drawable.dv_5_t));
                        dvItems.add(vagueView.createEffectItem(65,
                                1, "DV-6", R.drawable.dv_6_t));
                        materialItems.add(vagueView.createEffectItem(66,
                                1, "MA-1", R.drawable.material_1_t));
                        materialItems.add(vagueView.createEffectItem(67,
                                1, "MA-2", R.drawable.material_2_t));
                        materialItems.add(vagueView.createEffectItem(68,
                                1, "MA-3", R.drawable.material_3_t));
                        materialItems.add(vagueView.createEffectItem(69,
                                1, "MA-4", R.drawable.material_4_t));
                        materialItems.add(vagueView.createEffectItem(70,
                                1, "MA-5", R.drawable.material_5_t));
                        materialItems.add(vagueView.createEffectItem(71,
                                1, "MA-6", R.drawable.material_6_t));
                        materialItems.add(vagueView.createEffectItem(72,
                                1, "MA-7", R.drawable.material_7_t));
                        materialItems.add(vagueView.createEffectItem(73,
                                1, "MA-8", R.drawable.material_8_t));
                    } catch (Exception | OutOfMemoryError unused) {
                    }
                    // runOnUiThread is reached only after every add has run or failed, so the
                    // adapters are built from finished lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure while binding finishes the activity through the catch
                                // below.
                                initRecyclerViews(VagueActivity.this);
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                vagueView.setVisibility(View.VISIBLE);
                                findViewById(R.id.sideLL).setVisibility(View.VISIBLE);
                                // The side panel consumes every touch so none reaches the views
                                // underneath it.
                                findViewById(R.id.sideLL).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                                textScrollView.setVisibility(View.VISIBLE);
                                findViewById(R.id.Rl).setVisibility(View.VISIBLE);
                                // vagueView gets the working bitmap again now that it is visible.
                                vagueView.setBitmap(originalBitmap);
                                // At 150 ms the effect-off button is clicked so editing starts
                                // with no effect selected.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        effectNullButton.performClick();
                                    }
                                }, 150);
                                // At 300 ms the cover over the editor is removed.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.cover_view).setVisibility(View.GONE);
                                    }
                                }, 300);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stored index minus one; an absent key gives -2, which
                                        // scrollToEffect ignores. Only the first true tab flag is
                                        // honoured, checked in the order halo, atmosphere,
                                        // chromatism; with none set no tab is clicked and the
                                        // index is never applied.
                                        pendingEffectIndex = PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).
                                                getInt("is_need_apply_effect_index", -1) - 1;
                                        if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).
                                                getBoolean("is_need_show_halo_tab", false)) {
                                            haloTab.performClick();
                                        } else if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).
                                                getBoolean("is_need_show_atmosphere_tab", false)) {
                                            atmosphereTab.performClick();
                                        } else if (PreferenceManager.getDefaultSharedPreferences(VagueActivity.this).
                                                getBoolean("is_need_show_chromatism_tab", false)) {
                                            chromatismTab.performClick();
                                        }
                                    }
                                }, 300);
                            } catch (Exception | OutOfMemoryError unused) {
                                // A failure while binding the UI also ends the activity, followed
                                // by an error toast.
                                finish();

                                ToastUtils.makeText(VagueActivity.this, R.string.error, 0).show();
                            }
                        }
                    });
                }
            }).start();
            // Runs on the UI thread right after the worker starts, without waiting for the lists.
            vagueView.setPaintGestureView(gestureLayout);
            // Drops the window background so it is not drawn beneath the layout.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError unused) {
            finish();

            // The outer catch covers layout inflation, findViews, initState and listener setup.
            ToastUtils.create(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Clears the static bitmap so a finished activity does not keep it reachable; the next launch
     * must set it again before onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }

    /**
     * Back takes the same exit as the close button and consumes the event; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("finish_photoeffect_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.photoeffect_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check covers a focus change after onCreate failed before findViews assigned the
        // view.
        if (vagueView != null) {
            vagueView.invalidate();
        }
        // A second redraw 50 ms after the focus change, with the same null check.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vagueView != null) {
                    vagueView.invalidate();
                }
            }
        }, 50);
    }
}
