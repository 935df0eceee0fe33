// Stand-in for the Box servers behind the Box lite library (no class of the library itself): the
// store that BoxSynchronous and BoxFileUpload work on. Folders and files are a real tree under
// <box.standin.root>/tree (system property; default <java.io.tmpdir>/box-standin), folder id 0 being
// the tree itself; ids.properties beside it maps each numeric id to its path in the tree, and
// tokens.properties holds the auth tokens given out, each with its user.
package com.box.androidlib.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * The local Box store: tickets, tokens and the id of every folder and file.
 */
public final class LocalBox {
	private static final Set<String> sTickets = new HashSet<String>();

	private LocalBox() {
	}

	private static File root() {
		return new File(System.getProperty("box.standin.root",
				new File(System.getProperty("java.io.tmpdir"), "box-standin").getPath()));
	}

	/** The folder of id 0, made when missing. */
	public static File tree() {
		File tree = new File(root(), "tree");
		tree.mkdirs();
		return tree;
	}

	/** The one local account: its login and email are the user name of this machine. */
	public static String userName() {
		return System.getProperty("user.name");
	}

	public static synchronized String newTicket() {
		String ticket = UUID.randomUUID().toString();
		sTickets.add(ticket);
		return ticket;
	}

	/** Trades a ticket given out here for a new auth token; null for any other ticket. */
	public static synchronized String authToken(String ticket) throws IOException {
		if (!sTickets.remove(ticket)) {
			return null;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		Properties tokens = load("tokens.properties");
		tokens.setProperty(token, userName());
		save(tokens, "tokens.properties");
		return token;
	}

	public static synchronized boolean isToken(String token) throws IOException {
		return token != null && load("tokens.properties").containsKey(token);
	}

	/** The folder or file of an id, or null when there is none. */
	public static synchronized File file(long id) throws IOException {
		String path = id == 0 ? "" : load("ids.properties").getProperty(String.valueOf(id));
		if (path == null) {
			return null;
		}
		File file = new File(tree(), path);
		return file.exists() ? file : null;
	}

	/** The id of a folder or file of the tree, given a new one the first time it is asked. */
	public static synchronized long id(File file) throws IOException {
		String path = file.getPath().substring(tree().getPath().length());
		if (path.length() == 0) {
			return 0;
		}
		Properties ids = load("ids.properties");
		long max = 0;
		for (String key : ids.stringPropertyNames()) {
			if (path.equals(ids.getProperty(key))) {
				return Long.parseLong(key);
			}
			max = Math.max(max, Long.parseLong(key));
		}
		ids.setProperty(String.valueOf(max + 1), path);
		save(ids, "ids.properties");
		return max + 1;
	}

	private static Properties load(String name) throws IOException {
		Properties props = new Properties();
		File file = new File(root(), name);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		}
		return props;
	}

	private static void save(Properties props, String name) throws IOException {
		root().mkdirs();
		OutputStream out = new FileOutputStream(new File(root(), name));
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}
}
