/*
 * Shows the editor's main tool menu, slides it in on the first few opens, and sends each tool
 * button to the tool that handles it. In-editor tools follow one pattern: hide the overlays,
 * select a page of the inherited activity's bottomGallery, prepare that page's fragment, then
 * broadcast "receiver_btn_click" with the button's label. Crop, paint, colour adjust and effect
 * instead hand activity.mainBitmap to a separate activity through a static sourceBitmap field and
 * start it. onResume can also open the sticker or filter tool on its own, after a delay, when one
 * of several boolean preferences is set. Static AppState fields gate the slide-in animation and
 * all clicks.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.AdjustPhotoActivity;
import com.lorlalin.background.editor.R;
import com.example.doodle.MappingActivity;
import com.example.effectlibrary.EffectActivity;
import com.example.effectlibrary.VagueActivity;
import com.bramerel.cropandrotate.CropAndRotateActivity;

import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;

/**
 * Each button shares this one click listener, and onClick tells them apart by comparing the
 * clicked view with the button fields.
 */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Inflated once and kept, so a second onCreateView call returns the same view rather than
     * inflating the layout again.
     */
    public View rootView;
    public LinearLayout itemLayout;
    /**
     * Delay in milliseconds before onResume checks the auto-open preferences; it is set on every
     * resume, before the Runnable is posted.
     */
    public long animDelay;

    /**
     * Reassigned inside the first set's end listener, so after the intro has run these hold the
     * slide-in animators, not the hide animators.
     */
    public ObjectAnimator translationAnimator;
    public ObjectAnimator alphaAnimator;


    /**
     * firstAnimSet moves the menu off screen at once and secondAnimSet slides it back; both exist
     * only when the intro animation runs.
     */
    public AnimatorSet firstAnimSet;
    public AnimatorSet secondAnimSet;


    /**
     * Lookups and listeners are set in onActivityCreated, so these are null until then.
     */
    public LinearLayout stickersButton, filterButton, cropButton, rotateButton,
            textButton, tagButton, shapeButton, paintButton, colorMatrixButton,
            tiltShiftButton, vignetteButton, backgroundButton, borderButton,
            mirrorButton, flareButton, effectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container layout params apply; the
        // container argument is ignored.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_main_menu_s9, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must already be set by onCreateView, since every lookup below goes through it.
        itemLayout = rootView.findViewById(R.id.item_layout);

        stickersButton = rootView.findViewById(R.id.btn_stickers);
        filterButton = rootView.findViewById(R.id.btn_fliter);
        cropButton = rootView.findViewById(R.id.btn_crop);
        rotateButton = rootView.findViewById(R.id.btn_rotate);
        tagButton = rootView.findViewById(R.id.btn_tag);
        textButton = rootView.findViewById(R.id.btn_text);
        shapeButton = rootView.findViewById(R.id.btn_shape);
        borderButton = rootView.findViewById(R.id.btn_border);
        paintButton = rootView.findViewById(R.id.btn_paint);
        tiltShiftButton = rootView.findViewById(R.id.btn_tiltshift);
        vignetteButton = rootView.findViewById(R.id.btn_vignette);
        colorMatrixButton = rootView.findViewById(R.id.btn_colormatrix);
        backgroundButton = rootView.findViewById(R.id.btn_background);
        ImageView stickersIcon = rootView.findViewById(R.id.tiltshift_icon);
        mirrorButton = rootView.findViewById(R.id.btn_mirror);
        flareButton = rootView.findViewById(R.id.btn_flare);
        effectButton = rootView.findViewById(R.id.btn_effect);

        // Each listed button gets this listener; the local stickersIcon is looked up but has none.
        stickersButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        tiltShiftButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        colorMatrixButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        flareButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);

        // Slide the menu in from the left, at most three times in total
        if(AppState.showMenuAnim && getContext() != null){
            // Animates only while the shared counter is below 3, so the intro plays on at most
            // three menu opens counted through AppState.menuAnimCount.
            if(AppState.menuAnimCount < 3){
                // The saved flag stops the intro for good once it has been written, whatever the
                // in-memory counter holds.
                if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)){
                    firstAnimSet = new AnimatorSet();
                    secondAnimSet = new AnimatorSet();
                    // From translationX 0 to -1000 pixels with alpha held at 0, so the menu starts
                    // hidden to the left.
                    translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0, -1000);

                    alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 0, 0);

                    // Zero duration makes this set jump straight to its end values; its job is
                    // only to place the menu before the visible slide.
                    firstAnimSet.setDuration(0);
                    firstAnimSet.play(translationAnimator).with(alphaAnimator);

                    firstAnimSet.start();
                    // When the hiding set ends, this listener builds and starts the visible slide
                    // from -1000 back to 0.
                    firstAnimSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -1000, 0);

                            // Alpha goes from 1 to 1, which makes the menu visible again for the
                            // whole slide after the first set left it at 0.
                            alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 1, 1);

                            // 300 ms delay plus 1200 ms slide means the menu settles 1500 ms after
                            // this set starts; onResume's 1500 ms delay uses the same total.
                            secondAnimSet.setStartDelay(300);
                            secondAnimSet.setDuration(1200);
                            secondAnimSet.play(translationAnimator).with(alphaAnimator);

                            secondAnimSet.start();

                        }
                    });
                    // Counted when the animation is set up, not when it finishes. Opens 1, 2 and 3
                    // take the count 0→1→2→3.
                    AppState.menuAnimCount++;
                }
            }
            // After the third intro the count is 3, so the flag is saved here, and later opens
            // skip the intro even when AppState starts again from 0.
            if(AppState.menuAnimCount == 3){
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_edit_anim_three_times", true).apply();
            }
            // Cleared on each pass, so the intro block runs at most once per time some code sets
            // showMenuAnim back to true.
            AppState.showMenuAnim = false;
        }
        // Hidden after its listener is set, so the tag branch of onClick runs only if other code
        // makes this button visible.
        tagButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the intro may still play, wait 2000 - 500 = 1500 ms so an automatic tool opening
        // starts after the 300 + 1200 ms slide-in. Once the intro has stopped, 200 ms is enough.
        if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)){
            animDelay = 2000 - 500;
        } else {
            animDelay = 200;
        }
        // Open the tool requested through a preference flag
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs on the looper of the thread that called onResume, which may be
                // after the fragment has detached; the null check skips that case.
                if(getContext() != null){
                    // Only the first flag that is true is acted on, in the order written. The six
                    // sticker flags all do the same thing: hide the overlays and open the sticker
                    // tool.
                    if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)){
                        try {
                            hideOverlays();
                            openStickerTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_retro", false)){
                        // Each filter flag is reset before its tool opens, so it acts once. For
                        // example, "edit_filter_retro" true gives pendingFilter "outside_r" once,
                        // and the next resume sees false and moves on.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_retro", false).apply();
                        try {
                            // pendingFilter is a static field set before openFilterTab runs, so
                            // the filter list can read it when the tab is prepared.
                            FilterListFragment.pendingFilter = "outside_r";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_classic", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_classic", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "blackwhite";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_festive", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_festive", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "life";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_mellow", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_mellow", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "portrait_m";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_blonde", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_blonde", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "portrait_b";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_vibrant", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_vibrant", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "outside_v";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_seaside", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_seaside", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "seaside_a";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_foodie", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_foodie", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "foodie_a";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_chromatic", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_chromatic", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "stilllife_c";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_minimumism", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_minimumism", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "architecture_m";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    } else if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_season", false)){
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_season", false).apply();
                        try {
                            FilterListFragment.pendingFilter = "season";
                            hideOverlays();
                            openFilterTab();
                        } catch (Exception e ) {

                        }
                    }
                }
            }
        }, animDelay);

    }

    /**
     * Same steps as the tag branch of onClick, but without hiding the overlays first.
     */
    public final void openTagEditor(){
        try {
            if(activity != null){
                // Page 7 of bottomGallery is chosen; this and the fragment call below are each
                // skipped when their target is null, but the broadcast is still sent.
                if(activity.bottomGallery != null)
                    activity.bottomGallery.setCurrentItem(7);
                if(activity.addTagFragment != null)
                    activity.addTagFragment.enterTagMode();
                // The btn_name extra carries the localized label, so a receiver matching on it
                // must compare against the same string resource.
                Intent openTagEditor = new Intent("receiver_btn_click");
                openTagEditor.putExtra("btn_name", getResources().getString(R.string.tag));
                // setPackage limits delivery to receivers in this app's own package.
                openTagEditor.setPackage(activity.getPackageName());
                activity.sendBroadcast(openTagEditor);
            } else {
                // Sent through getContext() because activity is null on this path; the catch below
                // also covers a null context.
                Intent btnClickFail = new Intent("receiver_btn_click_fail");
                btnClickFail.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(btnClickFail);
            }
        } catch (Exception e) {

        }  catch (OutOfMemoryError oom) {

        }
    }
    /**
     * Makes the same single call as the text button in onClick: it asks the activity to add a text
     * sticker.
     */
    public final void exitEdit(){
        try {
            if(activity != null)
                activity.addTextSticker();
        } catch (Exception e) {

        }  catch (OutOfMemoryError oom) {

        }
    }

    // Hides the overlay views and all text stickers before a tool is opened
    public void hideOverlays() {
        // Each overlay view is hidden only when it exists; with a null activity nothing changes.
        // Views are set to GONE, so they also take no layout space.
        if(activity != null){
            if(activity.overlayText != null){
                activity.overlayText.setVisibility(View.GONE);
            }
            if(activity.overlayImage != null){
                activity.overlayImage.setVisibility(View.GONE);
            }
            if(activity.overlayLayout != null)
                activity.overlayLayout.setVisibility(View.GONE);
            // Every text sticker in the activity's list is hidden, by index; an empty or null list
            // is skipped.
            if(activity.textStickers != null && activity.textStickers.size() > 0){
                for (int i = 0; i < activity.textStickers.size(); i++){
                    activity.textStickers.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Selects page 1 and asks the sticker fragment to set up its panel before the broadcast
     * announces the stickers button.
     */
    public final void openStickerTab(){
        try {
            if(activity != null){
                if(activity.bottomGallery != null)
                    activity.bottomGallery.setCurrentItem(1);
                if(activity.stickerFragment != null)
                    activity.stickerFragment.initStickerPanel();
                Intent stickerOpen = new Intent("receiver_btn_click");
                stickerOpen.putExtra("btn_name", getResources().getString(R.string.stickers));
                stickerOpen.setPackage(activity.getPackageName());
                activity.sendBroadcast(stickerOpen);
            } else {
                Intent btnClickFail = new Intent("receiver_btn_click_fail");
                btnClickFail.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(btnClickFail);
            }
        } catch (Exception e) {

        }  catch (OutOfMemoryError oom) {

        }
    }

    /**
     * Selects page 2 and prepares the filter fragment, which runs after any pendingFilter set by
     * onResume.
     */
    public final void openFilterTab(){
        try {
            if(activity != null){
                if(activity.bottomGallery != null)
                    activity.bottomGallery.setCurrentItem(2);
                if(activity.filterListFragment != null)
                    activity.filterListFragment.preparePixelMask();
                Intent filterOpen = new Intent("receiver_btn_click");
                filterOpen.putExtra("btn_name", getResources().getString(R.string.fliter));
                filterOpen.setPackage(activity.getPackageName());
                activity.sendBroadcast(filterOpen);
            } else {
                Intent btnClickFail = new Intent("receiver_btn_click_fail");
                btnClickFail.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(btnClickFail);
            }
        } catch (Exception e) {

        }
        catch (OutOfMemoryError oom) {

        }
    }

    @Override
    public void onClick(View view) {
        // A shared global switch: while it is false, every button here does nothing.
        if (!AppState.clickEnabled){
            return;
        }
        if (view == stickersButton) {
            hideOverlays();
            openStickerTab();
        } else if (view == filterButton) {
            hideOverlays();
            openFilterTab();
        } else if (view == cropButton) {
            hideOverlays();
            try {
                // The image goes to the crop screen through a static field rather than the Intent,
                // so it must be set before startActivity.
                if (activity.mainBitmap != null) {
                    CropAndRotateActivity.sourceBitmap = activity.mainBitmap;
                    startActivity(new Intent(activity, CropAndRotateActivity.class));
                    // Custom enter animation and 0 for the exit animation, so only the crop screen
                    // animates in.
                    activity.overridePendingTransition(R.anim.crop_in, 0);
                } else {
                    // With no main bitmap, only an error toast is shown and no activity starts.
                    ToastUtils.makeText(activity, R.string.error, 0).show();
                }
            } catch (Exception e) {

            }
            

        } else if (view == rotateButton) {
            hideOverlays();
            try {
                // Rotate uses the in-editor pattern with page 4 and the rotate fragment.
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(4);
                    if(activity.rotateFragment != null)
                        activity.rotateFragment.activateRotate();
                    Intent rotateOpen = new Intent("receiver_btn_click");
                    rotateOpen.putExtra("btn_name", getResources().getString(R.string.rotate));
                    rotateOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(rotateOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if (view == textButton) {
            // Text does not hide the overlays, unlike every other tool, so existing text stickers
            // stay visible while a new one is added.
            try {
                if(activity != null)
                    activity.addTextSticker();
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if (view == tagButton) {
            // Tag branch: page 7 and the tag fragment, the same steps as openTagEditor plus hiding
            // the overlays.
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(7);
                    if(activity.addTagFragment != null)
                        activity.addTagFragment.enterTagMode();
                    Intent openTagEditor = new Intent("receiver_btn_click");
                    openTagEditor.putExtra("btn_name", getResources().getString(R.string.tag));
                    openTagEditor.setPackage(activity.getPackageName());
                    activity.sendBroadcast(openTagEditor);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if (view == shapeButton) {
            // Shape button opens page 8 with the frame fragment, and its broadcast carries the
            // frame label.
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(8);
                    if(activity.frameFragment != null)
                        activity.frameFragment.prepareFrameEditing();
                    Intent flip = new Intent("receiver_btn_click");
                    flip.putExtra("btn_name", getResources().getString(R.string.frame));
                    flip.setPackage(activity.getPackageName());
                    activity.sendBroadcast(flip);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if (view == paintButton) {
            hideOverlays();
            try {
                // Paint hands the main bitmap to the drawing activity through its static
                // sourceBitmap field, as crop does.
                if (activity.mainBitmap != null) {
                    MappingActivity.sourceBitmap = activity.mainBitmap;
                    startActivity(new Intent(activity, MappingActivity.class));
                    activity.overridePendingTransition(R.anim.doodle_in, 0);
                } else {
                    ToastUtils.makeText(activity, R.string.error, 0).show();
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }

        } else if (view == colorMatrixButton) {
            hideOverlays();
            try {
                // Colour adjust follows the same bitmap hand-off pattern with its own enter
                // animation.
                if (activity.mainBitmap != null) {
                    AdjustPhotoActivity.sourceBitmap = activity.mainBitmap;
                    startActivity(new Intent(activity, AdjustPhotoActivity.class));
                    activity.overridePendingTransition(R.anim.anim_adjust_in, 0);
                } else {
                    ToastUtils.makeText(activity, R.string.error, 0).show();
                }
            } catch (Exception e) {

            }

        } else if (view == tiltShiftButton) {
            // Tilt-shift, vignette, background, border, mirror and flare use pages 10 to 15 in
            // that order, each with its own fragment and label.
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(10);
                    if(activity.tiltShiftFragment != null)
                        activity.tiltShiftFragment.enterTiltShiftMode();
                    Intent tiltShiftOpen = new Intent("receiver_btn_click");
                    tiltShiftOpen.putExtra("btn_name", getResources().getString(R.string.tilt_shift));
                    tiltShiftOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(tiltShiftOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if(view == vignetteButton){
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(11);
                    if(activity.vignetteFragment != null)
                        activity.vignetteFragment.enterVignetteMode();
                    Intent vignetteOpen = new Intent("receiver_btn_click");
                    vignetteOpen.putExtra("btn_name", getResources().getString(R.string.vignette));
                    vignetteOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(vignetteOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if(view == backgroundButton){
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(12);
                    if(activity.backgroundFragment != null)
                        activity.backgroundFragment.enterBackgroundMode();
                    Intent backgroundOpen = new Intent("receiver_btn_click");
                    backgroundOpen.putExtra("btn_name", getResources().getString(R.string.edit_background));
                    backgroundOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(backgroundOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if(view == borderButton){
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(13);
                    if(activity.borderFragment != null)
                        activity.borderFragment.enterBorderMode();
                    Intent borderOpen = new Intent("receiver_btn_click");
                    borderOpen.putExtra("btn_name", getResources().getString(R.string.border));
                    borderOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(borderOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if(view == mirrorButton){
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(14);
                    if(activity.mirrorFragment != null)
                        activity.mirrorFragment.enterMirrorMode();
                    Intent mirrorOpen = new Intent("receiver_btn_click");
                    mirrorOpen.putExtra("btn_name", getResources().getString(R.string.mirror));
                    mirrorOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(mirrorOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if(view == flareButton){
            hideOverlays();
            try {
                if(activity != null){
                    if(activity.bottomGallery != null)
                        activity.bottomGallery.setCurrentItem(15);
                    if(activity.flareFragment != null)
                        activity.flareFragment.enterFlareMode();
                    Intent flareOpen = new Intent("receiver_btn_click");
                    flareOpen.putExtra("btn_name", getResources().getString(R.string.flare));
                    flareOpen.setPackage(activity.getPackageName());
                    activity.sendBroadcast(flareOpen);
                } else {
                    Intent btnClickFail = new Intent("receiver_btn_click_fail");
                    btnClickFail.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(btnClickFail);
                }
            } catch (Exception e) {

            }  catch (OutOfMemoryError oom) {

            }
        } else if (view == effectButton) {
            hideOverlays();
            try {
                if (activity.mainBitmap != null) {
                    // Both effect activities get the same bitmap reference in one chained
                    // assignment, but only VagueActivity is started here.
                    VagueActivity.sourceBitmap = EffectActivity.sourceBitmap = activity.mainBitmap;
                    startActivity(new Intent(activity, VagueActivity.class));
                    activity.overridePendingTransition(R.anim.photoeffect_in, 0);
                } else {
                    ToastUtils.makeText(activity, R.string.error, 0).show();
                }
            } catch (Exception e) {

            }
            catch (OutOfMemoryError oom) {

            }
        }
    }


}
