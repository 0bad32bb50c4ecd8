/*
 * Drives the tag-sticker editing panel: it binds the panel's widgets, turns sticker picks into Tag
 * views on the shared TagStickerView, and feeds typed text, colours and fonts into the selected
 * tag. onCreateView inflates and caches rootView, and onActivityCreated must run after it, because
 * it looks up every widget from that view and takes the tag panel from the host activity.
 * enterTagMode and resetTags bracket an editing session. The first attaches the text listener,
 * sets mode 7 and shifts tags and stickers up by 25dp. The second drops uncommitted tags, shifts
 * everything back down, detaches the listener and returns to mode 0. Several methods toggle
 * host-activity buttons, so they rely on activity being set.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagStickerAdapter;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

import app.base.common.util.DimenUtils;
import app.editor.image.edit.sticker.StickerItem;
import core.image.edit.EditUtils;
import core.image.edit.module.resource.font.FontConstants;
import core.image.edit.module.resource.font.FontUtils;
import core.image.edit.module.sticker.ninepatch.NinePatchChunk;
import core.image.edit.module.tag.TagAddClickListener;
import core.image.edit.module.tag.TagCallback;
import core.image.edit.module.tag.TagClearClickListener;
import core.image.edit.module.tag.TagFocusListener;
import core.image.edit.module.tag.TagKeyListener;
import core.image.edit.module.tag.TagTouchListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Serves as the text watcher for the shared input and as the colour and font listener for the pick
 * lists, and is passed as the TagCallback to the tag listeners it builds with this.
 */
