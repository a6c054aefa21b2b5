/*
 * Collects a phone number and password, posts them to the login endpoint through xUtils, and on
 * success stores the returned user id in CacheUtils under "user_id" before closing. Views and
 * click handlers are bound in onCreate. The back and login buttons route through onClick, which
 * calls login(). Its callback parses the reply, reports failures and dismisses the loading dialog.
 */
package com.obvanor.test;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.UserBaseBean;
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

@ContentView(R.layout._activity_user_login_password)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers; until this runs et_tel and et_password
        // are null and no click reaches onClick.
        x.view().inject(this);

        addActivity(this);

    }

    @Event({R.id.img_back, R.id.tv_login})
    private void onClick(View view) {
        // Both buttons do nothing unless fastClick() from the base class returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_login:
                    login();
                    break;
            }
        }
    }

    private void login() {
        String tel=et_tel.getText().toString();
        String password=et_password.getText().toString();
        // The phone field is checked before the password, so with both empty only the phone prompt
        // appears and no request is sent.
        if(EmptyUtils.isEmpty(tel)){
            showToast("请输入手机号");
            return;
        }else if(EmptyUtils.isEmpty(password)){
            showToast("请输入密码");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.1//post/login");
        params.addBodyParameter("user_tel",tel);
        params.addBodyParameter("user_password",password);
        // The dialog is shown before the post and dismissed in onFinished, which runs after both
        // success and error.
        LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                log(result);
                // Gson returns null for an empty body, which the isEmpty check catches; a result
                // of -1 means the server refused the login, and its message is shown.
                UserBaseBean userBaseBean = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(userBaseBean)) {
                    showToast();
                    return;
                }else if (userBaseBean.getResult() == -1) {
                    showToast(userBaseBean.getMsg());
                    return;
                }
                // Any result other than -1 is treated as success; getData() is saved as the user
                // id that MyFragment, MyPostActivity and MyCommentActivity read back.
                CacheUtils.setString("user_id", userBaseBean.getData());
                finishActivity();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
}
