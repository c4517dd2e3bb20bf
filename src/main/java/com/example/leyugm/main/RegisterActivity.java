/*
 * Registers a user by phone number and password. attemptRegister validates the form and calls
 * register, which posts the data with a generated player name. On success the login values go to
 * SharedPreferences, the returned user is stored locally with appstate 1, and Cylogin signs the
 * user in to the CyanSdk comment service. That login finishes the screen with result 1000 on
 * success, or with a toast on failure.
 */
package com.example.leyugm.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.LoadingDialog;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.WebUserUtil;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户注册页面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the phone number, not a display name; the name sent to the server is generated in
	 * register.
	 */
	private AutoCompleteTextView register_usr_name;
	private EditText register_password;
	private EditText register_qrpassword;
	private Button register_in_button;
	private TextView title_biaoti, title_fanhui;
	private LoadingDialog loadingDialog;
	private CyanSdk CySdk;
    /**
     * Shared preferences from the application object, where the phone and password are stored
     * after a successful registration.
     */
    private SharedPreferences  setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		// Created here so register can show it and both callbacks can dismiss it.
		loadingDialog = new LoadingDialog(this);

		setting=app.getShard();
		CySdk=CyanSdk.getInstance(this);

		register_usr_name = (AutoCompleteTextView) findViewById(R.id.register_usr_name);
		register_password = (EditText) findViewById(R.id.register_password);
		register_qrpassword = (EditText) findViewById(R.id.register_qrpassword);
		title_fanhui = (TextView) findViewById(R.id.title_fanhui);
		title_biaoti = (TextView) findViewById(R.id.title_biaoti);
		title_biaoti.setText("用户注册");
		register_in_button = (Button) findViewById(R.id.register_in_button);
		register_in_button.setOnClickListener(this);
		title_fanhui.setOnClickListener(this);

	}

	private void attemptRegister() {

		// Reset errors.
		register_usr_name.setError(null);
		register_qrpassword.setError(null);

		// Store values at the time of the login attempt.
		String phone = register_usr_name.getText().toString();
		String password = register_password.getText().toString();
		String qrpassword = register_qrpassword.getText().toString();

		// The checks run in the order confirmation, password, then phone, and each failure
		// overwrites focusView. Focus therefore lands on the last failing field: with an empty
		// phone, password "abc" and confirmation "abd", all three errors show and the phone field
		// gets focus.
		boolean cancel = false;
		View focusView = null;
		// 检查确认密码
		if (!isQrPassword(qrpassword, password)) {
			register_qrpassword.setError(getString(R.string.error_qr_password));
			focusView = register_qrpassword;
			cancel = true;
		}
		// 检查登陆密码
		if (!isPasswordValid(password)) {
			register_password
					.setError(getString(R.string.error_invalid_password));
			focusView = register_password;
			cancel = true;

		}
		// Check for a valid phone number.
		if (TextUtils.isEmpty(phone)) {
			register_usr_name.setError(getString(R.string.error_invalid_name));
			focusView = register_usr_name;
			cancel = true;
		} else if (!(phone.length() == 11)) {
			register_usr_name.setError(getString(R.string.error_phone));
			focusView = register_usr_name;
			cancel = true;
		}
		if (cancel) {
			// focusView is never null here, because every branch that sets cancel also sets it.
			focusView.requestFocus();
		} else {

			register(phone, password);
		}
	}

	/**
	 * 登陆评论
	 */
	public void Cylogin(String isv_refer_id, String nickname,
						String user_icon) {
		final AccountInfo accountInfo = new AccountInfo();
		accountInfo.isv_refer_id =isv_refer_id;
		accountInfo.nickname = nickname ;
		accountInfo.img_url = user_icon;
		// On success the launching intent is returned with result 1000 before finishing, so the
		// caller learns both steps worked. On error the screen finishes without setResult, so the
		// caller gets RESULT_CANCELED.
		CySdk.getInstance(this).setAccountInfo(accountInfo, new CallBack() {
			@Override
			public void success() {
				Intent intent=getIntent();
				setResult(1000,intent);
				finish();
			}

			@Override
			public void error(CyanException e) {
				ToastUtil.show(RegisterActivity.this, "评论自动登录失败，请手动登录");
				finish();
			}
		});
	}


	/**
	 * 用户注册
	 * 
	 * @param phone
	 * @param password
	 */
	private void register(final String phone, final String password) {
		// Dismissed in both onSuccess and onFailure, so it never stays open after the request
		// ends.
		loadingDialog.show();
		AjaxParams ajaxParams = new AjaxParams();
		// The name is the prefix plus the first 9 characters of a random UUID. A UUID string
		// starting "3f2a9c1e-7b..." gives "3f2a9c1e-", with the hyphen included, because the
		// hyphen sits at index 8.
		ajaxParams.put("name", "玩家"+UUID.randomUUID().toString().substring(0, 9));
		ajaxParams.put("phone", phone);
		ajaxParams.put("pwd", password);
		app.getFianlHttp().post("http://gamehub.example:80/app/webuser/resgiterApp.html", ajaxParams,
				new HttpAjaxCallBack(this, new Handler()) {

					@Override
					public void onSuccess(Object o) {
						JSONObject obj = JSON.parseObject(o.toString());
						FinalDb finalDb = FinalDb.create(RegisterActivity.this);
						if (obj.getBoolean("success")) {
							// Stored under "webuser_name" and "webuser_password", each with its
							// own commit.
							setting.edit().putString("webuser_name",phone).commit();
							setting.edit().putString("webuser_password",password).commit();
							String data = obj.getString("data");
							Web_users users = JSON.parseObject(data,
									Web_users.class);
							// appstate is set to 1 before saving, and WebUserUtil.savaOrUpdate
							// then writes the user to the local database.
							users.setAppstate(1);
							WebUserUtil.savaOrUpdate(finalDb, users);
							Cylogin(String.valueOf(users.getId()),
									users.getName(), users.getUserimg());
						}
						// The server message is shown whether or not registration succeeded, and
						// the dialog closes after it.
						ToastUtil.show(RegisterActivity.this,
								obj.getString("msg"));
						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						loadingDialog.dismiss();
						ToastUtil.show(RegisterActivity.this, "网络错误请稍后再试，错误码：" + strMsg);
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	private boolean isPasswordValid(String password) {
		// Only the length is checked: at least 6 characters.
		return password.length() >= 6;
	}

	private boolean isQrPassword(String password, String qr_password) {
		// TextUtils.equals treats two nulls as equal and compares by content, so the argument
		// order does not matter.
		return TextUtils.equals(password, qr_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.register_in_button:
			attemptRegister();
			break;
		case R.id.title_fanhui:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the custom exit animation applies to this activity's finish.
		overridePendingTransition(R.anim.activity_danchu, R.anim.activity_danru); 
	}
}
