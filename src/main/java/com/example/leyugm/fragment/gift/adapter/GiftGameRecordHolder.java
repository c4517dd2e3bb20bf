/*
 * Binds one gift row: icon, name, claim count, a progress bar for the remaining share, and a
 * button inflated fresh on each bind and placed into item_game_gift_addlin. The logged-in user's
 * Gift_record rows are read once in the constructor. When the bound gift's id matches one of them,
 * the button copies that record's code to the clipboard. Otherwise the button claims the gift
 * through GiftUtil, or opens LoginActivity for a logged-out user. Clicking the row opens
 * GiftDetailActivity with the gift as JSON.
 */
package com.example.leyugm.fragment.gift.adapter;

import android.app.ActivityOptions;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.gift.detail.GiftDetailActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebUserUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 礼包列表项的holder
 */
public class GiftGameRecordHolder extends BaseViewHolder<Gift> {
    private TextView item_gift_jianjie;
    private BaseActivity mContent;
    private ImageView item_gift_image;
    private TextView item_gift_name;
    private TextView item_gift_shenyu;
    private LinearLayout item_game_gift_addlin;
    private ProgressBar progressBar;
    /**
     * Claim records of the user logged in when the holder was built; it is null if nobody was,
     * which turns off the copy branch in setData.
     */
    private List<Gift_record> giftsUser;

    public GiftGameRecordHolder(ViewGroup parent, BaseActivity baseActivity) {
        super(parent, R.layout.item_gift_nobtn);
        mContent = baseActivity;
        Web_users webUsers = WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
        if (webUsers != null) {
            giftsUser = mContent.finalDb.findAllByWhere(Gift_record.class, "webuserid='" + webUsers.getId() + "'");
        }
    }

    @Override
    public void setData(Gift data) {
        super.setData(data);
        mContent.finalBitmap.display(item_gift_image, UrlUtil.encodeUrl("http://api.example:80" + data.getGamaimg()));
        final String perNum = data.getPerNum();
        final TextView item_gift_lingqu = (TextView) LayoutInflater.from(mContent).inflate(R.layout.gift_btn, null, false).findViewById(R.id.gift_btn_lingqu);
        // perNum is the remaining share as text with an optional percent sign: for example "37.5%"
        // parses to 37.5 and sets progress 37. Any other text that isn't a number makes
        // parseDouble throw.
        if (!TextUtils.isEmpty(perNum) && !TextUtils.equals("已领完", perNum)) {
            Double d = Double.parseDouble(perNum.replace("%", ""));
            int pro = d.intValue();
            progressBar.setProgress(pro);
            item_gift_shenyu.setText("(" + data.getPerNum() + ")");
            // The gift rides in the button's tag so the click reads it back; the button and the
            // jianjie view are then passed to GiftUtil with the user and gift ids.
            item_gift_lingqu.setTag(data);
            item_gift_lingqu.setOnClickListener(view1 -> {
                FinalDb finalDb = FinalDb.create(mContent);
                Web_users webUsers = WebUserUtil.getWebUserLogin(finalDb);
                if (webUsers == null) {
                    //如果没登入就去登入界面
                    Intent intent = new Intent(mContent, LoginActivity.class);
                    mContent.startActivity(intent);
                } else {
                    Gift gift = (Gift) view1.getTag();
                    GiftUtil.getGiftForUser(mContent, mContent.app, String.valueOf(webUsers.getId()), String.valueOf(gift.getId()), item_gift_lingqu, item_gift_jianjie);
                }
            });
        } else {
            // Empty or exhausted gifts get zero progress and a grey button with no click listener,
            // unless the copy branch below sets one.
            progressBar.setProgress(0);
            item_gift_shenyu.setText("(剩余0%)");
            item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.ddd));

        }

        if (giftsUser != null && !giftsUser.isEmpty()) {
            // This loop runs after the claim setup, so a match overrides text, colour and
            // listener; with several matching records the last one's code is the one copied.
            for (final Gift_record userGift : giftsUser) {
                if (TextUtils.equals(String.valueOf(userGift.getGiftid()), String.valueOf(data.getId()))) {
                    item_gift_lingqu.setText("复制");
                    item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_two));
                    item_gift_lingqu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cm = (ClipboardManager) mContent.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setText(userGift.getCdk());
                            ToastUtil.show(mContent, "礼包码已复制！");

                        }
                    });
                }
            }

        }

        // The button still belongs to the gift_btn layout it was inflated from, and a view that
        // has a parent can't be added to another ViewGroup, so it is detached first.
        ViewGroup parent = (ViewGroup) item_gift_lingqu.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // A recycled holder still has the previous bind's button here, so the container is emptied
        // before the new one goes in.
        item_game_gift_addlin.removeAllViews();
        item_game_gift_addlin.addView(item_gift_lingqu);
        item_gift_name.setText(data.getName());
        // The raw count is kept as the tag of the view that a claim click hands to GiftUtil.
        item_gift_jianjie.setTag(data.getGetNum());
        item_gift_jianjie.setText("已有" + data.getGetNum() + "个玩家领取");
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        item_gift_image = (ImageView) findViewById(R.id.item_gift_image);
        item_game_gift_addlin = (LinearLayout) findViewById(R.id.item_game_gift_addlin);
        item_gift_name = (TextView) findViewById(R.id.item_gift_name);
        item_gift_shenyu = (TextView) findViewById(R.id.item_gift_shenyu);
        item_gift_jianjie = (TextView) findViewById(R.id.item_gift_jianjie);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }


    @Override
    public void onItemViewClick(Gift object) {
        super.onItemViewClick(object);
        Intent intent = new Intent(mContent, GiftDetailActivity.class);
        intent.putExtra("gift", JSON.toJSONString(object));
        // 进入动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContent.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(mContent, Pair.create((View) item_gift_image, "item_game_image")).toBundle());
        } else {
            mContent.startActivity(intent);
            mContent.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
