// A small replacement for the ksoap2-android library (not on Maven Central): only the members
// that webService calls. The envelope of one SOAP 1.2 call: what is sent and what came back.
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.2, the only version the app uses. */
	public static final int VER12 = 120;

	/** The namespace of a SOAP 1.2 envelope. */
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

	public int version;

	/** The method element to send, a SoapObject. */
	public Object bodyOut;

	/**
	 * What the reply held: a SoapObject for the response element, or an IOException describing
	 * a SOAP Fault.
	 */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
