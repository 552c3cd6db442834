/*
 * Replacement for the app's web server (the pages under http://cloud.example/app/ and
 * http://app.vehicle-sync.example/vehiclebuddy/), for tests and local runs. It keeps users, their
 * vehicles/maintenance/alerts/settings and developer messages in memory and answers in the formats
 * the app's parsers expect. The app's fixed hosts reach it through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): proxy-style request lines carry absolute URIs,
 * and the pages are told apart by their path (/app/... or /vehiclebuddy/...).
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=server.CloudServer -Dexec.classpathScope=compile -Dexec.args=8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer implements HttpHandler {
	private static final String SEP = "%_%";

	//one user account with its synced data; rows are keyed by cloud id
	private static class User {
		int id;
		String name, email, pass, hash;
		Map<String, Map<Integer, JSONObject>> tables = new HashMap<>();
		Map<String, JSONObject> settings = new LinkedHashMap<>();
	}

	private final HttpServer m_server;
	private final Map<String, User> m_users = new LinkedHashMap<>();		//by email
	private final Map<String, Integer> m_lastLogin = new HashMap<>();	//client address -> user id
	private final List<JSONObject> m_messages = new ArrayList<>();
	private final List<String> m_changes = new ArrayList<>();
	private int m_nextUserID = 1, m_nextCloudID = 1, m_nextMsgID = 1, m_updateVersion = 0;

	private CloudServer(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this);
		m_server.start();
	}

	public static CloudServer start(int port) throws IOException {
		return new CloudServer(port);
	}

	public int getPort(){
		return m_server.getAddress().getPort();
	}

	public void stop(){
		m_server.stop(0);
	}

	/*
	 * Seeds a developer message for msg.php. target: -1 all, or a product version (0 basic, 1 pro, 2 tablet);
	 * subtarget: a user id, or -1 for none. Returns the message id.
	 */
	public synchronized int addMessage(int target, int subtarget, String msg){
		try{
			JSONObject json = new JSONObject();
			json.put("id", m_nextMsgID);
			json.put("msg", msg);
			json.put("target", target);
			if(subtarget > -1){
				json.put("subtarget", subtarget);
			}
			m_messages.add(json);
		}catch(JSONException e){
			throw new RuntimeException(e);
		}
		return m_nextMsgID++;
	}

	//The update the old message format announces (version code and its changes)
	public synchronized void setUpdate(int version, String... changes){
		m_updateVersion = version;
		m_changes.clear();
		for(String c : changes){
			m_changes.add(c);
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try{
			Map<String, String> params = new HashMap<>();
			parse(params, ex.getRequestURI().getRawQuery());
			parse(params, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			switch(ex.getRequestURI().getPath()){
			case "/vehiclebuddy/register.php":
				body = register(decode(params.get("name")), decode(params.get("email")), decode(params.get("pass")));
				break;
			case "/vehiclebuddy/login.php":
				User u = m_users.get(decode(params.get("email")));
				if(u != null && u.pass.equals(decode(params.get("pass")))){
					m_lastLogin.put(ex.getRemoteAddress().getAddress().getHostAddress(), u.id);
					body = u.id + ":" + u.hash + ":" + u.email + ":Login successful";
				}else{
					body = "Login failed: wrong e-mail or password";
				}
				break;
			case "/vehiclebuddy/msg.php":
				body = params.containsKey("last") ? messages(Integer.parseInt(params.get("last")))
						: messagesXML(m_lastLogin.getOrDefault(ex.getRemoteAddress().getAddress().getHostAddress(), 0));
				break;
			case "/app/verify_hash.php":
				body = userByHash(params.get("h")) != null ? "VALID" : "INVALID";
				break;
			case "/app/time.php":
				body = "time=" + now();
				break;
			case "/app/cmd.php":
				u = userByHash(params.get("h"));
				body = u == null ? "INVALID_HASH" : commands(u, params.get("l"));
				break;
			case "/app/query.php":
				u = userByHash(params.get("h"));
				body = u == null ? "INVALID_HASH" : query(u, Long.parseLong(params.get("t")));
				break;
			default:
				code = 404;
				body = "Not found";
			}
		}catch(Exception e){
			e.printStackTrace();
			code = 500;
			body = "Error: " + e;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	//Splits a form/query string into raw (still encoded) values
	private static void parse(Map<String, String> params, String s){
		if(s == null || s.isEmpty()){
			return;
		}
		for(String pair : s.split("&")){
			int eq = pair.indexOf('=');
			if(eq > 0){
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}else{
				params.put(pair, "");
			}
		}
	}

	//Text that is not valid URL encoding is kept as is
	private static String decode(String s){
		if(s == null){
			return "";
		}
		try{
			return URLDecoder.decode(s, "UTF-8");
		}catch(Exception e){
			return s;
		}
	}

	private static long now(){
		return System.currentTimeMillis() / 1000;
	}

	private User userByHash(String hash){
		for(User u : m_users.values()){
			if(u.hash.equals(hash)){
				return u;
			}
		}
		return null;
	}

	private String register(String name, String email, String pass){
		if(name.isEmpty() || email.isEmpty() || pass.isEmpty()){
			return "Registration failed: missing fields";
		}
		if(m_users.containsKey(email)){
			return "Registration failed: that e-mail is already registered";
		}
		User u = new User();
		u.id = m_nextUserID++;
		u.name = name;
		u.email = email;
		u.pass = pass;
		u.hash = UUID.randomUUID().toString().replace("-", "");
		m_users.put(email, u);
		return "Registration complete, you can log in now";
	}

	/*
	 * cmd.php: l holds URL-encoded JSON commands separated by raw %_% (split before decoding).
	 * cmd 0 delete, 1 insert, 2 update, 3 insert or update. Answers SYNC_OK and one ack per stored row.
	 */
	private String commands(User u, String l) throws JSONException {
		StringBuilder acks = new StringBuilder();
		for(String part : (l == null ? "" : l).split(SEP)){
			if(part.isEmpty()){
				continue;
			}
			JSONObject ack = apply(u, new JSONObject(decode(part)));
			if(ack != null){
				acks.append(acks.length() > 0 ? SEP : "").append(ack);
			}
		}
		return "SYNC_OK" + acks;
	}

	private JSONObject apply(User u, JSONObject cmd) throws JSONException {
		String table = cmd.getString("table");
		long time = now();
		if(table.equals("settings")){
			JSONObject setting = new JSONObject();
			setting.put("preference", cmd.getString("preference"));
			setting.put("value", cmd.getString("value"));
			setting.put("timestamp", time);
			u.settings.put(cmd.getString("preference"), setting);
			return null;
		}
		Map<Integer, JSONObject> rows = u.tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
		int op = cmd.getInt("cmd");
		JSONObject row = op == 1 ? null : find(rows, cmd);
		if(op == 0){
			if(row != null){
				row.put("active", 0);
				row.put("timestamp", time);
			}
			return null;
		}
		if(row == null){
			row = new JSONObject();
			row.put("id", m_nextCloudID);
			rows.put(m_nextCloudID++, row);
		}
		for(Iterator<String> it = cmd.keys(); it.hasNext();){
			String key = it.next();
			if(key.equals("table") || key.equals("cmd") || key.equals("cloud_id")){
				continue;
			}
			Object value = cmd.get(key);
			//the app sends flags as booleans but reads them back with getInt
			row.put(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
		}
		row.put("timestamp", time);
		row.put("active", 1);

		JSONObject ack = new JSONObject();
		ack.put("table", table);
		ack.put("local_id", cmd.getLong("local_id"));
		ack.put("cloud_id", row.getInt("id"));
		ack.put("timestamp", time);
		return ack;
	}

	//The row named by cloud_id; a record never synced (-1) is found by its local id instead
	private static JSONObject find(Map<Integer, JSONObject> rows, JSONObject cmd){
		int cloudID = cmd.optInt("cloud_id", -1);
		if(cloudID > 0){
			return rows.get(cloudID);
		}
		JSONObject found = null;
		for(JSONObject row : rows.values()){
			if(row.optInt("active") == 1 && row.optLong("local_id", -2) == cmd.optLong("local_id", -1)){
				found = row;
			}
		}
		return found;
	}

	//query.php: the user's rows and settings changed since t (same unit as time.php)
	private String query(User u, long t) throws JSONException {
		return "<Vehicles>" + changed(u.tables.get("vehicles"), t) + "</Vehicles>"
				+ "<Maintenance>" + changed(u.tables.get("maintenance"), t) + "</Maintenance>"
				+ "<Alerts>" + changed(u.tables.get("alerts"), t) + "</Alerts>"
				+ "<Settings>" + changed(u.settings, t) + "</Settings>";
	}

	private static String changed(Map<?, JSONObject> rows, long t) throws JSONException {
		StringBuilder sb = new StringBuilder();
		if(rows == null){
			return "";
		}
		for(JSONObject row : rows.values()){
			if(row.getLong("timestamp") >= t){
				JSONObject out = new JSONObject(row.toString());
				out.remove("local_id");		//another device's local id means nothing to the reader
				sb.append(sb.length() > 0 ? SEP : "").append(out);
			}
		}
		return sb.toString();
	}

	//msg.php?last=N: the newer messages as %_%-separated JSON (MessageManager.getMessages)
	private String messages(int last){
		StringBuilder sb = new StringBuilder();
		for(JSONObject msg : m_messages){
			if(msg.optInt("id") > last){
				sb.append(sb.length() > 0 ? SEP : "").append(msg);
			}
		}
		return sb.toString();
	}

	/*
	 * msg.php without parameters: the XML of MessageManager.getMessagesOld (handlers/HandlerMessage).
	 * UserID is the user last logged in from the caller's address (0 if none); messages for a product
	 * version only have no place in this format, the others target -1 (all) or their user id.
	 */
	private String messagesXML(int userID){
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Messages>");
		sb.append("<UserID>").append(userID).append("</UserID>");
		sb.append("<Update><Version>").append(m_updateVersion).append("</Version>");
		for(String c : m_changes){
			sb.append("<Change>").append(escape(c)).append("</Change>");
		}
		sb.append("</Update>");
		for(JSONObject msg : m_messages){
			int target = msg.has("subtarget") ? msg.optInt("subtarget") : msg.optInt("target");
			if(target == -1 || msg.has("subtarget")){
				sb.append("<Message><TargetID>").append(target).append("</TargetID><MsgID>").append(msg.optInt("id"))
					.append("</MsgID><Content>").append(escape(msg.optString("msg"))).append("</Content></Message>");
			}
		}
		return sb.append("</Messages>").toString();
	}

	//text as XML character data, with entities for the characters that need them
	private static String escape(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CloudServer listening on 127.0.0.1:" + server.getPort());
		System.out.println("Point the app's JVM at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
	}
}
