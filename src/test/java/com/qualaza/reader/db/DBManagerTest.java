/*
 * Tests DBManager against the database file on disk: one test rebuilds an older schema by hand to
 * force an upgrade, the other closes and reopens a handle.
 */
package com.qualaza.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database file across an app upgrade, and a handle closed and opened again. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aVersion7FileCountsAdDisplaysAfterTheUpgrade() {
		// Opening and closing once leaves a current-version file for the test to rewrite.
		new DBManager(app).closeDB();
		// The file of the version before: the same tables without adshow.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("21reader.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Without adshow and at version 7, the next DBManager sees an old file and must add the
		// table before saveAdShow can work.
		old.execSQL("drop table adshow");
		old.setVersion(7);
		old.close();
		DBManager db = new DBManager(app);
		db.saveAdShow("9001", "2013-06-18");
		assertEquals(1, db.fuzzyQuery().size());
		db.closeDB();
	}

	@Test
	public void openDBAfterCloseDBServesQueriesAgain() {
		DBManager db = new DBManager(app);
		db.closeDB();
		db.openDB();
		assertTrue(db.isOpen());
		assertEquals(0, db.fuzzyQuery().size());
		db.closeDB();
	}
}
