/*
 * Fetches article types from the server and keeps a local copy in the Article_type table. Names
 * are then looked up from that copy by id. getArticleType replaces the stored rows only when the
 * server reports success. The name lookups read the local rows, so they return "未知" until a fetch
 * has stored matching ids.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.Article_type;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class ArticleTypeUtil {
    public static void getArticleType(final Context context,MyApp app){
        app.getFianlHttp().post(Constants.ARTICLETYPE,new AjaxParams(),new HttpAjaxCallBack(context,new Handler()){
            @Override
            public void onSuccess(Object o) {
              JSONObject object= JSON.parseObject(o.toString());

                // On failure the server's msg is shown and the previously stored types are kept.
                if (object.getBoolean("success")) {
                    String data=object.getString("data");
                    List<Article_type> articleType= JSON.parseArray(data, Article_type.class);
                    FinalDb finalDb=FinalDb.create(context);
                    // All old rows are deleted before saving, so types removed on the server also
                    // vanish locally.
                    finalDb.deleteAll(Article_type.class);
                    for (Article_type t_articleType:articleType) {
                        finalDb.save(t_articleType);
                    }
                }else{
                    ToastUtil.show(context,object.getString("msg"));
                }
            }
        });
    }
    public static List<Article_type> getSqlLitArticleType(Context context){
        FinalDb finalDb=FinalDb.create(context);
        return finalDb.findAll(Article_type.class);
    }
    /**
     * Splits a comma-separated id list and joins the names found with " | "; ids with no row are
     * skipped. For example, "3,9" where only 3 exists gives that one name, and an empty or null id
     * gives "未知".
     */
    public static String getArticleTypeName(Context context,String id){
        String str="未知";
        if (!TextUtils.isEmpty(id)) {
            FinalDb finalDb=FinalDb.create(context);
            List<String> list_str= Arrays.asList(id.split(","));
            for (String str_id:list_str) {
                List<Article_type> articleType;
                // quoted literal keeps the id from altering the where clause
                articleType= finalDb.findAllByWhere(Article_type.class,"id='"+str_id.replace("'","''")+"'");
                if (!articleType.isEmpty()) {
                    if (TextUtils.equals("未知", str)) {
                        str=articleType.get(0).getName();
                    } else {
                        str=str+" | "+articleType.get(0).getName();
                    }
                }
            }
        }
        return str;
    }
    /**
     * Looks up only the id before the first comma, so "3,9" resolves just type 3.
     */
    public static String getArticleTypeNameOne(Context context,String id){
        String str="未知";
        if (!TextUtils.isEmpty(id)) {
            FinalDb finalDb=FinalDb.create(context);
            List<Article_type> articleType;
            List<String> list_str= Arrays.asList(id.split(","));
            articleType= finalDb.findAllByWhere(Article_type.class,"id='"+list_str.get(0).replace("'","''")+"'");
            if (!articleType.isEmpty()) {
                str=articleType.get(0).getName();
            }
        }
        return str;
    }
}
