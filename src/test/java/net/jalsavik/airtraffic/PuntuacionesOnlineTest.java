/*
 * Tests online scores against a local ServidorPuntuaciones. Java's HTTP proxy properties send
 * every request for the fixed score address to the local server, so RestClient's HttpURLConnection
 * reaches it without resolving the host. The covered paths are sending from the result dialog, the
 * top and total tables, the toasts when no server answers, and cancelling. @After clears the proxy
 * and stops the server, so no test inherits another's settings.
 */
package net.jalsavik.airtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.jalsavik.airtraffic.dialogo.DialogoEnviarPuntuaciones;
import net.jalsavik.airtraffic.dialogo.DialogoPuntuacionesOnline;
import net.jalsavik.airtraffic.puntuaciones.GestorPuntuaciones;
import net.jalsavik.airtraffic.puntuaciones.RequestMethod;
import net.jalsavik.airtraffic.puntuaciones.RestClient;
import servidor.ServidorPuntuaciones;

@RunWith(RobolectricTestRunner.class)
public class PuntuacionesOnlineTest {
	private HttpServer servidor;

	/**
	 * HttpURLConnection reads http.proxyHost and http.proxyPort for each new connection. It sends
	 * the full URL to that address and does not resolve the target host itself.
	 */
	private void proxy(int puerto) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
	}

	/**
	 * The proxy port is read back from the started server's address, so it always matches the port
	 * actually bound.
	 */
	private void arrancarServidor() throws Exception {
		servidor = ServidorPuntuaciones.iniciar(0);
		proxy(servidor.getAddress().getPort());
	}

	@After
	public void parar() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (servidor != null)
			servidor.stop(0);
	}

	/**
	 * Row 0 holds no score: with one score sent, the table has two rows and the score is in row 1.
	 * Column 1 holds the name and column 2 the points.
	 */
	private static String celda(TableLayout t, int fila, int columna) {
		return ((TextView) ((TableRow) t.getChildAt(fila)).getChildAt(columna)).getText().toString();
	}

	/**
	 * After the click, the looper is idled so that the dialogs and toasts the click posts are
	 * already showing when the test checks.
	 */
	private static void pulsar(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A GET that carries only the game parameter returns the server's stored entries as raw text.
	 * An empty body means nothing was stored.
	 */
	private static String enviadas() throws Exception {
		RestClient c = new RestClient("http://scores.example/appengineservidor");
		c.AddParam("juego", "AIRTRAFFIC");
		c.Execute(RequestMethod.GET);
		return c.getResponse();
	}

	@Test
	public void enviarDesdeElResultadoLaMuestraEnTopYTotal() throws Exception {
		arrancarServidor();
		Partida p = new Partida();
		try {
			// The first press starts the game. One landing scores 100 and the crash then brings up
			// the result dialog.
			p.pausa.performClick();
			p.aterrizar();
			p.chocar();
			// On the result dialog the No button is the one labelled send, so it opens the send
			// dialog.
			pulsar(ShadowDialog.getLatestDialog(), R.id.botonNoDialogo);
			Dialog enviar = ShadowDialog.getLatestDialog();
			assertTrue(enviar instanceof DialogoEnviarPuntuaciones);
			assertEquals("100", ((TextView) enviar.findViewById(R.id.textoPuntosEnviar)).getText().toString());
			((EditText) enviar.findViewById(R.id.textoNombreEnviar)).setText("Ana & Luis");
			pulsar(enviar, R.id.botonSiDialogoEnviar);
			Dialog online = ShadowDialog.getLatestDialog();
			assertTrue(online instanceof DialogoPuntuacionesOnline && online.isShowing());
			for (int id : new int[] { R.id.Tabla1OnLine, R.id.Tabla2OnLine }) {
				TableLayout t = online.findViewById(id);
				assertEquals(2, t.getChildCount());
				assertEquals("Ana & Luis", celda(t, 1, 1));
				assertEquals("100", celda(t, 1, 2));
			}
			assertEquals(100, new GestorPuntuaciones(p.actividad).getPuntuacion()[0]);
			pulsar(online, R.id.puntuacionAceptarBotonOnLine);
			assertTrue(p.actividad.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(p.actividad).getResultCode());
		} finally {
			// Stops the board's thread even when an assertion fails, so it does not stay blocked
			// in lockCanvas.
			p.cerrar();
		}
	}

	@Test
	public void conMasDeDiezTopMuestraDiezYTotalTodas() throws Exception {
		arrancarServidor();
		Activity a = Robolectric.buildActivity(AirActivity.class).setup().get();
		for (int i = 1; i <= 12; i++) {
			RestClient c = new RestClient("http://scores.example/appengineservidor");
			c.AddParam("juego", "AIRTRAFFIC");
			c.AddParam("autor", "J" + i);
			c.AddParam("puntos", String.valueOf(i * 100));
			c.Execute(RequestMethod.POST);
		}
		DialogoPuntuacionesOnline d = new DialogoPuntuacionesOnline(a);
		TableLayout top = d.findViewById(R.id.Tabla1OnLine), total = d.findViewById(R.id.Tabla2OnLine);
		// Twelve scores from 100 to 1200. Top keeps ten plus row 0, which makes 11 rows, and total
		// keeps all twelve plus row 0, which makes 13.
		assertEquals(11, top.getChildCount());
		assertEquals(13, total.getChildCount());
		assertEquals("1200", celda(top, 1, 2));
		// Row 10 of top is the tenth best, 300, which was posted when i was 3.
		assertEquals("J3", celda(top, 10, 1));
		// Total is in descending order too, so its last row is the lowest score.
		assertEquals("100", celda(total, 12, 2));
	}

	@Test
	public void sinServidorAmbosDialogosAvisanYLasTablasQuedanVacias() throws Exception {
		// Binding a socket and closing it again leaves a port where nothing listens, so every
		// request is refused and Execute throws.
		try (ServerSocket cerrado = new ServerSocket(0)) {
			proxy(cerrado.getLocalPort());
		}
		Activity a = Robolectric.buildActivity(AirActivity.class).setup().get();
		String imposible = a.getString(R.string.imposible);
		DialogoEnviarPuntuaciones enviar = new DialogoEnviarPuntuaciones(a, 300);
		enviar.show();
		pulsar(enviar, R.id.botonSiDialogoEnviar);
		assertEquals(imposible, ShadowToast.getTextOfLatestToast());
		// Clearing the toast record means the next assertion can only pass on the online dialog's
		// own toast.
		ShadowToast.reset();
		DialogoPuntuacionesOnline online = new DialogoPuntuacionesOnline(a);
		assertEquals(imposible, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TableLayout) online.findViewById(R.id.Tabla1OnLine)).getChildCount());
		assertEquals(0, ((TableLayout) online.findViewById(R.id.Tabla2OnLine)).getChildCount());
	}

	@Test
	public void cancelarNoEnviaNada() throws Exception {
		arrancarServidor();
		Activity a = Robolectric.buildActivity(AirActivity.class).setup().get();
		DialogoEnviarPuntuaciones enviar = new DialogoEnviarPuntuaciones(a, 300);
		enviar.show();
		pulsar(enviar, R.id.botonNoDialogoEnviar);
		assertTrue(!enviar.isShowing());
		// An empty body shows that the cancel button posted nothing to the server.
		assertEquals("", enviadas());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
