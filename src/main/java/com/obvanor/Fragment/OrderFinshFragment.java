/*
 * Shows the signed-in user's orders with pay_status "3", the code the row adapter labels 完成, as a
 * paged vertical list fetched by POST from the pay endpoint. onResume and pull-to-refresh reload
 * page 1 and rebuild the adapter in setList; swipe-up raises the page counter and appends rows to
 * the existing adapter. initData is the single request path and shares myCur, dataList and adapter
 * with the refresh listener, so the counter must be updated before each call. A result code of -1
 * shows the server message and 0 opens the password login screen.
 */
package com.obvanor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.OrderBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.SpConstants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderFinshFragment extends BaseFragment {
    private RecyclerView recycler_fans;
    /**
     * Page number sent as "cur"; 1 after onResume or refresh, plus one for each load-more.
     */
    private int myCur = 1;
    private String user_id = null;
    /**
     * Latest list returned by the server; after a page-1 load it is the very list the adapter
     * shows, which is why clearing it blanks the rows.
     */
    private List<OrderBean.DataBean.ResultBean> dataList = new ArrayList<>();
    private SmartRefreshLayout refresh;
    /**
     * Rebuilt by setList on each page-1 load; null until a non-empty response has arrived.
     */
    private BaseQuickAdapter<OrderBean.DataBean.ResultBean, BaseViewHolder> adapter = null;
    private String state;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh = view.findViewById(R.id.refresh);
        recycler_fans = view.findViewById(R.id.recycler_fans);

        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter moves first because initData builds the request from it; e.g. page 2
                // shown, the next swipe asks for cur=3.
                myCur = myCur + 1;
                initData(DataEnum.LOAD.getKey());
                // Indicators stop right after the asynchronous request is sent rather than when
                // its rows arrive.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur = 1;
                // Empties the displayed rows before page 1 is fetched again; skipped when no data
                // is held.
                if (!EmptyUtils.isEmpty(dataList)) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming always restarts at page 1 with the BEGIN key, so the list is rebuilt rather
        // than appended to.
        myCur = 1;
        initData(DataEnum.BEGIN.getKey());

    }

    public void initData(int key) {
        // The dialog stays up until onFinished, which xUtils calls after success, error or
        // cancellation.
        LoadingDialog loading = showLoadingDialog();
        loading.show();
        RequestParams params =new RequestParams("http://203.0.113.10//pay/appPay");
        params.addParameter("cur",myCur);
        params.addParameter("user_token", SpConstants.getToken(getContext()));
        // Filters the request to pay_status "3"; the other order tabs send "" or "13" here.
        params.addParameter("pay_status","3");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                OrderBean orderBean = new Gson().fromJson(result, OrderBean.class);
                if (EmptyUtils.isEmpty(orderBean)) {
                    showToast();
                    return;
                }
                if (orderBean.getResult()==-1){
                    showToast(orderBean.getMsg());
                    return;
                }
                // Result 0 means the session is no longer accepted: toast, open the password login
                // screen, and leave the list untouched.
                if (orderBean.getResult()==0){
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(getContext(), LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }
                dataList = orderBean.getData().getResult();
                if (EmptyUtils.isEmpty(dataList)) {


                    // Nothing on page 1 hides the list and reports no orders; nothing on a later
                    // page only reports that no more data exists.
                    if (myCur == 1) {
                        showToast("尚无订单");
                        recycler_fans.setVisibility(View.INVISIBLE);

                    } else {
                        showToast("没有更多数据");
                    }

                } else {
                    recycler_fans.setVisibility(View.VISIBLE);
                    // BEGIN, REFRESH or a missing adapter all build a new adapter; only LOAD with
                    // an adapter present appends.
                    if (key == DataEnum.BEGIN.getKey() || key == DataEnum.REFRESH.getKey() || adapter == null) {
                        setList(orderBean.getData().getResult());
                    } else if (key == DataEnum.LOAD.getKey()) {
                        if (EmptyUtils.isNotEmpty(orderBean.getData().getResult())) {
                            // Appends this page to the adapter's list and ends the load-more
                            // state.
                            adapter.addData(orderBean.getData().getResult());
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures show the generic toast only; the dialog closes in onFinished.
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                loading.dismiss();
            }
        });
    }

    /**
     * Creates the adapter over orderList and attaches it with a new vertical layout manager,
     * replacing the previous one.
     */
    private void setList(List<OrderBean.DataBean.ResultBean> orderList) {
        adapter = new BaseQuickAdapter<OrderBean.DataBean.ResultBean, BaseViewHolder>(R.layout.order_item, orderList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderBean.DataBean.ResultBean item) {

                helper.setText(R.id.tv_time, "创建时间：" + item.getPay_paid_time());
                String status = item.getPay_status();
                // Status text is set only for "3", "12" and "13"; other codes leave the view's
                // text as it was.
                TextView tv_zhuangtai = helper.getView(R.id.tv_zhuangtai);
                // Map the pay_status code to its label
                if (status.equals("3")) {
                    tv_zhuangtai.setText("完成");
                } else if (status.equals("12")) {
                    tv_zhuangtai.setText("进行中");
                } else if (status.equals("13")) {
                    tv_zhuangtai.setText("失效");
                }
                ImageView iv_icon = helper.getView(R.id.iv_icon);
                // The image URL is "https:" followed by the stored image value.
                x.image().bind(iv_icon, "https:"+item.getPay_item_img());
                helper.setText(R.id.good_name, item.getPay_item_title());
                helper.setText(R.id.tv_price, "￥"+item.getPay_price());
                helper.setText(R.id.tv_money, "赚佣" + item.getPay_commission() + "元");
                helper.setText(R.id.tv_bianhao, "订单编号：" + item.getPay_parent_id());
            }
        };

        recycler_fans.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_fans.setAdapter(adapter);
    }
}
