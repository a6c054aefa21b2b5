/*
 * Changes the account phone number after an SMS code check. sendCode reads the new number and asks
 * for confirmation. getCode then posts the number, keeps the code the server returns, starts a
 * 60-second countdown and locks the new-number field. editTel checks the typed code against the
 * kept code before posting the new number, the old number and the code. A daemon Timer sends
 * message 1 each second to replyHandler, which changes the button text on the main thread. time is
 * shared: while it is nonzero, no new code can be requested.
 */
package com.obvanor.Activity.settings;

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

@ContentView(R.layout.activity_setting_tel)
public class TelActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.et_tel)
    EditText et_tel;//原来的手机号码
    @ViewInject(R.id.et_tel_new)
    EditText et_tel_new;//输入的手机号码


    /**
     * The number captured by sendCode. editTel sends this value, and the field is disabled once a
     * code arrives, so the two cannot differ.
     */
    private String tel=null;
    /**
     * The code returned by the server. While it is null, editTel rejects every entry.
     */
    private String code=null;
    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Seconds left in the countdown; 0 means no countdown is running and a new code may be
     * requested.
     */
    private int time = 0;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views. Trace: starting at 60, ticks 1 to 60 show 60 down to 1, and tick 61 finds 0,
     * stops the timer and restores the button text.
     */
    private final Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (time > 0) {
                    tv_code.setText(time + "秒后重新发送");
                    time--;
                } else {
                    stopTime();
                    tv_code.setText("获取验证码");
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event({R.id.img_back, R.id.tv_code, R.id.tv_finish})
    private void onClick(View v) {
        int id = v.getId();
        // The duplicate-click guard applies to every button on this screen.
        if (!fastClick()) return;
        switch (id) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_finish:
                editTel();
                break;
            case R.id.tv_code:
                // A countdown in progress blocks a new request.
                if (time != 0) return;
                sendCode();//发送验证码
                break;
        }
    }

    /**
     * 修改手机号码
     */
    private void editTel() {
        // The code is compared locally first, so a wrong or missing code never reaches the server.
        String code_et = et_code.getText().toString();
        if (EmptyUtils.isEmpty(code_et)) {
            showToast("请输入验证码");
            return;
        }
        if (!code_et.equals(code)) {
            showToast("验证码输入有误，请重新输入");
            return;
        }
        //手机号码
        String tel_old=et_tel.getText().toString();//原来的手机号
        RequestParams params=new RequestParams("http://203.0.113.10//user/editTel");
        params.addBodyParameter("user_token",CacheUtils.getString("user_token"));
        params.addBodyParameter("user_tel",tel);
        params.addBodyParameter("old_tel",tel_old);
        params.addBodyParameter("code",code_et);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                // On success the screen closes, and SettingActivity reloads its data in onResume.
                finish();
                showToast("手机号已修改成功");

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
        // Only checks that the number is not empty, then asks for confirmation; position 0 is the
        // confirm button and passes the click guard again before requesting.
        tel = et_tel_new.getText().toString();
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号！");
            return;
        }
        showDialog("确定发送验证码到 +86 " + tel + " ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    if (!fastClick()) return;
                    getCode();
                }
            }
        });
    }

    /**
     * 调用获取验证码接口
     */
    private void getCode() {
        // Only the new number is sent. The reply's data field holds the code that editTel later
        // compares against.
        RequestParams params = new RequestParams("http://203.0.113.10//user/sendMessageSMS");
        params.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean userBaseBean = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(userBaseBean)) {
                    showToast();
                    return;
                }
                if (userBaseBean.getResult() == -1) {
                    showToast(userBaseBean.getMsg());
                    return;
                }
                code = userBaseBean.getData();
                showToast("验证码发送成功，稍后请您输入");
                // Setting time before the timer starts makes the first tick show 60. Disabling the
                // field keeps the number tied to this code.
                time = 60;
                startTimer(1000L);
                et_tel_new.setEnabled(false);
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
     * 定时器开始
     */
    public void startTimer(Long delay) {
        // Reuses an existing timer but cancels any earlier task, so only one task ticks at a time.
        // Passing true makes it a daemon thread, and delay serves as both the first delay and the
        // period.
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
     * 定时器停止
     */
    public void stopTime() {
        // A cancelled Timer cannot schedule tasks again, so it is set to null and startTimer
        // creates a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 定时发送倒计时消息
     */
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it only sends a message and leaves the view changes
         * to replyHandler.
         */
        @Override
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }


    @Override
    protected void onDestroy() {
        // Stopping here ends the ticks, so no messages reach the views after the activity is gone.
        stopTime();
        super.onDestroy();
    }

}
