// Stand-in for the Live Connect servers behind the Live SDK (no class of the SDK itself): the store
// LiveAuthClient and LiveConnectClient work on. The SkyDrive of the local account is a real folder
// tree under <live.standin.root>/skydrive (system property; default <java.io.tmpdir>/live-standin),
// and tokens.properties beside it holds the refresh tokens given out. An object's id is its type
// and its encoded path in the tree ("folder.%2F" is the root), so ids need no index.
package com.microsoft.live;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.UUID;

/**
 * The local account, its refresh tokens and the ids and JSON of its SkyDrive objects.
 */
final class LiveStore {

	private LiveStore() {
	}

	private static File root() {
		return new File(System.getProperty("live.standin.root",
				new File(System.getProperty("java.io.tmpdir"), "live-standin").getPath()));
	}

	/** The root folder ("me/skydrive"), made when missing. */
	static File skyDrive() {
		File dir = new File(root(), "skydrive");
		dir.mkdirs();
		return dir;
	}

	/** The profile of the one local account, named after the user of this machine. */
	static JSONObject me() throws JSONException {
		String name = System.getProperty("user.name");
		return new JSONObject().put("id", name).put("name", name).put("first_name", name)
				.put("last_name", "");
	}

	static synchronized String newRefreshToken() throws IOException {
		String token = UUID.randomUUID().toString();
		Properties tokens = tokens();
		tokens.setProperty(token, System.getProperty("user.name"));
		root().mkdirs();
		OutputStream out = new FileOutputStream(new File(root(), "tokens.properties"));
		try {
			tokens.store(out, null);
		} finally {
			out.close();
		}
		return token;
	}

	static synchronized boolean isRefreshToken(String token) throws IOException {
		return token != null && tokens().containsKey(token);
	}

	private static Properties tokens() throws IOException {
		Properties tokens = new Properties();
		File file = new File(root(), "tokens.properties");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				tokens.load(in);
			} finally {
				in.close();
			}
		}
		return tokens;
	}

	/** The folder or file a path ("me/skydrive" or an id) names, or null when there is none. */
	static File file(String path) throws IOException {
		File dir = skyDrive();
		if ("me/skydrive".equals(path)) {
			return dir;
		}
		int dot = path.indexOf('.');
		File file = new File(dir, URLDecoder.decode(path.substring(dot + 1), "UTF-8"));
		return dot > 0 && file.exists() ? file : null;
	}

	static String id(File file) throws IOException {
		String path = file.getPath().substring(skyDrive().getPath().length());
		return (file.isDirectory() ? "folder." : "file.")
				+ URLEncoder.encode(path.length() == 0 ? "/" : path, "UTF-8");
	}

	/** An object as SkyDrive describes it: id, name, type, parent_id (none for the root), size. */
	static JSONObject json(File file) throws IOException, JSONException {
		boolean root = file.equals(skyDrive());
		return new JSONObject().put("id", id(file)).put("name", root ? "SkyDrive" : file.getName())
				.put("type", file.isDirectory() ? "folder" : "file")
				.put("parent_id", root ? null : id(file.getParentFile()))
				.put("size", file.isDirectory() ? 0 : file.length());
	}

	/** The body of an error answer, as the service sends it. */
	static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
