/*
 * Builds a two-pane category browser, with a vertical list of categories on the left and a
 * three-column grid of materials on the right. Once the view exists, getData posts to the material
 * list endpoint, marks the first category selected and hands the list to setLeft. Binding or
 * tapping the selected category calls getRightData, which posts that category's key and passes the
 * returned items to setRight. The two adapters and lastSelect, the index of the highlighted left
 * row, are shared across these callbacks. Tapping a material opens CassifySearchActivity titled
 * with its name, and the search view opens SearchActivity.
 */
package com.obvanor.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.obvanor.Activity.CassifySearchActivity;
import com.obvanor.Activity.goods.SearchActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.ClassifyRightBean;
import com.obvanor.Bean.ClassifyleftBean;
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

@ContentView(R.layout.fragment_classify)
public class ClassifyFragment extends BaseFragment {
    @ViewInject(R.id.rv_left)
    private RecyclerView rv_left;
    @ViewInject(R.id.rv_right)
    private RecyclerView rv_right;

    /**
     * leftAdapter is rebuilt on every setLeft call, and the row click handler refreshes the list
     * through this field.
     */
    BaseQuickAdapter<ClassifyleftBean.Data, BaseViewHolder> leftAdapter = null;
    /**
     * rightAdapter stays null until the first setRight call creates it, and is reused for every
     * later category.
     */
    BaseQuickAdapter<ClassifyRightBean.DataBean, BaseViewHolder> rightAdapter = null;
    /**
     * Position in the left list of the row marked selected; it starts at 0 because getData
     * pre-selects item 0, and each tap clears this row before moving the index.
     */
    private int lastSelect = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inject inflates the layout named by @ContentView and wires the annotated views and the
        // @Event handler before the root view is returned.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists because the callbacks write to rv_left and rv_right.
        getData();
    }

    private void getData() {
        final RequestParams params = new RequestParams("http://203.0.113.10//material/materialList");
        // The callback captures the dialog so that each outcome below can dismiss it.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                ClassifyleftBean bean = new Gson().fromJson(result, ClassifyleftBean.class);
                // If EmptyUtils reports the parsed bean as empty, the default toast is shown and
                // neither pane is filled.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }

                // A result of -1 is taken as a server-side failure, and its msg is shown instead
                // of the generic toast.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }

                List<ClassifyleftBean.Data> list = bean.getData();
                if (EmptyUtils.isEmpty(list)) {
                    showToast();
                    return;
                }
                // Pre-selecting item 0 matches the initial lastSelect of 0, and binding that row
                // later issues the first right-pane request.
                list.get(0).setSelect(true);
                setLeft(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every path.
                dialog.dismiss();
            }
        });
    }

    /**
     * list is final because the click handler reads it to clear the previously selected row by
     * lastSelect.
     */
    private void setLeft(final List<ClassifyleftBean.Data> list) {
        leftAdapter = new BaseQuickAdapter<ClassifyleftBean.Data, BaseViewHolder>
                (R.layout.recycler_classify_left, list) {
            @SuppressLint("ResourceAsColor")
            @Override
            protected void convert(final BaseViewHolder helper, final ClassifyleftBean.Data item) {
                TextView tv_name = helper.getView(R.id.tv_name);
                tv_name.setText(item.getValue());

                // A selected row gets the orange background and also loads its materials, while
                // every other row gets a white background.
                if (item.isSelect()) {
                    tv_name.setBackgroundResource(R.drawable.bg_circle_orange);
                    getRightData(item.getKey());
                } else {
                    tv_name.setBackgroundResource(R.color.white);
                }

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order matters: the old row is cleared before lastSelect is overwritten,
                        // then notifyDataSetChanged rebinds all rows so the highlight moves; with
                        // row 0 selected, tapping row 2 unselects row 0 and sets lastSelect to 2.
                        list.get(lastSelect).setSelect(false);
                        lastSelect = helper.getLayoutPosition();
                        item.setSelect(true);
                        leftAdapter.notifyDataSetChanged();

                        getRightData(item.getKey());
                    }
                });
            }
        };
        rv_left.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        rv_left.setAdapter(leftAdapter);
    }

   /**
    * Fetches the materials for one category key; the dialog is dismissed only in onFinished, and
    * on error the grid keeps its current items.
    */
   public void getRightData(String key){
       final LoadingDialog dialog = showLoadingDialog();
       dialog.show();
       RequestParams params = new RequestParams("http://203.0.113.10//material/list");
       params.addParameter("material_enum", key);
       x.http().post(params, new Callback.CommonCallback<String>() {
           @Override
           public void onSuccess(String result) {
               ClassifyRightBean bean = new Gson().fromJson(result, ClassifyRightBean.class);
               if (EmptyUtils.isEmpty(bean)) {
                   showToast();
                   return;
               }
               if (bean.getResult() == -1) {
                   showToast(bean.getMsg());
                   return;
               }

               setRight(bean.getData());
           }

           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               showToast();
           }

           @Override
           public void onCancelled(CancelledException cex) {

           }

           @Override
           public void onFinished() {
               dialog.dismiss();
           }
       });
   }




    private void setRight(final List<ClassifyRightBean.DataBean> list) {
        // The first call creates the adapter and the three-column grid; later calls keep both and
        // only replace the data.
        if (rightAdapter == null) {
            rightAdapter = new BaseQuickAdapter<ClassifyRightBean.DataBean, BaseViewHolder>(R.layout.recycler_classify_right, list) {
                @Override
                protected void convert(BaseViewHolder helper, final ClassifyRightBean.DataBean item) {
                    ImageView img_icon = helper.getView(R.id.img_icon);
                    // The item's image path is relative, so the server host is prepended before
                    // binding with getCircleOption().
                    x.image().bind(img_icon, "http://203.0.113.10/" + item.getMaterial_image(), getCircleOption());
                    helper.setText(R.id.tv_name, item.getMaterial_name());

                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             // The material's name is sent as the title extra, the only data
                             // handed to CassifySearchActivity from here.
                             Intent intent=new Intent(getContext(), CassifySearchActivity.class);
                             intent.putExtra("title",item.getMaterial_name());
                             startActivity(intent);
                        }
                    });
                }
            };
            rv_right.setLayoutManager(new GridLayoutManager(getMyContext(), 3));
            rv_right.setAdapter(rightAdapter);
        } else {
            // setNewData swaps in the newly selected category's items.
            rightAdapter.setNewData(list);
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * xUtils routes clicks on tv_search to this private method through the injection done in
     * onCreateView.
     */
    @Event(R.id.tv_search)
    private void onClick(View view) {
        // Nothing happens unless fastClick() returns true.
        if (!fastClick()) return;
        switch (view.getId()) {
            case R.id.tv_search:
                startActivity(SearchActivity.class);
                break;
        }
    }
}
