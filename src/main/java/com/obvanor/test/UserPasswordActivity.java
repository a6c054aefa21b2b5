/*
 * Lets the signed-in user set a new password. The two input fields are checked on the device, then
 * the password is posted with the cached user_id to the editPassword endpoint, and the screen
 * closes unless the server reports failure. xUtils annotations inject the view fields, and clicks
 * on the back and finish views reach onClick, which calls editPassword. A loading dialog covers
 * the request and is dismissed in onFinished, which runs once the request ends, whether it
 * succeeded or failed.
 */
package com.obvanor.test;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._activity_setting_password)
public class UserPasswordActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_check)
    EditText et_password_check;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the @ViewInject fields and the @Event click handler to this activity's views.
        x.view().inject(this);
    }

    @Event(value = {R.id.img_back, R.id.tv_finish})
    private void onClick(View view) {
        // A click acts only when fastClick() returns true; otherwise it is dropped.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_finish:
                    editPassword();
                    break;
            }
        }
    }

    //修改密码
    private void editPassword() {
        String password = et_password.getText().toString();
        String checkpassword = et_password_check.getText().toString();
        // The checks run in order, and the first that fails shows its toast and returns before any
        // request is built.
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        if (EmptyUtils.isEmpty(checkpassword)) {
            showToast("请输入验证密码");
            return;
        }
        // The length is counted in chars, so 6 and 12 chars pass while a 5-char "abc12" or a
        // 13-char value is rejected. Only the first field is measured, but the next check makes
        // the confirmation equal it.
        if (password.length() < 6 || password.length() > 12) {
            showToast("密码长度应在6~12位之间");
            return;
        }
        if (!checkpassword.equals(password)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }
        RequestParams requestParams = new RequestParams("http://203.0.113.10//tests/editPassword");
        // The user is identified by the user_id held in CacheUtils, the same key the settings
        // screen removes on logout.
        requestParams.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        requestParams.addBodyParameter("user_password", password);
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        org.xutils.x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that EmptyUtils finds empty gets the generic toast. A result of -1 shows
                // the server's message and keeps the screen open. Any other result counts as
                // success.
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                finish();
                showToast("密码修改成功");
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
                // Dismissing here closes the loading dialog on both the success path and the error
                // path.
                loadingDialog.dismiss();
            }
        });
    }
}
