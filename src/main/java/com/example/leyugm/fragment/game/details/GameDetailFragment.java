/*
 * Shows the detail page of one game inside a StateLayout that switches between loading, success,
 * empty and error views. initView builds that layout and arms loadData, which gathers the app,
 * site config, database and bitmap loader and then calls getGame. getGame's reply fills the game,
 * recommended games and articles, then binds a one-item RecyclerView whose single row wires every
 * section. From that row, initComment pulls hot comments from the Cyan comment service and
 * initXgtj builds recommended games with download buttons. The shared broadcast receiver updates
 * those buttons from download broadcasts until onDestroy unregisters it.
 */
package com.example.leyugm.fragment.game.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.adapter.GameItemInFoArticleAdapter;
import com.example.leyugm.adapter.VipTableAdapter;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.CyanPostCommentActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.ImgBrowserActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.Article;
import com.example.leyugm.model.CommentIndex;
import com.example.leyugm.model.CyComment;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.VipPrice;
import com.example.leyugm.model.Web_config;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.CyUtil;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.FormatCurrentData;
import com.example.leyugm.util.HtmlUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.QqUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebConfigUtil;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.MyRoundImageView;
import com.example.leyugm.view.StateLayout;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.util.FaceConversionUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * Serves as its own click listener for the QQ, feedback and more-comments links and as the
 * StateLayout reload listener, so both kinds of callback land in this class.
 */
public class GameDetailFragment extends BaseFragment implements View.OnClickListener, StateLayout.OnReloadListener {
    private static final String TAG = "GameDetailFragment---";
    private ExpandableTextView item_game_info_youxijieshao;
    private ExpandableTextView game_details_teshe;
    private ExpandableTextView game_details_fanli;
    private TextView item_game_info_comment_chakangengduo;
    private LinearLayout item_game_info_xgtj1;
    private LinearLayout item_game_info_xgtj2;
    private LinearLayout item_game_info_xgtj3;
    private LinearLayout item_game_info_xgtj4;
    private TextView item_game_info_qqqun;
    private TextView item_game_info_fankui;
    private MyApp app;
    private TextView item_game_info_comment_pinglun_num;
    private TextView item_game_fanlishenqing;
    private LinearLayout item_game_info_imglayout;
    private FinalBitmap finalBitmap;
    /**
     * Host activity cast from mContent; onClick calls switchPingLun on it.
     */
    private GameDetailsActivity activity;
    /**
     * Site config read from the local database in loadData; supplies the QQ group number, group
     * key and service QQ, so it must be loaded before the row is bound.
     */
    private Web_config web;
    private LinearLayout item_game_info_comment_lin1;
    private LinearLayout item_game_info_comment_lin2;
    private LinearLayout item_game_info_comment_lin3;
    private FinalDb finalDb;
    /**
     * Game id taken from the fragment arguments; sent in the info request and used to build the
     * comment topic key.
     */
    private String uuid;
    private CyanSdk cyanSdk;
    /**
     * Reassigned once per recommended game in initXgtj, so after binding it holds the helper made
     * for the last game in the list.
     */
    private DownLoadUtil downLoadUtil;
    /**
     * Holds whichever recommended-game button was built last; every such button is also kept in
     * downloadProgressButtonps.
     */
    private DownloadProgressButton item_game_info_tuijian_download;
    /**
     * Set by initView when it first builds the StateLayout; loadData does nothing until it is
     * true.
     */
    private boolean isLoadData = false;
    private View view_gameDetail;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout view_rec_swipe;
    private LinearLayoutManager layoutManager;
    /**
     * Filled by getGame from the response and read by initXgtj while the row is bound.
     */
    private List<Game> goodGameList;
    private List<Article> articleList;
    /**
     * Decoded data object of the info response, read under the keys game, goodGameList,
     * articleList and domain.
     */
    private Map<String, Object> map;
    private Game game;
    private ListView item_game_info_vip;
    private ListView item_game_info_zhixun;
    private CommonAdapter commonAdapter;
    private LinearLayout item_game_info_comment_pinglun;
    private StateLayout stateLayout;
    /**
     * Every recommended-game button, each tagged with its game uuid, which the receiver matches
     * against incoming downloads.
     */
    private List<DownloadProgressButton> downloadProgressButtonps;
    private SharedPreferences sharedPreferences;
    @Override
    protected void loadData() {
        if (isLoadData) {
            app=(MyApp) mContent.getApplicationContext();
            // Throws if the arguments have no uuid entry, since get then returns null and toString
            // is called on it.
            uuid=getArguments().get("uuid").toString();
            web = WebConfigUtil.getSqlLitWebConFig(mContent);
            activity = (GameDetailsActivity) mContent;
            finalDb = FinalDb.create(mContent);
            finalBitmap = MyApp.createFinalBitmap();
            getGame();
        }

    }

