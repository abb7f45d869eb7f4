// Stand-in for the game's high-score server, which is not to be had here. It keeps the ten best
// scores in memory and answers the game's queries:
//   ?a=p&s=...  stores the name and score of a post encrypted as Crypto encrypts it
//   ?a=g        the table, best first, one "name score" line each
//   ?a=ls       the lowest score on the table when it holds ten, else 1
//   ?a=gad      the ad provider id it was started with (1 Google, 2 Amazon)
// Run: java stubs/HighScoreServer.java [port] [adProviderID]   (defaults 8080 and 1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HighScoreServer {

	// Crypto's passphrase: the AES key is its MD5 digest.
	private static final String PASSPHRASE = "YOUR_ENCRYPTION_PASSPHRASE";
	private static final int TABLE_SIZE = 10;

	private record Entry(String name, int score) {
	}

	private static final List<Entry> table = new ArrayList<>();
	private static String adProviderID;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		adProviderID = args.length > 1 ? args[1] : "1";

		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", HighScoreServer::handle);
		server.start();
		System.out.println("High-score server on port " + port);
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String answer;
		try {
			answer = answer(query);
		} catch (Exception e) {
			answer = null;
		}
		byte[] body = (answer == null ? "bad request" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String answer(Map<String, String> query) throws Exception {
		switch (query.getOrDefault("a", "")) {
			case "p":
				String[] fields = decrypt(query.get("s")).split(";");
				add(new Entry(fields[0], Integer.parseInt(fields[1])));
				return "OK";
			case "g":
				StringBuilder lines = new StringBuilder();
				for (Entry entry : table) {
					lines.append(entry.name()).append(' ').append(entry.score()).append('\n');
				}
				return lines.toString();
			case "ls":
				return Integer.toString(table.size() < TABLE_SIZE ? 1 : table.get(TABLE_SIZE - 1).score());
			case "gad":
				return adProviderID;
			default:
				return null;
		}
	}

	private static void add(Entry entry) {
		int i = 0;
		while (i < table.size() && table.get(i).score() >= entry.score()) {
			i++;
		}
		table.add(i, entry);
		if (table.size() > TABLE_SIZE) {
			table.remove(TABLE_SIZE);
		}
	}

	/** The 16-digit IV, then the Base64 of the AES/CBC ciphertext. */
	private static String decrypt(String sent) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(sent.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(sent.substring(16))), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
