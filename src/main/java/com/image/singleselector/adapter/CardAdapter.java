/*
 * Shows each path as one page by loading it with Glide; the play button is visible only when
 * AppUtils.isImage rejects the path. Taps do not call back into any object. They go out as
 * broadcasts limited to this app's package, so whatever receives them must register for those
 * action strings. setData only swaps the list reference, so the caller has to notify the adapter
 * before the pages change.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;

import app.base.common.AppUtils;

/**
 * The saved-works viewer's pages, one picture or video each. A tap on a page closes the share
 * panel (dismiss_share_anima); a video's play button asks the viewer to play it (play_video).
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
    private final Context context;
    private ArrayList<String> paths;

    public CardAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // The list is kept by reference, so later edits by the caller show up on the next bind.
        this.paths = paths;
    }

    public void setData(ArrayList<String> paths) {
        this.paths = paths;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_production_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        String path = paths.get(position);
        Glide.with(context).load(path).into(holder.image);
        // Visibility is set on every bind because holders are recycled, and a holder last used for
        // a video would otherwise keep its play button over a picture.
        holder.play.setVisibility(AppUtils.isImage(path) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image, play;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_image);
            play = view.findViewById(R.id.card_play);
            // The click listener is set once per holder, on the whole card, so it fires for
            // whichever path the holder shows at the time.
            view.setOnClickListener(v -> send("dismiss_share_anima"));
            play.setOnClickListener(v -> send("play_video"));
        }

        private void send(String action) {
            // setPackage restricts delivery to receivers inside this app's own package.
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        }
    }
}
