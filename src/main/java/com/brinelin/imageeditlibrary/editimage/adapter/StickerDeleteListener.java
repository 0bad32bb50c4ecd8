/*
 * Handles long presses on sticker rows when the add tile is shown, building and showing a delete
 * confirmation dialog. The adapter and the binding-time position are kept here so that
 * StickerDeleteConfirmListener can read both when delete is tapped. Cancel only dismisses the
 * dialog.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

public class StickerDeleteListener implements View.OnLongClickListener {

    public final StickerAdapter adapter;
    public final int position;

    public StickerDeleteListener(StickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Position 0 is the add tile and never opens the dialog, though the press is still
        // consumed.
        if (position != 0) {
            View contentView = View.inflate(adapter.fragment.getActivity(), R.layout.dialog_sticker_delete, null);

            TextView cancel = contentView.findViewById(R.id.cancel);
            TextView delete = contentView.findViewById(R.id.delete);
            final Dialog dialog = new Dialog(adapter.fragment.getActivity());
            dialog.setContentView(contentView);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The platform title divider is looked up by name; if it is missing, the id is 0,
            // findViewById returns null and the check below skips it.
            int dividerId = adapter.fragment.getActivity().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            delete.setOnClickListener(new StickerDeleteConfirmListener(this, dialog));
            try {
                // The window attributes are applied after show: 305dp wide, wrapping its height,
                // centred vertically. Back cancels the dialog, but an outside touch does not.
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = Math.round(DimenUtils.dp2px(305f));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lp);
            } catch (Exception e) {

            }
        }
        // Always true, so the row's click listener never fires after a long press.
        return true;
    }
}
