// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.util;

import android.content.Context;
import android.text.SpannableString;

public class FaceConversionUtil {
    /**
     * The text ready for a TextView. Faces written like [微笑] stay as their text (there are no face images
     * here), so every character keeps its position and callers may set spans by offsets of the plain text.
     */
    public static SpannableString getExpressionString(String text, Context context) {
        return new SpannableString(text == null ? "" : text);
    }
}
