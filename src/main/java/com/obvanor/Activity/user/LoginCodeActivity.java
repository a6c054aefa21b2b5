/*
 * Second login step. It reads the phone number and the SMS code sent by the previous screen from
 * the Intent, starts a 60-second resend countdown at once, and logs in when the fully entered code
 * matches. On a match it posts the phone number and code, saves the returned data as the session
 * token, and opens the main screen. tv_again resends a code only after the countdown reaches 0;
 * that replaces the stored code and restarts the countdown, whose Timer ticks are handed to
 * replyHandler on the main thread.
 */
package com.obvanor.Activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalimao.corelibrary.VerificationCodeInput;
import com.google.gson.Gson;
import com.obvanor.Activity.MainNewActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.UserBaseBean;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录-验证码
 *
 */
@ContentView(R.layout.activity_user_login_code)
public class LoginCodeActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    /**
     * Not injected: init finds it with findViewById after the Intent check, so it stays null when
     * that check fails.
     */
    VerificationCodeInput et_code;
    @ViewInject(R.id.tv_again)
    TextView tv_again;

    private String tel = null;
    private String code = null;

    private Timer timer = null;  //时间控制
    private MyTimerTask timerTask = null;
    /**
     * Starts at 60 rather than 0 because a code was sent before this screen opened, so tv_again
     * stays blocked until the first countdown ends.
     */
    private int time = 60;  //定时器时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
        init();
    }

    private void init() {
        //接收数据
        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        code = intent.getStringExtra("code");
        // Both extras are required; if either is missing the method stops here with a generic
        // toast, so no countdown starts and no input listener is attached.
        if (EmptyUtils.isEmpty(tel) || EmptyUtils.isEmpty(code)) {
            showToast();
            return;
        }
        log("tel=" + tel);
        // Only '+' is put in front of tel, so the number is shown as received.
        tv_tel.setText("验证码已发送至 +" + tel);

        startTimer(1000l);

        et_code = findViewById(R.id.et_code);
        // onComplete gets the full entered content; the empty check and the comparison with code
        // run locally, and only a match calls login.
        et_code.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                String codeStr = content;

                if (EmptyUtils.isEmpty(codeStr)) {
                    showToast("请输入验证码");
                    return;
                }
                if (!codeStr.equals(code)) {
                    showToast("请正确输入验证码");
                    return;
                }
                login(codeStr);
            }
        });
    }

    /**
     * 登录
     */
    private void login(String code) {
        // Posts the phone number and the matching code; the response data is taken as the session
        // token.
        RequestParams params = new RequestParams("http://203.0.113.1//user/loginAppSMS");
        params.addBodyParameter("user_tel", tel);
        params.addBodyParameter("code", code);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean base = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(base)) {
                    showToast();
                    return;
                }
                if (base.getResult() == -1) {
                    showToast(base.getMsg());
                    return;
                }
                // The same data value goes to three places: user_token in CacheUtils, "token" in
                // the "buy" preferences through a synchronous commit(), and user_id in CacheUtils.
                CacheUtils.setString("user_token", base.getData());  //保存token
                SharedPreferences sharedPreferences = getSharedPreferences("buy", MODE_PRIVATE);
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString("token", base.getData());
                ed.commit();
                CacheUtils.setString("user_id", base.getData());  //保存id
                Intent intent = new Intent(LoginCodeActivity.this, MainNewActivity.class);
                startActivity(intent);
                showToast("登录成功");
                // The main screen is started before finishActivity() is called.
                finishActivity();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Event({R.id.img_back, R.id.tv_again, R.id.tv_ok})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_again:
                    //重新发送验证码
                    if (time != 0) {
                        return;
                    }
                    sendCode();
                    break;
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // On success the new code replaces the one from the Intent, so an older code no longer
        // passes the onComplete check, and time goes back to 60.
        RequestParams params = new RequestParams("http://203.0.113.1//user/sendMessageSMS");
        params.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean base = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(base)) {
                    showToast();
                    return;
                }
                if (base.getResult() == -1) {
                    showToast(base.getMsg());
                    return;
                }
                code = base.getData();
                showToast("验证码发送成功，稍后请您输入");
                time = 60;  //设置定时器的时间60秒
                // stopTime cleared the timer when time reached 0, so startTimer builds a new one
                // here.
                startTimer(1000l);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 定时器操作
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the Timer thread and only posts message 1, so the label changes on the main
            // thread.
            replyHandler.sendEmptyMessage(1);

        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler replyHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // From 60 the label reads 60 down to 1 over 60 ticks; the 61st tick finds 0,
                    // stops the timer and restores the resend text, which lets tv_again work
                    // again.
                    if (time > 0) {
                        tv_again.setText(time + "秒后重新发送");
                        time--;
                    } else {
                        stopTime();
                        tv_again.setText("重新发送");
                    }
                    break;
            }
        }

    };

    /**
     * delay is both the first delay and the period; any previous task is cancelled so only one
     * task drives the countdown.
     */
    public void startTimer(Long delay) {
        // 创建定时器
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, delay, delay);
    }

    public void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the daemon timer so no ticks are posted after the screen is destroyed.
        stopTime();
        super.onDestroy();
    }
}
