/*
 * Lets the user bind a payout account by editing a name, an account and an ID number, protected by
 * an SMS code. On open, init labels the three included rows and loads the current binding, which
 * fills the fields and keeps the phone number in tel. Tapping tv_code asks for confirmation and
 * then requests a code, which the server returns and the activity stores in code. That same
 * success starts a 60-second countdown: a Timer produces ticks and hands them to replyHandler on
 * the main thread. tv_finish submits the fields only when the typed code equals the stored one.
 */
package com.obvanor.Activity.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.Bean.SettingZfbBean;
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
 * 设置-支付宝
 *
 */
@ContentView(R.layout.activity_setting_zfb)
public class ZfbActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.include_name)
    View include_name;
    @ViewInject(R.id.include_zfb)
    View include_zfb;
    @ViewInject(R.id.include_card)
    View include_card;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    /**
     * These are the edit boxes inside the three included rows, and init looks them up, so they are
     * not set before onCreate has run.
     */
    private EditText et_name;
    private EditText et_zfb;
    private EditText et_card;
    /**
     * Holds the phone number from the load in init, and stays null if that load fails, in which
     * case sendCode refuses to send.
     */
    private String tel = null;
    /**
     * Holds the code returned by the send request; editZfb compares the typed code against it, so
     * no submission gets through before a code has been sent.
     */
    private String code = null;

    private Timer timer = null;  //时间控制
    private MyTimerTask timerTask = null;
    /**
     * Seconds left on the resend countdown; 0 means no countdown is running, and only then does
     * tv_code start a send.
     */
    private int time = 0;  //定时器时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    @Event({R.id.img_back, R.id.tv_code, R.id.tv_finish})
    private void onClick(View view) {
        // All three actions run only when fastClick() returns true; any other tap is dropped.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_code:
                    if (time != 0) {
                        return;
                    }
                    sendCode();
                    break;
                case R.id.tv_finish:
                    editZfb();
                    break;
            }
        }
    }

    private void init() {
        // The rows reuse the same tv_left/et_right ids, so each lookup is scoped to its row view
        // to get that row's own label and field.
        TextView tv_left1 = include_name.findViewById(R.id.tv_left);
        tv_left1.setText("姓名");
        et_name = include_name.findViewById(R.id.et_right);
        et_name.setHint("请输入支付宝认证的真实姓名");
        TextView tv_left2 = include_zfb.findViewById(R.id.tv_left);
        tv_left2.setText("支付宝账号");
        et_zfb = include_zfb.findViewById(R.id.et_right);
        et_zfb.setHint("请输入支付宝账号");
        TextView tv_left3 = include_card.findViewById(R.id.tv_left);
        tv_left3.setText("身份证号");
        et_card = include_card.findViewById(R.id.et_right);
        et_card.setHint("请输入支付宝认证的身份证号");
        // Loads the current binding with the cached user token; onFinished dismisses the loading
        // dialog whether the request succeeded or failed.
        RequestParams params = new RequestParams("http://203.0.113.1//cash/getPay");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SettingZfbBean zfbBean = new Gson().fromJson(result, SettingZfbBean.class);
                // An empty or unparsable response gives the generic toast, and a result of -1
                // shows the server's message; in both cases the fields are left unfilled and tel
                // stays null.
                if (EmptyUtils.isEmpty(zfbBean)) {
                    showToast();
                    return;
                }
                if (zfbBean.getResult() == -1) {
                    showToast(zfbBean.getMsg());
                    return;
                }
                // tv_tel shows the getUser_tel_secret value, while tel keeps getUser_tel, the
                // number the code is later sent to.
                tv_tel.setText(zfbBean.getData().getUser_tel_secret());
                et_name.setText(zfbBean.getData().getUser_pay_name());
                et_zfb.setText(zfbBean.getData().getUser_pay_tel());
                et_card.setText(zfbBean.getData().getUser_pay_identity());
                tel = zfbBean.getData().getUser_tel();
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
     * 保存提交修改
     */
    private void editZfb() {
        // The typed code must be non-empty and equal the code stored by getCode; before any code
        // is requested, code is null and equals fails, so no request is sent.
        String code_et = et_code.getText().toString();
        if (EmptyUtils.isEmpty(code_et)) {
            showToast("请输入验证码");
            return;
        }
        if (!code_et.equals(code)) {
            showToast("验证码输入有误，请重新输入");
            return;
        }
        // Sends the three field values as typed, with no local checks, plus the code for the
        // server to verify.
        RequestParams params = new RequestParams("http://203.0.113.1//cash/bindingPay");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        params.addBodyParameter("pay_name", et_name.getText().toString());
        params.addBodyParameter("pay_tel", et_zfb.getText().toString());
        params.addBodyParameter("pay_identity", et_card.getText().toString());
        params.addBodyParameter("code", code_et);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean base = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(base)) {
                    showToast();
                    return;
                }
                if (base.getResult() == -1) {
                    showToast(base.getMsg());
                    return;
                }
                // On success the screen is closed first and the confirmation toast follows.
                finish();
                showToast("恭喜您，支付宝已绑定成功！");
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
     * 发送验证码
     */
    private void sendCode() {
        // tel is set only by a successful load in init, so without it there is no number to send
        // to.
        if (EmptyUtils.isEmpty(tel)) {
            showToast();
            return;
        }
        showDialog("确定发送验证码到 +86 " + tel + " ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the dialog's first item; the second fastClick() check stops a
                // double tap from requesting two codes.
                if (position == 0) {
                    if (fastClick()) {
                        getCode();
                    }
                }
            }
        });
    }

    private void getCode() {
        // Requests an SMS for tel; the response data is the code itself, which becomes the value
        // editZfb checks against.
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
                // Starting from 60, the first tick after one second shows 60 and each tick counts
                // down; the tick that finds 0 stops the timer and restores the label about 61
                // seconds later, after which tv_code accepts a new send.
                time = 60;  //设置定时器的时间60秒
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

            // Runs on the Timer's background thread, so it only posts message 1 and leaves the
            // view update to replyHandler.
            replyHandler.sendEmptyMessage(1);

        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled on that thread and may change views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler replyHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (time > 0) {
                        tv_code.setText(time + "秒后重新发送");
                        time--;
                    } else {
                        stopTime();
                        tv_code.setText("获取验证码");
                    }
                    break;
            }
        }

    };

    /**
     * delay is both the first delay and the period. A Timer cancelled by stopTime cannot schedule
     * again, so a new one is built when the field is null. The older task is cancelled so two
     * tasks never tick the same countdown twice as fast.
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

    /**
     * Cancels both the timer and the task and clears the fields, so the next startTimer builds a
     * new Timer.
     */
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
        // Stops the timer so no more ticks are posted after the screen is destroyed.
        stopTime();
        super.onDestroy();
    }
}
