/*
 * Stores and reads day records (date, temperatures in both scales, icon, note) and month records
 * (month, year, first menstruation day, period length) in the two SQLite tables that
 * PeriodDbHelper creates. open() must be called before any save or query, because database stays
 * null until then, and close() releases it. Each save turns a model object into ContentValues and
 * inserts or updates depending on whether its id is null. Each read builds a where clause from its
 * arguments and turns rows back into models through readDay or readMonth. Dates go through
 * DateUtils.normalize both when written and when searched for.
 */
package cal.photosol.period.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cal.photosol.period.util.DateUtils;
import cal.photosol.period.model.DayParameters;
import cal.photosol.period.model.MonthParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PeriodDatabase {
		
	private static final String TAG = PeriodDatabase.class.toString();

	private PeriodDbHelper dbHelper;
	private SQLiteDatabase database;
	private final Context context;

	/**
	 * Columns fetched by every day query; readDay looks each up by name, so their order here does
	 * not matter.
	 */
	private String[] dayColumns = new String[]{
			"_id", "date", "temperature", "temperaturef", "icon", "note"
		};

	private String[] monthColumns = new String[]{
			"_id", "month", "year", "firstmenstruationday", "periodlength"
		};
	
	public PeriodDatabase(Context context) {
		this.context = context;
		// Raising the version number from 4 makes the helper run onUpgrade on the next open, which
		// drops both tables and every stored row.
		this.dbHelper = new PeriodDbHelper(this.context, "database.db", null, 4);
	}
	
	/**
	 * Copies the cursor's current row into a new model; the cursor must already be positioned on a
	 * row.
	 */
	private DayParameters readDay(Cursor cursor) {
		DayParameters day = new DayParameters();
    	
		day.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		day.setTimestamp(cursor.getLong(cursor.getColumnIndex("date")));
		day.setCelsius(cursor.getFloat(cursor.getColumnIndex("temperature")));
		// Must stay after setCelsius: setFahrenheit also recomputes celsius, so the stored
		// temperature column is replaced by the value derived from temperaturef.
		day.setFahrenheit(cursor.getFloat(cursor.getColumnIndex("temperaturef")));
		day.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
		day.setNote(cursor.getString(cursor.getColumnIndex("note")));
		
		return day;
	}
	
	private MonthParameters readMonth(Cursor cursor) {
		MonthParameters month = new MonthParameters();
		
		month.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		month.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
		month.setYear(cursor.getInt(cursor.getColumnIndex("year")));
		month.setFirstMenstruationDay(cursor.getLong(cursor.getColumnIndex("firstmenstruationday")));
		month.setPeriodLength(cursor.getInt(cursor.getColumnIndex("periodlength")));
		
		return month;
	}
	
	/**
	 * getTimestamp must not be null, since unboxing a null Long for setTimeInMillis throws
	 * NullPointerException.
	 */
	public long saveDay(DayParameters dayParams) {		
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(dayParams.getTimestamp());
		DateUtils.normalize(cal);
				
		ContentValues values = new ContentValues();
		values.put("date", cal.getTimeInMillis());
		values.put("temperature", dayParams.getCelsius());
		values.put("temperaturef", dayParams.getFahrenheit());
		values.put("icon", dayParams.getIcon());
		values.put("note", dayParams.getNote());
		
		// A null id means the record has no row yet, so it is inserted; otherwise the row with
		// that _id is overwritten.
		if (dayParams.getId() != null) {
			Log.d(TAG, "ID found, updating " + dayParams.getId());
			// update returns the number of rows changed (0 if the id no longer exists), while
			// insert returns the new row id or -1, so the meaning of the result depends on the
			// branch.
			return this.database.update("dayparams", values, "_id=" +
					dayParams.getId(), null);
		} else {
			Log.d(TAG, "ID not found, inserting " + dayParams.getId());
			return this.database.insert("dayparams", null, values);
		}
	}
	
	/**
	 * Only the first menstruation day is normalized; the monthParams object itself is not changed.
	 */
	public long saveMonth(MonthParameters monthParams) {
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(monthParams.getFirstMenstruationDay());
		DateUtils.normalize(cal);
		
		ContentValues values = new ContentValues();
		values.put("month", monthParams.getMonth());
		values.put("year", monthParams.getYear());
		values.put("firstmenstruationday", cal.getTimeInMillis());
		values.put("periodlength", monthParams.getPeriodLength());
		
		if (monthParams.getId() != null) {
			Log.d(TAG, "ID found, updating " + monthParams.getId());
			
			System.out.println("**** DB UPDATE MONTH PARAMS: " + monthParams);
			
			return this.database.update("monthparams", values, "_id=" +
					monthParams.getId(), null);
		} else {
			System.out.println("**** DB INSERT MONTH PARAMS: " + monthParams);
			
			Log.d(TAG, "ID not found, inserting " + monthParams.getId());
			return this.database.insert("monthparams", null, values);
		}
	}

	public PeriodDatabase open() {
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Returns null when no row has exactly the normalized date; the limit of one means duplicates
	 * for a date yield just one of them.
	 */
	public DayParameters getDay(Calendar cal) {
		DayParameters day = null;
		
		DateUtils.normalize(cal);
		
		Cursor cursor = this.database.query("dayparams", 
				this.dayColumns, "date = " + cal.getTimeInMillis(), null, null, null, 
				null, "1");
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the check below
		// skips reading.
		cursor.moveToFirst();
	    if (!cursor.isAfterLast()) {
	    	day = readDay(cursor);
	    }
	    cursor.close();
		
		return day;
	}
	
	/**
	 * Looks up by year and month together and returns null when no row matches.
	 */
	public MonthParameters getMonth(int year, int month) {
		MonthParameters monthParams = null;
		
		Cursor cursor = this.database.query("monthparams", 
				this.monthColumns, "year = " + year + " AND month = " + month, null, null, 
				null, null, "1");
		
		cursor.moveToFirst();
	    if (!cursor.isAfterLast()) {
	    	monthParams = readMonth(cursor);
	    }
	    cursor.close();
		
		return monthParams;
	}

	/**
	 * Both Calendars passed in are changed. The list is empty when nothing matches.
	 */
	public List<DayParameters> getDaysBetween(Calendar from, Calendar to) {
		DateUtils.normalize(from);
		
		// The upper bound is the normalized day after to, compared with <, so to is the last day.
		to.add(Calendar.DAY_OF_MONTH, 1);
		DateUtils.normalize(to);
		
		List<DayParameters> days = new ArrayList<>();
		
		// Half-open range: a day from 10 to 12 gives date >= normalized 10th and date < normalized
		// 13th.
		String whereClause = "date >= " + from.getTimeInMillis() + " AND date < " + 
			to.getTimeInMillis();

		Cursor cursor = this.database.query("dayparams", 
				this.dayColumns, whereClause, null, null,
				null, null);
	    
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	days.add(readDay(cursor));
	    	cursor.moveToNext();
	    }
	    cursor.close();
	    
		return days;
	}
	
	/**
	 * Any later save or query then fails until open() is called again.
	 */
	public void close() {
		this.database.close();
	}
}
