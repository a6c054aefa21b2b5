/*
 * Splash screen that asks for camera, storage, phone-state and location permissions, then opens
 * MainNewActivity or ChooseActivity depending on whether a token is stored. onCreate sets isLogin
 * first, and then checkMyPermission subscribes to the permission request. The result callback
 * posts a 1.5-second delayed jump on the main looper, which reads isLogin when it runs. The jump
 * is scheduled whether or not the permissions are granted.
 */
package com.obvanor.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.R;
import com.obvanor.Utils.SpConstants;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import rx.functions.Action1;

/**
 * 欢迎页面 判断用户是否已登陆 及进行权限的申请
 */
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    /**
     * 用户是否已登陆
     */
    private boolean isLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // If this instance is not the task root but was started by the launcher's MAIN intent, the
        // app already has a task; finishing here brings that task forward instead of running the
        // splash again.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent
                    .hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        String token = SpConstants.getToken(this);
        // A null or empty token counts as logged out.
        if (token == null || token.equals("")) {
            isLogin = false;
        } else {
            isLogin = true;
        }

        //权限检查
        checkMyPermission();
    }

    private void checkMyPermission() {
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // With several permissions requested together, granted is true only when every one
                // of them was granted.
                if (granted) {
                    //授权成功
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLogin) {
                                //如果已经登录了跳转到首页
                                Intent intent = new Intent(WelcomeActivity.this, MainNewActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                //没有登录跳转到登录页
                                Intent intent = new Intent(WelcomeActivity.this, ChooseActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 1500);
                } else {

                    //未授权时同样延时跳转，并立即关闭当前页
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLogin) {
                                //如果已经登录了跳转到首页
                                Intent intent = new Intent(WelcomeActivity.this, MainNewActivity.class);
                                startActivity(intent);
                            } else {
                                //没有登录跳转到登录页
                                Intent intent = new Intent(WelcomeActivity.this, ChooseActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 1500);
                    // In this branch the activity finishes at once, while the posted Runnable
                    // still runs 1.5 s later and starts the next screen.
                    finish();
                }
            }
        });
    }

}
