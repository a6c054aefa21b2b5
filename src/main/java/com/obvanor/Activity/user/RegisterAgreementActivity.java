/*
 * Shows agreement text that is loaded from the server as HTML. The content is fetched in onCreate
 * and again each time the refresh icon is tapped. Each fetch shows a loading dialog until the
 * request finishes, and failures only show a toast.
 */
package com.obvanor.Activity.user;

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
public class RegisterAgreementActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.img_refresh)
    ImageView img_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Called after injection, so tv_content is bound before the callback writes to it.
        getContent();
    }

    @Event({R.id.img_back, R.id.img_refresh})
    private void onClick(View view) {
        if (!fastClick())
            return;
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_refresh:
                // Refresh sends the same request again; the text is replaced on success and left
                // as it was on failure.
                getContent();
                break;
        }
    }

    private void getContent() {
        // No body parameters are added; the request carries no user input.
        RequestParams entity = new RequestParams("http://203.0.113.1//notice/noticeUser");
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                UserAgreementBean obj = new Gson().fromJson(res, UserAgreementBean.class);
                // A null parse result shows the generic toast and leaves the text unchanged.
                if (EmptyUtils.isEmpty(obj)) {
                    showToast();
                    return;
                }

                // -1 marks a server-side failure; its msg is shown instead of the content.
                if (obj.getResult() == -1) {
                    showToast(obj.getMsg());
                    return;
                }
                // When result is not -1, the data, notice and notice_content chain is read, and
                // Html.fromHtml turns the markup into styled text for the view.
                tv_content.setText(Html.fromHtml(obj.getData().getNotice().getNotice_content()));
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
                // Closes the loading dialog once the request ends, on success or error.
                dialog.dismiss();
            }
        });
    }
}
