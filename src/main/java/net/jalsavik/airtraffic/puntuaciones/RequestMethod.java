/*
 * Enum with the two HTTP request methods, GET and POST.
 */
package net.jalsavik.airtraffic.puntuaciones;

public enum RequestMethod {
	GET, POST
}
