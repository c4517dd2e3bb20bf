/*
 * Shows the gift packs a user has claimed, read from the local database for the user id passed in
 * the launching intent. onCreate inflates the layout, then initView looks up the list, empty panel
 * and title and attaches the adapter, and only then does initDate query Gift_record rows and fill
 * that adapter. This order matters because initDate uses the adapter and views that initView sets
 * up. An empty result shows the no-data panel with a claim prompt instead of list rows.
 */
package com.example.leyugm.main.my.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.RefreshRecyclerView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.my.adapter.MyGiftRecordAdapter;
import com.example.leyugm.model.Gift_record;

import java.util.List;

/**
 * 我的礼包
 */
public class MyGiftActivity extends BaseActivity implements View.OnClickListener {
    private RefreshRecyclerView mRecyclerView;       //列表
    private List<Gift_record> giftsUser;
    private MyGiftRecordAdapter myGiftRecordAdapter;
    /**
     * Panel shown in place of the list when no records exist; initDate sets its message through
     * my_activity_nodete.
     */
    private LinearLayout my_activity_open_nodate;
    private ImageView web_fanhui;//返回
    private TextView web_title;  //标题
    private TextView my_activity_nodete;  //没有数据固定词汇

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
        //获取传入的用户id
        String userid =getIntent().getStringExtra("userid");
        // 转义单引号，避免拼接查询条件时被注入
        String safeUserid = userid == null ? null : userid.replace("'", "''");
        // finalDb is inherited from BaseActivity. The clause matches the webuserid column against
        // the escaped id. A missing userid extra leaves safeUserid null, which string
        // concatenation writes as the text null between the quotes.
        giftsUser = finalDb.findAllByWhere(Gift_record.class, "webuserid='" + safeUserid + "'");
        // Clearing first means a repeated call replaces the rows rather than appending duplicates.
        myGiftRecordAdapter.clear();
        if (giftsUser.isEmpty()) {
            my_activity_nodete.setText("您还未领取礼包，快去领取吧^_^");
            my_activity_open_nodate.setVisibility(View.VISIBLE);
        } else {
            myGiftRecordAdapter.addAll(giftsUser);
            // Returns the view to the first record after the new rows are added.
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
        web_title = (TextView) findViewById(R.id.web_title);
        my_activity_nodete = (TextView) findViewById(R.id.my_activity_nodete);
        // activity_my_open is also the layout of MyOpenActivity; this screen sets its own title
        // text on it.
        web_title.setText("我的礼包");
        my_activity_open_nodate = (LinearLayout) findViewById(R.id.my_activity_open_nodate);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        web_fanhui.setOnClickListener(this);
        myGiftRecordAdapter = new MyGiftRecordAdapter(this);
        mRecyclerView.setAdapter(myGiftRecordAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_fanhui:
                // Closes this screen without setting a result.
                finish();
                break;
            default:
                break;
        }

    }
}
