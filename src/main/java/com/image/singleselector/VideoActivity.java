/*
 * Plays one local video, whose path comes from the intent extra "saved_media_file", through
 * ExoPlayer on a SurfaceView, and lets the user pause, loop, seek, change speed, view file details
 * and capture the current frame as a JPEG. init builds the views and the player during onCreate.
 * surfaceCreated attaches the player's output and starts playback from zero, and
 * onPlayerStateChanged sizes the seek bar and starts the progressHandler refresh loop. The shared
 * flags playing, ended and loopEnabled are kept in step by the button handlers, the lifecycle
 * callbacks and the player's end state; the play button shows video_play while playing and
 * video_pause while paused. A capture runs captureFrame, then showShootDialog, then a delayed
 * saveImage, and the dialog's buttons and dismiss listener decide whether the saved image is kept,
 * announced, shared or deleted.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlalin.background.editor.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.base.common.AppUtils;
import app.base.common.state.AppState;
import shared.app.base.common.MediaScanner;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.base.view.helper.CollectionViewUtils;
import lib.video.clip.TimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class VideoActivity extends AppCompatActivity implements Player.EventListener, SurfaceHolder.Callback{
    // Refreshes the position text and seek bar every 100 ms while playing
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message code 0 is used. Each pass removes any pending 0 before scheduling the
            // next one, so onPlayerStateChanged posting an extra tick still leaves one tick queued
            // after this runs. The loop stops when player is null, when onDestroy clears the
            // messages, or when the delayed removal after STATE_ENDED runs.
            if (message.what == 0) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    positionText.setText(TimeFormatter.formatTime(currentPosition));
                    // The seek bar's max is set to the duration in milliseconds, so the position
                    // in milliseconds is used directly as progress. For example, 83,500 ms shows
                    // as progress 83500 of a 120000 max for a two-minute clip.
                    seekBar.setProgress((int) currentPosition);
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 100L);
                }
            }
        }
    };
    /**
     * Starts true because surfaceCreated starts playback on its own. It is set back to true by the
     * play button, by seeking, by the speed labels, by a loop restart and by onResume, and set to
     * false only by the play button.
     */
    public boolean playing = true;
    /**
     * Set true only in onPlayerStateChanged, when playback reaches STATE_ENDED with looping off.
     * While it is true, the play button restarts from zero, the shoot button captures at the full
     * duration, and onPause leaves the player alone. Every restart path clears it.
     */
    public boolean ended;
    /**
     * Toggled by the loop button and read only when playback reaches its end, so switching it on
     * after the clip has already ended does not restart anything.
     */
    public boolean loopEnabled;
    public ImageView cancelButton;
    public ImageView infoButton;
    public ImageView playButton;
    public ImageView shootButton;
    public ImageView loopButton;
    public SeekBar seekBar;
    public TextView positionText;
    public TextView durationText;
    public TextView speed05Text;
    public TextView speed075Text;
    public TextView speed1Text;
    public TextView speed125Text;
    public TextView speed15Text;
    public TextView speed2Text;
    public FrameLayout playerFrame;
    public SurfaceView surfaceView;
    public String mediaPath;
    public SimpleExoPlayer player;
    public Uri mediaUri;
    /**
     * The displayed size after the rotation swap in init, or 1080 by 1920 if the metadata could
     * not be read. It is used both for sizing the surface and for the width and height lines of
     * the info dialog.
     */
    public float videoWidth;
    public float videoHeight;
    /**
     * These four fields and durationMs are filled by the info button from the MediaStore video row
     * whose _data equals mediaPath. If no row matches, they keep their previous values, which are
     * null or 0 on the first open, and the dialog then shows null or "failure".
     */
    public String displayName;
    public String dateTaken;
    public String fileSize;
    public String filePath;
    public long durationMs;
    /**
     * Created in init and used to render the MediaStore datetaken value, read as epoch
     * milliseconds, in the info dialog.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Supplies the timestamp part of each captured image name, which saveImage passes to
     * CollectionViewUtils.buildFileName between the "IMG_" prefix and ".jpg".
     */
    public SimpleDateFormat highlightFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Gives one decimal place for the size line. For example, 1,572,864 bytes is 1536 KB, which is
     * over 1024, so it shows "1.5 MB".
     */
    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    /**
     * Set by saveImage, which runs 200 ms after the shoot dialog opens. The delete, save and share
     * buttons and the dismiss listener read it to find the captured file.
     */
    public String savedImagePath;
    // Set when the shoot dialog is closed through one of its buttons, so dismissing keeps the image
    public boolean actionTaken = false;

    /**
     * Writes the captured frame as a JPEG named from the "IMG_" prefix, highlightFormat and
     * ".jpg", and records the path in activity.savedImagePath. From Android Q the gallery helper
     * does the writing; below Q the file is written at quality 100 and the media scanner is
     * notified. Write failures below Q are reported with a toast.
     */
    public static void saveImage(VideoActivity activity, Bitmap bitmap) {
        // The target directory and the file name are built the same way in both branches, so
        // savedImagePath has the same form whichever branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String saveDirectory = activity.getSaveDirectory();
            File parentDir = new File(saveDirectory);
            if (!parentDir.exists()) {
                // Creates any missing parent folders under DCIM before the name is built, so the
                // recorded path points into an existing directory.
                parentDir.mkdirs();
            }
            // Produces a name of the form IMG_<timestamp>.jpg, with the timestamp formatted by
            // highlightFormat.
            StringBuilder fileNameBuilder = CollectionViewUtils.newStringBuilder("IMG_");
            File targetFile = new File(parentDir, CollectionViewUtils.buildFileName(activity.highlightFormat, fileNameBuilder, ".jpg"));
            // On this branch the bitmap is written through saveBitmapToGallery, under the same
            // name in the same album folder, so savedImagePath, which the dialog buttons look up,
            // is where it lands.
            activity.savedImagePath = targetFile.getAbsolutePath();
            String galleryFileName = targetFile.getName();
            // The album argument follows the same AppState.isCameraChannel test as
            // getSaveDirectory, so the gallery copy goes to the folder that savedImagePath names.
            if (AppState.isCameraChannel()) {
                AppUtils.saveBitmapToGallery(activity, bitmap, galleryFileName, "Camera");
            } else {
                AppUtils.saveBitmapToGallery(activity, bitmap, galleryFileName, "cool cutout");
            }
        } else {
            String saveDirectory = activity.getSaveDirectory();
            File parentDir = new File(saveDirectory);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            StringBuilder fileNameBuilder = CollectionViewUtils.newStringBuilder("IMG_");
            String imageFileName = CollectionViewUtils.buildFileName(activity.highlightFormat, fileNameBuilder, ".jpg");
            activity.savedImagePath = new File(parentDir, imageFileName).getAbsolutePath();
            // The stream is opened on the full path just recorded. The try-with-resources block
            // also closes it after the explicit close, and that second close has no further effect
            // on a FileOutputStream.
            try (FileOutputStream outputStream = new FileOutputStream(activity.savedImagePath)) {
                // Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The scanner is told about the file only after the write and close succeed, so a
                // failed write is not reported to the media store.
                AppUtils.notifyMediaScanner(activity.getApplicationContext(), activity.savedImagePath);
            } catch (Exception e) {
                // Any failure to open, write or scan ends here with a short error toast.
                // savedImagePath still holds the intended path, so the dialog buttons look there
                // even if nothing was written.
                ToastUtils.makeToast(activity, activity.getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the public DCIM directory joined with a separator and either "Camera" or "cool
     * cutout", chosen by AppState.isCameraChannel. saveImage uses it on both the old and the new
     * storage path.
     */
    public final String getSaveDirectory() {
        return AppState.isCameraChannel()
                ? CollectionViewUtils.joinPath(new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)), File.separator, "Camera")
                : CollectionViewUtils.joinPath(new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)), File.separator, "cool cutout");
    }

    /**
     * Reads one frame of the video at positionMs and hands it to the shoot dialog, then saves it.
     * Any exception, including an unreadable source, is dropped, so a failed capture shows nothing
     * to the user.
     */
    public void captureFrame(String source, long positionMs) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q the retriever is opened through the content Uri that
                    // AppUtils.getFileUri builds for the path; older versions pass the raw file
                    // path.
                    retriever.setDataSource(this, AppUtils.getFileUri(this, source));
                } else {
                    retriever.setDataSource(source);
                }
                // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000. For
                // example, a capture at 2,500 ms asks for 2,500,000 µs. The option argument is
                // passed through unchanged.
                bitmap = retriever.getFrameAtTime(positionMs * 1000, 2);
            } finally {
                // The retriever is released in finally, so it is freed whether the frame read
                // succeeds or throws.
                retriever.release();
            }
            // A null frame, which getFrameAtTime can return, skips both the dialog and the save.
            if (bitmap != null) {
                showShootDialog(bitmap);
                // The dialog is shown first and the save is posted 200 ms later on the decor view,
                // so the write runs on the main thread after the dialog appears, and
                // savedImagePath is set only then.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveImage(VideoActivity.this, bitmap);
                    }
                }, 200L);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases the player, detaches this activity as its listener and clears the field. Every
     * caller and callback checks player for null, so they become no-ops afterwards, and a second
     * call does nothing.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Shows the captured frame in a dialog with delete, save and share buttons. Each button sets
     * actionTaken before dismissing, so the shared dismiss listener keeps the file and only resets
     * the flag. Any other dismissal deletes the file. The dialog is cancelable by back but not by
     * touching outside it.
     */
    public final void showShootDialog(final Bitmap bitmap) {
        View dialogView = View.inflate(this, R.layout.dialog_shoot, null);
        ImageView imageView = dialogView.findViewById(R.id.shoot_image);
        ImageView deleteButton = dialogView.findViewById(R.id.shoot_delete);
        ImageView saveButton = dialogView.findViewById(R.id.shoot_save);
        ImageView shareButton = dialogView.findViewById(R.id.shoot_share);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name. The null check covers dialog themes that do
        // not contain that view.
        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        imageView.setImageBitmap(bitmap);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set first, so the dismiss that follows is treated as a chosen action
                // rather than an unchosen close.
                actionTaken = true;
                try {
                    File file = new File(savedImagePath);
                    // A missing file, such as when the delayed save has not run or has failed,
                    // skips the provider cleanup entirely.
                    if (file.exists()) {
                        String dataColumn = "_data";
                        String idColumn = "_id";
                        ContentResolver resolver = getApplicationContext().getContentResolver();
                        String[] projection = new String[]{idColumn, dataColumn};
                        // Queries every image row with no selection and compares each _data value
                        // to the file path in Java. The _id of the first exact match is used to
                        // delete that row, so the cost grows with the size of the image library.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));
                                if (path != null && path.equals(file.getPath())) {
                                    String id = cursor.getString(cursor.getColumnIndexOrThrow(idColumn));
                                    // The id placed in the where clause comes from the provider's
                                    // own _id column of the matched row.
                                    getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idColumn + "=" + id, null);
                                    break;
                                }
                            }
                            cursor.close();
                        }
                        new MediaScanner(getApplicationContext(), file.getPath());
                        // The file on disk is removed after its media store row is deleted and
                        // after MediaScanner is constructed with the same path.
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
                dialog.dismiss();
            }
        });
        // The file is already on disk from saveImage, so saving only announces it. The broadcast
        // "refresh_video_shoot_image" carries the path under "video_shoot_image_path", and
        // setPackage limits delivery to receivers in this app.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionTaken = true;
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", savedImagePath);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        // Shares the captured image through the system chooser and then sends the same refresh
        // broadcast as the save button, so a shared image is also kept. If the file does not
        // exist, the intent is sent without a stream or type.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionTaken = true;
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(savedImagePath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sendIntent.setType("image/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileProviderUri(VideoActivity.this, file.getAbsolutePath()));
                        } else {
                            sendIntent.setType("image/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // NEW_TASK lets the chooser start as its own task.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A failure to build or start the chooser is ignored. The broadcast and the
                    // dismiss below still run, so the image is announced and kept either way.
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.image_share)));
                } catch (Exception ignored) {
                }
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", savedImagePath);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        // This listener runs on every dismissal, both from the buttons and from the back key. It
        // is the one place that both discards an unchosen capture and re-arms the flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissed without choosing an action: discard the captured image
                if (!actionTaken) {
                    try {
                        // The same media store and file cleanup as the delete button, for a dialog
                        // closed without an action.
                        File file = new File(savedImagePath);
                        if (file.exists()) {
                            String dataColumn = "_data";
                            String idColumn = "_id";
                            ContentResolver resolver = getApplicationContext().getContentResolver();
                            String[] projection = new String[]{idColumn, dataColumn};
                            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));
                                    if (path != null && path.equals(file.getPath())) {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(idColumn));
                                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idColumn + "=" + id, null);
                                        break;
                                    }
                                }
                                cursor.close();
                            }
                            new MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // actionTaken is one activity field shared by every capture, so it is cleared
                    // here to let the next dialog's dismiss start from false.
                    actionTaken = false;
                }
            }
        });
        // show() must come first so that the window attributes read next belong to the displayed
        // dialog. Any failure here is ignored and leaves the dialog at its default size.
        try {
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The dialog is 30 dp narrower than the screen. For example, if dpToPx(30f) gives 90
            // px, a 1080 px screen yields a 990 px dialog.
            layoutParams.width = AppUtils.getScreenWidth() - DimenUtils.dpToPx(30f);
            layoutParams.height = -2;
            layoutParams.gravity = 16;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once from onCreate. It reads the video path, sizes the surface from the video's
     * metadata, creates and prepares the player, and wires every control. Any exception it throws
     * reaches onCreate, which finishes the activity.
     */
    public final void init() {
        setContentView(R.layout.activity_video);
        mediaPath = getIntent().getStringExtra("saved_media_file");
        // From Android N the path is turned into a Uri by AppUtils.getFileUri. Older versions
        // parse the path as it stands, which gives a Uri without a scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaUri = AppUtils.getFileUri(this, mediaPath);
        } else {
            mediaUri = Uri.parse(mediaPath);
        }
        playerFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        loopButton = findViewById(R.id.btn_loop);
        shootButton = findViewById(R.id.btn_shoot);
        seekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        speed05Text = findViewById(R.id.speed_0_5);
        speed075Text = findViewById(R.id.speed_0_75);
        speed1Text = findViewById(R.id.speed_1);
        speed125Text = findViewById(R.id.speed_1_25);
        speed15Text = findViewById(R.id.speed_1_5);
        speed2Text = findViewById(R.id.speed_2);
        String path = mediaPath;
        // rotation stays 0 when the rotation entry is missing or not a number, because the inner
        // catch swallows the parse error. In that case width and height are taken as stored, and
        // any nonzero value swaps them.
        int rotation = 0;
        try {
            // Width and height are swapped when the video carries a rotation
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.setDataSource(this, AppUtils.getFileUri(this, path));
                } else {
                    retriever.setDataSource(path);
                }
                try {
                    rotation = Integer.valueOf(retriever.extractMetadata(24));
                } catch (Exception ignored) {
                }
                if (rotation == 0) {
                    videoWidth = Float.valueOf(retriever.extractMetadata(18));
                    videoHeight = Float.valueOf(retriever.extractMetadata(19));
                } else {
                    videoWidth = Float.valueOf(retriever.extractMetadata(19));
                    videoHeight = Float.valueOf(retriever.extractMetadata(18));
                }
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            // Metadata unreadable: assume a portrait full-HD video
            videoWidth = 1080f;
            videoHeight = 1920f;
        }
        // Landscape or square: the surface spans the screen width, and its height is the width
        // divided by the aspect ratio. For example, a 1920×1080 video on a 1080 px screen gives
        // round(1080 / 1.7778) = 608 px.
        if (videoWidth >= videoHeight) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = AppUtils.getScreenWidth();
            params.height = Math.round(AppUtils.getScreenWidth() / (videoWidth / videoHeight));
            surfaceView.setLayoutParams(params);
        } else {
            // Portrait: scale is height over width, so 1080×1920 gives 1.7778. The surface height
            // is the screen height minus 235 dp and the width is that height divided by scale. If
            // the screen is 2340 px and 235 dp is 705 px, that is 1635 px high and round(1635 /
            // 1.7778) = 920 px wide.
            final float scale = videoHeight * 1.0f / videoWidth * 1.0f;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = Math.round((AppUtils.getScreenHeight() - DimenUtils.dpToPx(235f)) / scale);
            params.height = AppUtils.getScreenHeight() - DimenUtils.dpToPx(235f);
            surfaceView.setLayoutParams(params);
            // After 300 ms, when layout has measured playerFrame, the surface is resized to the
            // frame's actual height at the same ratio. The step is skipped if the frame has not
            // been measured yet and still reports a height of 0.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerFrame != null && playerFrame.getHeight() != 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                        params.width = Math.round(playerFrame.getHeight() / scale);
                        params.height = playerFrame.getHeight();
                        surfaceView.setLayoutParams(params);
                    }
                }
            }, 300L);
        }
        // surfaceCreated, which attaches the player and starts playback, runs once the view is
        // attached after onCreate, by which time the player below exists.
        surfaceView.getHolder().addCallback(this);
        // The creation, preparation and listener steps here are repeated in onRestart when the
        // player is rebuilt. The listener delivers the state changes and errors handled further
        // down.
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(mediaSource);
        player.addListener(this);
        // Closes with the activity_out exit animation, the same as the back key in onKeyDown.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                VideoActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Fills the detail fields from the MediaStore video rows and shows them in a dialog. The
        // loop does not stop at a match, so if several rows share the path, the last one wins. Any
        // exception, including a query failure, is ignored and no dialog appears.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    String dataColumn = "_data";
                    String displayColumn = "_display_name";
                    String idColumn = "_id";
                    String dateTakenColumn = "datetaken";
                    String sizeColumn = "_size";
                    String durationColumn = "duration";
                    String[] projection = new String[]{idColumn, displayColumn, dataColumn, sizeColumn, "width", "height", durationColumn, dateTakenColumn};
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                    File mediaFile = new File(mediaPath);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));
                            if (path != null && path.equals(mediaFile.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(displayColumn));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(dateTakenColumn));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(sizeColumn));
                                durationMs = cursor.getLong(cursor.getColumnIndexOrThrow(durationColumn));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));
                            }
                        }
                        cursor.close();
                    }
                    View dialogView = View.inflate(VideoActivity.this, R.layout.dialog_detail, null);
                    final TextView titleText = dialogView.findViewById(R.id.title);
                    TextView addressText = dialogView.findViewById(R.id.address);
                    addressText.setVisibility(View.GONE);
                    TextView timeText = dialogView.findViewById(R.id.time);
                    TextView widthText = dialogView.findViewById(R.id.width);
                    TextView heightText = dialogView.findViewById(R.id.height);
                    TextView durationText = dialogView.findViewById(R.id.duration);
                    durationText.setVisibility(View.VISIBLE);
                    TextView sizeText = dialogView.findViewById(R.id.size);
                    TextView pathText = dialogView.findViewById(R.id.path);
                    LinearLayout confirmButton = dialogView.findViewById(R.id.ok);
                    // Only the last extension is removed. For example, "clip.mp4" becomes "clip",
                    // "a.b.mp4" becomes "a.b", and a name with no dot is left unchanged.
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    titleText.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // datetaken is parsed as epoch milliseconds. A null or non-numeric value
                        // throws inside Long.valueOf and shows "failure" instead.
                        timeText.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeText.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    // Width and height come from init's rotation-adjusted values, not from this
                    // query.
                    widthText.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                    heightText.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                    // durationMs comes from the matched row. It is 0 if no row has ever matched,
                    // which shows as formatTime(0).
                    durationText.setText(getResources().getString(R.string.video_duration) + ": " + TimeFormatter.formatTime(durationMs));
                    if (fileSize != null) {
                        try {
                            // Sizes above 1024 KB are shown in MB. For example, 5,242,880 bytes is
                            // 5120 KB, which shows "5.0 MB", while exactly 1,048,576 bytes is 1024
                            // KB, which is not above the limit and shows "1024.0 KB". A
                            // non-numeric size shows "failure".
                            if (Float.valueOf(fileSize) / 1024 > 1024) {
                                sizeText.setText(getResources().getString(R.string.image_size) + ": " + numberFormat.format(Float.valueOf(fileSize) / 1024 / 1024) + " MB");
                            } else {
                                sizeText.setText(getResources().getString(R.string.image_size) + ": " + numberFormat.format(Float.valueOf(fileSize) / 1024) + " KB");
                            }
                        } catch (Exception e) {
                            sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        sizeText.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    pathText.setText(getResources().getString(R.string.image_path) + ": " + filePath);
                    // Set up like the shoot dialog, but with a fixed width of 305 dp and only a
                    // confirm button that dismisses it.
                    final Dialog dialog = new Dialog(VideoActivity.this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(DimenUtils.dpToPx(305f));
                    layoutParams.height = -2;
                    layoutParams.gravity = 16;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception ignored) {
                }
            }
        });
        // Has three states. After the clip has ended, a tap restarts from zero after 400 ms. While
        // playing, a tap pauses. While paused, a tap resumes. The icon follows the state:
        // video_play while playing and video_pause while paused.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ended) {
                    // The flags and the icon change only when this posted restart runs, 400 ms
                    // after the tap. Until then, ended is still true.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ended = false;
                            playing = true;
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.video_play);
                            }
                        }
                    }, 400L);
                } else if (playing) {
                    playing = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                } else {
                    playing = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                }
            }
        });
        // Only flips the flag and its icon. The flag takes effect at the next STATE_ENDED, where
        // looping restarts from zero.
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loopEnabled) {
                    loopEnabled = true;
                    loopButton.setImageResource(R.drawable.ic_video_loop_select);
                } else {
                    loopEnabled = false;
                    loopButton.setImageResource(R.drawable.ic_video_loop);
                }
            }
        });
        // After the clip has ended, the frame at the full duration is used. Otherwise the current
        // content position is used. captureFrame gets the file path, not mediaUri, and resolves
        // the source itself.
        shootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (ended) {
                        captureFrame(mediaPath, player.getDuration());
                    } else {
                        captureFrame(mediaPath, player.getContentPosition());
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The handler's own setProgress calls arrive with fromUser
                // false, so they do not feed back into the player. Each drag step seeks, resumes
                // playback and clears ended.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each speed label applies its speed 400 ms after the tap, then restarts from zero and
        // resumes. The label highlight changes at once: the chosen label gets accent_color and the
        // other five get white_text_color. The six handlers differ only in the speed value and in
        // which label is highlighted.
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions from the player inside the delayed step are ignored,
                                // so a failed speed change leaves the highlight on the new label.
                                PlaybackParameters parameters = new PlaybackParameters(0.5f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed2Text);
                }
            }
        });
        // Same sequence as the 0.5 label, at 0.75× speed.
        speed075Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlaybackParameters parameters = new PlaybackParameters(0.75f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed2Text);
                }
            }
        });
        // Same sequence at 1× speed, which returns playback to normal speed and restarts from
        // zero.
        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlaybackParameters parameters = new PlaybackParameters(1f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed2Text);
                }
            }
        });
        // Same sequence at 1.25× speed.
        speed125Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlaybackParameters parameters = new PlaybackParameters(1.25f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed2Text);
                }
            }
        });
        // Same sequence at 1.5× speed.
        speed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlaybackParameters parameters = new PlaybackParameters(1.5f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed2Text);
                }
            }
        });
        // Same sequence at 2× speed.
        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlaybackParameters parameters = new PlaybackParameters(2f);
                                player.setPlaybackParameters(parameters);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400L);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed05Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed075Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed1Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed125Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.white_text_color, speed15Text);
                    CollectionViewUtils.setTextColorRes(VideoActivity.this, R.color.accent_color, speed2Text);
                }
            }
        });
    }

    /**
     * Any Exception or OutOfMemoryError thrown by super.onCreate or init finishes the activity
     * instead of crashing it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            init();
            // The window background drawable is removed only after init has set the content view.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception | OutOfMemoryError error) {
            finish();
        }
    }

    /**
     * Releases the player, stops the refresh loop and detaches the surface callback.
     * progressHandler is nulled so that the delayed removal posted after STATE_ENDED, which checks
     * for null, skips. Exceptions are ignored, which covers surfaceView being null if init failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
            mediaUri = null;
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
                progressHandler = null;
            }
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Back closes with the same exit animation as the cancel button and consumes the key. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the player and shows the pause icon unless the clip has already ended. playing is
     * left as it is, and onResume resumes playback either way.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (!ended) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.video_pause);
                }
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * After an error the player is released and a toast is shown. player is then null, so the
     * controls do nothing until onRestart builds a new player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        releasePlayer();
        ToastUtils.makeToast(this, getResources().getText(R.string.error), Toast.LENGTH_SHORT).show();
    }

    /**
     * STATE_READY can arrive more than once, for example after each seek finishes buffering. Each
     * time, the labels and the seek bar are refreshed and another tick is posted, and
     * handleMessage's removeMessages reduces any duplicates back to one pending tick.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (player != null) {
                long duration = player.getDuration();
                long currentPosition = player.getCurrentPosition();
                positionText.setText(TimeFormatter.formatTime(currentPosition));
                durationText.setText(TimeFormatter.formatTime(duration));
                // The seek bar range is the duration in milliseconds, cast to int.
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) currentPosition);
                progressHandler.sendEmptyMessageDelayed(0, 100L);
            }
        } else if (playbackState == Player.STATE_ENDED) {
            // With looping on, playback restarts from zero and the flags and icon return to the
            // playing state, so ended stays false.
            if (loopEnabled) {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.video_play);
                }
                playing = true;
                ended = false;
            } else {
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.video_pause);
                }
                ended = true;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) {
                            progressHandler.removeMessages(0);
                        }
                    }
                }, 100L);
            }
        }
    }

    /**
     * On return from the stopped state, the player is rebuilt from mediaUri, attached to the
     * existing surface, and restarted from zero. This sequence differs from init's because the
     * surface is set here directly instead of through surfaceCreated. onResume runs after this and
     * also calls setPlayWhenReady(true).
     */
    @Override
    public void onRestart() {
        super.onRestart();
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    /**
     * Runs on every resume, including the first one after onCreate. Both branches end in the
     * playing state with the play icon, and the branch for an ended clip also seeks to zero first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        } else {
            playing = true;
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    /**
     * On gaining focus, the decor view's direct children are searched for the view whose resource
     * entry name is "navigationBarBackground". Views with an id of -1 are skipped before
     * getResourceEntryName is called on them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Paint the navigation bar black when the device shows one
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            boolean hasNavigationBar = false;
            if (rootView != null) {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    rootView.getChildAt(i).getContext().getPackageName();
                    if (rootView.getChildAt(i).getId() != -1 && "navigationBarBackground".equals(getResources().getResourceEntryName(rootView.getChildAt(i).getId()))) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }
            if (hasNavigationBar) {
                // The flag lets the window draw the system bar backgrounds so that the navigation
                // bar color set next is applied.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Each new surface gets the player's video output, playback from zero, and a reset position
     * label. This also handles the first surface created after init.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(TimeFormatter.formatTime(0L));
        }
    }

    /**
     * Size changes need no handling here. The surface size is set in init.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * No teardown happens here. The player is released in onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
