/*
 * Shows the static about-us page from activity_regards, setting its title in code and sending the
 * title back control through onBackPressed so it acts like the system back key.
 */
package com.example.leyugm.main.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;

/**
 * 关于我们
 */
public class RegardsActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_fanhui;
    private TextView title_biaoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regards);
        initView();
    }

    private void initView() {
        // Uses the same title-bar ids as MyUpdatePassWordActivity: one view serves as the back
        // control and one shows the title.
        title_fanhui = (TextView) findViewById(R.id.title_fanhui);
        title_biaoti = (TextView) findViewById(R.id.title_biaoti);
        title_biaoti.setText("关于我们");
        title_fanhui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_fanhui:
                onBackPressed();
                break;
            default:
                break;

        }
    }
}
