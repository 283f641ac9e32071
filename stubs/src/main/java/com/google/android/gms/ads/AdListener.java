// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: a() is called
// when an ad has loaded.
package com.google.android.gms.ads;

public class AdListener {

	public void a() {
	}
}
