/*
 * Stand-in for the app's backend: the three API hosts and the sign-in provider's profile, status and
 * short-URL calls, serving only what the app calls, plus the media host (files the upload stand-in
 * stored). A small HTTP server on 127.0.0.1 that keeps all state in memory and computes every reply
 * from earlier requests (the request target is taken raw: the app sends paths such as
 * "//sns_feed/comment"). Spec: shared notes api.md.
 * Tests may read the public collections; requests are handled while holding this object's monitor.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public final List<JSONObject> users = new ArrayList<>(), products = new ArrayList<>(), feeds = new ArrayList<>(),
			comments = new ArrayList<>(), likes = new ArrayList<>(), follows = new ArrayList<>(), messages = new ArrayList<>(),
			notifications = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(),
			accounts = new ArrayList<>(), reports = new ArrayList<>(), shareLinks = new ArrayList<>(),
			withdrawals = new ArrayList<>(), weipays = new ArrayList<>(), snsPosts = new ArrayList<>();
	/** session token → user id */
	public final Map<String, Long> tokens = new HashMap<>();
	/** phone → pending SMS code {code, user_id, weixin, time} */
	final Map<String, JSONObject> codes = new HashMap<>();
	private static final int MSG = 6, AT = 7, COMMENT = 8, LIKE = 9, FOLLOW = 10;
	private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，。]+)");
	private final Random random = new Random();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());
	private ServerSocket socket;
	private long seq = 100;

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		daemon(() -> {
			while (!s.socket.isClosed()) {
				try {
					Socket c = s.socket.accept();
					s.open.add(c);
					daemon(() -> s.serve(c));
				} catch (IOException e) {
					return;
				}
			}
		});
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
			for (Socket c : open)
				c.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The SMS code last sent to this phone, or null. */
	public synchronized String smsCode(String phone) {
		JSONObject c = codes.get(phone);
		return c == null ? null : c.optString("code");
	}

	// ---------------------------------------------------------------- transport

	private static class Fail extends RuntimeException {
		final int status;
		Fail(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	private static class Req {
		String path;
		final Map<String, String> p = new HashMap<>();
		JSONObject me;
		long my;
		boolean has(String k) { return p.containsKey(k); }
		String s(String k) { return p.getOrDefault(k, ""); }
		long l(String k) { try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
		double d(String k) { try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
	}

	/** A minimal HTTP/1.1 loop (keep-alive, Content-Length bodies); the raw request target is routed as is. */
	private void serve(Socket c) {
		try (c; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream os = c.getOutputStream()) {
			for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
				String[] req = line.split(" ");
				int len = 0;
				boolean close = line.endsWith("HTTP/1.0");
				for (String h; !(h = readLine(in)).isEmpty();) {
					String k = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(), v = h.substring(h.indexOf(':') + 1).trim();
					if (k.equals("content-length"))
						len = Integer.parseInt(v);
					else if (k.equals("connection"))
						close = v.equalsIgnoreCase("close");
				}
				// Only a Content-Length body is read here. A chunked request body, which an
				// HTTP/1.1 server has to accept, is not decoded, so its chunk lines would be read
				// as the next request line.
				String body = new String(in.readNBytes(len), StandardCharsets.ISO_8859_1);
				String target = req.length > 1 ? req[1].replaceFirst("^https?://[^/]*", "") : "/";
				byte[] media = "GET".equals(req[0]) ? media(target) : null;
				byte[] out = media != null ? media : respond(req[0], target, body);
				os.write(("HTTP/1.1 " + (out == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
						+ (media != null ? "application/octet-stream" : "application/json; charset=utf-8") + "\r\n"
						+ "Content-Length: " + (out == null ? 0 : out.length) + "\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				if (out != null)
					os.write(out);
				os.flush();
				if (close)
					break;
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			open.remove(c);
		}
	}

	/** The media host: a file the upload stand-in stored under this key (folder: system property galletra.upload.dir), or null. */
	private static byte[] media(String target) throws IOException {
		String key = target.replaceFirst("[?#].*", "").replaceFirst(".*/", "");
		java.io.File f = new java.io.File(System.getProperty("galletra.upload.dir", System.getProperty("java.io.tmpdir") + "/galletra-upload"), key);
		return key.isEmpty() || !f.isFile() ? null : java.nio.file.Files.readAllBytes(f.toPath());
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != '\n';) {
			if (ch < 0)
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			if (ch != '\r')
				b.write(ch);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private byte[] respond(String method, String target, String body) {
		Req r = new Req();
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
		if (path.startsWith("/index.php"))
			path = path.substring(10);
		r.path = path.isEmpty() ? "/" : path;
		parse(q < 0 ? null : target.substring(q + 1), r.p);
		parse(body, r.p);
		JSONObject out;
		synchronized (this) {
			try {
				out = route(r, "POST".equals(method));
				if (out == null)
					return null;
				if (!r.path.startsWith("/2/") && !out.has("status"))
					set(out, "status", 0);
			} catch (Fail f) {
				out = o("status", f.status);
			} catch (Exception e) {
				e.printStackTrace();
				out = o("status", -1);
			}
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Splits k=v pairs; takes percent-escapes or raw UTF-8 alike. The first value of a key wins. */
	private static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (!k.isEmpty())
				into.putIfAbsent(k, v);
		}
	}

	private static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			int c = in[i];
			if (c == '+') {
				c = ' ';
			} else if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				c = Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16);
				i += 2;
			}
			out.write(c);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- routing

	private JSONObject route(Req r, boolean post) throws JSONException {
		if (r.path.startsWith("/2/"))
			return sns(r);
		if (r.path.equals("/user/login"))
			return login(r);
		Long id = tokens.get(r.s("token"));
		if (id == null)
			throw new Fail(-100);
		r.me = user(id);
		r.my = id;
		JSONObject me = r.me;
		long my = r.my;
		switch (r.path) {
		// ---- user
		case "/user/get_info": {
			JSONObject u = r.l("uid") != 0 ? user(r.l("uid")) : first(users, x -> x.optString("name").equals(r.s("user")));
			if (u == null)
				throw new Fail(-2);
			return o("info", userDetail(u, my), "is_follow", relResult(my, u.optLong("id")));
		}
		case "/user/update_info":
			for (String k : new String[] { "gender", "location", "weixin", "title", "head", "banner" })
				if (r.has(k))
					set(me, k, k.equals("gender") ? (Object) (int) r.l(k) : !"default".equals(r.s(k)) ? r.s(k)
							: k.equals("head") ? snsHead(me.optString("weibo")) : "");
			return o();
		case "/user/bind_phone_request":
			if (!r.s("phone").matches("\\+?\\d{5,15}"))
				throw new Fail(-106);
			if (first(users, u -> u.optString("phone").equals(r.s("phone"))) != null)
				throw new Fail(-502);
			if (codes.containsKey(r.s("phone")) && now() - codes.get(r.s("phone")).optLong("time") < 60)
				throw new Fail(-351);
			set(sendCode(r.s("phone"), my), "weixin", r.s("weixin"));
			return o();
		case "/user/rebind_phone_request":
			if (me.optString("phone").isEmpty())
				throw new Fail(-7);
			sendCode(me.optString("phone"), my);
			return o();
		case "/user/bind_phone": {
			JSONObject c = codes.get(r.s("phone"));
			if (c == null || c.optLong("user_id") != my || now() - c.optLong("time") > 600)
				throw new Fail(-300);
			if (!c.optString("code").equals(r.s("code").trim()))
				throw new Fail(-600);
			codes.remove(r.s("phone"));
			set(me, "phone", r.s("phone"));
			if (!c.optString("weixin").isEmpty())
				set(me, "weixin", c.optString("weixin"));
			return o();
		}
		case "/user/upload_contacts":
			set(me, "contacts", new JSONArray(r.has("contacts") ? r.s("contacts") : "[]"));
			return o();
		case "/sns_relation/follow":
		case "/sns_relation/unfollow": {
			long t = r.l("target");
			if (user(t) == null || t == my)
				throw new Fail(-2);
			boolean on = r.path.endsWith("/follow");
			if (on && !follows(my, t)) {
				follows.add(o("from", my, "to", t, "time", now()));
				notify(FOLLOW, t, my, 0, 0);
			} else if (!on) {
				follows.removeIf(f -> f.optLong("from") == my && f.optLong("to") == t);
				notifications.removeIf(n -> n.optInt("type") == FOLLOW && n.optLong("from") == my && n.optLong("to") == t);
			}
			return o();
		}
		case "/shop/find":
			return o("shop", o("id", String.valueOf(my), "title", me.optString("name"), "banner", me.optString("banner"),
					"link", "http://shop.link/" + my));
		case "/address/add": {
			JSONObject a = o("id", ++seq, "user_id", my, "time", now());
			for (String k : new String[] { "province", "city", "district", "address", "name", "phone", "postcode" })
				set(a, k, r.s(k));
			addresses.add(a);
			return o("id", a.optLong("id"));
		}
		case "/address/get_list":
			return list(mapped(filter(addresses, a -> a.optLong("user_id") == my), StubServer::address));
		case "/dataprovider/qiniu_token":
			return o("token", "upload-" + my + "-" + (++seq));
		// ---- products
		case "/product/publish": {
			if (me.optString("phone").isEmpty())
				throw new Fail(-604);
			JSONObject p = o("product_id", ++seq, "user_id", my, "state", 1, "time", now(), "view_count", 0, "bargain_count", 0);
			productFields(r, p);
			products.add(p);
			JSONObject f = o("feed_id", ++seq, "type", 1, "user_id", my, "product_id", p.optLong("product_id"), "time", now());
			feeds.add(f);
			set(p, "feed_id", f.optLong("feed_id"));
			mentions(p.optString("content"), my, f.optLong("feed_id"), 0);
			return o("product_id", p.optLong("product_id"), "feed_id", f.optLong("feed_id"), "share_link", shareLink(p, my).optString("link"));
		}
		case "/product/update":
			productFields(r, myProduct(r));
			return o();
		case "/product/action": {
			JSONObject p = myProduct(r);
			int a = (int) r.l("action");
			if (a == 1 && p.optInt("stock") <= 0)
				throw new Fail(-50);
			if (a == 3)
				set(p, "deleted", true);
			else if (a == 1 || a == 2)
				set(p, "state", a);
			else
				throw new Fail(-2);
			return o();
		}
		case "/product/get/list": {
			List<JSONObject> l = filter(products, p -> live(p)
					&& (r.has("state") ? r.l("state") == 3 || p.optInt("state") == r.l("state") : p.optInt("state") == 1)
					&& (!r.has("publisher_id") || p.optLong("user_id") == r.l("publisher_id"))
					&& inCategory(p, r) && hasKeyword(p, r.s("keyword").trim()));
			Collections.reverse(l);
			if (r.has("order_price")) // 0 ascending, 1 descending; sent only when no other order is
				l.sort(Comparator.comparingDouble(p -> (r.l("order_price") == 0 ? 1 : -1) * p.optDouble("price")));
			if (r.has("order_distance[lat]"))
				l.sort(Comparator.comparingDouble(p -> distance(p.optJSONObject("geo"), r.d("order_distance[lat]"), r.d("order_distance[lon]"))));
			if (r.has("order_relation"))
				l.sort(Comparator.comparingInt(p -> -relRank(my, p.optLong("user_id"))));
			return list(mapped(l, p -> listItem(p, my)));
		}
		case "/product/get/publisher": {
			long pid = r.l("publisher_id") != 0 ? r.l("publisher_id") : my;
			List<JSONObject> l = filter(products, p -> live(p) && p.optLong("user_id") == pid
					&& (r.l("state") == 3 || r.l("state") == 0 || p.optInt("state") == r.l("state")));
			Collections.reverse(l);
			return list(mapped(l, p -> listItem(p, my)));
		}
		case "/product_list/recommend": {
			JSONArray a = new JSONArray();
			for (int k = 1; k <= 17; k++) {
				int key = k;
				List<JSONObject> l = filter(products, p -> live(p) && p.optInt("state") == 1 && category(p, 0) == key);
				Collections.reverse(l);
				a.put(o("type", String.valueOf(k), "list", arr(mapped(l.subList(0, Math.min(3, l.size())), p -> o("product_id", p.optLong("product_id"), "main_photo", p.optString("main_photo"))))));
			}
			return o("list", a);
		}
		case "/product_list/list_user_like":
		case "/product_list/user_repost": {
			long uid = r.l("uid");
			boolean liked = r.path.endsWith("like");
			LinkedHashSet<JSONObject> set = new LinkedHashSet<>();
			for (JSONObject x : reversed(liked ? likes : feeds)) {
				JSONObject f = liked ? feed(x.optLong("feed_id")) : x.optInt("type") == 2 ? x : null;
				JSONObject p = x.optLong("user_id") == uid && f != null && visible(f, my) ? productOf(f) : null;
				if (p != null && live(p))
					set.add(p);
			}
			return list(mapped(new ArrayList<>(set), p -> {
				JSONObject u = user(p.optLong("user_id"));
				return set(outline(p), "publisher", o("id", u.optLong("id"), "user_id", u.optLong("id"), "name", u.optString("name"),
						"head", u.optString("head"), "is_verify", u.optInt("is_verify")));
			}));
		}
		case "/product/get_tag_suggestion": {
			Map<String, Integer> n = new HashMap<>();
			for (JSONObject p : products)
				for (int i = 0; i < p.optJSONArray("tags").length(); i++) {
					Object t = p.optJSONArray("tags").opt(i);
					String v = t instanceof JSONObject ? ((JSONObject) t).optString("value") : String.valueOf(t);
					if (!v.isEmpty())
						n.merge(v, 1, Integer::sum);
				}
			List<String> l = new ArrayList<>(n.keySet());
			l.sort(Comparator.comparingInt(t -> -n.get(t)));
			return o("list", new JSONArray(l.subList(0, Math.min(10, l.size()))));
		}
		// ---- feeds
		case "/sns_feed_list/index": {
			List<JSONObject> l = filter(feeds, f -> visible(f, my)
					&& !(r.l("filter_repost") == 1 && f.optInt("type") == 2) && !(r.l("filter_text") == 1 && f.optInt("type") == 3)
					&& (r.l("filter_relation") != 1 || f.optLong("user_id") == my || follows(my, f.optLong("user_id"))));
			Collections.reverse(l);
			if (r.has("order_location[lat]"))
				l.sort(Comparator.comparingDouble(f -> {
					JSONObject p = productOf(f);
					return p == null ? Double.MAX_VALUE : distance(p.optJSONObject("geo"), r.d("order_location[lat]"), r.d("order_location[lng]"));
				}));
			int from = Math.min((int) r.l("cursor"), l.size()), n = r.has("count") ? (int) r.l("count") : l.size();
			return list(mapped(l.subList(from, Math.min(l.size(), from + n)), f -> statusItem(f, my)));
		}
		case "/sns_feed_meta/feed_info":
		case "/sns_feed_meta/feed_info/product_id": {
			JSONObject f;
			if (r.path.endsWith("product_id")) {
				JSONObject p = first(products, x -> x.optLong("product_id") == r.l("product_id"));
				f = p == null ? null : feed(p.optLong("feed_id"));
			} else {
				f = feed(r.l("feed_id"));
			}
			if (f == null || !visible(f, my))
				throw new Fail(-2);
			return statusDetail(f, my);
		}
		case "/sns_feed/like":
		case "/sns_feed/unlike": {
			JSONObject f = visibleFeed(r);
			long fid = f.optLong("feed_id");
			boolean had = first(likes, x -> x.optLong("user_id") == my && x.optLong("feed_id") == fid) != null;
			if (r.path.endsWith("/like") && !had) {
				likes.add(o("user_id", my, "feed_id", fid, "time", now()));
				notify(LIKE, f.optLong("user_id"), my, fid, 0);
			} else if (r.path.endsWith("unlike")) {
				likes.removeIf(x -> x.optLong("user_id") == my && x.optLong("feed_id") == fid);
				notifications.removeIf(n -> n.optInt("type") == LIKE && n.optLong("from") == my && n.optLong("feed_id") == fid);
			}
			return o();
		}
		case "/sns_feed/comment": {
			JSONObject parent = r.l("comment_id") != 0 ? first(comments, c -> c.optLong("comment_id") == r.l("comment_id")) : null;
			JSONObject f = feed(parent != null ? parent.optLong("feed_id") : r.l("feed_id"));
			if (f == null || !visible(f, my) || r.s("content").trim().isEmpty())
				throw new Fail(-2);
			long cid = comment(f, parent, r.s("content"), my, true);
			long fid = r.l("repost") == 1 ? repost(f, r.s("content"), my, false) : 0;
			return o("feed_id", fid, "comment_id", cid);
		}
		case "/sns_feed/repost": {
			JSONObject f = visibleFeed(r);
			long fid = repost(f, r.s("content"), my, true);
			long cid = r.l("comment") == 1 && !r.s("content").trim().isEmpty() ? comment(f, null, r.s("content"), my, false) : 0;
			return o("feed_id", fid, "comment_id", cid);
		}
		case "/sns_feed/publish_text": {
			if (r.s("content").trim().isEmpty())
				throw new Fail(-2);
			JSONObject f = o("feed_id", ++seq, "type", 3, "user_id", my, "content", r.s("content"), "time", now());
			feeds.add(f);
			mentions(r.s("content"), my, f.optLong("feed_id"), 0);
			return o("feed_id", f.optLong("feed_id"));
		}
		case "/sns_feed/remove": {
			JSONObject f = visibleFeed(r);
			if (f.optLong("user_id") != my)
				throw new Fail(-2);
			set(f, "deleted", true);
			JSONObject p = f.optInt("type") == 1 ? productOf(f) : null;
			if (p != null)
				set(p, "deleted", true);
			return o();
		}
		case "/sns_feed/report":
			reports.add(o("user_id", my, "feed_id", visibleFeed(r).optLong("feed_id"), "time", now()));
			return o();
		case "/sns_feed_meta/comments": {
			List<JSONObject> l = reversed(filter(comments, c -> c.optLong("feed_id") == r.l("feed_id")));
			int from = Math.min((int) r.l("cursor"), l.size()), n = r.has("count") ? (int) r.l("count") : l.size();
			return list(mapped(l.subList(from, Math.min(l.size(), from + n)), this::commentJson));
		}
		case "/sns_feed_meta/like_users":
			return list(mapped(reversed(filter(likes, x -> x.optLong("feed_id") == r.l("feed_id"))),
					x -> set(userDetail(user(x.optLong("user_id")), my), "is_follow", follows(my, x.optLong("user_id")) ? 1 : 0,
							"time", x.optLong("time"))));
		// ---- messages and notifications
		case "/message/send": {
			long t = r.l("target");
			if (user(t) == null || t == my || r.s("message").isEmpty())
				throw new Fail(-2);
			messages.add(o("id", ++seq, "from", my, "to", t, "message", r.s("message"), "time", now()));
			return o();
		}
		case "/message/get_list": {
			Map<Long, JSONObject> last = new LinkedHashMap<>();
			for (JSONObject m : reversed(messages))
				if (m.optLong("from") == my || m.optLong("to") == my)
					last.putIfAbsent(m.optLong("from") == my ? m.optLong("to") : m.optLong("from"), m);
			return list(mapped(new ArrayList<>(last.entrySet()), e -> {
				JSONObject m = e.getValue(), u = user(e.getKey());
				return o("id", m.optLong("id"), "target", e.getKey(), "nick", u.optString("name"), "head", u.optString("head"),
						"message", m.optString("message"), "direction", m.optLong("from") != my, "time", m.optLong("time"));
			}));
		}
		case "/message/session": {
			long t = r.l("target");
			return list(mapped(reversed(filter(messages, m -> m.optLong("from") == my && m.optLong("to") == t || m.optLong("from") == t && m.optLong("to") == my)),
					m -> o("id", m.optLong("id"), "direction", m.optLong("from") == t, "message", m.optString("message"), "time", m.optLong("time"))));
		}
		case "/notify/get_at":
		case "/notify/get_comment":
		case "/notify/get_like":
		case "/notify/get_follow": {
			int type = r.path.endsWith("at") ? AT : r.path.endsWith("comment") ? COMMENT : r.path.endsWith("like") ? LIKE : FOLLOW;
			return list(mapped(reversed(filter(notifications, n -> n.optLong("to") == my && n.optInt("type") == type
					&& (n.optLong("feed_id") == 0 || visible(feed(n.optLong("feed_id")), my)))), n -> notifyJson(n)));
		}
		// ---- orders
		case "/order_buyer/create": {
			JSONObject p = first(products, x -> x.optLong("product_id") == r.l("product_id"));
			int count = (int) Math.max(1, r.l("count")), tm = (int) r.l("transfer_method");
			if (p == null || !live(p) || p.optInt("state") != 1 || p.optLong("user_id") == my || (tm != 1 && tm != 2)
					|| (p.optInt("trade_mode") == 1 || p.optInt("trade_mode") == 2) && p.optInt("trade_mode") != tm)
				throw new Fail(-2);
			if (count > p.optInt("stock"))
				throw new Fail(-3);
			if (tm == 1 && first(addresses, a -> a.optLong("id") == r.l("address") && a.optLong("user_id") == my) == null)
				throw new Fail(-2);
			double total = p.optDouble("price", 0) * count;
			JSONObject ord = o("id", ++seq, "buyer_id", my, "seller_id", p.optLong("user_id"), "product_id", p.optLong("product_id"),
					"count", count, "memo", r.s("memo"), "address_id", tm == 1 ? r.l("address") : 0, "transfer_type", tm,
					"price", p.optDouble("price", 0), "pay", total, "wallet", 0, "unpayed", tm == 1 ? total : 0,
					"state", tm == 2 ? 30 : 10, "time", now(), "waybill_provider", 0, "waybill_company", "", "waybill_number", "");
			orders.add(ord);
			return o("order_id", String.valueOf(ord.optLong("id")), "seller", party(user(p.optLong("user_id")), my));
		}
		case "/pingplusplus/pingpay": {
			JSONObject ord = order(r, "buyer_id", 10);
			double total = ord.optDouble("pay"), use = Math.max(0, Math.min(r.d("balance"), me.optDouble("current", 0)));
			if (use + 1e-9 >= total) {
				add(me, "current", -total);
				add(user(ord.optLong("seller_id")), "frozen", total);
				set(ord, "wallet", total, "unpayed", 0, "state", 30);
				return o("type", 0);
			}
			set(ord, "unpayed", total - use);
			// The reply has the shape of a Ping++ charge, but its credential object is empty,
			// whereas a real charge carries the channel's payment parameters. Nothing here ever
			// marks an order paid through this branch, so check_pay_success stays false unless a
			// later call here covers the whole total from the wallet.
			return o("type", 1, "alipay", o("id", "ch_" + ord.optLong("id"), "object", "charge", "order_no", String.valueOf(ord.optLong("id")),
					"channel", "alipay", "currency", "cny", "amount", Math.round((total - use) * 100), "paid", false, "livemode", false,
					"credential", o()));
		}
		case "/order_buyer/check_pay_success": {
			int s = order(r, "buyer_id", -1).optInt("state");
			return o("success", s == 30 || s == 40 || s == 50);
		}
		case "/order_seller/delivery": {
			JSONObject ord = order(r, "seller_id", 30);
			if (ord.optInt("transfer_type") != 1 || r.s("waybill_number").isEmpty())
				throw new Fail(-2);
			set(ord, "waybill_provider", (int) r.l("waybill_provider"), "waybill_company", r.s("waybill_company"),
					"waybill_number", r.s("waybill_number"), "state", 40);
			return o();
		}
		case "/order_buyer/confirm": {
			JSONObject ord = order(r, "buyer_id", -1);
			if (ord.optInt("transfer_type") != 1 || ord.optInt("state") != 30 && ord.optInt("state") != 40)
				throw new Fail(-2);
			complete(ord);
			return o();
		}
		case "/order_seller/confirm_face": {
			JSONObject ord = order(r, "seller_id", 30);
			if (ord.optInt("transfer_type") != 2)
				throw new Fail(-2);
			complete(ord);
			return o();
		}
		case "/order_buyer/cancel":
		case "/order_seller/refuse_online": {
			boolean buyer = r.path.contains("buyer");
			JSONObject ord = order(r, buyer ? "buyer_id" : "seller_id", -1);
			if (ord.optInt("state") != 10 && ord.optInt("state") != 30)
				throw new Fail(-2);
			if (ord.optDouble("wallet") > 0) {
				add(user(ord.optLong("seller_id")), "frozen", -ord.optDouble("wallet"));
				JSONObject b = user(ord.optLong("buyer_id"));
				add(b, "current", ord.optDouble("wallet"));
				set(ord, "wallet", 0);
			}
			set(ord, "state", buyer ? 1 : 2);
			return o();
		}
		case "/order_buyer/get_list":
			return list(mapped(reversed(filter(orders, x -> x.optLong("buyer_id") == my)),
					x -> o("order", orderJson(x), "product", productBrief(x), "seller", party(user(x.optLong("seller_id")), my))));
		case "/order_seller/get_list": {
			long s = r.l("state");
			return list(mapped(reversed(filter(orders, x -> x.optLong("seller_id") == my
					&& (s == 0 || s == 101 || s == 100 && x.optInt("state") >= 10 || x.optInt("state") == s))),
					x -> o("order", orderJson(x), "product", productBrief(x), "buyer", party(user(x.optLong("buyer_id")), my))));
		}
		case "/order_common/get_info": {
			JSONObject x = first(orders, y -> y.optLong("id") == r.l("order_id") && (y.optLong("buyer_id") == my || y.optLong("seller_id") == my));
			if (x == null)
				throw new Fail(-2);
			JSONObject a = first(addresses, y -> y.optLong("id") == x.optLong("address_id"));
			int s = x.optInt("state");
			return o("order", orderJson(x), "transfer", o("address", a == null ? o() : address(a), "provider", x.optInt("waybill_provider"),
					"company", x.optString("waybill_company"), "number", x.optString("waybill_number")),
					"pay", o("id", x.optLong("id"), "count", (int) Math.round(x.optDouble("pay")), "unpayed", (int) Math.round(x.optDouble("unpayed")),
							"state", s == 30 || s == 40 || s == 50 ? 1 : 0),
					"product", productBrief(x), "buyer", party(user(x.optLong("buyer_id")), my), "seller", party(user(x.optLong("seller_id")), my));
		}
		// ---- wallet, share links
		case "/account/get_total":
			return o("current", me.optDouble("current", 0), "frozen", me.optDouble("frozen", 0));
		case "/account/get":
			return list(mapped(reversed(filter(accounts, a -> a.optLong("user_id") == my)), a -> a));
		case "/fetch_cash/request":
			if (me.optString("phone").isEmpty())
				throw new Fail(-7);
			sendCode(me.optString("phone"), my);
			return o();
		case "/fetch_cash/submit": {
			JSONObject c = codes.get(me.optString("phone"));
			if (c == null || c.optLong("user_id") != my || now() - c.optLong("time") > 600)
				throw new Fail(-300);
			if (!c.optString("code").equals(r.s("code").trim()))
				throw new Fail(-600);
			double amount = r.d("balance");
			if (amount <= 0 || amount > me.optDouble("current", 0) + 1e-9 || r.s("target").isEmpty())
				throw new Fail(-703);
			codes.remove(me.optString("phone"));
			add(me, "current", -amount);
			JSONObject w = o("id", ++seq, "user_id", my, "type", (int) r.l("type"), "money", amount, "target", r.s("target"),
					"name", r.s("name"), "state", 10, "time", now());
			withdrawals.add(w);
			accounts.add(o("id", ++seq, "user_id", my, "money", -amount, "current", me.optDouble("current"), "time", date(now()),
					"type", 3, "target", o("target", r.s("target"), "name", r.s("name"))));
			return o();
		}
		case "/weipay/create": {
			if (r.d("money") <= 0)
				throw new Fail(-2);
			JSONObject w = o("id", ++seq, "user_id", my, "money", r.d("money"), "time", now());
			set(w, "link", "http://appsite.example/weipay/" + w.optLong("id"));
			weipays.add(w);
			return o("link", w.optString("link"));
		}
		case "/share/get_total": {
			List<JSONObject> l = filter(shareLinks, s -> s.optLong("user_id") == my);
			return o("count", l.size(), "view_count", l.stream().mapToInt(s -> s.optInt("view_count")).sum(),
					"bargain_count", l.stream().mapToInt(s -> s.optInt("bargain_count")).sum(),
					"bonus", l.stream().mapToDouble(s -> s.optDouble("bonus", 0)).sum());
		}
		case "/share/get":
			return list(mapped(reversed(filter(shareLinks, s -> s.optLong("user_id") == my)), s -> {
				JSONObject p = first(products, x -> x.optLong("product_id") == s.optLong("product_id")), u = user(p.optLong("user_id"));
				return o("key", s.optString("key"), "link", s.optString("link"), "view_count", s.optInt("view_count"),
						"bargain_count", s.optInt("bargain_count"), "bonus", s.optDouble("bonus", 0),
						"time", post ? date(s.optLong("time")) : (Object) s.optLong("time"),
						"publisher", o("name", u.optString("name"), "head", u.optString("head")),
						"product", o("product_id", p.optLong("product_id"), "content", p.optString("content"),
								"main_photo", p.optString("main_photo"), "state", p.optInt("state")));
			}));
		case "/share/get_by_product":
			return list(mapped(filter(shareLinks, s -> String.valueOf(s.optLong("product_id")).equals(r.s("key").trim())), s -> {
				JSONObject u = user(s.optLong("user_id"));
				return o("key", s.optString("key"), "link", s.optString("link"), "view_count", s.optInt("view_count"),
						"bargain_count", s.optInt("bargain_count"), "time", date(s.optLong("time")),
						"forwarder", o("weibo", u.optString("weibo"), "name", u.optString("name"), "head", u.optString("head"),
								"phone", u.optString("phone"), "weixin", u.optString("weixin")));
			}));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- sign-in provider, login

	private JSONObject sns(Req r) {
		String token = r.s("access_token");
		// Any token passes if it is not empty and not the text "null". Nothing checks it against
		// an issued token, as the real service does.
		boolean bad = token.isEmpty() || token.equals("null");
		switch (r.path) {
		// The real service returns the account's stored profile. This reply is made up from the
		// uid alone: name and screen_name are "user" plus the uid, and the avatar is snsHead(uid).
		// Gender is m, f or n, picked by the uid's hash, and verified is always false, so the same
		// uid always gets the same profile.
		case "/2/users/show.json": {
			String uid = r.s("uid");
			if (bad || uid.isEmpty() || uid.equals("null"))
				return o("error", "invalid_access_token", "error_code", 21332, "request", r.path);
			return o("id", uid, "idstr", uid, "name", "user" + uid, "screen_name", "user" + uid, "profile_image_url", snsHead(uid),
					"gender", String.valueOf("mfn".charAt(Math.floorMod(uid.hashCode(), 3))), "location", "", "verified", false,
					"description", "");
		}
		case "/2/short_url/shorten.json":
			if (bad || r.s("url_long").isEmpty())
				return o("error", "invalid_request", "error_code", 10008, "request", r.path);
			// The real service issues its own short link. Here the short URL is derived from the
			// long URL's hash in base 36, so the same long URL always gets the same short one.
			return o("urls", new JSONArray().put(o("url_long", r.s("url_long"), "result", true,
					"url_short", "http://t.example/" + Long.toString(r.s("url_long").hashCode() & 0xffffffffL, 36))));
		case "/2/statuses/update.json":
		case "/2/statuses/upload_url_text.json":
			if (bad || r.s("status").isEmpty())
				return o("error", "invalid_request", "error_code", 10008, "request", r.path);
			// Nothing is published: the post is only recorded in snsPosts with its token, text and
			// url. For upload_url_text the picture address in url is stored as given, rather than
			// fetched and attached as the real service does.
			JSONObject post = o("id", ++seq, "idstr", String.valueOf(seq), "access_token", token, "text", r.s("status"),
					"url", r.s("url"), "time", now());
			snsPosts.add(post);
			return o("id", post.optLong("id"), "idstr", post.optString("idstr"), "text", r.s("status"), "created_at", new Date().toString());
		default:
			return null;
		}
	}

	private static String snsHead(String uid) {
		return "http://media-cdn.example/sns/" + uid + ".jpg";
	}

	private JSONObject login(Req r) {
		String weibo = r.s("weibo");
		if (r.s("access_token").isEmpty() || r.s("access_token").equals("null"))
			return o("status", -6);
		if (weibo.isEmpty() || weibo.equals("null"))
			return o("status", -2);
		JSONObject u = first(users, x -> x.optString("weibo").equals(weibo));
		if (u == null) {
			u = o("id", ++seq, "weibo", weibo, "name", r.s("name"), "head", r.s("head"), "gender", (int) r.l("gender"),
					"location", r.s("location"), "is_verify", (int) r.l("is_verify"), "title", r.s("title"), "weixin", "",
					"phone", "", "banner", "", "current", 0.0, "frozen", 0.0, "time", now());
			users.add(u);
		}
		long my = u.optLong("id");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, my);
		JSONArray msg = new JSONArray();
		for (int t = MSG; t <= FOLLOW; t++) {
			int type = t;
			long v = 0;
			for (JSONObject n : type == MSG ? messages : notifications)
				if ((type == MSG ? n.optLong("to") == my : n.optLong("to") == my && n.optInt("type") == type))
					v = Math.max(v, n.optLong("id"));
			if (v > 0)
				msg.put(o("id", v, "type", type));
		}
		List<JSONObject> friends = filter(users, x -> relResult(my, x.optLong("id")) == 40);
		JSONObject cur = o("id", my, "user_id", my);
		for (String k : new String[] { "name", "head", "gender", "location", "weixin", "banner", "title", "is_verify", "phone" })
			set(cur, k, u.opt(k));
		return o("status", 0, "auth", o("token", token), "current_user", cur,
				"count", o("followers", count(follows, "to", my), "following", count(follows, "from", my),
						"product", filter(products, p -> live(p) && p.optLong("user_id") == my).size(), "friend", friends.size()),
				"msg", msg, "friend", arr(mapped(friends, x -> x.optString("name"))));
	}

	// ---------------------------------------------------------------- actions

	private JSONObject sendCode(String phone, long my) {
		JSONObject c = o("code", String.format("%06d", random.nextInt(1000000)), "user_id", my, "time", now());
		codes.put(phone, c);
		return c;
	}

	private void notify(int type, long to, long from, long feedId, long commentId) {
		if (to != from && to != 0)
			notifications.add(o("id", ++seq, "type", type, "to", to, "from", from, "feed_id", feedId, "comment_id", commentId, "time", now()));
	}

	private void mentions(String text, long from, long feedId, long commentId) {
		Set<Long> done = new HashSet<>();
		Matcher m = MENTION.matcher(text);
		while (m.find()) {
			String name = m.group(1);
			JSONObject u = first(users, x -> x.optString("name").equals(name));
			if (u != null && done.add(u.optLong("id")))
				notify(AT, u.optLong("id"), from, feedId, commentId);
		}
	}

	private long comment(JSONObject f, JSONObject parent, String content, long my, boolean at) {
		long fid = f.optLong("feed_id"), cid = ++seq;
		comments.add(o("comment_id", cid, "feed_id", fid, "user_id", my, "content", content,
				"parent_id", parent == null ? 0 : parent.optLong("comment_id"), "time", now()));
		notify(COMMENT, f.optLong("user_id"), my, fid, cid);
		if (parent != null && parent.optLong("user_id") != f.optLong("user_id"))
			notify(COMMENT, parent.optLong("user_id"), my, fid, cid);
		if (at)
			mentions(content, my, fid, cid);
		return cid;
	}

	private long repost(JSONObject f, String content, long my, boolean at) {
		JSONObject root = f.optInt("type") == 2 ? feed(f.optLong("origin_id")) : f;
		JSONObject nf = o("feed_id", ++seq, "type", 2, "user_id", my, "origin_id", root.optLong("feed_id"), "content", content, "time", now());
		feeds.add(nf);
		JSONObject p = productOf(root);
		if (p != null && first(shareLinks, s -> s.optLong("user_id") == my && s.optLong("product_id") == p.optLong("product_id")) == null)
			shareLink(p, my);
		if (at)
			mentions(content, my, nf.optLong("feed_id"), 0);
		return nf.optLong("feed_id");
	}

	private JSONObject shareLink(JSONObject p, long user) {
		String key = Long.toString(++seq, 36);
		JSONObject s = o("key", key, "product_id", p.optLong("product_id"), "user_id", user, "link", "http://appsite.example/share/" + key,
				"view_count", 0, "bargain_count", 0, "bonus", 0.0, "time", now());
		shareLinks.add(s);
		return s;
	}

	private void complete(JSONObject ord) {
		set(ord, "state", 50);
		JSONObject p = first(products, x -> x.optLong("product_id") == ord.optLong("product_id"));
		int n = ord.optInt("count");
		set(p, "stock", Math.max(0, p.optInt("stock") - n), "bargain_count", p.optInt("bargain_count") + n);
		if (p.optInt("stock") == 0)
			set(p, "state", 2);
		JSONObject s = first(shareLinks, x -> x.optLong("product_id") == p.optLong("product_id") && x.optLong("user_id") == p.optLong("user_id"));
		if (s != null)
			set(s, "bargain_count", s.optInt("bargain_count") + n);
		double w = ord.optDouble("wallet");
		if (w > 0) {
			JSONObject seller = user(ord.optLong("seller_id"));
			add(seller, "frozen", -w);
			add(seller, "current", w);
			ledger(seller, w, 1, ord);
		}
	}

	private void ledger(JSONObject u, double money, int type, JSONObject ord) {
		JSONObject p = first(products, x -> x.optLong("product_id") == ord.optLong("product_id"));
		accounts.add(o("id", ++seq, "user_id", u.optLong("id"), "money", money, "current", u.optDouble("current", 0), "time", date(now()),
				"type", type, "order_id", ord.optLong("id"), "target", o("product_info", o("content", p.optString("content")),
						"seller", o("name", user(ord.optLong("seller_id")).optString("name")),
						"buyer", o("name", user(ord.optLong("buyer_id")).optString("name")))));
	}

	private static void add(JSONObject u, String key, double v) {
		set(u, key, Math.round((u.optDouble(key, 0) + v) * 100) / 100.0);
	}

	private void productFields(Req r, JSONObject p) {
		for (String k : new String[] { "content", "main_photo", "voice" })
			if (r.has(k) || !p.has(k))
				set(p, k, r.s(k));
		for (String k : new String[] { "stock", "depreciation", "commision", "voice_length", "express_fee", "trade_mode" })
			if (r.has(k) || !p.has(k))
				set(p, k, (int) r.d(k));
		if (r.has("price") || !p.has("price"))
			set(p, "price", r.d("price"));
		set(p, "category", json(r, "category", p, "[]"), "photos", json(r, "photos", p, "[]"), "tags", json(r, "tags", p, "[]"));
		Object geo = r.has("geo") ? parseJson(r.s("geo")) : p.opt("geo");
		set(p, "geo", geo instanceof JSONObject ? geo : o("lat", 0, "lng", 0, "district", ""));
	}

	private static Object json(Req r, String k, JSONObject p, String dflt) {
		Object v = r.has(k) ? parseJson(r.s(k)) : p.opt(k);
		return v instanceof JSONArray ? v : parseJson(dflt);
	}

	private static Object parseJson(String s) {
		try {
			return s.trim().startsWith("{") ? new JSONObject(s) : new JSONArray(s);
		} catch (JSONException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- lookups

	private JSONObject user(long id) {
		return first(users, u -> u.optLong("id") == id);
	}

	private JSONObject feed(long id) {
		return first(feeds, f -> f.optLong("feed_id") == id);
	}

	private JSONObject visibleFeed(Req r) {
		JSONObject f = feed(r.l("feed_id"));
		if (f == null || !visible(f, r.my))
			throw new Fail(-2);
		return f;
	}

	private JSONObject myProduct(Req r) {
		JSONObject p = first(products, x -> x.optLong("product_id") == r.l("product_id"));
		if (p == null || !live(p) || p.optLong("user_id") != r.my)
			throw new Fail(-2);
		return p;
	}

	/** The order named by order_id where I am the given party, in the given state (-1: any). */
	private JSONObject order(Req r, String party, int state) {
		JSONObject x = first(orders, y -> y.optLong("id") == r.l("order_id") && y.optLong(party) == r.my);
		if (x == null || state >= 0 && x.optInt("state") != state)
			throw new Fail(-2);
		return x;
	}

	/** The product a feed shows: its own, or its original's for a repost. */
	private JSONObject productOf(JSONObject f) {
		if (f == null)
			return null;
		if (f.optInt("type") == 2)
			return productOf(feed(f.optLong("origin_id")));
		return f.optInt("type") == 1 ? first(products, p -> p.optLong("product_id") == f.optLong("product_id")) : null;
	}

	private static boolean live(JSONObject p) {
		return !p.optBoolean("deleted");
	}

	private boolean visible(JSONObject f, long viewer) {
		if (f == null || f.optBoolean("deleted") || first(reports, x -> x.optLong("user_id") == viewer && x.optLong("feed_id") == f.optLong("feed_id")) != null)
			return false;
		if (f.optInt("type") == 2)
			return visible(feed(f.optLong("origin_id")), viewer);
		JSONObject p = productOf(f);
		return f.optInt("type") != 1 || p != null && live(p);
	}

	private boolean follows(long a, long b) {
		return first(follows, f -> f.optLong("from") == a && f.optLong("to") == b) != null;
	}

	/** 40 mutual, 30 I follow, 20 follows me, 10 followed by someone I follow, 0 none. */
	private int relResult(long viewer, long u) {
		if (viewer == u)
			return 0;
		boolean a = follows(viewer, u), b = follows(u, viewer);
		return a && b ? 40 : a ? 30 : b ? 20 : middle(viewer, u) != null ? 10 : 0;
	}

	private int relRank(long viewer, long u) {
		return viewer == u ? 50 : relResult(viewer, u);
	}

	private JSONObject middle(long viewer, long u) {
		for (JSONObject f : follows)
			if (f.optLong("from") == viewer && follows(f.optLong("to"), u))
				return user(f.optLong("to"));
		return null;
	}

	private boolean inCategory(JSONObject p, Req r) {
		for (int i = 0; r.has("category[" + i + "]"); i++) {
			long v = r.l("category[" + i + "]");
			if (v != 0 && category(p, i) != v && !(i > 0 && category(p, i) == category(p, i - 1) * 100 + v))
				return false;
		}
		return true;
	}

	private static long category(JSONObject p, int i) {
		JSONArray a = p.optJSONArray("category");
		return a != null && i < a.length() ? a.optLong(i) : -1;
	}

	private static boolean hasKeyword(JSONObject p, String k) {
		return k.isEmpty() || p.optString("content").contains(k) || p.optJSONArray("tags").toString().contains(k);
	}

	private static double distance(JSONObject geo, double lat, double lng) {
		if (geo == null || geo.optDouble("lat", 0) == 0 && geo.optDouble("lng", 0) == 0)
			return Double.MAX_VALUE;
		double dy = geo.optDouble("lat") - lat, dx = (geo.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
		return dx * dx + dy * dy;
	}

	// ---------------------------------------------------------------- JSON builders

	private JSONObject userDetail(JSONObject u, long viewer) {
		long id = u.optLong("id");
		JSONObject m = middle(viewer, id);
		int followers = count(follows, "to", id);
		JSONObject d = o("user_id", id, "rel_result", relResult(viewer, id), "rel_middlename", m == null ? "" : m.optString("name"),
				"rel_from_sns", 0, "followers", followers, "follower", followers, "following", count(follows, "from", id),
				"product", filter(products, p -> live(p) && p.optLong("user_id") == id).size());
		for (String k : new String[] { "name", "head", "gender", "location", "weixin", "phone", "banner", "title", "is_verify" })
			set(d, k, u.opt(k));
		return d;
	}

	private JSONObject publisher(JSONObject u, long viewer) {
		long id = u.optLong("id");
		JSONObject m = middle(viewer, id);
		return o("user_id", id, "id", id, "name", u.optString("name"), "head", u.optString("head"), "is_verify", u.optInt("is_verify"),
				"relation", o("result", relResult(viewer, id), "middlename", m == null ? "" : m.optString("name"), "from_sns", 0));
	}

	/** A buyer or seller in order replies: is_verify is a boolean here. */
	private JSONObject party(JSONObject u, long viewer) {
		return o("user_id", u.optLong("id"), "id", u.optLong("id"), "name", u.optString("name"), "head", u.optString("head"),
				"weixin", u.optString("weixin"), "phone", u.optString("phone"), "is_verify", u.optInt("is_verify") == 1,
				"is_follow", relResult(viewer, u.optLong("id")));
	}

	private static JSONObject address(JSONObject a) {
		JSONObject r = o("id", String.valueOf(a.optLong("id")));
		for (String k : new String[] { "province", "city", "district", "address", "name", "phone", "postcode" })
			set(r, k, a.optString(k));
		return r;
	}

	private JSONObject feedJson(JSONObject f, long viewer) {
		long id = f.optLong("feed_id");
		JSONObject p = f.optInt("type") == 1 ? productOf(f) : null;
		return o("feed_id", id, "id", id, "type", f.optInt("type"), "content", p != null ? p.optString("content") : f.optString("content"),
				"time", f.optLong("time"), "like_count", count(likes, "feed_id", id), "comment_count", count(comments, "feed_id", id),
				"repost_count", filter(feeds, x -> x.optLong("origin_id") == id && !x.optBoolean("deleted")).size(),
				"liked", first(likes, x -> x.optLong("feed_id") == id && x.optLong("user_id") == viewer) != null ? 1 : 0,
				"publisher", publisher(user(f.optLong("user_id")), viewer));
	}

	private JSONObject statusItem(JSONObject f, long viewer) {
		JSONObject s = o("type", f.optInt("type"), "feed", feedJson(f, viewer));
		if (f.optInt("type") == 2)
			set(s, "original_feed", feedJson(feed(f.optLong("origin_id")), viewer));
		JSONObject p = productOf(f);
		if (p != null)
			set(s, "product", outline(p));
		return s;
	}

	private JSONObject statusDetail(JSONObject f, long viewer) {
		JSONObject s = statusItem(f, viewer), p = productOf(f);
		if (p != null && p.optLong("user_id") != viewer)
			set(p, "view_count", p.optInt("view_count") + 1);
		set(s, "product", p != null ? productDetail(p) : o("product_id", 0, "category", new JSONArray(), "photos", new JSONArray()));
		set(s, "share_link", p == null ? "" : ownLink(p));
		set(s, "like_preview", arr(mapped(reversed(filter(likes, x -> x.optLong("feed_id") == f.optLong("feed_id"))),
				x -> o("user_id", x.optLong("user_id"), "head", user(x.optLong("user_id")).optString("head")))));
		set(s, "comment_preview", arr(mapped(reversed(filter(comments, x -> x.optLong("feed_id") == f.optLong("feed_id"))), this::commentJson)));
		return s;
	}

	private String ownLink(JSONObject p) {
		JSONObject s = first(shareLinks, x -> x.optLong("product_id") == p.optLong("product_id") && x.optLong("user_id") == p.optLong("user_id"));
		return s == null ? "" : s.optString("link");
	}

	private JSONObject outline(JSONObject p) {
		return o("product_id", p.optLong("product_id"), "price", p.optDouble("price", 0), "stock", p.optInt("stock"), "state", p.optInt("state"),
				"photo", p.optString("main_photo"), "main_photo", p.optString("main_photo"), "voice", p.optString("voice"),
				"geo", p.optJSONObject("geo"), "content", p.optString("content"));
	}

	private JSONObject productDetail(JSONObject p) {
		JSONObject d = outline(p);
		JSONObject f = feed(p.optLong("feed_id"));
		for (String k : new String[] { "voice_length", "category", "photos", "commision", "depreciation", "time", "view_count", "bargain_count",
				"express_fee", "trade_mode", "tags" })
			set(d, k, p.opt(k));
		return set(d, "user_id", p.optLong("user_id"), "forward_count",
				filter(feeds, x -> x.optLong("origin_id") == f.optLong("feed_id") && !x.optBoolean("deleted")).size());
	}

	private JSONObject listItem(JSONObject p, long viewer) {
		return set(productDetail(p), "share_link", ownLink(p), "feed", feedJson(feed(p.optLong("feed_id")), viewer));
	}

	private JSONObject productBrief(JSONObject ord) {
		JSONObject p = first(products, x -> x.optLong("product_id") == ord.optLong("product_id"));
		return o("product_id", p.optLong("product_id"), "content", p.optString("content"), "main_photo", p.optString("main_photo"),
				"price", ord.optDouble("price"));
	}

	private static JSONObject orderJson(JSONObject x) {
		return o("id", String.valueOf(x.optLong("id")), "count", x.optInt("count"), "transfer_type", x.optInt("transfer_type"),
				"pay", x.optDouble("pay"), "state", x.optInt("state"), "time", x.optLong("time"), "memo", x.optString("memo"));
	}

	private JSONObject commentJson(JSONObject c) {
		JSONObject u = user(c.optLong("user_id"));
		JSONObject parent = first(comments, x -> x.optLong("comment_id") == c.optLong("parent_id"));
		return o("comment_id", c.optLong("comment_id"), "id", c.optLong("comment_id"), "feed_id", c.optLong("feed_id"),
				"content", c.optString("content"), "time", c.optLong("time"),
				"user", o("user_id", u.optLong("id"), "id", u.optLong("id"), "name", u.optString("name"), "head", u.optString("head"),
						"is_verify", u.optInt("is_verify")),
				"parent_name", parent == null ? "" : user(parent.optLong("user_id")).optString("name"));
	}

	private JSONObject notifyJson(JSONObject n) {
		JSONObject u = user(n.optLong("from")), f = feed(n.optLong("feed_id")), p = productOf(f);
		JSONObject it = o("id", n.optLong("id"), "type", n.optInt("type"), "feed_id", n.optLong("feed_id"), "time", n.optLong("time"),
				"user", o("user_id", u.optLong("id"), "name", u.optString("name"), "head", u.optString("head"), "is_verify", u.optInt("is_verify") == 1));
		if (p != null)
			set(it, "product", o("product_id", p.optLong("product_id"), "main_photo", p.optString("main_photo")));
		JSONObject c = n.optLong("comment_id") == 0 ? null : first(comments, x -> x.optLong("comment_id") == n.optLong("comment_id"));
		if (c != null)
			set(it, "comment", o("comment_id", c.optLong("comment_id"), "content", c.optString("content"), "feed_id", c.optLong("feed_id")));
		if (f != null && (c == null || n.optInt("type") == AT))
			set(it, "feed", o("feed_id", f.optLong("feed_id"), "content", p != null && f.optInt("type") == 1 ? p.optString("content") : f.optString("content")));
		return it;
	}

	// ---------------------------------------------------------------- small helpers

	private static JSONObject o(Object... kv) {
		return set(new JSONObject(), kv);
	}

	/** Puts key/value pairs; org.json's checked exception (NaN values) becomes unchecked. */
	private static JSONObject set(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				j.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	private static JSONObject list(List<?> l) {
		return o("list", arr(l));
	}

	private static JSONArray arr(List<?> l) {
		JSONArray a = new JSONArray();
		for (Object x : l)
			a.put(x);
		return a;
	}

	private static <T> T first(List<T> l, Predicate<T> p) {
		for (T x : l)
			if (p.test(x))
				return x;
		return null;
	}

	private static <T> List<T> filter(List<T> l, Predicate<T> p) {
		List<T> r = new ArrayList<>();
		for (T x : l)
			if (p.test(x))
				r.add(x);
		return r;
	}

	private static <T, R> List<R> mapped(List<T> l, java.util.function.Function<T, R> f) {
		List<R> r = new ArrayList<>();
		for (T x : l)
			r.add(f.apply(x));
		return r;
	}

	private static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	private static int count(List<JSONObject> l, String key, long v) {
		return filter(l, x -> x.optLong(key) == v).size();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
	}
}
