/*
 * Entry screen that offers phone-number login or registration, plus a close button that exits
 * through MyApp.
 */
package com.obvanor.Activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.R;
import com.obvanor.Utils.MyApp;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择-注册、登录
 *
 */
@ContentView(R.layout.activity_user_register_choose)
public class ChooseActivity extends BaseActivity {

    @ViewInject(R.id.img_close)
    ImageView img_close;
    @ViewInject(R.id.tv_wx)
    TextView tv_wx;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_register)
    TextView tv_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registers this screen with the BaseActivity list through addActivity.
        addActivity(this);
    }

    @Event({R.id.img_close, R.id.tv_wx, R.id.tv_phone, R.id.tv_register})
    private void onClick(View view) {
        // Taps are handled only when fastClick() returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_close:
                    // Close calls MyApp's exit instead of finish(), so it does not just return to
                    // an earlier screen.
                    MyApp.getInstance().exit();
                    break;
                case R.id.tv_phone:
                    //手机号登录
                    startActivity(LoginPasswordActivity.class);
                    break;
                case R.id.tv_register:
                    //注册
                    startActivity(RegisterInviteActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
}
