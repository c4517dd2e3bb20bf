/*
 * Shows the account page: the logged-in user's avatar and name, plus entries that open the
 * opened-servers, gift, password, app-management and about activities. Login state comes from the
 * local database through WebUserUtil each time isLoggedOut runs. That call also refreshes the
 * webUsers field, which initView and onClick read right after it. onCreateView inflates and wires
 * the views once and caches them. onResume redraws the header every time the page returns, so a
 * login completed in LoginActivity shows up on return.
 */
package com.example.leyugm.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.my.activity.MyGiftActivity;
import com.example.leyugm.main.my.activity.MyOpenActivity;
import com.example.leyugm.main.my.activity.MyUpdatePassWordActivity;
import com.example.leyugm.main.my.activity.RegardsActivity;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.MyRoundImageView;

public class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once and reused across onCreateView calls, so the listeners below are attached only
	 * on first creation.
	 */
	private View view;
	private TextView my_user_login, my_open_game, my_game, my_gift,
			my_password, my_manage;
	private BaseActivity activity;
	private MyRoundImageView my_user_image;
	private LinearLayout my_regard;
	private Web_users webUsers;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}

		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			activity = (BaseActivity) getActivity();
			view = View.inflate(activity, R.layout.fragment_my, null);
			my_user_image = (MyRoundImageView) view
					.findViewById(R.id.my_user_image);
			my_user_login = (TextView) view.findViewById(R.id.my_user_login);
			my_open_game = (TextView) view.findViewById(R.id.my_open_game);
			my_game = (TextView) view.findViewById(R.id.my_game);
			my_gift = (TextView) view.findViewById(R.id.my_gift);
			my_password = (TextView) view.findViewById(R.id.my_password);
			my_manage = (TextView) view.findViewById(R.id.my_manage);
			my_regard = (LinearLayout) view.findViewById(R.id.my_regard);
			my_game.setVisibility(View.GONE);

			my_open_game.setOnClickListener(this);
			my_game.setOnClickListener(this);
			my_gift.setOnClickListener(this);
			my_password.setOnClickListener(this);
			my_manage.setOnClickListener(this);
			String userid = activity.getString(R.string.userid);
			// my_regard gets its listener and is made visible only when the userid string resource
			// equals 88888; otherwise it keeps the visibility the layout gives it.
			if(userid.equals("88888")) {
				my_regard.setOnClickListener(this);
				my_regard.setVisibility(View.VISIBLE);
			}

		}
		return view;
	}

	private void initView() {
		// When logged out, a default avatar and a login prompt are shown, and the name text gets
		// the click listener that opens login. The listener is not removed after login; onClick
		// checks the state again instead.
		if (isLoggedOut()) {
			my_user_image.setImageUrl(
					"http://gamehub.example:80/userImg/morenuser.png",
					activity.app.getImageLoader());
			my_user_login.setText("登录/注册");
			my_user_login.setOnClickListener(this);
		} else {
			my_user_login.setText(webUsers.getName());
			// getUserimg is appended directly to the host prefix with no separator added.
			my_user_image.setImageUrl("http://gamehub.example:80"
					+ webUsers.getUserimg(), activity.app.getImageLoader());
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.my_user_login:
			// Acts only while still logged out; after login the listener set in initView stays
			// attached, but a tap does nothing.
			if (isLoggedOut()) {
				startLogin();
			}
			break;
		case R.id.my_open_game: // 我的开服
			// Each account entry checks login first and opens LoginActivity instead when no user
			// is stored.
			if (isLoggedOut()) {
				startLogin();
			} else {
				intent = new Intent(activity, MyOpenActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			break;

		case R.id.my_gift: // 我的礼包
			if (isLoggedOut()) {
				startLogin();
			} else {
				intent = new Intent(activity, MyGiftActivity.class);
				// isLoggedOut has just reloaded webUsers, so the id passed as a string belongs to
				// the current user.
				intent.putExtra("userid", String.valueOf(webUsers.getId()));
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			break;
		case R.id.my_password: // 修改密码
			if (isLoggedOut()) {
				startLogin();
			} else {
				intent = new Intent(activity, MyUpdatePassWordActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			break;

		// App management opens without any login check.
		case R.id.my_manage: // 应用管理
			intent = new Intent(activity, AppManageActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

			break;
			case R.id.my_regard:		//关于我们
				intent = new Intent(activity, RegardsActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
		}
	}

	private void startLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onResume() {
		// Rereads login state and redraws the header on every resume, for example after coming
		// back from LoginActivity.
		initView();
		super.onResume();
	}

	/**
	 * This has a side effect: it replaces webUsers with the stored login, or null, and callers
	 * rely on that field right after the call.
	 */
	private boolean isLoggedOut() {
		webUsers = WebUserUtil.getWebUserLogin(activity.finalDb);
		return webUsers == null;
	}
}
