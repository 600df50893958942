/*
 * Builds a title-less yes/no confirmation dialog from the dialogo layout, with a message, an
 * optional image and one or two buttons sized to the screen. Callers set the text and image after
 * construction, show the dialog, and read getAccion once it is dismissed to learn which button was
 * pressed. Before any click, getAccion returns 0, which matches neither constant.
 */
package net.jalsavik.airtraffic.dialogo;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalsavik.airtraffic.R;

public class Dialogo extends Dialog implements android.view.View.OnClickListener {
	Context ct;
	private ImageView imagen;
	private TextView tvFrase;
	private Button btnSi;
	private Button btnNo;
	private LinearLayout ll;

	public static final int accionSi = 1;
	public static final int accionNo = 2;

	private int accion;

	/**
	 * Passing unBoton as true removes the No button from its container at once; unBoton() does the
	 * same after construction.
	 */
	public Dialogo(Context context, boolean unBoton) {

		super(context);
		ct = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogo);
		tvFrase = findViewById(R.id.textoDialogo);
		btnSi = findViewById(R.id.botonSiDialogo);
		btnNo = findViewById(R.id.botonNoDialogo);
		imagen = findViewById(R.id.imagenDialogo);
		ll = findViewById(R.id.actuadoresDialogo);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dimension = 0;

		// Buttons take a third of the shorter screen side
		if (display.getHeight() < display.getWidth()) {
			// Example: on a 1280x720 landscape display both buttons become 720 / 3 = 240 pixels
			// wide; integer division drops any remainder.
			dimension = display.getHeight() / 3;
		} else {
			dimension = display.getWidth() / 3;
		}
		// The cast assumes the buttons sit directly inside a LinearLayout in the layout file; any
		// other parent type would throw ClassCastException.
		LinearLayout.LayoutParams posB = (LinearLayout.LayoutParams) btnSi.getLayoutParams();
		posB.width = dimension;
		btnSi.setLayoutParams(posB);

		posB = (LinearLayout.LayoutParams) btnNo.getLayoutParams();
		posB.width = dimension;
		btnNo.setLayoutParams(posB);
		btnSi.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		if (unBoton) {
			ll.removeView(btnNo);
		}

	}

	public void unBoton() {
		ll.removeView(btnNo);
	}

	public void setImagen(int res) {
		imagen.setBackgroundResource(res);

	}

	public void setTexto(String frase, String btn1, String btn2) {
		// The message is padded with one space on each side.
		tvFrase.setText(" " + frase + " ");
		btnSi.setText(btn1);
		btnNo.setText(btn2);
	}

	public int getAccion() {
		return accion;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any click that is not from btnSi is
		// treated as No.
		if (v == btnSi) {
			accion = accionSi;
			dismiss();
		} else {
			accion = accionNo;
			dismiss();
		}

	}

}
