/*
 * Home screen of a photo-editing app. It picks one of two layouts by screen aspect ratio, fills a
 * banner and a two-column feature grid, and sends taps on its buttons and grid items into editor
 * screens through click-listener classes and default SharedPreferences keys. Those keys are the
 * shared channel: onFeatureSelected and the buttons set them before an editor opens, and onResume
 * together with resetEditorTabFlags clears them each time this screen returns. A not-exported
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and handles four
 * in-app actions: the gallery flow, ML Kit face-contour detection for the beauty editor, opening
 * the image editor on a picked or camera photo, and opening the cutout-result editor. Several
 * tasks sit behind preference flags that default to true and are then set false, so they run once:
 * a folder purge, save-format defaults, cache clearing and the first album-folder write.
 */
package com.lorlalin.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.HomeNestedScrollerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.PermissionUtils;
import com.lorlalin.background.editor.R;
import com.lorlalin.background.live.OpJobService;
import com.lorlalin.background.widget.FeaturesAdapter;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.image.singleselector.CutResultEditActivity;
import com.image.singleselector.ImageProductionActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import beauty.edit.core.support.face.FaceInfo;
import app.cutout.home.BackgroundClickListener;
import app.cutout.home.BannerPageClickListener;
import app.cutout.home.BlurClickListener;
import app.cutout.home.CameraClickListener;
import app.cutout.home.CutoutClickListener;
import app.cutout.home.DensityAdapter;
import app.cutout.home.DimensionClickListener;
import app.cutout.home.EditClickListener;
import app.cutout.home.EditTopClickListener;
import app.cutout.home.EffectClickListener;
import app.cutout.home.FilterClickListener;
import app.cutout.home.GalleryClickListener;
import app.cutout.home.IdPhotoClickListener;
import app.cutout.home.KeepAliveHelper;
import app.cutout.home.MediaPermissionCallback;
import app.cutout.home.MediaPermissionFullCallback;
import app.cutout.home.MediaPermissionListener;
import app.cutout.home.RateClickListener;
import app.cutout.home.ScenesClickListener;
import app.cutout.home.SettingClickListener;
import app.cutout.home.SpiralClickListener;
import app.cutout.home.StickerClickListener;
import app.cutout.home.StoragePermissionCallback;
import app.cutout.home.StoragePermissionFullCallback;
import app.cutout.home.StoragePermissionListener;
import app.cutout.home.feature.FeatureItem;
import app.base.view.helper.CollectionViewUtils;
import app.base.common.AppUtils;
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the feature-grid callback, so the FeaturesAdapter built in onCreate reports grid taps
 * to onFeatureSelected. Most state lives in the default SharedPreferences rather than in fields.
 * The fields hold the views found in onCreate, plus the detector, the point list and the
 * back-press state used by the receiver and onKeyDown.
 */
public class CutoutMainActivity extends AppCompatActivity implements FeaturesAdapter.OnFeatureSelectedListener {

    public long lastResumeTime;
    /**
     * Built lazily by the face-detection branch of actionReceiver. It is closed and set back to
     * null after each result, so each detection request gets a new client.
     */
    public volatile FaceDetector faceDetector;
    public HomeNestedScrollerView scrollerView;
    public BannerViewPager bannerPager;
    public ImageView settingButton;
    public ImageView rateButton;
    public TextView editTopButton;
    public RelativeLayout nestedContentLayout;
    public LinearLayout backgroundButton;
    public LinearLayout dimensionButton;
    public LinearLayout spiralButton;
    public LinearLayout idPhotoButton;
    public LinearLayout scenesButton;
    public LinearLayout galleryButton;
    public LinearLayout filterButton;
    public LinearLayout stickerButton;
    public LinearLayout effectButton;
    public LinearLayout blurButton;
    public ImageView editButton;
    public ImageView cutoutButton;
    public ImageView cameraButton;
    public RecyclerView featuresView;
    /**
     * Toast shown on the first back press. It is kept so a second press within two seconds can
     * cancel it before finishing.
     */
    public ToastUtils exitToast;

    /**
     * Drawable resource ids shown by the banner, in display order. ImageBannerAdapter casts each
     * item back to Integer, so only Integer ids may be added here.
     */
    public ArrayList<Integer> bannerImageIds = new ArrayList<>();

    /**
     * Epoch milliseconds of the last back press that showed the exit toast. Starting at 0 puts the
     * first press far outside the two-second window.
     */
    public long lastBackPressTime = 0;

