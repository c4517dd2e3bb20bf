// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.ui.cmtpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

/** The face panel: a grid of faces written as text ([微笑] ...); a tap inserts one at the cursor of the window's text field. */
public class FaceRelativeLayout extends RelativeLayout {
    private static final String[] FACES = {"[微笑]", "[大笑]", "[鼓掌]", "[点赞]", "[可爱]", "[害羞]",
            "[流泪]", "[生气]", "[惊讶]", "[疑问]", "[晕]", "[再见]"};

    public FaceRelativeLayout(Context context) {
        super(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, FACES));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditText edit = findEdit(getRootView());
                if (edit != null) {
                    int at = Math.max(edit.getSelectionStart(), 0);
                    edit.getText().insert(at, FACES[position]);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
