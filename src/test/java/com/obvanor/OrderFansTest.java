package com.obvanor;

import android.content.Context;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class OrderFansTest extends AppTestBase {

    private static void drag(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600 + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600 + dy, 0));
    }

    /** Texts of two views in each row, as the list binds them. */
    private static Map<String, String> rows(RecyclerView rv, int key, int value) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            m.put(((TextView) h.itemView.findViewById(key)).getText().toString(), ((TextView) h.itemView.findViewById(value)).getText().toString());
        }
        return m;
    }

    private static <F extends Fragment> View page(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static Map<String, String> orders(String status) {
        String[] labels = {"3", "完成", "12", "进行中", "13", "失效"};
        Map<String, String> m = new HashMap<>();
        for (State.Order o : StubServer.state().orders)
            if (o.user == 1 && (status.isEmpty() || status.equals(o.status)))
                for (int i = 0; i < labels.length; i += 2) if (labels[i].equals(o.status)) m.put("订单编号：" + o.id, labels[i + 1]);
        return m;
    }

    private static int count(View page) {
        RecyclerView rv = page.findViewById(R.id.recycler_fans);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void ordersShowAllFinishedAndInvalidWithStatusLabels() throws Exception {
        login();
        OrderActivity a = start(OrderActivity.class);
        TabLayout tabs = a.findViewById(R.id.tab_title);
        assertEquals("已完成", tabs.getTabAt(1).getText());
        View all = page(a, OrderAllFragment.class);
        waitFor(() -> count(all) == 10);
        Map<String, String> expected = orders("");
        assertTrue(expected.entrySet().containsAll(rows(all.findViewById(R.id.recycler_fans), R.id.tv_bianhao, R.id.tv_zhuangtai).entrySet()));
        all.findViewById(R.id.recycler_fans).scrollBy(0, 100000);
        drag(all.findViewById(R.id.refresh), -400);
        waitFor(() -> count(all) == 11);
        assertEquals(expected, rows(all.findViewById(R.id.recycler_fans), R.id.tv_bianhao, R.id.tv_zhuangtai));
        all.findViewById(R.id.recycler_fans).scrollBy(0, -100000);
        drag(all.findViewById(R.id.refresh), 400);
        waitFor(() -> count(all) == 10);
        tabs.getTabAt(1).select();
        View finished = page(a, OrderFinshFragment.class);
        waitFor(() -> count(finished) == 6);
        assertEquals(orders("3"), rows(finished.findViewById(R.id.recycler_fans), R.id.tv_bianhao, R.id.tv_zhuangtai));
        tabs.getTabAt(2).select();
        idle();
        View invalid = page(a, OrderShixiaoFragment.class);
        waitFor(() -> count(invalid) == 2);
        assertEquals(orders("13"), rows(invalid.findViewById(R.id.recycler_fans), R.id.tv_bianhao, R.id.tv_zhuangtai));
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
    }

    private static int level(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fansPageListsMyFansWithLevelIcons() throws Exception {
        login();
        FansPageActivity a = start(FansPageActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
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
    }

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
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FansFragment("")).commitNow();
        RecyclerView rv = host.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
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
    }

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
        File f = File.createTempFile("invite", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] text = new String[1];
        CodeUtils.analyzeBitmap(f.getPath(), new CodeUtils.AnalyzeCallback() {
            public void onAnalyzeSuccess(Bitmap b, String result) {
                text[0] = result;
            }

            public void onAnalyzeFailed() {
            }
        });
        assertEquals(StubServer.state().inviteUrl + StubServer.DEMO_CODE, text[0]);
        click(a.findViewById(R.id.iv_share));
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(123, capture.requestCode);
        assertEquals(((MediaProjectionManager) a.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(),
                capture.intent.getComponent());
        shadowOf(a).receiveResult(capture.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
