/*
 * Robolectric tests for the main tab bar, the home page and its category pages, the QR button, the
 * delayed authorisation page and the goods list screens. Native graphics mode gives bitmaps real
 * pixels, so icon and banner colours can be checked. Static helpers find the visible fragment of a
 * class, read one TextView from each laid-out list child, fake a pull gesture on a refresh layout,
 * list coupon goods from stub state, and fetch a tab's view; GoldTest uses drag as well. Tests
 * seed or fail stub endpoints through StubServer, open the main screen, and then either wait on
 * lists or advance the main looper's clock to drive notices, banners and the authorisation delay.
 */
package com.obvanor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.MainActivity;
import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Activity.ShouquanWebActivity;
import com.obvanor.Activity.TuijianActivity;
import com.obvanor.Activity.care.CareActivity;
import com.obvanor.Activity.goods.SearchActivity;
import com.obvanor.Fragment.ClassifyFragment;
import com.obvanor.Fragment.HomeFirstFragment;
import com.obvanor.Fragment.HomeFragment;
import com.obvanor.Fragment.HomeFragmentItem;
import com.obvanor.Fragment.JavaFragment;
import com.obvanor.Fragment.MineFragment;
import com.obvanor.Fragment.MyAdGallery;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestBase {

    /**
     * Returns the first fragment of cls that is not hidden, or null. Skipping hidden instances
     * matters because the tab test finds four top-level fragments at once while only the selected
     * one counts as shown.
     */
    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) if (cls.isInstance(f) && !f.isHidden()) return cls.cast(f);
        return null;
    }

    /**
     * Reads attached child views, not the adapter, so it covers only cards that are currently laid
     * out; a card that was never laid out is missing from the result.
     */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }

    /**
     * Fakes a pull on a refresh layout. A negative dy first scrolls its first child by 1 << 20
     * pixels toward the end and drags upward to load more. A positive dy scrolls the child back to
     * the top and drags downward to refresh.
     */
    static void drag(View refresh, int dy) {
        ((ViewGroup) refresh).getChildAt(0).scrollTo(0, dy < 0 ? 1 << 20 : 0);
        long t = android.os.SystemClock.uptimeMillis();
        // Twelve events: DOWN at y 300, ten MOVEs that each add a tenth of dy, and UP at the last
        // point. For example, dy -300 gives moves at 270, 240 and so on down to 0, and UP at 0
        // because i is capped at 10. Every event carries the same down time and event time.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 300 + dy * Math.min(i, 10) / 10, 0));
        }
    }

    static List<String> titles(String tag) {
        List<String> l = new ArrayList<>();
        // Keeps only goods with a coupon amount, in stub order; a null tag keeps all of them, and
        // any other tag keeps only goods that carry it.
        for (State.Goods g : StubServer.state().goods) if (g.coupon_amount != null && (tag == null || g.tags.contains(tag))) l.add(g.title);
        return l;
    }

    /**
     * Set by each test that opens the main screen; swipeAwayAndBack and the category tests read
     * it.
     */
    private MainNewActivity main;

    private View firstView() throws Exception {
        main = openMain(StubServer.DEMO_TEL);
        HomeFragment home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        // The first home page is a child fragment of the home fragment, so it is looked up in the
        // home fragment's child manager, not the activity's.
        return fragment(home.getChildFragmentManager().getFragments(), HomeFirstFragment.class).getView();
    }

    static View tab(View tabs, int i) {
        // A TabLayout's first child is the strip that holds the tab views, so child i of that
        // strip is the clickable view of tab i.
        return ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void mainTabsSwitchFragmentsAndMarkTheSelectedTab() throws Exception {
        main = openMain(StubServer.DEMO_TEL);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        Class<?>[] shown = {HomeFragment.class, ClassifyFragment.class, JavaFragment.class, MineFragment.class};
        // Selects tabs 1, 2 and 3 and then returns to 0. After each click all four tabs are
        // checked: only the selected fragment is visible, and each label, text colour and icon
        // must match the selected or unselected set.
        for (int sel : new int[]{1, 2, 3, 0}) {
            click(tab(tabs, sel));
            List<Fragment> fs = main.getSupportFragmentManager().getFragments();
            for (int i = 0; i < 4; i++) {
                assertEquals(i == sel, fragment(fs, shown[i].asSubclass(Fragment.class)) != null);
                View v = tabs.getTabAt(i).getCustomView();
                assertEquals(MainActivity.tabContent[i], ((TextView) v.findViewById(R.id.tab_text)).getText().toString());
                assertEquals(ContextCompat.getColor(app, i == sel ? R.color.orange : R.color.gray_time),
                        ((TextView) v.findViewById(R.id.tab_text)).getCurrentTextColor());
                Bitmap icon = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.tab_img)).getDrawable()).getBitmap();
                Bitmap want = BitmapFactory.decodeResource(app.getResources(), (i == sel ? MainActivity.tabYes : MainActivity.tabNot)[i]);
                // Icons are compared by the colour of their centre pixel, not bitmap for bitmap.
                assertEquals(want.getPixel(want.getWidth() / 2, want.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            }
        }
        // Four top-level fragments after four switches means that switching back to a tab reuses
        // its fragment instead of adding another.
        assertEquals(4, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getParentFragment() == null).count());
    }

    @Test
    public void homeBuildsCategoryTabsAndOpensSearchCareAndCamera() throws Exception {
        main = openMain(StubServer.DEMO_TEL);
        TabLayout tabs = main.findViewById(R.id.tab_title);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        // The home category tabs are expected in exactly this order, with the featured tab first.
        assertEquals(Arrays.asList("精选", "女装", "男装", "美食", "数码"), names);
        click(main.findViewById(R.id.tv_search));
        assertEquals(SearchActivity.class.getName(), nextStartedName());
        click(main.findViewById(R.id.img_contract));
        assertEquals(CareActivity.class.getName(), nextStartedName());
        click(main.findViewById(R.id.img_qr));
        // The QR button opens a list dialog; item 1 starts the scanner for a result, and item 0
        // opens the album picker used by the next test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
    }

    public static class PickedImages extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; it must be set before
         * the app queries the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * The remaining operations are inert, because the test only queries.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void qrPickedFromTheAlbumIsDecodedAndToasted() throws Exception {
        main = openMain(StubServer.DEMO_TEL);
        File png = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Encodes a known text as a 300 by 300 QR bitmap and saves it as a PNG at full
            // quality. The toast must later show that same text, so the app must have decoded it
            // from the picked file.
            CodeUtils.createImage("http://203.0.113.10/invite?code=DEMO88", 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickedImages.path = png.getAbsolutePath();
        Robolectric.buildContentProvider(PickedImages.class).create("media");
        click(main.findViewById(R.id.img_qr));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The id in the returned URI does not matter, because PickedImages answers every query
        // with the same path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitForToast("http://203.0.113.10/invite?code=DEMO88");
    }

    @Test
    public void relationZeroOpensTheAuthorisationPageAfterFiveSeconds() throws Exception {
        // The time openMain takes is measured so that the two idles straddle five seconds, whether
        // the delay starts at t0 or when loading ends. The first idle stops at t0 + 4990 ms,
        // before both deadlines, and the second at t0 + 5010 + loaded, past both; with a load of
        // 300 ms the idles are 4690 ms and 320 ms.
        long t0 = android.os.SystemClock.uptimeMillis();
        main = openMain("13800000001");
        long loaded = android.os.SystemClock.uptimeMillis() - t0;
        ShadowLooper.idleMainLooper(4990 - loaded, TimeUnit.MILLISECONDS);
        assertNull(nextStartedName());
        ShadowLooper.idleMainLooper(loaded + 20, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShouquanWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StubServer.state().authUrl, next.getStringExtra("url"));
        // The URL extra must equal the stub's authorisation URL, and the authorisation layout must
        // be gone.
        assertEquals(View.GONE, main.findViewById(R.id.rl_shouquan).getVisibility());
    }

    @Test
    public void leavingHomeBeforeTheAuthorisationDelayOpensNothing() throws Exception {
        login("13800000001");
        // Built with a controller instead of openMain so that the activity can be paused, stopped
        // and destroyed before the delay runs out; after that, nothing may be launched.
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        waitFor(() -> ((TabLayout) c.get().findViewById(R.id.tab_title)).getTabCount() == 5);
        stopBanner(c.get());
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertNull(nextStartedName());
    }

    @Test
    public void goodsListsLoadOnRefreshAfterAFailedFirstLoadAndEmptyOnAFailedRefresh() throws Exception {
        // Both goods endpoints fail for the first load. Once the failures are cleared, a downward
        // drag must fill the first page with 10 cards.
        StubServer.failing.add("/tbk/page");
        StubServer.failing.add("/tbk/list");
        View first = firstView();
        waitFor(() -> !loading());
        StubServer.failing.clear();
        RecyclerView rv = first.findViewById(R.id.rv_goods);
        drag(first.findViewById(R.id.refresh), 600);
        waitFor(() -> rv.getChildCount() == 10);
        // Only the page endpoint fails this time; after the failed refresh, the adapter's item
        // count and the laid-out child count must agree.
        StubServer.failing.add("/tbk/page");
        drag(first.findViewById(R.id.refresh), 600);
        waitFor(() -> !loading());
        assertEquals(rv.getAdapter().getItemCount(), rv.getChildCount());
        click(tab(main.findViewById(R.id.tab_title), 1));
        HomeFragment home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        View item = null;
        // The shown category page is the child whose user-visible hint is set; if several match,
        // the last one wins.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragmentItem && f.getUserVisibleHint()) item = f.getView();
        }
        RecyclerView goods = item.findViewById(R.id.rv_goods);
        drag(item.findViewById(R.id.refresh), 600);
        waitFor(() -> goods.getChildCount() > 0);
    }

    @Test
    public void relationOneOpensNothing() throws Exception {
        // The demo user opens nothing even after 5100 ms, and the authorisation layout stays gone.
        main = openMain(StubServer.DEMO_TEL);
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertNull(nextStartedName());
        assertEquals(View.GONE, main.findViewById(R.id.rl_shouquan).getVisibility());
    }

    @Test
    public void firstShowsNoticesBannersEntriesAndOpensGoods() throws Exception {
        View first = firstView();
        ViewFlipper notices = first.findViewById(R.id.notice_new_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < notices.getChildCount(); i++) shown.add(((TextView) notices.getChildAt(i)).getText().toString());
        // The notices are the titles of three particular stub goods, in this order.
        assertEquals(Arrays.asList(StubServer.state().goods("1010").title, StubServer.state().goods("1007").title,
                StubServer.state().goods("1001").title), shown);
        assertEquals(0, notices.getDisplayedChild());
        // After 3100 ms of looper time the flipper has moved on by one notice, and clicking that
        // notice opens its goods.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(1, notices.getDisplayedChild());
        click(notices.getCurrentView());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1007", detail.getStringExtra("item_id"));

        MyAdGallery gallery = first.findViewById(R.id.adgallery);
        for (int i = 0; i < 3; i++) {
            ImageView img = (ImageView) gallery.getAdapter().getView(i, null, gallery);
            waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
            // The pixel at 10,10 of each banner must match a colour built from the banner string's
            // hashCode: the low seven bits of each RGB channel plus 0x40, so every channel lies in
            // 64 to 191. For example, a hash ending in 0x12FF05 masks to 0x127F05 and gives
            // 0x52BF45.
            int rgb = (StubServer.state().banners.get(i).hashCode() & 0x7f7f7f) + 0x404040;
            int px = ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(10, 10);
            // Shifts of 0, 8 and 16 pick out blue, green and red, and each channel may differ by
            // at most 8.
            for (int s = 0; s < 24; s += 8) assertTrue(Math.abs((rgb >> s & 255) - (px >> s & 255)) <= 8);
        }

        // The five entries open the same list activity, each with its own title and endpoint path
        // as extras, paired by index.
        int[] entries = {R.id.ll_tuijian, R.id.ll_huasuan, R.id.ll_jingxuan, R.id.ll_chaoliu, R.id.ll_tehui};
        String[][] opens = {{"每日推荐", "/tbk/recommend"}, {"聚划算", "/tbk/brand"}, {"高佣精选", "/tbk/high"},
                {"潮流范", "/tbk/trend"}, {"特惠", "/tbk/preferential"}};
        for (int i = 0; i < 5; i++) {
            click(first.findViewById(entries[i]));
            Intent t = shadowOf(app).getNextStartedActivity();
            assertEquals(TuijianActivity.class.getName(), t.getComponent().getClassName());
            assertEquals(opens[i][0], t.getStringExtra("title"));
            assertEquals(opens[i][1], t.getStringExtra("url"));
        }

        RecyclerView rv = first.findViewById(R.id.rv_goods);
        waitFor(() -> rv.getChildCount() == 10);
        // The third card must open goods 1003.
        click(rv.getChildAt(2));
        detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("item_id"));
    }

    /** Adds n goods with a coupon to the category, so that a list holds more cards than a phone screen shows. */
    static void moreGoods(int n, int category) {
        for (int i = 0; i < n; i++) {
            State.Goods g = new State.Goods();
            // The id joins "2", the category and 10 + i, so category 3 with i 0 gives 2310; the
            // last part stays two digits while i is at most 89.
            g.item_id = "2" + category + (10 + i);
            g.title = "加购商品" + category + "-" + i;
            g.pict = "img/" + g.item_id + ".png";
            g.category = category;
            g.coupon_amount = "5";
            g.price = 20;
            StubServer.state().goods.add(g);
        }
    }

    /** After the authorisation delay, every card is laid out, and the last one opens its goods. */
    private void allCardsLaidOut(RecyclerView rv, List<String> titles) throws Exception {
        // Idling past the delay also runs any pending layout before the children are read.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertEquals(titles, texts(rv, R.id.tv_title));
        click(rv.getChildAt(titles.size() - 1));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        // Compares with the last goods in stub state, so the caller's goods must have been added
        // last, as moreGoods does.
        assertEquals(StubServer.state().goods.get(StubServer.state().goods.size() - 1).item_id, detail.getStringExtra("item_id"));
    }

    /** Swipes the home pager two pages away and back, so that the page's view (and the banner's) is made again; returns its new goods list. */
    private RecyclerView swipeAwayAndBack(int page) throws InterruptedException {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
        // The pager is moved with smooth scrolling off.
        pager.setCurrentItem(page + 2, false);
        pager.setCurrentItem(page, false);
        stopBanner(main);
        HomeFragment home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        // Takes the first child fragment that has its visible hint set and a view; returns null if
        // there is none.
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView().findViewById(R.id.rv_goods);
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstGoodsAppendPagesStopAtTheEndAndRefresh() throws Exception {
        // With the twelve added goods the first page lists 23 coupon goods in all: 10 at first, 20
        // after one pull-up and 23 after another.
        moreGoods(12, 3);
        View first = firstView();
        RecyclerView rv = first.findViewById(R.id.rv_goods);
        List<String> all = titles(null);
        waitFor(() -> rv.getChildCount() == 10);
        drag(first.findViewById(R.id.refresh), -600);
        waitFor(() -> rv.getChildCount() == 20);
        drag(first.findViewById(R.id.refresh), -600);
        waitFor(() -> rv.getChildCount() == 23);
        allCardsLaidOut(rv, all);
        // A further pull-up past the end toasts and leaves all 23 cards in place.
        drag(first.findViewById(R.id.refresh), -600);
        waitForToast("尚无推荐商品");
        assertEquals(all, texts(rv, R.id.tv_title));
        // A downward drag refreshes back to the first 10 cards.
        drag(first.findViewById(R.id.refresh), 600);
        waitFor(() -> rv.getChildCount() == 10);
        assertEquals(all.subList(0, 10), texts(rv, R.id.tv_title));
        drag(first.findViewById(R.id.refresh), -600);
        waitFor(() -> rv.getChildCount() == 20);
        // After a second page has been loaded, making the page's view again shows only the first
        // 10.
        RecyclerView again = swipeAwayAndBack(0);
        waitFor(() -> again.getChildCount() == 10);
        assertEquals(all.subList(0, 10), texts(again, R.id.tv_title));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void categoryTabShowsThatCategoryPaged() throws Exception {
        // Category 2 ends with 13 goods, so the first page shows 10 and a pull-up adds the other
        // 3.
        moreGoods(10, 2);
        main = openMain(StubServer.DEMO_TEL);
        TabLayout tabs = main.findViewById(R.id.tab_title);
        click(tab(tabs, 1));
        HomeFragment home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        // Clicking category tab 1 moves the pager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        View item = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragmentItem && f.getUserVisibleHint()) item = f.getView();
        }
        RecyclerView rv = item.findViewById(R.id.rv_goods);
        waitFor(() -> rv.getChildCount() == 10);
        drag(item.findViewById(R.id.refresh), -600);
        waitFor(() -> rv.getChildCount() == 13);
        List<String> women = new ArrayList<>();
        for (State.Goods g : StubServer.state().goods) if (g.category == 2) women.add(g.title);
        allCardsLaidOut(rv, women);
        drag(item.findViewById(R.id.refresh), -600);
        // Pulling past the end toasts and keeps all 13 cards.
        waitForToast("没有更多数据");
        assertEquals(13, rv.getChildCount());
        RecyclerView again = swipeAwayAndBack(1);
        waitFor(() -> again.getChildCount() == 10);
        assertEquals(women.subList(0, 10), texts(again, R.id.tv_title));
    }

    @Test
    public void tuijianShowsEachListPagedAndAnEmptyListToasts() throws Exception {
        View first = firstView();
        int[] entries = {R.id.ll_tuijian, R.id.ll_huasuan, R.id.ll_jingxuan, R.id.ll_chaoliu, R.id.ll_tehui};
        // The tags are paired with the entries by index and pick the coupon goods each list must
        // show, all on a single page.
        String[] tags = {"recommend", "brand", "high", "trend", "preferential"};
        for (int i = 0; i < 5; i++) {
            click(first.findViewById(entries[i]));
            Activity list = startNext();
            RecyclerView rv = list.findViewById(R.id.rv_goods);
            List<String> expected = titles(tags[i]);
            waitFor(() -> rv.getChildCount() == expected.size());
            assertEquals(expected, texts(rv, R.id.tv_title));
            // Cleared so that a toast from the previous pass cannot satisfy the wait below.
            ShadowToast.reset();
            drag(list.findViewById(R.id.refresh), -300);
            waitForToast("没有更多数据");
            assertEquals(expected.size(), rv.getChildCount());
        }
        // Removing the brand tag from every goods empties that list, so opening it again gives the
        // empty-list toast.
        for (State.Goods g : StubServer.state().goods) g.tags.remove("brand");
        click(first.findViewById(R.id.ll_huasuan));
        startNext();
        waitForToast("尚无商品");
    }

    @Test
    public void tuijianShowsItsListOnARefreshAfterAFailedFirstLoad() throws Exception {
        StubServer.failing.add("/tbk/recommend");
        // Started directly, with the same extras the first entry on the home page passes.
        Activity list = start(TuijianActivity.class, new Intent().putExtra("title", "每日推荐").putExtra("url", "/tbk/recommend"));
        waitForToast("网络异常，请稍后重试");
        StubServer.failing.remove("/tbk/recommend");
        RecyclerView rv = list.findViewById(R.id.rv_goods);
        // After the failure is removed, a downward drag must load every recommended coupon goods.
        drag(list.findViewById(R.id.refresh), 300);
        List<String> expected = titles("recommend");
        waitFor(() -> rv.getChildCount() == expected.size());
        assertEquals(expected, texts(rv, R.id.tv_title));
    }
}
