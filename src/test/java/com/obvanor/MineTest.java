/*
 * Tests cover the Mine tab of the main screen and the cash screen it leads to. They check that the
 * figures shown match those StubServer computes for the demo user and that each row opens its
 * screen. Cash requests must be checked on the screen first and then change the stub's balance and
 * records. openMine logs in, selects the fourth tab and drains started intents, so later checks
 * see only what the test's own clicks start; openCash and requestCash build on it.
 */
package com.obvanor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.Activity.GuideActivity;
import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Activity.OrderActivity;
import com.obvanor.Activity.about.AboutActivity;
import com.obvanor.Activity.care.CareActivity;
import com.obvanor.Activity.fans.FansPageActivity;
import com.obvanor.Activity.fans.InvitationActivity;
import com.obvanor.Activity.feedback.FeedbackAddActivity;
import com.obvanor.Activity.gold.CashActivity;
import com.obvanor.Activity.gold.CashPageActivity;
import com.obvanor.Activity.gold.GoldActivity;
import com.obvanor.Activity.gold.GoldPageActivity;
import com.obvanor.Activity.notice.NoticeActivity;
import com.obvanor.Activity.settings.CollectionActivity;
import com.obvanor.Activity.settings.SettingActivity;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Utils.SpConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    /**
     * Logs in as the demo user, selects tab index 3 and idles so the tab can load.
     */
    private Activity openMine() throws Exception {
        MainNewActivity main = openMain(StubServer.DEMO_TEL);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and asserts that the next started screen is cls.
     */
    private void assertOpens(Activity a, int id, Class<?> cls) throws Exception {
        click(a.findViewById(id));
        assertEquals(cls.getName(), nextStartedName());
    }

    @Test
    public void mineShowsTheServersFiguresAndOpensEachRow() throws Exception {
        Activity mine = openMine();
        Map<String, String> f = StubServer.state().figures(StubServer.state().user(StubServer.DEMO_TEL));
        // The wait is on the invite code; the other figures are asserted right after it and are
        // expected to be filled by then.
        waitFor(() -> text(mine, R.id.tv_code).equals(StubServer.DEMO_CODE));
        assertEquals("演示用户", text(mine, R.id.tv_name));
        assertEquals(StubServer.DEMO_CODE, SpConstants.getUserCode(app));
        // The shown fan count is the size of the stub's fans list for the demo user.
        assertEquals("粉丝 " + StubServer.state().fans(StubServer.state().user(StubServer.DEMO_TEL)).size(), text(mine, R.id.tv_fans));
        assertEquals("余额 ￥" + f.get("fee"), text(mine, R.id.tv_money));
        assertEquals("￥" + f.get("feeEstimate"), text(mine, R.id.tv_now_estimate));
        assertEquals("￥" + f.get("dayFee"), text(mine, R.id.tv_today_fee));
        assertEquals("上月结算 ￥" + f.get("upFee"), text(mine, R.id.tv_up_fee));
        assertEquals("上月预估 ￥" + f.get("upFeeEstimate"), text(mine, R.id.tv_up_estimate));

        click(mine.findViewById(R.id.tv_copy));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(StubServer.DEMO_CODE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("邀请码已成功复制到剪切板");

        // rows and screens are parallel arrays: the view at index i must open the screen at index
        // i, so both must change together.
        int[] rows = {R.id.img_setting, R.id.include_gold, R.id.include_pay, R.id.include_fans, R.id.include_collect,
                R.id.include_problem, R.id.include_care, R.id.include_notice, R.id.include_feedback, R.id.include_about, R.id.rl_money};
        Class<?>[] screens = {SettingActivity.class, GoldActivity.class, OrderActivity.class, FansPageActivity.class,
                CollectionActivity.class, GuideActivity.class, CareActivity.class, NoticeActivity.class,
                FeedbackAddActivity.class, AboutActivity.class, GoldPageActivity.class};
        for (int i = 0; i < rows.length; i++) assertOpens(mine, rows[i], screens[i]);
        // The invite row is checked on its own because its intent must also carry the stub's
        // inviteUrl as the url extra.
        click(mine.findViewById(R.id.include_invite));
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(StubServer.state().inviteUrl, invite.getStringExtra("url"));

        click(mine.findViewById(R.id.tv_cash));
        CashActivity cash = (CashActivity) startNext();
        // The cash screen shows the same fee figure followed by 元.
        assertEquals(f.get("fee") + "元", text(cash, R.id.tv_cash));
    }

    @Test
    public void mineWithoutTokenOpensChoose() throws Exception {
        // Without a login, the Mine tab opens the choose screen instead of loading figures.
        MainNewActivity main = start(MainNewActivity.class);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        idle();
        assertEquals(ChooseActivity.class.getName(), nextStartedName());
    }

    private CashActivity openCash() throws Exception {
        Activity mine = openMine();
        waitFor(() -> text(mine, R.id.tv_code).equals(StubServer.DEMO_CODE));
        click(mine.findViewById(R.id.tv_cash));
        CashActivity cash = (CashActivity) startNext();
        // Waiting for the minimum-amount hint makes sure the cash screen's data has arrived before
        // any request is made.
        waitFor(() -> text(cash, R.id.tv_cash_can_right).equals("最低提现额为10元"));
        return cash;
    }

    private void requestCash(Activity cash, String money, String account) throws Exception {
        // Resetting toasts lets each waitForToast see this request's toast and not an identical
        // one left from the previous request.
        ShadowToast.reset();
        ((EditText) cash.findViewById(R.id.et_cash)).setText(money);
        ((EditText) cash.findViewById(R.id.ed_zfb)).setText(account);
        click(cash.findViewById(R.id.tv_next));
    }

    @Test
    public void validCashRequestLowersTheBalanceAndOpensTheRecords() throws Exception {
        CashActivity cash = openCash();
        // The demo balance starts at 128.50, shown with two decimals.
        assertEquals("128.50元", text(cash, R.id.tv_cash));
        // Withdrawing 28.5 leaves 128.5 − 28.5 = 100.0, and the new record stores the amount as
        // 28.50 with state 0.
        requestCash(cash, "28.5", "pay@example.com");
        waitForToast("提现申请已提交");
        assertEquals(CashPageActivity.class.getName(), nextStartedName());
        State.User demo = StubServer.state().user(StubServer.DEMO_TEL);
        assertEquals(100.0, demo.balance, 1e-9);
        State.Cash record = StubServer.state().cash.get(0);
        assertEquals("pay@example.com", record.number);
        assertEquals("28.50", record.fee);
        assertEquals(0, record.state);
    }

    @Test
    public void cashLimitsAreCheckedBeforeTheRequest() throws Exception {
        CashActivity cash = openCash();
        int records = StubServer.state().cash.size();
        // Each request breaks one rule: an empty amount, 9.99 below the 10 minimum, 128.51 one
        // cent above the 128.50 balance, a lone dot, and an empty account. All are refused, so the
        // record count, the balance and the started screens stay unchanged.
        requestCash(cash, "", "pay@example.com");
        waitForToast("请输入提现金额");
        requestCash(cash, "9.99", "pay@example.com");
        waitForToast("请输入正确的提现金额");
        requestCash(cash, "128.51", "pay@example.com");
        waitForToast("请输入正确的提现金额");
        requestCash(cash, ".", "pay@example.com");
        waitForToast("请输入正确的提现金额");
        requestCash(cash, "128.50", "");
        waitForToast("请输入支付宝账号");
        assertEquals(records, StubServer.state().cash.size());
        assertEquals(128.5, StubServer.state().user(StubServer.DEMO_TEL).balance, 1e-9);
        assertEquals(null, nextStartedName());
    }
}
