/*
 * Runs the sticker panel of the image editor: it downloads sticker packs, lists them in paged
 * grids and places the chosen bitmap on the shared StickerView of the host EditImageActivity.
 * onCreate reads a sticker config (a cached copy or a fresh download) on a worker thread and
 * starts loadStickerPage. loadStickerPage walks the config entries one at a time, unzipping each
 * pack if needed and appending its files to the static addSticker list. onActivityCreated builds
 * the first two pager pages, and initStickerPanel must run after that because it binds the grid
 * adapter to page 0. initStickerPanel and resetStickerView open and close the panel and shift
 * existing stickers by opposite offsets. A broadcast receiver, gallery picks and onResume feed
 * store items, tab rebuilds and cutout results back into the same adapter and database.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.base.common.helper.GridSpacingItemDecoration;
import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerTypeAdapter2;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import app.base.common.AppUtils;
import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import shared.cutout.CutoutResult;
import shared.edit.image.module.sticker.StickerDatabaseHelper;
import shared.edit.image.module.sticker.StickerDirComparator;
import shared.edit.image.module.sticker.StickerFileComparator;
import app.base.common.util.DimenUtils;
import app.core.util.io.FileUtils;
import app.base.common.util.FileUtils2;
import app.editor.image.edit.sticker.StickerItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StirckerFragment extends BaseEditFragment {
  public View rootView;
  /**
   * Spacing in pixels between grid cells, converted once from 8dp when the class loads.
   */
  public static final int ITEM_SPACING = DimenUtils.dp2px(8.0F); // 8dp间距
  public RecyclerView typeListView;
  public LinearLayoutManager typeLayoutManager;
  public ViewPager stickerPager;// 显示贴图的页面容器

  public RotateLoading loadingView;//sticker进度条
  public TextView loadingProgressText;//sticker百分比
  public StickerTypeAdapter2 typeAdapter;
  public StickerAdapter stickerAdapter; // 自定义贴图适配器，显示每种贴图
  /**
   * Pager pages in pager order: index 0 holds recent stickers, index 1 holds the downloaded list,
   * and any later index holds one downloaded tab. Every page is a RelativeLayout whose child 0 is
   * the RecyclerView and child 1 is an ImageView, and the getChildAt(0) and getChildAt(1) calls
   * throughout depend on that order.
   */
  public ArrayList<RelativeLayout> pageLayouts = new ArrayList<>();
  public LinearLayout addStickerTip;// 添加贴图提示
  /**
   * Static, so it is shared by all instances. It lets onActivityCreated add layout rules and item
   * decorations only while it is true, and onDestroy sets it back.
   */
  public static boolean sIsInit = true;// 是否第一次初始化
  public StickerView stickerView;// 用来显示贴图
  /**
   * Holds the last bitmap that decodeStickerBitmap decoded successfully. resetStickerView recycles
   * it when no stickers remain.
   */
  public Bitmap previewBitmap;
  /**
   * Decode options built in initStickerPanel. Only the asset branch of decodeStickerBitmap reads
   * them.
   */
  public BitmapFactory.Options options;
  public Paint paint;
  public InputStream inputStream;
  public AssetManager assetManager;
  public EditImageActivity activity;
  /**
   * Static list of recent sticker paths in the order the database cursor returns them, with any
   * new path appended last. Callers reverse a copy of it so the newest entry is shown first.
   */
  public static ArrayList<String> recentStickerPaths = new ArrayList<>();
  /**
   * Static backing list for page 1. Downloaded pack files are appended at its end and a chosen
   * store item is put at index 0. onCreate clears it, so each new fragment starts empty.
   */
  public static ArrayList<String> addSticker = new ArrayList<>();
  /**
   * stickerUrls and stickerNames are filled in step, one entry per config item, so the same index
   * gives a pack's download URL and its folder name.
   */
  public ArrayList<String> stickerUrls = new ArrayList<String>();
  public ArrayList<String> stickerNames = new ArrayList<String>();
  public ArrayList<String> stickerIds = new ArrayList<String>();
  /**
   * Index of the pack that loadStickerPage will fetch next. Each finished pack advances it by one
   * until it reaches the last URL.
   */
  public int loadIndex = 0;
  public ImageView stickerStoreButton;
  public String configUrl;
  public String configFilePath;
  public String stickerRootPath;
  /**
   * Set by initStickerPanel just before it sends update_sticker_tab, so that the tab rebuild opens
   * page 1 and not the last tab.
   */
  public boolean isReset;
  /**
   * True once a store item has been put at the front of addSticker, so the next store pick
   * replaces that entry and does not stack a second one.
   */
  public boolean hasAdd = false;
  /**
   * Gallery image handed to the cutout screen. onResume adds it as a sticker when no cutout file
   * comes back.
   */
  public String lastBitmapPath;
  //监听广播：click_sticker_store_item添加商店贴图、update_sticker_tab更新贴图类型
  public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        // Store pick example: with addSticker [x, y], a first pick s1 gives [s1, x, y]. A second
        // pick s2 first removes s1 and then gives [s2, x, y]. Any failure on this path is
        // swallowed.
        if (action.equals("click_sticker_store_item")) {
          try {
            if (hasAdd) {
              addSticker.remove(0);
            }
            ArrayList<String> arrayList = new ArrayList<>();
            String stickerPath = intent.getStringExtra("sticker_store_item_path");
            arrayList.add(stickerPath);
            for (int i = 0; i < addSticker.size(); i++) {
              arrayList.add(addSticker.get(i));
            }
            addSticker.clear();
            addSticker.addAll(arrayList);
            // Shows the updated list at once and marks the new item at index 0 as selected.
            stickerAdapter.setStickers(addSticker);
            stickerAdapter.selectedPosition = 0;
            stickerAdapter.notifyDataSetChanged();
            // Places the chosen store sticker on the canvas straight away and shows the commit
            // button.
            addSticker(stickerPath, false);
            hasAdd = true;
          } catch (Exception e) {
          }
        } else if (action.equals("update_sticker_tab")) {
          ArrayList<String> tabs = new ArrayList<>();
          // The tab file lists the names of the downloaded sticker folders, separated by commas.
          // An empty file falls through to the two-page layout below.
          String tabListStr =
              FileUtils.readString(new File(getActivity().getExternalFilesDir(null) + File.separator + "sticker_tab.txt"));
          if (!TextUtils.isEmpty(tabListStr)) {
            try {
              // Drops the last character before splitting, so text such as "cats,dogs," becomes
              // the tabs cats and dogs.
              tabListStr = tabListStr.substring(0, tabListStr.length() - 1);
              String[] arrayStr = tabListStr.split(",");
              for (int i = 0; i < arrayStr.length; i++) {
                tabs.add(arrayStr[i]);
              }
              // 按类型创建页面布局
              if (tabs.size() > 0) {
                ArrayList<String> arr = new ArrayList<>();
                for (int j = 0; j < tabs.size(); j++) {
                  // Each tab name is a folder under PhotoEditor/Sticker in the app's external
                  // files dir. Its files are sorted by name so that the icon pick below is
                  // repeatable.
                  List<File> stickerFiles = FileUtils2.listFiles(getActivity().getExternalFilesDir(null) + File.separator + "PhotoEditor" + File.separator + "Sticker" + File.separator + tabs.get(j),
                      new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                          return f1.getName().compareTo(f2.getName());
                        }
                      });
                  try {
                    // The tab icon is the twelfth file when the folder has at least twelve, and
                    // the first file otherwise. An empty folder makes get(0) throw, which aborts
                    // the whole rebuild in the outer catch.
                    arr.add(stickerFiles.get(11).getAbsolutePath());
                  } catch (Exception e) {
                    arr.add(stickerFiles.get(0).getAbsolutePath());
                  }
                }
                typeAdapter.setSources(arr);
                pageLayouts.clear();
                // Two fixed pages (recent and downloaded) come before one page per tab, so three
                // tabs give five pages.
                for (int i = 0; i < tabs.size() + 2; i++) {
                  RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                  relativeLayout.setLayoutParams(
                      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                  RecyclerView recyclerView = new RecyclerView(getActivity());
                  recyclerView.setLayoutParams(
                      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                  recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                  recyclerView.setHorizontalScrollBarEnabled(false);
                  ImageView addImage = new ImageView(getActivity());
                  addImage.setLayoutParams(
                      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                  addImage.setPadding(DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F), DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F));
                  addImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                  addImage.setBackgroundResource(R.color.top_and_bottom_bar_color);

                  if (i == 0) {
                    addImage.setImageResource(0);
                    addImage.setVisibility(View.GONE);
                  } else if (i == 1) {
                    addImage.setImageResource(0);
                    addImage.setVisibility(View.GONE);
                  } else {
                    addImage.setImageResource(0);
                    addImage.setVisibility(View.GONE);
                  }
                  relativeLayout.addView(recyclerView);
                  relativeLayout.addView(addImage);
                  pageLayouts.add(relativeLayout);
                }

                // The casts below succeed only because addView has already run. RelativeLayout
                // swaps the plain ViewGroup params for its own type when a child is added.
                for (int i = 0; i < tabs.size() + 2; i++) {
                  RecyclerView mRecyclerView = (RecyclerView) (pageLayouts.get(i)
                      .getChildAt(0));
                  RelativeLayout.LayoutParams layoutParams =
                      (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                  layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                  mRecyclerView.setLayoutParams(layoutParams);
                  // Five-column spacing that matches the five-span grid manager attached when a
                  // page is selected.
                  mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, ITEM_SPACING, false));
                }

                // A new adapter is needed because pageLayouts was rebuilt. The old adapter would
                // still report the previous page count.
                stickerPager.setAdapter(new ViewPagerAdapter());
                stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                  @Override
                  public void onPageScrolled(int i, float v, int i1) {
                  }

                  @Override
                  public void onPageSelected(int position) {
                    // The single stickerAdapter moves to the grid of whichever page is selected,
                    // so only the visible page shows stickers. The type strip scrolls to and
                    // highlights the same index.
                    try {
                      pageLayouts.get(position).getChildAt(1).performClick();
                      // 添加
                      RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(position)
                          .getChildAt(0));
                      RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
                      clickRecyclerView.setLayoutManager(layoutManager);
                      clickRecyclerView.setAdapter(stickerAdapter);
                      typeListView.scrollToPosition(position);
                      typeAdapter.selectType(position);
                    } catch (Exception e) {
                    }
                  }

                  @Override
                  public void onPageScrollStateChanged(int i) {
                  }
                });

                // By default the pager opens on the last tab page. For example, three tabs give
                // item 4. A reset from initStickerPanel opens page 1 instead.
                int item = tabs.size() + 1;
                if (isReset) {
                  isReset = false;
                  item = 1;
                }
                // setCurrentItem may not call onPageSelected when the index does not change, so
                // the same binding is repeated by hand below.
                stickerPager.setCurrentItem(item);
                // 添加
                pageLayouts.get(item).getChildAt(1).performClick();
                RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(item)
                    .getChildAt(0));
                RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
                clickRecyclerView.setLayoutManager(layoutManager);
                clickRecyclerView.setAdapter(stickerAdapter);
                typeListView.scrollToPosition(item);
                typeAdapter.selectType(item);
              }
            } catch (Exception e) {
            }
          } else {
            // With no tab file, the two fixed pages are rebuilt with an empty type strip and page
            // 1 is opened.
            try {
              ArrayList<String> arr = new ArrayList<>();
              typeAdapter.setSources(arr);
              pageLayouts.clear();
              for (int i = 0; i < 2; i++) {
                RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                relativeLayout.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RecyclerView recyclerView = new RecyclerView(getActivity());
                recyclerView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setHorizontalScrollBarEnabled(false);
                ImageView addImage = new ImageView(getActivity());
                addImage.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addImage.setPadding(DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F), DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F));
                addImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addImage.setBackgroundResource(R.color.top_and_bottom_bar_color);
                if (i == 0) {
                  addImage.setImageResource(0);
                  addImage.setVisibility(View.GONE);
                } else if (i == 1) {
                  addImage.setImageResource(0);
                  addImage.setVisibility(View.GONE);
                }
                relativeLayout.addView(recyclerView);
                relativeLayout.addView(addImage);
                pageLayouts.add(relativeLayout);
              }
              for (int i = 0; i < 2; i++) {
                RecyclerView mRecyclerView = (RecyclerView) (pageLayouts.get(i)
                    .getChildAt(0));
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRecyclerView.setLayoutParams(layoutParams);
                mRecyclerView.addItemDecoration(
                    new GridSpacingItemDecoration(5, ITEM_SPACING, false));
              }

              // This rebuild uses the same listener and grid binding as the tab case, limited to
              // the two fixed pages.
              stickerPager.setAdapter(new ViewPagerAdapter());
              stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                  try {
                    pageLayouts.get(position).getChildAt(1).performClick();
                    // 添加
                    RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(position)
                        .getChildAt(0));
                    RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
                    clickRecyclerView.setLayoutManager(layoutManager);
                    clickRecyclerView.setAdapter(stickerAdapter);
                    typeListView.scrollToPosition(position);
                    typeAdapter.selectType(position);
                  } catch (Exception e) {
                  }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
              });
              stickerPager.setCurrentItem(1);
              // 添加
              pageLayouts.get(1).getChildAt(1).performClick();
              RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(1)
                  .getChildAt(0));
              RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
              clickRecyclerView.setLayoutManager(layoutManager);
              clickRecyclerView.setAdapter(stickerAdapter);
              typeListView.scrollToPosition(1);
              typeAdapter.selectType(1);
            } catch (Exception ignored) {
            }
          }
        }
      }
    }
  };

  // Hàm dùng để reset view Sticker
  public void resetStickerView() {
    // Mode 0 makes showStickerTab return before it touches the pager or the adapter. The bottom
    // gallery returns to its first item and the edit title and button bar are hidden.
    activity.currentMode = 0;
    activity.bottomGallery.setCurrentItem(0);
    activity.bottomBtnLayout.setVisibility(View.GONE);
    activity.currentEditName.setText("");
    // Reset Sticker Panel
    if (typeAdapter != null) {
      // Clears the tab and grid selection so the panel opens clean the next time.
      typeAdapter.selectedIndex = 0;  // Reset tab nào đang được chọn
      typeAdapter.notifyDataSetChanged();
    }
    if (stickerAdapter != null) {
      stickerAdapter.selectedPosition = -1;  // Reset sticker đang được chọn
      stickerAdapter.notifyDataSetChanged();
    }
    activity.commitButton.setVisibility(View.GONE);
    // Hiện 2 view này nếu như nó có nội dung
    try {
      if (activity.overlayLayout.getChildCount() > 0) {
        activity.overlayLayout.setVisibility(View.VISIBLE);
      }
      if (activity.extraOverlayLayout.getChildCount() > 0) {
        activity.extraOverlayLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception ignored) {
    }
    // Resize lại stickerView
    try {
      // Undoes the bounds change and shift that initStickerPanel applied: bounds grow by 4dp and
      // each item moves 5dp left and 75dp down. The two methods must be called in pairs, or
      // stickers drift by these amounts each time.
      LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
      if (bank.size() > 0) {
        // nếu có sticker
        for (Integer id : bank.keySet()) {
          StickerItem item = bank.get(id);
          item.adjustBounds(DimenUtils.dp2px(4.0F), DimenUtils.dp2px(4.0F), false);
          item.translate(-DimenUtils.dp2px(5.0F), DimenUtils.dp2px(75.0F));
        }
        stickerView.requestLayout();
        stickerView.invalidate();
        // The bottom gallery shrinks from the panel height of 190dp back to 70dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DimenUtils.dp2px(70.0F);
        activity.bottomGallery.setLayoutParams(params);
      } else {
        // nếu không có sticker nào thì destroy
        if (stickerView != null) {
          // No sticker is left, so the view is cleared and hidden and the cached preview bitmap is
          // freed.
          stickerView.clear();
          stickerView.setVisibility(View.GONE);
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
          previewBitmap.recycle();
          previewBitmap = null;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DimenUtils.dp2px(70.0F);
        activity.bottomGallery.setLayoutParams(params);
      }
    } catch (Exception ignored) {
      // The gallery is restored to 70dp even when the sticker handling above threw.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
      params.width = LinearLayout.LayoutParams.MATCH_PARENT;
      params.height = DimenUtils.dp2px(70.0F);
      activity.bottomGallery.setLayoutParams(params);
    }
  }


  /**
   * Serves the prebuilt views in pageLayouts instead of inflating them, so the page count always
   * follows that list.
   */
  public class ViewPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return pageLayouts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      // Each page key is the view itself, so matching by identity is enough.
      return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // The prebuilt page is attached to the pager. An index outside pageLayouts is caught and
      // yields null.
      try {
        RelativeLayout relativeLayout = pageLayouts.get(position);
        container.addView(relativeLayout);
        return relativeLayout;
      } catch (Exception ignored) {
        return null;
      }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      try {
        // Detaches the view without discarding it, so the same RelativeLayout can be attached
        // again later.
        container.removeView((View) object);
      } catch (Exception ignored) {
      }
    }

  }

  /**
   * Adds the files of pack number index to addSticker and then moves on to the next pack by
   * recursion, using loadIndex. A folder already on disk is listed directly. Otherwise the zip is
   * downloaded, unpacked and listed. An error on either path still advances to the next pack, so
   * one bad pack does not stop the rest.
   */
  public final void loadStickerPage(int index) {
    // The folder name comes from the config file name, so the pack "cats" is looked for in
    // Sticker/cats.
    String stickerDirPath = stickerRootPath + File.separator + stickerNames.get(index);
    if (FileUtils2.isFileExists(stickerDirPath)) {
      List<File> stickerFiles = FileUtils2.listFiles(stickerDirPath,
          new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
              return f1.getName().compareTo(f2.getName());
            }
          });
      // The list is changed and the adapter refreshed on the UI thread, because this branch can
      // run on the worker thread started in onCreate.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          for (File stickerFile : stickerFiles) {
            addSticker.add(stickerFile.getAbsolutePath());
          }
          // The grid is refreshed only while page 1, the downloaded list, is shown. Other pages
          // keep their own content.
          if (stickerPager != null && stickerPager.getCurrentItem() == 1) {
            if (stickerAdapter != null) {
              stickerAdapter.setStickers(addSticker);
              stickerAdapter.notifyDataSetChanged();
            }
          }

          // The spinner stops once more than 20 paths are loaded. For example, 21 paths stop it
          // and 20 do not.
          if (addSticker.size() > 20) {
            if (loadingView != null) {
              loadingView.stop();
            }
          }

        }
      });
      // Advances loadIndex before recursing, so the last URL index ends the chain.
      if (loadIndex < stickerUrls.size() - 1) {
        loadStickerPage(++loadIndex);
      }

    } else {
      String configUrl = stickerUrls.get(index);
      if (!TextUtils.isEmpty(configUrl)) {
        GetRequest<File> request = new GetRequest<>(configUrl);
        // The zip is saved as <name>.zip in the temp folder of the external files dir, then
        // unpacked into stickerRootPath so that it creates the folder the existing-folder branch
        // looks for.
        request
            .execute(new FileCallback(getActivity().getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "temp", stickerNames.get(index) + ".zip") {
              @Override
              public void onSuccess(Response<File> response) {
                String tempStickerDirPath = stickerRootPath + File.separator + stickerNames.get(index);
                try {
                  AppUtils.unzip(
                      response.body().getAbsolutePath(),
                      stickerRootPath);
                  // The zip is removed after unpacking. Later runs find the folder and skip the
                  // download.
                  File file = response.body();
                  if (file != null && file.exists()) {
                    file.delete();
                  }
                  List<File> stickerFiles = FileUtils2.listFiles(tempStickerDirPath,
                      new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                          return f1.getName().compareTo(f2.getName());
                        }
                      });
                  for (File stickerFile : stickerFiles) {
                    addSticker.add(stickerFile.getAbsolutePath());
                  }
                  getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (stickerPager != null && stickerPager.getCurrentItem() == 1) {
                        if (stickerAdapter != null) {
                          stickerAdapter.setStickers(addSticker);
                          stickerAdapter.notifyDataSetChanged();
                        }
                      }

                      if (addSticker.size() > 20) {
                        if (loadingView != null) {
                          loadingView.stop();
                        }
                      }

                    }
                  });
                  if (loadIndex < stickerUrls.size() - 1) {
                    loadStickerPage(++loadIndex);
                  }
                } catch (Exception e) {
                  // An unzip or listing failure still moves on to the next pack.
                  if (loadIndex < stickerUrls.size() - 1) {
                    loadStickerPage(++loadIndex);
                  }
                }
              }

              @Override
              public void onError(Response<File> response) {
                super.onError(response);
                // Cancels requests tagged with this index, removes any partial file and goes on to
                // the next pack only while the fragment is still attached.
                OkGo.getInstance().cancelTag(index);
                File file = response.body();
                if (file != null && file.exists()) {
                  file.delete();
                }
                if (getActivity() != null && loadIndex < stickerUrls.size() - 1) {
                  loadStickerPage(++loadIndex);
                }
              }

              @Override
              public void downloadProgress(Progress progress) {
              }
            });
      }
    }
  }

  /**
   * Returns null when decoding throws or runs out of memory, and addSticker treats that as nothing
   * to add.
   */
  public final Bitmap decodeStickerBitmap(String imagePath) {
    Bitmap bitmap = null;
    try {
      // Reads from bundled assets only when the adapter uses local sources without the add item.
      // Every other case decodes from a file path through AppState.
      boolean isAsset = stickerAdapter.useLocalSource && !stickerAdapter.hasAddItem;
      if (isAsset) {
        assetManager = getResources().getAssets();
        inputStream = assetManager.open(imagePath);
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
      } else {
        //从SDcard中读取
        bitmap = AppState.decodeBitmap(getActivity(), imagePath);
      }
    } catch (Exception | OutOfMemoryError ignored) {
    }
    // previewBitmap changes only on success, so a failed decode keeps the earlier bitmap.
    if (bitmap != null) {
      previewBitmap = bitmap;
    }
    return bitmap;
  }

  // Hàm cập nhật view Sticker
  public void initStickerPanel() {
    // Opens the sticker panel. It needs rootView from onCreateView and the pages built in
    // onActivityCreated, because page 0 is read below. Each failure is swallowed, so a partial
    // setup leaves the panel as far as it got.
    try {
      activity.currentMode = 1;
      if (activity != null) {
        options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory of
        // asset decodes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The bottom gallery grows to 190dp to fit the tab strip and grid. resetStickerView
        // shrinks it back to 70dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DimenUtils.dp2px(190.0F);
        activity.bottomGallery.setLayoutParams(params);
        // Stickers are drawn on the activity's StickerView, so bitmaps placed here stay on the
        // host screen after the panel closes.
        stickerView = activity.stickerPanel;
        // Quản lý trượt qua bên trái/phải
        stickerPager = rootView.findViewById(R.id.sticker_pager);
        // 贴图类型标签初始设置
        typeListView = rootView.findViewById(R.id.stickers_type_list);
        typeLayoutManager = new LinearLayoutManager(getContext());
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeListView.setLayoutManager(typeLayoutManager);
        typeAdapter = new StickerTypeAdapter2(StirckerFragment.this);
        typeListView.setAdapter(typeAdapter); // 适配
        stickerAdapter = new StickerAdapter(StirckerFragment.this);

        // The grid adapter is bound to page 0 before the pager adapter is set, so the recent page
        // has content on first show.
        RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(0)
            .getChildAt(0));
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        clickRecyclerView.setLayoutManager(layoutManager);
        clickRecyclerView.setAdapter(stickerAdapter);

        // Keeping two pages each side alive keeps the fixed pages attached during short swipes.
        stickerPager.setOffscreenPageLimit(2);
        stickerPager.setCurrentItem(0);
        stickerPager.setAdapter(new ViewPagerAdapter());
        stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int i, float v, int i1) {
          }

          @Override
          public void onPageSelected(int position) {
            try {
              pageLayouts.get(position).getChildAt(1).performClick();
              RecyclerView clickRecyclerView = (RecyclerView) (pageLayouts.get(position)
                  .getChildAt(0));
              RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
              clickRecyclerView.setLayoutManager(layoutManager);
              clickRecyclerView.setAdapter(stickerAdapter);
              typeListView.scrollToPosition(position);
              typeAdapter.selectType(position);
            } catch (Exception e) {

            }
          }

          @Override
          public void onPageScrollStateChanged(int i) {
          }
        });
      } else {
        if (getActivity() != null) {
          try {
            ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
          } catch (Exception ignored) {
          }
        }
      }
      if (stickerView != null) {
        stickerView.setVisibility(View.VISIBLE);
      }
      activity.commitButton.setVisibility(View.GONE);
      activity.compareView.setVisibility(View.GONE);
      if (typeAdapter != null) {
        typeAdapter.selectedIndex = 0;
        typeAdapter.notifyDataSetChanged();
      }
      // Selects page 1 and fills the adapter with the downloaded list. This depends on currentMode
      // having been set to 1 above.
      showStickerTab("", 1);
      // 读取已下载的贴图类型
      String tabListStr2 = FileUtils.readString(new File(getActivity().getExternalFilesDir(null) + File.separator + "sticker_tab.txt"));

      // If a tab file exists, the pages are rebuilt through the broadcast receiver, and isReset
      // makes that rebuild open page 1.
      if (!TextUtils.isEmpty(tabListStr2)) {
        // 更新类型
        isReset = true;
        getActivity().sendBroadcast(new Intent("update_sticker_tab").setPackage(getActivity().getPackageName()));
      }
      // Show loadingview nếu như chưa tải hết Sticker
      if (addSticker.size() < 20) {
        // The spinner runs while fewer than 20 downloaded stickers are listed. loadStickerPage
        // stops it as the list grows.
        if (loadingView != null) {
          loadingView.start();
        }
      } else {
        if (loadingView != null) {
          loadingView.stop();
        }
      }

    } catch (Exception ignored) {
    }
    // Hiện sticker nếu đang có, nếu không có thì thôi nha
    try {
      // Existing stickers shrink by 4dp and shift 5dp right and 75dp up to fit the taller bottom
      // panel. resetStickerView reverses exactly this.
      LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
      if (bank.size() > 0) {
        for (Integer id : bank.keySet()) {
          StickerItem item = bank.get(id);
          item.adjustBounds(-DimenUtils.dp2px(4.0F), -DimenUtils.dp2px(4.0F), false);
          item.translate(+DimenUtils.dp2px(5.0F), -DimenUtils.dp2px(75.0F));
        }
        stickerView.requestLayout();
        stickerView.invalidate();
        // The commit button appears only when stickers are already on the canvas.
        activity.commitButton.setVisibility(View.VISIBLE);
      }
    } catch (Exception ignored) {
    }
    // Ẩn 2 view này đi nếu như nó có nội dung
    try {
      // Hides overlay layers that have content so they do not cover the stickers being edited.
      // resetStickerView shows them again.
      if (activity.overlayLayout.getChildCount() > 0) {
        activity.overlayLayout.setVisibility(View.GONE);
      }
      if (activity.extraOverlayLayout.getChildCount() > 0) {
        activity.extraOverlayLayout.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * With isAdd true, opens the system image picker under request code 272, which onActivityResult
   * matches. Otherwise it decodes the path and adds it to the canvas, sized against the main
   * image's bitmap rectangle.
   */
  public void addSticker(String sticker, boolean isAdd) {
    try {
      if (isAdd) {
        Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 272);
        getActivity().overridePendingTransition(R.anim.activity_in, 0);
      } else {
        if (stickerView != null) {
          Bitmap bitmap = decodeStickerBitmap(sticker);
          if (bitmap == null) {
            return;
          }
          stickerView.addBitmap(bitmap, activity.mainImage.getBitmapRect().width(),
              activity.mainImage.getBitmapRect().height());
        }
        if (activity.commitButton != null) {
          activity.commitButton.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Fills the shared adapter for the selected page. Position 0 loads recent stickers from the
   * database, position 1 copies addSticker, and any other position lists the files in the
   * themeFile folder. The prompt part always runs, but the pager and adapter are updated only
   * while currentMode is 1.
   */
  public void showStickerTab(String themeFile, int position) {
    if (position == 0) {
      // 表示第一次进入需要提示
      Cursor cursor = StickerDatabaseHelper.getInstance(getActivity()).getReadableDatabase().query(
          "sticker_table", null,
          null, null, null, null, null, null);
      // Both branches hide the tip. The first visit with an empty table also shows a one-time
      // toast and records that it was shown.
      if (cursor != null && cursor.getCount() > 0) {
        addStickerTip.setVisibility(View.GONE);
      } else {
        addStickerTip.setVisibility(View.GONE);
        boolean isFirstTime =
            PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sticker_first_show", true);
        if (isFirstTime) {
          ToastUtils.makeText(getActivity(), R.string.add_sticker_tips_2, Toast.LENGTH_LONG)
              .show();
          PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
              .putBoolean("sticker_first_show", false).apply();
        }
      }
      cursor.close();
    } else {
      addStickerTip.setVisibility(View.GONE);
    }
    if (activity != null && activity.currentMode != 1) {
      return;
    }
    if (stickerPager != null) {
      stickerPager.setCurrentItem(position);
    }
    if (stickerAdapter != null) {
      // The path list is rebuilt from scratch on every call, so paths from the previous page never
      // remain.
      stickerAdapter.stickerPaths.clear();
      if (position == 0) {// 表示最近
        // Recent mode sets both flags true, so decodeStickerBitmap reads these paths from files,
        // not from assets.
        stickerAdapter.useLocalSource = true;
        stickerAdapter.hasAddItem = true;
        SQLiteDatabase writableDatabase = StickerDatabaseHelper.getInstance(stickerAdapter.fragment.getActivity()).getReadableDatabase();
        Cursor cursor = writableDatabase.query(
            "sticker_table", null,
            null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
          // The empty string takes slot 0 as a placeholder ahead of the real paths. An empty table
          // leaves only that slot.
          stickerAdapter.stickerPaths.add("");
          recentStickerPaths.clear();
          while (cursor.moveToNext()) {
            String filePath = cursor.getString(
                cursor.getColumnIndexOrThrow("sticker_path_name"));
            // 检验当前的文件是否已经被删除了
            if (filePath != null) {
              // Rows whose file has disappeared are deleted from the table while it is read, so
              // missing images are removed over time.
              if (AppUtils.fileExists(stickerAdapter.fragment.getActivity(), filePath)) {
                recentStickerPaths.add(filePath);
              } else {
                writableDatabase.delete(
                    "sticker_table",
                    " sticker_path_name = ? ",
                    new String[]{filePath});
              }
            }
          }
          cursor.close();
          ArrayList<String> list = new ArrayList<>();
          list.addAll(recentStickerPaths);
          // Reversed so the newest recent sticker appears right after the placeholder.
          Collections.reverse(list);
          for (String s : list) {
            stickerAdapter.stickerPaths.add(s);
          }
        } else {
          if (cursor != null) {
            cursor.close();
          }
          stickerAdapter.stickerPaths.add("");
        }
      } else if (position == 1) {
        stickerAdapter.useLocalSource = false;
        stickerAdapter.hasAddItem = false;
        // 避免出现空指针异常
        try {
          for (int i = 0; i < addSticker.size(); i++) {
            stickerAdapter.stickerPaths.add(addSticker.get(i));
          }
        } catch (Exception ignored) {
        }
      } else {
        stickerAdapter.useLocalSource = false;
        stickerAdapter.hasAddItem = false;
        // 避免出现空指针异常
        try {
          // Files are sorted with StickerFileComparator and the final list is reversed. If listing
          // or sorting throws, for example when listFiles returns null for a missing folder, the
          // FileUtils2 listing with StickerDirComparator is used instead.
          File[] stickerFiles = new File(themeFile).listFiles();
          Collections.sort(Arrays.asList(stickerFiles), new StickerFileComparator(stickerAdapter));
          for (File stickerFile : stickerFiles) {
            stickerAdapter.stickerPaths.add(stickerFile.getAbsolutePath());
          }
          Collections.reverse(stickerAdapter.stickerPaths);
        } catch (Exception ignored) {
          List<File> stickerFiles = FileUtils2.listFiles(themeFile,
              new StickerDirComparator(stickerAdapter));
          for (File stickerFile : stickerFiles) {
            stickerAdapter.stickerPaths.add(stickerFile.getAbsolutePath());
          }
        }
      }
      stickerAdapter.notifyDataSetChanged();
      // The selection is cleared after the reload so no stale index points into the new list.
      stickerAdapter.selectedPosition = -1;
      stickerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Builds the two fixed pages into pageLayouts and wires the store button. This must run before
   * initStickerPanel reads page 0. On failure it tries to reset the panel and shows an error
   * toast.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    try {
      super.onActivityCreated(savedInstanceState);
      loadingView = rootView.findViewById(R.id.loading_thumb);
      loadingProgressText = rootView.findViewById(R.id.loading_thumb_progress);
      // 添加贴图提示
      addStickerTip = rootView.findViewById(R.id.add_custom_sticker_tip);
      // Half of 70dp, which places the tip 35dp above the bottom.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addStickerTip.getLayoutParams();
      params.bottomMargin = DimenUtils.dp2px(70.0F) / 2; // Khoảng cách với bottom là 35dp
      addStickerTip.setLayoutParams(params);
      stickerStoreButton = rootView.findViewById(R.id.sticker_store);
      //初始化类型布局
      for (int i = 0; i < 2; i++) {
        // Page 0 (recent) and page 1 (downloaded) are created here. Tab pages are added later by
        // the update_sticker_tab handler.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        ImageView addImage = new ImageView(getActivity());
        addImage.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addImage.setPadding(DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F), DimenUtils.dp2px(15.0F), DimenUtils.dp2px(10.0F));
        addImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addImage.setBackgroundResource(R.color.top_and_bottom_bar_color);
        if (i == 0) {
          addImage.setImageResource(0);
          addImage.setVisibility(View.GONE);
        } else if (i == 1) {
          addImage.setImageResource(0);
          addImage.setVisibility(View.GONE);
        } else {
          addImage.setImageResource(0);
        }
        relativeLayout.addView(recyclerView);
        relativeLayout.addView(addImage);
        pageLayouts.add(relativeLayout);
      }

      // Runs only while the static flag is set. A second instance created before onDestroy gets
      // its pages without these rules and decorations.
      if (sIsInit) {// 防止重新计算位置
        sIsInit = false;
        for (int i = 0; i < 2; i++) {
          // Page 0 gets its layout rules twice through the fall-through below. Both pages end up
          // top-aligned, centred and decorated once.
          if (i == 0) {
            RecyclerView mRecyclerView = (RecyclerView) (pageLayouts.get(i)
                .getChildAt(0));
            RelativeLayout.LayoutParams layoutParams2 =
                (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRecyclerView.setLayoutParams(layoutParams2);
          } else if (i != 1) {
            continue;
          }
          RecyclerView mRecyclerView = (RecyclerView) (pageLayouts.get(i)
              .getChildAt(0));
          RelativeLayout.LayoutParams layoutParams2 =
              (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
          layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
          mRecyclerView.setLayoutParams(layoutParams2);
          mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, ITEM_SPACING, false));
        }
      }


      // Opens the store screen. Items picked there come back as the click_sticker_store_item
      // broadcast.
      stickerStoreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), StickerStoreActivity.class);
          getActivity().startActivity(intent);
          getActivity().overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);
        }
      });
    } catch (Exception | OutOfMemoryError ignored) {
      try {
        resetStickerView();
        ToastUtils.createToast(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT)
            .show();
      } catch (Exception ignored2) {
      }
    }
  }


  /**
   * Handles the gallery pick from addSticker. It resolves the file path, rejects files that are
   * empty or too large, and sends a decoded copy to the cutout screen. The picked path is kept so
   * that onResume can use it later.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 272) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          try {
            Uri selectedImage = data.getData();
            // The file path is read from the DATA column of the media provider for the returned
            // URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            if (activity != null) {
              cursor = activity.getApplicationContext().getContentResolver().query(
                  selectedImage, filePathColumn, null, null, null);
            } else {
              cursor = getActivity().getApplicationContext().getContentResolver().query(
                  selectedImage, filePathColumn, null, null, null);
            }
            if (cursor != null) {
              cursor.moveToFirst();
              int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
              String picturePath = cursor.getString(columnIndex);
              cursor.close();
              long actualSize = FileUtils2.getFileLength(picturePath);
              // Accepts files larger than 0 bytes and smaller than 100 MiB (104,857,600 bytes). A
              // length of 0 or less also takes the too-large toast.
              if (actualSize > 0 && actualSize < 100 * 1024 * 1024) {
                // Kept so that onResume can add the picked image itself when the cutout screen
                // returns no result file.
                lastBitmapPath = picturePath;
                Bitmap copyBitmap = AppState.decodeBitmap(getActivity(), picturePath);
                int degree = AppState.readRotation(getActivity(), picturePath);
                // The cutout screen reads its input from static fields, so both copies and the
                // rotation are set before it starts.
                CutOutEditActivity.photoBitmap = Bitmap.createBitmap(copyBitmap);
                CutOutEditActivity.previewBitmap = Bitmap.createBitmap(copyBitmap);
                CutOutEditActivity.rotation = degree;
                startActivity(new Intent(getActivity(), CutOutEditActivity.class));
                getActivity().overridePendingTransition(R.anim.activity_in, 0);
                // Records that the cutout screen was opened from this panel.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean("is_enter_from_sticker", true).apply();
              } else {
                ToastUtils.createToast(getActivity(), "Image too large", 1).show();
              }
            }
          } catch (Exception | OutOfMemoryError ignored) {
          }
        }
      }
    }
  }

  /**
   * Resolves the host activity and paths, starts config loading on a worker thread when the
   * network is available, and registers the broadcast receiver. onDestroy undoes the registration.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast assumes that the fragment is hosted by EditImageActivity.
    activity = (EditImageActivity) getActivity();
    // Root folder that sticker packs are unpacked into and looked up in.
    stickerRootPath = getActivity().getExternalFilesDir(null) + File.separator + "PhotoEditor" + File.separator + "Sticker";
    try {
      configUrl = "https://cdn.example/cutbg_res_cfg.txt";
      configFilePath = getActivity().getExternalFilesDir(null) + File.separator + "cutbg_res_cfg.txt";
      // The static list is emptied so that loadStickerPage refills it from scratch for this
      // instance.
      addSticker.clear();
      if (AppState.isNetworkAvailable(getActivity())) {
        // The cached config is used while it is newer than 15 days (1,296,000 seconds) since
        // read_config_time. A missing timestamp counts as 0, so the first run always downloads.
        new Thread(new Runnable() {
          @Override
          public void run() {
            // 配置文件存在且未超过15天时读取本地配置
            if (FileUtils2.isFileExists(configFilePath)
                && (System.currentTimeMillis()
                - PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("read_config_time", 0)) / 1000
                < 15 * 24 * 60 * 60) {
              String cfgStr = FileUtils.readString(new File(configFilePath));
              // 表示已经下载下来配置文件
              if (cfgStr != null) {
                try {
                  stickerNames.clear();
                  stickerUrls.clear();
                  stickerIds.clear();
                  JSONObject jsonObject = new JSONObject(cfgStr);
                  JSONArray stickerJsonArray = jsonObject.getJSONArray("sticker");

                  for (int i = 0; i < stickerJsonArray.length(); i++) {
                    JSONObject object = stickerJsonArray.getJSONObject(i);
                    // Entry i is an object keyed by the string of i + 1, so the first entry is
                    // read under "1" and the second under "2".
                    String stickerUrl = object.getString(String.valueOf(i + 1));
                    // The pack name is the text between the last slash and the last dot, so a path
                    // ending in /cats.zip gives "cats".
                    int startIndex = stickerUrl.lastIndexOf("/");
                    int lastIndex = stickerUrl.lastIndexOf(".");
                    //获取文件名称
                    String stickerName = stickerUrl.substring(startIndex + 1, lastIndex);
                    stickerNames.add(stickerName);
                    stickerUrls.add(stickerUrl);
                  }
                  // Starts the chain at loadIndex, which then walks through every URL just
                  // collected.
                  loadStickerPage(loadIndex);

                } catch (Exception e) {
                }
              }
            } else {
              String configUrl1 = configUrl;
              GetRequest<String> request = new GetRequest<>(configUrl1);
              request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                  try {
                    // The download time is stored first so that the next 15-day check measures
                    // from this fetch.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putLong("read_config_time", System.currentTimeMillis()).apply();
                  } catch (Exception ignored) {
                  }
                  if (response.body() != null) {
                    try {
                      // The body is cached to configFilePath, so later starts within 15 days skip
                      // the request.
                      FileUtils.writeString(new File(configFilePath),
                          response.body().toString());
                      stickerNames.clear();
                      stickerUrls.clear();
                      stickerIds.clear();
                      JSONObject jsonObject = new JSONObject(response.body());
                      JSONArray stickerJsonArray = jsonObject.getJSONArray("sticker");
                      for (int i = 0; i < stickerJsonArray.length(); i++) {
                        JSONObject object = stickerJsonArray.getJSONObject(i);
                        String stickerUrl = object.getString(String.valueOf(i + 1));
                        int startIndex = stickerUrl.lastIndexOf("/");
                        int lastIndex = stickerUrl.lastIndexOf(".");
                        //获取文件名称
                        String stickerName = stickerUrl.substring(startIndex + 1, lastIndex);
                        stickerNames.add(stickerName);
                        stickerUrls.add(stickerUrl);
                      }
                      loadStickerPage(loadIndex);
                    } catch (Exception e) {
                    }
                  }
                }

              });
            }
          }
        }).start();
      }
    } catch (Exception ignored) {
    }
    // 注册广播监听
    IntentFilter filter = new IntentFilter();
    filter.addAction("click_sticker_store_item");
    filter.addAction("update_sticker_tab");
    // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from inside the app. The sends in
    // this class set the package name to match.
    ContextCompat
        .registerReceiver(getActivity(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Inflates the layout only when rootView is null. onDestroyView clears it, so a recreated view
   * is inflated again.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Resets the static and instance flags and cancels all OkGo requests, so a new instance starts
    // with fresh layout rules and no store entry to replace.
    sIsInit = true;
    // 解注册广播监听
    getActivity().unregisterReceiver(broadcastReceiver);
    OkGo.getInstance().cancelAll();
    hasAdd = false;
  }

  /**
   * Drops the references to views and adapters tied to the destroyed view hierarchy. Later calls
   * that reach them run into null and land in their catch blocks.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (rootView != null) {
      rootView = null;
    }
    if (addStickerTip != null) {
      addStickerTip = null;
    }
    if (typeAdapter != null) {
      typeAdapter = null;
    }
    if (stickerAdapter != null) {
      stickerAdapter = null;
    }
    if (typeListView != null) {
      typeListView = null;
    }
    if (stickerPager != null) {
      stickerPager = null;
    }
    if (typeLayoutManager != null) {
      typeLayoutManager = null;
    }
  }

  /**
   * After the cutout screen closes, adds its output, or the original picked image, to the recent
   * list, the database and the canvas. The exit flag is cleared afterwards so this runs once per
   * return.
   */
  @Override
  public void onResume() {
    super.onResume();
    try {
      boolean isExitCutoutActivity =
          PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_exit_cutout_activity", false);
      if (isExitCutoutActivity) {
        // A cutout file from CutoutResult takes priority over lastBitmapPath.
        String stickerBitmapPath = CutoutResult.stickerPath;
        if (FileUtils2.isFileExists(stickerBitmapPath)) {
          SQLiteDatabase writableDatabase = StickerDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
          Cursor cursor = writableDatabase.query(
              "sticker_table", null,
              null, null, null, null, null, null);
          if (cursor != null && cursor.getCount() > 0) {
            recentStickerPaths.clear();
            while (cursor.moveToNext()) {
              String filePath = cursor.getString(
                  cursor.getColumnIndexOrThrow("sticker_path_name"));
              if (filePath != null) {
                recentStickerPaths.add(filePath);
              }
            }
            // The new path is appended after reading the table and inserted only afterwards, so it
            // appears once. Example: rows a and b plus new c give recent [a, b, c] and adapter
            // ["", c, b, a].
            recentStickerPaths.add(stickerBitmapPath);
          } else {
            recentStickerPaths.clear();
            recentStickerPaths.add(stickerBitmapPath);
          }
          cursor.close();
          // 存入到数据库中
          ContentValues values = new ContentValues();
          values.put("sticker_path_name", stickerBitmapPath);
          writableDatabase.insert("sticker_table", null, values);
          ArrayList<String> list = new ArrayList<>();
          list.addAll(recentStickerPaths);
          Collections.reverse(list);
          stickerAdapter.stickerPaths.clear();
          stickerAdapter.stickerPaths.add("");
          for (String s : list) {
            stickerAdapter.stickerPaths.add(s);
          }
          // Index 1 is the newest sticker, just after the placeholder in slot 0.
          stickerAdapter.selectedPosition = 1;
          stickerAdapter.notifyDataSetChanged();
          stickerAdapter.notifyDataSetChanged();
          addStickerTip.setVisibility(View.GONE);
          // Places the cutout on the canvas and asks AppUtils to scan the file, then clears the
          // static path so the next resume does not add it again.
          addSticker(stickerBitmapPath,false);
          AppUtils.scanFile(getActivity(), stickerBitmapPath);
          CutoutResult.stickerPath = null;
        } else {
          // With no cutout file, the original image chosen in onActivityResult is added the same
          // way and then forgotten.
          if (lastBitmapPath != null) {
            SQLiteDatabase writableDatabase = StickerDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
            Cursor cursor = writableDatabase.query(
                "sticker_table", null,
                null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
              recentStickerPaths.clear();
              while (cursor.moveToNext()) {
                String filePath = cursor.getString(
                    cursor.getColumnIndexOrThrow("sticker_path_name"));
                if (filePath != null) {
                  recentStickerPaths.add(filePath);
                }
              }
              recentStickerPaths.add(lastBitmapPath);
            } else {
              recentStickerPaths.clear();
              recentStickerPaths.add(lastBitmapPath);
            }
            cursor.close();
            // 存入到数据库中
            ContentValues values = new ContentValues();
            values.put("sticker_path_name", lastBitmapPath);
            writableDatabase.insert("sticker_table", null, values);
            ArrayList<String> list = new ArrayList<>();
            list.addAll(recentStickerPaths);
            Collections.reverse(list);
            stickerAdapter.stickerPaths.clear();
            stickerAdapter.stickerPaths.add("");
            for (String s : list) {
              stickerAdapter.stickerPaths.add(s);
            }
            stickerAdapter.selectedPosition = 1;
            stickerAdapter.notifyDataSetChanged();
            stickerAdapter.notifyDataSetChanged();
            addStickerTip.setVisibility(View.GONE);
            addSticker(lastBitmapPath, false);
            lastBitmapPath = null;
          }
        }
        // Clears the exit flag on both paths so later resumes skip this block until the cutout
        // screen sets it again.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
            .putBoolean("is_exit_cutout_activity", false).apply();
      }

    } catch (Exception ignored) {
    }
  }
}
