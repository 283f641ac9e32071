/*
 * Ad listener whose overridden a() callback calls MainActivity.showInterstitial, which shows the
 * ad only once it has loaded.
 */
package cal.photosol.period;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
  final MainActivity mainActivity;

  MainAdListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void a() {
    mainActivity.showInterstitial();
  }
}
