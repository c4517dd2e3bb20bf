/*
 * Drives the account screens end to end under Robolectric: registration, login, the My tab and
 * password change. The screens make real requests whose replies arrive later, so each step that
 * needs the server hands waitUntil a visible outcome, such as a finishing activity, a toast text
 * or rows in FinalDb. Each test gets a fresh phone number from newPhone. signUp, fill and error
 * are shared helpers. commentNickname checks that the Cyan comment SDK knows the signed-in user
 * under their name.
 */
package com.example.leyugm;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.RegisterActivity;
import com.example.leyugm.main.my.activity.MyGiftActivity;
import com.example.leyugm.main.my.activity.MyUpdatePassWordActivity;
import com.example.leyugm.main.my.activity.RegardsActivity;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.WebUserUtil;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * Counter behind newPhone. It is static so numbers stay distinct across all tests in this
     * class.
     */
    private static int phones;

    /** 一个新手机号（服务器每个测试类重启一次） */
    static String newPhone() {
        // %08d pads the counter to eight digits, so the first call gives an 11-digit number ending
        // in 00000001.
        return String.format("139%08d", ++phones);
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity a, int id) {
        // The error currently shown on the field, or null when none is set.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** 通过注册页以密码 secret77 注册并登录，返回本地记下的已登录用户 */
    static Web_users signUp(String phone) {
        // Started directly with an empty Intent instead of through LoginActivity, so the test
        // skips the login screen.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        fill(reg, R.id.register_usr_name, phone);
        fill(reg, R.id.register_password, "secret77");
        fill(reg, R.id.register_qrpassword, "secret77");
        reg.findViewById(R.id.register_in_button).performClick();
        // A successful registration finishes the activity, and that is the sign waited for.
        waitUntil("registration", reg::isFinishing);
        // Reads the logged-in user back from the local FinalDb, where registration stores it.
        return WebUserUtil.getWebUserLogin(FinalDb.create(reg));
    }

    static String commentNickname() throws CyanException {
        // A one-element array lets the anonymous listener hand back the answer. null means no
        // reply yet, and a failure records an empty string, which then fails any name comparison.
        String[] name = {null};
        CyanSdk.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(new CyanRequestListener<UserInfoResp>() {
            public void onRequestSucceeded(UserInfoResp r) { name[0] = r.nickname; }
            public void onRequestFailed(CyanException e) { name[0] = ""; }
        });
        waitUntil("the comment service", () -> name[0] != null);
        return name[0];
    }

    @Test
    public void registerChecksEachFieldThenSignsInAndClosesLogin() throws Exception {
        // Clicking register on the login screen only records the intent; Robolectric does not
        // start it. RegisterActivity is built from that same intent so receiveResult below can
        // match it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // Three bad fields at once: a 7-digit phone, a 5-character password and a confirmation
        // that differs. All three errors must appear after a single click.
        fill(reg, R.id.register_usr_name, "1390000");
        fill(reg, R.id.register_password, "12345");
        fill(reg, R.id.register_qrpassword, "123456");
        reg.findViewById(R.id.register_in_button).performClick();
        assertEquals(reg.getString(R.string.error_phone), error(reg, R.id.register_usr_name));
        assertEquals(reg.getString(R.string.error_invalid_password), error(reg, R.id.register_password));
        assertEquals(reg.getString(R.string.error_qr_password), error(reg, R.id.register_qrpassword));
        fill(reg, R.id.register_usr_name, "13900000000");
        fill(reg, R.id.register_password, "");
        fill(reg, R.id.register_qrpassword, "");
        reg.findViewById(R.id.register_in_button).performClick(); // 两个密码都空着
        // Empty passwords count as invalid too. The phone field now holds 11 digits.
        assertEquals(reg.getString(R.string.error_invalid_password), error(reg, R.id.register_password));
        // Two seconds of main-looper time pass. No toast in that time is taken to mean the invalid
        // form sent no request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("nothing sent", 0, ShadowToast.shownToastCount());

        String phone = newPhone();
        fill(reg, R.id.register_usr_name, phone);
        fill(reg, R.id.register_password, "123456");
        fill(reg, R.id.register_qrpassword, "123456");
        reg.findViewById(R.id.register_in_button).performClick();
        waitUntil("registration", reg::isFinishing);
        // Registration must end with result code 1000, and the same code is fed to LoginActivity
        // below.
        assertEquals(1000, shadowOf(reg).getResultCode());
        Web_users user = WebUserUtil.getWebUserLogin(FinalDb.create(reg));
        // The comment SDK must report the new user's name as its nickname.
        assertEquals(user.getName(), commentNickname());
        // Delivers the register result back to the login screen, which must then finish.
        shadowOf(login).receiveResult(toRegister, 1000, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());

        // Registering the same phone again must be refused with a toast and leave the screen open.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        fill(again, R.id.register_usr_name, phone);
        fill(again, R.id.register_password, "654321");
        fill(again, R.id.register_qrpassword, "654321");
        again.findViewById(R.id.register_in_button).performClick();
        waitUntil("the refusal", () -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginChecksFieldsShowsRefusalAndSignsInLoadingGifts() throws Exception {
        String phone = newPhone();
        Web_users registered = signUp(phone);
        LoginActivity claimer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Claims a gift for the new user through GiftUtil, so a gift record exists for them before
        // the later login.
        GiftUtil.getGiftForUser(claimer, claimer.app, String.valueOf(registered.getId()), "1", new TextView(claimer), null);
        // The claim is known to have come back once a Gift_record appears locally.
        waitUntil("the claim", () -> !claimer.finalDb.findAll(Gift_record.class).isEmpty());
        claimer.finalDb.deleteAll(Gift_record.class);   // 换一台手机：本地没有礼包记录
        // The leyugm shared preferences file is emptied as well.
        claimer.getSharedPreferences("leyugm", 0).edit().clear().commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty name with a 6-character password: only the name error may appear.
        fill(login, R.id.usr_name, "");
        fill(login, R.id.password, "123456");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_name), error(login, R.id.usr_name));
        assertNull("6 characters are enough", error(login, R.id.password));
        fill(login, R.id.usr_name, phone);
        fill(login, R.id.password, "12345");
        // Resets the toast count, so the check below sees only what this click causes.
        ShadowToast.reset();
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("nothing sent", 0, ShadowToast.shownToastCount());

        // Right phone, wrong password: the server's refusal arrives as the toast 密码错误.
        fill(login, R.id.usr_name, phone);
        fill(login, R.id.password, "wrong777");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        fill(login, R.id.password, "secret77");
        ((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the login", login::isFinishing);
        // After login, the locally stored user has the same id as at registration.
        assertEquals(registered.getId(), WebUserUtil.getWebUserLogin(login.finalDb).getId());
        // Gifts must be fetched after login, bringing back a record like the one deleted above.
        waitUntil("the user's gifts", () -> !login.finalDb.findAll(Gift_record.class).isEmpty());
        assertEquals(registered.getName(), commentNickname());

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh LoginActivity shows the remembered phone and password.
        assertEquals(phone, ((EditText) next.findViewById(R.id.usr_name)).getText().toString());
        assertEquals("secret77", ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void myTabAsksSignedOutUsersToLogInAndShowsTheSignedInUser() {
        // Keeps the controller to drive pause and resume later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.b_nav_my).performClick();
        // The My tab's views exist only once its content has been built.
        waitUntil("the my tab", () -> main.findViewById(R.id.my_user_login) != null);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.my_user_login)).getText().toString());
        // While signed out, each of these four entries must start LoginActivity instead of its own
        // page.
        for (int id : new int[]{R.id.my_user_login, R.id.my_gift, R.id.my_open_game, R.id.my_password}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // my_manage and my_regard open their own pages even when signed out.
        main.findViewById(R.id.my_manage).performClick();
        assertEquals(AppManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.my_regard).performClick();
        assertEquals(RegardsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Web_users user = signUp(newPhone());
        // Pausing and resuming must make the tab show the user that signUp just stored.
        c.pause().resume();
        assertEquals(user.getName(), ((TextView) main.findViewById(R.id.my_user_login)).getText().toString());
        main.findViewById(R.id.my_gift).performClick();
        Intent gifts = shadowOf(main).getNextStartedActivity();
        assertEquals(MyGiftActivity.class.getName(), gifts.getComponent().getClassName());
        // The gift page receives the user id as a string extra named userid.
        assertEquals(String.valueOf(user.getId()), gifts.getStringExtra("userid"));
    }

    @Test
    public void changePasswordChecksFieldsShowsRefusalAndTheNewOneLogsIn() {
        String phone = newPhone();
        signUp(phone);
        MyUpdatePassWordActivity a = Robolectric.buildActivity(MyUpdatePassWordActivity.class).setup().get();
        // Old password left empty, new one too short, and a confirmation that differs: three field
        // errors, no request.
        fill(a, R.id.update_password_new, "12345");
        fill(a, R.id.update_password_qrnew, "12346");
        a.findViewById(R.id.register_in_button).performClick();
        assertEquals("旧密码不能为空", error(a, R.id.update_password_yuan));
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.update_password_new));
        assertEquals(a.getString(R.string.error_qr_password), error(a, R.id.update_password_qrnew));

        // A new password equal to the old one is refused at once, with no wait for the server.
        fill(a, R.id.update_password_yuan, "secret77");
        fill(a, R.id.update_password_new, "secret77");
        fill(a, R.id.update_password_qrnew, "secret77");
        a.findViewById(R.id.register_in_button).performClick();
        assertEquals("新密码不能和原密码一致", error(a, R.id.update_password_yuan));

        // A wrong old password passes the field checks, so the refusal comes from the server as a
        // toast.
        fill(a, R.id.update_password_yuan, "wrong777");
        fill(a, R.id.update_password_new, "newpw6");
        fill(a, R.id.update_password_qrnew, "newpw6");
        a.findViewById(R.id.register_in_button).performClick();
        waitUntil("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The stored password value before the change. It must differ after a successful change.
        String oldHash = WebUserUtil.getWebUserLogin(a.finalDb).getPassword();
        fill(a, R.id.update_password_yuan, "secret77");
        // Only the old password field changes; both new fields still hold newpw6 from before.
        a.findViewById(R.id.register_in_button).performClick();
        waitUntil("the change", a::isFinishing);
        assertFalse(oldHash.equals(WebUserUtil.getWebUserLogin(a.finalDb).getPassword()));

        // The new password must now sign in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.usr_name, phone);
        fill(login, R.id.password, "newpw6");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the login with the new password", login::isFinishing);
    }
}
