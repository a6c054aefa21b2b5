/*
 * Runs the four-tab home screen: the bottom TabLayout switches between four fragments in
 * fg_content, hiding all of them and then showing the chosen one, or adding it the first time it
 * is chosen. The arrays tabYes, tabNot and tabContent are indexed by tab position, so their order
 * must match the switch cases in setFragment. onCreate first takes back any fragments the
 * FragmentManager restored after recreation, then setBottom wires the listener and adds the tabs,
 * which shows fragment 0.
 */
package com.obvanor.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.R;
import com.obvanor.test.ArticleFragment;
import com.obvanor.test.CasesFragment;
import com.obvanor.test.MyFragment;
import com.obvanor.test.PostFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    private PostFragment postFragment;
    private ArticleFragment articleFragment;
    private MyFragment myFragment;
    private CasesFragment casesFragment;
    /**
     * Set to this activity in onCreate before setBottom runs; it is used to inflate the tab views
     * and to resolve the tab colours.
     */
    private Context context;
    // TabLayout选择后的图片
    public static final int[] tabYes = {
            R.mipmap.home_select,
            R.mipmap.home_classify_select,
            R.mipmap.home_team_select,
            R.mipmap.home_mine_select
    };

    // TabLayout未选择时的图片
    public static final int[] tabNot = {
            R.mipmap.home_normal,
            R.mipmap.home_classify_normal,
            R.mipmap.home_team_normal,
            R.mipmap.home_mine_normal
    };

    // TabLayout底部导航文字内容
    public static final String[] tabContent = {
            "首页",
            "分类",
            "社区",
            "我的"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSwipeBackEnable(false);
        context = this;
        // 重建时取回系统恢复的fragment，不再重复添加
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Matching by class puts each restored instance back into its field; without this,
            // setFragment would add a second copy on top of the one the system restored.
            if (f instanceof PostFragment) postFragment = (PostFragment) f;
            if (f instanceof ArticleFragment) articleFragment = (ArticleFragment) f;
            if (f instanceof CasesFragment) casesFragment = (CasesFragment) f;
            if (f instanceof MyFragment) myFragment = (MyFragment) f;
        }

        setBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Positions 0 to 3 map to Post, Article, Cases and My; any other index hides all four and
     * shows none.
     */
    private void setFragment(int index) {
        FragmentManager FManager = getSupportFragmentManager();
        FragmentTransaction transaction = FManager.beginTransaction();

        // 隐藏fragment
        if (postFragment != null) {
            transaction.hide(postFragment);
        }
        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }
        if (casesFragment != null) {
            transaction.hide(casesFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }

        // Each fragment is created once, on its first selection, and is then only shown or hidden,
        // so it keeps its state while other tabs are in use.
        switch (index) {
            case 0:
                if (postFragment == null) {
                    postFragment = new PostFragment();
                    transaction.add(R.id.fg_content, postFragment);
                } else {
                    transaction.show(postFragment);
                }
                break;
            case 1:
                if(articleFragment == null){
                    articleFragment = new ArticleFragment();
                    transaction.add(R.id.fg_content, articleFragment);
                }else {
                    transaction.show(articleFragment);
                }
                break;
            case 2:
                if(casesFragment == null){
                    casesFragment = new CasesFragment();
                    transaction.add(R.id.fg_content, casesFragment);
                }else {
                    transaction.show(casesFragment);
                }

                break;
            case 3:
                if(myFragment == null){
                    myFragment = new MyFragment();
                    transaction.add(R.id.fg_content, myFragment);
                }else {
                    transaction.show(myFragment);
                }
                break;
        }
        // Commits even after the activity state has been saved, at the cost of losing this change
        // if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void setBottom(){
        // The listener is registered before the tabs are added because TabLayout selects the first
        // tab added and calls onTabSelected for it, and this is what displays fragment 0 at
        // start-up.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(tab.getPosition());
                // Every tab is recoloured on each selection: the chosen one gets its tabYes icon
                // and orange text, the rest get their tabNot icon and grey text. getCustomView is
                // expected to be non-null because setBottom gives every tab a custom view.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View view = tabLayout.getTabAt(i).getCustomView();
                    ImageView iv = view.findViewById(R.id.tab_img);
                    TextView tv = view.findViewById(R.id.tab_text);
                    if (i == tab.getPosition()) {
                        iv.setImageResource(tabYes[tab.getPosition()]);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    } else {
                        iv.setImageResource(tabNot[i]);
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
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(0)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(1)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(2)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(3)));
    }

    /**
     * key indexes tabNot and tabContent, so it must be 0 to 3; each view starts in the unselected
     * look until onTabSelected recolours it.
     */
    public View getTabView(int key) {
        getLayoutInflater();
        // The view is inflated without a parent, and the TabLayout attaches it when it is set as
        // the tab's custom view.
        View v = LayoutInflater.from(context).inflate(R.layout.include_home_text, null);
        ImageView img = v.findViewById(R.id.tab_img);
        img.setImageResource(tabNot[key]);
        TextView txt_title = v.findViewById(R.id.tab_text);
        txt_title.setText(tabContent[key]);
        return v;
    }
}
