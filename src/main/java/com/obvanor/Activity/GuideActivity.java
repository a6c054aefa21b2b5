/*
 * Shows a fixed web page in a WebView under the title "新手指引", set up for cache-first loading,
 * JavaScript, DOM storage and pinch zoom that fits wide pages to the screen. The back button
 * finishes the activity. initData POSTs the cached user token, loads the same page again on
 * success and dismisses its loading dialog in onFinished.
 */
package com.obvanor.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_question)
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.webview)
    WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        img_back.setOnClickListener(this);
        tv_title.setText("新手指引");
        WebSettings settings = webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, so the page can be
        // stale until the cache is cleared.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Zoom works through the built-in pinch gestures, while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setSupportZoom(true);
        // 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        // The wide viewport together with overview mode zooms out to fit the page width, and the
        // initial scale then fixes the starting zoom at 100 percent.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(100);
        webView.loadUrl("https://www.baidu.com");
    }
    private void initData() {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.5//user/fansSuborPage");
        // The token is read from the CacheUtils store under the key "user_token".
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                webView.loadUrl("https://www.baidu.com");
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
                // Dismissing in onFinished closes the dialog after success, error or cancel alike.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }
}
