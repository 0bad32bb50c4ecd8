/*
 * A screen that shows a saved image, whose file path arrives as the extra_output string extra,
 * decoded down to about screen size. A back button closes it with an exit animation, and a share
 * button hands the file to another app through a chooser.
 */
package com.base.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlalin.background.editor.R;

import app.base.common.AppUtils;
import app.bitmap.util.BitmapUtils;

/** Shows a saved picture (extra extra_output, its path) and shares it to another app by intent. */
public class ShareActivity extends AppCompatActivity {
    public String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("extra_output");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(
                BitmapUtils.decodeSampledBitmap(this, imagePath, AppUtils.getScreenWidth(), AppUtils.getScreenHeight()));
        findViewById(R.id.share_back).setOnClickListener(view -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });
        findViewById(R.id.share_btn).setOnClickListener(view -> {
            // The file-provider content URI plus the read-grant flag lets the receiving app read
            // the file through that URI.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, AppUtils.getFileProviderUri(this, imagePath))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.image_share)));
        });
    }
}
