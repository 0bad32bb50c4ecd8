/*
 * Runs in one test method, in this order: start the resource server if needed, build the intent
 * from system properties, set the optional source picture, then create and resume the activity.
 * After that it settles the looper, snaps the window and clicks each named view, settling and
 * snapping after every click. settle runs the main looper in short steps with real sleeps so
 * background threads can post back, show draws the decor view into a PNG, and print walks the
 * visible view tree.
 */
package com.lorlalin.background;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import resource.server.ResourceServer;

/**
 * Starts the program in its host, Robolectric: the manifest's launcher activity, or
 * -Dactivity=class with -Dextra.name=value string extras. It writes a PNG of the window to
 * target/screens/, prints the visible views, and clicks the views named in -Dclick=id,id, with a
 * PNG after each. -Dimage=file hands a screen that its caller feeds through a static sourceBitmap
 * that picture, as the caller does. Downloads go to the resource server stand-in, started here
 * unless -Dresource.server names one. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The server is started here only when no server has been set through OkGo's server
        // property.
        if (System.getProperty(OkGo.SERVER_SETTING) == null) {
            ResourceServer.start();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            // Without -Dactivity, the launcher activity is looked up in this package; get(0) takes
            // the first match and throws if there is none.
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            // The six-character prefix "extra." is stripped, so -Dextra.mode=x becomes the string
            // extra "mode" = "x".
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), System.getProperty(key));
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        String image = System.getProperty("image", "");
        if (!image.isEmpty()) {
            // Set by reflection on the public static field, with a null target, before the
            // activity is built, since the screen reads the picture while it is created.
            Class.forName(name).getField("sourceBitmap").set(null, BitmapFactory.decodeFile(image));
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        settle();
        show(activity, "start");
        // An unset property splits to one empty name, which is skipped like the empty parts of
        // "a,,b".
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name, findViewById then gives null, and the
            // click is reported and skipped.
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            System.out.println("click " + id + (view == null ? ": no such view" : ""));
            if (view != null) {
                view.performClick();
                settle();
                show(activity, id);
            }
        }
    }

    /** Runs the main looper for three seconds of screen time, leaving room for background work. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 300 ms of looper time plus 50 ms of sleep: 3 s of screen time in about 0.5
        // s of wall time.
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named from the activity class and the step, for example CutoutMainActivity-start.png.
        File png = new File(dir, activity.getClass().getSimpleName() + "-" + step + ".png");
        // A window that was never laid out has zero size, so no PNG is written for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("== " + step + ": " + (activity.isFinishing() ? "finished" : "showing")
                + ", " + png + (png.exists() ? "" : " (no window)"));
        print(root, "");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids outside the resources, such as generated ones, make the lookup throw, and
                // then the raw number is shown with "#".
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception unknown) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text get a line, but their children are still walked, two
        // spaces deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
