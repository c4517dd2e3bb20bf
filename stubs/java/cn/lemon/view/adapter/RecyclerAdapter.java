// Stand-in for the RefreshRecyclerView library's RecyclerAdapter (not served): a RecyclerView adapter over
// a list of T whose rows are the BaseViewHolder subclasses onCreateBaseViewHolder makes, with a
// "没有更多了" footer row once the list is told there is no more.
package cn.lemon.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final List<T> data = new ArrayList<>();
    private boolean noMore;

    public RecyclerAdapter(Context context) {
    }

    public abstract BaseViewHolder<T> onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public void addAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** 清空数据，同时去掉"没有更多"的尾行 */
    public void clear() {
        data.clear();
        noMore = false;
        notifyDataSetChanged();
    }

    /** 数据行的个数（不含尾行） */
    public int getDataCount() {
        return data.size();
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void showNoMore() {
        if (!noMore) {
            noMore = true;
            notifyItemInserted(data.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + (noMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= data.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
            footer.setPadding(0, pad, 0, pad);
            footer.setTextColor(0xff999999);
            footer.setText("没有更多了！");
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateBaseViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < data.size()) {
            ((BaseViewHolder<T>) holder).setData(data.get(position));
        }
    }
}
