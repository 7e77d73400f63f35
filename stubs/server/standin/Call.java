// A stand-in for the app's own server, which can't be had: one SOAP method of it.
package standin;

import java.util.Map;

/** Answers one SOAP method: p maps each parameter's element name to its text; returns the JSON text. */
public interface Call {
	String answer(Map<String, String> p) throws Exception;
}
