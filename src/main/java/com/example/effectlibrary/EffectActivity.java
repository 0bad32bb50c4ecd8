/*
 * Runs a photo-effect editor: a static source bitmap is drawn by an EffectView, a grid lists named
 * effects, and five shared seek bars feed per-effect parameters into that view. onCreate binds
 * views, then a worker thread reads or first creates a shuffled effect-order config and builds the
 * item list, after which the UI thread shows the grid and resets to the no-effect state.
 * selectEffect maps a tapped grid position to an effect type and seeds bar labels and defaults,
 * and releasing a bar pushes a history entry that undo and redo walk. A broadcast can insert a
 * store effect at position 1, and confirm renders, saves and closes or asks for an ad.
 */
package com.example.effectlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import app.core.util.io.FileUtils;
import shared.effect.core.EffectItem;
import shared.effect.core.ProgressState;
import shared.effect.core.SetupEffectListTask;
import app.base.view.helper.CollectionViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the extras of the last click_effect_store_item broadcast and cleared in
     * onDestroy. Being static, they survive the activity instance until then, so a later instance
     * would see them if they were not cleared.
     */
    public static String storeThumbPath;
    public static String storePath;

    /**
     * Shown and animated while the effect config loads in onCreate and again while the final
     * bitmap renders on confirm; each path hides and stops it on the UI thread.
     */
    public RotateLoading loadingView;

    /**
     * Read by grid position: selectEffect calls effectTypes.get(index) for the tapped position, so
     * it needs an entry for every position that can be selected. effectNames keeps the config
     * order with "None" at position 0, and the store receiver rebuilds it with "Store" at position
     * 1.
     */
    public ArrayList<Integer> effectTypes= new ArrayList<Integer>();
    public ArrayList<Integer> effectIds= new ArrayList<Integer>();
    public ArrayList<String> effectNames= new ArrayList<String>();

    public ScrollView scrollView;

    /**
     * Shows the raw value of the bar being moved; each bar listener makes it visible, and
     * selection, undo, redo and bar release hide it again.
     */
    public TextView seekBarValueText;
    public RecyclerView effectList;
    public FrameLayout effectMoreLayout;
    public ImageView undoImage;
    public ImageView redoImage;
    public ImageView openImage;
    public ImageView closeImage;
    public ImageView confirmImage;
    public ImageView backImage;
    public RelativeLayout undoLayout;
    /**
     * One row per bar; an effect type shows only the rows it uses, and row n pairs label n with
     * bar n.
     */
    public LinearLayout firstSeekBarLayout;
    public LinearLayout secondSeekBarLayout;
    public LinearLayout thirdSeekBarLayout;
    public LinearLayout fourthSeekBarLayout;
    public LinearLayout fifthSeekBarLayout;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public TextView fourthLabel;
    public TextView fifthLabel;
    public SeekBar firstSeekBar;
    public SeekBar secondSeekBar;
    public SeekBar thirdSeekBar;
    public SeekBar fourthSeekBar;
    public SeekBar fifthSeekBar;
    /**
     * Container for all bar rows, toggled by the open image in onClick and by a repeat tap in
     * selectEffect; it is never shown while effectType is 1.
     */
    public LinearLayout seekBarPanel;

    public EffectAdapter adapter;
    public EffectView effectView;
    public GestureFrameLayout gestureLayout;

    /**
     * Grid position of the current selection. selectEffect compares the tapped position with it to
     * decide between a full setup and a panel toggle.
     */
    public int selectedIndex;
    public List<EffectItem> effectItems;
    public String configPath;
    /**
     * False right after a new effect is set up, true once selectEffect finishes for a non-zero
     * position, so a second tap on the same item toggles the bar panel instead of resetting it.
     */
    public boolean panelExpanded = false;
    /**
     * Computed per selection in selectEffect, forced true after a store insert, and cleared in
     * onClick when the stored purchase or variant checks pass; onClick's confirm branch reads it
     * to choose between ad handling and saving.
     */
    public boolean needsWatchAd = false;
    /**
     * Becomes true once the store receiver has inserted "Store" at position 1, which shifts every
     * later effect one place; selectEffect and the receiver branch on it, and onDestroy clears it.
     */
    public boolean effectsLoaded = false;

    /**
     * Written by the render thread on confirm and read afterwards inside the runOnUiThread
     * callback that the same thread posts; it stays null when rendering throws.
     */
    public Bitmap resultBitmap;

    /**
     * Must be assigned before this activity is created: initBitmap copies it through
     * Bitmap.createBitmap, and a null value throws into onCreate's outer catch, which finishes the
     * activity with an error toast.
     */
    public static Bitmap sourceBitmap;

    /**
     * Binds the grid to effectItems on the UI thread after the worker thread has filled that list,
     * then hands further setup to SetupEffectListTask.
     */
    public static void setupEffectList(EffectActivity activity) {
        // Five spans laid out vertically, since 1 is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, 1);
        activity.adapter = new EffectAdapter(activity, activity.effectItems);
        activity.effectList.setLayoutManager(layoutManager);

        activity.effectList.setAdapter(activity.adapter);

        // Plain mode for the start-up grid; the store receiver builds a fresh adapter and sets
        // storeMode to true.
        activity.adapter.storeMode=false;
        activity.adapter.notifyDataSetChanged();

        // Posts SetupEffectListTask to the UI queue, so it runs after this method returns, not
        // inline.
        activity.runOnUiThread(new SetupEffectListTask(activity));
    }

    // 效果选择逻辑
    public static void selectEffect(EffectActivity activity, int index, String name) {
        // Position 0 is always the "None" item and takes a short path that clears the effect and
        // hides the bar panel. Any other position sets the ad flag, switches the view's effect
        // type, and on a change of position resets the view and seeds the bars; a repeat tap on
        // the current position only toggles the panel. Because setProgress fires the bar
        // listeners, the defaults below also write each effect's fields in EffectView.
        if (index == 0) {
            // "None" 效果：无滤镜
            activity.needsWatchAd = false;
            // Same steps as the 150 ms delayed reset in onCreate, so picking "None" returns the
            // screen to its start-up state. panelExpanded stays false on this path, so the next
            // tap on another item does a full setup.
            activity.undoLayout.setVisibility(View.GONE);
            activity.panelExpanded = false;
            // Type 1 is the type given to the "None" item by createItem, and the panel toggles
            // refuse to show bars while it is set.
            activity.effectView.effectType = 1;
            activity.effectView.invalidate();
            activity.effectView.reset();
            activity.hideSeekBars();
            activity.updateUndoRedoState();
            activity.seekBarValueText.setVisibility(View.GONE);
            activity.openImage.setImageResource(R.drawable.ic_effect_up);
            activity.seekBarPanel.setVisibility(View.GONE);
            activity.selectedIndex = index;
        } else {
            // 处理效果
            if (activity.effectsLoaded) {
                // Paid positions depend on whether "Store" sits at position 1. Without it, the
                // main variant flags positions above 9. With it, every later effect moves down one
                // place, so the main variant flags positions above 10 plus the store item itself,
                // and other variants flag only the store item. Example: the effect at position 10
                // before the insert is at 11 afterwards, and both cases flag it.
                if (AppUtils.isMainVariant(activity.getPackageName())) {// 主应用：部分效果需广告
                    activity.needsWatchAd = index > 10 || index == 1;
                } else {
                    activity.needsWatchAd = index == 1;
                }
            } else {
                if (AppUtils.isMainVariant(activity.getPackageName())) {
                    activity.needsWatchAd = index > 9;
                } else {
                    activity.needsWatchAd = false;
                }
            }

            activity.undoLayout.setVisibility(View.VISIBLE);
            // The type must be set before the setProgress calls below, because the bar listeners
            // branch on effectView.effectType and would otherwise write the new defaults into the
            // previous effect's fields.
            activity.effectView.effectType = activity.effectTypes.get(index);
            activity.effectView.invalidate();

            // A full setup happens only when the position changes; tapping the current item skips
            // to the panel toggle further down.
            if (activity.selectedIndex != index) {
                activity.panelExpanded = false;
                activity.selectedIndex = index;
                activity.effectView.reset();
                // hideSeekBars leaves every row gone but makes the panel visible; the matching
                // block below re-shows only the rows this type uses, and the panel is hidden again
                // at the end of this setup.
                activity.hideSeekBars();

                // 设置不同效果的 SeekBar 参数
                if (activity.effectTypes.get(index) == 11) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fifthSeekBarLayout.setVisibility(View.VISIBLE);

                    // These calls trigger the first to fifth listeners, which copy the values into
                    // magnifierSize, magnifierVertical, magnifierLevel, magnifierStrength and
                    // magnifierFilter.
                    activity.firstSeekBar.setProgress(50);
                    activity.secondSeekBar.setProgress(50);
                    activity.thirdSeekBar.setProgress(50);
                    activity.fourthSeekBar.setProgress(50);
                    activity.fifthSeekBar.setProgress(100);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Vertical");
                    activity.thirdLabel.setText("Level");
                    activity.fourthLabel.setText("Strength");
                    activity.fifthLabel.setText("Filter");
                }

                // Vignette uses one bar, and its listener inverts it: the default 70 gives
                // vignetteStrength = (100 - 70) / 5 = 6, and 100 gives 0.
                if (activity.effectTypes.get(index) == 12) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.firstSeekBar.setProgress(70);
                    activity.firstLabel.setText("Strength");
                }

                if (activity.effectTypes.get(index) == 13) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(100);
                    activity.secondSeekBar.setProgress(50);

                    activity.firstLabel.setText("Distance");
                    activity.secondLabel.setText("Strength");
                }

                // Halo types 21 to 25 and 32 to 37 share haloStrength on bar 1 and haloFilter on
                // bar 2 with the 60 to 73 block and type 80 below, so all three blocks use the
                // same labels and defaults.
                if ((activity.effectTypes.get(index) >= 21 && activity.effectTypes.get(index) <= 25) || (activity.effectTypes.get(index) >= 32 && activity.effectTypes.get(index) <= 37)) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(100);
                    activity.secondSeekBar.setProgress(60);

                    activity.firstLabel.setText("Strength");
                    activity.secondLabel.setText("Filter");
                }

                // Types 26 to 28 and the store type 90 use the second halo layout: bars 1 to 3
                // feed halo2Size, halo2Vertical and halo2Level, while bars 4 and 5 write the same
                // haloStrength and haloFilter fields that bars 1 and 2 write for the other halo
                // types.
                if ((activity.effectTypes.get(index) >= 26 && activity.effectTypes.get(index) <= 28) || activity.effectTypes.get(index) == 90) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fifthSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(16);
                    activity.secondSeekBar.setProgress(60);
                    activity.thirdSeekBar.setProgress(60);
                    activity.fourthSeekBar.setProgress(100);
                    activity.fifthSeekBar.setProgress(60);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Vertical");
                    activity.thirdLabel.setText("Level");
                    activity.fourthLabel.setText("Strength");
                    activity.fifthLabel.setText("Filter");
                }

                // Every SA and BF item shares type 31, so the item name picks variant 1 to 7. The
                // store receiver passes an empty name, which matches none of these checks and
                // leaves the variant as it was.
                if (activity.effectTypes.get(index) == 31) {
                    if (name.equals("SA-1")) activity.effectView.setSCNum(1);
                    else if (name.equals("SA-2")) activity.effectView.setSCNum(2);
                    else if (name.equals("SA-3")) activity.effectView.setSCNum(3);
                    else if (name.equals("SA-4")) activity.effectView.setSCNum(4);
                    else if (name.equals("SA-5")) activity.effectView.setSCNum(5);
                    else if (name.equals("BF-1")) activity.effectView.setSCNum(6);
                    else if (name.equals("BF-2")) activity.effectView.setSCNum(7);
                    // Refreshed once here for the new variant; the first and second bar listeners
                    // refresh it again when their defaults are applied.
                    activity.effectView.refreshSa();

                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);

                    // The first bar scales the longer view side. Example: a 1080 × 1920 view with
                    // value 36 gives saSize = 1920 / 10 * 36 / 100 = 192 * 36 / 100 = 69 with
                    // integer division.
                    activity.firstSeekBar.setProgress(36);
                    activity.secondSeekBar.setProgress(50);
                    activity.thirdSeekBar.setProgress(82);
                    activity.fourthSeekBar.setProgress(60);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Quantity");
                    activity.thirdLabel.setText("Strength");
                    activity.fourthLabel.setText("Filter");
                }

                // GL-1's listeners centre both bars on 50: value 50 gives an offset of 0, and 30
                // gives -20.
                if (activity.effectTypes.get(index) == 51) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(50);
                    activity.secondSeekBar.setProgress(60);

                    activity.firstLabel.setText("Vertical");
                    activity.secondLabel.setText("Level");
                }

                if (activity.effectTypes.get(index) == 52) {
                    // prepareGlitch runs before the bars are set, as it does for type 53, so the
                    // view is prepared before gl2Active and the other glitch fields change.
                    activity.effectView.prepareGlitch();
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(30);
                    activity.secondSeekBar.setProgress(30);

                    activity.firstLabel.setText("Texture");
                    activity.secondLabel.setText("Twist");
                }

                if (activity.effectTypes.get(index) == 53) {
                    activity.effectView.prepareGlitch();
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(50);
                    activity.secondSeekBar.setProgress(40);
                    activity.thirdSeekBar.setProgress(60);

                    activity.firstLabel.setText("Vertical");
                    activity.secondLabel.setText("Level");
                    activity.thirdLabel.setText("Twist");
                }


                if (activity.effectTypes.get(index) == 54) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fifthSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(50);
                    activity.secondSeekBar.setProgress(50);
                    activity.thirdSeekBar.setProgress(50);
                    // A fourth value of 0 gives ca1Rotate 0 through the fourth listener.
                    activity.fourthSeekBar.setProgress(0);
                    activity.fifthSeekBar.setProgress(75);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Vertical");
                    activity.thirdLabel.setText("Level");
                    activity.fourthLabel.setText("Rotate");
                    activity.fifthLabel.setText("Filter");
                }

                if (activity.effectTypes.get(index) == 55) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fifthSeekBarLayout.setVisibility(View.VISIBLE);

                    // CA-2's fourth bar is scaled by 9/10 in its listener, so the default 0 gives
                    // a deviation of 0 and 60 would give 54.
                    activity.firstSeekBar.setProgress(75);
                    activity.secondSeekBar.setProgress(50);
                    activity.thirdSeekBar.setProgress(50);
                    activity.fourthSeekBar.setProgress(0);
                    activity.fifthSeekBar.setProgress(60);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Vertical");
                    activity.thirdLabel.setText("Level");
                    activity.fourthLabel.setText("Deviation");
                    activity.fifthLabel.setText("Filter");
                }

                if (activity.effectTypes.get(index) == 56) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.thirdSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fourthSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.fifthSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(48);
                    activity.secondSeekBar.setProgress(50);
                    activity.thirdSeekBar.setProgress(60);
                    activity.fourthSeekBar.setProgress(50);
                    activity.fifthSeekBar.setProgress(75);

                    activity.firstLabel.setText("Size");
                    activity.secondLabel.setText("Vertical");
                    activity.thirdLabel.setText("Level");
                    activity.fourthLabel.setText("Rotate");
                    activity.fifthLabel.setText("Filter");
                }

                // Types 60 to 73 (DV and MA items) and 80 (the default store type) use the same
                // halo fields and defaults as the 21 to 25 block.
                if (activity.effectTypes.get(index) >= 60 && activity.effectTypes.get(index) <= 73) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(100);
                    activity.secondSeekBar.setProgress(60);

                    activity.firstLabel.setText("Strength");
                    activity.secondLabel.setText("Filter");
                }

                if (activity.effectTypes.get(index) == 80) {
                    activity.firstSeekBarLayout.setVisibility(View.VISIBLE);
                    activity.secondSeekBarLayout.setVisibility(View.VISIBLE);

                    activity.firstSeekBar.setProgress(100);
                    activity.secondSeekBar.setProgress(60);

                    activity.firstLabel.setText("Strength");
                    activity.secondLabel.setText("Filter");
                }

                // Records the freshly applied defaults as the first history entry. Undo needs at
                // least two entries, so a new effect has nothing to undo until a bar is released
                // once.
                activity.effectView.saveState();
                activity.updateUndoRedoState();
                // The new effect starts with its panel hidden even though hideSeekBars made it
                // visible; a repeat tap or the open image shows it.
                activity.seekBarPanel.setVisibility(View.GONE);
            }

            // Hidden here because the setProgress calls above ran the listeners, which made the
            // value text visible.
            activity.seekBarValueText.setVisibility(View.GONE);

            // Reached with panelExpanded true only on a repeat tap of the current item, because
            // the setup above cleared it. The toggle matches the open image's branch in onClick,
            // including refusing to show bars for type 1.
            if (activity.panelExpanded) {
                if (activity.seekBarPanel.getVisibility() == View.GONE) {
                    activity.openImage.setImageResource(R.drawable.ic_effect_down);
                    if (activity.effectView.effectType != 1) {
                        activity.seekBarPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.openImage.setImageResource(R.drawable.ic_effect_up);
                    activity.seekBarPanel.setVisibility(View.GONE);
                }
            }
            // Set after the toggle so that the first tap on an item only sets it up and any later
            // tap on it toggles the panel.
            activity.panelExpanded = true; // 激活面板状态
            activity.selectedIndex = index;
        }
    }

    /**
     * Resets every row to gone with the up arrow but leaves the container visible. Callers that
     * want the panel closed, such as selectEffect and the delayed reset in onCreate, set it to
     * GONE afterwards.
     */
    public final void hideSeekBars() {
        firstSeekBarLayout.setVisibility(View.GONE);
        secondSeekBarLayout.setVisibility(View.GONE);
        thirdSeekBarLayout.setVisibility(View.GONE);
        fourthSeekBarLayout.setVisibility(View.GONE);
        fifthSeekBarLayout.setVisibility(View.GONE);
        openImage.setImageResource(R.drawable.ic_effect_up);
        seekBarPanel.setVisibility(View.VISIBLE); // 默认显示面板
    }

    /**
     * Each bar listener stores its raw value in firstValue to fifthValue, which are the fields
     * undo and redo restore, then copies or scales that value into the fields of the current
     * effectView.effectType. The type checks are independent ifs, so a type no branch names only
     * gets the raw value. Every change repaints and shows the value text, and only the end of a
     * drag saves a history entry.
     */
    public final void setSeekBarListeners() {
        firstSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                effectView.firstValue = i;
                if (effectView.effectType == 11) effectView.magnifierSize = i;
                // Inverted and divided by five, so the default 70 becomes 6 and 0 becomes 20.
                if (effectView.effectType == 12) effectView.vignetteStrength = (100 - i) / 5;
                if (effectView.effectType == 13) effectView.phantomDistance = i;
                // Same type list as the halo block in selectEffect; bar 2 writes haloFilter for
                // the same list.
                if (effectView.effectType == 21 || effectView.effectType == 22 || effectView.effectType == 23 || effectView.effectType == 24 || effectView.effectType == 25 || effectView.effectType == 32 || effectView.effectType == 33 || effectView.effectType == 34 || effectView.effectType == 35 || effectView.effectType == 36 || effectView.effectType == 37 || (effectView.effectType >= 60 && effectView.effectType <= 73) || effectView.effectType == 80) {
                    effectView.haloStrength = i;
                }
                if (effectView.effectType == 26 || effectView.effectType == 27 || effectView.effectType == 28 || effectView.effectType == 90) {
                    effectView.halo2Size = i;
                }
                if (effectView.effectType == 31) {
                    // The updating flag is raised around refreshSa and lowered right after; the
                    // same pattern brackets saQuantity in the second listener.
                    effectView.updatingSa = true;
                    if (effectView.viewWidth > effectView.viewHeight) {
                        // The view side is divided by 10 before multiplying, so integer division
                        // drops remainders early. Example: width 1080 and value 50 give 108 * 50 /
                        // 100 = 54.
                        effectView.saSize = (effectView.viewWidth / 10 * i) / 100;
                    } else {
                        effectView.saSize = (effectView.viewHeight / 10 * i) / 100;
                    }
                    effectView.refreshSa();
                    effectView.updatingSa = false;
                }
                if (effectView.effectType == 51) {
                    // Centred on 50: value 0 gives -50, and 50 gives no offset.
                    effectView.gl1OffsetX = i - 50;
                }
                if (effectView.effectType == 52) {
                    // gl2Active is raised on the first texture change, and the third listener does
                    // the same with gl3Active for type 53.
                    effectView.gl2Active = true;
                    effectView.gl2Texture = i;
                }
                if (effectView.effectType == 53) {
                    effectView.gl3Vertical = i - 50;
                }
                if (effectView.effectType == 54) {
                    effectView.ca1Size = i;
                }
                if (effectView.effectType == 55) {
                    effectView.ca2Size = i;
                }
                if (effectView.effectType == 56) {
                    effectView.ca3Size = i;
                }
                // A repaint is requested on every change, including those from setProgress during
                // selection, undo and redo.
                effectView.invalidate();
                seekBarValueText.setVisibility(View.VISIBLE);
                seekBarValueText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // SeekBar calls this only when a user drag ends, never for setProgress, so
                // selection, undo and redo restore values without adding history entries.
                effectView.saveState();
                updateUndoRedoState();
                seekBarValueText.setVisibility(View.GONE);
            }
        });

        secondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Second bar: the raw value goes to secondValue, then to the second parameter of
                // the current type.
                effectView.secondValue = i;
                if (effectView.effectType == 11) effectView.magnifierVertical = i;
                if (effectView.effectType == 13) effectView.phantomStrength = i;

                if (effectView.effectType == 21 || effectView.effectType == 22 || effectView.effectType == 23 || effectView.effectType == 24 || effectView.effectType == 25 || effectView.effectType == 32 || effectView.effectType == 33 || effectView.effectType == 34 || effectView.effectType == 35 || effectView.effectType == 36 || effectView.effectType == 37 || (effectView.effectType >= 60 && effectView.effectType <= 73) || effectView.effectType == 80) {
                    effectView.haloFilter = i;
                }
                if (effectView.effectType == 26 || effectView.effectType == 27 || effectView.effectType == 28 || effectView.effectType == 90) {
                    effectView.halo2Vertical = i;
                }
                if (effectView.effectType == 31) {
                    effectView.updatingQuantity = true;
                    // Halved: the default 50 gives 25.
                    effectView.saQuantity = i / 2;
                    effectView.refreshSa();
                    effectView.updatingQuantity = false;
                }
                if (effectView.effectType == 51) {
                    effectView.gl1OffsetY = i - 50;
                }
                if (effectView.effectType == 52) {
                    effectView.gl2Twist = i;
                }
                if (effectView.effectType == 53) {
                    effectView.gl3Level = i - 50;
                }
                if (effectView.effectType == 54) {
                    effectView.ca1Vertical = i;
                }
                if (effectView.effectType == 55) {
                    effectView.ca2Vertical = i;
                }
                if (effectView.effectType == 56) {
                    effectView.ca3Vertical = i;
                }
                effectView.invalidate();
                seekBarValueText.setVisibility(View.VISIBLE);
                seekBarValueText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoState();
                seekBarValueText.setVisibility(View.GONE);
            }
        });

        thirdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Third bar: raw value first, then the third parameter for the types that show
                // this row.
                effectView.thirdValue = i;
                if (effectView.effectType == 11) effectView.magnifierLevel = i;
                if (effectView.effectType == 26 || effectView.effectType == 27 || effectView.effectType == 28 || effectView.effectType == 90) {
                    effectView.halo2Level = i;
                }
                if (effectView.effectType == 31) effectView.saStrength = i;
                if (effectView.effectType == 53) {
                    effectView.gl3Twist = i;
                    effectView.gl3Active = true;
                }
                if (effectView.effectType == 54) {
                    effectView.ca1Level = i;
                }
                if (effectView.effectType == 55) {
                    effectView.ca2Level = i;
                }
                if (effectView.effectType == 56) {
                    effectView.ca3Level = i;
                }
                effectView.invalidate();
                seekBarValueText.setVisibility(View.VISIBLE);
                seekBarValueText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoState();
                seekBarValueText.setVisibility(View.GONE);
            }
        });

        fourthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fourth bar: raw value first, then the fourth parameter.
                effectView.fourthValue = i;
                if (effectView.effectType == 11) effectView.magnifierStrength = i;
                if (effectView.effectType == 26 || effectView.effectType == 27 || effectView.effectType == 28 || effectView.effectType == 90) {
                    // For 26 to 28 and 90 the fourth bar drives haloStrength, the same field that
                    // the first bar drives for the other halo types.
                    effectView.haloStrength = i;
                }
                if (effectView.effectType == 31) effectView.saFilter = i;
                if (effectView.effectType == 54) {
                    effectView.ca1Rotate = i;
                }
                if (effectView.effectType == 55) {
                    // Scaled by 9/10 with integer arithmetic: 60 gives 54, and 55 gives 49.
                    effectView.ca2Deviation = i * 9 / 10;
                }
                if (effectView.effectType == 56) {
                    effectView.ca3Rotate = i;
                }
                effectView.invalidate();
                seekBarValueText.setVisibility(View.VISIBLE);
                seekBarValueText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoState();
                seekBarValueText.setVisibility(View.GONE);
            }
        });

        fifthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fifth bar: raw value first, then the last filter-style parameter for the types
                // that use five rows.
                effectView.fifthValue = i;
                if (effectView.effectType == 11) effectView.magnifierFilter = i;
                if (effectView.effectType == 26 || effectView.effectType == 27 || effectView.effectType == 28 || effectView.effectType == 90) {
                    // Same haloFilter field that the second bar writes for the other halo group.
                    effectView.haloFilter = i;
                }
                if (effectView.effectType == 54) {
                    effectView.ca1Filter = i;
                }
                if (effectView.effectType == 55) {
                    effectView.ca2Filter = i;
                }
                if (effectView.effectType == 56) {
                    effectView.ca3Filter = i;
                }
                effectView.invalidate();
                seekBarValueText.setVisibility(View.VISIBLE);
                seekBarValueText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.saveState();
                updateUndoRedoState();
                seekBarValueText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs findViews to have run, since it uses effectView. It swaps the static bitmap for the
     * result of Bitmap.createBitmap, hands that to the view, prepares glitch data, and creates the
     * empty effectItems list that loadEffectList and the store receiver fill.
     */
    public final void initBitmap() {
        sourceBitmap = Bitmap.createBitmap(sourceBitmap);
        effectView.setSourceBitmap(sourceBitmap);
        effectView.prepareGlitch();
        effectItems = new ArrayList<>();
    }

    /**
     * Reached through effectView.owner from undo and redo. Each setProgress that changes a value
     * fires onProgressChanged, which re-derives that effect's fields from the restored numbers,
     * while onStopTrackingTouch is not called, so no new history entry is made.
     */
    public void setSeekBarProgress(int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue) {
        seekBarValueText.setVisibility(View.GONE);
        firstSeekBar.setProgress(firstValue);
        secondSeekBar.setProgress(secondValue);
        thirdSeekBar.setProgress(thirdValue);
        fourthSeekBar.setProgress(fourthValue);
        fifthSeekBar.setProgress(fifthValue);
    }

    /**
     * Maps the four canUndo and canRedo combinations to active or inactive icons: an active icon
     * takes the accent colour (the poster variant's own accent when AppUtils.isPosterVariant is
     * true), and an inactive one takes the white text colour. It has to run after any change to
     * the history stacks.
     */
    public void updateUndoRedoState() {
        if (effectView.canUndo() && effectView.canRedo()) {
            undoImage.setImageResource(R.drawable.effect_undo_active);
            redoImage.setImageResource(R.drawable.effect_redo_active);

            if (AppUtils.isPosterVariant(getPackageName())) {
                undoImage.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoImage.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoImage.setColorFilter(getResources().getColor(R.color.accent_color));
                redoImage.setColorFilter(getResources().getColor(R.color.accent_color));
            }
        } else if (effectView.canUndo() && !effectView.canRedo()) {
            undoImage.setImageResource(R.drawable.effect_undo_active);
            redoImage.setImageResource(R.drawable.effect_redo_inactive);

            if (AppUtils.isPosterVariant(getPackageName())) {
                undoImage.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                undoImage.setColorFilter(getResources().getColor(R.color.accent_color));
                redoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
        } else if (effectView.canRedo() && !effectView.canUndo()) {
            undoImage.setImageResource(R.drawable.effect_undo_inactive);
            redoImage.setImageResource(R.drawable.effect_redo_active);

            if (AppUtils.isPosterVariant(getPackageName())) {
                undoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoImage.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoImage.setColorFilter(getResources().getColor(R.color.accent_color));
            }
        } else if (!effectView.canRedo() && !effectView.canUndo()) {
            undoImage.setImageResource(R.drawable.effect_undo_inactive);
            redoImage.setImageResource(R.drawable.effect_redo_inactive);

            if (AppUtils.isPosterVariant(getPackageName())) {
                undoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                undoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoImage.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
        }
    }

    /**
     * Must run first in onCreate's setup, because every later step uses the fields bound here. It
     * also registers effectStoreReceiver, which onDestroy unregisters.
     */
    public final void findViews() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("click_effect_store_item");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, effectStoreReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        scrollView = findViewById(R.id.scrollView);
        seekBarValueText = findViewById(R.id.seekbarNum);
        effectList = findViewById(R.id.effect_list);
        effectMoreLayout = findViewById(R.id.effect_more);
        // Opens the store screen with a stay-alpha transition; the receiver registered above
        // handles click_effect_store_item broadcasts.
        effectMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EffectActivity.this, EffectStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);
            }
        });

        // Nested scrolling is off and the list gets a fixed 635 dp height, so the outer ScrollView
        // scrolls the whole grid; the store receiver raises the height to 705 dp after adding its
        // item.
        effectList.setNestedScrollingEnabled(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effectList.getLayoutParams();
        params.height = DimenUtils.dpToPx(635.0F);
        effectList.setLayoutParams(params);
        effectView = findViewById(R.id.VagueView);
        gestureLayout = findViewById(R.id.vagueViewL);
        undoLayout = findViewById(R.id.undo_layout);
        undoImage = findViewById(R.id.IvUndo);
        redoImage = findViewById(R.id.IvRedo);
        openImage = findViewById(R.id.IvOpen);
        closeImage = findViewById(R.id.ic_close);
        confirmImage = findViewById(R.id.ic_confirm);
        backImage = findViewById(R.id.back_btn);
        firstLabel = findViewById(R.id.FirstText);
        secondLabel = findViewById(R.id.SecondText);
        thirdLabel = findViewById(R.id.ThirdText);
        fourthLabel = findViewById(R.id.FourthText);
        fifthLabel = findViewById(R.id.FifthText);
        LinearLayout allSeekBar = findViewById(R.id.ALLSeekbar);
        firstSeekBarLayout = findViewById(R.id.FirstSeekbarL);
        secondSeekBarLayout = findViewById(R.id.SecondSeekbarL);
        thirdSeekBarLayout = findViewById(R.id.ThirdSeekbarL);
        fourthSeekBarLayout = findViewById(R.id.FourthSeekbarL);
        fifthSeekBarLayout = findViewById(R.id.FifthSeekbarL);
        firstSeekBar = findViewById(R.id.FirstSeekbar);
        secondSeekBar = findViewById(R.id.SecondSeekbar);
        thirdSeekBar = findViewById(R.id.ThirdSeekbar);
        fourthSeekBar = findViewById(R.id.FourthSeekbar);
        fifthSeekBar = findViewById(R.id.FifthSeekbar);
        seekBarPanel = findViewById(R.id.ALLSeekbarL);
        loadingView = findViewById(R.id.loading_image);

        // These six images share onClick, which branches on view id; the more layout has its own
        // listener above.
        undoImage.setOnClickListener(this);
        redoImage.setOnClickListener(this);
        openImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
    }

    /**
     * Reads a config such as {"effect_name":[{"1":"GL-2"},{"2":"HL-7"}]} from configPath and
     * rebuilds effectNames as "None" followed by the stored names in order. It then appends one
     * EffectItem per known name to effectItems, which it does not clear. Any exception, including
     * a missing or malformed key, is swallowed, leaving whatever was added before it.
     */
    public final void loadEffectList() {
        try {
            // A null read leaves both lists untouched.
            String json = FileUtils.readText(configPath);
            if (json != null) {
                // Clearing before adding "None" places the no-effect entry at position 0 and drops
                // the names the first-run branch appended before the file was written.
                effectNames.clear();
                effectNames.add("None");
                JSONObject object = new JSONObject(json);
                JSONArray jsonArray = object.getJSONArray("effect_name");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entry i must be keyed by the string i + 1; any other key throws, and the
                    // catch ends the whole load at that entry.
                    effectNames.add(jsonObject.getString(String.valueOf(i + 1)));
                }

                for (int i = 0; i < effectNames.size(); i++) {
                    String name = effectNames.get(i);
                    // createItem takes the effect type, a variant number, the label and a
                    // thumbnail drawable; the type is the value selectEffect and the bar listeners
                    // branch on. A name matching none of these checks adds no item.
                    if (name.equals("None"))
                        effectItems.add(effectView.createItem(1, 1, "None", R.drawable.ic_effect_none));
                    if (name.equals("Magnifier"))
                        effectItems.add(effectView.createItem(11, 1, "Magnifier", R.drawable.basic_magnifier));
                    if (name.equals("Vignette"))
                        effectItems.add(effectView.createItem(12, 1, "Vignette", R.drawable.basic_vignette));
                    if (name.equals("Phantom"))
                        effectItems.add(effectView.createItem(13, 1, "Phantom", R.drawable.basic_phantom));
                    if (name.equals("HL-1"))
                        effectItems.add(effectView.createItem(21, 1, "HL-1", R.drawable.halo_hl_1));
                    if (name.equals("HL-2"))
                        effectItems.add(effectView.createItem(22, 1, "HL-2", R.drawable.halo_hl_2));
                    if (name.equals("HL-3"))
                        effectItems.add(effectView.createItem(23, 1, "HL-3", R.drawable.halo_hl_3));
                    if (name.equals("HL-4"))
                        effectItems.add(effectView.createItem(24, 1, "HL-4", R.drawable.halo_hl_4));
                    if (name.equals("HL-5"))
                        effectItems.add(effectView.createItem(25, 1, "HL-5", R.drawable.halo_hl_5));
                    if (name.equals("HL-6"))
                        effectItems.add(effectView.createItem(26, 1, "HL-6", R.drawable.halo_hl_6));
                    if (name.equals("HL-7"))
                        effectItems.add(effectView.createItem(27, 1, "HL-7", R.drawable.halo_hl_7));
                    if (name.equals("HL-8"))
                        effectItems.add(effectView.createItem(28, 1, "HL-8", R.drawable.halo_hl_8));
                    if (name.equals("HL-9"))
                        effectItems.add(effectView.createItem(32, 1, "HL-9", R.drawable.halo_hl_9));
                    if (name.equals("HL-10"))
                        effectItems.add(effectView.createItem(33, 1, "HL-10", R.drawable.halo_hl_10));
                    if (name.equals("HL-11"))
                        effectItems.add(effectView.createItem(34, 1, "HL-11", R.drawable.halo_hl_11));
                    if (name.equals("HL-12"))
                        effectItems.add(effectView.createItem(35, 1, "HL-12", R.drawable.halo_hl_12));
                    if (name.equals("HL-13"))
                        effectItems.add(effectView.createItem(36, 1, "HL-13", R.drawable.halo_hl_13));
                    if (name.equals("HL-14"))
                        effectItems.add(effectView.createItem(37, 1, "HL-14", R.drawable.halo_hl_14));

                    // All SA and BF items share type 31 and differ only in the variant number 1 to
                    // 7, which matches the numbers selectEffect passes to setSCNum by name.
                    if (name.equals("SA-1"))
                        effectItems.add(effectView.createItem(31, 1, "SA-1", R.drawable.atmospheric_sa_1));
                    if (name.equals("SA-2"))
                        effectItems.add(effectView.createItem(31, 2, "SA-2", R.drawable.atmospheric_sa_2));
                    if (name.equals("SA-3"))
                        effectItems.add(effectView.createItem(31, 3, "SA-3", R.drawable.atmospheric_sa_3));
                    if (name.equals("SA-4"))
                        effectItems.add(effectView.createItem(31, 4, "SA-4", R.drawable.atmospheric_sa_4));
                    if (name.equals("SA-5"))
                        effectItems.add(effectView.createItem(31, 5, "SA-5", R.drawable.atmospheric_sa_5));
                    if (name.equals("BF-1"))
                        effectItems.add(effectView.createItem(31, 6, "BF-1", R.drawable.atmospheric_bf_1));
                    if (name.equals("BF-2"))
                        effectItems.add(effectView.createItem(31, 7, "BF-2", R.drawable.atmospheric_bf_2));

                    if (name.equals("GL-1"))
                        effectItems.add(effectView.createItem(51, 1, "GL-1", R.drawable.glitch_gl_1));
                    if (name.equals("GL-2"))
                        effectItems.add(effectView.createItem(52, 1, "GL-2", R.drawable.glitch_gl_2));
                    if (name.equals("GL-3"))
                        effectItems.add(effectView.createItem(53, 1, "GL-3", R.drawable.glitch_gl_3));

                    if (name.equals("CA-1"))
                        effectItems.add(effectView.createItem(54, 1, "CA-1", R.drawable.glitch_ca_1));
                    if (name.equals("CA-2"))
                        effectItems.add(effectView.createItem(55, 1, "CA-2", R.drawable.glitch_ca_2));
                    if (name.equals("CA-3"))
                        effectItems.add(effectView.createItem(56, 1, "CA-3", R.drawable.glitch_ca_3));

                    if (name.equals("DV-1"))
                        effectItems.add(effectView.createItem(60, 1, "DV-1", R.drawable.dv_1_t));
                    if (name.equals("DV-2"))
                        effectItems.add(effectView.createItem(61, 1, "DV-2", R.drawable.dv_2_t));
                    if (name.equals("DV-3"))
                        effectItems.add(effectView.createItem(62, 1, "DV-3", R.drawable.dv_3_t));
                    if (name.equals("DV-4"))
                        effectItems.add(effectView.createItem(63, 1, "DV-4", R.drawable.dv_4_t));
                    if (name.equals("DV-5"))
                        effectItems.add(effectView.createItem(64, 1, "DV-5", R.drawable.dv_5_t));
                    if (name.equals("DV-6"))
                        effectItems.add(effectView.createItem(65, 1, "DV-6", R.drawable.dv_6_t));

                    if (name.equals("MA-1"))
                        effectItems.add(effectView.createItem(66, 1, "MA-1", R.drawable.material_1_t));
                    if (name.equals("MA-2"))
                        effectItems.add(effectView.createItem(67, 1, "MA-2", R.drawable.material_2_t));
                    if (name.equals("MA-3"))
                        effectItems.add(effectView.createItem(68, 1, "MA-3", R.drawable.material_3_t));
                    if (name.equals("MA-4"))
                        effectItems.add(effectView.createItem(69, 1, "MA-4", R.drawable.material_4_t));
                    if (name.equals("MA-5"))
                        effectItems.add(effectView.createItem(70, 1, "MA-5", R.drawable.material_5_t));
                    if (name.equals("MA-6"))
                        effectItems.add(effectView.createItem(71, 1, "MA-6", R.drawable.material_6_t));
                    if (name.equals("MA-7"))
                        effectItems.add(effectView.createItem(72, 1, "MA-7", R.drawable.material_7_t));
                    if (name.equals("MA-8"))
                        effectItems.add(effectView.createItem(73, 1, "MA-8", R.drawable.material_8_t));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles undo, redo, panel toggle, close and confirm. Undo and redo move ProgressState
     * snapshots between effectView's two stacks and push the restored numbers back into the bars.
     * Confirm decides whether an ad or prime screen is needed; otherwise it renders on a worker
     * thread, saves a PNG and closes.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.IvUndo) {
            EffectView effectView = this.effectView;
            // The top of undoStack is the current state, so at least two entries are needed.
            // Example: undo [A, B, C] becomes [A, B] with C moved onto redoStack, and the bars
            // take B's five values.
            if (effectView.undoStack != null && effectView.undoStack.size() >= 2) {
                ProgressState lastState = effectView.undoStack.get(effectView.undoStack.size() - 1);
                effectView.redoStack.add(lastState);
                effectView.undoStack.remove(effectView.undoStack.size() - 1);
                ProgressState previousState = effectView.undoStack.get(effectView.undoStack.size() - 1);
                effectView.firstValue = previousState.first;
                effectView.secondValue = previousState.second;
                effectView.thirdValue = previousState.third;
                effectView.fourthValue = previousState.fourth;
                effectView.fifthValue = previousState.fifth;
                // Restoring the bars re-derives the effect fields through the bar listeners, which
                // also show the value text.
                effectView.owner.setSeekBarProgress(effectView.firstValue, effectView.secondValue, effectView.thirdValue, effectView.fourthValue, effectView.fifthValue);
            }
            // Repaints, notifies and refreshes the icons even when the stack was too short to
            // undo.
            effectView.invalidate();
            effectView.notifyHistoryChanged();
            updateUndoRedoState();
            // Hidden last, because the setProgress calls above made the value text visible.
            seekBarValueText.setVisibility(View.GONE);
        } else if (view.getId() == R.id.IvRedo) {
            EffectView effectView = this.effectView;
            if (effectView.redoStack != null && effectView.redoStack.size() >= 1) {
                // Reads the entry CollectionViewUtils.getFromEnd gives for offset 1, copies its
                // five values, pushes it onto undoStack and removes the last redo entry.
                ProgressState redoState = (ProgressState) CollectionViewUtils.getFromEnd(effectView.redoStack, 1);
                effectView.firstValue = redoState.first;
                effectView.secondValue = redoState.second;
                effectView.thirdValue = redoState.third;
                effectView.fourthValue = redoState.fourth;
                effectView.fifthValue = redoState.fifth;
                effectView.undoStack.add(redoState);
                effectView.redoStack.remove(effectView.redoStack.size() - 1);
                effectView.owner.setSeekBarProgress(effectView.firstValue, effectView.secondValue, effectView.thirdValue, effectView.fourthValue, effectView.fifthValue);
            }
            effectView.invalidate();
            effectView.notifyHistoryChanged();
            updateUndoRedoState();
            seekBarValueText.setVisibility(View.GONE);
        } else if (view.getId() == R.id.IvOpen) {
            // Same toggle as the repeat-tap branch in selectEffect: the arrow flips, but the bars
            // stay hidden while effectType is 1.
            if (seekBarPanel.getVisibility() == View.GONE) {
                openImage.setImageResource(R.drawable.ic_effect_down);
                if (effectView.effectType != 1) {
                    seekBarPanel.setVisibility(View.VISIBLE);
                }
            } else {
                openImage.setImageResource(R.drawable.ic_effect_up);
                seekBarPanel.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.back_btn || view.getId() == R.id.ic_close) {
            // Announces the close with a broadcast that setPackage limits to this app, then
            // finishes with the effect exit animation; the back key does the same.
            Intent intent = new Intent("finish_photoeffect_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.photoeffect_out);
        } else if (view.getId() == R.id.ic_confirm) {
            // On the main variant a stored watch_ad_success counts once: it clears the ad
            // requirement and is reset to false, so the next paid confirm needs another success.
            // Other variants clear the requirement for remove-ad or monthly flags, or when
            // AppUtils reports variant R or Q.
            if (AppUtils.isMainVariant(getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)
                        || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    needsWatchAd = false;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                    needsWatchAd = false;
                }
                if (AppUtils.isVariantR(getPackageName())) {
                    needsWatchAd = false;
                }
                if (AppUtils.isVariantQ(getPackageName())) {
                    needsWatchAd = false;
                }
            }

            // When an ad is still required, the main variant calls renderBitmap on the UI thread,
            // discards the result and stays on screen; other variants broadcast show_prime_view
            // within this app.
            if (needsWatchAd) {
                if (AppUtils.isMainVariant(getPackageName())) {
                    effectView.renderBitmap();
                } else {
                    Intent prime = new Intent("show_prime_view");
                    prime.setPackage(getPackageName());
                    sendBroadcast(prime);
                }
            } else {
                // The side panel is hidden and the light value set to 40 before the worker thread
                // renders.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
                findViewById(R.id.sideLL).setVisibility(View.GONE);
                effectView.setLightValue(40);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // OutOfMemoryError is caught with exceptions, so a failed render leaves
                        // resultBitmap null instead of ending the thread.
                        try {
                            resultBitmap = effectView.renderBitmap();
                        } catch (Exception | OutOfMemoryError e) {
                            resultBitmap = null;
                        }
                        if (resultBitmap != null) {
                            // Always the same file in internal storage, so each save overwrites
                            // the previous result, and its path is stored under
                            // photoeffect_result_file_path.
                            File file = new File(getFilesDir(), "photoeffect.png");
                            AppUtils.saveBitmap(resultBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
                            PreferenceManager.getDefaultSharedPreferences(EffectActivity.this).edit().putString("photoeffect_result_file_path", file.getAbsolutePath()).apply();
                        }
                        // Back on the UI thread the loader stops, a failure shows an error toast,
                        // and the close broadcast and finish happen in either case.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                if (resultBitmap == null) {
                                    ToastUtils.makeText(EffectActivity.this, R.string.error, 0).show();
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
        }
    }

    /**
     * Rebuilds the grid with "Store" at position 1 whenever a store item is chosen. It rebuilds
     * effectNames, regenerates effectItems with the same name-to-type mapping as loadEffectList,
     * installs a new adapter with position 1 highlighted, and selects the store item. The
     * broadcast must carry effect_store_path, since the "Store" mapping reads storePath.
     */
    public BroadcastReceiver effectStoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent == null || !intent.getAction().equals("click_effect_store_item")) return;
            // When a store item was already inserted, the old "Store" at position 1 is removed
            // first, so repeated broadcasts replace it instead of stacking. Example: [None, Store,
            // HL-3] becomes [None, HL-3] and then [None, Store, HL-3].
            if (effectsLoaded) effectNames.remove(1);

            ArrayList<String> names=new ArrayList<>();

            storeThumbPath = intent.getStringExtra("effect_store_thumb_path");
            storePath = intent.getStringExtra("effect_store_path");

            names.add("None");
            names.add("Store");

            // 保留原有的效果名称
            for (int i = 0; i < effectNames.size() - 1; i++) {
                // Copies every name after position 0, which is assumed to be "None" and was
                // already re-added above.
                names.add(effectNames.get(i + 1));
            }

            effectNames.clear();
            effectNames.addAll(names);

            // All three per-position lists are cleared before the items are regenerated in the new
            // order.
            effectItems.clear();
            effectTypes.clear();
            effectIds.clear();

            for (int i = 0; i < effectNames.size(); i++) {
                String name = effectNames.get(i);
                // An else-if chain with the same name-to-type table as loadEffectList, plus the
                // "Store" case at the end.
                if (name.equals("None")) {
                    effectItems.add(effectView.createItem(1, 1, "None", R.drawable.ic_effect_none));
                } else if (name.equals("Magnifier")) {
                    effectItems.add(effectView.createItem(11, 1, "Magnifier", R.drawable.basic_magnifier));
                } else if (name.equals("Vignette")) {
                    effectItems.add(effectView.createItem(12, 1, "Vignette", R.drawable.basic_vignette));
                } else if (name.equals("Phantom")) {
                    effectItems.add(effectView.createItem(13, 1, "Phantom", R.drawable.basic_phantom));
                } else if (name.equals("HL-1")) {
                    effectItems.add(effectView.createItem(21, 1, "HL-1", R.drawable.halo_hl_1));
                } else if (name.equals("HL-2")) {
                    effectItems.add(effectView.createItem(22, 1, "HL-2", R.drawable.halo_hl_2));
                } else if (name.equals("HL-3")) {
                    effectItems.add(effectView.createItem(23, 1, "HL-3", R.drawable.halo_hl_3));
                } else if (name.equals("HL-4")) {
                    effectItems.add(effectView.createItem(24, 1, "HL-4", R.drawable.halo_hl_4));
                } else if (name.equals("HL-5")) {
                    effectItems.add(effectView.createItem(25, 1, "HL-5", R.drawable.halo_hl_5));
                } else if (name.equals("HL-6")) {
                    effectItems.add(effectView.createItem(26, 1, "HL-6", R.drawable.halo_hl_6));
                } else if (name.equals("HL-7")) {
                    effectItems.add(effectView.createItem(27, 1, "HL-7", R.drawable.halo_hl_7));
                } else if (name.equals("HL-8")) {
                    effectItems.add(effectView.createItem(28, 1, "HL-8", R.drawable.halo_hl_8));
                } else if (name.equals("HL-9")) {
                    effectItems.add(effectView.createItem(32, 1, "HL-9", R.drawable.halo_hl_9));
                } else if (name.equals("HL-10")) {
                    effectItems.add(effectView.createItem(33, 1, "HL-10", R.drawable.halo_hl_10));
                } else if (name.equals("HL-11")) {
                    effectItems.add(effectView.createItem(34, 1, "HL-11", R.drawable.halo_hl_11));
                } else if (name.equals("HL-12")) {
                    effectItems.add(effectView.createItem(35, 1, "HL-12", R.drawable.halo_hl_12));
                } else if (name.equals("HL-13")) {
                    effectItems.add(effectView.createItem(36, 1, "HL-13", R.drawable.halo_hl_13));
                } else if (name.equals("HL-14")) {
                    effectItems.add(effectView.createItem(37, 1, "HL-14", R.drawable.halo_hl_14));
                } else if (name.equals("SA-1")) {
                    effectItems.add(effectView.createItem(31, 1, "SA-1", R.drawable.atmospheric_sa_1));
                } else if (name.equals("SA-2")) {
                    effectItems.add(effectView.createItem(31, 2, "SA-2", R.drawable.atmospheric_sa_2));
                } else if (name.equals("SA-3")) {
                    effectItems.add(effectView.createItem(31, 3, "SA-3", R.drawable.atmospheric_sa_3));
                } else if (name.equals("SA-4")) {
                    effectItems.add(effectView.createItem(31, 4, "SA-4", R.drawable.atmospheric_sa_4));
                } else if (name.equals("SA-5")) {
                    effectItems.add(effectView.createItem(31, 5, "SA-5", R.drawable.atmospheric_sa_5));
                } else if (name.equals("BF-1")) {
                    effectItems.add(effectView.createItem(31, 6, "BF-1", R.drawable.atmospheric_bf_1));
                } else if (name.equals("BF-2")) {
                    effectItems.add(effectView.createItem(31, 7, "BF-2", R.drawable.atmospheric_bf_2));
                } else if (name.equals("GL-1")) {
                    effectItems.add(effectView.createItem(51, 1, "GL-1", R.drawable.glitch_gl_1));
                } else if (name.equals("GL-2")) {
                    effectItems.add(effectView.createItem(52, 1, "GL-2", R.drawable.glitch_gl_2));
                } else if (name.equals("GL-3")) {
                    effectItems.add(effectView.createItem(53, 1, "GL-3", R.drawable.glitch_gl_3));
                } else if (name.equals("CA-1")) {
                    effectItems.add(effectView.createItem(54, 1, "CA-1", R.drawable.glitch_ca_1));
                } else if (name.equals("CA-2")) {
                    effectItems.add(effectView.createItem(55, 1, "CA-2", R.drawable.glitch_ca_2));
                } else if (name.equals("CA-3")) {
                    effectItems.add(effectView.createItem(56, 1, "CA-3", R.drawable.glitch_ca_3));
                } else if (name.equals("DV-1")) {
                    effectItems.add(effectView.createItem(60, 1, "DV-1", R.drawable.dv_1_t));
                } else if (name.equals("DV-2")) {
                    effectItems.add(effectView.createItem(61, 1, "DV-2", R.drawable.dv_2_t));
                } else if (name.equals("DV-3")) {
                    effectItems.add(effectView.createItem(62, 1, "DV-3", R.drawable.dv_3_t));
                } else if (name.equals("DV-4")) {
                    effectItems.add(effectView.createItem(63, 1, "DV-4", R.drawable.dv_4_t));
                } else if (name.equals("DV-5")) {
                    effectItems.add(effectView.createItem(64, 1, "DV-5", R.drawable.dv_5_t));
                } else if (name.equals("DV-6")) {
                    effectItems.add(effectView.createItem(65, 1, "DV-6", R.drawable.dv_6_t));
                } else if (name.equals("MA-1")) {
                    effectItems.add(effectView.createItem(66, 1, "MA-1", R.drawable.material_1_t));
                } else if (name.equals("MA-2")) {
                    effectItems.add(effectView.createItem(67, 1, "MA-2", R.drawable.material_2_t));
                } else if (name.equals("MA-3")) {
                    effectItems.add(effectView.createItem(68, 1, "MA-3", R.drawable.material_3_t));
                } else if (name.equals("MA-4")) {
                    effectItems.add(effectView.createItem(69, 1, "MA-4", R.drawable.material_4_t));
                } else if (name.equals("MA-5")) {
                    effectItems.add(effectView.createItem(70, 1, "MA-5", R.drawable.material_5_t));
                } else if (name.equals("MA-6")) {
                    effectItems.add(effectView.createItem(71, 1, "MA-6", R.drawable.material_6_t));
                } else if (name.equals("MA-7")) {
                    effectItems.add(effectView.createItem(72, 1, "MA-7", R.drawable.material_7_t));
                } else if (name.equals("MA-8")) {
                    effectItems.add(effectView.createItem(73, 1, "MA-8", R.drawable.material_8_t));
                } else if (name.equals("Store")) {
                    // A store path containing one of these three words gets type 90, the five-bar
                    // halo layout; any other gets type 80, the two-bar Strength and Filter layout.
                    // The -1 passed as thumbnail means no drawable resource is supplied.
                    if (storePath.contains("rainbow") || storePath.contains("sunsetlight") || storePath.contains("love"))
                        effectItems.add(effectView.createItem(90, 1, "Store", -1));
                    else
                        effectItems.add(effectView.createItem(80, 1, "Store", -1));
                }
            }

            // A new adapter replaces the one from setupEffectList, so the click listener must be
            // set again below.
            adapter = new EffectAdapter(EffectActivity.this, effectItems);
            effectList.setAdapter(adapter);

            adapter.selectedStates.clear();
            for (int i = 0; i < adapter.items.size(); i++) {
                adapter.selectedStates.add(false);
            }
            // names always starts with "None" and "Store", so position 1 exists and marks the
            // store item as selected.
            adapter.selectedStates.set(1, true);
            adapter.notifyDataSetChanged();
            adapter.storeMode = true;
            adapter.notifyDataSetChanged();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effectList.getLayoutParams();
            // Taller list for the extra item, and the scroll view returns to the top so the
            // inserted item is in view.
            params.height = DimenUtils.dpToPx(705.0F);
            effectList.setLayoutParams(params);
            scrollView.scrollTo(0, 0);

            adapter.setOnRecyclerItemClickListener(new EffectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int child, String info) {
                    // Grid taps pass the adapter position and item info into selectEffect.
                    selectEffect(EffectActivity.this, child, info);
                }
            });

            // Selecting 0 first resets the view and sets selectedIndex to 0, so selecting 1 always
            // counts as a change and runs the full setup with the store type's defaults. The empty
            // name only matters for type 31.
            selectEffect(EffectActivity.this, 0, "");
            selectEffect(EffectActivity.this, 1, "");
            // Both flags are set after the selectEffect calls, so needsWatchAd ends up true
            // whatever selectEffect computed with the earlier effectsLoaded value.
            effectsLoaded = true;
            needsWatchAd = true;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Binds views, prepares the bitmap and installs the bar listeners in that order, then loads
     * the effect list on a worker thread and finishes the UI setup back on the main thread. Any
     * exception or OutOfMemoryError during this synchronous part finishes the activity with an
     * error toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The poster variant uses its own layout and a dark status bar on API 23 and above, or
            // a fullscreen window below that; other variants use a black status bar and the
            // default layout.
            if (AppUtils.isPosterVariant(getPackageName())) {
                setContentView(R.layout.activity_effect_for_poster);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                AppUtils.setStatusBarColor(EffectActivity.this, 0xFF000000);
                setContentView(R.layout.activity_effect);
            }

            // findViews binds the fields that initBitmap and setSeekBarListeners use, so it must
            // come first.
            findViews();
            initBitmap();
            setSeekBarListeners();

            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // File reading and JSON work run off the UI thread; effectNames and effectItems are
            // filled here, and the grid is bound to them only afterwards through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String thumbPath = storeThumbPath;
                    try {
                        // configPath is assigned inside the check and points at
                        // local_effect_cfg.txt under the app's external files directory. A null
                        // from getExternalFilesDir throws into the catch below, and the grid then
                        // comes up empty.
                        if (FileUtils2.isFileExists(configPath = getExternalFilesDir(null).getAbsolutePath() + File.separator
                                + "local_effect_cfg.txt")) {
                            loadEffectList();
                        } else {
                            // 首次运行：生成随机排序的效果配置并保存
                            effectNames.add("Magnifier");
                            // On first run the 44 effect names are collected here, shuffled once,
                            // and saved, so later launches reuse the same order for as long as the
                            // file exists.
                            effectNames.add("Vignette");
                            effectNames.add("Phantom");
                            effectNames.add("HL-1");
                            effectNames.add("HL-2");
                            effectNames.add("HL-3");
                            effectNames.add("HL-4");
                            effectNames.add("HL-5");
                            effectNames.add("HL-6");
                            effectNames.add("HL-7");
                            effectNames.add("HL-8");
                            effectNames.add("HL-9");
                            effectNames.add("HL-10");
                            effectNames.add("HL-11");
                            effectNames.add("HL-12");
                            effectNames.add("HL-13");
                            effectNames.add("HL-14");
                            effectNames.add("SA-1");
                            effectNames.add("SA-2");
                            effectNames.add("SA-3");
                            effectNames.add("SA-4");
                            effectNames.add("SA-5");
                            effectNames.add("BF-1");
                            effectNames.add("BF-2");
                            effectNames.add("GL-1");
                            effectNames.add("GL-2");
                            effectNames.add("GL-3");
                            effectNames.add("CA-1");
                            effectNames.add("CA-2");
                            effectNames.add("CA-3");
                            effectNames.add("DV-1");
                            effectNames.add("DV-2");
                            effectNames.add("DV-3");
                            effectNames.add("DV-4");
                            effectNames.add("DV-5");
                            effectNames.add("DV-6");
                            effectNames.add("MA-1");
                            effectNames.add("MA-2");
                            effectNames.add("MA-3");
                            effectNames.add("MA-4");
                            effectNames.add("MA-5");
                            effectNames.add("MA-6");
                            effectNames.add("MA-7");
                            effectNames.add("MA-8");
                            Collections.shuffle(effectNames);
                            JSONObject object = new JSONObject();
                            JSONArray array = new JSONArray();
                            // Each name becomes a one-key object keyed from "1", giving
                            // {"effect_name":[{"1":name0},{"2":name1},...]}, which is the shape
                            // loadEffectList reads.
                            for (int i = 0; i < effectNames.size(); i++) {
                                JSONObject item = new JSONObject();
                                item.put(String.valueOf(i + 1), effectNames.get(i));
                                array.put(item);
                            }
                            object.put("effect_name", array);
                            FileUtils.writeText(configPath, object.toString());
                            // The freshly written file is read back through the normal path, which
                            // clears effectNames and puts "None" in front.
                            loadEffectList();
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // 异常处理（空实现）
                    }
                    // Posted whether or not loading succeeded, so the loading view is always
                    // removed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setupEffectList(EffectActivity.this);
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                effectView.setVisibility(View.VISIBLE);
                                findViewById(R.id.sideLL).setVisibility(View.VISIBLE);
                                // The side panel consumes every touch so that touches do not pass
                                // through it to views underneath.
                                findViewById(R.id.sideLL).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return true;
                                    }
                                });
                                findViewById(R.id.Rl).setVisibility(View.VISIBLE);
                                findViewById(R.id.effect_layout).setVisibility(View.VISIBLE);
                                // The bitmap is set again once the view is visible.
                                effectView.setSourceBitmap(sourceBitmap);

                                // After 150 ms the screen is put into the same no-effect state as
                                // selecting position 0, after the setup posted by setupEffectList
                                // has been queued.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        undoLayout.setVisibility(View.GONE);
                                        panelExpanded = false;
                                        effectView.effectType = 1;
                                        effectView.invalidate();
                                        effectView.reset();
                                        hideSeekBars();
                                        updateUndoRedoState();
                                        seekBarValueText.setVisibility(View.GONE);
                                        openImage.setImageResource(R.drawable.ic_effect_up);
                                        seekBarPanel.setVisibility(View.GONE);
                                        selectedIndex = 0;
                                    }
                                }, 150);
                                // The cover view is removed after 300 ms, later than the 150 ms
                                // reset.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.cover_view).setVisibility(View.GONE);
                                    }
                                }, 300);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PreferenceManager.getDefaultSharedPreferences(EffectActivity.this).getInt("is_need_apply_effect_index", -1);
                                        String thumbPath = storeThumbPath;
                                    }
                                }, 300);
                            } catch (Exception | OutOfMemoryError e) {
                                // A failure while building the UI closes the activity and shows an
                                // error toast.
                                finish();
                                ToastUtils.makeText(EffectActivity.this, R.string.error, 0).show();
                            }
                        }
                    });

                }
            }).start();
            // Hands the gesture container to the effect view once all views are bound.
            effectView.setPaintGestureView(gestureLayout);

            getWindow().setBackgroundDrawable(null);
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | OutOfMemoryError ee) {
            // Covers the synchronous setup only; the worker thread and UI callbacks have their own
            // catches.
            finish();
            int duration = ToastUtils.toastDuration;
            ToastUtils.makeText(EffectActivity.this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Unregisters the receiver that findViews registered and clears the static store paths and the
     * store flag, so the next instance starts without a store item.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(effectStoreReceiver);
        effectsLoaded = false;
        storeThumbPath = null;
        storePath = null;
    }

    /**
     * The back key sends the same in-app close broadcast and exit animation as the close buttons
     * and consumes the event; any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 处理返回键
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

    /**
     * Repaints the effect view right away and again 50 ms later, after focus changes; both
     * repaints skip a null view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (effectView != null) {
            effectView.invalidate();
        }
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (effectView != null) {
                    effectView.invalidate();
                }
            }
        }, 50);
    }

}
