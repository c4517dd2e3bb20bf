// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.api;

/** Settings of the comment screens; the one in use is the static CyanSdk.config. */
public class Config {
    public UiConfig ui = new UiConfig();
    public CommentConfig comment = new CommentConfig();
    public LoginConfig login = new LoginConfig();

    public static class UiConfig {
        /** Colours (ARGB) of the editor's top bar, its buttons and its text field. */
        public int toolbar_bg = 0xFF444444;
        public int toolbar_btn = 0xFFFFFFFF;
        public int edit_cmt_bg = 0xFFFFFFFF;
        /** Levels of replies and replies per comment the app sets; it passes them to loadTopic itself. */
        public int depth = 1;
        public int sub_size = 10;
    }

    public static class CommentConfig {
        public boolean showScore = false;
        public boolean uploadFiles = false;
        public boolean useFace = true;
        /** Mask emoji in posted text (UnicodeUtil.maskEmoji). */
        public boolean emoji = false;
        /** Token for posting without a sign-in; blank when anonymous posting is off. */
        public String anonymous_token;
    }

    public static class LoginConfig {
        /** Third-party sign-ins offered in the login menu. */
        public boolean QQ = false;
        public boolean SINA = false;
        public boolean SOHU = false;
        /** With SSOLogin on (and nothing above), loginActivityClass is opened instead of the menu. */
        public boolean SSOLogin = false;
        public Class<?> loginActivityClass;
    }
}
