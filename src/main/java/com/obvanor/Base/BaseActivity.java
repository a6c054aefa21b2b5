/*
 * Gives every screen one shared setup: dark status-bar text, a locked portrait orientation, and
 * registration with the app's activity list, all in onCreate. Subclasses also get helpers for
 * logging, launching activities with optional extras, toasts, AlertView dialogs and action sheets,
 * loading dialogs, empty-state views and round image options. fastClick keeps per-activity state
 * to drop repeated taps.
 */
package com.obvanor.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ccr.swipe.view.SwipeBackActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.obvanor.R;
import com.obvanor.Utils.CacheActivity;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.MyApp;
import com.obvanor.Utils.ToastWidget;

import org.xutils.image.ImageOptions;

public abstract class BaseActivity extends SwipeBackActivity {

    /**
     * Time in milliseconds of the last tap fastClick accepted; 0 means no tap yet, so the first
     * check always passes.
     */
    private long lastClick = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before subclasses continue their own onCreate, so every
        // screen gets the same status-bar styling.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)  //状态栏字体是深色，不写默认为亮色
                .init();
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Adds every activity to the app-wide list from its onCreate; the addActivity method below
        // is a separate route through CacheActivity.
        MyApp.getInstance().addActivity(this);
    }

    public void addActivity(Activity activity) {
        // Checks the list first, so adding the same activity again does not repeat it.
        if (!CacheActivity.activityList.contains(activity)) {
            CacheActivity.addActivity(activity);
        }
    }

    public void finishActivity() {
        CacheActivity.finishActivity();
    }

    public void log(Object msg) {
        Log.e("----MyResult----", String.valueOf(msg));
    }

    /**
     * Writes a fixed multi-line text banner at error level under the same tag as log(Object).
     */
    public void log() {
        Log.e("----MyResult----", "/** * * ━━━━━━神兽出没━━━━━━ \n" +
                "* 　　　┏┓　　　┏┓ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┃　　　━　　　┃ \n" +
                "* 　　┃　┳┛　┗┳　┃ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┃　　　┻　　　┃ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┗━┓　　　┏━┛Code is far away from bug with the animal rotecting \n" +
                "* 　　　　┃　　　┃ 神兽保佑,代码无bug \n" +
                "* 　　　　┃　　　┃ \n" +
                "* 　　　　┃　　　┗━━━┓ \n" +
                "* 　　　　┃　　　　　　　┣┓ \n" +
                "* 　　　　┃　　　　　　　┏┛ \n" +
                "* 　　　　┗┓┓┏━┳┓┏┛ \n" +
                "* 　　　　　┃┫┫　┃┫┫ \n" +
                "* 　　　　　┗┻┛　┗┻┛ \n" +
                "* * ━━━━━━感觉萌萌哒━━━━━━ */");

    }

    public Context getMyContext() {
        return MyApp.getContext();
    }

    /**
     * 防止短时间内多次点击
     */
    protected boolean fastClick() {
        // Taps within 1000 ms of the last accepted one return false; for example, taps at 0, 500
        // and 1200 ms after an accepted tap give false, false, true. Rejected taps don't move
        // lastClick, so they never lengthen the window.
        long time = System.currentTimeMillis() - lastClick;
        if (time <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
    }

    /**
     * 跳转activity
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * A null bundle launches the activity with no extras instead of failing.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Toast
     */
    protected void showToast(Object text) {
        ToastWidget.show(String.valueOf(text));
    }

    protected void showToast() {
        ToastWidget.show("网络异常，请稍后重试");
    }

    /**
     * 提示dialog
     */
    protected void showDialog(String content, OnItemClickListener item) {
        // The dialog has a cancel button and one confirm button and can be closed with back; the
        // listener gets the tapped button's position.
        new AlertView("提示", content, "取消", new String[]{"确定"}, null, this, AlertView.Style.Alert, item).setCancelable(true).show();
    }

    /**
     * 提示dialog
     */
    protected void showNotify(String title, String content, String butName) {
        // Has a single button and no cancel button, and passes a null listener, so tapping it does
        // nothing else.
        new AlertView(title, content, null, new String[]{butName}, null, this, AlertView.Style.Alert, null).show();
    }

    protected void showNotify(String content, OnItemClickListener item) {
        new AlertView("标题", content, null, new String[]{"确定"}, null, this, AlertView.Style.Alert, item).show();
    }

    /**
     * 底部弹出pop
     */
    protected void showPopup(String[] btn, OnItemClickListener listener) {
        // The given labels appear as a bottom action sheet with a cancel entry.
        new AlertView(null, null, "取消", null, btn, this, AlertView.Style.ActionSheet, listener).show();
    }

    /**
     * 圆形图片
     */
    protected ImageOptions getCircleOption() {
        return new ImageOptions.Builder().setCircular(true).build();
    }

    /**
     * 空界面
     */
    public View getEmptyView(String s) {
        // Inflated with no parent, so the layout's root width, height and margins from XML are not
        // applied until a container adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.recycler_my_no_result, null);
        TextView tvResult = view.findViewById(R.id.tv_result);
        tvResult.setText(s);
        return view;
    }

    protected LoadingDialog showLoadingDialog(String s) {
        // Builds the dialog but does not show it; the caller must show it and later hand it to
        // dismiss. It can't be cancelled by the user.
        LoadingDialog loadingDialog = new LoadingDialog.Builder(this).setMessage(s).setCancelable(false).create();
        return loadingDialog;
    }

    protected LoadingDialog showLoadingDialog() {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).create();
        return loadingDialog;
    }

    /**
     * Accepts null, so callers can dismiss a dialog that was never created.
     */
    public void dismiss(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
