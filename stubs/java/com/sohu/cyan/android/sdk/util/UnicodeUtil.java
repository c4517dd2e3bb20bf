// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.util;

public class UnicodeUtil {
    /**
     * Replaces each emoji (characters outside the basic plane, the symbol and dingbat block U+2600..U+27BF)
     * by "*" and drops the joiners and variation selectors that glue emoji together.
     */
    public static String maskEmoji(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == 0x200D || cp == 0xFE0F) continue;
            b.append(cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) ? "*" : new String(Character.toChars(cp)));
        }
        return b.toString();
    }
}
