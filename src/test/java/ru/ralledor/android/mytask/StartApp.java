/*
 * Starts StubServer and the launch screen, then builds the screen the launch screen hands over to.
 * It renders that screen's window into a 480 by 800 picture and saves it as a PNG. The server URL
 * is printed first and the started screen's class name last.
 */
package ru.ralledor.android.mytask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * Starts the backend stand-in, then the app as the launcher would (run with -Dtest=StartApp):
 * ActivityLogo, then the screen it hands over to, whose picture is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server starts before the logo screen, so the app's requests have an answer; the
        // returned server is used only for its URL.
        System.out.println("Backend stand-in: " + StubServer.start().url());
        Activity logo = Robolectric.buildActivity(ActivityLogo.class).setup().get();
        android.content.Intent intent = Jobs.nextStarted(logo);
        // The class comes from the intent, so whichever screen the logo chooses is the one that
        // gets built.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();

        View decor = started.getWindow().getDecorView();
        // Exact measure and layout at 480x800 make the window match the bitmap before drawing;
        // GraphicsMode NATIVE is what makes draw produce real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and PNG ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(started.getClass().getName());
    }
}
