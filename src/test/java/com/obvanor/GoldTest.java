/*
 * Robolectric tests for the gold summary screen, the monthly gold record list and the cash record
 * list, each run against StubServer after logging in. Expected figures and row counts are read
 * from StubServer.state(), so they follow whatever the stub holds rather than fixed amounts. Tests
 * change that state before or between screen loads to steer which branch a screen takes: they seed
 * or clear the gold and cash lists, add an endpoint path to StubServer.failing, or clear the
 * tokens. Two private helpers read a TextView's text below a view and collect every view of a
 * class in a view tree, for dialog widgets that have no ids.
 */
package com.obvanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvanor.Activity.gold.CashPageActivity;
import com.obvanor.Activity.gold.GoldActivity;
import com.obvanor.Activity.gold.GoldPageActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoldTest extends AppTestBase {

    /**
     * Casts whatever findViewById returns to TextView, so a missing id fails with a
     * NullPointerException on getText and a view of another type fails with a ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, parent before children, children in index order, so matches come out in the
     * order they sit in the tree. The picker test relies on this order to take index 0 as the year
     * wheel and index 1 as the month wheel. Matches are appended to out, which is also returned.
     */
    private static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        return out;
    }

    @Test
    public void goldShowsTheFiguresOfTheOrdersPopupsAndRecordScreens() throws Exception {
        login();
        GoldActivity gold = start(GoldActivity.class);
        Map<String, String> f = StubServer.state().figures(StubServer.state().user(StubServer.DEMO_TEL));
        // The total is filled in once the screen's request returns, so the test waits on it before
        // reading the other figures from the same view tree.
        waitFor(() -> text(gold.getWindow().getDecorView(), R.id.tv_gold).equals("￥ " + f.get("allFee")));
        assertEquals("账户余额（元）：￥ " + f.get("fee"), text(gold.getWindow().getDecorView(), R.id.tv_fee));
        // The six include blocks and the six expected strings are paired by index, and each block
        // shows its value in tv_bottom; the pay count is the one value without the currency
        // prefix.
        int[] items = {R.id.include_last_month_fee, R.id.include_now_month_fee, R.id.include_last_month_estimate,
                R.id.include_today_pay_count, R.id.include_today_estimate_fee, R.id.include_today_other};
        String[] values = {"￥ " + f.get("upFee"), "￥ " + f.get("feeEstimate"), "￥ " + f.get("upFeeEstimate"),
                f.get("dayNumber"), "￥ " + f.get("dayFeeEstimate"), "￥ " + f.get("dayFee")};
        for (int i = 0; i < items.length; i++) assertEquals(values[i], text(gold.findViewById(items[i]), R.id.tv_bottom));

        // Clicking a block's top label opens an AlertDialog that explains that figure;
        // getLatestDialog returns the dialog shown last.
        gold.findViewById(R.id.include_today_pay_count).findViewById(R.id.tv_top).performClick();
        ShadowAlertDialog popup = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("今日付款笔数", popup.getTitle().toString());
        assertEquals("所有付款的订单数量，包含有效订单和失效订单", popup.getMessage().toString());

        // For the gold page link, the test only checks which activity it asks to start.
        click(gold.findViewById(R.id.tv_gold_page));
        assertEquals(GoldPageActivity.class.getName(), nextStartedName());
        // Nine extra records for user 1 are dated 100 to 108 days before the stub's start date.
        // The later counts of 10 rows and then 12 mean the stub holds 12 records in all, so a
        // first page of 10 leaves 2 for the next.
        for (int i = 0; i < 9; i++) {
            State.Cash older = new State.Cash();
            older.user = 1;
            older.number = "zhangsan@example.com";
            older.fee = "10.00";
            older.at = StubServer.state().start.minusDays(100 + i);
            StubServer.state().cash.add(older);
        }
        click(gold.findViewById(R.id.tv_cash_page));
        CashPageActivity cash = (CashPageActivity) startNext();
        RecyclerView rv = cash.findViewById(R.id.rv_goods);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling to the end first makes the negative drag act as a pull-up for the next page,
        // not as a refresh.
        rv.scrollBy(0, 100000);
        HomeTest.drag(cash.findViewById(R.id.refresh), -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // After leaving and returning, the screen shows only its first page again, 10 rows.
        leaveAndComeBack();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The first three rows are expected to carry these three statuses in this order, each with
        // its own text colour, so the check depends on the order in which the stub returns
        // records.
        String[] labels = {"申请中", "提现成功", "驳回"};
        int[] colours = {R.color.black, R.color.color_52CD86, R.color.red};
        for (int i = 0; i < 3; i++) {
            TextView state = row(rv, i).findViewById(R.id.tv_zhuangtai);
            assertEquals(labels[i], state.getText().toString());
            assertEquals(app.getResources().getColor(colours[i]), state.getCurrentTextColor());
        }
        assertTrue(text(row(rv, 0), R.id.tv_zhanghao).startsWith("提现账号："));
    }

    @Test
    public void goldPageListsRecordsAndTheMonthPickerFilters() throws Exception {
        login();
        GoldPageActivity page = start(GoldPageActivity.class);
        RecyclerView rv = page.findViewById(R.id.recycler_fans);
        // Without a month filter the page lists four gold records.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        LocalDate last = LocalDate.now().minusMonths(1);
        // The first seven characters of LocalDate's ISO form are the year, a hyphen and the
        // two-digit month, which is the prefix the title and row times must carry.
        String month = last.toString().substring(0, 7);

        click(page.findViewById(R.id.img_month));
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        assertEquals(2, wheels.size());
        // The wheels are set by value rather than by scrolling, and then the positive button
        // confirms the choice.
        wheels.get(0).setValue(last.getYear());
        wheels.get(1).setValue(last.getMonthValue());
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(month + " 收益", text(page.getWindow().getDecorView(), R.id.tv_title));
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) assertTrue(text(row(rv, i), R.id.tv_time).startsWith(month));
        assertTrue(text(row(rv, 0), R.id.tv_fee).startsWith("￥ "));

        // The month three months back is expected to hold no records, so confirming it toasts and
        // empties the list.
        LocalDate none = last.minusMonths(2);
        click(page.findViewById(R.id.img_month));
        picker = ShadowDialog.getLatestDialog();
        wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(none.getYear());
        wheels.get(1).setValue(none.getMonthValue());
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("没有更多数据");
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void goldPageWithoutRecordsLoadsMoreQuietlyAndRefreshes() throws Exception {
        login();
        // The stub's gold records are copied aside before being cleared, so the page opens empty;
        // they are restored before the final refresh.
        List<State.Gold> gold = new ArrayList<>(StubServer.state().gold);
        StubServer.state().gold.clear();
        GoldPageActivity page = start(GoldPageActivity.class);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()) && !loading());
        // Resetting here lets the null check below prove that the pull-up on an empty list shows
        // no toast of its own.
        ShadowToast.reset();
        View refresh = page.findViewById(R.id.refresh);
        HomeTest.drag(refresh, -300);
        // Loading is checked straight after the drag, with no wait, so the pull-up must start
        // loading during the touch events themselves.
        assertTrue(loading());
        waitFor(() -> !loading());
        assertNull(ShadowToast.getTextOfLatestToast());
        StubServer.state().gold.addAll(gold);
        // A positive dy drags down for a refresh, which picks up the four restored records.
        HomeTest.drag(refresh, 300);
        RecyclerView rv = page.findViewById(R.id.recycler_fans);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
    }

    @Test
    public void cashRecordsOutliveAFailedLoadAnEmptyFirstPageAndAFailedRefresh() throws Exception {
        login();
        StubServer.state().cash.clear();
        // Every request to the cash page endpoint fails until the path is removed, so the first
        // load only toasts the network error and must stop the loading indicator.
        StubServer.failing.add("/cash/cashPage");
        CashPageActivity page = start(CashPageActivity.class);
        waitForToast("网络异常，请稍后重试");
        assertFalse(loading());
        StubServer.failing.clear();
        // With the failure cleared, coming back loads an empty first page, which shows its own
        // toast.
        leaveAndComeBack();
        waitForToast("尚无提现记录");
        RecyclerView rv = page.findViewById(R.id.rv_goods);
        View refresh = page.findViewById(R.id.refresh);
        // Each pass adds one record dated i days before the stub start and refreshes, so the list
        // grows to 1 row and then 2.
        for (int i = 1; i <= 2; i++) {
            State.Cash c = new State.Cash();
            c.user = 1;
            c.number = "pay@example.com";
            c.fee = "10.00";
            c.at = StubServer.state().start.minusDays(i);
            StubServer.state().cash.add(c);
            HomeTest.drag(refresh, 300);
            // n copies the loop variable, because a lambda may only capture effectively final
            // locals.
            int n = i;
            waitFor(() -> rv.getAdapter().getItemCount() == n);
        }
        // A refresh that fails after rows were shown only toasts the error and keeps both rows.
        StubServer.failing.add("/cash/cashPage");
        HomeTest.drag(refresh, 300);
        waitForToast("网络异常，请稍后重试");
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void goldWithAnExpiredTokenOpensLogin() throws Exception {
        login();
        // With the stub's tokens cleared, the token the app got at login is no longer accepted, so
        // the screen's first request comes back as an expired login.
        StubServer.state().tokens.clear();
        GoldActivity gold = start(GoldActivity.class);
        waitForToast("登录过期，请重新登录");
        assertEquals(LoginPasswordActivity.class.getName(), nextStartedName());
        // The gold screen starts the login screen but does not finish itself.
        assertFalse(gold.isFinishing());
    }
}
