/*
 * Shows a two-column product grid for one category whose id is passed to the constructor, loaded
 * one page at a time. Each request posts the page number myCur and the category id. The DataEnum
 * type passed to initData decides whether a response builds the adapter, appends to it or replaces
 * its data. Load-more raises myCur before requesting, and pull-to-refresh clears the list and
 * resets myCur to 1. A loading dialog is shown for each request and dismissed on success or error.
 */
package com.obvanor.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.HomeTuijianBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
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

/**
 * The category id is set only through the constructor taking an int.
 */
@ContentView(R.layout.fragment_home_item)
@SuppressLint("ValidFragment")
public class HomeFragmentItem extends BaseFragment {
    /**
     * Category key taken from the home tab list and sent as material_id.
     */
    private int id;
    @ViewInject(R.id.rv_goods)
    RecyclerView rv_goods;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    /**
     * Page number, starting at 1. It is reset on view creation and on refresh, and raised by
     * load-more before each request.
     */
    private int myCur = 1;
    /**
     * Stays null until the first non-empty page, when setArticleList creates it.
     */
    BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder> adapter = null;
    /**
     * Replaced by each response's page instead of collecting every page.
     */
    private List<HomeTuijianBean.TuijianGoods> goodsList = new ArrayList<>();

    public HomeFragmentItem(int id) {
        this.id = id;    //顶部分类
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the page so a recreated view starts again from page 1.
        myCur = 1;
        initData(DataEnum.BEGIN.getKey());
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page goes up before the request, so after page 1 the next load-more asks for
                // cur=2, even if that page later comes back empty.
                myCur++;
                initData(DataEnum.LOAD.getKey());
                // The load-more and refresh indicators close right away, not when the response
                // arrives. The loading dialog stays up until then.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur = 1;
                // goodsList only becomes non-empty from a response that also made sure adapter
                // exists, so adapter is never null here.
                if (!EmptyUtils.isEmpty(goodsList)) {
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });
    }

    /**
     * type is a DataEnum key and decides how the returned page is merged into the grid.
     */
    public void initData(int type) {
        Log.i("lyp cur", "" + myCur);
        // Dismissed in onSuccess and onError.
        LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        RequestParams params = new RequestParams("http://203.0.113.10/tbk/list");
        params.addParameter("cur", myCur);
        params.addParameter("material_id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Gson gson = new Gson();
                HomeTuijianBean tuijianBean = gson.fromJson(result, HomeTuijianBean.class);
                if (EmptyUtils.isEmpty(tuijianBean)) {
                    showToast();
                    return;
                }
                // Any result other than -1 counts as success.
                if (tuijianBean.getResult() != -1) {
                    HomeTuijianBean.Data data = tuijianBean.getData();
                    if (EmptyUtils.isEmpty(data)) {
                        showToast();
                        return;
                    }
                    goodsList = data.getMap_data();
                    if (!EmptyUtils.isEmpty(goodsList)) {
                        // If a load-more or refresh arrives before any grid exists, it builds the
                        // grid instead of appending.
                        if (type == DataEnum.BEGIN.getKey() || adapter == null) {
                            setArticleList(goodsList);
                        } else if (type == DataEnum.LOAD.getKey()) {
                            if (EmptyUtils.isNotEmpty(goodsList)) {
                                adapter.addData(goodsList);
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        } else {
                            // Any type other than BEGIN or LOAD, which means REFRESH here,
                            // replaces the adapter data and starts again from page 1.
                            myCur = 1;
                            // 做刷新操作
                            adapter.setNewData(goodsList);
                            refresh.finishRefresh();
                        }
                    } else {
                        // An empty page 1 shows the no-goods toast, and an empty later page, such
                        // as cur=3, shows the no-more-data toast.
                        if (myCur == 1) {
                            showToast("尚无商品");
                        } else {
                            showToast("没有更多数据");
                        }
                    }
                } else {
                    showToast(tuijianBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                loadingDialog.dismiss();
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

    /**
     * Creates the adapter on the given list and puts it on a two-column grid. Any later page is
     * added to or replaces this adapter's data.
     */
    private void setArticleList(List<HomeTuijianBean.TuijianGoods> goodsList) {
        adapter = new BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder>(R.layout.home_good_item, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeTuijianBean.TuijianGoods item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_price, "￥" + item.getZk_price());
                helper.setText(R.id.tv_old_price, "￥" + item.getZk_final_price());
                TextView tv_old_price = helper.getView(R.id.tv_old_price);
                // Views are recycled, so the strike-through is set again on every bind.
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                helper.setText(R.id.tv_quan, item.getCoupon_amount() + "元券");
                helper.setText(R.id.tv_yongjin, "预估计收益￥" + item.getCommission());
                ImageView iv_good = helper.getView(R.id.iv_good);
                ImageOptions options = new ImageOptions.Builder().setRadius(10).build();
                // The picture url gets the "http:" prefix, so a scheme-relative value such as
                // //host/a.jpg becomes a full address.
                x.image().bind(iv_good, "http:" + item.getPict_url(), options);
                // The listener is set again on every bind, so a recycled row opens the item it
                // shows now.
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
        // The RecyclerView cannot scroll vertically on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_goods.setLayoutManager(gridLayoutManager);
        rv_goods.setAdapter(adapter);

    }

}
