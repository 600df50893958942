/*
 * Wraps Google Mobile Ads calls for the game. A launch counter kept in private SharedPreferences
 * decides when a full-screen interstitial is requested. A separate helper loads a banner and
 * inserts it into the caller's RelativeLayout once it arrives. Both paths build a plain AdRequest,
 * start loading, and do their display work inside an AdListener callback, so nothing appears until
 * the ad network answers. Exceptions thrown during setup or display are swallowed, so callers get
 * no sign of failure.
 */
package net.jalsavik.airtraffic.anuncio;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Anuncio {
	private static final String preferencia = "Anuncio";
	/**
	 * Launch period: with 3, the interstitial is requested on every third launch, and the counter
	 * then restarts from zero.
	 */
	private static final int TIMES_UNTIL_PROMPT = 3;

	private static final String InterstitialID = "ca-app-pub-0000000000000000/0000000001";
	
	public static final String BannerJuegoID = "ca-app-pub-0000000000000000/0000000002";
	public static final String BannerPrincipalID = "ca-app-pub-0000000000000000/0000000003";
	public static final String BannerSeleccionID = "";

	
	// Shows an interstitial every TIMES_UNTIL_PROMPT launches
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(preferencia, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// The counter survives restarts in the "Anuncio" preferences file, and a missing key
		// starts at 0, so the first launch stores 1. Trace: a stored 2 becomes 3, 3 % 3 == 0, so
		// the counter is reset to 0 and an ad is requested.
		int numeroEjecucion = prefs.getInt("numeroEjecucion", 0);
		++numeroEjecucion;
		editor.putInt("numeroEjecucion", numeroEjecucion);
		// commit() writes synchronously, so the new count is persisted before any ad work starts.
		editor.commit();

		if (numeroEjecucion % TIMES_UNTIL_PROMPT == 0) {
			editor.putInt("numeroEjecucion", 0);
			editor.commit();

			showAnuncioInterstitials(mContext);
		}

	}

	public static void showAnuncioInterstitials(Context mContext) {
		try {
			final InterstitialAd interstitial = new InterstitialAd(mContext);
			interstitial.setAdUnitId(InterstitialID);

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			// show() runs from onAdLoaded rather than right after loadAd because loading is
			// asynchronous; isLoaded is checked again before showing.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					try {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
					} catch (Exception e) {

					}

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * horizontal and vertical are RelativeLayout rule verbs, such as ALIGN_PARENT_BOTTOM, passed
	 * to addRule to place the banner inside rltLayout.
	 */
	public static void showAnuncioBanner(Context mContext, String id,
			final RelativeLayout rltLayout, final int horizontal,
			final int vertical) {

		try {
			final AdView anuncio = new AdView(mContext);
			anuncio.setAdUnitId(id);
			anuncio.setAdSize(AdSize.BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			anuncio.loadAd(adRequest);
			anuncio.setAdListener(new AdListener() {
				// onAdLoaded can fire again when the AdView refreshes, and adding a view that
				// already has a parent throws, so the banner is inserted only on the first load.
				boolean loaded = false;

				@Override
				public void onAdLoaded() {

					try {
						if (!loaded) {
							LayoutParams lt = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lt.addRule(horizontal);
							lt.addRule(vertical);
							rltLayout.addView(anuncio, lt);
							loaded = true;
						}
					} catch (Exception e) {

					}

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});
		} catch (Exception e) {

		}
	}
}
