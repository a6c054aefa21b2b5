package com.obvanor;

import android.widget.EditText;

import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Activity.WelcomeActivity;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.SpConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LaunchAndLoginTest extends AppTestBase {

    @Test
    public void launchWithoutTokenOpensChooseAfterTheDelay() {
        start(WelcomeActivity.class);
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(nextStartedName());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(ChooseActivity.class.getName(), nextStartedName());
    }

    @Test
    public void passwordLoginSavesTheTokenAndOpensMain() throws Exception {
        LoginPasswordActivity login = start(LoginPasswordActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(StubServer.DEMO_TEL);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        click(login.findViewById(R.id.tv_login));
        waitForToast("密码错误");
        ((EditText) login.findViewById(R.id.et_password)).setText(StubServer.DEMO_PASSWORD);
        click(login.findViewById(R.id.tv_login));
        waitForStarted(MainNewActivity.class);
        String token = SpConstants.getToken(app);
        assertEquals(StubServer.state().userByToken(token).tel, StubServer.DEMO_TEL);
        assertEquals(token, CacheUtils.getString("user_token"));
        startNext();
    }
}
