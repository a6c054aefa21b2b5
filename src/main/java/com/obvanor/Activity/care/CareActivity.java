/*
 * Shows a contact screen where the back view closes the screen, one view copies a fixed account
 * string to the system clipboard, and another opens a QQ chat when the QQ package is installed.
 * Layout inflation and click binding come from the xUtils annotations, so onCreate must call
 * inject before any tap can reach onClick.
 */
package com.obvanor.Activity.care;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_care)
public class CareActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.tv_zixun)
    TextView tvZixun;

    @ViewInject(R.id.tv_fuzhi)
    TextView tvFuzhi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(value = {R.id.img_back, R.id.tv_zixun, R.id.tv_fuzhi})
    private void onClick(View v) {
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_fuzhi:
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData data = ClipData.newPlainText("wx", "10000000000");
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(data);
                    showToast("微信号已成功复制到剪切板");
                    break;
                case R.id.tv_zixun:
                    // QQ is checked here and again inside openQQChat, so the missing-client toast
                    // the user sees comes from this branch rather than from openQQChat's own.
                    boolean isQQ = isQQClientAvailable();
                    if (isQQ) {
                        openQQChat();
                    } else {
                        showToast("QQ不可用，请确认已经安装QQ");
                    }
                    break;
            }
        }
    }

    /**
     * Walks the installed package list and returns true on the first exact match of the QQ package
     * name. It returns false when the list is null, empty or has no match.
     */
    public boolean isQQClientAvailable() {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = packageManager.getInstalledPackages(0).get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    //打开QQ聊天
    public void openQQChat() {
        // The chat URI uses chat_type=wpa with the uin appended as given, and startActivity runs
        // only after the package check passes.
        if (isQQClientAvailable()) {
            //开启QQ聊天窗口
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "咨询QQ号")));
        } else {
            showToast("您还未安装QQ客户端");

        }
    }


}
