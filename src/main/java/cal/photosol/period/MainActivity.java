/*
 * Home screen: shows today's date and a fertility status text computed by a CycleCalculator built
 * from the preferences lastPeriodFirstDay and periodLength. onResume rebuilds the calculator and
 * the indicator each time, so changes made in the settings screen appear on return. Buttons open
 * the calendar (only once both preferences exist, otherwise a warning dialog appears), the
 * settings and the about screen; opening the about screen also shows an interstitial ad if one has
 * loaded. screenSizeName and densityName turn the display configuration into text for a debug log
 * line.
 */
package cal.photosol.period;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cal.photosol.period.cycle.CycleCalculator;
import cal.photosol.period.cycle.FertilityState;
import cal.photosol.period.model.Label;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

	/**
	 * Fixed pattern yyyy-MM-dd; FertilitySettings formats its dates through this same instance.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final String TAG = MainActivity.class.toString();

	/**
	 * Stays null until a first period day is stored, and updateIndicator then shows the unknown
	 * status.
	 */
	private CycleCalculator periodCalculator;

	/**
	 * Built once in onCreate and shown each time openCalendar finds settings missing.
	 */
	private AlertDialog.Builder settingsWarningDialog;

	private TextView dateView;

	private TextView descriptionView;

	private Label tipsProvider;

	private InterstitialAd interstitialAd;

	/**
	 * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to get the size class; an unknown class comes
	 * back as text holding both the masked and the raw number.
	 */
	public static String screenSizeName(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		String screenSizeName = null;
		switch (size) {

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenSizeName = "small";
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenSizeName = "normal";
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenSizeName = "large";
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenSizeName = "xlarge";
			break;

		default:
			screenSizeName = "[not recognized: "
					+ size
					+ " ("
					+ context.getResources().getConfiguration().screenLayout
					+ ")]";
			break;
		}

		return screenSizeName;
	}

	/**
	 * With no calculator the state stays UNKNOWN; MENSTRUAL_FIRST_DAY uses the same
	 * probably-not-fertile text.
	 */
	private void updateIndicator(Calendar now) {
		dateView.setText(dateFormat.format(now.getTime()));
		FertilityState dayState = FertilityState.UNKNOWN;
		if (this.periodCalculator != null) {
			dayState = this.periodCalculator.getDayState(now);
		}
		String descr;
		switch (dayState) {
		case FERTILE:
			descr = getResources().getString(R.string.statusFertile);
			break;
		case NOT_FERTILE:
			descr = getResources().getString(R.string.statusNotFertile);
			break;
		case OVULATION_DAY:
			descr = getResources().getString(R.string.statusOvulation);
			break;
		case PROBABLY_NOT_FERTILE:
			descr = getResources().getString(R.string.statusProbablyNotFertile);
			break;
		case MENSTRUAL_FIRST_DAY:
			descr = getResources().getString(R.string.statusProbablyNotFertile);
			break;
		default:
			descr = getResources().getString(R.string.statusUnknown);
			break;
		}

		descriptionView.setText(descr);
	}

	/**
	 * Only the four densities from ldpi to xhdpi have names; any other dpi, such as 480, comes
	 * back as "[not recognized: 480]".
	 */
	public static String densityName(Context context) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		String densityName = null;
		switch (density) {

		case DisplayMetrics.DENSITY_LOW:
			densityName = "ldpi";
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			densityName = "mdpi";
			break;

		case DisplayMetrics.DENSITY_HIGH:
			densityName = "hdpi";
			break;

		case DisplayMetrics.DENSITY_XHIGH:
			densityName = "xhdpi";
			break;

		default:
			densityName = "[not recognized: "
					+ context.getResources().getDisplayMetrics().densityDpi
					+ "]";
		}

		return densityName;
	}

	/**
	 * When lastPeriodFirstDay is 0 or missing, periodCalculator keeps its earlier value, which is
	 * null on first launch.
	 */
	private void loadPeriodCalculator() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		long lastPeriodFirstDay = settings.getLong("lastPeriodFirstDay", 0);
		if (lastPeriodFirstDay != 0) {
			periodCalculator = new CycleCalculator(settings.getInt(
					"periodLength", 28), new Date(lastPeriodFirstDay));
		}
	}

	/**
	 * Checks only that both keys exist, not their values, so a stored 0 still counts.
	 */
	private boolean hasSettings() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		return settings.contains("lastPeriodFirstDay")
				&& settings.contains("periodLength");
	}

	/**
	 * Shows the interstitial only once it has loaded; called from openAboutPanel and by
	 * MainAdListener.
	 */
	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/ubuntu-regular.ttf");

		setContentView(R.layout.activity_main);
		dateView = (TextView) findViewById(R.id.fertilityIndicatorDate);
		dateView.setTypeface(typeface);
		descriptionView = (TextView) findViewById(R.id.fertilityIndicatorDescription);
		descriptionView.setTypeface(typeface);
		this.settingsWarningDialog = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.noSettingsWarningHeader))
				.setMessage(
						getResources().getString(R.string.noSettingsWarningBody))
				.setNeutralButton(getResources().getString(R.string.Close), null);

		Log.d("MAIN",
				"****** DISPLAY PARAMS: " + screenSizeName(this) + "-"
						+ densityName(this));

		 AdView adView = (AdView) this.findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);
		    
		 // The interstitial is requested once per onCreate with the banner's request;
		 // showInterstitial later checks whether it has loaded.
		 interstitialAd = new InterstitialAd(this);
		 interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		 interstitialAd.loadAd(adRequest);
		 interstitialAd.setAdListener(new MainAdListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so edited settings take effect on return.
		loadPeriodCalculator();
		Calendar now = Calendar.getInstance();
		updateIndicator(now);

	}

	public void openCalendar(View v) {
		// Both preferences must exist before the calendar opens; otherwise the warning dialog
		// built in onCreate is shown.
		if (!hasSettings()) {
			settingsWarningDialog.show();
		} else {
			startActivity(new Intent(getBaseContext(),
					CalendarActivity.class));

		}
	}

	public void openPeriodSettings(View v) {
		startActivity(new Intent(this, FertilitySettings.class));
	}

	public void openAboutPanel(View v) {
		startActivity(new Intent(getBaseContext(), AboutActivity.class));
		// Runs right after AboutActivity is started; nothing is shown if the ad hasn't loaded.
		showInterstitial();
	}

	public void openTipsPopup(View v) {
		// The popup appears only when tipsProvider is set and its text is non-empty.
		if (tipsProvider != null && !"".equals(tipsProvider.getText())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(tipsProvider.getText());
			builder.setPositiveButton(" OK ", new MainTipsDialogListener(this));
			builder.show();
		}
	}
}
