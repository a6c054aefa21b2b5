/*
 * Drives the classify tab of the main screen against the stub server. A left list of categories
 * picks the sub-categories shown in a right list, and tapping a sub-category opens a search screen
 * titled with its name. The private search helper checks that hand-off and returns the started
 * screen, so each test can then read its goods list. Tests add paths to StubServer.failing to
 * produce network errors and remove them afterwards, because that set is shared server state.
 */
package com.obvanor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvanor.Activity.CassifySearchActivity;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.MainNewActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ClassifyTest extends AppTestBase {

    /**
     * Asserts that the right-list row at index i shows name, then clicks it. The peeked intent
     * must target CassifySearchActivity with name as its title extra. Peeking rather than
     * consuming leaves that intent in place for startNext, and the started screen must show the
     * same name as its title.
     */
    private Activity search(RecyclerView right, int i, String name) throws Exception {
        assertEquals(name, ((TextView) right.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        click(right.getChildAt(i));
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(CassifySearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("title"));
        Activity found = startNext();
        assertEquals(name, ((TextView) found.findViewById(R.id.tv_title)).getText().toString());
        return found;
    }

    @Test
    public void leftCategoriesRightSubsAndASubSearchesByItsNamePaged() throws Exception {
        MainNewActivity main = openMain(StubServer.DEMO_TEL);
        click(HomeTest.tab(main.findViewById(R.id.tabLayout), 1));
        RecyclerView left = main.findViewById(R.id.rv_left);
        RecyclerView right = main.findViewById(R.id.rv_right);
        // Tab one is the classify page. Both the four left categories and the first category's
        // three subs must be laid out before their texts are read.
        waitFor(() -> left.getChildCount() == 4 && right.getChildCount() == 3);
        assertEquals(Arrays.asList("女装", "男装", "美食", "数码"), HomeTest.texts(left, R.id.tv_name));
        assertEquals(Arrays.asList("连衣裙", "T恤", "半身裙"), HomeTest.texts(right, R.id.tv_name));
        click(left.getChildAt(1));
        // Clicking the second category reloads the right list asynchronously. Waiting until its
        // first row changes avoids reading the previous category's rows.
        waitFor(() -> "衬衫".equals(HomeTest.texts(right, R.id.tv_name).get(0)));
        assertEquals(Arrays.asList("衬衫", "夹克", "休闲裤"), HomeTest.texts(right, R.id.tv_name));

        Activity found = search(right, 0, "衬衫");
        RecyclerView rv = found.findViewById(R.id.rv_goods);
        List<String> expected = Collections.singletonList(StubServer.state().goods("1004").title);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals(expected, HomeTest.texts(rv, R.id.tv_title));
        // While the search path is failing, a pull-down refresh gets an error. Removing the path
        // right after keeps the later pull-up working.
        StubServer.failing.add("/tbk/search");
        HomeTest.drag(found.findViewById(R.id.refresh), 300);
        waitForToast("网络异常，请稍后重试");
        StubServer.failing.remove("/tbk/search");
        assertEquals(1, rv.getAdapter().getItemCount()); // a failed refresh keeps the list it shows
        // A negative drag pulls up for the next page. Here no further page exists, so the list
        // keeps its single goods.
        HomeTest.drag(found.findViewById(R.id.refresh), -300);
        waitForToast("没有更多数据");
        assertEquals(expected, HomeTest.texts(rv, R.id.tv_title));
        click(rv.getChildAt(0));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailGoodsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("item_id"));
    }

    @Test
    public void aGoodsWithAnExpiredCouponToasts() throws Exception {
        MainNewActivity main = openMain(StubServer.DEMO_TEL);
        click(HomeTest.tab(main.findViewById(R.id.tabLayout), 1));
        RecyclerView left = main.findViewById(R.id.rv_left);
        RecyclerView right = main.findViewById(R.id.rv_right);
        waitFor(() -> left.getChildCount() == 4 && right.getChildCount() == 3);
        // Waiting for the fourth category's own first row avoids picking a sub from the stale
        // list.
        click(left.getChildAt(3));
        waitFor(() -> "耳机".equals(HomeTest.texts(right, R.id.tv_name).get(0)));
        Activity found = search(right, 2, "数据线");
        RecyclerView rv = found.findViewById(R.id.rv_goods);
        waitFor(() -> rv.getChildCount() == 1);
        click(rv.getChildAt(0));
        // Clicking this goods only toasts the coupon message, and no activity may be started.
        waitForToast("优惠券过期");
        assertNull(nextStartedName());
    }
}
