/*
 * Shows recommendation entries, each with two images and two texts, and reuses recycled rows
 * through a holder stored in the view's tag. Tapping an entry with type "1" opens the game details
 * screen with a shared-image transition, passing the entry as JSON. Any other type opens a web
 * page for the article.
 */
package com.example.leyugm.fragment.game.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.WebActivity;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.util.UrlUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RecommendAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<AppIndexImgRotate> list;

    /**
     * The context has to be an Activity, because the click uses it for a scene transition and for
     * overridePendingTransition.
     */
    public RecommendAdapter(Activity context, List<AppIndexImgRotate> list) {
        this.context=context;
        this.listContainer = LayoutInflater.from(context);
        this.list=list;
    }
    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return list!=null&& !list.isEmpty()?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new holder and layout are made only when there is no recycled view. Otherwise the
        // holder saved in the tag is reused, along with its image loader.
        if (convertView==null){
            holder=new Holder();
            convertView=listContainer.inflate(R.layout.item_recommend,null);
            holder.item_rec_game_image_hander = (ImageView) convertView.findViewById(R.id.item_rec_game_image_hander);
            holder.item_rec_game_image = (ImageView) convertView.findViewById(R.id.item_rec_game_image);
            holder.item_rec_game_name = (TextView) convertView.findViewById(R.id.item_rec_game_name);
            holder.item_rec_game_synopsis = (TextView) convertView.findViewById(R.id.item_rec_game_synopsis);
            // Each newly inflated row takes its image loader from FinalBitmap.create.
            holder.fb = FinalBitmap.create(context);
            holder.item_rec_lin = (LinearLayout) convertView.findViewById(R.id.item_rec_lin);
            convertView.setTag(holder);

        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.item_rec_game_name.setText(list.get(position).getI_name());
        holder.item_rec_game_synopsis.setText(list.get(position).getGameName());
        // The header view gets g_image and the main view gets i_image, each prefixed with the host
        // and URL-encoded.
        holder.fb.display(holder.item_rec_game_image_hander, UrlUtil.encodeUrl("http://games.example:80"+list.get(position).getG_image()));
        holder.fb.display(holder.item_rec_game_image, UrlUtil.encodeUrl("http://games.example:80"+list.get(position).getI_image()));
        // holder is assigned in two branches, so it is not effectively final; this copy is what
        // lets the anonymous listener use it.
        Holder finalHolder = holder;
        final String src = "http://games.example:80"+list.get(position).getI_image();
        // The details screen receives this JSON snapshot taken at bind time. The web branch
        // instead reads list.get(position) when the click happens.
        final String game=JSON.toJSONString(list.get(position));
        final String type=list.get(position).getI_type();
        holder.item_rec_lin.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                // Only the exact string "1" opens details, while a null or any other type opens
                // the web page.
                if (!TextUtils.equals("1", type)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    // The entry's g_uuid is used as the article id in the page URL.
                    intent.putExtra("url", UrlUtil.encodeUrl("http://games.example:80/app/article/info.html?aid=" + list.get(position).getG_uuid()));
                    intent.putExtra("title", list.get(position).getI_name());
                    intent.putExtra("image", UrlUtil.encodeUrl("http://games.example:80" + list.get(position).getG_image()));
                    // The web page starts as a new task that is kept out of the recents list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, GameDetailsActivity.class);
                    intent.putExtra("game", game);
                    intent.putExtra("src", src);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The main image is shared under the name "item_rec_game_image" during the
                        // transition.
                        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create((View) finalHolder.item_rec_game_image, "item_rec_game_image")).toBundle());
                    } else {
                        context.startActivity(intent);
                        // On older versions a fade is used instead.
                        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });
        return convertView;
    }

    class Holder{
        private ImageView item_rec_game_image_hander,item_rec_game_image;
        private TextView item_rec_game_name,item_rec_game_synopsis;
        private FinalBitmap fb;
        private Bitmap failBitmap;
        private Bitmap failBitmap2;
        private Bitmap loadingBitmap;
        private LinearLayout item_rec_lin;
    }

    private  Activity context;
}
