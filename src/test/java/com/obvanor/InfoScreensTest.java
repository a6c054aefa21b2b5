/*
 * Robolectric tests drive the information screens: notices, about, agreement and privacy, care,
 * feedback, guide and the authorisation web page. They run against StubServer's shared state,
 * clicking views and then asserting on the texts, toasts, clipboard and started intents that
 * follow. Expectations are read from StubServer.state(), so they come from the same data the stub
 * answers with. Some tests change that state, or the set of failing paths, partway through. A
 * change made after a screen has loaded only shows after that screen refreshes or asks for another
 * page, so the order of the steps matters.
 */
package com.obvanor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.Activity.GuideActivity;
import com.obvanor.Activity.ShouquanWebActivity;
import com.obvanor.Activity.about.AboutActivity;
import com.obvanor.Activity.about.AboutSecretActivity;
import com.obvanor.Activity.care.CareActivity;
import com.obvanor.Activity.feedback.FeedbackAddActivity;
import com.obvanor.Activity.notice.NoticeActivity;
import com.obvanor.Activity.notice.NoticeInfoActivity;
import com.obvanor.Activity.user.RegisterAgreementActivity;
import com.obvanor.Base.BaseActivity;

import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestBase {

    /**
     * Returns the text of the TextView with the given id under v; a view of another type makes the
     * cast throw, and a missing id throws when getText is called.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void noticeListOpensTheNoticeWithItsContentAndImage() throws Exception {
        NoticeActivity a = start(NoticeActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_notice);
        // Waiting on laid-out children rather than the adapter count checks that three rows were
        // really bound, which is the stub's starting number of notices.
        waitFor(() -> rv.getChildCount() == 3);
        // The third notice is the one opened below; its title and date() must match both its row
        // and the detail screen.
        State.Notice n = StubServer.state().notices.get(2);
        assertEquals(StubServer.state().notices.get(0).title, text(rv.getChildAt(0), R.id.tv_title));
        assertEquals(n.title, text(rv.getChildAt(2), R.id.tv_title));
        assertEquals(n.date(), text(rv.getChildAt(2), R.id.tv_time));
        click(rv.getChildAt(2));
        NoticeInfoActivity info = (NoticeInfoActivity) startNext();
        TextView content = info.findViewById(R.id.tv_content);
        // The detail body arrives as HTML. The wait lasts until it is a Spanned with exactly one
        // ImageSpan whose drawable has an intrinsic width of 64, so the check covers the image
        // being loaded and not only the text.
        waitFor(() -> content.getText() instanceof Spanned
                && ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length == 1
                && ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0].getDrawable().getIntrinsicWidth() == 64);
        // The plain text part of the notice must survive the HTML conversion next to the image.
        assertTrue(content.getText().toString().contains("本周六凌晨进行系统维护。"));
        assertEquals(n.title, text(info.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(n.date(), text(info.getWindow().getDecorView(), R.id.tv_time));
    }

    @Test
    public void aNoticePageThatFailedIsAskedForAgain() throws Exception {
        State.Notice old = StubServer.state().notices.get(0);
        // Ten notices, each dated a further day before the first one, take the total from 3 to 13.
        // The first page of 10 then does not hold all rows, and a second page of 3 is needed.
        for (int i = 0; i < 10; i++) {
            State.Notice n = new State.Notice();
            n.id = 100 + i;
            n.title = "旧公告" + i;
            n.src = old.src;
            n.at = old.at.minusDays(1 + i);
            StubServer.state().notices.add(n);
        }
        NoticeActivity a = start(NoticeActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_notice);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Marking the page path as failing makes the stub refuse the next page request while it
        // stays in the set.
        StubServer.failing.add("/notice/pageJson");
        row(rv, 9); // the user reaches the end: page 2 is asked for and fails
        waitForToast("网络异常，请稍后重试");
        StubServer.failing.remove("/notice/pageJson");
        row(rv, 9); // and reaches it again
        // 13 is the first page of 10 plus the remaining 3, so the second request loaded page 2
        // instead of the failure stopping further paging.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aboutRowsOpenAgreementAndPrivacyAndBackFinishes() throws Exception {
        AboutActivity a = start(AboutActivity.class);
        assertEquals("V 2.0", text(a.getWindow().getDecorView(), R.id.tv_version));
        click(a.findViewById(R.id.rl_user));
        // Each click is checked right after it, pairing every row with the screen it opens.
        assertEquals(RegisterAgreementActivity.class.getName(), nextStartedName());
        click(a.findViewById(R.id.rl_secret));
        assertEquals(AboutSecretActivity.class.getName(), nextStartedName());
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementAndPrivacyShowTheServerTextAndRefresh() throws Exception {
        // Both screens use the ids tv_content, img_refresh and img_back, so one loop body serves
        // both; user picks which stub field changes and which text is expected.
        for (Class<? extends BaseActivity> cls : java.util.Arrays.asList(RegisterAgreementActivity.class, AboutSecretActivity.class)) {
            boolean user = cls == RegisterAgreementActivity.class;
            BaseActivity a = start(cls);
            TextView content = a.findViewById(R.id.tv_content);
            // Only the opening of the served text is matched, which differs between the two
            // screens.
            waitFor(() -> content.getText().toString().startsWith(user ? "用户协议" : "隐私政策"));
            // The stub is changed after the first load, so the new text can appear only if the
            // refresh button fetches again.
            if (user) StubServer.state().agreement = "<p>协议第二版</p>";
            else StubServer.state().privacy = "<p>隐私第二版</p>";
            click(a.findViewById(R.id.img_refresh));
            // trim drops the line breaks that the paragraph tag leaves around the converted text.
            waitFor(() -> content.getText().toString().trim().equals(user ? "协议第二版" : "隐私第二版"));
            click(a.findViewById(R.id.img_back));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void careCopiesTheWechatIdAndOpensQqChatOnlyWithQq() throws Exception {
        CareActivity a = start(CareActivity.class);
        click(a.findViewById(R.id.tv_fuzhi));
        // The first item of the primary clip must hold the copied number as plain text.
        assertEquals("10000000000", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("微信号已成功复制到剪切板");
        click(a.findViewById(R.id.tv_zixun));
        // With the chat package not installed, the click only shows a toast, and the null
        // next-started check confirms that nothing was launched.
        waitForToast("QQ不可用，请确认已经安装QQ");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a PackageInfo under that package name with the shadow package manager makes
        // it visible as installed; the same click then starts an ACTION_VIEW intent.
        shadowOf(app.getPackageManager()).installPackage(qq);
        click(a.findViewById(R.id.tv_zixun));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=咨询QQ号", chat.getDataString());
    }

    @Test
    public void feedbackNeedsTextAndIsStoredOnTheServer() throws Exception {
        login();
        FeedbackAddActivity a = start(FeedbackAddActivity.class);
        click(a.findViewById(R.id.tv_submit));
        waitForToast("请输入反馈内容");
        ((EditText) a.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        click(a.findViewById(R.id.tv_submit));
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        // Exactly one stored record shows that the refused first submit sent nothing, and the
        // record's user id ties it to the account logged in at the start.
        assertEquals(1, StubServer.state().feedback.size());
        assertEquals("希望增加夜间模式", StubServer.state().feedback.get(0).content);
        assertEquals(StubServer.state().user(StubServer.DEMO_TEL).id, StubServer.state().feedback.get(0).user);
    }

    @Test
    public void guideLoadsItsPage() throws Exception {
        GuideActivity a = start(GuideActivity.class);
        assertEquals("新手指引", text(a.getWindow().getDecorView(), R.id.tv_title));
        // Only the address loaded into the WebView is checked, read through its Robolectric
        // shadow.
        assertEquals("https://www.baidu.com", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void authorisationPageLoadsTheUrlItIsGivenAndFollowsLinksInPlace() throws Exception {
        String url = StubServer.state().authUrl;
        // The address to load comes in as the url extra, while the title stays the same whatever
        // the url is.
        ShouquanWebActivity a = start(ShouquanWebActivity.class, new Intent().putExtra("url", url));
        WebView web = a.findViewById(R.id.webview);
        assertEquals("淘宝授权", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Calling the installed WebViewClient directly acts like following a link. Returning true
        // and then loading the new address shows that links stay inside the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?step=2"));
        assertEquals(url + "?step=2", shadowOf(web).getLastLoadedUrl());
        click(a.findViewById(R.id.img_back));
        assertTrue(a.isFinishing());
    }
}
