/*
 * Runs one round of the game: a TableroView fills the screen above a 50 dp ad strip, with a score
 * readout and pause and sound buttons laid over it. The board reports landings and crashes through
 * OnJuegoListener, which turns them into messages with arg1 set to 1 or 2 for the Handler puente.
 * That handler adds 100 points per landing, or stops the board and shows a result dialog. The
 * dialog's choices save the score through GestorPuntuaciones, may send it online, and then finish
 * with RESULT_OK. Each round starts paused, and nothing moves until the pause button is pressed.
 */
package net.jalsavik.airtraffic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import net.jalsavik.airtraffic.anuncio.Anuncio;
import net.jalsavik.airtraffic.dialogo.Dialogo;
import net.jalsavik.airtraffic.dialogo.DialogoEnviarPuntuaciones;
import net.jalsavik.airtraffic.dialogo.DialogoPuntuacionesOnline;
import net.jalsavik.airtraffic.dibujo.TableroView;
import net.jalsavik.airtraffic.eventos.OnJuegoListener;
import net.jalsavik.airtraffic.puntuaciones.GestorPuntuaciones;

public class TableroActivity extends Activity {	
	private TextView marcador;	
	private Button botonSonido;
	private Button botonPausa;
	/**
	 * This activity's own copy of the run state; true whenever the board is stopped. It is
	 * separate from tablero.pausado, which the crash handler reads.
	 */
	private boolean pausado;
	/**
	 * Static, so a mute choice carries over to later rounds in the same process.
	 */
	private static boolean sonido = true;
	private MediaPlayer sound;
	private Handler puente;	
	/**
	 * Grows by 100 per landing; it is shown in marcador and is the value that gets saved or sent.
	 */
	private int puntos = 0;
	private TableroView tablero;	
	private RelativeLayout rltLayout;

