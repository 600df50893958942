// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members that anuncio.Anuncio calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A full-screen ad: show() puts up a plain dark placeholder that the back key closes. */
public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean cargado;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// The load completes later, on the main thread, as the real service's does.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cargado = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return cargado;
	}

	public void show() {
		Dialog pantalla = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View fondo = new View(context);
		fondo.setBackgroundColor(Color.DKGRAY);
		pantalla.setContentView(fondo);
		pantalla.show();
	}
}
