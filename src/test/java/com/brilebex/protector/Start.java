/*
 * Starts the Backend HTTP server on port 80, serving the given folder, then follows the activity
 * chain from the app's launch intent. Each activity is set up and the main looper idled, then the
 * next started activity is taken, until none remains or the next intent has no explicit component.
 * After the server stops, the test prints the last activity's title and the text of every shown,
 * non-empty TextView. It then draws the decor view into target/start.png with native graphics.
 */
package com.brilebex.protector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import appbackend.Backend;

/**
 * The start example (mvn test -Dtest=Start): with the backend stand-in serving stubs/appbackend/www,
 * launches the launcher activity as the device would, follows it to the screen it leads to, prints
 * what that screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer backend = Backend.avvia(new File("stubs/appbackend/www"), 80);
        // AsyncTask work runs inline, so results are ready for the looper idle after each setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The activity class comes from the intent's explicit component name.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + activity.getLocalClassName());
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component cannot be turned into an activity class, so the chain
            // ends at the current activity.
            if (intent != null && intent.getComponent() == null)
                break;
        }
        backend.stop(0);
        System.out.println("Title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown())
            return;
        // Subclasses such as Button and EditText print too, under their own simple class names.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
