/*
 * Shows the signed-in user's fans as a paged vertical list fetched from a POST endpoint. onResume
 * and pull-to-refresh reset the page counter myCur to 1, and load-more increments it; each path
 * then calls initData with a DataEnum key. That key decides whether a response rebuilds the
 * adapter through setList or appends to the existing one. The stored token goes with every
 * request: a result of 0 opens the password login screen and -1 shows the server's message. Each
 * request shows a loading dialog, which onFinished dismisses on both success and error.
 */
package com.obvanor.Activity.fans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.FansPageBean;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fans_page)
public class FansPageActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_top)
    private TextView tv_top;
    @ViewInject(R.id.recycler_fans)
    private RecyclerView recycler_fans;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;//刷新布局
    /**
     * 1-based page number sent as cur. Page 1 also decides whether an empty response means no fans
     * at all or just no more pages.
     */
    private int myCur = 1;
    /**
     * Created only by setList on a BEGIN or REFRESH response that has rows. LOAD responses append
     * to whatever adapter exists at that time.
     */
    private BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean,
            BaseViewHolder> adapter = null;//粉丝适配器
    /**
     * Replaced by each response's result list rather than accumulated. It serves the emptiness
     * check, while the adapter holds the rows on screen.
     */
    private List<FansPageBean.DataBean.PageBean.ResultBean> dataList = new ArrayList<>();//粉丝的集合

    private String user_token = null;//用户登录token

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        img_back.setOnClickListener(this);
        // Read once here, so every request for the life of this screen sends this token.
        user_token = SpConstants.getToken(this);
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The page is advanced before the request so that initData sends the next cur; for
                // example, after page 1 the load-more asks for cur=2.
                myCur++;
                initData(DataEnum.LOAD.getKey());
                // Both indicators close as soon as the request is queued, not when the response
                // arrives. The loading dialog covers the wait instead.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the response rebuild the list through setList instead
                // of appending to it.
                myCur = 1;
                if (!EmptyUtils.isEmpty(dataList)) {
                    dataList = new ArrayList<>();
                }
                initData(DataEnum.REFRESH.getKey());
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen restarts from page 1 and builds a new adapter, so rows
        // loaded by paging are replaced.
        myCur = 1;
        initData(DataEnum.BEGIN.getKey());
    }

    @Override
    public void onClick(View v) {
        if (fastClick())
            if (v.getId() == R.id.img_back) {
                finish();
            }
    }

    /**
     * type is a DataEnum key: BEGIN and REFRESH replace the adapter, and LOAD appends to it. The
     * page sent is whatever myCur holds at the moment of the call.
     */
    public void initData(final int type) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1//user/fansPage");
        params.addParameter("cur", myCur);
        params.addParameter("user_token", user_token);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The whole body is parsed at once. A null bean gets the base class's default
                // toast.
                FansPageBean bean = new Gson().fromJson(result, FansPageBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                // Result codes are checked in order: -1 carries a message to show and 0 means the
                // token expired. Any other value is treated as success, and the data chain is
                // read.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                if (bean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    //登录过期-跳转至登录界面
                    Intent intent = new Intent(FansPageActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }

                dataList = bean.getData().getPage().getResult();
                // An empty page is reported according to position. On page 1 the list is hidden as
                // having no fans; on a later page only "no more data" is shown and the existing
                // rows stay.
                if (EmptyUtils.isEmpty(dataList)) {
                    if (myCur == 1) {
                        showToast("尚无粉丝");
                        recycler_fans.setVisibility(View.INVISIBLE);
                    } else {
                        showToast("没有更多数据");
                    }
                    return;
                }

                recycler_fans.setVisibility(View.VISIBLE);
                // BEGIN and REFRESH build a new adapter from this page's rows. LOAD adds them to
                // the current adapter and marks loading as complete.
                if (type == DataEnum.BEGIN.getKey() || type == DataEnum.REFRESH.getKey()) {
                    setList(bean.getData().getPage().getResult());
                } else if (type == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                        //添加新数据
                        adapter.addData(bean.getData().getPage().getResult());
                        //加载完成
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and callback errors get the default toast, and the dialog is still
                // dismissed in onFinished.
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

    /**
     * Builds a new adapter on every call and attaches it with a vertical LinearLayoutManager, so
     * previously shown rows are discarded.
     */
    private void setList(List<FansPageBean.DataBean.PageBean.ResultBean> resultBeans) {
        adapter = new BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean,
                BaseViewHolder>(R.layout.recycler_fans, resultBeans) {
            protected void convert(BaseViewHolder helper, FansPageBean.DataBean.PageBean.ResultBean item) {

                // Icon paths come back relative and are joined to the server base after a slash.
                Log.i("fans iv_head", "http://203.0.113.1/" + item.getUser_icon());
                ImageView iv_head = helper.getView(R.id.iv_head);

                x.image().bind(iv_head, "http://203.0.113.1/" + item.getUser_icon(), getCircleOption());

                helper.setText(R.id.tv_name, item.getUser_name());

                helper.setText(R.id.tv_tel, item.getUser_tel());

                helper.setText(R.id.tv_time, item.getUser_time());

                // The count view is hidden on every row of this list.
                helper.setGone(R.id.tv_count, false);

                // The grade string selects a badge: "2" and "1" get their own icons, and any other
                // value falls back to level 0. equals is called on user_grade, so it must not be
                // null.
                String user_grade = item.getUser_grade();
                ImageView levelImg = helper.getView(R.id.img_level);
                if (user_grade.equals("2")) {
                    levelImg.setImageResource(R.mipmap.icon_level_2);
                } else if (user_grade.equals("1")) {
                    levelImg.setImageResource(R.mipmap.icon_level_1);
                } else {
                    levelImg.setImageResource(R.mipmap.icon_level_0);
                }
            }
        };
        recycler_fans.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_fans.setAdapter(adapter);
    }


}
