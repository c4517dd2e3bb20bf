/*
 * Keeps the game type table in FinalDb: getGameType replaces the whole table with the server's
 * list. The other methods read that table, mapping comma-separated type ids to names. Names are
 * available only after a successful fetch has stored rows.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.Game_type;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 获取游戏类型
 */

public class GameTypeUtil {
    public static void getGameType(Context context, MyApp myApp) {
        myApp.getFianlHttp().post("http://gamehost.example:80/app/game/gamgType.html", new AjaxParams(), new HttpAjaxCallBack(context, new Handler()) {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = JSON.parseObject(o.toString());
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    String data = jsonObject.getString("data");
                    List<Game_type> list_gameType = JSON.parseArray(data, Game_type.class);
                    FinalDb finalDb = FinalDb.create(context);
                    // The table is cleared before the new list is saved, so it ends up holding
                    // exactly the server's list; a failed response leaves the old rows untouched.
                    finalDb.deleteAll(Game_type.class);
                    for (Game_type t_gameType : list_gameType) {
                        finalDb.save(t_gameType);
                    }
                } else {
                    ToastUtil.show(context, jsonObject.getString("msg"));
                }
            }
        });
    }

    //获取分类数据库的数据
    public static List<Game_type> getSqlLitGameType(Context context) {
        FinalDb finalDb = FinalDb.create(context);
        return finalDb.findAll(Game_type.class);
    }

    //获取分类数据库的数据
    public static List<Game_type> getSqlLitGameTypeLev(Context context, int typelevel) {
        FinalDb finalDb = FinalDb.create(context);
        // The int level is compared as a quoted string literal in the where clause.
        return finalDb.findAllByWhere(Game_type.class, "typelevel='" + typelevel + "'");
    }

    /**
     * Joins the names of every id found, in order, with " | "; for "1,3" with both found the
     * result is "A | B". Unknown ids are skipped, and empty input or no match gives "未知".
     */
    public static String getGameTypeName(Context context, String typeid) {
        String str = "未知";
        if (!TextUtils.isEmpty(typeid)) {
            FinalDb finalDb = FinalDb.create(context);
            List<String> list_str = Arrays.asList(typeid.split(","));
            for (String str_id : list_str) {
                List<Game_type> gameType = finalDb.findAllByWhere(Game_type.class, "id='" + str_id.replace("'", "''") + "'");
                if (!gameType.isEmpty()) {
                    if (TextUtils.equals("未知", str)) {
                        str = gameType.get(0).getName();
                    } else {
                        str += " | " + gameType.get(0).getName();
                    }
                }
            }
        }
        return str;
    }

    public static String getGameTypeNameOne(Context context, String typeid) {
        String str = "未知";
        if (!TextUtils.isEmpty(typeid)) {
            FinalDb finalDb = FinalDb.create(context);
            List<String> list_str = Arrays.asList(typeid.split(","));
            //随机
            Random random = new Random();
            // Picks one id at random from the list, so repeated calls on a multi-id string can
            // return different names.
            int k = list_str.size();
            int j = random.nextInt(k);
            String t_id = list_str.get(j);
            List<Game_type> gameType = finalDb.findAllByWhere(Game_type.class, "id='" + t_id.replace("'", "''") + "'");
            if (!gameType.isEmpty()) {
                if (TextUtils.equals("未知", str)) {
                    str = gameType.get(0).getName();
                }
            }
        }
        return str;
    }

}