    {
        new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    /**
     * Scratch list of contour points from the current face detection. It is cleared before each
     * detector run and filled on the main thread by the success callback before being copied into
     * FaceInfo objects.
     */
    public List<PointF> listTemp = new ArrayList<>();

    /**
     * Starts the storage permission request for the given activity. On API 33 and above it uses
     * the group name "STORAGE_13" with the three Media* handler classes; below that it uses
     * "STORAGE" with the Storage* ones. Any exception while building or starting the request falls
     * back to a toast that points the user to the system permission settings, and a failure of
     * that toast is swallowed as well.
     */
    public static void requestStoragePermission(CutoutMainActivity cutoutMainActivity) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                PermissionUtils utils = new PermissionUtils(new String[]{"STORAGE_13"});
                utils.f = new MediaPermissionListener(cutoutMainActivity);
                utils.g = new MediaPermissionCallback(cutoutMainActivity);
                utils.h = new MediaPermissionFullCallback(cutoutMainActivity);
                utils.f();
            } else {
                PermissionUtils utils = new PermissionUtils(new String[]{"STORAGE"});
                utils.f = new StoragePermissionListener(cutoutMainActivity);
                utils.g = new StoragePermissionCallback(cutoutMainActivity);
                utils.h = new StoragePermissionFullCallback(cutoutMainActivity);
                utils.f();
            }
        } catch (Exception ee) {
            try {
                ToastUtils.makeText(cutoutMainActivity, "Go to Settings>Apps>Cut Background>Permissions to allow storage permission", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns a grid item's function list into editor flags and home-button clicks. Each string
     * either writes preference keys, some carrying item.index, or fires the matching button's
     * click listener. The list is walked from last to first, so flag entries listed after a click
     * entry are stored before the click runs. For functions ["fun", "hl"], "hl" first writes the
     * halo tab flag and index and applies them, and then "fun" clicks the background button.
     * Strings that match no case apply an empty edit and do nothing.
     */
    @Override
    public void onFeatureSelected(FeatureItem item) {
        List<String> list = item.functions;
        // Clears the tab flags and index keys left by an earlier selection before this item's
        // entries are written.
        resetEditorTabFlags();
        for (int size = list.size() - 1; size >= 0; size--) {
            String str = list.get(size);
            int i = item.index;
            // A new editor is made for each entry and applied at the end of that pass. apply()
            // updates the in-memory preferences at once, and the default SharedPreferences
            // instance is shared, so a click fired in a later pass already sees these values.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            switch (str) {
                case "adjust":
                    edit.putBoolean("enter_adjust", true);
                    break;
                case "filter":
                    filterButton.performClick();
                    break;
                case "outline":
                    // "outline" and "light" both set the background and outline entry flags.
                    // "light" also sets the outline-light flag.
                    edit.putBoolean("enter_background", true);
                    edit.putBoolean("is_need_enter_outline", true);
                    break;
                case "edit":
                    editButton.performClick();
                    break;
                case "hl":
                    edit.putBoolean("is_need_show_halo_tab", true);
                    // "hl" and "gl" store item.index under the same effect-index key. Within one
                    // item the value is identical, so listing both changes only which tab flags
                    // are set.
                    edit.putInt("is_need_apply_effect_index", i);
                    break;
                case "snow":
                    edit.putBoolean("is_need_show_snow_tab", true);
                    // "snow" and "poster" share the fun index key and differ only in the tab flag
                    // they set.
                    edit.putInt("is_need_fun_apply_index_res", i);
                    break;
                case "poster":
                    edit.putBoolean("is_need_show_poster_tab", true);
                    edit.putInt("is_need_fun_apply_index_res", i);
                    break;
                case "fun":
                    backgroundButton.performClick();
                    break;
                case "gl":
                    edit.putBoolean("is_need_show_chromatism_tab", true);
                    edit.putInt("is_need_apply_effect_index", i);
                    break;
                case "hue":
                    edit.putBoolean("is_need_show_hue_tab", true);
                    break;
                case "shape":
                    // "shape" enters the frame editor on its shape tab and stores item.index as
                    // the frame index.
                    edit.putBoolean("enter_frame", true);
                    edit.putBoolean("is_need_show_frame_shape_tab", true);
                    edit.putInt("is_need_apply_frame_index", i);
                    break;
                case "light":
                    edit.putBoolean("enter_background", true);
                    edit.putBoolean("is_need_enter_outline", true);
                    edit.putBoolean("is_need_show_outline_light", true);
                    break;
                case "sa":
                    edit.putBoolean("is_need_show_atmosphere_tab", true);
                    // Unlike "hl" and "gl", "sa" stores the fixed value 5 in the shared
                    // effect-index key. For functions ["hl", "sa"], the reverse walk writes 5
                    // first and then item.index, so item.index is the value left.
                    edit.putInt("is_need_apply_effect_index", 5);
                    break;
                case "spiral":
                    spiralButton.performClick();
                    break;
                case "creative":
                    scenesButton.performClick();
                    break;
                case "effect":
                    effectButton.performClick();
                    break;
                case "sticker":
                    stickerButton.performClick();
                    break;
                case "background":
                    // "background" only stores the creative index and opens nothing by itself. It
                    // relies on a click entry in the same list to open a screen.
                    edit.putInt("is_need_creative_apply_index_res", i);
                    break;
                case "idphoto":
                    idPhotoButton.performClick();
                    break;
            }
            // For click entries the editor holds no changes, so this apply writes nothing.
            edit.apply();
        }
    }


    /**
     * Writes false to eleven tab and entry flags and -1 to the four index keys in one batch. It is
     * called at the start of each feature selection and from onResume, so a flag set for one
     * editor launch does not carry into the next. enter_background is not among these keys;
     * onResume clears it separately.
     */
    public final void resetEditorTabFlags() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_enter_outline", false).putBoolean("is_need_show_snow_tab", false).putBoolean("is_need_show_poster_tab", false).putBoolean("is_need_show_outline_light", false).putBoolean("enter_frame", false).putBoolean("enter_adjust", false).putBoolean("is_need_show_frame_shape_tab", false).putBoolean("is_need_show_hue_tab", false).putBoolean("is_need_show_halo_tab", false).putBoolean("is_need_show_atmosphere_tab", false).putBoolean("is_need_show_chromatism_tab", false).putInt("is_need_creative_apply_index_res", -1).putInt("is_need_fun_apply_index_res", -1).putInt("is_need_apply_effect_index", -1).putInt("is_need_apply_frame_index", -1).apply();
    }

    /**
     * Chooses the layout, registers actionReceiver, binds the banner, finds each button and wires
     * its listener class, sets up the feature grid, and then runs the flag-guarded one-time tasks.
     * The receiver must be registered here because onDestroy unregisters it unconditionally.
     */
    @Override
    public void onCreate(Bundle bundle) {
        float f;
        int height;
        super.onCreate(bundle);

        // Falls back to the system display metrics if the activity's resources throw.
        try {
            f = getResources().getDisplayMetrics().widthPixels * 1.0f;
            height = getResources().getDisplayMetrics().heightPixels;
        } catch (Exception ee) {
            f = Resources.getSystem().getDisplayMetrics().widthPixels * 1.0f;
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        // Height over width. For example, 1080×2340 gives about 2.17 and takes the tall layout,
        // while 1080×1920 gives about 1.78 and takes the default one.
        double ratio = height * 1.0f / f;
        try {
            if (ratio > 2.05d) {
                setContentView(R.layout.activity_main_max);
            } else {
                // Inside this else the ratio is at most 2.05, so this branch runs only for ratios
                // up to 1.9. Ratios above 1.9 and up to 2.05 reach the tall layout further down.
                if (ratio <= 1.9d || ratio > 2.05d) {
                    try {
                        // Scale the system density so the layout fits a 360dp-wide screen
                        float f3 = DensityAdapter.appDisplayMetrics.widthPixels / 360.0f;
                        // f4 carries the font scale over: scaledDensity over density, times the
                        // new density. With an app width of 1080 px, f3 is 3.0 and densityDpi is
                        // 480. The system metrics change only when all three values are positive
                        // and DensityAdapter does not report adaptation as disabled for this
                        // activity. Any exception leaves the metrics as they were.
                        float f4 = DensityAdapter.appScaledDensity / DensityAdapter.appDensity * f3;
                        int densityDpi = (int) (160.0f * f3);
                        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                        if (f3 > 0.0f && densityDpi > 0 && f4 > 0.0f && !DensityAdapter.isAdaptationDisabled(this)) {
                            displayMetrics.density = f3;
                            displayMetrics.densityDpi = densityDpi;
                            displayMetrics.scaledDensity = f4;
                        }
                    } catch (Exception ee) {
                    }
                    setContentView(R.layout.activity_main);
                } else {
                    setContentView(R.layout.activity_main_max);
                }
            }
        } catch (Exception ee) {
            try {
                // If setting the layout throws, the user is told to re-enter and the activity is
                // finished.
                ToastUtils.makeText(this, "Initialization failed, please re-enter", Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e) {
            }
        }


        // These are the four actions actionReceiver handles. RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out, which is why onActivityResult sends its broadcast with setPackage
        // set to this app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("select_gallery_photo");
        intentFilter.addAction("beauty_function_face_detect_points");
        intentFilter.addAction("action_get_pic");
        intentFilter.addAction("cutout_to_edit");

        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        this.scrollerView = findViewById(R.id.home_scroller_view);
        this.nestedContentLayout = findViewById(R.id.nested_content_layout);
        this.bannerImageIds.clear();
        // The banner shows these three drawables in this order.
        bannerImageIds.add(R.drawable.banner_beauty);
        bannerImageIds.add(R.drawable.banner_filter);
        bannerImageIds.add(R.drawable.banner_spiral);



        bannerPager = findViewById(R.id.banner);
        // The cast requires the banner's parent to be a FrameLayout. The banner spans the screen
        // width, and its height is width / 1.67 rounded: a 1080 px screen gives 647 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidth();
        layoutParams.height = Math.round(AppUtils.getScreenWidth() / 1.67f);
        bannerPager.setLayoutParams(layoutParams);
        // Taps on banner pages go to BannerPageClickListener, which is given this activity.
        bannerPager.setOnPageClickListener(new BannerPageClickListener(this));
        bannerPager.setIndicatorGravity(4);
        bannerPager.setIndicatorMargin(0, 0, DimenUtils.dp2px(14.0f), DimenUtils.dp2px(30.0f));
        // Bind the banner to the activity lifecycle
        BannerViewPager bannerViewPager = bannerPager;
        getLifecycle().addObserver(bannerViewPager);
        //Set adapter
        bannerViewPager.setAdapter(new ImageBannerAdapter());
        // create() runs after the adapter is set, and refreshData then supplies the ids. Pages
        // advance every 5000 ms.
        bannerViewPager.create();
        bannerPager.refreshData(bannerImageIds);
        bannerPager.setInterval(5000);
        bannerPager.setIndicatorStyle(2);
        // Indicator colors
        bannerPager.setIndicatorSliderColor(Integer.MIN_VALUE, -542411);
        BannerViewPager bannerViewPager3 = bannerPager;
        int a2 = Math.round(DimenUtils.dp2px(4.0f));
        // Each indicator slider is twice the rounded 4 dp size wide, with a 10 dp gap between
        // sliders.
        bannerViewPager3.setIndicatorSliderWidth(a2 * 2);
        bannerPager.setIndicatorSliderGap(Math.round(DimenUtils.dp2px(10.0f)));
        BannerViewPager bannerViewPager9 = bannerPager;
        bannerViewPager9.setUserInputEnabled(true);


        //top views
        this.settingButton = this.findViewById(R.id.btn_setting);
        this.rateButton = this.findViewById(R.id.btn_rate);
        this.editTopButton = this.findViewById(R.id.btn_edit_top);
        // The top edit button is found and given a listener below, but it starts hidden.
        editTopButton.setVisibility(View.GONE);
        //functions views
        this.backgroundButton = this.findViewById(R.id.btn_background);
        this.scenesButton = this.findViewById(R.id.btn_scenes);
        this.dimensionButton = this.findViewById(R.id.btn_dimension);
        this.spiralButton = this.findViewById(R.id.btn_spiral);
        this.idPhotoButton = this.findViewById(R.id.btn_idphoto);

        this.galleryButton = this.findViewById(R.id.btn_gallery);
        this.filterButton = this.findViewById(R.id.btn_filter);
        this.stickerButton = this.findViewById(R.id.btn_sticker);
        this.effectButton = this.findViewById(R.id.btn_effect);
        this.blurButton = this.findViewById(R.id.btn_blur);


        //bottom views
        this.editButton = this.findViewById(R.id.btn_edit);
        this.cutoutButton = this.findViewById(R.id.btn_cutout);
        this.cameraButton = this.findViewById(R.id.btn_camera);

        //other views
        featuresView = this.findViewById(R.id.features_layout);
        // The adapter receives this activity both as context and as its OnFeatureSelectedListener.
        // The grid lays items out in two columns.
        final FeaturesAdapter itemAdapter = new FeaturesAdapter(this, this);
        featuresView.setAdapter(itemAdapter);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        featuresView.setLayoutManager(gridLayoutManager);


        scrollerView.setContentView(nestedContentLayout);
        scrollerView.setRecyclerView(featuresView);

        RequestOptions options = new RequestOptions();

        options.diskCacheStrategy(DiskCacheStrategy.ALL);



        // Each listener class is given this activity, and what a tap does lives in that class.
        // onFeatureSelected reuses several of these by calling performClick on the buttons.
        settingButton.setOnClickListener(new SettingClickListener(this));
        this.rateButton.setOnClickListener(new RateClickListener(this));
        this.editTopButton.setOnClickListener(new EditTopClickListener(this));

        this.backgroundButton.setOnClickListener(new BackgroundClickListener(this));
        this.scenesButton.setOnClickListener(new ScenesClickListener(this));
        this.dimensionButton.setOnClickListener(new DimensionClickListener(this));
        this.spiralButton.setOnClickListener(new SpiralClickListener(this));

        this.editButton.setOnClickListener(new EditClickListener(this));
        this.galleryButton.setOnClickListener(new GalleryClickListener(this));
        this.filterButton.setOnClickListener(new FilterClickListener(this));
        this.stickerButton.setOnClickListener(new StickerClickListener(this));
        this.idPhotoButton.setOnClickListener(new IdPhotoClickListener(this));
        this.cameraButton.setOnClickListener(new CameraClickListener(this));

        this.cutoutButton.setOnClickListener(new CutoutClickListener(this));

        this.effectButton.setOnClickListener(new EffectClickListener(this));
        this.blurButton.setOnClickListener(new BlurClickListener(this));

        // One-time purge of the "cutout" folder under the app's external files dir. The flag
        // defaults to true and is set false afterward even if the delete threw, so the purge is
        // not retried.
        boolean booleanValue = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("change_sky_way", true);
        if (booleanValue) {
            try {
                FileUtils2.deleteDir(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "cutout");
            } catch (Exception ee) {
            }
            CollectionViewUtils.putBoolean(this, "change_sky_way", false);
        }


        // On a background thread, copies the bundled emptyvideo.mp4 asset to empty.mp4 in the
        // external files dir. This happens only on API 29 and above and only when the file is
        // missing. Failures are swallowed; because the file then stays absent, the copy is tried
        // again on the next onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (!FileUtils2.isFileExists(CutoutMainActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "empty.mp4")) {
                            AppUtils.copyAssetFile(CutoutMainActivity.this, "emptyvideo.mp4", CutoutMainActivity.this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "empty.mp4");
                        }
                    }
                } catch (Exception ee) {

                }
            }
        }).start();

        // Sets five save-format keys to ".png", then clears the flag. These defaults are therefore
        // written only on the first launch that finds the flag true.
        boolean update_save_format = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("update_save_format", true);
        if (update_save_format) {
            SharedPreferences.Editor e2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            e2.putString("edit_save_format_without_show_save_dialog", ".png");
            e2.putString("spiral_save_format_without_show_save_dialog", ".png");
            e2.putString("idphoto_save_format_without_show_save_dialog", ".png");
            e2.putString("beauty_save_format_without_show_save_dialog", ".png");
            e2.putString("adjustbody_save_format_without_show_save_dialog", ".png");
            e2.apply();
            CollectionViewUtils.putBoolean(this, "update_save_format", false);
        }
        // One-time wipe of Glide's memory and disk caches and of both cache dirs. A throw skips
        // the steps after it, and the flag is cleared either way, so the wipe is not repeated.
        boolean clear_glide_cache = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("clear_glide_cache", true);
        if (clear_glide_cache) {
            try {
                Glide.get(this).clearMemory();
                Glide.get(this).clearDiskCache();
                FileUtils2.deleteDir(getCacheDir().getAbsolutePath());
                FileUtils2.deleteDir(getExternalCacheDir().getAbsolutePath());
            } catch (Exception ee) {
            }
            CollectionViewUtils.putBoolean(this, "clear_glide_cache", false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            this.unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Dispatches on the action string among the four actions registered in onCreate. A null
     * intent, a null action or any other action is ignored.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("select_gallery_photo")) {
                        // Marks the editor as entered from the home page and asks for a background
                        // photo pick, then opens ImageProductionActivity. onResume clears the two
                        // homepage flags again, but not select_background_photo.
                        CollectionViewUtils.putBoolean(CutoutMainActivity.this, "from_homepage_edit", true);
                        CollectionViewUtils.putBoolean(CutoutMainActivity.this, "is_enter_from_homepage", true);
                        PreferenceManager.getDefaultSharedPreferences(CutoutMainActivity.this).edit().putBoolean("select_background_photo", true).apply();

                        Intent intent2 = new Intent(CutoutMainActivity.this, ImageProductionActivity.class);
                        // NEW_TASK is set, and the activity starts only if it resolves, so a
                        // missing target does nothing instead of throwing.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (CutoutMainActivity.this.getPackageManager().resolveActivity(intent2, 0) != null) {
                            CutoutMainActivity.this.startActivity(intent2);
                            CutoutMainActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        }

                    } else if (action.equals("beauty_function_face_detect_points")) {
                        try {
                            // The inputs are the image path, the size to scale it to, and a
                            // left/top offset added to every detected point. Width and height
                            // default to 0, and a 0 size makes createScaledBitmap throw; the catch
                            // below then publishes an empty list.
                            String stringExtra = intent.getStringExtra("beauty_face_detect_file_path");
                            float floatExtra = intent.getFloatExtra("beauty_face_detect_image_width", 0.0f);
                            float floatExtra2 = intent.getFloatExtra("beauty_face_detect_image_height", 0.0f);
                            float floatExtra3 = intent.getFloatExtra("beauty_face_detect_image_left", 0.0f);
                            float floatExtra4 = intent.getFloatExtra("beauty_face_detect_image_top", 0.0f);
                            if (stringExtra != null) {
                                // The rotation read from the file is passed to InputImage so ML
                                // Kit treats the scaled bitmap as upright. The size is rounded, so
                                // 719.6 × 1280.2 becomes 720 × 1280.
                                int rotation = AppState.getRotationDegrees(CutoutMainActivity.this, stringExtra);
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(AppState.decodeBitmap(CutoutMainActivity.this, stringExtra), Math.round(floatExtra), Math.round(floatExtra2), true);
                                if (scaledBitmap != null) {
                                    InputImage inputImage = InputImage.fromBitmap(scaledBitmap, rotation);
                                    if (faceDetector == null) {
                                        // Contours are on and landmarks and classification off, in
                                        // fast mode, with faces accepted down to 0.1 of the image
                                        // width.
                                        FaceDetectorOptions detectorOptions = new FaceDetectorOptions.Builder()
                                                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                                                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                                                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                                                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                                                .setMinFaceSize(0.1f)
                                                .build();
                                        faceDetector = FaceDetection.getClient(detectorOptions);
                                    }

                                    // Cleared before the asynchronous run so the success callback
                                    // starts from an empty list.
                                    listTemp.clear();
                                    Task<List<Face>> detectInImage = faceDetector.process(inputImage);

                                    // Both callbacks run on the main thread, the same thread
                                    // onReceive runs on, so listTemp and faceDetector are only
                                    // touched from one thread.
                                    detectInImage.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<List<Face>>() {
                                        @Override
                                        public void onSuccess(List<Face> faces) {
                                            try {
                                                // Only the first face is used. Its first 13 contours
                                                // are appended to listTemp in contour order.
                                                if (faces.size() > 0) {
                                                    // face.getAllContours() must hold at least 13 entries.
                                                    // Fewer throws, and the catch below reports an empty list.
                                                    Face face = faces.get(0);
                                                    List<PointF> pointFList = face.getAllContours().get(0).getPoints();
                                                    List<PointF> pointFList2 = face.getAllContours().get(1).getPoints();
                                                    List<PointF> pointFList3 = face.getAllContours().get(2).getPoints();
                                                    List<PointF> pointFList4 = face.getAllContours().get(3).getPoints();
                                                    List<PointF> pointFList5 = face.getAllContours().get(4).getPoints();
                                                    List<PointF> pointFList6 = face.getAllContours().get(5).getPoints();
                                                    List<PointF> pointFList7 = face.getAllContours().get(6).getPoints();
                                                    List<PointF> pointFList8 = face.getAllContours().get(7).getPoints();
                                                    List<PointF> pointFList9 = face.getAllContours().get(8).getPoints();
                                                    List<PointF> pointFList10 = face.getAllContours().get(9).getPoints();
                                                    List<PointF> pointFList11 = face.getAllContours().get(10).getPoints();
                                                    List<PointF> pointFList12 = face.getAllContours().get(11).getPoints();
                                                    List<PointF> pointFList13 = face.getAllContours().get(12).getPoints();

                                                    for (int i = 0; i < pointFList.size(); i++) {
                                                        listTemp.add(pointFList.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList2.size(); i++) {
                                                        listTemp.add(pointFList2.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList3.size(); i++) {
                                                        listTemp.add(pointFList3.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList4.size(); i++) {
                                                        listTemp.add(pointFList4.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList5.size(); i++) {
                                                        listTemp.add(pointFList5.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList6.size(); i++) {
                                                        listTemp.add(pointFList6.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList7.size(); i++) {
                                                        listTemp.add(pointFList7.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList8.size(); i++) {
                                                        listTemp.add(pointFList8.get(i));
                                                    }

                                                    for (int i = 0; i < pointFList9.size(); i++) {
                                                        listTemp.add(pointFList9.get(i));
                                                    }

                                                    for (int i = 0; i < pointFList10.size(); i++) {
                                                        listTemp.add(pointFList10.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList11.size(); i++) {
                                                        listTemp.add(pointFList11.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList12.size(); i++) {
                                                        listTemp.add(pointFList12.get(i));
                                                    }
                                                    for (int i = 0; i < pointFList13.size(); i++) {
                                                        listTemp.add(pointFList13.get(i));
                                                    }
                                                    // Each point is shifted by the left/top offset: a
                                                    // contour point at (10, 20) with left 5 and top 40
                                                    // becomes FaceInfo(15, 60). The list is handed to
                                                    // BeautyActivity before faceDetectFinished is set,
                                                    // so the points are stored by the time the flag
                                                    // reads true.
                                                    ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                                    arrayList.clear();
                                                    if (listTemp.size() > 0) {
                                                        for (int i = 0; i < listTemp.size(); i++) {
                                                            arrayList.add(new FaceInfo(listTemp.get(i).x * 1.0f + floatExtra3, listTemp.get(i).y * 1.0f + floatExtra4));
                                                        }
                                                    }
                                                    BeautyActivity.setSavedImageList(arrayList);
                                                    AppState.faceDetectFinished = true;
                                                } else {
                                                    // No face found: an empty list is published, and the
                                                    // run is still marked finished.
                                                    ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                                    arrayList.clear();
                                                    BeautyActivity.setSavedImageList(arrayList);
                                                    AppState.faceDetectFinished = true;
                                                }
                                                try {
                                                    // The detector is closed after each result, so the
                                                    // next broadcast builds a new one.
                                                    if (faceDetector != null) {
                                                        faceDetector.close();
                                                        faceDetector = null;
                                                    }
                                                } catch (Exception ee) {
                                                }
                                            } catch (Exception ex) {
                                                // Any throw while reading contours also publishes an
                                                // empty list, marks the run finished and closes the
                                                // detector.
                                                ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                                arrayList.clear();
                                                BeautyActivity.setSavedImageList(arrayList);
                                                AppState.faceDetectFinished = true;

                                                try {
                                                    if (faceDetector != null) {
                                                        faceDetector.close();
                                                        faceDetector = null;
                                                    }
                                                } catch (Exception ee) {
                                                }
                                            }
                                        }
                                    });
                                    // A failed detection task ends the same way as a run that
                                    // finds no face.
                                    detectInImage.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception ex) {
                                            ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                            arrayList.clear();
                                            BeautyActivity.setSavedImageList(arrayList);
                                            AppState.faceDetectFinished = true;
                                            try {
                                                if (faceDetector != null) {
                                                    faceDetector.close();
                                                    faceDetector = null;
                                                }
                                            } catch (Exception ee) {
                                            }
                                        }
                                    });
                                } else {
                                    // A null scaled bitmap publishes an empty list and sets the
                                    // finished flag.
                                    ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                    arrayList.clear();
                                    BeautyActivity.setSavedImageList(arrayList);
                                    AppState.faceDetectFinished = true;
                                }
                            } else {
                                // A missing path also publishes an empty list and sets the
                                // finished flag.
                                ArrayList<FaceInfo> arrayList = new ArrayList<>();
                                arrayList.clear();
                                BeautyActivity.setSavedImageList(arrayList);
                                AppState.faceDetectFinished = true;
                            }
                        } catch (Exception ee) {
                            // A thrown Exception or Error anywhere above, before the task starts,
                            // ends the same way, so the waiting side still sees the flag set.
                            ArrayList<FaceInfo> arrayList = new ArrayList<>();
                            arrayList.clear();
                            BeautyActivity.setSavedImageList(arrayList);
                            AppState.faceDetectFinished = true;
                        }catch (Error ee){
                            ArrayList<FaceInfo> arrayList = new ArrayList<>();
                            arrayList.clear();
                            BeautyActivity.setSavedImageList(arrayList);
                            AppState.faceDetectFinished = true;
                        }
                    } else if (action.equals("action_get_pic")) {
                        // Opens the image editor on pic_path only if that file exists. An
                        // exception while starting it is swallowed.
                        String stringExtra = intent.getStringExtra("pic_path");
                        if (FileUtils2.isFileExists(stringExtra)) {
                            try {
                                EditImageActivity.startEditor(CutoutMainActivity.this, stringExtra, "", 2, "single_image_to_edit");
                                // onResume clears these same two keys. Writing them 300 ms after
                                // the editor starts keeps them set if a resume of this activity
                                // lands within that delay.
                                CutoutMainActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CollectionViewUtils.putBoolean(CutoutMainActivity.this, "from_homepage_edit", true);
                                        CollectionViewUtils.putBoolean(CutoutMainActivity.this, "is_enter_from_homepage", true);
                                    }
                                }, 300L);
                            } catch (Exception e) {
                            }
                        }

                    } else if (action.equals("cutout_to_edit")) {
                        // cut_path is passed on as input_path to CutResultEditActivity, which
                        // starts only if it resolves.
                        String stringExtra = intent.getStringExtra("cut_path");
                        Intent intent2 = new Intent(CutoutMainActivity.this, CutResultEditActivity.class);
                        intent2.putExtra("input_path", stringExtra);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (CutoutMainActivity.this.getPackageManager().resolveActivity(intent2, 0) != null) {
                            CutoutMainActivity.this.startActivity(intent2);
                            CutoutMainActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }

                }
            }
        }
    };

    /**
     * Binds each banner page to one drawable id from bannerImageIds. The data object must be an
     * Integer resource id, and the image view is looked up by id on each bind.
     */
    public class ImageBannerAdapter extends BaseBannerAdapter {

        @Override
        public void bindData(BaseViewHolder baseViewHolder, Object o, int i, int i2) {
            // Unboxes the page's resource id. A non-Integer item would throw ClassCastException
            // here.
            int intValue = (Integer) o;
            // Look up the image view through the holder's view cache
            View view = baseViewHolder.findViewById(R.id.banner_image);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(intValue);
            }

        }

        @Override
        public int getLayoutId(int i) {
            // Every page uses the same item layout, whatever its position.
            return R.layout.banner_adapter_item;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyEvent);
        }
        if (System.currentTimeMillis() - this.lastBackPressTime <= 2000) {
            if (exitToast != null) {
                exitToast.cancel();
            }
            try {
                finish();
            } catch (Exception e) {
            }
        } else {
            this.lastBackPressTime = System.currentTimeMillis();
            // The toast is built with empty text, and its view is then replaced by the inflated
            // toast_exit_view layout.
            exitToast = ToastUtils.makeText(this, "", Toast.LENGTH_SHORT);

            View view = View.inflate(this, R.layout.toast_exit_view, null);

            exitToast.setView(view);
            exitToast.toast.setDuration(Toast.LENGTH_SHORT);
            // Without window focus the toast is not shown, and the activity finishes on this first
            // press.
            boolean hasWindowFocus = hasWindowFocus();
            try {
                if (hasWindowFocus) {
                    exitToast.show();
                } else {
                    finish();
                }
            } catch (Exception e) {
            }
        }
        // Back is consumed in both branches, so the default back handling does not run for it.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /** The camera's picture goes on to the editor, as a picked one does. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CameraClickListener.REQUEST_CAMERA && resultCode == RESULT_OK) {
            // setPackage limits the broadcast to this app, so it reaches the not-exported
            // actionReceiver. The receiver then opens the editor if a file exists at photoPath.
            sendBroadcast(new Intent("action_get_pic").setPackage(getPackageName()).putExtra("pic_path", CameraClickListener.photoPath));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor e1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e1.putBoolean("is_enter_from_homepage", false);
        e1.putBoolean("from_homepage_edit", false);
        e1.putBoolean("from_homepage_spiral", false);
        e1.putBoolean("from_homepage_idphoto", false);
        e1.putBoolean("from_homepage_scenes", false);
        e1.putBoolean("from_homepage_cutout", false);
        e1.putBoolean("enter_background", false);
        e1.putBoolean("enter_filter", false);
        e1.putBoolean("enter_sticker", false);
        e1.putBoolean("enter_blur", false);
        e1.putBoolean("enter_effect", false);
        e1.putBoolean("enter_adjust", false);
        e1.apply();
        resetEditorTabFlags();
        AppState.enteredEditor = false;

        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // API 33 and above checks READ_MEDIA_IMAGES; older versions check
                // READ_EXTERNAL_STORAGE further down. Without the permission nothing is written,
                // and the flag stays true for a later resume.
                if (PermissionUtils.d("android.permission.READ_MEDIA_IMAGES")) {
                    boolean booleanValue = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("create_folder", true);
                    if (booleanValue) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            // Saves a test.jpg made from the launcher icon into the chosen DCIM
                            // album through AppUtils, then deletes that image by its content URI.
                            // AppState.useCameraFolder() picks DCIM/Camera or DCIM/cool cutout.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            if (AppState.useCameraFolder()) {
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "test.jpg").getPath();
                                AppUtils.saveBitmapToAlbum(this, bitmap, "test.jpg", "Camera");
                                Uri insert2 = AppUtils.getImageContentUri(this, path);
                                getApplicationContext().getContentResolver().delete(insert2, null, null);
                            } else {
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool cutout" + File.separator + "test.jpg").getPath();
                                AppUtils.saveBitmapToAlbum(this, bitmap, "test.jpg", "cool cutout");
                                Uri insert2 = AppUtils.getImageContentUri(this, path);
                                getApplicationContext().getContentResolver().delete(insert2, null, null);
                            }
                        } else if (AppState.useCameraFolder()) {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        } else {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "cool cutout");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }
                        // The flag is cleared only after the work above. A throw jumps past this
                        // line to the catch, so the attempt repeats on the next resume.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("create_folder", false).apply();
                    }
                }
            } else if (PermissionUtils.d("android.permission.READ_EXTERNAL_STORAGE")) {
                boolean booleanValue = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("create_folder", true);
                if (booleanValue) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Same save-then-delete of test.jpg as in the API 33 branch, for versions
                        // 29 to 32.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        if (AppState.useCameraFolder()) {
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "test.jpg").getPath();
                            AppUtils.saveBitmapToAlbum(this, bitmap, "test.jpg", "Camera");
                            Uri insert2 = AppUtils.getImageContentUri(this, path);
                            getApplicationContext().getContentResolver().delete(insert2, null, null);
                        } else {
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool cutout" + File.separator + "test.jpg").getPath();
                            AppUtils.saveBitmapToAlbum(this, bitmap, "test.jpg", "cool cutout");
                            Uri insert = AppUtils.getImageContentUri(this, path);
                            getApplicationContext().getContentResolver().delete(insert, null, null);
                        }
                    } else if (AppState.useCameraFolder()) {
                        // Below API 29 the album folder is made directly with mkdirs when it does
                        // not exist.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "cool cutout");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }

                    // Cleared only once the folder step has finished without throwing.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("create_folder", false).apply();
                }
            }
        } catch (Exception ee) {

        }
    }


    @Override
    public void onStart() {
        // Starts KeepAliveHelper and schedules the OpJobService job on every start. Any Exception
        // or Error from either call is swallowed, and a throw from the first call skips the
        // second.
        super.onStart();
        try {
            KeepAliveHelper.start(this);
            OpJobService.startJob(this);
        } catch (Exception | Error ee) {
        }

    }
}
