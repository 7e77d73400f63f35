// A stand-in for the app's own server, which can't be had: a small working replacement that
// serves the SOAP endpoint and plain files over HTTP on 127.0.0.1:8018 and the same files over
// FTP on 127.0.0.1:82, from a temporary root folder. Tests start it in their own JVM; main()
// starts it on its own.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8018;
	public static final int FTP_PORT = 82;
	/** The FTP account util/ftpService logs in with. */
	public static final String FTP_USER = "FTP_USER";
	public static final String FTP_PASSWORD = "FTP_PASSWORD";
	public static final String SOAP_PATH = "/WappService/WappService.asmx";

	private static HttpServer http;
	private static FtpServer ftp;
	private static volatile File root;

	private StandInServer() {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server: http://" + HOST + ":" + PORT + SOAP_PATH
				+ ", ftp://" + HOST + ":" + FTP_PORT + ", files in " + root);
		Thread.currentThread().join();
	}

	/** The SOAP methods, one line per domain file. */
	private static Map<String, Call> calls() {
		Map<String, Call> calls = new HashMap<String, Call>();
		UsersApi.register(calls);
		NoticeApi.register(calls);
		VideoApi.register(calls);
		PoliceApi.register(calls);
		ReportApi.register(calls);
		ThreadsApi.register(calls);
		OlderApi.register(calls);
		WorkApi.register(calls);
		AdviceApi.register(calls);
		MyWorkApi.register(calls);
		return calls;
	}

	/** Starts both servers with the seed data; does nothing when they already run. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			root = Files.createTempDirectory("standin").toFile();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					empty(root);
					root.delete();
				}
			});
			Store.load();
			copySeedFiles();
			final Soap soap = new Soap(calls());
			HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					// Said, not only done: a client that kept the connection would reuse a closed one.
					exchange.getResponseHeaders().set("Connection", "close");
					try {
						if ("POST".equals(exchange.getRequestMethod())
								&& SOAP_PATH.equals(exchange.getRequestURI().getPath())) {
							soap.handle(exchange);
						} else {
							sendFile(exchange);
						}
					} finally {
						exchange.close();
					}
				}
			});
			server.createContext(MyWorkApi.PAGE, MyWorkApi.page());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			http = server;
			ftp = startFtp();
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in server could not start", e);
		}
	}

	/** Back to the seed: the tables reloaded, the root folder emptied and the seed files put back. */
	public static synchronized void reset() {
		if (http == null) {
			start();
			return;
		}
		Store.load();
		empty(root);
		try {
			copySeedFiles();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The folder served over HTTP and FTP (null before start). */
	public static File root() {
		return root;
	}

	/** Copies each seed file (the rows of table "files", {"Path":...}) from files/ into root. */
	private static void copySeedFiles() throws IOException {
		JSONArray files = Store.table("files");
		for (int i = 0; i < files.length(); i++) {
			String path = files.optJSONObject(i).optString("Path");
			InputStream in = StandInServer.class.getResourceAsStream("files/" + path);
			if (in == null) {
				throw new IOException("standin/files/" + path + " is not on the class path");
			}
			File target = new File(root, path);
			target.getParentFile().mkdirs();
			try {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
		}
	}

	private static void empty(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			empty(child);
			child.delete();
		}
	}

	/** The file at the request's path under root, for any method; 404 when there is none. */
	private static void sendFile(HttpExchange exchange) throws IOException {
		Soap.readAll(exchange.getRequestBody());
		File file = new File(root, exchange.getRequestURI().getPath());
		String base = root.getCanonicalPath() + File.separator;
		if (!file.isFile() || !file.getCanonicalPath().startsWith(base)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}

	private static FtpServer startFtp() throws Exception {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(FTP_PORT);
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> rights = new ArrayList<Authority>();
		rights.add(new WritePermission());
		user.setAuthorities(rights);
		userManager.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}
}