	/**
	 * The banner height in dp, which colocarPantalla subtracts from the board's height.
	 */
	private final int altoAdDP = 50;
	private GestorPuntuaciones gp;
	private PowerManager.WakeLock mWakeLock;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
        		| PowerManager.ON_AFTER_RELEASE, "My Tag");        
        // Held while the screen is visible: onStop releases it and onRestart takes it again.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
                
        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    	// setDuration overrides the LENGTH_SHORT passed to makeText, so the toast shows for the
    	// long duration.
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.show();
        
        gp = new GestorPuntuaciones(this);
        
        setContentView(R.layout.tablero);
        rltLayout = findViewById(R.id.tableroDibujoLayout);        
        marcador = new TextView(this);        
        botonSonido = new Button(this);
        botonPausa = new Button(this);
                
        RelativeLayout ad = findViewById(R.id.tableroAdView);        
        Anuncio.showAnuncioBanner(this, Anuncio.BannerJuegoID, ad, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        tablero = new TableroView(this);
		
        Typeface font = Typeface.createFromAsset(getAssets(), "pantalla.ttf");
        marcador.setTypeface(font);
        
        // The Handler is created on the main thread, so it handles messages there. The score view
        // and the dialogs are therefore only touched on the UI thread, whatever thread calls the
        // listener.
        puente = new Handler(){
        	public void handleMessage(Message msg){
        		if (msg.arg1 == 1){ // Aterrizado, sumar puntos
        			// Three landings give 300, and the text updates at once.
        			puntos += 100;
        			marcador.setText(puntos + "");
        		} else if (msg.arg1 == 2 && !tablero.pausado){ // Hemos chocado y ha terminado el juego
        			// The board is stopped and marked paused before the result dialog appears, so the
        			// crash reports still queued behind this one open no second dialog.
        			tablero.ejecutar(false);
        			tablero.setPausado(true);
        			    			
        			final Dialogo resultadoDialogo = new Dialogo(TableroActivity.this, false);
            		resultadoDialogo.setOnDismissListener(new OnDismissListener() {				
        				@Override
        				public void onDismiss(DialogInterface arg0) {
        					// Action 1 saves the score, returns RESULT_OK and closes. Action 2 saves
        					// it too and offers to send it online first. Action 0 leaves the board as
        					// it is.
        					if (resultadoDialogo.getAccion() == Dialogo.accionSi){  // Enviar puntuación al finalizar y salir
        						if (gp != null) 
        							gp.setPuntuacion(puntos);          
        						
        						Intent resultIntent = new Intent();
        						setResult(Activity.RESULT_OK, resultIntent);   
        						finish();
        					} else if (resultadoDialogo.getAccion() == Dialogo.accionNo){ // Guardar y enviar la puntuación
        						if (gp != null) 
        							gp.setPuntuacion(puntos);
        						enviarPuntuacion();
        					} else if (resultadoDialogo.getAccion() == 0){ // Continuar 
        						
        					}        						
        				}
        			});			
            		resultadoDialogo.setTexto(getString(R.string.puntos) + " " 
            				+ puntos, getString(R.string.aceptar), getString(R.string.enviar));
            		try{
            			resultadoDialogo.show();
            		} catch(Exception ex){}  
        		}
        	}
        };
                
        // colocarPantalla adds the views made above and wires the buttons. inicializar then loads
        // the music and sets the starting icons and score.
        colocarPantalla();
        inicializar();      
        
        // The listener is registered only after puente is assigned, so choque and aterrizado
        // always have a handler to post to.
        tablero.setOnJuegoListener(new OnJuegoListener() {            
            @Override
            public void choque() {
                // Se ha chocado un avión
            	Message msg = puente.obtainMessage();
    	        msg.arg1 = 2;
    	        puente.sendMessage(msg);                
            } 
            
            @Override
            public void aterrizado() {
                // Avion aterrizado sin chocar    
            	Message msg = puente.obtainMessage();
    	        msg.arg1 = 1;
    	        puente.sendMessage(msg);
            }
        });
    }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sound is null when MediaPlayer.create failed. Otherwise it is stopped, then released to
		// free the player.
		if (sound != null){
			sound.stop();
			sound.release();
		}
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
		mWakeLock.acquire();
	}
	
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) { // Al perder el foco se pausa el juego
	        // Losing focus to a dialog or another app stops the board and the music, and shows the
	        // play icon. Setting pausado to true makes the next tap on the pause button resume the
	        // game.
	        if(!hasFocus){
	        	pausado = true;
	        	tablero.ejecutar(false);
	        	botonPausa.setBackgroundResource(R.drawable.play);
	        	if(sound != null){
	    			sound.pause();
	    		}
	        }
	 }
	
	/**
	 * Asks for a name and sends the score; after sending, the online scores follow. The board closes
	 * with RESULT_OK when the last of them closes.
	 */
	private void enviarPuntuacion(){
		// Both ways out of the send dialog share this listener, so each of them ends the round the
		// same way: RESULT_OK and finish.
		final OnDismissListener salir = new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		};
		final DialogoEnviarPuntuaciones enviar = new DialogoEnviarPuntuaciones(this, puntos);
		enviar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Only accionSi goes on to the online scores. Any other action closes the board at
				// once.
				if (enviar.getAccion() == DialogoEnviarPuntuaciones.accionSi){
					DialogoPuntuacionesOnline online = new DialogoPuntuacionesOnline(TableroActivity.this);
					online.setOnDismissListener(salir);
					online.show();
				} else {
					salir.onDismiss(arg0);
				}
			}
		});
		enviar.show();
	}
	
	public void inicializar(){
		// MediaPlayer.create returns null when it fails, which is why every use of sound below
		// checks for null. The music loops until it is paused or stopped.
		sound = MediaPlayer.create(TableroActivity.this, R.raw.musica);
		if (sound != null) sound.setLooping(true);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // Las teclas de volumen controlan la música
		pausado = true;
		// The icon follows the static sonido flag, so it matches the choice made in an earlier
		// round.
		if (sonido){
			botonSonido.setBackgroundResource(R.drawable.sonido); 
		} else {
			botonSonido.setBackgroundResource(R.drawable.silencio);
		}		
		
	   	marcador.setText(puntos + "");
	}
	
	private void colocarPantalla() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();      
		int altura = display.getHeight();       
		int anchura  = display.getWidth();
				
		// This converts 50 dp to pixels: at density 2.0 that is 100 px. On a 1920 px tall screen
		// the board then gets 1820 px.
		int altoAdPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, altoAdDP, getResources().getDisplayMetrics());
		altura -= altoAdPx;
		
		LayoutParams lt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		lt.leftMargin = 0;
		lt.topMargin = 0;
		lt.width = anchura;
		lt.height = altura;
				
		rltLayout.addView(tablero, lt);				
				
		lt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		lt.leftMargin = 0; 
		lt.topMargin = 0;
		// The score text is 5% of the screen width tall. On a 1080 px screen that is 54 px, and at
		// density 3.0 it is 18. setTextSize reads this as sp, which equals dp at the default font
		// scale.
		lt.height = (int)(anchura * 0.05);
		
		float altoEnPx = lt.height;
		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		float altoDP = altoEnPx / metrics.density;		
		marcador.setTextSize(altoDP);	
		
		rltLayout.addView(marcador, lt);
		
		lt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lt.leftMargin = 0;
		lt.topMargin = 0;
		// The two buttons are squares 6% of the width wide. On a 1080 px screen each is 64 px, and
		// the sound button starts at 75 px, leaving an 11 px gap after the pause button.
		lt.width = (int)(anchura * 0.06);
		lt.height = (int)(anchura * 0.06);
		
		// The play icon is shown first because the round begins paused.
		botonPausa.setBackgroundResource(R.drawable.play);
		rltLayout.addView(botonPausa, lt);

		lt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lt.leftMargin = (int)(anchura * 0.07);
		lt.topMargin = 0;
		lt.width = (int)(anchura * 0.06);
		lt.height = (int)(anchura * 0.06);
				
		rltLayout.addView(botonSonido, lt);			
		
		botonPausa.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// On resume, the music starts only if sound is on. tablero.setPausado mirrors the
				// new state so the crash handler's check stays accurate. While the board is
				// paused, that handler ignores crash reports.
				if (pausado){
					tablero.ejecutar(true);
					botonPausa.setBackgroundResource(R.drawable.pause);
					if(sound != null && sonido)
						sound.start();
					tablero.setPausado(false);
				} else {
					tablero.ejecutar(false);
					botonPausa.setBackgroundResource(R.drawable.play);
					if(sound != null)
						sound.pause();
					tablero.setPausado(true);
				}
				pausado = !pausado;
			}
		});	
		
		botonSonido.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Muting pauses the music. Unmuting restarts it only while the game is running, so
				// no music plays over a paused board.
				if (sonido){
					botonSonido.setBackgroundResource(R.drawable.silencio); // Para cambiar el icono sera siempre el contrario
					if(sound != null)
						sound.pause();
				} else {
					botonSonido.setBackgroundResource(R.drawable.sonido); // Para cambiar el icono sera siempre el contrario
					if(sound != null && !pausado)
						sound.start();
				}
				// The static flag is flipped after the icon and music have changed, and the new
				// value also applies to later rounds.
				sonido = !sonido;
			}
		});
	}
}
