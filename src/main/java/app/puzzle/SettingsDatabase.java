/*
 * SQLite helper at schema version 3 that keeps integer settings by name in table settings, plus
 * tables for string settings and bridge rows (x, y, richtung, gewollt, gebaut). getSetting and
 * putSetting form a small key–value store that BoardView and StatsTracker use. A new database gets
 * all three tables from onCreate, while older versions get only the tables they lack from
 * onUpgrade.
 */
package app.puzzle;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.Cursor;

/*
 * Klasse zum auslesen der Datenbank, sowie Erstellen falls nötig
 */
public final class SettingsDatabase extends SQLiteOpenHelper {

	public SettingsDatabase(final Context context) {
		super(context, "org.example.hashiChallenge.db", null, 3);
	}

	public int getSetting(String setting, int defaultValue) {

		SQLiteDatabase myDatabase = this.getReadableDatabase();
		
		// The name is bound as a parameter. Only the first matching row is read, and with no row
		// the caller's default is returned unchanged.
		Cursor cursor = myDatabase.rawQuery("SELECT wert FROM settings WHERE bezeichnung = ?;", new String[] {setting});
		
		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			defaultValue = cursor.getInt(0);
		}
		cursor.close();
		
		return defaultValue;
	}

	public void putSetting(String setting, int value) {

		SQLiteDatabase myDatabase = this.getWritableDatabase();

		ContentValues data = new ContentValues();
		data.put("wert", Integer.valueOf(value));
		// Updates first and inserts with the name only when no row was changed, so each name keeps
		// at most one row under its primary key.
		if (myDatabase.update("settings", data, "bezeichnung = ?", new String[] { setting }) == 0) {
			// Keine Einträge mit diesem Titel, also neu erzeugen
			data.put("bezeichnung", setting);
			myDatabase.insert("settings", null, data);
		}
	}

	public void insertBridge(int x, int y, int direction, int wanted, int built) {
		SQLiteDatabase myDatabase = this.getWritableDatabase();

		ContentValues data = new ContentValues();
		data.put("x", Integer.valueOf(x));
		data.put("y", Integer.valueOf(y));
		data.put("richtung", Integer.valueOf(direction));
		data.put("gewollt", Integer.valueOf(wanted));
		data.put("gebaut", Integer.valueOf(built));
		myDatabase.insert("bruecken", null, data);
		
		this.getReadableDatabase().rawQuery("SELECT * FROM bruecken WHERE gewollt <> 0 OR gebaut <> 0 ORDER BY x ASC, y ASC, richtung ASC;",  new String[]{}).close();
	}

	@Override
	public void onCreate(final SQLiteDatabase database) {
		database.execSQL("CREATE TABLE settings (bezeichnung TEXT NOT NULL PRIMARY KEY, wert INTEGER NOT NULL);");
		database.execSQL("CREATE TABLE stringsettings (bezeichnung TEXT NOT NULL PRIMARY KEY, wert TEXT NOT NULL);");
		database.execSQL("CREATE TABLE bruecken (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, x INTEGER NOT NULL, y INTEGER NOT NULL, richtung INTEGER NOT NULL, gewollt INTEGER NOT NULL, gebaut INTEGER NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Wenn ein Upgrade notwendig ist
		if (oldVersion < 2) {
			// Databases below version 2 had no bridge table.
			database.execSQL("CREATE TABLE bruecken (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, x INTEGER NOT NULL, y INTEGER NOT NULL, richtung INTEGER NOT NULL, gewollt INTEGER NOT NULL, gebaut INTEGER NOT NULL);");
		}

		if (oldVersion < 3) {
			// Databases below version 3 had no string settings table; both steps can run in a
			// single upgrade from version 1.
			database.execSQL("CREATE TABLE stringsettings (bezeichnung TEXT NOT NULL PRIMARY KEY, wert TEXT NOT NULL);");
		}
	}	
}
