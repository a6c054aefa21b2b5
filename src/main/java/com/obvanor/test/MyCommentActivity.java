/*
 * Shows the signed-in user's own comments as a paged list with pull-to-refresh and load-more.
 * onCreate reads the cached user id and fetches page 1. initData posts a page request, and its
 * callback acts on the key it was given: BEGIN builds the adapter through setData, LOAD appends a
 * page and any other key replaces the list. myCur holds the last page appended and is shared by
 * the load-more listener and the callbacks.
 */
package com.obvanor.test;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._activity_my_post)
public class MyCommentActivity extends BaseActivity {

    /**
     * Highest page shown so far; load-more asks for myCur + 1 and only a non-empty reply advances
     * it, e.g. myCur 1 requests page 2 and becomes 2, while an empty page 2 leaves it at 1.
     */
    private int myCur = 1;
    String user_id;
    /**
     * Stays null until a successful reply reaches setData, so the refresh branch checks it before
     * use.
     */
    private BaseQuickAdapter<MyCommentBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        user_id = CacheUtils.getString("user_id");
        // Without a cached user id the screen closes before any request is sent or listener is
        // set.
        if (EmptyUtils.isEmpty(user_id)) {
            showToast("登陆过期，请重新登陆");
            finish();
            return;
        }
        initData(DataEnum.BEGIN.getKey(), 1);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData(DataEnum.REFRESH.getKey(),1);
            }
        });

    }

    @Event(R.id.img_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * key decides what the reply does to the list, and page is sent as the cur body parameter.
     */
    private void initData(int key, int page) {
        RequestParams params = new RequestParams("http://203.0.113.1//comment/userPage");
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("cur", String.valueOf(page));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyCommentBean myCommentBean = new Gson().fromJson(result, MyCommentBean.class);
                // A result of -1 only shows the server message; the list, the refresh spinner and
                // the load-more footer are left as they were.
                if (myCommentBean.getResult() == -1) {
                    showToast(myCommentBean.getMsg());
                    return;
                } else {
                    if (key == DataEnum.BEGIN.getKey()) {
                        setData(myCommentBean);
                    } else if (key == DataEnum.LOAD.getKey()) {

                        // An empty page marks the end with loadMoreEnd and leaves myCur unchanged;
                        // a non-empty one is appended and the footer is reset for the next
                        // request.
                        if (EmptyUtils.isNotEmpty(myCommentBean.getData().getPage().getResult())) {
                            myCur++;
                            adapter.addData(myCommentBean.getData().getPage().getResult());
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // Refresh restarts paging at 1; if the first load failed and no adapter
                        // exists yet, this builds it rather than replacing its data.
                        myCur = 1;
                        if (adapter == null) setData(myCommentBean); else
                        adapter.setNewData(myCommentBean.getData().getPage().getResult());
                        refresh.finishRefresh();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToast();
                // A failed page load puts the adapter's footer into its failed state; any other
                // failure just stops the refresh spinner.
                if (key == DataEnum.LOAD.getKey()) adapter.loadMoreFail();
                else refresh.finishRefresh();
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
     * Builds the adapter on the first page's results, binds each row's comment text and time,
     * wires load-more to request the next page, and attaches everything to a vertical list.
     */
    private void setData(MyCommentBean myCommentBean) {
        adapter = new BaseQuickAdapter<MyCommentBean.DataBean.PageBean.ResultBean, BaseViewHolder>(
                R.layout._recycler_my_comment, myCommentBean.getData().getPage().getResult()
        ) {
            @Override
            protected void convert(BaseViewHolder helper, MyCommentBean.DataBean.PageBean.ResultBean item) {
                helper.setText(R.id.tv_content, item.getComment_content())
                        .setText(R.id.tv_time, item.getComment_time());
            }
        };

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        }, recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getMyContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
