/*
 * Hosts the four bottom tabs of the main screen and swaps one fragment per tab into
 * R.id.fg_content. setBottom registers the tab listener and then adds one custom tab view per
 * MainActivity.tabContent entry. Each selection calls setFragment with the tab position and
 * repaints every tab. Fragments sit in the fragments array: each is created on first selection and
 * afterwards only hidden and shown, so it keeps its state while the activity lives.
 */
package com.obvanor.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.Fragment.ClassifyFragment;
import com.obvanor.Fragment.HomeFragment;
import com.obvanor.Fragment.JavaFragment;
import com.obvanor.Fragment.MineFragment;
import com.obvanor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//首页：首页、分类、社区、我的
@ContentView(R.layout.activity_main)
public class MainNewActivity extends BaseActivity {
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    // 首页、分类、社区、我的，首次选中时创建
    private final Fragment[] fragments = new Fragment[4];
    /**
     * Assigned before setBottom runs in onCreate, because getTabView and onTabSelected use it for
     * inflation and colors.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSwipeBackEnable(false);
        context = this;

        setBottom();
    }

    /**
     * Builds one transaction that hides every fragment created so far, then adds the target on its
     * first visit or shows it again on later visits. Index 0 to 2 give Home, Classify and Java;
     * any other index gives MineFragment, but only 0 to 3 fit the array. Example: from Home,
     * selecting 1 hides Home and adds Classify. Selecting 0 then hides both and shows Home; since
     * the show comes later in the same transaction, it wins.
     */
    private void setFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 隐藏fragment
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new ClassifyFragment()
                    : index == 2 ? new JavaFragment() : new MineFragment();
            transaction.add(R.id.fg_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The listener must exist before any tab is added. The first addTab on an empty TabLayout
     * selects that tab and fires onTabSelected, and that is what adds HomeFragment at start.
     */
    private void setBottom() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(tab.getPosition());
                // Every tab is repainted, not just the old and the new one, which is why
                // onTabUnselected can stay empty. tabYes and tabNot need an entry for each tab
                // index.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View view = tabLayout.getTabAt(i).getCustomView();
                    ImageView iv = view.findViewById(R.id.tab_img);
                    TextView tv = view.findViewById(R.id.tab_text);
                    if (i == tab.getPosition()) {
                        iv.setImageResource(MainActivity.tabYes[i]);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    } else {
                        iv.setImageResource(MainActivity.tabNot[i]);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.gray_time));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // 添加底部标签
        for (int i = 0; i < MainActivity.tabContent.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(i)));
        }
    }

    /**
     * Inflates the tab layout with no parent and fills it with the unselected icon and the label.
     * onTabSelected later reaches the same tab_img and tab_text views through getCustomView.
     */
    private View getTabView(int key) {
        View v = LayoutInflater.from(context).inflate(R.layout.include_home_text, null);
        ImageView img = v.findViewById(R.id.tab_img);
        img.setImageResource(MainActivity.tabNot[key]);
        TextView txt_title = v.findViewById(R.id.tab_text);
        txt_title.setText(MainActivity.tabContent[key]);
        return v;
    }
}
