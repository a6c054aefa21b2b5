/*
 * Shows the signed-in user's settings screen and lets the user change nickname and avatar, clear
 * the cache or log out. Each time the screen resumes, init labels the shared row layouts, shows
 * the cache size and posts the token to the server, then fills in avatar and nickname from the
 * reply. A nickname edit goes from showInput through the dialog to onItemClick and then editName.
 * An avatar edit goes from chooseIcon through GalleryFinal to mOnHandlerResultCallback and then
 * editIcon. user_name is shared: the server reply or a successful edit sets it, and the dialog
 * both prefills with it and compares against it.
 */
package com.obvanor.Activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.Bean.UserSettingBean;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.DataCleanUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.MyApp;
import com.obvanor.Utils.SpConstants;
import com.obvanor.test.UserPasswordActivity;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人设置
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements OnItemClickListener,
        OnDismissListener {
    /**
     * Views bound by x.view().inject in onCreate; none of them can be used before that call.
     */
    @ViewInject(R.id.tv_out)
    private TextView tv_out;
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.include_name)
    private View include_name;
    @ViewInject(R.id.include_tel)
    private View include_tel;
    @ViewInject(R.id.include_password)
    private View include_password;
    @ViewInject(R.id.include_data)
    private View include_data;
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    /**
     * Looked up again from the included rows on every init; tv_data then shows the cache size and
     * tv_name the nickname.
     */
    private TextView tv_data, tv_name;
    /**
     * Nickname from the last successful setup reply or editName; it stays null until then, so an
     * early dialog opens empty.
     */
    private String user_name;
    private PhotoInfo photoInfo;//拍照后的照片返回
    private EditText editText;
    private InputMethodManager inputMethodManager;
    /**
     * Created by showInput and read by onItemClick and closeKeyboard, as are editText and
     * inputMethodManager.
     */
    private AlertView alertView;//文本输入框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and binds the @ViewInject fields and the @Event
        // handler; it must run before any view field is touched.
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the data every time the user returns to
        // this screen, for example after TelActivity or the password screen closes.
        init();
    }

    @Event({R.id.img_back, R.id.include_name, R.id.include_password,
            R.id.include_tel, R.id.include_data, R.id.tv_out,R.id.img_icon})
    private void onClick(View v) {
        int id = v.getId();
        // fastClick returning false drops the click, so a quick double tap cannot open two screens
        // or send two requests.
        if (!fastClick()) return;
        switch (id) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_icon:
                chooseIcon();//选择头像
                break;
            case R.id.include_name://修改昵称
                 showInput();
                break;
            case R.id.include_tel://修改手机号码
               startActivity(TelActivity.class);
                break;
            case R.id.include_password:
                startActivity(UserPasswordActivity.class);
                break;
            case R.id.include_data:
                // 清除缓存
                DataCleanUtils.clearAllCache(MyApp.getContext());
                // The label is set to zero directly instead of measuring the cache again after
                // clearing it.
                tv_data.setText("0KB");
                break;
            case R.id.tv_out:
                // 退出登录
                CacheUtils.remove("user_token");
                SharedPreferences.Editor editor = getSharedPreferences("buy", MODE_PRIVATE).edit();
                editor.putString("token", "");
                editor.commit();
                finish();
                startActivity(ChooseActivity.class);
                break;
        }
    }


    /**
     * Each included row uses tv_left for its label, tv_middle for its value and tv_right for an
     * action text. The loading dialog shown here is dismissed in onFinished, which xUtils calls
     * after success, error or cancel alike.
     */
    private void init() {
        TextView tv_user = include_name.findViewById(R.id.tv_left);
        tv_user.setText("昵称");
        tv_name = include_name.findViewById(R.id.tv_middle);//数值
        TextView tv_tel = include_tel.findViewById(R.id.tv_left);
        tv_tel.setText("修改手机号");
        TextView tv_password = include_password.findViewById(R.id.tv_left);
        tv_password.setText("修改密码");
        TextView tv_clean = include_data.findViewById(R.id.tv_left);
        tv_clean.setText("清除缓存");
        tv_data = include_data.findViewById(R.id.tv_middle);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText(DataCleanUtils.getCacheSize(MyApp.getContext()));//数值
        TextView tv_clean_button = include_data.findViewById(R.id.tv_right);
        tv_clean_button.setText("清除缓存");
        tv_clean_button.setTextColor(ContextCompat.getColor(this, R.color.orange));
        tv_clean_button.setPadding(10, 5, 10, 5);
        tv_clean_button.setBackgroundResource(R.drawable.bg_circle_orange_white);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

       CacheUtils.getString("user_token");
        String url="http://203.0.113.10//user/setup";

        RequestParams params=new RequestParams(url);
        // This request takes its token from SpConstants.getToken, whereas editName and editIcon
        // read the "user_token" entry of CacheUtils.
        params.addBodyParameter("user_token",SpConstants.getToken(this));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                UserSettingBean userSettingBean = new Gson().fromJson(result, UserSettingBean.class);
                // Gson returns null for an empty body, which shows the generic toast instead of
                // failing below.
                if (EmptyUtils.isEmpty(userSettingBean)) {
                    showToast();
                    return;
                }
                // Result 0 means the login has expired and opens the password login; -1 shows the
                // server's message; any other value is handled as success.
                if (userSettingBean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(SettingActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }
                if (userSettingBean.getResult() == -1) {
                    showToast(userSettingBean.getMsg());
                    return;
                }
                // The icon field is a path relative to the server, so it is appended to the base
                // address and shown with the circular image option.
                x.image().bind(img_icon, "http://203.0.113.10/" +
                        userSettingBean.getData().getUser_icon(), getCircleOption());
                    tv_name.setVisibility( View.VISIBLE);
                    tv_name.setText(userSettingBean.getData().getUser_name());
                    TextView tvName = include_name.findViewById(R.id.tv_right);
                    tvName.setText("修改");
                    TextView tv_tel=include_tel.findViewById(R.id.tv_right);
                tv_tel.setText("修改");
                TextView tv_password=include_password.findViewById(R.id.tv_right);
                tv_password.setText("修改");
                TextView tv_name= include_name.findViewById(R.id.tv_right);
                tv_name.setText("修改");
                //输入框出来的时候 显示的是原来的昵称
                user_name = userSettingBean.getData().getUser_name();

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
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds a new alert on every call with a cancel button and one confirm button, passing this
     * activity as both the item-click and the dismiss listener. It also sets the fields that
     * closeKeyboard needs.
     */
    private void showInput() {
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        alertView = new AlertView("请输入要修改的昵称", null, "取消", null,
                new String[]{"完成"}, this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.widget_alert_edit, null);
        editText = extView.findViewById(R.id.etName);
        editText.setText(user_name);
        //输入框监听
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //软键盘的状态（true：弹出；false：收起）
                boolean keyboardActive = inputMethodManager.isActive();
                // While the field has focus and the input method is active, the dialog is lifted
                // by 120 so the keyboard does not cover it; otherwise it goes back to 0.
                alertView.setMarginBottom((keyboardActive && hasFocus) ? 120 : 0);
                System.out.println(keyboardActive);
            }
        });
        alertView.addExtView(extView);
        alertView.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        //判断是否是拓展布局,或点击了取消按钮
        if (o == alertView && position != AlertView.CANCELPOSITION) {
            closeKeyboard();
            String info = editText.getText().toString();
            // Nothing is sent if the field is empty or unchanged. For example, with user_name
            // "Tom", confirming "Tom" returns without a request.
            if (EmptyUtils.isEmpty(info)) {
                return;
            }
            if (info.equals(user_name)) {
                return;
            }
            editName(info);
        }
    }

    @Override
    public void onDismiss(Object o) {
        // closeKeyboard uses inputMethodManager, editText and alertView, which showInput sets, so
        // this relies on a dialog having been opened by showInput.
        closeKeyboard();
    }

    /**
     * 关闭键盘事件
     */
    private void closeKeyboard() {
        //关闭软键盘
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        //恢复位置
        alertView.setMarginBottom(0);
    }

    /**
     * Shared by the gallery request (1001) and the camera request (1000). Only the first photo of
     * the result is used, and a null list is ignored.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                photoInfo = resultList.get(0);
                if (!EmptyUtils.isEmpty(photoInfo)
                        && !EmptyUtils.isEmpty(photoInfo.getPhotoPath())) {
                    editIcon(photoInfo.getPhotoPath());
                } else {
                    showToast("内存异常，请稍后重试");
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    //选择相片
    private void chooseIcon() {
        // The popup positions follow this array: 0 opens single-photo gallery selection and 1
        // opens the camera.
        String[] type={"相册","拍照"};
        showPopup(type, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position==0) {
                    // 单选,跳转到 GalleryFinal 的 Activity
                    GalleryFinal.openGallerySingle(1001, mOnHandlerResultCallback);
                } else if(position==1){
                    // 拍照
                    GalleryFinal.openCamera(1000, mOnHandlerResultCallback);
                }
            }
        });

    }
    //修改昵称
    private void editName(final String info){
        // On success, both user_name and the visible label are updated, so the next dialog
        // prefills the new name and the unchanged check compares against it without a reload.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params=new RequestParams("http://203.0.113.10//user/editName");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        params.addBodyParameter("user_name",info);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult()==-1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                user_name=info;
                tv_name.setText(user_name);
                showToast("昵称修改成功");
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
                dialog.dismiss();
            }
        });

    }
    //修改头像
    private void editIcon(final String filePath){
        // Sends the chosen image file as the "file" parameter. On success, img_icon is bound to
        // the local path instead of fetching the image from the server again.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params=new RequestParams("http://203.0.113.10//user/updateIcon");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        params.addBodyParameter("file",new File(filePath));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult()==-1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                x.image().bind(img_icon, filePath, getCircleOption());
                showToast("头像设置成功");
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
                dialog.dismiss();
            }
        });

    }

}
