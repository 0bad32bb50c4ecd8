/*
 * Builds the crop panel, a strip of eleven aspect-ratio options. onCreateView inflates the layout
 * once and keeps it in rootView. onActivityCreated then looks up each option's row, icon and
 * label, and registers the fragment as the click listener on every row. onClick finds the tapped
 * row by reference comparison, and a branch acts only when editActivity is set and the main image
 * reports a bitmap rectangle. CropTask's post-execute step passes its bitmap to the activity
 * through replaceBitmap and then calls resetMode. editActivity is never assigned in this class, so
 * whoever shows the fragment must set it before onActivityCreated or onClick run.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * 剪裁界面
 */
public class CropFragment extends BaseEditFragment implements View.OnClickListener {

    /**
     * Layout inflated by onCreateView. It stays null until then, and is reused on later calls so
     * the views found in onActivityCreated remain the ones on screen.
     */
    public View rootView;

    /**
     * Host editor, read by the touch listener, onClick, resetMode and CropTask.
     */
    public EditImageActivity editActivity;
    /**
     * Scrollable strip holding the option rows; onActivityCreated gives it a touch listener that
     * reveals the activity's compare view.
     */
    public HorizontalScrollView cropScrollView;

    /**
     * Clickable row for each crop option; onClick tells them apart only by reference equality, so
     * these fields must hold the same instances that were given the listener.
     */
    public LinearLayout cropCustomLayout;
    public LinearLayout crop1x1Layout;
    public LinearLayout crop4x5Layout;
    public LinearLayout crop4x3Layout;
    public LinearLayout crop2x1Layout;
    public LinearLayout crop2x3Layout;
    public LinearLayout cropCoverLayout;
    public LinearLayout crop16x9Layout;
    public LinearLayout crop9x16Layout;
    public LinearLayout crop3x4Layout;
    public LinearLayout crop3x2Layout;

    /**
     * Icon view inside each option row, looked up from the cached layout.
     */
    public ImageView cropCustomImage;
    public ImageView crop1x1Image;
    public ImageView crop4x5Image;
    public ImageView crop4x3Image;
    public ImageView crop2x1Image;
    public ImageView crop2x3Image;
    public ImageView cropCoverImage;
    public ImageView crop16x9Image;
    public ImageView crop9x16Image;
    public ImageView crop3x4Image;
    public ImageView crop3x2Image;

    /**
     * Label view inside each option row, looked up from the cached layout.
     */
    public TextView cropCustomText;
    public TextView crop1x1Text;
    public TextView crop4x5Text;
    public TextView crop4x3Text;
    public TextView crop2x1Text;
    public TextView crop2x3Text;
    public TextView cropCoverText;
    public TextView crop16x9Text;
    public TextView crop9x16Text;
    public TextView crop3x4Text;
    public TextView crop3x2Text;

    public CropTask cropTask;


