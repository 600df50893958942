/*
 * Checks GestorPuntuaciones' five-slot table, which starts at zeros on fresh preferences and stays
 * sorted from high to low. For example, 35 goes in between 40 and 30. Adding 0 changes nothing,
 * because it does not beat the trailing 0. A second 40 pushes out that 0, and 60 pushes out 30.
 */
package net.jalsavik.airtraffic.puntuaciones;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestorPuntuacionesTest {

	@Test
	public void unaPuntuacionIgualVaDebajoLaQueNoSuperaANingunaSePierdeYQuedanCinco() {
		GestorPuntuaciones gp = new GestorPuntuaciones(RuntimeEnvironment.getApplication());
		for (int p : new int[] { 50, 40, 30 })
			gp.setPuntuacion(p);
		gp.setPuntuacion(35);
		assertArrayEquals(new int[] { 50, 40, 35, 30, 0 }, gp.getPuntuacion());
		gp.setPuntuacion(0);
		assertArrayEquals(new int[] { 50, 40, 35, 30, 0 }, gp.getPuntuacion());
		gp.setPuntuacion(40);
		assertArrayEquals(new int[] { 50, 40, 40, 35, 30 }, gp.getPuntuacion());
		gp.setPuntuacion(60);
		assertArrayEquals(new int[] { 60, 50, 40, 40, 35 }, gp.getPuntuacion());
	}
}
