/*
 * Fetches the privacy notice from the server and renders its HTML in a text view, reusing the user
 * agreement layout. getContent runs on create and again whenever the refresh icon is tapped. A
 * loading dialog is shown before each post and dismissed in onFinished.
 */
package com.obvanor.Activity.about;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.UserAgreementBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_register_agreement)
public class AboutSecretActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;

    @ViewInject(R.id.img_refresh)
    ImageView img_refresh;

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        getContent();
    }

    /**
     * Back and refresh taps pass through the fastClick() guard before acting.
     */
    @Event(value = {R.id.img_back, R.id.img_refresh})
    private void onClick(View v) {
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_refresh:
                    getContent();
                    break;
            }
        }
    }

    /**
     * Each call sends a new request; when the response arrives, it replaces the text shown before.
     */
    private void getContent() {
        RequestParams params = new RequestParams("http://203.0.113.10//notice/noticeSecret");
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserAgreementBean userAgreementBean = new Gson().fromJson(result, UserAgreementBean.class);
                // A missing bean shows a generic toast and leaves the current text unchanged.
                if (EmptyUtils.isEmpty(userAgreementBean)) {
                    showToast();
                    return;
                }
                // A result of -1 is the server's failure flag, and its msg is shown.
                if (userAgreementBean.getResult() == -1) {
                    showToast(userAgreementBean.getMsg());
                    return;
                }
                // Html.fromHtml turns the notice markup into styled text, so the tags are applied
                // rather than printed.
                tv_content.setText(Html.fromHtml(userAgreementBean.getData().getNotice().getNotice_content()));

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
                // Dismissing here, rather than in onSuccess or onError, also closes the dialog
                // when the request is cancelled, since xUtils calls onFinished after every
                // outcome.
                loadingDialog.dismiss();
            }
        });
    }
}
