package com.obvanor;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends AppTestBase {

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
        waitFor(() -> posts(main) != null && posts(main).getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, posts(main).getAdapter().getItemCount());
    }

    private static View tab(View tabLayout, int i) {
        return ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i);
    }

    private static String pageText(Fragment f) {
        return ((TextView) ((ViewGroup) f.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void communityListsPostsOpensGoodsSharesImagesAndShowsItsPages() throws Exception {
        ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(moments);
        MainNewActivity main = openMain(StubServer.DEMO_TEL);
        click(tab(main.findViewById(R.id.tabLayout), 2));
        assertPostsListedOnce(main);
        leaveAndComeBack();
        assertPostsListedOnce(main);
        leaveAndComeBack();
        assertPostsListedOnce(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        idle();
        assertPostsListedOnce(main);
        RecyclerView posts = posts(main);
        View first = posts.getChildAt(0);
        assertEquals("￥女装清凉一夏，三款任选", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        RecyclerView goods = first.findViewById(R.id.rv_goods);
        assertEquals(3, goods.getAdapter().getItemCount());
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
        for (Uri u : images) assertTrue(new java.io.File(u.getPath()).length() > 0);
        click(tab(main.findViewById(R.id.tab_layou), 1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("精彩内容即将上线，敬请期待", pageText(child(main, CshapFragment1.class)));
        click(tab(main.findViewById(R.id.tab_layou), 2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("新人发圈", pageText(child(main, PhpFragment1.class)));
    }
}
