/*
 * Lets the user search goods by keyword, showing hot-term and history labels until a search runs
 * and then a two-column results grid. initData() with no arguments loads the hot terms. The
 * overload initData(type, key) posts the keyword and page number and, depending on type, builds
 * the adapter, appends a page or replaces the data. toSearch is the common entry point for the
 * search button, the Enter key and both label lists: it fills the text box, swaps the visible
 * panels, stores searchKey and resets myCur before requesting the first page. Each keyword that
 * returns goods is saved once to the local History table and added to the history labels.
 */
package com.obvanor.Activity.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.HotSearchBean;
import com.obvanor.Bean.SearchBean;
import com.obvanor.Bean.dao.BaseDao;
import com.obvanor.Bean.entity.History;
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
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_search)
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.ll_seacher)
    private LinearLayout ll_seacher;
    @ViewInject(R.id.label_history)
    private LabelsView label_history;
    @ViewInject(R.id.label_hot)
    private LabelsView label_hot;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.rv_goods)
    private RecyclerView rv_goods;
    @ViewInject(R.id.tv_search)
    private ImageView tvSearch;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    @ViewInject(R.id.ll_search_good)
    LinearLayout ll_search_good;

    @ViewInject(R.id.tv_shanchu)
    ImageView tv_shanchu;
    /**
     * Persists History rows. init reads them once, setHistoryData inserts new ones and the clear
     * dialog deletes them all.
     */
    BaseDao<History> baseDao=new BaseDao<>();
    /**
     * Null until the first search returns goods; onSuccess checks for null so it can build the
     * adapter even on a load or refresh request.
     */
    BaseQuickAdapter<SearchBean.DataBean, BaseViewHolder> adapter=null;
    /**
     * One-based page number sent as "cur"; load-more increments it, while toSearch and refresh set
     * it to 1.
     */
    private int myCur=1;
    /**
     * Last keyword passed to toSearch. Refresh and load-more reuse it, so paging stays on that
     * term even if the text box has been edited since.
     */
    private String searchKey;
    /**
     * Overwritten with each response's page rather than accumulated; the adapter holds the
     * combined rows.
     */
    private List<SearchBean.DataBean> goodsList=new ArrayList<>();
    /**
     * Assigned from the database in init; setHistoryData creates it when it is still null.
     */
    List<History> historyList=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the injected views and the @Event handler, which must happen before init touches
        // any of them.
        x.view().inject(this);
        // init wires the listeners and shows saved history first; initData() then requests the hot
        // terms from the server.
        init();
        initData();

    }

    @Event({R.id.img_back,R.id.tv_search,R.id.tv_shanchu,R.id.tv_clear})
    private void onClick(View view){
        if (fastClick()){
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_search:
                    // An empty box shows a prompt and starts no request.
                    if (EmptyUtils.isEmpty(et_search.getText().toString())){
                        showToast("请输入搜索内容");
                        return;
                    }
                    toSearch(et_search.getText().toString());

                    break;
                case R.id.tv_clear:
                    showDialog("确认删除历史搜索记录？", new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0 of the dialog's choices clears the history; any
                            // other choice leaves it as it is.
                            if (position==0){
                                // Deletes every stored History row, then empties the in-memory
                                // list so that setHistory redraws the history area with no labels.
                                baseDao.deleteAll(History.class);
                                if (historyList != null) historyList.clear(); // null while nothing was ever saved
                                setHistory();
                            }
                        }
                    });
                    break;
                case R.id.tv_shanchu:
                        // Clearing the text does not change the results panel directly; the text
                        // watcher decides which panel shows.
                        et_search.setText("");
                        tv_shanchu.setVisibility(View.GONE);
                    break;
            }
        }
    }
    public void init(){
        et_search.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is the CharSequence passed to beforeTextChanged. While it is non-empty, an
                // edit brings back the suggestion panel, hides the results and shows the clear
                // icon.
                if (temp.length() > 0) {
                    ll_seacher.setVisibility(View.VISIBLE);
                    ll_search_good.setVisibility(View.GONE);
                    tv_shanchu.setVisibility(View.VISIBLE);
                }
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN of Enter means one key press starts one search, not
                // one for the down event and another for the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (EmptyUtils.isEmpty(et_search.getText().toString())){
                        showToast("请输入搜索内容");
                        return false;
                    }
                    toSearch(et_search.getText().toString());
                }
                // Returning false lets the key event continue to the EditText's default handling.
                return false;
            }
        });

        // Read once here. Later additions are tracked in memory by setHistoryData instead of
        // reloading the table.
        historyList=baseDao.getList(History.class);
        setHistory();
        label_hot.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // The label data are the HotSearchBean.DataBean items handed to setLabels in
                // initData(), so the cast matches what was stored.
                HotSearchBean.DataBean bean= (HotSearchBean.DataBean) data;

                String  name=bean.getPopular_title();
                toSearch(name);
            }
        });
        label_history.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // These labels were built by setHistory from History objects, so the data can be
                // cast back.
                History h = (History) data;
                toSearch(h.getContent());
            }
        });
        refresh.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // If this page fails, onError lowers myCur again so the same page is requested on
                // the next load-more.
                myCur+=1;
                initData(DataEnum.LOAD.getKey(),searchKey);
                refreshlayout.finishLoadmore();
                refreshlayout.finishRefresh();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myCur=1;
                if (!EmptyUtils.isEmpty(goodsList)){
                    goodsList = new ArrayList<>();
                }
                // Before any search, searchKey is null, so initData(type, key) shows a prompt and
                // returns without a request.
                initData(DataEnum.REFRESH.getKey(),searchKey);
                refreshlayout.finishRefresh();
            }
        });
    }
    public void  initData(){
        //显示加载弹窗
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params =new RequestParams("http://203.0.113.1//tbk/popular");
        params.addBodyParameter("user_token", SpConstants.getToken(this));
        //发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HotSearchBean bean = new Gson().fromJson(result, HotSearchBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    return;
                }

                // A result of -1 shows the server message and leaves the hot labels unchanged.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }

                // A result of 0 is treated as an expired login: the login screen opens on top of
                // this one, which stays on the back stack.
                if (bean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(SearchActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                    return;
                }

                // An empty list only triggers a notice; execution still continues to setLabels
                // with the same data.
                if (EmptyUtils.isEmpty(bean.getData())) {
                    showToast("当前数据为空");
                }
                label_hot.setLabels(bean.getData(), new LabelsView.LabelTextProvider<HotSearchBean.DataBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, HotSearchBean.DataBean data) {
                        return data.getPopular_title();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });

    }
    private void setHistory( ){
        label_history.setLabels(historyList, new LabelsView.LabelTextProvider<History>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, History h) {
                return h.getContent();
            }
        });

    }


    private void toSearch(String s){
        et_search.setText(s);
        ll_seacher.setVisibility(View.GONE);
        ll_search_good.setVisibility(View.VISIBLE);
        searchKey=s;
        myCur=1;
        initData(DataEnum.BEGIN.getKey(),s);
    }

    public void initData(int type,String searchKey) {
        // The guard returns before the loading dialog is created, so an empty keyword leaves no
        // dialog behind.
        if (EmptyUtils.isEmpty(searchKey)){
            showToast("请输入关键字");
            return;
        }

        Log.i("dbg cur",""+myCur);
            //显示加载弹窗
            final LoadingDialog dialog = showLoadingDialog();
            dialog.show();
            RequestParams params = new RequestParams("http://203.0.113.1//tbk/search");
            params.addParameter("cur", myCur);
            params.addParameter("goods_name", searchKey);
            //发送请求
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Dismissed as soon as a response arrives; onFinished dismisses again for the
                    // error and cancel paths.
                    dialog.dismiss();
                    SearchBean bean = new Gson().fromJson(result, SearchBean.class);
                    if (EmptyUtils.isEmpty(bean)) {
                        showToast();
                        return;
                    }
                    if (bean.getResult() == -1) {
                        showToast(bean.getMsg());
                        return;
                    }
                    SearchBean.Data goodsdata=bean.getData();
                    if (EmptyUtils.isEmpty(goodsdata)){
                        showToast();
                        return;
                    }else {
                        // Holds only this response's page, which the branches below either show,
                        // append or set as the new data.
                        goodsList = goodsdata.getMap_data();
                        if (EmptyUtils.isEmpty(goodsList)){
                           // On page 1 an empty page means the keyword matched nothing; on later
                           // pages it means the last page has already been passed.
                           if (myCur==1){
                               showToast("尚无商品");
                           }else {
                               showToast("没有更多数据");
                           }
                            return;
                        }else{
                            // The null check covers a keyword whose first search returned nothing.
                            // For example, if BEGIN got an empty page, adapter stays null, and a
                            // later pull-to-refresh with REFRESH builds it here instead of calling
                            // setNewData on null. A new BEGIN from toSearch also replaces the
                            // adapter, dropping the previous keyword's rows.
                            if (type == DataEnum.BEGIN.getKey() || adapter == null) {
                                //首次加载（首次加载失败时适配器尚未创建）
                                setArticleList(goodsList);
                            } else if (type == DataEnum.LOAD.getKey()){
                                //加載更多數據
                                if (EmptyUtils.isNotEmpty(goodsList)) {
                                    //有数据，刷新数据
                                    adapter.addData(goodsList);
                                    // Lets the adapter accept further load-more requests after
                                    // appending this page.
                                    adapter.loadMoreComplete();
                                } else {
                                    //没数据显示加载到底部
                                    adapter.loadMoreEnd();
                                }
                            }else {
                                //下拉刷新
                                myCur=1;
                                // Replaces every row with the first page of the refreshed results.
                                adapter.setNewData(goodsList);
                                refresh.finishRefresh();
                            }
                            // History is written only after a non-empty result, so keywords that
                            // find no goods are never recorded.
                            setHistoryData(searchKey);
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Rolls back the increment made by onLoadmore. For example, myCur goes from 2
                    // to 3 before the request, returns to 2 on failure, and the next load-more
                    // asks for page 3 again.
                    if (type == DataEnum.LOAD.getKey()) myCur--;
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
     * Looks up a History row whose content equals the keyword. A new row is saved and shown only
     * when none exists, so repeated searches do not duplicate labels.
     */
    private void setHistoryData(String s){
       WhereBuilder b=WhereBuilder.b();
       b.and("content","=",s);
       History h=baseDao.get(History.class,b);
        if (EmptyUtils.isEmpty(h)){
            h=new History();
            h.setContent(s);
            baseDao.save(h);
            // The list can still be null here if nothing was stored when init read the table.
            if (historyList==null){
                historyList=new ArrayList<>();
            }
            historyList.add(h);
            setHistory();
        }
    }

    private void setArticleList(List<SearchBean.DataBean> list) {
        // Built fresh for each first-page load, bound to the list passed in; later pages are added
        // through addData.
        adapter = new BaseQuickAdapter<SearchBean.DataBean, BaseViewHolder>(R.layout.home_good_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, final SearchBean.DataBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_price,"￥"+item.getYh_price());
                helper.setText(R.id.tv_old_price,"￥"+item.getZk_final_price());
                TextView oldPrice = helper.getView(R.id.tv_old_price);
                // Combining the flag with OR keeps the paint's existing flags and adds the
                // strike-through line over the original price.
                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                helper.setText(R.id.tv_quan,item.getCoupon_amount()+"元券");
                helper.setText(R.id.tv_yongjin,"预估计收益￥"+item.getCommission());

                ImageView imageView=helper.getView(R.id.iv_good);
                // Product images are drawn with rounded corners of radius 10.
                ImageOptions options=new ImageOptions.Builder().setRadius(10).build();
                x.image().bind(imageView,item.getPict_url(),options);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(SearchActivity.this, DetailGoodsActivity.class);
                        // The detail screen receives the item id, title, coupon share link and
                        // coupon amount as intent extras.
                        intent.putExtra("item_id", item.getItem_id());
                        intent.putExtra("item_title",item.getTitle());
                        intent.putExtra("coupon_share_url",item.getCoupon_share_url());
                        intent.putExtra("coupon_amount",item.getCoupon_amount());
                        startActivity(intent);

                    }
                });
            }
        };

        // Two columns; canScrollVertically returning false means the grid itself never scrolls
        // vertically, leaving vertical scrolling to its parent views.
        GridLayoutManager layoutManager=new GridLayoutManager(this,2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_goods.setLayoutManager(layoutManager);
        rv_goods.setAdapter(adapter);
    }

}
