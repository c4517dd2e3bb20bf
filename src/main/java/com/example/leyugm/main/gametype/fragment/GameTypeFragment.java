/*
 * Shows a paged, pull-to-refresh list of games for one category pair inside a StateLayout that
 * switches between loading, empty, error and list views. The second category id comes from the
 * fragment arguments under "id" and the first from the hosting GameTypeActivity, so the fragment
 * only works inside that activity. initView builds the layout and list, and loadData, the reload
 * button, pull-to-refresh and load-more all go through getDate, which posts the current page and
 * advances pageNumber only when a page brings games.
 */
package com.example.leyugm.main.gametype.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.lemon.view.RefreshRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.sort.adapter.SortGameRecordAdapter;
import com.example.leyugm.main.gametype.GameTypeActivity;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class GameTypeFragment extends BaseFragment implements StateLayout.OnReloadListener {
    private String TAG = "GameTypeFragment---";
    private RefreshRecyclerView mRecyclerView;
    private SortGameRecordAdapter sortGameRecordAdapter;
    /**
     * Next page to request, starting at 1; it is raised only after a non-empty page arrives and
     * reset to 1 by pull-to-refresh.
     */
    private int pageNumber = 1;
    private StateLayout stateLayout;
    private GameTypeActivity activity;

    @Override
    protected void loadData() {
        getDate();

    }

    @Override
    protected View initView() {
        // The cast fails unless the host is a GameTypeActivity; getDate later reads its type1 and
        // app fields.
        activity = (GameTypeActivity) mContent;
        stateLayout = new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();
        return stateLayout;
    }

    private View getsuccessView() {
        View view_root = LinearLayout.inflate(getContext(), R.layout.my_recyclerview, null);
        sortGameRecordAdapter = new SortGameRecordAdapter(activity);
        mRecyclerView = (RefreshRecyclerView) view_root.findViewById(R.id.recycler_view);
        mRecyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));
        mRecyclerView.setAdapter(sortGameRecordAdapter);
        FloatingActionButton fab = (FloatingActionButton) view_root.findViewById(R.id.view_list_fab);
        fab.setVisibility(View.VISIBLE);
        fab.attachToRecyclerView(mRecyclerView.getRecyclerView());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.getRecyclerView().scrollToPosition(0);
            }
        });

        mRecyclerView.addRefreshAction(() -> {
            // Resetting to 1 makes the next non-empty answer hit the pageNumber == 2 branch, which
            // clears the old rows before adding the new ones.
            pageNumber = 1;
            getDate();
        });
        // Load-more reuses the current pageNumber, which already points at the page after the last
        // one shown.
        mRecyclerView.setLoadMoreAction(() -> getDate());
        return view_root;
    }

    @Override
    public void onReload() {
        getDate();
    }


    private void isRefreshShow() {
        // Stops the pull-to-refresh spinner once a request has been answered or has failed.
        mRecyclerView.dismissSwipeRefresh();
    }

    private void getDate() {
        Bundle bundle = getArguments();
        String type1 = activity.type1;
        assert bundle != null;
        String type2 = bundle.getString("id");
        int pageSize = 30;
        AjaxParams params = new AjaxParams();
        params.put("type1", type1);
        params.put("type2", type2);
        params.put("pageNumber", String.valueOf(pageNumber));
        // Captured so the callback can tell whether pageNumber moved on while this request was in
        // flight.
        final int requested = pageNumber;
        params.put("pageSize", String.valueOf(pageSize));
        activity.app.getFianlHttp().post("http://portal.example:80/app/game/typeGame.html", params, new HttpAjaxCallBack(mContent, new Handler()) {
            @Override
            public void onSuccess(Object result) {
                // an answer for another page than the one due (a repeated request, or one sent
                // before a refresh) is dropped
                if (requested != pageNumber) return;
                JSONObject object = JSON.parseObject(result.toString());
                if (object.getBoolean("success")) {
                    String data = object.getString("data");
                    List<Game> games = JSON.parseArray(data, Game.class);
                    // An empty first page means the category has no games, so the empty view
                    // replaces the list.
                    if (games.isEmpty() && pageNumber == 1) {
                        stateLayout.showEmptyView();
                    } else {
                        // An empty later page means the end was reached; the list stays and its
                        // footer shows that there is no more.
                        if (games.isEmpty()) {
                            stateLayout.showSuccessView();
                            mRecyclerView.showNoMore();
                        } else {
                            // Example: after a refresh pageNumber is 1, and a page of 30 games
                            // moves it to 2, which triggers the clear and scroll below; the next
                            // load-more then asks for page 2, appends, and moves it to 3.
                            pageNumber++;
                            stateLayout.showSuccessView();
                            if (pageNumber == 2) {
                                sortGameRecordAdapter.clear();
                                mRecyclerView.getRecyclerView().scrollToPosition(0);
                            }
                            sortGameRecordAdapter.addAll(games);
                        }
                    }
                } else {
                    // A response with success false shows the server's msg text and the error
                    // view, whose reload button calls onReload.
                    ToastUtil.show(mContent, object.getString("msg"));
                    stateLayout.showErrorView();
                }
                isRefreshShow();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure leaves pageNumber unchanged, so a reload asks for the same page again.
                stateLayout.showErrorView();
                isRefreshShow();
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }

}