    @Override
    protected View initView() {

        // The StateLayout is built once and kept, so later calls return the same view with its
        // loaded content instead of rebuilding it.
        if (stateLayout == null) {
            isLoadData = true;
            stateLayout = new StateLayout(mContent);
            stateLayout.bindSuccessView(getsuccessView());
            // Starts in the loading state; getGame later switches it to success, empty or error.
            stateLayout.showLoadingView();
            stateLayout.setOnReloadListener(this);
        }
        return stateLayout;
    }

    /**
     * Inflates the list layout that the StateLayout shows on success. Pull-to-refresh is switched
     * off, so the page cannot be refreshed by a gesture; reloading happens only through the error
     * view's reload action.
     */
    private View getsuccessView() {
        view_gameDetail = LinearLayout.inflate(getContext(), R.layout.recycler_refresh, null);
        recyclerView = (RecyclerView) view_gameDetail.findViewById(R.id.recyclerView);
        recyclerView.setFocusable(false);
        view_rec_swipe = (SwipeRefreshLayout) view_gameDetail.findViewById(R.id.view_rec_swipe);
        view_rec_swipe.setEnabled(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        return view_gameDetail;
    }

    /**
     * Loads the comment topic keyed by the game uuid and fills the comment slots with hot
     * comments. Each shows avatar, name, relative time, text with face images, location, like
     * count and a preview of its replies. The callback writes into the comment views assigned in
     * the row binding and reads game, app and finalDb.
     */
    private void initComment() {
        cyanSdk = CyanSdk.getInstance(mContent);
        // Global Cyan UI settings, set before the load so they apply to this topic.
        CyanSdk.config.ui.depth = 5;
        CyanSdk.config.ui.sub_size = 20;
        cyanSdk.loadTopic("gameDetails-" + uuid, null, null, null, 3, 3, "indent", "indent", 30, 10, new CyanRequestListener<TopicLoadResp>() {
            @Override
            public void onRequestSucceeded(final TopicLoadResp topicLoadResp) {
                final ArrayList<Comment> comments = topicLoadResp.hots;
                // With no comments at all, the whole comment section is hidden and no slots are
                // filled.
                if (topicLoadResp.cmt_sum == 0) {
                    item_game_info_comment_pinglun.setVisibility(View.GONE);
                } else {
                    item_game_info_comment_chakangengduo.setText("查看更多评论(" + topicLoadResp.cmt_sum + ")");
                    // Hot comment i goes into slot i, so at most three hot comments can be placed;
                    // a fourth would index past this array.
                    final View[] views_lin = {item_game_info_comment_lin1, item_game_info_comment_lin2, item_game_info_comment_lin3};
                    for (int i = 0; i < comments.size(); i++) {
                        final Comment comment = comments.get(i);
                        LayoutInflater inflater = LayoutInflater.from(app.getContext());
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_comment, null);
                        View view = layout.findViewById(R.id.item_comment_lin);
                        MyRoundImageView image = (MyRoundImageView) view.findViewById(R.id.item_comment_image);
                        TextView item_comment_username = (TextView) view.findViewById(R.id.item_comment_username);
                        TextView item_comment_time = (TextView) view.findViewById(R.id.item_comment_time);
                        TextView item_comment_text = (TextView) view.findViewById(R.id.item_comment_text);
                        TextView item_comment_phone = (TextView) view.findViewById(R.id.item_comment_phone);
                        final TextView item_comment_zannum = (TextView) view.findViewById(R.id.item_comment_zannum);
                        ImageView item_comment_zanimg = (ImageView) view.findViewById(R.id.item_comment_zanimg);
                        TextView item_comment_huifu = (TextView) view.findViewById(R.id.item_comment_huifu);
                        LinearLayout item_comment_user_lin = (LinearLayout) view.findViewById(R.id.item_comment_user_lin);
                        TextView item_comment_user_huifu = (TextView) view.findViewById(R.id.item_comment_user_huifu);
                        // Set inside the loop, so this summary only changes when at least one hot
                        // comment exists; each pass writes the same text.
                        item_game_info_comment_pinglun_num.setText( topicLoadResp.cmt_sum + "人评论，" + game.getDowlonnum() + "人喜欢玩");
                        // Liking needs a logged-in site user; without one the login screen opens
                        // and nothing is sent.
                        item_comment_zanimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Web_users webUsers = WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
                                if (webUsers == null) {
                                    Intent intent = new Intent(mContent, LoginActivity.class);
                                    mContent.startActivity(intent);
                                } else {
                                    CyUtil.commentAction(mContent, finalDb, topicLoadResp.topic_id, item_comment_zannum, comment);
                                }
                            }
                        });
                        // Replying also needs a login; the reply editor gets the topic id plus the
                        // target comment's id and nickname so the new comment is posted as a reply
                        // to it.
                        item_comment_huifu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Web_users webUsers = WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
                                if (webUsers == null) {
                                    Intent intent = new Intent(mContent, LoginActivity.class);
                                    mContent.startActivity(intent);
                                } else {
                                    //去除评论中的评分布局
                                    cyanSdk.config.comment.showScore = false;
                                    // 开启表情输入
                                    cyanSdk.config.comment.useFace = true;
                                    // 关闭上传文件
                                    cyanSdk.config.comment.uploadFiles = false;
                                    // 工具栏按钮颜色
                                    cyanSdk.config.ui.toolbar_btn = getResources().getColor(R.color.white);
                                    Intent intent = new Intent(mContent, CyanPostCommentActivity.class);
                                    intent.putExtra("topic_id", topicLoadResp.topic_id);
                                    intent.putExtra("reply_id", comment.comment_id);
                                    intent.putExtra("reply_nick", comment.passport.nickname);
                                    // The prepared intent is handed to CyUtil.Cylogin together
                                    // with the site user's id, name and avatar rather than being
                                    // started here.
                                    CyUtil.Cylogin(mContent, webUsers.getId() + "", webUsers.getName(), webUsers.getUserimg(), intent);
                                }

                            }
                        });
                        image.setImageUrl(comment.passport.img_url, app.getImageLoader());
                        item_comment_username.setText(comment.passport.nickname);
                        item_comment_time.setText(FormatCurrentData.getTimeRange(comment.create_time));

