/*
 * Runs the board loop on its own thread. While vivo is set, each pass calls the view's actualizar
 * only if ejecutando is set, then always renders, with no pause between passes.
 */
package net.jalsavik.airtraffic.dibujo;

public class TableroThread extends Thread{

	private volatile boolean vivo;
	private volatile boolean ejecutando;
	private TableroView view;
	
	public TableroThread(TableroView view, boolean iniciado){
		this.view = view;
		this.vivo = true;
		this.ejecutando = iniciado;
	}
	
	public void setVivo(boolean run){
		this.vivo = run;
	}
	
	public void setEjecutando(boolean ejecutando){
		this.ejecutando = ejecutando;
	}
	
	@Override
	public void run() {
		while(vivo){
			if(ejecutando){
				view.actualizar();				
			}
			view.render();
		}
	}
	
}
