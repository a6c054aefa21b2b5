/*
 * Robolectric tests of the order tabs, the fans list, the fans fragment and the invitation screen,
 * run against StubServer. Some tests first add orders or fans to the server's in-memory state,
 * then read that same state again to build the rows they expect. The helpers below turn the state
 * and the bound rows into comparable "key value" strings. They also fake finger drags on the
 * refresh view to trigger a pull-down refresh or a pull-up for the next page. Tests log in, or
 * plant a token, before starting a screen, then wait for the loads with waitFor or waitForToast.
 */
package com.obvanor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Activity.OrderActivity;
import com.obvanor.Activity.fans.FansPageActivity;
import com.obvanor.Activity.fans.InvitationActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Fragment.FansFragment;
import com.obvanor.Fragment.MineFragment;
import com.obvanor.Fragment.OrderAllFragment;
import com.obvanor.Fragment.OrderFinshFragment;
import com.obvanor.Fragment.OrderShixiaoFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * h2000dp gives a 2000dp-tall screen, so a page of ten rows can be laid out at once; the test that
 * needs a short list overrides it with h400dp.
 */
@Config(qualifiers = "h2000dp")
public class OrderFansTest extends AppTestBase {

    /**
     * Fakes a vertical finger drag from y 600 to 600 + dy: a down event, ten moves each a tenth
     * further, and an up, all with one timestamp. For example, dy -400 moves through 560, 520 ...
     * 200. Negative dy pulls up for the next page, positive pulls down to refresh.
     */
    private static void drag(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600 + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600 + dy, 0));
    }

    /** Texts of two views in each row, as the list binds them, in the list's order. */
    private static List<String> rows(RecyclerView rv, int key, int value) {
        // Counts by getItemCount(), the adapter's items, rather than the laid-out children; each
        // entry joins the two texts with one space, e.g. "订单编号：O31000 完成".
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            l.add(((TextView) row(rv, i).findViewById(key)).getText() + " " + ((TextView) row(rv, i).findViewById(value)).getText());
        return l;
    }

    /**
     * Returns the view of the first attached fragment of that class; a tab whose fragment is not
     * attached fails here with its class name rather than with a null view later.
     */
    private static <F extends Fragment> View page(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The demo user's orders of that status, newest first, as the order rows show them. */
    private static List<String> orders(String status) {
        // Status codes and their row labels sit in pairs: an even index holds the code, the next
        // one its label. The orders are copied before sorting newest first, so the server's own
        // list keeps its order. Status "" keeps every status, and an order whose status is in no
        // pair adds no row. An order O31000 with status "3" becomes "订单编号：O31000 完成".
        String[] labels = {"3", "完成", "12", "进行中", "13", "失效"};
        List<State.Order> sorted = new ArrayList<>(StubServer.state().orders);
        sorted.sort(Comparator.comparing((State.Order o) -> o.at).reversed());
        List<String> l = new ArrayList<>();
        for (State.Order o : sorted)
            if (o.user == 1 && (status.isEmpty() || status.equals(o.status)))
                for (int i = 0; i < labels.length; i += 2) if (labels[i].equals(o.status)) l.add("订单编号：" + o.id + " " + labels[i + 1]);
        return l;
    }

    /**
     * Gives -1 while the list has no adapter yet, so a waitFor on a real count keeps waiting until
     * the first load has bound one.
     */
    private static int count(View page) {
        RecyclerView rv = page.findViewById(R.id.recycler_fans);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static List<String> rows(View page) {
        return rows(page.findViewById(R.id.recycler_fans), R.id.tv_bianhao, R.id.tv_zhuangtai);
    }

    /** Pulls the list up to its next page. */
    private static void loadMore(View page) {
        // The large scroll leaves the list at its end, where an upward drag on the refresh view
        // asks for the next page.
        page.findViewById(R.id.recycler_fans).scrollBy(0, 100000);
        drag(page.findViewById(R.id.refresh), -400);
    }

    /**
     * Seeds 20 orders for user 1, the first 10 with status "3" and the other 10 with "13", dated
     * 100 to 119 days before the stub's start time. This way each of the three tabs has at least
     * 10 rows for its first page.
     */
    @Test
    public void ordersShowAllFinishedAndInvalidWithStatusLabels() throws Exception {
        for (int i = 0; i < 20; i++) {
            State.Order o = new State.Order();
            o.id = "O3" + (1000 + i);
            o.user = 1;
            o.item = "1001";
            o.status = i < 10 ? "3" : "13";
            o.at = StubServer.state().start.minusDays(100 + i);
            StubServer.state().orders.add(o);
        }
        login();
        OrderActivity a = start(OrderActivity.class);
        TabLayout tabs = a.findViewById(R.id.tab_title);
        assertEquals("已完成", tabs.getTabAt(1).getText());
        // Indexes line up with the tabs: tab 0 shows every status, tab 1 status "3", tab 2 status
        // "13", each checked through its own fragment class.
        String[] status = {"", "3", "13"};
        List<Class<? extends Fragment>> pages = Arrays.asList(OrderAllFragment.class, OrderFinshFragment.class, OrderShixiaoFragment.class);
        for (int t = 0; t < 3; t++) {
            tabs.getTabAt(t).select();
            idle();
            View page = page(a, pages.get(t));
            List<String> expected = orders(status[t]);
            // Two pages hold at most 20 rows. The all tab has at least the 20 seeded orders, so it
            // expects 20 after the second page. A tab with fewer matches expects every one of
            // them.
            int two = Math.min(20, expected.size());
            waitFor(() -> count(page) == 10);
            assertEquals(expected.subList(0, 10), rows(page));
            loadMore(page);
            waitFor(() -> count(page) == two);
            assertEquals(expected.subList(0, two), rows(page));
            // After leaving and coming back, the list must start over at its first 10 rows instead
            // of keeping the second page.
            leaveAndComeBack();
            waitFor(() -> count(page) == 10);
            assertEquals(expected.subList(0, 10), rows(page));
            // Scrolls right after the pull-down refresh, before waiting; the list must still
            // settle at one page of 10 and then page on to the second again.
            drag(page.findViewById(R.id.refresh), 400);
            page.findViewById(R.id.recycler_fans).scrollBy(0, 300);
            waitFor(() -> count(page) == 10);
            loadMore(page);
            waitFor(() -> count(page) == two);
            // Back at the top, another pull-down must replace both pages with the first page
            // alone.
            page.findViewById(R.id.recycler_fans).scrollBy(0, -100000);
            drag(page.findViewById(R.id.refresh), 400);
            waitFor(() -> count(page) == 10);
        }
        // The back arrow must close the order screen.
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
    }

    /**
     * Reads which drawable resource the level icon was created from, through Robolectric's shadow,
     * so rows compare against R.mipmap ids instead of pixels.
     */
    private static int level(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Adds nine fans invited by the demo user, 100 to 108 days old. Together with the fans the
     * state already holds, the test expects 12 rows: 10 on the first page and 2 on the next.
     */
    @Test
    public void fansPageListsMyFansWithLevelIconsNewestFirstAndPaged() throws Exception {
        State.User demo = StubServer.state().user(StubServer.DEMO_TEL);
        for (int i = 0; i < 9; i++) {
            State.User f = new State.User();
            f.id = 100 + i;
            f.tel = "1390000000" + i;
            f.name = "老粉丝" + i;
            f.icon = "img/avatar1.png";
            f.code = "OLD00" + i;
            f.grade = "0";
            f.inviter = demo.id;
            f.at = StubServer.state().start.minusDays(100 + i);
            StubServer.state().users.add(f);
        }
        List<String> names = new ArrayList<>();
        for (State.User f : StubServer.state().fans(demo)) names.add(f.name + " " + f.date());
        // Sorts by the text after the first space, the yyyy-MM-dd date, whose text order is its
        // time order, newest first. List.sort is stable, so fans of the same day keep the state's
        // order, and the list must match that order too.
        names.sort(Comparator.comparing((String n) -> n.substring(n.indexOf(' '))).reversed());
        login();
        FansPageActivity a = start(FansPageActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 10);
        assertEquals(names.subList(0, 10), rows(rv, R.id.tv_name, R.id.tv_time));
        // Only the first three rows are read, keyed by name and masked tel, and compared as a map,
        // so their order on screen is not checked here.
        Map<String, Integer> levels = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            View row = rv.getChildAt(i);
            levels.put(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_tel)).getText(), level(row));
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("粉丝一号 138****0001", R.mipmap.icon_level_0);
        expected.put("粉丝二号 138****0002", R.mipmap.icon_level_2);
        expected.put("粉丝三号 138****0003", R.mipmap.icon_level_0);
        assertEquals(expected, levels);
        rv.scrollBy(0, 100000);
        drag(a.findViewById(R.id.refresh), -400);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(names, rows(rv, R.id.tv_name, R.id.tv_time));
        leaveAndComeBack();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(names.subList(0, 10), rows(rv, R.id.tv_name, R.id.tv_time));
        // With the fans-page request failing, a pull-down refresh must show the network toast and
        // leave the first page's rows as they were.
        StubServer.failing.add("/user/fansPage");
        rv.scrollBy(0, -100000);
        drag(a.findViewById(R.id.refresh), 400);
        waitForToast("网络异常，请稍后重试");
        assertEquals(names.subList(0, 10), rows(rv, R.id.tv_name, R.id.tv_time));
    }

    /**
     * Plants the token "expired" instead of logging in; the first load must end in the
     * login-expired toast and a jump to the password login screen.
     */
    @Test
    public void expiredTokenOnFansPageOpensPasswordLogin() throws Exception {
        app.getSharedPreferences("buy", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        start(FansPageActivity.class);
        waitForToast("登录过期，请重新登录");
        assertEquals(LoginPasswordActivity.class.getName(), nextStartedName());
    }

    @Test
    public void fansFragmentHostedByAnActivityListsSubFans() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its RecyclerView can be looked up on the
        // very next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FansFragment("")).commitNow();
        RecyclerView rv = host.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        // Rows are keyed by name because only the set of names is asserted, not their order.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < 3; i++) rows.put(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString(), rv.getChildAt(i));
        assertEquals(new HashSet<>(Arrays.asList("二级粉丝甲", "二级粉丝乙", "二级粉丝丙")), rows.keySet());
        assertEquals(R.mipmap.icon_level_1, level(rows.get("二级粉丝乙")));
        assertEquals(View.GONE, rows.get("二级粉丝乙").findViewById(R.id.tv_count).getVisibility());
        View first = rows.get("二级粉丝甲");
        assertEquals(R.mipmap.icon_level_2, level(first));
        assertEquals("推荐 1 人", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_count).getVisibility());
        click(first);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FansPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("二级粉丝甲", next.getStringExtra("user_name"));
        // Rebinds the first fan's holder to the second fan's position, so the same view now shows
        // a fan whose count is hidden. Clicking it must start nothing: the click follows the data
        // bound last, not the row the view was made for.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(first), rv.getChildAdapterPosition(rows.get("二级粉丝乙")));
        first.performClick();
        assertNull(nextStartedName());
    }

    /**
     * A 400dp-tall screen lays out fewer than ten rows at first. Twelve sub fans with inviter 2
     * are added; with the 3 the list already shows, the full list has 15.
     */
    @Test
    @Config(qualifiers = "h400dp")
    public void fansFragmentLoadsMoreAgainAfterAFailedPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            State.User f = new State.User();
            f.id = 200 + i;
            f.tel = "137000000" + (10 + i);
            f.name = "二级新粉" + i;
            f.icon = "img/avatar1.png";
            f.code = "NEW0" + (10 + i);
            f.grade = "0";
            f.inviter = 2;
            f.at = StubServer.state().start.minusDays(50 + i);
            StubServer.state().users.add(f);
        }
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FansFragment("")).commitNow();
        RecyclerView rv = host.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        assertTrue(rv.getChildCount() < 10);
        // Reaching row 9 while the sub-fans page fails must show the busy toast. Once requests
        // succeed, reaching it again must still load the remaining rows, so one failed page does
        // not stop later paging.
        StubServer.failing.add("/user/fansSuborPage");
        row(rv, 9);
        waitForToast("网络繁忙，请稍后重试");
        StubServer.failing.clear();
        row(rv, 9);
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
    }

    /**
     * NATIVE graphics mode keeps the bitmap's real pixels, which the QR decoding below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteShowsTheCodeAndAQrOfUrlAndCode() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        waitFor(() -> StubServer.DEMO_CODE.contentEquals(((TextView) host.findViewById(R.id.tv_code)).getText()));
        click(host.findViewById(R.id.include_invite));
        InvitationActivity a = (InvitationActivity) startNext();
        assertEquals("邀请码：" + StubServer.DEMO_CODE, ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        // The QR bitmap is written to a PNG file because CodeUtils.analyzeBitmap takes a file
        // path.
        File f = File.createTempFile("invite", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the anonymous callback hand its result out. If decoding fails,
        // the entry stays null and the assertion fails. That assertion relies on the callback
        // having run before analyzeBitmap returns.
        String[] text = new String[1];
        CodeUtils.analyzeBitmap(f.getPath(), new CodeUtils.AnalyzeCallback() {
            public void onAnalyzeSuccess(Bitmap b, String result) {
                text[0] = result;
            }

            public void onAnalyzeFailed() {
            }
        });
        assertEquals(StubServer.state().inviteUrl + StubServer.DEMO_CODE, text[0]);
        // Sharing asks for screen capture with request code 123. Cancelling it must open no popup
        // window. A granted storage permission under request code 101 must then ask for screen
        // capture again.
        click(a.findViewById(R.id.iv_share));
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(123, capture.requestCode);
        assertEquals(((MediaProjectionManager) a.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(),
                capture.intent.getComponent());
        shadowOf(a).receiveResult(capture.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getLatestPopupWindow());
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(capture.intent.getComponent(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent());
    }
}
