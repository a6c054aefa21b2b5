/*
 * Gives fragments the same helpers as the base activity: logging, launching activities, toasts,
 * AlertView dialogs and action sheets, loading dialogs, round image options and an empty-state
 * view. Dialogs and the empty view are built on getActivity(), so those calls require the fragment
 * to be attached. fastClick keeps per-fragment tap state.
 */
package com.obvanor.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.obvanor.R;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.MyApp;
import com.obvanor.Utils.ToastWidget;

import org.xutils.image.ImageOptions;

public abstract class BaseFragment extends Fragment {

    /**
     * Time in milliseconds of the last tap fastClick accepted in this fragment; separate from the
     * host activity's own value.
     */
    private long lastClick = 0;

    public void log(Object msg) {
        Log.e("----MyResult----", String.valueOf(msg));
    }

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
     * Toast
     */
    protected void showToast(String text) {
        // Takes only a String, unlike the activity version that accepts any Object.
        ToastWidget.show(text);
    }

    protected void showToast() {
        ToastWidget.show("网络繁忙，请稍后重试");
    }

    /**
     * 提示dialog
     */
    protected void showDialog(String content, OnItemClickListener item) {
        // Needs getActivity() to be non-null, meaning the fragment must be attached when this is
        // called.
        new AlertView("提示", content, "取消", new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, item).setCancelable(true).show();
    }

    protected void showNotify(String content, OnItemClickListener item) {
        new AlertView("标题", content, null, new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, item).show();
    }

    /**
     * 底部弹出pop
     */
    protected void showPopup(String[] btn, OnItemClickListener listener) {
        new AlertView(null, null, "取消", null, btn, getActivity(), AlertView.Style.ActionSheet, listener).show();
    }

    /**
     * 跳转activity
     */
    public void startActivity(Class<?> cls) {
        // The intent's component uses the context from MyApp, while Fragment.startActivity sends
        // it through the host activity, so the fragment must be attached.
        Intent intent = new Intent(getMyContext(), cls);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getMyContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getMyContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Uses Fragment's startActivityForResult, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    protected LoadingDialog showLoadingDialog(String s) {
        // Builds but does not show the dialog; showing and dismissing it are left to the caller.
        LoadingDialog loadingDialog = new LoadingDialog.Builder(getActivity()).setMessage(s).setCancelable(false).create();
        return loadingDialog;
    }

    protected LoadingDialog showLoadingDialog() {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(getActivity()).setMessage("加载中...").setCancelable(false).create();
        return loadingDialog;
    }

    /**
     * 防止短时间内多次点击
     */
    protected boolean fastClick() {
        // Same 1000 ms window as in BaseActivity: a tap at 800 ms after the last accepted one
        // gives false, one at 1001 ms gives true.
        long time = System.currentTimeMillis() - lastClick;
        if (time <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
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
    public View getEmptyView() {
        // Inflated without a parent, and unlike the activity version its text is left as the
        // layout sets it.
        return getActivity().getLayoutInflater().inflate(R.layout.recycler_my_no_result, null);
    }
}
