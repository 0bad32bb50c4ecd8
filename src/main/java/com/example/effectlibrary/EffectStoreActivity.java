/*
 * Lists each file in the effect_store asset folder as a tappable item showing its decoded picture.
 * A tap copies that asset into the app's files directory, broadcasts the copy's path within the
 * app and closes the store. The back button and a finished pick both leave through close, so they
 * share the same fade.
 */
package com.example.effectlibrary;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlalin.background.editor.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.base.common.toast.ToastUtils;
import shared.effect.core.EffectItem;

/**
 * The effect store: the overlay effects in assets/effect_store. A pick is copied to the app's
 * files and handed to EffectActivity by the broadcast click_effect_store_item, with its thumbnail
 * and overlay paths; names with rainbow, sunsetlight or love are the spot-light kind there.
 */
public class EffectStoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_store);
        findViewById(R.id.store_back).setOnClickListener(view -> close());
        ViewGroup list = findViewById(R.id.store_list);
        try {
            for (String file : getAssets().list("effect_store")) {
                // The extension is cut at the last dot, so "glow.png" is named "glow". A file name
                // with no dot throws here, which ends the loop and shows the error toast.
                String name = file.substring(0, file.lastIndexOf('.'));
                View item = LayoutInflater.from(this).inflate(R.layout.item_effect, list, false);
                EffectItemAdapter.bind(item, new EffectItem(80, 1, name, -1), false);
                try (InputStream in = getAssets().open("effect_store/" + file)) {
                    ((ImageView) item.findViewById(R.id.effect_thumb)).setImageBitmap(BitmapFactory.decodeStream(in));
                }
                // The lambda keeps this iteration's file name, so each item copies its own asset.
                item.setOnClickListener(view -> pick(file));
                list.addView(item);
            }
        } catch (Exception e) {
            ToastUtils.makeText(this, R.string.error, 0).show();
        }
    }

    private void pick(String file) {
        File effect = new File(getFilesDir(), "effect_store/" + file);
        try (InputStream in = getAssets().open("effect_store/" + file)) {
            // The effect_store subfolder is made before the copy. REPLACE_EXISTING lets a second
            // pick of the same effect overwrite its earlier copy.
            effect.getParentFile().mkdirs();
            Files.copy(in, effect.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            ToastUtils.makeText(this, R.string.error, 0).show();
            // If the copy fails, nothing is broadcast and the store stays open.
            return;
        }
        Intent intent = new Intent("click_effect_store_item");
        intent.putExtra("effect_store_thumb_path", effect.getAbsolutePath());
        intent.putExtra("effect_store_path", effect.getAbsolutePath());
        // Setting the package keeps the broadcast to this app's receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        close();
    }

    private void close() {
        finish();
        // Called after finish so the closing uses these fade animations.
        overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_stay_alpha_out);
    }
}
