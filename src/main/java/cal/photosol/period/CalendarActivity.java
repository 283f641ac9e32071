/*
 * Shows one month as a grid of week rows, each a CalendarView, starting on the Monday on or before
 * the 1st. refresh drives every redraw: it loads the month's stored cycle parameters, falling back
 * to preferences, then moves monthCalendar back to that Monday, rebuilds the rows, loads the day
 * records for the span and hands each row its start date. year and month hold the displayed month;
 * shiftMonth moves them and resets monthCalendar to the 1st, so it must run before refresh.
 * openDayParameters starts DayParametersActivity for a given time.
 */
package cal.photosol.period;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cal.photosol.period.cycle.CycleCalculator;
import cal.photosol.period.database.PeriodDatabase;
import cal.photosol.period.model.DayParameters;
import cal.photosol.period.model.MonthParameters;
import cal.photosol.period.util.DateUtils;
import cal.photosol.period.view.CalendarView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends Activity {

	public Typeface typeface;

	/**
	 * Cycle parameters stored for the displayed month, or null when the database has none.
	 */
	private MonthParameters monthParameters;

	private PeriodDatabase database;

	private Display display;
	/**
	 * Built in loadMonthParameters only when a first day is known; null until then.
	 */
	private CycleCalculator periodCalculator;
	private TextView monthNameView;
	private Calendar weekCalendar;
	private Calendar monthCalendar;
	private Calendar currentDate;
	/**
	 * Records for the visible weeks, keyed by each record's timestamp; cleared and refilled on
	 * every updateCells.
	 */
	private Map<Long, DayParameters> dayRecords;

	private int month;
	private int year;
	/**
	 * Number of rows actually shown; populateWeeks lowers it when the month ends before the sixth
	 * row.
	 */
	private int visibleWeeks;

	private CharSequence[] monthNames;

	/**
	 * One view per visible row, in display order; updateCells reads it by index.
	 */
	private ArrayList<CalendarView> weekViews = new ArrayList<>();

	private LinearLayout dataContainer = null;

	private LinearLayout weekContainer;

	private Paint paint = new Paint();

	private String temperatureUnit;

	private String note = "";

	/**
	 * month and year stay -1 until onCreate sets them from the current date.
	 */
	public CalendarActivity() {
		weekCalendar = Calendar.getInstance();
		monthCalendar = Calendar.getInstance();
		currentDate = Calendar.getInstance();
		this.month = -1;
		this.year = -1;
		this.visibleWeeks = 6;
	}

	/**
	 * Rebuilds the rows from scratch, so repeated refreshes don't stack old rows. Example: if the
	 * 1st is a Monday in a 30-day month, rows start on the 1st, 8th, 15th, 22nd and 29th, and the
	 * sixth would start in the next month, so visibleWeeks becomes 5.
	 */
	public void populateWeeks() {
		dataContainer.removeAllViews();
		weekContainer.removeAllViews();

		float rowWidth = gridWidth();
		float headerHeight = CalendarView.measureHeaderHeight(paint);

		weekViews.clear();
		Calendar tempCalendar = Calendar.getInstance();
		// Reset to six on each call; the loop below may lower it.
		visibleWeeks = 6;

		tempCalendar.setTimeInMillis(monthCalendar.getTimeInMillis());
		float rowHeight = 0;

		for (int i = 0; i < visibleWeeks; i++) {
			// stop once a row would start after the displayed month
			if (i != 0)
				if ((tempCalendar.get(Calendar.YEAR) > year)
						|| (tempCalendar.get(Calendar.MONTH) > month)) {
					visibleWeeks = i;
					break;
				}

			CalendarView weekView = new CalendarView(this,  i == 0 ? headerHeight : 0, this);

			if (i == 0) {
				// Only the first row takes the header's height. With gridHeight 400 and
				// headerHeight 40, each row is 60 px and the first row is 100 px.
				rowHeight = (gridHeight() - headerHeight) / 6f;
				weekView.setLayoutSize(rowWidth, rowHeight + headerHeight);
			} else {
				weekView.setLayoutSize(rowWidth, rowHeight);
			}

			weekViews.add(weekView);

			weekContainer.addView(weekView);
			tempCalendar.add(Calendar.DAY_OF_MONTH, 7);
		}

		// weekContainer is added again because dataContainer was emptied at the start.
		dataContainer.addView(weekContainer);
	}

	/**
	 * The time is passed in milliseconds under the "day" extra, which DayParametersActivity reads.
	 */
	public void openDayParameters(long time) {
		Intent intent = new Intent(CalendarActivity.this,
				DayParametersActivity.class);
		intent.putExtra("day", time);
		this.startActivity(intent);
	}

	/**
	 * Must run after populateWeeks, because it reads one CalendarView per visible week from
	 * weekViews.
	 */
	public void updateCells() {
		// After moveToWeekStart, monthCalendar already sits on the first Monday, so row 0 starts
		// there.
		this.weekCalendar.setTimeInMillis(this.monthCalendar.getTimeInMillis());
		this.weekCalendar.setFirstDayOfWeek(Calendar.MONDAY);

		// Must follow the line above, because the database range starts at weekCalendar.
		loadDayRecords();

		Calendar today = getCurrentDate();
		for (int i = 0; i < visibleWeeks; i++) {
			CalendarView current = weekViews.get(i);
			current.setMonth(i == 0, weekCalendar, this.month, today);
			// weekCalendar advances after each row, so it ends one week past the last visible row.
			weekCalendar.add(Calendar.WEEK_OF_YEAR, 1);
		}

		weekContainer.requestLayout();
		weekContainer.invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/ubuntu-regular.ttf");
		// dayRecords and database must exist before onResume calls refresh.
		dayRecords = new HashMap<>();
		database = new PeriodDatabase(this);

		monthNames = getResources().getTextArray(R.array.months);

		display = getWindowManager().getDefaultDisplay();

		dataContainer = (LinearLayout) findViewById(R.id.calendarData);

		monthNameView = (TextView) findViewById(R.id.monthName);
		monthNameView.setTypeface(typeface);

		weekContainer = new LinearLayout(this);
		weekContainer.setPadding(0, 0, 0, 0);
		weekContainer.setOrientation(LinearLayout.VERTICAL);
		weekContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// month and year come from the current date, so the calendar opens on today's month.
		DateUtils.normalize(currentDate);
		this.month = currentDate.get(Calendar.MONTH);
		this.year = currentDate.get(Calendar.YEAR);

		((TextView) findViewById(R.id.fertileCellDescr)).setTypeface(typeface);
		((TextView) findViewById(R.id.notFertileCellDescr))
				.setTypeface(typeface);
		((TextView) findViewById(R.id.probablyFertileCellDescr))
				.setTypeface(typeface);

		 AdView adView = (AdView) this.findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadTemperatureUnit();
		// shiftMonth(0) rebuilds monthCalendar at the 1st of the displayed month, undoing the
		// Monday shift left by the previous refresh, so returning to this screen keeps the same
		// month.
		shiftMonth(0);
		refresh();
	}

	private void loadTemperatureUnit() {
		temperatureUnit = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getString("temperatureUnit", "C");

	}

	/**
	 * Calendar carries month overflow into the year: month 0 with shift -1 gives month 11 of the
	 * previous year, and month 11 with shift 1 gives month 0 of the next.
	 */
	private void shiftMonth(int shift) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.year);
		cal.set(Calendar.MONTH, this.month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, shift);
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.monthCalendar = cal;
	}

	/**
	 * Display width in pixels less a 20 dp margin; at density 2.0 the margin is 40 px, so a 1080
	 * px display gives 1040.
	 */
	private int gridWidth() {
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		return display.getWidth() - margin;
	}

	/**
	 * Half the display height, rounded: a 1920 px display gives 960 px for the whole grid, header
	 * included.
	 */
	private int gridHeight() {
		return Math.round(display.getHeight() * 0.5f);
	}

	/**
	 * Order matters: the parameters need year and month, populateWeeks needs the Monday start, and
	 * updateCells reads the rows populateWeeks has just made.
	 */
	public void refresh() {
		loadMonthParameters();
		moveToWeekStart();
		populateWeeks();
		updateCells();

		this.monthNameView.setText(monthName() + " " + this.year);
	}

	private void moveToWeekStart() {
		this.monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// days between Monday and the first day of the month
		int firstWeekDay = this.monthCalendar.get(Calendar.DAY_OF_WEEK) - 2;
		if (firstWeekDay < 0)
			firstWeekDay = 6;
		this.monthCalendar.add(Calendar.DAY_OF_WEEK, -firstWeekDay);
	}

	/**
	 * Fetches records from the first visible Monday to 43 days later, which covers six full weeks
	 * of 42 days. The database is opened and closed around the one query, and a later record with
	 * the same timestamp replaces an earlier one in the map.
	 */
	private void loadDayRecords() {
		dayRecords.clear();
		Calendar dateTo = (Calendar) weekCalendar.clone();
		dateTo.add(Calendar.DAY_OF_YEAR, 43);
		database.open();
		List<DayParameters> records = database.getDaysBetween(weekCalendar, dateTo);
		database.close();
		for (Iterator<DayParameters> iterator = records.iterator(); iterator.hasNext();) {
			DayParameters dayParameters = iterator.next();
			dayRecords.put(dayParameters.getTimestamp(), dayParameters);
		}

	}

	/**
	 * Sets Monday as the first day of the week on each call and returns the field itself, not a
	 * copy.
	 */
	public Calendar getCurrentDate() {
		currentDate.setFirstDayOfWeek(Calendar.MONDAY);
		return currentDate;
	}

	public CycleCalculator getPeriodCalculator() {
		return periodCalculator;
	}

	/**
	 * Returns the live map, which loadDayRecords clears and refills.
	 */
	public Map<Long, DayParameters> getDayRecords() {
		return dayRecords;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * Uses the month's stored record when there is one. Otherwise it reads periodLength (default
	 * 28) and lastPeriodFirstDay (default 0) from preferences and passes them to saveParameters.
	 * When the first day is 0, no calculator is built and any earlier one stays in place.
	 */
	private void loadMonthParameters() {
		database.open();
		monthParameters = database.getMonth(year, month);
		database.close();
		long firstDayGivenInSettings = 0;
		int periodLength;
		if (monthParameters != null) {
			firstDayGivenInSettings = monthParameters.getFirstMenstruationDay();
			periodLength = monthParameters.getPeriodLength();
			System.out.println("**** monthParameters from database: " + monthParameters);
		} else {
			System.out.println("**** monthParameters not found in database");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			periodLength = settings.getInt("periodLength", 28);
			firstDayGivenInSettings = settings.getLong("lastPeriodFirstDay", 0);
			saveParameters(periodLength, firstDayGivenInSettings);
		}
		
		if (firstDayGivenInSettings != 0)
			this.periodCalculator = new CycleCalculator(periodLength,
					new Date(firstDayGivenInSettings));
	}

	// stores the settings only for the current real month
	private void saveParameters(int periodLength, long firstDayGivenInSettings) {
		Calendar cal = Calendar.getInstance();
		int realMonth = cal.get(Calendar.MONTH);
		int realYear = cal.get(Calendar.YEAR);
		// Other months get no record, so browsing them reads the preferences again each time.
		if (month == realMonth && year == realYear) {
			MonthParameters currentMonthParam = new MonthParameters();
			currentMonthParam.setMonth(realMonth);
			currentMonthParam.setYear(realYear);
			currentMonthParam.setPeriodLength(periodLength);
			currentMonthParam.setFirstMenstruationDay(firstDayGivenInSettings);
			database.open();
			database.saveMonth(currentMonthParam);
			database.close();
			System.out.println("***** Stored paramters in DB: " + currentMonthParam);
		}
	}

	/**
	 * Falls back to "Unknown" when monthNames[month] throws, for example with an index outside the
	 * array.
	 */
	private String monthName() {
		String result = "Unknown";
		try {
			result = (String) monthNames[month];
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * nextMonth and previousMonth are View click handlers; each moves one month and redraws.
	 */
	public void nextMonth(View v) {
		shiftMonth(1);
		refresh();
	}

	public void previousMonth(View v) {
		shiftMonth(-1);
		refresh();
	}

	public void openNotePopup(View v) {
		// The dialog is built only when note holds text; an empty note shows nothing.
		if (note.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(note);
			builder.setPositiveButton(" OK ", new CalendarNoteDialogListener(this));
			builder.show();
		}
	}
}
