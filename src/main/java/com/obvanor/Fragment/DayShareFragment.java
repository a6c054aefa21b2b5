/*
 * Shows a paged vertical list of forum share entries fetched from the server, and lets the user
 * share the images of a tapped entry to a social platform. onViewCreated binds the adapter to the
 * lists field and loads the first page; pull-to-refresh and load-more set myCur and call getData
 * with a DataEnum key that decides how the response merges into lists. Tapping an item runs
 * getShareImage, which stores the returned image URLs in images and posts message 1 to handler.
 * The handler opens a RewritePopwindow whose buttons call share, so images is always filled before
 * share reads it on that path.
 */
package com.obvanor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Adapter.DayshareAdapter;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.DayShareImagesBean;
import com.obvanor.Bean.DayShareNewBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.RewritePopwindow;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.SpConstants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.xu.my_library.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_dayshare)
public class DayShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page number sent as "cur"; starts at 1, reset to 1 on refresh and raised by one before each
     * load-more request.
     */
    private int myCur = 1;
    /**
     * Screen width in pixels, handed to the adapter.
     */
    private int width;
    /**
     * Backing list shared with dayshareAdapter; it is changed in place and then notified, so the
     * adapter keeps seeing the same instance.
     */
    private List<DayShareNewBean.Data.Result> lists = new ArrayList<>();
    private static final int REQUEST_CAMERA_CODE = 0;
    private DayshareAdapter dayshareAdapter;
    private ShareManager shareManager;
    @ViewInject(R.id.rv_goods)
    RecyclerView rv_goods;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Image URLs from the last successful share request; share passes them to ShareManager.
     */
    private List<String> images;
    private boolean isShareImg;
    /**
     * Popup opened by handler and dismissed by itemsOnClick.
     */
    private RewritePopwindow mPopwindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // rv_goods and refresh are set only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        rv_goods.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The vertical LinearLayoutManager set here is the one the list ends up with, replacing
        // the grid manager set just above.
        rv_goods.setLayoutManager(linearLayoutManager);
        // Clearing the list and resetting the page keeps a recreated view from appending page 1 to
        // entries left over from an earlier view of this fragment.
        lists.clear();
        myCur = 1;
        dayshareAdapter = new DayshareAdapter(getActivity(), lists, width);
        rv_goods.setAdapter(dayshareAdapter);
        dayshareAdapter.setLister(new DayshareAdapter.OnItemClickLister() {
            @Override
            public void onclick(int position) {
                // The position indexes into lists, the same list the adapter draws, so the tapped
                // row's forum id drives the share request.
                String forum_id = lists.get(position).getForum_id();
                getShareImage(forum_id);
            }
        });
        getData(DataEnum.BEGIN.getKey());

        //上拉加载  下拉刷新
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page advances before the request is sent; after page 1, a load-more asks for
                // cur=2.
                myCur = myCur + 1;
                getData(DataEnum.LOAD.getKey());
                // Both indicators close right away rather than after the response arrives.
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur = 1;
                // Clearing first leaves the list blank while page 1 reloads; getData's refresh
                // branch then appends into the empty list.
                if (!EmptyUtils.isEmpty(lists)) {
                    lists.clear();
                    dayshareAdapter.notifyDataSetChanged();
                }
                getData(DataEnum.REFRESH.getKey());
                refreshlayout.finishRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts page myCur and merges the parsed result into lists by type: BEGIN appends, LOAD
     * appends only a non-empty page, and any other key resets myCur to 1 and appends. A loading
     * dialog shows until the response; dismiss is called in the outcome callback and again in
     * onFinished.
     */
    private void getData(int type) {
        RequestParams params = new RequestParams("http://203.0.113.1//forum/forumPage");
        params.addParameter("cur", myCur);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                DayShareNewBean newBean = new Gson().fromJson(result, DayShareNewBean.class);
                // A null parse result, result code -1 (shown with the server message) or missing
                // data ends with a toast and leaves lists unchanged.
                if (EmptyUtils.isEmpty(newBean)) {
                    showToast();
                    return;
                }
                if (newBean.getResult() == -1) {
                    showToast(newBean.getMsg());
                    return;
                }

                DayShareNewBean.Data data = newBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                List<DayShareNewBean.Data.Result> resultList = data.getResult();
                if (type == DataEnum.BEGIN.getKey()) {
                    lists.addAll(resultList);
                    dayshareAdapter.notifyDataSetChanged();
                } else if (type == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(resultList)) {
                        lists.addAll(resultList);
                        dayshareAdapter.notifyDataSetChanged();
                    } else {
                        // An empty load-more page adds nothing and myCur keeps its raised value.
                        refresh.finishRefresh();
                    }
                } else {
                    myCur = 1;
                    lists.addAll(resultList);
                    dayshareAdapter.notifyDataSetChanged();
                    refresh.finishRefresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Builds a new ShareManager and gives it the images from the last getShareImage response with
     * a size flag, text and platform key; itemsOnClick passes 0 for friend targets and 1 for QQ
     * zone and WeChat moments.
     */
    private void share(int size, String text, String platform) {
        isShareImg = true;

        shareManager = new ShareManager(getContext());
        shareManager.setShareImage(size, images, text, platform);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CAMERA_CODE that carry an Intent are used; a non-empty
        // "select_result" list is shared to "qq" with size 0 and empty text.
        if (requestCode == REQUEST_CAMERA_CODE && data != null) {
            fileList = data.getStringArrayListExtra("select_result");
            if (fileList != null && fileList.size() > 0) {
                shareManager = new ShareManager(getContext());
                shareManager.setShareImage(0, fileList, "", "qq");
            }
        }
    }

    /**
     * Posts the forum id with the stored user token; on success it stores the image list and
     * signals handler instead of opening the popup from inside the callback.
     */
    private void getShareImage(String forum_id) {
        RequestParams params = new RequestParams("http://203.0.113.1//tbk/share?");
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        params.addParameter("forum_id", forum_id);
        params.addParameter("user_token", SpConstants.getToken(getContext()));
        Log.i("LYP itemIds", forum_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                DayShareImagesBean dayShareImagesBean = new Gson().fromJson(result, DayShareImagesBean.class);
                if (EmptyUtils.isEmpty(dayShareImagesBean)) {
                    showToast();
                    return;
                }
                // Result -1 shows the server message, 0 opens LoginPasswordActivity, and any other
                // code goes on to read the images.
                if (dayShareImagesBean.getResult() == -1) {
                    showToast(dayShareImagesBean.getMsg());
                    return;
                }
                if (dayShareImagesBean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(getContext(), LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }
                images = dayShareImagesBean.getData();
                if (EmptyUtils.isEmpty(images)) {
                    showToast();
                    return;
                }
                // what=1 is the only value handler acts on.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * On message 1, opens the share popup at the bottom centre of the fragment's root view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A response that arrives after the fragment lost its activity or view is
                    // dropped, since the popup needs both.
                    if (getActivity() == null || getView() == null) {
                        break;
                    }
                    mPopwindow = new RewritePopwindow(getActivity(), itemsOnClick);
                    mPopwindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }
    };
    /**
     * Closes the popup, sets the window alpha back to 1 (fully opaque), then maps the tapped
     * button id to a share call; other ids only close the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(getActivity(), 1f);
            switch (v.getId()) {
                case R.id.qqhaoyou://qq好友
                    share(0, "QQ好友分享的说明", "qq");
                    break;
                case R.id.qqkongjian:

                    share(1, "QQ空间分享的说明", "qq_zone");
                    break;
                case R.id.weixinghaoyou:
                    share(0, "", "wchat");
                    break;
                case R.id.pengyouquan:
                    share(1, "微信分享朋友圈的说明", "wchat");
                    break;
            }
        }
    };
}
