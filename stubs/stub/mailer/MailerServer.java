/*
 * Stand-in for the recovery mailer that EmailUtil posts to (https://mailer.example/email): a
 * local HTTPS server that keeps every message it receives (its form fields) and answers "0", as
 * the mailer does when it has sent the mail. It is reached through settings only: a hosts file
 * mapping mailer.example to the loopback address (for -Djdk.net.hosts.file) and a trust store
 * holding its self-signed certificate (for javax.net.ssl.trustStore), both made at run time in
 * its folder with the JDK's keytool. Each message is also written there as message-N.properties.
 */
package stub.mailer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Mailer stand-in. EmailUtil's URL has no port, so by default it listens on port 443 of the
 * loopback address (binding it needs root). The folder comes from the system property
 * "stub.mailer.dir", by default java.io.tmpdir/stub-mailer. The JVM reads jdk.net.hosts.file
 * once, so give it hostsFile()'s path (folder/hosts) when the JVM starts; set
 * javax.net.ssl.trustStore(Password) before the first HTTPS call, since a TLS provider keeps the
 * default trust store it first made.
 */
public class MailerServer {

	public static final String HOST = "mailer.example";

	private static final String STORE_PASSWORD = "mailer-stand-in";
	private static final String STORE_TYPE = "PKCS12";

	private final File mDir;
	private final int mPort;
	private final List<Map<String, String>> mMessages = new CopyOnWriteArrayList<Map<String, String>>();
	private HttpsServer mServer;

	public MailerServer() {
		this(new File(System.getProperty("stub.mailer.dir",
				new File(System.getProperty("java.io.tmpdir"), "stub-mailer").getPath())), 443);
	}

	/**
	 * @param port 443 for EmailUtil's URL, or 0 for any free port
	 */
	public MailerServer(File dir, int port) {
		mDir = dir;
		mPort = port;
	}

	public synchronized void start() throws IOException {
		mDir.mkdirs();
		if (!keyStore().exists() || !trustStore().exists()) {
			makeCertificate();
		}
		writeHostsFile();
		SSLContext ssl;
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
					.getDefaultAlgorithm());
			kmf.init(load(keyStore()), STORE_PASSWORD.toCharArray());
			// its own trust managers, so that the TLS provider does not settle its default trust
			// store now, before the caller has set javax.net.ssl.trustStore
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			tmf.init(load(trustStore()));
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/email", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (!"POST".equals(exchange.getRequestMethod())) {
						exchange.sendResponseHeaders(405, -1);
						return;
					}
					Map<String, String> message = parseForm(exchange);
					mMessages.add(message);
					save(message, mMessages.size());
					byte[] answer = "0".getBytes("US-ASCII");
					exchange.getResponseHeaders().set("Content-Type", "text/plain");
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream out = exchange.getResponseBody();
					out.write(answer);
					out.close();
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The messages received so far, oldest first, each as its form fields. */
	public List<Map<String, String>> messages() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mMessages));
	}

	/** The port it listens on (useful when started on port 0). */
	public synchronized int port() {
		return mServer.getAddress().getPort();
	}

	/** For javax.net.ssl.trustStore; its type is PKCS12. */
	public File trustStore() {
		return new File(mDir, "trust.p12");
	}

	/** For javax.net.ssl.trustStorePassword. */
	public String trustStorePassword() {
		return STORE_PASSWORD;
	}

	/** For -Djdk.net.hosts.file: maps mailer.example and localhost to the loopback address. */
	public File hostsFile() {
		return new File(mDir, "hosts");
	}

	private static KeyStore load(File file) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance(STORE_TYPE);
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	private File keyStore() {
		return new File(mDir, "server.p12");
	}

	/** Self-signed key pair for mailer.example, then its certificate alone in the trust store. */
	private void makeCertificate() throws IOException {
		File cert = new File(mDir, "mailer.crt");
		keyStore().delete();
		trustStore().delete();
		cert.delete();
		keytool("-genkeypair", "-alias", "mailer", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "30", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
				"-storetype", STORE_TYPE, "-keystore", keyStore().getPath(),
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", "mailer", "-file", cert.getPath(),
				"-storetype", STORE_TYPE, "-keystore", keyStore().getPath(),
				"-storepass", STORE_PASSWORD);
		keytool("-importcert", "-noprompt", "-alias", "mailer", "-file", cert.getPath(),
				"-storetype", STORE_TYPE, "-keystore", trustStore().getPath(),
				"-storepass", STORE_PASSWORD);
	}

	private void keytool(String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool")
				.getPath());
		Collections.addAll(command, args);
		File log = new File(mDir, "keytool.log");
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed, see " + log);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void writeHostsFile() throws IOException {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		Writer w = new OutputStreamWriter(new FileOutputStream(hostsFile()), "US-ASCII");
		try {
			w.write(loopback + " " + HOST + "\n" + loopback + " localhost\n");
		} finally {
			w.close();
		}
	}

	/** The url-encoded form of the request body, in the charset its Content-Type names. */
	private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		String charset = "ISO-8859-1";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : new String(body.toByteArray(), "US-ASCII").split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return fields;
	}

	private void save(Map<String, String> message, int number) throws IOException {
		Properties p = new Properties();
		p.putAll(message);
		OutputStream out = new FileOutputStream(new File(mDir, "message-" + number + ".properties"));
		try {
			p.store(out, "received by the mailer stand-in");
		} finally {
			out.close();
		}
	}
}
