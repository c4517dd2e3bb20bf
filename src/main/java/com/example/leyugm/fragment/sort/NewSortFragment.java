/*
 * Lists ranked games as a paged list fetched from the game-sort endpoint with sortType xyb, 30
 * rows a page. A StateLayout built in initView starts on the loading view and later shows the
 * list, empty or error view according to each answer. pageNumber is the page due next. getDate
 * posts it, a reply with rows adds one, and pull-to-refresh sets it back to 1. The first load,
 * load-more, refresh and reload from the error view all call getDate.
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
 * 游戏新游排行
 *
 */
public class NewSortFragment extends BaseFragment implements StateLayout.OnReloadListener {

    private String TAG = "NewSortFragment---";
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
        // The host context is cast to BaseActivity, whose app object gives getDate its HTTP
        // client.
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        // getsuccessView must run first, because it creates the adapter and mRecyclerView that
        // replies write into.
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront(); // 把当前的View提到最前
        return stateLayout;
    }

    private View getsuccessView() {

        View view = View.inflate(getContext(), R.layout.my_recyclerview, null);
        sortGameRecordAdapter = new SortGameRecordAdapter(activity);
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler_view);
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

        // Going back to page 1 makes the next page-1 reply replace the rows, and replies still
        // pending for later pages are then ignored.
        mRecyclerView.addRefreshAction(() -> {
            pageNumber = 1;
            getDate();
        });
        // Load-more posts the current pageNumber, one past the last page that delivered rows.
        mRecyclerView.setLoadMoreAction(() -> getDate());

        return view;
    }

    @Override
    public void onReload() {
        // Retries the same page, since neither failure path advances pageNumber.
        getDate();
    }

    private void isRefreshShow() {
        mRecyclerView.dismissSwipeRefresh();
    }


    private void getDate() {

        int pageSize = 30;
        AjaxParams params = new AjaxParams();
        params.put("sortType", "xyb");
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
                        if (object.getBoolean("success")) {
                            String data = object.getString("data");
                            List<Game> games = JSON.parseArray(data, Game.class);
                            // No rows on page 1 shows the empty view. No rows on a later page
                            // keeps the list and shows the no-more footer; pageNumber stays put,
                            // so scrolling again asks for that page again.
                            if (games.isEmpty() && pageNumber == 1) {
                                stateLayout.showEmptyView();

                            } else if (games.isEmpty()) {
                                stateLayout.showSuccessView();
                                mRecyclerView.showNoMore();

                            } else {
                                // After the increment, a value of 2 means page 1 just arrived. For
                                // example, a refresh sends 1 and a reply with rows makes it 2, so
                                // old rows are cleared and the list scrolls to the top before the
                                // new rows are added. Later pages, such as 2 to 3, only append.
                                pageNumber++;
                                stateLayout.showSuccessView();
                                if (pageNumber == 2) {
                                    sortGameRecordAdapter.clear();
                                    mRecyclerView.getRecyclerView().scrollToPosition(0);

                                }
                                sortGameRecordAdapter.addAll(games);
                            }
                        } else {
                            // When the server signals failure, its msg is toasted and the error
                            // view replaces the list, whatever was loaded before.
                            ToastUtil.show(mContent, object.getString("msg"));
                            stateLayout.showErrorView();
                        }
                        // Ends the swipe-refresh animation on every path past the stale-reply
                        // check.
                        isRefreshShow();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A network failure shows the error view and keeps pageNumber, so onReload
                        // asks for the same page.
                        stateLayout.showErrorView();
                        isRefreshShow();
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }


}
