/*
 * Keeps roads and their routes in a local SQLite database. Callers must call open() before any
 * other method, since every method uses the db field that open() sets. Bulk loads are wrapped in
 * beginTransaction(), then the insert calls, then endTransaction(). The read methods return one
 * column as strings ordered by id, so an id list and a name list for the same filter line up index
 * by index.
 */
package com.pellalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The roads and routes loaded from getroadsroutes.php. A road carries whether the user chose it
 * in Settings; the road lists hold only the chosen roads, and a new road starts chosen.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pellalia.db";
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// selected defaults to 1, so every inserted road starts chosen; insertRoadRow never writes
		// this column.
		db.execSQL("CREATE TABLE roads (road_id INTEGER PRIMARY KEY, road_name TEXT, selected INTEGER NOT NULL DEFAULT 1)");
		db.execSQL("CREATE TABLE routes (route_id INTEGER PRIMARY KEY, road_id INTEGER, route_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	/** Commits what was inserted since beginTransaction(); does nothing when none is open. */
	public void endTransaction() {
		if (!db.inTransaction())
			return;
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Adds the road, or renames it when it is already there; its selection is kept. */
	public void insertRoadRow(int roadId, String name) {
		ContentValues values = new ContentValues();
		values.put("road_name", name);
		// Update first and insert only when no row matched, because an insert-or-replace would
		// reset selected to its default. For example, renaming road 4 keeps a 0 in its selected
		// column.
		if (db.update("roads", values, "road_id = ?", new String[] { "" + roadId }) == 0) {
			values.put("road_id", roadId);
			db.insert("roads", null, values);
		}
	}

	public void insertRouteRow(int routeId, int roadId, String name) {
		ContentValues values = new ContentValues();
		values.put("route_id", routeId);
		values.put("road_id", roadId);
		values.put("route_name", name);
		// A row with the same route_id is replaced, so reloading a route overwrites its road and
		// name instead of failing.
		db.insertWithOnConflict("routes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<String> getRoadId() {
		return column("SELECT road_id FROM roads WHERE selected = 1 ORDER BY road_id", new String[0]);
	}

	public ArrayList<String> getRoadName() {
		return column("SELECT road_name FROM roads WHERE selected = 1 ORDER BY road_id", new String[0]);
	}

	public ArrayList<String> getRouteId(String roadId) {
		return column("SELECT route_id FROM routes WHERE road_id = ? ORDER BY route_id", new String[] { roadId });
	}

	public ArrayList<String> getRouteName(String roadId) {
		return column("SELECT route_name FROM routes WHERE road_id = ? ORDER BY route_id", new String[] { roadId });
	}

	/** Chooses exactly the roads whose ids are listed, comma separated. */
	public void updateAllRoadSelection(String roadIds) {
		ContentValues values = new ContentValues();
		values.put("selected", 0);
		// All roads are cleared first and then the listed ones are set. For example, "2, 5" leaves
		// exactly roads 2 and 5 chosen, and unknown ids change nothing. An empty string matches no
		// road, so every road ends up unchosen.
		db.update("roads", values, null, null);
		values.put("selected", 1);
		for (String id : roadIds.split(","))
			db.update("roads", values, "road_id = ?", new String[] { id.trim() });
	}

	private ArrayList<String> column(String sql, String[] args) {
		ArrayList<String> list = new ArrayList<String>();
		// Every column is read as a string, so integer ids come back as decimal text such as "12".
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext())
			list.add(cursor.getString(0));
		cursor.close();
		return list;
	}
}
