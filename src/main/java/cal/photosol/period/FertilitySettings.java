/*
 * Edits two cycle settings: the period length, 21 to 36 days, chosen in a spinner, and the first
 * day of the last period, chosen in a date picker. Both are kept in default shared preferences
 * under periodLength and lastPeriodFirstDay, which other screens read. save also writes them into
 * the database record for the real current month. The fields day, month and year hold the picker's
 * date and are shared with FertilityDateSetListener, which updates them and calls applyDate to
 * rebuild selectedDate.
 */
package cal.photosol.period;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cal.photosol.period.database.PeriodDatabase;
import cal.photosol.period.model.MonthParameters;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FertilitySettings extends Activity {

   /**
    * Spinner entries are the strings "21" to "36", and the stored length is matched against them
    * as text.
    */
   List<String> periodLengthOptions = new ArrayList<>();

   private Spinner periodLengthSpinner;

   EditText lastPeriodFirstDayInput;

   private PeriodDatabase database;

   /**
    * Starts at the current moment and is later replaced by the stored day or the picked one.
    */
   private Calendar selectedDate;
   
   int day;
   
   int month;
   
   int year;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fertility_settings);

      Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu-regular.ttf");
      database = new PeriodDatabase(this);
      this.selectedDate = Calendar.getInstance();
      
      ((TextView) findViewById(R.id.lastPeriodFirstDayLabel)).setTypeface(typeface);
      ((TextView) findViewById(R.id.periodLengthLabel)).setTypeface(typeface);
      this.periodLengthSpinner = ((Spinner) findViewById(R.id.periodLength));
      this.lastPeriodFirstDayInput = ((EditText) findViewById(R.id.lastPeriodFirstDay));
      this.lastPeriodFirstDayInput.setTypeface(typeface);
      // With TYPE_NULL the soft keyboard doesn't open, so the date is set through the picker.
      this.lastPeriodFirstDayInput.setInputType(InputType.TYPE_NULL);

      // Fills the options 21 to 36; the loop stops before 37.
      int i = 21;
      while (i < 37) {
         this.periodLengthOptions.add(i + "");
		i++;
      }

      ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, this.periodLengthOptions);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.periodLengthSpinner.setAdapter(adapter);
      loadSettings();
      
      AdView adView = (AdView) this.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
   }

   private void loadSettings() {
       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
       // indexOf returns -1 when the stored length is outside 21 to 36.
       int position = this.periodLengthOptions.indexOf(settings.getInt("periodLength", 28) + "");
       this.periodLengthSpinner.setSelection(position);

	    long firstDate = settings.getLong("lastPeriodFirstDay", 0);

       // With no stored day the input stays empty, and save rejects an empty input.
       if (firstDate > 0 ) {
			selectedDate.setTimeInMillis(firstDate);
			lastPeriodFirstDayInput.setText(MainActivity.dateFormat.format(selectedDate.getTime()));
       }
	    // These seed the date picker with the stored day, or with today when none is stored.
	    year = selectedDate.get(Calendar.YEAR);
	    month = selectedDate.get(Calendar.MONTH);
	    day = selectedDate.get(Calendar.DAY_OF_MONTH);
   }

   public void cancel(View v) {
      finish();
   }

   public void save(View v) {

      // An empty input means no date has been chosen yet.
      if ("".equals(this.lastPeriodFirstDayInput.getText().toString().trim())) {
         Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectDayPlease),
               Toast.LENGTH_SHORT).show();
      } else {
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
         SharedPreferences.Editor editor = settings.edit();
         // The selected spinner text is parsed back into a number of days.
         int selectedLength = Integer.valueOf((String) this.periodLengthSpinner.getItemAtPosition(this.periodLengthSpinner
               .getSelectedItemPosition())).intValue();
       long firstDayGivenInSettings = selectedDate.getTimeInMillis();
       editor.putLong("lastPeriodFirstDay", firstDayGivenInSettings);
         editor.putInt("periodLength", selectedLength);
         editor.commit();
         // finish() doesn't end this method, so the database update below still runs.
         finish();
       saveParameters(selectedLength, firstDayGivenInSettings);
      }
   }

	/**
	 * Unlike CalendarActivity's saveParameters, this updates an existing record for the real
	 * current month instead of only creating one, so the new settings replace what that month
	 * held.
	 */
	private void saveParameters(int periodLength, long firstDayGivenInSettings) {
		Calendar cal = Calendar.getInstance();
		int realMonth = cal.get(Calendar.MONTH);
		int realYear = cal.get(Calendar.YEAR);
		database.open();
		MonthParameters currentMonthParam = database.getMonth(realYear, realMonth);
		if (currentMonthParam == null) {
			currentMonthParam = new MonthParameters();
			currentMonthParam.setMonth(realMonth);
			currentMonthParam.setYear(realYear);
		}
		currentMonthParam.setPeriodLength(periodLength);
		currentMonthParam.setFirstMenstruationDay(firstDayGivenInSettings);
		database.saveMonth(currentMonthParam);
		database.close();
		System.out.println("***** Stored paramters in DB: " + currentMonthParam);
	}

   public void setlastPeriodFirstDay(View v) {
      // 999 is the only id that onCreateDialog answers, with the date picker.
      showDialog(999);
   }
   
	/**
	 * Created with the activity, so picker callbacks reach this instance's fields.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =  new FertilityDateSetListener(this);

	final void applyDate() {
		selectedDate.set(Calendar.YEAR, this.year);
		selectedDate.set(Calendar.MONTH, this.month);
		selectedDate.set(Calendar.DAY_OF_MONTH, this.day);
		// The hour is set to 1, while minutes, seconds and milliseconds keep whatever selectedDate
		// already held.
		selectedDate.set(Calendar.HOUR_OF_DAY, 1);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The picker opens on day, month and year, with the month zero-based like Calendar.MONTH.
		case 999:
			return new DatePickerDialog(this, this.dateSetListener,
					this.year, this.month, this.day);
		}
		// Any other id gets no dialog.
		return null;
	}
	
	final String formattedDate() { return MainActivity.dateFormat.format(selectedDate.getTime());
    }   
}