public class AddTagFragment extends BaseCommonFragment implements TextWatcher,
        DoodleColorListAdapter.ColorListener, FontListAdapter.FontListener, TagCallback {
    public ViewFlipper flipper;
    public View rootView;
    public Paint paint;
    public View backButton;
    public final String tagClassName = getClass().getSimpleName();
    public RecyclerView stickersList;
    public InputMethodManager inputMethodManager;
    public TagStickerAdapter tagStickerAdapter;
    public EditText textInput;
    public LinearLayout colorListLayout,fontListLayout;
    public ImageView textColorButton,textFontButton;
    public ImageView clearTextButton;
    public TagStickerView tagStickerView;
    public RecyclerView paintColorList,paintFontList;
    public ImageView dismissColorListButton, dismissFontListButton;
    public CurrentColorView currentColorView;
    public ColorListAdapter colorListAdapter;
    public FontListAdapter fontListAdapter;
    public View backToSelectTagView;
    /**
     * Background drawables used by addStickerFromResource, indexed by sticker position; with 11
     * entries, the valid positions are 0 to 10.
     */
    public int[] stickerResIds = new int[]{
            R.drawable.tag22,
            R.drawable.tag23,
            R.drawable.tag24,
            R.drawable.tag25,
            R.drawable.tag26,
            R.drawable.tag27,
            R.drawable.tag30,
            R.drawable.tag1,
            R.drawable.tag2,
            R.drawable.tag4,
            R.drawable.tag6
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Takes the host activity's tag panel, so the activity must already be set; every lookup
        // below reads rootView, which onCreateView assigns.
        tagStickerView = activity.tagStickerPanel;

        flipper = rootView.findViewById(R.id.flipper);
        flipper.setInAnimation(getContext(), R.anim.in_bottom_to_top);
        flipper.setOutAnimation(getContext(), R.anim.out_bottom_to_top);
        backButton = rootView.findViewById(R.id.back_to_main);
        backButton.setOnClickListener(new BackToMainClickListener());

        stickersList = rootView.findViewById(R.id.stickers_list);
        SpeedLinearLayoutManager linearLayoutManager1 = new SpeedLinearLayoutManager(getContext());
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickersList.setLayoutManager(linearLayoutManager1);
        tagStickerAdapter = new TagStickerAdapter(getContext().getApplicationContext(), this);
        stickersList.setAdapter(tagStickerAdapter);

        backToSelectTagView = rootView.findViewById(R.id.back_to_select_tag);
        textInput = rootView.findViewById(R.id.text_input);
        textColorButton = rootView.findViewById(R.id.text_color);

        CheckBox autoNewlineBox = rootView.findViewById(R.id.check_auto_newline);
        textColorButton.setOnClickListener(new ShowColorListClickListener());

        textInput.addTextChangedListener(this);
        textInput.setOnKeyListener(new TagKeyListener(this));
        textInput.setOnFocusChangeListener(new TagFocusListener(this));
        // The tag panel gets the same EditText whose edits flow through afterTextChanged into the
        // selected tag.
        tagStickerView.setEditText(textInput);

        colorListLayout = rootView.findViewById(R.id.colorlist_layout);
        fontListLayout = rootView.findViewById(R.id.fontlist_layout);
        dismissColorListButton = rootView.findViewById(R.id.dismiss_colorlist);
        dismissColorListButton.setOnClickListener(new HideColorListClickListener());

        dismissFontListButton = rootView.findViewById(R.id.dismiss_fontlist);
        dismissFontListButton.setOnClickListener(new HideFontListClickListener());
        currentColorView = rootView.findViewById(R.id.current_color);

        textFontButton = rootView.findViewById(R.id.text_font);
        textFontButton.setOnClickListener(new ShowFontListClickListener());

        paintColorList = rootView.findViewById(R.id.paint_color_list);
        paintFontList = rootView.findViewById(R.id.paint_font_list);

        backToSelectTagView.setOnClickListener(new TagAddClickListener(this));
        paintColorList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintColorList.setLayoutManager(linearLayoutManager);
        // The adapters survive view recreation: each is built only on the first pass and
        // reattached to the new list after that.
        if (colorListAdapter == null) {
            colorListAdapter = new ColorListAdapter(getContext(), this);
        }
        paintColorList.setAdapter(colorListAdapter);

        paintFontList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext());
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintFontList.setLayoutManager(linearLayoutManager2);
        if (fontListAdapter == null) {
            if (getActivity() != null) {
                fontListAdapter = new FontListAdapter(getActivity(), this);
            } else {
                fontListAdapter = new FontListAdapter(getContext(), this);
            }
        }
        // Reassigned on every pass, so the adapter sees the current activity even when it was
        // built from a plain context.
        fontListAdapter.activity = getActivity();
        paintFontList.setAdapter(fontListAdapter);

        clearTextButton = rootView.findViewById(R.id.text_clear);
        clearTextButton.setOnClickListener(new TagClearClickListener(this));

        // The layout itself takes no clicks; its touches go to TagTouchListener instead.
        colorListLayout.setClickable(false);
        colorListLayout.setOnTouchListener(new TagTouchListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext()
                    .INPUT_METHOD_SERVICE);
        }
        // Inflated once, and the cached view is returned on later calls; it is inflated without a
        // parent, so no container layout parameters apply at inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_tag_sticker_type, null);
        }
        paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagStickerAdapter != null) {
            tagStickerAdapter = null;
        }
        if (tagStickerView != null) {
            // release the references held by the tag view and empty every tag
            tagStickerView.context = null;
            tagStickerView.hostView = null;
            tagStickerView.activeView = null;
            tagStickerView.focusedTag = null;
            tagStickerView.editText = null;
            // Each child is cast to Tag, so the panel must hold only Tag views here; each tag's
            // own children are removed before the panel itself is emptied.
            int childCount = tagStickerView.getChildCount();
            if (childCount > 0) {
                for (int ii = 0; ii < childCount; ii++) {
                    Tag child = (Tag) tagStickerView.getChildAt(ii);
                    if (child != null) {
                        child.removeAllViews();
                    }
                }
            }
            tagStickerView.removeAllViews();
            tagStickerView = null;
        }
        colorListAdapter = null;
        fontListAdapter = null;
        currentColorView = null;
        if (stickerResIds != null) {
            stickerResIds = null;
        }
        paint = null;
    }

    @Override
    public void onColorListChanged(int color) {
    }

    @Override
    public void applyFontByIndex(int index) {
        if (tagStickerView != null) {
            tagStickerView.setTextTypeface(FontUtils.getTypeface(getContext().getApplicationContext(), index));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and takes the
        // second branch.
        String inputText = editable.toString().trim();
        if (inputText != null && inputText.length() > 0) {
            tagStickerView.setTagText(inputText);
            clearTextButton.setVisibility(View.VISIBLE);
            // The commit button is shown when there is text but is not hidden again when the text
            // empties.
            activity.commitButton.setVisibility(View.VISIBLE);

            // 7: tag mode
            if (activity.currentMode == 7){
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }

        if (inputText != null && inputText.length() == 0) {
            tagStickerView.setTagText("");
            clearTextButton.setVisibility(View.GONE);
        }
        // Runs for every edit, whatever the text.
        activity.compareView.setVisibility(View.GONE);
    }

    public void onTagsChanged() {
    }

    @Override
    public void onColorSelected(int colorPosition, int color) {
        // postInvalidate requests a redraw of the swatch; the same colour then goes to the tag
        // text.
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();

        tagStickerView.setTagTextColor(color);
    }

    @Override
    public void onFontSelected(int fontPosition, String fontName) {
        // Positions 0 and 1 are applied by font name through setTagFont; positions 2 and up load a
        // typeface by position through FontUtils, as applyFontByIndex does.
        if (fontPosition < 2) {
            this.tagStickerView.setTagFont(fontName);
        } else {
            if (tagStickerView != null) {
                tagStickerView.setTextTypeface(
                        FontUtils.getTypeface(
                                getContext().getApplicationContext(),
                                fontPosition
                        )
                );
            }
        }
    }

    public final class ShowColorListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            colorListLayout.setVisibility(View.VISIBLE);
        }

    }

    public final class HideColorListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            colorListLayout.setVisibility(View.GONE);
        }
    }

    public final class ShowFontListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fontListLayout.setVisibility(View.VISIBLE);
        }
    }

    public final class HideFontListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fontListLayout.setVisibility(View.GONE);
        }
    }

    public final class BackToMainClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            resetTags();
        }
    }

    /**
     * Ends a tag session and expects enterTagMode to have run before it, because it reverses that
     * method's 25dp shifts and its listener registration; two calls in a row move tags and
     * stickers down 50dp in total.
     */
    public void resetTags() {
        hideKeyboard();

        tagStickerView.clearSelection();
        tagStickerView.focusedTag = null;
        // finishEditing runs only while the panel reports an edit in progress.
        if (tagStickerView.editing) {
            tagStickerView.finishEditing();
        }
        tagStickerView.refresh();

        // drop the tags that were not confirmed
        ArrayList<Tag> unconfirmedTags = new ArrayList<>();
        // Tags are collected first and removed in a second loop, because removing inside the index
        // loop would shift later children down and skip some of them.
        int childCount = tagStickerView.getChildCount();
        for (int ii = 0; ii < childCount; ii++) {
            Tag tag = (Tag) tagStickerView.getChildAt(ii);
            if (!tag.isCommitted) {
                unconfirmedTags.add(tag);
            }
        }
        for (int ii = 0; ii < unconfirmedTags.size(); ii++) {
            tagStickerView.removeView(unconfirmedTags.get(ii));
        }
        // Lowers the count by the number removed: a tagCount of 5 with 2 uncommitted tags becomes
        // 3.
        tagStickerView.tagCount -= unconfirmedTags.size();
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);

        activity.commitButton.setVisibility(View.GONE);
        fontListAdapter.setSelectedFont(-1);
        tagStickerAdapter.setSelectedSticker(-1);

        activity.bottomGallery.setCurrentItem(0);

        activity.currentMode = 0;

        //恢复原图
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        // Scaling is turned off here and turned back on in enterTagMode.
        activity.mainImage.setScaleEnabled(false);

        // Each remaining (confirmed) tag moves down by 25dp. The offset is rounded to whole
        // pixels: with 68.75px, a topMargin of 431 becomes 500.
        float moveup = EditUtils.dpToPx(getActivity().getApplicationContext(), 25.0F);

        //重设水印位置
        for (int ii=0; ii < tagStickerView.getChildCount(); ii++) {
            Tag v = (Tag) tagStickerView.getChildAt(ii);
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp1.topMargin += Math.round(moveup);
        }
        tagStickerView.requestLayout();
        tagStickerView.invalidate();

        // After this, typing no longer reaches afterTextChanged, until enterTagMode adds the
        // listener again.
        if (null != textInput) {
            textInput.removeTextChangedListener(this);
        }
        // Any exception in the sticker-panel step is caught and dropped, so the compare button
        // below is still hidden.
        try {
            LinkedHashMap<Integer, StickerItem> bank = activity.stickerPanel.getBank();
            if (bank.size() > 0) {
                for (Integer ii : bank.keySet()) {
                    StickerItem ff = bank.get(ii);
                    // Stickers move down by toPx(25), the counterpart of the -toPx(25) in
                    // enterTagMode.
                    ff.translate(0, DimenUtils.toPx(25));
                }
                activity.stickerPanel.requestLayout();
                activity.stickerPanel.invalidate();
            }
        } catch (Exception e) {

        }

        activity.compareButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an activity or a focused view; the focused view's window token selects
     * the window, and HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        if (activity != null && activity.getCurrentFocus() != null) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Starts a tag session. Pair each call with a later resetTags, which undoes the 25dp upward
     * shifts of tags and stickers and detaches the text listener again.
     */
    public void enterTagMode() {

        if (getContext() != null) {
            // delete the font files kept in the app's files directory
            Context context = getContext();
            String fontFolder = FontConstants.fontFolder;
            // Any failure while deleting is ignored, and the setup below still runs.
            try {
                int length = FontConstants.fontFiles.length;
                String[] paths = new String[length];
                for (int ii = 0; ii < length; ii++) {
                    // Each path joins the directory's string form and the entry with no separator,
                    // so every fontFiles entry must start with one to land inside the directory.
                    paths[ii] = context.getFilesDir() + FontConstants.fontFiles[ii];
                }
                for (int ii = 0; ii < length; ii++) {
                    String path = paths[ii];
                    if (path != null) {
                        EditUtils.deleteFile(new File(path));
                    }
                }
            } catch (Exception e) {

            }
        }

        clearTextButton.setVisibility(View.GONE);
        // resetTags took the text listener off; typing reaches the tags again.
        textInput.removeTextChangedListener(this);
        textInput.addTextChangedListener(this);

        // On entry, the commit button appears only when the panel already holds tags.
        if (tagStickerView.getChildCount() > 0) {
            activity.commitButton.setVisibility(View.VISIBLE);
        } else {
            activity.commitButton.setVisibility(View.GONE);
        }

        // 7: tag mode
        activity.currentMode = 7;
        activity.tagStickerPanel.setVisibility(View.VISIBLE);

        //展示原图
        activity.mainImage.setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.mainImage.setScaleEnabled(true);

        int cnt = tagStickerView.getChildCount();
        if (cnt != 0) {
            float movedown = EditUtils.dpToPx(getActivity().getApplicationContext(), 25.0F);

            //重设水印位置
            for (int ii=0; ii < cnt; ii++) {
                Tag v = (Tag) tagStickerView.getChildAt(ii);
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Uses the same rounded 25dp offset as resetTags, so a tag kept through both calls
                // returns to its original margin.
                lp1.topMargin -= Math.round(movedown);
            }
            tagStickerView.requestLayout();
            tagStickerView.invalidate();
        }

        try {
            LinkedHashMap<Integer, StickerItem> bank = activity.stickerPanel.getBank();
            if (bank.size() > 0) {

                // 0 - toPx(25) gives the upward shift that resetTags reverses with +toPx(25).
                float movedown = 0 - DimenUtils.toPx(25);

                for (Integer ii : bank.keySet()) {
                    StickerItem ff = bank.get(ii);
                    ff.translate(0, movedown);
                }
                activity.stickerPanel.requestLayout();
                activity.stickerPanel.invalidate();
            }
        } catch (Exception e) {

        }

        activity.compareButton.setVisibility(View.GONE);

        if (fontListAdapter != null) {
            // Rebinds every font item on entry.
            fontListAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Returns early on negative positions; positions 0 to 10 pick a stickerResIds background, and
     * larger ones throw ArrayIndexOutOfBoundsException.
     */
    public void addStickerFromResource(final int stickerPosition) {
        if (stickerPosition <= -1) {
            return;
        }
        int resId = stickerResIds[stickerPosition];
        // The pre-increment counts the new tag before the check, so a hidden panel with tagCount 0
        // becomes visible as the count reaches 1.
        if (++tagStickerView.tagCount > 0 && tagStickerView.getVisibility() == View.GONE) {
            tagStickerView.setVisibility(View.VISIBLE);
        }
        Tag tag = new Tag(tagStickerView.getContext());
        // One TagTouchCallback is created lazily and shared by every tag from both add methods.
        if (tagStickerView.tagTouchCallback == null) {
            tagStickerView.tagTouchCallback = tagStickerView.new TagTouchCallback();
        }
        tag.setOnTagTouchListener(tagStickerView.tagTouchCallback);
        // measure the tag size once from the background bounds
        if (tagStickerView.tagWidth == 0 || tagStickerView.tagHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(tagStickerView.getResources(), resId, options);
            tagStickerView.tagWidth = options.outWidth;
            tagStickerView.tagHeight = options.outHeight;
            // The size is cached on the panel, so the first sticker's bounds set the centring of
            // every later tag, whatever its image. 10dp is added to each dimension and any
            // fraction is dropped by the compound assignment: 300 plus 27.5 stores 327.
            tagStickerView.tagWidth += EditUtils.dpToPx(tagStickerView.context, 10.0F);
            tagStickerView.tagHeight += EditUtils.dpToPx(tagStickerView.context, 10.0F);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Subtraction binds tighter than the shift, so this halves the free space. Width 1080 with
        // tagWidth 400 gives a margin of 340. A tag wider than the panel gets a negative margin:
        // 1000 - 1040 gives -20.
        params.leftMargin = tagStickerView.getWidth() - tagStickerView.tagWidth >> 1;
        params.topMargin = tagStickerView.getHeight() - tagStickerView.tagHeight >> 1;
        tag.setLayoutParams(params);
        tagStickerView.addView(tag);
        tagStickerView.selectTag(tag);

        // move the new tag up or down by a random offset
        Random random = new Random();
        // nextInt(10) yields 0 to 9: values 6 to 9 move the tag down and 0 to 5 move it up, so
        // upward offsets come six times in ten.
        int direction = random.nextInt(10) > 5 ? 1 : -1;
        // The size of the offset ranges from 0 up to one less than toPx(120) rounded.
        int offset = random.nextInt(Math.round(DimenUtils.toPx(120.0F))) * direction;
        // setY stores the offset as a translation on top of the position set by the centred
        // margins.
        tag.setY(tag.getY() + offset);
        tag.inputView.setBackgroundResource(resId);
        tag.inputView.setHint(R.string.input_hint);
        // Clearing the shared input fires afterTextChanged with empty text while the listener is
        // attached, which hides the clear button.
        tagStickerView.editText.setText("");
        activity.commitButton.setVisibility(View.VISIBLE);

        activity.compareButton.setVisibility(View.VISIBLE);

        onTagsChanged();
    }

    /**
     * Places the tag as addStickerFromResource does, but its background is a nine-patch decoded
     * from imgPath, and stickerPosition is not read.
     */
    public void addStickerFromFile(String imgPath, int stickerPosition) {
        if (++tagStickerView.tagCount > 0 && tagStickerView.getVisibility() == View.GONE) {
            tagStickerView.setVisibility(View.VISIBLE);
        }
        Tag tag = new Tag(tagStickerView.getContext());
        NinePatchChunk chunk = null;
        if (tagStickerView.tagTouchCallback == null) {
            tagStickerView.tagTouchCallback = tagStickerView.new TagTouchCallback();
        }
        tag.setOnTagTouchListener(tagStickerView.tagTouchCallback);
        // measure the tag size once from the background bounds
        if (tagStickerView.tagWidth == 0 || tagStickerView.tagHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            tagStickerView.tagWidth = options.outWidth;
            tagStickerView.tagHeight = options.outHeight;
            tagStickerView.tagWidth += EditUtils.dpToPx(tagStickerView.context, 10.0F);
            tagStickerView.tagHeight += EditUtils.dpToPx(tagStickerView.context, 10.0F);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = tagStickerView.getWidth() - tagStickerView.tagWidth >> 1;
        params.topMargin = tagStickerView.getHeight() - tagStickerView.tagHeight >> 1;
        tag.setLayoutParams(params);
        tagStickerView.addView(tag);
        tagStickerView.selectTag(tag);

        // move the new tag up or down by a random offset
        Random random = new Random();
        // Same odds as the resource path: 0 to 5 give -1 and 6 to 9 give 1.
        int direction = random.nextInt(10) <= 5 ? -1 : 1;
        int offset = random.nextInt(Math.round(DimenUtils.toPx(120.0F))) * direction;
        tag.setY(tag.getY() + offset);

        // read the padding from the serialized nine-patch chunk of the image
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        byte[] ninePatchChunk = bitmap.getNinePatchChunk();
        Resources resources = tagStickerView.getResources();
        // The chunk is read in the device's native byte order.
        ByteBuffer buffer = ByteBuffer.wrap(ninePatchChunk).order(ByteOrder.nativeOrder());
        // A zero first byte leaves chunk null, and an empty Rect becomes the padding; otherwise
        // the next three bytes give the x-div, y-div and colour counts.
        if (buffer.get() != 0) {
            chunk = new NinePatchChunk();
            chunk.xDivs = new int[buffer.get()];
            chunk.yDivs = new int[buffer.get()];
            chunk.colors = new int[buffer.get()];
            // checkDivCount is run on both div counts before any array is filled.
            NinePatchChunk.checkDivCount(chunk.xDivs.length);
            NinePatchChunk.checkDivCount(chunk.yDivs.length);
            // Two ints are skipped, then four padding ints are read in the order left, right, top,
            // bottom, and one more int is skipped before the three arrays.
            buffer.getInt();
            buffer.getInt();
            chunk.padding.left = buffer.getInt();
            chunk.padding.right = buffer.getInt();
            chunk.padding.top = buffer.getInt();
            chunk.padding.bottom = buffer.getInt();
            buffer.getInt();
            NinePatchChunk.readIntArray(chunk.xDivs, buffer);
            NinePatchChunk.readIntArray(chunk.yDivs, buffer);
            NinePatchChunk.readIntArray(chunk.colors, buffer);
        }
        Rect padding = chunk != null ? chunk.padding : new Rect();
        // The drawable gets both the raw chunk bytes and the parsed padding and serves as the
        // background of the tag's input view.
        NinePatchDrawable drawable = new NinePatchDrawable(resources, bitmap, ninePatchChunk, padding, null);
        tag.inputView.setBackground(drawable);
        tag.inputView.setHint(R.string.input_hint);
        tagStickerView.editText.setText("");
        activity.commitButton.setVisibility(View.VISIBLE);
        activity.compareButton.setVisibility(View.VISIBLE);

        onTagsChanged();
    }
}
