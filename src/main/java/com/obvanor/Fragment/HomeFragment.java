/*
 * Builds the home screen from one server call made when the view is created. The call posts the
 * stored token, and the server's result code picks the next step: show the server's message, send
 * the user to password login, or build the category tabs. When tabs are built, a fixed first tab
 * is added in front of the server's categories and the pager is set up. The response also fills
 * shouquanUrl and zhuangtai. A task that runs 5 seconds later and login() both read those fields
 * to decide whether to open ShouquanWebActivity and hide rl_shouquan. Toolbar clicks open search,
 * a care screen, or a QR flow that reads codes from a gallery image or the camera scanner and
 * shows the decoded text in a toast.
 */
package com.obvanor.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.obvanor.Activity.ShouquanWebActivity;
import com.obvanor.Activity.care.CareActivity;
import com.obvanor.Activity.goods.SearchActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Adapter.HomeFragmentAdapter;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.HomeBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.ImageUtil;
import com.obvanor.Utils.SpConstants;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils reads this layout id when inject() runs in onCreateView.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.tab_title)
    private TabLayout tab_title;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.img_qr)
    private ImageView img_qr;
    @ViewInject(R.id.img_contract)
    private ImageView img_contract;
    @ViewInject(R.id.rl_shouquan)
    private RelativeLayout rl_shouquan;
    /**
     * Stays empty until a successful response, so if login() succeeds before then, it passes an
     * empty url extra.
     */
    private String shouquanUrl = "";
    /**
     * Relation status from the response: "0" makes the delayed task open the web page, and any
     * other value, null included, only hides the banner.
     */
    private String zhuangtai = "";
    /**
     * After initTitle runs, this list also holds the inserted first-tab entry, because initTitle
     * changes the list in place.
     */
    private List<HomeBean.Materia> materiaList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inject() inflates the @ContentView layout, fills the @ViewInject fields and wires the
        // @Event method, so none of those views can be used before this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is made each time the view is created, not on resume, so the tabs are built
        // once per view.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * xUtils routes clicks on these three ids to this private method.
     */
    @Event(value = {R.id.tv_search, R.id.img_qr, R.id.img_contract
    })
    private void onClick(View view) {
        // The click does nothing unless fastClick() returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.tv_search:
                    startActivity(SearchActivity.class);
                    break;
                case R.id.img_qr://二维码
                    chooseImage();
                    break;
                case R.id.img_contract:
                    startActivity(CareActivity.class);
                    break;

            }
        }
    }

    /**
     * Opens the Alibaba login. On success it opens the web page with the current shouquanUrl and
     * hides the banner, and on failure it shows the error message in a toast.
     */
    public void login(){
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                Log.i("lyp s", openId);
                Log.i("lyp s1", userNick);
                Intent intent = new Intent(getActivity(), ShouquanWebActivity.class);
                intent.putExtra("url",shouquanUrl);
                startActivity(intent);
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_LONG).show();

                Log.i("lyp", "获取淘宝用户信息: " + AlibcLogin.getInstance().getSession());
                rl_shouquan.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.i("lyp s", message);
                Toast.makeText(getActivity(), "登录失败 " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void chooseImage() {
        // The list position chooses the flow: 0 picks an image from the gallery, and 1 opens the
        // camera scanner.
        String[] options = new String[]{"相册", "拍照"};
        showPopup(options, (o, position) -> {
            if (position == 0) { //相册
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picked image comes back to onActivityResult under REQUEST_IMAGE.
                startActivityForResult(intent, REQUEST_IMAGE);
            } else if (position == 1) {//拍照
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }
    /**
     * These two codes must differ, because onActivityResult uses them to tell a scanner result
     * from a gallery result.
     */
    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_IMAGE = 112;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. A null intent or null extras ends handling without a
        // message.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果（在界面上显示）
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A result type that is neither success nor failure shows nothing.
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    String result = bundle.getString(CodeUtils.RESULT_STRING);
                    Toast.makeText(getContext(), "解析结果:" + result, Toast.LENGTH_LONG).show();
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // The picker returns a content Uri, and it is turned into a file path for
                    // analyzeBitmap. Any exception thrown on the way, such as an unresolvable
                    // path, is reported as a decode failure.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(getActivity(), uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            showToast(result);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            showToast("解析二维码失败");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("解析二维码失败");
                }
            }
        }

    }

    /**
     * Inserts a fixed entry at index 0, so tab i, mContent.get(i) and fragments.get(i) all refer
     * to the same page. Example: three server categories give four pages, where index 0 is
     * HomeFirstFragment and indexes 1 to 3 are HomeFragmentItem built with each category's key.
     * The key 1 set on the inserted entry is not passed to any fragment.
     */
    private void initTitle(List<HomeBean.Materia> mContent) {
        HomeBean.Materia materia = new HomeBean.Materia();
        materia.setValue("精选");
        materia.setKey(1);
        mContent.add(0, materia);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mContent.size(); i++) {
            // setupWithViewPager below clears these tabs and adds new ones from the adapter's page
            // titles.
            tab_title.addTab(tab_title.newTab().setText(mContent.get(i).getValue()));
            if (i == 0) {
                fragments.add(new HomeFirstFragment());
            } else {
                fragments.add(new HomeFragmentItem(mContent.get(i).getKey()));
            }
        }
        // The child fragment manager keeps the pages nested inside this fragment's lifecycle.
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getChildFragmentManager(), mContent, fragments);
        pager.setAdapter(adapter);
        tab_title.setupWithViewPager(pager);
    }

    private void getData() {
        SpConstants.getToken(getActivity());
        RequestParams params = new RequestParams("http://203.0.113.10/tbk/pageList?");
        // The token travels as a body parameter, and the server's result code below reports
        // whether it was accepted.
        params.addBodyParameter("user_token", SpConstants.getToken(getActivity()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // Bad JSON throws here and is caught at the end, which shows the generic
                    // toast. A result that parses to nothing is caught by the isEmpty check.
                    HomeBean homeBean = gson.fromJson(result, HomeBean.class);
                    if (EmptyUtils.isEmpty(homeBean)) {
                        showToast();
                        return;
                    }
                    // -1 shows the server's message, 0 means the session expired and opens
                    // password login, and any other code is read as data.
                    if (homeBean.getResult() == -1) {
                        showToast(homeBean.getMsg());
                    } else if (homeBean.getResult() == 0) {
                        showToast("登录过期，请重新登录");
                        Intent intent = new Intent(getContext(), LoginPasswordActivity.class);
                        startActivity(intent);
                    } else {
                        HomeBean.Data data = homeBean.getData();
                        if (EmptyUtils.isEmpty(data)) {
                            showToast();
                            return;
                        }
                        // An empty category list only shows a toast. The url and relation are
                        // still stored and the delayed task is still scheduled.
                        materiaList = data.getMaterialList();
                        if (EmptyUtils.isEmpty(materiaList)) {
                            showToast("商品类别为空");
                        } else {
                            initTitle(materiaList);
                        }
                        shouquanUrl = data.getUrl();
                        zhuangtai = data.getRelation();
                        // Runs on the main thread 5000 ms later. Nothing cancels it, so the
                        // isAdded check keeps it from touching the view or starting an activity
                        // once the fragment is detached.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                // Putting the constant first means a null relation goes to the
                                // else branch instead of throwing.
                                if("0".equals(zhuangtai)){
                                    rl_shouquan.setVisibility(View.GONE);
                                    Intent intent = new Intent(getActivity(), ShouquanWebActivity.class);
                                    intent.putExtra("url",shouquanUrl);
                                    startActivity(intent);
                                }else {
                                    rl_shouquan.setVisibility(View.GONE);
                                }
                            }
                        },5000);
                    }
                } catch (Exception e) {
                    // a malformed response is told as a failure
                    showToast();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network failure shows the generic toast. Cancel and finish need no handling.
                showToast();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
