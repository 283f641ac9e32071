/*
 * Prints the main screen, then, if a firstDay property is given, opens FertilitySettings by a
 * click, sets the date in the DatePickerDialog and the spinner, saves, and prints the main screen
 * again. Each screen moves through explicit lifecycle calls on its own ActivityController, in the
 * order Android uses when one activity covers another and then returns.
 */
package cal.photosol.period;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows. With
 * -DfirstDay=yyyy-MM-dd (and -DcycleLength=21..36) it then goes to the settings as a user would,
 * picks that date, saves, and prints the main screen again.
 * Run: mvn -q test -Dtest=LaunchApp [-DfirstDay=2026-12-01 -DcycleLength=28]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		print(main.get());
		String firstDay = System.getProperty("firstDay");
		// An absent or empty firstDay ends the run after the first print without touching any
		// settings.
		if (firstDay != null && !firstDay.isEmpty()) {
			main.get().findViewById(R.id.settingsButton).performClick();
			ActivityController<FertilitySettings> settings = Robolectric.buildActivity(FertilitySettings.class,
					shadowOf(main.get()).getNextStartedActivity()).setup();
			// Main is paused and stopped only after the settings screen is set up, as when a new
			// activity covers it.
			main.pause().stop();
			settings.get().findViewById(R.id.lastPeriodFirstDay).performClick();
			Calendar picked = Calendar.getInstance();
			// A value that dateFormat can't read makes parse throw, which fails the run.
			picked.setTime(MainActivity.dateFormat.parse(firstDay));
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Calendar months are zero-based, which is what updateDate expects, so they pass
			// through unchanged.
			picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Spinner length = (Spinner) settings.get().findViewById(R.id.periodLength);
			// The entries start at 21, so a length maps to index length - 21, and the default 28
			// gives 7.
			length.setSelection(Integer.parseInt(System.getProperty("cycleLength", "28")) - 21);
			settings.get().findViewById(R.id.saveButton).performClick();
			settings.pause().stop().destroy();
			// Main comes back through restart, start and resume, so it reads the settings that
			// were just saved.
			main.restart().start().resume();
			System.out.println("Settings saved: first day " + firstDay + ", cycle length "
					+ length.getSelectedItem());
			print(main.get());
		}
		main.pause().stop().destroy();
	}

	private static void print(MainActivity activity) {
		System.out.println("Main screen: "
				+ ((TextView) activity.findViewById(R.id.fertilityIndicatorDate)).getText() + " | "
				+ ((TextView) activity.findViewById(R.id.fertilityIndicatorDescription)).getText());
	}
}
