/*
 * Shows a paged two-column grid of recommended goods from a server path that arrives in the
 * launching Intent, together with the page title. onCreate reads the extras, loads page one and
 * wires pull-to-refresh and load-more to initData. initData posts the current page number and, on
 * success, builds the adapter through setArticleList, appends to it or replaces its rows,
 * depending on the DataEnum key passed in. The page counter myCur is shared by the listeners and
 * the callback. Tapping a grid cell opens DetailGoodsActivity with that item's id, title, coupon
 * link and coupon amount.
 */
package com.obvanor.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.HomeTuijianBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.RoundedImageView;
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
 * 推荐页面
 */
@ContentView(R.layout.activity_tuijian)
public class TuijianActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.rv_goods)
    RecyclerView rv_goods;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    private String title;
    private String url;
    // 当前页
    private int myCur = 1;
    /**
     * Stays null until the first response that carries goods; initData checks it to decide whether
     * the adapter must be created.
     */
    BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder> adapter = null;
    /**
     * Reassigned to each response's page list, so it holds only the latest page rather than every
     * loaded row.
     */
    private List<HomeTuijianBean.TuijianGoods> goodsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        tvTitle.setText(title);
        img_back.setOnClickListener(this);

        // The BEGIN key makes the success path create the adapter.
        initData(DataEnum.BEGIN.getKey());

        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request so that the request asks for the next
                // page; onError undoes it. For example, showing page 2, load-more sends cur=3, and
                // a failure puts myCur back to 2.
                myCur++;
                initData(DataEnum.LOAD.getKey());
                // Both indicators are closed at once without waiting for the asynchronous
                // response; the loading dialog opened by initData covers the wait.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();

            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always restarts from page one, whatever was loaded before.
                myCur = 1;
                if (!EmptyUtils.isEmpty(goodsList)) {
                    goodsList = new ArrayList<>();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });

    }

    /**
     * The type is a DataEnum key (BEGIN, LOAD or REFRESH) that the success callback uses to choose
     * how the new page merges into the grid.
     */
    public void initData(final int type) {
        Log.i("lyp cur", myCur + "");
        // The dialog is dismissed in onSuccess and onError.
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        RequestParams params = new RequestParams("http://203.0.113.10/" + url);
        params.addParameter("cur", myCur);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                HomeTuijianBean homeTuijianBean = new Gson().fromJson(result, HomeTuijianBean.class);
                // A missing bean, a missing data block and an empty page each end with a toast and
                // leave the grid untouched.
                if (EmptyUtils.isEmpty(homeTuijianBean)) {
                    showToast();
                    return;
                }
                // A result of -1 is the server's failure flag, and its msg is shown as the toast.
                if (homeTuijianBean.getResult() == -1) {
                    showToast(homeTuijianBean.getMsg());
                    return;
                }
                HomeTuijianBean.Data data = homeTuijianBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                goodsList = data.getMap_data();
                if (EmptyUtils.isEmpty(goodsList)) {
                    // The toast text depends on the page: on page one it reports that there are no
                    // goods yet, and on later pages it reports that there is no more data.
                    if (myCur == 1) {
                        showToast("尚无商品");
                    } else {
                        showToast("没有更多数据");
                    }

                    return;
                }

                // 首次加载失败时适配器尚未创建
                if (type == DataEnum.BEGIN.getKey() || adapter == null) {
                    setArticleList(goodsList);
                } else if (type == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(goodsList)) {
                        // The new page is appended after the rows already shown.
                        adapter.addData(goodsList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // A refresh replaces all rows with page one.
                    myCur = 1;
                    adapter.setNewData(goodsList);
                    refresh.finishRefresh();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                // Only load-more rolls the page back, because it is the only path that increments
                // myCur before requesting.
                if (type == DataEnum.LOAD.getKey()) myCur--;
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
     * Creates the adapter bound to the given list and installs it with a two-column grid. initData
     * calls it whenever the adapter has to be created.
     */
    private void setArticleList(final List<HomeTuijianBean.TuijianGoods> datas) {
        adapter = new BaseQuickAdapter<HomeTuijianBean.TuijianGoods, BaseViewHolder>(R.layout.home_good_item, datas) {
            @Override
            protected void convert(final BaseViewHolder helper, final HomeTuijianBean.TuijianGoods item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // tv_price shows zk_price, and tv_old_price shows zk_final_price, which is the one
                // drawn with a strike-through.
                helper.setText(R.id.tv_price, "￥" + item.getZk_price());
                helper.setText(R.id.tv_old_price, "￥" + item.getZk_final_price());
                // 原价加中划线
                TextView tv_old_price = helper.getView(R.id.tv_old_price);
                // OR-ing the flag keeps the existing paint flags; a recycled view only sets the
                // same bit again.
                tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                helper.setText(R.id.tv_quan, item.getCoupon_amount() + "元券");
                helper.setText(R.id.tv_yongjin, "预估计收益￥" + item.getCommission());
                RoundedImageView iv_good = helper.getView(R.id.iv_good);
                ImageOptions imageViewOption = new ImageOptions.Builder()
                        .setRadius(10)
                        .build();
                // Only the scheme is prefixed, so the result is a full URL when pict_url starts
                // with "//".
                x.image().bind(iv_good, "http:" + item.getPict_url(), imageViewOption);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TuijianActivity.this, DetailGoodsActivity.class);
                        intent.putExtra("item_id", item.getItem_id());
                        intent.putExtra("item_title", item.getTitle());
                        intent.putExtra("coupon_share_url", item.getCoupon_share_url());
                        intent.putExtra("coupon_amount", item.getCoupon_amount());
                        startActivity(intent);
                    }
                });
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                // Returning false means the grid itself never scrolls vertically.
                return false;
            }
        };
        rv_goods.setLayoutManager(layoutManager);
        rv_goods.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
