/*
 * Hosts the game board on a SurfaceView. When the surface is created it sizes the drawing area and
 * starts a TableroThread, which calls actualizar (spawn, move, collide, raise difficulty) while
 * running and render on every pass. A touch selects an aircraft near the press, replaces its route
 * with the dragged points and, on release, lets the aircraft check whether its route ends on a
 * landing area. The surface holder is the lock shared by actualizar, onTouchEvent and the drawing
 * step, so only one of them walks the aircraft list at a time.
 */
package net.jalsavik.airtraffic.dibujo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

import net.jalsavik.airtraffic.R;
import net.jalsavik.airtraffic.eventos.OnJuegoListener;
import net.jalsavik.airtraffic.juego.Avion;
import net.jalsavik.airtraffic.juego.Coordenada;

public class TableroView extends SurfaceView implements SurfaceHolder.Callback{

	/**
	 * Assigned and started in surfaceCreated, stopped and joined in surfaceDestroyed, and null
	 * before the first surface exists.
	 */
	private TableroThread tableroThread;
	
	/**
	 * Rectangle covering the whole view; the background bitmap is stretched into it on every
	 * frame.
	 */
	private Rect areaDibujo;
	
	private int ancho, alto;
	private Bitmap fondo;
	
	/**
	 * Time of the last accepted touch, compared against frecuenciaToque to throttle move events.
	 */
	private long tToque;
	public boolean pausado = false;
	private final int frecuenciaToque = 50;
	
	private Context ct;
	
	private ArrayList<Avion> aviones = new ArrayList<Avion>();
	private int frecuenciaAvion = 6500; // T de creación de aviones, ms
	/**
	 * Time of the last spawn; a new aircraft appears once frecuenciaAvion ms have passed since
	 * then.
	 */
	private long tAvion;
	
	/**
	 * Aircraft currently being routed by the finger, or null when none is selected.
	 */
	private Avion avion = null;
	
	private OnJuegoListener listener;
	
	/**
	 * Every 50000 ms the spawn interval drops by 500 ms until it reaches 3000. Starting from 6500
	 * that takes seven steps, about 350 s of updates.
	 */
	private final int frecuenciaDificultad = 50000;
	private long tDificultad;
	
