// Stand-in for the app's REST server (Drupal-style JSON API under /api/1.0/): a small working server on 127.0.0.1, its state in memory, loaded from seed.json at each start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DadorServer implements HttpHandler {

	/**
	 * A fixed cookie name, where Drupal builds its session name from SESS and a hash of the cookie
	 * domain.
	 */
	static final String SESSION = "SESSdador";
	HttpServer http;
	JSONObject seed;
	JSONArray users;
	HashMap<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	int next = 100;
	// the request being answered (one dispatcher thread)
	HttpExchange x;
	String sid;
	JSONObject u;

	public static DadorServer start() {
		try {
			DadorServer s = new DadorServer();
			s.seed = new JSONObject(new String(DadorServer.class.getResourceAsStream("/server/seed.json").readAllBytes(), UTF_8));
			s.users = s.seed.getJSONArray("utilizadores");
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.http.createContext("/", s);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	static class Err extends RuntimeException {
		int code;

		Err(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		x = ex;
		String p = x.getRequestURI().getPath();
		int code = 200;
		Object out;
		try {
			if (p.startsWith("/files/")) {
				png(p);
				return;
			}
			String c = x.getRequestHeaders().getFirst("Cookie");
			sid = c == null ? "" : c.replaceAll(".*" + SESSION + "=([^;]*).*", "$1");
			u = sessions.get(sid);
			out = route(p.replaceFirst("^/api/1\\.0/", ""), params());
		} catch (Err e) {
			code = e.code;
			out = new JSONArray().put(e.getMessage());
		} catch (Exception e) {
			code = 500;
			out = new JSONArray().put(String.valueOf(e));
		}
		send(code, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
	}

	void send(int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** A JSON body as it is; a form body and the query as an object of strings. */
	JSONObject params() throws Exception {
		String body = new String(x.getRequestBody().readAllBytes(), UTF_8), q = x.getRequestURI().getRawQuery();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("json"))
			return new JSONObject(body);
		JSONObject o = new JSONObject();
		for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				o.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
		return o;
	}

	Object route(String p, JSONObject q) throws Exception {
		JSONObject a;
		JSONArray r = new JSONArray();
		switch (p) {
		case "user/login.json":
			a = find(users, "mail", q.optString("username"));
			// Matches the username against the account's e-mail, where Drupal core looks the
			// account up by its name.
			if (a == null || !a.getString("pass").equals(q.optString("password")))
				throw new Err(401, "Nome de utilizador ou palavra-passe errados.");
			// A new session is made even when the request already carries one, where Drupal's
			// Services login answers 406 for a user already logged in.
			return login(a);
		case "fboauth/connect.json":
			// the account that holds this token; an unknown token gets a new validated account, e-mail <token>@facebook.example
			String t = q.optString("access_token");
			a = find(users, "fb", t);
			return login(a != null ? a : account(t + "@facebook.example", "").put("status", "1").put("fb", t));
		case "user/logout.json":
			// With no session this answers 403 through me(), where Drupal's Services logout
			// answers 406.
			me();
			sessions.remove(sid);
			return r.put(true);
		case "custom_user/register.json":
			a = q.getJSONObject("user_info");
			String m = a.optString("mail");
			if (m.isEmpty() || find(users, "mail", m) != null)
				throw new Err(406, "O e-mail " + m + " já está registado ou não é válido.");
			return pub(account(m, a.optString("pass")).put("name", a.optString("name", m)));
		case "custom_user/password.json":
			a = find(users, "mail", q.optString("email"));
			if (a == null)
				throw new Err(406, "O e-mail " + q.optString("email") + " não está registado.");
			return new JSONObject().put("mail", a.getString("mail")).put("enviado", true);
		case "custom_user/profile.json":
			return profile(me());
		case "custom_user/profile_update.json":
			a = q.getJSONObject("user_profile");
			JSONObject pf = me().getJSONObject("perfil");
			for (Iterator<String> i = a.keys(); i.hasNext();) {
				String k = i.next();
				pf.put(k.equals("cc") ? "cc_number" : k.replace("_date", ""), a.getString(k));
			}
			return profile(u);
		case "districts.json":
			return seed.get("distritos");
		case "blood_types.json":
			for (JSONObject b : list("tipos"))
				r.put(new JSONObject(b, new String[] { "tid", "name" }));
			return r;
		case "blood_types/reserves.json":
			a = new JSONObject();
			for (JSONObject b : list("tipos"))
				a.put(b.getString("name"), new JSONObject(state(b), new String[] { "warning_call", "warning_level", "user_call" })
						.put("type", b.getString("name")).put("state", b.getString("estado")));
			return a;
		case "dador/random_message.json":
			JSONArray h = seed.getJSONArray("dicas");
			return new JSONObject().put("message", h.get(new Random().nextInt(h.length())));
		case "dador/message.json":
			a = seed.getJSONObject("mensagens").optJSONObject(q.optString("page"));
			if (a == null || !a.has(q.optString("option")))
				throw new Err(404, "Mensagem desconhecida.");
			return a.get(q.optString("option"));
		case "dador/user_message_blood_type.json":
			a = u == null ? null : find(seed.getJSONArray("tipos"), "tid", u.getJSONObject("perfil").optString("blood_type"));
			a = a == null ? new JSONObject().put("blood_type", "").put("message", seed.getString("sem_tipo")).put("level_reserve", "")
					: new JSONObject().put("blood_type", a.getString("name")).put("level_reserve", state(a).getString("nivel"))
							.put("message", String.format(state(a).getString("mensagem"), a.getString("name")));
			return r.put(a);
		case "dador/question_profile.json":
			return seed.get("pergunta_dador");
		case "recolha/search.json":
			return search(q);
		case "wizard/submit_possodarsangue.json":
			a = q.getJSONObject("wiz_info");
			String g = a.optString("gave_blood");
			int age = Period.between(LocalDate.parse(a.optString("birthdate", day(0))), LocalDate.now()).getYears();
			boolean ok = age >= 18 && age <= 65 && a.optString("weight").equals("1") && !g.equals("1")
					&& !(g.equals("2") && !a.optString("gender").equals("m")) && a.optString("received_blood").equals("0");
			return new JSONObject().put("status", ok ? "1" : "0");
		case "article.json":
			for (JSONObject b : list("artigos"))
				r.put(new JSONObject(b, new String[] { "nid", "title" }));
			return r;
		case "jogo/core_pontuacao.json":
			String ac = q.optString("action");
			if (!ac.isEmpty())
				me().getJSONArray("acoes").put(ac);
			if (ac.equals("jogo_convite_amigo"))
				u.getJSONObject("convites").put(new JSONObject(q.getString("arr_par")).getString("input").trim(), true);
			// an array (the points): screens such as e40 take any JSON object for their own reply
			return r.put(points(me()));
		case "jogo/pontuacao.json":
			JSONObject cv = me().getJSONObject("convites");
			int two = 0, three = 0, won = 0;
			for (Iterator<String> i = cv.keys(); i.hasNext();) {
				a = find(users, "mail", i.next());
				if (a != null) {
					two++;
					three += a.getJSONObject("convites").length();
				}
			}
			r = medals(u);
			for (int i = 0; i < r.length(); i++)
				won += r.getJSONObject(i).getInt("percent_done") == 100 ? 1 : 0;
			return new JSONObject().put("pontuacao", points(u)).put("max_pontuacao", seed.getInt("max_pontuacao"))
					.put("amigos_nivel_um", cv.length()).put("amigos_nivel_dois", two).put("amigos_nivel_tres", three)
					.put("medalhas", won).put("mensagens_vistas", u.getJSONObject("vistas").length())
					.put("numero_visitas", count(u.getJSONArray("acoes"), "login_app"));
		case "jogo/medalhas.json":
			return medals(find(users, "uid", q.optString("uid")));
		case "jogo/partilhar_crypt.json":
			me();
			a = new JSONObject();
			JSONArray e = seed.getJSONArray("ecras");
			for (int i = 0; i < e.length(); i++)
				r.put(e.getString(i) + "_face_open").put(e.getString(i) + "_mail_open");
			r.put("medalha_face_post").put("Artigo");
			for (int i = 0; i < r.length(); i++)
				a.put(r.getString(i), "?c=" + Integer.toHexString((sid + r.getString(i)).hashCode()));
			return a;
		case "questionario/questionario.json":
			JSONObject rs = me().getJSONObject("respostas");
			JSONArray qs = seed.getJSONObject("questionarios").optJSONArray(q.optString("ref_questionario"));
			if (qs == null)
				throw new Err(404, "Questionário desconhecido.");
			// value: the answer to the form's first question (the login screen asks whether to turn notifications on)
			if (q.has("value"))
				rs.put(qs.getJSONObject(0).getString("nid"), q.getString("value"));
			for (int i = 0; i < qs.length(); i++) {
				a = qs.getJSONObject(i);
				r.put(new JSONObject(a, new String[] { "nid", "pergunta", "tipo_resposta" }).put("resposta", rs.optString(a.getString("nid"), a.getString("resposta"))));
			}
			return r;
		case "questionario/submit.json":
			rs = me().getJSONObject("respostas");
			qs = q.getJSONArray("questionario");
			for (int i = 0; i < qs.length(); i++)
				rs.put(qs.getJSONObject(i).getString("nid"), qs.getJSONObject(i).getString("resposta"));
			return new JSONObject().put("gravadas", qs.length());
		case "notification.json":
			a = me().getJSONObject("vistas");
			for (JSONObject n : list("notificacoes"))
				if (!a.has(n.getString("id")))
					r.put(new JSONObject(n, new String[] { "id", "title", "note" }).put("created", day(n.getInt("dia"))));
			return r;
		case "notification/flag_as_seen.json":
			a = me().getJSONObject("vistas");
			qs = q.getJSONArray("arr_notificationid");
			for (int i = 0; i < qs.length(); i++)
				a.put(qs.getString(i), true);
			return new JSONObject().put("vistas", a.length());
		case "history/":
			return me().get("historias");
		case "history.json":
			a = new JSONObject().put("id", String.valueOf(++next)).put("title", q.optString("title")).put("history", q.optString("history"));
			me().getJSONArray("historias").put(a);
			return new JSONObject().put("id", a.get("id"));
		case "push_notifications.json":
			me().put("push", new JSONObject().put("token", q.optString("token")).put("type", q.optString("type")));
			return u.get("push");
		}
		a = p.matches("article/\\d+\\.json") ? find(seed.getJSONArray("artigos"), "nid", p.replaceAll("\\D", "")) : null;
		if (a == null)
			throw new Err(404, "Não encontrado: " + p);
		return new JSONObject(a, new String[] { "nid", "title" }).put("texto_mobile", a.getString("texto"))
				.put("image", new JSONObject().put("path", url() + "/files/artigo" + a.getString("nid") + ".png"))
				.put("node_path", url() + "/node/" + a.getString("nid"));
	}

	JSONObject me() {
		if (u == null)
			throw new Err(403, "Acesso negado: inicie sessão.");
		return u;
	}

	JSONObject login(JSONObject a) throws JSONException {
		sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a);
		x.getResponseHeaders().add("Set-Cookie", SESSION + "=" + sid + "; path=/");
		// Gives only uid, name, mail and status of the user, where Drupal's Services login returns
		// the whole user object.
		return new JSONObject().put("sessid", sid).put("session_name", SESSION).put("user", pub(a));
	}

	JSONObject pub(JSONObject a) throws JSONException {
		return new JSONObject(a, new String[] { "uid", "name", "mail", "status" });
	}

	/** A new account waiting for validation (status "0"), from the seed's template. */
	JSONObject account(String mail, String pass) throws JSONException {
		JSONObject a = new JSONObject(seed.getJSONObject("novo").toString()).put("uid", String.valueOf(++next)).put("name", mail).put("mail", mail).put("pass", pass);
		users.put(a);
		return a;
	}

	JSONObject profile(JSONObject a) throws JSONException {
		JSONObject p = a.getJSONObject("perfil"), r = new JSONObject();
		for (String k : new String[] { "first_name", "last_name", "cc_number", "donator_id", "mobile_number", "gender", "pergunta_dador", "birthdate", "most_recent_donation" })
			r.put(k, p.optString(k));
		for (String k : new String[] { "district", "municipality", "district_prefered", "municipality_prefered", "blood_type" }) {
			JSONObject t = find(seed.getJSONArray(k.equals("blood_type") ? "tipos" : "distritos"), "tid", p.optString(k));
			r.put(k, new JSONObject().put("tid", p.optString(k)).put("name", t == null ? "" : t.getString("name")));
		}
		return r;
	}

	JSONObject search(JSONObject q) throws JSONException {
		JSONObject l = q.optJSONObject("device_location");
		String la = l == null ? "" : l.optString("lat"), ln = l == null ? "" : l.optString("lng"), km = l == null ? "" : l.optString("search_distance");
		int days = q.optInt("days", -1);
		JSONArray ds = seed.getJSONArray("distritos"), rs = new JSONArray(), cs = new JSONArray();
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (JSONObject s : list("recolhas")) {
			JSONObject mu = find(ds, "tid", s.getString("concelho")), di = find(ds, "tid", mu.getString("district"));
			JSONObject c = s.getJSONObject("coordinates");
			boolean movel = s.has("dia");
			if (!q.optString("district", di.getString("tid")).equals(di.getString("tid")) || movel && days >= 0 && s.getInt("dia") > days
					|| !la.isEmpty() && !ln.isEmpty() && !km.isEmpty()
							&& distance(Double.parseDouble(la), Double.parseDouble(ln), c.getDouble("lat"), c.getDouble("lng")) > Double.parseDouble(km))
				continue;
			JSONObject r = new JSONObject(s, new String[] { "title", "access", "coordinates" }).put("district", di.getString("name"))
					.put("municipality", mu.getString("name")).put("address", new JSONObject().put("thoroughfare", s.getString("rua")))
					.put("type", movel ? "recolha_movel" : "recolha_fixa").put("schedule", s.opt("horario"));
			if (movel) {
				// two sittings "yyyy-MM-dd HH:mm" on the session's day, a missing one as "null"
				JSONArray h = s.getJSONArray("horas"), sc = new JSONArray();
				for (int i = 0; i < 4; i += 2)
					sc.put(new JSONObject().put("start", i < h.length() ? day(s.getInt("dia")) + " " + h.get(i) : "null")
							.put("end", i < h.length() ? day(s.getInt("dia")) + " " + h.get(i + 1) : "null"));
				r.put("schedule", sc);
			}
			rs.put(r);
			count.merge(di.getString("name"), 1, Integer::sum);
		}
		for (Map.Entry<String, Integer> e : count.entrySet())
			cs.put(new JSONObject().put("name", e.getKey()).put("count", String.valueOf(e.getValue())));
		return new JSONObject().put("distritos", cs).put("recolhas", rs);
	}

	static double distance(double la1, double ln1, double la2, double ln2) {
		double a = Math.sin(Math.toRadians(la2 - la1) / 2), b = Math.sin(Math.toRadians(ln2 - ln1) / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * b * b));
	}

	/** Each medal's tasks done by the user's game actions; no user: none done. */
	JSONArray medals(JSONObject a) throws JSONException {
		JSONArray r = new JSONArray(), ac = a == null ? new JSONArray() : a.getJSONArray("acoes"), ms = seed.getJSONArray("medalhas");
		for (int i = 0; i < ms.length(); i++) {
			JSONArray ts = ms.getJSONObject(i).getJSONArray("tarefas"), to = new JSONArray();
			int done = 0;
			for (int j = 0; j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				int s = count(ac, t.getString("acao")) >= t.getInt("vezes") ? 1 : 0;
				done += s;
				to.put(new JSONObject().put("title", t.getString("title")).put("status", s));
			}
			r.put(new JSONObject().put("title", ms.getJSONObject(i).getString("title")).put("percent_done", done * 100 / ts.length())
					.put("para_conquistar", done == ts.length() ? "Medalha conquistada!" : "Tarefas por fazer: " + (ts.length() - done) + " de " + ts.length())
					.put("tarefas", to).put("imagens", new JSONObject().put("web_media", new JSONObject().put("path", url() + "/files/medalha" + i + ".png"))));
		}
		return r;
	}

	/** Points of each action by the first seeded ending it matches, up to max_pontuacao. */
	int points(JSONObject a) throws JSONException {
		JSONArray ac = a.getJSONArray("acoes");
		JSONObject pt = seed.getJSONObject("pontos");
		int n = 0;
		for (int i = 0; i < ac.length(); i++)
			for (String k : pt.keySet())
				if (ac.getString(i).endsWith(k)) {
					n += pt.getInt(k);
					break;
				}
		return Math.min(n, seed.getInt("max_pontuacao"));
	}

	static int count(JSONArray ac, String end) throws JSONException {
		int n = 0;
		for (int i = 0; i < ac.length(); i++)
			n += ac.getString(i).endsWith(end) ? 1 : 0;
		return n;
	}

	JSONObject state(JSONObject type) throws JSONException {
		return seed.getJSONObject("estados").getJSONObject(type.getString("estado"));
	}

	static String day(int plus) {
		return LocalDate.now().plusDays(plus).toString();
	}

	static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString(key).equals(value))
				return a.getJSONObject(i);
		return null;
	}

	List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < seed.getJSONArray(key).length(); i++)
			l.add(seed.getJSONArray(key).getJSONObject(i));
		return l;
	}

	/** A round image coloured by its path, for articles and medals. */
	void png(String p) throws IOException {
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 96 * 96; i++)
			if (Math.hypot(i % 96 - 47.5, i / 96 - 47.5) < 46)
				im.setRGB(i % 96, i / 96, 0xFF000000 | p.hashCode());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		send(200, "image/png", b.toByteArray());
	}
}
