/*
 * Models one aircraft or helicopter on the board: its sprite, position, velocity, route, and
 * landing and explosion state. The view appends touch points with nuevaTrayectoria. comprobarAt
 * then checks the route's end against fixed landing zones, given as fractions of the screen, and
 * on a match appends runway waypoints. Each mover call steps toward the current waypoint,
 * re-aiming when the point is reached or when the aircraft starts moving away from it. It also
 * bounces off screen edges, animates rotor or explosion frames, and reports through its return
 * value when the landing route is finished. Sprites are decoded and scaled once into static fields
 * shared by all instances.
 */
package net.jalsavik.airtraffic.juego;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

import net.jalsavik.airtraffic.R;

public class Avion {

	/**
	 * Static sprite cache filled by the first constructor call. Later instances reuse it even if
	 * they are built with another screen height.
	 */
	private static Bitmap bitmapAvion, bitmapAvionAterrizando, bitmapAvionEnPista, bitmapHeli, bitmapHeliAspa, bitmapHeliAterrizado, bitmapExp1, bitmapExp2, bitmapExp3, bitmapExp4;
	/**
	 * Sprite currently drawn; it is swapped by type, rotor animation, landing stage and explosion
	 * frame.
	 */
	private Bitmap bitmap;
	private Matrix mtr = new Matrix();
	private Paint p;
	/**
	 * 2 selects the helicopter sprites and pads (pista 4 and 5); 1 selects the other sprites and
	 * runways (pista 1 to 3).
	 */
	private int tipo;
	private float velocidadMax;
	private int estadoAspa;
	
	/**
	 * Route buffer capacity. x and y hold waypoints in order, with -1 marking empty slots; actual
	 * indexes the point being flown to, and ultimo the next free slot.
	 */
	private final int tamPosiciones = 600;
	private int[] x = new int[tamPosiciones];
	private int[] y = new int[tamPosiciones];
	private int actual = 0, ultimo = 0;
	
	private boolean aterriza = false;
	private int pista = 0;
	
	/**
	 * Set on final approach. From then on the aircraft cannot be selected, and collision tests
	 * ignore it.
	 */
	private boolean aterrizado = false;
	
	private int frecuenciaAspa = 600;
	private long tAspa;
	
	private final int nexplosion = 4;
	private final int frecuenciaExplosion = 500;
	
	/**
	 * Distance to the current waypoint at the previous check, which alejarse uses to notice the
	 * aircraft moving away from it.
	 */
	private float distancia = 0;
	private boolean alejarse = false;
	
	//Sistema de coordenadas del canvas
	private float velY, velX, grados;
	private Coordenada posicion;
	private int anchoPantalla, altoPantalla;
	
	/**
	 * Sprite sizes are 12% and 10% of screen height; tamHeli is also the collision distance.
	 */
	private int tamAvion, tamHeli;
	
	private boolean explotado;
	/**
	 * Explosion frame counter: 0 before the first frame and 1–4 for the frames. It keeps growing
	 * after that, so estaExplotado becomes true once it passes 4.
	 */
	private int estadoEx;
	private long tExplosion;
	
