/*
 * Shows the main menu full-screen with an ad banner at the top, and sends each of its three
 * buttons to one place: the game board, the scores dialog, or a store search for the developer's
 * other games. A dim-screen wake lock is created and taken in onCreate, released in onStop and
 * onDestroy, and taken again in onRestart. Each time the window regains focus,
 * Anuncio.app_launched runs again.
 */
package net.jalsavik.airtraffic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.jalsavik.airtraffic.anuncio.Anuncio;
import net.jalsavik.airtraffic.dialogo.DialogoPuntuaciones;
import net.jalsavik.airtraffic.rater.AppRater;

public class AirActivity extends Activity {
	private PowerManager.WakeLock mWakeLock;
	
	private final String desarrollador = "ExampleStudio";
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView below, or Android throws, so
        // this call has to stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
        		| PowerManager.ON_AFTER_RELEASE, "My Tag");
        // This wake lock keeps the screen at least dim while this activity is visible. onStop
        // releases it and onRestart takes it again.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        
        setContentView(R.layout.main);
        
        AppRater.app_launched(AirActivity.this);        
        
        final Button play = findViewById(R.id.botonPartidaMain);
        final Button puntuacion = findViewById(R.id.botonPuntuacionesMain);
        final Button masJuegos = findViewById(R.id.botonMasJuegosMain);
        
        RelativeLayout ad = findViewById(R.id.mainAdView);                
        Anuncio.showAnuncioBanner(this, Anuncio.BannerPrincipalID, ad, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();      
		// The width is in pixels, and each button gets 30% of it: on a 1080 px wide screen, 324 px
		// each.
		int anchura = display.getWidth();
        // The layout params are changed in place while still in onCreate, before the first layout
        // pass, so the new widths are used without setting the params back on the button.
        RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams)play.getLayoutParams();
        pos.width = (int)(anchura * 0.3);        
        RelativeLayout.LayoutParams pos1 = (RelativeLayout.LayoutParams)puntuacion.getLayoutParams();
        pos1.width = (int)(anchura * 0.3);        
        RelativeLayout.LayoutParams pos2 = (RelativeLayout.LayoutParams)masJuegos.getLayoutParams();
        pos2.width = (int)(anchura * 0.3);      
        
        play.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent juego = new Intent(AirActivity.this, TableroActivity.class);
				startActivity(juego);
			}
		});        
        
		puntuacion.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Mostrar pantalla de puntuaciones
				DialogoPuntuaciones dg = new DialogoPuntuaciones(AirActivity.this);
				try{
					dg.show();
				} catch(Exception ex){}
			}
		});        
		
		masJuegos.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
		        // The query searches the store by publisher, using the name in desarrollador.
		        intent.setData(Uri.parse("market://search?q=pub:" + desarrollador));  
		        startActivity(intent); 
			}
		});		     
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mWakeLock.release();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when coming back from a stopped state, after onStop has released the
		// lock; the first start is covered by the acquire in onCreate.
		mWakeLock.acquire();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This fires on every focus gain, including the return from the board or the scores
		// dialog, not only at launch.
		if (hasFocus)
			Anuncio.app_launched(this);
	}   
}
