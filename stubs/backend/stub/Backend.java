/*
 * Stand-in for the app's backend (PHP pages on a server that is not here): a small HTTP server on
 * this machine that keeps users, roads and routes, reports and their pictures, chats, settings and
 * push registrations in memory and computes each answer from what it was sent.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stub.Backend -Dexec.classpathScope=test
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	static class User {
		String id, name, email, alert = "1", roads = "", imageType = "jpg";
		int points;
	}

	static class Route {
		int id, roadId;
		String name, lat, lng;
	}

	static class Report {
		int seq, routeId, incident;
		String comment, time, image = "-1.jpg", userId;
	}

	static class Chat {
		int id;
		String userId, name, text, time, location;
		List<Chat> replies = new ArrayList<Chat>();
	}

	private final HttpServer server;
	private final Map<Integer, String> roads = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Route> routes = new LinkedHashMap<Integer, Route>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<Chat> chats = new ArrayList<Chat>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	final Map<String, String> pushRegistrations = new HashMap<String, String>();
	private int sequence;

	public static void main(String[] args) throws Exception {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Backend stand-in at " + backend.url());
	}

	public static Backend start(int port) throws Exception {
		return new Backend(port);
	}

	private Backend(int port) throws Exception {
		road(1, "Coast Road", new String[] { "Towards City", "6.9271", "79.8612", "Towards Airport", "6.9500", "79.8550" });
		road(2, "Ring Road", new String[] { "North Gate", "6.9100", "79.8800", "South Gate", "6.8900", "79.8750",
				"East Junction", "6.9000", "79.9000", "West Junction", "6.9050", "79.8650", "Harbour Exit", "6.9400",
				"79.8450", "Stadium Exit", "6.9150", "79.8700" });
		road(3, "Hill Road", new String[] { "Uphill", "6.8800", "79.9200", "Downhill", "6.8850", "79.9150" });
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void road(int id, String name, String[] routeData) {
		roads.put(id, name);
		for (int i = 0; i < routeData.length; i += 3) {
			Route route = new Route();
			route.id = id * 10 + i / 3 + 1;
			route.roadId = id;
			route.name = routeData[i];
			route.lat = routeData[i + 1];
			route.lng = routeData[i + 2];
			routes.put(route.id, route);
		}
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] picture = pictures.get(path);
			if (picture != null) {
				reply(exchange, 200, "image/jpeg", picture);
				return;
			}
			Map<String, Object> p = parameters(exchange);
			JSONObject answer = answer(path, p);
			if (answer == null)
				reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject answer(String page, Map<String, Object> p) throws Exception {
		String userId = text(p, "userid");
		User user = users.get(userId);
		JSONObject o = new JSONObject();
		switch (page) {
		case "getroadsroutes.php": {
			JSONArray roadArray = new JSONArray(), routeArray = new JSONArray();
			for (Map.Entry<Integer, String> road : roads.entrySet())
				roadArray.put(new JSONObject().put("road_id", road.getKey()).put("road_name", road.getValue()));
			for (Route route : routes.values())
				routeArray.put(new JSONObject().put("route_id", route.id).put("road_id", route.roadId).put("route_name", route.name));
			return o.put("roads", roadArray).put("routes", routeArray);
		}
		case "setuser.php": {
			String name = text(p, "username").trim(), email = text(p, "email").trim();
			if (name.isEmpty() || !email.contains("@"))
				return o.put("status", "0").put("message", "Please enter your name and a valid email id.");
			if (user == null) {
				user = new User();
				user.id = userId;
				users.put(userId, user);
			}
			user.name = name;
			user.email = email;
			return o.put("status", "1").put("message", "Welcome, " + name + ".").put("username", name)
					.put("userpoints", "" + user.points).put("reportertype", caliber(user)).put("useremail", email);
		}
		case "getuserinfo.php": {
			if (user == null)
				return o.put("status", "0").put("message", "User not found.");
			JSONArray roadList = new JSONArray();
			for (Map.Entry<Integer, String> road : roads.entrySet())
				roadList.put(new JSONObject().put("name", road.getValue()).put("id", "" + road.getKey()));
			return o.put("status", "1").put("message", "User found.").put("username", user.name)
					.put("useremail", user.email).put("userpoints", "" + user.points).put("reportedby", caliber(user))
					.put("position", position(user)).put("imagetype", user.imageType).put("selectedroads", selectedRoads(user))
					.put("pushalert", user.alert).put("roadlist", roadList);
		}
		case "settingswithoutimage.php":
		case "settingswithimage.php": {
			if (user == null)
				return o.put("status", "0").put("message", "User not found.");
			user.name = text(p, "username");
			user.email = text(p, "useremail");
			user.alert = text(p, "pushalert");
			user.roads = text(p, "roads");
			if (p.get("imagefile") instanceof byte[]) {
				user.imageType = "jpg";
				pictures.put("uploads/profileimage/" + user.id + ".jpg", (byte[]) p.get("imagefile"));
			}
			return o.put("status", "1").put("message", "Your settings have been saved.");
		}
		case "setincident.php":
		case "setincidentAccident.php": {
			Route route = routes.get(number(p, "routeid"));
			int incident = number(p, "incidentid");
			if (user == null || route == null || route.roadId != number(p, "roadid") || incident < 1 || incident > 8)
				return o.put("status", "0").put("message", "The report could not be recorded.");
			Report report = new Report();
			report.seq = ++sequence;
			report.routeId = route.id;
			report.incident = incident;
			report.comment = text(p, "comment");
			report.time = now();
			report.userId = user.id;
			if (p.get("userfile") instanceof byte[]) {
				report.image = report.seq + ".jpg";
				pictures.put("uploads/accident/" + report.image, (byte[]) p.get("userfile"));
			}
			reports.add(0, report);
			user.points += 10;
			return o.put("status", "1").put("message", "Thank you, your report has been recorded.");
		}
		case "getincident.php": {
			List<String> chosen = user == null ? new ArrayList<String>() : Arrays.asList(selectedRoads(user).split(","));
			JSONArray result = new JSONArray();
			for (Map.Entry<Integer, String> road : roads.entrySet()) {
				if (user != null && !chosen.contains("" + road.getKey()))
					continue;
				// every route of the road: the reported ones, newest first, then the others as incident 1 (no report)
				JSONArray reported = new JSONArray();
				List<Route> unreported = new ArrayList<Route>();
				for (Route route : routes.values())
					if (route.roadId == road.getKey())
						unreported.add(route);
				for (Report report : reports) {
					Route route = routes.get(report.routeId);
					if (unreported.remove(route))
						reported.put(routeJson(route, "" + report.incident, report.comment, report.time, report.image,
								users.get(report.userId).name));
				}
				for (Route route : unreported)
					reported.put(routeJson(route, "1", "", "", "-1.jpg", ""));
				result.put(new JSONObject().put("road", road.getValue()).put("routes", reported));
			}
			return o.put("status", "1").put("userpoints", user == null ? "0" : "" + user.points)
					.put("reportertype", user == null ? "" : caliber(user)).put("position", user == null ? "0" : position(user))
					.put("result", result);
		}
		case "setchat.php": {
			Chat chat = new Chat();
			chat.id = ++sequence;
			chat.userId = userId;
			chat.name = text(p, "username");
			chat.text = text(p, "text");
			chat.location = text(p, "location");
			chat.time = now();
			Chat parent = null;
			for (Chat c : chats)
				if (p.containsKey("replyto") && c.id == number(p, "replyto"))
					parent = c;
			if (parent != null)
				parent.replies.add(chat);
			else
				chats.add(chat);
			return o.put("status", "1").put("result", chats(""));
		}
		case "getchat.php":
			return o.put("status", "1").put("result", chats(""));
		case "searchchat.php":
			return o.put("status", "1").put("result", chats(text(p, "keyword").toLowerCase()));
		case "toptenuser.php": {
			List<User> ranked = ranking();
			JSONArray result = new JSONArray();
			for (User u : ranked.subList(0, Math.min(10, ranked.size())))
				result.put(new JSONObject().put("user_name", u.name).put("points", u.points).put("reportedby", caliber(u)));
			return o.put("status", "1").put("result", result);
		}
		case "register.php":
			pushRegistrations.put(text(p, "userid"), text(p, "regId"));
			return o.put("status", "1").put("message", "Registered.");
		default:
			return null;
		}
	}

	private static JSONObject routeJson(Route route, String incident, String comment, String time, String image,
			String reporter) throws Exception {
		return new JSONObject().put("id", "" + route.id).put("name", route.name).put("lat", route.lat).put("lng", route.lng)
				.put("incident", incident).put("comment", comment).put("timestamp", time).put("image_link", image)
				.put("reportedby", reporter);
	}

	private JSONArray chats(String keyword) throws Exception {
		JSONArray result = new JSONArray();
		for (Chat chat : chats) {
			boolean found = chat.text.toLowerCase().contains(keyword);
			String userIds = chat.userId;
			JSONArray tree = new JSONArray();
			for (Chat reply : chat.replies) {
				found |= reply.text.toLowerCase().contains(keyword);
				userIds += "," + reply.userId;
				tree.put(chatJson(reply));
			}
			if (found)
				result.put(chatJson(chat).put("userid_list", userIds).put("chat_tree", tree));
		}
		return result;
	}

	private JSONObject chatJson(Chat chat) throws Exception {
		return new JSONObject().put("name", chat.name).put("user_id", chat.userId).put("text", chat.text)
				.put("timestamp", chat.time).put("location", chat.location).put("chat_id", "" + chat.id);
	}

	private String selectedRoads(User user) {
		if (!user.roads.isEmpty())
			return user.roads;
		StringBuilder all = new StringBuilder();
		for (Integer id : roads.keySet())
			all.append(all.length() == 0 ? "" : ",").append(id);
		return all.toString();
	}

	private List<User> ranking() {
		List<User> ranked = new ArrayList<User>();
		for (User u : users.values())
			if (u.points > 0)
				ranked.add(u);
		ranked.sort((a, b) -> b.points - a.points);
		return ranked;
	}

	private String position(User user) {
		return "" + (ranking().indexOf(user) + 1);
	}

	private static String caliber(User user) {
		return user.points >= 200 ? "Expert reporter" : user.points >= 50 ? "Regular reporter" : "New reporter";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String text(Map<String, Object> p, String name) {
		Object value = p.get(name);
		return value == null ? "" : value.toString();
	}

	private static int number(Map<String, Object> p, String name) {
		try {
			return Integer.parseInt(text(p, name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Query and form fields as strings, multipart file parts as bytes. */
	private static Map<String, Object> parameters(HttpExchange exchange) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		form(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], p);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), p);
		return p;
	}

	private static void form(String query, Map<String, Object> p) throws Exception {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, Object> p) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			p.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
