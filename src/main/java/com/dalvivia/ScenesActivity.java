/*
 * Hosts the scene editor: it cuts out the image whose path arrives in the intent, lets the user
 * pick a background scene from a horizontal thumbnail strip, and saves a cropped snapshot of the
 * edited image. onCreate binds views, creates the view model and wires the listeners, and the
 * listeners already select the starting scene. Only after that does it start the cutout task.
 * Scenes whose files are missing on disk are downloaded behind a progress dialog. Saving either
 * shows a SaveDialog or auto-confirms one with the remembered quality and format, then hands the
 * crop to a SceneSaveTask. The main-thread handler turns message codes into finishing,
 * loading-indicator, error-toast or share-screen actions.
 */
package com.dalvivia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.lzy.okgo.request.GetRequest;
import com.dalvivia.ui.ScenesFragment;
import com.dalvivia.viewmodel.ScenesViewModel;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;
import app.common.base.save.SaveDialog;
import app.common.base.save.SaveSize;
import app.base.common.toast.ToastUtils;
import app.base.common.state.AppState;
import app.common.base.util.SaveFormatUtils;
import app.base.common.util.DimenUtils;
import core.scenes.DownloadCloseListener;
import core.scenes.QuickSaveCallback;
import core.scenes.SceneDownloadCallback;
import core.scenes.listener.CutoutTaskListener;
import core.scenes.listener.SaveTaskListener;
import core.scenes.model.SceneRequest;
import app.scenes.model.SceneResult;
import core.scenes.res.SceneResources;
import core.scenes.task.CutoutTask;
import core.scenes.task.SceneSaveTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScenesActivity extends AppCompatActivity {
    public FrameLayout imageContainer;
    public RecyclerView thumbnailList;
    public ImageView cutoutButton;
    public View coverTopView;
    public View coverBottomView;
    public TextView saveButton;
    public RotateLoading loadingView;
    public ImageView backButton;

    public ScenesFragment fragment;
    public ScenesViewModel viewModel;

    /**
     * Raw list of boxed drawable ids, rebuilt from SceneResources.thumbnails in initViewModel;
     * position i here is scene index i in selectScene.
     */
    public List thumbnailIds = new ArrayList();
    /**
     * Position highlighted by the adapter; initListeners first uses it to hold the stored scene
     * preference, and selectScene overwrites it when a scene is applied.
     */
    public int selectedIndex;

    /**
     * Built during field initialization, so its constructor resets selectedIndex to 0 before
     * onCreate runs.
     */
    public ThumbnailAdapter adapter = new ThumbnailAdapter();
    public RequestOptions requestOptions = new RequestOptions();
    public Context context;
    /**
     * Re-read from preferences on every save click, so a change made in onSave applies to the next
     * click.
     */
    public boolean needShowSaveDialog;

    private static final int SHOW_LOADING = 1;
    private static final int HIDE_LOADING = 2;
    private static final int SHOW_PROCESSING_ERROR = 4;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Bound to the main looper, so every message is handled on the UI thread whichever thread
     * sends it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 closes the screen with the exit animation.
                case DEFAULT_VALUE:
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                    return;
                case SHOW_LOADING:
                    if (loadingView != null) {
                        //显示
                        loadingView.start();
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                case HIDE_LOADING:
                    if (loadingView != null) {
                        //隐藏
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                // Code 3 and any unknown code are ignored.
                case 3:
                default:
                    return;
                case SHOW_PROCESSING_ERROR:
                    ToastUtils.makeText(context, R.string.error, 0).show();
                    return;
                // Code 5 passes viewModel.imagePath to AppUtils.scanFile and then opens the share
                // screen with that path, so imagePath must already be set by a save.
                case 5:
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("enter_from_camera", false);
                    intent.putExtra("extra_output", viewModel.imagePath);
                    AppUtils.scanFile(context.getApplicationContext(), viewModel.imagePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                    return;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Any exception during setup finishes the activity with an error toast. For example, an
        // intent without "input_file_path" makes startCutoutTask throw and ends here.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scenes);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_finish");
            // Not exported, so only broadcasts sent inside the app can reach it; onDestroy
            // unregisters it.
            ContextCompat.registerReceiver(this, finishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // Order matters: initListeners calls selectScene, which needs the views, the fragment,
            // the view model, thumbnailIds and context set up by the two calls before it.
            bindViews();
            initViewModel();
            initListeners();
            // The path must be stored before startCutoutTask, which reads it from the view model.
            viewModel.cutoutInput.filePath = getIntent().getStringExtra("input_file_path");
            startCutoutTask();
        } catch (Exception e) {
            finish();
            ToastUtils.createToast(this, getResources().getText(R.string.error), 0).show();
        }
    }

    /**
     * Rejects an empty or null path, cancels any running cutout task and stores the new task in
     * the view model so a later call can cancel it in turn.
     */
    public final void startCutoutTask() {
        ScenesViewModel viewModel = this.viewModel;
        String filePath = viewModel.cutoutInput.filePath;
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("ScenesViewModel.startCutoutTask \u4f7f\u7528\u7684 filePath\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
        }
        AsyncTask cutoutTask = viewModel.cutoutTask;
        if (cutoutTask != null) {
            // cancel(true) also interrupts the running task's thread, so two cutouts never write
            // results concurrently through this path.
            cutoutTask.cancel(true);
        }
        (viewModel.cutoutTask = new CutoutTask(viewModel, new CutoutTaskListener(viewModel))).execute(new String[]{filePath});
    }

    public final void initViewModel() {
        // Obtained through ViewModelProvider, so the same instance survives configuration changes.
        // The weak reference lets it reach the activity without keeping a destroyed one alive.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(ScenesViewModel.class);
        viewModel.activityRef = new WeakReference<>(this);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .dontTransform().placeholder(R.drawable.sticker_place_holder_icon);
        // An empty thumbnails array leaves the list empty, and the adapter then reports zero
        // items.
        int[] thumbnails = SceneResources.thumbnails;
        ArrayList list = new ArrayList();
        if (thumbnails.length > 0) {
            for (int i = 0; i < thumbnails.length; i++) {
                list.add(Integer.valueOf(thumbnails[i]));
            }
        }
        thumbnailIds = list;
        // context is assigned last; the handler, dialogs and adapter all use it.
        context = this;
    }

    /**
     * Null bitmaps are ignored. Otherwise the bitmap from Bitmap.createBitmap is posted to the
     * fragment's LiveData, which is safe from any thread. needInvalidate is one-shot: only the
     * first call after it is set forces a redraw.
     */
    public void updateBitmap(Bitmap bitmap) {
        ScenesFragment fragment = this.fragment;
        if (bitmap != null) {
            fragment.viewModel.bitmapLiveData.postValue(Bitmap.createBitmap(bitmap));
            ScenesViewModel fragmentViewModel = fragment.viewModel;
            if (fragmentViewModel.needInvalidate) {
                fragmentViewModel.needInvalidate = false;
                fragment.scenesView.postInvalidate();
            }
        }
    }

    public final void bindViews() {
        thumbnailList = findViewById(R.id.rv_thumbnail);
        fragment = (ScenesFragment) getSupportFragmentManager().findFragmentById(R.id.scenes_fragment);

        coverTopView = findViewById(R.id.cover_top_view);
        coverBottomView = findViewById(R.id.cover_bottom_view);
        saveButton = findViewById(R.id.btn_save);

        loadingView = findViewById(R.id.loading_image);
        backButton = findViewById(R.id.btn_back);
        imageContainer = findViewById(R.id.image_fragment_container);
        cutoutButton = findViewById(R.id.btn_cutout);

        // Space left around the 4:3 image area, split between the top and bottom cover views
        int size = (int) (AppUtils.getScreenHeight() - DimenUtils.dpToPx(52 + 165) - AppUtils.getScreenWidth() / 0.75) / 2;
        if(size > 0) {
            FrameLayout.LayoutParams mTopParams = (FrameLayout.LayoutParams) coverTopView.getLayoutParams();
            mTopParams.height = size;
            coverTopView.setLayoutParams(mTopParams);

            FrameLayout.LayoutParams mBottomParams = (FrameLayout.LayoutParams) coverBottomView.getLayoutParams();
            mBottomParams.height = size + DimenUtils.dpToPx(1);
            coverBottomView.setLayoutParams(mBottomParams);
        } else {
            FrameLayout.LayoutParams mTopParams = (FrameLayout.LayoutParams) coverTopView.getLayoutParams();
            mTopParams.height = 0;
            coverTopView.setLayoutParams(mTopParams);

            FrameLayout.LayoutParams mBottomParams = (FrameLayout.LayoutParams) coverBottomView.getLayoutParams();
            mBottomParams.height = 0;
            coverBottomView.setLayoutParams(mBottomParams);
        }
    }

    public final void initListeners() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setAdapter(adapter);

        // Behaves like the hardware back key in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.skipExitDialog) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.useCameraFolder()) {
                    // Path relative to the public DCIM folder, e.g.
                    // DCIM/Camera/IMG_<saveTime>.jpg; the folder depends on
                    // AppState.useCameraFolder().
                    viewModel.imagePath = Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                            + "IMG_" + viewModel.saveTime + ".jpg";
                } else {
                    viewModel.imagePath = Environment.DIRECTORY_DCIM + File.separator + "cool cutout" + File.separator
                            + "IMG_" + viewModel.saveTime + ".jpg";
                }
                // Defaults to true, so the first save always shows the full dialog; a non-shared
                // save in showSaveDialog turns it off.
                needShowSaveDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean("scenes_save_dialog_need_show", true);
                if (!needShowSaveDialog) {
                    // Save directly with the remembered quality and format
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("scenes_save_quality_without_show_save_dialog", "Original");
                    String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("scenes_save_format_without_show_save_dialog", ".jpg");
                    if (quality == null || format == null) {
                        showSaveDialog();
                        return;
                    }

                    // Sizes are computed from the current image rectangle, and the remembered
                    // quality is matched by name. If it is found, the list shrinks to that single
                    // size. If not, for example when the image size changed, the full list is
                    // kept.
                    ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(
                            getResources(),
                            (int) fragment.lastRect.width(),
                            (int) fragment.lastRect.height()
                    );
                    int index = -1;
                    for(int i = 0; i < saveSizes.size(); i++) {
                        if (quality.equals(saveSizes.get(i).name)) {
                            index = i;
                            break;
                        }
                    }

                    if(index >= 0) {
                        SaveSize saveSize = saveSizes.get(index);
                        saveSizes = new ArrayList();
                        saveSizes.add(saveSize);
                    }
                    SaveDialog saveDialog = new SaveDialog(context, quality, format,
                            viewModel.imagePath, saveSizes, new QuickSaveCallback(ScenesActivity.this, quality));
                    // With a confirm button present, clicking it saves without user input through
                    // QuickSaveCallback; otherwise the dialog is shown so the user can choose.
                    if (saveDialog.confirmButton != null) {
                        saveDialog.confirmButton.performClick();
                    } else {
                        saveDialog.show();
                    }
                } else {
                    try {
                        // OutOfMemoryError is caught as well, so building the size list or dialog
                        // for a large image ends in a toast rather than a crash.
                        showSaveDialog();
                    } catch (Exception | OutOfMemoryError e) {
                        ToastUtils.makeText(context, R.string.error, 0).show();
                    }
                }
            }
        });

        cutoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScenesActivity.this, CutOutEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });

        // The stored value is read as 1-based: a stored 3 selects scene 2. A stored 0, 1 or a
        // missing key (-1) all select scene 0.
        selectedIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("is_need_creative_apply_index_res", -1);
        if(selectedIndex > 0) {
            selectScene(--selectedIndex);
            thumbnailList.scrollToPosition(selectedIndex);
        } else {
            selectScene(0);
            thumbnailList.scrollToPosition(0);
        }
    }

    /**
     * Chooses among three cases: the scene file exists on disk and is read and posted; scene 0
     * without a file resets to the default look; any other scene is downloaded if the network is
     * available. The index must be valid for SceneResources.sceneNames and thumbnailIds.
     */
    public final void selectScene(int index) {
        final SceneRequest sceneRequest = new SceneRequest(SceneResources.sceneNames[index], index,
                getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor"
                        + File.separator + "scenes");
        if (new File(sceneRequest.filePath).exists()) {
            // The highlight moves before the read, so it stays on this scene even when the read
            // fails or yields an invalid result.
            selectedIndex = index;
            adapter.notifyDataSetChanged();
            try {
                SceneResult sceneResult = viewModel.readSceneFiles(sceneRequest);
                // Only a non-null, valid result restores the sticker UI and is posted to
                // sceneLiveData; otherwise the current scene stays on screen.
                if (sceneResult != null && sceneResult.isValid()) {
                    selectedIndex = sceneRequest.index;
                    adapter.notifyDataSetChanged();
                    fragment.restoreStickerUi();

                    viewModel.sceneLiveData.postValue(sceneResult);
                }
            } catch (IOException e) {
                // A read failure leaves the highlight moved but the scene unchanged, and shows an
                // error toast.
                e.printStackTrace();
                ToastUtils.makeText(context, R.string.error, 0).show();
            }

        } else if (sceneRequest.index == 0) {
            selectedIndex = sceneRequest.index;
            adapter.notifyDataSetChanged();
            fragment.restoreStickerUi();
            // Reset and redraw happen only when another scene is currently shown; sceneReset tells
            // the fragment's view model that the scene was cleared.
            if (fragment.scenesView.scenes.sceneIndex != 0) {
                fragment.viewModel.sceneReset = true;
                fragment.scenesView.reset();
                fragment.scenesView.postInvalidate();
            }

        } else {
            Context context = this.context;
            // The thumbnail drawable of the requested scene is used as the logo in the download
            // dialog.
            int resId = (Integer) thumbnailIds.get(index);
            if (AppState.isNetworkAvailable(context)) {
                View inflate2 = View.inflate(context, R.layout.dialog_base_download, null);
                ImageView image = inflate2.findViewById(R.id.logo);
                ImageView close = inflate2.findViewById(R.id.close);
                MarqueeTextView textView = inflate2.findViewById(R.id.content);
                NumberProgressBar numberProgressBar = inflate2.findViewById(R.id.number_bar);
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(Integer.valueOf(resId)).into(image);
                Dialog dialog = new Dialog(context);
                dialog.setContentView(inflate2);
                dialog.getWindow().setBackgroundDrawableResource(17170445);
                // Looks up the platform title divider by name; if the dialog has one, color 0
                // (fully transparent) hides it.
                View findViewById = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (findViewById != null) {
                    findViewById.setBackgroundColor(0);
                }
                // The download request is tagged with the scene index and runs before the dialog
                // is shown; SceneDownloadCallback receives the dialog, text and progress bar to
                // report into.
                close.setOnClickListener(new DownloadCloseListener(this, sceneRequest, dialog));
                ((GetRequest) new GetRequest<>(sceneRequest.url).tag(sceneRequest.index))
                        .execute(new SceneDownloadCallback(this, sceneRequest.saveDir, sceneRequest.fileName,
                                sceneRequest, dialog, textView, numberProgressBar));
                // A failure while showing or sizing the dialog is swallowed, and the download
                // continues regardless.
                try {
                    dialog.show();
                    android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = Math.round(DimenUtils.dpToPx(305));
                    attributes.height = -2;
                    attributes.gravity = 16;
                    // Back presses and outside touches cannot close this dialog; only its close
                    // button, handled by DownloadCloseListener, is wired for that.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(attributes);
                } catch (Exception e2) {
                }
            } else {
                try {
                    // Without a network only a toast is shown; selectedIndex and the displayed
                    // scene stay unchanged.
                    ToastUtils.createToast(context, context.getResources().getText(R.string.no_network_tip), 0).show();
                } catch (Throwable e2) {
                }
            }
        }
    }

    /**
     * Cancel only dismisses. Exit dismisses and finishes with the exit animation. Unlike the
     * download dialog, this one can be closed with back but not by touching outside.
     */
    public void showExitDialog() {
        View inflate = View.inflate(context, R.layout.dialog_exit, null);
        TextView textView = inflate.findViewById(R.id.exit_msg);
        TextView tv_cancel = inflate.findViewById(R.id.cancel);
        TextView tv_exit = inflate.findViewById(R.id.exit);
        textView.setText(R.string.exit_or_save);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(inflate);
        dialog.getWindow().setBackgroundDrawableResource(17170445);
        View findViewById = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (findViewById != null) {
            findViewById.setBackgroundColor(0);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view5) {
                dialog.dismiss();
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view6) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        try {
            dialog.show();
            android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = Math.round(DimenUtils.dpToPx(305));
            attributes.height = -2;
            attributes.gravity = 16;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
        }
    }

    public final void showSaveDialog() {
        // Shows every available size, with "Original" and ".png" preselected, regardless of any
        // remembered choice.
        ArrayList<SaveSize> saveSizes = SaveFormatUtils.getSaveSizes(
                getResources(),
                (int) fragment.lastRect.width(),
                (int) fragment.lastRect.height()
        );
        SaveDialog saveDialog = new SaveDialog(context, "Original", ".png",
                viewModel.imagePath, saveSizes, new SaveCallback() {
            @Override
            public void onError() {
                try {
                    ToastUtils.makeText(context, R.string.error, 0).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSave(CutoutInfo cutoutInfo, boolean isShared) {
                // A non-shared save turns off the dialog for later saves and stores its size name
                // and format, which the quick-save branch reads back. The writes use apply(), so
                // they reach disk asynchronously.
                if (!isShared) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(
                            "scenes_save_dialog_need_show", false).apply();
                    SaveFormatUtils.rememberOption(cutoutInfo);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(
                            "scenes_save_quality_without_show_save_dialog", cutoutInfo.saveSize.name).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(
                            "scenes_save_format_without_show_save_dialog", cutoutInfo.format).apply();
                }
                // cutoutInfo must be stored before saveCurrentImage, since the save task takes its
                // options from the view model.
                viewModel.cutoutInfo = cutoutInfo;
                saveCurrentImage(ScenesActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
        saveDialog.show();
    }

    /**
     * Static, taking the activity explicitly. It snapshots the image container, crops it to the
     * fragment's lastRect and runs a save task on the crop.
     */
    public static void saveCurrentImage(ScenesActivity self) {
        try {
            ScenesFragment fragment = self.fragment;
            fragment.viewModel.iconsPending = true;
            // Icons and border are switched off before the drawing cache is read, so they stay out
            // of the saved image. iconsPending is set here, for restoreStickerUi to bring them back.
            fragment.stickerView.setShowIcons(false);
            fragment.stickerView.setShowBorder(false);
            self.imageContainer.setLayerType(2, null);
            self.imageContainer.setDrawingCacheEnabled(true);
            // The snapshot is taken before the drawing cache is disabled again.
            Bitmap snapshot = Bitmap.createBitmap(self.imageContainer.getDrawingCache());
            self.imageContainer.setDrawingCacheEnabled(false);
            // lastRect is clamped to the container's vertical bounds, in the container's own
            // coordinates, before cropping. A negative top becomes the container top (0), and the
            // bottom never exceeds the container bottom (its height).
            if (self.fragment.lastRect.top < 0.0f) {
                self.fragment.lastRect.top = 0;
            }
            if (self.fragment.lastRect.bottom > self.imageContainer.getHeight()) {
                self.fragment.lastRect.bottom = self.imageContainer.getHeight();
            }
            // The crop starts at a non-negative row and is as tall as lastRect. For example,
            // lastRect top 120 and bottom 920 gives a crop 800 px tall, starting at row 120.
            int cropTop = self.fragment.lastRect.top > 0.0f ? (int) self.fragment.lastRect.top : 0;
            Bitmap crop = AppUtils.cropBitmap(
                    snapshot,
                    0,
                    cropTop,
                    (int) self.fragment.lastRect.width(),
                    (int) self.fragment.lastRect.height(),
                    true
            );

            // The loading dialog is attached to the container and handed to the task, which owns
            // it from here.
            LoadingDialog loadingDialog = new LoadingDialog(self.context);
            loadingDialog.attach(self.imageContainer);
            ScenesViewModel viewModel = self.viewModel;
            AsyncTask saveTask = viewModel.saveTask;
            // Any earlier save still running is cancelled, so only the latest snapshot is written.
            if (saveTask != null) {
                saveTask.cancel(true);
            }
            (viewModel.saveTask = new SceneSaveTask(loadingDialog, viewModel, new SaveTaskListener(viewModel)))
                    .execute(new Bitmap[]{crop});
        } catch (Exception e) {
            ToastUtils.makeText(self.context, R.string.error, 0).show();
        }
    }

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored; only "receiver_finish" closes the
            // screen.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the field is assigned at construction.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    public class ThumbnailAdapter extends RecyclerView.Adapter {
        public ThumbnailAdapter() {
            selectedIndex = 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(ScenesActivity.this).inflate(R.layout.thumbnail_recycler_item, parent, false);
            return new ThumbnailViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            // The image is loaded only when the list has entries; otherwise the cell keeps the
            // request options' placeholder.
            if (thumbnailIds != null && thumbnailIds.size() > 0) {
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(thumbnailIds.get(position)).into(viewHolder.thumbnail);
            }
            // Exactly one cell shows the selection marker, because selectScene calls
            // notifyDataSetChanged after each change to selectedIndex.
            if (selectedIndex == position) {
                viewHolder.selectView.setVisibility(0);
            } else {
                viewHolder.selectView.setVisibility(8);
            }
            // The click uses the position captured at bind time. The thumbnail list is not changed
            // after initViewModel, so that position is still the scene index.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectScene(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null and empty lists both report zero items.
            if (thumbnailIds == null || thumbnailIds.size() <= 0) {
                return 0;
            }
            return thumbnailIds.size();
        }
    }

    /**
     * Caches the thumbnail image and the selection marker of one strip cell.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectView;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item);
            selectView = itemView.findViewById(R.id.item_select);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) and follows the same skip-or-confirm rule as the
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AppState.skipExitDialog) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scenes are reloaded on resume only once viewModel.loaded is set.
        if (viewModel.loaded) {
            // On the first resume after onCreate, the flag decides whether loadScene runs; it is
            // set elsewhere in the view model.
            viewModel.loadScene();
        }
    }
}
