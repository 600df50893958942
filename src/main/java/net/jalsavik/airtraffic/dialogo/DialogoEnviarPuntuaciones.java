/*
 * Shows the player's score next to a name field and offers to submit it to a remote scores
 * service. Pressing the first button posts the game tag, the typed name and the displayed score
 * through RestClient, and shows a long centered toast if the request throws. Either button records
 * its choice for getAccion and then closes the dialog.
 */
package net.jalsavik.airtraffic.dialogo;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.jalsavik.airtraffic.R;
import net.jalsavik.airtraffic.puntuaciones.RequestMethod;
import net.jalsavik.airtraffic.puntuaciones.RestClient;

public class DialogoEnviarPuntuaciones extends Dialog implements android.view.View.OnClickListener {
	private Context ct;
	private TextView txtPuntos;
	private EditText txtNombre;
	private Button btnSi;
	private Button btnNo;
	
	public static final int accionSi = 1;
	public static final int accionNo = 2;
	
	private int accion;

	public DialogoEnviarPuntuaciones(Context context, int puntos) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogoenviarpuntuaciones);
		ct = context;
		txtPuntos = findViewById(R.id.textoPuntosEnviar);
		txtNombre = findViewById(R.id.textoNombreEnviar);
		btnSi = findViewById(R.id.botonSiDialogoEnviar);
		btnNo = findViewById(R.id.botonNoDialogoEnviar);

		// The score is kept only as this text, and onClick sends it from here, so the value
		// submitted is the one passed to the constructor.
		txtPuntos.setText(String.valueOf(puntos));

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dimension = 0;

		// The buttons are sized the same way as in the other dialogs, e.g. 1440 / 3 = 480 pixels
		// each on a 1440-wide portrait display.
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
		btnSi.setOnClickListener(this);
		btnNo.setOnClickListener(this);

	}

	public int getAccion() {
		return accion;
	}
	

	@Override
	public void onClick(View v) {
		if (v == btnSi) {
			accion = accionSi;
			// The request runs inside the click handler, so the dialog closes only after Execute
			// returns or throws.
			RestClient client = new RestClient(
					"http://scores.example/appengineservidor");
			client.AddParam("juego", "AIRTRAFFIC");
			// The name is sent exactly as typed, with no trimming or check.
			client.AddParam("autor", txtNombre.getText().toString());
			client.AddParam(
					"puntos",
					txtPuntos.getText().toString());
			try {
				client.Execute(RequestMethod.POST);

			} catch (Exception e) {
				// The short duration given to makeText is replaced by LENGTH_LONG through
				// setDuration before show.
				Toast toast= Toast.makeText(ct,ct.getString(R.string.imposible),Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER,0,0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}

		} else {
			accion = accionNo;

		}
		// Both branches reach this dismiss, so the dialog closes whether or not the upload
		// succeeded.
		dismiss();
	}

}
