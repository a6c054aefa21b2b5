package com.obvanor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Fragment.MyAdGallery;

import com.obvanor.Utils.CacheUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the backend stub behind the proxy setting, fresh state, granted permissions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    /** The last started screen. */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first test's Application (Ext.init sets it once); give it this test's
        try {
            java.lang.reflect.Field xApp = org.xutils.x.Ext.class.getDeclaredField("app");
            xApp.setAccessible(true);
            xApp.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs in at the stub and saves the token under the keys the login screens write. */
    protected String login(String tel) throws Exception {
        String token = new JSONObject(post("http://203.0.113.1//user/loginApp",
                "user_tel=" + tel + "&user_password=" + StubServer.DEMO_PASSWORD)).getString("data");
        CacheUtils.setString("user_token", token);
        CacheUtils.setString("user_id", token);
        app.getSharedPreferences("buy", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        return token;
    }

    protected String login() throws Exception {
        return login(StubServer.DEMO_TEL);
    }

    protected static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Opens the main screen logged in as tel, with the banner stopped. */
    protected MainNewActivity openMain(String tel) throws Exception {
        login(tel);
        MainNewActivity main = start(MainNewActivity.class);
        waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_title)).getTabCount() == 5);
        stopBanner(main);
        return main;
    }

    /**
     * Robolectric's frozen clock never ends a Gallery fling: once the home banner on screen has its images (and has
     * started its timer), stops its timer and makes its flings instant.
     */
    protected void stopBanner(Activity main) throws InterruptedException {
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.ovalLayout)).getChildCount() == 3);
        MyAdGallery banner = main.findViewById(R.id.adgallery);
        banner.stopTimer();
        banner.setAnimationDuration(0);
    }

    /** Binds row i of the list as the RecyclerView would. */
    protected static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        controller = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
        idle();
        return cls.cast(controller.get());
    }

    /** The user leaves the last started screen for another one and comes back to it. */
    protected void leaveAndComeBack() {
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /** Starts the activity that the last startActivity asked for, as the system would. */
    protected Activity startNext() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected String nextStartedName() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private static long lastClick;

    /** Clicks a view past the screens' one-second fast-click guard and xUtils' static 300 ms one (both real clock, the latter across tests). */
    protected void click(View view) throws InterruptedException {
        Thread.sleep(Math.max(0, lastClick + 1050 - System.currentTimeMillis()));
        assertTrue(view.performClick());
        lastClick = System.currentTimeMillis();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets requests to the stub come back and their callbacks run, until the condition holds (up to 30 s, for a busy
     * machine). A condition that throws, on views or data that have not arrived yet, counts as not met until the end.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !holds(condition); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** Whether a loading dialog is still on screen. */
    protected static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    protected void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void waitForStarted(Class<?> cls) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
        });
    }
}
