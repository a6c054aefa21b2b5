/*
 * Shows and edits the user's settings: avatar, nickname, a link to the password screen, cache
 * clearing and logout. onCreate injects the views, reads the name and icon extras and calls init
 * to fill the shared row layouts. A picked avatar returns through onActivityResult with request
 * code 101 and goes to editIcon. A nickname edit goes through an AlertView dialog whose buttons
 * reach onItemClick and then editName. Both uploads post with the cached user_id and update the
 * shown avatar or nickname only when the response's result is not -1. showInput sets alertView,
 * editText and inputMethodManager, and the click, dismiss and keyboard methods use them
 * afterwards.
 */
package com.obvanor.test;

import android.content.Context;
import android.content.Intent;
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
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.DataCleanUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.MyApp;
import com.huantansheng.easyphotos.EasyPhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._activity_setting)
public class UserSettingActivity extends BaseActivity implements OnItemClickListener, OnDismissListener {

    @ViewInject(R.id.img_icon)
    private ImageView img_icon;

    @ViewInject(R.id.include_name)
    private View include_name;
    @ViewInject(R.id.include_password)
    private View include_password;
    @ViewInject(R.id.include_data)
    private View include_data;

    @ViewInject(R.id.tv_out)
    private TextView tv_out;

    /**
     * The middle text of the nickname row, found in init and rewritten after a successful
     * editName.
     */
    private TextView tv_name;
    /**
     * The middle text of the cache row, holding the measured cache size.
     */
    private TextView tv_data;

    /**
     * Holds the first photo returned through the GalleryFinal callback.
     */
    private PhotoInfo photoInfo;

    /**
     * The current nickname. It starts from the Intent, pre-fills the input and is used to skip
     * unchanged edits, and it is replaced only after the server accepts a new one.
     */
    private String name;
    /**
     * A path that init appends to the server base to build the avatar URL.
     */
    private String icon;

    /**
     * Both fields are created anew on each showInput call. closeKeyboard reads them, so it needs a
     * dialog that has been shown at least once.
     */
    private AlertView alertView;
    private EditText editText;

