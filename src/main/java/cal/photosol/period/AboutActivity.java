/*
 * Shows the about screen: an HTML string resource rendered in a WebView with JavaScript off and a
 * transparent background, plus a banner ad loaded with a default request.
 */
package cal.photosol.period;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		WebView aboutWebView = (WebView)findViewById(R.id.aboutWebView);
		aboutWebView.getSettings().setJavaScriptEnabled(false);
		// The null base URL means no base is set for resolving relative links in the HTML.
		aboutWebView.loadDataWithBaseURL(null, getResources().getString(R.string.aboutHTML), "text/html", "utf-8", null );
		// A transparent WebView lets the layout background show behind the text.
		aboutWebView.setBackgroundColor(Color.TRANSPARENT);
		
		 AdView adView = (AdView) this.findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);
	}

}
