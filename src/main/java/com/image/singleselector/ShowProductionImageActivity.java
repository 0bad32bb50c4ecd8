/*
 * Shows a list of media file paths as a horizontal card pager and lets the user favorite, share,
 * delete, edit, play or inspect the focused card. onCreate calls initViews and then
 * setupClickListeners, and the handlers depend on the views, snapHelper and list that initViews
 * creates; onCreate then registers the receiver. Most actions find their target from
 * snapHelper.currentPosition, but use initialPosition instead until the first scroll settles and
 * clears the per-action useFocusIndexFor flags. Favorites live in the shared
 * FavoriteStore.favorites list, which onStop writes into favorite_table. Deletes run in a
 * background task, and when the system asks for user consent they finish through onActivityResult.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.adapter.CardAdapter;
import com.image.singleselector.entry.Image;
import com.image.singleselector.videoclip.VideoTrimActivity;
import com.image.singleselector.view.PhotoLinearLayoutManager;
import com.image.singleselector.view.SpeedRecyclerView;

import app.base.common.AppUtils;
import shared.app.base.common.MediaScanner;
import app.base.common.toast.ToastUtils;
import support.gallery.core.RateClickListener;
import support.gallery.core.ScrollRestoreRunnable;
import lib.video.clip.TimeFormatter;
import support.gallery.core.data.ImageRepository;
import support.gallery.core.db.FavoriteDatabase;
import support.gallery.core.favorite.FavoriteStore;
import support.gallery.core.snap.SnapHelper;
import app.base.common.util.DimenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ShowProductionImageActivity extends AppCompatActivity {

    /**
     * Set by refreshImage to the path it was asked to add, and rewritten to the .png form when its
     * retry branch runs.
     */
    public String newImagePath;
    /**
     * Scratch File reused by the delete task and refreshImage; each use assigns it before reading
     * it, so it carries nothing from one call to the next.
     */
    public File currentFile;
    /**
     * The Intent this activity was started with; initViews reads the source, start position and
     * folder extras from it.
     */
    public Intent launchIntent;
    public CardAdapter cardAdapter;
    /**
     * Paths shown by the pager, in display order. Every position from snapHelper or
     * initialPosition is an index into this list, and the adapter gets this same list object, so a
     * removal here followed by setData and notifyDataSetChanged is what the user sees.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Its currentPosition holds the focused card. It starts as initialPosition, the scroll
     * listener rewrites it each time scrolling settles, and refreshImage and the post-consent
     * delete path also set it directly.
     */
    public SnapHelper snapHelper = null;
    /**
     * Launch extra select_image_from_where; null is treated as select_image_from_main, which also
     * reverses the list.
     */
    public String sourceType = null;
    /**
     * Index to open at, from the select_position extra (default 0). Actions fall back to it until
     * the first scroll settles, and refreshImage resets it to 0 after inserting a new first item.
     */
    public int initialPosition = 0;
    /**
     * Folder extra passed to FavoriteStore.sort when the screen leaves through the non-gallery
     * back button or because its only item was deleted.
     */
    public String folderPath;

    public PhotoLinearLayoutManager layoutManager;
    /**
     * Set after a successful delete. Together with isFavorite it decides whether the gallery exit
     * sends reload_image_from_sdcard. It is cleared in onPause and by the Cancel button of the
     * delete prompt.
     */
    public boolean hasDeleted = false;
    /**
     * Set to true by both adding and removing a favorite, so it records that the favorites list
     * was touched, not whether the focused card is a favorite; cleared in onPause.
     */
    public boolean isFavorite;
    /**
     * Last path resolved by any handler, icon refresh or play action. shareMedia and
     * onActivityResult read it instead of resolving the focused card themselves, so its value
     * depends on which of those ran last.
     */
    public String currentPath;

    public boolean isFacebookInstalled = true;
    /**
     * Formats the millisecond DATE_TAKEN value from MediaStore in both detail dialogs.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Visit counter read from preferences in onCreate; the automatic rate prompt fires only when
     * it equals exactly 2 or 20.
     */
    public int enterCount;

    public ImageView backToMainIcon;
    public ImageView favoriteIcon;
    public ImageView rateImage;
    public ImageView editIcon;
    public FrameLayout editIconBackground;

    public LinearLayout backToMainLayout;
    public RelativeLayout backUpGalleryLayout;
    public LinearLayout favoriteLayout;
    public LinearLayout shareLayout;
    public LinearLayout deleteLayout;
    public LinearLayout editLayout;
    public LinearLayout detailLayout;
    public LinearLayout rateLayout;
    public SpeedRecyclerView recyclerView;

    /**
     * Time of the last accepted tap, shared by all toolbar handlers, so a tap on one button also
     * blocks a tap on any other button for 500 ms.
     */
    public long lastClickTime;
    public LinearLayout instagramLayout;
    public LinearLayout twitterLayout;
    public LinearLayout whatsappLayout;
    public LinearLayout facebookLayout;
    public LinearLayout moreShareLayout;
    public LinearLayout downButton;
    /**
     * Share sheet holding the per-app share buttons and the close button. It is shown and hidden
     * by animating translationY between its height and 0, and it is set GONE after each hide.
     */
    public LinearLayout snackbarLayout;
    public boolean isInstagramInstalled = true;
    public boolean isTwitterInstalled = true;
    public boolean isWhatsappInstalled = true;

    /**
     * Bounds-only decode options (initViews sets inJustDecodeBounds), so the image detail dialog
     * gets outWidth and outHeight without allocating pixels; the same object is reused on every
     * detail tap.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * One-decimal pattern for video sizes: 3,500,000 bytes is 3417.97 KB, which is above 1024, so
     * it prints 3.3 MB.
     */
    public DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * Detail dialog values kept as strings. Each detail tap resets name, time, size and path to
     * file-based defaults before the MediaStore scan can overwrite them.
     */
    public String imageSize;
    public String imageWidth;
    public String imageHeight;
    public String imagePath;
    public String displayName;
    public String dateTaken;
    public Calendar calendar;
    /**
     * Video length from the MediaStore DURATION column, in milliseconds, formatted by
     * TimeFormatter; it is 0 when no row matches.
     */
    public long videoDuration;
    /**
     * Caught by the delete task on its worker thread and read in onPostExecute to launch the
     * system consent request.
     */
    public RecoverableSecurityException securityException;
    public ObjectAnimator rotateAnimator;
    /**
     * Set by doInBackground when MediaStore refuses the delete with RecoverableSecurityException;
     * onPostExecute reads it and clears it.
     */
    public boolean needsPermission = false;
    /**
     * Index saved when the delete button is tapped. onPostExecute removes this index, so it must
     * still point to the same item when the background task ends.
     */
    public int deletePosition;
    /**
     * The same saved index, kept for onActivityResult, which removes it from imagePaths after the
     * user grants consent; it is -1 until the first delete tap.
     */
    public int pendingDeletePosition = -1; // 存储待删除位置

    // 为每个点击位置使用独立的标志
    public boolean useFocusIndexForDelete = true;
    /**
     * All eight flags start true and are cleared together each time a scroll settles; no code here
     * sets them back to true. While its flag is true, an action uses initialPosition whenever
     * snapHelper.currentPosition differs from it. The delete flag is also the one the 500 ms
     * startup runnable checks.
     */
    public boolean useFocusIndexForFavorite = true;
    public boolean useFocusIndexForShare = true;
    public boolean useFocusIndexForDetail = true;
    public boolean useFocusIndexForEdit = true;
    public boolean useFocusIndexForPlay = true;
    public boolean useFocusIndexForFavoriteIcon = true;
    public boolean useFocusIndexForEditIcon = true;


    /**
     * Reads the launch extras, copies the shared path list, connects the pager, adapter and
     * snapHelper, and hides the share sheet. It must run after setContentView, because every
     * findViewById call here looks in that layout.
     */
    public final void initViews() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        launchIntent = getIntent();
        // Reads the three launch extras; select_position defaults to 0 when it is absent.
        sourceType = launchIntent.getStringExtra("select_image_from_where");
        initialPosition = launchIntent.getIntExtra("select_position", 0);
        folderPath = launchIntent.getStringExtra("select_image_folder_path");

        // A copy of its own: the gallery refills ImageRepository.imagePaths when it reloads.
        imagePaths = new ArrayList<>(ImageRepository.imagePaths);
        recyclerView = findViewById(R.id.recyclerview);
        backUpGalleryLayout =  findViewById(R.id.back_up_gallery);
        backToMainLayout = findViewById(R.id.back_to_main);
        backToMainIcon = findViewById(R.id.back_to_main_icon);
        favoriteLayout = findViewById(R.id.favorite);
        shareLayout = findViewById(R.id.share);
        deleteLayout = findViewById(R.id.delete);
        editLayout = findViewById(R.id.edit);
        detailLayout = findViewById(R.id.detail);
        rateLayout = findViewById(R.id.rate);
        rateImage = findViewById(R.id.rate_image);
        favoriteIcon = findViewById(R.id.favorite_icon);
        editIcon = findViewById(R.id.edit_icon);
        editIconBackground = findViewById(R.id.edit_icon_bg);


        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        if (sourceType == null)
            sourceType = "select_image_from_main";
        // Main source: stores is_select_image_from_gallery=false for the exit handlers and
        // reverses the copy, so index 0 holds the repository's last path and initialPosition
        // counts in reversed order. Gallery source stores true and keeps repository order. Any
        // other value leaves the stored flag as it was.
        if (sourceType.equals("select_image_from_main")){
            PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                    .putBoolean("is_select_image_from_gallery",false).apply();
            Collections.reverse(imagePaths);
        }
        else if (sourceType.equals("select_image_from_gallery"))
            PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit()
                    .putBoolean("is_select_image_from_gallery",true).apply();

        // Horizontal layout manager; the scroll listener reads the first and last visible
        // positions from it to work out the focused card.
        layoutManager = new PhotoLinearLayoutManager(
                this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        if (recyclerView== null) recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the same list object as imagePaths, and later setData calls pass
        // that object back in.
        cardAdapter = new CardAdapter(this, imagePaths);
        recyclerView.setAdapter(cardAdapter);

        // The position is set before attach, so actions taken before any scroll see
        // initialPosition.
        snapHelper = new SnapHelper();
        snapHelper.currentPosition = initialPosition;
        snapHelper.attach(recyclerView);
        // For a nonzero start the pager is hidden while scrollToPosition jumps, and it becomes
        // visible when a scroll settles or when the 500 ms runnable runs. Position 0 needs no
        // jump, so the pager stays visible.
        if (initialPosition != 0) {
            recyclerView.setAlpha(0.0f);
        }
        recyclerView.scrollToPosition(initialPosition);

        // 滑动停止后根据可见项更新当前位置，之后不再使用初始位置
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Only the idle state counts, so positions during a fling are ignored; each settle
                // also makes the pager visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView != null) {
                        recyclerView.setAlpha(1.0f);
                    }
                    // Works out the focused card from the visible range. When first equals last,
                    // that card is used: 5 and 5 gives 5. Otherwise the card after the first is
                    // used: 3 and 4 gives 4, 0 and 1 gives 1, 2 and 4 gives 3. The two leading
                    // cases give the same result as these general rules.
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (firstVisible == 0 && lastVisible == 0) {
                        snapHelper.currentPosition = 0;
                    } else if (firstVisible == 0 && lastVisible == 1) {
                        snapHelper.currentPosition = 1;
                    } else if (firstVisible == lastVisible) {
                        snapHelper.currentPosition = lastVisible;
                    } else {
                        snapHelper.currentPosition = firstVisible + 1;
                    }
                    updateFavoriteIcon();
                    updateEditIcon();
                    // From this point on, every action that uses these flags follows
                    // snapHelper.currentPosition.
                    useFocusIndexForDelete = false;
                    useFocusIndexForFavorite = false;
                    useFocusIndexForShare = false;
                    useFocusIndexForDetail = false;
                    useFocusIndexForEdit = false;
                    useFocusIndexForPlay = false;
                    useFocusIndexForFavoriteIcon = false;
                    useFocusIndexForEditIcon = false;
                }
            }
        });

        // After 500 ms, the start position is applied again and the view is shown even if no
        // scroll event fired. The start position is not applied if a scroll has already settled.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    // The delete flag stands for "no scroll has settled yet". Once a settle clears
                    // it, this runnable only makes the pager visible and leaves the user's
                    // position alone.
                    if (useFocusIndexForDelete) recyclerView.scrollToPosition(initialPosition);
                    recyclerView.setAlpha(1.0f);
                }
            }
        }, 500);

        snackbarLayout = findViewById(R.id.my_snackbar);
        instagramLayout = findViewById(R.id.instagram);
        twitterLayout = findViewById(R.id.twitter);
        whatsappLayout = findViewById(R.id.whatsapp);
        facebookLayout = findViewById(R.id.facebook);
        moreShareLayout = findViewById(R.id.more_share);
        downButton = findViewById(R.id.down_btn);

        // Starts the share sheet hidden: it is made INVISIBLE at once, moved down by its current
        // height over 20 ms, then set GONE when that animation ends. The share button later makes
        // it VISIBLE and slides it up.
        snackbarLayout.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
        animator.setDuration(20);
        animator.start();
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbarLayout.setVisibility(View.GONE);
            }
        });

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage",false)) {
            backToMainIcon.setImageResource(R.drawable.ic_home);
        }
        else {
            backToMainIcon.setImageResource(R.drawable.ic_home);
        }
    }

    /**
     * Attaches a handler to each toolbar control. It must run after initViews, because the
     * handlers read the views, snapHelper and imagePaths that initViews sets up. Each handler
     * first checks the shared lastClickTime and drops taps within 500 ms of an accepted one.
     */
    public final void setupClickListeners() {

        backUpGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // The flag stored by initViews picks the exit path. From the gallery it sets
                    // is_reload_image_from_sdcard and sends reload_image_from_sdcard only if a
                    // delete or favorite change happened since the last resume. Otherwise it
                    // clears the reload flag and calls FavoriteStore.sort with folderPath before
                    // finishing.
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                            .getBoolean("is_select_image_from_gallery",false))
                    {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                                .edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (hasDeleted || isFavorite)
                            sendBroadcast(new Intent("reload_image_from_sdcard").setPackage(getPackageName()));
                        finish();
                        // No enter animation, and activity_out as the exit animation; it is set
                        // after finish so it applies to this screen closing.
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                    else
                    {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                                .edit().putBoolean("is_reload_image_from_sdcard", false).apply();

                        FavoriteStore.sort(ShowProductionImageActivity.this,
                                1,true, 0, folderPath);
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        backToMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Both branches broadcast finish_activity and finish. When the notification
                    // preference is true, start_main_activity is also broadcast afterwards.
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("notification", false)) {
                        sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                        sendBroadcast(new Intent("start_main_activity").setPackage(getPackageName()));
                    } else {
                        sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // 添加/取消收藏
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        // New favorite entry; its path, time and duration are filled only if the
                        // resolved position is in range.
                        Image image = new Image();

                        // Target rule used by most actions: with initialPosition 4, a tap before
                        // any scroll has settled acts on 4 even if snapHelper holds 3. After the
                        // first settle the flag is false and 3 is used.
                        int position = snapHelper.currentPosition;
                        if (useFocusIndexForFavorite && position != initialPosition) {
                            position = initialPosition;
                        }

                        // An out-of-range position, such as any index on an empty list, does
                        // nothing except refresh lastClickTime.
                        if (position >= 0 && position < imagePaths.size()){
                            currentPath = imagePaths.get(position);
                            image.path = currentPath;
                            // The type check from AppUtils picks the video branch, which also
                            // records duration, or the image branch.
                            boolean isImage = AppUtils.isImage(currentPath);

                            if (!isImage) {
                                // 处理视频
                                String[] projection = {
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.DATE_ADDED
                                };

                                // Walks every row of the external video table instead of filtering
                                // in the query. The row whose DATA equals the path supplies
                                // DATE_ADDED and DURATION, and a later match overwrites an earlier
                                // one. If no row matches, both stay 0.
                                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                Cursor cursor = contentResolver.query(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        projection, null, null, null);

                                File targetFile = new File(currentPath);
                                long dateAdded = 0;
                                long duration = 0;

                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if (path != null && path.equals(targetFile.getPath())) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        }
                                    }
                                    cursor.close();
                                }

                                // Works as a toggle. A path already in the list is removed and the
                                // handler returns at once, so no toast shows and lastClickTime is
                                // not refreshed. Otherwise the entry is appended, the icon is
                                // filled and pulsed, and a toast is shown. The size check only
                                // chooses between two identical add paths.
                                if (FavoriteStore.favorites.size() > 0) {
                                    for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                        if (FavoriteStore.favorites.get(i).path.equals(currentPath)) //取消收藏
                                        {
                                            // Returning right after the removal keeps the loop
                                            // from reading past the shorter list.
                                            FavoriteStore.favorites.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            isFavorite = true;
                                            return;
                                        }
                                    }
                                    image.time = dateAdded;
                                    image.duration = duration;
                                    FavoriteStore.favorites.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    isFavorite = true;
                                    playFavoriteAnimation();
                                    ToastUtils.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder",0).show();
                                }
                                else {
                                    image.time = dateAdded;
                                    image.duration = duration;
                                    FavoriteStore.favorites.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    isFavorite = true;
                                    playFavoriteAnimation();
                                    ToastUtils.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder",0).show();
                                }
                            }
                            else  {
                                // 处理图片
                                String[] projection = {
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DATE_ADDED
                                };

                                // The same full-table scan over images. DATE_ADDED is the only
                                // column taken, and images are stored with duration 0.
                                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                Cursor cursor = contentResolver.query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection, null, null, null);

                                File targetFile = new File(currentPath);
                                long dateAdded = 0;

                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                        if (path != null && path.equals(targetFile.getPath())) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                        }
                                    }
                                    cursor.close();
                                }

                                if (FavoriteStore.favorites.size() > 0) {
                                    for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                        if (FavoriteStore.favorites.get(i).path.equals(currentPath)) //取消收藏
                                        {
                                            FavoriteStore.favorites.remove(i);
                                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                            isFavorite = true;
                                            return;
                                        }
                                    }
                                    image.time = dateAdded;
                                    image.duration = 0;
                                    FavoriteStore.favorites.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    isFavorite = true;
                                    playFavoriteAnimation();
                                    ToastUtils.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder",0).show();
                                }
                                else {
                                    image.time = dateAdded;
                                    image.duration = 0;
                                    FavoriteStore.favorites.add(image);
                                    favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                                    isFavorite = true;
                                    playFavoriteAnimation();
                                    ToastUtils.makeText(ShowProductionImageActivity.this, "Added to \"My Favorites\" folder",0).show();
                                }
                            }
                        }
                    }
                    catch (Exception ignore) {

                    }
                    // Any exception in the block above, such as a failed MediaStore query, is
                    // swallowed, and the tap still counts for the debounce.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // shareMedia sends whatever currentPath holds, which is the path most recently
                    // resolved by any handler, icon refresh or play action; it does not look up
                    // the focused card itself. When the installed flag is false, only a toast is
                    // shown.
                    if (isFacebookInstalled) shareMedia(ShowProductionImageActivity.this, "com.facebook.katana");
                    else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this, "You have not installed this app",0).show();
                        }
                        catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Same pattern as the button above, with a different target package.
                    if (isInstagramInstalled) shareMedia(ShowProductionImageActivity.this, "com.instagram.android");
                    else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this, "You have not installed this app",0).show();
                        }
                        catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (isTwitterInstalled) shareMedia(ShowProductionImageActivity.this, "com.twitter.android");
                    else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this, "You have not installed this app",0).show();
                        }
                        catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (isWhatsappInstalled) shareMedia(ShowProductionImageActivity.this, "com.whatsapp");
                    else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this, "You have not installed this app",0).show();
                        }
                        catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        moreShareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Resolves its target with its own flag, unlike the per-app buttons, which
                    // rely on currentPath.
                    int position = snapHelper.currentPosition;
                    if (useFocusIndexForShare && position != initialPosition) {
                        position = initialPosition;
                    }

                    try {
                        // An out-of-range position shows the error string instead of opening the
                        // chooser.
                        if ((position < 0) || (position >= imagePaths.size()))
                            ToastUtils.makeText(ShowProductionImageActivity.this, getResources().getString(R.string.error),0).show();
                        else {
                            currentPath = imagePaths.get(position);

                            // The video and image branches differ only in MIME type and in which
                            // AppUtils helper builds the content Uri.
                            if (!AppUtils.isImage(currentPath)) {
                                final Intent intent = new Intent(Intent.ACTION_SEND);
                                File file = new File(currentPath);
                                // When the file is missing or is not a regular file, no type or
                                // stream is set, and the chooser still opens with just the subject
                                // and empty text.
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setType("video/*");
                                        intent.putExtra( Intent.EXTRA_STREAM,AppUtils.getVideoUri(ShowProductionImageActivity.this, file.getAbsolutePath()));
                                    }
                                    else{
                                        intent.setType("video/*");
                                        intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    }
                                }
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                intent.putExtra( Intent.EXTRA_TEXT, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Unlike shareMedia, no package is set, so the chooser lists every
                                // app that accepts the type.
                                startActivity(Intent.createChooser(intent,getResources().getString(R.string.image_share)));
                            }
                            else {
                                final Intent intent = new Intent(Intent.ACTION_SEND);
                                File file = new File(currentPath);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setType("image/*");
                                        intent.putExtra( Intent.EXTRA_STREAM,AppUtils.getImageUri(ShowProductionImageActivity.this, file.getAbsolutePath()));
                                    }
                                    else{
                                        intent.setType("image/*");
                                        intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    }
                                }
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                intent.putExtra( Intent.EXTRA_TEXT, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent,getResources().getString(R.string.image_share)));
                            }

                        }
                    }
                    catch (Exception ignore) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Hides the share sheet by sliding it down by its height over 350 ms, then
                    // sets it GONE so it stops taking touches.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Made VISIBLE before the slide so it is drawn while it moves from its height
                    // back to 0 over 350 ms.
                    snackbarLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0f);
                    animator.setDuration(350);
                    animator.start();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // 获取当前位置
                    deletePosition = snapHelper.currentPosition;

                    // The same fallback rule as the other actions, using the delete flag.
                    if (useFocusIndexForDelete && deletePosition != initialPosition) {
                        deletePosition = initialPosition;
                    }

                    // Copied so onActivityResult still knows the index after the consent round
                    // trip.
                    pendingDeletePosition = deletePosition;

                    // 验证位置有效性
                    if (deletePosition >= 0 && deletePosition < imagePaths.size()) {
                        currentPath = imagePaths.get(deletePosition);
                        // Captured now so the background task, the consent path and the favorites
                        // cleanup all act on the path chosen at this moment, even though icon
                        // refreshes rewrite currentPath in the meantime.
                        final String pathToDelete = currentPath;

                        // Inflates the delete prompt; the message says video or photo according to
                        // AppUtils.isImage.
                        View mySnackBarView = View.inflate(ShowProductionImageActivity.this, R.layout.dialog_delete, null);
                        TextView deleteMessage = mySnackBarView.findViewById(R.id.delete_msg);
                        TextView cancelTextView = mySnackBarView.findViewById(R.id.cancel);
                        TextView yesTextView = mySnackBarView.findViewById(R.id.delete);

                        if (!AppUtils.isImage(currentPath))
                            deleteMessage.setText(R.string.delete_video);
                        else
                            deleteMessage.setText(R.string.delete_photo);

                        final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                        dialog.setContentView(mySnackBarView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

//--去掉Android4.4及以下版本对话框的蓝色线条--
                        View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (divider != null) {
                            divider.setBackgroundColor(0);
                        }
//--去掉Android4.4及以下版本对话框的蓝色线条--

                        cancelTextView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v)
                            {
                                hasDeleted = false;
                                try {
                                    dialog.dismiss();
                                }
                                catch (Exception ignore) {
                                }
                            }
                        });

                        yesTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The work is posted with zero delay to the dialog's decor view,
                                // so the dismiss and the task start run on a later pass of the
                                // main loop, after this click handler returns.
                                dialog.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 先关闭对话框
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception ignore) {}

                                        try {
                                            // doInBackground does the file and MediaStore work off
                                            // the main thread and returns success; onPostExecute
                                            // then updates the list and icons on the main thread.
                                            new AsyncTask<Void, Void, Boolean>() {
                                                @Override
                                                protected Boolean doInBackground(Void... voids) {
                                                    boolean success = false;
                                                    String currentPath = pathToDelete;

                                                    try {
                                                        // Four paths: video or image, each split at API 29
                                                        // into either a delete by content Uri or a table
                                                        // scan by DATA followed by a delete by _ID.
                                                        if (!AppUtils.isImage(currentPath)) {
                                                            // 删除视频
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                currentFile = new File(currentPath);
                                                                if (currentFile.exists()) {
                                                                    ContentResolver resolver = getApplicationContext().getContentResolver();
                                                                    resolver.delete(
                                                                            AppUtils.getVideoUri(ShowProductionImageActivity.this, currentPath),
                                                                            null, null);
                                                                    currentFile.delete();

                                                                    // A preference stored under the path itself is
                                                                    // removed along with the media.
                                                                    if (PreferenceManager.getDefaultSharedPreferences(
                                                                            ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(
                                                                                ShowProductionImageActivity.this)
                                                                                .edit().remove(currentPath).apply();
                                                                    }
                                                                    success = true;
                                                                }
                                                                else {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                            }
                                                            else  {
                                                                // Before API 29 the row is found by scanning DATA
                                                                // for an exact match and deleted by its _ID, then
                                                                // the path is passed to MediaScanner before the file
                                                                // is removed. Without a matching row, only the file
                                                                // is deleted.
                                                                currentFile = new File(currentPath);
                                                                if (currentFile.exists()) {
                                                                    String[] videoProjection = {
                                                                            MediaStore.Video.Media._ID,
                                                                            MediaStore.Video.Media.DATA
                                                                    };

                                                                    Cursor cursor = getApplicationContext()
                                                                            .getContentResolver().query(
                                                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                                    videoProjection, null, null, null);

                                                                    if (cursor != null) {
                                                                        while (cursor.moveToNext()) {
                                                                            String videoPath = cursor.getString(
                                                                                    cursor.getColumnIndexOrThrow(
                                                                                            MediaStore.Video.Media.DATA));
                                                                            if (videoPath != null && videoPath.equals(currentFile.getPath())) {
                                                                                String videoId = cursor.getString(
                                                                                        cursor.getColumnIndexOrThrow(
                                                                                                MediaStore.Video.Media._ID));
                                                                                // 删除媒体库记录
                                                                                getApplicationContext()
                                                                                        .getContentResolver().delete(
                                                                                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                                                MediaStore.Video.Media._ID + "=" + videoId,
                                                                                                null);
                                                                                // Stops at the first matching row.
                                                                                break;
                                                                            }
                                                                        }
                                                                        cursor.close();
                                                                    }

                                                                    new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                    currentFile.delete();

                                                                    if (PreferenceManager.getDefaultSharedPreferences(
                                                                            ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(
                                                                                ShowProductionImageActivity.this)
                                                                                .edit().remove(currentPath).apply();
                                                                    }
                                                                    success = true;
                                                                }
                                                                else {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            // 删除图片
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                // Image version of the API 29 video path, using the
                                                                // image Uri from AppUtils.
                                                                currentFile = new File(currentPath);
                                                                if (currentFile.exists()) {
                                                                    ContentResolver resolver = getApplicationContext().getContentResolver();
                                                                    resolver.delete(
                                                                            AppUtils.getImageUri(ShowProductionImageActivity.this, currentPath),
                                                                            null, null);
                                                                    currentFile.delete();

                                                                    if (PreferenceManager.getDefaultSharedPreferences(
                                                                            ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(
                                                                                ShowProductionImageActivity.this)
                                                                                .edit().remove(currentPath).apply();
                                                                    }
                                                                    success = true;
                                                                }
                                                                else {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                            }
                                                            else {
                                                                // Image version of the table scan, using the image
                                                                // columns.
                                                                currentFile = new File(currentPath);
                                                                if (currentFile.exists()) {
                                                                    String[] imageeProjection = {
                                                                            MediaStore.Images.Media._ID,
                                                                            MediaStore.Images.Media.DATA
                                                                    };

                                                                    Cursor cursor = getApplicationContext()
                                                                            .getContentResolver().query(
                                                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                                    imageeProjection, null, null, null);

                                                                    if (cursor != null) {
                                                                        while (cursor.moveToNext()) {
                                                                            String imagePath = cursor.getString(
                                                                                    cursor.getColumnIndexOrThrow(
                                                                                            MediaStore.Images.Media.DATA));
                                                                            if (imagePath != null && imagePath.equals(currentFile.getPath())) {
                                                                                String imageId = cursor.getString(
                                                                                        cursor.getColumnIndexOrThrow(
                                                                                                MediaStore.Images.Media._ID));
                                                                                getApplicationContext()
                                                                                        .getContentResolver().delete(
                                                                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                                                MediaStore.Images.Media._ID + "=" + imageId,
                                                                                                null);
                                                                                break;
                                                                            }
                                                                        }
                                                                        cursor.close();
                                                                    }

                                                                    new MediaScanner(getApplicationContext(), currentFile.getPath());
                                                                    currentFile.delete();

                                                                    if (PreferenceManager.getDefaultSharedPreferences(
                                                                            ShowProductionImageActivity.this).getString(currentPath, null) != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(
                                                                                ShowProductionImageActivity.this)
                                                                                .edit().remove(currentPath).apply();
                                                                    }
                                                                    success = true;
                                                                }
                                                                else {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } catch (RecoverableSecurityException e) {
                                                        // Marks the consent path; success stays false, so
                                                        // the list is not touched yet.
                                                        needsPermission = true;
                                                        securityException = e;
                                                    } catch (Exception ignore) {
                                                        // Any other Exception or Error reports failure, and
                                                        // onPostExecute then does nothing.
                                                        success = false;
                                                    } catch (Error ignore) {
                                                        success = false;
                                                    }

                                                    return success;
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean success) {
                                                    super.onPostExecute(success);

                                                    try {
                                                        if (success) {
                                                            // 更新UI
                                                            if (imagePaths != null && imagePaths.size() > 1) {
                                                                // 检查是否是最后一张图片
                                                                if (deletePosition == imagePaths.size() - 1) {
                                                                    // 删除数据
                                                                    imagePaths.remove(deletePosition);
                                                                    cardAdapter.setData(imagePaths);
                                                                    cardAdapter.notifyDataSetChanged();

                                                                    recyclerView.setAdapter(cardAdapter);

                                                                    if (imagePaths.size() > 1) {
                                                                        recyclerView.setAlpha(0.0f);
                                                                    }

                                                                    recyclerView.postDelayed(
                                                                            new ScrollRestoreRunnable(ShowProductionImageActivity.this), 100
                                                                    );
                                                                }
                                                                else {
                                                                    // 删除数据
                                                                    imagePaths.remove(deletePosition);
                                                                    cardAdapter.setData(imagePaths);
                                                                    cardAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                            else {
                                                                // Deleting the only item closes the screen:
                                                                // finish_activity is broadcast, this activity
                                                                // finishes, and FavoriteStore.sort runs with
                                                                // folderPath. imagePaths itself is left unchanged.
                                                                sendBroadcast(new Intent("finish_activity")
                                                                        .setPackage(getPackageName()));
                                                                finish();
                                                                FavoriteStore.sort(ShowProductionImageActivity.this,
                                                                        1, true, 0, folderPath);
                                                            }

                                                            // Set on every success, including the close path, so
                                                            // the next gallery exit can trigger a reload.
                                                            hasDeleted = true;

                                                            // 更新收藏状态
                                                            if (FavoriteStore.favorites.size() > 0) {
                                                                for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                                                    if (FavoriteStore.favorites.get(i).path.equals(pathToDelete)) {
                                                                        FavoriteStore.favorites.remove(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            // 更新收藏和编辑图标状态
                                                            updateFavoriteIcon();
                                                            updateEditIcon();

                                                        } else if (needsPermission) {
                                                            // onActivityResult deletes currentPath, so it is set
                                                            // back to the path being deleted before the consent
                                                            // screen opens. Request code 1 is the one
                                                            // onActivityResult checks for.
                                                            currentPath = pathToDelete;
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                startIntentSenderForResult(
                                                                        securityException.getUserAction()
                                                                                .getActionIntent().getIntentSender(),
                                                                        1, null, 0, 0, 0, null);
                                                            }
                                                            // Cleared so that a later failure without a security
                                                            // exception is not treated as a consent case;
                                                            // securityException keeps its last value.
                                                            needsPermission = false;
                                                        }
                                                    } catch (Exception ignore) {
                                                    }
                                                }
                                            }.execute();
                                        }
                                        catch (Exception ignore) {
                                        } catch (Error ignore) {
                                        }
                                    }
                                }, 0);
                            }
                        });

                        try {
                            // The window is sized after show: 305 dp converted to pixels wide,
                            // wrapped height, centered vertically. Back dismisses it; a touch
                            // outside does not.
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = Math.round(DimenUtils.dpToPx(305));
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity= Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(params);
                        }
                        catch (Exception ignore) {
                        }
                    } else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this,
                                    getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        int position = snapHelper.currentPosition;
                        if (useFocusIndexForEdit && position != initialPosition) {
                            position = initialPosition;
                        }

                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);

                            // Videos open VideoTrimActivity with the path as saved_media_file and
                            // the activity_in animation; images go to
                            // EditImageActivity.startEditor.
                            if (!AppUtils.isImage(currentPath)) {
                                final Intent intent = new Intent(ShowProductionImageActivity.this, VideoTrimActivity.class);
                                intent.putExtra("saved_media_file", currentPath);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in,0);
                            }
                            else {
                                EditImageActivity.startEditor(ShowProductionImageActivity.this, currentPath, "", 2, "single_image_to_edit");
                            }
                        }
                    }
                    catch (Exception ignore) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        detailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    int position = snapHelper.currentPosition;
                    if (useFocusIndexForDetail && position != initialPosition) {
                        position = initialPosition;
                    }

                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);

                        if (!AppUtils.isImage(currentPath)) {
                            try {
                                // Width and height come from a decoded frame, not from MediaStore.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                                // From API 29 the retriever reads through the content Uri from
                                // AppUtils; older releases pass the file path.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    retriever.setDataSource(ShowProductionImageActivity.this,
                                            AppUtils.getVideoUri(ShowProductionImageActivity.this, currentPath));
                                }
                                else {
                                    retriever.setDataSource(currentPath);
                                }

                                // If no frame can be read, frame is null, the next dereference
                                // throws, and the outer catch ends the tap without a dialog.
                                Bitmap frame = retriever.getFrameAtTime();
                                // The retriever and bitmap are released as soon as the two
                                // dimensions are copied out.
                                retriever.release();
                                imageWidth = String.valueOf(frame.getWidth());
                                imageHeight = String.valueOf(frame.getHeight());
                                frame.recycle();

                                String[] videoProjection = {
                                        MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.DISPLAY_NAME,
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.SIZE,
                                        MediaStore.Video.Media.WIDTH,
                                        MediaStore.Video.Media.HEIGHT,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.DATE_TAKEN
                                };

                                ContentResolver contentResolver = getApplicationContext()
                                        .getContentResolver();
                                Cursor cursor = contentResolver
                                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                videoProjection, null, null, null);

                                // Defaults used when no MediaStore row matches: the file name, no
                                // time, no size, zero duration and the raw path.
                                File file = new File(currentPath);
                                displayName = file.getName();
                                dateTaken = null;
                                imageSize = null;
                                videoDuration = 0;
                                imagePath = currentPath;
                                if (cursor != null) {
                                    // Another full-table scan. A row whose DATA matches supplies
                                    // the name, DATE_TAKEN, SIZE, DURATION and its stored path,
                                    // and the last match wins.
                                    while (cursor.moveToNext()) {
                                        String path = cursor.getString(
                                                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        if (path != null && path.equals(file.getPath())) {
                                            displayName = cursor.getString(cursor
                                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                            dateTaken = cursor.getString(cursor
                                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                            imageSize = cursor.getString(cursor
                                                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                            videoDuration = cursor.getLong(cursor
                                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                            imagePath = cursor
                                                    .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        }
                                    }
                                    cursor.close();
                                }

                                // 显示视频详情对话框
                                View mySnackBarView = View.inflate(ShowProductionImageActivity.this,
                                        R.layout.dialog_detail, null);
                                TextView titleTextView = mySnackBarView.findViewById(R.id.title);
                                TextView addressTextView = mySnackBarView.findViewById(R.id.address);
                                // The video dialog hides the address row and shows the duration
                                // row; the image dialog below hides both.
                                addressTextView.setVisibility(View.GONE);
                                TextView timeTextView = mySnackBarView.findViewById(R.id.time);
                                TextView widthTextView = mySnackBarView.findViewById(R.id.width);
                                TextView heightTextView = mySnackBarView.findViewById(R.id.height);
                                TextView durationTextView = mySnackBarView.findViewById(R.id.duration);
                                durationTextView.setVisibility(View.VISIBLE);
                                TextView sizeTextView = mySnackBarView.findViewById(R.id.size);
                                TextView pathTextView = mySnackBarView.findViewById(R.id.path);
                                LinearLayout okBtnLayout = mySnackBarView.findViewById(R.id.ok);

                                // Drops only the final extension: clip.final.mp4 becomes
                                // clip.final, and a name without a dot is kept whole.
                                if (displayName != null && displayName.contains("."))
                                    displayName = displayName.substring(0, displayName.lastIndexOf("."));
                                titleTextView.setText(getResources().getString(R.string.image_title)
                                        + ": " + displayName);
                                // DATE_TAKEN is parsed as epoch milliseconds. A null or
                                // non-numeric value throws, and the row then reads failure.
                                try {
                                    timeTextView.setText(getResources().getString(R.string.image_time)
                                            + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                                } catch (Exception e) {
                                    timeTextView.setText(getResources()
                                            .getString(R.string.image_time) + ": " + "failure");
                                }
                                widthTextView.setText(getResources()
                                        .getString(R.string.image_width) + ": " + imageWidth);
                                heightTextView.setText(getResources()
                                        .getString(R.string.image_height) + ": " + imageHeight);
                                durationTextView.setText(getResources()
                                        .getString(R.string.video_duration) + ": " + TimeFormatter.formatDuration(videoDuration));

                                // Sizes above 1024 KB are shown in MB with one decimal, smaller
                                // ones in KB: 512,000 bytes is 500.0 KB, and 3,500,000 bytes is
                                // 3.3 MB. Missing or unparseable sizes show failure.
                                if (imageSize != null) {
                                    try {
                                        if (Float.valueOf(imageSize) / 1024 > 1024)
                                            sizeTextView.setText(getResources()
                                                    .getString(R.string.image_size) + ": "
                                                    + sizeFormat.format(Float.valueOf(imageSize) / 1024 / 1024) + " MB");
                                        else
                                            sizeTextView.setText(getResources()
                                                    .getString(R.string.image_size) + ": "
                                                    + sizeFormat.format(Float.valueOf(imageSize) / 1024) + " KB");
                                    } catch (Exception e) {
                                        sizeTextView.setText(getResources()
                                                .getString(R.string.image_size) + ": " + "failure");
                                    }
                                } else {
                                    sizeTextView.setText(getResources()
                                            .getString(R.string.image_size) + ": " + "failure");
                                }
                                pathTextView.setText(getResources()
                                        .getString(R.string.image_path) + ": " + imagePath);

                                final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                                dialog.setContentView(mySnackBarView);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (divider != null) {
                                    divider.setBackgroundColor(0);
                                }

                                okBtnLayout.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Same window sizing and dismissal rules as the delete prompt.
                                dialog.show();
                                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                params.width = java.lang.Math.round(DimenUtils.dpToPx(305));
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(params);
                            } catch (Exception ignore) {
                            }
                        } else {
                            // Image dimensions come from a bounds-only decode; BitmapFactory sets
                            // outWidth and outHeight to -1 when the data cannot be decoded.
                            File file;

                            // From API 29 the decode reads a descriptor opened on the content Uri
                            // from AppUtils, and finally closes it whether or not the decode
                            // worked. Older releases decode the path directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ParcelFileDescriptor descriptor = null;
                                try {
                                    descriptor = getApplicationContext()
                                            .getContentResolver()
                                            .openFileDescriptor(AppUtils.getImageUri(ShowProductionImageActivity.this, currentPath), "r");
                                    if (descriptor != null && descriptor.getFileDescriptor() != null) {
                                        BitmapFactory.decodeFileDescriptor(
                                                descriptor.getFileDescriptor(), null, decodeOptions);
                                    }
                                } catch (Exception ignore) {
                                } finally {
                                    try {
                                        if (descriptor != null) {
                                            descriptor.close();
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }

                                imageWidth = String.valueOf(decodeOptions.outWidth);
                                imageHeight = String.valueOf(decodeOptions.outHeight);
                            } else {
                                BitmapFactory.decodeFile(currentPath, decodeOptions);
                                imageWidth = String.valueOf(decodeOptions.outWidth);
                                imageHeight = String.valueOf(decodeOptions.outHeight);
                            }

                            // The same full scan over the image table; no duration is read for
                            // images.
                            String[] imageeProjection = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Images.Media.DATE_TAKEN
                            };

                            ContentResolver contentResolver = getApplicationContext().getContentResolver();
                            Cursor cursor = contentResolver
                                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            imageeProjection, null, null, null);
                            file = new File(currentPath);
                            displayName = file.getName();
                            dateTaken = null;
                            imageSize = null;
                            imagePath = currentPath;

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(
                                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (path != null && path.equals(file.getPath())) {
                                        displayName = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                        imageSize = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                        imagePath = cursor
                                                .getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                }
                                cursor.close();
                            }

                            // Same extension stripping as in the video dialog.
                            if (displayName != null && displayName.contains("."))
                                displayName = displayName.substring(0, displayName.lastIndexOf("."));

                            final View mySnackBarView = View.inflate(ShowProductionImageActivity.this,
                                    R.layout.dialog_detail, null);
                            TextView titleTextView = mySnackBarView.findViewById(R.id.title);
                            TextView timeTextView = mySnackBarView.findViewById(R.id.time);
                            TextView addressTextView = mySnackBarView.findViewById(R.id.address);
                            TextView widthTextView = mySnackBarView.findViewById(R.id.width);
                            TextView heightTextView = mySnackBarView.findViewById(R.id.height);
                            TextView durationTextView = mySnackBarView.findViewById(R.id.duration);
                            durationTextView.setVisibility(View.GONE);
                            TextView sizeTextView = mySnackBarView.findViewById(R.id.size);
                            TextView pathTextView = mySnackBarView.findViewById(R.id.path);
                            LinearLayout okBtnLayout = mySnackBarView.findViewById(R.id.ok);
                            titleTextView.setText(getResources().getString(R.string.image_title)
                                    + ": " + displayName);

                            try {
                                timeTextView.setText(getResources().getString(R.string.image_time)
                                        + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                            } catch (Exception e) {
                                timeTextView.setText(getResources()
                                        .getString(R.string.image_time) + ": " + "failure");
                            }
                            addressTextView.setVisibility(View.GONE);
                            widthTextView.setText(getResources()
                                    .getString(R.string.image_width) + ": " + imageWidth);
                            heightTextView.setText(getResources()
                                    .getString(R.string.image_height) + ": " + imageHeight);

                            // Whole-number sizes using integer division: 3,500,000 bytes is 3417
                            // KB, which is above 1024, so it shows 3 MB; 800,000 bytes shows 781
                            // KB.
                            if (imageSize != null) {
                                if (Long.valueOf(imageSize) / 1024 > 1024)
                                    sizeTextView.setText(getResources()
                                            .getString(R.string.image_size) + ": "
                                            + Long.valueOf(imageSize) / 1024 / 1024 + " MB");
                                else
                                    sizeTextView.setText(getResources()
                                            .getString(R.string.image_size) + ": "
                                            + Long.valueOf(imageSize) / 1024 + " KB");
                            } else {
                                sizeTextView.setText(getResources()
                                        .getString(R.string.image_size) + ": " + "failure");
                            }
                            pathTextView.setText(getResources()
                                    .getString(R.string.image_path) + ": " + imagePath);

                            final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
                            dialog.setContentView(mySnackBarView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (divider != null) {
                                divider.setBackgroundColor(0);
                            }

                            okBtnLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            try {
                                dialog.show();
                                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                params.width = java.lang.Math.round(DimenUtils.dpToPx(305));
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.gravity = Gravity.CENTER_VERTICAL;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(params);
                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        try {
                            ToastUtils.makeText(ShowProductionImageActivity.this,
                                    getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignore) {
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // false marks the prompt as opened from the button rather than by the
                    // automatic check in onCreate.
                    showRateDialog(false);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Builds the views, then the handlers, registers the receiver for nine app-internal actions,
     * and then decides from the stored day, year, visit count and flags whether to show the rate
     * prompt. Any exception during this closes the screen with an error toast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            setContentView(R.layout.activity_show_production_image);

            initViews();
            setupClickListeners();

            getWindow().setBackgroundDrawable(null);
            IntentFilter filter = new IntentFilter();
            filter.addAction("finish_production_activity");
            filter.addAction("image_double_tab_enable");
            filter.addAction("image_double_tab_disable");
            filter.addAction("play_video");
            filter.addAction("receiver_finish");
            filter.addAction("dismiss_share_anima");
            filter.addAction("refresh_video_shoot_image");
            filter.addAction("refresh_gallery_image");
            filter.addAction("refresh_video_clip_finish");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which the senders
            // here target with setPackage; onDestroy unregisters the receiver.
            ContextCompat.registerReceiver(this, this.receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            calendar = Calendar.getInstance();
            int nowdate = calendar.get(Calendar.DAY_OF_YEAR);
			int nowyear = calendar.get(Calendar.YEAR);
            // Missing values default to today, so the first run sees a day gap of 0 and the same
            // year.
            int pre = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", nowdate);
            int prey = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", nowyear);
            boolean hadShowRate = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("had_show_rate_dialog", false);
            boolean hadGoToGooglePlayRate = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("had_goto_google_play_rate",false);

            // In a new calendar year, the visit-count reset is broadcast, both flags are cleared
            // and today is stored. nowdate and pre keep their earlier values for the checks below.
            if (nowyear > prey)
            {
                sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("had_show_rate_dialog", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("had_goto_google_play_rate", false).apply();
				PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
				PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
            }

            // If had_goto_google_play_rate was true at start, all of the prompt logic below is
            // skipped for this run.
            if (!hadGoToGooglePlayRate) {
                enterCount = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("enter_production_activity_count", 0);
                // Two or more days since the stored day-of-year: the count reset is broadcast and
                // the shown flag is cleared, and the prompt opens only if the count read earlier
                // is exactly 20. Example: stored day 100, today 103, count 20 shows it; count 7
                // only resets.
                if (nowdate - pre >= 2) {
                    sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("had_show_rate_dialog", false).apply();

                    if (enterCount == 20)
                    {
                        showRateDialog(true);
                        sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                }
                else {
                    // Within two days, count 2 shows the prompt once, guarded by
                    // had_show_rate_dialog, and count 20 shows it whether or not it was shown
                    // before. Each showing broadcasts the count reset, sets the shown flag and
                    // stores today's day and year. Example: stored day 100, today 101, count 2,
                    // not yet shown: it opens.
                    if (enterCount == 2 && !hadShowRate) {
                        showRateDialog(true);
                        sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                    else if (enterCount == 20)
                    {
                        showRateDialog(true);
                        sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(getPackageName()));
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean("had_show_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure during setup closes the screen and shows the error string.
            finish();
            ToastUtils.makeText(ShowProductionImageActivity.this,
                    getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares activity.currentPath to one app: setPackage ties the intent to packageName, but it is
     * still wrapped in a chooser. Nothing happens when currentPath is null, and any exception, for
     * instance from startActivity, is swallowed. It uses the same Uri and missing-file rules as
     * the general share button.
     */
    public static void shareMedia(ShowProductionImageActivity activity, String packageName) {
        try {
            if (activity.currentPath != null) {
                if (!AppUtils.isImage(activity.currentPath)) {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(activity.currentPath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setType("video/*");
                            intent.putExtra( Intent.EXTRA_STREAM,AppUtils.getVideoUri(activity, file.getAbsolutePath()));
                        }
                        else{
                            intent.setType("video/*");
                            intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.image_share));
                    intent.putExtra( Intent.EXTRA_TEXT, "");
                    intent.setPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(intent,activity.getResources().getString(R.string.image_share)));
                }
                else {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(activity.currentPath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setType("image/*");
                            intent.putExtra( Intent.EXTRA_STREAM,AppUtils.getImageUri(activity, file.getAbsolutePath()));
                        }
                        else{
                            intent.setType("image/*");
                            intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.image_share));
                    intent.putExtra( Intent.EXTRA_TEXT, "");
                    intent.setPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(intent,activity.getResources().getString(R.string.image_share)));
                }

            }
        }
        catch (Exception ignore) {
        }
    }


    /**
     * Inserts a newly produced file at the front of the list and moves focus to it. If the path
     * does not exist, every .jpg in the string is replaced with .png and that is tried once more,
     * so /out/a.jpg becomes /out/a.png. A null path returns at once; every other outcome,
     * including neither file existing, ends with the reload_image_from_sdcard broadcast.
     */
    public void refreshImage(String newImagePath)
    {
        this.newImagePath = newImagePath;

        if (newImagePath == null)  return;

        currentFile = new File(this.newImagePath);
        if (currentFile.exists()) {
            // Inserting at index 0 shifts every existing index up by one, which is why the focus
            // and initialPosition are reset to 0 below.
            imagePaths.add(0, this.newImagePath);
            cardAdapter.setData(imagePaths);
            cardAdapter.notifyDataSetChanged();

            recyclerView.setAdapter(cardAdapter);
            // Hidden while the adapter is rebound; the delayed runnable shows it again.
            recyclerView.setAlpha(0.0f);

            // 延迟后将第一个定格在左边
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Setting initialPosition as well makes any fallback flag that is still set
                    // point to the same card 0. snapHelper is attached again to the rebound pager.
                    snapHelper.currentPosition = 0;
                    initialPosition = 0;
                    snapHelper.attach(recyclerView);
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        }
        else {
            // String.replace swaps every .jpg occurrence, not just the suffix.
            this.newImagePath = this.newImagePath.replace(".jpg", ".png");
            currentFile = new File(this.newImagePath);
            if (currentFile.exists()) {
                imagePaths.add(0, this.newImagePath);
                cardAdapter.setData(imagePaths);
                cardAdapter.notifyDataSetChanged();

                recyclerView.setAdapter(cardAdapter);
                recyclerView.setAlpha(0.0f);

                // 延迟后将第一个定格在左边
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapHelper.currentPosition = 0;
                        initialPosition = 0;
                        snapHelper.attach(recyclerView);
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }

        sendBroadcast(new Intent("reload_image_from_sdcard").setPackage(getPackageName()));
    }

    /**
     * Handles results for request codes 2 and 1; code 1 is the delete consent that the delete task
     * starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 with any result other than 17 broadcasts finish_production_activity,
        // which this activity's own receiver handles by finishing, and also finish_activity.
        if ((2 == requestCode) && (resultCode != 17)) {
            sendBroadcast(new Intent("finish_production_activity").setPackage(getPackageName()));
            sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
        }

        // Request 1 with RESULT_OK (-1) means the user allowed the delete. The MediaStore row for
        // currentPath, which onPostExecute set to the deleted path, is deleted through its
        // AppUtils Uri; then the list, favorites and icons are updated as in the normal success
        // path.
        if ((1 == requestCode) && (resultCode == -1)) {
            try {
                if (!AppUtils.isImage(currentPath)) {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    resolver.delete(AppUtils.getVideoUri(ShowProductionImageActivity.this, currentPath), null, null);
                }
                else {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    resolver.delete(AppUtils.getImageUri(ShowProductionImageActivity.this, currentPath), null, null);
                }

                // 更新数据
                if (imagePaths != null && imagePaths.size() > 1) {
                    // Last-item case: after 100 ms focus moves to pendingDeletePosition - 1, so
                    // deleting index 4 of five focuses index 3, the new last card.
                    if (pendingDeletePosition == imagePaths.size() - 1) {
                        imagePaths.remove(pendingDeletePosition);
                        cardAdapter.setData(imagePaths);
                        cardAdapter.notifyDataSetChanged();  // 完整刷新

                        recyclerView.setAdapter(cardAdapter);

                        if (imagePaths.size() > 1) {
                            recyclerView.setAlpha(0.0f);
                        }

                        // 延迟后定位到新的最后一项
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snapHelper.currentPosition = pendingDeletePosition - 1;
                                snapHelper.attach(recyclerView);
                                recyclerView.setAlpha(1.0f);
                            }
                        }, 100);
                    } else {
                        // Middle item: removed in place, and the next card moves into the same
                        // index.
                        imagePaths.remove(pendingDeletePosition);
                        cardAdapter.setData(imagePaths);
                        cardAdapter.notifyDataSetChanged();
                    }
                } else {
                    // One item or none: close the screen and sort favorites, as the normal delete
                    // does.
                    sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
                    finish();
                    FavoriteStore.sort(ShowProductionImageActivity.this, 1,true, 0, folderPath);
                }

                hasDeleted = true;

                // Drops the first favorite entry whose path equals currentPath.
                if (FavoriteStore.favorites.size() > 0) {
                    for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++)
                        if (FavoriteStore.favorites.get(i).path.equals(currentPath)) {
                            FavoriteStore.favorites.remove(i);
                            break;
                        }
                }

                // 更新收藏和编辑图标状态
                updateFavoriteIcon();
                updateEditIcon();

            } catch (Exception ignore) {
                // Any failure in the consent path, including a delete that the provider rejects,
                // shows the error toast.
                ToastUtils.makeText(ShowProductionImageActivity.this,
                        getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Handles the app-internal actions registered in onCreate: closing, turning double-tap on the
     * pager on or off, playing the focused video, hiding the share sheet, and adding newly
     * produced files through refreshImage.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_production_activity"))
                    finish();
                else if (action.equals("image_double_tab_enable"))
                    recyclerView.doubleTapEnabled = true;
                else if (action.equals("image_double_tab_disable"))
                    recyclerView.doubleTapEnabled = false;
                else if (action.equals("play_video")) {
                    try {
                        // Same fallback rule, with its own flag. Only videos open VideoActivity;
                        // an image position does nothing.
                        int position = snapHelper.currentPosition;
                        if (useFocusIndexForPlay && position != initialPosition) {
                            position = initialPosition;
                        }

                        if (position >= 0 && position < imagePaths.size()) {
                            currentPath = imagePaths.get(position);

                            if (!AppUtils.isImage(currentPath)) {
                                final Intent intent1 = new Intent(ShowProductionImageActivity.this, VideoActivity.class);
                                intent1.putExtra("saved_media_file", currentPath);
                                // CLEAR_TOP closes anything above an existing VideoActivity in
                                // this task instead of adding another instance.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                overridePendingTransition(R.anim.activity_in,0);
                            }
                        }
                    }
                    catch (Exception ignore) {
                    }
                }
                else if (action.equals("receiver_finish")) {
                    // Finishes with the exit animation and tells other screens to finish too.
                    finish();
                    overridePendingTransition(0,R.anim.activity_out);
                    sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
                }
                else if (action.equals("dismiss_share_anima")) {
                    // Hides the sheet over 300 ms, but only if it is currently VISIBLE.
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                else if (action.equals("refresh_video_shoot_image")) {
                    // Each refresh action carries its path under a different extra key; a missing
                    // extra gives null, which refreshImage ignores.
                    String videoImagePath = intent.getStringExtra("video_shoot_image_path");
                    refreshImage(videoImagePath);
                }
                else if (action.equals("refresh_gallery_image")) {
                    String imagePath = intent.getStringExtra("save_image_path");
                    refreshImage(imagePath);
                }

                else if (action.equals("refresh_video_clip_finish")) {
                    String videoImagePath = intent.getStringExtra("video_clip_path");
                    refreshImage(videoImagePath);
                }
            }
        }
    };

    // 更新编辑图标和背景
    public void updateEditIcon() {
        // Resolves the focused card using the edit-icon flag and writes it to currentPath as a
        // side effect. It does nothing before snapHelper exists or for an out-of-range position.
        if (snapHelper != null) {
            int position = snapHelper.currentPosition;
            if (useFocusIndexForEditIcon && position != initialPosition) {
                position = initialPosition;
            }

            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);

                if (!AppUtils.isImage(currentPath)) {
                    // 视频
                    editIcon.setImageResource(R.drawable.edit_icon);
                    editIconBackground.setBackgroundResource(0); // 移除背景
                } else {
                    // 图片：默认状态
                    editIcon.setImageResource(R.drawable.edit_icon);
                    editIconBackground.setBackgroundResource(0); // 移除背景
                }
            }
        }
    }

    // 在收藏状态改变时添加动画效果
    public void playFavoriteAnimation() {
        // Pulses the favorite icon from 1 to 1.5 and back on both axes together over 500 ms. Each
        // call builds a new AnimatorSet, so rapid calls overlap.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 1.5f, 1f);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Shows the filled icon when the focused path is in FavoriteStore.favorites, found by linear
     * search, and the default icon otherwise, including when the list is empty. It rewrites
     * currentPath, and its local isFavorite shadows the field, which stays unchanged.
     */
    public void updateFavoriteIcon() {
        if (snapHelper != null) {
            int position = snapHelper.currentPosition;
            if (useFocusIndexForFavoriteIcon && position != initialPosition) {
                position = initialPosition;
            }

            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (FavoriteStore.favorites.size() > 0) {
                    boolean isFavorite = false;
                    for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                        if (FavoriteStore.favorites.get(i).path.equals(currentPath)) {
                            isFavorite = true;
                            break;
                        }
                    }

                    if (isFavorite) {
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                    } else {
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                    }
                } else {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                }
            }
        }
    }

    /**
     * Back first closes an open share sheet with a 400 ms slide and stays on screen. Otherwise it
     * exits like the back-to-gallery button, except that the non-gallery exit does not call
     * FavoriteStore.sort. Back is always consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                    animator.setDuration(400);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                            .getBoolean("is_select_image_from_gallery",false))
                    {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                                .edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                        if (hasDeleted || isFavorite)
                            sendBroadcast(new Intent("reload_image_from_sdcard").setPackage(getPackageName()));
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                    else {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this)
                                .edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags on pause means the exit broadcast reflects only deletes and favorite
        // changes made since the last resume; for example, returning from the editor starts with
        // both flags false.
        hasDeleted = false;
        isFavorite = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rate-icon spin is skipped on API 24 and above for one device manufacturer. Elsewhere
        // the icon turns once through 360 degrees around Y over 2 s, since repeat count 0 means a
        // single run.
        if (Build.VERSION.SDK_INT >= 24 && Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // 华为Android7.0及以上
        } else {
            rotateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY",
                    0f,60f,120f,180f,240f,300f,360f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.start();
        }
        // 更新收藏图标状态
        updateFavoriteIcon();
        // 更新编辑图标状态
        updateEditIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Writes FavoriteStore.favorites into favorite_table every time the screen stops, so the
     * stored table matches the in-memory list at that moment; any exception is swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (FavoriteStore.favorites != null) {
                SQLiteDatabase localSQLiteDatabase = FavoriteDatabase.getInstance(this).getWritableDatabase();
                localSQLiteDatabase.execSQL("DROP TABLE IF EXISTS favorite_table");
                // The table is dropped and rebuilt from the in-memory list on every stop, an
                // empty list included. SQLite does not enforce the varchar(20) length. A
                // duplicate favorite_path makes that one insert return -1 without throwing.
                localSQLiteDatabase.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put("favorite_path", FavoriteStore.favorites.get(i).path);
                    localContentValues.put("favorite_time", FavoriteStore.favorites.get(i).time);
                    localContentValues.put("favorite_duration", FavoriteStore.favorites.get(i).duration);
                    localSQLiteDatabase.insert("favorite_table", null, localContentValues);
                }
            }
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and stops the rate-icon animation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) unregisterReceiver(this.receiver);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Builds the rate prompt with the Roboto font from assets and passes nowShow and the dialog to
     * RateClickListener, which handles the rate button. The automatic prompts in onCreate pass
     * true, and the rate button passes false. The dialog is sized like the others after show.
     */
    public final void showRateDialog (final boolean nowShow) {
        final View contentView = View.inflate(this, R.layout.dialog_cutout_rate, null);
        TextView contentTextView = contentView.findViewById(R.id.content);
        Button rateButton = contentView.findViewById(R.id.rate);
        Typeface mtypeface=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        contentTextView.setTypeface(mtypeface);
        final Dialog dialog = new Dialog(ShowProductionImageActivity.this);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

//--去掉Android4.4及以下版本对话框的蓝色线条--
        View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(0);
        }
//--去掉Android4.4及以下版本对话框的蓝色线条--

        rateButton.setOnClickListener(new RateClickListener(ShowProductionImageActivity.this, nowShow, dialog));

        try {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = java.lang.Math.round(DimenUtils.dpToPx(305));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity=Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
        }
        catch (Exception ignore) {
        }
    }
}
