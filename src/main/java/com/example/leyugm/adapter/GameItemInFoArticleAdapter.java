/*
 * Builds the rows of a game's article list for a ListView: each row shows the article's type name
 * in brackets, its title and its creation date. Tapping a row opens the article page in
 * WebActivity with the title passed along. Rows are inflated once and rebound on reuse, and type
 * names come from ArticleTypeUtil.
 */
package com.example.leyugm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.WebActivity;
import com.example.leyugm.model.Article;
import com.example.leyugm.util.ArticleTypeUtil;
import com.example.leyugm.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 游戏详情中的资讯列表：[类型] 标题 日期，点击在网页界面打开文章
 */
public class GameItemInFoArticleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Article> list;
    /**
     * One formatter is reused for every row, and it keeps only the year, month and day.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public GameItemInFoArticleAdapter(Context context, List<Article> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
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
            convertView = inflater.inflate(R.layout.item_game_article, parent, false);
        }
        // The article is final so that the click listener below uses this row's data from bind
        // time; when a recycled row is rebound, setOnClickListener replaces the old listener.
        final Article article = list.get(position);
        TextView type = (TextView) convertView.findViewById(R.id.item_game_article_type);
        TextView title = (TextView) convertView.findViewById(R.id.item_game_article_title);
        TextView time = (TextView) convertView.findViewById(R.id.item_game_article_time);
        type.setText("[" + ArticleTypeUtil.getArticleTypeNameOne(context, article.getType()) + "]");
        title.setText(article.getTitle());
        // An article without a creation time gets an empty date instead of a format call on null.
        time.setText(article.getCreatetime() == null ? "" : format.format(article.getCreatetime()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // The article id is appended as the aid parameter, and the whole address goes
                // through UrlUtil.encodeUrl before it becomes the url extra that WebActivity
                // loads.
                intent.putExtra("url", UrlUtil.encodeUrl("http://games.example:80/app/article/info.html?aid=" + article.getId()));
                intent.putExtra("title", article.getTitle());
                //context可能是Application，需在新任务中启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
