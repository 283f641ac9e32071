/*
 * Edits one day's record: a row of check boxes built from the dayIcons array, plus a free-text
 * note. The day arrives as the "day" millisecond extra. onResume loads any stored record and
 * restores the boxes from its icon bit flags and the note. save packs the boxes back into flags,
 * writes the record with a zero temperature in the preferred unit, and closes the screen.
 */
package cal.photosol.period;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cal.photosol.period.database.PeriodDatabase;
import cal.photosol.period.model.DayParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayParametersActivity extends Activity {

	private static final String TAG = DayParametersActivity.class.toString();

	private Calendar date;

	private PeriodDatabase database;

	private DayParameters dayRecord;

	private TextView dateLabel;

	private String temperatureUnit;

	private List<CheckBox> checkBoxes;

	private EditText notesInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_parameters);

		LinearLayout formContainer = (LinearLayout) findViewById(R.id.formContainer);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/ubuntu-regular.ttf");

		TextView dayIconLabel = (TextView) findViewById(R.id.dayIconLabel);
		dayIconLabel.setTypeface(typeface);
		((TextView) findViewById(R.id.notesLabel)).setTypeface(typeface);
		this.database = new PeriodDatabase(this);

		dateLabel = (TextView) findViewById(R.id.dayNameLabel);

		notesInput = (EditText) findViewById(R.id.notes);

		checkBoxes = new ArrayList<>();

		// check boxes are inserted right after the icon label
		int insertPosition = ((ViewGroup) dayIconLabel.getParent()).indexOfChild(dayIconLabel);
		String[] icons = getResources().getStringArray(R.array.dayIcons);
		// Entry 0 of dayIcons is skipped. Adding at insertPosition + i, with i starting at 1, puts
		// the first box just after the label and each later box after the one before it.
		for (int i = 1; i < icons.length; i++) {
			String icon = icons[i];
			CheckBox checkbox = new CheckBox(this);
			checkbox.setText(icon);
			checkbox.setTextColor(getResources().getColor(R.color.textColor));
			checkbox.setTextSize(getResources().getDimension(
					R.dimen.inputTextSize));
			formContainer.addView(checkbox, insertPosition + i);
			checkBoxes.add(checkbox);
		}

		date = Calendar.getInstance();
		Bundle extras = getIntent().getExtras();
		// Without extras the date stays at the current moment.
		if (extras != null) {
			date.setTimeInMillis(extras.getLong("day"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CharSequence[] monthNames = getResources().getTextArray(R.array.months);
		// Month names are indexed by the zero-based Calendar.MONTH.
		String dateName = date.get(Calendar.DAY_OF_MONTH) + " "
				+ monthNames[date.get(Calendar.MONTH)] + " "
				+ date.get(Calendar.YEAR);
		dateLabel.setText(dateName);
		loadTemperatureUnit();

		database.open();
		// dayRecord stays null when no record exists, and save then creates one.
		dayRecord = database.getDay(date);
		database.close();
		if (dayRecord != null) {
			applyFlags(dayRecord.getIcon());
			if (dayRecord.getNote() != null) {
				notesInput.setText(dayRecord.getNote());
			}
		}
	}

	private void applyFlags(int flags) {

		// Flags are restored only when exactly three boxes were built: bit 0 checks the first box,
		// bit 1 the second and bit 2 the third, so flags 5 checks the first and third.
		if (checkBoxes.size() == 3) {
			if ((flags & 1) != 0) {
				checkBoxes.get(0).setChecked(true);
			}
			if ((flags & 2) != 0) {
				checkBoxes.get(1).setChecked(true);
			}
			if ((flags & 4) != 0) {
				checkBoxes.get(2).setChecked(true);
			}
		}

	}

	// one bit per check box, in list order
	private int readFlags() {
		// Example: with the first and third boxes checked the result is 1 | 4 = 5, which
		// applyFlags turns back into the same boxes.
		int result = 0;
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				result = result | (1 << i);
			}
		}
		return result;
	}

	private void loadTemperatureUnit() {
		temperatureUnit = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getString("temperatureUnit", "C");
	}

	public void save(View view) {
		if (dayRecord == null) {
			dayRecord = new DayParameters();
		}
		// The timestamp is always set from date, and the temperature is always stored as 0.
		dayRecord.setTimestamp(date.getTimeInMillis());
		dayRecord.setTemperature(0, temperatureUnit);
		dayRecord.setIcon(readFlags());
		dayRecord.setNote(notesInput.getText().toString());
		database.open();
		database.saveDay(dayRecord);
		database.close();
		finish();
	}

	public void cancel(View view) {
		finish();
	}

}
