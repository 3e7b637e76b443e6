/*
 * Stand-in for the agency's web services, which the app reads through its URL strings: news feed,
 * fishing report and records (with pictures), places near a point, counties and zones, game-check
 * submission, sunrise and sunset, and the agency's web pages. JDK only, on 127.0.0.1. Every reply is
 * computed from the request and the files in the data folder (default stubs/server/data):
 *   news.xml      the RSS feed, served as it is
 *   report.tsv    fishing report rows (served sorted by region)
 *   records.tsv   fishing records; records/{id}.png their pictures
 *   places.tsv    places for Near Me (id, name, type, lat, lon, then the detail fields in order)
 *   counties.tsv  "version", "county id name" and "zone id name" lines (a zone belongs to the county above)
 *   seasons.tsv   game-check seasons per game
 *   cities.tsv    cities for sunrise and sunset (name, lat, lon, time zone)
 *   pages/        static web pages
 * The .tsv files are tab-separated with a header line (counties.tsv excepted).
 * Run by hand: java stubs/server/src/com/velderia/huntfishar/server/AgencyServer.java stubs/server/data
 */
package com.velderia.huntfishar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgencyServer {

	public static final int PORT = 18080;

	private static final Pattern PICTURE = Pattern.compile("/fishing/records/([A-Za-z0-9_-]+)\\.png");
	private static final Pattern PAGE = Pattern.compile("/pages/([A-Za-z0-9_-]+\\.html)");
	private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	private static final ZoneId DEFAULT_ZONE = ZoneId.of("America/Chicago");
	/** Shared by every server in the JVM, so that numbers stay unique when tests restart the server. */
	private static final AtomicLong CONFIRMATIONS = new AtomicLong(10000000);

	private final Path data;
	private final HttpServer http;

	private AgencyServer(Path data, HttpServer http) {
		this.data = data;
		this.http = http;
	}

	/** Serves the data folder on 127.0.0.1:port until stop(). */
	public static AgencyServer start(String dataDir, int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		AgencyServer server = new AgencyServer(Paths.get(dataDir), http);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String dir = args.length > 0 ? args[0] : "stubs/server/data";
		start(dir, PORT);
		System.out.println("Agency stand-in serving " + dir + " on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
	}

	private record Reply(int status, String type, byte[] body) {
		Reply(int status, String type, String body) {
			this(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			reply = route(ex);
		} catch (NoSuchFileException e) {
			reply = new Reply(404, "text/plain", "Not found\n");
		} catch (IllegalArgumentException | DateTimeException e) {
			reply = new Reply(400, "text/plain", "Bad request: " + e.getMessage() + "\n");
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", "Server error: " + e + "\n");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.status(), reply.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body());
		}
	}

	private Reply route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (path.equals("/gamecheck/submit") && ex.getRequestMethod().equals("POST")) {
			return json(submit(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		}
		if (!ex.getRequestMethod().equals("GET")) {
			return new Reply(405, "text/plain", "Method not allowed\n");
		}
		switch (path) {
		case "/news.xml":
			return new Reply(200, "application/rss+xml", Files.readAllBytes(data.resolve("news.xml")));
		case "/fishing/report.xml":
			return xml(report());
		case "/fishing/records.xml":
			return xml(records());
		case "/nearme/list":
			return xml(nearMe(number(q, "lat"), number(q, "lon"), q.containsKey("distance") ? number(q, "distance") : Double.MAX_VALUE));
		case "/nearme/detail":
			return xml(detail(number(q, "lat"), number(q, "lon"), q.get("id")));
		case "/gamecheck/counties.json":
			return json(counties());
		case "/sunrise":
			return json(sunrise(q));
		default:
		}
		Matcher m = PICTURE.matcher(path);
		if (m.matches()) {
			return new Reply(200, "image/png", Files.readAllBytes(data.resolve("records").resolve(m.group(1) + ".png")));
		}
		m = PAGE.matcher(path);
		if (m.matches()) {
			return new Reply(200, "text/html", Files.readString(data.resolve("pages").resolve(m.group(1))));
		}
		throw new NoSuchFileException(path);
	}

	// ---- fishing

	private String report() throws IOException {
		List<Map<String, String>> rows = table("report.tsv");
		rows.sort(Comparator.comparing(r -> r.get("region")));
		return rows("table", "row", rows);
	}

	private String records() throws IOException {
		List<Map<String, String>> rows = table("records.tsv");
		for (Map<String, String> row : rows) {
			Path picture = data.resolve("records").resolve(row.get("id") + ".png");
			row.put("image_length", String.valueOf(Files.exists(picture) ? Files.size(picture) : 0));
		}
		return rows("table", "row", rows);
	}

	// ---- near me

	private String nearMe(double lat, double lon, double radius) throws IOException {
		List<Map<String, String>> places = table("places.tsv"), found = new ArrayList<>();
		places.sort(Comparator.comparingDouble(place -> miles(lat, lon, place)));
		for (Map<String, String> place : places) {
			double miles = miles(lat, lon, place);
			if (miles <= radius) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("id", place.get("id"));
				row.put("name", place.get("name"));
				row.put("type", place.get("type"));
				row.put("center_lat", place.get("lat"));
				row.put("center_lon", place.get("lon"));
				row.put("miles", String.format(Locale.US, "%.1f", miles));
				found.add(row);
			}
		}
		return rows("locations", "location", found);
	}

	/** One place: its fields after id, lat and lon, in file order, then the distance from lat/lon. */
	private String detail(double lat, double lon, String id) throws IOException {
		for (Map<String, String> place : table("places.tsv")) {
			if (place.get("id").equals(id)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<location>");
				for (Map.Entry<String, String> field : place.entrySet()) {
					if (!List.of("id", "lat", "lon").contains(field.getKey())) {
						xml.append(element(field.getKey(), field.getValue()));
					}
				}
				xml.append(element("distance", String.format(Locale.US, "%.1f miles", miles(lat, lon, place))));
				return xml.append("</location>\n").toString();
			}
		}
		throw new NoSuchFileException("place " + id);
	}

	/** Great-circle distance in miles (haversine). */
	private static double miles(double lat, double lon, Map<String, String> place) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(place.get("lat")));
		double dLon = Math.toRadians(Double.parseDouble(place.get("lon")) - lon);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	// ---- game check

	private record County(String id, String name, Map<String, String> zones) {
	}

	/** Reads counties.tsv into the list (zone lines belong to the county line above them); returns the version. */
	private int readCounties(List<County> counties) throws IOException {
		int version = 0;
		for (String line : Files.readAllLines(data.resolve("counties.tsv"))) {
			String[] f = line.split("\t");
			switch (f[0]) {
			case "version":
				version = Integer.parseInt(f[1].trim());
				break;
			case "county":
				counties.add(new County(f[1], f[2], new LinkedHashMap<>()));
				break;
			case "zone":
				counties.get(counties.size() - 1).zones().put(f[1], f[2]);
				break;
			default:
			}
		}
		return version;
	}

	private String counties() throws IOException {
		List<County> counties = new ArrayList<>();
		int version = readCounties(counties);
		List<String> all = new ArrayList<>();
		for (County county : counties) {
			List<String> zones = new ArrayList<>();
			county.zones().forEach((id, name) -> zones.add("{\"id\": " + quote(id) + ", \"name\": " + quote(name) + "}"));
			all.add("{\"id\": " + quote(county.id()) + ", \"name\": " + quote(county.name()) + ", \"zones\": [" + String.join(", ", zones) + "]}");
		}
		return "{\"version\": " + version + ", \"all\": [\n" + String.join(",\n", all) + "\n]}\n";
	}

	private String submit(Map<String, String> f) throws IOException {
		List<String> errors = new ArrayList<>();
		String type = f.getOrDefault("harvestType", "");
		// pairs of field and label, in the form's order
		List<String> required = new ArrayList<>(List.of("firstName", "First name", "lastName", "Last name",
				"cidNumber", "Customer ID number", "dob", "Date of birth", "harvestDate", "Harvest date", "harvestType", "Harvest type",
				"county", "County", "zoneId", "Zone", "harvestMethod", "Harvest method"));
		if (type.equals("Deer")) {
			required.addAll(List.of("deerSex", "Deer sex"));
		} else if (type.equals("Turkey")) {
			required.addAll(List.of("turkeySex", "Turkey sex", "turkeyAge", "Turkey age"));
		}
		for (int i = 0; i < required.size(); i += 2) {
			if (f.getOrDefault(required.get(i), "").isBlank()) {
				errors.add(required.get(i + 1) + " is required.");
			}
		}
		String county = f.getOrDefault("county", "").trim(), zone = f.getOrDefault("zoneId", "").trim();
		if (!county.isEmpty() && !zone.isEmpty()) {
			List<County> counties = new ArrayList<>();
			readCounties(counties);
			if (counties.stream().noneMatch(c -> c.name().equalsIgnoreCase(county) && c.zones().containsKey(zone))) {
				errors.add("Invalid county or zone: zone " + zone + " is not a zone of " + county + " County.");
			}
		}
		String date = f.getOrDefault("harvestDate", "").trim();
		if (!type.isEmpty() && !date.isEmpty()) {
			try {
				LocalDate harvest = LocalDate.parse(date);
				boolean known = false, open = false;
				for (Map<String, String> season : table("seasons.tsv")) {
					if (season.get("game").equalsIgnoreCase(type)) {
						known = true;
						open |= !harvest.isBefore(LocalDate.parse(season.get("opens"))) && !harvest.isAfter(LocalDate.parse(season.get("closes")));
					}
				}
				if (!known) {
					errors.add("Harvest type " + type + " is not known.");
				} else if (!open) {
					errors.add(type + " harvested on " + harvest.format(US_DATE) + " may not be checked at this time.");
				}
			} catch (DateTimeException e) {
				errors.add("Harvest date " + date + " is not a date.");
			}
		}
		if (!errors.isEmpty()) {
			return "{\"confirmationNumber\": \"\", \"confirmationError\": " + quote(String.join("|", errors)) + "}\n";
		}
		return "{\"confirmationNumber\": \"" + CONFIRMATIONS.incrementAndGet() + "\"}\n";
	}

	// ---- sunrise and sunset

	private String sunrise(Map<String, String> q) throws IOException {
		double lat, lon;
		ZoneId zone = DEFAULT_ZONE;
		String city = q.get("city");
		if (city != null) {
			Map<String, String> found = null;
			for (Map<String, String> row : table("cities.tsv")) {
				if (row.get("name").equalsIgnoreCase(city.trim())) {
					found = row;
				}
			}
			if (found == null) {
				return "{\"error\": " + quote("Unknown city: " + city) + "}\n";
			}
			lat = Double.parseDouble(found.get("lat"));
			lon = Double.parseDouble(found.get("lon"));
			zone = ZoneId.of(found.get("time_zone"));
		} else {
			lat = number(q, "lat");
			lon = number(q, "lon");
		}
		LocalDate date = q.containsKey("date") ? LocalDate.parse(q.get("date"), US_DATE) : LocalDate.now(zone);

		// The sunrise equation: solar transit on the date, then the hour angle at which the sun's
		// centre is 0.833 degrees below the horizon (refraction and the sun's radius). Julian days.
		double localNoon = date.atTime(12, 0).atZone(zone).toInstant().toEpochMilli() / 86400000.0 + 2440587.5;
		double meanNoon = Math.round(localNoon - 2451545.0 + lon / 360) - lon / 360;
		double anomaly = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
		double centre = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
		double longitude = Math.toRadians((Math.toDegrees(anomaly) + centre + 180 + 102.9372) % 360);
		double transit = 2451545.0 + meanNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * longitude);
		double declination = Math.asin(Math.sin(longitude) * Math.sin(Math.toRadians(23.4397)));
		double phi = Math.toRadians(lat);
		double cosHour = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
				/ (Math.cos(phi) * Math.cos(declination));
		if (Math.abs(cosHour) > 1) {
			return "{\"error\": \"The sun does not rise and set on that day there.\"}\n";
		}
		double hour = Math.toDegrees(Math.acos(cosHour)) / 360;
		return "{\"data\": {\"sunrise\": " + time(transit - hour, zone) + ", \"sunset\": " + time(transit + hour, zone) + "}}\n";
	}

	private static String time(double julianDay, ZoneId zone) {
		LocalTime t = Instant.ofEpochMilli(Math.round((julianDay - 2440587.5) * 86400000)).atZone(zone).toLocalTime();
		return "{\"val\": \"" + t.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "\", \"attr\": {\"str\": \""
				+ t.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)) + "\"}}";
	}

	// ---- helpers

	/** A tab-separated file with a header line, as rows of column name to value. */
	private List<Map<String, String>> table(String name) throws IOException {
		List<String> lines = Files.readAllLines(data.resolve(name));
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) {
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++) {
					row.put(head[i], i < cells.length ? cells[i].trim() : "");
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new LinkedHashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static double number(Map<String, String> q, String name) {
		if (!q.containsKey(name)) {
			throw new IllegalArgumentException(name + " missing");
		}
		return Double.parseDouble(q.get(name));
	}

	private static String rows(String root, String rowName, List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
		for (Map<String, String> row : rows) {
			xml.append("<").append(rowName).append(">");
			row.forEach((name, text) -> xml.append(element(name, text)));
			xml.append("</").append(rowName).append(">\n");
		}
		return xml.append("</").append(root).append(">\n").toString();
	}

	private static String element(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static Reply xml(String body) {
		return new Reply(200, "text/xml", body);
	}

	private static Reply json(String body) {
		return new Reply(200, "application/json", body);
	}
}