                        // Turns face codes in the comment text into inline images before display.
                        SpannableString commentText = FaceConversionUtil.getExpressionString(comment.content.toString(), mContent);

                        item_comment_text.setText(commentText);
                        String lz = comment.ip_location;
                        item_comment_phone.setText("来自:" + lz);
                        // An empty location falls back to a fixed city label, overwriting the text
                        // set just above.
                        if (TextUtils.isEmpty(lz)) {
                            item_comment_phone.setText("来自:广州市");
                        }
                        item_comment_zannum.setText(comment.support_count + "");
                        // Likes made on this device are stored as CyComment rows; when a row
                        // exists for this comment and its count differs from the server's, the
                        // local count is shown instead.
                        List<CyComment> cyComment = finalDb.findAllByWhere(CyComment.class, "commentid='" + comment.comment_id + "'");
                        if (!cyComment.isEmpty()) {
                            if (comment.comment_id == cyComment.get(0).getCommentid()) {
                                if (comment.support_count != cyComment.get(0).getDinnumber()) {
                                    item_comment_zannum.setText(cyComment.get(0).getDinnumber() + "");
                                }
                            }
                        }
                        item_comment_huifu.setText("回复(" + comment.reply_count + ")");
                        // Without replies the preview block is hidden; otherwise all replies are
                        // joined into one text and each nickname is colored.
                        if (comment.comments.size() == 0) {
                            item_comment_user_lin.setVisibility(View.GONE);
                        } else {
                            // Index trace for replies A:"hi" and BB:"ok": the first gives "A:hi"
                            // with span 0..2. The second takes start 4 before the newline is
                            // added, making "A:hi\nBB:ok"; its end is the colon at 7 plus one. So
                            // span 4..8 covers the newline and "BB:".
                            String text = "";
                            List<CommentIndex> list = new ArrayList<CommentIndex>();
                            for (int j = 0; j < comment.comments.size(); j++) {
                                CommentIndex commentIndex = new CommentIndex();
                                if (TextUtils.isEmpty(text)) {
                                    text = comment.comments.get(j).passport.nickname + ":" + comment.comments.get(j).content;
                                    commentIndex.setStartindex(0);
                                    commentIndex.setEndindex(text.indexOf(":") + 1);
                                    list.add(commentIndex);
                                } else {
                                    commentIndex.setStartindex(text.length());
                                    text = text + "\n" + comment.comments.get(j).passport.nickname + ":" + comment.comments.get(j).content;
                                    // The first colon after the start is the one after the
                                    // nickname just added.
                                    commentIndex.setEndindex(text.indexOf(":", commentIndex.getStartindex()) + 1);
                                    list.add(commentIndex);
                                }
                            }
                            // Face conversion runs once on the whole joined text, then the
                            // nickname spans recorded above are laid over the result.
                            SpannableString replyText = FaceConversionUtil.getExpressionString(text, mContent);
                            // 回复者昵称着色
                            for (CommentIndex c : list) {
                                replyText.setSpan(new ForegroundColorSpan(Color.parseColor("#5EC153")), c.getStartindex(), c.getEndindex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            item_comment_user_huifu.setText(replyText);
                        }
                        // Slot i from the array above receives the inflated comment view.
                        LinearLayout linearLayout = (LinearLayout) views_lin[i];
                        linearLayout.addView(layout);
                    }
                }
            }

            @Override
            public void onRequestFailed(CyanException e) {

            }

        });


    }
    /**
     * One receiver instance, registered once per recommended game under a uuid-specific action.
     * Each broadcast carries a DownLoad as JSON in the download extra. The button whose tag equals
     * its uuid gets the progress, plus a label, color and click action chosen by the state.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
            final DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            if(downLoad!=null){
                for (DownloadProgressButton downloadProgressButton : downloadProgressButtonps){
                    // Tags were set from the game uuid in initXgtj, so this comparison finds the
                    // button of the game being downloaded.
                    if(TextUtils.equals(downloadProgressButton.getTag().toString(),downLoad.getUuid())){
                        downloadProgressButton.setProgress((int) downLoad.getProgress());
                        if(downLoad.getProgress()>=0)
                            downloadProgressButton.setCurrentText("准备中");
                        downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(),R.color.zhutise_two));
                        // The label turns white once the fill passes half the button and keeps the
                        // theme color at or below that.
                        if (downloadProgressButton.getProgress() > 50) {
                            downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(),R.color.white));
                        }
                        // State 3 makes the button launch the installed package, and state 2
                        // installs the file at the target path. State 4 pauses with a red retry
                        // label and a disk error toast, and state 1 pauses with a continue label.
                        if (downLoad.getState() == 3) {
                            downloadProgressButton.setCurrentText("打  开");
                            downloadProgressButton.setOnClickListener(v -> {
                                if(downLoadUtil!=null)
                                    downLoadUtil.startApp(downLoad.getPackName());
                            });
                        } else if (downLoad.getState() == 2) {
                            downloadProgressButton.setCurrentText("安  装");
                            downloadProgressButton.setOnClickListener(v -> NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()),getContext()));
                        }else  if(downLoad.getState()  == 4){
                            downloadProgressButton.pause();
                            downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(),R.color.red));
                            downloadProgressButton.setCurrentText("重  试");
                            ToastUtil.show(getContext(),getResources().getString(R.string.err_disk));
                        }else  if(downLoad.getState()  == 1){
                            downloadProgressButton.pause();
                            downloadProgressButton.setCurrentText("继续");
                        }
                    }
                }
            }
        }
    };
    /*
     * 注册接收下载信息的监听
     * */
    private void registerReceiver(String uuid) {
        // The action ends in the game uuid, so each registration only hears broadcasts for that
        // one game.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui"+uuid);
        // From Android 13 on, a dynamically registered receiver must state whether other apps may
        // send to it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContent.registerReceiver(broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContent.registerReceiver(broadcast, intentFilter);
        }
        Log.e(TAG, "UUID："+uuid+"注册了广播");
    }
    /**
     * Builds one entry per recommended game: icon, name, player count and a download button. Each
     * button is tagged, given its own DownLoadUtil, kept in the button list and tied to its own
     * broadcast registration. Needs goodGameList, app, finalBitmap and the slot fields set first,
     * and the list may hold at most four games because entry i goes into slot i.
     */
    private void initXgtj() {
        // Recreated on each call, so the receiver only updates the buttons from the latest
        // binding.
        downloadProgressButtonps=new ArrayList<>();
        final View[] views_lin = {item_game_info_xgtj1, item_game_info_xgtj2, item_game_info_xgtj3, item_game_info_xgtj4};
        for (int i = 0; i < goodGameList.size(); i++) {
            final Game game = goodGameList.get(i);
            LayoutInflater inflater = LayoutInflater.from(app.getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_game_xgtj, null);
            View view = layout.findViewById(R.id.item_game_info_tuijian);
            ImageView image = (ImageView) view.findViewById(R.id.item_game_info_tuijian_img);
            TextView item_game_info_tuijian_name = (TextView) view.findViewById(R.id.item_game_info_tuijian_name);
            TextView item_game_info_tuijian_renshu = (TextView) view.findViewById(R.id.item_game_info_tuijian_renshu);
            item_game_info_tuijian_download = (DownloadProgressButton) view.findViewById(R.id.item_game_info_tuijian_download);
            item_game_info_tuijian_download.setTag(String.valueOf(game.getUuid()));
            downLoadUtil=new DownLoadUtil(mContent,app, item_game_info_tuijian_download,game.getUuid());
            item_game_info_tuijian_download.setTextColor(SystemHelper.getColor(getContext(),R.color.zhutise_two));
            downloadProgressButtonps.add(item_game_info_tuijian_download);
            registerReceiver(game.getUuid());
            // Tapping an entry opens another detail page for that game, passing a summary of it as
            // JSON under game and its image path under gameImage.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContent, GameDetailsActivity.class);
                    AppIndexImgRotate appIndexImgRotate = new AppIndexImgRotate();
                    appIndexImgRotate.setG_image(game.getImg());
                    appIndexImgRotate.setG_num(game.getDowlonnum());
                    appIndexImgRotate.setG_type(game.getTypeid2());
                    appIndexImgRotate.setG_uuid(game.getUuid() + "");
                    appIndexImgRotate.setGameName(game.getName());
                    appIndexImgRotate.setI_name(game.getListdescription());
                    appIndexImgRotate.setG_size(game.getSize());
                    intent.putExtra("gameImage", game.getImg());
                    intent.putExtra("game", JSON.toJSONString(appIndexImgRotate));
                    mContent.startActivity(intent);
                    mContent.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });
            // Image paths from the server are relative, so they are prefixed with the site host
            // and encoded before loading.
            String img = "http://gamesite.example:80" + game.getImg();
            img = UrlUtil.encodeUrl(img);
            finalBitmap.display(image, img);
            item_game_info_tuijian_name.setText(game.getName());
            // Counts above 10000 are shown in units of ten thousand with two decimals: 25300
            // becomes 2.53, shown as "2.53万". Exactly 10000 is not above the limit and stays
            // "10000".
            double number = game.getDowlonnum();
            String str_number = game.getDowlonnum() + "";
            if (number > 10000) {
                number = number / 10000;
                DecimalFormat df = new DecimalFormat("#.00");
                str_number = df.format(number) + "万";
            }
            item_game_info_tuijian_renshu.setText(str_number + "人在玩");
            LinearLayout linearLayout = (LinearLayout) views_lin[i];
            linearLayout.addView(layout);
        }
    }

    /**
     * Sets the VIP list's height so all rows show at once. One row is created and measured with
     * unspecified size, and the height is that row's height times the row count plus 25 pixels.
     * For 4 prices at 60 pixels per row that is 265. Every row is taken to be as tall as the
     * first.
     */
    private VipTableAdapter initVipH(List<VipPrice> list_price) {
        VipTableAdapter listAdapter = new VipTableAdapter(app.getContext(), list_price);
        View listItem = listAdapter.getView(0, null, item_game_info_vip);
        if (listItem != null) {
            listItem.measure(0, 0);
            //设置高度
            int totalHeight = list_price.size() * listItem.getMeasuredHeight() + 25;
            item_game_info_vip.getLayoutParams().height = totalHeight;
        }
        return listAdapter;
    }

    /**
     * Same sizing as the VIP table but with a 10 pixel margin: 3 articles at 80 pixels give 250.
     * The header added to this list in the row binding is not part of the measurement.
     */
    private GameItemInFoArticleAdapter initArticleH(List<Article> list_article) {
        GameItemInFoArticleAdapter listAdapter = new GameItemInFoArticleAdapter(app.getContext(), list_article);

        View listItem = listAdapter.getView(0, null, item_game_info_zhixun);
        if (listItem != null) {
            listItem.measure(0, 0);
            int totalHeight = list_article.size() * listItem.getMeasuredHeight() + 10;
            item_game_info_zhixun.getLayoutParams().height = totalHeight;
        }
        return listAdapter;
    }

    /**
     * The QQ group line joins the group using the configured key. The rebate-request and feedback
     * links both open a chat with the service QQ number. The more-comments link calls
     * switchPingLun on the host activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_game_info_qqqun:
                QqUtil.joinQQGroup(web.getAndroid_qunkey(),mContent);
                break;
            case R.id.item_game_fanlishenqing:
            case R.id.item_game_info_fankui:
                    QqUtil.joinQQ(web.getKfqq(),mContent);
                break;
            case R.id.item_game_info_comment_chakangengduo:
                activity.switchPingLun();
                break;
        }

    }

    /**
     * Posts the game uuid to the info endpoint. When success is true, it decodes the data into the
     * fields, binds a one-item adapter, shows the success view and stores the returned domain.
     * When success is false, a toast shows the server message and the layout stays as it was. A
     * network failure shows the error view, whose reload calls this method again.
     */
    public void getGame() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("uuid", uuid);
        app.getFianlHttp().post("http://gamesite.example:80/app/game/info.html", ajaxParams, new HttpAjaxCallBack(mContent, new Handler()) {
            @Override
            public void onSuccess(Object o) {
                JSONObject object = JSON.parseObject(o.toString());
                if (object.getBoolean("success")) {
                    String data = object.getString("data");
                    map= (Map<String, Object>) JSON.parse(data);
                    // Each part is serialized again from the generic map and parsed into its model
                    // class.
                    game = JSON.parseObject(JSON.toJSONString(map.get("game")), Game.class);
                    goodGameList = JSON.parseArray(JSON.toJSONString(map.get("goodGameList")), Game.class);
                    articleList = JSON.parseArray(JSON.toJSONString(map.get("articleList")), Article.class);
                    // The whole page is one adapter row built from this single-game list; every
                    // section is bound inside that row.
                    List<Game> t_game = new ArrayList<>();
                    t_game.add(game);
                    commonAdapter = getCommonAdapter(t_game);
                    recyclerView.setAdapter(commonAdapter);
                    if (t_game.isEmpty()) {
                        stateLayout.showEmptyView();
                    } else {
                        stateLayout.showSuccessView();
                    }
                    String domain = map.get("domain").toString();
                    if (!TextUtils.isEmpty(domain)) {
                        AdminDomain adminDomain = new AdminDomain();
                        adminDomain.setDomain(domain);
                        FinalDb finalDb = FinalDb.create(mContent);
                        // Existing rows are deleted before saving, so the table keeps only the
                        // newest domain.
                        finalDb.deleteAll(AdminDomain.class);
                        finalDb.save(adminDomain);
                    }
                } else {
                    ToastUtil.show(mContent, object.getString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                stateLayout.showErrorView();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Position 0 binds every section: it looks the views up into fields, starts the comment load
     * and wires the clicks. It then fills the recommended games, renders the HTML texts, adds the
     * promo images and sizes the VIP and article lists. Any other position is hidden.
     */
    private CommonAdapter getCommonAdapter(final List<Game> list) {
        return new CommonAdapter<Game>(app.getContext(), R.layout.item_game_info, list) {
            @Override
            public void convert(ViewHolder holder, final Game game) {
                if (holder.getPosition() == 0) {
                    item_game_info_comment_lin1 = (LinearLayout) holder.getView(R.id.item_game_info_comment_lin1);
                    item_game_info_comment_lin2 = (LinearLayout) holder.getView(R.id.item_game_info_comment_lin2);
                    item_game_info_comment_lin3 = (LinearLayout) holder.getView(R.id.item_game_info_comment_lin3);
                    initComment();
                    item_game_info_xgtj1 = (LinearLayout) holder.getView(R.id.item_game_info_xgtj1);
                    item_game_info_xgtj2 = (LinearLayout) holder.getView(R.id.item_game_info_xgtj2);
                    item_game_info_xgtj3 = (LinearLayout) holder.getView(R.id.item_game_info_xgtj3);
                    item_game_info_xgtj4 = (LinearLayout) holder.getView(R.id.item_game_info_xgtj4);
                    item_game_info_comment_pinglun_num = (TextView) holder.getView(R.id.item_game_info_comment_pinglun_num);
                    item_game_info_qqqun = (TextView) holder.getView(R.id.item_game_info_qqqun);
                    item_game_info_youxijieshao = (ExpandableTextView) holder.getView(R.id.item_game_info_youxijieshao);
                    game_details_teshe = (ExpandableTextView) holder.getView(R.id.game_details_teshe);
                    item_game_info_imglayout = (LinearLayout) holder.getView(R.id.item_game_info_imglayout);
                    game_details_fanli = (ExpandableTextView) holder.getView(R.id.game_details_fanli);
                    item_game_info_vip = (ListView) holder.getView(R.id.item_game_info_vip);
                    item_game_info_zhixun = (ListView) holder.getView(R.id.item_game_info_zhixun);
                    item_game_fanlishenqing = (TextView) holder.getView(R.id.item_game_fanlishenqing);
                    item_game_info_comment_chakangengduo = (TextView) holder.getView(R.id.item_game_info_comment_chakangengduo);
                    item_game_info_comment_pinglun = (LinearLayout) holder.getView(R.id.item_game_info_comment_pinglun);
                    item_game_info_fankui = (TextView) holder.getView(R.id.item_game_info_fankui);
                    item_game_info_fankui.setOnClickListener(GameDetailFragment.this);
                    item_game_fanlishenqing.setOnClickListener(GameDetailFragment.this);
                    item_game_info_qqqun.setText("加入QQ群：" + web.getQqqunhao() + "，一起找好游戏，探讨攻略，美女客服为您贴心服务！");
                    item_game_info_qqqun.setOnClickListener(GameDetailFragment.this);
                    item_game_info_comment_chakangengduo.setOnClickListener(GameDetailFragment.this);
                    ViewStub viewStub = new ViewStub(getContext());
                    item_game_info_zhixun.addHeaderView(viewStub);
                    // Rebate and feature HTML pass through HtmlUtil.replacePtoSpan before
                    // rendering, while the introduction is rendered as received.
                    String czfl = HtmlUtil.replacePtoSpan(game.getRebate());
                    String ts = HtmlUtil.replacePtoSpan(game.getFeature());
                    initXgtj();
                    // The flags overload of Html.fromHtml exists from Android 7.0 on; older
                    // versions use the single-argument form instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        item_game_info_youxijieshao.setText(Html.fromHtml(game.getIntroduce(), Html.FROM_HTML_MODE_LEGACY));
                        game_details_teshe.setText(Html.fromHtml(ts, Html.FROM_HTML_MODE_LEGACY));
                        game_details_fanli.setText(Html.fromHtml(czfl, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        item_game_info_youxijieshao.setText(Html.fromHtml(game.getIntroduce()));
                        game_details_teshe.setText(Html.fromHtml(ts));
                        game_details_fanli.setText(Html.fromHtml(czfl));
                    }
                    // Promo images arrive as one comma-separated string of relative paths. Each
                    // becomes an image view, and tapping one opens the image browser on the full
                    // list at that image's index.
                    if (!TextUtils.isEmpty(game.getPublicityimg())) {
                        final List<String> list_game_xct = Arrays.asList(game.getPublicityimg().split(","));
                        for (int i = 0; i < list_game_xct.size(); i++) {
                            final ImageView imageView = app.getImageView(400, 620, 0, 0, 10, 0);
                            String image = "http://gamesite.example:80" + list_game_xct.get(i);
                            image = UrlUtil.encodeUrl(image);
                            finalBitmap.display(imageView, image, 480, 800);
                            final  int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), ImgBrowserActivity.class);
                                    intent.putExtra("images", JSON.toJSONString(list_game_xct));
                                    intent.putExtra("position", finalI);
                                    getContext().startActivity(intent);
                                }
                            });
                            item_game_info_imglayout.addView(imageView);
                        }
                    }
                    // The price table is parsed from the game's pricetable field into VipPrice
                    // rows, which then size and fill the VIP list.
                    final List<VipPrice> list_price = HtmlUtil.getVipTab(game.getPricetable());
                    VipTableAdapter vipAdapter = initVipH(list_price);
                    item_game_info_vip.setAdapter(vipAdapter);
                    GameItemInFoArticleAdapter gameItemInFoArticleAdapter = initArticleH(articleList);
                    item_game_info_zhixun.setAdapter(gameItemInFoArticleAdapter);
                } else {
                    holder.setVisibility(false);
                }
            }
        };
    }

    /**
     * Called by the StateLayout's reload action; repeats the info request without resetting any
     * fields.
     */
    @Override
    public void onReload() {
        getGame();
    }

    /**
     * Unregistering once removes the receiver from every filter it was registered under in
     * initXgtj. The exception is swallowed because unregistering a receiver that was never
     * registered throws IllegalArgumentException, as when no recommended games were built.
     */
    @Override
    public void onDestroy() {
        try {
            mContent.unregisterReceiver(broadcast);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
