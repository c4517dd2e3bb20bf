/*
 * Lists gifts of one type in pages inside a StateLayout, with the same flow as ExclusiveFragment
 * but a different giftTypeId in the request. getDate is the single entry for fetching. It sends
 * pageNumber, adds the returned rows to the adapter and moves pageNumber on when rows come back.
 * Pull-to-refresh sets pageNumber back to 1 and empties the adapter first, while load-more and the
 * error view's reload reuse the current value.
 */
package com.example.leyugm.fragment.gift;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.lemon.view.RefreshRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.gift.adapter.GiftGameRecordAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class GiftNewFragment extends BaseFragment implements StateLayout.OnReloadListener {

    private String TAG = "GameOpenTodayFragment---";
    private RefreshRecyclerView mRecyclerView;
    private GiftGameRecordAdapter giftGameRecordAdapter;
    /**
     * Page the next request asks for; it is only incremented after a non-empty reply, so an error
     * or an empty page leaves it unchanged for a retry.
     */
    private int pageNumber = 1;
    private BaseActivity activity;
    private StateLayout stateLayout;

    @Override
    protected View initView() {
        // The host must be a BaseActivity: its app field supplies the FinalHttp client and it is
        // handed to the adapter.
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();
        return stateLayout;
    }

    @Override
    protected void loadData() {
        getDate();
    }

    private View getsuccessView() {
        View view_root = LinearLayout.inflate(getContext(), R.layout.my_recyclerview, null);
        giftGameRecordAdapter = new GiftGameRecordAdapter(activity);
        mRecyclerView = (RefreshRecyclerView) view_root.findViewById(R.id.recycler_view);
        mRecyclerView.setSwipeRefreshColors(-12355515, -1814632, -13652959);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));
        mRecyclerView.setAdapter(giftGameRecordAdapter);
        FloatingActionButton fab = (FloatingActionButton) view_root.findViewById(R.id.view_list_fab);
        fab.setVisibility(View.VISIBLE);
        // Attaches the scroll-to-top button to the inner RecyclerView, whose scrolling it follows.
        fab.attachToRecyclerView(mRecyclerView.getRecyclerView());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.getRecyclerView().scrollToPosition(0);
            }
        });

        mRecyclerView.addRefreshAction(() -> {
            // Clearing before the request means the page 1 reply fills an empty list; the
            // requested check later rejects any reply still in flight for an older page.
            pageNumber = 1;
            giftGameRecordAdapter.clear();
            getDate();
        });
        // Uses the current pageNumber, which already points past the last page received.
        mRecyclerView.setLoadMoreAction(() -> {
            getDate();
        });
        return view_root;
    }

    @Override
    public void onReload() {
        // Reloading from the error view asks again for the same page, because a failure never
        // advances pageNumber.
        getDate();
    }

    private void isRefreshShow() {
        mRecyclerView.dismissSwipeRefresh();
    }

    private void getDate() {
        // A page with fewer than 10 rows does not end paging; only an empty reply for a page above
        // 1 calls showNoMore, and an empty first page shows the empty view.
        int pageSize = 10;
        AjaxParams params = new AjaxParams();
        params.put("giftTypeId", "4");
        params.put("pageNumber", String.valueOf(pageNumber));
        final int requested = pageNumber;
        params.put("pageSize", String.valueOf(pageSize));
        FinalHttp fianlHttp = activity.app.getFianlHttp();
        fianlHttp.configTimeout(20000);
        fianlHttp.post("http://api.example:80/app/gift/index.html", params, new HttpAjaxCallBack(mContent, new Handler()) {
            @Override
            public void onSuccess(Object o) {
                // an answer for another page than the one due (a repeated request, or one sent
                // before a refresh) is dropped
                if (requested != pageNumber) return;
                // A stale reply returns before this point, so it neither changes the views nor
                // dismisses the spinner.
                JSONObject object = JSON.parseObject(o.toString());
                if (object.getBoolean("success")) {
                    String data = object.getString("data");
                    List<Gift> giftList = JSON.parseArray(data, Gift.class);
                    if (giftList.isEmpty() && pageNumber == 1) {
                        stateLayout.showEmptyView();
                    } else if (giftList.isEmpty()) {
                        stateLayout.showSuccessView();
                        mRecyclerView.showNoMore();
                    } else {
                        pageNumber++;
                        // Rows arrived, so the list shows (also after a reload from the error view).
                        // pageNumber is 2 only right after the first page arrives, so the list is
                        // scrolled to the top once per refresh.
                        stateLayout.showSuccessView();
                        if (pageNumber == 2) {
                            mRecyclerView.getRecyclerView().scrollToPosition(0);
                        }
                        giftGameRecordAdapter.addAll(giftList);
                    }
                } else {
                    // An unsuccessful reply shows the server's msg and swaps the whole layout to
                    // the error view.
                    ToastUtil.show(mContent, object.getString("msg"));
                    stateLayout.showErrorView();
                }
                isRefreshShow();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On network failure the error view shows and the spinner stops before the base
                // callback handles the error.
                stateLayout.showErrorView();
                isRefreshShow();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
