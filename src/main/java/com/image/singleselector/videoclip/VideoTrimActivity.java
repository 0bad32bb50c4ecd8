/*
 * Shows a video trimming screen. ExoPlayer previews the picked file on a SurfaceView, and a range
 * bar of thumbnails lets the user pick a start and an end; the chosen span is then cut and saved
 * to a DCIM folder. init reads the path from the intent, starts a background copy of the source
 * into app storage, sizes the surface and builds the player. onResume waits for that copy, reads
 * the duration from file metadata, and resets the range and thumbnails. positionHandler polls the
 * player every 100 ms to move the seek bar and playhead and to loop playback inside the range.
 * Trimming runs on a worker thread, broadcasts the result path and closes the page, and onDestroy
 * deletes the temporary copies.
 */
package com.image.singleselector.videoclip;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorlalin.background.editor.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.base.common.AppUtils;
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import lib.common.android.util.StringUtil;
import lib.video.clip.TimeFormatter;
import lib.video.clip.thumb.ThumbnailTask;
import lib.video.clip.thumb.VideoClipInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频裁剪页面：播放预览、选择裁剪区间并导出裁剪后的视频
 */
public class VideoTrimActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener, VideoTrimRangeBar.TrimRangeListener {

    /**
     * Path passed in under "saved_media_file". It feeds the player URI, the size read, the
     * background copy and the MediaStore lookup in the info dialog.
     */
    public String sourcePath;
    /**
     * Final location of the trimmed file. Below API 29 it is set before trimming, and on API 29+
     * after trimming; in both cases it is the path that gets scanned and broadcast.
     */
    public String savedPath;
    /**
     * Below API 29 this is the file measured and trimmed. It starts as sourcePath and is switched
     * to the space-free copy once that copy has finished.
     */
    public String localPath;
    /**
     * Whether the user wants playback; the play button toggles it. It is kept apart from
     * playbackEnded, which records that the player reached the end of the file.
     */
    public boolean playing = true;
    /**
     * Set on STATE_ENDED. While set, play, onResume and the seek bar restart from the beginning
     * instead of resuming.
     */
    public boolean playbackEnded;
    /**
     * Length read from file metadata on a worker thread in onResume. It stays 0 until then, and
     * the position loop checks for that before looping.
     */
    public long durationMs;
    /**
     * Current selection in ms, paired with trimEndMs. onResume resets it to 0 and
     * onTrimRangeChanged moves it.
     */
    public long trimStartMs;
    public long trimEndMs;
    /**
     * API 29+ only: the copy of the source in app storage that is measured and trimmed.
     */
    public String inputCopyPath;
    /**
     * API 29+ only: the trimmed result in app storage, before it is saved to the album.
     */
    public String outputPath;
    /**
     * Below API 29, set only when the file name contains a space; onDestroy deletes it.
     */
    public String clipPath;
    /**
     * Display size with rotation applied. It drives the surface aspect ratio and the info dialog.
     */
    public float videoWidth, videoHeight;

    public SurfaceView surfaceView;
    public Uri videoUri;
    public ImageView cancelButton, infoButton, playButton;
    public TextView trimButton;
    public TextView positionText, durationText;
    public SeekBar seekBar;
    public VideoTrimRangeBar rangeBar;
    public SimpleExoPlayer player;
    /**
     * Builds the VID_<timestamp>.mp4 names of saved clips.
     */
    public SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public TextView trimTimeText, trimStartTimeText, trimEndTimeText;
    public VideoTrimRvAdapter rangeAdapter;
    public FrameLayout videoFrame;
    public SimpleDateFormat dateFormat;
    /**
     * The date, name, duration, size and path fields are filled from the MediaStore row whose DATA
     * equals sourcePath when the info dialog opens. If no row matches, they keep their earlier
     * values.
     */
    public String dateTaken;
    public String displayName;
    public long cursorDurationMs;
    public String fileSize;
    public DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * Set when readVideoSize fails; the info dialog then shows zero width, height and duration.
     */
    public boolean metadataFailed = false;
    public String dataPath;
    public VideoClipInfo clipInfo;
    public ThumbnailTask thumbnailTask;
    public VideoThumbSpacingItemDecoration thumbSpacingDecoration;
    /** Copies the source to inputCopyPath on API 29+, or to clipPath below that; onResume's read waits for it. */
    public Thread copyThread;

