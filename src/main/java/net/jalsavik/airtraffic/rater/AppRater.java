/*
 * Counts launches in private preferences and, from the fifth counted launch on, shows a Dialogo
 * whose dismiss listener records the answer. app_launched is the only entry point. It writes the
 * count before any dialog shows, and the listener writes the answered flag afterwards, so the two
 * writes happen in separate steps.
 */
package net.jalsavik.airtraffic.rater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import net.jalsavik.airtraffic.R;
import net.jalsavik.airtraffic.dialogo.Dialogo;

/**
 * Asks the player to rate the game once TIMES_UNTIL_PROMPT launches are counted in preferences
 * "AppRater". Either answer stops the asking; closing the dialog without one asks again at the next
 * launch.
 */
public class AppRater {
	private static final String preferencia = "AppRater";
	private static final int TIMES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences(preferencia, Context.MODE_PRIVATE);
		// Once either button has been pressed, the count stops being read or written.
		if (prefs.getBoolean("contestado", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		int numeroEjecucion = prefs.getInt("numeroEjecucion", 0);
		++numeroEjecucion;
		editor.putInt("numeroEjecucion", numeroEjecucion);
		// The count is saved before the check. It keeps growing past five, so every later launch
		// passes the check until there is an answer.
		editor.commit();

		if (numeroEjecucion >= TIMES_UNTIL_PROMPT) {
			final Dialogo dialogo = new Dialogo(mContext, false);
			dialogo.setTexto(mContext.getString(R.string.valorar),
					mContext.getString(R.string.valorarSi), mContext.getString(R.string.valorarNo));
			dialogo.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Accion 0 means the dialog closed without a button press. Nothing is saved,
					// so the next launch asks again.
					if (dialogo.getAccion() == 0) {
						return;
					}
					prefs.edit().putBoolean("contestado", true).commit();
					if (dialogo.getAccion() == Dialogo.accionSi) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// This opens the store page for whatever package is running, not a fixed
						// id.
						intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
						mContext.startActivity(intent);
					}
				}
			});
			try {
				dialogo.show();
			} catch (Exception e) {

			}
		}
	}
}
