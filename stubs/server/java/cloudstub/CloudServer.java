/*
 * A small working replacement of the community cloud service and update host that the app calls
 * (a server that can't be had here), for the tests and the start command. It answers the SOAP
 * service, update.json with the file it names, and the ad images from cloudstub/cloud-data.json,
 * and keeps houses, signs, SMS codes and push bindings in memory. start() points the JVM's HTTP
 * at it through http.proxyHost/http.proxyPort, so the app's URLs reach it unchanged.
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CloudServer {
	private static final String SOAP_PATH = "/webservice/TCCloudWebService.asmx";
	private static final String UPDATE_DIR = "/TC_Img/DevPluginFile/AppUpdate/coc_mp/";
	private static final String NS = "www.vendor.example";

	private final SecureRandom random = new SecureRandom();
	private final JsonObject data;
	private final JsonObject update;
	/** Houses by account. */
	private final Map<String, JsonObject> houses = new LinkedHashMap<>();
	/** House id -> current sign. */
	private final Map<String, String> signs = new HashMap<>();
	/** Account -> {sign, code} of the last SMS. */
	private final Map<String, String[]> outbox = new HashMap<>();
	/** House id -> {bdname, bdcode}. */
	private final Map<String, String[]> bindings = new HashMap<>();
	private int nextHouseId = 1;
	private HttpServer server;

	private CloudServer() throws IOException {
		try (InputStream in = CloudServer.class.getResourceAsStream("/cloudstub/cloud-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		update = data.getAsJsonObject("update").deepCopy();
		for (JsonElement e : data.getAsJsonArray("houses")) {
			JsonObject h = e.getAsJsonObject().deepCopy();
			houses.put(s(h, "H_Account"), h);
			nextHouseId = Math.max(nextHouseId, Integer.parseInt(s(h, "H_AutoID")) + 1);
		}
	}

	/** Starts a fresh server on a free loopback port and points the JVM's HTTP proxy at it. */
	public static CloudServer start() throws IOException {
		CloudServer c = new CloudServer();
		c.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		c.server.createContext("/", c::handle);
		c.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(c.port()));
		return c;
	}

	/** Stops the server and clears the proxy properties. */
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A direct (not proxied) URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** The last SMS code sent to an account, or null. */
	public synchronized String lastSmsCode(String account) {
		String[] m = outbox.get(account);
		return m == null ? null : m[1];
	}

	/** The push binding {bdname, bdcode} of a house, or null. */
	public synchronized String[] bindingOf(String houseId) {
		String[] b = bindings.get(houseId);
		return b == null ? null : b.clone();
	}

	public synchronized void setUpdateVerCode(int verCode) {
		update.addProperty("appVerCode", verCode);
	}

	// Requests come with a plain path or, through the proxy, an absolute URI: both route by path.
	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && SOAP_PATH.equals(path)) {
				soap(ex);
			} else if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void get(HttpExchange ex, String path) throws IOException {
		String file = s(update, "appFileName");
		if ((UPDATE_DIR + "update.json").equals(path)) {
			send(ex, 200, "application/json; charset=utf-8", update.toString().getBytes(StandardCharsets.UTF_8));
		} else if (!file.isEmpty() && (UPDATE_DIR + file).equals(path)) {
			String body = "Stand-in update file " + file + " (version " + s(update, "appVerCode")
					+ "): not a signed Android package.\n";
			send(ex, 200, "application/vnd.android.package-archive", body.getBytes(StandardCharsets.UTF_8));
		} else {
			for (JsonElement e : data.getAsJsonArray("ads")) {
				if (path.equals(URI.create(s(e.getAsJsonObject(), "ADpath")).getPath())) {
					try (InputStream in = CloudServer.class.getResourceAsStream("/cloudstub/ad.png")) {
						send(ex, 200, "image/png", in.readAllBytes());
					}
					return;
				}
			}
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call = first(first(f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement(), "Body"), null);
		String method = call.getLocalName();
		Map<String, String> p = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(n.getLocalName(), n.getTextContent());
			}
		}
		String result = answer(method, p, ex.getRequestHeaders().getFirst("Cur_Sign"));
		if (result == null) {
			send(ex, 500, "text/plain", ("Unknown method " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + result + "</" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The inner XML of the method's result, or null for an unknown method. */
	private String answer(String m, Map<String, String> p, String headerSign) {
		switch (m) {
		case "ToLogin": {
			JsonObject h = houses.get(p.get("loginName"));
			if (h == null || !s(h, "H_Pwd").equals(p.get("loginPwd"))) {
				return fail("Wrong account or password");
			}
			signs.put(s(h, "H_AutoID"), token());
			JsonObject t = h.deepCopy();
			t.addProperty("Cur_Sign", signs.get(s(h, "H_AutoID")));
			return ok(fields(t, "Cur_Sign", "H_AutoID", "H_Account", "H_NikeName", "H_Name", "H_Address", "CO_AutoID",
					"H_Videoable"));
		}
		case "ToReg": {
			JsonObject h = JsonParser.parseString(p.getOrDefault("houseJSON", "")).getAsJsonObject();
			if (s(h, "H_Account").isEmpty() || s(h, "H_Pwd").isEmpty()) {
				return fail("Account and password are required");
			} else if (houses.containsKey(s(h, "H_Account"))) {
				return fail("The account already exists");
			} else if (community(s(h, "CO_AutoID")) == null) {
				return fail("Unknown community");
			}
			h.addProperty("H_AutoID", String.valueOf(nextHouseId++));
			h.addProperty("H_Videoable", "true");
			h.addProperty("H_RoomName", p.getOrDefault("RoomName", ""));
			houses.put(s(h, "H_Account"), h);
			return ok(null);
		}
		case "SendMsg": {
			if (!houses.containsKey(p.get("UserName"))) {
				return fail("Unknown account");
			}
			String[] msg = {token(), String.format("%06d", random.nextInt(1000000))};
			outbox.put(p.get("UserName"), msg);
			return ok(esc(msg[0]));
		}
		case "UpdateHousePwdByCode": {
			String[] msg = outbox.get(p.get("UserName"));
			String sign = p.get("Cur_Sign");
			if (msg == null || !msg[0].equals(sign) || !msg[1].equals(p.get("code"))
					|| (headerSign != null && !headerSign.equals(sign))) {
				return fail("Wrong verification code");
			} else if (p.getOrDefault("pwd", "").isEmpty()) {
				return fail("The password is empty");
			}
			outbox.remove(p.get("UserName"));
			houses.get(p.get("UserName")).addProperty("H_Pwd", p.get("pwd"));
			return ok(null);
		}
		case "SearchAllArea":
			return list("AreaInfo", data.getAsJsonArray("areas"), "AR_AutoID", "AR_Name");
		case "SearchAllCommunity":
			return list("CommunityInfo", data.getAsJsonArray("communities"), "CO_AutoID", "CO_Name", "AR_AutoID");
		case "GetTopRoom": {
			JsonObject c = community(p.get("co_autoid"));
			return c == null ? fail("Unknown community") : list("RoomInCommunity", arr(c, "buildings"), "RBC_AutoID", "RBC_Name");
		}
		case "GetNextRoom":
		case "GetRoom": {
			JsonObject n = null;
			for (JsonElement c : data.getAsJsonArray("communities")) {
				n = n != null ? n : node(p.get("rbc_autoid"), arr(c.getAsJsonObject(), "buildings"));
			}
			if (n == null) {
				return fail("Unknown building or unit");
			}
			return m.equals("GetRoom") ? list("RoomInfo", arr(n, "rooms"), "R_AutoID", "R_Name")
					: list("RoomInCommunity", arr(n, "units"), "RBC_AutoID", "RBC_Name");
		}
		case "UpdateHousePwd":
		case "UpdateHouseInfo":
		case "SearchT_Equipment_Hid":
		case "GetV_AD_Release":
		case "SearchT_CommunityAffiche_Content_Coid":
		case "GetT_CommunityAffiche_Content":
		case "IsBaiduBinding":
		case "BindBaidu":
		case "DeleteBindBaidu":
			return houseCall(m, p, headerSign);
		default:
			return null;
		}
	}

	/** A method of a logged-in house: HouseID with its current sign. */
	private String houseCall(String m, Map<String, String> p, String headerSign) {
		String id = p.get("HouseID");
		String sign = p.get("Cur_Sign");
		JsonObject h = null;
		for (JsonObject o : houses.values()) {
			h = s(o, "H_AutoID").equals(id) ? o : h;
		}
		if (h == null || sign == null || !sign.equals(signs.get(id)) || (headerSign != null && !headerSign.equals(sign))) {
			return fail("Not logged in or the sign has expired");
		}
		JsonObject c = community(s(h, "CO_AutoID"));
		String[] bd = {p.getOrDefault("bdname", ""), p.getOrDefault("bdcode", "")};
		switch (m) {
		case "UpdateHousePwd":
			if (p.getOrDefault("pwd", "").isEmpty()) {
				return fail("The password is empty");
			}
			h.addProperty("H_Pwd", p.get("pwd"));
			return ok(null);
		case "UpdateHouseInfo": {
			JsonObject u = JsonParser.parseString(p.getOrDefault("houseJSON", "")).getAsJsonObject();
			for (String k : new String[] {"H_NikeName", "H_Videoable"}) {
				if (u.has(k) && !u.get(k).isJsonNull()) {
					h.addProperty(k, u.get(k).getAsString());
				}
			}
			return ok(null);
		}
		case "SearchT_Equipment_Hid":
			return list("TEquipment", arr(c, "stations"), "EQ_AutoID", "EQ_Name", "EQ_TalkName");
		case "GetV_AD_Release":
			return list("AdInfo", data.getAsJsonArray("ads"), "AD_AutoID", "ADpath", "ADRLink");
		case "SearchT_CommunityAffiche_Content_Coid": {
			JsonArray all = arr(c, "notices");
			JsonArray page = new JsonArray();
			int count = Integer.parseInt(p.get("count"));
			for (int i = (Integer.parseInt(p.get("index")) - 1) * count; i >= 0 && i < all.size() && page.size() < count; i++) {
				page.add(all.get(i));
			}
			return list("Notice", page, "CA_AutoID", "CA_Title", "CA_AddTime");
		}
		case "GetT_CommunityAffiche_Content":
			for (JsonElement e : arr(c, "notices")) {
				if (s(e.getAsJsonObject(), "CA_AutoID").equals(p.get("autoid"))) {
					return ok(fields(e.getAsJsonObject(), "CA_AutoID", "CA_Title", "CA_AddTime", "CA_Content"));
				}
			}
			return fail("Unknown notice");
		case "IsBaiduBinding": {
			String[] b = bindings.get(id);
			return b != null && b[0].equals(bd[0]) && b[1].equals(bd[1]) ? ok(null) : fail("Not bound");
		}
		case "BindBaidu":
			bindings.put(id, bd);
			return ok(null);
		default:
			bindings.remove(id);
			return ok(null);
		}
	}

	private JsonObject community(String id) {
		for (JsonElement e : data.getAsJsonArray("communities")) {
			if (s(e.getAsJsonObject(), "CO_AutoID").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The building or unit with this id among the nodes and their units. */
	private static JsonObject node(String id, JsonArray nodes) {
		for (JsonElement e : nodes) {
			JsonObject n = e.getAsJsonObject();
			JsonObject found = s(n, "RBC_AutoID").equals(id) ? n : node(id, arr(n, "units"));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String token() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	private static String ok(String tag) {
		return "<isOk>true</isOk><message>OK</message>" + (tag == null ? "" : "<tag>" + tag + "</tag>");
	}

	private static String fail(String message) {
		return "<isOk>false</isOk><message>" + esc(message) + "</message>";
	}

	/** A list result: one element per item; an empty list leaves out the tag. */
	private static String list(String name, JsonArray items, String... keys) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : items) {
			b.append('<').append(name).append('>').append(fields(e.getAsJsonObject(), keys)).append("</").append(name).append('>');
		}
		return ok(b.length() == 0 ? null : b.toString());
	}

	private static String fields(JsonObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			b.append('<').append(k).append('>').append(esc(s(o, k))).append("</").append(k).append('>');
		}
		return b.toString();
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonArray arr(JsonObject o, String key) {
		return o != null && o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
