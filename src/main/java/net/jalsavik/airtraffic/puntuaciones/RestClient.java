package net.jalsavik.airtraffic.puntuaciones;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One request to the score server. GET sends the parameters in the query and POST as a form body.
 * Execute throws on any failure, and getResponse is then null.
 */
public class RestClient {
	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;
	private Exception error;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	public void Execute(final RequestMethod method) throws Exception {
		// Android forbids network on the UI thread, where the dialogs call this, so the exchange
		// runs on a worker thread and the caller waits for it.
		Thread hilo = new Thread() {
			@Override
			public void run() {
				try {
					response = ejecutar(method);
				} catch (Exception e) {
					error = e;
				}
			}
		};
		hilo.start();
		hilo.join();
		if (error != null) {
			throw error;
		}
	}

	private String ejecutar(RequestMethod method) throws IOException {
		StringBuilder consulta = new StringBuilder();
		for (String[] p : params) {
			if (consulta.length() > 0) {
				consulta.append('&');
			}
			consulta.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		String destino = method == RequestMethod.GET ? url + "?" + consulta : url;
		HttpURLConnection conexion = (HttpURLConnection) new URL(destino).openConnection();
		try {
			if (method == RequestMethod.POST) {
				conexion.setDoOutput(true);
				conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conexion.getOutputStream();
				out.write(consulta.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conexion.getResponseCode());
			}
			InputStream in = conexion.getInputStream();
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				cuerpo.write(buffer, 0, n);
			}
			in.close();
			return cuerpo.toString("UTF-8");
		} finally {
			conexion.disconnect();
		}
	}
}
