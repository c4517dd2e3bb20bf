/*
 * Lists the gift packs of one game, picked by the "uuid" argument, inside a StateLayout that
 * switches between loading, empty and success views. loadData does nothing until initView has set
 * isLoadData; after that it opens the FinalDb store and calls getData. getData reads the gifts
 * only from the local database and builds a new adapter each time. Pull-to-refresh calls
 * getGiftByUuid, which posts the uuid to the server, replaces that game's stored gifts with the
 * reply and calls getData again. Each row's button claims a gift through GiftUtil, opens the login
 * screen, or copies a code the user has already claimed.
 */
package com.example.leyugm.fragment.game.details;

import android.app.ActivityOptions;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.gift.detail.GiftDetailActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NumberUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * The fragment is its own reload, refresh and click listener, so the StateLayout and
 * SwipeRefreshLayout call straight back into the methods below.
 */
public class GiftFragment extends BaseFragment implements StateLayout.OnReloadListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    /**
     * 添加显示成功的view
     */
    private View view_root;
    /**
     * 加载成功加载的适配器
     */
    private CommonAdapter commonAdapter;
    /**
     * 加载成功后显示的集合，
     */
    private List<Gift> list;
    /**
     * Claim records of the logged-in user, reset and read in getData and matched by gift id in
     * every bound row; null when nobody is logged in.
     */
    private List<Gift_record> giftsUser;
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private LinearLayoutManager layoutManager;
    private FinalDb finalDb;
    private FinalBitmap finalBitmap;
    /**
     * Set when getData finds no stored gifts; while true, scrolling to the end does not call
     * getData again, and onRefresh clears it.
     */
    private boolean isNoData = false;
    private MyApp app;
    private String uuid;
    private SwipeRefreshLayout swipelayout;
    private GameDetailsActivity activity;
    /**
     * Guards loadData: it stays false until initView has created stateLayout and the recycler,
     * which getData needs.
     */
    private boolean isLoadData = false;

    @Override
    protected void loadData() {
        if (isLoadData) {
            // The fragment must be created with a "uuid" argument; a missing key gives null here,
            // and toString then throws.
            uuid = getArguments().get("uuid").toString();
            list = new ArrayList<>();
            // getData queries finalDb, so it is opened before the call below.
            finalDb = FinalDb.create(mContent);
            finalBitmap = MyApp.createFinalBitmap();
            getData();
        }
    }

    @Override
    protected View initView() {
        isLoadData = true;
        // The cast requires a GameDetailsActivity host; later activity transitions in the rows
        // also rely on mContent being an Activity.
        activity = (GameDetailsActivity) mContent;
        activity.showRightDow();
        app = (MyApp) mContent.getApplicationContext();
        stateLayout = new StateLayout(mContent);
        // The success view is built once and bound before loading is shown, so getData only has to
        // switch states.
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        return stateLayout;
    }

    private View getsuccessView() {
        view_root = LinearLayout.inflate(getContext(), R.layout.recycler_refresh, null);
        swipelayout = (SwipeRefreshLayout) view_root.findViewById(R.id.view_rec_swipe);
        //设置颜色
        swipelayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //设置刷新接口
        swipelayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view_root.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerViewTou();
        return view_root;
    }

    /**
     * 判断是否滑动到底
     */
    private void recyclerViewTou() {
        // More rows are loaded only when scrolling comes to rest, not on every scroll event, which
        // is why onScrolled is empty.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断所使用的布局是什么布局
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // -1 stays when the manager is none of the three kinds. It also equals the
                    // last index of an empty list (0 - 1), which would call getData again unless
                    // isNoData is set.
                    int lastPosition = -1;
                    //网格布局：得到最后可见条目的位置
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager layoutManager1 = (GridLayoutManager) layoutManager;
                        lastPosition = layoutManager1.findLastVisibleItemPosition();
                    }//线性布局：得到最后可见条目的位置
                    else if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
                        lastPosition = layoutManager1.findLastVisibleItemPosition();
                    }
                    //瀑布流：得到最后可见条目的位置
                    else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager) layoutManager;
                        //因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                        //得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                        int[] lastPositions = new int[layoutManager1.getSpanCount()];
                        layoutManager1.findLastVisibleItemPositions(lastPositions);
                        //获取最后一个可见view的位置
                        lastPosition = NumberUtil.findMax(lastPositions);
                    }
                    //判断界面显示的最后条目是否为最后一项，是则加载更多
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !isNoData) {
                        swipelayout.setRefreshing(false);
                        //这里放加载更多的业务
                        getData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

    }

    /**
     * 加载失败重新进行加载
     */
    @Override
    public void onReload() {
        // Retries from the local database only; the network request is made only by onRefresh.
        getData();
    }

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        // Cleared so that reaching the end of the list can call getData again after this refresh.
        isNoData = false;
        swipelayout.setRefreshing(true);
        getGiftByUuid(mContent, app, uuid);
        // The reply is handled later in the request callback, so the spinner is stopped here
        // without waiting for it.
        isRefreshShow();
    }

    /**
     * 通过uuid获取uuid相关联的礼包
     */
    public void getGiftByUuid(final Context context, MyApp app, String uuid) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("uuid", uuid);
        app.getFianlHttp().post("http://gamesite.example:80/app/gift/gameGift.html", ajaxParams, new HttpAjaxCallBack(context, new Handler()) {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = JSON.parseObject(object.toString());
                // A separate FinalDb is created from the callback's context rather than using the
                // fragment's finalDb field.
                FinalDb finalDb = FinalDb.create(context);
                if (jsonObject.getBoolean("success")) {
                    String data = jsonObject.getString("data");
                    List<Gift> giftList = JSON.parseArray(data, Gift.class);
                    if (!giftList.isEmpty()&& giftList.size() != 0) {
                        // Stored gifts are cleared by the uuid of the first returned gift, not by
                        // the uuid argument, so this expects every gift in the response to share
                        // one uuid. An empty response clears the game's stored gifts.
                        finalDb.deleteByWhere(Gift.class,"uuid="+DatabaseUtils.sqlEscapeString(String.valueOf(giftList.get(0).getUuid())));
                        for (Gift gift : giftList) {
                            finalDb.save(gift);
                            GiftFragment.this.getData();
                        }
                    } else {
                        // With no gift to read a uuid from, the method's own uuid argument picks
                        // the rows to delete.
                        finalDb.deleteByWhere(Gift.class,"uuid="+DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
                        GiftFragment.this.getData();
                    }
                } else {
                    ToastUtil.show(context, jsonObject.getString("msg"));
                }
            }
        });
    }


    /**
     * 停止下拉刷新的显示
     */
    private void isRefreshShow() {
        // Only stops the spinner if it is showing, so calling this while idle changes nothing.
        if (swipelayout.isRefreshing()) {
            swipelayout.setRefreshing(false);
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        // sqlEscapeString wraps the uuid in single quotes and doubles any quote inside, so abc'd
        // becomes 'abc''d' in the where clause.
        list = finalDb.findAllByWhere(Gift.class, "uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
        //判断数据是否为空
        if (list.isEmpty()) {
            // Marks the list as exhausted and shows the empty view; the adapter and giftsUser are
            // left as they were.
            isNoData = true;
            stateLayout.showEmptyView();
        } else {
            Web_users web_users = WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
            // Claim records are read only while a user is logged in; logged out, none are shown.
            giftsUser = null;
            if (web_users != null) {
                // The user id is matched as a quoted text value in the webuserid column.
                giftsUser = finalDb.findAllByWhere(Gift_record.class, "webuserid='" + web_users.getId() + "'");
            }
            // A new adapter replaces the old one on every call instead of updating the existing
            // one.
            commonAdapter = getCommonAdapter(list);
            recyclerView.setAdapter(commonAdapter);
            //显示页面
            stateLayout.showSuccessView();
        }
    }

    /**
     * convert binds one Gift to a recycled item_gift row. Because rows are reused, every view
     * whose look depends on the gift is set again on each bind rather than only on first use.
     */
    private CommonAdapter getCommonAdapter(List<Gift> gifts) {
        //创建适配器
        return new CommonAdapter<Gift>(mContent, R.layout.item_gift, gifts) {
            @Override
            public void convert(ViewHolder holder, Gift gift) {
                //找到item_gift的布局
                ImageView item_gift_image = (ImageView) holder.getView(R.id.item_gift_image);
                TextView item_gift_name = (TextView) holder.getView(R.id.item_gift_name);
                TextView item_gift_shenyu = (TextView) holder.getView(R.id.item_gift_shenyu);

                TextView item_gift_jianjie = (TextView) holder.getView(R.id.item_gift_jianjie);
                TextView item_gift_lingqu = (TextView) holder.getView(R.id.item_gift_lingqu);
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.item_gift_lin);
                //加载图片
                finalBitmap.display(item_gift_image, UrlUtil.encodeUrl("http://gamesite.example:80" + gift.getGamaimg()));
                // a recycled row starts again from the layout's claim button
                item_gift_lingqu.setText("领取");
                item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_one));
                item_gift_lingqu.setOnClickListener(null);
                String perNum = gift.getPerNum();
                // perNum is a percentage text; an empty value or the 已领完 marker takes the sold-out
                // branch, and any other value must parse as a number once % is removed.
                if (!TextUtils.isEmpty(perNum) && !TextUtils.equals("已领完", perNum)) {


                    // For example, "35.5%" becomes 35.5, and intValue truncates it to a progress
                    // of 35.
                    Double aDouble = Double.parseDouble(perNum.replace("%", ""));
                    int pro = aDouble.intValue();
                    progressBar.setProgress(pro);
                    item_gift_shenyu.setText("(剩余" + gift.getPerNum() + ")");
                    // The click handler reads the gift back from this tag rather than from the
                    // bind-time variable.
                    item_gift_lingqu.setTag(gift);
                    item_gift_lingqu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Login is checked at click time, so a user who logs in after the list
                            // was drawn can claim without a refresh.
                            Web_users web_users = WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
                            if (web_users == null) {
                                Intent intent = new Intent(mContent, LoginActivity.class);
                                mContent.startActivity(intent);
                            } else {
                                Gift tagGift = (Gift) view.getTag();
                                // The button and item_gift_jianjie are handed to GiftUtil together
                                // with both ids as strings.
                                GiftUtil.getGiftForUser(GiftFragment.this.getContext(), app, String.valueOf(web_users.getId()), String.valueOf(tagGift.getId()), item_gift_lingqu, item_gift_jianjie);
                            }
                        }
                    });
                } else {
                    // Sold-out rows keep the listener cleared above, so their grey button does
                    // nothing.
                    progressBar.setProgress(0);
                    item_gift_shenyu.setText("(剩余0%)");
                    item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.ddd));
                }

                // This runs after the stock branch, so a gift the user has already claimed shows
                // the copy button even when it is sold out.
                if (giftsUser != null && !giftsUser.isEmpty()) {
                    for (Gift_record userGift : giftsUser) {
                        // Ids are compared through String.valueOf, so a numeric id and a text id
                        // match when they print the same.
                        if (TextUtils.equals(String.valueOf(userGift.getGiftid()), String.valueOf(gift.getId()))) {
                            item_gift_lingqu.setText("复制");
                            item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_two));
                            // This replaces any claim listener set above; clicking copies this
                            // record's cdk to the clipboard.
                            item_gift_lingqu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager cm = (ClipboardManager) mContent.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(userGift.getCdk());
                                    ToastUtil.show(mContent, "礼包码已复制！");
                                }
                            });
                        }
                    }
                }


                item_gift_name.setText(gift.getName());
                // The claim count is kept as a tag on item_gift_jianjie, the view that is passed
                // to GiftUtil with the button.
                item_gift_jianjie.setTag(gift.getGetNum());
                item_gift_jianjie.setText("已有" + gift.getGetNum() + "个玩家领取");
                // A click anywhere on the row opens GiftDetailActivity, with the whole gift
                // serialized as JSON in the "gift" extra.
                linearLayout.setOnClickListener(view -> {
                            Intent intent = new Intent(mContent, GiftDetailActivity.class);
                            intent.putExtra("gift", JSON.toJSONString(gift));
                            // From Lollipop on, the row image is shared with the detail screen
                            // under the name "item_game_image"; older versions use a slide
                            // animation instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mContent.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mContent,
                                        Pair.create(item_gift_image, "item_game_image")).toBundle());
                            } else {
                                mContent.startActivity(intent);
                                mContent.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }
                        }
                );
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
