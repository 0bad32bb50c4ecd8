/*
 * Keeps the scene editor's data across configuration changes: the photo and its rotated and edited
 * bitmaps in state, LiveData for the chosen scene and the cut-out bitmap, and a weak reference to
 * the activity. loadScene chooses where the shown bitmap comes from. It either pushes that bitmap
 * to the activity at once or starts a SceneLoadTask, whose callback updates the activity and
 * shares the bitmaps with CutOutEditActivity. readSceneFiles turns a scene folder into a
 * SceneResult. activityRef is read with no check on the reference itself, so it must be assigned
 * before loadScene or postActivityMessage runs.
 */
package com.dalvivia.viewmodel;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalrevik.CutOutEditActivity;
import com.google.gson.Gson;
import com.dalvivia.ScenesActivity;

import app.base.common.util.FileUtils2;
import app.base.common.state.AppState;
import app.common.base.save.CutoutInfo;
import app.scenes.callback.BitmapCallback;
import app.scenes.model.SceneConfig;
import app.scenes.model.SceneResult;
import app.scenes.model.SceneState;
import app.scenes.task.LoadListener;
import app.scenes.task.SceneLoadTask;
import core.scenes.model.SceneRequest;
import core.scenes.task.SceneSaveTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class ScenesViewModel extends AndroidViewModel {

  public MutableLiveData<SceneResult> sceneLiveData;
  public MutableLiveData<Bitmap> bitmapLiveData;
  public SceneState state;
  public WeakReference<ScenesActivity> activityRef;
  /**
   * False until the first loadScene call; after that, an existing cutout temp file takes priority
   * over the photo.
   */
  public boolean loaded;
  public boolean initialized;
  public CutoutInfo cutoutInfo;
  public String imagePath;
  public Bitmap previewBitmap;
  public boolean needsRefresh;
  public boolean iconsPending;
  public Context appContext;
  public String cutoutTempPath;
  public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
  public SceneSaveTask saveTask;
  public SceneLoadTask loadTask;
  public LoadListener loadListener;
  /** The picked photo the subject is cut out of, and the task cutting it out. */
  public final CutoutInput cutoutInput = new CutoutInput();
  public AsyncTask cutoutTask;
  /** The time in the next saved picture's name. */
  public String saveTime = sdf.format(new Date());
  /** A redraw for updateBitmap to ask (nothing sets it), and the mark of a return to the bundled scene. */
  public boolean needInvalidate, sceneReset;

  public static class CutoutInput {
    public String filePath;
  }

  public ScenesViewModel(@NonNull Application application) {
    super(application);
    appContext = application;
    state = new SceneState();
    sceneLiveData = new MutableLiveData<>();
    bitmapLiveData = new MutableLiveData<>();
    cutoutTempPath =
        appContext.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
    initialized = true;
    loaded = false;
  }

  /**
   * Hands the photo, its rotation and the edited bitmap, if any, to CutOutEditActivity's static
   * fields; editReady is true exactly when an edited bitmap exists. state.originalBitmap must
   * already be set.
   */
  public static void shareToCutOutEditor(ScenesViewModel temp) {
    CutOutEditActivity.photoBitmap = Bitmap.createBitmap(temp.state.originalBitmap);
    CutOutEditActivity.rotation = temp.state.rotation;
    if (temp.state.editedBitmap == null) {
      CutOutEditActivity.previewBitmap = null;
      CutOutEditActivity.editReady = false;
    } else {
      CutOutEditActivity.previewBitmap = Bitmap.createBitmap(temp.state.editedBitmap);
      CutOutEditActivity.editReady = true;
    }
  }

  /**
   * Drops the message silently once the activity has been collected.
   */
  public void postActivityMessage(int msg) {
    if (activityRef.get() == null) {
      return;
    }
    activityRef.get().handler.sendEmptyMessage(msg);
  }

  public void loadScene() {
    if (activityRef.get() == null) {
      return;
    }
    if (loadTask != null) loadTask.cancel(true);
    try {
      // The temp file is read only from the second call on; the first call always starts from the
      // edited bitmap or the photo.
      if (FileUtils2.isFileExists(cutoutTempPath) && loaded) {
        startLoadTask(cutoutTempPath);
      } else {
        // An edited bitmap already in memory goes straight to the activity, with no task.
        if (state.editedBitmap != null) {
          activityRef.get().updateBitmap(state.editedBitmap);
        } else {
          if (state.originalBitmap == null) {
            // First load: decode, rotate by the photo's stored rotation, and build the edited
            // bitmap from the rotated one. A failed decode returns null, the next line throws, and
            // the catch posts message 4.
            Bitmap bmp = BitmapFactory.decodeFile(state.imagePath);
            state.originalBitmap = Bitmap.createBitmap(bmp);
            state.rotation = AppState.readRotation(appContext, state.imagePath);
            state.originalBitmap = AppState.rotateBitmap(state.rotation, state.originalBitmap);
            state.editedBitmap = Bitmap.createBitmap(state.originalBitmap);
            state.width = state.originalBitmap.getWidth();
            state.height = state.originalBitmap.getHeight();
          }
          startLoadTask(state.imagePath);
        }
      }
      // Skipped if anything above throws, so a failed first load keeps the temp file out of the
      // next attempt.
      if (!loaded) {
        loaded = true;
      }
    } catch (Exception e) {
      postActivityMessage(4);
    }
  }

  public final void startLoadTask(String pathname) {
    loadTask = new SceneLoadTask(this, new BitmapCallback() {
      @Override
      public void onBitmapLoaded(Bitmap result) {
        // Ignores a result that arrives after the activity is gone or whose bitmap was recycled;
        // otherwise the shown bitmap and the editor's static fields are updated together.
        if (activityRef.get() != null && !result.isRecycled()) {
          activityRef.get().updateBitmap(result);
          ScenesViewModel.shareToCutOutEditor(ScenesViewModel.this);
        }
      }
    });
    loadTask.execute(pathname);
  }

  /**
   * request.filePath names a scene folder. Each file is classified by name, with a later match
   * replacing an earlier one, and any file not named as back or front is parsed as the layout.
   * Returns null when the folder does not exist.
   */
  public SceneResult readSceneFiles(SceneRequest request) throws IOException {
    File file = new File(request.filePath);
    if (file.exists()) {
      File[] resFiles = file.listFiles();
      Bitmap newBack = null, newFront = null;
      SceneConfig config = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      for (File resFile : resFiles) {
        String path;
        if ((path = resFile.getAbsolutePath()).contains("creative_back_")) {
          // This decode with options serves to fill options.outWidth, which
          // ScenesView.dispatchDraw divides by when scaling the layout.
          BitmapFactory.decodeFile(path, options);
          newBack = BitmapFactory.decodeFile(path);
        } else if (path.contains("creative_front_")) {
          newFront = BitmapFactory.decodeFile(path);
        } else {
          StringBuilder buffer = new StringBuilder();
          String line;

          // Turn the plain-text layout file into JSON for Gson
          BufferedReader bReader = new BufferedReader(new FileReader(resFile));
          try {
          buffer.append("{").append("\n");
          boolean line2 = false;
          // Lines with X or Y pass through with a trailing comma and newline. Any other line is
          // split on '*' into width and height, after which no more newlines are added. For X:10,
          // Y:20, 600*400 the text becomes {X:10, Y:20, Width:600, Height:400}, one entry per
          // line. A line without two '*' parts makes nextToken throw NoSuchElementException.
          do {
            line = bReader.readLine();
            if (line != null) {
              if (line.contains("X") || line.contains("Y")) {
                buffer.append(line).append(",");
              } else {
                StringTokenizer tokenizer = new StringTokenizer(line, "*");
                String width = tokenizer.nextToken();
                String height = tokenizer.nextToken();
                buffer.append("Width:").append(width).append(",")
                    .append("\n")
                    .append("Height:")
                    .append(height);
                line2 = true;
              }
              if (!line2) {
                buffer.append("\n");
              }
            } else {
              buffer.append("\n").append("}");
              // Full-width colons become ASCII colons; Gson's fromJson(String) reads leniently,
              // which accepts the unquoted names.
              String text = buffer.toString().replace('\uff1a', ':');
              Gson gson = new Gson();
              config = gson.fromJson(text, SceneConfig.class);
              break;
            }
          } while (true);
          } finally {
            bReader.close();
          }
        }
      }
      return new SceneResult(newBack, newFront, config, options, request.index);
    }
    return null;
  }
}
