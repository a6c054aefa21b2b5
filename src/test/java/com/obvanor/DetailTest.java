/*
 * Exercises the goods detail screen and the collection list against the stub server. Results are
 * read both from the views and from the demo user's collect list held in server state. open starts
 * the detail with an item id and title, waits for the server's title and stops the gallery timer,
 * so later steps run on a settled screen. failing wraps a step in a failing path and checks for
 * the error toast and a closed dialog. ids, badge and loadMore read collection rows by clicking
 * each row, by reflecting into a title span, and by scrolling and pulling up.
 */
package com.obvanor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Activity.settings.CollectionActivity;
import com.obvanor.Fragment.MyAdGallery;
import com.obvanor.Utils.RoundAndRadiusBackgroundColorSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    private DetailGoodsActivity open(String id) throws InterruptedException {
        // The title extra gives the screen a heading before any load. Waiting until the shown
        // title equals the stub's title confirms the details request has answered.
        Intent i = new Intent().putExtra("item_id", id).putExtra("item_title", StubServer.state().goods(id).title);
        DetailGoodsActivity d = start(DetailGoodsActivity.class, i);
        waitFor(() -> text(d, R.id.tv_title).equals(StubServer.state().goods(id).title));
        ((MyAdGallery) d.findViewById(R.id.adgallery)).stopTimer(); // its fling never ends on Robolectric's frozen clock
        return d;
    }

    private static String text(DetailGoodsActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private java.util.List<String> collected() {
        // This is the live list in stub state, so reads see every add or delete the server
        // applies.
        return StubServer.state().user(StubServer.DEMO_TEL).collect;
    }

    @Test
    public void detailShowsTheGoodsAndCollectTogglesOnTheServer() throws Exception {
        login();
        DetailGoodsActivity d = open("1001");
        // Sales and shop location for 1001 as the stub holds them, joined by a bar.
        assertEquals("销量： 2310 | 浙江 杭州", text(d, R.id.tv_xiao_address));
        assertEquals("￥129.00", text(d, R.id.tv_old_price));
        assertEquals("￥99.00", text(d, R.id.tv_price));
        assertEquals("￥30", text(d, R.id.tv_youhuiquan));
        assertEquals("花间女装旗舰店", text(d, R.id.tv_name));
        assertEquals("轻薄雪纺，碎花印花，适合夏季出行。", text(d, R.id.tv_tuijian));
        assertEquals("使用期限：2024.01.01-2099.12.31", text(d, R.id.tv_time));
        assertEquals("http://203.0.113.10/html/1001.html", shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
        // One indicator dot per gallery image; goods 1001 has two.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.ovalLayout)).getChildCount());
        // The badge image appears only after the shop data arrives. Waiting for it makes sure the
        // screen has finished loading before collect is clicked.
        waitFor(() -> ((android.widget.ImageView) d.findViewById(R.id.iv_type)).getDrawable() != null);
        RadioButton collect = d.findViewById(R.id.rb_shoucang);
        assertFalse(collect.isChecked());
        click(collect);
        waitForToast("收藏成功");
        assertTrue(collect.isChecked());
        // Checks the server's own list, not only the button's checked state.
        assertEquals("1001", collected().get(0));
        click(collect);
        waitForToast("取消成功");
        assertFalse(collect.isChecked());
        assertFalse(collected().contains("1001"));
    }

    @Test
    public void couponBuyHomeAndShare() throws Exception {
        login();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        // The fake browser's filter accepts https views, so an https ACTION_VIEW intent has an
        // activity to resolve to.
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        pm.addActivityIfNotPresent(weChat);
        DetailGoodsActivity d = open("1001");
        // Both the coupon row and the buy button must open the same coupon link for 1001.
        for (int id : new int[]{R.id.ll_lingquan, R.id.tv_buy}) {
            click(d.findViewById(id));
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://203.0.113.10/coupon/1001"), view.getData());
        }
        click(d.findViewById(R.id.rb_shouye));
        assertEquals(MainNewActivity.class.getName(), nextStartedName());
        click(d.findViewById(R.id.tv_share));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Choosing the friends target must dismiss the popup at once. The share intent then
        // carries the generated poster file as its single stream.
        click(popup.getContentView().findViewById(R.id.weixinghaoyou));
        assertFalse(popup.isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(weChat, share.getComponent());
        Uri poster = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new java.io.File(poster.getPath()).length() > 0);
    }

    /** Makes the path fail as a network error does, runs the step and sees the error shown and the loading dialog closed. */
    private void failing(String path, java.util.concurrent.Callable<?> step) throws Exception {
        // Resetting toasts first keeps an earlier matching toast from satisfying the wait.
        ShadowToast.reset();
        StubServer.failing.add(path);
        step.call();
        waitForToast("网络异常，请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Removing only this path leaves any other failing entries as the caller set them.
        StubServer.failing.remove(path);
    }

    @Test
    public void aFailedDetailShopOrCollectRequestClosesTheLoadingDialog() throws Exception {
        login();
        // A failed details request on start must still end with the dialog closed.
        failing("/tbk/getDetails", () -> start(DetailGoodsActivity.class, new Intent().putExtra("item_id", "1001")));
        failing("/tbk/shop", () -> open("1001"));
        // 1001 starts uncollected and 1002 collected, so the click sends an add for the first and
        // a delete for the second.
        for (String id : new String[]{"1001", "1002"}) { // not collected / collected
            DetailGoodsActivity d = open(id);
            waitFor(() -> ((android.widget.ImageView) d.findViewById(R.id.iv_type)).getDrawable() != null);
            failing(id.equals("1001") ? "/collect/addCollect" : "/collect/deleteCollect", () -> d.findViewById(R.id.rb_shoucang).performClick());
        }
    }

    @Test
    public void collectingTwiceAndDeletingAnAbsentItemAreRefused() throws Exception {
        login();
        // Both screens open before either click, so both show the goods as uncollected. The second
        // add then reaches a server that already holds the item and is refused, leaving one entry.
        DetailGoodsActivity a = open("1001"), b = open("1001");
        click(a.findViewById(R.id.rb_shoucang));
        waitForToast("收藏成功");
        click(b.findViewById(R.id.rb_shoucang));
        waitForToast("已收藏该商品");
        assertEquals(1, java.util.Collections.frequency(collected(), "1001"));
        // Likewise, both screens for 1002 show it as collected, and the second delete finds it
        // already gone.
        DetailGoodsActivity c = open("1002"), e = open("1002");
        click(c.findViewById(R.id.rb_shoucang));
        waitForToast("取消成功");
        click(e.findViewById(R.id.rb_shoucang));
        waitForToast("未收藏该商品");
        assertFalse(collected().contains("1002"));
    }

    @Test
    public void collectionListsBadgesAndPricesPagesDeletesAndOpensTheDetail() throws Exception {
        HomeTest.moreGoods(10, 4);
        List<String> collect = StubServer.state().user(StubServer.DEMO_TEL).collect;
        // Appends 2410 through 2419 ("24" + 10..19) after the user's existing entries. The first
        // page shows ten rows and a pull-up adds the remaining two, twelve in all. newest copies
        // this order as the expected ids.
        for (int i = 0; i < 10; i++) collect.add("24" + (10 + i));
        List<String> newest = new ArrayList<>(collect);
        login();
        CollectionActivity c = start(CollectionActivity.class);
        RecyclerView rows = c.findViewById(R.id.rv_goods);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 1);
        View row = rows.getChildAt(0);
        assertEquals("￥49.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("￥59.00", ((TextView) row.findViewById(R.id.tv_old_price)).getText().toString());
        assertEquals("已售：5820", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("10元券", ((TextView) row.findViewById(R.id.tv_quan)).getText().toString());
        // The first two rows must be drawn from different badge resources, so the badge follows
        // each goods rather than being fixed.
        assertEquals(R.mipmap.taobao, badge(row));
        assertEquals(R.mipmap.tianmao, badge(rows.getChildAt(1)));
        // Loads the second page, which takes the row count from ten to twelve.
        loadMore(c, rows, 12);
        assertEquals(newest, ids(rows));
        // Deleting the top row reloads the first page. Its ten ids must equal the expected list
        // with 1002 removed, and the server list must match in full.
        click(rows.getChildAt(0).findViewById(R.id.tv_delete));
        waitForToast("删除成功");
        newest.remove("1002");
        waitFor(() -> ids(rows).equals(newest.subList(0, 10)));
        assertEquals(newest, StubServer.state().user(StubServer.DEMO_TEL).collect);
        // After the delete eleven entries remain, so the second page holds one row.
        loadMore(c, rows, 11);
        // Coming back reloads only the first page, so the count returns to ten.
        leaveAndComeBack();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals(newest.subList(0, 10), ids(rows));
        click(rows.getChildAt(0));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        // After the delete the top row is 1005, and its click passes both the id and the title.
        assertEquals("1005", detail.getStringExtra("item_id"));
        assertEquals(StubServer.state().goods("1005").title, detail.getStringExtra("item_title"));
        StubServer.failing.add("/collect/list");
        HomeTest.drag(c.findViewById(R.id.refresh), 300);
        waitForToast("网络异常，请稍后重试");
        assertEquals(newest.subList(0, 10), ids(rows));
        StubServer.failing.clear();
        // Binding rows 0 and 1 into one holder mimics recycling. The delete must act on the row
        // bound last: the first entry stays and the second is removed.
        RecyclerView.ViewHolder recycled = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(recycled, 0);
        rows.getAdapter().bindViewHolder(recycled, 1);
        click(recycled.itemView.findViewById(R.id.tv_delete));
        waitForToast("删除成功");
        assertEquals(newest.get(0), collect.get(0));
        assertFalse(collect.contains(newest.get(1)));
    }

    private void loadMore(CollectionActivity c, RecyclerView rows, int count) throws InterruptedException {
        // Scrolling to the end lets the pull-up act as load more. Scrolling back and idling lays
        // out the top rows again for the clicks that follow.
        rows.scrollBy(0, 100000);
        HomeTest.drag(c.findViewById(R.id.refresh), -300);
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        rows.scrollBy(0, -100000);
        idle();
    }

    /** The item ids of the rows, in the list's order, as a click on each row passes them. */
    private List<String> ids(RecyclerView rows) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            row(rows, i).performClick();
            // Each click's intent is consumed at once, so the next iteration reads only its own
            // row's id.
            l.add(shadowOf(app).getNextStartedActivity().getStringExtra("item_id"));
        }
        return l;
    }

    private static int badge(View row) throws Exception {
        CharSequence title = ((TextView) row.findViewById(R.id.good_type)).getText();
        // The badge is a span within the title's first three characters. Its private drawable
        // field tells which resource the badge was created from.
        Object span = ((Spanned) title).getSpans(0, 3, RoundAndRadiusBackgroundColorSpan.class)[0];
        java.lang.reflect.Field f = span.getClass().getDeclaredField("mDrawable");
        f.setAccessible(true);
        return shadowOf((Drawable) f.get(span)).getCreatedFromResId();
    }
}
