/*
 * An image banner that loops without end and scrolls itself, built on Gallery. start saves the
 * image source and settings, builds one ImageView per image, installs AdAdapter, places the
 * selection near the middle of a very large virtual range, adds one indicator dot per image and
 * starts a Timer. Timer ticks are posted to handler on the thread that created the view, and
 * handler fakes a right key press to move forward. A touch stops the timer and lifting the finger
 * restarts it. Selection changes turn the virtual position into a real index by modulo and move
 * the focused dot, and clicks report that index to MyOnItemClickListener.
 */
package com.obvanor.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class MyAdGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener {

    private Context mContext;
    private List<String> mUris;
    private int[] mAdsId;
    private int mSwitchTime;
    private LinearLayout mOvalLayout;
    private int mFocusedId;
    private int mNormalId;
    /**
     * Holds one view per image; getView hands back the same view for every virtual position that
     * has the same remainder.
     */
    List<ImageView> listImgs;
    private Timer mTimer;

    /**
     * curIndex is the real index of the selected image, and oldIndex is the dot that currently
     * shows focus.
     */
    private int curIndex = 0;
    private int oldIndex = 0;

    public MyAdGallery(Context context) {
        super(context);
    }

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* 滚动轮播图start
    /* mContext:context上下文
    /* mUris:广告图fina地址集合，为空时读取mAdsId
    /* mAdsId:广告图id集合，用于本地图片读取
    /* mSwitchTime:切换时间ms
    /* mOvalLayout:位置指示器容器linearLayout
    /* mFocusedId:获取焦点状态时Id
    /* mNormalId:失去焦点状态时Id
    */
    public void start(Context mContext, List<String> mUris, int[] mAdsId, int mSwitchTime, LinearLayout mOvalLayout, int mFocusedId, int mNormalId) {
        //初始化控件属性
        this.mContext = mContext;
        this.mUris = mUris;
        this.mAdsId = mAdsId;
        this.mSwitchTime = mSwitchTime;
        this.mOvalLayout = mOvalLayout;
        this.mFocusedId = mFocusedId;
        this.mNormalId = mNormalId;
        //初始化轮播图
        initImages();
        // listImgs must already be built here, because the adapter's getCount and getView both
        // read it.
        this.setAdapter(new AdAdapter());
        this.setOnItemClickListener(this);
        this.setOnTouchListener(this);
        this.setOnItemSelectedListener(this);
        this.setSoundEffectsEnabled(false);
        this.setAnimationDuration(700);
        this.setUnselectedAlpha(1); //透明度
        this.setSpacing(0);             //间隔

        // For two or more images the count is Integer.MAX_VALUE, so with 3 images this gives
        // 2147483647 / 2 = 1073741823, then 1073741823 / 3 * 3 = 1073741823, whose remainder is 0.
        // The banner opens on the first image with room to scroll far in both directions.
        this.setSelection(getCount() / 2 / listImgs.size() * listImgs.size());
        //Focus
        this.setFocusableInTouchMode(true);
        initOvalLayout();
        startTimer();
    }

    //ImageView集合
    private void initImages() {
        listImgs = new ArrayList<ImageView>();
        int count = 0;
        // A non-null mUris wins and images are loaded from those addresses; only when it is null
        // is mAdsId read as local resources.
        if (mUris != null) {
            count = mUris.size();
        } else {
            count = mAdsId.length;
        }
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // An image that fails to load still gets its view added below, so view positions stay
            // matched to the dots.
            try {
                if (mUris == null) {
                    img.setImageResource(mAdsId[i]);
                } else {
                    FinalBitmap fb = FinalBitmap.create(mContext);
                    fb.display(img, mUris.get(i), img.getWidth(), img.getHeight(), null, null);
                }
            } catch (Exception e) {
            }
            listImgs.add(img);
        }
    }

    //小圆点位置指示器
    private void initOvalLayout() {
        //轮播图数量小于2，可以不显示指示器
        if (mOvalLayout != null && listImgs.size() < 2) {
            // With fewer than two images the dot container is collapsed to zero height and no dots
            // are added.
            mOvalLayout.getLayoutParams().height = 0;
            return;
        }
        if (mOvalLayout != null) {
            //动态创建view，并添加在linearlayout上
            int dimen = (int) (mOvalLayout.getLayoutParams().height * 0.3);
            int padding = (int) (mOvalLayout.getLayoutParams().height * 0.2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
            params.setMargins(padding, 0, padding, 0);
            for (int i = 0; i < listImgs.size(); i++) {
                View v = new View(mContext);
                v.setLayoutParams(params);
                v.setBackgroundResource(mNormalId);
                mOvalLayout.addView(v);
            }
            //第一个轮播图获取焦点
            mOvalLayout.getChildAt(0).setBackgroundResource(mFocusedId);
        }
    }

    //onFling--用户甩动或滚动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int kEvent;
        //检测是向左滚动还是向右滚动
        if (isScrollingLeft(e1, e2)) {
            // Turning the fling into one key press moves exactly one image per gesture, and
            // returning true keeps Gallery from running its own free fling.
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    //用来检测是向左滚动还是向右滚动
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // For example, a finger moving from 100 to 160 counts as left and shows the previous
        // image, while 100 to 140, or any leftward move, counts as right and shows the next image.
        if (e2.getX() > e1.getX() + 50) {
            return true;
        } else {
            return false;
        }
    }

    //滚动中
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    //监听屏幕滑动事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //如果手指离开了屏幕MotionEvent.ACTION_UP，开启定时器
        //如果手势被取消MotionEvent.ACTION_CANCEL，开启定时器
        //否则直接停止定时器
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            startTimer();
        } else {
            stopTimer();
        }
        // Returning false lets Gallery still receive the touch for dragging and item clicks.
        return false;
    }

    //轮播图改变
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //position是一个无限长的，取模得到实际图片下标
        curIndex = position % listImgs.size();
        // OvalLayout指示器
        if (mOvalLayout != null && listImgs.size() > 1) {
            // 把上一个点设为正常
            mOvalLayout.getChildAt(oldIndex).setBackgroundResource(mNormalId);
            // 把当前点设为选中
            mOvalLayout.getChildAt(curIndex).setBackgroundResource(mFocusedId);
            oldIndex = curIndex;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // 自定义监听事件设置
    public void setMyOnItemClickListener(MyOnItemClickListener onItemClickListener) {
        mMyOnItemClickListener = onItemClickListener;
    }

    private MyOnItemClickListener mMyOnItemClickListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMyOnItemClickListener != null) {
            // The listener gets curIndex, the real image index kept by onItemSelected, not the
            // large virtual position.
            mMyOnItemClickListener.onItemClick(curIndex);
        }

    }

    // 创建广告栏轮播图适配器
    class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 少于2张时不循环，否则无限循环
            if (listImgs.size() < 2) {
                return listImgs.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获得当前位置对应的图片下标
            int i = position % listImgs.size();
            // 返回ImageView类型的数据
            return listImgs.get(i);
        }

    }

    public interface MyOnItemClickListener {
        public void onItemClick(int curindex);
    }

    // 停止轮播
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 开始轮播
    public void startTimer() {
        // Only one timer runs at a time, and only when there are at least two images and a
        // positive interval; the first tick comes after mSwitchTime ms, then one every mSwitchTime
        // ms.
        if (mTimer == null && listImgs.size() > 1 && mSwitchTime > 0) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so it only sends a message; the
                    // view is moved inside handleMessage on the handler's thread.
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }, mSwitchTime, mSwitchTime);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onScroll(null, null, 1, 0);
            // The faked right key press makes Gallery move forward one image, using the 700 ms
            // animation set in start.
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

}
