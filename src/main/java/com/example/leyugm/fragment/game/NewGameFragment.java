/*
 * Shows new games as a paged list of 50 per page. It uses a RecyclerView with a header TextView
 * laid over its top: the header takes its text from the row under it and is pushed up by the next
 * sectioned row. initView has to run before loadData, because it creates the list, the adapter,
 * the swipe layout and the app reference that getData uses. Pull-to-refresh clears the list and
 * goes back to page 1. Coming to rest at the last row loads the next page while more pages are
 * allowed. A response whose page no longer matches the page due is dropped. While mIsRefreshing is
 * true, the list's touch listener consumes every touch.
 */
package com.example.leyugm.fragment.game;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.adapter.StickyExampleAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class NewGameFragment extends BaseFragment implements StateLayout.OnReloadListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

    private BaseActivity activity;
    private List<Game> list;
    private StickyExampleAdapter stickyExampleAdapter;
    private RecyclerView rvStickyExample;
    private TextView tvStickyHeaderView;
    /**
     * Next page to request; it goes up by one only after a successful answer is applied.
     */
    private int pageNumber = 1;   // 页码
    private StateLayout stateLayout;
    private MyApp app;
    private SwipeRefreshLayout swipelayout;
    /**
     * Load-more switch: cleared when a page comes back empty, set again on pull refresh.
     */
    private boolean isLoadDate = true;
    /**
     * The RecyclerView's touch listener returns this value, so touches are consumed and ignored
     * from a refresh until its answer or failure arrives.
     */
    private boolean mIsRefreshing = false;

    @Override
    protected void loadData() {
        getData();
    }

    /**
     * A pull refresh resets paging here: it clears the list, goes back to page 1, turns load more
     * back on and blocks touches until a response or a failure comes in.
     */
    private void getData() {
        int pageSize = 50;// 更改每页显示条数
        // onRefresh sets the spinner on just before calling here, which is how this branch tells a
        // refresh apart from a load-more.
        if (swipelayout.isRefreshing()) {
            //下拉刷新
            list.clear();
            // The adapter shares this list object, so it has to be told after the clear.
            stickyExampleAdapter.notifyDataSetChanged();
            mIsRefreshing = true;
            isLoadDate = true;
            pageNumber = 1;
        }
        AjaxParams params = new AjaxParams();
        params.put("pageNumber", String.valueOf(pageNumber));
        // Captured at send time. If page 2 is requested twice, the first success raises pageNumber
        // to 3, and the second answer, still tagged 2, is discarded.
        final int requested = pageNumber;
        params.put("pageSize", String.valueOf(pageSize));
        app.getFianlHttp().post(
                "http://appserver.example:80/app/game/newGame.html", params,
                new HttpAjaxCallBack(mContent, new Handler()) {
                    @Override
                    public void onSuccess(Object o) {
                        // an answer for another page than the one due (a repeated request, or one sent
                        // before a refresh) is dropped
                        if (requested != pageNumber) return;
                        JSONObject object = JSON.parseObject(o.toString());
                        if (object.getBoolean("success")) {
                            List<Game> gameList = JSON.parseArray(object.get
                                    ("data").toString(), Game.class);
                            // Rows are appended, not replaced; only the refresh branch above
                            // clears them.
                            list.addAll(gameList);
                            stickyExampleAdapter.notifyDataSetChanged();
                            pageNumber++;
                            if (list.isEmpty()) {
                                stateLayout.showEmptyView();
                            } else {
                                stateLayout.showSuccessView();
                            }
                            // pageNumber was just raised, so it is at least 2 here and an empty
                            // page alone ends load-more. An empty first page shows the empty view,
                            // the toast and stops further loads.
                            if (gameList.isEmpty() && pageNumber != 1) {// 已经显示完了
                                isLoadDate = false;
                                ToastUtil.show(mContent, "没有更多了！");
                            }
                            mIsRefreshing = false;
                        } else {
                            mIsRefreshing = false;
                            ToastUtil.show(mContent,
                                    object.getString("msg"));
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // pageNumber is not advanced on failure, so the next reload or scroll to
                        // the bottom asks for the same page again.
                        mIsRefreshing = false;
                        stateLayout.showErrorView();
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
        // Turns the spinner off right after the post is queued, while mIsRefreshing keeps blocking
        // touches until the answer arrives.
        isRefreshShow();

    }

    @Override
    protected View initView() {
        list = new ArrayList<>();
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        return stateLayout;
    }

    public View getsuccessView() {
        pageNumber = 1;// 页码
        app = (MyApp) mContent.getApplicationContext();
        View view_rec = LinearLayout.inflate(getContext(), R.layout.view_new_game, null);
        // 下拉刷新控件

        swipelayout = (SwipeRefreshLayout) view_rec.findViewById(R.id.view_rec_swipe);
        swipelayout.setOnRefreshListener(this);
        swipelayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter holds the same list instance that getData clears and fills, so this list has
        // to be created before this runs, as initView does.
        stickyExampleAdapter = new StickyExampleAdapter(activity, list);
        initRecyclerView(view_rec);
        return view_rec;
    }

    private void initRecyclerView(View view) {
        rvStickyExample = (RecyclerView) view.findViewById(R.id.view_rec_listview);
        tvStickyHeaderView = (TextView) view.findViewById(R.id.tv_sticky_header_view);
        // 刷新期间屏蔽列表的触摸事件
        rvStickyExample.setOnTouchListener((v,event) -> mIsRefreshing);
        //回到顶部
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.new_game_fab);
        fab.attachToRecyclerView(rvStickyExample);
        fab.setOnClickListener(this);
        assert rvStickyExample != null;
        // A LinearLayoutManager is required, because the scroll listener below casts to it.
        rvStickyExample.setLayoutManager(new LinearLayoutManager(activity));
        rvStickyExample.setAdapter(stickyExampleAdapter);

        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Probes at the header's horizontal middle, 1 px from the top, to find the row
                // under the header and copy its content description into the header text.
                super.onScrolled(recyclerView, dx, dy);

                //悬浮banner 的高度为 tvStickyHeaderView.getMeasuredHeight()
                // 其中布局中的第一个recyclerview悬浮在tvStickyHeaderView的下方
                //所以我们这里找的是第一个view的顶部高度
                View stickyInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, 1);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf
                            (stickyInfoView.getContentDescription()));
                }

                //获取顶部第二个view的底部高度
                View transInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView
                                .getMeasuredHeight() + 1);

                // The second probe sits just below the header's height, finding the row that would
                // meet the header's lower edge. Its tag has to be an Integer, because it is cast
                // to int.
                if (transInfoView != null && transInfoView.getTag() != null) {
                    //当recyclerview 滑动到正数第二个view时，获取该view 的tag;
                    int transViewStatus = (int) transInfoView.getTag();
                    //计算该view的在recyclerview中最顶端的Y坐标
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView
                            .getMeasuredHeight();

                    // Example: with a 40 px header and a sticky-type row whose top is at 30,
                    // dealtY is -10, so the header moves up 10 px as that row pushes it out.
                    if (transViewStatus == StickyExampleAdapter.HAS_STICKY_VIEW) {
                        // 当view在顶部可以继续处到顶时
                        if (transInfoView.getTop() > 0) {//当顶部坐标大于零时，开始把上面的view往上推
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {//当top小于等于0时，说明顶部view已经处于recyclerview的最顶端，则不需要平移
                            // At a top of 0 or less the header is back in place.
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == StickyExampleAdapter.NONE_STICKY_VIEW) {
                        // 当顶部view的下一个view已经到顶时，不需要平移顶部view
                        tvStickyHeaderView.setTranslationY(0);
                    }

                }

            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads more only when scrolling stops with the adapter's last item visible, at
                // least one child on screen and load-more allowed. With 50 rows, that means the
                // last visible position is 49. Nothing stops a second trigger before the first
                // answer, and the page check in getData drops the extra answer.
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        //判断是否滚动到底部
                        && lastVisibleItemPosition == totalItemCount - 1
                        //加载更多功能的代码
                        && visibleItemCount > 0 && isLoadDate) {// 还有数据才加载更多
                    getData();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner is set before getData so that getData takes the reset branch.
        swipelayout.setRefreshing(true);
        getData();
        isRefreshShow();
    }

    private void isRefreshShow() {
        if (swipelayout.isRefreshing()) {
            swipelayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView lv, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断是否滚动到底部
                if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
                    // The spinner is cleared first so that getData appends the next page instead
                    // of resetting to page 1.
                    swipelayout.setRefreshing(false);
                    getData();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onReload() {
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_game_fab:
                // Jumps to the first row without a scroll animation.
                rvStickyExample.scrollToPosition(0);
                break;
        }
    }
}
