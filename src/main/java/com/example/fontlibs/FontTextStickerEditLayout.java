package com.example.fontlibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.helper.GridSpacingItemDecoration;
import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;
import app.core.util.io.FileUtils;
import app.support.core.utils.KeyboardUtils;
import lib.common.android.util.StringUtil;
import app.base.common.AppUtils;
import lib.font.core.FontItem;
import lib.font.core.HttpUtils;
import lib.font.core.JsonUtils;
import app.common.base.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Also serves as the font adapter's selection callback: setupFontList passes this instance to
 * FontListAdapter as its listener, and applyFont is where a chosen font file is put onto the
 * current sticker.
 */
public class FontTextStickerEditLayout extends LinearLayout implements View.OnClickListener, FontListAdapter.OnFontSelectListener {
  public static final int ZERO_INDEX = 0;
  
  /**
   * Set through setOnTextSendListener; while it is null, text edits only change the edit box and
   * nothing is forwarded.
   */
  public TextSendListener textSendListener;
  public EditText contentEditText;
  public ImageView confirmView;
  //--------text align-------
  public ImageView alignLeftView;
  public ImageView alignCenterView;
  public ImageView alignRightView;

  public LinearLayout textSizeLayout;
  public SeekBar textSizeSeekBar;
  public SeekBar charSpacingSeekBar;
  public SeekBar lineSpacingSeekBar;

  public LinearLayout fontListLayout;
  public RecyclerView fontList;
  public FontListAdapter fontAdapter;
  /**
   * fontNames, fontFileNames and fontUrls are filled together by addFonts, one entry per FontItem
   * in the same order, so the same index refers to the same font in all three lists.
   */
  public List<String> fontNames = new ArrayList<>();
  public List<String> fontFileNames = new ArrayList<>();
  public List<String> fontUrls = new ArrayList<>();
  /**
   * Default config location handed to loadFontList by the constructor; it is only requested when
   * no cached config file exists yet.
   */
  public String configUrl = "https://fonts.example/posterMake/new_fonts/fonts_cfg.txt";

  public LinearLayout bubbleListLayout;
  public RecyclerView bubbleList;
  public FontTextBubbleItemAdapter bubbleAdapter;

  public LinearLayout artListLayout;
  public RecyclerView artList;
  public FontTextArtItemAdapter artAdapter;
  //---------text style----------
  public FrameLayout boldItem;
  public FrameLayout strikethruItem;
  public FrameLayout underlineItem;
  public FrameLayout italicItem;

  public FontTextColorFunctionLayout colorLayout;

	/**
	 * Stays null until setActivity is called; the keyboard helpers and every
	 * activity.getPackageName() flavour check read it, so these paths need it set first.
	 */
	public Activity activity;
  public Context context;
  /**
   * The sticker every control writes to; showEditor sets it, and the seek bar listeners and
   * onClick skip their sticker updates while it is null.
   */
  public FontTextSticker currentSticker;

  public TextView keyboardTab;
  public TextView textColorTab;
  public TextView bubbleTab;
  public TextView fontTab;
  public TextView textSizeTab;
  public TextView artTab;
  
  public View rootView;
  /**
   * The sticker's text captured in showEditor, before the edit box is refilled; afterTextChanged
   * compares against it when the box becomes empty.
   */
  public String originalText;

