/*
 * Tests the app's database helpers on a FinalDb built on the Robolectric application, with no
 * server involved. They check which user row stays signed in and how duplicate game rows collapse.
 * They also check how an HTML VIP table is parsed, and how download rows are changed by state or
 * saved without duplicates.
 */
package com.example.leyugm;

import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.VipPrice;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.FinalDbUtils;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.HtmlUtil;
import com.example.leyugm.util.WebUserUtil;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One database per test instance; Robolectric gives each test a fresh application and data
     * directory, so rows do not carry over between tests.
     */
    private final FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());

    private static Web_users user(int id) {
        Web_users u = new Web_users();
        u.setId(id);
        u.setName("玩家" + id);
        // appstate 1 marks a signed-in user, which the query "appstate='1'" in the first test
        // counts.
        u.setAppstate(1);
        return u;
    }

    private DownLoad saveDownLoad(String uuid, int state) {
        DownLoad d = new DownLoad();
        d.setUuid(uuid);
        d.setState(state);
        db.save(d);
        return d;
    }

    @Test
    public void savingAUserLeavesExactlyThatOneSignedIn() {
        // Saves users 1, 2 and then 1 again: exactly one row ends up signed in, each user has one
        // row (two in all), and the signed-in one is user 1.
        WebUserUtil.savaOrUpdate(db, user(1));
        WebUserUtil.savaOrUpdate(db, user(2));
        WebUserUtil.savaOrUpdate(db, user(1));
        assertEquals(1, db.findAllByWhere(Web_users.class, "appstate='1'").size());
        assertEquals(2, db.findAll(Web_users.class).size());
        assertEquals(1, WebUserUtil.getWebUserLogin(db).getId());
    }

    @Test
    public void findingAGameKeepsTheLastOfDuplicateRows() {
        for (String name : new String[]{"旧", "中", "新"}) {
            Game g = new Game();
            g.setUuid("g1");
            g.setName(name);
            db.save(g);
        }
        // The uuid lookup meets three rows named 旧, 中 and 新; it returns the last one saved and
        // removes the other two, leaving one row.
        assertEquals("新", GameUtil.findDownByUuid(db, "g1").getName());
        List<Game> left = db.findAll(Game.class);
        assertEquals(1, left.size());
        assertEquals("新", left.get(0).getName());
    }

    @Test
    public void vipTableGivesGradePricePairs() {
        // Each table row gives one VipPrice, in document order: the first cell is the grade and
        // the second is the price.
        List<VipPrice> list = HtmlUtil.getVipTab("<table><tr><td>VIP1</td><td>10元</td></tr>"
                + "<tr><td>VIP2</td><td>50元</td></tr><tr><td>VIP3</td><td>100元</td></tr></table>");
        assertEquals(3, list.size());
        assertEquals("VIP1", list.get(0).getGrade());
        assertEquals("10元", list.get(0).getPrice());
        assertEquals("VIP3", list.get(2).getGrade());
        assertEquals("100元", list.get(2).getPrice());
    }

    @Test
    public void updateStateChangesOnlyRowsInTheGivenState() {
        saveDownLoad("g1", 0);
        saveDownLoad("g2", 2);
        saveDownLoad("g3", 0);
        // Moves the rows in state 0 (g1 and g3) to state 1; g2, in state 2, is left alone.
        DownLoadUtil.updateState(RuntimeEnvironment.getApplication(), 0, 1);
        assertEquals(1, DownLoadUtil.findDownByUuid(db, "g1").getState());
        assertEquals(2, DownLoadUtil.findDownByUuid(db, "g2").getState());
        assertEquals(1, DownLoadUtil.findDownByUuid(db, "g3").getState());
    }

    @Test
    public void saveOrUpdateUpdatesAnExistingRowInsteadOfDuplicatingIt() {
        DownLoad d = saveDownLoad("g1", 5);
        d.setState(0);
        // The where clause finds g1's row, so that row is updated to state 0; g2 has no row and is
        // inserted, giving two rows in all.
        FinalDbUtils.savaOrUpdate(RuntimeEnvironment.getApplication(), DownLoad.class, d, "uuid='g1'");
        DownLoad other = new DownLoad();
        other.setUuid("g2");
        FinalDbUtils.savaOrUpdate(RuntimeEnvironment.getApplication(), DownLoad.class, other, "uuid='g2'");
        assertEquals(2, db.findAll(DownLoad.class).size());
        assertEquals(0, DownLoadUtil.findDownByUuid(db, "g1").getState());
    }
}
