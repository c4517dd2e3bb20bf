/*
 * Lists every saved server-opening reminder from the local database, using the same
 * activity_my_open layout as MyGiftActivity. onCreate runs initView before initDate, so the
 * adapter and empty panel exist when the query result is applied. Unlike the gift screen, the
 * query takes no user id and reads no intent extras. An empty table only reveals the no-data panel
 * and does not set its message.
 */
package com.example.leyugm.main.my.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lemon.view.RefreshRecyclerView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.my.adapter.MyOpenRecordAdapter;
import com.example.leyugm.model.OpenRemind;

import java.util.List;

/**
 * 我的开服
 */
public class MyOpenActivity extends BaseActivity implements View.OnClickListener {
    private RefreshRecyclerView mRecyclerView;
    private MyOpenRecordAdapter myOpenRecordAdapter;
    private List<OpenRemind> openReminds;
    private LinearLayout my_activity_open_nodate;
    private ImageView web_fanhui;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_open);
        initView();
        initDate();
    }

    /***
     * 数据
     */
    public void initDate() {


        // The second argument to findAll orders the rows by the opentime column; it does not
        // filter them.
        openReminds = finalDb.findAll(OpenRemind.class, "opentime");
        // Clearing first means a repeated call replaces the list rather than appending to it.
        myOpenRecordAdapter.clear();
        if (openReminds.isEmpty()) {
            // The panel keeps whatever text its layout defines, since this class holds no
            // reference to my_activity_nodete.
            my_activity_open_nodate.setVisibility(View.VISIBLE);
        } else {
            myOpenRecordAdapter.addAll(openReminds);
            mRecyclerView.getRecyclerView().scrollToPosition(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.my_activity_open_re);
        web_fanhui = (ImageView) findViewById(R.id.web_fanhui);
        my_activity_open_nodate = (LinearLayout) findViewById(R.id.my_activity_open_nodate);
        // 下拉刷新颜色
        mRecyclerView.setSwipeRefreshColors(-12355515, -1814632, -13652959);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        web_fanhui.setOnClickListener(this);
        myOpenRecordAdapter = new MyOpenRecordAdapter(this);
        mRecyclerView.setAdapter(myOpenRecordAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_fanhui:
                finish();
                break;
            default:
                break;
        }

    }
}
