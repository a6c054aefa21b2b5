/*
 * Shows the user's withdrawal records as a paged list fetched with the stored token. Each request
 * asks for one page, chosen by the 1-based counter myCur. Opening or returning to the screen
 * resets to page 1 and builds a fresh adapter. Pull-to-refresh also resets to page 1 and replaces
 * the adapter's data, while load-more advances myCur and appends the next page. Each row shows the
 * account, amount and request time, plus a status text and colour chosen from cash_delete.
 */
package com.obvanor.Activity.gold;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.GoldCashPageBean;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：提现记录界面
 */
@ContentView(R.layout.activity_gold_cash_page)
public class CashPageActivity extends BaseActivity {


    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.rv_goods)
    RecyclerView recycler;

    /**
     * Page number sent as cur; 1 is the first page and the value every reset returns to.
     */
    private int myCur = 1;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    /**
     * Created by setList on a first-page load and reused by refresh and load-more, which change
     * its data instead of replacing it.
     */
    BaseQuickAdapter<GoldCashPageBean.DataBean.PageBean.ResultBean, BaseViewHolder>
            adapter = null;

    /**
     * Holds only the most recently received page, not the accumulated list; each response
     * overwrites it.
     */
    List<GoldCashPageBean.DataBean.PageBean.ResultBean> dataList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances the page before the request so that cur asks for the next one, e.g.
                // from 2 to 3 after two pages are shown.
                myCur++;
                initData(DataEnum.LOAD.getKey());
                // The load and refresh indicators are closed straight away, not in the response
                // callback.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets to the first page and clears dataList before reloading.
                myCur = 1;
                if (!EmptyUtils.isEmpty(dataList)) {
                    dataList = new ArrayList<>();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to this screen, including arrival after a withdrawal
        // is submitted, reloads page 1 and rebuilds the adapter through the BEGIN branch.
        myCur = 1;
        initData(DataEnum.BEGIN.getKey());
    }

    @Event(value = {R.id.img_back})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    }

    /**
     * type is a DataEnum key that decides how the page is merged: BEGIN builds a new adapter, LOAD
     * appends, and any other key, such as REFRESH, replaces the adapter's data. Result codes match
     * the other screens: -1 shows the message and 0 opens the login screen.
     */
    public void initData(final int type) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams request = new RequestParams("http://203.0.113.1//cash/cashPage");
        request.addParameter("cur", myCur);
        request.addParameter("user_token", SpConstants.getToken(this));
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                GoldCashPageBean goldCashPageBean = new Gson().fromJson(result, GoldCashPageBean.class);
                if (EmptyUtils.isEmpty(goldCashPageBean)) {
                    showToast();
                    return;
                }
                if (goldCashPageBean.getResult() == -1) {
                    showToast(goldCashPageBean.getMsg());
                    return;
                }
                if (goldCashPageBean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    startActivity(new Intent(CashPageActivity.this, LoginPasswordActivity.class));
                    return;
                }
                GoldCashPageBean.DataBean data = goldCashPageBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                dataList = data.getPage().getResult();
                if (EmptyUtils.isEmpty(dataList)) {
                    // An empty first page means there are no records. The list is hidden and an
                    // adapter over the empty result is installed so no old rows remain. An empty
                    // later page only reports that there is no more data.
                    if (myCur == 1) {
                        showToast("尚无提现记录");
                        recycler.setVisibility(View.INVISIBLE);
                        setList(dataList);
                    } else {
                        showToast("没有更多数据");
                    }
                    return;
                }
                recycler.setVisibility(View.VISIBLE);
                if (type == DataEnum.BEGIN.getKey()){
                    setList(dataList);
                } else if (type == DataEnum.LOAD.getKey()){
                    if (EmptyUtils.isNotEmpty(dataList)) {
                        // Appends the new page to the rows already in the adapter and tells it
                        // this load-more round has finished.
                        adapter.addData(dataList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }

                }else {
                    // A refresh always shows page 1, so the counter is set to 1 and the adapter's
                    // rows are replaced by this page.
                    myCur = 1;
                    adapter.setNewData(dataList);
                    refresh.finishRefresh();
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
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new adapter over list and attaches it with a vertical LinearLayoutManager,
     * replacing any previous adapter.
     */
    private void setList(final List<GoldCashPageBean.DataBean.PageBean.ResultBean> list) {

        adapter = new BaseQuickAdapter<GoldCashPageBean.DataBean.PageBean.ResultBean,
                BaseViewHolder>(R.layout.recycler_cash, list) {
            @Override
            protected void convert(BaseViewHolder helper, GoldCashPageBean.DataBean.PageBean.ResultBean item) {
                int cash_delete = item.getCash_delete();
                TextView tv_zhuangtai = helper.getView(R.id.tv_zhuangtai);
                // Status mapping: 0 is pending (black), 1 is success (green), and any other value,
                // e.g. 2, is shown as rejected in red.
                if (cash_delete == 0) {
                    tv_zhuangtai.setText("申请中");
                    tv_zhuangtai.setTextColor(getResources().getColor(R.color.black));

                } else if (1 == cash_delete) {
                    tv_zhuangtai.setText("提现成功");
                    tv_zhuangtai.setTextColor(getResources().getColor(R.color.color_52CD86));

                } else {
                    tv_zhuangtai.setText("驳回");
                    tv_zhuangtai.setTextColor(getResources().getColor(R.color.red));
                }

                helper.setText(R.id.tv_zhanghao, "提现账号：" + item.getCash_number());
                helper.setText(R.id.tv_fee, "￥ " + item.getCash_fee());
                helper.setText(R.id.tv_time, "申请时间：" + item.getCash_time());
            }
        };

        recycler.setLayoutManager(new LinearLayoutManager(getMyContext(), RecyclerView.VERTICAL, false));
        recycler.setAdapter(adapter);


    }
}