	public TableroView(Context context) {
		super(context);
		fondo = BitmapFactory.decodeResource(getResources(), R.drawable.tablero);
		setFocusable(true);
		getHolder().addCallback(this);
		this.ct = context;
		// All three timers start at construction, so the first spawn is already due 6500 ms after
		// the view is built.
		tToque = SystemClock.elapsedRealtime();
		tAvion = SystemClock.elapsedRealtime();
		tDificultad = SystemClock.elapsedRealtime();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Size is read here because the view has been laid out once its surface exists. The thread
		// starts with ejecutando false, so only rendering runs until ejecutar(true) is called.
		ancho = this.getWidth();
		alto= this.getHeight();
		areaDibujo = new Rect(0, 0, ancho , alto);
		tableroThread = new TableroThread(this, false);
		tableroThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing vivo ends the run loop after its current pass. join then blocks until it
		// returns, retrying if interrupted, so no frame is drawn after the surface is gone.
		tableroThread.setVivo(false);
		
		while(retry){
			try {
				tableroThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void render(){
		Canvas canvas = null;
		SurfaceHolder surfaceHolder = getHolder();
		try{
			// lockCanvas can return null when the surface is not ready. Drawing is then skipped,
			// and the finally block posts only a canvas that was actually locked.
			canvas = surfaceHolder.lockCanvas();
			synchronized(surfaceHolder){
				if(canvas != null){
					//Limpiar el fondo
					canvas.drawBitmap(fondo, null, areaDibujo, null);
					
					//Dibujar aviones
					for (Iterator<Avion> itrA = aviones.iterator(); itrA.hasNext();) {
						try{
							Avion a = itrA.next();
							if(a != null) a.pintarTrayectoria(canvas);
						}catch(Exception e){}
				    }
					// A second pass over the list, so every aircraft is drawn above every route
					// line.
					for (Iterator<Avion> itrC = aviones.iterator(); itrC.hasNext();) {
						try{
							Avion a = itrC.next();
							if(a != null) a.pintar(canvas);
						}catch(Exception e){}
				    }
				}
			}
		}finally{
			if(canvas != null){
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while paused, and moves within 50 ms of the last accepted touch,
		// which throttles how many route points are added.
		if((!pausado)&&(event.getAction() != MotionEvent.ACTION_MOVE || SystemClock.elapsedRealtime() - tToque >= frecuenciaToque)){
			// Every accepted touch resets the throttle clock, including down and up events.
			tToque = SystemClock.elapsedRealtime();
			
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			
			SurfaceHolder h = getHolder();
			
			synchronized(h){
				// ACTION_DOWN first releases any aircraft still selected, so it can check for a
				// landing. It then picks the first aircraft whose hit box contains the point and
				// clears that aircraft's route.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					//Un avion ya activo
					if(avion != null){
						avion.comprobarAt();
						avion = null;
					}
					for (Iterator<Avion> itrC = aviones.iterator(); itrC.hasNext();) {
						try{
							Avion a = itrC.next();
							if(a != null){
								if(a.comprobar(x, y)){
									avion = a;
									break;
								}
							}
						}catch(Exception e){
							//Debido a choques puede llegar a un avion eliminado y fallaría
						}
					}
					if(avion != null) avion.borraTrayectoria();
					break;
				case MotionEvent.ACTION_MOVE:
					// Each throttled move appends one waypoint; nuevaTrayectoria ignores points
					// once the route buffer is nearly full.
					if(avion != null) avion.nuevaTrayectoria(new Coordenada(x, y));
					break;
				// Up, cancel and any other action release the selection after comprobarAt checks
				// whether the route ends in a landing zone.
				default:
					if(avion != null){
						avion.comprobarAt();
						avion = null;
					}
					break;
				}
			}
		}
		// The event is always consumed, even while paused, so the view keeps receiving the rest of
		// the gesture.
		return true;
	}
	
	/**
	 * Precondition: surfaceCreated must already have run, since tableroThread is only assigned
	 * there.
	 */
	public void ejecutar(boolean ejecutar){
		this.tableroThread.setEjecutando(ejecutar);
	}
	
	/**
	 * Aircraft spawned in this pass are moved and collision-tested in the same pass. Holding the
	 * holder lock keeps onTouchEvent from walking the list while aircraft are added or removed.
	 */
	public void actualizar(){
		synchronized(getHolder()){
			crearAviones();
			moverAviones();
			comprobarChoque();
			comprobarFrecuencia();
		}
	}

	private void comprobarFrecuencia() {
		if(SystemClock.elapsedRealtime() - tDificultad >= frecuenciaDificultad && frecuenciaAvion > 3000) {
			frecuenciaAvion-=500;
			tDificultad = SystemClock.elapsedRealtime();
		}		
	}

	private void crearAviones() {
		// The wall and the 0–99 percent offset along it are drawn on every pass, but they are used
		// only when the spawn interval has elapsed.
		int pared = (int) Math.floor(Math.random()*4);
		int valor = (int) Math.floor(Math.random()*100);
		if(SystemClock.elapsedRealtime() - tAvion >= frecuenciaAvion){
			// Spawn points lie 20% of the screen size outside the chosen wall. For example, on a
			// 1000x600 board, wall 0 with valor 50 gives (1200, 300).
			if(pared == 0){
				//Pared derecha
				aviones.add(new Avion(ct, new Coordenada((int)(ancho+ancho*0.2),alto*valor/100), this.ancho, this.alto));
			}else if(pared == 1){
				//Pared izquierda
				aviones.add(new Avion(ct, new Coordenada((int)(0-ancho*0.2),alto*valor/100), this.ancho, this.alto));
			}else if(pared == 2){
				//Pared inferior
				aviones.add(new Avion(ct, new Coordenada(ancho*valor/100,(int)(alto+alto*0.2)), this.ancho, this.alto));
			}else if(pared == 3){
				//Pared superior
				aviones.add(new Avion(ct, new Coordenada(ancho*valor/100,(int)(0-alto*0.2)), this.ancho, this.alto));
			}
			// The next interval is measured from this spawn.
			tAvion = SystemClock.elapsedRealtime();
		}
	}

	private void moverAviones() {
		for (Iterator<Avion> itrC = aviones.iterator(); itrC.hasNext();) {
			try{
				Avion a = itrC.next();
				if(a != null){
					// mover returns true once the aircraft has used up its last landing waypoint.
					// It is removed through the iterator so the walk stays valid, and then the
					// listener is told.
					if(a.mover()){
						itrC.remove();
						listener.aterrizado();
					}
				}
			}catch(Exception e){}
	    }
	}
	
	private void comprobarChoque(){
		for (Iterator<Avion> itrC = aviones.iterator(); itrC.hasNext();) {
			try{
				Avion a = itrC.next();
				if(a != null){
					// Each aircraft scans the whole list itself, so each pair is tested from both
					// sides. choque fires on every pass in which an aircraft's explosion animation
					// has run past its last frame.
					a.comprobarChoque(aviones);
					if(a.estaExplotado())listener.choque();
				}
			}catch(Exception e){}
	    }
	}

	/**
	 * Set this before updates start, since moverAviones and comprobarChoque call the listener
	 * directly.
	 */
	public void setOnJuegoListener(OnJuegoListener listener){
		this.listener = listener;
	}

	/**
	 * Only blocks touch handling; the update thread keeps running unless ejecutar(false) is also
	 * called.
	 */
	public void setPausado(boolean p){
		this.pausado = p;
	}
	
}
