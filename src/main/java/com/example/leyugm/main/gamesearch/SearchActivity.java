/*
 * Builds the search entry screen: hot-search tags come from SearchUtil and past searches from the
 * local HistorySearch table, each shown as a tappable tag in a wrapping layout. Typing a term or
 * tapping any tag goes through startResult, which opens the results screen, records the term in
 * history if it is new, and closes this screen. The delete icon asks for confirmation before
 * clearing the history table.
 */
package com.example.leyugm.main.gamesearch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.HistorySearch;
import com.example.leyugm.model.Search;
import com.example.leyugm.util.SearchUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener{
    private List<Search> list;//热门搜索

    private List<HistorySearch> historySearches;//搜索历史

    private WarpLinearLayout search_rm_warplin;
    private WarpLinearLayout search_bd_warplin;

    private ImageView search_fanhui;//返回按钮
    private TextView search_tx_sousuo;//搜索按钮

    private ImageView search_delete;//删除按钮
    private EditText search_ed_sousuo;//输入搜索

    private LinearLayout search_history_lin;//搜索历史外层布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initDate();
    }

    /**
     * 初始化数据
     */
    private void initDate(){
        // A null hot-search list leaves that section empty, while an empty history list hides the
        // whole history block.
        list=SearchUtil.getSqllitSearch(this);
        if(list!=null){
            for(Search search:list){
                // The tag TextView is detached from its inflated root before being added, because
                // a view that already has a parent cannot be added to another layout. Every tag
                // keeps the id search_btn_name, which is how onClick recognises them.
                View rsView= LayoutInflater.from(this).inflate(R.layout.search_btn,null,false);
                TextView search_btn_name=(TextView)rsView.findViewById(R.id.search_btn_name);
                search_btn_name.setText(search.getName());
                search_btn_name.setOnClickListener(this);
                ViewGroup parent = (ViewGroup) search_btn_name.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                search_rm_warplin.addView(search_btn_name);
            }
        }

        historySearches=finalDb.findAll(HistorySearch.class);
        if(historySearches.isEmpty()){
            search_history_lin.setVisibility(View.GONE);
        }else{
            for(HistorySearch historySearch:historySearches){
                View rsView= LayoutInflater.from(this).inflate(R.layout.search_btn,null,false);
                TextView search_btn_name=(TextView)rsView.findViewById(R.id.search_btn_name);
                search_btn_name.setText(historySearch.getName());
                search_btn_name.setOnClickListener(this);
                ViewGroup parent = (ViewGroup) search_btn_name.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                search_bd_warplin.addView(search_btn_name);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView(){
        // Replaced by the database query in initDate, which runs after this.
        historySearches=new ArrayList<>();
        search_fanhui=(ImageView)findViewById(R.id.search_fanhui);
        search_tx_sousuo=(TextView)findViewById(R.id.search_tx_sousuo);
        search_ed_sousuo=(EditText)findViewById(R.id.search_ed_sousuo);
        search_rm_warplin=(WarpLinearLayout)findViewById(R.id.search_rm_warplin);
        search_bd_warplin=(WarpLinearLayout)findViewById(R.id.search_bd_warplin);
        search_history_lin=(LinearLayout)findViewById(R.id.search_history_lin);
        search_delete=(ImageView)findViewById(R.id.search_delete);
        search_fanhui.setOnClickListener(this);
        search_tx_sousuo.setOnClickListener(this);
        search_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_fanhui:
                onBackPressed();
                break;
            case R.id.search_tx_sousuo:
                // String.valueOf never yields null here, so the empty test is the one that
                // matters; an empty box does nothing.
                String name=String.valueOf(search_ed_sousuo.getText());
                if(name!=null&&!name.isEmpty()){
                    startResult(name);
                }
                break;
            case R.id.search_btn_name:
                // Hot and history tags share this id, so the tapped tag's own text becomes the
                // query.
                startResult(((TextView)view).getText().toString());
                break;
            case R.id.search_delete:
                // Runs only on confirm: the rows are deleted and the block hidden, while the tag
                // views stay inside the hidden layout.
                DialogInterface.OnClickListener deleteListener=(dialogInterface,i)->{
                    finalDb.deleteAll(HistorySearch.class);
                    search_history_lin.setVisibility(View.GONE);
                };
                ToastUtil.showAlert("提示","确定删除搜索记录吗？",this,null,deleteListener);
                break;
        }
    }

    /**
     * Records history after starting the results screen and then finishes this one, so the results
     * screen's back icon opens a new SearchActivity, which reloads history.
     */
    private void startResult(String name){
        Intent intent=new Intent(this,SearchResultActivity.class);
        intent.putExtra("name",name);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
//       添加历史数据
        HistorySearch historySearch=new HistorySearch();
        historySearch.setName(name);
        // Single quotes are doubled so the term stays inside the quoted literal, for example it's
        // becomes name='it''s'; a row is saved only when no row with that exact name exists, so
        // repeated searches are not duplicated.
        List<HistorySearch> list=finalDb.findAllByWhere(HistorySearch.class,"name='"+name.replace("'","''")+"'");
        if(list.isEmpty()){
            finalDb.save(historySearch);
        }
        finish();

    }
}
