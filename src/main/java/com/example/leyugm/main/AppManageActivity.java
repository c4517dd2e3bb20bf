/*
 * Shows an app-management screen whose tabs are bound to a ViewPager, with one loading dialog
 * shared by the whole screen. initView runs after setContentView because it looks up views; it
 * wires the adapter, the tabs and the back button. A page listener shows the dialog when the
 * second page is selected while isLoad is true, and hides it otherwise. The public pager and
 * isLoad fields, together with showLoad and disLoad, let other code drive the same dialog.
 */
package com.example.leyugm.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.leyugm.R;
import com.example.leyugm.fragment.appmanage.adapter.AppManageTopFragmentAdapter;
import com.example.leyugm.util.LoadingDialog;

/**
 *
 * 应用管理
 */
public class AppManageActivity extends BaseActivity {

    private ImageView exitImage;
    private TabLayout app_manage_tab;
    public ViewPager app_manage_viewpager;

    private AppManageTopFragmentAdapter topFragmentAdapter;

    /**
     * Starts true. While it stays true, selecting page 1 shows the loading dialog.
     */
    public boolean isLoad=true;

    private LoadingDialog loadingDialog;

    public void disLoad(){
        loadingDialog.dismiss();
    }

    public void showLoad(){
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);
        initView();
    }

    private void initView() {
        loadingDialog=new LoadingDialog(this);
        exitImage = (ImageView) findViewById(R.id.web_fanhui);
        app_manage_tab = (TabLayout) findViewById(R.id.app_manage_tab);
        app_manage_viewpager = (ViewPager) this.findViewById(R.id.app_manage_viewpager);
        topFragmentAdapter=new AppManageTopFragmentAdapter(getSupportFragmentManager(),this);
        app_manage_viewpager.setAdapter(topFragmentAdapter);
        app_manage_tab.setupWithViewPager(app_manage_viewpager);
        // Keeps one neighbouring page alive on each side of the current page.
        app_manage_viewpager.setOffscreenPageLimit(1);
        app_manage_viewpager.setCurrentItem(0);
        exitImage.setOnClickListener(v -> finish());

        app_manage_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping from page 0 to page 1 with isLoad true shows the dialog;
                // swiping back to page 0, or reaching page 1 once isLoad is false, dismisses it.
                if (position == 1 && isLoad) {
                    loadingDialog.show();
                }else{
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
