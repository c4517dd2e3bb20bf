// Stand-in for the RefreshRecyclerView library's BaseViewHolder (not served): a RecyclerView row made by
// inflating a layout into its parent; subclasses find their views in onInitializeView, fill them in
// setData and react to a tap on the row in onItemViewClick.
package cn.lemon.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T data;

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        onInitializeView();
        itemView.setOnClickListener(v -> {
            if (data != null) {
                onItemViewClick(data);
            }
        });
    }

    /** 找控件：构造时调用一次 */
    public void onInitializeView() {
    }

    public void setData(T data) {
        this.data = data;
    }

    /** 点击整行时调用 */
    public void onItemViewClick(T data) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }
}
