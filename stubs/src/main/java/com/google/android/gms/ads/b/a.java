// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: the owner that
// c times out; the timeout does nothing.
package com.google.android.gms.ads.b;

class a {

	void c() {
	}
}
