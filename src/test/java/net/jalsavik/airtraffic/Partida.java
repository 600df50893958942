package net.jalsavik.airtraffic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import net.jalsavik.airtraffic.dibujo.TableroView;
import net.jalsavik.airtraffic.juego.Avion;

/**
 * The host's part for a board under Robolectric: the board's surface, whose lockCanvas waits for
 * the next frame as a display's does, so that the board's thread makes one pass a frame; the clock;
 * and the player's touches.
 */
class Partida extends ShadowSurfaceView.FakeSurfaceHolder {
	final ActivityController<TableroActivity> controlador;
	final TableroActivity actividad;
	final TableroView tablero;
	final TextView marcador;
	final Button pausa, sonido;
	final int ancho, alto;
	private final Semaphore siguiente = new Semaphore(0), esperando = new Semaphore(0);
	private volatile boolean libre;

	Partida() {
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controlador = Robolectric.buildActivity(TableroActivity.class).setup();
		actividad = controlador.get();
		ViewGroup capa = actividad.findViewById(R.id.tableroDibujoLayout);
		tablero = (TableroView) capa.getChildAt(0);
		marcador = (TextView) capa.getChildAt(1);
		pausa = (Button) capa.getChildAt(2);
		sonido = (Button) capa.getChildAt(3);
		ancho = tablero.getWidth();
		alto = tablero.getHeight();
		ShadowSurfaceView sombra = Shadow.extract(tablero);
		for (SurfaceHolder.Callback c : sombra.getFakeSurfaceHolder().getCallbacks())
			addCallback(c);
		ReflectionHelpers.setField(sombra, "fakeSurfaceHolder", this);
		for (SurfaceHolder.Callback c : getCallbacks())
			c.surfaceCreated(this);
		esperando.acquireUninterruptibly();
	}

	@Override
	public Canvas lockCanvas() {
		if (!libre) {
			esperando.release();
			siguiente.acquireUninterruptibly();
		}
		return new Canvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas c) {
	}

	/** Lets the board's thread make n passes, then runs what they posted to the UI thread. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			siguiente.release();
			esperando.acquireUninterruptibly();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void reloj(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tocar(int accion, float x, float y) {
		reloj(50);
		tablero.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), accion, x, y, 0));
	}

	/** Presses on the aircraft and drags through the given points. */
	void ruta(Avion a, float... puntos) {
		tocar(MotionEvent.ACTION_DOWN, a.getX(), a.getY());
		for (int i = 0; i < puntos.length; i += 2)
			tocar(MotionEvent.ACTION_MOVE, puntos[i], puntos[i + 1]);
		tocar(MotionEvent.ACTION_UP, puntos[puntos.length - 2], puntos[puntos.length - 1]);
	}

	List<Avion> aviones() {
		return ReflectionHelpers.getField(tablero, "aviones");
	}

	static boolean helicoptero(Avion a) {
		return (int) ReflectionHelpers.getField(a, "tipo") == 2;
	}

	/** Waits 6.5 s for the next aircraft and lets it fly onto the board. */
	Avion nuevoAvion() {
		int n = aviones().size();
		reloj(6500);
		frames(1);
		Avion a = aviones().get(n);
		for (int i = 0; i < 3000 && !(a.getX() > 30 && a.getX() < ancho - 30 && a.getY() > 30 && a.getY() < alto - 30); i++)
			frames(1);
		return a;
	}

	/** Routes a new aircraft to the first runway, or to the first helipad, and lets it land. */
	void aterrizar() {
		Avion a = nuevoAvion();
		if (helicoptero(a))
			ruta(a, ancho * 0.546f, alto * 0.328f);
		else
			ruta(a, ancho * 0.3f, alto * 0.2f);
		for (int i = 0; i < 5000 && aviones().contains(a); i++)
			frames(1);
	}

	/**
	 * Routes two new aircraft each to where the other is, then to a corner off every runway, so they
	 * meet head on, and runs the clock until the result dialog shows.
	 */
	void chocar() {
		Avion a = nuevoAvion(), b = nuevoAvion();
		float ax = a.getX(), ay = a.getY(), esquinaX = ancho * 0.05f, esquinaY = alto * 0.05f;
		ruta(a, b.getX(), b.getY(), esquinaX, esquinaY);
		ruta(b, ax, ay, esquinaX, esquinaY);
		for (int i = 0; i < 3000 && ShadowDialog.getShownDialogs().isEmpty(); i++) {
			reloj(20);
			frames(1);
		}
	}

	/** The host destroys the surface, which stops the board's thread. */
	void cerrar() {
		libre = true;
		siguiente.release();
		for (SurfaceHolder.Callback c : getCallbacks())
			c.surfaceDestroyed(this);
	}
}
