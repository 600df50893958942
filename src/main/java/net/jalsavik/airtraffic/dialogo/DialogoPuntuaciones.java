/*
 * Displays the locally stored high scores in a title-less dialog and lets the player either close
 * it or clear the scores. The scores come from a GestorPuntuaciones built on the dialog's context.
 * The text is filled once in the constructor.
 */
package net.jalsavik.airtraffic.dialogo;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalsavik.airtraffic.R;
import net.jalsavik.airtraffic.puntuaciones.GestorPuntuaciones;

public class DialogoPuntuaciones extends Dialog implements android.view.View.OnClickListener {
	private Context ct;
	private GestorPuntuaciones gp;
	private TextView txtPuntuaciones;
	private Button btnSi;
	private Button btnNo;

	public DialogoPuntuaciones(Context context) {

		super(context);
		ct = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogopuntuaciones);
		gp = new GestorPuntuaciones(context);
		txtPuntuaciones = findViewById(R.id.puntuacionTexto1);
		
		btnSi = findViewById(R.id.puntuacionSiBoton);
		btnNo = findViewById(R.id.puntuacionNoBoton);
		// setTexto is called only after findViewById, so txtPuntuaciones is already bound; the
		// scores are read at construction time.
		setTexto();
		btnSi.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dimension = 0;

		if (display.getHeight() < display.getWidth()) {
			dimension = display.getHeight() / 3;
		} else {
			dimension = display.getWidth() / 3;
		}
		LinearLayout.LayoutParams posB = (LinearLayout.LayoutParams) btnSi.getLayoutParams();
		posB.width = dimension;
		btnSi.setLayoutParams(posB);

		posB = (LinearLayout.LayoutParams) btnNo.getLayoutParams();
		posB.width = dimension;
		btnNo.setLayoutParams(posB);

	}

	private void setTexto() {
		String texto = "";
		int[] puntuacion = gp.getPuntuacion();
		// The loop counts from 1 to show the rank and reads index i-1, so getPuntuacion must
		// return at least puntuacionesGuardadas entries. Example: with 3 saved, the lines run from
		// "1 <puntos label>: a" to "3 <puntos label>: c", each ending with a newline.
		for (int i = 1; i <= GestorPuntuaciones.puntuacionesGuardadas; i++) {

			texto += i + " " + ct.getString(R.string.puntos) + ": "
					+ puntuacion[i-1] + "\n";
		}
		txtPuntuaciones.setText(texto);

	}

	@Override
	public void onClick(View v) {
		if (v == btnSi) {
			dismiss();
		} else if (v == btnNo) {
			// The second button clears the stored scores through GestorPuntuaciones before
			// closing; the first button only closes.
			gp.resetPuntuacion();
			dismiss();
		}
	}

}
