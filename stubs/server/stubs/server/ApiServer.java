package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend API server (ApiConfig.API_URL, property helpcommunity.api.url)
 * and for the map service's place search (PositionFoundListener, property helpcommunity.place.url).
 * JDK HTTP server; the state is kept by Backend, starting from stubs/server/seed.json.
 * <ul>
 * <li>POST /server/server.php: form namespace=json_api_encry, method, Extra = the JSON body,
 * DES/ECB/PKCS5Padding with the key's UTF-8 bytes padded/cut to 8, Base64 (as util.DesUtils).
 * Answer: a JSON array; unknown method or bad request: HTTP 400, empty body.</li>
 * <li>GET /place/v2/search?location=lat,lng&amp;radius=m&amp;page_size=n: nearby communities.</li>
 * <li>GET /pics/N: a picture posted in Base64; GET /img/NAME.png: a one-colour placeholder
 * (category icons and adverts of the seed data).</li>
 * </ul>
 * Run: java -cp target/test-classes:GSON_JAR stubs.server.ApiServer [port] (default 18765).
 * Properties: helpcommunity.standin.host (bind address, default 127.0.0.1), helpcommunity.api.seed.
 */
public class ApiServer {
	public static final int DEFAULT_PORT = 18765;
	/** The key ApiClent encrypts with. */
	static final String KEY = "key";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("API stand-in listening on " + host() + ":" + port);
	}

	/** For tests: starts the stand-in on the default port once, unless something listens there already. */
	public static synchronized void ensureStarted() throws IOException {
		try (Socket s = new Socket(host(), DEFAULT_PORT)) {
			return;
		} catch (IOException notListening) {
			start(DEFAULT_PORT);
		}
	}

	static HttpServer start(int port) throws IOException {
		String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("helpcommunity.api.seed",
				"stubs/server/seed.json"))), StandardCharsets.UTF_8);
		Backend backend = new Backend(seed, "http://" + host() + ":" + port);
		HttpServer server = HttpServer.create(new InetSocketAddress(host(), port), 0);
		server.createContext("/server/server.php", ex -> api(ex, backend));
		server.createContext("/place/v2/search", ex -> place(ex, backend));
		server.createContext("/pics/", ex -> picture(ex, backend));
		server.createContext("/img/", ApiServer::placeholder);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static String host() {
		return System.getProperty("helpcommunity.standin.host", "127.0.0.1");
	}

	private static void api(HttpExchange ex, Backend backend) throws IOException {
		Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonArray answer = null;
		try {
			if ("json_api_encry".equals(form.get("namespace"))) {
				JsonObject body = JsonParser.parseString(decrypt(form.get("Extra"), KEY)).getAsJsonObject();
				answer = backend.call(form.get("method"), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer == null)
			reply(ex, 400, "text/plain", new byte[0]);
		else
			reply(ex, 200, "application/json; charset=utf-8", Backend.wire(answer).getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String base64, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/**
	 * The query and ak parameters are ignored here; the public place search needs both and matches
	 * places by the query words.
	 */
	private static void place(HttpExchange ex, Backend backend) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String[] at = q.getOrDefault("location", "0,0").split(",");
		JsonObject answer = backend.placeSearch(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
				Integer.parseInt(q.getOrDefault("radius", "1000")), Integer.parseInt(q.getOrDefault("page_size", "10")));
		reply(ex, 200, "application/json; charset=utf-8", Backend.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void picture(HttpExchange ex, Backend backend) throws IOException {
		String n = ex.getRequestURI().getPath().substring("/pics/".length());
		byte[] png;
		synchronized (backend) {
			png = n.matches("\\d+") && Integer.parseInt(n) < backend.pictures.size() ? backend.pictures.get(Integer.parseInt(n)) : null;
		}
		if (png == null)
			reply(ex, 404, "text/plain", new byte[0]);
		else
			reply(ex, 200, png[0] == (byte) 0x89 ? "image/png" : "image/jpeg", png);
	}

	/** A 96x96 picture of one colour, the colour taken from the name. */
	private static void placeholder(HttpExchange ex) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int[] rgb = new int[96 * 96];
		Arrays.fill(rgb, java.awt.Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.45f, 0.9f));
		img.setRGB(0, 0, 96, 96, rgb, 0, 96);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		reply(ex, 200, "image/png", out.toByteArray());
	}

	private static Map<String, String> query(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"),
							kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
		return m;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
