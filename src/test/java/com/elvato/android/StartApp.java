/*
 * Runs the app from splash to game screen under Robolectric with native graphics, printing each
 * screen's visible views and writing a 1080 x 1920 PNG of it under target/screens. start waits
 * until JrAdManager has ad platforms, then sets up SplashActivity and advances the main looper
 * four seconds. It waits for the activity the splash starts and builds WebActivity from that
 * intent. show renders the decor view, and print walks the view tree depth first.
 */
package com.elvato.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvato.android.ui.SplashActivity;
import com.elvato.android.webview.WebActivity;
import com.norroro.iadsdk.JrAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app in its host, Robolectric, against the stand-in backend. Prints what
 * each screen shows and writes a PNG of it to target/screens/. Not one of the tests (its name does
 * not match Surefire's test patterns): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Waits for app init to load at least one ad platform before the splash is built.
        TestModeApp.await(() -> !JrAdManager.getInstance().platforms.isEmpty());
        System.out.println("App started, ad platforms: " + JrAdManager.getInstance().platforms.size());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        // Four seconds of looper time are run first; await then also waits in real time for steps
        // that depend on network answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestModeApp.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent game = shadowOf(splash).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, game).setup().get();
        show("game", web);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root, "  ");
        // Without a measure and layout pass the views have zero size and draw nothing; an exact
        // phone-sized frame gives them one.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // target/screens is created relative to the working directory on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print none; positive ids are resolved to their
        // resource entry names.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "";
        // A view is printed only if it has an id, text or URL, but the children of unprinted
        // groups are still visited one indent deeper.
        if (!id.isEmpty() || !what.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + what);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