    //进度条显示当前播放的进度
    public Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    // Pushes the position to the label, the seek bar and the playhead. The
                    // setProgress call here is not user input, so the seek bar listener does not
                    // seek back.
                    long pos = player.getCurrentPosition();
                    positionText.setText(TimeFormatter.formatTime(pos));
                    seekBar.setProgress((int) pos);
                    // Skipped while the user drags the range bar, so the playhead is not moved
                    // under the finger; both progress edges get the bar position for the same
                    // time.
                    if (rangeBar != null && !rangeBar.isDragging) {
                        DimenUtils.dp2px(20.0F);
                        rangeBar.progressLeft = rangeBar.timeToPosition((int) pos);
                        rangeBar.progressRight = rangeBar.timeToPosition((int) pos);
                        rangeBar.requestLayout();
                        rangeBar.invalidate();
                    }
                    //播放超出裁剪结束时间后回到裁剪起点继续播放
                    if (durationMs != 0 && pos - trimEndMs > 15) {
                        //设置播放位置
                        player.seekTo(trimStartMs);
                        // Example: with trimEndMs 5000, a tick at 5020 ms (20 > 15) jumps back to
                        // trimStartMs. Before durationMs is read, both values are 0, and the
                        // durationMs check stops this from firing on every tick.
                        player.setPlayWhenReady(true);
                    }
                    // 每隔100毫秒就给handler发送一消息
                    positionHandler.removeMessages(0);
                    // Removing pending what-0 messages first keeps a single polling chain, because
                    // STATE_READY posts another message each time the player becomes ready. The
                    // chain ends when the player is null, when STATE_ENDED removes it, or when
                    // trimming or onDestroy clears the handler.
                    positionHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    /**
     * Runs on the main looper so the adapter is only touched on the UI thread. onResume hands it
     * to ThumbnailTask. Each what-0 message carries one VideoEditInfo, which is appended and
     * announced as a single insert, so the strip fills one item at a time.
     */
    public Handler thumbHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    VideoEditInfo item = (VideoEditInfo) msg.obj;
                    rangeAdapter.items.add(item);
                    rangeAdapter.notifyItemInserted(rangeAdapter.items.size() - 1);
                    break;
            }
        }
    };

    /**
     * Reads width, height and rotation into videoWidth/videoHeight. On any failure it falls back
     * to a portrait default and sets metadataFailed.
     */
    public void readVideoSize(String source) {
        try {
            metadataFailed = false;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // On API 29+ the retriever reads through a content URI built from the path; below
                // that it opens the file path directly.
                if (Build.VERSION.SDK_INT >= 29) {
                    mediaMetadataRetriever.setDataSource(this, AppUtils.getUriForPath(this, source));
                } else {
                    mediaMetadataRetriever.setDataSource(source);
                }
                // A missing or non-numeric rotation is caught and leaves 0, so the stored width
                // and height are used unswapped.
                int videoRotation = 0;
                try {
                    videoRotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)).intValue();
                } catch (Exception e) {

                }
                // Any nonzero rotation, 180 included, swaps the axes. Example: stored 1920x1080
                // with rotation 90 gives videoWidth 1080 and videoHeight 1920.
                if (videoRotation == 0) {
                    videoWidth = Float.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Float.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } else {
                    videoWidth = Float.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    videoHeight = Float.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                }
            } finally {
                //释放
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            // Any exception, including a missing width or height, lands here. The 1080x1920
            // fallback makes init size the surface as portrait.
            metadataFailed = true;
            videoWidth = 1080;
            videoHeight = 1920;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Exceptions from the layout or from init are caught here, so the activity still opens
        // even if setup stops partway.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_clip);
            init();
            getWindow().setBackgroundDrawable(null);

        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when playback has not ended. The playing flag is left as it is, and onResume
        // starts playback again.
        if (!playbackEnded) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_videoclip_play);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the end was reached, resuming starts from the beginning and clears the ended
        // state.
        if (playbackEnded) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            playbackEnded = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_videoclip_stop);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_videoclip_stop);
            }
        }
        // On API 29+ the duration is read from inputCopyPath, once init's copy thread has filled
        // it. Below that it is read from localPath, which may point to the space-free copy once
        // that copy is made. If the value is missing or not a number, Long.valueOf throws and the
        // catch below closes the page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Blocks this worker, not the UI thread, until the copy thread has written
                        // inputCopyPath; init creates copyThread on API 29+.
                        copyThread.join();
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(inputCopyPath);
                        durationMs = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        mmr.release();
                    } else {
                        // Below API 29, copyThread exists only when a space-free copy was started,
                        // so the null check lets the direct path be read at once.
                        if (copyThread != null) copyThread.join();
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(localPath);
                        durationMs = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        mmr.release();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // clipInfo is created once and reused on later resumes. It points at
                            // sourcePath, not at the copy.
                            if (clipInfo == null) {
                                clipInfo = new VideoClipInfo();
                                clipInfo.path = sourcePath;
                                clipInfo.duration = durationMs;
                                clipInfo.startTime = 0;
                            }

                            //设置左右滑栏的文本
                            trimTimeText.setText(TimeFormatter.formatTime(durationMs));
                            trimStartTimeText.setText(TimeFormatter.formatTime(0));
                            trimEndTimeText.setText(TimeFormatter.formatTime(durationMs));

                            try {
                                //先更新列表
                                rangeAdapter.items.clear();
                                rangeAdapter.notifyDataSetChanged();
                                rangeBar.setDuration(durationMs);//更新rangeBar中view的宽度
                                rangeBar.setTrimStartTime(0);
                                rangeBar.setTrimEndTime(durationMs);
                                // Keeps one decimal by cutting the float text after the dot.
                                // Example: 12345 ms gives "12.345", which becomes "12.3" and then
                                // "12.3s".
                                String trimRangeValue = String.valueOf(durationMs * 1.0F / 1000.0F);
                                trimRangeValue = trimRangeValue.substring(0, trimRangeValue.lastIndexOf(".") + 2);
                                rangeBar.setTrimTimeText(trimRangeValue + "s");
                                trimStartMs = 0;
                                trimEndMs = durationMs;
                                // Thumbnails go under cutout/tempPics in app storage. The ninth
                                // argument comes from the same width given to setRangeWidth,
                                // divided by 8 plus one. Example: a 1080 px screen at 3x density
                                // is 1080 - 240 = 840, and 840 / 8 + 1 = 106.
                                thumbnailTask = new ThumbnailTask(VideoTrimActivity.this,
                                        50,
                                        50,
                                        thumbHandler,
                                        clipInfo,
                                        getExternalFilesDir(null).getAbsolutePath() + File.separator + "cutout" + File.separator + "tempPics",
                                        0L,
                                        8,
                                        (AppUtils.getScreenWidth() - DimenUtils.dp2px(80.0F)) / 8 + 1,
                                        0);
                                thumbnailTask.start();
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when the copy or duration read fails. The range controls are hidden,
                    // the page closes with its exit animation, and a toast reports the failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trimTimeText.setVisibility(View.GONE);
                            trimStartTimeText.setVisibility(View.GONE);
                            trimEndTimeText.setVisibility(View.GONE);
                            rangeBar.setVisibility(View.GONE);
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                            ToastUtils.create(VideoTrimActivity.this, "Initialization failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // Surface is ready
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Called after layout, once init has built the player; the null check covers an init that
        // failed first. It attaches the surface and starts from 0.
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);//首次打开起播
            positionText.setText(TimeFormatter.formatTime(0));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            // The player is released after an error. Every guarded call then does nothing until
            // onRestart builds a new player.
            releasePlayer();
            playButton.setImageResource(R.drawable.ic_videoclip_play);
            ToastUtils.create(this, "Play Error!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Fires after each prepare and after buffering for seeks. The local durationMs hides
            // the field, so the metadata duration used for trimming is not changed here. The seek
            // bar range is the player duration in ms.
            case Player.STATE_READY: {
                if (player != null) {
                    long durationMs = player.getDuration();
                    long positionMs = player.getCurrentPosition();
                    positionText.setText(TimeFormatter.formatTime(positionMs));
                    durationText.setText(TimeFormatter.formatTime(durationMs));
                    seekBar.setMax((int) durationMs);
                    seekBar.setProgress((int) positionMs);
                    // 每隔100毫秒就给handler发送一消息
                    positionHandler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            }

            // Marks the end so the play button, onResume and the seek bar restart from 0. Polling
            // stops one second later.
            case Player.STATE_ENDED:
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_videoclip_play);
                }
                playbackEnded = true;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets positionHandler to null, so this late runnable has to
                        // check for it.
                        if (positionHandler != null) positionHandler.removeMessages(0);
                    }
                }, 1000);
                break;
        }
    }


    // Internals
    public final void init() {
        //拿到媒体文件路径
        sourcePath = getIntent().getStringExtra("saved_media_file");

        //Android 10 及以上先把源视频复制到应用专属目录
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29+ the source is read through the content resolver and written as a plain
            // file in app storage, because inputCopyPath is what the duration read and trimVideo
            // use on this path.
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String data = sourcePath;
                    inputCopyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "input.mp4";//只做临时缓存用途，后面要删除掉
                    outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "output.mp4";//视频裁剪保存输出
                    // inputCopyPath is first filled from empty.mp4 in the same directory and then
                    // overwritten by the stream below. FileOutputStream truncates the file. If
                    // opening or reading the source fails, the copy is deleted, so onResume's
                    // duration read fails and the page closes.
                    FileUtils2.copy(getExternalFilesDir(null).getAbsolutePath() + File.separator + "empty.mp4", inputCopyPath);

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = getApplicationContext().getContentResolver().openInputStream(AppUtils.getUriForPath(VideoTrimActivity.this, data));
                        // The output is opened only when a stream came back. If the stream is
                        // null, nothing is copied and inputCopyPath keeps the empty.mp4 copy made
                        // above.
                        if (in != null) {
                            out = new FileOutputStream(inputCopyPath);
                        }

                        //copy file
                        if (out != null) {
                            // Copies in 4 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[1024 * 4];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                    } catch (Exception e) {
                        // A partial copy is deleted, so later reads of inputCopyPath fail rather
                        // than use truncated data.
                        FileUtils2.delete(inputCopyPath);
                    } finally {
                        // Both streams are closed whether or not the copy succeeded, and close
                        // errors are ignored.
                        try {
                            //close stream
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (Exception e2) {
                        }

                    }
                }
            });
            copyThread.start();
        } else {
            //取文件名，含空格时复制到应用私有目录再使用
            String data = sourcePath;
            // Below API 29 the source path is used directly unless its file name contains a space.
            localPath = data;
            String fileNameWithExt;
            // A blank path yields an empty name, which has no space, so no copy starts.
            if (StringUtil.isBlank(data)) fileNameWithExt = "";
            else {
                fileNameWithExt = data;
                int idx = fileNameWithExt.lastIndexOf(File.separator);
                if (idx != -1) {
                    fileNameWithExt = fileNameWithExt.substring(idx + 1);
                }
            }
            // Example: "/sdcard/DCIM/My clip.mp4" gives "My clip.mp4", which has a space, so the
            // file is copied to <app files>/clip.mp4.
            if (fileNameWithExt.contains(" ")) {
                String oriPath = localPath;
                String suffix = oriPath.substring(oriPath.lastIndexOf(".") + 1);
                String copyPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "clip." + suffix;
                clipPath = copyPath;//只做临时缓存用途，后面要删除掉
                copyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils2.copy(oriPath, copyPath);
                        // localPath is switched only after the copy completes; onResume joins this
                        // thread before reading localPath.
                        localPath = copyPath;//只做临时缓存用途，后面要删除掉
                    }
                });
                copyThread.start();
            }
        }

        // From API 24 the player URI comes from AppUtils.getUriForPath; below that the raw path is
        // parsed as a URI.
        if (Build.VERSION.SDK_INT >= 24) {
            videoUri = AppUtils.getUriForPath(this, sourcePath);
        } else {
            videoUri = Uri.parse(sourcePath);
        }
        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        // Formats the MediaStore date taken shown in the info dialog.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        trimButton = findViewById(R.id.btn_trim);
        seekBar = findViewById(R.id.video_sb);
        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        trimTimeText = findViewById(R.id.trim_time);
        trimStartTimeText = findViewById(R.id.trim_start_time);
        trimEndTimeText = findViewById(R.id.trim_end_time);
        rangeBar = findViewById(R.id.trim_rangebar);
        // The range bar is a horizontal RecyclerView that holds the thumbnail items.
        rangeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rangeAdapter = new VideoTrimRvAdapter(this, 0);
        rangeBar.setAdapter(rangeAdapter);
        //加载rangeBar的各个子布局
        rangeBar.progressLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_progress_layout, rangeBar, false);
        rangeBar.scrollPanelLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_scroll_panel_layout, rangeBar, false);
        rangeBar.trimTimeLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.trim_time_layout, rangeBar, false);
        rangeBar.leftHandleLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_left_handle_layout, rangeBar, false);
        rangeBar.rightHandleLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_right_handle_layout, rangeBar, false);
        rangeBar.leftShadowLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_shadow_view_layout, rangeBar, false);
        rangeBar.rightShadowLayout = (RelativeLayout) LayoutInflater.from(rangeBar.getContext()).inflate(R.layout.videoclip_shadow_view_layout, rangeBar, false);
        // The range spans the screen width less 80 dp. The 40 dp start and end decorations below
        // make up those 80 dp, so the thumbnails sit inside the range.
        rangeBar.setRangeWidth(AppUtils.getScreenWidth() - DimenUtils.dp2px(80.0F));
        thumbSpacingDecoration = new VideoThumbSpacingItemDecoration();
        thumbSpacingDecoration.startSpace = DimenUtils.dp2px(40.0F);
        thumbSpacingDecoration.endSpace = DimenUtils.dp2px(40.0F);
        rangeBar.addItemDecoration(thumbSpacingDecoration);
        // Handle moves on the bar arrive in onTrimRangeChanged.
        rangeBar.setVideoTrimRangeBarListener(this);

        //取消后退出页面
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything; the temporary copies are removed in onDestroy.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        //详情对话框
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] mediaProjection = {//媒体库的字段名称
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN//时间类型是long类型
                    };
                    // Scans the whole external video table and compares each DATA value with
                    // sourcePath. When several rows match, the last one wins; a null cursor leaves
                    // the fields as they were.
                    Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);
                    File mediaFile = new File(sourcePath);
                    //遍历整个媒体库，对比路径相等的视频，获取需要的字段内容
                    if (cursor != null) {
                        //条目循环移动到下一条
                        while (cursor.moveToNext()) {
                            String sourceInfo = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));//源视频的path
                            if (mediaFile.getPath().equals(sourceInfo)) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                cursorDurationMs = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));//视频时长
                                dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));//path
                            }
                        }
                        //关闭游标
                        cursor.close();
                    }
                    //动态加载对话框布局
                    View detailView = View.inflate(VideoTrimActivity.this, R.layout.dialog_detail, null);
                    TextView titleView = detailView.findViewById(R.id.title);
                    TextView addressView = detailView.findViewById(R.id.address);
                    addressView.setVisibility(View.GONE);
                    TextView timeView = detailView.findViewById(R.id.time);
                    TextView widthView = detailView.findViewById(R.id.width);
                    TextView heightView = detailView.findViewById(R.id.height);
                    TextView durationView = detailView.findViewById(R.id.duration);
                    durationView.setVisibility(View.VISIBLE);
                    TextView sizeView = detailView.findViewById(R.id.size);
                    TextView pathView = detailView.findViewById(R.id.path);
                    LinearLayout okView = detailView.findViewById(R.id.ok);
                    // Drops the extension from the name, so "My clip.mp4" becomes "My clip".
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    titleView.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // dateTaken is read as milliseconds since the epoch. A null or non-numeric
                        // value shows "failure".
                        timeView.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeView.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    // When metadata could not be read, the dialog shows zeros instead of the
                    // 1080x1920 fallback.
                    if (metadataFailed) {
                        widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(0.0F));
                        heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(0.0F));
                        durationView.setText("Duration: " + "00:00");
                    } else {
                        widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // The MediaStore duration is preferred; 0 means no row matched or it had
                        // none, so the metadata duration is used.
                        if (cursorDurationMs != 0) {
                            durationView.setText("Duration: " + TimeFormatter.formatTime(cursorDurationMs));
                        } else {
                            durationView.setText("Duration: " + TimeFormatter.formatTime(durationMs));
                        }
                    }
                    if (fileSize != null) {
                        try {
                            // Bytes are converted to KB, and then to MB above 1024 KB. Example:
                            // "5242880" is 5120 KB, shown as "5.0 MB"; "524288" shows "512.0 KB".
                            if ((Float.valueOf(fileSize) / 1024f) > 1024) {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024f / 1024f) + " MB");
                            } else {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " + sizeFormat.format(Float.valueOf(fileSize) / 1024f) + " KB");
                            }
                        } catch (Exception e) {
                            sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                    } else {
                        sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    pathView.setText(getResources().getString(R.string.image_path) + ": " + dataPath);
                    //使用动态加载的布局作为对话框显示
                    Dialog dialog = new Dialog(VideoTrimActivity.this);
                    dialog.setContentView(detailView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name and hides it when that id exists
                    // in the dialog.
                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();  //销毁对话框
                        }
                    });
                    // Window attributes are changed after show and applied through setAttributes:
                    // 305 dp wide, height wraps the content, centred vertically.
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = Math.round(DimenUtils.dp2px(305.0F));
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);//返回键可dismiss
                    dialog.setCanceledOnTouchOutside(false);//屏幕点击无法dismiss
                    dialog.getWindow().setAttributes(params);
                } catch (Exception e) {

                }
            }
        });

        //播放预览
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states. After the end, restart from 0 after a 400 ms delay; while playing,
                // pause; otherwise resume.
                if (playbackEnded) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackEnded = false;
                            playing = true;
                            if (player != null) {
                                player.seekTo(0);//拖动到位置0，结束后重新播放
                                player.setPlayWhenReady(true);
                            }
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.ic_videoclip_stop);
                            }
                        }
                    }, 400);

                } else if (playing) {//真正播放中点击才会去停止
                    playing = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_videoclip_play);
                    }
                } else {
                    playing = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_videoclip_stop);
                    }
                }
            }
        });

        //开始裁剪
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the selection is still the full length, the page just closes and no
                    // file is written.
                    if (trimStartMs == 0 && trimEndMs == durationMs) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                        return;
                    }
                    if (positionHandler != null) {
                        // Clears every pending message so the polling loop cannot seek back to
                        // trimStartMs while the export runs.
                        positionHandler.removeCallbacksAndMessages(null);
                    }
                    if (!playbackEnded) {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.ic_videoclip_play);
                        }
                    }
                    //按当前保存位置设置生成视频的路径
                    if (Build.VERSION.SDK_INT < 29) {
                        if (AppState.isCameraFolderSelected()) {
                            savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "VID_" + timestampFormat.format(new Date()) + ".mp4").getPath();
                        } else {
                            savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool cutout" + File.separator + "VID_" + timestampFormat.format(new Date()) + ".mp4").getPath();
                        }
                    }
                    // The progress dialog gets the length of the selection in ms.
                    TimeFormatter.showProgressDialog(VideoTrimActivity.this, Math.round(trimEndMs - trimStartMs), "Triming video, please wait ...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On API 29+ the app copy is trimmed into outputPath;
                                // saveVideoToAlbum then stores it in the album folder. savedPath
                                // is rebuilt with a fresh timestamp for the scan and the
                                // broadcast.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    TimeFormatter.trimVideo(inputCopyPath, outputPath, trimStartMs, trimEndMs);//需要先裁剪出视频
                                } else {
                                    TimeFormatter.trimVideo(localPath, savedPath, trimStartMs, trimEndMs);//需要先裁剪出视频
                                }
                                if (Build.VERSION.SDK_INT >= 29) {
                                    if (AppState.isCameraFolderSelected()) {
                                        String displayInfo = "VID_" + timestampFormat.format(new Date()) + ".mp4";
                                        savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayInfo).getPath();
                                        AppUtils.saveVideoToAlbum(VideoTrimActivity.this, outputPath, displayInfo, "Camera");
                                    } else {
                                        String displayInfo = "VID_" + timestampFormat.format(new Date()) + ".mp4";
                                        savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool cutout" + File.separator + displayInfo).getPath();
                                        AppUtils.saveVideoToAlbum(VideoTrimActivity.this, outputPath, displayInfo, "cool cutout");
                                    }
                                }

                                // On success the media scanner is told about savedPath, a
                                // "refresh_video_clip_finish" broadcast carrying the path is
                                // limited to this package by setPackage, the page closes and a
                                // toast confirms. Both branches do the same steps.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            AppUtils.scanMediaFile(getApplicationContext(), savedPath);
                                            Intent intent = new Intent();
                                            intent.setAction("refresh_video_clip_finish");
                                            intent.putExtra("video_clip_path", savedPath);
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                            finish();
                                            overridePendingTransition(0, R.anim.activity_out);
                                            ToastUtils.makeText(VideoTrimActivity.this, R.string.trim_video_success, Toast.LENGTH_LONG).show();
                                        } else {
                                            AppUtils.scanMediaFile(getApplicationContext(), savedPath);

                                            Intent intent = new Intent();
                                            intent.setAction("refresh_video_clip_finish");
                                            intent.putExtra("video_clip_path", savedPath);
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);

                                            finish();
                                            overridePendingTransition(0, R.anim.activity_out);
                                            ToastUtils.makeText(VideoTrimActivity.this, R.string.trim_video_success, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            } catch (Exception | OutOfMemoryError e) {
                                // Exceptions and OutOfMemoryError alike dismiss the shared
                                // progress dialog and show a failure toast. The page stays open
                                // with the same selection.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (TimeFormatter.progressDialog != null && TimeFormatter.progressDialog.isShowing()) {
                                                TimeFormatter.progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {

                                        }
                                        ToastUtils.makeText(VideoTrimActivity.this, R.string.trim_video_fail, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }).start();
                } catch (Exception e) {

                }
            }
        });

        // SeekBar update
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the handler's own setProgress calls cause no loop. A
                // drag also clears the ended state and resumes playback.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    playing = true;
                    playbackEnded = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_videoclip_stop);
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
        try {
            //按视频的宽高比设置播放区域的大小
            readVideoSize(sourcePath);
            float widthRatio = videoWidth;
            float heightRatio = videoHeight;
            // Landscape or square: full screen width, with height from the aspect ratio. Example:
            // 1920x1080 on a 1080 px screen gives 1080 / 1.78 ≈ 608.
            if (widthRatio >= heightRatio) {
                FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                videoLayoutParams.width = AppUtils.getScreenWidth();
                videoLayoutParams.height = Math.round(AppUtils.getScreenWidth() / (widthRatio / heightRatio));//保持一样宽高比
                surfaceView.setLayoutParams(videoLayoutParams);
            } else {
                // Portrait: height is the screen height less 260 dp, and width is height / ratio.
                // Example: 1080x1920 with a 2340 px screen at 3x density gives 1560 high and ≈ 878
                // wide.
                float ratio = heightRatio * 1.0f / widthRatio * 1.0f;
                final FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                videoLayoutParams.width = Math.round((AppUtils.getScreenHeight() - DimenUtils.dp2px(260.0F)) / ratio);
                videoLayoutParams.height = AppUtils.getScreenHeight() - DimenUtils.dp2px(260.0F);
                surfaceView.setLayoutParams(videoLayoutParams);
                // After 300 ms the surface is refitted to the measured frame height. This is
                // skipped if the frame has not been laid out (height 0).
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoFrame != null && videoFrame.getHeight() != 0) {
                            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                            videoLayoutParams.width = Math.round(videoFrame.getHeight() / ratio);
                            videoLayoutParams.height = videoFrame.getHeight();
                            surfaceView.setLayoutParams(videoLayoutParams);
                        }
                    }
                }, 300);
            }
            // The callback is registered before the player exists. surfaceCreated arrives later on
            // the main thread, after init has set player.
            surfaceView.getHolder().addCallback(this);

            // Builds a progressive source for videoUri, prepares it, and adds this activity as
            // listener for ready, ended and error events.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(videoSource);
            player.addListener(this);

        } catch (Exception e) {
            // If sizing or player setup fails, the play icon and a toast show that playback is
            // unavailable.
            try {
                playButton.setImageResource(R.drawable.ic_videoclip_play);
                ToastUtils.create(VideoTrimActivity.this, "Play Error!", Toast.LENGTH_SHORT).show();
            } catch (Exception innerEx) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stop and release the player
            if (player != null) {
                // Releasing also detaches the listener, so no player events reach the destroyed
                // activity.
                releasePlayer();
            }
            videoUri = null;
            if (positionHandler != null) {
                positionHandler.removeMessages(0);
                // Setting the handler to null makes the ended runnable's null check skip it.
                positionHandler = null;
            }
            // Removes the temporary copy, the app-storage output and the space-free copy. Any that
            // were never set are still null.
            FileUtils2.delete(inputCopyPath);
            FileUtils2.delete(outputPath);
            FileUtils2.delete(clipPath);
            // Unregisters the surface and bar callbacks from this activity.
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
            rangeBar.setVideoTrimRangeBarListener(null);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes with the same exit animation as the cancel button.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 重新创建播放器并从头播放
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        playbackEnded = false;
    }

    /** A handle moved: the preview and the export use the new range, and the labels show it. */
    @Override
    public void onTrimRangeChanged(long startMs, long endMs) {
        trimStartMs = startMs;
        trimEndMs = endMs;
        trimTimeText.setText(TimeFormatter.formatTime(endMs - startMs));
        trimStartTimeText.setText(TimeFormatter.formatTime(startMs));
        trimEndTimeText.setText(TimeFormatter.formatTime(endMs));
        // Example: start 2000 and end 7500 give "5.5" and the label "5.5s". The preview then jumps
        // to the new start.
        String trimRangeValue = String.valueOf((endMs - startMs) / 1000.0F);
        rangeBar.setTrimTimeText(trimRangeValue.substring(0, trimRangeValue.lastIndexOf(".") + 2) + "s");
        if (player != null) {
            player.seekTo(startMs);
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            // Releases, detaches the listener and sets the field to null. Callers depend on the
            // null to skip player calls afterwards.
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

}
