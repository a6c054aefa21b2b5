/*
 * About screen that shows a version label and opens the user agreement and privacy pages. Clicks
 * are bound to the listed view ids through xUtils' @Event annotation.
 */
package com.obvanor.Activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.Activity.user.RegisterAgreementActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.rl_user)
    RelativeLayout rl_user;
    @ViewInject(R.id.rl_secret)
    RelativeLayout rl_secret;
    @ViewInject(R.id.tv_version)
    TextView tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The version text is a fixed string, not read from the package info.
        tv_version.setText("V 2.0");
    }

    @Event(value = {R.id.img_back, R.id.tv_version, R.id.rl_secret, R.id.rl_user})
    private void onClick(View view) {
        // fastClick() from BaseActivity gates every action; when it returns false the tap is
        // ignored.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.rl_user:
                    startActivity(RegisterAgreementActivity.class);
                    break;
                case R.id.rl_secret:
                    startActivity(AboutSecretActivity.class);
                    break;
            }
        }
    }

}
