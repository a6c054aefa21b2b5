/*
 * A Robolectric test that starts the stub backend, grants the runtime permissions the launch
 * screen asks for, can log a demo user in and save the token, then launches the welcome screen and
 * the screen it starts next. After running the main looper for about three seconds, it lays the
 * screen out at 1080 by 1920, prints the activity name and each visible text or hint, and saves a
 * PNG of the screen under target.
 */
package com.obvanor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.Activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as its launcher does, against the backend stub.
 * mvn test -Dtest=AppStart [-Dstart.login=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The stub must be running before any request, including demoToken's login.
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // the user allows what the launch screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Boolean.getBoolean reads a system property, so only -Dstart.login=true logs in; any
        // other value starts logged out.
        if (Boolean.getBoolean("start.login")) {
            String token = demoToken();
            // Written where SpConstants.getToken reads it: the buy preferences file, under the key
            // token.
            app.getSharedPreferences("buy", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the main looper by two seconds so that delayed work posted during setup runs
        // before the next started activity is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starts the next activity with its intent, as the system would; if nothing was started,
        // next is null and this throws a NullPointerException.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Thirty rounds of 100 ms looper time plus 100 ms real sleep give background requests
        // about three seconds to return and post their callbacks.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = shown.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // Exact specs force a 1080x1920 layout, which matches the configured 360x640 dp at xxhdpi
        // (360*3, 640*3).
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Activity: " + shown.getClass().getName());
        System.out.println("Texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + shown.getClass().getSimpleName() + ".png");
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // only what is on the screen: not hidden, not on a pager's side pages
        if (!view.getGlobalVisibleRect(new Rect())) return;
        // Text takes precedence over the hint; a hint is added, in brackets, only when the text is
        // empty.
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (t != null && t.length() > 0) texts.add(t.toString());
            else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
        }
        // A parent that is not visible returns early above, so none of its children are visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Logs the demo user in at the stub, as the password login screen does, and returns the token. */
    private static String demoToken() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.1//user/loginApp").openConnection();
        // setDoOutput together with writing the body makes the request a POST carrying the form
        // fields.
        c.setDoOutput(true);
        c.getOutputStream().write(("user_tel=" + StubServer.DEMO_TEL + "&user_password=" + StubServer.DEMO_PASSWORD).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \\A delimiter makes next() return the whole body; the token is the reply's data
            // string.
            return new JSONObject(s.useDelimiter("\\A").next()).getString("data");
        }
    }
}
