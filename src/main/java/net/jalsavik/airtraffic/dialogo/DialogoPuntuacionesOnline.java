/*
 * Fetches the game's online scores with a GET request and lays them out in a two-tab dialog: Top
 * holds at most ten entries and Total holds all of them. setTexto runs during construction, so the
 * request finishes before the dialog can be shown. A failed request shows a long toast. The reply
 * is split on newlines, and every three consecutive lines become one table row. Both tables get a
 * header row of date, name and points first.
 */
package net.jalsavik.airtraffic.dialogo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import net.jalsavik.airtraffic.R;
import net.jalsavik.airtraffic.puntuaciones.RequestMethod;
import net.jalsavik.airtraffic.puntuaciones.RestClient;

public class DialogoPuntuacionesOnline extends Dialog implements
		android.view.View.OnClickListener {
	private Context ct;
	private TableLayout tablaTop;
	private TableLayout tablaTotal;

	private Button btnSi;

	public DialogoPuntuacionesOnline(Context context) {

		super(context);
		ct = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogopuntuacionesonline);
		TabHost tabs = findViewById(android.R.id.tabhost);
		tablaTop = findViewById(R.id.Tabla1OnLine);
		tablaTotal = findViewById(R.id.Tabla2OnLine);

		btnSi = findViewById(R.id.puntuacionAceptarBotonOnLine);
		// setup() must come before addTab when the TabHost is obtained through findViewById rather
		// than hosted by a TabActivity.
		tabs.setup();
		TabSpec spec = tabs.newTabSpec("Top");
		spec.setContent(R.id.puntuacion1LayoutOnLine);
		spec.setIndicator(context.getString(R.string.top));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Total");
		spec.setContent(R.id.puntuacion2LayoutOnLine);
		spec.setIndicator(context.getString(R.string.total));
		tabs.addTab(spec);
		// Tab 0 is Top, because tabs are indexed in the order they were added.
		tabs.setCurrentTab(0);

		setTexto();
		btnSi.setOnClickListener(this);

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dimension = 0;

		if (display.getHeight() < display.getWidth()) {
			dimension = display.getHeight() / 3;
		} else {
			dimension = display.getWidth() / 3;
		}
		// Here the button's parent is a RelativeLayout, hence a different cast; the width is still
		// a third of the shorter display side.
		RelativeLayout.LayoutParams posB = (RelativeLayout.LayoutParams) btnSi
				.getLayoutParams();
		posB.width = dimension;
		btnSi.setLayoutParams(posB);

	}

	private void setTexto() {
		RestClient client = new RestClient(
				"http://scores.example/appengineservidor");
		try {

			client.AddParam("juego", "AIRTRAFFIC");

			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			Toast toast = Toast.makeText(ct,
					ct.getString(R.string.imposible), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
		// getResponse is read whether or not Execute threw; the tables are filled only when it
		// returns non-null.
		String text = client.getResponse();

		if (text != null) {
			// The response holds date, name and points on consecutive lines
			String[] textos = text.split("\n");
			TableRow tr = new TableRow(ct);

			TextView c = crearTextView();
			c.setText(R.string.fechaT);
			tr.addView(c);

			c = crearTextView();
			c.setText(R.string.nombreT);
			tr.addView(c);

			c = crearTextView();
			c.setText(R.string.puntosT);
			tr.addView(c);
			tablaTop.addView(tr);

			// Stopping at i == 30 caps the Top tab at 30 lines, which is ten rows. A row starts at
			// each index divisible by 3 and is attached after its third cell. Example: with 7
			// lines, the rows for indices 0-2 and 3-5 are added, while the row begun at 6 gets one
			// cell and is never attached.
			for (int i = 0; i < textos.length && i != 30; i++) {
				if (i % 3 == 0) {
					tr = new TableRow(ct);
				}

				TextView c1 = crearTextView();
				if (i % 3 != 2) {
					c1.setText(textos[i]);
				} else {
					c1.setText(textos[i]);
				}

				if (tr != null) {
					tr.addView(c1);
					if (i % 3 == 2) {
						tablaTop.addView(tr);
					}
				}
			}

			TableRow tr1 = new TableRow(ct);

			c = crearTextView();
			c.setText(R.string.fechaT);
			tr1.addView(c);

			c = crearTextView();
			c.setText(R.string.nombreT);
			tr1.addView(c);

			c = crearTextView();
			c.setText(R.string.puntosT);
			tr1.addView(c);
			tablaTotal.addView(tr1);

			// Total applies the same grouping to every line with no cap, so its first ten rows are
			// the same as Top.
			for (int i = 0; i < textos.length; i++) {
				if (i % 3 == 0) {
					tr1 = new TableRow(ct);
				}

				TextView c2 = crearTextView();
				c2.setText(textos[i]);

				if (tr1 != null) {
					tr1.addView(c2);
					if (i % 3 == 2) {
						tablaTotal.addView(tr1);
					}
				}
			}
		}

	}

	/**
	 * Each cell gets a fresh TextView with its own LayoutParams; 2-pixel margins on every side
	 * separate the cyan cells.
	 */
	private TextView crearTextView() {
		TextView texto = new TextView(ct);
		texto.setBackgroundColor(Color.CYAN);
		texto.setTextColor(Color.BLACK);
		texto.setGravity(Gravity.CENTER);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 2, 2, 2);
		texto.setLayoutParams(lp);
		return texto;

	}

	@Override
	public void onClick(View v) {
		// Only the accept button uses this listener, and it just closes the dialog.
		if (v == btnSi) {
			dismiss();

		}
	}

}
