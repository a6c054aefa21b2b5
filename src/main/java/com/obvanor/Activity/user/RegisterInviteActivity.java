/*
 * Runs the first registration step: it takes a phone number and an invite code and posts them to
 * the server. When the reply's result is anything but -1, it opens RegisterCodeActivity with the
 * phone number under tel and the reply's data under code. Failures are shown as toasts, and the
 * loading dialog closes once the request ends.
 */
package com.obvanor.Activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.UserBaseBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//注册：邀请码、手机号
@ContentView(R.layout.activity_register_invite)
public class RegisterInviteActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.tv_next)
    TextView tv_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_next})
    private void onClick(View view) {
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_next:
                checkTel();
                break;
        }
    }

    //发送注册验证码
    private void checkTel() {
        // tel is final because the success callback puts it into the next screen's bundle.
        final String tel = et_phone.getText().toString();
        String userCode = et_code.getText().toString();
        // Only the phone number is required; the invite code is sent as typed, even when empty.
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号");
            return;
        }
        RequestParams entity = new RequestParams("http://203.0.113.1//user/registerAppTel");
        entity.addBodyParameter("user_tel", tel);
        entity.addBodyParameter("user_code", userCode);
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
                // Only -1 stops the flow; any other result, 0 included, moves on to the code step.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }
                // The next screen must read the keys tel and code. The code value is the reply's
                // data string, which is null if the reply had none.
                Bundle bundle = new Bundle();
                bundle.putString("tel", tel);
                bundle.putString("code", obj.getData());
                startActivity(RegisterCodeActivity.class, bundle);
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
}
