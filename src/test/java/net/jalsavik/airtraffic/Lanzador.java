package net.jalsavik.airtraffic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as README says: builds AirActivity as Android would, saves a picture
 * of its window to target/airtraffic.png and prints the texts on screen. The suite's own run leaves
 * it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

	@Test
	public void lanzar() throws Exception {
		AirActivity a = Robolectric.buildActivity(AirActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View ventana = a.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
		ventana.draw(new Canvas(imagen));
		try (FileOutputStream out = new FileOutputStream("target/airtraffic.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/airtraffic.png");
		textos(ventana);
	}

	private static void textos(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textos(((ViewGroup) v).getChildAt(i));
	}
}
