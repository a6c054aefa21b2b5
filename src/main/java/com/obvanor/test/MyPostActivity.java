/*
 * Lists the signed-in user's own posts with pull-to-refresh and load-more paging. onCreate checks
 * the cached user id and requests page 1. initData posts the page request, and its callback uses
 * the key it was given to build, extend or replace the adapter's data. setData creates the adapter
 * once and hooks load-more back into initData. myCur is shared between that listener and the
 * callbacks to track the last page appended.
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
public class MyPostActivity extends BaseActivity {

    String user_id;
    /**
     * Null until the first successful reply reaches setData; the refresh branch builds it if that
     * first load failed.
     */
    private BaseQuickAdapter<MyPostBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;
    /**
     * Highest page appended; load-more requests myCur + 1 and only a non-empty reply advances it,
     * e.g. myCur 2 requests page 3, and an empty page 3 leaves myCur at 2.
     */
    private int myCur = 1;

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
        // Without a cached user id the screen closes before any request is sent or the refresh
        // listener is set.
        if (EmptyUtils.isEmpty(user_id)) {
            showToast("登陆过期，请重新登陆");
            finish();
            return;
        }
        initData(DataEnum.BEGIN.getKey(), 1);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData(DataEnum.REFRESH.getKey(), 1);
            }
        });
    }

    @Event({R.id.img_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * key selects how the reply changes the list, and page is sent as the cur body parameter.
     */
    private void initData(int key, int page) {
        RequestParams params = new RequestParams("http://203.0.113.1//post/userPage");
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("cur", String.valueOf(page));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyPostBean myPostBean = new Gson().fromJson(result, MyPostBean.class);
                // A result of -1 only shows the server message; neither the refresh spinner nor
                // the load-more footer is reset.
                if (myPostBean.getResult() == -1) {
                    showToast(myPostBean.getMsg());
                    return;
                } else {
                    if (key == DataEnum.BEGIN.getKey()) {
                        setData(myPostBean);
                    } else if (key == DataEnum.LOAD.getKey()) {

                        // A non-empty page is appended and the footer is reset for the next
                        // request; an empty one ends load-more and keeps myCur as it was.
                        if (EmptyUtils.isNotEmpty(myPostBean.getData().getPage().getResult())) {
                            myCur++;
                            adapter.addData(myPostBean.getData().getPage().getResult());
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // Refresh restarts paging at 1, so the next load-more asks for page 2
                        // again.
                        myCur = 1;
                        if (adapter == null) setData(myPostBean); else
                        adapter.setNewData(myPostBean.getData().getPage().getResult());
                        refresh.finishRefresh();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToast();
                // A failed page load switches the footer to its failed state; a failed first load
                // or refresh only stops the spinner.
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

    private void setData(MyPostBean myPostBean) {
        adapter = new BaseQuickAdapter<MyPostBean.DataBean.PageBean.ResultBean, BaseViewHolder>(
                R.layout._recycler_my_post, myPostBean.getData().getPage().getResult()
        ) {
            @Override
            protected void convert(BaseViewHolder helper, MyPostBean.DataBean.PageBean.ResultBean item) {
                // post_count fills the read label and count the comment label on one line, e.g. 12
                // and 3 give the read label with 12, a bullet, then the comment label with 3.
                int post_count = item.getPost_count();
                int count = item.getCount();
                helper.setText(R.id.tv_title, item.getPost_title())
                        .setText(R.id.tv_content, item.getPost_content())
                        .setText(R.id.tv_read, "阅读 " + post_count + " • " + "评论 " + count)
                        .setText(R.id.tv_time, item.getPost_time());
            }
        };
        // Each load-more trigger asks for the page after myCur; myCur itself changes only in the
        // LOAD branch of the reply.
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
