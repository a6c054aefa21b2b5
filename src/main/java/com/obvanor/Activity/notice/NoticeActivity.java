/*
 * Shows a paged list of notices fetched from the server and opens a detail screen when one is
 * tapped. onCreate requests page 1 in BEGIN mode, and a successful response builds the adapter
 * through setList. When the adapter asks for more rows, initData runs again in LOAD mode and
 * appends the results to that same adapter. myCur holds the last page appended and moves forward
 * only after a non-empty LOAD response, so LOAD calls rely on setList having created the adapter
 * first.
 */
package com.obvanor.Activity.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.NoticePageBean;
import com.obvanor.Enum.DataEnum;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 官方公告
 */
@ContentView(R.layout.activity_notice)
public class NoticeActivity extends BaseActivity {
    /**
     * Bound by x.view().inject in onCreate and null before that call.
     */
    @ViewInject(R.id.recycler_notice)
    private RecyclerView recycler_notice;
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    //当前页数
    private int myCur = 1;
    //列表控制
    BaseQuickAdapter<NoticePageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Injection must run before initData so the RecyclerView field is bound when setList later
        // uses it.
        x.view().inject( this );
        initData( DataEnum.BEGIN.getKey(), 1 );
    }

    //----------------------点击控制区---------------------------
    @Event(value = {R.id.img_back})
    private void onClick( View view ) {
        if (!fastClick())
            return;
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            default:break;
        }
    }
    //----------------------请求数据区---------------------------

    /**
     * 请求官方公告列表数据
     * @param type 按照下拉还是加载，请求数据
     * @param cur 当前的默认的第几页
     */
    public void initData( final int type, int cur){
        //开启加载动画
        final LoadingDialog loadingDialog = showLoadingDialog();
        // The dialog is dismissed only in onFinished, which xUtils calls after success, error or
        // cancellation, so every outcome closes it.
        loadingDialog.show();
        //请求体
        RequestParams params = new RequestParams("http://203.0.113.10//notice/pageJson" );
        //添加参数
        params.addParameter("cur", cur);
        //post请求网络
        x.http().post( params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess( String result ) {
                //gson解析
                NoticePageBean bean = new Gson().fromJson( result, NoticePageBean.class );
                // Gson returns null for an empty body; that case shows only the default toast and,
                // unlike the error branch, does not move a load-more footer out of its loading
                // state.
                if (EmptyUtils.isEmpty(bean))
                    showToast();
                else {
                    // A result of -1 marks a server-side error; in LOAD mode the adapter's
                    // load-more footer is switched to its failed state.
                    if (bean.getResult() == -1) {
                        //提示错误
                       showToast( bean.getMsg() );
                        if (type == DataEnum.LOAD.getKey())
                            adapter.loadMoreFail();
                    } else {
                        // BEGIN builds a new adapter over the result; a null result list leaves
                        // any existing adapter untouched and only shows a toast.
                        if (type == DataEnum.BEGIN.getKey()) {
                            //判断数据是否为空
                            if (bean.getData().getPage().getResult() != null) {
                                setList( bean.getData().getPage().getResult() );
                            }else
                                showToast("暂时没有数据");
                            //加载数据
                        } else if (type == DataEnum.LOAD.getKey()){
                            //判断数据是否为空
                            if (EmptyUtils.isNotEmpty( bean.getData().getPage().getResult())){
                                // The page counter advances only when rows actually arrived, e.g.
                                // after the first load-more succeeds myCur goes from 1 to 2 and
                                // the next request asks for page 3.
                                myCur++;
                                adapter.addData( bean.getData().getPage().getResult() );
                                adapter.loadMoreComplete();
                            }else {
                                // An empty page tells the adapter there is no more data, which
                                // stops further load-more requests.
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                }
            }

            //请求失败
            @Override
            public void onError( Throwable ex, boolean isOnCallback ) {
                showToast();
                // The type check keeps a failed BEGIN request from touching an adapter that may
                // not exist yet.
                if (type == DataEnum.LOAD.getKey())
                    adapter.loadMoreFail();
            }

            //请求取消
            @Override
            public void onCancelled( CancelledException cex ) {

            }

            //请求结束
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        } );
    }

    //---------------------------设置数据列表区-------------------------

    /**
     * 设置官方公告
     */
    private void setList(final List<NoticePageBean.DataBean.PageBean.ResultBean> list){
        // Each call builds a fresh adapter over the given list, replacing any previous one
        // together with its load-more listener.
        adapter = new BaseQuickAdapter<NoticePageBean.DataBean.PageBean.ResultBean, BaseViewHolder>( R.layout.recycler_notice, list ) {
            @Override
            protected void convert( BaseViewHolder helper, final NoticePageBean.DataBean.PageBean.ResultBean item ) {
                helper.setText( R.id.tv_title, item.getNotice_title() );
                helper.setText( R.id.tv_time, item.getNotice_time() );
                //设置图片
                x.image().bind( (ImageView) helper.getView( R.id.img_icon ), "http://203.0.113.10/" + item.getNotice_src() );
                helper.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击跳转详情
                        Bundle bundle = new Bundle();
                        // The id is sent as a string because NoticeInfoActivity reads it with
                        // getStringExtra.
                        bundle.putString("notice_id",String.valueOf( item.getNotice_id() ));
                        startActivity( NoticeInfoActivity.class, bundle );
                    }
                } );
            }
        };
        //加载监听
        adapter.setOnLoadMoreListener( new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after the last one appended; myCur itself is only incremented
                // in onSuccess.
                initData( DataEnum.LOAD.getKey(), myCur + 1);
            }
        } );
        recycler_notice.setLayoutManager( new LinearLayoutManager( getMyContext(), LinearLayoutManager.VERTICAL, false ) );
        recycler_notice.setAdapter( adapter );
        // setList only receives a non-null list, but it can still be empty; in that case an empty
        // view with a message is shown.
        if (adapter.getData().size() == 0){
            adapter.setEmptyView( getEmptyView( "暂无官方公告" ) );
        }
    }
}
