/*
 * Shows the user's orders in three swipeable pages with a fixed tab strip above them. onCreate
 * fills the fragment list and passes it, with the titles, to MyViewPagerAdapter1. It then links
 * the TabLayout to the pager so each tab takes its label from the adapter's page title. The back
 * button closes the screen.
 */
package com.obvanor.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvanor.Adapter.MyViewPagerAdapter1;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Fragment.OrderAllFragment;
import com.obvanor.Fragment.OrderFinshFragment;
import com.obvanor.Fragment.OrderShixiaoFragment;
import com.obvanor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//我的订单
@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tab_title)
    TabLayout tab_title;
    @ViewInject(R.id.pager)
    ViewPager pager;

    /**
     * Titles are matched to fragments by position, so both must keep the same order and length.
     */
    private String titles[] = {"全部", "已完成", "已失效"};
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        fragments.add(new OrderAllFragment());
        fragments.add(new OrderFinshFragment());
        fragments.add(new OrderShixiaoFragment());
        pager.setAdapter(new MyViewPagerAdapter1(getSupportFragmentManager(), titles, fragments));
        // MODE_FIXED spreads the three tabs across the full width instead of letting them scroll.
        tab_title.setTabMode(TabLayout.MODE_FIXED);
        tab_title.setupWithViewPager(pager);
    }

    @Event({R.id.img_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
