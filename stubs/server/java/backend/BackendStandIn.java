// Stand-in for the app's backend (a server that can't be had here). It runs in-process on 127.0.0.1, reads
// its cities, categories, places, tips, languages and report categories from data.json beside it, and does
// the work from that data and from what it is sent: guest tokens, per-caller favourites, votes, settings,
// reports and feedback, filtering by city, distance and name, sorting and grouping. Requests are POSTs with
// a form field "data" holding JSON-like text (single quotes allowed) and an "accessToken" header.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendStandIn {

	/** What the server keeps for one access token. */
	public static class Caller {
		public String deviceToken;
		public String languageId = "1";
		public String lastDayOfTrip;
		public String hivAlert;
		public boolean tipsActivated;
		public boolean extraContentActivated;
		public final LinkedHashSet<String> favorites = new LinkedHashSet<String>();
		public final List<String> feedback = new ArrayList<String>();
		public final List<String> reports = new ArrayList<String>();
		public final List<JsonObject> placeEdits = new ArrayList<JsonObject>();
	}

	private final JsonObject data;
	private final HttpServer server;
	private final Gson gson = new Gson();
	public final Map<String, Caller> callers = new HashMap<String, Caller>();
	private final Map<String, List<float[]>> votes = new HashMap<String, List<float[]>>();

	public BackendStandIn(int port) throws IOException {
		try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend/data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this::handleApi);
		server.createContext("/images/", this::handleImage);
		server.createContext("/directions", this::handleDirections);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A new guest with its own token, as createGuest would make it. */
	public synchronized String newToken() {
		String token = UUID.randomUUID().toString();
		callers.put(token, new Caller());
		return token;
	}

	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
		try {
			JsonObject request = parseData(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JsonElement answer;
			synchronized (this) {
				if ("createGuest".equals(endpoint)) {
					answer = createGuest();
				} else {
					Caller caller = callers.get(exchange.getRequestHeaders().getFirst("accessToken"));
					if (caller == null) {
						throw new Failure(401, "unknown access token");
					}
					answer = answer(endpoint, request, caller);
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("status", "ok");
			reply.add("data", answer);
			send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Failure failure) {
			send(exchange, failure.status, "text/plain", failure.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException badRequest) {
			send(exchange, 400, "text/plain", String.valueOf(badRequest).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JsonObject parseData(String body) {
		for (String field : body.split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0 && "data".equals(field.substring(0, eq))) {
				return JsonParser.parseString(URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	private JsonElement answer(String endpoint, JsonObject request, Caller caller) throws Failure {
		switch (endpoint) {
			case "getCityStats": return cityStats();
			case "enableNotifications":
				caller.deviceToken = string(request, "deviceToken");
				return new JsonObject();
			case "getExplore": return explore(request, caller);
			case "getNearMe": return nearMe(request);
			case "getTopPlaces": return topPlaces(request);
			case "getCategories": return categories();
			case "getAllPlacesList": return withPlaces(new JsonObject(), placesOfCity(string(request, "cityId")));
			case "searchPlaces": return search(request);
			case "ratePlace": return rate(request);
			case "addToFavorites":
				String placeId = place(string(request, "placeId")).get("id").getAsString();
				if (!caller.favorites.remove(placeId)) {
					caller.favorites.add(placeId);
				}
				return new JsonObject();
			case "getReportCategories":
				JsonObject reportCategories = new JsonObject();
				reportCategories.add("categories", data.get("reportCategories"));
				return reportCategories;
			case "reportPlace":
				String category = string(request, "catId");
				if (!data.getAsJsonObject("reportCategories").has(category)) {
					throw new Failure(400, "unknown report category");
				}
				caller.reports.add(place(string(request, "placeId")).get("id").getAsString() + ":" + category);
				return new JsonObject();
			case "editPlace":
				place(string(request, "placeId"));
				caller.placeEdits.add(request);
				return new JsonObject();
			case "getLanguages":
				JsonObject languages = new JsonObject();
				languages.add("languages", data.get("languages"));
				return languages;
			case "changeLanguage":
				caller.languageId = find("languages", string(request, "languageId")).get("id").getAsString();
				return new JsonObject();
			case "editUserInfo": return editUserInfo(request, caller);
			case "getTipCategories": return tipCategories(caller);
			case "getTips": return tips(request, caller);
			case "activateTips":
				caller.tipsActivated = true;
				return new JsonObject();
			case "activateExtraContent":
				caller.extraContentActivated = true;
				return new JsonObject();
			case "sendFeedback":
				String message = string(request, "message").trim();
				if (message.isEmpty()) {
					throw new Failure(400, "empty message");
				}
				caller.feedback.add(message);
				return new JsonObject();
			default: throw new Failure(404, "no endpoint " + endpoint);
		}
	}

	private JsonObject createGuest() {
		JsonObject guest = new JsonObject();
		guest.addProperty("countryID", "TH");
		guest.addProperty("accessToken", newToken());
		guest.addProperty("location", "");
		return guest;
	}

	private static String string(JsonObject request, String key) throws Failure {
		if (!request.has(key) || request.get(key).isJsonNull()) {
			throw new Failure(400, "missing " + key);
		}
		return request.get(key).getAsString();
	}

	private JsonObject find(String table, String id) throws Failure {
		for (JsonElement row : data.getAsJsonArray(table)) {
			if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
				return row.getAsJsonObject();
			}
		}
		throw new Failure(400, "unknown id " + id + " in " + table);
	}

	private JsonObject place(String id) throws Failure {
		return find("places", id);
	}

	private List<JsonObject> placesOfCity(String cityId) {
		List<JsonObject> places = new ArrayList<JsonObject>();
		for (JsonElement place : data.getAsJsonArray("places")) {
			if (place.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
				places.add(place.getAsJsonObject());
			}
		}
		return places;
	}

	private static boolean sponsored(JsonObject place) {
		return place.has("sponsored") && place.get("sponsored").getAsBoolean();
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	private static JsonObject withPlaces(JsonObject target, List<JsonObject> places) {
		target.add("places", array(places));
		return target;
	}

	private JsonObject cityStats() {
		JsonArray cities = new JsonArray();
		for (JsonElement city : data.getAsJsonArray("cities")) {
			JsonObject counts = new JsonObject();
			for (String group : new String[] {"Bars", "Clubs", "Massage", "Hotels", "Red lights"}) {
				counts.addProperty(group, 0);
			}
			for (JsonObject place : placesOfCity(city.getAsJsonObject().get("id").getAsString())) {
				String group = groupOf(place);
				if (group != null) {
					counts.addProperty(group, counts.get(group).getAsInt() + 1);
				}
			}
			JsonObject info = city.deepCopy().getAsJsonObject();
			info.add("places", counts);
			cities.add(info);
		}
		JsonObject stats = new JsonObject();
		stats.add("cities", cities);
		return stats;
	}

	/** The stats group of a place: its category's, or that of the category its subcategory id names. */
	private String groupOf(JsonObject place) {
		String categoryId = place.get("categoryId").getAsString();
		for (String id : new String[] {categoryId, place.get("subCategoryId").getAsString()}) {
			for (JsonElement category : data.getAsJsonArray("categories")) {
				JsonObject row = category.getAsJsonObject();
				if (row.get("id").getAsString().equals(id)) {
					return row.has("group") ? row.get("group").getAsString() : null;
				}
			}
		}
		return null;
	}

	/** Metres between two points on a sphere of the earth's radius. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private List<JsonObject> near(JsonObject request) throws Failure {
		double lat = Double.parseDouble(string(request, "lat"));
		double lng = Double.parseDouble(string(request, "lng"));
		double radius = Double.parseDouble(string(request, "distance"));
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject place : placesOfCity(string(request, "cityId"))) {
			String[] latLng = place.get("location").getAsString().split(",");
			if (latLng.length == 2 && distance(lat, lng, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])) <= radius) {
				near.add(place);
			}
		}
		return near;
	}

	private List<JsonObject> byStars(List<JsonObject> places, int limit) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(places);
		sorted.sort((a, b) -> Float.compare(b.get("Stars").getAsFloat(), a.get("Stars").getAsFloat()));
		return sorted.subList(0, Math.min(limit, sorted.size()));
	}

	private JsonObject explore(JsonObject request, Caller caller) throws Failure {
		List<JsonObject> city = placesOfCity(string(request, "cityId"));
		JsonObject counts = new JsonObject();
		counts.addProperty("allPlaces", city.size());
		counts.addProperty("topPlaces", byStars(city, Integer.parseInt(string(request, "limit"))).size());
		counts.addProperty("nearMe", request.has("lat") ? near(request).size() : 0);
		counts.addProperty("favorites", caller.favorites.size());
		return counts;
	}

	private JsonObject nearMe(JsonObject request) throws Failure {
		List<JsonObject> near = near(request);
		JsonArray categories = new JsonArray();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			JsonObject row = category.getAsJsonObject();
			List<JsonObject> places = new ArrayList<JsonObject>();
			for (JsonObject place : near) {
				if (place.get("categoryId").getAsString().equals(row.get("id").getAsString())) {
					places.add(place);
				}
			}
			if (places.isEmpty()) {
				continue;
			}
			JsonArray subs = new JsonArray();
			for (JsonElement sub : row.getAsJsonArray("subcategories")) {
				List<JsonObject> subPlaces = new ArrayList<JsonObject>();
				for (JsonObject place : places) {
					if (place.get("subCategoryId").getAsString().equals(sub.getAsJsonObject().get("id").getAsString())) {
						subPlaces.add(place);
					}
				}
				if (!subPlaces.isEmpty()) {
					subs.add(withPlaces(sub.deepCopy().getAsJsonObject(), subPlaces));
				}
			}
			JsonObject group = new JsonObject();
			group.add("id", row.get("id"));
			group.add("name", row.get("name"));
			withPlaces(group, places).add("sub", subs);
			categories.add(group);
		}
		JsonObject answer = new JsonObject();
		answer.add("categories", categories);
		answer.add("sponsored", array(near.stream().filter(BackendStandIn::sponsored).toList()));
		return answer;
	}

	private JsonObject topPlaces(JsonObject request) throws Failure {
		List<JsonObject> city = placesOfCity(string(request, "cityId"));
		JsonObject answer = withPlaces(new JsonObject(), byStars(city, Integer.parseInt(string(request, "limit"))));
		answer.add("sponsored", array(city.stream().filter(BackendStandIn::sponsored).toList()));
		return answer;
	}

	private JsonObject categories() {
		JsonArray categories = new JsonArray();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			JsonObject row = category.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("category", row.get("name"));
			out.add("categoryID", row.get("id"));
			out.add("image", row.get("image"));
			out.addProperty("placesCount", countPlaces("categoryId", row.get("id").getAsString()));
			JsonArray subs = new JsonArray();
			for (JsonElement sub : row.getAsJsonArray("subcategories")) {
				JsonObject subOut = new JsonObject();
				subOut.add("subCategory", sub.getAsJsonObject().get("name"));
				subOut.add("subCategoryID", sub.getAsJsonObject().get("id"));
				subOut.addProperty("placesCount", countPlaces("subCategoryId", sub.getAsJsonObject().get("id").getAsString()));
				subs.add(subOut);
			}
			out.add("subcategories", subs);
			categories.add(out);
		}
		JsonObject answer = new JsonObject();
		answer.add("categories", categories);
		return answer;
	}

	private int countPlaces(String key, String id) {
		int count = 0;
		for (JsonElement place : data.getAsJsonArray("places")) {
			if (place.getAsJsonObject().get(key).getAsString().equals(id)) {
				count++;
			}
		}
		return count;
	}

	private JsonObject search(JsonObject request) throws Failure {
		String query = string(request, "query").toLowerCase();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject place : placesOfCity(string(request, "cityId"))) {
			if (place.get("name").getAsString().toLowerCase().contains(query)) {
				found.add(place);
			}
		}
		JsonObject answer = withPlaces(new JsonObject(), found);
		answer.addProperty("resultCount", found.size());
		return answer;
	}

	/** Stores the vote (stars, security, girls, cost) and answers the averages of all votes, the place's own first. */
	private JsonObject rate(JsonObject request) throws Failure {
		JsonObject place = place(string(request, "placeId"));
		String[] rates = string(request, "rates").split(",");
		if (rates.length != 4) {
			throw new Failure(400, "rates needs four values");
		}
		String[] keys = {"Stars", "Security", "Girls", "Cost"};
		List<float[]> placeVotes = votes.computeIfAbsent(place.get("id").getAsString(), id -> {
			List<float[]> first = new ArrayList<float[]>();
			first.add(new float[] {place.get("Stars").getAsFloat(), place.get("Security").getAsFloat(),
					place.get("Girls").getAsFloat(), place.get("Cost").getAsFloat()});
			return first;
		});
		float[] vote = new float[4];
		for (int i = 0; i < 4; i++) {
			vote[i] = Float.parseFloat(rates[i].trim());
		}
		placeVotes.add(vote);
		JsonObject averages = new JsonObject();
		for (int i = 0; i < 4; i++) {
			float sum = 0;
			for (float[] each : placeVotes) {
				sum += each[i];
			}
			averages.addProperty(keys[i], sum / placeVotes.size());
		}
		return averages;
	}

	private JsonObject editUserInfo(JsonObject request, Caller caller) throws Failure {
		String lastDay = string(request, "lastDayOfTrip");
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		try {
			if (!lastDay.isEmpty()) {
				format.parse(lastDay);
			}
		} catch (ParseException e) {
			throw new Failure(400, "lastDayOfTrip is not dd.MM.yyyy");
		}
		caller.lastDayOfTrip = lastDay;
		caller.hivAlert = string(request, "HIVAlert");
		return new JsonObject();
	}

	private JsonObject tipCategories(Caller caller) {
		JsonArray categories = new JsonArray();
		for (JsonElement category : data.getAsJsonArray("tipCategories")) {
			JsonObject row = category.deepCopy().getAsJsonObject();
			if (caller.tipsActivated) {
				row.addProperty("show", 1);
			}
			categories.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.add("categories", categories);
		return answer;
	}

	private JsonObject tips(JsonObject request, Caller caller) throws Failure {
		JsonObject category = find("tipCategories", string(request, "categoryId"));
		if (category.get("show").getAsInt() == 0 && !caller.tipsActivated) {
			throw new Failure(403, "tips locked");
		}
		List<JsonObject> tips = new ArrayList<JsonObject>();
		for (JsonElement tip : data.getAsJsonArray("tips")) {
			if (tip.getAsJsonObject().get("categoryId").getAsString().equals(category.get("id").getAsString())) {
				tips.add(tip.getAsJsonObject());
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("tips", array(tips));
		answer.addProperty("tipsCount", String.valueOf(tips.size()));
		return answer;
	}

	/** A route from origin to destination through the corner that shares the origin's latitude. */
	private void handleDirections(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String field : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] pair = field.split("=", 2);
			query.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
		}
		String[] from = query.get("origin").split(",");
		String[] to = query.get("destination").split(",");
		double[][] points = {
				{Double.parseDouble(from[0]), Double.parseDouble(from[1])},
				{Double.parseDouble(from[0]), Double.parseDouble(to[1])},
				{Double.parseDouble(to[0]), Double.parseDouble(to[1])}};
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			encode(lat - lastLat, encoded);
			encode(lng - lastLng, encoded);
			lastLat = lat;
			lastLng = lng;
		}
		JsonObject polyline = new JsonObject();
		polyline.addProperty("points", encoded.toString());
		JsonObject route = new JsonObject();
		route.add("overview_polyline", polyline);
		JsonArray routes = new JsonArray();
		routes.add(route);
		JsonObject reply = new JsonObject();
		reply.add("routes", routes);
		reply.addProperty("status", "OK");
		send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** One signed value in the encoded polyline format. */
	private static void encode(long value, StringBuilder out) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend/images/" + name)) {
			if (in == null) {
				send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/png", in.readAllBytes());
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