  /**
   * Order matters: initViews must run first because setupFontList uses fontList, which initViews
   * looks up, and loadFontList may send the rebuild message that calls setupFontList again.
   */
  public FontTextStickerEditLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      this.context = context;
      initViews();
      setupFontList();
      // With a cached config this fills the font lists synchronously; otherwise the lists stay
      // empty until the network callback refills them and messageHandler re-attaches the adapter.
      loadFontList(configUrl);
      int halfScreenHeight = AppUtils.getScreenHeight() / 2;
      int statusBarHeight = DimenUtils.dpToPx(50);
      // Aspect ratio of the full physical screen, e.g. a 1080 x 2400 display gives 2400 / 1080 =
      // 2.22.
      float d2 = (AppUtils.getRealScreenHeight() * 1.0f) / (AppUtils.getRealScreenWidth() * 1.0f);
      int rootViewHeight;
      // Taller screens (ratio above 1.9) get half the screen height plus 30 dp, others half plus
      // 50 dp; with the 2.22 example above, the 30 dp branch is taken.
      if (d2 > 1.9f) {
          rootViewHeight = (AppUtils.getScreenHeight() / 2) + DimenUtils.dpToPx(30);
      } else {
          rootViewHeight = (AppUtils.getScreenHeight()/ 2) + DimenUtils.dpToPx(50);
      }
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              rootViewHeight);
      // rootView was inflated with a null parent, so these parameters are the only layout
      // parameters it gets: full width and the height computed above.
      addView(rootView, layoutParams);
      // Returning true consumes every touch that reaches this layout itself, so touches on the
      // panel's empty areas do not fall through to views underneath.
      setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
    } catch (Exception e) {
    }
  }

  /**
   * Inflates the panel, looks up every control, sets fixed seek bar ranges and attaches listeners;
   * the bubble and art adapters are created here while the font adapter is left to setupFontList.
   */
  public void initViews() {
    // The poster flavour inflates its own layout; both layouts must provide every id looked up
    // below, or the lookups return null and the later listener calls throw.
    if (AppUtils.isPosterApp(context.getPackageName())) {
      rootView = LayoutInflater.from(context).inflate(R.layout.font_poster_pop_textsticker_edit_view, null);
    } else {
      rootView = LayoutInflater.from(context).inflate(R.layout.font_pop_textsticker_edit_view, null);
    }
    // Returning false lets touches on the inflated content go on to its children instead of being
    // consumed at the root.
    rootView.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    // The whole panel starts hidden; showEditor makes it visible, and the confirm button and
    // hideEditPanels hide it again.
    rootView.setVisibility(GONE);
    colorLayout = rootView.findViewById(R.id.textcolor_layout);
    contentEditText = rootView.findViewById(R.id.ed_content);
    confirmView = rootView.findViewById(R.id.iv_confirm);

    textColorTab = rootView.findViewById(R.id.text_color);
    // The four panel tabs (colour, font, bubble, art) use dedicated listener classes; the keyboard
    // and size tabs go through this class's onClick instead.
    textColorTab.setOnClickListener(new TextColorClickListener());
    fontListLayout = rootView.findViewById(R.id.fontlist_layout);
    fontTab = rootView.findViewById(R.id.text_font);
    fontTab.setOnClickListener(new FontClickListener());
    fontList = rootView.findViewById(R.id.paint_font_list);

    boldItem = rootView.findViewById(R.id.text_bold_item);
    italicItem = rootView.findViewById(R.id.text_italic_item);
    underlineItem = rootView.findViewById(R.id.text_underline_item);
    strikethruItem = rootView.findViewById(R.id.text_strikethru_item);

    keyboardTab = rootView.findViewById(R.id.text_keyboard);
    alignLeftView = rootView.findViewById(R.id.text_align_left);
    alignCenterView = rootView.findViewById(R.id.text_align_center);
    alignRightView = rootView.findViewById(R.id.text_align_right);

    textSizeTab = rootView.findViewById(R.id.text_size);
    //气泡
    bubbleTab = rootView.findViewById(R.id.text_bubble);
    bubbleTab.setOnClickListener(new BubbleClickListener());
    bubbleListLayout = rootView.findViewById(R.id.bubblelist_layout);
    bubbleList = rootView.findViewById(R.id.bubble_list);
    //艺术
    artTab = rootView.findViewById(R.id.text_art);
    artTab.setOnClickListener(new ArtClickListener());
    artListLayout = rootView.findViewById(R.id.artlist_layout);
    artList = rootView.findViewById(R.id.art_list);
    textSizeLayout = rootView.findViewById(R.id.text_size_layout);
    textSizeSeekBar = rootView.findViewById(R.id.text_size_seekbar);
    // Range 0..40, and the listener adds 1, so the sticker text size runs from 1 to 41.
    textSizeSeekBar.setMax(40);
    // The initial progress is set before the listener is attached, so 28 does not reach any
    // sticker or percent label here.
    textSizeSeekBar.setProgress(28);
    textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress p maps to size p + 1; the bubble handler and showEditor rely on this, setting
        // progress 14 for size 15 and size - 1 for the bar.
        if (currentSticker != null) {
          currentSticker.setTextSize(progress + 1);
        }
        if (colorLayout.textSizePercent != null) {
          //（x/40）*100  如果40就是100%  20就是50%
          float percent = progress * 2.5f;
          colorLayout.textSizePercent.setText(Math.round(percent) + "%");
        }
      }

    });

    lineSpacingSeekBar = rootView.findViewById(R.id.text_linespac_seekbar);
		// Range 0..100 with an initial 10, which the listener below reads as spacing 1.0; like the
		// size bar, the initial value is set before the listener exists.
		lineSpacingSeekBar.setMax(100);
    lineSpacingSeekBar.setProgress(10);
    lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (currentSticker != null) {
          // Zero is mapped to 0.1 rather than 0, so the smallest spacing the sticker receives is
          // 0.1.
          if (progress == 0) {
            currentSticker.setLineSpacing(0.1f);
          } else {
            // Progress is divided by 10: 10 gives 1.0, 25 gives 2.5 and 100 gives 10.0; showEditor
            // reverses this by multiplying by 10.
            currentSticker.setLineSpacing(progress * 1.0f / 10);
          }
        }
      }
    });
    charSpacingSeekBar = rootView.findViewById(R.id.text_charspac_seekbar);
		// Range 0..10 divided by 10 in the listener, giving character spacing 0.0 to 1.0 in steps
		// of 0.1.
		charSpacingSeekBar.setMax(10);
    charSpacingSeekBar.setProgress(0);
    charSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (currentSticker != null) {
          currentSticker.setCharSpacing(progress * 1.0f / 10);
        }
      }
    });

    contentEditText.setOnClickListener(this);
    confirmView.setOnClickListener(this);
    italicItem.setOnClickListener(this);
    boldItem.setOnClickListener(this);
    underlineItem.setOnClickListener(this);
    strikethruItem.setOnClickListener(this);
    keyboardTab.setOnClickListener(this);
    alignLeftView.setOnClickListener(this);
    alignCenterView.setOnClickListener(this);
    alignRightView.setOnClickListener(this);
    textSizeTab.setOnClickListener(this);

    // From here on every setText on the edit box, including the ones in showEditor, runs
    // textWatcher and so reports the text to textSendListener.
    contentEditText.addTextChangedListener(textWatcher);

    // Both the bubble and art grids use four staggered columns with 10 dp spacing and no outer
    // edge spacing.
    bubbleAdapter = new FontTextBubbleItemAdapter(getContext().getApplicationContext());
		bubbleList.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
    bubbleList.setAdapter(bubbleAdapter);
    final int bubblespacing = DimenUtils.dpToPx(10);
    bubbleList.addItemDecoration(new GridSpacingItemDecoration(4, bubblespacing, false));
    bubbleAdapter.setOnBubbleItemClickListener(new FontTextBubbleItemAdapter.OnBubbleItemClickListener() {
      @Override
      public void onBubbleItemClick(int position, int drawableId) {
        // The bitmap is decoded from the clicked cell's drawable on every click, before the
        // branch, so even cell 0 passes a decoded bitmap to setBubble.
        Bitmap bubbleBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        // Cell 0 is applied with four zero insets and skips the bending reset and size change
        // below.
        if (position == 0) {
          currentSticker.setBubble(position, drawableId, bubbleBitmap
                  , 0, 0, 0, 0);
        } else {
          //重置拉力和偏移
          int defaultEffect = 0;
          // A real bubble starts unbent: the sticker's bend goes to 0 and the colour panel's bend,
          // offset and percent controls are put back to match.
          currentSticker.setBendingValue(defaultEffect);
          if (colorLayout.bendingSeekBar != null) {
            // 100 is the midpoint of the bend bar, the same value showEditor uses to show a bend
            // of 0.
            colorLayout.bendingSeekBar.setProgress(50* 2);
          }
          if (colorLayout.bendingOffsetXSeekBar != null) {
            colorLayout.bendingOffsetXSeekBar.setProgress(0);
          }
          if (colorLayout.bendingOffsetYSeekBar != null) {
            colorLayout.bendingOffsetYSeekBar.setProgress(0);
          }
          if (colorLayout.bendingPercent != null) {
            colorLayout.bendingPercent.setText("0%");
          }
          if (colorLayout.bendingOffsetXPercent != null) {
            colorLayout.bendingOffsetXPercent.setText("0%");
          }
          if (colorLayout.bendingOffsetYPercent != null) {
            colorLayout.bendingOffsetYPercent.setText("0%");
          }
          if (colorLayout.bendingNoneSelView != null) {
            colorLayout.bendingNoneSelView.setBackgroundResource(R.drawable.font_bending_item_sel);
          }
          if (colorLayout.bendingDefaultSelView != null) {
            colorLayout.bendingDefaultSelView.setBackgroundResource(0);
          }
          //该气泡预设该边距
          if (colorLayout.tabText != null) {
            // Clicking colorLayout's text tab switches that panel to its text page, so it does not
            // stay on the bending controls it just reset.
            colorLayout.tabText.performClick();
          }
          // Each helper only sets the four inset fields; positions above 102 match no branch, so
          // the fields keep the insets of the previous selection.
          if (position >=1 && position <=25) {
            setBubbleRange1(position);
          } else if (position >=26 && position <=50) {
            setBubbleRange2(position);
          } else if (position >=51 && position <=75) {
            setBubbleRange3(position);
          } else if (position >=76 && position <=100) {
            setBubbleRange4(position);
          } else if (position >=101 ) {
            setBubbleRange5(position);
          }
          // The insets chosen above go to the sticker together with the clicked position, drawable
          // id and decoded bitmap.
          currentSticker.setBubble(position, drawableId, bubbleBitmap
                  , bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
        }
        //影响颜色-点击气泡时
        colorLayout.backgroundColorAdapter.selectedPosition = -1;
        colorLayout.backgroundColorAdapter.notifyDataSetChanged();
        //字体大小重置
        int percent = 10;
        if (colorLayout.textSizeSeekBar != null) {
          // The expression reads height / width, since both multiplications by 1.0f only widen to
          // float; a 1080 x 2340 screen gives 2.17, which is outside 1.92..1.93 and takes the
          // progress-14 branch.
          if (AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f < 1.92 || AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f > 1.93) {
            colorLayout.textSizeSeekBar.setProgress(14);
          } else {
            colorLayout.textSizeSeekBar.setProgress(percent);
          }
        }
        // Only a real bubble also resets this panel's size bar and the sticker: progress 14 with
        // size 15 off the narrow ratio band, progress 10 with size 11 inside it.
        if (position != 0) {
          if (AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f < 1.92 || AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f > 1.93) {
            textSizeSeekBar.setProgress(14);
          } else {
            textSizeSeekBar.setProgress(percent);
          }
          if (AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f < 1.92 || AppUtils.getScreenHeight() * 1.0f / AppUtils.getScreenWidth() * 1.0f > 1.93) {
            // The size is set directly as well because setProgress does not notify the listener
            // when the bar is already at that value, so the listener alone would not always resize
            // the sticker.
            currentSticker.setTextSize(15);
          } else {
            currentSticker.setTextSize(percent + 1);
          }
        }
      }
    });

    // colorLayout receives this same adapter instance, and the art adapter is passed the same way
    // below.
    colorLayout.setBubbleListAdapter(bubbleAdapter);

    artAdapter = new FontTextArtItemAdapter(getContext().getApplicationContext());
    artList.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
    artList.setAdapter(artAdapter);
    // Reuses the 10 dp bubble spacing so the art grid matches the bubble grid.
    artList.addItemDecoration(new GridSpacingItemDecoration(4, bubblespacing, false));
    artAdapter.setOnArtItemClickListener(new FontTextArtItemAdapter.OnArtItemClickListener() {
      @Override
      public void onArtItemClick(int position) {
        // Cell 0 takes the art style off; the others apply their preset colours.
        if (position == 0) {
          currentSticker.clearBackgroundStyle();
        } else {
          // artColors is indexed by the clicked position, and each row must hold at least five
          // ints, which are passed in order as indexes 0 to 4.
          int[] c = FontTextArtItemAdapter.artColors[position];
          currentSticker.applyBackgroundStyle(position, c[0], c[1], c[2], c[3], c[4]);
        }
      }
    });

    colorLayout.setArtListAdapter(artAdapter);
  }

  /**
   * Shows only the colour panel and hides the font, size, bubble and art panels; the keyboard is
   * dismissed first so it does not cover the panel.
   */
  public final class TextColorClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (KeyboardUtils.isSoftInputVisible(activity)) {
        KeyboardUtils.hideSoftInput(activity);
      }
      colorLayout.setVisibility(View.VISIBLE);
      fontListLayout.setVisibility(View.GONE);
      textSizeLayout.setVisibility(View.GONE);
      bubbleListLayout.setVisibility(View.GONE);
      artListLayout.setVisibility(View.GONE);
      highlightTab(textColorTab);
    }
  }

  /**
   * Same pattern as the colour tab, with the font grid as the visible panel.
   */
  public final class FontClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (KeyboardUtils.isSoftInputVisible(activity)) {
        KeyboardUtils.hideSoftInput(activity);
      }
      fontListLayout.setVisibility(View.VISIBLE);
      colorLayout.setVisibility(View.GONE);
      textSizeLayout.setVisibility(View.GONE);
      bubbleListLayout.setVisibility(View.GONE);
      artListLayout.setVisibility(View.GONE);
      highlightTab(fontTab);
    }
  }

  /**
   * Same pattern, with the bubble grid as the visible panel.
   */
  public final class BubbleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (KeyboardUtils.isSoftInputVisible(activity)) {
        KeyboardUtils.hideSoftInput(activity);
      }
      colorLayout.setVisibility(View.GONE);
      fontListLayout.setVisibility(View.GONE);
      textSizeLayout.setVisibility(View.GONE);
      bubbleListLayout.setVisibility(View.VISIBLE);
      artListLayout.setVisibility(View.GONE);
      highlightTab(bubbleTab);
    }
  }

  /**
   * Same pattern, with the art grid as the visible panel.
   */
  public final class ArtClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (KeyboardUtils.isSoftInputVisible(activity)) {
        KeyboardUtils.hideSoftInput(activity);
      }
      colorLayout.setVisibility(View.GONE);
      fontListLayout.setVisibility(View.GONE);
      textSizeLayout.setVisibility(View.GONE);
      bubbleListLayout.setVisibility(View.GONE);
      artListLayout.setVisibility(View.VISIBLE);
      highlightTab(artTab);
    }
  }

  /**
   * Insets for the next setBubble call, written by the setBubbleRange helpers; they persist
   * between clicks and start at zero.
   */
  public int bubbleLeft = 0;
  public int bubbleTop = 0;
  public int bubbleRight = 0;
  public int bubbleBottom = 0;

  /**
   * Copies four consecutive entries of bubbleRanges for positions 1 to 25: position p reads
   * indexes 4 * (p - 1) to 4 * (p - 1) + 3 as left, top, right and bottom.
   */
  private void setBubbleRange1(int position) {
    // Position 1 reads indexes 0..3; by the same rule position 25 reads 96..99.
    if (position == 1) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[0];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[1];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[2];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[3];
    } else if (position == 2) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[4];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[5];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[6];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[7];
    } else if (position == 3) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[8];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[9];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[10];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[11];
    } else if (position == 4) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[12];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[13];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[14];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[15];
    } else if (position == 5) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[16];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[17];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[18];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[19];
    } else if (position == 6) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[20];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[21];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[22];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[23];
    } else if (position == 7) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[24];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[25];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[26];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[27];
    } else if (position == 8) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[28];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[29];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[30];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[31];
    } else if (position == 9) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[32];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[33];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[34];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[35];
    } else if (position == 10) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[36];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[37];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[38];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[39];
    }  else if (position == 11) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[40];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[41];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[42];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[43];
    } else if (position == 12) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[44];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[45];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[46];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[47];
    } else if (position == 13) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[48];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[49];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[50];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[51];
    } else if (position == 14) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[52];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[53];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[54];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[55];
    } else if (position == 15) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[56];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[57];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[58];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[59];
    } else if (position == 16) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[60];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[61];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[62];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[63];
    }  else if (position == 17) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[64];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[65];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[66];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[67];
    } else if (position == 18) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[68];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[69];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[70];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[71];
    } else if (position == 19) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[72];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[73];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[74];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[75];
    } else if (position == 20) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[76];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[77];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[78];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[79];
    } else if (position == 21) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[80];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[81];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[82];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[83];
    } else if (position == 22) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[84];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[85];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[86];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[87];
    } else if (position == 23) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[88];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[89];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[90];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[91];
    } else if (position == 24) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[92];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[93];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[94];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[95];
    }  else if (position == 25) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[96];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[97];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[98];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[99];
    }
  }

  /**
   * Positions 26 to 50 follow the same rule, e.g. position 27 reads indexes 104..107 and position
   * 50 reads 196..199.
   */
  private void setBubbleRange2(int position) {
    if (position == 26) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[100];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[101];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[102];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[103];
    } else if (position == 27) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[104];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[105];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[106];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[107];
    } else if (position == 28) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[108];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[109];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[110];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[111];
    } else if (position == 29) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[112];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[113];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[114];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[115];
    } else if (position == 30) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[116];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[117];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[118];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[119];
    } else if (position == 31) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[120];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[121];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[122];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[123];
    } else if (position == 32) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[124];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[125];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[126];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[127];
    } else if (position == 33) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[128];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[129];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[130];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[131];
    } else if (position == 34) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[132];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[133];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[134];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[135];
    }  else if (position == 35) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[136];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[137];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[138];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[139];
    } else if (position == 36) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[140];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[141];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[142];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[143];
    } else if (position == 37) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[144];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[145];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[146];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[147];
    } else if (position == 38) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[148];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[149];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[150];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[151];
    } else if (position == 39) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[152];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[153];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[154];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[155];
    }  else if (position == 40) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[156];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[157];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[158];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[159];
    } else if (position == 41) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[160];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[161];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[162];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[163];
    } else if (position == 42) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[164];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[165];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[166];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[167];
    } else if (position == 43) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[168];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[169];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[170];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[171];
    }  else if (position == 44) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[172];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[173];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[174];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[175];
    } else if (position == 45) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[176];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[177];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[178];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[179];
    } else if (position == 46) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[180];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[181];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[182];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[183];
    } else if (position == 47) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[184];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[185];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[186];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[187];
    } else if (position == 48) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[188];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[189];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[190];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[191];
    }  else if (position == 49) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[192];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[193];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[194];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[195];
    } else if (position == 50) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[196];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[197];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[198];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[199];
    }
  }

  /**
   * Positions 51 to 75 follow the same rule, e.g. position 51 reads indexes 200..203 and position
   * 75 reads 296..299.
   */
  private void setBubbleRange3(int position) {
    if (position == 51) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[200];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[201];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[202];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[203];
    } else if (position == 52) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[204];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[205];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[206];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[207];
    } else if (position == 53) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[208];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[209];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[210];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[211];
    } else if (position == 54) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[212];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[213];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[214];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[215];
    } else if (position == 55) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[216];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[217];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[218];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[219];
    } else if (position == 56) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[220];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[221];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[222];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[223];
    } else if (position == 57) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[224];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[225];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[226];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[227];
    } else if (position == 58) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[228];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[229];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[230];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[231];
    }  else if (position == 59) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[232];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[233];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[234];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[235];
    } else if (position == 60) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[236];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[237];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[238];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[239];
    } else if (position == 61) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[240];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[241];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[242];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[243];
    } else if (position == 62) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[244];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[245];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[246];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[247];
    }  else if (position == 63) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[248];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[249];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[250];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[251];
    } else if (position == 64) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[252];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[253];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[254];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[255];
    } else if (position == 65) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[256];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[257];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[258];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[259];
    } else if (position == 66) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[260];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[261];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[262];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[263];
    }  else if (position == 67) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[264];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[265];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[266];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[267];
    } else if (position == 68) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[268];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[269];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[270];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[271];
    } else if (position == 69) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[272];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[273];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[274];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[275];
    } else if (position == 70) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[276];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[277];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[278];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[279];
    }  else if (position == 71) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[280];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[281];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[282];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[283];
    } else if (position == 72) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[284];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[285];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[286];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[287];
    } else if (position == 73) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[288];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[289];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[290];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[291];
    } else if (position == 74) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[292];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[293];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[294];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[295];
    }  else if (position == 75) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[296];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[297];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[298];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[299];
    }
  }

  /**
   * Positions 76 to 100 follow the same rule, e.g. position 76 reads indexes 300..303 and position
   * 100 reads 396..399.
   */
  private void setBubbleRange4(int position) {
    if (position == 76) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[300];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[301];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[302];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[303];
    } else if (position == 77) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[304];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[305];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[306];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[307];
    } else if (position == 78) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[308];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[309];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[310];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[311];
    } else if (position == 79) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[312];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[313];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[314];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[315];
    } else if (position == 80) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[316];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[317];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[318];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[319];
    } else if (position == 81) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[320];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[321];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[322];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[323];
    } else if (position == 82) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[324];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[325];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[326];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[327];
    }  else if (position == 83) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[328];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[329];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[330];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[331];
    } else if (position == 84) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[332];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[333];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[334];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[335];
    } else if (position == 85) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[336];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[337];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[338];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[339];
    } else if (position == 86) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[340];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[341];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[342];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[343];
    }  else if (position == 87) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[344];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[345];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[346];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[347];
    } else if (position == 88) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[348];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[349];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[350];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[351];
    } else if (position == 89) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[352];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[353];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[354];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[355];
    } else if (position == 90) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[356];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[357];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[358];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[359];
    }  else if (position == 91) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[360];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[361];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[362];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[363];
    } else if (position == 92) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[364];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[365];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[366];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[367];
    } else if (position == 93) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[368];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[369];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[370];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[371];
    } else if (position == 94) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[372];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[373];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[374];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[375];
    }  else if (position == 95) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[376];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[377];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[378];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[379];
    } else if (position == 96) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[380];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[381];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[382];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[383];
    } else if (position == 97) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[384];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[385];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[386];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[387];
    } else if (position == 98) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[388];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[389];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[390];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[391];
    } else if (position == 99) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[392];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[393];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[394];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[395];
    }  else if (position == 100) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[396];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[397];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[398];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[399];
    }
  }

  /**
   * Covers only positions 101 and 102 (indexes 400..407); the caller routes every position from
   * 101 up here, so any higher one leaves the fields unchanged.
   */
  private void setBubbleRange5(int position) {
    if (position == 101) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[400];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[401];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[402];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[403];
    } else if (position == 102) {
      bubbleLeft = FontTextBubbleItemAdapter.bubbleRanges[404];
      bubbleTop = FontTextBubbleItemAdapter.bubbleRanges[405];
      bubbleRight = FontTextBubbleItemAdapter.bubbleRanges[406];
      bubbleBottom = FontTextBubbleItemAdapter.bubbleRanges[407];
    }
  }

  /**
   * Safe to call repeatedly: the constructor calls it once and messageHandler calls it again
   * whenever the font lists are refilled.
   */
  public final void setupFontList() {
    fontList.setHasFixedSize(false);
    // Three fixed columns; the spacing decoration below is built for the same count.
    fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
    if (fontAdapter == null) {
			// The adapter is built only once, from this layout's three font lists and this
			// instance as selection listener; later calls reuse it.
			fontAdapter = new FontListAdapter(this.context, this, fontUrls, fontNames, fontFileNames, 0);
    }
    // Setting the adapter again on each call makes the grid bind its items anew, which is how a
    // refill of the lists becomes visible.
    fontList.setAdapter(fontAdapter);
    final int spacing = DimenUtils.dpToPx(10);
    // The count check keeps repeated calls from stacking another 10 dp decoration on each rebuild.
    if (fontList.getItemDecorationCount() == 0) {
      fontList.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
    }
  }

  /**
   * Forwards each edit to the sticker owner and widens the bending X offset when the text grows
   * past the sticker's maximum width.
   */
  public TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      try {
        if (colorLayout != null) {
          // The overflow branch runs only when the sticker returned by colorLayout reports a
          // measured width larger than its maximum width.
          if (colorLayout.getmCurrentTextSticker().measuredTextWidth > colorLayout.getmCurrentTextSticker().maxTextWidth) {
            // Half the overflow divided by 6, rounded, minus 1: a measured width of 300 against a
            // maximum of 240 gives 60 / 2 / 6 = 5, then 4.
            int bendingValue =Math.round((colorLayout.getmCurrentTextSticker().measuredTextWidth - colorLayout.getmCurrentTextSticker().maxTextWidth) / 2.0f / 6);
            bendingValue-= 1;
            // The bar is capped at 100 while the sticker gets the uncapped value: an overflow of
            // 1260 gives 105 - 1 = 104, shown as 100 but applied as 104.
            colorLayout.bendingOffsetXSeekBar.setProgress(bendingValue <= 100 ? bendingValue : 100);
            colorLayout.getmCurrentTextSticker().setBendingOffsetXValue(bendingValue);
          }
        }
      } catch (Exception e) {

      }
    }

    @Override
    public void afterTextChanged(Editable editable) {
      try {
        // The text is sent on every change, including those caused by setText in showEditor.
        if (textSendListener != null) {
          String resultText = editable.toString();
          // When the box is emptied while the sticker originally had text, an empty string is sent
          // explicitly.
          if (TextUtils.isEmpty(resultText) && !TextUtils.isEmpty(originalText)) {
            textSendListener.onTextSend("");
          } else {
            textSendListener.onTextSend(resultText);
          }
        }
      } catch (Exception e) {
      }
    }
  };

  /**
   * Created with no Looper argument, so it runs on the thread that constructs this view; the
   * network callback posts here to touch the lists and the adapter on that thread.
   */
  public Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Message 1 is sent by both branches of loadFontList after the lists change, and triggers a
      // rebuild of the font grid.
      if (msg.what == 1) {
        setupFontList();
      }
    }
  };

  /**
   * Writes content as a whole file, creating the directory chain and the file when missing; write
   * errors propagate to the caller as IOException.
   */
  public static void writeTextFile(String content, String path, String fileName) throws IOException {
    // Encoded with the platform default charset, which is UTF-8 on Android.
    byte[] b = content.getBytes();
    File newFile = new File(path);
    // mkdirs creates every missing parent directory along the path, not just the last one.
    if (!newFile.exists()) {
      newFile.mkdirs();
    }
    // The file path is path + "/" + fileName, so path should not already end with a separator.
    File f = new File(path + "/" + fileName);
    if (!f.exists()) {
      f.createNewFile();
    }
    // A FileOutputStream opened without the append flag truncates the file, so an existing cache
    // is replaced, not extended.
    FileOutputStream out = new FileOutputStream(f);
    out.write(b);
    out.flush();
    out.close();
  }

  /**
   * Appends each item's url, name and fileName to the three lists in that order; a null or empty
   * list adds nothing.
   */
  private void addFonts(List<FontItem> fontList) {
    if (fontList != null && fontList.size() != 0) {
      // Existing entries are kept, so callers that want a replacement, like the network path,
      // clear the lists before calling this.
      for (int index = 0; index < fontList.size(); index++) {
        try {
          fontUrls.add(fontList.get(index).url);
          fontNames.add(fontList.get(index).name);
          fontFileNames.add(fontList.get(index).fileName);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Cache first: when the config file already exists it is parsed and no request is made.
   * Otherwise the config is fetched and written to that file only when it parses into fonts.
   */
  public final void loadFontList(String configUrl) {
    // The cache file name here must match the one written in onResponse, or downloaded configs
    // would never be read back.
    File fontFile = new File (AppUtils.getFontConfigDir(context) + File.separator + "newfontJson.json");
    if (fontFile.exists()) {
      // This read and parse run synchronously on the calling thread, which is the constructor's
      // thread during construction.
      String content = FileUtils.readFileToString(fontFile);
      List<FontItem> fontList = JsonUtils.parseFontItems(content);
      addFonts(fontList);
      // The lists were filled directly above, so the rebuild message only has to re-attach the
      // adapter.
      Message msg = messageHandler.obtainMessage();
      msg.what = 1;
      messageHandler.sendMessage(msg);
    } else {
      // The request is asynchronous; until onResponse runs, the lists stay empty and the grid
      // shows nothing.
      HttpUtils.requestAsync(configUrl, null, new Callback() {
        // A failed request is ignored: the lists stay empty, and since no cache file is written,
        // the next construction requests the config again.
        @Override
        public void onFailure(Call call, IOException e) {

        }

        // Runs on the HTTP client's background thread, so the lists are only touched inside the
        // runnable posted to messageHandler.
        @Override
        public void onResponse(Call call, Response response) {
          try {
            // The body is read once into a string; an empty body gives a null list, so nothing is
            // cached and addFonts adds nothing.
            String jsonStr = response.body().string();
            final List<FontItem> fontList = TextUtils.isEmpty(jsonStr) ? null : JsonUtils.parseFontItems(jsonStr);
            // Only a successful body that parses into fonts is cached, so a failed response is
            // fetched again by later constructions.
            if (response.isSuccessful() && fontList != null && fontList.size() != 0) {
              writeTextFile(jsonStr, AppUtils.getFontConfigDir(context), "newfontJson.json");
            }
            // The lists are cleared before refilling, so a response replaces the entries rather
            // than appending to them. This runs on the handler's thread, where the adapter reads them.
            messageHandler.post(new Runnable() {
              @Override
              public void run() {
                fontUrls.clear();
                fontNames.clear();
                fontFileNames.clear();
                addFonts(fontList);
              }
            });
            // Sent after the runnable above on the same handler, so the queue runs the refill
            // first and then the adapter rebuild.
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            messageHandler.sendMessage(msg);
          } catch (Exception e) {
          }
        }

      });
    }
  }

  /**
   * Only acts when a sticker is bound; the file name decides between the bundled asset font and a
   * downloaded file in the app's font directory.
   */
  public void applyFont(int position, String fontFileName) {
    if (currentSticker != null) {
      // The literal "system" selects the Roboto asset; every other name is treated as a file in
      // the font directory.
      if (fontFileName.equals("system")) {
        FontTextSticker sticker = currentSticker;
        sticker.fontPath = "fonts/Roboto-Regular.ttf";
        try {
          // If loading the asset fails the exception is swallowed, leaving the previous typeface
          // with the new fontPath.
          sticker.typeface = Typeface.createFromAsset(sticker.context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
        }
        // Needed because fields were assigned directly, skipping any setter that would rebuild the
        // text layout.
        sticker.refreshTextLayout();
      } else {
        // The path is the font directory plus the separator plus the given file name; no existence
        // check happens here.
        currentSticker.setFontPathFromFile(AppUtils.getFontDir(context.getApplicationContext()) + File.separator + fontFileName);
      }
      // Redraws the sticker for both branches so the new typeface shows at once.
      currentSticker.invalidate();
    }

  }

  /**
   * Binds the editor to a sticker, fills the edit box, and defers syncing all the controls with
   * the sticker's current style to a delayed runnable.
   */
  public void showEditor(String text, FontTextSticker sticker) {
    try {
      // Shown first, so the delayed runnable below updates controls that are already on screen.
      rootView.setVisibility(View.VISIBLE);
      currentSticker = sticker;
      // colorLayout is bound to the same sticker so its controls edit the same object;
      // resetSeekBars runs before the delayed sync writes the sticker's values back into them.
      colorLayout.setCurrentTextSticker(sticker);
      colorLayout.resetSeekBars();
      // The given text is only copied into the box when it differs from the fixed literal; the
      // cursor goes to the end only for texts shorter than 40 characters.
      if (!text.equals("点击输入文字")) {
        contentEditText.setText(text);
        if (text.length() < 40) {
          contentEditText.setSelection(text.length());
        }
      }
      // Captured after the optional setText above but before the box is refilled from the sticker;
      // afterTextChanged uses it when the box is later emptied.
      originalText = currentSticker.getText();
      contentEditText.setText(currentSticker.getText());
      contentEditText.setFocusable(true);
      // With select-all on focus, the whole text ends up selected once focus is requested.
      contentEditText.setSelectAllOnFocus(true);
      contentEditText.selectAll();
      contentEditText.requestFocus();

      // The keyboard tab is coloured with the accent of the running flavour, decided by the
      // activity's package name.
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        keyboardTab.setTextColor(getResources().getColor(R.color.font_theme_poster_accent_color));
      } else {
        keyboardTab.setTextColor(getResources().getColor(R.color.font_theme_default_accent_color));
      }

      // The block below runs 150 ms later from the edit box's message queue, after the text and
      // focus changes above are applied.
      contentEditText.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The soft keyboard is shown only when it is not already visible.
          if (!KeyboardUtils.isSoftInputVisible(activity)) {
            KeyboardUtils.showSoftInput(activity);
          }
          // Each of the four style buttons shows the selected background when the sticker has that
          // style; italic is read as any non-zero skew.
          if (!currentSticker.bold) {
            boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
          } else {
            boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
          // In float comparison 0.0f equals -0.0f, so any zero skew counts as not italic.
          if (currentSticker.getSkewX() == 0.0f || currentSticker.getSkewX() == -0.0f) {
            italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
          } else {
            italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
          if (!currentSticker.underLine) {
            underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
          } else {
            underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
          if (!currentSticker.strikeThru) {
            strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
          } else {
            strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }

          // Exactly one of the three alignment icons gets its selected image and the flavour
          // accent tint; the other two get the plain image and the default text colour.
          if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
            alignLeftView.setImageResource(R.drawable.font_ic_align_left_selected);
            alignCenterView.setImageResource(R.drawable.font_ic_align_center);
            alignRightView.setImageResource(R.drawable.font_ic_align_right);
            if (AppUtils.isPosterApp(activity.getPackageName())) {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
            } else {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
            }
          }
          if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
            alignLeftView.setImageResource(R.drawable.font_ic_align_left);
            alignCenterView.setImageResource(R.drawable.font_ic_align_center_selected);
            alignRightView.setImageResource(R.drawable.font_ic_align_right);
            if (AppUtils.isPosterApp(activity.getPackageName())) {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
            } else {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
            }
          }
          if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
            alignLeftView.setImageResource(R.drawable.font_ic_align_left);
            alignCenterView.setImageResource(R.drawable.font_ic_align_center);
            alignRightView.setImageResource(R.drawable.font_ic_align_right_selected);
            if (AppUtils.isPosterApp(activity.getPackageName())) {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
              alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
              alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
            }
          }
          // Any path containing the Roboto asset path selects cell 0; every other path is matched
          // against the adapter's file names.
          String fontPath = currentSticker.getFontPath();
          if (!fontPath.contains("fonts/Roboto-Regular.ttf")) {
            // strip the directory and the extension to match an entry of the font list
            String fontName;
            if (StringUtil.isBlank(fontPath)) {
              fontName = "";
            } else {
              // Name between the last separator and the last dot: "/x/fonts/Lobster.ttf" gives
              // "Lobster", "Lobster.ttf" gives "Lobster", and "/a.b/font" gives "font" because the
              // dot lies before the separator.
              int dotIndex = fontPath.lastIndexOf('.');
              int separatorIndex = fontPath.lastIndexOf(File.separator);
              if (separatorIndex == -1) {
                fontName = dotIndex != -1 ? fontPath.substring(0, dotIndex) : fontPath;
              } else if (dotIndex != -1 && separatorIndex <= dotIndex) {
                fontName = fontPath.substring(separatorIndex + 1, dotIndex);
              } else {
                fontName = fontPath.substring(separatorIndex + 1);
              }
            }
            // Stays 0 when no file name matches, selecting the first cell.
            int position = 0;
            for (int index = 0; index < fontAdapter.fontFileNames.size(); index++) {
              // The first file name that contains the stripped name wins, and the adapter position
              // is the list index plus one; a blank path gives "", which every name contains, so
              // it selects position 1.
              if (fontAdapter.fontFileNames.get(index).contains(fontName)) {
                position = index + 1;
                break;
              }
            }
            // The selected position is stored on the adapter, the grid redrawn and scrolled so the
            // selection is in view.
            if (fontAdapter.selectedPosition != position) {
              fontAdapter.selectedPosition = position;
              fontAdapter.notifyDataSetChanged();
            }
            fontAdapter.notifyDataSetChanged();
            fontList.scrollToPosition(position);
          } else {
            if (fontAdapter.selectedPosition != 0) {
              fontAdapter.selectedPosition = 0;
              fontAdapter.notifyDataSetChanged();
            }
            fontAdapter.notifyDataSetChanged();
            fontList.scrollToPosition(0);
          }
          // The art and bubble grids highlight the indexes stored on the sticker.
          artAdapter.selectedPosition = currentSticker.artIndex;
          artAdapter.notifyDataSetChanged();
          artAdapter.notifyDataSetChanged();
          bubbleAdapter.selectedPosition = currentSticker.bubbleIndex;
          bubbleAdapter.notifyDataSetChanged();
          bubbleAdapter.notifyDataSetChanged();
          // sync the controls of the color panel with the sticker
          try {
            // Italic in the colour panel is matched on the exact -0.25 skew that the italic toggle
            // in onClick sets.
            if (colorLayout.currentTextSticker.getSkewX() == -0.25f) {
              colorLayout.italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
            } else {
              colorLayout.italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
            }
            if (colorLayout.currentTextSticker.bold) {
              colorLayout.boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
            } else {
              colorLayout.boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
            }
            if (colorLayout.currentTextSticker.underLine) {
              colorLayout.underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
            } else {
              colorLayout.underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
            }
            if (colorLayout.currentTextSticker.strikeThru) {
              colorLayout.strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
            } else {
              colorLayout.strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
            }
            if (colorLayout.currentTextSticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
              colorLayout.alignLeftView.setImageResource(R.drawable.font_ic_align_left_selected);
              colorLayout.alignCenterView.setImageResource(R.drawable.font_ic_align_center);
              colorLayout.alignRightView.setImageResource(R.drawable.font_ic_align_right);
            } else if (colorLayout.currentTextSticker.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
              colorLayout.alignLeftView.setImageResource(R.drawable.font_ic_align_left);
              colorLayout.alignCenterView.setImageResource(R.drawable.font_ic_align_center_selected);
              colorLayout.alignRightView.setImageResource(R.drawable.font_ic_align_right);
            } else if (colorLayout.currentTextSticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
              colorLayout.alignLeftView.setImageResource(R.drawable.font_ic_align_left);
              colorLayout.alignCenterView.setImageResource(R.drawable.font_ic_align_center);
              colorLayout.alignRightView.setImageResource(R.drawable.font_ic_align_right_selected);
            }
            // Inverses of the listener formulas: size s shows at s - 1, and spacings are
            // multiplied by 10, so line spacing 1.5 shows at 15.
            colorLayout.textSizeSeekBar.setProgress(colorLayout.currentTextSticker.textSize - 1);
            colorLayout.lineSpacingSeekBar.setProgress((int) (colorLayout.currentTextSticker.lineSpacing * 10.0f));
            colorLayout.charSpacingSeekBar.setProgress((int) (colorLayout.currentTextSticker.charSpacing * 10.0f));
            // Alpha 0..255 divided by 2.55 gives 0..100, e.g. 255 shows at 100 and 128 at 50 after
            // truncation.
            colorLayout.textAlphaSeekBar.setProgress((int) (colorLayout.currentTextSticker.getTextAlpha() / 2.55f));
            // Cleared to -1 first so a colour with no matching swatch shows no selection; each
            // adapter's colors entries are hex strings without the leading #.
            colorLayout.stickerColorAdapter.selectedPosition = -1;
            colorLayout.stickerColorAdapter.notifyDataSetChanged();
            // The text colour search starts at index 0, while the background, stroke and shadow
            // searches below start at 1 and never select entry 0.
            for (int index = 0; index < colorLayout.stickerColorAdapter.colors.length; index++) {
              if (colorLayout.currentTextSticker.getTextColor() == Color.parseColor("#" + colorLayout.stickerColorAdapter.colors[index])) {
                colorLayout.stickerColorAdapter.selectedPosition = index;
                colorLayout.stickerColorAdapter.notifyDataSetChanged();
                break;
              }
            }
            colorLayout.backgroundColorAdapter.selectedPosition = -1;
            colorLayout.backgroundColorAdapter.notifyDataSetChanged();
            for (int index = 1; index < colorLayout.backgroundColorAdapter.colors.length; index++) {
              if (colorLayout.currentTextSticker.getBackgroundColor() == Color.parseColor("#" + colorLayout.backgroundColorAdapter.colors[index])) {
                colorLayout.backgroundColorAdapter.selectedPosition = index;
                colorLayout.backgroundColorAdapter.notifyDataSetChanged();
                break;
              }
            }
            colorLayout.bgAlphaSeekBar.setProgress((int) (colorLayout.currentTextSticker.getLastBackgroundAlpha() / 2.55f));
            // The corner radius is shown as a percentage of 10 dp: a radius equal to 10 dp shows
            // at 100, half of it at 50.
            colorLayout.bgCornerSeekBar.setProgress((int) (colorLayout.currentTextSticker.getBgCornerRadius() / DimenUtils.dpToPx(10.0f) * 100.0f));
            colorLayout.strokeColorAdapter.selectedPosition = -1;
            colorLayout.strokeColorAdapter.notifyDataSetChanged();
            for (int index = 1; index < colorLayout.strokeColorAdapter.colors.length; index++) {
              if (colorLayout.currentTextSticker.strokeColor == Color.parseColor("#" + colorLayout.strokeColorAdapter.colors[index])) {
                colorLayout.strokeColorAdapter.selectedPosition = index;
                colorLayout.strokeColorAdapter.notifyDataSetChanged();
                break;
              }
            }
            // Stroke width is doubled, e.g. 2.5 shows at 5.
            colorLayout.strokeSeekBar.setProgress((int) (colorLayout.currentTextSticker.strokeWidth * 2.0f));
            colorLayout.shadowColorAdapter.selectedPosition = -1;
            colorLayout.shadowColorAdapter.notifyDataSetChanged();
            for (int index = 1; index < colorLayout.shadowColorAdapter.colors.length; index++) {
              if (colorLayout.currentTextSticker.shadowColor == Color.parseColor("#" + colorLayout.shadowColorAdapter.colors[index])) {
                colorLayout.shadowColorAdapter.selectedPosition = index;
                colorLayout.shadowColorAdapter.notifyDataSetChanged();
                break;
              }
            }
            // The shadow radius times 10, e.g. 3.0 shows at 30.
            colorLayout.shadowDistanceSeekBar.setProgress((int) (colorLayout.currentTextSticker.getShadowRadius() * 10.0f));
            // Offsets are times 10 plus 100 so negative values fit: x = -2.5 shows at 75, x = 2.5
            // at 125.
            colorLayout.shadowXSeekBar.setProgress((int) (colorLayout.currentTextSticker.getShadowX() * 10.0f + 100.0f));
            colorLayout.shadowYSeekBar.setProgress((int) (colorLayout.currentTextSticker.getShadowY() * 10.0f + 100.0f));
            int bendingValue = colorLayout.currentTextSticker.bendingValue;
            // A bend of 0 shows at the midpoint 100; the bar writes progress - 100, so -51 shows at 49.
            if (bendingValue == 0) {
              colorLayout.bendingSeekBar.setProgress(100);
            } else {
              colorLayout.bendingSeekBar.setProgress(bendingValue + 100);
            }
            // Both offsets are shown as they are, as their bars write them.
            colorLayout.bendingOffsetXSeekBar.setProgress(colorLayout.currentTextSticker.bendingOffsetX);
            colorLayout.bendingOffsetYSeekBar.setProgress(colorLayout.currentTextSticker.bendingOffsetY);
          } catch (Exception e) {
          }
          // Finishes by opening the colour panel through its tab, whose listener hides the soft
          // keyboard if it is visible.
          textColorTab.performClick();
        }
      }, 150);
    } catch (Exception e) {
    }
  }

  /**
   * Handles the confirm button, the four style toggles, the three alignment buttons, and the
   * keyboard and size tabs.
   */
  @Override
  public void onClick(View view) {
    // Not part of the else-if chain below; confirm also falls through to it, matching none of
    // those views.
    if (view.getId() == R.id.iv_confirm) {
      long dealy = 0;
      if (KeyboardUtils.isSoftInputVisible(activity)) {
        KeyboardUtils.hideSoftInput(activity);
        // When the keyboard was open, closing waits 300 ms so it can slide away before the panel
        // hides; otherwise the close runs at once.
        dealy = 300;
      }
      // A Handler made with no Looper argument binds to the current thread, the UI thread in a
      // click handler.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          rootView.setVisibility(View.GONE);
          keyboardTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          textColorTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          bubbleTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          fontTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          textSizeTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          artTab.setBackgroundResource(R.drawable.font_item_tab_bg);
          textSizeLayout.setVisibility(View.GONE);
          fontListLayout.setVisibility(View.GONE);
          bubbleListLayout.setVisibility(View.GONE);
          artListLayout.setVisibility(View.GONE);
          colorLayout.setVisibility(View.GONE);
          // setPackage limits the broadcast to receivers in this app's own package.
          activity.sendBroadcast(new Intent("close_edit_text_view")
                  .setPackage(activity.getPackageName()));
        }
      }, dealy);
    }
    // Every toggle below needs a bound sticker; without one, clicks other than confirm do nothing.
    if (currentSticker != null) {
      // The four toggles share one pattern: flip the style on the sticker, redraw it, and show the
      // flavour's selected background, or the plain unselected one when turning off.
      if (view == boldItem) {
        if (!currentSticker.bold) {
          currentSticker.setBold(true);
          currentSticker.invalidate();
          if (AppUtils.isPosterApp(activity.getPackageName())) {
            boldItem.setBackgroundResource(R.drawable.font_poster_shape_text_bold_selected);
          } else {
            boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
        } else {
          currentSticker.setBold(false);
          currentSticker.invalidate();
          boldItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
        }
      } else if (view == italicItem) {
        // Italic is a horizontal skew of -0.25 when on and -0.0 when off, the same values the
        // colour panel sync tests for.
        if (currentSticker.getSkewX() == 0.0f || currentSticker.getSkewX() == -0.0f) {
          currentSticker.setSkewX(-0.25f);
          currentSticker.invalidate();
          if (AppUtils.isPosterApp(activity.getPackageName())) {
            italicItem.setBackgroundResource(R.drawable.font_poster_shape_text_bold_selected);
          } else {
            italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
        } else {
          currentSticker.setSkewX(-0.0f);
          currentSticker.invalidate();
          italicItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
        }
      } else if (view == underlineItem) {
        if (!currentSticker.underLine) {
          currentSticker.setUnderLine(true);
          currentSticker.invalidate();
          if (AppUtils.isPosterApp(activity.getPackageName())) {
            underlineItem.setBackgroundResource(R.drawable.font_poster_shape_text_bold_selected);
          } else {
            underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
        } else {
          currentSticker.setUnderLine(false);
          currentSticker.invalidate();
          underlineItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
        }
      } else if (view == strikethruItem) {
        if (!currentSticker.strikeThru) {
          currentSticker.setStrikeThru(true);
          currentSticker.invalidate();
          if (AppUtils.isPosterApp(activity.getPackageName())) {
            strikethruItem.setBackgroundResource(R.drawable.font_poster_shape_text_bold_selected);
          } else {
            strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
          }
        } else {
          currentSticker.setStrikeThru(false);
          currentSticker.invalidate();
          strikethruItem.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
        }
      } else if (view == alignLeftView) {
        // Left, centre and right map to ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE; the icons
        // and tints follow the same rule as in showEditor.
        currentSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        alignLeftView.setImageResource(R.drawable.font_ic_align_left_selected);
        alignCenterView.setImageResource(R.drawable.font_ic_align_center);
        alignRightView.setImageResource(R.drawable.font_ic_align_right);
        if (AppUtils.isPosterApp(activity.getPackageName())) {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
        } else {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
        }
      } else if (view == alignCenterView) {
        currentSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        alignLeftView.setImageResource(R.drawable.font_ic_align_left);
        alignCenterView.setImageResource(R.drawable.font_ic_align_center_selected);
        alignRightView.setImageResource(R.drawable.font_ic_align_right);
        if (AppUtils.isPosterApp(activity.getPackageName())) {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
        } else {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
        }
      } else if (view == alignRightView) {
        currentSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        alignLeftView.setImageResource(R.drawable.font_ic_align_left);
        alignCenterView.setImageResource(R.drawable.font_ic_align_center);
        alignRightView.setImageResource(R.drawable.font_ic_align_right_selected);
        if (AppUtils.isPosterApp(activity.getPackageName())) {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_poster_accent_color));
        } else {
          alignLeftView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignCenterView.setColorFilter(getResources().getColor(R.color.font_theme_default_text_color));
          alignRightView.setColorFilter(getResources().getColor(R.color.font_theme_default_accent_color));
        }
      } else if (view == keyboardTab) {
        // The keyboard tab toggles the soft keyboard, is highlighted only while opening it, and
        // always hides all panels and clears the other tabs.
        if (KeyboardUtils.isSoftInputVisible(activity)) {
          KeyboardUtils.hideSoftInput(activity);
          keyboardTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        } else {
          KeyboardUtils.showSoftInput(activity);
          if (AppUtils.isPosterApp(activity.getPackageName())) {
            keyboardTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
          } else {
            keyboardTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
          }
        }
        textColorTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        bubbleTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        fontTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        textSizeTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        artTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        textSizeLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        bubbleListLayout.setVisibility(View.GONE);
        artListLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
      } else if (view == textSizeTab) {
        // The size tab shows only the size panel, highlights itself, then dismisses the keyboard
        // if it is visible.
        textSizeLayout.setVisibility(View.VISIBLE);
        fontListLayout.setVisibility(View.GONE);
        bubbleListLayout.setVisibility(View.GONE);
        artListLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        highlightTab(textSizeTab);
        if (KeyboardUtils.isSoftInputVisible(activity)) {
          KeyboardUtils.hideSoftInput(activity);
        }
      }
    }
  }

  /**
   * Tabs are compared by identity, since View does not override equals; a view that is none of the
   * six leaves all tabs plain.
   */
  public final void highlightTab(TextView selectedTab) {
    // All six tabs are reset first so exactly one tab, or none, ends up highlighted.
    keyboardTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    textColorTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    bubbleTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    fontTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    textSizeTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    artTab.setBackgroundResource(R.drawable.font_item_tab_bg);
    if (selectedTab.equals(keyboardTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        keyboardTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        keyboardTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    } else if (selectedTab.equals(textColorTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        textColorTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        textColorTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    } else if (selectedTab.equals(bubbleTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        bubbleTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        bubbleTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    } else if (selectedTab.equals(fontTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        fontTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        fontTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    } else if (selectedTab.equals(textSizeTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        textSizeTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        textSizeTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    } else if (selectedTab.equals(artTab)) {
      if (AppUtils.isPosterApp(activity.getPackageName())) {
        artTab.setBackgroundResource(R.drawable.font_poster_item_tab_select_bg);
      } else {
        artTab.setBackgroundResource(R.drawable.font_item_tab_select_bg);
      }
    }
  }

  /**
   * Also configures the font adapter, which exists after construction, with the activity and a
   * non-cancelable loading dialog starting at progress 0.
   */
  public void setActivity(Activity activity) {
      this.activity = activity;
      // The adapter is only null when construction failed before setupFontList ran; the activity
      // is stored either way.
      if (fontAdapter == null) {
      } else {
        fontAdapter.activity = activity;
        // setCancelable(false) keeps the dialog from being dismissed by back or outside taps while
        // it shows.
        fontAdapter.loadingDialog = new LoadingDialog(activity);//弹窗
        fontAdapter.loadingDialog.setCancelable(false);
        if (fontAdapter.loadingDialog.messageView != null) {
          fontAdapter.loadingDialog.messageView.setText("Downloading, please wait ...");
        }
        fontAdapter.loadingDialog.setProgress(0);
      }
  }

  /**
   * Replaces any previous listener; passing null stops text from being forwarded.
   */
  public void setOnTextSendListener(TextSendListener listener) {
    textSendListener = listener;
  }

  /**
   * Same closing sequence as the confirm button, including the 300 ms wait after dismissing the
   * keyboard, but without sending the close broadcast.
   */
  public void hideEditPanels() {
    long dealy = 0;
    if (KeyboardUtils.isSoftInputVisible(activity)) {
      KeyboardUtils.hideSoftInput(activity);
      dealy = 300;
    }
    // Bound to the calling thread's Looper, so it must be called from a thread that has one,
    // normally the UI thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
				rootView.setVisibility(View.GONE);
        keyboardTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        textColorTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        bubbleTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        fontTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        textSizeTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        artTab.setBackgroundResource(R.drawable.font_item_tab_bg);
        textSizeLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        bubbleListLayout.setVisibility(View.GONE);
        artListLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
      }
    }, dealy);
  }

  /**
   * Receives the edit box's text after each change, and the empty string when the box is emptied
   * while the sticker had text.
   */
  public interface TextSendListener {
      void onTextSend(String text);
  }
}
