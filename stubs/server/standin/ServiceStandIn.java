/*
 * Stand-in for the outside services that the app calls, answering on this machine (the host
 * names point here through stubs/server/hosts, given to the JVM as jdk.net.hosts.file):
 * the weather service (weather.example), the city lookup (citylookup.example), the GeoNames
 * search (ws.geonames.net), the promo-code checker (codes.example, which refuses every code),
 * the background gallery (download.gallery.example), the contest (contest.example) and the
 * app's site (app-site.example). Cities and their weather come from cities.csv, gallery images
 * from gallery/. HTTP listens on port 80 and HTTPS on 443, with standin.p12 as its key.
 *
 * Start: java stubs/server/standin/ServiceStandIn.java [folder for contest entries]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStandIn {
	private static final double MAX_CITY_DISTANCE_KM = 200;

	/** One line of cities.csv. */
	static class City {
		final String name, countryCode, condition;
		final double latitude, longitude;
		final int temperature;

		City(String[] fields) {
			name = fields[0];
			countryCode = fields[1];
			latitude = Double.parseDouble(fields[2]);
			longitude = Double.parseDouble(fields[3]);
			temperature = Integer.parseInt(fields[4]);
			condition = fields[5];
		}

		String label() {
			return name + " (" + countryCode + ")";
		}
	}

	private final File home;
	private final File entries;
	private final List<City> cities = new ArrayList<City>();
	private HttpServer http;
	private HttpsServer https;

	/**
	 * @param home the stubs/server folder
	 * @param entries where contest entries are stored
	 */
	public ServiceStandIn(File home, File entries) throws IOException {
		this.home = home;
		this.entries = entries;
		for (String line : Files.readAllLines(new File(home, "cities.csv").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				cities.add(new City(line.split(",")));
			}
		}
	}

	public void start() throws Exception {
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", this::handle);
		http.start();

		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(home, "standin.p12"))) {
			key.load(in, "standin".toCharArray());
		}
		// the JDK's own TLS, whatever other providers the JVM that runs this has installed
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(key, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (exchange.getRequestMethod().equals("POST")) {
				query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (host.equals("weather.example") && path.equals("/current.php")) {
				weather(exchange, query.get("city"));
			} else if (host.equals("citylookup.example") && path.equals("/getcity.php")) {
				nearestCity(exchange, query);
			} else if (host.equals("ws.geonames.net") && path.equals("/searchJSON")) {
				searchCities(exchange, query);
			} else if (host.equals("codes.example") && path.equals("/checkCode.php")) {
				// every code is refused: error 1, an unknown code
				answer(exchange, 200, "text/plain", "error:1");
			} else if (host.equals("download.gallery.example")) {
				gallery(exchange, path);
			} else if (host.equals("contest.example") && path.equals("/submit.php")) {
				contestEntry(exchange, query);
			} else if (host.equals("contest.example") || host.equals("app-site.example")) {
				answer(exchange, 200, "text/html", page(host, path));
			} else {
				answer(exchange, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			answer(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	/** The city named alone or as "Name (CC)", as the app stores it. */
	private City city(String name) {
		for (City city : cities) {
			if (city.name.equalsIgnoreCase(name) || city.label().equalsIgnoreCase(name)) {
				return city;
			}
		}
		return null;
	}

	private void weather(HttpExchange exchange, String name) throws IOException {
		City city = name == null ? null : city(name.trim());
		if (city == null) {
			answer(exchange, 404, "application/json", "{\"error\":\"unknown city\"}");
		} else {
			answer(exchange, 200, "application/json",
					"{\"temp\":" + city.temperature + ",\"text\":\"" + city.condition + "\"}");
		}
	}

	private void nearestCity(HttpExchange exchange, Map<String, String> query) throws IOException {
		City nearest = null;
		double nearestKm = MAX_CITY_DISTANCE_KM;
		try {
			double lat = Double.parseDouble(query.get("lat"));
			double lng = Double.parseDouble(query.get("lng"));
			for (City city : cities) {
				double km = distanceKm(lat, lng, city.latitude, city.longitude);
				if (km <= nearestKm) {
					nearest = city;
					nearestKm = km;
				}
			}
		} catch (RuntimeException e) {
			nearest = null;
		}
		answer(exchange, 200, "text/plain", nearest == null ? "!ERROR!" : nearest.label());
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private void searchCities(HttpExchange exchange, Map<String, String> query) throws IOException {
		String start = query.getOrDefault("name_startsWith", "").toLowerCase(Locale.ROOT);
		// maxRows defaults to 10 here, whereas GeoNames defaults to 100; a username and any other
		// search parameters are ignored.
		int maxRows = Integer.parseInt(query.getOrDefault("maxRows", "10"));
		StringBuilder found = new StringBuilder();
		int rows = 0;
		for (City city : cities) {
			if (rows < maxRows && city.name.toLowerCase(Locale.ROOT).startsWith(start)) {
				found.append(rows++ == 0 ? "" : ",").append("{\"toponymName\":\"").append(city.name)
						.append("\",\"countryCode\":\"").append(city.countryCode).append("\"}");
			}
		}
		// Each match carries only toponymName and countryCode, with no totalResultsCount, where
		// GeoNames also sends fields such as lat, lng and countryName.
		answer(exchange, 200, "application/json", "{\"geonames\":[" + found + "]}");
	}

	private void gallery(HttpExchange exchange, String path) throws IOException {
		File[] images = new File(home, "gallery").listFiles();
		if (path.startsWith("/img/")) {
			String name = path.substring("/img/".length());
			for (File image : images) {
				if (image.getName().equals(name)) {
					byte[] bytes = Files.readAllBytes(image.toPath());
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					exchange.sendResponseHeaders(200, bytes.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(bytes);
					}
					return;
				}
			}
			answer(exchange, 404, "text/plain", "No image " + name);
		} else {
			StringBuilder list = new StringBuilder("<html><body><h1>Backgrounds</h1>");
			for (File image : images) {
				list.append("<p><img src=\"/img/").append(image.getName()).append("\" width=\"120\">")
						.append("<a href=\"#\" onclick=\"wpclock.download('").append(image.getName())
						.append("')\">").append(image.getName()).append("</a></p>");
			}
			answer(exchange, 200, "text/html", list.append("</body></html>").toString());
		}
	}

	private synchronized void contestEntry(HttpExchange exchange, Map<String, String> entry) throws IOException {
		String name = entry.getOrDefault("name", "").trim();
		String email = entry.getOrDefault("email", "").trim();
		String image = entry.getOrDefault("image", "");
		if (name.isEmpty() || !email.contains("@") || image.isEmpty()) {
			answer(exchange, 400, "text/plain", "Incomplete entry: name, e-mail and screenshot are needed");
			return;
		}
		entries.mkdirs();
		int number = entries.list().length / 2 + 1;
		Files.write(new File(entries, "entry-" + number + ".png").toPath(), Base64.getDecoder().decode(image));
		Files.write(new File(entries, "entry-" + number + ".txt").toPath(),
				(name + "\n" + email + "\n").getBytes(StandardCharsets.UTF_8));
		answer(exchange, 200, "text/plain", "OK: entry " + number + " received");
	}

	private static String page(String host, String path) {
		if (host.equals("contest.example")) {
			return "<html><body><h1>Sweepstake</h1><p>Send a screenshot of your clock.</p>"
					+ "<a href=\"#\" onclick=\"aj.OpenContest('One entry per person. The draw is on 1 March.')\">"
					+ "Take part</a></body></html>";
		}
		return "<html><body><h1>Lock Watch Light</h1><p>A clock for your lock screen.</p>"
				+ "<a href=\"#\" onclick=\"wpclock.location('http://app-site.example/help/faq.html')\">Help</a>"
				+ "</body></html>";
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		File home = new File("stubs/server");
		File entries = new File(args.length > 0 ? args[0] : "target/contest-entries");
		new ServiceStandIn(home, entries).start();
		System.out.println("Service stand-in answering on 127.0.0.1:80 and :443");
	}
}
