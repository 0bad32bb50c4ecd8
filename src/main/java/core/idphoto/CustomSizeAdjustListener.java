package core.idphoto;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.braviro.IdPhotoActivity;

import app.base.common.util.DimenUtils;

/**
 * Applies the custom size entered in pixels, as a preset does: the photo area stays 260 dp wide
 * and takes the size's proportions, the frame is 36 dp larger, and the labels give the size in
 * pixels and in millimetres at 300 dpi. An empty or zero field is refused and the dialog stays.
 */
public class CustomSizeAdjustListener implements View.OnClickListener {
    private final IdPhotoActivity activity;
    private final Dialog dialog;
    private final EditText widthText, heightText;

    public CustomSizeAdjustListener(IdPhotoActivity activity, Dialog dialog, EditText widthText, EditText heightText) {
        this.activity = activity;
        this.dialog = dialog;
        this.widthText = widthText;
        this.heightText = heightText;
    }

    @Override
    public void onClick(View v) {
        int width, height;
        try {
            width = Integer.parseInt(widthText.getText().toString().trim());
            height = Integer.parseInt(heightText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) activity.photoViewLayout.getLayoutParams();
        photoParams.width = DimenUtils.dp2px(260);
        photoParams.height = DimenUtils.dp2px(Math.round(260f * height / width));
        activity.photoViewLayout.setLayoutParams(photoParams);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.borderLengthView.getLayoutParams();
        frameParams.width = photoParams.width + DimenUtils.dp2px(36);
        frameParams.height = photoParams.height + DimenUtils.dp2px(36);
        activity.borderLengthView.setLayoutParams(frameParams);
        activity.borderLengthView.setLeftText(height + "px");
        activity.borderLengthView.setTopText(Math.round(width * 25.4f / 300) + "mm");
        activity.borderLengthView.setRightText(Math.round(height * 25.4f / 300) + "mm");
        activity.borderLengthView.setBottomText(width + "px");
        activity.borderLengthView.requestLayout();
        activity.borderLengthView.postInvalidate();
        activity.cropRect.set(0, 0, photoParams.width, photoParams.height);
        activity.photoPersonView.setCropRect(activity.cropRect);
        activity.photoPersonView.setBitmap(activity.resultBitmap);
        activity.photoPersonView.refresh();
        dialog.dismiss();
        activity.addWearSticker();
    }
}
