/*
 * Tests the main menu activity under Robolectric: its layout and banner, the wake lock across the
 * life cycle, where each of the three buttons leads, how often the interstitial shows, and the
 * rating prompt from AppRater. Each test starts from fresh preferences, so AppRater's launch count
 * begins at zero. Dialogs are counted through ShadowDialog, whose list grows over the whole test.
 */
package net.jalsavik.airtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import net.jalsavik.airtraffic.dialogo.Dialogo;
import net.jalsavik.airtraffic.dialogo.DialogoPuntuaciones;
import net.jalsavik.airtraffic.puntuaciones.GestorPuntuaciones;

@RunWith(RobolectricTestRunner.class)
public class AirActivityTest {

	/**
	 * setup runs the activity through create, start and resume. Idling the main looper then runs
	 * work posted to it, such as the banner's load, before any assertion.
	 */
	private AirActivity menu() {
		AirActivity a = Robolectric.buildActivity(AirActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void elMenuMuestraTresBotonesYElBannerArriba() {
		AirActivity a = menu();
		int ancho = a.getWindow().getDecorView().getWidth();
		for (int id : new int[] { R.id.botonPartidaMain, R.id.botonPuntuacionesMain, R.id.botonMasJuegosMain }) {
			View b = a.findViewById(id);
			assertTrue(b.isShown());
			// Each button is 30% of the window width, truncated: a 480 px window gives 144 px.
			assertEquals((int) (ancho * 0.3), b.getWidth());
		}
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		RelativeLayout ad = a.findViewById(R.id.mainAdView);
		assertEquals(1, ad.getChildCount());
		// The banner sits at the very top: the layout's top plus the child's offset inside it is
		// 0.
		assertEquals(0, ad.getTop() + ad.getChildAt(0).getTop());
		// The stub's height only becomes nonzero once its size has been set and it has been
		// measured.
		assertTrue(ad.getChildAt(0).getHeight() > 0);
	}

	@Test
	public void jugarAbreElTableroYElMenuOcultoSueltaLaPantalla() {
		ActivityController<AirActivity> c = Robolectric.buildActivity(AirActivity.class).setup();
		AirActivity a = c.get();
		a.findViewById(R.id.botonPartidaMain).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TableroActivity.class.getName(), i.getComponent().getClassName());
		c.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void puntuacionesMuestraLasCincoLocalesYNoLasBorra() {
		AirActivity a = menu();
		GestorPuntuaciones gp = new GestorPuntuaciones(a);
		// Six scores go into five slots, so 100 drops out and the dialog lists the rest from
		// highest to lowest.
		for (int p : new int[] { 100, 600, 300, 200, 500, 400 })
			gp.setPuntuacion(p);
		a.findViewById(R.id.botonPuntuacionesMain).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogoPuntuaciones && d.isShowing());
		String texto = ((TextView) d.findViewById(R.id.puntuacionTexto1)).getText().toString();
		assertEquals("1 Points: 600\n2 Points: 500\n3 Points: 400\n4 Points: 300\n5 Points: 200\n", texto);
		d.findViewById(R.id.puntuacionNoBoton).performClick();
		assertFalse(d.isShowing());
		assertEquals(0, gp.getPuntuacion()[0]);
	}

	@Test
	public void masJuegosBuscaAlDesarrolladorEnElMercado() {
		AirActivity a = menu();
		a.findViewById(R.id.botonMasJuegosMain).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://search?q=pub:ExampleStudio", i.getDataString());
	}

	@Test
	public void elIntersticialSaleCadaTercerFoco() {
		ActivityController<AirActivity> c = Robolectric.buildActivity(AirActivity.class).setup();
		int[] esperados = { 0, 0, 1, 1, 1, 2 };
		for (int esperado : esperados) {
			c.windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(esperado, ShadowDialog.getShownDialogs().size());
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Each call builds a new activity and so counts as one launch. The return value is the total
	 * number of dialogs shown so far in the test, not only this launch's.
	 */
	private int lanzar() {
		menu();
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void laValoracionSaleEnElQuintoArranqueYSiAbreElMercado() {
		// Launches one to four show nothing, and the fifth shows the rating Dialogo.
		for (int i = 1; i <= 4; i++)
			assertEquals(0, lanzar());
		assertEquals(1, lanzar());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof Dialogo && d.isShowing());
		d.findViewById(R.id.botonSiDialogo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// AppRater starts the intent on the context it was given, so the intent is looked up on
		// the application.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=net.jalsavik.airtraffic", i.getDataString());
		// After Yes the answer is stored, so the sixth launch adds no dialog and the total stays
		// 1.
		assertEquals(1, lanzar());
	}

	@Test
	public void sinRespuestaPreguntaOtraVezYConNoYaNo() {
		for (int i = 1; i <= 4; i++)
			lanzar();
		assertEquals(1, lanzar());
		// A dismiss with no button pressed leaves accion at 0, so the sixth launch asks again and
		// the total reaches 2.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lanzar());
		ShadowDialog.getLatestDialog().findViewById(R.id.botonNoDialogo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No also marks the prompt answered, so the seventh launch adds no dialog and no store
		// page opens.
		assertEquals(2, lanzar());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
