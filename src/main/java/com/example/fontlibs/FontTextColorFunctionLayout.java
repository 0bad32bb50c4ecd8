/*
 * Drives a tabbed text-styling panel for a FontTextSticker, pushing values into whichever sticker
 * was last passed to setCurrentTextSticker. Six tabs each reveal one sub-panel, and palette lists,
 * seek bars and toggle controls set colour, alpha, stroke, shadow, corner and bending values.
 * onFinishInflate looks up the stored child views, builds the five horizontal colour and style
 * lists and wires listeners, so it must complete before any other method runs. User drags reach
 * onProgressChanged, which scales the bar's progress into sticker units and rewrites the matching
 * percent label; programmatic setProgress calls only rewrite the label. The strokeApplied and
 * shadowApplied flags, shared by the apply methods, decide when a first colour pick also installs
 * a default width or radius.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import app.base.common.util.DimenUtils;
import app.base.common.AppUtils;
import lib.font.listener.AlignCenterClickListener;
import lib.font.listener.AlignLeftClickListener;
import lib.font.listener.AlignRightClickListener;
import lib.font.listener.BendingDefaultClickListener;
import lib.font.listener.BendingNoneClickListener;
import lib.font.listener.BoldClickListener;
import lib.font.listener.CharSpacingSeekBarListener;
import lib.font.listener.ItalicClickListener;
import lib.font.listener.LineSpacingListener;
import lib.font.listener.StrikethruClickListener;
import lib.font.listener.TextSizeSeekBarListener;
import lib.font.listener.UnderlineClickListener;

/**
 * One instance is the click listener for the six tab headers, the change listener for the alpha,
 * background, stroke, shadow and bending bars, and the callback for the five palette adapters. The
 * bold, italic, underline and strikethrough items, the alignment buttons, the size and spacing
 * bars and the two bending presets instead get separate listener objects built around this layout.
 */
public class FontTextColorFunctionLayout extends RelativeLayout implements View.OnClickListener, FontTextStickerColorAdapter.OnStickerColorClickListener, FontTextBackgroundColorAdapter.OnBackgroundColorClickListener, SeekBar.OnSeekBarChangeListener, FontTextStrokeColorAdapter.OnStrokeColorClickListener, FontTextShadowColorAdapter.OnShadowColorClickListener, FontTextStyleAdapter.OnStyleClickListener {
    /**
     * Tab headers: selectTab makes the chosen one bold in the accent colour, and resetTabStyles
     * returns all six to the plain look.
     */
    public TextView tabText;
    public TextView tabFormat;
    public TextView tabLabel;
    public TextView tabStroke;
    public TextView tabShadow;
    public TextView tabBending;
    /**
     * The six sub-panels, of which showPanel leaves exactly one VISIBLE; the format panel is a
     * ScrollView and the rest are RelativeLayouts.
     */
    public ScrollView textFormatLayout;
    public RelativeLayout textFunctionLayout;
    public RelativeLayout bendingFunctionLayout;
    public RelativeLayout labelFunctionLayout;
    public RelativeLayout strokeFunctionLayout;
    public RelativeLayout shadowFunctionLayout;
    public FrameLayout boldItem;
    public FrameLayout italicItem;
    public FrameLayout underlineItem;
    public FrameLayout strikethruItem;
    public ImageView alignLeftView;
    public ImageView alignCenterView;
    public ImageView alignRightView;
    /**
     * Ranges are set in onFinishInflate: text size 0 to 40, character spacing 0 to 10, shadow X/Y
     * and bending 0 to 200 with 100 as the neutral centre, and the remaining bars 0 to 100.
     */
    public SeekBar textSizeSeekBar;
    public SeekBar charSpacingSeekBar;
    public SeekBar lineSpacingSeekBar;
    public SeekBar textAlphaSeekBar;
    public SeekBar bgAlphaSeekBar;
    public SeekBar bgCornerSeekBar;
    public SeekBar strokeSeekBar;
    public SeekBar shadowDistanceSeekBar;
    public SeekBar shadowXSeekBar;
    public SeekBar shadowYSeekBar;
    public SeekBar bendingSeekBar;
    public SeekBar bendingOffsetXSeekBar;
    public SeekBar bendingOffsetYSeekBar;
    /**
     * Percent labels that onProgressChanged rewrites from their bar's current progress.
     */
    public TextView textSizePercent;
    public TextView textAlphaPercent;
    public TextView bgCornerPercent;
    public TextView strokePercent;
    public TextView labelAlphaPercent;
    public TextView shadowPercent;
    public TextView shadowXPercent;
    /**
     * Containers for the extra bars of the label, stroke and shadow panels; the apply methods make
     * them VISIBLE once a non-zero colour is picked.
     */
    public LinearLayout backgroundSeekbarLayout;
    public LinearLayout strokeSeekbarLayout;
    public LinearLayout shadowSeekbarLayout;
    /**
     * Each palette list pairs a RecyclerView with its adapter, and the adapters report picks back
     * through the interface methods this class implements.
     */
    public RecyclerView styleRecycler;
    public FontTextStyleAdapter styleAdapter;
    public RecyclerView stickerColorRecycler;
    public FontTextStickerColorAdapter stickerColorAdapter;
    public RecyclerView labelColorRecycler;
    public FontTextBackgroundColorAdapter backgroundColorAdapter;
    public RecyclerView strokeColorRecycler;
    public FontTextStrokeColorAdapter strokeColorAdapter;
    public RecyclerView shadowColorRecycler;
    public FontTextShadowColorAdapter shadowColorAdapter;
    /**
     * One decoration instance, with 12 dp between items and at the edges, is added to all five
     * lists.
     */
    public FontVideoThumbSpacingItemDecoration spacingDecoration;
    /**
     * The sticker being edited. The apply methods dereference it without a check, so
     * setCurrentTextSticker must run before any palette pick, while onProgressChanged skips
     * sticker writes when it is null.
     */
    public FontTextSticker currentTextSticker;
    public ImageView bendingNoneView;
    public ImageView bendingDefaultView;
    public View bendingNoneSelView;
    public View bendingDefaultSelView;
    public TextView bendingPercent;
    public TextView bendingOffsetXPercent;
    public TextView bendingOffsetYPercent;
    public TextView shadowYPercent;

