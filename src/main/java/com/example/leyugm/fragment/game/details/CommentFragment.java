/*
 * Shows a game's comment thread from the Cyan SDK in a state layout with pull-to-refresh and
 * load-more on scroll. initView builds the layout once, and loadData, while isLoadData is set,
 * reads the game uuid, opens FinalDb and calls initCommentNumber. That loads the topic, fetches a
 * page of comments, appends it to the shared comments list and swaps in a new adapter, or shows
 * the empty or error view. Pull-to-refresh first resets the list and page, while reaching the
 * bottom fetches the next page until one comes back empty.
 */
package com.example.leyugm.fragment.game.details;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.CyanPostCommentActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.CommentIndex;
import com.example.leyugm.model.CyComment;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.CyUtil;
import com.example.leyugm.util.FormatCurrentData;
import com.example.leyugm.util.NumberUtil;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.LazyLoadFragment;
import com.example.leyugm.view.MyRoundImageView;
import com.example.leyugm.view.StateLayout;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class CommentFragment extends LazyLoadFragment implements StateLayout.OnReloadListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Next comment page to request; starts at 1 and goes up by one after each successful response
     * for a topic that has comments.
     */
    private int pageNumber=1;
    /**
     * Page size sent with the comments request, so a single page can hold up to 99999 comments.
     */
    private int pageSize=99999;
    private List<Comment> comments;
    private CommonAdapter commonAdapter;
    private MyApp app;
    private String uuid;
    private GameDetailsActivity activity;
    /**
     * Set when a comments response has an empty list; it stops the scroll listener from asking for
     * more pages until onRefresh clears it.
     */
    private boolean isNoData= false;
    /**
     * Latest comments response; the row click handlers read its topic_id at the moment they are
     * clicked.
     */
    private TopicCommentsResp topicCommentsResp;
    private FinalDb finalDb;
    private StateLayout stateLayout;
    private SwipeRefreshLayout swipelayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View view_Comment;
    /**
     * True from the first initView until the first successful comments response, so loadData does
     * its setup only while no comments have arrived.
     */
    private boolean isLoadData = false;


    @Override
    public void loadData() {
        // Once comments have loaded this is skipped, so a repeated loadData does not reload. The
        // uuid argument must be present, or toString throws on the null from get.
        if (isLoadData){
            uuid=getArguments().get("uuid").toString();
            finalDb=FinalDb.create(mContent);
            stateLayout.showLoadingView();
            initCommentNumber();
            // Registers this fragment with the application object after the load has started.
            app.setCommentFragment(this);
        }
    }

    @Override
    protected View initView() {
        // Builds the state layout only on the first call; later calls return the same view and
        // keep the loaded list.
        if (stateLayout==null){
            pageNumber=1;
            comments=new ArrayList<>();
            // mContent is cast to GameDetailsActivity, so this fragment works only inside that
            // activity.
            activity = (GameDetailsActivity) mContent;
            activity.showRightDow();
            app=(MyApp) mContent.getApplicationContext();
            stateLayout=new StateLayout(mContent);
            // Arms loadData for its first real load.
            isLoadData = true;
            stateLayout.bindSuccessView(getsuccessView());
            stateLayout.setOnReloadListener(this);
        }
        return stateLayout;
    }

    private View getsuccessView() {
        view_Comment = LinearLayout.inflate(getContext(),R.layout.recycler_refresh,null);
        swipelayout=(SwipeRefreshLayout)view_Comment.findViewById(R.id.view_rec_swipe);
        swipelayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipelayout.setOnRefreshListener(this);

        recyclerView=view_Comment.findViewById(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerViewTou();
        return view_Comment;
    }

    /**
     * Installs the load-more trigger: when scrolling stops with the last item visible and paging
     * is not over, the next page is requested.
     */
    private void recyclerViewTou() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastPosition = -1;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // In a staggered grid each span reports its own last visible item, and
                        // NumberUtil.findMax reduces them to one position.
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastPosition = NumberUtil.findMax(lastPositions);
                    }
                    // Example: with 10 rows and row 9 visible when scrolling stops, 9 equals 10 -
                    // 1 and the next page is fetched. With a linear layout an empty list also
                    // matches, since both sides are -1.
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if(!isNoData){
                            // Clears the refreshing state first so initCommentNumber appends the
                            // next page instead of taking the pull-to-refresh reset branch.
                            swipelayout.setRefreshing(false);
                            initCommentNumber();
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds the row adapter over the given list; convert fills one item_comment row per Comment
     * and wires its like and reply buttons.
     */
    private CommonAdapter getCommonAdapter(List<Comment> comments) {
        return new CommonAdapter<Comment>(mContent,R.layout.item_comment,comments) {
            @Override
            public void convert(ViewHolder holder, Comment comment) {
                MyRoundImageView image=(MyRoundImageView) holder.getView(R.id.item_comment_image);
                TextView item_comment_username=(TextView) holder.getView(R.id.item_comment_username);
                TextView item_comment_time=(TextView) holder.getView(R.id.item_comment_time);
                TextView item_comment_text=(TextView) holder.getView(R.id.item_comment_text);
                TextView item_comment_phone=(TextView) holder.getView(R.id.item_comment_phone);
                TextView item_comment_zannum=(TextView) holder.getView(R.id.item_comment_zannum);
                ImageView item_comment_zanimg=(ImageView) holder.getView(R.id.item_comment_zanimg);
                TextView item_comment_huifu=(TextView) holder.getView(R.id.item_comment_huifu);
                TextView item_comment_user_huifu=(TextView) holder.getView(R.id.item_comment_user_huifu);
                LinearLayout item_comment_user_lin=(LinearLayout) holder.getView(R.id.item_comment_user_lin);

                image.setImageUrl(comment.passport.img_url,app.getImageLoader());
                item_comment_username.setText(comment.passport.nickname);

                item_comment_time.setText(FormatCurrentData.getTimeRange(Long.valueOf(comment.create_time)));
                // The text goes through FaceConversionUtil so face expressions display inside the
                // comment.
                SpannableString commentContent = FaceConversionUtil.getExpressionString(comment.content.toString(), mContent);
                item_comment_text.setText(commentContent);

                String location = comment.ip_location;
                item_comment_phone.setText("来自:"+location);
                // An empty or null location overwrites the text with a fixed city, so the row
                // shows "来自:广州市" instead of "来自:".
                if (TextUtils.isEmpty(location)) {
                    item_comment_phone.setText("来自:广州市");
                }

                item_comment_zannum.setText(""+comment.support_count);
                // Looks up like records saved in the local FinalDb for this comment id; when one
                // matches and its dinnumber differs from the server's support_count, the saved
                // number is shown instead.
                List<CyComment> cyComment=finalDb.findAllByWhere(CyComment.class,"commentid='"+comment.comment_id+"'");
                if (!cyComment.isEmpty()&&comment.comment_id== cyComment.get(0).getCommentid()) {
                    if (comment.support_count!= cyComment.get(0).getDinnumber()){
                        item_comment_zannum.setText(cyComment.get(0).getDinnumber()+"");
                    }
                }

                item_comment_huifu.setText("回复("+comment.reply_count+")");
                // With no nested replies the reply block is hidden; otherwise all replies are
                // joined one per line as nickname:content and each nickname with its colon is
                // coloured.
                if (comment.comments.size()== 0) {
                    item_comment_user_lin.setVisibility(View.GONE);
                }else {
                    item_comment_user_lin.setVisibility(View.VISIBLE);
                    String commentTotle = "";
                    //记录每条回复中昵称的起止位置，用于着色
                    List<CommentIndex> commentIndex=new ArrayList<>();
                    for (int j = 0; j < comment.comments.size(); j++) {
                        CommentIndex index=new CommentIndex();
                        if (TextUtils.isEmpty(commentTotle)) {
                            commentTotle = comment.comments.get(j).passport.nickname + ":" + comment.comments.get(j).content;
                            index.setStartindex(0);
                            index.setEndindex((commentTotle.indexOf(":") + 1));
                            commentIndex.add(index);
                        } else {
                            index.setStartindex(commentTotle.length());
                            commentTotle += "\n" + comment.comments.get(j).passport.nickname + ":" + comment.comments.get(j).content;
                            index.setEndindex((commentTotle.indexOf(":", index.getStartindex()) + 1));
                            // The start is the length before "\n" is appended, so each later span
                            // begins on the newline. The end is the first ':' after that start, the
                            // one after this reply's nickname.
                            // Example: replies ("A","hi") and ("Bo","ok") give "A:hi\nBo:ok", so
                            // the spans are 0..2 and 4..8.
                            commentIndex.add(index);
                        }
                    }

                    // Face conversion runs on the joined text first, then the saved nickname
                    // ranges are coloured #5EC153 on the converted string.
                    SpannableString commentContentTotle = FaceConversionUtil.getExpressionString(commentTotle, mContent);
                    for (CommentIndex c : commentIndex) {
                        commentContentTotle.setSpan(new ForegroundColorSpan(Color.parseColor("#5EC153")),
                                c.getStartindex(), c.getEndindex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    item_comment_user_huifu.setText(commentContentTotle);

                }
                item_comment_zanimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CyUtil.commentAction is passed the topic id of the latest response, the
                        // like-count view and this comment.
                        CyUtil.commentAction(mContent,finalDb,topicCommentsResp.topic_id,item_comment_zannum,comment);
                    }
                });

                item_comment_huifu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the logged-in user through a fresh FinalDb; with none, the login
                        // screen opens and no reply screen starts.
                        Web_users webUsers= WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
                        if (webUsers==null){
                            Intent intent=new Intent(mContent, LoginActivity.class);
                            mContent.startActivity(intent);
                        }else {
                            //是否显示评分
                            CyanSdk.config.comment.showScore = false;
                            //是否启用表情
                            CyanSdk.config.comment.useFace = true;
                            //是否启用评论上传文件功能
                            CyanSdk.config.comment.uploadFiles = false;
                            //toolbar返回按钮颜色
                            CyanSdk.config.ui.toolbar_btn=getResources().getColor(R.color.white);
                            // The CyanSdk.config settings above are static, so they also hold for
                            // every later comment screen. The reply screen gets the topic id, the
                            // answered comment's id and its author's nickname, and CyUtil.Cylogin
                            // receives the user's id, name and image together with this intent.
                            Intent intent = new Intent(mContent, CyanPostCommentActivity.class);
                            intent.putExtra("topic_id", topicCommentsResp.topic_id);
                            intent.putExtra("reply_id", comment.comment_id);
                            intent.putExtra("reply_nick", comment.passport.nickname);
                            CyUtil.Cylogin(mContent,webUsers.getId()+"",webUsers.getName(),webUsers.getUserimg(),intent);
                        }

                    }
                });
            }
        };
    }

    /**
     * Loads one page of comments in two asynchronous steps: first the topic for "gameDetails-"
     * plus the uuid, then page pageNumber of its comments. A failure at either step shows the
     * error view.
     */
    public void initCommentNumber() {
        // A refreshing swipe layout marks a pull-to-refresh, so the list and page counter are
        // reset; otherwise the new page is appended.
        if (swipelayout.isRefreshing()){
            comments.clear();
            // The adapter was built over this same list, so it is told the rows are gone.
            if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
            pageNumber=1;
        }
        // Stores the SDK instance in the static MyApp.cyanSdk on every call before using it.
        MyApp.cyanSdk = CyanSdk.getInstance(mContent);
        MyApp.cyanSdk.loadTopic("gameDetails-"+uuid, null,null,null,3,3,"indent","indent",
                30,10,new CyanRequestListener<TopicLoadResp>() {
                    @Override
                    public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                        MyApp.cyanSdk.getTopicComments(topicLoadResp.topic_id, pageSize, pageNumber, "indent", null, 1, 100,
                                new CyanRequestListener<TopicCommentsResp>() {
                                    @Override
                                    public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
                                        // The first success ends the setup phase that loadData
                                        // guards.
                                        isLoadData = false;
                                        CommentFragment.this.topicCommentsResp = topicCommentsResp;
                                        List<Comment> commentList =topicCommentsResp.comments;
                                        // An empty page marks the end of the thread: the
                                        // activity's iszd flag is set, showRightDow runs again,
                                        // and scroll paging stops.
                                        if (commentList==null||commentList.isEmpty()){
                                            activity.iszd=true;
                                            activity.showRightDow();
                                            isNoData=true;
                                        }
                                        // cmt_sum is the thread total, so a later empty page still
                                        // leaves the success view up; only a thread with zero
                                        // comments shows the empty view.
                                        if (topicCommentsResp.cmt_sum==0){
                                            stateLayout.showEmptyView();
                                        }else {
                                            stateLayout.showSuccessView();
                                            // Example: after the first page pageNumber goes from 1
                                            // to 2, so the next scroll-triggered call asks for
                                            // page 2.
                                            pageNumber++;
                                            comments.addAll(commentList);
                                            // Each page replaces the adapter with a new one over
                                            // the whole accumulated list.
                                            commonAdapter = getCommonAdapter(comments);
                                            recyclerView.setAdapter(commonAdapter);
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(CyanException e) {
                                        stateLayout.showErrorView();
                                    }
                                });
                        // Runs as soon as the topic loads, right after the comments request is
                        // sent, so the spinner stops without waiting for the comments.
                        isRefreshShow();
                    }
                    @Override
                    public void onRequestFailed(CyanException e) {
                        stateLayout.showErrorView();
                        isRefreshShow();
                    }
                });
    }
    @Override
    public void onReload() {
        // The state layout's retry runs the same load; the swipe layout is not refreshing then, so
        // the result is appended at the current pageNumber.
        initCommentNumber();
    }

    @Override
    public void onRefresh() {
        // Re-enables paging and marks the layout as refreshing so initCommentNumber takes the
        // reset branch.
        isNoData=false;
        swipelayout.setRefreshing(true);
        initCommentNumber();
        // Stops the spinner right after the requests are sent.
        isRefreshShow();
    }

    /**
     * Stops the swipe spinner if it is showing; called when the topic request ends and after
     * onRefresh starts a load.
     */
    private void isRefreshShow(){
        if (swipelayout.isRefreshing()){
            swipelayout.setRefreshing(false);
        }

    }
}
