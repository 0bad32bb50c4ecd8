/*
 * Shows position 0 as the built-in font and position n as entry n-1 of three parallel lists: URL,
 * display name and file name. The three lists must have the same length and order. A tap selects a
 * font whose file is already in the font directory, reporting its file name (or "system"), or else
 * starts an asynchronous download. The network callback runs off the main thread, so progress and
 * the outcome are posted through handler. finish then selects the font or shows a failure toast.
 */
package com.example.fontlibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import app.common.base.dialog.LoadingDialog;
import lib.font.core.HttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The font grid: cell 0 the bundled font ("system"), then the fonts of the font list, each shown
 * in its own face once downloaded. Picking a font not downloaded yet fetches it into the font
 * directory first, with the progress in loadingDialog.
 */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnFontSelectListener {
        void applyFont(int position, String fontFileName);
    }

    public final Context context;
    public final OnFontSelectListener listener;
    public final List<String> fontUrls;
    public final List<String> fontNames;
    public final List<String> fontFileNames;
    /**
     * The position whose cell gets the accent ring; 0 is the built-in font.
     */
    public int selectedPosition;
    public Activity activity;
    /**
     * Optional; when it is null, downloads run with no progress shown.
     */
    public LoadingDialog loadingDialog;
    /**
     * Bound to the main looper, so work posted from the network thread runs where views may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FontListAdapter(Context context, OnFontSelectListener listener, List<String> fontUrls, List<String> fontNames, List<String> fontFileNames, int selectedPosition) {
        this.context = context;
        this.listener = listener;
        this.fontUrls = fontUrls;
        this.fontNames = fontNames;
        this.fontFileNames = fontFileNames;
        this.selectedPosition = selectedPosition;
    }

    public File fontFile(int position) {
        // Position n reads fontFileNames.get(n - 1), so position 3 reads entry 2. Position 0 has
        // no file and is handled before every call here.
        return new File(AppUtils.getFontDir(context.getApplicationContext()), fontFileNames.get(position - 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(44)));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setSingleLine();
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        Typeface face = Typeface.DEFAULT;
        if (position == 0) {
            cell.setText(R.string.font_system);
        } else if (fontFile(position).exists()) {
            cell.setText(fontNames.get(position - 1));
            try {
                face = Typeface.createFromFile(fontFile(position));
            } catch (RuntimeException e) {
                // shown in the default face
            }
        } else {
            cell.setText(context.getString(R.string.font_download, fontNames.get(position - 1)));
        }
        cell.setTypeface(face);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DimenUtils.dpToPx(6));
        shape.setColor(0xFF5A5A5A);
        if (position == selectedPosition) {
            shape.setStroke(DimenUtils.dpToPx(2), context.getColor(R.color.accent_color));
        }
        cell.setBackground(shape);
        // The position is read when the click happens, not when the cell was bound.
        cell.setOnClickListener(view -> pick(holder.getBindingAdapterPosition()));
    }

    private void pick(int position) {
        if (position == 0) {
            select(0, "system");
        } else if (fontFile(position).exists()) {
            select(position, fontFileNames.get(position - 1));
        } else {
            download(position);
        }
    }

    private void select(int position, String fileName) {
        selectedPosition = position;
        // Rebinding every cell moves the ring from the old choice to the new one before the
        // listener runs.
        notifyDataSetChanged();
        listener.applyFont(position, fileName);
    }

    /** Fetches the font into a part file, renamed when whole; then picks it, or says it failed. */
    private void download(int position) {
        File file = fontFile(position);
        if (loadingDialog != null) {
            // The dialog is reset to 0 and shown before the request starts.
            loadingDialog.setProgress(0);
            loadingDialog.show();
        }
        HttpUtils.requestAsync(fontUrls.get(position - 1), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> finish(position, false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                // Writing to a ".part" file and renaming only after the whole body is copied keeps
                // a half-written font from passing the exists() checks.
                File part = new File(file.getPath() + ".part");
                try (InputStream in = response.body().byteStream()) {
                    // A non-success status writes nothing and leaves done false, which leads to
                    // the failure toast.
                    if (response.isSuccessful()) {
                        file.getParentFile().mkdirs();
                        // contentLength is -1 when the server gives no length.
                        long total = response.body().contentLength(), read = 0;
                        try (OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                read += n;
                                // For example, 50000 of 200000 bytes gives 25. An unknown length
                                // keeps the bar at 0. Each chunk posts one update.
                                int progress = total > 0 ? (int) (read * 100 / total) : 0;
                                handler.post(() -> {
                                    if (loadingDialog != null) {
                                        loadingDialog.setProgress(progress);
                                    }
                                });
                            }
                        }
                        // A failed rename also counts as a failed download.
                        done = part.renameTo(file);
                    }
                } catch (IOException e) {
                    // A read or write error removes the partial file, and done stays false.
                    part.delete();
                }
                // An effectively final copy, so the lambda can capture it.
                boolean success = done;
                handler.post(() -> finish(position, success));
            }
        });
    }

    private void finish(int position, boolean success) {
        // The dialog is dismissed only if it is showing, so a null dialog or one already closed is
        // left alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (success) {
            select(position, fontFileNames.get(position - 1));
        } else {
            ToastUtils.makeText(context, R.string.font_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.size() + 1;
    }
}
