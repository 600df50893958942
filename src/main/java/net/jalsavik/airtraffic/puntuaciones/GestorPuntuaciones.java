/*
 * Keeps the five best scores in a private SharedPreferences file under keys "air0" to "air4",
 * highest first. setPuntuacion reads the five stored values, inserts the new score before the
 * first smaller one, shifts the lower ones down, drops the last and commits. getPuntuacion reads
 * them back, giving 0 for missing keys, and resetPuntuacion writes zeros.
 */
package net.jalsavik.airtraffic.puntuaciones;

import android.content.Context;
import android.content.SharedPreferences;

public class GestorPuntuaciones {
	// Puntuaciones
	private SharedPreferences puntuaciones;
	/**
	 * One editor is shared by the write methods, each of which ends with commit.
	 */
	private SharedPreferences.Editor editorPuntuaciones;
	public static final int puntuacionesGuardadas = 5;

	public GestorPuntuaciones(Context contexto) {
		puntuaciones = contexto.getSharedPreferences("AirPuntuaciones", Context.MODE_PRIVATE);
		editorPuntuaciones = puntuaciones.edit();
	}

	public void setPuntuacion(int puntuacion) {
		int i;
		int puntuacionAct[] = new int[puntuacionesGuardadas];
		int puntuacionNew[] = new int[puntuacionesGuardadas];
		String nombre;
		String nombreP;
		nombre = "air";
		// Buscamos las puntuaciones almacenadas
		for(i=0;i<puntuacionesGuardadas;i++) {
			nombreP = nombre + String.valueOf(i);
			puntuacionAct[i] =  puntuaciones.getInt(nombreP,0);
			puntuacionNew[i] =  puntuaciones.getInt(nombreP,0);
		}
		// Insertamos la nueva puntuacion en su posicion y desplazamos las menores
		for (i=0;i<puntuacionesGuardadas;i++) {
			// Strict comparison, so a tie goes below the stored score: stored 9,7,5,0,0 plus 7
			// gives 9,7,7,5,0, and a score no greater than any stored value changes nothing.
			if (puntuacion > puntuacionAct[i]) {
				puntuacionNew[i] = puntuacion;
				for(int j=i+1;j<puntuacionesGuardadas;j++) {
					puntuacionNew[j] = puntuacionAct[j-1];
				}
				// Ends the outer loop so the score is inserted only once.
				i = puntuacionesGuardadas;
			}
		}
		// Guardamos las puntuaciones
		for(i=0;i<puntuacionesGuardadas;i++) {
			nombreP = nombre + String.valueOf(i);
			editorPuntuaciones.putInt(nombreP, puntuacionNew[i]);
		}
		editorPuntuaciones.commit();
	}

	public int[] getPuntuacion() {
		int i;
		int puntuacionAct[] = new int[puntuacionesGuardadas];
		String nombre;
		String nombreP;
		nombre = "air";		
		// Buscamos las puntuaciones almacenadas
		for(i=0;i<puntuacionesGuardadas;i++) {
			nombreP = nombre + String.valueOf(i);
			puntuacionAct[i] =  puntuaciones.getInt(nombreP,0);
		}
		return puntuacionAct;
	}
	public void resetPuntuacion() {
		String nombre;
		String nombreP;
		// Ponemos a cero las puntuaciones almacenadas
		for(int i=1;i<=2;i++) {
			nombre = "air";
			for(int j=0;j<puntuacionesGuardadas;j++) {
				nombreP = nombre + String.valueOf(j);
				// Zero matches the default that getPuntuacion returns for absent keys.
				editorPuntuaciones.putInt(nombreP, 0);
			}
		}
		editorPuntuaciones.commit();
	}
}