    /**
     * For GalleryFinal results: the first photo's path goes to editIcon, and a failure shows the
     * library's message.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null list is ignored silently, and only the first entry is used.
            if (resultList != null) {
                photoInfo = resultList.get(0);
                if (EmptyUtils.isEmpty(photoInfo) || EmptyUtils.isEmpty(photoInfo.getPhotoPath())) {
                    showToast("内存异常，请稍后重试");
                    return;
                }
                editIcon(photoInfo.getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);
        // The extras must be read before init(), which builds the avatar URL and nickname text
        // from them.
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        icon = intent.getStringExtra("icon");
        init();
    }

    @Event(value = {R.id.img_back, R.id.img_icon, R.id.include_name, R.id.include_password, R.id.include_data, R.id.tv_out})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                // Opens the EasyPhotos album with request code 101, which onActivityResult
                // matches.
                case R.id.img_icon:
                    //修改头像
                    EasyPhotos.createAlbum(UserSettingActivity.this, false, MyImageEngine.getInstance())
                            .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                            .start(101);
                    break;
                case R.id.include_name:
                    //修改昵称
                    showInput();
                    break;
                case R.id.include_password:
                    startActivity(UserPasswordActivity.class);
                    break;
                case R.id.include_data:
                    // The label is set to "0KB" directly instead of measuring the cache again.
                    DataCleanUtils.clearAllCache(MyApp.getContext());
                    tv_data.setText("0KB");
                    break;
                case R.id.tv_out:
                    // Logging out removes user_id from the cache, closes this screen and opens
                    // LoginActivity.
                    CacheUtils.remove("user_id");
                    finish();
                    startActivity(LoginActivity.class);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 101 is handled. Its paths are read under
        // "keyOfEasyPhotosResultPaths", and the first one is uploaded.
        if(resultCode == RESULT_OK) {
            if (requestCode == 101) {
                ArrayList<String> photos = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                if (EmptyUtils.isEmpty(photos) || EmptyUtils.isEmpty(photos.get(0))) {
                    showToast("内存异常，请稍后重试");
                    return;
                }
                editIcon(photos.get(0));
            }
        }
    }

    private void init() {
        // The avatar URL is the server base followed by icon, loaded through x.image() with the
        // circle option.
        x.image().bind(img_icon, "http://203.0.113.10/" + icon, getCircleOption());
        //昵称
        ((TextView) include_name.findViewById(R.id.tv_left)).setText("昵称");
        // Each included row uses the same tv_left, tv_middle and tv_right ids. init makes the
        // middle text VISIBLE only on the nickname and cache rows.
        tv_name = include_name.findViewById(R.id.tv_middle);
        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText(name);
        ((TextView) include_name.findViewById(R.id.tv_right)).setText("修改");
        //修改密码
        ((TextView) include_password.findViewById(R.id.tv_left)).setText("修改密码");
        //清空缓存
        ((TextView) include_data.findViewById(R.id.tv_left)).setText("清除缓存");
        tv_data = include_data.findViewById(R.id.tv_middle);
        tv_data.setVisibility(View.VISIBLE);
        // The cache size is measured once, when the screen opens.
        tv_data.setText(DataCleanUtils.getCacheSize(MyApp.getContext()));
        TextView tv_clear = include_data.findViewById(R.id.tv_right);
        tv_clear.setText("清除缓存");
        //橙色字体
        tv_clear.setTextColor(ContextCompat.getColor(UserSettingActivity.this, R.color.orange));
        // The padding is in pixels: 10 on the left and right, 5 on top and bottom.
        tv_clear.setPadding(10, 5, 10, 5);
        //白色背景
        tv_clear.setBackgroundResource(R.drawable.bg_circle_orange_white);
    }

    private InputMethodManager inputMethodManager;

    //显示昵称输入框
    private void showInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The dialog has a cancel button and one "完成" button, and this activity receives their
        // clicks in onItemClick.
        alertView = new AlertView("请输入要修改的昵称", null, "取消", null, new String[]{"完成"}, UserSettingActivity.this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(UserSettingActivity.this).inflate(R.layout.widget_alert_edit, null);
        editText = extView.findViewById(R.id.etName);
        // The input is pre-filled with the current nickname.
        editText.setText(name);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //输入框获得焦点且软键盘激活时上移弹窗
                boolean show = inputMethodManager.isActive();
                int marginBottom = 0;
                // The dialog is lifted by 120 only while the field has focus and the keyboard is
                // active. Otherwise the margin goes back to 0, for example when focus leaves the
                // field.
                if (show && hasFocus) {
                    marginBottom = 120;
                }
                alertView.setMarginBottom(marginBottom);
                System.out.println(show);
            }
        });
        alertView.addExtView(extView);
        alertView.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        //-1 为取消按钮
        if (o == alertView && position != AlertView.CANCELPOSITION) {
            // The keyboard is closed first. Empty text, or text equal to name, ends without a
            // request, so keeping "Tom" as "Tom" posts nothing.
            closeKeyboard();
            String text = editText.getText().toString();
            if (EmptyUtils.isEmpty(text)) {
                return;
            }
            if (text.equals(name)) {
                return;
            }
            editName(text);
        }
    }

    @Override
    public void onDismiss(Object o) {
        // Runs on every dismissal, including cancel, so the keyboard and the margin are reset
        // either way.
        closeKeyboard();
    }

    private void closeKeyboard() {
        // Hides the keyboard through editText's window token and resets the margin so the next
        // dialog starts unshifted.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }

    //修改昵称
    private void editName(final String text) {
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        RequestParams requestParams = new RequestParams("http://203.0.113.10//tests/editName");
        requestParams.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        requestParams.addBodyParameter("user_name", text);
        org.xutils.x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                // name changes only on success, so later edits compare against the value the
                // server accepted.
                name = text;
                tv_name.setText(name);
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
                loadingDialog.dismiss();
            }
        });
    }

    //修改头像
    private void editIcon(final String path) {
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        RequestParams requestParams = new RequestParams("http://203.0.113.10//tests/editIcon");
        requestParams.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        // The picked file itself is attached under "file", beside the user_id.
        requestParams.addBodyParameter("file", new File(path));
        org.xutils.x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                // On success the avatar is rebound from the local path, not reloaded from the
                // server.
                x.image().bind(img_icon, path, getCircleOption());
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
                // Closes the loading dialog whether the upload succeeded or failed.
                loadingDialog.dismiss();
            }
        });
    }
}
