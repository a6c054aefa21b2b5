/*
 * Lets the user type feedback and post it, with the stored user_token, to the server. submit
 * checks for text, shows a loading dialog, sends the request and reads the JSON reply into
 * BaseBean. The reply's result then decides whether to show an error, send the user to login, or
 * confirm and close.
 */
package com.obvanor.Activity.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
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

//意见反馈
@ContentView(R.layout.activity_feedback_add)
public class FeedbackAddActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event({R.id.img_back, R.id.tv_submit})
    private void onClick(View view) {
        // Any click is dropped when fastClick() returns false, so neither back nor submit runs
        // then.
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    //提交反馈
    private void submit() {
        String content = et_content.getText().toString();
        if (EmptyUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        RequestParams entity = new RequestParams("http://203.0.113.1//feedback/add");
        // The token is read from CacheUtils at send time and posted with the content as form body
        // fields.
        entity.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        entity.addBodyParameter("content", content);
        // The dialog is final so the callback can reach it. onFinished runs after success, error
        // or cancel alike, so the dialog closes in every case.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                // Gson returns null for an empty body, which the next check turns into the
                // argument-less showToast(). A body that is not valid JSON makes fromJson throw
                // instead.
                BaseBean obj = new Gson().fromJson(res, BaseBean.class);
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }
                // Result -1 shows the server message. Result 0 means the login expired and opens
                // LoginPasswordActivity while this screen stays open. Any other value counts as
                // success; for example, result 1 shows its message and finishes.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }
                if (obj.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    startActivity(LoginPasswordActivity.class);
                    return;
                }
                showToast(obj.getMsg());
                finish();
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
