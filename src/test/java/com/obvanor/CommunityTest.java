/*
 * Covers the community tab of the main screen, where a JavaFragment hosts child fragments in a
 * view pager, the first being a daily-share post list. child searches every JavaFragment's child
 * fragment manager for a given class. posts reaches the list inside DayShareFragment only once
 * that fragment has a view. Tests wait for the loading dialog to close before counting rows, and
 * they add forums or failing paths to the stub's shared state before the screen starts. Sharing is
 * checked through the popup window and the intent the app then starts.
 */
package com.obvanor;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Fragment.CshapFragment1;
import com.obvanor.Fragment.DayShareFragment;
import com.obvanor.Fragment.JavaFragment;
import com.obvanor.Fragment.PhpFragment1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends AppTestBase {

    /**
     * Returns null while no JavaFragment exists or none of its children is an instance of cls, so
     * callers poll for the result rather than assume it.
     */
    private static <T extends Fragment> T child(MainNewActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof JavaFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
        return null;
    }

    /** The post list of 早安日签 once its view is there. */
    private static RecyclerView posts(MainNewActivity main) {
        DayShareFragment f = child(main, DayShareFragment.class);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rv_goods);
    }

    /** Once 早安日签 has loaded, its three posts are each listed once. */
    private void assertPostsListedOnce(MainNewActivity main) throws InterruptedException {
        // Counting while the dialog still shows could see a partial load. The stub lists three
        // posts unless a test adds more, so a duplicate append after returning to the tab would
        // show as a higher count.
        waitFor(() -> posts(main) != null && posts(main).getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, posts(main).getAdapter().getItemCount());
    }

    private static View tab(View tabLayout, int i) {
        // The TabLayout's first child is its strip of tab views, so child i of that strip is the
        // clickable view for tab i.
        return ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i);
    }

    private static String pageText(Fragment f) {
        // Placeholder pages show their text as the first child of the root view, and this reads
        // it.
        return ((TextView) ((ViewGroup) f.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void postsWithoutImagesFailedRefreshAndAShareAnswerAfterLeaving() throws Exception {
        // A post with no goods images. The later bind at position 3 shows it lands last of the
        // four rows.
        State.Forum empty = new State.Forum();
        empty.id = 4;
        empty.content = "今日无图";
        empty.at = StubServer.state().start.minusDays(5);
        StubServer.state().forums.add(empty);
        login();
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = c.get();
        waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_title)).getTabCount() == 5);
        stopBanner(main);
        click(tab(main.findViewById(R.id.tabLayout), 2));
        waitFor(() -> posts(main) != null && posts(main).getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView posts = posts(main);
        assertEquals(4, posts.getAdapter().getItemCount());
        // Binding position 0 and then 3 into one holder reproduces recycling. The imageless row
        // must clear the goods adapter and share listener left from the first row.
        RecyclerView.ViewHolder recycled = posts.getAdapter().createViewHolder(posts, 0);
        posts.getAdapter().bindViewHolder(recycled, 0);
        posts.getAdapter().bindViewHolder(recycled, 3);
        View first = recycled.itemView;
        assertEquals("￥今日无图", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertNull(((RecyclerView) first.findViewById(R.id.rv_goods)).getAdapter());
        assertFalse(first.findViewById(R.id.rl_share).hasOnClickListeners());
        View refresh = child(main, DayShareFragment.class).getView().findViewById(R.id.refresh);
        // With the forum page failing, the refresh must still close the dialog and keep every row
        // it already showed.
        StubServer.failing.add("/forum/forumPage");
        HomeTest.drag(refresh, 400);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(posts.getAdapter().getItemCount(), posts.getChildCount());
        StubServer.failing.clear();
        HomeTest.drag(refresh, 400);
        waitFor(() -> posts.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // The share starts and the activity is destroyed at once, so the reply arrives after
        // leaving. No popup may then appear on the destroyed screen.
        posts.getChildAt(0).findViewById(R.id.rl_share).performClick();
        c.pause().stop().destroy();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void communityListsPostsOpensGoodsSharesImagesAndShowsItsPages() throws Exception {
        // Registers this component so the share intent can resolve. The test later asserts the
        // intent names exactly this component.
        ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(moments);
        MainNewActivity main = openMain(StubServer.DEMO_TEL);
        click(tab(main.findViewById(R.id.tabLayout), 2));
        assertPostsListedOnce(main);
        // Each leave-and-return repeats the load, and each check proves the list did not grow past
        // three.
        leaveAndComeBack();
        assertPostsListedOnce(main);
        leaveAndComeBack();
        assertPostsListedOnce(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Jumping to page 2 and back may rebuild the first page's view. The list must still hold
        // each post once.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        idle();
        assertPostsListedOnce(main);
        RecyclerView posts = posts(main);
        View first = posts.getChildAt(0);
        assertEquals("￥女装清凉一夏，三款任选", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        RecyclerView goods = first.findViewById(R.id.rv_goods);
        assertEquals(3, goods.getAdapter().getItemCount());
        // The second goods image of the first post is item 1002, which the detail intent must
        // carry.
        click(goods.getChildAt(1));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("item_id"));
        click(first.findViewById(R.id.rl_share));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.pengyouquan));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(moments, share.getComponent());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, images.size());
        // Each shared Uri must point to a file already written with content.
        for (Uri u : images) assertTrue(new java.io.File(u.getPath()).length() > 0);
        // The inner tab strip tab_layou moves the pager directly. Pages 1 and 2 show static text.
        click(tab(main.findViewById(R.id.tab_layou), 1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("精彩内容即将上线，敬请期待", pageText(child(main, CshapFragment1.class)));
        click(tab(main.findViewById(R.id.tab_layou), 2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("新人发圈", pageText(child(main, PhpFragment1.class)));
    }
}
