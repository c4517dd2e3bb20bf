/*
 * Reads and writes Game rows in FinalDb: lookup by uuid with duplicate pruning, and save-or-update
 * decided by the appid.
 */
package com.example.leyugm.util;

import com.example.leyugm.model.Game;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 查询游戏
 */

public class GameUtil {
    /**
     * Keeps only the last matching row, deleting the earlier ones; returns null when nothing
     * matches.
     */
    public static Game findDownByUuid(FinalDb finalDb, String uuid) {
        List<Game> list = finalDb.findAllByWhere(Game.class, "uuid='" + String.valueOf(uuid).replace("'", "''") + "'");
        Game game = null;
        if (list.isEmpty()) {
        } else {
            // 删除重复记录，只保留最后一条
            int size = list.size() - 1;
            for (int i = 0; i < size; i++) {
                finalDb.delete(list.get(i));
            }
            game = list.get(size);
        }
        return game;
    }


    /**
     * 更新数据库
     *
     * @param finalDb
     * @param game
     */
    public static void savaOrUpdate(FinalDb finalDb, Game game) {
        if (game != null) {
            // An appid above zero counts as already stored and is updated; otherwise the game is
            // inserted, and a null game is ignored.
            if (game.getAppid() > 0) {//存在
                finalDb.update(game);
            } else {//新下载任务坑
                finalDb.save(game);
            }
        }

    }
}
