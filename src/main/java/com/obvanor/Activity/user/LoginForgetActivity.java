/*
 * Resets a forgotten password in two steps: the user requests an SMS code for a phone number, then
 * submits that code with a new password. sendCode reads and keeps the number and asks for
 * confirmation, and getCode posts it; on success the response's data string is kept in code and a
 * 60-second countdown starts. The countdown runs on a daemon Timer whose task only posts message 1
 * to replyHandler each second, so the label is changed on the main thread. setPassword checks the
 * typed code against the kept one, then posts phone, password and code and opens the password
 * login screen.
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
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;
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

//设置新密码
@ContentView(R.layout.activity_user_login_forget)
public class LoginForgetActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.et_password)
    EditText et_password;

    /**
     * Phone number captured when the code was requested; setPassword sends this value, not the
     * field's current text, and the field is disabled after a successful send so the two stay the
     * same.
     */
    private String tel = null;
    /**
     * Code returned by the send request; null until getCode succeeds, so before that any typed
     * code fails the comparison in setPassword.
     */
    private String code = null;

    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Seconds left in the resend countdown; zero means no countdown is running and a new code may
     * be requested.
     */
    private int time = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_finish, R.id.tv_code})
    private void onClick(View view) {
        // fastClick is checked before the switch, so rapid repeat taps on any of the three views
        // are dropped.
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_code:
                // While the countdown is above zero, taps on the send label do nothing.
                if (time != 0)
                    return;
                sendCode();
                break;
            case R.id.tv_finish:
                setPassword();
                break;
        }
    }

    //设置新密码
    private void setPassword() {

        String code = et_code.getText().toString();

        if (EmptyUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        // Compared with the value stored by getCode; if no code was ever sent, this.code is null
        // and equals returns false, so the request is not made.
        if (!code.equals(this.code)) {
            showToast("验证码输入有误，请重新输入");
            return;
        }


        String pwd=et_password.getText().toString();

        RequestParams entity = new RequestParams("http://203.0.113.1//user/forgetPassword");
        entity.addBodyParameter("user_tel", tel);
        entity.addBodyParameter("user_password", pwd);
        // The typed code is sent along with the phone number that sendCode stored.
        entity.addBodyParameter("code", code);
        // The dialog is dismissed in onFinished, which xUtils calls once the request ends, after
        // either success or error.
        final LoadingDialog dialog=showLoadingDialog();
        dialog.show();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                UserBaseBean obj = new Gson().fromJson(res, UserBaseBean.class);
                // Gson returns null for an empty body, which lands here and shows the generic
                // toast.
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }
                // A result of -1 marks a server-side failure and its msg is shown; any other
                // result is treated as success.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }

                //成功后跳转
                Toast.makeText(LoginForgetActivity.this,"修改成功，请重新登录",Toast.LENGTH_LONG).show();
                // Opens the password login screen after the success toast; this activity is not
                // finished here.
                Intent intent = new Intent(LoginForgetActivity.this, LoginPasswordActivity.class);
                startActivity(intent);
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

    private void sendCode() {
        tel = et_tel.getText().toString();
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号！");
            return;
        }

        // Nothing is sent until the user confirms; only position 0 of the dialog triggers getCode,
        // and fastClick is checked again inside the callback.
        showDialog("确定发送验证码到 +86 " + tel + " ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    if (fastClick())
                        getCode();
                }
            }
        });
    }

    private void getCode() {
        RequestParams entity = new RequestParams("http://203.0.113.1//user/sendMessageSMS");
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

                // The data field holds the code that setPassword later compares against.
                code = obj.getData();
                showToast("验证码发送成功，稍后请您输入");
                // With time at 60 and a 1000 ms delay, ticks show 60 down to 1, the tick that
                // finds zero resets the label, and a new send is allowed once time reaches zero.
                time = 60;
                startTimer(1000l);
                // Locks the phone field so the number cannot change between sending the code and
                // setting the password.
                et_tel.setEnabled(false);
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
     * Runs on the Timer's background thread and only posts a message, leaving view changes to
     * replyHandler.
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
     * Cancels and clears both objects so the next startTimer builds a fresh Timer, since a
     * cancelled Timer cannot schedule again.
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
        // Stops the ticks before the activity goes away so no further messages reach its views.
        stopTime();
        super.onDestroy();
    }

    /**
     * Created with no Looper argument during activity construction, so it handles messages on the
     * main thread where view updates are allowed.
     */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick shows the current value and then decrements; the tick that finds
                    // zero stops the timer and restores the label.
                    if (time > 0) {
                        tv_code.setText(time+"秒后重新发送");
                        time--;
                    } else {
                        stopTime();
                        tv_code.setText("获取验证码");
                    }
                    break;
            }
        }
    };
}
