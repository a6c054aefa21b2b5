/*
 * Shows a list of community share posts; each row holds a time, a price-prefixed text and an inner
 * grid of goods images. onBindViewHolder fills a row's text, then hands that row's detail list to
 * setArticleList, which picks two or three columns and builds a new inner adapter for the grid.
 * The detail list is kept in a field that onBindViewHolder sets before setArticleList reads it. A
 * row tap goes to the listener from setLister; an image tap opens DetailGoodsActivity.
 */
package com.obvanor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvanor.Activity.DetailGoodsActivity;
import com.obvanor.Bean.DayShareNewBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayshareAdapter extends RecyclerView.Adapter<DayshareAdapter.ViewHolder> {

    private Context mContext;
    private List<DayShareNewBean.Data.Result> mList;
    /**
     * Holds the inner grid adapter built most recently by setArticleList; each bind replaces it,
     * so it refers to whichever row was bound last.
     */
    BaseQuickAdapter<DayShareNewBean.Data.Details, BaseViewHolder> adapter = null;
    /**
     * Set to the bound row's details in onBindViewHolder and read again by setArticleList to pick
     * the column count, so the two must run in that order for the count to match the list being
     * shown.
     */
    private List<DayShareNewBean.Data.Details> goodDetailList = new ArrayList<>();
    private OnItemClickLister mLister;
    /**
     * Width in pixels given to a row, from which setArticleList derives the square image size.
     */
    private int mWidth;

    public DayshareAdapter(Context context, List<DayShareNewBean.Data.Result> data,int width) {
        this.mContext = context;
        this.mList = data;
        this.mWidth = width;
    }

    @NonNull
    @Override
    public DayshareAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent supplies layout params, but the view is not attached, since RecyclerView adds
        // it itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.shequ_item, viewGroup, false);
        DayshareAdapter.ViewHolder holder = new DayshareAdapter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DayshareAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.tv_time.setText(mList.get(position).getForum_time());
        viewHolder.tv_content.setText("￥"+mList.get(position).getForum_content());
        goodDetailList = mList.get(position).getDetailsList();
        // A row with no details shows a toast and returns early, so it has neither a row click
        // listener nor an inner grid; those a recycled row had are taken away.
        if (EmptyUtils.isEmpty(goodDetailList)){
            Toast.makeText(mContext, "暂无图片", Toast.LENGTH_LONG).show();
            viewHolder.rl_share.setOnClickListener(null);
            viewHolder.rv_goods.setAdapter(null);
            return;
        }
        // The listener keeps the position this row was bound at and passes it on at click time;
        // with no listener set, taps do nothing.
        viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLister != null){
                    mLister.onclick(position);
                }
            }
        });
        setArticleList(goodDetailList,viewHolder.rv_goods);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }

    }

    // 通过SimpleDateFormat设置时间戳格式，利用sdf.format(date)方法将时间戳转换为设置好的时间格式
    public String stampToDate(long s){
        String res;
        // Takes epoch milliseconds and formats them in the default time zone with a 24-hour clock;
        // for example, 0 gives 1970-01-01 08:00:00 on a device set to UTC+8.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Looks up each row's views once, when the row is created, so binding doesn't search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_time, tv_content;
        RecyclerView rv_goods;
        TextView tv_share;
        RelativeLayout rl_share;

        ViewHolder(@NonNull View view) {
            super(view);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content = view.findViewById(R.id.tv_content);
            rv_goods = view.findViewById(R.id.rv_goods);
            tv_share = view.findViewById(R.id.tv_share);
            rl_share = view.findViewById(R.id.rl_share);
        }
    }

    /**
     * Gives one row's grid a new layout manager and adapter on every bind; the cells come from
     * dataBeans, but the column count comes from the goodDetailList field.
     */
    private void setArticleList(List<DayShareNewBean.Data.Details> dataBeans, RecyclerView recyclerView) {
        int width = 0;
        // Up to four details give two columns and more give three; with mWidth 1080, four details
        // get (1080 - 30) / 2 = 525 and six get (1080 - 50) / 3 = 343 after integer division.
        if (goodDetailList.size() <= 4) {
            width = (mWidth - 30) / 2;
            // Vertical scrolling is switched off so the inner grid doesn't take vertical scroll
            // gestures from the outer list.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        } else {
            width = (mWidth - 50) / 3;
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

        }
        // Copied to a final local so the anonymous adapter below can read it.
        final int imageWidth = width;
        adapter = new BaseQuickAdapter<DayShareNewBean.Data.Details, BaseViewHolder>(R.layout.share_detail_item, dataBeans) {
            @Override
            protected void convert(BaseViewHolder helper, final DayShareNewBean.Data.Details item) {
                ImageView imageView = helper.getView(R.id.iv_good);
                // The cast requires iv_good's parent in share_detail_item to be a LinearLayout;
                // any other parent type throws ClassCastException here.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Each image is made square at the computed width, with a 5-pixel margin on every
                // side.
                layoutParams.width = layoutParams.height = imageWidth;
                layoutParams.bottomMargin = 5;
                layoutParams.leftMargin = 5;
                layoutParams.topMargin = 5;
                layoutParams.rightMargin = 5;
                imageView.setLayoutParams(layoutParams);
                Picasso.with(mContext)
                        .load(item.getDetails_img())
                        .into(imageView);
                // Passes the detail's goods id and title as the item_id and item_title extras that
                // the opened screen receives.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DetailGoodsActivity.class);
                        intent.putExtra("item_id",item.getDetails_goods_id());
                        intent.putExtra("item_title",item.getDetails_title());
                        mContext.startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Callback for a tap on a whole row, given the adapter position the row was bound at.
     */
    public interface OnItemClickLister {
        void onclick(int pos);
    }

    public void setLister(OnItemClickLister lister) {
        this.mLister = lister;
    }

}
