/*
 * Shows tabbed search results for the term passed in the name extra: the adapter receives the term
 * and feeds the ViewPager, whose pages the TabLayout mirrors. The edit box starts with that term;
 * searching again launches a fresh instance of this screen and finishes the current one, while the
 * back icon opens a new search screen rather than returning to an earlier one.
 */
package com.example.leyugm.main.gamesearch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.gamesearch.adapter.SearchResultTopFragmentAdapter;
import com.example.leyugm.model.HistorySearch;
import com.example.leyugm.util.SystemHelper;

import java.util.List;

@SuppressLint("NewApi")
public class SearchResultActivity extends BaseActivity implements View.OnClickListener{
    private TabLayout search_tab;
    private ViewPager search_viewpager;
    private SearchResultTopFragmentAdapter adapter;
    private ImageView search_fanhui;//返回按钮
    private TextView search_tx_sousuo;//搜索按钮

    private EditText search_ed_sousuo;//输入搜索

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        name=getIntent().getStringExtra("name");
        initView();
        initDate();
    }


    private void initDate(){
        // The adapter gets the term once and later edits to the box do not reach it; a new search
        // starts a new activity instead.
        adapter=new SearchResultTopFragmentAdapter(getSupportFragmentManager(),this,name);
        search_viewpager.setAdapter(adapter);
        search_tab.bringToFront();
        search_tab.setupWithViewPager(search_viewpager);
        search_viewpager.setCurrentItem(0);
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        search_viewpager.setOffscreenPageLimit(2);
    }

    private void initView(){
        search_fanhui=(ImageView)findViewById(R.id.search_fanhui);
        search_tx_sousuo=(TextView)findViewById(R.id.search_tx_sousuo);
        search_ed_sousuo=(EditText)findViewById(R.id.search_ed_sousuo);
        search_tab=(TabLayout)findViewById(R.id.search_result_tab);
        search_viewpager=(ViewPager)findViewById(R.id.search_result_viewpager);
        search_fanhui.setOnClickListener(this);
        search_tx_sousuo.setOnClickListener(this);
        search_ed_sousuo.setText(name);
        search_ed_sousuo.setTextColor(SystemHelper.getColor(this,R.color.black));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_fanhui:
                startSearch();
                break;
            case R.id.search_tx_sousuo:
                // The field is overwritten before the check; an empty box leaves the screen as it
                // is.
                name=search_ed_sousuo.getText().toString();
                if(!name.isEmpty()){
                    startResult(name);
                }
                break;
        }
    }

    private void startSearch(){
        Intent intent=new Intent(this,SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    /**
     * Opens results for the term, adds it to history unless a row with that name already exists,
     * then finishes; single quotes are doubled so the term stays inside the where literal.
     */
    private void startResult(String name){
        Intent intent=new Intent(this,SearchResultActivity.class);
        intent.putExtra("name",name);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
//       添加历史数据
        HistorySearch historySearch=new HistorySearch();
        historySearch.setName(name);
        List<HistorySearch> list=finalDb.findAllByWhere(HistorySearch.class,"name='"+name.replace("'","''")+"'");
        if(list.isEmpty()){
            finalDb.save(historySearch);
        }
        finish();

    }
}
