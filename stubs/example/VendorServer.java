// Replacement for the app maker's server (apps.example and vendor.example, android_apps/ishare): a small HTTP server
// on a loopback port that serves app.xml, config.xml and houseAdsSettings.xml from the data files beside this class
// and the clients API that config.xml's getClientsApi names. Start: java -cp target/classes example.VendorServer PORT
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app reaches it through a proxy setting (the JVM's http.proxyHost/http.proxyPort), so the host of the request
 * is not looked at: any path ending in one of the three file names gets that file ("${server}" in it becomes this
 * server's host:port), and get_clients.php?ip=&ssid=&name= records the caller under its SSID and answers the others
 * seen on that SSID as {"Result":true,"Content":[{"IP":..,"Name":..}]}, or {"Result":false,"Message":..}.
 */
public final class VendorServer {
	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		Map<String, Map<String, String>> wifis = new HashMap<>();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), file = path.substring(path.lastIndexOf('/') + 1);
			System.out.println("vendor server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (file.equals("get_clients.php")) {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				String ip = query.get("ip"), ssid = query.get("ssid"), name = query.get("name");
				if (empty(ip) || empty(ssid) || name == null) {
					send(exchange, 200, "application/json", "{\"Result\":false,\"Message\":\"ip, ssid and name are required\"}");
					return;
				}
				StringBuilder content = new StringBuilder();
				synchronized (wifis) {
					Map<String, String> clients = wifis.computeIfAbsent(ssid, s -> new LinkedHashMap<>());
					clients.put(ip, name);
					for (Map.Entry<String, String> client : clients.entrySet()) {
						if (!client.getKey().equals(ip)) {
							content.append(content.length() == 0 ? "" : ",").append("{\"IP\":").append(json(client.getKey()))
									.append(",\"Name\":").append(json(client.getValue())).append('}');
						}
					}
				}
				send(exchange, 200, "application/json", "{\"Result\":true,\"Content\":[" + content + "]}");
			} else if (file.matches("app\\.xml|config\\.xml|houseAdsSettings\\.xml")) {
				String text = new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
				send(exchange, 200, "text/xml", text.replace("${server}", "127.0.0.1:" + server.getAddress().getPort()));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		});
		server.start();
		return server;
	}

	/** args: the port (0 for a free one) and, optionally, the folder of the data files (default stubs/example) */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/example"));
		System.out.println("vendor server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
