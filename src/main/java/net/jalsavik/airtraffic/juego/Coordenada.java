package net.jalsavik.airtraffic.juego;

/**
 * A point on the board in canvas pixels. It is built from whole pixels, but an aircraft moves it by
 * fractions of a pixel each update.
 */
public class Coordenada {

	private float x, y;
	
	public Coordenada(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public void setX(float x){
		this.x = x;
	}
	
	public void setY(float y){
		this.y = y;
	}
	
}
