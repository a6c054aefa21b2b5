/*
 * Shows a keyword search as a paged, two-column product grid, using the keyword passed in the
 * launching Intent under "title", which also becomes the header text. onCreate requests page 1,
 * and the pull listener either advances myCur before a load-more or resets it to 1 before a
 * refresh, then calls initData again. initData POSTs the page number and keyword, parses the JSON
 * reply with Gson and, depending on the type key and whether the adapter exists yet, builds the
 * adapter, appends the page or replaces all rows. Tapping a row opens DetailGoodsActivity unless
 * its coupon amount is missing.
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
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.SearchBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tuijian)
public class CassifySearchActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.rv_goods)
    RecyclerView rv_goods;
    private String url;
    private String title;
    /**
     * The 1-based page number sent as "cur"; load-more raises it before the request, refresh sets
     * it back to 1, and a failed load-more lowers it again.
     */
    private int myCur=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // If the extra is absent or empty, initData only shows the keyword prompt and sends no
        // request.
        title=getIntent().getStringExtra("title");
        tvTitle.setText(title);
        img_back.setOnClickListener(this);
        initData(DataEnum.BEGIN.getKey(),title);
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent, and onError undoes this for
                // LOAD, so the next pull asks for the same page again; both indicators are closed
                // at once rather than when the reply arrives.
                myCur=myCur+1;
                initData(DataEnum.LOAD.getKey(),title);
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1, and the REFRESH key makes the success path replace
                // the adapter's rows with setNewData instead of appending.
                myCur=1;
                if (!EmptyUtils.isEmpty(goodsList)) {
                    goodsList = new ArrayList<>();
                }
                initData(DataEnum.REFRESH.getKey(),title);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Holds the page most recently returned by the server, not the accumulated list; on the first
     * build it is the list given to the adapter.
     */
    List<SearchBean.DataBean> goodsList=new ArrayList<>();
    /**
     * type is one of the DataEnum keys BEGIN, LOAD or REFRESH and only decides how a successful
     * page is applied; an empty title returns before the dialog appears.
     */
    public void initData( int type,String title) {
        if(EmptyUtils.isEmpty(title)){
            showToast("请输入关键字");
            return;
        }
        Log.i("lyp cur", myCur + "");

        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.5//tbk/search");
        params.addParameter("cur",myCur);
        params.addParameter("goods_name",title);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                Gson gson=new Gson();
                // The reply is checked in this order: unparsable or null, result -1 (the server's
                // msg is shown), missing data, empty list; each case shows a toast and returns, so
                // the rows already shown stay unchanged.
                SearchBean searchBean = gson.fromJson(result, SearchBean.class);
                if(EmptyUtils.isEmpty(searchBean)){
                    showToast();
                    return;
                }
                if(searchBean.getResult()==-1){
                    showToast(searchBean.getMsg());
                    return;
                }
                SearchBean.Data data = searchBean.getData();
                if(EmptyUtils.isEmpty(data)){
                    showToast();
                    return;
                }
                goodsList = data.getMap_data();
                if(EmptyUtils.isEmpty(goodsList)){
                    // An empty first page hides the grid with a "no goods" message; an empty later
                    // page only says there is no more data.
                    if(myCur==1){
                        showToast("尚无商品");
                        rv_goods.setVisibility(View.INVISIBLE);
                    }else {
                        showToast("没有更多数据");
                    }
                    return;
                }
                rv_goods.setVisibility(View.VISIBLE);
                // 首次加载失败时适配器尚未创建
                if(type== DataEnum.BEGIN.getKey() || adapter == null){
                    // This also covers a LOAD or REFRESH that succeeds after a failed first load,
                    // so the grid is built rather than calling methods on a null adapter.
                    setArticleList(goodsList);
                }else  if(type== DataEnum.LOAD.getKey()){
                    if(EmptyUtils.isNotEmpty(goodsList)){
                        adapter.addData(goodsList);
                        adapter.loadMoreComplete();
                    }else {
                        adapter.loadMoreEnd();
                    }
                }else {
                    // Refresh sets the page back to 1 and swaps in the whole new data set.
                    myCur=1;
                    adapter.setNewData(goodsList);
                    refresh.finishRefresh();
                }


            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // Only load-more rolls the page back: for example, a pull raises myCur from 2 to
                // 3; if that request fails it returns to 2, and the next pull asks for page 3
                // again.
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
    BaseQuickAdapter<SearchBean.DataBean, BaseViewHolder> adapter = null;
    /**
     * Each call creates a fresh adapter over the given list and installs it with a new grid layout
     * manager, so it is only reached on the first successful page or while no adapter exists.
     */
    private void setArticleList(List<SearchBean.DataBean> articleList) {
        adapter = new BaseQuickAdapter<SearchBean.DataBean, BaseViewHolder>(R.layout.home_good_item, articleList) {
            @Override
            protected void convert(BaseViewHolder helper,  final SearchBean.DataBean item) {
                // 布局中的控件赋值
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_price, "￥"+item.getYh_price());
                helper.setText(R.id.tv_old_price, "￥" + item.getZk_final_price());
                TextView tv_old_price = helper.getView(R.id.tv_old_price);
                Paint paint = tv_old_price.getPaint(); //原价加删除线
                // OR-ing the strike-through flag keeps the paint's other flags; it is set on every
                // bind because item views are recycled.
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                helper.setText(R.id.tv_quan, item.getCoupon_amount()+"元券");
                helper.setText(R.id.tv_yongjin, "预估计收益￥" + item.getCommission());
                ImageView iv_good = helper.getView(R.id.iv_good);
                Picasso.with(mContext).load(item.getPict_url()).into(iv_good);


                // 视图的点击监听及传值（当前页面跳转到商品详情）
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A coupon amount that is null, or that is the literal text "null", is
                        // treated as an expired coupon, and the detail page is not opened.
                        if(item.getCoupon_amount() == null || "null".equals(item.getCoupon_amount())){
                            Toast.makeText(CassifySearchActivity.this, "优惠券过期", Toast.LENGTH_LONG).show();
                            return ;
                        }
                        Intent intent = new Intent(CassifySearchActivity.this,DetailGoodsActivity.class);
                        intent.putExtra("item_id",  item.getItem_id());
                        intent.putExtra("item_title", item.getTitle());
                        intent.putExtra("coupon_share_url", item.getCoupon_share_url());
                        intent.putExtra("coupon_amount", item.getCoupon_amount());
                        startActivity(intent);
                    }
                });
            }
        };
        // Two cells per row, and the RecyclerView's own vertical scrolling is switched off.
        rv_goods.setLayoutManager(new GridLayoutManager(this, 2)
        {
            @Override
            public boolean canScrollVertically() { return false; }
        });
        rv_goods.setAdapter(adapter);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }
}
