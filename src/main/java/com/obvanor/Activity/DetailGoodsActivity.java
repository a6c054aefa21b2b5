/*
 * Shows one goods item's detail page. onCreate reads the item id and title from the launching
 * Intent and the login token from the "buy" preferences, then initData posts them to the details
 * endpoint and fills the prices, coupon, shop name, description, web view and image carousel from
 * the reply. That reply also starts initWebView's shop request, which may set a shop picture.
 * Coupon and buy clicks open the stored coupon share URL through AlibcTrade. The favourite button
 * posts an add or a delete, chosen by isShoucang. Share posts the stored detail fields for one
 * share image; a Handler message then opens the share popup, whose items hand that image to
 * ShareManager.
 */
package com.obvanor.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.DetailShareImageBean;
import com.obvanor.Bean.GoodDetailBean;
import com.obvanor.Bean.LoginSibaiBean;
import com.obvanor.Bean.ShopImageBean;
import com.obvanor.Fragment.MyAdGallery;
import com.obvanor.R;
import com.obvanor.RewritePopwindow;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.MyApp;
import com.xu.my_library.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DetailGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Image carousel; setLunbo starts it with the URLs from the details reply, or with a null list
     * when there are none.
     */
    @ViewInject(R.id.adgallery)
    MyAdGallery myAdGallery;
    @ViewInject(R.id.ovalLayout)
    LinearLayout ovalLayout;
    @ViewInject(R.id.webview)
    WebView webView;
    @ViewInject(R.id.tv_youhuiquan)
    TextView tv_youhuiquan;
    @ViewInject(R.id.tv_old_price)
    TextView tv_old_price;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_type)
    ImageView iv_type;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.ll_lingquan)
    LinearLayout ll_lingquan;
    @ViewInject(R.id.rl_view)
    RelativeLayout rl_view;
    @ViewInject(R.id.rb_shoucang)
    RadioButton rb_shoucang;
    @ViewInject(R.id.tv_xiao_address)
    TextView tv_xiao_address;
    @ViewInject(R.id.rb_shouye)
    RadioButton rb_shouye;
    @ViewInject(R.id.tv_share)
    TextView tv_share;
    @ViewInject(R.id.tv_buy)
    TextView tv_buy;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_tuijian)
    TextView tv_tuijian;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    /**
     * initData replaces this with the reply's small-image list, or with null when that is empty,
     * and then passes it to setLunbo.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Fresh copy of the carousel URLs, rebuilt on every setLunbo call that has at least one URL.
     */
    private List<String> mUris;
    /**
     * Three launcher icon ids, passed to the carousel together with the URL list in both branches
     * of setLunbo.
     */
    private int[] imageId = { R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    /**
     * Starts as an empty bean, so getShareImage can read its getters before the details arrive
     * without dereferencing null. initData overwrites it with the server's details.
     */
    private GoodDetailBean.DataBean.DetailsBean nTbkItemBean = new GoodDetailBean.DataBean.DetailsBean();
    /**
     * item_id and item_title come from Intent extras. They are sent with the details request, and
     * item_id also goes with the add and delete favourite requests.
     */
    private String item_id;
    private String item_title;
    /**
     * Read once in onCreate; it is an empty string when no token is stored under "buy".
     */
    private String token;
    /**
     * Mirrors the item's favourite state on the server. It is set from getCollectType when the
     * details load, and changed only after an add or delete request succeeds; onClick reads it to
     * pick which request to send.
     */
    private boolean isShoucang = false;
    /**
     * Created by the handler when a share image arrives. itemsOnClick dismisses it first, so that
     * listener relies on the handler having run.
     */
    private RewritePopwindow mPopwindow;
    /**
     * 优惠券金额
     */
    private String coupon_amount;

    /**
     * 优惠券分享链接
     */
    private String coupon_share_url;

    /**
     * 商家的id
     */
    private String sellerId;
    /**
     * 商品详情返回的 user_type
     */
    private String user_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_goods);
        // xUtils fills the @ViewInject fields here; the listener setup below would hit null views
        // if it ran before this call.
        x.view().inject(this);
        Intent intent = getIntent();
        item_id = intent.getStringExtra("item_id");
        item_title = intent.getStringExtra("item_title");
        // The extras and the token must be read before initData, because its request sends all
        // three.
        token = getSharedPreferences("buy", MODE_PRIVATE).getString("token", "");
        iv_back.setOnClickListener(this);
        ll_lingquan.setOnClickListener(this);
        rb_shoucang.setOnClickListener(this);
        rb_shouye.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        // ORs the strike-through flag into the existing paint flags, so the original price is
        // crossed out while the other flags stay.
        tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        initData();
        // Settings are applied right after the request starts; the page URL is loaded only later
        // in initData's success callback, after these settings are in place.
        setWebView();
    }

    /**
     * Despite its name, this loads shop info, not the web view. It posts the seller id and shop
     * title and, when the reply's data type is "1", binds the shop picture URL into iv_type; any
     * other type leaves iv_type as it is. initData's success path calls it.
     */
    public void initWebView(String sellerId, String shopTitle) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1//tbk/shop");
        params.addParameter("seller_id", sellerId);
        params.addParameter("shop_title", shopTitle);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    ShopImageBean bean = new Gson().fromJson(result, ShopImageBean.class);
                    // Failures are tried in order: an empty bean gets the generic toast, result -1
                    // shows the server's message, and an empty data object also shows the server's
                    // message.
                    if (EmptyUtils.isEmpty(bean)) {
                        showToast();
                        return;
                    }
                    if (bean.getResult() == -1) {
                        showToast(bean.getMsg());
                        return;
                    }
                    ShopImageBean.DataBean dataBean = bean.getData();
                    if (EmptyUtils.isEmpty(dataBean)) {
                        showToast(bean.getMsg());
                        return;
                    }

                    // Comparing from the literal side keeps a null type from throwing; a null type
                    // simply skips the picture.
                    if ("1".equals(dataBean.getType())) {
                        String shopPictUrl = dataBean.getShopDetails().getPict_url();
                        x.image().bind(iv_type, shopPictUrl);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the error path dismisses the dialog and shows the generic toast; the cancel
                // and finish callbacks below do nothing.
                dialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the item id, title and user token for the details, then on success fills every detail
     * view, stores the coupon URL, seller id and user type for later clicks, and starts the shop
     * request.
     */
    public void initData() {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1/tbk/getDetails");
        params.addParameter("item_id", item_id);
        params.addParameter("item_title", item_title);
        params.addParameter("user_token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    GoodDetailBean bean = new Gson().fromJson(result, GoodDetailBean.class);
                    if (EmptyUtils.isEmpty(bean)) {
                        showToast();
                        return;
                    }
                    if (bean.getResult() == -1) {
                        showToast(bean.getMsg());
                        return;
                    }
                    // Result 0 is handled as an expired login: the login screen opens on top and
                    // this page keeps its empty views, because the method returns before filling
                    // them.
                    if (bean.getResult() == 0) {
                        Intent intent = new Intent(DetailGoodsActivity.this, LoginPasswordActivity.class);
                        startActivity(intent);
                        showToast("登录过期，请重新登录");
                        return;
                    }
                    GoodDetailBean.DataBean dataBean = bean.getData();
                    if (EmptyUtils.isEmpty(dataBean)) {
                        showToast();
                        return;
                    }
                    // Assigned before the emptiness check, so after an empty details object the
                    // field holds that value rather than the default bean.
                    nTbkItemBean = dataBean.getDetails();
                    if (EmptyUtils.isEmpty(nTbkItemBean)) {
                        showToast();
                        return;
                    }

                    coupon_share_url = nTbkItemBean.getCoupon_share_url();
                    Log.i("dbg coupon_share_url", String.valueOf(coupon_share_url));
                    coupon_amount = nTbkItemBean.getCoupon_amount();
                    //销量 销售产地
                    String provcity = nTbkItemBean.getProvcity();
                    sellerId = nTbkItemBean.getSeller_id();
                    // The second request is chained here, using the seller id and shop title from
                    // this reply; sellerId is also stored for the shop page methods.
                    initWebView(sellerId, nTbkItemBean.getShop_title());
                    // String concatenation turns the volume into text whatever its type; for
                    // example, volume 120 and provcity "X" give "销量： 120 | X".
                    String volume = "" + nTbkItemBean.getVolume();
                    tv_xiao_address.setText("销量： " + volume + " | " + provcity);
                    tv_title.setText(nTbkItemBean.getTitle());
                    tv_old_price.setText("￥" + nTbkItemBean.getZk_final_price());
                    tv_price.setText("￥" + nTbkItemBean.getYh_price());
                    tv_youhuiquan.setText("￥" + coupon_amount);
                    GoodDetailBean.DataBean.DetailsBean.SmallImagesBean smallImagesBean = nTbkItemBean.getSmall_images();
                    // An empty image list only shows a toast and does not stop the rest of the
                    // page from filling; further down, it makes imageList null.
                    if (EmptyUtils.isEmpty(smallImagesBean)) {
                        showToast("图片为空");
                    }
                    user_type = nTbkItemBean.getUser_type();
                    String shopTitle = nTbkItemBean.getShop_title();
                    tv_name.setText("" + shopTitle);
                    // The reply's goods_html is used as a URL and loaded into the web view, using
                    // the settings from setWebView.
                    webView.loadUrl(nTbkItemBean.getGoods_html());
                    tv_tuijian.setText(nTbkItemBean.getItem_description());

                    tv_time.setText("使用期限："+nTbkItemBean.getCoupon_start_time() + "-" + nTbkItemBean.getCoupon_end_time());
                    // Only the exact string "0" means not favourited; any other value, including
                    // null, checks the button and sets isShoucang.
                    if ("0".equals(nTbkItemBean.getCollectType())) {
                        isShoucang = false;
                        rb_shoucang.setChecked(false);
                    } else {
                        isShoucang = true;
                        rb_shoucang.setChecked(true);
                    }
                    // A null list sends setLunbo into its branch with no URLs.
                    imageList = EmptyUtils.isEmpty(smallImagesBean) ? null : smallImagesBean.getString();

                    setLunbo(imageList);
                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 分享的图片
     */
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Holds at most one URL: getShareImage clears it and then adds the single image it gets back.
     * share passes this list to ShareManager.
     */
    private List<String> shareimages = new ArrayList<>();
    /**
     * 是否已发起图片分享
     */
    private boolean isShareImg=false;
    /**
     * Request code that onActivityResult checks before reading a picked image list.
     */
    private static final int REQUEST_CAMERA_CODE=0;//回调code

    /**
     * Message 1 is sent by getShareImage once the share image is stored. It builds a new popup on
     * each share and shows it at the bottom centre of rl_view; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPopwindow = new RewritePopwindow(DetailGoodsActivity.this, itemsOnClick);
                    //显示窗口
                    mPopwindow.showAtLocation(rl_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                    break;
            }
        }
    };
    private ShareManager shareManager;
    /**
     * Posts the stored detail fields to the share endpoint. Before initData succeeds, these come
     * from the empty default bean. A non-empty reply is stored as the only share image, and then
     * the popup is opened through the handler.
     */
    private void getShareImage() {
        RequestParams params =new RequestParams("http://203.0.113.1/tbk/goldShare?");
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        params.addParameter("user_type",nTbkItemBean.getUser_type());
        params.addParameter("title",nTbkItemBean.getTitle());
        params.addParameter("volume",nTbkItemBean.getVolume());
        params.addParameter("pict_url",nTbkItemBean.getPict_url());//图片地址
        params.addParameter("item_id",nTbkItemBean.getItem_id());
        params.addParameter("yh_price",nTbkItemBean.getYh_price());
        params.addParameter("zk_final_price",nTbkItemBean.getZk_final_price());
        params.addParameter("coupon_amount",nTbkItemBean.getCoupon_amount());
        params.addParameter("coupon_share_url",nTbkItemBean.getCoupon_share_url());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();

                DetailShareImageBean bean = new Gson().fromJson(result, DetailShareImageBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                String data = bean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                // The list is cleared first, so repeated shares never pile up old images.
                shareimages.clear();
                shareimages.add(data);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error, cancel and finish paths only dismiss the dialog; unlike the checks
                // above, no toast is shown for a failed request.
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享窗口中各项的点击事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed and its background alpha set back to 1f before any share starts.
        // The moments and zone items pass multi flag 1, the two friend items pass 0, and each item
        // passes its own platform key and description.
        public void onClick(View v) {
            mPopwindow.dismiss();

            mPopwindow.backgroundAlpha(DetailGoodsActivity.this,1f);

            switch (v.getId()) {
                case R.id.pengyouquan://分享到朋友圈
                    share(1,"保存到相册","wchat");

                    break;
                case R.id.weixinghaoyou://分享给微信好友
                    share(0,"","wchat");

                    break;
                case R.id.qqhaoyou://分享给QQ好友
                    share(0,"QQ好友分享的说明","qq");

                    break;
                case R.id.qqkongjian://分享到QQ空间
                    share(1,"QQ空间分享的说明","qq_zone");

                    break;

                default:
                    break;
            }
        }
    };



    /**
     * 分享的方法
     * @param isMult  多图分享标志
     * @param description 分享的说明
     * @param platform 分享的平台 qq、qq_zone、微信
     */
    private void share(int isMult,String description,String platform) {
        // requestPermissions does not block: the share below starts in the same call, whatever the
        // user answers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQ_CODE);
        }
        // A new ShareManager is made on every share and given the current single-image list, the
        // multi flag, the description and the platform key.
        isShareImg = true;
        shareManager = new ShareManager(DetailGoodsActivity.this);
        shareManager.setShareImage(isMult,shareimages,description,platform);
    }

    /**
     * Request code given with the storage permission request in share.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;
    //分享的返回值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0 with a non-null Intent. A non-empty "select_result" list is
        // shared to "qq" with multi flag 0 and an empty description.
        if (requestCode  == REQUEST_CAMERA_CODE && data != null) {
            fileList = data.getStringArrayListExtra("select_result");
            if (fileList != null && fileList.size() > 0) {
                shareManager = new ShareManager(DetailGoodsActivity.this);
                shareManager.setShareImage(0,fileList,"","qq");

            }
        }
    }


    /**
     * Copies each URL into a new mUris list and starts the carousel with it, the icon ids, 5000,
     * the dot layout and the focused and normal dot drawables. A null or empty list starts it with
     * null URIs instead.
     */
    private void setLunbo(List<String> imgUrl) {
        if (imgUrl != null && imgUrl.size() > 0) {
            mUris = new ArrayList<>();
            for (int i = 0; i < imgUrl.size(); i++) {
                String url = imgUrl.get(i);
                mUris.add(url);
            }
            myAdGallery.start(this, mUris, imageId, 5000, ovalLayout, R.drawable.dot_focused_orange, R.drawable.dot_normal);
        } else {
            myAdGallery.start(this, null, imageId, 5000, ovalLayout, R.drawable.dot_focused_orange, R.drawable.dot_normal);
        }
    }


    /**
     * LOAD_CACHE_ELSE_NETWORK uses a cached page even if it has expired and goes to the network
     * only when there is no cached copy.
     */
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置支持javascript
        // 设置使页面能正常使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // The zoom settings below allow pinch zoom without the on-screen controls, fit wide pages
        // to the screen, and start at a scale of 100 percent.
        webSettings.setDomStorageEnabled(true);
        // 上面两个方法前者代表webview是否支持调用JS方法，而后者就是让JS能直接访问到本地存储
        webView.getSettings().setDisplayZoomControls(false);
        // 支持缩放(适配到当前屏幕)
        webView.getSettings().setSupportZoom(true);
        // 启用内置缩放，不显示webView提供的缩放工具栏
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webView.getSettings().setLoadWithOverviewMode(true);
        // 初始缩放比例
        webView.setInitialScale(100);
    }

    @Override
    public void onClick(View v) {
        // The coupon row and the buy button both open the same coupon share URL.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_lingquan:
                goTotaobaoPage(coupon_share_url);
                break;
            // Home finishes any existing MainNewActivity through MyApp and then starts a new one;
            // this page is not finished.
            case R.id.rb_shouye:
                MyApp.getInstance().finishActivity(MainNewActivity.class);
                Intent intent = new Intent(this, MainNewActivity.class);
                startActivity(intent);
                break;
            // isShoucang, not the button's own checked state, decides the request, and the
            // button's checked state is set only by the response handlers.
            case R.id.rb_shoucang:
                if (isShoucang) {
                    quxiaoShoucang();
                } else {
                    shoucang();
                }
                break;
            case R.id.tv_share:
                //分享
                getShareImage();
                break;
            case R.id.tv_buy:
                goTotaobaoPage(coupon_share_url);
                break;
            default:
                break;
        }
    }

    /**
     * 添加收藏
     */
    private void shoucang() {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1//collect/addCollect");
        params.addParameter("user_token", token);
        params.addParameter("item_id", item_id);
        params.addParameter("title", item_title);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                LoginSibaiBean loginSibaiBean = new Gson().fromJson(result, LoginSibaiBean.class);

                if (loginSibaiBean.getResult() == -1) {
                    showToast(loginSibaiBean.getMsg());
                    return;
                }
                if (loginSibaiBean.getResult()==0){
                    Intent intent = new Intent(DetailGoodsActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    showToast("登录过期，请重新登录");
                    return;
                }
                isShoucang = true;
                rb_shoucang.setChecked(true);
                Toast.makeText(DetailGoodsActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 取消收藏
     */
    private void quxiaoShoucang() {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1//collect/deleteCollect");
        params.addParameter("user_token", token);
        params.addParameter("item_id", item_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                LoginSibaiBean loginSibaiBean = new Gson().fromJson(result, LoginSibaiBean.class);
                if (loginSibaiBean.getResult() == -1) {
                    showToast(loginSibaiBean.getMsg());
                    return;
                }
                if (loginSibaiBean.getResult()==0){
                    Intent intent = new Intent(DetailGoodsActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    showToast("登录过期，请重新登录");
                    return;
                }
                isShoucang = false;
                rb_shoucang.setChecked(false);
                Toast.makeText(DetailGoodsActivity.this, "取消成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Opens "https:" followed by the given URL through AlibcTrade. It uses the Auto open type, the
     * "taobao" client type, a fallback to the H5 page if the native open fails, taoke params with
     * a pid, and empty tracking params. Both results are logged; a failure with code -1 also shows
     * the SDK's message.
     */
    public void goTotaobaoPage(String coupon_share_url) {
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Auto);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");


        Map<String, String> trackParams = new HashMap<>();

        AlibcTrade.openByUrl(this, "", "https:"+coupon_share_url,
                null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            Log.i("dbg 领券成功",  "request success" + tradeResult);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                            Log.i("dbg 领券失败",  "code=" + code + ", msg=" + msg);
                        if (code == -1) {
                            Toast.makeText(DetailGoodsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Opens the shop for the stored sellerId through biz code "shop" with the Native open type. A
     * failure with code -1 shows a fixed toast.
     */
    private void goToShopDetail() {

        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");


        Map<String, String> trackParams = new HashMap<>();

        AlibcTrade.openByBizCode(this, new AlibcShopPage(sellerId), null, new WebViewClient(), new WebChromeClient(), "shop", alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                AlibcLogger.i("MainActivity", "open detail page success");
            }

            @Override
            public void onFailure(int code, String msg) {
                AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg);
                if (code == -1) {
                    Toast.makeText(DetailGoodsActivity.this, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Same shop opening as goToShopDetail, but with the Auto open type, a single H5 fallback, and
     * logging through Log. It depends on sellerId having been set by initData.
     */
    public void goToShopPage() {
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Auto);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");

        Map<String, String> trackParams = new HashMap<>();

        AlibcTrade.openByBizCode(this, new AlibcShopPage(sellerId), null, new WebViewClient(), new WebChromeClient(), "shop", alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.i("dbg 交易成功回调", "open detail page success"+alibcTradeResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("dbg 交易shibai回调",  "code=" + code + ", msg=" + msg);
                if (code == -1) {
                    Toast.makeText(DetailGoodsActivity.this, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
