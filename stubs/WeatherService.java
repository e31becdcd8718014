// Stand-in for the weather service that DataProvider downloads from, which can't be had here.
// Run: java stubs/WeatherService.java stubs/forecast.json
// Serves GET /servis/fetch.php?token=T&hash=H on 127.0.0.1 port 80: with H the hex SHA-1 of
// key + T + key it answers 200 with the forecast data file (today's and tomorrow's arrays), else 403.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class WeatherService {
	// The key that DataProvider signs its requests with.
	private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

	public static void main(String[] args) throws Exception {
		Path data = Path.of(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/servis/fetch.php", exchange -> answer(exchange, data));
		server.start();
		System.out.println("Weather service stand-in on http://127.0.0.1:80/servis/fetch.php");
	}

	private static void answer(HttpExchange exchange, Path data) throws java.io.IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}

		String token = query.getOrDefault("token", "");
		boolean signed = hash(SECRET_KEY + token + SECRET_KEY).equals(query.get("hash"));
		// The data file's leading comment lines are not part of the forecast.
		String forecast = Files.readString(data).replaceFirst("^(//.*\n)+", "");
		byte[] body = (signed ? forecast : "Forbidden").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", signed ? "application/json; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(signed ? 200 : 403, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String hash(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
