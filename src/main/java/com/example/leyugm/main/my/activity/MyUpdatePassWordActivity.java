/*
 * Lets a logged-in user change their password: the submit button runs the form checks, and only a
 * form with no errors leads to a network post of the user id, old password and new password. On a
 * successful reply the message is shown, the new password is written to shared preferences, and
 * the returned user record is saved locally before the screen closes; an unsuccessful reply leaves
 * the screen open. When no logged-in user is found locally, the login screen opens instead. The
 * title back control and the system back key both leave through onBackPressed and share one exit
 * animation.
 */
package com.example.leyugm.main.my.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.LoadingDialog;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.WebUserUtil;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改用户密码
 */
public class MyUpdatePassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText update_password_yuan;//原密码
    private EditText update_password_new;//新密码
    private EditText update_password_qrnew;//确认新密码
    private TextView title_fanhui;//返回
    private TextView title_biaoti;//标题
    private Button register_in_button;//提交
    /**
     * Preferences taken from the app object; update writes the new password into them under
     * webuser_password.
     */
    private SharedPreferences setting;
    private CyanSdk CySdk;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        setting = app.getShard();
        CySdk = CyanSdk.getInstance(this);
        update_password_yuan = (EditText) findViewById(R.id.update_password_yuan);
        update_password_new = (EditText) findViewById(R.id.update_password_new);
        update_password_qrnew = (EditText) findViewById(R.id.update_password_qrnew);
        title_fanhui = (TextView) findViewById(R.id.title_fanhui);
        title_biaoti = (TextView) findViewById(R.id.title_biaoti);
        title_biaoti.setText("用户密码修改");
        register_in_button = (Button) findViewById(R.id.register_in_button);
        register_in_button.setOnClickListener(this);
        title_fanhui.setOnClickListener(this);

    }

    private void attemptUpdatePassword() {
        // Reset errors.
        update_password_yuan.setError(null);
        update_password_new.setError(null);
        update_password_qrnew.setError(null);


        // Store values at the time of the login attempt.
        String yuanpassword = update_password_yuan.getText().toString();
        String xinpassword = update_password_new.getText().toString();
        String qrxinpassword = update_password_qrnew.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // The checks run in a fixed order, and each later failure overwrites focusView, so focus
        // goes to the field of the last failing check. For old "", new "abc" and confirm "abd",
        // all three fields get errors and focus lands on the old-password field.
        if (!isQrPassword(xinpassword, qrxinpassword)) {
            update_password_qrnew.setError(getString(R.string.error_qr_password));
            focusView = update_password_qrnew;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(xinpassword) && !isPasswordValid(xinpassword)) {
            update_password_new.setError(getString(R.string.error_invalid_password));
            focusView = update_password_new;
            cancel = true;
        }

        // Check that both passwords are given and differ.
        if (TextUtils.isEmpty(yuanpassword)) {
            update_password_yuan.setError("旧密码不能为空");
            focusView = update_password_yuan;
            cancel = true;
        } else if (TextUtils.isEmpty(xinpassword)) {
            update_password_new.setError("新密码不能为空");
            focusView = update_password_new;
            cancel = true;
        }else if (TextUtils.equals(yuanpassword, xinpassword)) {
            update_password_yuan.setError("新密码不能和原密码一致");
            focusView = update_password_yuan;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 已登录则提交修改，否则跳转登录
            Web_users webUsers = WebUserUtil.getWebUserLogin(finalDb);
            if (webUsers != null) {
                update(webUsers,yuanpassword,xinpassword);
            } else {
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }


        }
    }

    private void update(Web_users webUsers, final String pwd, final String npwd) {
        // Both callbacks dismiss the dialog, including when the reply reports no success.
        loadingDialog.show();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("id", String.valueOf(webUsers.getId()));
        ajaxParams.put("pwd", pwd);
        ajaxParams.put("npwd", npwd);
        app.getFianlHttp().post("http://appserver.example:80/app/webuser/updatePassword.html", ajaxParams, new HttpAjaxCallBack(this, new Handler()) {
            @Override
            public void onSuccess(Object o) {
                // The reply is read as JSON with msg, success and data fields, and msg is shown as
                // a toast whatever success says.
                JSONObject object = JSON.parseObject(o.toString());
                FinalDb finalDb=FinalDb.create(MyUpdatePassWordActivity.this);
                ToastUtil.show(MyUpdatePassWordActivity.this, object.getString("msg"));
                if (object.getBoolean("success")) {
                    // The stored password changes only when the server reports success, so a
                    // rejected change leaves the old value. commit writes it synchronously.
                    setting.edit().putString("webuser_password",npwd).commit();
                    Web_users webUsers=JSON.parseObject(object.getString("data"), Web_users.class);
                    // appstate is set to 1 on the record the server returned before it is saved
                    // locally.
                    webUsers.setAppstate(1);
                    WebUserUtil.savaOrUpdate(finalDb,webUsers);
                    finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                loadingDialog.dismiss();
                ToastUtil.show(MyUpdatePassWordActivity.this, "网络错误请稍后再试，错误码："+strMsg);
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private boolean isPasswordValid(String password) {
        // Only the length is checked: "12345" fails and "123456" passes.
        return password.length() >= 6;
    }

    private boolean isQrPassword(String password, String qrPassword) {
        return TextUtils.equals(password, qrPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_in_button:
                attemptUpdatePassword();
                break;
            case R.id.title_fanhui:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom exit transition after the screen finishes, for both the back key and
        // the title back control.
        overridePendingTransition(R.anim.activity_danchu, R.anim.activity_danru);
    }
}
