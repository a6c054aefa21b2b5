/*
 * Shows a paged list of earnings records fetched from the server, optionally filtered by a month
 * chosen in a date picker. Every load goes through initData, which posts the current page number
 * myCur, the selected month and the cached user token. For a first load or a refresh the response
 * rebuilds the adapter through setList; for load-more it appends rows to the existing adapter.
 * onCreate, the pull-to-refresh listener and the month picker set or advance myCur and month
 * before calling initData, because the request reads both fields when it is sent.
 */
package com.obvanor.Activity.gold;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.GoldPageBean;
import com.obvanor.Bean.OrderBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gold_page)
public class GoldPageActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.img_month)
    private ImageView img_month;
    @ViewInject(R.id.img_question)
    private ImageView img_question;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.recycler_fans)
    private RecyclerView recycler;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    /**
     * Null until a month is picked, so early requests send no month value; after a pick it holds a
     * year-month string built from the "yyyy-MM" pattern.
     */
    private String month=null;
    /**
     * One-based page number sent as "cur". Load-more increments it before requesting, while
     * refresh and a month change set it back to 1.
     */
    private int myCur=1;
    private List<OrderBean.DataBean.ResultBean> dataList=new ArrayList<>();

    /**
     * Replaced by a new instance on every setList call; load-more appends to whichever instance is
     * current at that moment.
     */
    BaseQuickAdapter<GoldPageBean.DataBean.ResultBean, BaseViewHolder> adapter=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler, so it must run before any of
        // those fields is touched, including the refresh listener below.
        x.view().inject(this);

        initData(DataEnum.BEGIN.getKey());
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request goes out because initData reads the page
                // from myCur rather than taking it as an argument.
                myCur += 1;
                initData(DataEnum.LOAD.getKey());
                // The refresh layout's indicator is ended at once instead of when the response
                // arrives; the loading dialog covers the wait.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur = 1;
                if (!EmptyUtils.isEmpty(dataList)) {
                    dataList.clear();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });
        initData(DataEnum.BEGIN.getKey());
    }

    @Event({R.id.img_back,R.id.img_question,R.id.img_month})
    private void onClick(View view){
        // A click is acted on only when fastClick() returns true; otherwise it is ignored.
        if (fastClick()){
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_question:
                    showNotify("收益结算","这里的收益结算记录是确认收货的订单收益。","知道啦");
                    break;
                case R.id.img_month:
                    chooseTime();
                    break;
            }
        }
    }

    private void chooseTime() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The "yyyy-MM" pattern drops the day, which matches the picker showing only year
                // and month wheels.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                month=simpleDateFormat.format(date);
                tv_title.setText(month+" 收益");
                // Resets to page 1 and uses BEGIN so that onSuccess rebuilds the adapter with the
                // new month's rows instead of appending them.
                myCur = 1;
                initData(DataEnum.BEGIN.getKey());
            }
            })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        pvTime.show();
    }

    public void initData(int type) {
        //显示加载弹窗
        final LoadingDialog dialog = showLoadingDialog();
        // The dialog is dismissed in onFinished, which runs after success, error or cancellation
        // alike.
        dialog.show();
        RequestParams params =new RequestParams("http://203.0.113.1//gold/pageApp");
        params.addParameter("cur",myCur);
        params.addParameter("month",month);
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 将json字符串转换成实体类对象
                GoldPageBean bean=new Gson().fromJson(result,GoldPageBean.class);
                if(EmptyUtils.isEmpty(bean)){
                    showToast();
                    return;
                }

                // A result of -1 is treated as a server-side failure: its message is shown and the
                // current list is left untouched.
                if (bean.getResult()==-1){
                    showToast(bean.getMsg());
                    return;
                }
                // First load and refresh both replace the whole list. A count of 0 still goes
                // through setList, so an empty month clears the old rows before the toast appears.
                if (type == DataEnum.BEGIN.getKey() || type == DataEnum.REFRESH.getKey()) {
                    //從0行開始刷新
                    if(bean.getData().getCount()!=0){
                        setList(bean.getData().getResult());
                    }else {
                        setList(bean.getData().getResult());
                        showToast("没有更多数据");
                    }

                } else if (type == DataEnum.LOAD.getKey()) {
                    //加載更多數據
                    if (EmptyUtils.isNotEmpty(bean.getData().getResult())) {
                        //有数据，刷新数据
                        adapter.addData(bean.getData().getResult());
                        // A non-empty page marks loading as complete so more pages can be
                        // requested; an empty page calls loadMoreEnd to signal the end of the
                        // data.
                        adapter.loadMoreComplete();
                    } else {
                        //没数据显示加载到底部
                        adapter.loadMoreEnd();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });

    }

    private void setList(List<GoldPageBean.DataBean.ResultBean> list) {
        // A fresh adapter on every call discards any rows appended earlier, which is how refresh
        // and a month change replace the list contents.
        adapter=new BaseQuickAdapter<GoldPageBean.DataBean.ResultBean, BaseViewHolder>(R.layout.recycler_gold,list) {
            @Override
            protected void convert(BaseViewHolder holder, GoldPageBean.DataBean.ResultBean bean) {
                ImageView view=holder.getView(R.id.img_icon);
                // Loads the avatar asynchronously with the image options returned by
                // getCircleOption.
                x.image().bind(view,bean.getUser_icon(),getCircleOption());
                holder.setText(R.id.tv_name,bean.getUser_name());
                holder.setText(R.id.tv_fee,"￥ "+bean.getGold_fee());
                holder.setText(R.id.tv_time,bean.getGold_date());
            }
        };
        // The layout manager is reattached together with each new adapter.
        recycler.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL,false));
        recycler.setAdapter(adapter);
    }

}
