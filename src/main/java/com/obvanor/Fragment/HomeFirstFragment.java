/*
 * Shows the app's home tab: a notice ticker, an image carousel, five category tiles and a paged
 * two-column grid of goods, each filled from the server via xUtils POST requests parsed with Gson.
 * Once the views are injected, getData fills the notices and carousel, and getTuijianData loads
 * page 1 of the grid. The pull-to-refresh layout then drives more calls to getTuijianData, with
 * myCur as the shared page counter. Each success callback checks the result code and the data in
 * turn, showing a toast and returning at the first failure. Tapping a tile opens TuijianActivity,
 * and tapping a notice or grid item opens DetailGoodsActivity.
 */
package com.obvanor.Fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.TuijianActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.HomeBean;
import com.obvanor.Bean.HomeTuijianBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.NoticeNewView;
import com.obvanor.Utils.SpConstants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home_first)
public class HomeFirstFragment extends BaseFragment implements View.OnClickListener, NoticeNewView.OnNoticeClickListener {

    /**
     * Local drawable ids handed to the gallery in both branches of setLunbo, alongside the remote
     * URIs when there are any.
     */
    private int[] imageId = {R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    /**
     * Built fresh on each setLunbo call from imageList; noticeList and imageList are both assigned
     * from the getData response.
     */
    private List<String> mUris;
    private List<HomeBean.Notice> noticeList;
    private List<HomeBean.Image> imageList;
    /**
     * Paths passed as the "url" extra to TuijianActivity, one per tile in onClick; each is
     * relative, with no host.
     */
    private String Tuijian = "/tbk/recommend";
    private String Juhuasuan = "/tbk/brand";
    private String Gaoyong = "/tbk/high";
    private String Chaoliu = "/tbk/trend";
    private String Tehui = "/tbk/preferential";

    @ViewInject(R.id.adgallery)
    MyAdGallery myAdGallery;
    @ViewInject(R.id.ovalLayout)
    LinearLayout ovalLayout;
    @ViewInject(R.id.notice_new_view)
    NoticeNewView notice_new_view;
    @ViewInject(R.id.iv_go)
    ImageView iv_go;
    @ViewInject(R.id.ll_tuijian)
    LinearLayout ll_tuijian;
    @ViewInject(R.id.ll_huasuan)
    LinearLayout ll_huasuan;
    @ViewInject(R.id.ll_jingxuan)
    LinearLayout ll_jingxuan;
    @ViewInject(R.id.ll_chaoliu)
    LinearLayout ll_chaoliu;
    @ViewInject(R.id.ll_tehui)
    LinearLayout ll_tehui;
    @ViewInject(R.id.rv_goods)
    RecyclerView rv_goods;
    /**
     * Page number sent as the "cur" parameter; starts at 1, rises by one per load-more and goes
     * back to 1 on refresh.
     */
    private int myCur = 1;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    /**
     * Holds the most recently received page; getTuijianData replaces the reference on every
     * successful response.
     */
    List<HomeTuijianBean.TuijianGoods> goodsList = new ArrayList<>();
    /**
     * Stays null until the first non-empty page arrives, when setArticleList builds it; later
     * pages are added to it or replace its data.
     */
    BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder> adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView and fills every @ViewInject field; initView
        // and the listeners below depend on these fields being set first.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        getData();
        // Page 1 is requested first. A later load-more sends 2, then 3, and so on.
        myCur = 1;
        getTuijianData(DataEnum.BEGIN.getKey());

        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter moves before the request, so a load from page 1 asks for cur=2.
                myCur++;
                getTuijianData(DataEnum.LOAD.getKey());
                // Both indicators are closed as soon as the request is queued; the response is
                // handled later in getTuijianData's callback.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur = 1;
                // A non-empty goodsList means an earlier page succeeded, so adapter was already
                // built by then and can be notified without a null check.
                if (!EmptyUtils.isEmpty(goodsList)) {
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                }
                // The REFRESH key matches neither BEGIN nor LOAD, so the response lands in the
                // final else branch, which replaces the adapter data.
                getTuijianData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // The arrow and all five tiles share this fragment's onClick; the ticker calls back into
        // onNoticeClick.
        iv_go.setOnClickListener(this);
        ll_tuijian.setOnClickListener(this);
        ll_huasuan.setOnClickListener(this);
        ll_jingxuan.setOnClickListener(this);
        ll_chaoliu.setOnClickListener(this);
        ll_tehui.setOnClickListener(this);
        notice_new_view.setOnNoticeClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each matched id opens TuijianActivity with a fixed title and the matching path. An id
        // with no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.ll_tuijian:
                Intent intent = new Intent(getActivity(), TuijianActivity.class);
                intent.putExtra("title", "每日推荐");
                intent.putExtra("url", Tuijian);
                startActivity(intent);
                break;
            case R.id.ll_huasuan:
                Intent juhuasuanIntent = new Intent(getActivity(), TuijianActivity.class);
                juhuasuanIntent.putExtra("title", "聚划算");
                juhuasuanIntent.putExtra("url", Juhuasuan);
                startActivity(juhuasuanIntent);
                break;
            case R.id.ll_jingxuan:
                Intent gaoyongIntent = new Intent(getActivity(), TuijianActivity.class);
                gaoyongIntent.putExtra("title", "高佣精选");
                gaoyongIntent.putExtra("url", Gaoyong);
                startActivity(gaoyongIntent);
                break;
            case R.id.ll_chaoliu:
                Intent chaoliuIntent = new Intent(getActivity(), TuijianActivity.class);
                chaoliuIntent.putExtra("title", "潮流范");
                chaoliuIntent.putExtra("url", Chaoliu);
                startActivity(chaoliuIntent);
                break;
            case R.id.ll_tehui:
                Intent tehuiIntent = new Intent(getActivity(), TuijianActivity.class);
                tehuiIntent.putExtra("title", "特惠");
                tehuiIntent.putExtra("url", Tehui);
                startActivity(tehuiIntent);
                break;
        }
    }

    private void getData() {
        // Sends the stored user token as a body parameter; the response fills the ticker and the
        // carousel only, not the grid.
        RequestParams requestParams = new RequestParams("http://203.0.113.1/tbk/pageList");
        requestParams.addBodyParameter("user_token", SpConstants.getToken(getActivity()));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HomeBean homeBean = new Gson().fromJson(result, HomeBean.class);
                if (EmptyUtils.isEmpty(homeBean)) {
                    showToast();
                    return;
                }
                // A result of -1 shows the server's own message; a result of 0 sends the user to
                // LoginPasswordActivity. Any other value goes on to the data checks.
                if (homeBean.getResult() == -1) {
                    showToast(homeBean.getMsg());
                    return;
                }
                if (homeBean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(getContext(), LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }
                HomeBean.Data data = homeBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                // Notices and images are handled separately, so an empty list in one only shows a
                // toast and still lets the other be set up.
                noticeList = data.getList();
                imageList = data.getImageList();
                if (EmptyUtils.isEmpty(noticeList)) {
                    showToast("公告更新中，敬请期待");
                } else {
                    setNotice();
                }
                if (EmptyUtils.isEmpty(imageList)) {
                    showToast("轮播图更新中，敬请期待");
                } else {
                    setLunbo();
                }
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

            }
        });
    }

    private void setLunbo() {
        // A null list goes to the gallery with only the local drawables. Otherwise each image
        // becomes one URI, for example two entries giving two URIs.
        if (imageList == null || imageList.size() <= 0) {
            myAdGallery.start(getActivity(), null, imageId, 5000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
        } else {
            mUris = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                // Each icon path is appended straight to the server root, so the stored value must
                // not begin with a slash.
                mUris.add("http://203.0.113.1/" + imageList.get(i).getHimages_icon());
            }
            myAdGallery.start(getActivity(), mUris, imageId, 5000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
        }
    }

    private void setNotice() {
        // The notices are added before flipping starts, so the first flip already has items to
        // show.
        notice_new_view.addNotice(noticeList);
        notice_new_view.startFlipping();
        notice_new_view.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onNoticeClick(int index, HomeBean.Notice notice) {
        // Uses the same four extra keys as the grid item click in setArticleList, so
        // DetailGoodsActivity gets the same fields from either entry point.
        Intent intent = new Intent(getActivity(), DetailGoodsActivity.class);
        intent.putExtra("item_id", notice.getItem_id());
        intent.putExtra("item_title", notice.getTitle());
        intent.putExtra("coupon_share_url", notice.getCoupon_share_url());
        intent.putExtra("coupon_amount", notice.getCoupon_amount());
        startActivity(intent);

    }

    private void getTuijianData(int status) {
        // Only the page number is sent, with no user token; a loading dialog is shown for each
        // request.
        RequestParams requestParams = new RequestParams("http://203.0.113.1//tbk/page");
        requestParams.addParameter("cur", myCur);
        LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed in each callback; xUtils also calls onFinished after the
                // others, so it is dismissed again there.
                loadingDialog.dismiss();
                HomeTuijianBean homeBean = new Gson().fromJson(result, HomeTuijianBean.class);
                if (EmptyUtils.isEmpty(homeBean)) {
                    showToast();
                    return;
                }
                if (homeBean.getResult() == -1) {
                    showToast(homeBean.getMsg());
                    return;
                }
                HomeTuijianBean.Data data = homeBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }

                // The shared field now points at this page's list, and after the first page the
                // adapter keeps its own data.
                goodsList = data.getMap_data();
                // An empty page returns here with a toast, before the branch below; myCur has
                // already been moved by a load-more.
                if (EmptyUtils.isEmpty(goodsList)) {
                    showToast("尚无推荐商品");
                    return;
                }
                // The branch is picked from status. BEGIN, or any status while no adapter exists
                // yet, builds a new adapter. LOAD appends the page. Anything else, such as
                // REFRESH, replaces the data and resets the page to 1.
                if (status == DataEnum.BEGIN.getKey() || adapter == null) {
                    setArticleList(goodsList);
                } else if (status == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(goodsList)) {
                        adapter.addData(goodsList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    myCur = 1;
                    // Swaps the whole list, dropping any pages that were added earlier by
                    // load-more.
                    adapter.setNewData(goodsList);
                    refresh.finishRefresh();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();

            }
        });
    }

    private void setArticleList(List<HomeTuijianBean.TuijianGoods> articleList) {
        // Binds one goods item per cell, using the list passed in as the adapter's starting data.
        adapter = new BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder>(R.layout.home_good_item, articleList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeTuijianBean.TuijianGoods item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_price, "￥" + item.getZk_price());
                helper.setText(R.id.tv_old_price, "￥" + item.getZk_final_price());
                TextView view = helper.getView(R.id.tv_old_price);
                // setFlags replaces all of the paint's flags with the strike-through flag alone,
                // rather than adding it to the flags already set.
                view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                helper.setText(R.id.tv_quan, item.getCoupon_amount() + "元券");
                helper.setText(R.id.tv_yongjin, "预估计收益￥" + item.getCommission());
                ImageView imageView = helper.getView(R.id.iv_good);
                // The rounded-corner options are rebuilt on each bind; a radius of 10 applies to
                // every image.
                ImageOptions options = new ImageOptions.Builder().setRadius(10).build();
                // Only the scheme is added in front, so the picture URL in the bean must already
                // contain the host part.
                x.image().bind(imageView, "http:" + item.getPict_url(), options);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DetailGoodsActivity.class);
                        intent.putExtra("item_id", item.getItem_id());
                        intent.putExtra("item_title", item.getTitle());
                        intent.putExtra("coupon_share_url", item.getCoupon_share_url());
                        intent.putExtra("coupon_amount", item.getCoupon_amount());
                        startActivity(intent);
                    }
                });
            }
        };
        // Two cells per row. Vertical scrolling is turned off for the RecyclerView itself, so the
        // surrounding layout handles scrolling.
        rv_goods.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Replaces any earlier adapter. This only happens on the BEGIN path, or when no adapter
        // has been set yet.
        rv_goods.setAdapter(adapter);

    }
}
