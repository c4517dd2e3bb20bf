/*
 * Login screen. The fields are prefilled from saved preferences, and the sign-in button runs
 * attemptLogin, which validates the input before login posts the phone and password to the server.
 * On success the name is stored, and the password too if the checkbox is ticked. The returned user
 * is then saved in the local FinalDb with appstate 1, gift data is checked, and loginCy registers
 * the user with CyanSdk, which closes the screen on success. Registration is started for a result;
 * a result code of 1000 closes this screen if a user with appstate 1 now exists.
 */
package com.example.leyugm.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.LoadingDialog;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.WebUserUtil;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户登录界面 A login screen that offers login via phone/password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // UI references.
    private SharedPreferences setting;
    private AutoCompleteTextView usr_name_view;
    private EditText mPasswordView;
    private TextView title_fanhui;
    private TextView title_biaoti;
    private TextView login_register;
    private Button login_button;
    private CheckBox login_check;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        // The same preferences store that login writes to after a successful login, so values
        // saved then prefill the form here.
        setting = app.getShard();
        usr_name_view = (AutoCompleteTextView) findViewById(R.id.usr_name);
        mPasswordView = (EditText) findViewById(R.id.password);
        title_fanhui = (TextView) findViewById(R.id.title_fanhui);
        title_biaoti = (TextView) findViewById(R.id.title_biaoti);
        login_register = (TextView) findViewById(R.id.login_register);
        login_check = (CheckBox) findViewById(R.id.login_check);

        title_biaoti.setText("用户登录");
        login_button = (Button) findViewById(R.id.email_sign_in_button);
        login_button.setOnClickListener(this);
        title_fanhui.setOnClickListener(this);
        login_register.setOnClickListener(this);

        // The empty defaults leave both fields blank on first use. A password is present only if
        // the remember checkbox was ticked during an earlier successful login.
        usr_name_view.setText(setting.getString("webuser_name", ""));
        mPasswordView.setText(setting.getString("webuser_password", ""));
    }

    /**
     * Supplies the given strings as dropdown suggestions under the name field, using the
     * platform's single-line dropdown item layout.
     */
    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Create adapter to tell the AutoCompleteTextView what to show in its dropdown list.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

        usr_name_view.setAdapter(adapter);
    }


    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        usr_name_view.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String phone = usr_name_view.getText().toString();
        String password = mPasswordView.getText().toString();

        // Set by any failed check. Because the name check runs after the password check, focusView
        // ends up on the name field when both fail.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // An empty password passes validation here; only a non-empty password shorter than six
            // characters, such as "12345", is rejected.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }


        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            usr_name_view.setError(getString(R.string.error_invalid_name));
            focusView = usr_name_view;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            login(phone, password);
        }
    }

    private void login(final String phone, final String password) {
        // The dialog is dismissed on both paths, at the end of onSuccess and at the start of
        // onFailure.
        loadingDialog.show();
        AjaxParams ajaxParams=new AjaxParams();
        ajaxParams.put("phone",phone);
        ajaxParams.put("pwd",password);
        // The callback is built with a Handler created on the calling thread, which is the UI
        // thread here.
        app.getFianlHttp().post("http://games.example:80/app/webuser/login.html", ajaxParams, new HttpAjaxCallBack(this, new Handler()) {

            @Override
            public void onSuccess(Object t) {
                JSONObject returnResult = JSON.parseObject(t.toString());
                if (returnResult.getBoolean("success")) {
                    // commit writes synchronously, so the name is already stored when the local
                    // database and SDK steps that follow run.
                    setting.edit().putString("webuser_name", phone).commit();
                    // An unchecked box does not clear a password stored by an earlier login; that
                    // value stays in preferences.
                    if (login_check.isChecked()) {
                        setting.edit().putString("webuser_password", password).commit();
                    }

                    FinalDb finalDb = FinalDb.create(LoginActivity.this);
                    Web_users user = JSON.parseObject(returnResult.getString("data"), Web_users.class);
                    // appstate 1 marks the logged-in user. onActivityResult queries appstate='1'
                    // to detect whether a login has happened.
                    user.setAppstate(1);
                    WebUserUtil.savaOrUpdate(finalDb, user);
                    GiftUtil.getGiftByUser(LoginActivity.this, app);// 检查礼包信息
                    loginCy(user);
                } else {
                    ToastUtil.show(LoginActivity.this, returnResult.getString("msg"));
                }
                // Dismissed as soon as loginCy is started. The SDK reports its result later
                // through its own callback, which either closes the screen or shows an error
                // toast.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                loadingDialog.dismiss();
                ToastUtil.show(LoginActivity.this, "网络错误请稍后再试，错误码：" + strMsg);
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 登录搜狐畅言
     * @param user
     */
    public void loginCy(Web_users user){
        CyanSdk cyan = CyanSdk.getInstance(this);
        AccountInfo info = new AccountInfo();
        // The server user id, converted to a string, is the account key passed to the SDK, along
        // with the name and avatar URL.
        info.isv_refer_id= String.valueOf(user.getId());
        info.nickname = user.getName();
        info.img_url = user.getUserimg();
        cyan.setAccountInfo(info, new CallBack() {
            @Override
            public void success() {
                Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                // The screen closes only when the SDK succeeds. On error it stays open, even
                // though the server login and the local save have already happened.
                finish();
            }

            @Override
            public void error(CyanException e) {
                Toast.makeText(LoginActivity.this,"登录失败！" + e.error_msg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    private boolean isPasswordValid(String password) {
        // Minimum length is six characters, so "abcdef" is accepted and "abcde" is rejected.
        return password.length() >= 6;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.email_sign_in_button:
                attemptLogin();
                break;
            // 注册
            case R.id.login_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // The request code is 1000, but onActivityResult switches on resultCode, so the
                // registration screen must return result code 1000 to trigger the check there.
                startActivityForResult(intent, 1000);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.title_fanhui:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent skips the check, even when the result code is 1000.
        if (data != null) {
            switch (resultCode) {
                case 1000:
                    FinalDb finalDb = FinalDb.create(this);
                    // A non-empty list means some stored user is marked logged in (appstate 1),
                    // for example by the registration flow, so this screen is no longer needed.
                    List<Web_users> list = finalDb.findAllByWhere(Web_users.class, "appstate='1'");
                    if (!list.isEmpty()) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
