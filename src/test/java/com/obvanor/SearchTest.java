/*
 * Robolectric tests of SearchActivity against the stub server: hot-search labels, the search
 * history kept in the app's database and shown as labels, paging of results, and recovery after a
 * failed search. The helpers read the label texts, the result count and the stored history, and
 * fake an upward drag to ask for more results.
 */
package com.obvanor;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.Activity.goods.SearchActivity;
import com.obvanor.Bean.entity.History;
import com.obvanor.Utils.MyApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    /**
     * Every child of the label group is read as a TextView, in child order.
     */
    private static List<String> labels(SearchActivity s, int id) {
        ViewGroup g = s.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText().toString());
        return l;
    }

    /**
     * Gives 0 before any search has set an adapter.
     */
    private static int results(SearchActivity s) {
        RecyclerView.Adapter<?> a = ((RecyclerView) s.findViewById(R.id.rv_goods)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /** Scrolls the list to its end and pulls it up past the load-more threshold. */
    static void pullUp(View v) {
        ((ViewGroup) v).getChildAt(0).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and its y: down at 800, moves to 700 and 100, up at 100. That is
        // a 700-pixel upward drag, all with one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    /**
     * History rows in the order the database returns them; findAll giving null for no rows counts
     * as an empty list.
     */
    private List<String> saved() throws Exception {
        List<String> l = new ArrayList<>();
        List<History> all = MyApp.getInstance().getDbManager().findAll(History.class);
        if (all != null) for (History h : all) l.add(h.getContent());
        return l;
    }

    @Test
    public void searchPagesResultsAndKeepsEachSearchOnceInTheHistory() throws Exception {
        login();
        SearchActivity s = start(SearchActivity.class);
        waitFor(() -> labels(s, R.id.label_hot).size() == 6);
        assertEquals("连衣裙", labels(s, R.id.label_hot).get(0));
        click(s.findViewById(R.id.tv_clear)); // nothing searched yet
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(labels(s, R.id.label_history).isEmpty());
        click(s.findViewById(R.id.tv_search));
        waitForToast("请输入搜索内容");
        // The fourth hot label (index 3) searches its own text, copies it into the field and gives
        // three results.
        click(((ViewGroup) s.findViewById(R.id.label_hot)).getChildAt(3));
        waitFor(() -> results(s) == 3);
        assertEquals("男士", ((EditText) s.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_good).getVisibility());
        // Three results fill less than a page, so pulling up must report no more data and leave
        // the count at 3.
        pullUp(s.findViewById(R.id.refresh));
        waitForToast("没有更多数据");
        assertEquals(3, results(s));
        ((EditText) s.findViewById(R.id.et_search)).setText("耳机");
        click(s.findViewById(R.id.tv_search));
        waitFor(() -> results(s) == 1);
        ((EditText) s.findViewById(R.id.et_search)).setText("男士");
        click(s.findViewById(R.id.tv_search));
        waitFor(() -> results(s) == 3);
        // Searching 男士 twice keeps it once: the database and the history labels hold the same two
        // terms in the same order.
        assertEquals(java.util.Arrays.asList("男士", "耳机"), saved());
        assertEquals(saved(), labels(s, R.id.label_history));
        // The second history label, 耳机, searches again and gives its one result.
        click(((ViewGroup) s.findViewById(R.id.label_history)).getChildAt(1));
        waitFor(() -> results(s) == 1);
        click(s.findViewById(R.id.tv_clear));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(saved().isEmpty());
        assertTrue(labels(s, R.id.label_history).isEmpty());
    }

    @Test
    public void aRefreshAfterAFailedSearchShowsItsResults() throws Exception {
        login();
        SearchActivity s = start(SearchActivity.class);
        StubServer.failing.add("/tbk/search");
        ((EditText) s.findViewById(R.id.et_search)).setText("男士");
        click(s.findViewById(R.id.tv_search));
        waitForToast("网络异常，请稍后重试");
        // Once the search path works again, a pull-down refresh must repeat the failed search and
        // show its 3 results.
        StubServer.failing.remove("/tbk/search");
        HomeTest.drag(s.findViewById(R.id.refresh), 300);
        waitFor(() -> results(s) == 3);
    }
}
