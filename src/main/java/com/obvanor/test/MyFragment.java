/*
 * Shows the profile tab: a login link when no user id is cached, otherwise the user's avatar and
 * name fetched from the server. onResume re-reads the cached id each time the fragment comes back.
 * Returning from LoginActivity with a saved id therefore switches to the profile view and triggers
 * checkUser. checkUser stores the parsed reply in mineBean, which the avatar click later reads to
 * pass name and icon to UserSettingActivity. The post and comment rows open the per-user list
 * screens.
 */
package com.obvanor.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseFragment;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._fragment_mine)
public class MyFragment extends BaseFragment {
    private String user_id;
    /**
     * Last reply parsed by checkUser; null until one arrives, and replaced on every resume that
     * finds a user id.
     */
    private MineBean mineBean;

    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_login)
    private TextView tv_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the @ContentView layout and binds the view fields and click handlers in one
        // step.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Event({R.id.img_icon, R.id.tv_login, R.id.rl_post, R.id.rl_comment})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_icon:
                // Opening settings needs a parsed reply, because the bundle's name and icon come
                // from it.
                if (EmptyUtils.isEmpty(mineBean)) {
                    showToast();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", mineBean.getData().getUser_name());
                bundle.putString("icon", mineBean.getData().getUser_icon());
                startActivity(UserSettingActivity.class, bundle);
                break;
            case R.id.tv_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.rl_post:
                startActivity(MyPostActivity.class);
                break;
            case R.id.rl_comment:
                startActivity(MyCommentActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than once at view creation, so a login or logout done in another screen
        // shows up as soon as this tab is visible again.
        user_id = CacheUtils.getString("user_id");
        if (EmptyUtils.isEmpty(user_id)) {
            img_icon.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
        } else {
            img_icon.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
            // Each resume while logged in sends a new request, with its own loading dialog.
            checkUser(user_id);
        }
    }

    private void checkUser(String user_id) {
        RequestParams params = new RequestParams("http://203.0.113.1//post/user");
        params.addBodyParameter("user_id", user_id);
        LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mineBean = new Gson().fromJson(result, MineBean.class);
                if (EmptyUtils.isEmpty(mineBean)) {
                    showToast();
                    return;
                } else if (mineBean.getResult() == -1) {
                    showToast(mineBean.getMsg());
                    return;
                } else if (mineBean.getResult() == 1) {
                    ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).build();
                    x.image().bind(img_icon, "http://203.0.113.1/" + mineBean.getData().getUser_icon(), imageOptions);
                    tv_name.setText(mineBean.getData().getUser_name());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismissed in onFinished, so the dialog closes after success and failure alike.
                loadingDialog.dismiss();
            }
        });
    }

}
