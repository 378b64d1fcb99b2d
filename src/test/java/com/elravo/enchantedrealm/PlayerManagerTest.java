/*
 * Checks how PlayerManager's canSpend, spend, add and addWithOverflow treat the stats and
 * inventory of a started game. Values are recorded into seen inside onGl and asserted afterwards,
 * so the assertions run on the test thread and not inside the GL runnable. Every statNotEnough
 * trigger from setUp on records its sender in alerts, which shows which stat or store was short.
 */
package com.elravo.enchantedrealm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.host.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlayerManager's rules for paying and crediting, on the player of a started game. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private GameHost host;
    private final List<Object> alerts = new ArrayList<Object>();
    private final List<Object> seen = new ArrayList<Object>();

    @Before
    public void setUp() {
        host = GameHost.start();
        host.onGl(new Runnable() {
            public void run() {
                // Attached inside onGl before any test code runs, so alerts catches every
                // statNotEnough event the tests cause.
                Trigger.attach(TriggerEvent.type.statNotEnough, new TriggerListner() {
                    public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                        alerts.add(e.getSender());
                    }
                });
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void spendRefusesWhatThePlayerCannotAffordAndPushesTheAlert() {
        host.onGl(new Runnable() {
            public void run() {
                PlayerManager p = MtApplication.getInstance().player;
                int gold = p.gold.getValue();
                int goods = p.goods.getValue();
                ItemCost tooMuch = new ItemCost();
                tooMuch.goods = 1;
                // Gold one above what the player holds makes the cost unaffordable, although one
                // goods alone would be affordable; spend must still take nothing.
                tooMuch.gold = gold + 1;
                seen.add(p.canSpend(tooMuch, null));
                seen.add(alerts.size());
                seen.add(p.spend(tooMuch, null));
                // The first alert's sender is expected to be the gold stat itself, the one that
                // was short.
                seen.add(alerts.isEmpty() ? null : alerts.get(0));
                seen.add(p.gold);
                seen.add(p.goods.getValue() - goods);

                ItemCost item = new ItemCost();
                // An item the inventory does not hold makes the spend fail and is expected to make
                // the inventory the alert's sender.
                item.items.put("no_such_item", 1);
                seen.add(p.spend(item, "subject"));
                seen.add(alerts.get(alerts.size() - 1));
                seen.add(p.inventory);

                ItemCost affordable = new ItemCost();
                affordable.gold = 1;
                affordable.goods = 1;
                seen.add(p.spend(affordable, null));
                seen.add(gold - p.gold.getValue());
                seen.add(goods - p.goods.getValue());
            }
        });
        // Twelve entries show that every step of the runnable ran.
        assertEquals(12, seen.size());
        assertFalse((Boolean) seen.get(0));
        assertEquals("canSpend pushes no alert", 0, seen.get(1));
        assertFalse((Boolean) seen.get(2));
        assertSame(seen.get(4), seen.get(3));
        assertEquals("nothing spent", 0, seen.get(5));
        assertFalse((Boolean) seen.get(6));
        assertSame(seen.get(8), seen.get(7));
        assertTrue((Boolean) seen.get(9));
        assertEquals(1, seen.get(10));
        assertEquals(1, seen.get(11));
    }

    @Test
    public void addCapsAtTheMaximaAndAddWithOverflowDoesNot() {
        host.onGl(new Runnable() {
            public void run() {
                PlayerManager p = MtApplication.getInstance().player;
                int goodsMax = p.goods.getMax();
                int energyMax = p.energy.getMax();
                ItemCost lots = new ItemCost();
                lots.goods = goodsMax + 10;
                lots.energy = energyMax + 10;
                // Each amount is 10 above its maximum, so add is expected to stop both stats at
                // the maximum.
                p.add(lots);
                seen.add(p.goods.getValue() - goodsMax);
                seen.add(p.energy.getValue() - energyMax);

                ItemCost ten = new ItemCost();
                ten.goods = 10;
                ten.energy = 10;
                // From the maximum, 10 more lands at maximum + 10, which is why both differences
                // are expected to be 10.
                p.addWithOverflow(ten);
                seen.add(p.goods.getValue() - goodsMax);
                seen.add(p.energy.getValue() - energyMax);
            }
        });
        assertEquals(4, seen.size());
        assertEquals(0, seen.get(0));
        assertEquals(0, seen.get(1));
        assertEquals(10, seen.get(2));
        assertEquals(10, seen.get(3));
    }
}
