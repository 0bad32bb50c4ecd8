/*
 * Runs when the delete button in the sticker delete dialog is tapped. It reads the path at the
 * listener's position, then removes that path from the static recent list, the adapter list and
 * every matching row of sticker_table. Any exception shows an error toast.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;

import app.base.common.toast.ToastUtils;
import shared.edit.image.module.sticker.StickerDatabaseHelper;

public class StickerDeleteConfirmListener implements View.OnClickListener {

    public final StickerDeleteListener deleteListener;
    public final Dialog dialog;

    public StickerDeleteConfirmListener(StickerDeleteListener deleteListener, Dialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it closes even when the deletion fails.
        dialog.dismiss();
        try {
            // The path is read before the index-based removal below, which shifts every later item
            // down by one.
            String stickerPath = deleteListener.adapter.stickerPaths.get(deleteListener.position);

            // the adapter list shows the recent paths newest first after the "add" item, so the path
            // is removed by value
            StirckerFragment.recentStickerPaths.remove(stickerPath);
            deleteListener.adapter.stickerPaths.remove(deleteListener.position);
            // Cleared because the indices after the removed row have shifted, so the old selection
            // would point to a different sticker.
            deleteListener.adapter.selectedPosition = -1;
            deleteListener.adapter.notifyDataSetChanged();
            deleteListener.adapter.notifyDataSetChanged();
            SQLiteDatabase db = StickerDatabaseHelper.getInstance(deleteListener.adapter.fragment.getActivity())
                    .getReadableDatabase();
            String sql = " sticker_path_name = ? ";
            // The ? placeholder binds the path as an argument, and every row holding that path is
            // deleted.
            db.delete("sticker_table", sql, new String[]{stickerPath});
        } catch (Exception e) {
            ToastUtils.makeText(deleteListener.adapter.fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();

        }
    }
}
