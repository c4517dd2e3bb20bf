/*
 * Helpers around the Cyan comment SDK. getUserLevel turns a participation count into a level label
 * and badge colour. commentAction sends a "ding" for a comment, but only when a logged-in user is
 * stored locally; otherwise it opens LoginActivity. It records the returned count in CyComment.
 * Cylogin registers the user's account with the SDK and starts the given activity only once that
 * succeeds.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.CyComment;
import com.example.leyugm.model.Web_users;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.Config;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CyUtil {
    /**
     * Counts below 2 keep the label "冒泡" and leave the background untouched; 2–3 give "活跃"
     * (orange), 4–9 give "吐槽", and 10 or more give "专家". For example, 5 yields "吐槽" on the
     * login_button colour, and negative counts fall to the first case.
     */
    public static TextView getUserLevel(int participation_sum, TextView iv_isVipView, Context mContent){
        String lever="冒泡";
        if (participation_sum >= 2 &&
                participation_sum < 4 ) {
            lever="活跃";
            iv_isVipView.setBackgroundColor(mContent.getResources().getColor(R.color.orange));
        } else if (participation_sum >= 4 &&
                participation_sum < 10) {
            lever="吐槽";
            iv_isVipView.setBackgroundColor(mContent.getResources().getColor(R.color.login_button));
        }else if (participation_sum >= 10) {
            lever="专家";
            iv_isVipView.setBackgroundColor(mContent.getResources().getColor(R.color.light_blue));
        }
        iv_isVipView.setText(lever);
        return iv_isVipView;
    }
    public static void commentAction(final Context mContent, final FinalDb finalDb, final Long topicId, final TextView item_comment_zannum, final Comment comment){
        // With no stored logged-in user, the login screen opens and no action reaches the SDK.
        Web_users web_users= WebUserUtil.getWebUserLogin(FinalDb.create(mContent));
        if(web_users==null){
            Intent intent=new Intent(mContent,LoginActivity.class);
            mContent.startActivity(intent);
        }else {
            try {
                // Errors raised while sending arrive in the catch below; errors reported by the
                // server arrive in onRequestFailed.
                MyApp.cyanSdk.commentAction(topicId, comment.comment_id, CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {
                    @Override
                    public void onRequestSucceeded(CommentActionResp data) {
                        ToastUtil.show(mContent, "赞成功");
                        // The server's count replaces the shown number instead of adding one
                        // locally.
                        item_comment_zannum.setText("" + data.count);
                        CyComment cyComment=new CyComment();
                        cyComment.setCommentid(comment.comment_id);
                        cyComment.setDinnumber(data.count);
                        // Updates the existing row for this comment id or inserts a new one, so
                        // this path leaves a single row per comment.
                        List<CyComment> cyComments=finalDb.findAllByWhere(CyComment.class,"commentid='"+comment.comment_id+"'");
                        if (!cyComments.isEmpty()) {
                            finalDb.update(cyComment,"commentid='"+comment.comment_id+"'");
                        } else {
                            finalDb.save(cyComment);
                        }
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        Toast.makeText(mContent, e.error_msg, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (CyanException e) {
                Toast.makeText(mContent, "Exception Code=" + e.error_code + ", Msg=" + e.error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The given intent starts only in success; on error the user sees a retry message and stays on
     * the current screen.
     */
    public static void Cylogin(final Context mContent, String id, String nickName, String image, final Intent intent){
        final AccountInfo account = new AccountInfo();
        //您的网站内的唯一id, 必填
        account.isv_refer_id = id;
        //用户昵称, 必填
        account.nickname = nickName;

        account.img_url = Constants.BASEPATH + image;
        CyanSdk.getInstance(mContent).setAccountInfo(account, new CallBack() {            //account 是您传给我们的用户信息
            @Override
            public void success() {
                Config config = new Config();
                config.ui.toolbar_bg = Color.WHITE;
                config.comment.showScore = true;
                config.comment.uploadFiles=true;
                mContent.startActivity(intent);
            }
            @Override
            public void error(CyanException e) {
                ToastUtil.show(mContent, "请稍后再试");
            }
        });
    }
}
