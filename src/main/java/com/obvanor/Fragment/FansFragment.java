/*
 * Shows a paged list of fans for the stored user token, using a BaseQuickAdapter with load-more.
 * onViewCreated requests page 1; the first response reaches setList, which builds the adapter and
 * registers a load-more listener that asks initData for page myCur+1. myCur only advances when a
 * load-more page comes back non-empty, so after an error the same page is asked for again. Rows
 * with a non-zero fan count open FansPageActivity for that user.
 */
package com.obvanor.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.fans.FansPageActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.FansPageBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.EmptyUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_fans)
@SuppressLint("ValidFragment")
public class FansFragment extends BaseFragment {

    @ViewInject(R.id.recycler_fans)
    private RecyclerView recycler_fans;
    /**
     * Null until the first BEGIN response reaches setList; load-more requests come only from this
     * adapter's listener, so the LOAD paths run after it exists.
     */
    private BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;
    /**
     * Last page loaded; after page 1 and one non-empty load-more it is 2, and the next request
     * asks for cur=3.
     */
    private int myCur = 1;
    private String url;

    public FansFragment(String url) {
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(DataEnum.BEGIN.getKey(), 1);
    }

    /**
     * Sends cur unchanged with the token from CacheUtils; type picks how the result is applied. No
     * loading dialog is shown here.
     */
    public void initData(final int type, final int cur) {
        RequestParams params = new RequestParams("http://203.0.113.1//user/fansSuborPage");
        params.addParameter("cur", cur);
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null parse result or result code -1 ends with a toast and changes nothing.
                FansPageBean bean = new Gson().fromJson(result, FansPageBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // BEGIN builds the adapter from the page; LOAD appends or ends paging; any other
                // type is parsed and then ignored.
                if (type == DataEnum.BEGIN.getKey()) {
                    setList(bean.getData().getPage().getResult());
                } else if (type == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                        myCur++;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else {
                        // loadMoreEnd marks the end of the data so the adapter stops asking for
                        // pages.
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
                // Only load-more failures reset the footer; myCur is unchanged, so a retry
                // requests the same page.
                if (type == DataEnum.LOAD.getKey()) {
                    adapter.loadMoreFail();
                }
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
     * Builds a new adapter over the given list, attaches the load-more listener and sets it on the
     * RecyclerView; the list is used as the adapter's data.
     */
    private void setList(List<FansPageBean.DataBean.PageBean.ResultBean> list) {
        adapter = new BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout.recycler_fans, list) {
            @Override
            protected void convert(BaseViewHolder helper, final FansPageBean.DataBean.PageBean.ResultBean item) {
                // The icon path from the item is appended to the server base URL and shown in a
                // circle.
                x.image().bind(((ImageView) helper.getView(R.id.img_icon)), "http://203.0.113.1/" + item.getUser_icon(), getCircleOption());
                helper.setText(R.id.tv_name, item.getUser_name());
                helper.setText(R.id.tv_tel, item.getUser_tel());
                helper.setText(R.id.tv_time, item.getUser_time());
                // Grade "1" maps to icon_level_2, "0" to icon_level_1, and any other value, null
                // included, to icon_level_0.
                if ("1".equals(item.getUser_grade())) {
                    helper.setImageDrawable(R.id.img_level, ContextCompat.getDrawable(getActivity(), R.mipmap.icon_level_2));
                } else if ("0".equals(item.getUser_grade())) {
                    helper.setImageDrawable(R.id.img_level, ContextCompat.getDrawable(getActivity(), R.mipmap.icon_level_1));
                } else {
                    helper.setImageDrawable(R.id.img_level, ContextCompat.getDrawable(getActivity(), R.mipmap.icon_level_0));
                }
                // A null or zero fan count hides the count and clears the click listener, so a
                // recycled row cannot keep a listener from an earlier item.
                if (EmptyUtils.isEmpty(item.getFansCount()) || item.getFansCount() == 0) {
                    helper.setGone(R.id.tv_count, false);
                    helper.itemView.setOnClickListener(null);
                } else {
                    helper.setGone(R.id.tv_count, true);
                    // A count of 5 shows the number 5 between the fixed prefix and suffix.
                    helper.setText(R.id.tv_count, new StringBuffer().append("推荐 ").append(item.getFansCount()).append(" 人").toString());
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_name", item.getUser_name());
                            bundle.putString("user_id", String.valueOf(item.getUser_id()));
                            startActivity(FansPageActivity.class, bundle);
                        }
                    });
                }
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        });
        recycler_fans.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_fans.setAdapter(adapter);

        // The empty view is set only when the first page had no entries.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView());
        }
    }
}
