/*
 * Stands in for the customer-service chat service that chat.client.ChatClient calls, which
 * can't be had here. A small in-memory server on 127.0.0.1 (JDK HttpServer): companies,
 * visitors, dialogs with their messages and queued agent replies, goods consults, ratings,
 * uploaded files and leave words. Every answer is {"statusCode", "msg", "result"}; statusCode
 * 8 is success, 1 bad credentials / unknown company, 2 unknown dialog, 3 any other failure.
 * Dialog curStatus: 1 waiting for an agent, 2 served by a human agent, 3 served by the robot,
 * 6 closed. Messages sent by the visitor carry senderId 0 and an empty senderName.
 * The agent side is POST /agent/reply (recId, content, optional senderName) or queueAgentReply.
 * Command line: java chat.server.ChatServiceStandIn PORT INPUT.json (the "company" object of
 * INPUT.json is given to addCompany).
 */
package chat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServiceStandIn {

	public static final int OK = 8, BAD_CREDENTIALS = 1, UNKNOWN_DIALOG = 2, FAILED = 3;
	public static final int WAITING = 1, SERVING = 2, ROBOT = 3, CLOSED = 6;
	private static final String[] CREDS = {"appId", "appKey", "appSecret"};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private int port;
	private HttpServer server;
	private ExecutorService pool;
	private final Map<String, Map> companies = new LinkedHashMap<>();
	private final Map<String, Map> visitors = new LinkedHashMap<>();
	private final Map<String, Map> dialogs = new LinkedHashMap<>();
	private final Map<String, Object[]> files = new LinkedHashMap<>();
	private final List<Map> leaveWords = new ArrayList<>();
	private final List<Map> feedbacks = new ArrayList<>();
	private long nextRecId = 5001;
	private int seq;

	/** A refused call: becomes an answer with this status code and message. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public ChatServiceStandIn(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** The bound port once started (kept after stop), else the port asked for. */
	public synchronized int getPort() {
		return port;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Keys: appKey, compId (int), appId, appSecret, shieldWords, style (map), agents (list of
	 * {custId, nickName, portrait, online?}); optional robot {robotId, vcaName, vcaLogo},
	 * compLogo, noLogo, onlineFileNum. A company with the same compId is replaced. */
	public synchronized void addCompany(Map company) {
		Map c = new LinkedHashMap();
		for (String k : new String[] {"appKey", "appId", "appSecret"}) {
			if (empty(str(company.get(k))))
				throw new IllegalArgumentException("company needs " + k);
			c.put(k, str(company.get(k)));
		}
		c.put("compId", toInt(company.get("compId")));
		c.put("shieldWords", company.get("shieldWords") == null ? "" : str(company.get("shieldWords")));
		c.put("style", company.get("style") instanceof Map ? copy(company.get("style")) : new LinkedHashMap());
		List agents = new ArrayList();
		if (company.get("agents") instanceof List) {
			for (Object o : (List) company.get("agents")) {
				Map a = (Map) o;
				agents.add(map("custId", toInt(a.get("custId")), "nickName", str(a.get("nickName")), "portrait", str(a.get("portrait")),
						"online", a.get("online") == null || Boolean.parseBoolean(str(a.get("online")))));
			}
		}
		c.put("agents", agents);
		if (company.get("robot") instanceof Map) {
			Map r = (Map) company.get("robot");
			c.put("robot", map("vcaName", str(r.get("vcaName")), "robotId", toInt(r.get("robotId")), "vcaLogo", str(r.get("vcaLogo"))));
		}
		for (String k : new String[] {"compLogo", "noLogo", "onlineFileNum"})
			if (company.get(k) != null)
				c.put(k, company.get(k));
		companies.put(String.valueOf(c.get("compId")), c);
	}

	/** Same as POST /agent/reply without a senderName; returns the queued message. */
	public synchronized Map queueAgentReply(String recId, String content) {
		try {
			return copy(agentReply(map("recId", recId, "content", content)));
		} catch (Fail f) {
			throw new IllegalArgumentException(f.getMessage());
		}
	}

	public synchronized List<Map> getMessages(String recId) {
		Map d = dialogs.get(recId);
		return d == null ? null : (List<Map>) copy(d.get("messages"));
	}

	public synchronized Map getDialog(String recId) {
		return dialogs.get(recId) == null ? null : copy(dialogs.get(recId));
	}

	public synchronized Map getVisitor(int compId, String visitorId) {
		Map v = visitors.get(compId + "/" + visitorId);
		return v == null ? null : copy(v);
	}

	public synchronized List<Map> getLeaveWords() {
		return (List<Map>) copy(leaveWords);
	}

	public synchronized List<Map> getFeedbacks() {
		return (List<Map>) copy(feedbacks);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, answer(FAILED, "POST only", null));
				return;
			}
			Map<String, String> p = new LinkedHashMap<>();
			Object[] file = new Object[3];
			if (ex.getRequestURI().getRawQuery() != null)
				form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = str(ex.getRequestHeaders().getFirst("Content-Type")), text = new String(body, UTF_8).trim();
			JSONObject ans;
			try {
				if (ct.toLowerCase().startsWith("multipart/form-data"))
					multipart(body, ct, p, file);
				else if (ct.contains("json") && text.startsWith("{"))
					for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet())
						p.put(e.getKey(), str(e.getValue()));
				else
					form(new String(body, ISO_8859_1), p);
				Object r;
				synchronized (this) {
					r = route(path, p, file);
				}
				if (r == null) {
					send(ex, 404, answer(FAILED, "no such path " + path, null));
					return;
				}
				ans = answer(OK, "ok", r);
			} catch (RuntimeException e) {
				ans = answer(e instanceof Fail ? ((Fail) e).code : FAILED, e instanceof Fail ? e.getMessage() : "bad request: " + e, null);
			}
			send(ex, 200, ans);
		} catch (Exception e) {
			send(ex, 500, answer(FAILED, "server error: " + e, null));
		}
	}

	private Object route(String path, Map<String, String> p, Object[] file) {
		Map c, d, v, r;
		switch (path) {
		case "/app/init": {
			c = null;
			for (Map x : companies.values())
				if (x.get("appKey").equals(p.get("appKey")))
					c = x;
			if (c == null)
				throw new Fail(BAD_CREDENTIALS, "unknown appKey");
			if (!String.valueOf(c.get("compId")).equals(p.get("compId")))
				throw new Fail(BAD_CREDENTIALS, "compId does not match the appKey");
			return map("config", config(c), "form", pick(c, "compId", "appId", "appKey", "appSecret"), "appcfgStyle", copy(c.get("style")),
					"shieldVisitorSWWords", c.get("shieldWords"), "onlineFileNum", c.get("onlineFileNum") == null ? 1 : toInt(c.get("onlineFileNum")));
		}
		case "/app/gotoDialog.do": {
			c = company(p, CREDS);
			v = visitor(c, need(p, "visitorId"));
			long recId = nextRecId++;
			Map robot = (Map) c.get("robot"), agent = robot == null ? pickAgent(c) : null;
			d = map("recId", recId, "compId", c.get("compId"), "visitorId", v.get("visitorId"),
					"curCsId", robot != null ? robot.get("robotId") : agent != null ? agent.get("custId") : 0,
					"curStatus", robot != null ? ROBOT : agent != null ? SERVING : WAITING, "messages", new ArrayList(), "queue", new ArrayList());
			dialogs.put(String.valueOf(recId), d);
			v.put("recId", recId);
			List custs = new ArrayList();
			for (Object o : (List) c.get("agents"))
				custs.add(pick((Map) o, "custId", "nickName", "portrait"));
			r = map("result", String.valueOf(recId), "config", config(c), "visitor", visitorMap(d), "custs", custs);
			if (robot != null)
				r.put("vcaInfo", copy(robot));
			return r;
		}
		case "/app/requestMessage.do": {
			d = dialog(p, company(p, CREDS));
			List out = (List) copy(d.get("queue"));
			((List) d.get("queue")).clear();
			return out;
		}
		case "/app/sendMessage.do": {
			c = company(p, CREDS);
			d = open(dialog(p, c));
			String content = need(p, "content");
			StringBuilder hit = new StringBuilder();
			for (String w : str(c.get("shieldWords")).split("\\|"))
				if (!w.isEmpty() && content.contains(w))
					hit.append(hit.length() > 0 ? "," : "").append(w);
			if (hit.length() > 0)
				throw new Fail(FAILED, "content holds shield words: " + hit);
			return pick(message(d, 0, "", content), "recId", "localId", "addTime", "recContent", "recType");
		}
		case "/app/sendPredicte.do": {
			d = open(dialog(p, company(p, CREDS)));
			d.put("prediction", p.get("content") == null ? "" : p.get("content"));
			return map("recId", d.get("recId"), "content", d.get("prediction"));
		}
		case "/app/answerFeedback": {
			c = company(p, CREDS);
			if (!empty(p.get("recId")))
				dialog(p, c);
			need(p, "faqId");
			Map f = pick(p, "recId", "visitorId", "faqId", "type", "localId", "solveStatus");
			f.put("compId", c.get("compId"));
			f.put("addTime", now());
			feedbacks.add(f);
			return pick(f, "faqId", "type");
		}
		case "/app/robotToManualService": {
			c = company(p, CREDS);
			d = open(dialog(p, c));
			if (!empty(p.get("visitorId")) && !p.get("visitorId").equals(d.get("visitorId")))
				throw new Fail(UNKNOWN_DIALOG, "dialog belongs to another visitor");
			if (!d.get("curStatus").equals(SERVING)) {
				Map agent = pickAgent(c);
				if (agent == null)
					throw new Fail(FAILED, "no human agent online");
				d.put("curCsId", agent.get("custId"));
				d.put("curStatus", SERVING);
			}
			return visitorMap(d);
		}
		case "/app/queryInfoAndRecord.do": {
			d = dialog(p, company(p, CREDS));
			LocalDateTime since = time(p.get("addTime"));
			List recs = new ArrayList();
			for (Object o : (List) d.get("messages"))
				if (since == null || !time(str(((Map) o).get("addTime"))).isBefore(since))
					recs.add(copy(o));
			return map("viInfo", visitorMap(d), "viRecords", recs);
		}
		case "/app/sendServiceEvaluate.do": {
			d = dialog(p, company(p, CREDS));
			d.put("evaluation", map("serviceEvaluate", need(p, "serviceEvaluate"), "serviceEvaluateDesc", str(p.get("serviceEvaluateDesc")), "addTime", now()));
			return pick((Map) d.get("evaluation"), "addTime");
		}
		case "/app/ecGoodsConsult.do":
		case "/app/ecBindVip.do": {
			boolean consult = path.contains("Consult");
			c = company(p, "appId", "appSecret");
			v = visitor(c, need(p, "visitorId"));
			Map vip = parse(p.get("vipInfo"), "vipInfo", !consult), goods = consult ? parse(p.get("goodsInfo"), "goodsInfo", true) : null;
			if (vip != null)
				v.put("vip", vip);
			d = v.get("recId") == null ? null : dialogs.get(String.valueOf(v.get("recId")));
			if (d != null && d.get("curStatus").equals(CLOSED))
				d = null;
			if (goods != null)
				((List) v.get("goods")).add(map("goods", goods, "vip", vip, "addTime", now()));
			if (d != null)
				return visitorMap(d);
			return map("visitorId", v.get("visitorId"), "curCsId", 0, "curStatus", 0);
		}
		case "/sdk/app/sendGoodsInfoToCustomer": {
			d = dialog(p, company(p));
			if (d.get("curStatus").equals(CLOSED))
				throw new Fail(UNKNOWN_DIALOG, "dialog " + d.get("recId") + " is not open");
			return map("goodsId", need(p, "goodsId"), "recId", d.get("recId"));
		}
		case "/sdk/app/getCurrentViewGoodsInfo": {
			d = dialog(p, company(p));
			List g = (List) visitors.get(d.get("compId") + "/" + d.get("visitorId")).get("goods");
			if (g.isEmpty())
				throw new Fail(FAILED, "the visitor of dialog " + d.get("recId") + " consulted no goods");
			return map("json", html((Map) ((Map) g.get(g.size() - 1)).get("goods")));
		}
		case "/app/uploadFile.do": {
			d = open(dialog(p, company(p, CREDS)));
			if (file[0] == null)
				throw new Fail(FAILED, "no file part");
			String id = String.valueOf(files.size() + 1), name = (String) file[0];
			files.put(id, file.clone());
			return map("url", getBaseUrl() + "/files/" + id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20"), "fileName", name,
					"fileSize", ((byte[]) file[1]).length, "type", p.get("type"));
		}
		case "/app/sendLeaveWord.do": {
			c = company(p, CREDS);
			leaveWords.add(map("id", leaveWords.size() + 1, "compId", c.get("compId"), "visitorId", p.get("visitorId"),
					"linkman", str(p.get("linkman")), "content", need(p, "content"), "addTime", now()));
			return pick(leaveWords.get(leaveWords.size() - 1), "id");
		}
		case "/app/endDialog.do": {
			d = dialog(p, company(p, CREDS));
			d.put("curStatus", CLOSED);
			return pick(d, "recId");
		}
		case "/agent/reply":
			return agentReply(p);
		default:
			return null;
		}
	}

	private Map agentReply(Map<String, String> p) {
		Map d = open(dialog(p, null)), c = companies.get(String.valueOf(d.get("compId")));
		String content = need(p, "content"), name = p.get("senderName");
		int csId = toInt(d.get("curCsId"));
		if (empty(name)) {
			name = "agent";
			if (c.get("robot") != null && d.get("curStatus").equals(ROBOT))
				name = str(((Map) c.get("robot")).get("vcaName"));
			for (Object a : (List) c.get("agents"))
				if (((Map) a).get("custId").equals(csId))
					name = str(((Map) a).get("nickName"));
		}
		Map m = message(d, csId, name, content);
		((List) d.get("queue")).add(m);
		return m;
	}

	// ---- state helpers ----

	private Map company(Map<String, String> p, String... keys) {
		Map c = companies.get(str(p.get("compId")).trim());
		if (c == null)
			throw new Fail(BAD_CREDENTIALS, "unknown company " + p.get("compId"));
		for (String k : keys)
			if (!c.get(k).equals(p.get(k)))
				throw new Fail(BAD_CREDENTIALS, "wrong " + k);
		return c;
	}

	private Map dialog(Map<String, String> p, Map c) {
		Map d = dialogs.get(str(p.get("recId")).trim());
		if (d == null || c != null && !d.get("compId").equals(c.get("compId")))
			throw new Fail(UNKNOWN_DIALOG, "unknown recId " + p.get("recId"));
		return d;
	}

	private static Map open(Map d) {
		if (d.get("curStatus").equals(CLOSED))
			throw new Fail(FAILED, "dialog " + d.get("recId") + " is closed");
		return d;
	}

	private Map visitor(Map c, String visitorId) {
		String key = c.get("compId") + "/" + visitorId;
		Map v = visitors.get(key);
		if (v == null) {
			v = map("visitorId", visitorId, "compId", c.get("compId"), "goods", new ArrayList());
			visitors.put(key, v);
		}
		return v;
	}

	/** The online human agent with the fewest dialogs in service, or null. */
	private Map pickAgent(Map c) {
		Map best = null;
		int bestLoad = Integer.MAX_VALUE;
		for (Object o : (List) c.get("agents")) {
			Map a = (Map) o;
			if (!Boolean.TRUE.equals(a.get("online")))
				continue;
			int load = 0;
			for (Map d : dialogs.values())
				if (d.get("curCsId").equals(a.get("custId")) && d.get("curStatus").equals(SERVING))
					load++;
			if (load < bestLoad) {
				best = a;
				bestLoad = load;
			}
		}
		return best;
	}

	private Map config(Map c) {
		return map("bsPath", getBaseUrl(), "filePath", getBaseUrl() + "/files", "compLogo", str(c.get("compLogo")),
				"noLogo", Boolean.parseBoolean(str(c.get("noLogo"))));
	}

	private static Map visitorMap(Map d) {
		return pick(d, "recId", "visitorId", "curCsId", "curStatus");
	}

	private Map message(Map d, int senderId, String senderName, String content) {
		Map m = map("recId", d.get("recId"), "compId", d.get("compId"), "senderId", senderId, "senderName", senderName, "recType", 1,
				"recContent", content, "addTime", now(), "localId", "L" + d.get("recId") + "-" + (++seq));
		((List) d.get("messages")).add(m);
		return m;
	}

	private static String html(Map g) {
		Object title = g.get("goodsName");
		StringBuilder b = new StringBuilder("<div class=\"goods\">");
		if (title != null)
			b.append("<h4>").append(esc(title)).append("</h4>");
		b.append("<table>");
		for (Object o : g.entrySet())
			b.append("<tr><td>").append(esc(((Map.Entry) o).getKey())).append("</td><td>").append(esc(((Map.Entry) o).getValue())).append("</td></tr>");
		return b.append("</table></div>").toString();
	}

	// ---- parsing and output ----

	private static void form(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	/** Fills p with the form fields and file with {filename, bytes, content type} of the "file" part. */
	private static void multipart(byte[] b, String ct, Map<String, String> p, Object[] file) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find())
			throw new Fail(FAILED, "multipart body without boundary");
		byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(b, delim, start), hEnd = indexOf(b, crlf2, start);
			if (next < 0 || hEnd < 0 || hEnd > next)
				throw new Fail(FAILED, "malformed multipart body");
			String heads = new String(b, start, hEnd - start, UTF_8);
			byte[] body = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
			String name = attr(heads, "name"), fn = attr(heads, "filename");
			if (fn != null && "file".equals(name)) {
				Matcher tm = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(heads);
				file[0] = fn.replaceAll(".*[/\\\\]", "");
				file[1] = body;
				file[2] = tm.find() ? tm.group(1) : "application/octet-stream";
			} else if (name != null) {
				p.put(name, new String(body, UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String heads, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(heads);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/", 4);
		Object[] f;
		synchronized (this) {
			f = parts.length == 4 ? files.get(parts[2]) : null;
		}
		if (f == null || !f[0].equals(parts[3])) {
			send(ex, 404, answer(FAILED, "no such file", null));
			return;
		}
		String type = URLConnection.guessContentTypeFromName((String) f[0]);
		send(ex, 200, (byte[]) f[1], type != null ? type : (String) f[2]);
	}

	private static JSONObject answer(int code, String msg, Object result) {
		JSONObject o = new JSONObject(true);
		o.put("statusCode", code);
		o.put("msg", msg);
		if (result != null)
			o.put("result", result);
		return o;
	}

	private static void send(HttpExchange ex, int status, JSONObject o) throws IOException {
		send(ex, status, JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static Map parse(String s, String key, boolean required) {
		Object o = null;
		try {
			o = empty(s) ? null : JSON.parse(s, Feature.OrderedField);
		} catch (Exception e) {
			throw new Fail(FAILED, key + " is not JSON");
		}
		if (o != null && !(o instanceof Map))
			throw new Fail(FAILED, key + " is not a JSON object");
		if (required && (o == null || ((Map) o).isEmpty()))
			throw new Fail(FAILED, key + " is required");
		return o == null ? null : (Map) copy(o);
	}

	private static String need(Map<String, String> p, String key) {
		if (empty(p.get(key)))
			throw new Fail(FAILED, key + " is required");
		return p.get(key);
	}

	/** A map of the given key, value pairs, in order. */
	private static Map map(Object... kv) {
		Map m = new LinkedHashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** The given entries of src, in that order. */
	private static Map pick(Map src, String... keys) {
		Map m = new LinkedHashMap();
		for (String k : keys)
			m.put(k, src.get(k));
		return m;
	}

	private static <T> T copy(T o) {
		if (o instanceof Map) {
			Map m = new LinkedHashMap();
			for (Object e : ((Map) o).entrySet())
				m.put(((Map.Entry) e).getKey(), copy(((Map.Entry) e).getValue()));
			return (T) m;
		}
		if (o instanceof List) {
			List l = new ArrayList();
			for (Object e : (List) o)
				l.add(copy(e));
			return (T) l;
		}
		return o;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static LocalDateTime time(String s) {
		try {
			return empty(s) ? null : LocalDateTime.parse(s.trim(), TIME);
		} catch (Exception e) {
			return null;
		}
	}

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static int toInt(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o).trim());
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java chat.server.ChatServiceStandIn PORT INPUT.json");
			System.exit(2);
		}
		JSONObject in = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), UTF_8));
		if (in == null || in.getJSONObject("company") == null)
			throw new IllegalArgumentException(args[1] + " has no \"company\" object");
		ChatServiceStandIn s = new ChatServiceStandIn(Integer.parseInt(args[0]));
		s.addCompany(in.getJSONObject("company"));
		s.start();
		System.out.println(s.getBaseUrl());
	}
}
