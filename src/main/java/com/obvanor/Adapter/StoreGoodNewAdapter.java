/*
 * Binds recommended goods to product cards with a title, current price, struck-through old price,
 * rounded image, coupon amount and estimated commission. The list passed to the constructor is
 * read directly on every bind. A card tap sends both the position and its bean to the listener
 * registered through setLister.
 */
package com.obvanor.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Bean.HomeTuijianBean;
import com.obvanor.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StoreGoodNewAdapter extends RecyclerView.Adapter<StoreGoodNewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter reads this list but never changes it; getItemCount treats null as empty.
     */
    private List<HomeTuijianBean.TuijianGoods> mList;
    private OnItemClickLister mLister;

    public StoreGoodNewAdapter(Context context, List<HomeTuijianBean.TuijianGoods> data) {
        this.mContext = context;
        this.mList = data;
    }

    @NonNull
    @Override
    public StoreGoodNewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.home_good_item, viewGroup, false);
        StoreGoodNewAdapter.ViewHolder holder = new StoreGoodNewAdapter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StoreGoodNewAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.mTvOldPrice.setText(mList.get(position).getZk_final_price());
        viewHolder.mTvName.setText(mList.get(position).getTitle());
        viewHolder.mTvPrice.setText("￥"+mList.get(position).getZk_price());
        // Overwrites the text set a few lines above, so the old price shows with the currency
        // sign.
        viewHolder.mTvOldPrice.setText("￥"+mList.get(position).getZk_final_price());
        // setFlags replaces the paint's whole flag set, so only strike-through stays set on it.
        viewHolder.mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Corners are rounded with radius 10 for the image loaded by xUtils below.
        ImageOptions imageOptions = new ImageOptions.Builder().setRadius(10).build();
        // The bean's URL gets "http:" in front, so a scheme-relative value starting with //
        // becomes a full http address.
        x.image().bind(viewHolder.mImgIcon, "http:" + mList.get(position).getPict_url(), imageOptions);

        // Coupon amount and commission are added to fixed text with string concatenation, so a
        // null value shows as "null".
        viewHolder.tvQuan.setText( mList.get(position).getCoupon_amount()+"元券" );
        viewHolder.tvYongjin.setText("预估计收益￥" + mList.get(position).getCommission());
        // Passes the bean at the bound position along with the position, so the listener doesn't
        // need its own copy of the list.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLister != null){
                    mLister.onclick(position,mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImgIcon;
        TextView mTvName, mTvOldPrice, mTvPrice, tvQuan, tvYongjin;

        ViewHolder(@NonNull View view) {
            super(view);

            mImgIcon = view.findViewById(R.id.iv_good);
            mTvName = view.findViewById(R.id.tv_title);
            mTvOldPrice = view.findViewById(R.id.tv_old_price);
            mTvPrice = view.findViewById(R.id.tv_price);
            tvQuan = view.findViewById(R.id.tv_quan);
            tvYongjin = view.findViewById(R.id.tv_yongjin);

        }
    }

    /**
     * Row-tap callback with the tapped position and its goods bean.
     */
    public interface OnItemClickLister {
        void onclick(int pos, HomeTuijianBean.TuijianGoods bean);
    }

    public void setLister(OnItemClickLister lister) {
        this.mLister = lister;
    }

}
