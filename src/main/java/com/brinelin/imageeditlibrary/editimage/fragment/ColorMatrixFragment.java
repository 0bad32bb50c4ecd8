/*
 * Lets the user adjust the contrast, saturation, brightness and tone of the activity's image using
 * four buttons and one shared seek bar. A button click selects one adjustment and moves the seek
 * bar to that adjustment's stored progress. Seek bar drags then update only the selected value,
 * and applyColorMatrix rebuilds that adjustment's matrix and multiplies all four into
 * resultMatrix, which is shown as a live filter on the activity's colorMatrixPanel.
 * ApplyMatrixTask later draws a bitmap through resultMatrix off the main thread, hands the result
 * to the activity and calls resetEdits. resetEdits restores the panel, icons, stored progresses
 * and matrices to their defaults.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

import app.base.common.util.DimenUtils;
import app.base.common.toast.ToastUtils;

/**
 * 调整图片
 */
public class ColorMatrixFragment extends BaseEditFragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Host activity that supplies the preview panel, value text and bottom buttons;
	 * onActivityCreated binds nothing while it is null.
	 */
	public EditImageActivity activity;

	/**
	 * Inflated once and reused, so the same views survive view recreation.
	 */
	public View rootView;

	/**
	 * Product of the four adjustment matrices, used for both the live preview and ApplyMatrixTask;
	 * it stays null until applyColorMatrix first runs.
	 */
	public ColorMatrix resultMatrix;
	public ColorMatrix toneMatrix;
	public float toneValue = 0;
	public ColorMatrix brightnessMatrix;
	public float brightnessValue = 0;
	public ColorMatrix saturationMatrix;
	public float saturationValue = 0;// 0-2， 1是原图
	public ColorMatrix contrastMatrix;
	/**
	 * Scale factor derived as contrastProgress / 100, e.g. 150 gives 1.5.
	 */
	public float contrastValue = 0;// 0-2

	/**
	 * Stored settings kept while switching buttons. Contrast and saturation are percents where 100
	 * means unchanged; brightness and tone are signed offsets where 0 means unchanged. resetEdits
	 * puts them back to these initial values.
	 */
	public float contrastProgress = 100;
	public float saturationProgress = 100;
	public float brightnessProgress = 0;
	public float toneProgress = 0;

	public LinearLayout seekBarLayout;
	public FrameLayout seekBarTouchLayout;
	public SeekBar seekBar;
	public TextView valueText;
	public LinearLayout contrastButton;
	public LinearLayout saturationButton;
	public LinearLayout brightnessButton;
	public LinearLayout toneButton;

	public ImageView contrastImage;
	public ImageView saturationImage;
	public ImageView brightnessImage;
	public ImageView toneImage;

	public TextView contrastText;
	public TextView saturationText;
	public TextView brightnessText;
	public TextView toneText;

	/**
	 * Each button click sets exactly one of these, which decides the value onProgressChanged
	 * updates and the matrix applyColorMatrix rebuilds; before any click none is set.
	 */
	public boolean contrastSelected;
	public boolean saturationSelected;
	public boolean brightnessSelected;
	public boolean toneSelected;

	public ColorMatrixImageView imageView;

	/**
	 * Draws the baked bitmap with filtering and dithering; ApplyMatrixTask adds the color filter.
	 */
	public Paint paint;

	/**
	 * Fades the value text out over 500 ms and then hides it; onStopTrackingTouch posts it and
	 * every new drag removes it.
	 */
	public Runnable hideValueRunnable = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation valueOutAnimation = new AlphaAnimation(1, 0);
			valueOutAnimation.setDuration(500);
			valueText.startAnimation(valueOutAnimation);
			valueText.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_edit_image_colormatrix, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (activity != null) {
			imageView = activity.colorMatrixPanel;
			valueText = activity.adjustProgressText;

			contrastButton = rootView.findViewById(R.id.adjust_contrast);
			saturationButton = rootView.findViewById(R.id.adjust_saturation);
			brightnessButton = rootView.findViewById(R.id.adjust_brightness);
			toneButton = rootView.findViewById(R.id.adjust_tone);

			contrastImage = rootView.findViewById(R.id.contrast_image);
			saturationImage = rootView.findViewById(R.id.saturation_image);
			brightnessImage = rootView.findViewById(R.id.brightness_image);
			toneImage = rootView.findViewById(R.id.tone_image);

			contrastText = rootView.findViewById(R.id.contrast_text);
			saturationText = rootView.findViewById(R.id.saturation_text);
			brightnessText = rootView.findViewById(R.id.brightness_text);
			toneText = rootView.findViewById(R.id.tone_text);

			contrastButton.setOnClickListener(this);
			saturationButton.setOnClickListener(this);
			brightnessButton.setOnClickListener(this);
			toneButton.setOnClickListener(this);

			seekBarLayout = rootView.findViewById(R.id.adjust_seekbar_layout);

			seekBarTouchLayout = rootView.findViewById(R.id.adjust_seekbar_touch_layout);
			seekBar = rootView.findViewById(R.id.adjust_seekbar);

			// forward touches on the surrounding area to the seek bar, clamped to its width
			seekBarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The seek bar's hit rectangle, in its parent's coordinates, gives the
					// horizontal range that touches are clamped to.
					Rect seekRect = new Rect();
					seekBar.getHitRect(seekRect);

					int seekLeft = seekRect.left;
					int seekTop = seekRect.top;
					int seekHeight = seekRect.height();
					// The synthetic event's y is the vertical middle of the hit rect (named left
					// here), so a vertical finger position never misses the bar. Example: top 10
					// and height 40 give 30.
					float left = seekTop + seekHeight / 2;

					// Touch x made relative to the bar's left edge; e.g. left 24 and a touch at 10
					// give -14, which is clamped to 0.
					float right = event.getX() - seekLeft;
					if (right < 0) {
						right = 0;
					}else if (right > seekRect.width()){
						right = seekRect.width();
					}

					// Keeps the original times, action and meta state so the seek bar sees the
					// normal down, move and up sequence.
					MotionEvent fakeMotionEvent = MotionEvent.obtain(
							event.getDownTime(),
							event.getEventTime(),
							event.getAction(),
							right,
							left,
							event.getMetaState()
							);

					boolean handled = seekBar.onTouchEvent(fakeMotionEvent);
					// The event comes from a pool and is returned right after dispatch; the
					// handled flag is read before that.
					fakeMotionEvent.recycle();
					return handled;
				}
			});

			seekBar.setOnSeekBarChangeListener(this);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
		}
	}

	/**
	 * Each branch selects one adjustment, moves the seek bar, highlights its own icon and text
	 * while dimming the other three, and shows the commit and compare buttons. It then recomputes
	 * the value and re-applies, because setProgress reports fromUser false, which
	 * onProgressChanged ignores.
	 */
	@Override
	public void onClick(View v) {
		if (v == contrastButton) {
			contrastSelected = true;
			saturationSelected = false;
			brightnessSelected = false;
			toneSelected = false;

			seekBarLayout.setVisibility(View.VISIBLE);
			// Stored percent halved: contrastProgress 100 gives seek position 50, and 150 gives
			// 75.
			float progress = Math.round((1.0f * contrastProgress / 200) * 100);
			seekBar.setProgress((int) progress);

			contrastImage.setImageResource(R.drawable.adjust_contrast_select_icon);
			contrastText.setTextColor(getResources().getColor(R.color.accent_color));

			saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(getResources().getColor(R.color.white_title_color));

			brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(getResources().getColor(R.color.white_title_color));

			toneImage.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(getResources().getColor(R.color.white_title_color));

			activity.commitButton.setVisibility(View.VISIBLE);
			activity.compareButton.setVisibility(View.VISIBLE);

			// Same formula as onProgressChanged, so re-selecting contrast reproduces the last
			// value: 100 becomes 1.0.
			contrastValue = (float) (1.0 * contrastProgress / 100);
			applyColorMatrix();
		} else if (v == saturationButton) {
			contrastSelected = false;
			saturationSelected = true;
			brightnessSelected = false;
			toneSelected = false;

			seekBarLayout.setVisibility(View.VISIBLE);
			float progress = Math.round((1.0f * saturationProgress / 200) * 100);
			seekBar.setProgress((int) progress);

			contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(getResources().getColor(R.color.white_title_color));

			saturationImage.setImageResource(R.drawable.adjust_saturation_select_icon);
			saturationText.setTextColor(getResources().getColor(R.color.accent_color));

			brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(getResources().getColor(R.color.white_title_color));

			toneImage.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(getResources().getColor(R.color.white_title_color));

			activity.commitButton.setVisibility(View.VISIBLE);
			activity.compareButton.setVisibility(View.VISIBLE);

			saturationValue = 1.0f * saturationProgress / 100;
			applyColorMatrix();
		} else if (v == brightnessButton) {
			contrastSelected = false;
			saturationSelected = false;
			brightnessSelected = true;
			toneSelected = false;

			seekBarLayout.setVisibility(View.VISIBLE);
			// Offset shifted by 50: brightnessProgress -20 gives position 30.
			float progress = Math.round(1.0f * (brightnessProgress + 50) / 100 * 100);
			seekBar.setProgress((int) progress);

			contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(getResources().getColor(R.color.white_title_color));

			saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(getResources().getColor(R.color.white_title_color));

			brightnessImage.setImageResource(R.drawable.adjust_brightness_select_icon);
			brightnessText.setTextColor(getResources().getColor(R.color.accent_color));

			toneImage.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(getResources().getColor(R.color.white_title_color));

			activity.commitButton.setVisibility(View.VISIBLE);
			activity.compareButton.setVisibility(View.VISIBLE);

			brightnessValue = 1.0f * brightnessProgress;
			applyColorMatrix();
		} else if (v == toneButton) {
			contrastSelected = false;
			saturationSelected = false;
			brightnessSelected = false;
			toneSelected = true;

			seekBarLayout.setVisibility(View.VISIBLE);
			// The inverse of tone = progress * 0.4 - 20: a stored tone of 0 gives progress 50.
			float progress = Math.round((toneProgress + 20) / 0.4f);
			seekBar.setProgress((int) progress);

			contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(getResources().getColor(R.color.white_title_color));

			saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(getResources().getColor(R.color.white_title_color));

			brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(getResources().getColor(R.color.white_title_color));

			toneImage.setImageResource(R.drawable.adjust_tone_select_icon);
			toneText.setTextColor(getResources().getColor(R.color.accent_color));

			activity.commitButton.setVisibility(View.VISIBLE);
			activity.compareButton.setVisibility(View.VISIBLE);

			// Copied unchanged; applyColorMatrix uses its sign to pick the channel that gets the
			// offset.
			toneValue = toneProgress;

			applyColorMatrix();
		}
	}

	/**
	 * Schedules the value text to hide 500 ms after the finger lifts.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar sb) {
		if (valueText != null) {
			valueText.postDelayed(hideValueRunnable, 500);
		}
	}

	/**
	 * Cancels any pending hide so the text stays visible during a new drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar sb) {
		if (valueText != null) {
			valueText.removeCallbacks(hideValueRunnable);
		}
	}

	/**
	 * Programmatic changes are skipped, so only real drags change stored progress. Each case
	 * converts the raw position into the stored form that onClick converts back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (valueText != null
					&& valueText.getVisibility() == View.GONE) {
				valueText.removeCallbacks(hideValueRunnable);
				valueText.setVisibility(View.VISIBLE);
			}
			// Shows the raw seek position, not the converted value.
			valueText.setText(String.valueOf(progress));

			if (contrastSelected) {
				// Position doubled into a percent: 75 gives 150 and a contrast of 1.5.
				contrastProgress = progress * 2;
				contrastValue = (float) (1.0 * contrastProgress / 100);
			} else if (saturationSelected) {
				// Same mapping as contrast: position 25 gives 50 and a saturation of 0.5, halfway
				// to grayscale.
				saturationProgress = progress * 2;
				saturationValue = 1.0f * saturationProgress / 100;
			} else if (brightnessSelected) {
				// Position 50 is neutral: 80 gives an offset of +30 added to each channel.
				brightnessProgress = progress - 50;
				brightnessValue = (float) (1.0 * brightnessProgress);
			} else if (toneSelected) {
				// Linear map with 50 as neutral: 0 gives -20, 50 gives 0 and 100 gives 20.
				toneProgress = progress * 0.4f - 20;
				toneValue = toneProgress;
			}

			applyColorMatrix();
		}
	}

	/**
	 * Creates the five matrices on the first call (a new ColorMatrix is identity). It rebuilds
	 * only the selected adjustment's matrix from its value and keeps the other three as last
	 * built, so earlier adjustments stay in effect. The product is then pushed to the preview
	 * panel as a new filter.
	 */
	public final void applyColorMatrix() {
		if (resultMatrix == null) {
			resultMatrix = new ColorMatrix();
		}
		if (toneMatrix == null) {
			toneMatrix = new ColorMatrix();
		}
		if (brightnessMatrix == null) {
			brightnessMatrix = new ColorMatrix();
		}
		if (saturationMatrix == null) {
			saturationMatrix = new ColorMatrix();
		}
		if (contrastMatrix == null) {
			contrastMatrix = new ColorMatrix();
		}

		//对比度 [0, 1, 2] 默认值：1
		if (contrastSelected) {
			float contrast = contrastValue;
			// Scales each channel around 128 so mid gray stays fixed: contrast 1.5 gives translate
			// -64, which maps 128 to 128 and 200 to 236.
			float translate = (1.0f - contrast) * 128.f;
			float[] array = new float[]{
					contrast, 0, 0, 0, translate,
					0, contrast, 0, 0, translate,
					0, 0, contrast, 0, translate,
					0, 0, 0, 1, 0};
			contrastMatrix.set(array);
		}
		//饱和度  [0, 1, 2] 默认值：1
		else if (saturationSelected) {
			// A saturation of 1 leaves colors unchanged and 0 gives grayscale.
			saturationMatrix.reset();
			saturationMatrix.setSaturation(saturationValue);

		}
		//亮度 默认值：0
		else if (brightnessSelected) {
			brightnessMatrix.reset();
			// Adds brightnessValue to red, green and blue alike; e.g. 30 lifts every channel by 30
			// before clamping.
			brightnessMatrix.set(new float[]{
					1, 0, 0, 0, brightnessValue,
					0, 1, 0, 0, brightnessValue,
					0, 0, 1, 0, brightnessValue,
					0, 0, 0, 1, 0});
		}
		//色调 默认值：0
		else if (toneSelected) {
			toneMatrix.reset();

			float toneValue = this.toneValue;
			float finalToneMatrixValue;

			// A positive tone adds to red only; zero or negative takes the other branch and adds
			// the magnitude to green, so -8 adds 8 to green.
			if (toneValue > 0) {
				finalToneMatrixValue = toneValue;
				toneMatrix.set(new float[]{
						1, 0, 0, 0, finalToneMatrixValue,
						0, 1, 0, 0, 0,
						0, 0, 1, 0, 0,
						0, 0, 0, 1, 0});

			} else {
				// The field is also overwritten with the magnitude; onClick and onProgressChanged
				// set it again from toneProgress before the next rebuild.
				finalToneMatrixValue = this.toneValue = -toneValue;
				toneMatrix.set(new float[]{
						1, 0, 0, 0, 0,
						0, 1, 0, 0, finalToneMatrixValue,
						0, 0, 1, 0, 0,
						0, 0, 0, 1, 0});

			}

		}

		// postConcat applies each matrix after the ones before it, so pixels pass through tone,
		// then saturation, then brightness, then contrast.
		resultMatrix.reset();
		resultMatrix.postConcat(toneMatrix);
		resultMatrix.postConcat(saturationMatrix);
		resultMatrix.postConcat(brightnessMatrix);
		resultMatrix.postConcat(contrastMatrix);

		imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));
	}

	/**
	 * Returns the editor to its idle state after baking. Sticker, overlay and tag panels are shown
	 * again only if they hold content; the preview panel and seek bar are hidden, all four buttons
	 * are dimmed, and stored progresses and matrices go back to their defaults. Exceptions in
	 * either block are swallowed, so a failure silently skips the rest of that block.
	 */
	public void resetEdits() {
		try {
			if (activity.stickerPanel != null && activity.stickerPanel.getBank().size() > 0) activity.stickerPanel.setVisibility(View.VISIBLE);
			if (activity.overlayLayout != null && activity.overlayLayout.getChildCount() > 0) activity.overlayLayout.setVisibility(View.VISIBLE);
			if (activity.tagStickerPanel != null && activity.tagStickerPanel.getChildCount() > 0) activity.tagStickerPanel.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
		}

		try {
			if (activity != null) {
				activity.currentMode = 0;
				activity.bottomGallery.setCurrentItem(0);

				activity.mainImage.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				imageView.setColorMatrixColorFilter(null);
				//panel text
				activity.bottomBtnLayout.setVisibility(View.GONE);
				activity.currentEditName.setText("");
				//panel seek
				seekBarLayout.setVisibility(View.INVISIBLE);
				contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
				contrastText.setTextColor(getResources().getColor(R.color.white_title_color));
				saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
				saturationText.setTextColor(getResources().getColor(R.color.white_title_color));
				brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
				brightnessText.setTextColor(getResources().getColor(R.color.white_title_color));
				toneImage.setImageResource(R.drawable.adjust_tone_icon);
				toneText.setTextColor(getResources().getColor(R.color.white_title_color));
				activity.commitButton.setVisibility(View.GONE);
				if (valueText != null) {
					valueText.setVisibility(View.GONE);
					valueText.removeCallbacks(hideValueRunnable);
				}
				// Only the stored progress is reset; the next button click recomputes the derived
				// value from it, e.g. contrast 100 gives 1.0. Selection flags keep their state.
				contrastProgress = 100;
				saturationProgress = 100;
				brightnessProgress = 0;
				toneProgress = 0;

				// These matrices exist only after applyColorMatrix has run at least once.
				toneMatrix.reset();
				saturationMatrix.reset();
				brightnessMatrix.reset();
				contrastMatrix.reset();
				resultMatrix.reset();
				imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));

				activity.compareButton.setVisibility(View.GONE);
				activity.compareButton.setVisibility(View.GONE);
				// Gives the bottom gallery full width and a 70 dp height.
				LinearLayout.LayoutParams layoutParamsEdit = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
				layoutParamsEdit.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParamsEdit.height = DimenUtils.dpToPx(70);
				activity.bottomGallery.setLayoutParams(layoutParamsEdit);
			}
		}
		catch(Exception ex){
		}
	}

	/**
	 * Bakes the current resultMatrix into a new bitmap, reading resultMatrix and paint on a
	 * background thread and reporting back to the activity on the main thread.
	 */
	public final class ApplyMatrixTask extends AsyncTask<Bitmap, Void, Bitmap> {
		public ApplyMatrixTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Uses the first argument as the source and returns null if it is null or already
		 * recycled, or if drawing throws.
		 */
		@Override
		public Bitmap doInBackground(Bitmap... params) {
			Bitmap bitmap = null;

			try {
				if (params[0] != null && !params[0].isRecycled()) {
					Bitmap origin = params[0];
					// Same size as the source, and always ARGB_8888 whatever the source's config.
					Bitmap result = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);

					// Without a result matrix, the paint keeps whatever filter it last had.
					if (resultMatrix != null) {
						paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
					}

					// Source and destination rects both cover the full bitmap, so pixels map one
					// to one through the filter.
					canvas.drawBitmap(origin, new Rect(0, 0, origin.getWidth(), origin.getHeight()), new Rect(0, 0, origin.getWidth(), origin.getHeight()), paint);
					bitmap = result;
				}
			} catch (Exception e) {
			}

			return bitmap;
		}

		/**
		 * A null result puts the activity's current main bitmap back and shows an error toast;
		 * otherwise the baked bitmap replaces it. Both paths call resetEdits.
		 */
		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result == null) {
				activity.replaceBitmap(activity.mainBitmap);
				resetEdits();

				// The toast needs an attached activity, and any failure while showing it is
				// ignored.
				if(getActivity() != null) {
					try {
						ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
					}
				}
			}
			else {
				activity.replaceBitmap(result);
				resetEdits();
			}
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}
	}
}
