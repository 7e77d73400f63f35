// A stand-in for the app's own server, which can't be had: the SOAP 1.2 endpoint. It reads the
// method and its parameters from the request envelope, asks the registered Call and sends its
// JSON text back as <XResult> inside <XResponse>. It always answers HTTP 200, never a Fault: an
// unknown method or a failing Call gets {"Status":500,...}.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

public final class Soap {

	private final Map<String, Call> calls;

	Soap(Map<String, Call> calls) {
		this.calls = calls;
	}

	void handle(HttpExchange exchange) throws IOException {
		String method = "";
		String json;
		try {
			Element request = method(readAll(exchange.getRequestBody()));
			method = request.getLocalName();
			json = answer(method, params(request));
		} catch (Exception e) {
			json = Json.fail("bad SOAP request: " + e);
		}
		byte[] reply = envelope(method, json).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** The JSON text that method answers to these parameters. One call at a time runs, holding the Store. */
	public String answer(String method, Map<String, String> p) {
		Call call = calls.get(method);
		if (call == null) {
			return Json.fail("unknown method " + method);
		}
		try {
			synchronized (Store.class) {
				return call.answer(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Json.fail(method + " failed: " + e);
		}
	}

	/** The first element child of the envelope's Body. */
	private static Element method(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		Element method = firstChild(firstChild(envelope, "Body"), null);
		if (method == null) {
			throw new IOException("no method in the SOAP Body");
		}
		return method;
	}

	/** Each element child of the method: local name to text, in order. */
	private static Map<String, String> params(Element method) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(n.getLocalName(), n.getTextContent());
			}
		}
		return p;
	}

	private static Element firstChild(Element parent, String localName) throws IOException {
		if (parent == null) {
			throw new IOException("no SOAP Body");
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String envelope(String method, String json) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"http://tempuri.org/\">"
				+ "<" + method + "Result>" + escape(json) + "</" + method + "Result>"
				+ "</" + method + "Response></soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
