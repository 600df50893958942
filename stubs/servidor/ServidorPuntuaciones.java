// Stand-in for the game's score server behind http://scores.example/appengineservidor, which is
// not to be had here: it keeps the scores in memory while it runs.
// Start it with: java stubs/servidor/ServidorPuntuaciones.java 8080
// and point the app at it with the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=8080.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST of juego, autor and puntos stores the entry with the day's date. A GET of juego answers
 * that game's entries, best first, as three lines each: date, name and points.
 */
public class ServidorPuntuaciones {
	private final Map<String, List<String[]>> juegos = new HashMap<>();

	public static HttpServer iniciar(int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/appengineservidor", new ServidorPuntuaciones()::atender);
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		HttpServer servidor = iniciar(Integer.parseInt(args[0]));
		System.out.println("Score server on 127.0.0.1:" + servidor.getAddress().getPort());
	}

	private synchronized void atender(HttpExchange intercambio) throws IOException {
		boolean post = "POST".equals(intercambio.getRequestMethod());
		String consulta = post
				? new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: intercambio.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<>();
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			String[] nv = par.split("=", 2);
			p.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
					nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
		}
		int estado = 200;
		StringBuilder respuesta = new StringBuilder();
		String juego = p.get("juego");
		if (juego == null) {
			estado = 400;
		} else if (post) {
			try {
				int puntos = Integer.parseInt(p.get("puntos"));
				juegos.computeIfAbsent(juego, j -> new ArrayList<>())
						.add(new String[] { LocalDate.now().toString(), p.getOrDefault("autor", ""), String.valueOf(puntos) });
			} catch (NumberFormatException e) {
				estado = 400;
			}
		} else {
			List<String[]> orden = new ArrayList<>(juegos.getOrDefault(juego, new ArrayList<>()));
			orden.sort(Comparator.comparingInt((String[] e) -> Integer.parseInt(e[2])).reversed());
			for (String[] e : orden) {
				respuesta.append(e[0]).append('\n').append(e[1]).append('\n').append(e[2]).append('\n');
			}
		}
		byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		intercambio.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = intercambio.getResponseBody()) {
			out.write(cuerpo);
		}
	}
}