    /**
     * Returns the activity to mode 0, the value that closeDoodleMode and exitFlareMode also
     * restore when they leave their panels.
     */
    public void resetMode() {
        editActivity.currentMode = 0;
        throw null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups need rootView, which onCreateView has filled because the framework creates
        // the view before it calls onActivityCreated.
        cropScrollView = rootView.findViewById(R.id.crop_btn_layout);

        cropCustomLayout = rootView.findViewById(R.id.crop_custom);
        crop1x1Layout = rootView.findViewById(R.id.crop_1_1);
        crop4x5Layout = rootView.findViewById(R.id.crop_4_5);
        crop4x3Layout = rootView.findViewById(R.id.crop_4_3);
        crop2x1Layout = rootView.findViewById(R.id.crop_2_1);
        crop2x3Layout = rootView.findViewById(R.id.crop_2_3);
        cropCoverLayout = rootView.findViewById(R.id.crop_cover);
        crop16x9Layout = rootView.findViewById(R.id.crop_16_9);
        crop9x16Layout = rootView.findViewById(R.id.crop_9_16);
        crop3x4Layout = rootView.findViewById(R.id.crop_3_4);
        crop3x2Layout = rootView.findViewById(R.id.crop_3_2);

        // The same listener goes on every row, so all option taps reach onClick.
        cropCustomLayout.setOnClickListener(this);
        crop1x1Layout.setOnClickListener(this);
        crop4x5Layout.setOnClickListener(this);
        crop4x3Layout.setOnClickListener(this);
        crop2x1Layout.setOnClickListener(this);
        crop2x3Layout.setOnClickListener(this);
        cropCoverLayout.setOnClickListener(this);
        crop16x9Layout.setOnClickListener(this);
        crop9x16Layout.setOnClickListener(this);
        crop3x4Layout.setOnClickListener(this);
        crop3x2Layout.setOnClickListener(this);

        cropCustomImage = rootView.findViewById(R.id.crop_custom_image);
        crop1x1Image = rootView.findViewById(R.id.crop_1_1_image);
        crop4x5Image = rootView.findViewById(R.id.crop_4_5_image);
        crop4x3Image = rootView.findViewById(R.id.crop_4_3_image);
        crop2x1Image = rootView.findViewById(R.id.crop_2_1_image);
        crop2x3Image = rootView.findViewById(R.id.crop_2_3_image);
        cropCoverImage = rootView.findViewById(R.id.crop_cover_image);
        crop16x9Image = rootView.findViewById(R.id.crop_16_9_image);
        crop9x16Image = rootView.findViewById(R.id.crop_9_16_image);
        crop3x4Image = rootView.findViewById(R.id.crop_3_4_image);
        crop3x2Image = rootView.findViewById(R.id.crop_3_2_image);

        cropCustomText = rootView.findViewById(R.id.crop_custom_text);
        crop1x1Text = rootView.findViewById(R.id.crop_1_1_text);
        crop4x5Text = rootView.findViewById(R.id.crop_4_5_text);
        crop4x3Text = rootView.findViewById(R.id.crop_4_3_text);
        crop2x1Text = rootView.findViewById(R.id.crop_2_1_text);
        crop2x3Text = rootView.findViewById(R.id.crop_2_3_text);
        cropCoverText = rootView.findViewById(R.id.crop_cover_text);
        crop16x9Text = rootView.findViewById(R.id.crop_16_9_text);
        crop9x16Text = rootView.findViewById(R.id.crop_9_16_text);
        crop3x4Text = rootView.findViewById(R.id.crop_3_4_text);
        crop3x2Text = rootView.findViewById(R.id.crop_3_2_text);

        // The listener returns false, so it does not consume the touch, and the scroll view still
        // gets the event and scrolls as usual.
        cropScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Any exception here, for example from a null editActivity, is swallowed, and the
                // touch still passes on to the scroll view.
                try {
                    if (editActivity.compareView != null) {
                        editActivity.compareView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }


                return false;
            }
        });


    }


    /**
     * Each branch checks editActivity before it uses it; the && short-circuits, so mainImage is
     * not read when editActivity is null. A view that matches no row drops through every branch
     * and nothing happens.
     */
    @Override
    public void onClick(View v) {
        // The branch is skipped when getBitmapRect reports null, so a tap before the image has a
        // rectangle has no effect.
        if (v == cropCustomLayout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop1x1Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop4x5Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop4x3Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop2x1Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop2x3Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == cropCoverLayout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop16x9Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop9x16Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop3x4Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        } else if (v == crop3x2Layout) {
            if (editActivity != null && editActivity.mainImage.getBitmapRect() != null) {
                editActivity.mainImage.getBitmapRect();
                throw null;
            }
        }

    }


    /**
     * Only delegates to the base class; no state is set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not attached here and the XML root's
        // layout parameters are not applied. Later calls return the cached view unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_edit_image_crop, null);
        }
        return rootView;
    }


    /**
     * Inner, non-static task, so it can read editActivity and call resetMode on the enclosing
     * fragment.
     */
    public final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Bitmap doInBackground(Bitmap... cropBit) {
            try {
                throw null;
            } catch (Exception e) {
                // On any exception the task yields the activity's current main bitmap rather than
                // null, so onPostExecute takes its non-null path and replaces the bitmap with a
                // copy of itself.
                return editActivity.mainBitmap;
            }
        }

        /**
         * The one-argument onCancelled overload arrives with API 11, which the TargetApi
         * annotation marks. Both overloads only delegate, so a cancelled task never reaches
         * replaceBitmap or resetMode.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the main thread once doInBackground returns. A null result puts the current main
         * bitmap back, and a non-null result is passed through Bitmap.createBitmap before it
         * replaces the image.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Exceptions from replaceBitmap or resetMode are swallowed here, so the task finishes
            // without reporting them.
            try {
                if (null == result) {
                    editActivity.replaceBitmap(editActivity.mainBitmap);
                    resetMode();
                    return;
                }

                Bitmap cropBitmap = Bitmap.createBitmap(result);
                editActivity.replaceBitmap(cropBitmap);
                resetMode();
            } catch (final Exception e) {

            }
        }

    }
}
