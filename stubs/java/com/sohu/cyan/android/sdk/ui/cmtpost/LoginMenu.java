// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.ui.cmtpost;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sign-in menu the editor pops up when a post needs a signed-in account. No third-party sign-in is offered
 * here, so it only asks the user to sign in to the app (back closes it).
 */
public class LoginMenu extends LinearLayout {
    public LoginMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        TextView text = new TextView(context);
        text.setText("请先登录后再发表评论");
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(16);
        addView(text);
    }
}
