/*
 * Lists ranked games as a paged list fetched from the game-sort endpoint with sortType cyb, 30
 * rows a page. initView wraps the list in a StateLayout that shows loading first, then the list,
 * empty or error view depending on each answer. pageNumber holds the next page to ask for. getDate
 * sends it, a reply with rows increments it, and pull-to-refresh resets it to 1. The initial load,
 * load-more, refresh and error-view reload all share getDate.
 */
package com.example.leyugm.fragment.sort;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.lemon.view.RefreshRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.sort.adapter.SortGameRecordAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 游戏好评排行
 *
 */
public class GoodSortFragment extends BaseFragment implements StateLayout.OnReloadListener {

    private String TAG = "ExclusiveFragment---";
    private StateLayout stateLayout;
    private RefreshRecyclerView mRecyclerView;
    private SortGameRecordAdapter sortGameRecordAdapter;
    private BaseActivity activity;
    private int pageNumber = 1;

    @Override
    protected void loadData() {
        getDate();
    }

    @Override
    protected View initView() {
        // mContent must be a BaseActivity, because its app object provides the HTTP client.
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        // getsuccessView creates the adapter and mRecyclerView that getDate uses, so it runs
        // before the first request.
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront(); // 把当前的View提到最前
        return stateLayout;
    }

    private View getsuccessView() {

        View view = View.inflate(getContext(), R.layout.my_recyclerview, null);
        sortGameRecordAdapter = new SortGameRecordAdapter(activity);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setSwipeRefreshColors(0xff437845, 0xffe44f98, 0xff2fac21);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));

        mRecyclerView.setAdapter(sortGameRecordAdapter);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.view_list_fab);
        fab.setVisibility(View.VISIBLE);
        fab.attachToRecyclerView(mRecyclerView.getRecyclerView());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.getRecyclerView().scrollToPosition(0);
            }
        });

        // Restarting at page 1 makes the next reply with rows replace the list instead of
        // appending to it.
        mRecyclerView.addRefreshAction(() -> {
            pageNumber = 1;
            getDate();
        });
        // Load-more sends pageNumber as it stands, which is already one past the last page that
        // returned rows.
        mRecyclerView.setLoadMoreAction(() -> getDate());

        return view;
    }

    @Override
    public void onReload() {
        // Retries the page that failed, since failures do not change pageNumber.
        getDate();
    }

    private void isRefreshShow() {
        mRecyclerView.dismissSwipeRefresh();
    }


    private void getDate() {

        int pageSize = 30;
        AjaxParams params = new AjaxParams();
        params.put("sortType", "cyb");
        params.put("pageNumber", String.valueOf(pageNumber));
        final int requested = pageNumber;
        params.put("pageSize", String.valueOf(pageSize));
        activity.app.getFianlHttp().post("http://gamehub.example:80/app/gamesort/index.html", params,
                new HttpAjaxCallBack(mContent, new Handler()) {

                    @Override
                    public void onSuccess(Object o) {
                        // an answer for another page than the one due (a repeated request, or one sent
                        // before a refresh) is dropped
                        if (requested != pageNumber) return;
                        JSONObject object = JSON.parseObject(o.toString());
                        if(object.getBoolean("success")){
                            String data = object.getString("data");
                            List<Game> games = JSON.parseArray(data, Game.class);
                            // An empty first page means no games, so the empty view is shown. An
                            // empty later page keeps the list and shows the no-more footer without
                            // advancing pageNumber.
                            if(games.isEmpty()&&pageNumber==1){
                                stateLayout.showEmptyView();

                            }else if(games.isEmpty()){
                                stateLayout.showSuccessView();
                                mRecyclerView.showNoMore();

                            }else {
                                // pageNumber becomes 2 only when page 1 has just returned rows.
                                // For example, after a refresh a reply with 30 rows makes it 2, so
                                // the old list is cleared, scrolled to the top and refilled. The
                                // next load-more sends 2, makes it 3 and appends.
                                pageNumber++;
                                stateLayout.showSuccessView();
                                if(pageNumber==2){
                                    sortGameRecordAdapter.clear();
                                    mRecyclerView.getRecyclerView().scrollToPosition(0);

                                }
                                sortGameRecordAdapter.addAll(games);
                            }
                        }else{
                            // When the server answers with success false, its msg is toasted and
                            // the error view covers the list even if pages had already loaded.
                            ToastUtil.show(mContent,object.getString("msg"));
                            stateLayout.showErrorView();
                        }
                        // Dismisses the swipe spinner for every reply that was not dropped as
                        // stale.
                        isRefreshShow();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A transport failure shows the error view and leaves pageNumber for
                        // onReload to retry.
                        stateLayout.showErrorView();
                        isRefreshShow();
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }


}
