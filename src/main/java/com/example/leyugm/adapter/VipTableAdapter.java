/*
 * Supplies the rows of the VIP price table on a game's detail page: each row pairs the grade text
 * of a VipPrice with its price text, and a row layout is inflated only when no recycled view is
 * given.
 */
package com.example.leyugm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.model.VipPrice;

import java.util.List;

/**
 * 游戏详情VIP价格表：每行一个VIP等级和所需金额
 */
public class VipTableAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<VipPrice> list;

    public VipTableAdapter(Context context, List<VipPrice> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 没有该行数据时返回null（调用方用第0行测量高度）
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= getCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip_price, parent, false);
        }
        // Grade and price are strings and are set as given, so a null value leaves that cell
        // empty; the rows keep no holder, so the views are looked up again on each bind.
        VipPrice vipPrice = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_vip_price_grade)).setText(vipPrice.getGrade());
        ((TextView) convertView.findViewById(R.id.item_vip_price_price)).setText(vipPrice.getPrice());
        return convertView;
    }
}
