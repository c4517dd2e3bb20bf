/*
 * Shows game server openings fetched with openType "ykxf" from the gameopen endpoint, 30 per page,
 * in a RefreshRecyclerView wrapped by a StateLayout. Every trigger (first load, reload button,
 * pull-to-refresh, load-more) goes through getDate with the current pageNumber. The callback
 * either shows the empty view, marks the end, or appends rows and advances the page. Refresh
 * resets pageNumber to 1 and clears the adapter before requesting, and answers whose requested
 * page no longer equals pageNumber are discarded.
 */
package com.example.leyugm.fragment.gameopen;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.lemon.view.RefreshRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.gameopen.adapter.GameOpenRecordAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game_open;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 已经开服
 */
public class GameOpenAlreadyFragment extends BaseFragment implements StateLayout.OnReloadListener{

    private String TAG = "GameOpenAlreadyFragment---";

    /**
     * Taken from mContent in initView; getDate sends through its app field's HTTP client, so the
     * host has to be a BaseActivity.
     */
    private BaseActivity activity;

    private StateLayout stateLayout;

    /**
     * The next page to request; a success with rows moves it forward, and the refresh action sets
     * it back to 1.
     */
    private int pageNumber = 1;// 页码

    private RefreshRecyclerView mRecyclerView;
    private GameOpenRecordAdapter gameOpenRecordAdapter;
    @Override
    protected void loadData() {
        getDate();
    }


    @Override
    protected View initView() {
        // This is assigned before getsuccessView because the adapter constructor takes the
        // activity.
        activity=(BaseActivity) mContent;
        //状态初始化管理
        stateLayout=new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();

        return stateLayout;
    }

    /**绑定 布局 */
    private View  getsuccessView() {
        View view_root = View.inflate(getContext(), R.layout.my_recyclerview, null);
        gameOpenRecordAdapter=new GameOpenRecordAdapter(activity);
        mRecyclerView = (RefreshRecyclerView) view_root.findViewById(R.id.recycler_view);
        mRecyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));
        mRecyclerView.setAdapter(gameOpenRecordAdapter);
        FloatingActionButton fab = (FloatingActionButton) view_root.findViewById(R.id.view_list_fab);
        fab.setVisibility(View.VISIBLE);
        // Ties the button to the inner RecyclerView's scrolling; tapping it scrolls back to row 0.
        fab.attachToRecyclerView(mRecyclerView.getRecyclerView());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.getRecyclerView().scrollToPosition(0);
            }
        });
        mRecyclerView.addRefreshAction(()->{
            // Setting pageNumber before the new request also invalidates a pending older page. If
            // page 2 is in flight when the user pulls, pageNumber becomes 1, and the page-2 answer
            // fails the requested check and is dropped.
            pageNumber = 1;
            gameOpenRecordAdapter.clear();
            getDate();

        });
        // Load-more reuses the current pageNumber as is.
        mRecyclerView.setLoadMoreAction(()->getDate());
        return view_root;
    }

    /**点击重新加载重新请求数据*/
    @Override
    public void onReload() {
        // Reload does not touch pageNumber, so it asks again for the page whose request failed.
        getDate();
    }
    private void isRefreshShow() {
        // Runs after every reply or failure, stopping the swipe spinner.
        mRecyclerView.dismissSwipeRefresh();
    }
    private void getDate() {
        int pageSize = 30;
        AjaxParams params = new AjaxParams();
        params.put("openType", "ykxf");
        params.put("pageNumber", String.valueOf(pageNumber));
        final int requested = pageNumber;
        params.put("pageSize", String.valueOf(pageSize));

        activity.app.getFianlHttp().post("http://gamehub.example:80/app/gameopen/index.html", params,
                new HttpAjaxCallBack(mContent,new Handler()) {
                    @Override
                    public void onSuccess(Object o) {
                        // an answer for another page than the one due (a repeated request, or one sent
                        // before a refresh) is dropped
                        if (requested != pageNumber) return;
                        JSONObject object = JSON.parseObject(o.toString());

                        if (object.getBoolean("success")) {
                            String data=object.getString("data");
                            List<Game_open> game_opens= JSON.parseArray(data, Game_open.class);
                            // With no rows on page 1 there is nothing to list, so the empty view
                            // shows. With no rows on a later page the earlier rows stay and
                            // no-more is shown. In both cases pageNumber stays put.
                            if (game_opens.isEmpty()&&pageNumber==1){
                                stateLayout.showEmptyView();
                            }else if(game_opens.isEmpty()){
                                stateLayout.showSuccessView();
                                mRecyclerView.showNoMore();
                            }else {
                                pageNumber++;
                                // Rows arrived, so the list shows (also after a reload from the
                                // error view). pageNumber is 2 right after the first page loads:
                                // scroll it to the top.
                                stateLayout.showSuccessView();
                                if (pageNumber==2){
                                    //将列表滑动到顶部
                                    mRecyclerView.getRecyclerView().scrollToPosition(0);
                                }
                                // addAll appends to what is already shown; clearing happens only
                                // in the refresh action.
                                gameOpenRecordAdapter.addAll(game_opens);
                            }

                        } else {

                            // The server refused the request: its msg is shown and the error view
                            // replaces the list. The page number is kept for a retry.
                            ToastUtil.show(mContent, object.getString("msg"));
                            stateLayout.showErrorView();
                        }
                        isRefreshShow();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,String strMsg) {
                        // A failed request shows the error view, stops the spinner and then defers
                        // to the base callback.
                        stateLayout.showErrorView();
                        isRefreshShow();
                        super.onFailure(t, errorNo, strMsg);
                    }
                });


    }
}
