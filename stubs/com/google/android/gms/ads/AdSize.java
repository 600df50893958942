// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Only the members that anuncio.Anuncio calls.
package com.google.android.gms.ads;

/** A banner's size in dp. */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int ancho, alto;

	AdSize(int ancho, int alto) {
		this.ancho = ancho;
		this.alto = alto;
	}
}
