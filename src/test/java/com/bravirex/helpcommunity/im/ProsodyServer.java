package com.bravirex.helpcommunity.im;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Test support for the chat tests: starts the XMPP stand-in (Debian's prosody with
 * stubs/prosody/prosody.cfg.lua) when nothing listens on 127.0.0.1:5222, waits for the port, and
 * stops the server it started, by its pid, when the JVM exits.
 */
public final class ProsodyServer {

	private static final String CONFIG = "stubs/prosody/prosody.cfg.lua";
	/** data_path of the config; prosody needs it to exist. */
	private static final File DATA = new File("/tmp/helpcommunity-prosody");

	private static Process process;

	private ProsodyServer() {
	}

	/**
	 * Starts at most one server per JVM. A server already listening, started here or not, is
	 * reused, and synchronized keeps parallel callers from starting two.
	 */
	public static synchronized void ensureStarted() throws Exception {
		if (process != null || listening()) {
			return;
		}
		// The log file below is written inside DATA, so the directory must exist before start().
		DATA.mkdirs();
		ProcessBuilder pb = new ProcessBuilder("prosody", "--config", new File(CONFIG).getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(DATA, "prosody.log"));
		final Process p = pb.start();
		process = p;
		// The hook holds p itself and stops only the process started here.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				p.destroy();// SIGTERM to the pid it started
			}
		}));
		// Waits up to 15 s, checking every 100 ms. A process that has died fails at once instead
		// of waiting out the time.
		long end = System.currentTimeMillis() + 15000;
		while (!listening()) {
			if (!p.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("prosody did not start; see " + new File(DATA, "prosody.log"));
			}
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			// The 500 ms connect timeout keeps each probe short.
			s.connect(new InetSocketAddress("127.0.0.1", 5222), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
