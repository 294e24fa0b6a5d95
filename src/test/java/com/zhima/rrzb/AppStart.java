package com.zhima.rrzb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhima.rrzb.server.AppServer;
import com.zhima.rrzb.server.UsersArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start runner, run only when named:
 * {@code mvn -q test -Dtest=AppStart -Dactivity=com.gj.rong.gift.TestGiftActivity}
 * ({@code -Dextra.<key>=<value>} for the activity's string extras).
 * Starts the backend stand-in and points the app at it, launches the activity to resumed, prints
 * its visible view tree and saves a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        String name = System.getProperty("activity");
        assertNotNull("name the activity: -Dactivity=<class>", name);
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        AppServer server = AppServer.start();
        // signed in as the seed's user, connected to the IM as the app does after its login
        server.area(UsersArea.class).signIn();
        // -Dextra.<key>=<value> become the intent's string extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // the server's answers come back on io threads: give them a second to reach the screen
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        StringBuilder tree = new StringBuilder();
        print(decor, 0, tree);
        System.out.println(tree);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", type.getSimpleName() + ".png");
        save(bitmap, out);
        System.out.println("screen saved to " + out.getAbsolutePath());
        server.shutdown();
    }

    private static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static void save(Bitmap bitmap, File out) throws IOException {
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
