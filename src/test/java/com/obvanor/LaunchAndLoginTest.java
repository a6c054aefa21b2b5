/*
 * Tests for the launch, password login, SMS login, password reset and invite registration flows
 * run against StubServer. They type into fields, click, and check toasts, started screens, stored
 * tokens and the stub's user records. The private helpers fill fields and the four-box code input,
 * and they read the code the stub issued for a number or derive one that differs from it, so no
 * server value is hard-coded. Several steps depend on main-looper time being advanced or on
 * smsCodes having been filled by an earlier send, so the order of calls within each test carries
 * the meaning.
 */
package com.obvanor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Activity.WelcomeActivity;
import com.obvanor.Activity.settings.SettingActivity;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Activity.user.LoginCodeActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Activity.user.LoginPhoneActivity;
import com.obvanor.Activity.user.RegisterCodeActivity;
import com.obvanor.Activity.user.RegisterInviteActivity;
import com.obvanor.Activity.user.RegisterPasswordActivity;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.SpConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndLoginTest extends AppTestBase {

    private static final String DEMO = StubServer.DEMO_TEL;

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the four single-character boxes of the code input; code needs at least four characters
     * or substring throws.
     */
    private void enterCode(Activity a, String code) {
        ViewGroup boxes = a.findViewById(R.id.et_code);
        // Clearing runs from the last box back to the first and removes digits left by an earlier
        // attempt, so a second enterCode in the same test starts from empty boxes.
        for (int i = 3; i >= 0; i--) ((EditText) boxes.getChildAt(i)).setText("");
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        // Idling lets the screen react to the fourth digit before the caller reads the toast or
        // the started screen.
        idle();
    }

    private static String code(String tel) {
        // Returns null when the stub has issued no code for tel, as after smsCodes is cleared.
        return StubServer.state().smsCodes.get(tel);
    }

    private static String wrong(String code) {
        // Swaps a leading 1 for 2 and any other leading digit for 1, keeping the rest. For
        // example, 5678 becomes 1678 and 1234 becomes 2234, so the result always differs and keeps
        // its length; an empty code throws.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    private void passwordLogin(Activity login, String tel, String password) throws Exception {
        type(login, R.id.et_tel, tel);
        type(login, R.id.et_password, password);
        click(login.findViewById(R.id.tv_login));
    }

    @Test
    public void launchAsksForMissingPermissionsThenGoesOn() throws Exception {
        // Both permissions are denied up front, so the launch has something to request.
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).denyPermissions(all);
        start(WelcomeActivity.class);
        // The request comes from a second screen that the welcome screen starts, not from the
        // welcome screen itself.
        Activity ask = startNext();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(all)));
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted and the asking screen finishes.
        ask.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(ask.isFinishing());
        // 1600 ms of main-looper time passes the welcome delay; with no token saved, the choose
        // screen follows.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(ChooseActivity.class.getName(), nextStartedName());
    }

    @Test
    public void launchOpensChooseWithoutTokenAndMainWithToken() throws Exception {
        start(WelcomeActivity.class);
        // Nothing has started at 1400 ms, and 200 ms more starts the choose screen, so the delay
        // falls between 1400 and 1600 ms.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(nextStartedName());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(ChooseActivity.class.getName(), nextStartedName());
        // After login a token is saved, so a new welcome screen goes to the main screen and
        // finishes itself.
        login();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(MainNewActivity.class.getName(), nextStartedName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void chooseOpensLoginAndRegisterAndCloseExits() throws Exception {
        ChooseActivity choose = start(ChooseActivity.class);
        click(choose.findViewById(R.id.tv_phone));
        assertEquals(LoginPasswordActivity.class.getName(), nextStartedName());
        click(choose.findViewById(R.id.tv_register));
        assertEquals(RegisterInviteActivity.class.getName(), nextStartedName());
        click(choose.findViewById(R.id.img_close));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aSecondClickWithinOneSecondIsIgnored() throws Exception {
        ChooseActivity choose = start(ChooseActivity.class);
        click(choose.findViewById(R.id.tv_phone));
        // The swallowed second click can therefore only come from the app's own, longer click
        // window.
        Thread.sleep(400); // past xUtils' own 300 ms guard
        choose.findViewById(R.id.tv_register).performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextStartedName());
        // Only one screen started, so the register click inside that window was dropped.
        assertNull(nextStartedName());
    }

    @Test
    public void passwordLoginSavesTheTokenAndClosesTheLoginScreens() throws Exception {
        ChooseActivity choose = start(ChooseActivity.class);
        click(choose.findViewById(R.id.tv_phone));
        Activity login = startNext();
        // A wrong password comes first, so the test also shows that the screen stays usable for a
        // second attempt.
        passwordLogin(login, DEMO, "wrong");
        waitForToast("密码错误");
        passwordLogin(login, DEMO, StubServer.DEMO_PASSWORD);
        waitForStarted(MainNewActivity.class);
        // The token must be saved both through SpConstants and in CacheUtils under user_token, and
        // both must hold the value the stub issued for the demo number.
        String token = SpConstants.getToken(app);
        assertEquals(StubServer.state().userByToken(token).tel, DEMO);
        assertEquals(token, CacheUtils.getString("user_token"));
        // Opening the main screen finishes both the choose screen and the login screen.
        assertTrue(choose.isFinishing() && login.isFinishing());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        // An empty number or an empty password is refused before any request, so the latest toast
        // is read at once; an unregistered number needs the server, so that toast is awaited.
        passwordLogin(login, "", "x");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, DEMO, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        passwordLogin(login, "13999999999", "123456");
        waitForToast("该手机号未注册");
        assertNull(nextStartedName());
    }

    @Test
    public void smsLoginWithCountdownAndResend() throws Exception {
        // The SMS path starts from the password screen's tv_code; entering the number sends the
        // first code and opens the code screen.
        click(start(LoginPasswordActivity.class).findViewById(R.id.tv_code));
        Activity phone = startNext();
        type(phone, R.id.et_phone, DEMO);
        click(phone.findViewById(R.id.tv_next));
        waitForStarted(LoginCodeActivity.class);
        Activity screen = startNext();
        assertEquals("验证码已发送至 +" + DEMO, ((TextView) screen.findViewById(R.id.tv_tel)).getText().toString());
        TextView again = screen.findViewById(R.id.tv_again);
        // Once the code has been sent, the countdown label starts at 60 seconds.
        waitFor(() -> again.getText().toString().equals("60秒后重新发送"));
        String first = code(DEMO);
        click(again);
        // A resend click during the countdown must not request a new code, so the stub still holds
        // the first one.
        assertEquals(first, code(DEMO));
        // The private field time holds the seconds left. Setting it to 1 by reflection ends the
        // countdown without waiting a minute, and renaming the field breaks this test.
        Field time = LoginCodeActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(screen, 1);
        waitFor(() -> again.getText().toString().equals("重新发送"));
        // After the codes are cleared, code(DEMO) is null until this resend lands, so the code
        // used below is the one from this click.
        StubServer.state().smsCodes.clear();
        click(again);
        waitForToast("验证码发送成功，稍后请您输入");
        enterCode(screen, wrong(code(DEMO)));
        // The wrong code is refused by the screen itself, so no wait is needed before reading the
        // toast.
        assertEquals("请正确输入验证码", ShadowToast.getTextOfLatestToast());
        enterCode(screen, code(DEMO));
        waitForStarted(MainNewActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DEMO, StubServer.state().userByToken(SpConstants.getToken(app)).tel);
        // The phone entry screen and the code screen are both finished once the main screen opens.
        assertTrue(phone.isFinishing() && screen.isFinishing());
    }

    @Test
    public void smsLoginWithoutTheIssuedCodeIsRefusedByTheServer() throws Exception {
        // Here the code extra and the typed code are both 1234, so the screen's own check passes.
        // The refusal comes from the stub, which has issued no code for the number.
        Activity screen = start(LoginCodeActivity.class, new Intent().putExtra("tel", DEMO).putExtra("code", "1234"));
        enterCode(screen, "1234");
        waitForToast("请先获取验证码");
        // The post goes straight to the stub's send-SMS path, and its data field holds the code
        // that was issued.
        String issued = new JSONObject(post("http://203.0.113.1//user/sendMessageSMS", "user_tel=" + DEMO)).getString("data");
        // Passing wrong(issued) as the extra and typing the same value gets past the screen's
        // check, so the stub's comparison with the issued code is what refuses it.
        screen = start(LoginCodeActivity.class, new Intent().putExtra("tel", DEMO).putExtra("code", wrong(issued)));
        enterCode(screen, wrong(issued));
        waitForToast("验证码错误");
        assertNull(nextStartedName());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        click(start(LoginPasswordActivity.class).findViewById(R.id.tv_forget));
        Activity forget = startNext();
        type(forget, R.id.et_tel, DEMO);
        click(forget.findViewById(R.id.tv_code));
        // Asking for a code first shows a confirm dialog, and only its positive button sends the
        // request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定发送验证码到 +86 " + DEMO + " ?", shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("验证码发送成功，稍后请您输入");
        // After a successful send the number field is disabled, so the number cannot change
        // between the send and the reset.
        assertFalse(forget.findViewById(R.id.et_tel).isEnabled());
        type(forget, R.id.et_code, code(DEMO));
        type(forget, R.id.et_password, "654321");
        click(forget.findViewById(R.id.tv_finish));
        waitForStarted(LoginPasswordActivity.class);
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Activity login = startNext();
        // The old demo password is now refused and the new one accepted, which shows the stub's
        // record was replaced.
        passwordLogin(login, DEMO, StubServer.DEMO_PASSWORD);
        waitForToast("密码错误");
        passwordLogin(login, DEMO, "654321");
        waitForStarted(MainNewActivity.class);
    }

    @Test
    public void forgottenPasswordNeedsACode() throws Exception {
        Activity forget = start(com.obvanor.Activity.user.LoginForgetActivity.class);
        type(forget, R.id.et_tel, DEMO);
        type(forget, R.id.et_password, "654321");
        click(forget.findViewById(R.id.tv_finish));
        // The missing code is refused at once. The code 1234 was never issued on this screen and
        // is refused too, and the stub's stored password is left unchanged.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, "1234");
        click(forget.findViewById(R.id.tv_finish));
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(StubServer.DEMO_PASSWORD, StubServer.state().user(DEMO).password);
    }

    @Test
    public void registerWithInviteCodeMakesAFanWhoCanLogIn() throws Exception {
        String tel = "13900000009";
        click(start(ChooseActivity.class).findViewById(R.id.tv_register));
        Activity invite = startNext();
        // The invite code must exist on the stub, and the new number must not be registered yet.
        type(invite, R.id.et_code, StubServer.DEMO_CODE);
        type(invite, R.id.et_phone, tel);
        click(invite.findViewById(R.id.tv_next));
        waitForStarted(RegisterCodeActivity.class);
        Activity codeScreen = startNext();
        enterCode(codeScreen, wrong(code(tel)));
        assertEquals("请正确输入验证码", ShadowToast.getTextOfLatestToast());
        enterCode(codeScreen, code(tel));
        // enterCode has already idled, so the correct code's move to the password screen is
        // recorded without a further wait.
        Activity password = startNext();
        assertTrue(password instanceof RegisterPasswordActivity);
        type(password, R.id.et_password, "abc123");
        type(password, R.id.et_password_check, "abc124");
        click(password.findViewById(R.id.tv_finish));
        // Passwords that do not match are refused locally, before any request.
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_password_check, "abc123");
        click(password.findViewById(R.id.tv_finish));
        waitForStarted(LoginPasswordActivity.class);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // Registration finishes all three of its screens and reopens password login.
        assertTrue(invite.isFinishing() && codeScreen.isFinishing() && password.isFinishing());
        passwordLogin(startNext(), tel, "abc123");
        waitForStarted(MainNewActivity.class);
        State s = StubServer.state();
        // Registering with the demo invite code lists the new user among the demo user's fans.
        assertTrue(s.fans(s.user(DEMO)).contains(s.user(tel)));
    }

    @Test
    public void registerRefusals() throws Exception {
        Activity invite = start(RegisterInviteActivity.class);
        // An unknown invite code and an already registered number are each refused by the stub,
        // and neither opens the code screen.
        type(invite, R.id.et_code, "NOSUCH");
        type(invite, R.id.et_phone, "13900000009");
        click(invite.findViewById(R.id.tv_next));
        waitForToast("邀请码不存在");
        type(invite, R.id.et_code, StubServer.DEMO_CODE);
        type(invite, R.id.et_phone, DEMO);
        click(invite.findViewById(R.id.tv_next));
        waitForToast("该手机号已注册");
        assertNull(nextStartedName());
    }

    @Test
    public void anExpiredTokenOpensPasswordLogin() throws Exception {
        login();
        // Clearing the stub's tokens leaves the app holding a token the stub no longer knows, so
        // the settings screen's request comes back as expired and opens password login.
        StubServer.state().tokens.clear();
        start(SettingActivity.class);
        waitForStarted(LoginPasswordActivity.class);
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
