/*
 * Game events from the board: a finished landing and a finished explosion.
 */
package net.jalsavik.airtraffic.eventos;

public interface OnJuegoListener {

	public void aterrizado();
	public void choque();
	
}
