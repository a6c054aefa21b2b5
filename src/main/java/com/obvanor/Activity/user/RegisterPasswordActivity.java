/*
 * Runs the last registration step: the user picks a password, which is checked locally. It is then
 * posted with the phone number and code that came in this screen's intent extras. On any reply
 * other than -1 it confirms, opens LoginPasswordActivity and calls finishActivity(); otherwise the
 * server message is shown and the user stays here.
 */
package com.obvanor.Activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//注册：设置密码
@ContentView(R.layout.activity_register_password)
public class RegisterPasswordActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_check)
    EditText et_password_check;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;

    /**
     * Phone number from the tel extra, read once in onCreate and reused by register.
     */
    private String tel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
        tel = getIntent().getStringExtra("tel");
    }

    @Event({R.id.img_back, R.id.tv_finish})
    private void onClick(View view) {
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_finish:
                register();
                break;
        }
    }

    //注册
    private void register() {
        String password = et_password.getText().toString();
        String checkpassword = et_password_check.getText().toString();
        // The checks stop at the first failure, in this order: password empty, confirmation empty,
        // length outside 6 to 12, mismatch. Example: abc12 with an equal confirmation fails on
        // length, since 5 is below 6. abcdef passes the length test and then needs an identical
        // confirmation.
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        if (EmptyUtils.isEmpty(checkpassword)) {
            showToast("请输入验证密码");
            return;
        }
        // Both ends are inclusive, so lengths 6 and 12 pass; length counts UTF-16 chars.
        if (password.length() < 6 || password.length() > 12) {
            showToast("密码长度应在6~12位之间");
            return;
        }
        if (!checkpassword.equals(password)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }
        RequestParams entity = new RequestParams("http://203.0.113.1//user/registerApp");
        entity.addBodyParameter("user_tel", tel);
        entity.addBodyParameter("user_password", password);
        // Unlike tel, the code extra is not stored in a field; it is read from the intent at send
        // time.
        entity.addBodyParameter("code", getIntent().getStringExtra("code"));
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                BaseBean obj = new Gson().fromJson(res, BaseBean.class);
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }
                // Only -1 counts as failure; any other result, 0 included, is treated as a
                // finished registration.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }
                showToast("注册成功，请登录");
                startActivity(LoginPasswordActivity.class);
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
}