    /**
     * True once a non-zero stroke colour has installed the default width. A later colour then
     * keeps the width the user set, and picking colour 0 clears the flag so the next colour
     * installs the default again.
     */
    public boolean strokeApplied;
    /**
     * Same rule as strokeApplied for the shadow: the first non-zero colour after a clear sets the
     * distance bar to 50 and the radius to 5.
     */
    public boolean shadowApplied;

    /**
     * Optional lists supplied through setArtListAdapter and setBubbleListAdapter; each use is
     * null-checked.
     */
    public FontTextArtItemAdapter artAdapter;
    public FontTextBubbleItemAdapter bubbleAdapter;
    /**
     * Used for package-name checks and colour resources in selectTab, resetTabStyles and
     * updateBendingBackground.
     */
    public Context context;


    /**
     * The three standard View constructors only store the context; child views can be looked up
     * only once onFinishInflate runs.
     */
    public FontTextColorFunctionLayout(Context context) {
        super(context);
        getClass().getName();
        this.context = context;
    }

    public FontTextColorFunctionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getClass().getName();
        this.context = context;
    }

    public FontTextColorFunctionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getClass().getName();
        this.context = context;
    }

    /**
     * Returns the style bars to their neutral points: text fully opaque, no background, corner,
     * stroke or shadow distance, shadow offsets and bending at the centre 100, bending offsets at
     * 0. Because setProgress reports fromUser as false, onProgressChanged only rewrites the labels
     * of bars whose value actually changes and leaves the sticker as it is. The size and spacing
     * bars are not touched.
     */
    public void resetSeekBars() {

        textAlphaSeekBar.setProgress(100);
        bgAlphaSeekBar.setProgress(0);
        bgCornerSeekBar.setProgress(0);
        strokeSeekBar.setProgress(0);
        shadowDistanceSeekBar.setProgress(0);
        shadowXSeekBar.setProgress(100);
        shadowYSeekBar.setProgress(100);
        bendingSeekBar.setProgress(100);
        bendingOffsetXSeekBar.setProgress(0);
        bendingOffsetYSeekBar.setProgress(0);

        // Restyling the header alone would leave the previous panel showing, so the Text panel is
        // shown explicitly as well.
        selectTab(R.id.tab_text);
        showPanel(textFunctionLayout);

    }

    /**
     * Applies a label colour and syncs the alpha bar to the sticker's remembered background alpha,
     * converted from 0 to 255 down to 0 to 100 by dividing by 2.55 and truncating (255 gives 100,
     * 128 gives 50). Colour 0 passes true to updateBackgroundAlpha and leaves the bar container as
     * it is; any other colour passes false and shows the container. Both paths move the bubble
     * list's selection to position 0 when that adapter is set.
     */
    public void applyBackgroundColor(int color) {
        if (color == 0) {
            currentTextSticker.setBackgroundColor(color);
            currentTextSticker.updateBackgroundAlpha(currentTextSticker.getLastBackgroundAlpha(), true);
            bgAlphaSeekBar.setProgress((int) (currentTextSticker.getLastBackgroundAlpha() / 2.55f));
            if (bubbleAdapter != null) {
                bubbleAdapter.selectedPosition = 0;
                bubbleAdapter.notifyDataSetChanged();
            }
        } else {
            currentTextSticker.setBackgroundColor(color);
            currentTextSticker.updateBackgroundAlpha(currentTextSticker.getLastBackgroundAlpha(), false);
            bgAlphaSeekBar.setProgress((int) (currentTextSticker.getLastBackgroundAlpha() / 2.55f));
            if (bubbleAdapter != null) {
                bubbleAdapter.selectedPosition = 0;
                bubbleAdapter.notifyDataSetChanged();
            }

            // Only a real colour reveals the alpha and corner controls.
            backgroundSeekbarLayout.setVisibility(View.VISIBLE);
        }

    }

    /** A text colour picked from the palette. */
    @Override
    public void applyTextColor(int color) {
        currentTextSticker.setTextColor(color);
    }

    /** A style preset: its text colour, and its stroke colour through applyStrokeColor (0: none). */
    @Override
    public void applyTextStyle(int position) {
        // position must be a valid row of FontTextStyleAdapter.styles, or the array access throws.
        currentTextSticker.setTextColor(FontTextStyleAdapter.styles[position][0]);
        applyStrokeColor(FontTextStyleAdapter.styles[position][1]);
        // This must come after applyStrokeColor, which always resets styleAdapter.selectedPosition
        // to 0. In the reverse order the chosen preset would lose its highlight.
        styleAdapter.selectedPosition = position;
        styleAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a shadow colour from the palette; colour 0 removes the shadow and resets the flag,
     * and any non-zero colour moves the art list's selection to position 0.
     */
    public void applyShadowColor(int color) {
        if (color == 0) {
            shadowXSeekBar.setProgress(100);
            shadowYSeekBar.setProgress(100);
            shadowDistanceSeekBar.setProgress(0);
            // The bar resets above only rewrite their labels, so the sticker's colour and radius
            // are cleared directly here.
            currentTextSticker.setShadowColor(0);
            currentTextSticker.setShadowRadius(0);
            shadowApplied = false;

        } else {
            // The new colour takes effect at once, but the radius stays at whatever the user last
            // set unless this is the first colour since the shadow was cleared.
            currentTextSticker.setShadowColor(color);
            if (!shadowApplied) {
                shadowApplied = true;
                shadowSeekbarLayout.setVisibility(View.VISIBLE);
                // Distance 50 matches radius 5 under onProgressChanged's progress divided by 10
                // rule, so the bar and the sticker agree.
                shadowDistanceSeekBar.setProgress(50);
                currentTextSticker.setShadowRadius(5);
            }

            if (artAdapter != null) {
                artAdapter.selectedPosition = 0;
                artAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Applies a stroke colour, called by the palette and by applyTextStyle. Colour 0 removes the
     * stroke. A non-zero colour on the first pick since the last clear shows the stroke bar and
     * starts it at 25, which is the width 12.5 that onProgressChanged's progress divided by 2 rule
     * gives for that bar position; later non-zero colours keep the current width.
     */
    public void applyStrokeColor(int color) {
        if (color == 0) {
            // setProgress here only moves the bar and its label; the two sticker calls below do
            // the actual clearing.
            strokeSeekBar.setProgress(0);
            currentTextSticker.setStrokeColor(0);
            currentTextSticker.setStrokeSize(0);
            strokeApplied = false;
        } else {
            currentTextSticker.setStrokeColor(color);
            if (!strokeApplied) {
                strokeApplied = true;
                strokeSeekbarLayout.setVisibility(View.VISIBLE);
                strokeSeekBar.setProgress(25);
                currentTextSticker.setStrokeSize(25 / 2f);
            }

            if (artAdapter != null) {
                artAdapter.selectedPosition = 0;
                artAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every call, whatever the colour, so any direct stroke pick drops the style
        // list's highlight to position 0.
        styleAdapter.selectedPosition = 0;
        styleAdapter.notifyDataSetChanged();
    }


    /**
     * Clears the highlight on the no-bending preset and puts it on the default preset. The
     * drawable depends on whether AppUtils.isPosterPackage accepts the package name. The bending
     * bar handlers call this on each drag, so manual bending always shows the default preset as
     * selected. The null checks matter because findViewById returns null when an id is absent from
     * the inflated layout.
     */
    public final void updateBendingBackground() {
        try {
            if (bendingNoneSelView != null) {
                bendingNoneSelView.setBackgroundResource(0);
            }

            if (AppUtils.isPosterPackage(context.getPackageName())) {
                if (bendingDefaultSelView != null) {
                    bendingDefaultSelView.setBackgroundResource(R.drawable.font_poster_bending_item_sel);
                }
            } else {
                if (bendingDefaultSelView != null) {
                    bendingDefaultSelView.setBackgroundResource(R.drawable.font_bending_item_sel);
                }
            }
        } catch (Exception e) {
            // the selection highlight is cosmetic only
        }
    }

    /**
     * Shows one of the six panels and sets the other five to GONE, so hidden panels take no space.
     * Matching uses equals against the stored fields, so onFinishInflate must have looked them up
     * first. A layout that matches none of them changes nothing.
     */
    public final void showPanel(ViewGroup layout) {
        if (layout.equals(textFunctionLayout)) {
            textFunctionLayout.setVisibility(View.VISIBLE);
            textFormatLayout.setVisibility(View.GONE);
            labelFunctionLayout.setVisibility(View.GONE);
            strokeFunctionLayout.setVisibility(View.GONE);
            shadowFunctionLayout.setVisibility(View.GONE);
            bendingFunctionLayout.setVisibility(View.GONE);
        } else if (layout.equals(textFormatLayout)) {
            textFunctionLayout.setVisibility(View.GONE);
            textFormatLayout.setVisibility(View.VISIBLE);
            labelFunctionLayout.setVisibility(View.GONE);
            strokeFunctionLayout.setVisibility(View.GONE);
            shadowFunctionLayout.setVisibility(View.GONE);
            bendingFunctionLayout.setVisibility(View.GONE);
        } else if (layout.equals(labelFunctionLayout)) {
            textFunctionLayout.setVisibility(View.GONE);
            textFormatLayout.setVisibility(View.GONE);
            labelFunctionLayout.setVisibility(View.VISIBLE);
            strokeFunctionLayout.setVisibility(View.GONE);
            shadowFunctionLayout.setVisibility(View.GONE);
            bendingFunctionLayout.setVisibility(View.GONE);
        } else if (layout.equals(strokeFunctionLayout)) {
            textFunctionLayout.setVisibility(View.GONE);
            textFormatLayout.setVisibility(View.GONE);
            labelFunctionLayout.setVisibility(View.GONE);
            strokeFunctionLayout.setVisibility(View.VISIBLE);
            shadowFunctionLayout.setVisibility(View.GONE);
            bendingFunctionLayout.setVisibility(View.GONE);
        } else if (layout.equals(shadowFunctionLayout)) {
            textFunctionLayout.setVisibility(View.GONE);
            textFormatLayout.setVisibility(View.GONE);
            labelFunctionLayout.setVisibility(View.GONE);
            strokeFunctionLayout.setVisibility(View.GONE);
            shadowFunctionLayout.setVisibility(View.VISIBLE);
            bendingFunctionLayout.setVisibility(View.GONE);
        } else if (layout.equals(bendingFunctionLayout)) {
            textFunctionLayout.setVisibility(View.GONE);
            textFormatLayout.setVisibility(View.GONE);
            labelFunctionLayout.setVisibility(View.GONE);
            strokeFunctionLayout.setVisibility(View.GONE);
            shadowFunctionLayout.setVisibility(View.GONE);
            bendingFunctionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles the headers by first returning all six to the default look, then making the tab
     * with the given id bold in the accent colour. The poster or default accent is chosen by
     * AppUtils.isPosterApp. An id that is not one of the six tabs changes nothing, not even the
     * reset. Only the headers change; onClick pairs this with showPanel.
     */
    public final void selectTab(int id) {
        if (id == R.id.tab_text) {
            resetTabStyles();
            tabText.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabText.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabText.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        } else if (id == R.id.tab_format) {
            resetTabStyles();
            tabFormat.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabFormat.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabFormat.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        } else if (id == R.id.tab_label) {
            resetTabStyles();
            tabLabel.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabLabel.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabLabel.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        } else if (id == R.id.tab_stroke) {
            resetTabStyles();
            tabStroke.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabStroke.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabStroke.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        } else if (id == R.id.tab_shadow) {
            resetTabStyles();
            tabShadow.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabShadow.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabShadow.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        } else if (id == R.id.tab_bending) {
            resetTabStyles();
            tabBending.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppUtils.isPosterApp(context.getPackageName())) {
                tabBending.setTextColor(context.getResources().getColor(R.color.font_theme_poster_accent_color));
            } else {
                tabBending.setTextColor(context.getResources().getColor(R.color.font_theme_default_accent_color));
            }
        }
    }

    /**
     * Returns the sticker set by setCurrentTextSticker, or null before the first call.
     */
    public FontTextSticker getmCurrentTextSticker() {
        return currentTextSticker;
    }

    /**
     * Puts all six headers back to the regular typeface and the summary text colour; selectTab
     * runs it before highlighting one.
     */
    public final void resetTabStyles() {
        tabLabel.setTypeface(Typeface.DEFAULT);
        tabStroke.setTypeface(Typeface.DEFAULT);
        tabText.setTypeface(Typeface.DEFAULT);
        tabFormat.setTypeface(Typeface.DEFAULT);
        tabShadow.setTypeface(Typeface.DEFAULT);
        tabBending.setTypeface(Typeface.DEFAULT);

        tabLabel.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
        tabStroke.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
        tabText.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
        tabFormat.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
        tabShadow.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
        tabBending.setTextColor(context.getResources().getColor(R.color.font_theme_default_summary_text_color));
    }

    /**
     * Routes a header tap to the restyle and the matching panel. This listener is set only on the
     * six headers, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_text) {
            selectTab(v.getId());
            showPanel(textFunctionLayout);
        } else if (v.getId() == R.id.tab_format) {
            selectTab(v.getId());
            showPanel(textFormatLayout);
        } else if (v.getId() == R.id.tab_label) {
            selectTab(v.getId());
            showPanel(labelFunctionLayout);
        } else if (v.getId() == R.id.tab_stroke) {
            selectTab(v.getId());
            showPanel(strokeFunctionLayout);
        } else if (v.getId() == R.id.tab_shadow) {
            selectTab(v.getId());
            showPanel(shadowFunctionLayout);
        } else if (v.getId() == R.id.tab_bending) {
            selectTab(v.getId());
            showPanel(bendingFunctionLayout);
        }
    }

    /**
     * Runs once the XML children exist, and is the one place the stored views are looked up and
     * listeners attached. The adapters get the application context, while the layout managers use
     * the view's own context.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        styleRecycler = findViewById(R.id.rv_textstyle);
        styleAdapter = new FontTextStyleAdapter(getContext().getApplicationContext());
        styleRecycler.setAdapter(styleAdapter);
        stickerColorRecycler = findViewById(R.id.rv_textcolor);
        stickerColorAdapter = new FontTextStickerColorAdapter(getContext().getApplicationContext());
        stickerColorRecycler.setAdapter(stickerColorAdapter);
        labelColorRecycler = findViewById(R.id.rv_labelcolor);
        backgroundColorAdapter = new FontTextBackgroundColorAdapter(getContext().getApplicationContext());
        labelColorRecycler.setAdapter(backgroundColorAdapter);
        strokeColorRecycler = findViewById(R.id.rv_strokecolor);
        strokeColorAdapter = new FontTextStrokeColorAdapter(getContext().getApplicationContext());
        strokeColorRecycler.setAdapter(strokeColorAdapter);
        shadowColorRecycler = findViewById(R.id.rv_shadowcolor);
        shadowColorAdapter = new FontTextShadowColorAdapter(getContext().getApplicationContext());
        shadowColorRecycler.setAdapter(shadowColorAdapter);
        spacingDecoration = new FontVideoThumbSpacingItemDecoration();
        spacingDecoration.itemSpacing = DimenUtils.dpToPx(12);
        spacingDecoration.edgeSpacing = DimenUtils.dpToPx(12);

        // Each list needs its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time. The shared decoration object can be added to several
        // lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleRecycler.setLayoutManager(layoutManager);
        styleRecycler.addItemDecoration(spacingDecoration);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerColorRecycler.setLayoutManager(layoutManager1);
        stickerColorRecycler.addItemDecoration(spacingDecoration);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelColorRecycler.setLayoutManager(layoutManager2);
        labelColorRecycler.addItemDecoration(spacingDecoration);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        strokeColorRecycler.setLayoutManager(layoutManager3);
        strokeColorRecycler.addItemDecoration(spacingDecoration);

        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getContext());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        shadowColorRecycler.setLayoutManager(layoutManager4);
        shadowColorRecycler.addItemDecoration(spacingDecoration);

        tabText = findViewById(R.id.tab_text);
        tabFormat = findViewById(R.id.tab_format);
        tabLabel = findViewById(R.id.tab_label);
        tabStroke = findViewById(R.id.tab_stroke);
        tabShadow = findViewById(R.id.tab_shadow);
        tabBending = findViewById(R.id.tab_bending);
        textFunctionLayout = findViewById(R.id.text_function_layout);
        textFormatLayout = findViewById(R.id.text_format_layout);
        boldItem = findViewById(R.id.text_bold_item);
        italicItem = findViewById(R.id.text_italic_item);
        underlineItem = findViewById(R.id.text_underline_item);
        strikethruItem = findViewById(R.id.text_strikethru_item);
        alignLeftView = findViewById(R.id.text_align_left);
        alignCenterView = findViewById(R.id.text_align_center);
        alignRightView = findViewById(R.id.text_align_right);
        textSizeSeekBar = findViewById(R.id.text_size_seekbar);
        // Text size starts at 28 of 40 and character spacing at 0 of 10. These bars and the line
        // spacing bar report to their own listener classes, not to onProgressChanged.
        textSizeSeekBar.setMax(40);
        textSizeSeekBar.setProgress(28);
        charSpacingSeekBar = findViewById(R.id.text_charspac_seekbar);
        charSpacingSeekBar.setMax(10);
        charSpacingSeekBar.setProgress(0);
        lineSpacingSeekBar = findViewById(R.id.text_linespac_seekbar);
        lineSpacingSeekBar.setMax(100);
        // Line spacing runs 0 to 100 and starts at 10.
        lineSpacingSeekBar.setProgress(10);
        labelFunctionLayout = findViewById(R.id.label_function_layout);
        strokeFunctionLayout = findViewById(R.id.stroke_function_layout);
        shadowFunctionLayout = findViewById(R.id.shadow_function_layout);

        // Bars from here on report to onProgressChanged. Their 0 to 100 progress maps to 0 to 255
        // alpha, a 0 to 10 dp corner, a stroke width of progress divided by 2 and a shadow radius
        // of progress divided by 10.
        textAlphaSeekBar = findViewById(R.id.text_alpha_seekbar);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        textAlphaSeekBar.setMax(100);
        bgAlphaSeekBar = findViewById(R.id.text_bg_alpha_seekbar);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setMax(100);
        bgCornerSeekBar = findViewById(R.id.text_bg_corner_seekbar);
        bgCornerSeekBar.setOnSeekBarChangeListener(this);
        bgCornerSeekBar.setMax(100);
        strokeSeekBar = findViewById(R.id.text_stroke_seekbar);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        strokeSeekBar.setMax(100);
        shadowDistanceSeekBar = findViewById(R.id.shadow_distance_seekbar);
        shadowDistanceSeekBar.setOnSeekBarChangeListener(this);
        shadowDistanceSeekBar.setMax(100);
        // Shadow offsets use 0 to 200 so that 100 is the zero point: progress p gives an offset of
        // (p minus 100) / 10, from minus 10 to 10.
        shadowXSeekBar = findViewById(R.id.shadow_x_seekbar);
        shadowXSeekBar.setMax(200);
        shadowXSeekBar.setOnSeekBarChangeListener(this);
        shadowYSeekBar = findViewById(R.id.shadow_y_seekbar);
        shadowYSeekBar.setMax(200);
        shadowYSeekBar.setOnSeekBarChangeListener(this);
        backgroundSeekbarLayout = findViewById(R.id.background_seekbar_layout);
        strokeSeekbarLayout = findViewById(R.id.stroke_seekbar_layout);
        shadowSeekbarLayout = findViewById(R.id.shadow_seekbar_layout);

        textSizePercent = findViewById(R.id.tv_text_size_precent);
        textAlphaPercent = findViewById(R.id.tv_text_alpha_precent);
        bgCornerPercent = findViewById(R.id.tv_bg_corner_precent);
        strokePercent = findViewById(R.id.tv_stroke_precent);
        labelAlphaPercent = findViewById(R.id.tv_label_alpha_precent);
        shadowPercent = findViewById(R.id.tv_shadow_precent);
        shadowXPercent = findViewById(R.id.shadow_x_precent);
        shadowYPercent = findViewById(R.id.shadow_y_precent);

        bendingFunctionLayout = findViewById(R.id.bending_function_layout);
        bendingPercent = findViewById(R.id.tv_bending_precent);
        bendingOffsetXPercent = findViewById(R.id.tv_bending_offsetx_precent);
        bendingOffsetYPercent = findViewById(R.id.tv_bending_offsety_precent);
        // Bending runs 0 to 200 with 100 meaning no bend (value progress minus 100). The two
        // offset bars below run 0 to 100 and pass their progress through unchanged.
        bendingSeekBar = findViewById(R.id.text_bending_seekbar);
        bendingSeekBar.setOnSeekBarChangeListener(this);
        bendingSeekBar.setMax(200);
        bendingOffsetXSeekBar = findViewById(R.id.text_bending_offsetx_seekbar);
        bendingOffsetXSeekBar.setOnSeekBarChangeListener(this);
        bendingOffsetXSeekBar.setMax(100);
        bendingOffsetYSeekBar = findViewById(R.id.text_bending_offsety_seekbar);
        bendingOffsetYSeekBar.setOnSeekBarChangeListener(this);
        bendingOffsetYSeekBar.setMax(100);
        bendingNoneView = findViewById(R.id.bending_none);
        bendingDefaultView = findViewById(R.id.bending_default);
        bendingNoneSelView = findViewById(R.id.bending_none_sel);
        bendingDefaultSelView = findViewById(R.id.bending_default_sel);

        tabText.setOnClickListener(this);
        tabFormat.setOnClickListener(this);
        tabLabel.setOnClickListener(this);
        tabStroke.setOnClickListener(this);
        tabShadow.setOnClickListener(this);
        tabBending.setOnClickListener(this);

        // The format controls and bending presets each get a listener object built with this
        // layout rather than this class's own callbacks.
        italicItem.setOnClickListener(new ItalicClickListener(this));
        boldItem.setOnClickListener(new BoldClickListener(this));
        underlineItem.setOnClickListener(new UnderlineClickListener(this));
        strikethruItem.setOnClickListener(new StrikethruClickListener(this));
        alignLeftView.setOnClickListener(new AlignLeftClickListener(this));
        alignCenterView.setOnClickListener(new AlignCenterClickListener(this));
        alignRightView.setOnClickListener(new AlignRightClickListener(this));
        textSizeSeekBar.setOnSeekBarChangeListener(new TextSizeSeekBarListener(this));
        charSpacingSeekBar.setOnSeekBarChangeListener(new CharSpacingSeekBarListener(this));
        lineSpacingSeekBar.setOnSeekBarChangeListener(new LineSpacingListener(this));
        bendingNoneView.setOnClickListener(new BendingNoneClickListener(this));
        bendingDefaultView.setOnClickListener(new BendingDefaultClickListener(this));

        // Palette callbacks are registered last, after every bar and container they touch has been
        // looked up.
        styleAdapter.setOnStyleItemClickListener(this);
        stickerColorAdapter.setOnColorItemClickListener(this);
        backgroundColorAdapter.setOnColorItemClickListener(this);
        strokeColorAdapter.setOnColorItemClickListener(this);
        shadowColorAdapter.setOnColorItemClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean value) {
        if (value) {
            if (currentTextSticker != null && seekBar.equals(textAlphaSeekBar)) {
                // Percent to alpha, truncated: 50 gives 127 (127.5 cut down), 100 gives 255.
                currentTextSticker.setTextAlpha((int) (progress * 2.55f));
            } else if (currentTextSticker != null && seekBar.equals(bgAlphaSeekBar)) {
                // Same scaling as text alpha; false is the flag applyBackgroundColor passes for a
                // real colour.
                currentTextSticker.updateBackgroundAlpha((int) (progress * 2.55f), false);
            } else if (currentTextSticker != null && seekBar.equals(bgCornerSeekBar)) {
                float max = 10;
                // Radius in pixels is the chosen percentage of 10 dp: at 50 it is half of
                // dpToPx(10), truncated to an int.
                currentTextSticker.setBgCornerRadius((int) (((float) progress / (float) 100) * DimenUtils.dpToPx(max)));
            } else if (currentTextSticker != null && seekBar.equals(shadowDistanceSeekBar)) {
                // Radius is progress / 10, so the bar covers 0 to 10 and 50 gives 5.
                currentTextSticker.setShadowRadius((float) progress / 10f);
                if (artAdapter != null) {
                    artAdapter.selectedPosition = 0;
                    artAdapter.notifyDataSetChanged();
                }
            } else if (currentTextSticker != null && seekBar.equals(shadowXSeekBar)) {
                // Centre 100 means no offset: progress 150 gives 5, and 40 gives minus 6; the Y
                // bar below uses the same rule.
                currentTextSticker.setShadowX((float) (progress - 100) / 10f);
                if (artAdapter != null) {
                    artAdapter.selectedPosition = 0;
                    artAdapter.notifyDataSetChanged();
                }
            } else if (currentTextSticker != null && seekBar.equals(shadowYSeekBar)) {
                currentTextSticker.setShadowY((float) (progress - 100) / 10f);
                if (artAdapter != null) {
                    artAdapter.selectedPosition = 0;
                    artAdapter.notifyDataSetChanged();
                }
            } else if (currentTextSticker != null && seekBar.equals(strokeSeekBar)) {
                // Width is half the progress: 25 gives 12.5, matching applyStrokeColor's default,
                // and 100 gives 50.
                currentTextSticker.setStrokeSize((float) progress * 1f / 2f);
                if (artAdapter != null) {
                    artAdapter.selectedPosition = 0;
                    artAdapter.notifyDataSetChanged();
                }
            } else if (currentTextSticker != null && seekBar.equals(bendingSeekBar)) {
                // Progress 0 gives minus 100, 100 gives no bend and 200 gives 100.
                currentTextSticker.setBendingValue(progress - 100);

                // derive the horizontal offset from how far the bent text outgrows its width, capped to the bar's range
                if (currentTextSticker.measuredTextWidth > currentTextSticker.maxTextWidth) {
                    // Example: measuredTextWidth 400 and maxTextWidth 280 give 120 / 2 / 6 = 10, minus 1 =
                    // 9.
                    int cc = Math.round((currentTextSticker.measuredTextWidth - currentTextSticker.maxTextWidth) / 2f / 6f) - 1;
                    // The offset bar stops at 100, so larger results are capped before both the
                    // bar and the sticker get the value. This setProgress call only refreshes the
                    // offset label.
                    bendingOffsetXSeekBar.setProgress(cc > 100 ? 100 : cc);
                    currentTextSticker.setBendingOffsetXValue(cc > 100 ? 100 : cc);
                }
                // At the neutral position the offset is forced back to 0, overriding any value
                // just derived from the width.
                if (progress == 100) {
                    bendingOffsetXSeekBar.setProgress(0);
                    currentTextSticker.setBendingOffsetXValue(0);
                }
                updateBendingBackground();
            } else if (currentTextSticker != null && seekBar.equals(bendingOffsetXSeekBar)) {
                currentTextSticker.setBendingOffsetXValue(progress);
                updateBendingBackground();
            } else if (currentTextSticker != null && seekBar.equals(bendingOffsetYSeekBar)) {
                currentTextSticker.setBendingOffsetYValue(progress);
                updateBendingBackground();
            }
        }

        // Runs for user and programmatic changes alike, always reading the bar's current progress
        // rather than the progress argument.
        if (textAlphaPercent != null && seekBar.equals(textAlphaSeekBar)) {
            textAlphaPercent.setText(textAlphaSeekBar.getProgress() + "%");
        } else if (labelAlphaPercent != null && seekBar.equals(bgAlphaSeekBar)) {
            labelAlphaPercent.setText(bgAlphaSeekBar.getProgress() + "%");
        } else if (bgCornerPercent != null && seekBar.equals(bgCornerSeekBar)) {
            bgCornerPercent.setText(bgCornerSeekBar.getProgress() + "%");
        } else if (shadowPercent != null && seekBar.equals(shadowDistanceSeekBar)) {
            shadowPercent.setText(shadowDistanceSeekBar.getProgress() + "%");
        } else if (strokePercent != null && seekBar.equals(strokeSeekBar)) {
            strokePercent.setText(strokeSeekBar.getProgress() + "%");
        } else if (shadowXPercent != null && seekBar.equals(shadowXSeekBar)) {
            // Shadow labels show the signed distance from the centre 100: progress 160 shows 60%,
            // 40 shows minus 60%, 100 shows 0%.
            int curr = shadowXSeekBar.getProgress();
            if (curr == 100) shadowXPercent.setText("0%");
            else if (curr > 100) {
                shadowXPercent.setText((curr - 100) + "%");
            } else if (curr < 100) {
                shadowXPercent.setText((-(100 - curr)) + "%");
            }
        } else if (shadowYPercent != null && seekBar.equals(shadowYSeekBar)) {
            int curr = shadowYSeekBar.getProgress();
            if (curr == 100) shadowYPercent.setText("0%");
            else if (curr > 100) {
                shadowYPercent.setText((curr - 100) + "%");
            } else if (curr < 100) {
                shadowYPercent.setText((-(100 - curr)) + "%");
            }
        } else if (bendingPercent != null && seekBar.equals(bendingSeekBar)) {
            // Bending shows progress minus 100, from minus 100% to 100%; the two offset labels
            // show progress as is.
            bendingPercent.setText((bendingSeekBar.getProgress() - 100) + "%");
        } else if (bendingOffsetXPercent != null && seekBar.equals(bendingOffsetXSeekBar)) {
            bendingOffsetXPercent.setText((bendingOffsetXSeekBar.getProgress()) + "%");
        } else if (bendingOffsetYPercent != null && seekBar.equals(bendingOffsetYSeekBar)) {
            bendingOffsetYPercent.setText((bendingOffsetYSeekBar.getProgress()) + "%");
        }
    }

    /**
     * Drag start and end do nothing, because every update already happens on each change in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Points every later palette pick, bar drag and apply call at this sticker. The bars are not
     * moved to match the new sticker's values.
     */
    public void setCurrentTextSticker(FontTextSticker currentTextSticker) {
        this.currentTextSticker = currentTextSticker;
    }

    /**
     * Optional; when set, shadow and stroke edits move its selection to position 0.
     */
    public void setArtListAdapter(FontTextArtItemAdapter adapter) {
        this.artAdapter = adapter;
    }

    /**
     * Optional; when set, background colour picks move its selection to position 0.
     */
    public void setBubbleListAdapter(FontTextBubbleItemAdapter adapter) {
        this.bubbleAdapter = adapter;
    }
}