	public Avion(Context ct, Coordenada origen, int ancho, int alto){
		tamAvion = (int)(alto*0.12);
		tamHeli = (int)(alto*0.1);
		this.posicion = origen;
		this.anchoPantalla = ancho;
		this.altoPantalla = alto;
		if(bitmapAvion == null) bitmapAvion = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.avion), tamAvion, tamAvion);
		if(bitmapAvionAterrizando == null) bitmapAvionAterrizando = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.avion), (int)(tamAvion*0.9), (int)(tamAvion*0.85));
		if(bitmapAvionEnPista == null) bitmapAvionEnPista = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.avion), (int)(tamAvion*0.8), (int)(tamAvion*0.85));
		if(bitmapHeli == null) bitmapHeli = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.hel2), tamHeli, tamHeli);
		if(bitmapHeliAspa == null) bitmapHeliAspa = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.hel3), tamHeli, tamHeli);
		if(bitmapHeliAterrizado == null) bitmapHeliAterrizado = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.hel2), (int)(tamHeli*0.85), (int)(tamHeli*0.85));
		if(bitmapExp1 == null) bitmapExp1 = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.explosion1), (int)(alto*0.15), (int)(alto*0.15));
		if(bitmapExp2 == null) bitmapExp2 = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.explosion2), (int)(alto*0.15), (int)(alto*0.15));
		if(bitmapExp3 == null) bitmapExp3 = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.explosion3), (int)(alto*0.15), (int)(alto*0.15));
		if(bitmapExp4 == null) bitmapExp4 = redimensionarBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.explosion4), (int)(alto*0.15), (int)(alto*0.15));
		this.velY = 0;
		this.velX = 0;
		this.p = new Paint();
		p.setColor(Color.RED);
		p.setStrokeWidth(3);
		// The route starts empty (all -1), so comprobarSiguientePunto and pintarTrayectoria see no
		// waypoint.
		for (int i = 0; i < tamPosiciones; i++) {
			x[i] = -1;
			y[i] = -1;
		}
		this.explotado = false;
		this.estadoEx = 0;
		// The type must be chosen before iniciarVelocidad, which needs velocidadMax.
		crearTipo();
		iniciarVelocidad();
		tAspa = SystemClock.elapsedRealtime();
	}

	private void crearTipo() {
		// One draw in four (t == 1) gives a helicopter; the rest are aircraft.
		int t = (int) Math.floor(Math.random()*4);
		if(t == 1){
			tipo = 2;
			velocidadMax = (float) (altoPantalla*0.0015); //Velocidad que irá en función de la resolución de pantalla para que los helicopteros vengan un poco más lentos
			this.bitmap = bitmapHeli;
			estadoAspa = 1;
		}else{
			tipo = 1;
			// On a 600-pixel-high screen this is 1.2 pixels per update, against 0.9 for a
			// helicopter.
			velocidadMax = (float) (altoPantalla*0.002);
			this.bitmap = bitmapAvion;
		}
	}

	/**
	 * Aims at the screen centre. Dividing by the sum of the absolute offsets makes |velX| + |velY|
	 * equal velocidadMax. For example, going from (1200, 300) to a centre of (500, 300) gives pX =
	 * -1 and pY = 0, so velX = -velocidadMax.
	 */
	private void iniciarVelocidad() {
		float cX = anchoPantalla/2;
		float cY = altoPantalla/2;
		float pX = (cX-posicion.getX())/(Math.abs(cX - posicion.getX())+Math.abs(cY - posicion.getY()));
		float pY = (cY - posicion.getY())/(Math.abs(cX - posicion.getX())+Math.abs(cY - posicion.getY()));
		velX = velocidadMax*pX;
		velY = velocidadMax*pY;
	}

	public boolean comprobar(int x, int y) {
		// The hit box is a square with half-side tamAvion/1.5 around the position, used for
		// helicopters too; on a 600-high screen that is 48 pixels. Landed aircraft never match.
		return (x <= posicion.getX()+tamAvion/1.5 && x >= posicion.getX()-tamAvion/1.5 && y <= posicion.getY()+tamAvion/1.5 && y >= posicion.getY()-(int)(tamAvion/1.5) && !aterrizado);
	}

	/**
	 * Looks only at the route's last point. If it lies inside a runway rectangle (type 1) or
	 * within a radius of a pad (type 2), the route is marked as landing, turned green, and given
	 * touchdown waypoints; with no match the route stays red and unchanged.
	 */
	public void comprobarAt() {
		if(ultimo > 0){
			if(tipo == 1){
				if(this.x[ultimo-1] >= anchoPantalla*0.169 && this.x[ultimo-1] <= anchoPantalla*0.406 && this.y[ultimo-1] >= altoPantalla*0.152 && this.y[ultimo-1] <= altoPantalla*0.275){
					aterriza = true;
					pista = 1;
					p.setColor(Color.GREEN);
					// Runway 1 gets two points: one 5% of the width past the drop point on the
					// runway's centre line, then the runway's far end. The nuevaTrayectoria limit
					// guarantees room for both.
					x[ultimo] = this.x[ultimo-1]+(int)(anchoPantalla*0.05);
					y[ultimo] = (int)(altoPantalla*0.217);
					x[ultimo+1] = (int) (anchoPantalla*0.677);
					y[ultimo+1] = (int)(altoPantalla*0.217);
					ultimo+=2;
				}else if((this.x[ultimo-1] >= anchoPantalla*0.569 && this.x[ultimo-1] <= anchoPantalla*0.646 && this.y[ultimo-1] >= altoPantalla*0.517 && this.y[ultimo-1] <= altoPantalla*0.594) || (this.x[ultimo-1] >= anchoPantalla*0.619 && this.x[ultimo-1] <= anchoPantalla*0.698 && this.y[ultimo-1] >= altoPantalla*0.56 && this.y[ultimo-1] <= altoPantalla*0.656)){
					aterriza = true;
					pista = 2;
					p.setColor(Color.GREEN);
					x[ultimo] = (int)(anchoPantalla*0.725);
					y[ultimo] = (int)(altoPantalla*0.693);
					x[ultimo+1] = (int)(anchoPantalla*0.824);
					y[ultimo+1] = (int)(altoPantalla*0.823);
					ultimo+=2;
				}else if(this.x[ultimo-1] >= anchoPantalla*0.255 && this.x[ultimo-1] <= anchoPantalla*0.476 && this.y[ultimo-1] >= altoPantalla*0.706 && this.y[ultimo-1] <= altoPantalla*0.817){
					aterriza = true;
					pista = 3;
					p.setColor(Color.GREEN);
					x[ultimo] = this.x[ultimo-1]+(int)(anchoPantalla*0.05);
					y[ultimo] = (int) (altoPantalla*0.761);
					x[ultimo+1] = (int) (anchoPantalla*0.867);
					y[ultimo+1] = (int)(altoPantalla*0.761);
					ultimo+=2;
				}
			}else if(tipo == 2){
				// Pads are circles with radius 3.1% of the width for pad 4 and 5% for pad 5, about
				// 31 and 50 pixels on a 1000-wide screen. One waypoint is appended at the pad
				// centre.
				if(dist(this.x[ultimo-1], this.y[ultimo-1], (float)(anchoPantalla*0.546), (float)(altoPantalla*0.328)) <= anchoPantalla*0.031){
					aterriza = true;
					pista = 4;
					p.setColor(Color.GREEN);
					x[ultimo] = (int) (anchoPantalla*0.546);
					y[ultimo] = (int)(altoPantalla*0.328);
					ultimo++;
				}else if(dist(this.x[ultimo-1], this.y[ultimo-1], (float)(anchoPantalla*0.681), (float)(altoPantalla*0.879)) <= anchoPantalla*0.05){
					aterriza = true;
					pista = 5;
					p.setColor(Color.GREEN);
					x[ultimo] = (int) (anchoPantalla*0.681);
					y[ultimo] = (int)(altoPantalla*0.879);
					ultimo++;
				}
			}
		}
	}
	
	private float dist(float x1, float y1, float x2, float y2){
		return (float) Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
	}

	/**
	 * Returns to an unrouted state, including the landing flag and colour, so a new drag fills the
	 * route from index 0.
	 */
	public void borraTrayectoria() {
		aterriza = false;
		alejarse = false;
		this.actual = 0;
		this.ultimo = 0;
		this.pista = 0;
		this.p.setColor(Color.RED);
		for (int i = 0; i < tamPosiciones; i++) {
			x[i] = -1;
			y[i] = -1;
		}
	}

	public void nuevaTrayectoria(Coordenada c) {
		// Stops three slots short so comprobarAt always has room to append its runway waypoints and
		// a -1 still follows the last one.
		if(ultimo < tamPosiciones-3){
			x[ultimo] = (int) c.getX();
			y[ultimo] = (int) c.getY();
			ultimo++;
		}
	}
	
	/**
	 * Returns true when the distance to the current waypoint grew since the previous call that
	 * recorded it. Every other call records the distance, arms the flag and returns false, so two
	 * calls are needed to detect moving away.
	 */
	private boolean alejarse(){
		boolean seAleja = true;
		if(dist(this.posicion.getX(), this.posicion.getY(), x[actual], y[actual]) > distancia && alejarse){
			alejarse = false;
		}else{
			seAleja = false;
			distancia = dist(this.posicion.getX(), this.posicion.getY(), x[actual], y[actual]);
			alejarse = true;
		}
		return seAleja;
	}

	public boolean mover(){
		// Re-aims when a waypoint was just reached, when the aircraft is standing still, while the
		// first waypoint is still pending (actual == 0), or when it is moving away from its
		// target. If no waypoint is left, the current heading is kept.
		if(comprobarSiguientePunto() || (velX == 0 && velY == 0) || actual == 0 || alejarse()){
			if(x[actual] != -1 && y[actual] != -1) calcularVelocidad();
		}
		
		// Position moves by one velocity step per update, so speed is measured per pass rather
		// than per unit of time.
		this.posicion.setX(posicion.getX()+velX);
		this.posicion.setY(posicion.getY()+velY);
		
		girarAvion();
		
		comprobarMargen();
		
		//Animar las aspas si es un helicoptero
		if(tipo == 2){
			if(SystemClock.elapsedRealtime() - tAspa >= frecuenciaAspa && !explotado){
				cambiarAspa();
				tAspa = SystemClock.elapsedRealtime();
			}
		}
		if(explotado){
			// estadoEx == 0 shows the first frame immediately; after that there is one frame per
			// 500 ms. Beyond frame 4 the counter keeps rising while the sprite stays on the last
			// frame.
			if(estadoEx == 0 || SystemClock.elapsedRealtime() - tExplosion >= frecuenciaExplosion){
				tExplosion = SystemClock.elapsedRealtime();
				estadoEx++;
				if(estadoEx == 1){
					this.bitmap = bitmapExp1;
				}else if(estadoEx == 2){
					this.bitmap = bitmapExp2;
				}else if(estadoEx == 3){
					this.bitmap = bitmapExp3;
				}else if(estadoEx == nexplosion){
					this.bitmap = bitmapExp4;
				}
			}
		}
		return aterrizar(); //True -> a recoger
	}

	/**
	 * Reflects at most one component per call, and only when heading outward. Aircraft spawned
	 * outside the screen are heading inward, so they are not bounced.
	 */
	private void comprobarMargen() {
		if(posicion.getX() <= 0 && velX < 0) {
			velX*=-1;
		}else if(posicion.getX() >= (anchoPantalla) && velX > 0){
			velX*=-1;
		}else if(posicion.getY() <= 0 && velY < 0) {
			velY*=-1;
		}else if(posicion.getY() >= (altoPantalla) && velY > 0){
			velY*=-1;
		}
	}

	//Si ha terminado su recorrido
	private boolean aterrizar(){
		// ultimo - actual counts the waypoints left, including the current target. An aircraft
		// with three left is heading for the last drawn point and is marked landed; with two left
		// it shows the runway sprite, and with none it returns true. A helicopter is marked landed
		// once only its pad point remains.
		if(tipo == 1){
			if(aterriza && ultimo == actual+3){ 
				this.bitmap = bitmapAvionAterrizando; 
				aterrizado = true;
			}else if(aterriza && ultimo == actual+2){ 
				this.bitmap = bitmapAvionEnPista; 
			}else if(aterriza && ultimo == actual){
				return true;
			}
		}else if(tipo == 2){
			if(aterriza && ultimo == actual+1){
				this.bitmap = bitmapHeliAterrizado;
				aterrizado = true;
			}else if(aterriza && ultimo == actual){
				return true;
			}
		}
		return false;
	}
	
	private void cambiarAspa() {
		if(estadoAspa == 1){
			this.bitmap = bitmapHeliAspa;
			estadoAspa = 2;
		}else{
			this.bitmap = bitmapHeli;
			estadoAspa = 1;
		}
	}

	/**
	 * Same normalisation as iniciarVelocidad, but aimed at the current waypoint. From (100,100) to
	 * (103,104) with velocidadMax 1.2, velX is 1.2·3/7 ≈ 0.51 and velY is 1.2·4/7 ≈ 0.69.
	 */
	private void calcularVelocidad() {
		float cX = x[actual];
		float cY = y[actual];
		float pX = (cX-posicion.getX())/(Math.abs(cX - posicion.getX())+Math.abs(cY - posicion.getY()));
		float pY = (cY - posicion.getY())/(Math.abs(cX - posicion.getX())+Math.abs(cY - posicion.getY()));
		velX = velocidadMax*pX;
		velY = velocidadMax*pY;
	}

	private boolean comprobarSiguientePunto() {
		boolean alcanzado;
		// A waypoint counts as reached when both offsets are within one maximum step. Its slot is
		// then cleared to -1, so later passes and drawing skip it.
		if (x[actual] != -1 && y[actual] != -1 && (Math.abs(x[actual]-posicion.getX()) <= velocidadMax && Math.abs(y[actual]-posicion.getY()) <= velocidadMax)) {
			x[actual] = -1;
			y[actual] = -1;
			actual++;
			alcanzado = true;
		}else{
			alcanzado = false;
		}
		return alcanzado;
	}

	public void pintar(Canvas canvas) {
		if(canvas != null && bitmap != null){
			canvas.drawBitmap(bitmap, this.mtr, null);
		}
	}
	
	public void pintarTrayectoria(Canvas canvas) {
		if(canvas != null){
			float startX = this.posicion.getX();
			float startY = this.posicion.getY();
			float stopX = this.posicion.getX();
			float stopY = this.posicion.getY();
			// Draws a line from the current position through the remaining waypoints, stopping at
			// the first empty slot.
			if(this.x[this.actual] != -1 && this.y[this.actual] != -1){
				for (int i = this.actual; i < this.ultimo; i++) {
					if(this.x[i] != -1){
						stopX = x[i];
						stopY = y[i];
						canvas.drawLine(startX, startY, stopX, stopY, p);
						startX = stopX;
						startY = stopY;
					}else{
						break;
					}
				}
			}
		}
	}
	
	private void girarAvion() {
		// atan2 gives the heading in degrees, with 0 pointing along +x, and the +90 adds a quarter
		// turn. The sprite is centred on the position and then rotated about that point.
		grados =  (float) (Math.atan2(velY, velX) * 180 / 3.1416) +90;
		this.mtr.setTranslate(this.posicion.getX() - this.bitmap.getWidth() / 2, this.posicion.getY() - this.bitmap.getHeight() / 2);
		this.mtr.postRotate(grados, this.posicion.getX(), this.posicion.getY());
    }

	/**
	 * Scales x and y by separate factors, so the aspect ratio is not kept; for example, a 200x100
	 * source scaled to 72x72 uses factors 0.36 and 0.72.
	 */
	private Bitmap redimensionarBitmap(Bitmap bm, int newWidth, int newHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}


	/**
	 * Marks only this instance as exploded when any other airborne aircraft is within tamHeli of
	 * it; the other aircraft is marked on its own turn. Pairs where either side has landed are
	 * skipped.
	 */
	public void comprobarChoque(ArrayList<Avion> aviones) {
		for (Iterator<Avion> itrC = aviones.iterator(); itrC.hasNext();) {
			try{
				Avion a = itrC.next();
				if(a != null){
					// Every other aircraft is tested; this one itself is skipped.
					if(a != this){
						if(!a.estaAterrizado() && !this.estaAterrizado()){
							if(dist(a.getX(), a.getY(), this.getX(), this.getY()) <= tamHeli) this.explotado = true;
						}
					}
				}
			}catch(Exception e){}
	    }
		
	}

	public boolean estaExplotado() {
		// True only after all four explosion frames have shown and one more interval has passed.
		return this.explotado && this.estadoEx > nexplosion;
	}
	
	public float getX(){
		return this.posicion.getX();
	}
	
	public float getY(){
		return this.posicion.getY();
	}

	public boolean estaAterrizado() {
		return aterrizado;
	}
	
}
