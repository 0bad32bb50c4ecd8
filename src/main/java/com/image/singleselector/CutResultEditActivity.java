/*
 * Shows a zoomable preview of the bitmap stored at the path passed in the "input_path" extra. It
 * links six buttons to listener objects, and each listener receives this activity. The views must
 * be looked up in initUI before the bitmap and listeners are set. Each resume clears
 * AppState.processing.
 */
package com.image.singleselector;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.lorlalin.background.editor.R;

import app.base.common.state.AppState;
import lib.store.BackClickListener;
import support.click.result.EditClickListener;
import support.click.result.FunBgClickListener;
import support.click.result.CreativeBgClickListener;
import support.click.result.SpiralClickListener;
import support.click.result.IdPhotoClickListener;

public class CutResultEditActivity extends AppCompatActivity {

    public RelativeLayout btnBack;
    // 结果预览图
    public ImageViewTouch imageView;

    // 自定义抠图
    public LinearLayout btnEdit;

    // 功能背景
    public LinearLayout btnFunBg;

    // 创意背景
    public LinearLayout btnCreativeBg;

    // 螺旋背景
    public LinearLayout btnSpiral;

    // 证件照
    public LinearLayout btnIdPhoto;

    // 图片输入路径
    public String inputPath = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_result);

        // This is null when the extra is absent, and it is passed as-is to AppState.loadBitmap.
        inputPath = getIntent().getStringExtra("input_path");

        // The view fields stay null until initUI runs, so it must come before the image and
        // listener setup below.
        initUI();

        Bitmap bitmap = AppState.loadBitmap(this, inputPath);
        imageView.setImageBitmap(bitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setScaleEnabled(true);

        btnBack.setOnClickListener(new BackClickListener(this));
        btnEdit.setOnClickListener(new EditClickListener(this));
        btnFunBg.setOnClickListener(new FunBgClickListener(this));
        btnCreativeBg.setOnClickListener(new CreativeBgClickListener(this));
        btnSpiral.setOnClickListener(new SpiralClickListener(this));
        btnIdPhoto.setOnClickListener(new IdPhotoClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, so the default back handling and
        // its transition do not also run.
        if (keyCode == 4) {
            finish();
            // 0 gives the incoming screen no animation, while this screen leaves with
            // activity_out.
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initUI() {
        btnBack = findViewById(R.id.btn_back);
        imageView = findViewById(R.id.image);

        btnEdit = findViewById(R.id.btn_edit);
        btnFunBg = findViewById(R.id.btn_fun_bg);
        btnCreativeBg = findViewById(R.id.btn_creative_bg);
        btnSpiral = findViewById(R.id.btn_spiral);
        btnIdPhoto = findViewById(R.id.btn_id_photo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared on the first display and on every later return to this screen, not
        // only on creation.
        AppState.processing = false;
    }
}
