/*
 * Tests NekoManager's SQLite store through the Robolectric application. It covers inserting,
 * reading and updating cats, the cap on how many are shown, loading every cat type's XML and
 * images, and upgrading databases written under older schemas. The upgrade tests write an old
 * neko.db with raw SQL at the path the manager uses, so that the manager's first query sees an
 * older version and upgrades it. Robolectric gives each test a fresh application and file system,
 * so no cats carry over between tests.
 */
package com.welvaza.desktop.neko;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NekoStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The upgrade tests write neko.db after this manager is built, so they rely on the manager not
     * opening the database until its first call.
     */
    private final NekoManager mgr = new NekoManager(app);

    @Test
    public void catsAreInsertedQueriedAndUpdated() {
        // The fourth argument is the shown flag. Tama is inserted shown and Mike hidden, which is
        // why countVisibleNeko is 1 below.
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 1000L, true);
        mgr.insertNeko("Mike", NekoManager.NEKO_TYPE[22], 2000L, false);
        List<Neko> cats = mgr.getNekoList(false);
        assertEquals(2, cats.size());
        // The list comes back in insertion order, so index 1 is Mike.
        Neko mike = cats.get(1);
        assertEquals("Mike", mike.getName());
        assertEquals(2000L, mike.getBirthday());
        // getNekoIndex gives the position of the cat's type in NEKO_TYPE, here 22.
        assertEquals(22, mgr.getNekoIndex(mike));
        // These are the defaults a new cat is expected to get: clock on, double click off,
        // touchable on.
        assertTrue(mgr.isShowClock(mike.getId()));
        assertFalse(mgr.isDoubleClick(mike.getId()));
        assertTrue(mgr.isTouchable(mike.getId()));
        assertEquals(1, mgr.countVisibleNeko());

        mgr.setShowNeko(mike.getId(), true);
        mgr.setShowClock(mike.getId(), false);
        mgr.setDoubleClick(mike.getId(), true);
        mgr.setTouchable(mike.getId(), false);
        Neko read = new Neko(app);
        assertTrue(mgr.getNekoInfo(read, mike.getId()));
        assertTrue(read.isVisible());
        assertTrue(read.isDoubleClick());
        assertFalse(read.isTouchable());
        assertFalse(mgr.isShowClock(mike.getId()));
        // Changing a cat's settings is expected to send the SETTING broadcast. Index 0 is the
        // first broadcast sent in this test.
        assertEquals("com.welvaza.desktop.neko.SETTING",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Id -1 reads the first cat, and a missing id reads nothing.
        assertTrue(mgr.getNekoInfo(read, -1));
        // Tama has the lower id, so she is the first cat.
        assertEquals("Tama", read.getName());
        assertFalse(mgr.getNekoInfo(read, 99));
    }

    @Test
    public void atMostFiveCatsMayBeShown() {
        for (int i = 0; i < 5; i++) {
            // enableVisibleNeko is asked before each insert. It answers true while fewer than five
            // cats are shown, then false once the fifth is in.
            assertTrue(mgr.enableVisibleNeko());
            mgr.insertNeko("Cat" + i, NekoManager.NEKO_TYPE[i], 0, true);
        }
        assertFalse(mgr.enableVisibleNeko());
        // Id -1 applies the change to every cat, so all five are hidden at once.
        mgr.setShowNeko(-1, false);
        assertEquals(0, mgr.countVisibleNeko());
        assertFalse(mgr.existVisibleNeko());
    }

    @Test
    public void everyCatTypeLoadsWithAFrameForEveryState() {
        for (String type : NekoManager.NEKO_TYPE) {
            Neko neko = new Neko(app);
            assertTrue(type, mgr.loadXML(neko, type));
            assertTrue(type, neko.getPrice() > 0);
            assertNotNull(type, neko.getPedigree());
            // This assumes the state constants form one unbroken range of ints from STATE_SLEEP_1
            // to STATE_ROLLING.
            for (int state = Neko.STATE_SLEEP_1; state <= Neko.STATE_ROLLING; state++) {
                neko.state = state;
                assertNotNull(type + " state " + state, neko.getImageData());
            }
            assertNotNull(type, mgr.getNekoImage(type));
        }
        // An unknown path gives a null image and a false load rather than an exception.
        assertNull(mgr.getNekoImage("character/none/neko.xml"));
        assertFalse(mgr.loadXML(new Neko(app), "character/none/neko.xml"));
    }

    /**
     * Builds a database in an old schema at the manager's own path and sets its user version, so
     * the manager's open helper treats it as an old store. columns is pasted inside the
     * parentheses, so it must start with a comma.
     */
    private static SQLiteDatabase oldDatabase(Application app, int version, String columns) {
        File file = app.getDatabasePath("neko.db");
        // The databases folder may not exist before any open helper has run, and
        // openOrCreateDatabase does not create it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE neko(_id INTEGER PRIMARY KEY, type TEXT, name TEXT, birthday INTEGER,"
                + " hungry INTEGER, mood INTEGER, show INTEGER, clock INTEGER" + columns + ")");
        db.setVersion(version);
        return db;
    }

    private static ContentValues row(String name, int show) {
        ContentValues values = new ContentValues();
        // Every old row gets type index 1 and hungry 7, so the upgrade tests can check that stored
        // values survive.
        values.put("type", NekoManager.NEKO_TYPE[1]);
        values.put("name", name);
        values.put("birthday", 5L);
        values.put("hungry", 7);
        values.put("mood", 0);
        values.put("show", show);
        values.put("clock", 0);
        return values;
    }

    @Test
    public void versionOneStoreKeepsItsFirstCatOnUpgrade() {
        SQLiteDatabase db = oldDatabase(app, 1, "");
        // Two rows are written at version 1, but only the first is expected to remain after the
        // upgrade.
        db.insert("neko", null, row("Old", 1));
        db.insert("neko", null, row("Second", 0));
        db.close();

        List<Neko> cats = mgr.getNekoList(false);
        assertEquals(1, cats.size());
        Neko old = cats.get(0);
        assertEquals("Old", old.getName());
        assertEquals(7, old.getHungry());
        assertTrue(old.isVisible());
        assertTrue(old.isTouchable());
        assertFalse(old.isDoubleClick());
        // The old row had clock 0, so the clock setting comes through the upgrade as off.
        assertFalse(mgr.isShowClock(old.getId()));
    }

    @Test
    public void emptyVersionOneStoreUpgradesWithNoCat() {
        oldDatabase(app, 1, "").close();

        assertFalse(mgr.hasNeko());
        assertEquals(0, mgr.getNekoList(false).size());
    }

    @Test
    public void versionTwoStoreKeepsEveryCatAndMakesThemTouchable() {
        // The version 2 schema already has click, level and exp. Click 1 must become double click
        // on, and level 3 must be kept, with both rows remaining.
        SQLiteDatabase db = oldDatabase(app, 2, ", click INTEGER, level INTEGER, exp INTEGER");
        ContentValues first = row("A", 1);
        first.put("click", 1);
        first.put("level", 3);
        db.insert("neko", null, first);
        db.insert("neko", null, row("B", 0));
        db.close();

        List<Neko> cats = mgr.getNekoList(false);
        assertEquals(2, cats.size());
        assertTrue(cats.get(0).isDoubleClick());
        assertEquals(3, cats.get(0).getLevel());
        assertEquals("B", cats.get(1).getName());
        assertTrue(cats.get(0).isTouchable() && cats.get(1).isTouchable());
    }
}
