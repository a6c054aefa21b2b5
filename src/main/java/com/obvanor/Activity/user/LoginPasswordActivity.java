/*
 * Signs the user in with phone number and password, and links to the SMS code login and password
 * reset screens. login checks that both fields are non-empty and posts them; on success the
 * response's data string is written to the user_token and user_id cache keys and to the token
 * entry of the buy preferences file. It then opens the main screen and calls finishActivity.
 */
package com.obvanor.Activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Activity.MainNewActivity;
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

//密码登录
@ContentView(R.layout.activity_user_login_password)
public class LoginPasswordActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_login)
    TextView tv_login;
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.tv_forget)
    TextView tv_forget;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_login, R.id.tv_forget,R.id.tv_code})
    private void onClick(View view) {
        // Rapid repeat taps are dropped by fastClick before any branch runs.
        if (!fastClick())
            return;

        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_forget:
                // Opens the forgot-password flow.
                startActivity(LoginForgetActivity.class);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_code:
                // The code label leads to SMS code login instead of posting anything here.
                startActivity(LoginPhoneActivity.class);
                break;
        }
    }

    //密码登录
    private void login() {
        String tel = et_tel.getText().toString();
        String pwd = et_password.getText().toString();
        // Phone is checked before password, so with both empty only the phone prompt appears.
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号");
            return;
        }

        if (EmptyUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }

        RequestParams entity = new RequestParams("http://203.0.113.1//user/loginApp");
        entity.addBodyParameter("user_tel", tel);
        entity.addBodyParameter("user_password", pwd);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        log();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                UserBaseBean obj = new Gson().fromJson(res, UserBaseBean.class);
                // A null parse result, such as from an empty body, shows the generic toast and
                // stores nothing.
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }
                // -1 signals failure; the server's msg is shown and no value is saved.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }

                // The same data string is saved as user_token here and as user_id further down.
                CacheUtils.setString("user_token", obj.getData());

                //登录成功，buy的token一块操作
                SharedPreferences sharedPreferences= getSharedPreferences("buy", Context.MODE_PRIVATE);
                // The buy preferences file is opened in private mode and receives the same token,
                // so it matches the cache.
                SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
                editor.putString("token",obj.getData());
                // commit writes synchronously, so the token is on disk before the main screen is
                // started.
                editor.commit();//提交修改



                CacheUtils.setString("user_id",obj.getData());
                Intent intent = new Intent(LoginPasswordActivity.this, MainNewActivity.class);
                startActivity(intent);
                // Called after startActivity, so the main screen is launched before this screen
                // closes.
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
                // Dismisses the loading dialog once the request ends, on success or error.
                dialog.dismiss();
            }
        });
    }
}
