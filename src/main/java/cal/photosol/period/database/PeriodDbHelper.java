/*
 * Creates the dayparams and monthparams tables the first time the database file is opened and,
 * when the version passed to the constructor changes, drops and recreates both.
 * getWritableDatabase in PeriodDatabase.open is what triggers these callbacks.
 */
package cal.photosol.period.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PeriodDbHelper extends SQLiteOpenHelper {

	public PeriodDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so insert in PeriodDatabase returns the new id; note is NOT NULL, so
		// inserting a day whose note is null fails and insert returns -1.
		String dayTable = "create table dayparams (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"date TEXT NOT NULL, " +
			"temperature REAL NOT NULL, " +
			"temperaturef REAL NOT NULL, " +
			"icon INTEGER DEFAULT 0 NOT NULL, " +
			"note TEXT NOT NULL" +
			");";
			
		String monthTable = "create table monthparams (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"month INTEGER DEFAULT 0 NOT NULL, " +
			"year INTEGER DEFAULT 0 NOT NULL, " +
			"firstmenstruationday INTEGER DEFAULT 0 NOT NULL, " +
			"periodlength INTEGER DEFAULT 0 NOT NULL" +
			");";
			
		db.execSQL(dayTable);
		db.execSQL(monthTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is copied before the drop, so every row is lost on any version change, for
		// example from 3 to 4.
		db.execSQL("DROP TABLE IF EXISTS dayparams");
		db.execSQL("DROP TABLE IF EXISTS monthparams");
		onCreate(db);
		
		Log.w("ListView DatabaseAdapter","Aktualizacja bazy z wersji " + oldVersion + 
				" do " + newVersion + ". Wszystkie dane zostana utracone.");
	}
}
