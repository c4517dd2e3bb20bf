/*
 * Chooses insert or update for one object by querying with the caller's where clause: any match
 * updates the object, and no match saves it as a new row.
 */
package com.example.leyugm.util;

import android.content.Context;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class FinalDbUtils {


    /**
     * 判断是更新还是保存
     */
    public static void savaOrUpdate(Context context, Class<?> object, Object t, String STRWHERE) {
        FinalDb finalDb = FinalDb.create(context);
        List<?> list = finalDb.findAllByWhere(object, STRWHERE);
        if (list.size() > 0) {
            finalDb.update(t);
        } else {
            finalDb.save(t);
        }
    }
}
