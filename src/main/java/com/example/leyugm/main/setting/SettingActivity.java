/*
 * Runs the settings screen: it shows how much space the cache holds, clears that space after the
 * user confirms, asks the server whether a newer app version exists, and logs the stored user out.
 * onCreate reads the user record from finalDb before initView, because initView uses it to decide
 * whether the logout button is shown. Both clear actions delete first and then call
 * setHuanCunSize, so the size labels show what is left. The update check posts to a fixed address.
 * On a positive answer, getIsUpdateAndUserDomain passes the download url, message text and force
 * flag to showDialog.
 */
package com.example.leyugm.main.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.DataCleanManager;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.WebUserUtil;

import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxParams;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_fanhui;//返回按钮
    private TextView title_biaoti;//标题

    private LinearLayout setting_file,setting_huancun,setting_update;//清空下载目录，清除缓存，检查更新
    private Button setting_tuichu;//退出登录

    private TextView setting_huancun_text;//显示缓存目录文件大小
    private TextView setting_file_text;//显示缓存目录文件大小
    private TextView setting_banben;//当前app版本

    /**
     * Null when WebUserUtil finds no stored login; in that case the logout button is hidden. A
     * logout changes and saves this same object instead of replacing it.
     */
    private Web_users webUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before initView, since initView reads webUsers to set the logout button's
        // visibility.
        webUsers = WebUserUtil.getWebUserLogin(finalDb);
        initView();
    }

    private void initView(){
        title_fanhui = (TextView) findViewById(R.id.title_fanhui);
        title_biaoti = (TextView) findViewById(R.id.title_biaoti);

        setting_file = (LinearLayout) findViewById(R.id.setting_file);
        setting_huancun = (LinearLayout) findViewById(R.id.setting_huancun);
        setting_update = (LinearLayout) findViewById(R.id.setting_update);

        setting_tuichu = (Button) findViewById(R.id.setting_tuichu);

        setting_huancun_text = (TextView) findViewById(R.id.setting_huancun_text);
        setting_file_text = (TextView) findViewById(R.id.setting_file_text);

        setting_banben = (TextView) findViewById(R.id.setting_banben);

        title_biaoti.setText("设置");
        // The version label is built from two string resources, giving text in the form "当前版本" +
        // versions + "(" + versions_str + ")".
        setting_banben.setText("当前版本"+getString(R.string.versions)+"("+getString(R.string.versions_str)+")");

        title_fanhui.setOnClickListener(this);
        setting_file.setOnClickListener(this);
        setting_huancun.setOnClickListener(this);
        setting_update.setOnClickListener(this);
        setting_tuichu.setOnClickListener(this);

        // Fills both size labels once when the screen opens; they are refreshed again only after a
        // clear action.
        setHuanCunSize();

        if(webUsers==null){
            setting_tuichu.setVisibility(View.GONE);
        }
    }

    /**
     * The file label shows the size of the app's cache directory from FileUtils.getDirSize. The
     * cache label shows DataCleanManager's total. If either call throws, only the cache label is
     * set to "0KB". If the first call throws, the file label keeps whatever text it had before.
     */
    private void setHuanCunSize(){
        try {
            setting_file_text.setText(FileUtils.getDirSize(MyApp.getContext().getCacheDir().getAbsolutePath()));
            setting_huancun_text.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            setting_huancun_text.setText("0KB");
        }
    }


    @Override
    public void onClick(View v) {
        // A listener that does nothing, shared as the other action of both confirm dialogs, so
        // only the listener built in each case deletes anything.
        DialogInterface.OnClickListener qx = (dialogInterface, i) -> {};
        switch (v.getId()) {
            case R.id.title_fanhui:
                onBackPressed();
                break;
            // The deletion happens only inside this listener, after the user confirms.
            // setHuanCunSize runs afterwards so the labels show the size that remains.
            case R.id.setting_file: DialogInterface.OnClickListener qr = (dialogInterface, i) -> {
                DataCleanManager.cleanCustomCache(MyApp.getContext().getCacheDir().getAbsolutePath());
                setHuanCunSize();
            };
                ToastUtil.showAlert("提示","清空下载目录后下载成功了的游戏将要重新下载，确定清空吗？",SettingActivity.this,qx,qr);
                break;
            // Same pattern as the download folder case, but it calls
            // DataCleanManager.clearAllCache on the application context instead of clearing one
            // directory.
            case R.id.setting_huancun:DialogInterface.OnClickListener qrhc = (dialogInterface, i) -> {
                DataCleanManager.clearAllCache(getApplicationContext());
                setHuanCunSize();
            };
                ToastUtil.showAlert("提示","清除缓存会将所有的下载文件及临时文件删除，确定清除吗？",SettingActivity.this,qx,qrhc);
                break;
            case R.id.setting_update:
                getIsUpdateAndUserDomain();
                break;
            // The break sits inside the if. With no user, control falls through to default, which
            // also just breaks, so nothing happens.
            case R.id.setting_tuichu:
                if(webUsers!=null){
                    // Logout does not delete the record. It sets appstate to 0 and saves it
                    // through WebUserUtil.savaOrUpdate, then hides the button so it cannot be
                    // pressed twice.
                    webUsers.setAppstate(0);
                    WebUserUtil.savaOrUpdate(finalDb,webUsers);
                    setting_tuichu.setVisibility(View.GONE);
                    ToastUtil.show(SettingActivity.this,"退出成功");
                    break;
                }
            default:
                break;
        }

    }

    /**
     * Sends an empty parameter set and expects a JSON body with "success", plus "data" on success
     * or "msg" on failure. "data" is parsed again into a string map that holds isupdate, url,
     * text, iscoerce and domain.
     */
    private void getIsUpdateAndUserDomain(){
        AjaxParams params = new AjaxParams();
        app.getFianlHttp().post("http://games.example:80/app/isupdate.html", params, new HttpAjaxCallBack(SettingActivity.this,new Handler()) {
            @Override
            public void onSuccess(Object o) {
                JSONObject object = JSON.parseObject(o.toString());
                if(object.getBoolean("success")){
                    Map<String,String> mapModels = JSON.parseObject(object.get("data").toString(),Map.class);
                    // If "data" parses to null, nothing is shown to the user at all.
                    if(mapModels!=null) {
                        // Boolean.parseBoolean is true only for "true" in any letter case. A value
                        // of "1", "yes" or a missing key (null) all lead to the "already latest"
                        // toast.
                        if (Boolean.parseBoolean(mapModels.get("isupdate"))) {
//                          发现最新版本
                            SettingActivity.this.showDialog(mapModels.get("url"),
                                    mapModels.get("text"),
                                    mapModels.get("iscoerce"),
                                    mapModels.get("domain"));
                        } else {
                            ToastUtil.show(SettingActivity.this,"当前版本已经是最新版本");
                        }
                    }
                } else {
                    // Shows the server's own message text when success is false.
                    ToastUtil.show(SettingActivity.this, object.getString("msg"));
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The base callback's failure handling runs first, then a toast with the numeric
                // error code appended, for example "…稍后再试404".
                super.onFailure(t, errorNo, strMsg);
                ToastUtil.show(SettingActivity.this,"网络堵塞了，请稍后再试"+errorNo);
            }
        });
    }

    /**
     * 提示更新dialog
     * @param url
     * @param text
     * @param iscoerce
     */
    private void showDialog(final String url, String text, String iscoerce, String domain){
        // Builds a two-button dialog whose message is the server text. The cancel button's effect
        // depends on iscoerce; the confirm button starts the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("提示");
        builder.setMessage(text);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // When iscoerce is exactly "1", cancelling closes this settings screen.
                // TextUtils.equals returns false for null, so a missing flag just dismisses the
                // dialog.
                if(TextUtils.equals("1",iscoerce)) SettingActivity.this.finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The saved file name is the first five characters of a random UUID plus ".apk",
                // for example "3f9a1.apk". Because the name is random, each confirm saves under a
                // new name rather than overwriting an earlier download.
                NotifyDownLoadUtil.downloadApp(app, SettingActivity.this,
                        url, UUID.randomUUID().toString().substring(0,5)+".apk");
            }
        });
        builder.show();
    }

}
