/*
 * Wires the menu buttons and the hold-to-compare button once the view is made. A menu tap is acted
 * on only while no tool is open and a picture is loaded; it then sets the activity's mode number,
 * turns the bottom pager to the tool's page, swaps the banner for the edit buttons, broadcasts the
 * tool's title and calls the tool's enterEdit. Lipstick, big eyes, slim face, bright eyes and
 * decor first start face detection. Body instead hands a copy of the picture to the body-shape
 * screen along with the photo and output paths.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/**
 * The beauty screen's menu (page 0): each button opens a tool — its mode, its page, its title —
 * and asks once for the face points the face tools need. Body opens the body-shape screen, whose
 * result the beauty screen takes back when it resumes.
 */
public class MainFragment extends ToolFragment implements View.OnClickListener {
    /**
     * Each id here gets this fragment as its click listener; an id left out would do nothing when
     * tapped.
     */
    private static final int[] TOOLS = {R.id.beauty_hair, R.id.beauty_lip, R.id.beauty_teeth, R.id.beauty_bright_skin,
            R.id.beauty_skin_color, R.id.beauty_big_eyes, R.id.beauty_smoother, R.id.beauty_retouch, R.id.beauty_filter,
            R.id.beauty_slim_face, R.id.beauty_bright_eyes, R.id.beauty_decor, R.id.beauty_body};
    /**
     * Drawable the main image showed when the compare button went down, put back on release.
     */
    private Drawable shownDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            // Page 10, bright eyes, has no controls of its own.
            return new View(getContext());
        }
        View view = inflater.inflate(R.layout.fragment_beauty_main, container, false);
        for (int id : TOOLS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // A touch listener rather than a click listener, so the original stays shown for as long
        // as the button is held.
        activity.originButton.setOnTouchListener(this::showOriginal);
        return view;
    }

    /** Asks for the face points, unless that was done before. */
    public void detectFaces() {
        if (activity.needFaceDetect) {
            // The listener is bound to the decor fragment whichever tool asked, so detection
            // results are delivered there.
            activity.startFaceDetect(activity.currentBitmap, new BeautyDecorFragment.FaceDetectListener(activity.beautyDecorFragment));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Modes are numbered 1..12 in button order and 0 means the menu is showing, so taps while
        // a tool is open are ignored.
        if (activity.currentMode != 0 || activity.currentBitmap == null) {
            return;
        }
        if (id == R.id.beauty_hair) {
            open(1, 1, R.string.hair_color, activity.hairFragment);
        } else if (id == R.id.beauty_lip) {
            detectFaces();
            open(2, 2, R.string.lipstick, activity.lipFragment);
        } else if (id == R.id.beauty_teeth) {
            // Teeth whitening has no controls: page 0 is chosen but the pager is hidden, and the
            // paint view opens straight away with the whitening tint.
            open(3, 0, R.string.teeth_white, null);
            activity.bottomViewPager.setVisibility(View.GONE);
            activity.hairAndLipView.open(activity, HairAndLipColorView.whiten());
        } else if (id == R.id.beauty_bright_skin) {
            open(4, 3, R.string.bright_color, activity.brightSkinFragment);
        } else if (id == R.id.beauty_skin_color) {
            open(5, 4, R.string.skin_color, activity.skinColorFragment);
        } else if (id == R.id.beauty_big_eyes) {
            detectFaces();
            open(6, 5, R.string.big_eyes, activity.bigEyesFragment);
        } else if (id == R.id.beauty_smoother) {
            open(7, 6, R.string.smoother, activity.smootherFragment);
        } else if (id == R.id.beauty_retouch) {
            open(8, 7, R.string.retouch, activity.retouchFragment);
        } else if (id == R.id.beauty_filter) {
            open(9, 8, R.string.beauty_filter, activity.filterListFragment);
        } else if (id == R.id.beauty_slim_face) {
            detectFaces();
            open(10, 9, R.string.slim_face, activity.slimFaceFragment);
        } else if (id == R.id.beauty_bright_eyes) {
            detectFaces();
            // Bright eyes also has no tool fragment; its view is opened here directly.
            open(11, 10, R.string.bright_eyes, null);
            activity.brightEyesView.open(activity);
        } else if (id == R.id.beauty_decor) {
            detectFaces();
            open(12, 11, R.string.beauty_decor, activity.beautyDecorFragment);
        } else if (id == R.id.beauty_body) {
            // A mutable copy goes through a static field before the screen starts, so changes made
            // there do not touch currentBitmap itself.
            AdjustLegActivity.sourceBitmap = activity.currentBitmap.copy(activity.currentBitmap.getConfig(), true);
            startActivity(new Intent(activity, AdjustLegActivity.class).putExtra("input_path", activity.photoPath)
                    .putExtra("output_path", activity.outputPath));
            activity.overridePendingTransition(R.anim.activity_in, 0);
        }
    }

    private void open(int mode, int page, int title, ToolFragment tool) {
        activity.currentMode = mode;
        activity.bottomViewPager.setCurrentItem(page);
        activity.bannerLayout.setVisibility(View.GONE);
        activity.bottomButtonLayout.setVisibility(View.VISIBLE);
        activity.commitButton.setVisibility(View.VISIBLE);
        activity.originButton.setVisibility(View.VISIBLE);
        // Undo shows for hair, lipstick, teeth (modes 1..3), big eyes (6) and slim face (10); redo
        // only for modes 1..3.
        activity.undoButton.setVisibility(mode <= 3 || mode == 6 || mode == 10 ? View.VISIBLE : View.GONE);
        activity.redoButton.setVisibility(mode <= 3 ? View.VISIBLE : View.GONE);
        // Zoom is turned off so touches go to the tool instead of scaling the picture.
        activity.mainImage.setScaleEnabled(false);
        activity.editNameText.setText("");
        // The title goes out as a broadcast limited to this app's package, while the on-screen
        // edit name is cleared.
        activity.sendBroadcast(new Intent("fragment_name").setPackage(activity.getPackageName())
                .putExtra("fragment_name", getString(title)));
        if (tool != null) {
            // Null for teeth and bright eyes, whose views onClick opens after this returns.
            tool.enterEdit();
        }
    }

    /** While held, the picture as it was before the open tool, without the tool's views. */
    private boolean showOriginal(View button, MotionEvent event) {
        ViewGroup workPlace = (ViewGroup) activity.workPlace;
        int action = event.getActionMasked();
        // Moves in between are ignored; only press, release and cancel switch what is shown.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            for (int i = 0; i < workPlace.getChildCount(); i++) {
                View child = workPlace.getChildAt(i);
                if (child != activity.mainImage && child != button) {
                    // Tool overlays are made transparent rather than removed, so release brings
                    // them back exactly as they were.
                    child.setAlpha(down ? 0 : 1);
                }
            }
            if (down) {
                shownDrawable = activity.mainImage.getDrawable();
                // Shows the committed picture; previews such as the filter and skin tools only
                // replace the shown drawable, which is restored on release.
                activity.mainImage.setImageBitmap(activity.currentBitmap);
            } else {
                activity.mainImage.setImageDrawable(shownDrawable);
            }
        }
        // Consumes every event, so the button never gets a click of its own.
        return true;
    }
}
