/*
 * Second step of registration: it receives the phone number and the expected code through the
 * launching Intent, shows where the code went and starts a 60-second resend countdown at once. A
 * VerificationCodeInput calls onComplete when typing is done; a match with the stored code opens
 * RegisterPasswordActivity with tel and code. The resend label does nothing until the countdown
 * reaches zero; then sendCode posts the number again, replaces code and restarts the countdown.
 * Ticks come from a daemon Timer and are applied by replyHandler on the main thread.
 */
package com.obvanor.Activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalimao.corelibrary.VerificationCodeInput;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.UserBaseBean;
import com.obvanor.R;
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

//验证码
@ContentView(R.layout.activity_user_register_code)
public class RegisterCodeActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.tv_again)
    TextView tv_again;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;

    /**
     * Phone number from the tel extra; reused for resending and passed to the next screen.
     */
    private String tel = null;
    /**
     * Expected code; it starts as the Intent's code extra and each successful resend replaces it,
     * so the older code stops matching.
     */
    private String code = null;

    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Starts at 60 rather than 0 because init starts the countdown right away for the code sent
     * before this screen opened.
     */
    private int time = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        code = intent.getStringExtra("code");
        // If either extra is empty, the generic toast shows and init returns before the countdown
        // starts and before the input listener is set, so time stays at 60 and resend taps stay
        // blocked.
        if (EmptyUtils.isEmpty(tel) || EmptyUtils.isEmpty(code)) {
            showToast();
            return;
        }
        log("tel=" + tel);
        tv_tel.setText("验证码已发送至 +" + tel);
        //发送成功，开始倒计时
        startTimer(1000l);

        // Looked up with findViewById rather than @ViewInject; it is only needed here to attach
        // the listener.
        VerificationCodeInput et_code = findViewById(R.id.et_code);
        et_code.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                //输入完成后，先判断是否等于返回的code，一样则跳转
                //输入完成出发此回调
                if (EmptyUtils.isEmpty(content)) {
                    showToast("请输入验证码");
                    return;
                }

                // Reads the field, not a captured copy, so after a resend only the newest code is
                // accepted.
                if (!content.equals(RegisterCodeActivity.this.code)) {
                    showToast("请正确输入验证码");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("tel", tel);
                // The typed code, now known to equal the expected one, goes to the password screen
                // along with the phone number.
                bundle.putString("code", content);
                startActivity(RegisterPasswordActivity.class, bundle);
            }
        });
    }

    @Event({R.id.img_back, R.id.tv_next, R.id.tv_again})
    private void onClick(View view) {
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_next:
                // This button has no action; moving on happens only from the code input's
                // completion callback.
                break;
            case R.id.tv_again:
                // Resend is blocked while the countdown is above zero.
                if (time != 0)
                    return;
                sendCode();
                break;
        }
    }

    private void sendCode() {
        RequestParams entity = new RequestParams("http://203.0.113.1//user/registerAppTel");
        entity.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                UserBaseBean obj = new Gson().fromJson(res, UserBaseBean.class);
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }

                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }

                // The new code replaces the old one for the comparison in onComplete.
                code = obj.getData();

                showToast("验证码发送成功，稍后请您输入");
                // The countdown resets to 60; startTimer builds a new Timer because stopTime
                // cleared the old one when the countdown reached zero.
                time = 60;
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
     * Runs on the Timer's background thread and only posts a message; the label itself is changed
     * by replyHandler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Reuses one Timer and cancels any earlier task so only one tick source runs; delay serves as
     * both the first delay and the period.
     */
    public void startTimer(Long delay) {
        if (this.timer == null) {
            this.timer = new Timer(true);
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        this.timerTask = new MyTimerTask();
        this.timer.schedule(this.timerTask, delay, delay);
    }

    /**
     * Clears both objects so the next startTimer creates a fresh Timer, since a cancelled Timer
     * cannot schedule again.
     */
    public void stopTime() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks before the activity is destroyed so no further messages reach its views.
        stopTime();
        super.onDestroy();
    }

    /**
     * Created with no Looper argument during activity construction, so messages are handled on the
     * main thread where views may change.
     */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 60, ticks show 60 down to 1 and decrement each time; the tick
                    // that finds zero stops the timer and shows the resend text.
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
}
