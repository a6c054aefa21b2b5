/*
 * Shows the user's saved goods with pull-to-refresh, load-more and a delete action on each row.
 * onResume resets to page 1 and runs initData in BEGIN mode, which builds the adapter through
 * setList. The refresh layout's listener then runs REFRESH (page 1, replacing the data) or LOAD
 * (next page, appending) on that adapter. Deleting a row posts to the server and, on success,
 * reloads page 1 in BEGIN mode, which rebuilds the adapter. myCur and goodsList are shared by all
 * these paths, and a result of 0 from either request sends the user to the login screen.
 */
package com.obvanor.Activity.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.LoginSibaiBean;
import com.obvanor.Bean.ShoucangBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.RoundAndRadiusBackgroundColorSpan;
import com.obvanor.Utils.SlideRecyclerView;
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

/**
 * 我的收藏
 */
@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These views are bound by x.view().inject in onCreate and are null before it.
     */
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.rv_goods)
    SlideRecyclerView rv_goods;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    //控制页数
    private int myCur = 1;
    //数据列表
    private List<ShoucangBean.DataBean> goodsList = new ArrayList<>();
    //适配器
    private BaseQuickAdapter<ShoucangBean.DataBean, BaseViewHolder> adapter = null;
    //控制一开始与之后
    private int type = DataEnum.BEGIN.getKey();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        x.view().inject( this );
        tv_title.setText("我的收藏");
        //监听
        img_back.setOnClickListener( this );
        //刷新控制
        refresh.setOnRefreshLoadmoreListener( new OnRefreshLoadmoreListener() {
            //上拉加载
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page advances before the request, so the first load-more asks for page 2.
                // Both animations are finished immediately rather than waiting for the response.
                myCur++;
                initData( DataEnum.LOAD.getKey() );
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }
            //下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts again from page 1; goodsList is replaced with a new empty list,
                // and the adapter's own data stays as it is until setNewData runs.
                myCur = 1;
                if (!EmptyUtils.isEmpty( goodsList ))
                    goodsList = new ArrayList<>();
                initData( DataEnum.REFRESH.getKey() );
                refreshlayout.finishRefresh();
            }
        } );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example from the detail or login screen, so the
        // list is rebuilt from page 1 each time.
        myCur = 1;
        initData( DataEnum.BEGIN.getKey() );//从新查询数据
    }

    //-------------------------网络请求区-----------------------------
    /**
     * 初始化数据
     */
    private void initData( final int type) {

        //开启加载动画
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        //请求地址
        RequestParams params = new RequestParams( "http://203.0.113.10//collect/list?" );
        //参数
        params.addParameter( "user_token", SpConstants.getToken( this ) );
        // myCur is read when the request is built, so callers must set it before calling initData.
        params.addParameter( "cur", myCur );
        //post方式请求
        x.http().post( params, new Callback.CommonCallback<String>() {
            //请求成功
            @Override
            public void onSuccess( String result ) {
                //gson解析
                ShoucangBean bean = new Gson().fromJson( result, ShoucangBean.class );
                // Gson returns null for an empty body, which shows only the default toast.
                if (EmptyUtils.isEmpty(bean))
                    showToast();
                else {
                    // Result codes used here: -1 is an error with a message, 0 is an expired
                    // login, and any other value is success.
                    if (bean.getResult() == -1) {
                        //提示错误
                        showToast( bean.getMsg() );
                    } else if (bean.getResult() == 0) {
                        showToast("登录过期，请重新登录");
                        //跳转登录界面
                        Intent intent = new Intent(CollectionActivity.this, LoginPasswordActivity.class);
                        startActivity(intent);
                    } else {
                        //返回数据
                        ShoucangBean.Data data = bean.getData();
                        // A missing data object becomes a null list and is treated like an empty
                        // page in the check below.
                        goodsList = data == null ? null : data.getResult();
                        //判断数据来源，并确定启用适配器还是控制加载
                        if (!EmptyUtils.isEmpty( goodsList ) && !EmptyUtils.isEmpty( data )) {
                            rv_goods.setVisibility( View.VISIBLE );
                            // BEGIN builds a new adapter, LOAD appends to the existing one, and
                            // any other type (REFRESH) replaces its contents.
                            if (type == DataEnum.BEGIN.getKey()) {
                                setList( goodsList );
                            } else if (type == DataEnum.LOAD.getKey()) {
                                if (EmptyUtils.isNotEmpty( goodsList )) {
                                    adapter.addData( goodsList );
                                    adapter.loadMoreComplete();
                                } else
                                    adapter.loadMoreEnd();
                            } else {
                                // After a refresh, paging continues from page 1 and the adapter
                                // shows only this first page.
                                myCur = 1;    //下拉刷新，数据展示重置
                                adapter.setNewData( goodsList );
                                refresh.finishRefresh();
                            }
                            //判断是否是最后一页，还是第一页
                        } else {
                            // myCur tells an empty collection apart from running past the last
                            // page; for example, an empty page 3 during load-more shows the
                            // no-more-data toast and leaves myCur at 3.
                            if (myCur == 1) {
                                showToast("尚无商品");
                                // INVISIBLE keeps the list's layout space; the next non-empty
                                // response makes it visible again.
                                rv_goods.setVisibility( View.INVISIBLE );
                            } else
                                showToast("没有更多数据");
                        }
                    }
                }
            }
            //请求失败
            @Override
            public void onError( Throwable ex, boolean isOnCallback ) {
                showToast();
            }

            //请求取消
            @Override
            public void onCancelled( CancelledException cex ) {

            }

            //关闭加载动画
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        } );
    }

    /**
     * 设置列表展示
     */
    private void setList( List<ShoucangBean.DataBean> list ) {
        //适配器
        adapter = new BaseQuickAdapter<ShoucangBean.DataBean, BaseViewHolder>( R.layout.recycler_colletion, list ) {
            @Override
            protected void convert( BaseViewHolder helper, final ShoucangBean.DataBean item ) {
                try {
                    //图片
                    item.setTag(0);
                    ImageOptions imageOptions;
                    imageOptions = new ImageOptions.Builder().setRadius(10).build();//设置圆角
                    x.image().bind((ImageView) helper.getView(R.id.iv_loge), item.getPict_url(), imageOptions);

                    //商品名称
                    TextView tvType = helper.getView(R.id.good_type);
                    String type = item.getUser_type();
                    // Three leading spaces reserve room for the badge; the span covers exactly
                    // those three characters (0 to 3), so the title text starts after the icon.
                    SpannableStringBuilder spannable = new SpannableStringBuilder("   " + item.getTitle());
                    Drawable mDrawable;
                    // A user type of "0" picks one badge icon; any other value, including null,
                    // picks the other.
                    if ("0".equals(type)) {
                        mDrawable = ContextCompat.getDrawable(CollectionActivity.this, R.mipmap.taobao);
                    } else {
                        mDrawable = ContextCompat.getDrawable(CollectionActivity.this, R.mipmap.tianmao);
                    }
                    RoundAndRadiusBackgroundColorSpan background = new RoundAndRadiusBackgroundColorSpan(mDrawable, Color.RED, 16);
                    spannable.setSpan(background, 0, ("   ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvType.setText(spannable);

                    //设置现价，样式
                    helper.setText(R.id.tv_price, "￥" + item.getYh_price());
                    helper.setText(R.id.tv_old_price, "￥" + item.getZk_final_price());

                    TextView tvOldPrice = helper.getView(R.id.tv_old_price);
                    TextPaint tp = tvOldPrice.getPaint();
                    // setFlags replaces the whole flag set with strike-through alone, clearing any
                    // flags the paint already had.
                    tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //设置删除线

                    //已售
                    helper.setText(R.id.tv_num, "已售：" + item.getVolume());

                    //优惠券
                    helper.setText(R.id.tv_quan, item.getCoupon_amount() + "元券");

                    //佣金
                    helper.setText(R.id.tv_yongjin, "预估计收益￥" + item.getCommission());

                    //设置不重复点击
                    TextView tv_delete = helper.getView(R.id.tv_delete);
                    // The tag is refreshed on every bind, so the listener, which is attached once
                    // per view, always reads the item the recycled row currently shows.
                    tv_delete.setTag(item);//行复用时删除当前绑定的条目
                    // The listener reads the item from the tag instead of capturing it; otherwise
                    // a reused row would delete the item it first displayed.
                    if (!tv_delete.hasOnClickListeners()) {
                        tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调用删除功能
                                ShoucangBean.DataBean item = (ShoucangBean.DataBean) v.getTag();
                                item.setTag(1);//表示数据已删
                                // The server deletes by item id; the row stays in the list until
                                // the success callback reloads page 1.
                                quxiaoShoucang(item.getItem_id());
                            }
                        });
                    }
                    //整个条目的监听
                    helper.itemView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CollectionActivity.this, DetailGoodsActivity.class);
                            // The detail screen receives the id, title, coupon link and coupon
                            // amount as separate extras.
                            intent.putExtra("item_id", item.getItem_id());
                            intent.putExtra("item_title", item.getTitle());
                            intent.putExtra("coupon_share_url", item.getCoupon_share_url());
                            intent.putExtra("coupon_amount", item.getCoupon_amount());
                            startActivity(intent);
                        }
                    } );
                }catch (Exception e){
                    throw e;
                }
            }
        };
        // The layout manager is set again each time setList rebuilds the adapter.
        rv_goods.setLayoutManager( new LinearLayoutManager( getMyContext(), LinearLayoutManager.VERTICAL, false ) );
        rv_goods.setAdapter( adapter );
    }
    //-------------------------点击事件监听区---------------------------
    @Override
    public void onClick( View v ) {
        if (v.getId() == R.id.img_back)
            finish();
    }

    /**
     * 取消收藏功能,删除某条收藏
     */
    private void quxiaoShoucang(String item_id){
        //开启加载动画
        final LoadingDialog loadingDialog = showLoadingDialog();
        // This dialog is dismissed in onSuccess and onError rather than in onFinished.
        loadingDialog.show();

        RequestParams params = new RequestParams("http://203.0.113.10//collect/deleteCollect");
        params.addParameter("user_token",SpConstants.getToken(this));
        params.addParameter("item_id",item_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                // The response is parsed as LoginSibaiBean, and only its result code and message
                // are read.
                LoginSibaiBean bean = new Gson().fromJson(result, LoginSibaiBean.class);
                if (bean.getResult() == -1) {
                    //提示错误
                  showToast( bean.getMsg() );
                } else if (bean.getResult() == 0) {
                    //跳转登录界面
                    Intent intent = new Intent(CollectionActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    showToast( "登录过期，请重新登录" );
                } else {
                    Toast.makeText(CollectionActivity.this,"删除成功",Toast.LENGTH_LONG).show();
                    // After a deletion, paging restarts at page 1 and a successful BEGIN response
                    // builds a new adapter, so rows from later pages disappear until they are
                    // loaded again; if nothing is left, the list is hidden.
                    myCur = 1;
                    initData(DataEnum.BEGIN.getKey());//从新拉取数据
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                showToast();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
