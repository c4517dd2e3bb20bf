// Stand-in for the RefreshRecyclerView library's view (not served): a FrameLayout holding a support
// SwipeRefreshLayout around a RecyclerView; a pull runs the refresh actions, scrolling to the last row
// runs the load-more action (once until the page is answered), showNoMore ends loading with a footer.
package cn.lemon.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lemon.view.adapter.RecyclerAdapter;

public class RefreshRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final List<Action> refreshActions = new ArrayList<>();
    private Action loadMoreAction;
    private RecyclerAdapter<?> adapter;
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(View.generateViewId());
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadingMore = false;
            for (Action action : refreshActions) {
                action.onAction();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setSwipeRefreshColors(int... colors) {
        swipeRefreshLayout.setColorSchemeColors(colors);
    }

    /** 下拉时执行；加了刷新动作才能下拉 */
    public void addRefreshAction(Action action) {
        refreshActions.add(action);
        swipeRefreshLayout.setEnabled(true);
    }

    /** 列表滚到最后一行时执行 */
    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
    }

    /** 一次刷新或加载已有结果：收起刷新圈，允许再次加载更多 */
    public void dismissSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    /** 没有更多数据：显示尾行，不再加载更多 */
    public void showNoMore() {
        loadingMore = false;
        if (adapter != null) {
            adapter.showNoMore();
        }
    }

    private void checkLoadMore() {
        if (loadMoreAction == null || adapter == null || loadingMore || swipeRefreshLayout.isRefreshing()
                || adapter.isNoMore() || adapter.getDataCount() == 0) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null || lm.getChildCount() == 0) {
            return;
        }
        View last = lm.getChildAt(lm.getChildCount() - 1);
        if (last != null && lm.getPosition(last) >= adapter.getItemCount() - 1) {
            loadingMore = true;
            // 不在布局/滚动回调中途改动数据
            post(loadMoreAction::onAction);
        }
    }
}
