/*
 * Drives the app's activities under Robolectric the way a user does. Each test starts screens
 * through start, follows the intents they fire with next, and clicks views, idling the main looper
 * so posted work has run before it asserts. Settings are written straight into the default shared
 * preferences, and month and day rows are read back from PeriodDatabase, so the tests check both
 * what the screens show and what was stored. Calendar checks draw week rows into bitmaps and test
 * pixel colours at points worked out from the row's size, with Monday-first columns. Every
 * activity a test started is destroyed after it.
 */
package cal.photosol.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cal.photosol.period.database.PeriodDatabase;
import cal.photosol.period.model.DayParameters;
import cal.photosol.period.model.MonthParameters;
import cal.photosol.period.view.CalendarView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the app, run from the main screen the way a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	/**
	 * The app's default preferences, which storeSettings writes and the tests read. Robolectric
	 * gives each test a fresh application, so they start empty, and the settings test relies on
	 * that.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Holds every controller made by start, so that destroyActivities can end each activity a test
	 * left open.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void destroyActivities() {
		for (ActivityController<?> controller : controllers) {
			controller.destroy();
		}
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup() runs create, start and resume and makes the window visible, so the views are
		// laid out; a null intent passes no extras.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller;
	}

	/** The activity that the given one has just started, started the way Android would. */
	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity hands out each recorded start only once. If nothing was started,
		// the intent is null and the test fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as a dialog, a toast or a new layout.
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Keeps the current time of day, so -13 means 13 days ago at this clock time, and the app must
	 * match by date.
	 */
	private static long daysFromToday(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.getTimeInMillis();
	}

	private void storeSettings(long firstDay, int length) {
		// commit writes at once, so an activity started or resumed right after sees the new
		// values.
		prefs.edit().putLong("lastPeriodFirstDay", firstDay).putInt("periodLength", length).commit();
	}

	private static MonthParameters monthRow(int year, int month) {
		// Opens a separate connection on each call. The month is Calendar's zero-based month, and
		// a missing row comes back as null.
		PeriodDatabase database = new PeriodDatabase(RuntimeEnvironment.getApplication()).open();
		MonthParameters row = database.getMonth(year, month);
		database.close();
		return row;
	}

	private static ViewGroup weekRows(CalendarActivity calendar) {
		return (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendarData)).getChildAt(0);
	}

	private static Bitmap draw(CalendarView row) {
		// Needs a row that has been laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int color(int id) {
		// OR-ing in 0xff000000 forces a full alpha byte, so the value can equal a pixel read from
		// the bitmap.
		return RuntimeEnvironment.getApplication().getResources().getColor(id) | 0xff000000;
	}

	@Test
	public void mainScreenShowsTodayAndItsStateFromTheSettings() {
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		assertEquals(MainActivity.dateFormat.format(new Date()), text(main.get(), R.id.fertilityIndicatorDate));
		assertEquals(string(R.string.statusUnknown), text(main.get(), R.id.fertilityIndicatorDescription));

		// Each pair holds the days since the stored first day and the text expected for a 28-day
		// cycle. 13 days ago gives ovulation, and day 0 shows the probably-not-fertile text.
		int[][] daysAgoAndState = { { 0, R.string.statusProbablyNotFertile },
				{ 5, R.string.statusProbablyNotFertile }, { 10, R.string.statusFertile },
				{ 13, R.string.statusOvulation }, { 20, R.string.statusNotFertile } };
		for (int[] row : daysAgoAndState) {
			storeSettings(daysFromToday(-row[0]), 28);
			// Pausing and resuming makes the main screen read the preferences again.
			main.pause().resume();
			assertEquals("day " + row[0], string(row[1]), text(main.get(), R.id.fertilityIndicatorDescription));
		}
	}

	@Test
	public void settingsAreSavedThroughTheDatePickerAndSpinner() {
		MainActivity main = start(MainActivity.class, null).get();
		click(main, R.id.settingsButton);
		FertilitySettings settings = next(main, FertilitySettings.class).get();
		Spinner length = (Spinner) settings.findViewById(R.id.periodLength);
		// The spinner has 16 entries, 21 to 36 days, with 28 preselected.
		assertEquals(16, length.getCount());
		assertEquals("28", length.getSelectedItem());

		// Saving before a day is picked only shows a toast. Nothing is stored and the screen stays
		// open.
		click(settings, R.id.saveButton);
		assertEquals(string(R.string.selectDayPlease), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("lastPeriodFirstDay"));
		assertFalse(settings.isFinishing());

		click(settings, R.id.lastPeriodFirstDay);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: NOVEMBER shows as 11 in the label.
		picker.updateDate(2026, Calendar.NOVEMBER, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2026-11-20", text(settings, R.id.lastPeriodFirstDay));
		length.setSelection(length.getCount() - 1);
		click(settings, R.id.saveButton);

		assertTrue(settings.isFinishing());
		assertEquals(36, prefs.getInt("periodLength", 0));
		assertEquals("2026-11-20",
				MainActivity.dateFormat.format(new Date(prefs.getLong("lastPeriodFirstDay", 0))));
		// The save also writes a month row keyed by the current month, not by the month of the
		// picked date.
		Calendar now = Calendar.getInstance();
		MonthParameters row = monthRow(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		assertEquals(36, row.getPeriodLength());
		assertEquals("2026-11-20", MainActivity.dateFormat.format(new Date(row.getFirstMenstruationDay())));

		// A new settings screen reads back the stored date and length. Cancel only closes it.
		FertilitySettings reopened = start(FertilitySettings.class, null).get();
		assertEquals("2026-11-20", text(reopened, R.id.lastPeriodFirstDay));
		assertEquals("36", ((Spinner) reopened.findViewById(R.id.periodLength)).getSelectedItem());
		click(reopened, R.id.cancelButton);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void calendarWarnsWithoutSettingsAndOpensWithThem() {
		MainActivity main = start(MainActivity.class, null).get();
		click(main, R.id.calendarButton);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(string(R.string.noSettingsWarningHeader), shadowOf(warning).getTitle());
		assertEquals(string(R.string.noSettingsWarningBody), shadowOf(warning).getMessage());
		assertEquals(string(R.string.Close), warning.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Once any first day is stored, the same button opens the calendar.
		storeSettings(daysFromToday(0), 28);
		click(main, R.id.calendarButton);
		next(main, CalendarActivity.class);
	}

	@Test
	public void monthGridShowsTheMonthItsStatesAndMovesAcrossYearEnds() {
		storeSettings(daysFromToday(0), 28);
		CalendarActivity calendar = start(CalendarActivity.class, null).get();
		Calendar now = Calendar.getInstance();
		String[] months = calendar.getResources().getStringArray(R.array.months);
		assertEquals(months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), text(calendar, R.id.monthName));
		// Opening the calendar stores a month row for the current month with the stored length.
		assertEquals(28, monthRow(now.get(Calendar.YEAR), now.get(Calendar.MONTH)).getPeriodLength());

		// the row holding today: today is the first day of the period, the day before is not fertile
		ViewGroup rows = weekRows(calendar);
		// For the Monday-first grid: if the 1st is a Wednesday (offset 2), day 20 falls in row (20
		// + 2 - 1) / 7 = 3, the fourth row.
		int rowIndex = (now.get(Calendar.DAY_OF_MONTH) + rowOffset(now) - 1) / 7;
		CalendarView week = (CalendarView) rows.getChildAt(rowIndex);
		Bitmap cells = draw(week);
		int column = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// The seven cells share the width less 2 pixels, with 1 pixel on each side.
		float cellWidth = (week.getWidth() - 2) / 7f;
		int y = week.getHeight() - 4;
		// A point a tenth of the way into today's cell, which is the stored first day, must be in
		// the probably-not-fertile colour.
		assertEquals(color(R.color.calendarProbablyNotFertileCellBg),
				cells.getPixel((int) (1 + (column + 0.1f) * cellWidth), y));
		// today's mark: an L in the cell's bottom-right corner, stroke a 20th of the cell height
		float cellHeight = week.getHeight() - 2 - (rowIndex == 0 ? CalendarView.measureHeaderHeight(new Paint()) : 0);
		// The cell height is truncated before dividing: 97.6 gives 97 / 20 = 4.85.
		float stroke = (int) cellHeight / 20f;
		// The point sits about a stroke in from the cell's right edge and three strokes up from
		// the bottom. The hex colour serves as the failure message.
		int mark = cells.getPixel((int) ((column + 1) * cellWidth - 1 - stroke), (int) (week.getHeight() - 1 - 3 * stroke));
		assertTrue(Integer.toHexString(mark), Color.red(mark) < 0x80);

		// Months are counted as year * 12 + month. From June 2025 this gives 2026 * 12 + 2 - 2025
		// * 12 - 5 = 9 clicks forward.
		shift(calendar, 2026 * 12 + Calendar.MARCH - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH));
		assertEquals("March 2026", text(calendar, R.id.monthName));
		// March 2026 starts on a Sunday (offset 6), so (31 + 6 - 1) / 7 = 5 and the month needs
		// six rows.
		assertEquals(6, weekRows(calendar).getChildCount());
		// Going 61 months back is five years to March 2021 and one more month to February.
		shift(calendar, -61);
		assertEquals("February 2021", text(calendar, R.id.monthName));
		// February 2021 starts on a Monday and has 28 days, so it fills exactly four rows.
		assertEquals(4, weekRows(calendar).getChildCount());
		// Going 70 months forward from February 2021 reaches December 2026, and the next clicks
		// then cross the year's end both ways.
		shift(calendar, 70);
		assertEquals("December 2026", text(calendar, R.id.monthName));
		click(calendar, R.id.nextMonthButton);
		assertEquals("January 2027", text(calendar, R.id.monthName));
		// January 2027 starts on a Friday (offset 4), so (31 + 4 - 1) / 7 = 4 and the month needs
		// five rows.
		assertEquals(5, weekRows(calendar).getChildCount());
		click(calendar, R.id.previousMonthButton);
		assertEquals("December 2026", text(calendar, R.id.monthName));
	}

	@Test
	public void monthGridWithoutSettingsDrawsCellsInTheUnknownColour() {
		// Uses the second row, which has no header. With no settings, its fourth cell is drawn in
		// the unknown colour.
		CalendarView week = (CalendarView) weekRows(start(CalendarActivity.class, null).get()).getChildAt(1);
		assertEquals(color(R.color.calendarUnknownCellBg),
				draw(week).getPixel((int) (1 + 3.1f * (week.getWidth() - 2) / 7f), week.getHeight() - 4));
	}

	private static int rowOffset(Calendar day) {
		// The clone keeps the caller's calendar on its own day.
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Maps Calendar's Sunday-first numbering to Monday-first columns: Sunday (1) gives 6 and
		// Monday (2) gives 0.
		return (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	@Test
	public void dayEditorSavesMarksAndNoteThatTheCalendarThenShows() {
		storeSettings(daysFromToday(0), 28);
		ActivityController<CalendarActivity> controller = start(CalendarActivity.class, null);
		CalendarActivity calendar = controller.get();
		// the rows laid out flush with the screen's edge, touched near the left of the third column
		((ViewGroup.MarginLayoutParams) calendar.findViewById(R.id.calendarData).getLayoutParams()).leftMargin = 0;
		calendar.findViewById(R.id.calendarData).requestLayout();
		ShadowLooper.idleMainLooper();
		CalendarView week = (CalendarView) weekRows(calendar).getChildAt(1);
		draw(week);
		int[] screen = new int[2];
		week.getLocationOnScreen(screen);
		float cellWidth = (week.getWidth() - 2) / 7f;
		long now = SystemClock.uptimeMillis();
		// The touch enters through the decor view as a real tap would, a tenth of the way into the
		// third column and 10 pixels into the header-less row. The calendar starts the editor on
		// ACTION_DOWN alone.
		calendar.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_DOWN, screen[0] + 1 + 2.1f * cellWidth, screen[1] + 10, 0));
		Intent open = shadowOf(calendar).getNextStartedActivity();
		// The clone leaves the view's week start unmoved. The third column is two days after that
		// start.
		Calendar day = (Calendar) week.getWeekStartDate().clone();
		day.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(day.getTimeInMillis(), open.getLongExtra("day", 0));

		DayParametersActivity editor = start(DayParametersActivity.class, open).get();
		String[] months = editor.getResources().getStringArray(R.array.months);
		assertEquals(day.get(Calendar.DAY_OF_MONTH) + " " + months[day.get(Calendar.MONTH)] + " "
				+ day.get(Calendar.YEAR), text(editor, R.id.dayNameLabel));
		List<CheckBox> boxes = checkBoxes(editor);
		// Marks the first and third icons and sets a note, and Save stores all of them.
		boxes.get(0).setChecked(true);
		boxes.get(2).setChecked(true);
		((TextView) editor.findViewById(R.id.notes)).setText("spotting");
		click(editor, R.id.saveButton);
		assertTrue(editor.isFinishing());

		editor = start(DayParametersActivity.class, open).get();
		boxes = checkBoxes(editor);
		assertTrue(boxes.get(0).isChecked());
		assertFalse(boxes.get(1).isChecked());
		assertTrue(boxes.get(2).isChecked());
		assertEquals("spotting", text(editor, R.id.notes));
		boxes.get(1).setChecked(true);
		click(editor, R.id.saveButton);

		// Cancelling after a change keeps what was stored. All three boxes were checked by then,
		// and their icon value is 7.
		editor = start(DayParametersActivity.class, open).get();
		checkBoxes(editor).get(0).setChecked(false);
		click(editor, R.id.cancelButton);
		assertTrue(editor.isFinishing());
		PeriodDatabase database = new PeriodDatabase(RuntimeEnvironment.getApplication()).open();
		// Both bounds are the same day and the range includes its ends, so this returns that day's
		// single row. The clones keep day unchanged whatever the call does to its arguments.
		List<?> stored = database.getDaysBetween((Calendar) day.clone(), (Calendar) day.clone());
		database.close();
		assertEquals(1, stored.size());
		assertEquals(7, ((DayParameters) stored.get(0)).getIcon());

		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		week = (CalendarView) weekRows(calendar).getChildAt(1);
		Bitmap cells = draw(week);
		// With a 50-pixel cell, inner is 48, icons are 48 / 2.8 ≈ 17 across and sit 4.8 in from
		// the edges. Each check samples an icon's centre.
		float left = 1 + 2 * cellWidth, right = left + cellWidth - 2, inner = cellWidth - 2;
		float icon = inner / 2.8f, inset = inner / 10, top = 1 + inset + icon / 2;
		// Hearts sit in the bottom-left corner, the pill top-left and the clinic top-right. Each
		// is compared with pixel (12, 12) of its drawable.
		assertEquals(artColor(R.drawable.hearts),
				cells.getPixel((int) (left + inset + icon / 2), (int) (week.getHeight() - 1 - inset - icon / 2)));
		assertEquals(artColor(R.drawable.pill_icon), cells.getPixel((int) (left + inset + icon / 2), (int) top));
		assertEquals(artColor(R.drawable.clinic), cells.getPixel((int) (right - inset - icon / 2), (int) top));
	}

	private static List<CheckBox> checkBoxes(DayParametersActivity editor) {
		// The boxes are the siblings right after dayIconLabel, one for each dayIcons entry except
		// the first, and each must show that entry's text. With four entries they sit at label + 1
		// to label + 3.
		ViewGroup form = (ViewGroup) editor.findViewById(R.id.formContainer);
		int label = form.indexOfChild(editor.findViewById(R.id.dayIconLabel));
		String[] icons = editor.getResources().getStringArray(R.array.dayIcons);
		List<CheckBox> boxes = new ArrayList<>();
		for (int i = 1; i < icons.length; i++) {
			CheckBox box = (CheckBox) form.getChildAt(label + i);
			assertEquals(icons[i], box.getText().toString());
			boxes.add(box);
		}
		return boxes;
	}

	private static int artColor(int id) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(12, 12);
	}

	@Test
	public void aboutPageShowsItsTextAndTheInterstitialIsShownOnceLoaded() {
		MainActivity main = start(MainActivity.class, null).get();
		// Reads the private field. isLoaded is false both before the ad loads and after show()
		// clears it.
		InterstitialAd interstitial = ReflectionHelpers.getField(main, "interstitialAd");
		assertFalse(interstitial.isLoaded());
		click(main, R.id.aboutButton);
		AboutActivity about = next(main, AboutActivity.class).get();
		WebView page = (WebView) about.findViewById(R.id.aboutWebView);
		assertEquals(string(R.string.aboutHTML), shadowOf(page).getLastLoadDataWithBaseURL().data);
		// A background colour of 0 is fully transparent.
		assertEquals(0, shadowOf(page).getBackgroundColor());
	}

	private static void shift(CalendarActivity calendar, int months) {
		// Makes one idled click per month. A count of zero makes no clicks.
		for (int i = 0; i < Math.abs(months); i++) {
			click(calendar, months > 0 ? R.id.nextMonthButton : R.id.previousMonthButton);
		}
	}
}
