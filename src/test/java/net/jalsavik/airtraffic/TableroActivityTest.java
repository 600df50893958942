/*
 * Tests the game screen through Partida, which gives each test control of the board thread's
 * frames, the main looper's clock and touches. @Before builds a new board for every test. @After
 * destroys the surface, so the thread, which waits in lockCanvas between frames, ends with the
 * test. The tests cover the layout, the pause and sound buttons, how often aircraft arrive,
 * landing, routing while paused, and the end of a game.
 */
package net.jalsavik.airtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.jalsavik.airtraffic.dialogo.Dialogo;
import net.jalsavik.airtraffic.eventos.OnJuegoListener;
import net.jalsavik.airtraffic.juego.Avion;
import net.jalsavik.airtraffic.puntuaciones.GestorPuntuaciones;

@RunWith(RobolectricTestRunner.class)
public class TableroActivityTest {
	private Partida p;

	@Before
	public void empezar() {
		p = new Partida();
	}

	@After
	public void terminar() {
		p.cerrar();
	}

	/**
	 * Returns the resource the button's background was created from, which tells which icon it
	 * shows.
	 */
	private int fondo(TextView boton) {
		return shadowOf(boton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void laPantallaYSusBotonesDePausaYSonido() {
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(p.actividad.getString(R.string.mensaje), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.CENTER, toast.getGravity());
		int anchura = p.actividad.getWindow().getDecorView().getWidth();
		// The board takes the whole window height except 50 px, which the banner below it uses.
		assertEquals(p.actividad.getWindow().getDecorView().getHeight() - 50, p.alto);
		assertEquals(0, p.marcador.getTop());
		// The score is centred horizontally, with up to 1 px allowed for rounding.
		assertEquals(anchura / 2, p.marcador.getLeft() + p.marcador.getWidth() / 2, 1);
		assertNotEquals(Typeface.DEFAULT, p.marcador.getTypeface());
		assertEquals((int) (anchura * 0.06), p.pausa.getWidth());
		assertEquals((int) (anchura * 0.07), p.sonido.getLeft());
		RelativeLayout ad = p.actividad.findViewById(R.id.tableroAdView);
		assertEquals(p.actividad.getWindow().getDecorView().getHeight(), ad.getBottom());
		assertEquals(ad.getHeight(), ad.getChildAt(0).getBottom());

		MediaPlayer musica = ReflectionHelpers.getField(p.actividad, "sound");
		assertEquals(R.drawable.play, fondo(p.pausa));
		assertFalse(musica.isPlaying());
		// Pause toggles between running and paused, with icon and music following. Sound toggles
		// mute, and unmuting while the game runs starts the music again.
		p.pausa.performClick();
		assertEquals(R.drawable.pause, fondo(p.pausa));
		assertTrue(musica.isPlaying());
		p.sonido.performClick();
		assertEquals(R.drawable.silencio, fondo(p.sonido));
		assertFalse(musica.isPlaying());
		p.sonido.performClick();
		assertEquals(R.drawable.sonido, fondo(p.sonido));
		assertTrue(musica.isPlaying());
		p.pausa.performClick();
		assertFalse(musica.isPlaying());
		// The game runs again here, so losing focus has to pause it: the icon goes back to play
		// and the music stops.
		p.pausa.performClick();
		p.controlador.windowFocusChanged(false);
		assertEquals(R.drawable.play, fondo(p.pausa));
		assertFalse(musica.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		p.controlador.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		p.controlador.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void cadaSeisSegundosYMedioEntraUnAvionPorFueraHaciaElCentro() {
		// The first aircraft appears at 6.5 s, not at 6 s. It starts outside the board and closes
		// in on the centre frame by frame.
		p.pausa.performClick();
		p.reloj(6000);
		p.frames(1);
		assertEquals(0, p.aviones().size());
		p.reloj(500);
		p.frames(1);
		Avion a = p.aviones().get(0);
		assertFalse(a.getX() >= 0 && a.getX() <= p.ancho && a.getY() >= 0 && a.getY() <= p.alto);
		double antes = Math.hypot(a.getX() - p.ancho / 2, a.getY() - p.alto / 2);
		p.frames(10);
		assertTrue(Math.hypot(a.getX() - p.ancho / 2, a.getY() - p.alto / 2) < antes);
		// Cada 50 s el intervalo baja 0,5 s, hasta 3 s. Los aviones se retiran para que no choquen.
		int[] intervalos = { 6000, 5500, 5000, 4500, 4000, 3500, 3000, 3000 };
		// Each pass jumps 50 s and clears whatever arrived in that time. It then checks that
		// nothing arrives 1 ms before the expected interval and that exactly one aircraft arrives
		// on it. The interval drops from 6000 to 3000 and then stays at 3000.
		for (int intervalo : intervalos) {
			p.reloj(50000);
			p.frames(1);
			p.aviones().clear();
			p.reloj(intervalo - 1);
			p.frames(1);
			assertEquals(0, p.aviones().size());
			p.reloj(1);
			p.frames(1);
			assertEquals(1, p.aviones().size());
		}
	}

	@Test
	public void unaRutaHastaLaPistaAterrizaYSuma100() {
		// Un toque toma el cerrojo del holder; la pasada que retira el avión lo tiene tomado.
		final OnJuegoListener juego = ReflectionHelpers.getField(p.tablero, "listener");
		final boolean[] cerrado = { true };
		// The wrapper forwards each event to the board's own listener. It also notes whether every
		// landing callback runs while the thread holds the holder's monitor: one callback outside
		// it turns the flag false.
		p.tablero.setOnJuegoListener(new OnJuegoListener() {
			public void choque() {
				juego.choque();
			}

			public void aterrizado() {
				cerrado[0] &= Thread.holdsLock(p.tablero.getHolder());
				juego.aterrizado();
			}
		});
		p.pausa.performClick();
		p.aterrizar();
		assertEquals(0, p.aviones().size());
		assertEquals("100", p.marcador.getText().toString());
		assertTrue(cerrado[0]);
		// Una ruta que llena todos sus puntos y se suelta enseguida también aterriza.
		Avion a = p.nuevoAvion();
		// Helicopters land on helipads, not on the runway point, so the test discards them until
		// an aircraft arrives.
		while (Partida.helicoptero(a)) {
			p.aviones().clear();
			a = p.nuevoAvion();
		}
		p.tocar(MotionEvent.ACTION_DOWN, a.getX(), a.getY());
		for (int i = 0; i < 600; i++)
			p.tocar(MotionEvent.ACTION_MOVE, p.ancho * 0.3f + i % 2 * 3, p.alto * 0.2f);
		// An event time of 0 and no clock step release the touch straight after the last move.
		p.tablero.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.ancho * 0.3f, p.alto * 0.2f, 0));
		for (int i = 0; i < 100 && p.aviones().contains(a); i++)
			p.frames(100);
		assertEquals("200", p.marcador.getText().toString());
	}

	@Test
	public void enPausaNoSeTrazaRutaYFueraDeLasPistasNoAterriza() {
		p.pausa.performClick();
		Avion a = p.nuevoAvion();
		p.pausa.performClick();
		p.ruta(a, p.ancho * 0.3f, p.alto * 0.2f);
		// While paused the route keeps no points, so ultimo stays 0.
		assertEquals(0, (int) ReflectionHelpers.getField(a, "ultimo"));
		p.pausa.performClick();
		// The middle of the left edge, off every runway, so the aircraft keeps flying for all 3000
		// frames and scores nothing.
		p.ruta(a, p.ancho * 0.05f, p.alto * 0.5f);
		p.frames(3000);
		assertEquals(1, p.aviones().size());
		assertEquals("0", p.marcador.getText().toString());
	}

	@Test
	public void unChoqueAcabaLaPartidaYAceptarGuardaLosPuntos() {
		p.pausa.performClick();
		p.aterrizar();
		p.chocar();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof Dialogo && d.isShowing());
		assertEquals(" " + p.actividad.getString(R.string.puntos) + " 100 ",
				((TextView) d.findViewById(R.id.textoDialogo)).getText().toString());
		assertEquals(p.actividad.getString(R.string.enviar),
				((TextView) d.findViewById(R.id.botonNoDialogo)).getText().toString());
		d.findViewById(R.id.botonSiDialogo).performClick();
		// Zero frames releases nothing on the board thread. It only idles the main looper, so the
		// save and finish that the button posted have run before the checks.
		p.frames(0);
		assertEquals(100, new GestorPuntuaciones(p.actividad).getPuntuacion()[0]);
		assertTrue(p.actividad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p.actividad).getResultCode());
	}
}
