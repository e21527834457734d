// Stand-in for the app's backend, written for this project: keeps users, tokens, guides with their
// entries and images, comments, favourites, follows and notices in memory and answers each API call.
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
	static final String OK = "10000", FAIL = "10001", NO_USER = "10006";

	static class Image {
		final byte[] data;
		final String type;

		Image(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	static class User {
		String id, email, pass, name, about = "", places = "", avatar;
		Set<String> follows = new LinkedHashSet<>();
		List<String> favs = new ArrayList<>();
		long seen;
	}

	static class Guide {
		String id, uid, name, preface, tags, uuid;
		long date;
		boolean web; // 网站上写的攻略
		List<Entry> entries = new ArrayList<>();
	}

	static class Entry {
		JSONObject data;
		String img;
		long date, seq;
	}

	static class Comment {
		String id, gid, root, uid, text;
		long date, seq;
	}

	/** 通知（uid 为 null 时发给所有人）或新粉丝（fan 为关注者 id） */
	static class Event {
		String uid, title, content, fan;
		long date, seq;
	}

	private long seq;
	private String base;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Guide> guides = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();
	private final Map<String, Image> images = new HashMap<>();
	private final Map<String, JSONArray> picks = new LinkedHashMap<>();

	synchronized JSONObject call(String name, Map<String, String> q, StubServer.Multipart mp, String base) throws Exception {
		this.base = base;
		// 注册和登录的表单（含密码）在 POST 请求体里，不在网址上
		if (name.equals("register")) return register(StubServer.query(mp.text));
		if (name.equals("login")) return login(StubServer.query(mp.text));
		String token = q.getOrDefault("token", "");
		User me = tokens.get(token);
		if (!token.isEmpty() && me == null) return fail(NO_USER, "登录已失效，请重新登录");
		switch (name) {
			case "getguidelist": return guideList(me, q);
			case "getcover": return covers(me);
			case "getguide": return guide(q);
			case "getexplorerecommand": return recommend(me);
			case "getexplore": return explore(me, q);
			case "getuserinfobyid": return userInfo(me, q);
			case "getguidelistbyuid": return userGuides(me, q);
			case "getFavoriteGuide": return favourites(me, q);
			case "getuserlist": return userList(me, q);
			case "getcommentlist": return commentList(q);
		}
		if (me == null) return fail(NO_USER, "请先登录");
		switch (name) {
			case "createguide": return createGuide(me, q);
			case "postguide": return postGuide(me, mp);
			case "edituser": return editUser(me, mp);
			case "getmessage": return message(me);
			case "setFavoriteGuide": return setFavourite(me, q);
			case "setfollow": return setFollow(me, q);
			case "setComment": return comment(me, q.get("guideid"), null, null, q.get("content"));
			case "setReply": return comment(me, q.get("guideid"), q.get("commentid"), q.get("replyid"), q.get("content"));
		}
		return fail(FAIL, "未知的接口：" + name);
	}

	synchronized void web(String guideId) {
		guides.get(guideId).web = true;
	}

	/** 运营加的推荐，排在算出的三组之后 */
	synchronized void pick(String group, String type, String image, String keyword) throws Exception {
		picks.computeIfAbsent(group, k -> new JSONArray()).put(new JSONObject().put("type", type).put("url", image).put("keyword", keyword));
	}

	synchronized Image image(String name) {
		return images.get(name);
	}

	/** 发通知：uid 为 null 时发给所有用户 */
	synchronized void notice(String uid, String title, String content) {
		Event e = event(uid);
		e.title = title;
		e.content = content;
	}

	// ---- 账号 ----

	private JSONObject register(Map<String, String> q) throws Exception {
		String email = q.getOrDefault("email", "").trim(), pass = q.getOrDefault("password", "");
		if (email.isEmpty() || pass.isEmpty()) return fail(FAIL, "邮箱和密码不能为空");
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return fail(FAIL, "该邮箱已被注册");
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.email = email;
		u.pass = pass;
		u.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
		if (findUser(u.name) != null) u.name += u.id;
		users.put(u.id, u);
		return loggedIn(u);
	}

	private JSONObject login(Map<String, String> q) throws Exception {
		String name = q.getOrDefault("username", "").trim();
		User u = findUser(name);
		if (u == null || !u.pass.equals(q.get("password"))) return fail(FAIL, "用户名或密码错误");
		return loggedIn(u);
	}

	private User findUser(String name) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(name) || u.name.equals(name)) return u;
		return null;
	}

	private JSONObject loggedIn(User u) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok(new JSONObject().put("token", token).put("id", u.id).put("username", u.name).put("avatar", url(u.avatar)));
	}

	private JSONObject userInfo(User me, Map<String, String> q) throws Exception {
		User u = user(me, q);
		if (u == null) return fail(FAIL, "用户不存在");
		return ok(userJson(u, me));
	}

	private JSONObject editUser(User me, StubServer.Multipart mp) throws Exception {
		JSONObject d = json(mp.text);
		String name = d.optString("username").trim();
		if (!name.isEmpty() && !name.equals(me.name)) {
			if (findUser(name) != null) return fail(FAIL, "该昵称已被使用");
			me.name = name;
		}
		if (d.has("aboutme")) me.about = d.optString("aboutme");
		if (d.has("familiarplaces")) me.places = d.optString("familiarplaces");
		if (mp.file != null) me.avatar = store(mp);
		return ok(userJson(me, me));
	}

	private JSONObject userJson(User u, User me) throws Exception {
		int fans = 0, guideCount = 0;
		for (User o : users.values()) if (o.follows.contains(u.id)) fans++;
		for (Guide g : guides.values()) if (g.uid.equals(u.id)) guideCount++;
		return new JSONObject().put("about_me", u.about).put("avatar", url(u.avatar)).put("familiar_places", u.places)
				.put("fan_count", fans).put("favorite_count", u.favs.size()).put("follow_count", u.follows.size())
				.put("guide_count", guideCount).put("follow", following(me, u)).put("id", u.id)
				.put("levelname", level(guideCount)).put("username", u.name);
	}

	private static String level(int guideCount) {
		return guideCount >= 5 ? "旅行达人" : guideCount >= 1 ? "旅行者" : "新人";
	}

	/** 关注状态：0 自己，1 已关注，2 可关注（UserInfoActivity 对自己显示“编辑”） */
	private static int following(User me, User u) {
		return u == me ? 0 : me != null && me.follows.contains(u.id) ? 1 : 2;
	}

	/** 用户以攻略列表项的样子出现（GongLuoBean 从顶层读作者字段，并要求有 selectMe） */
	private JSONObject author(User u, User me) throws Exception {
		int n = 0;
		for (Guide g : guides.values()) if (g.uid.equals(u.id)) n++;
		return new JSONObject().put("author_id", u.id).put("author_name", u.name).put("author_image", url(u.avatar))
				.put("levelname", level(n)).put("location", u.places).put("follow", following(me, u)).put("selectMe", false);
	}

	private JSONObject userList(User me, Map<String, String> q) throws Exception {
		User u = user(me, q);
		if (u == null) return fail(FAIL, "用户不存在");
		List<JSONObject> items = new ArrayList<>();
		if ("2".equals(q.get("type"))) {
			for (User o : users.values()) if (o.follows.contains(u.id)) items.add(author(o, me));
		} else {
			for (String id : u.follows) items.add(author(users.get(id), me));
		}
		Collections.reverse(items);
		return page(items, q);
	}

	private JSONObject setFollow(User me, Map<String, String> q) throws Exception {
		User u = users.get(q.get("uid"));
		if (u == null) return fail(FAIL, "用户不存在");
		if (u == me) return fail(FAIL, "不能关注自己");
		if ("2".equals(q.get("operation"))) {
			me.follows.remove(u.id);
		} else if (me.follows.add(u.id)) {
			event(u.id).fan = me.id;
		}
		return ok(new JSONObject().put("follow", following(me, u)));
	}

	// ---- 攻略 ----

	private List<Guide> newest(Predicate<Guide> p) {
		List<Guide> list = new ArrayList<>();
		for (Guide g : guides.values()) if (p.test(g)) list.add(0, g);
		return list;
	}

	private int heat(Guide g) {
		int n = 0;
		for (User u : users.values()) if (u.favs.contains(g.id)) n++;
		for (Comment c : comments) if (c.gid.equals(g.id)) n++;
		return n;
	}

	private JSONObject guideList(User me, Map<String, String> q) throws Exception {
		String type = q.getOrDefault("type", "2");
		if (type.equals("3") && me == null) return fail(NO_USER, "请先登录");
		List<Guide> list = newest(g -> !type.equals("3") || me.follows.contains(g.uid));
		if (type.equals("1")) list.sort(Comparator.comparingInt(g -> -heat(g)));
		return page(guideItems(list, me), q);
	}

	private JSONObject userGuides(User me, Map<String, String> q) throws Exception {
		User u = user(me, q);
		if (u == null) return fail(FAIL, "用户不存在");
		return page(guideItems(newest(g -> g.uid.equals(u.id)), me), q);
	}

	private JSONObject favourites(User me, Map<String, String> q) throws Exception {
		User u = user(me, q);
		if (u == null) return fail(FAIL, "用户不存在");
		List<Guide> list = new ArrayList<>();
		for (String id : u.favs) list.add(0, guides.get(id));
		return page(guideItems(list, me), q);
	}

	private List<JSONObject> guideItems(List<Guide> list, User me) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (Guide g : list) items.add(guideJson(g, me));
		return items;
	}

	private JSONObject guideJson(Guide g, User me) throws Exception {
		JSONArray imgs = new JSONArray();
		for (int i = g.entries.size() - 1; i >= 0 && imgs.length() < 4; i--) {
			if (g.entries.get(i).img != null) imgs.put(url(g.entries.get(i).img));
		}
		String cover = imgs.optString(0);
		return author(users.get(g.uid), me).put("guide_id", g.id).put("guide_name", g.name).put("date", g.date)
				.put("cover", cover).put("images", imgs).put("type", g.web ? "2" : "1").put("uuid", g.uuid)
				.put("share_img", cover).put("share_url", "");
	}

	private JSONObject covers(User me) throws Exception {
		JSONArray a = new JSONArray();
		for (Guide g : newest(g -> g.entries.stream().anyMatch(e -> e.img != null))) {
			if (a.length() == 5) break;
			JSONObject gj = guideJson(g, me);
			a.put(new JSONObject().put("title", g.name).put("link", "").put("image", gj.getString("cover"))
					.put("type", 1).put("guide", gj));
		}
		return ok(a);
	}

	private JSONObject createGuide(User me, Map<String, String> q) throws Exception {
		Guide g = new Guide();
		g.name = q.getOrDefault("name", "").trim();
		g.preface = q.getOrDefault("preface", "").trim();
		if (g.name.isEmpty() || g.preface.isEmpty()) return fail(FAIL, "攻略名称和攻略序言不能为空");
		g.id = String.valueOf(guides.size() + 1);
		g.uid = me.id;
		g.tags = q.getOrDefault("type", "");
		g.uuid = q.getOrDefault("uuid", "");
		g.date = now();
		guides.put(g.id, g);
		seq++;
		return page(guideItems(List.of(g), me), q);
	}

	private JSONObject postGuide(User me, StubServer.Multipart mp) throws Exception {
		JSONObject d = json(mp.text);
		Guide g = guides.get(d.optString("guide_id"));
		if (g == null || !g.uid.equals(me.id)) return fail(FAIL, "请选择你的攻略");
		Entry e = new Entry();
		e.data = d;
		e.date = d.optLong("date") > 0 ? d.optLong("date") : now();
		if (mp.file != null) e.img = store(mp);
		e.seq = ++seq;
		g.entries.add(e);
		return ok(new JSONObject().put("guide_id", g.id).put("image", url(e.img)));
	}

	/** 详情：条目按日期分天，第一天是最早条目那天 */
	private JSONObject guide(Map<String, String> q) throws Exception {
		Guide g = guides.get(q.get("id"));
		if (g == null) return fail(FAIL, "攻略不存在");
		List<Entry> list = new ArrayList<>(g.entries);
		list.sort(Comparator.comparingLong(e -> e.date));
		TreeMap<Long, JSONArray> days = new TreeMap<>();
		long first = list.isEmpty() ? 0 : day(list.get(0).date);
		for (Entry e : list) {
			JSONObject d = e.data;
			days.computeIfAbsent(day(e.date) - first + 1, k -> new JSONArray()).put(new JSONObject()
					.put("title", d.optString("remark")).put("text", d.optString("content")).put("cost", d.optString("cost"))
					.put("location", d.optString("location")).put("lat", d.optString("lat")).put("lng", d.optString("lng"))
					.put("type", d.optString("type")).put("date", e.date).put("image", url(e.img)).put("large_image", url(e.img)));
		}
		JSONObject data = new JSONObject();
		for (Map.Entry<Long, JSONArray> day : days.entrySet()) data.put(String.valueOf(day.getKey()), day.getValue());
		User u = users.get(g.uid);
		return ok(new JSONObject().put("author_id", u.id).put("author_name", u.name).put("author_image", url(u.avatar))
				.put("date", g.date).put("guide_name", g.name).put("preface", g.preface).put("type", g.tags).put("data", data));
	}

	/** 网站上的攻略页：detail 为 true 时是详情（名字、序言、各条目的文字和图片，点图片看全部图片），否则是行程（各天条目的地点和文字）；uid 不是作者时为 null */
	synchronized String webPage(String uid, String gid, boolean detail) throws Exception {
		Guide g = guides.get(gid);
		if (g == null || !g.uid.equals(uid)) return null;
		JSONObject days = guide(Map.of("id", gid)).getJSONObject("data").getJSONObject("data");
		List<String> pics = new ArrayList<>();
		for (Iterator<String> it = days.keys(); it.hasNext(); ) {
			JSONArray list = days.getJSONArray(it.next());
			for (int i = 0; i < list.length(); i++) if (!list.getJSONObject(i).optString("image").isEmpty()) pics.add(list.getJSONObject(i).optString("image"));
		}
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(g.name))
				.append("</title></head><body><h1>").append(esc(g.name)).append("</h1>");
		if (detail) h.append("<p>").append(esc(g.preface)).append("</p>");
		for (Iterator<String> it = days.keys(); it.hasNext(); ) {
			String day = it.next();
			h.append("<h2>第").append(day).append("天</h2>");
			JSONArray list = days.getJSONArray(day);
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.getJSONObject(i);
				if (detail) {
					h.append("<h3>").append(esc(e.optString("title"))).append("</h3><p>").append(esc(e.optString("text"))).append("</p>");
					if (!e.optString("image").isEmpty()) h.append("<a href=\"showpics://#").append(esc(String.join(",", pics)))
							.append("\"><img src=\"").append(esc(e.optString("image"))).append("\" width=\"100%\"></a>");
				} else {
					h.append("<p>").append(esc(e.optString("location"))).append("：").append(esc(e.optString("text"))).append("</p>");
				}
			}
		}
		return h.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
	}

	private JSONObject setFavourite(User me, Map<String, String> q) throws Exception {
		Guide g = guides.get(q.get("id"));
		if (g == null) return fail(FAIL, "攻略不存在");
		if ("2".equals(q.get("operation"))) {
			return me.favs.remove(g.id) ? ok("已取消收藏") : fail(FAIL, "你没有收藏这篇攻略");
		}
		if (me.favs.contains(g.id)) return fail(FAIL, "你已经收藏过这篇攻略");
		me.favs.add(g.id);
		if (!g.uid.equals(me.id)) notice(g.uid, "收藏", me.name + " 收藏了你的攻略《" + g.name + "》");
		return ok("收藏成功");
	}

	// ---- 评论 ----

	/** 评论（rootId 为 null）或回复（挂在 rootId 这条评论下，通知 replyId 那条的作者） */
	private JSONObject comment(User me, String gid, String rootId, String replyId, String text) throws Exception {
		Guide g = guides.get(gid);
		if (g == null) return fail(FAIL, "攻略不存在");
		if (text == null || text.trim().isEmpty()) return fail(FAIL, "内容不能为空");
		Comment root = null, to = null;
		if (rootId != null) {
			for (Comment c : comments) {
				if (c.gid.equals(gid) && c.id.equals(rootId)) root = c;
				if (c.gid.equals(gid) && c.id.equals(replyId)) to = c;
			}
			if (root == null) return fail(FAIL, "评论不存在");
			if (to == null) to = root;
		}
		Comment c = new Comment();
		c.id = String.valueOf(comments.size() + 1);
		c.gid = gid;
		c.root = root == null ? c.id : root.id;
		c.uid = me.id;
		c.text = text.trim();
		c.date = now();
		c.seq = ++seq;
		comments.add(c);
		if (to != null && !to.uid.equals(me.id)) notice(to.uid, "回复", me.name + " 回复了你的评论：" + c.text);
		return ok(commentJson(c));
	}

	private JSONObject commentJson(Comment c) throws Exception {
		User u = users.get(c.uid);
		return new JSONObject().put("id", c.id).put("comment_id", c.root).put("guide_id", c.gid).put("author_id", u.id)
				.put("author_name", u.name).put("author_image", url(u.avatar)).put("comment_text", c.text).put("date", c.date);
	}

	private JSONObject commentList(Map<String, String> q) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (Comment c : comments) if (c.gid.equals(q.get("id"))) items.add(0, commentJson(c));
		return page(items, q);
	}

	/** 上次询问以来：自己攻略上的新评论、新粉丝数、新通知 */
	private JSONObject message(User me) throws Exception {
		JSONArray sys = new JSONArray(), cs = new JSONArray();
		int fans = 0;
		for (Event e : events) {
			if (e.seq <= me.seen || (e.uid != null && !e.uid.equals(me.id))) continue;
			if (e.fan != null) fans++;
			else sys.put(new JSONObject().put("title", e.title).put("content", e.content).put("date", e.date));
		}
		for (Comment c : comments) {
			Guide g = guides.get(c.gid);
			if (c.seq > me.seen && g.uid.equals(me.id) && !c.uid.equals(me.id)) {
				User u = users.get(c.uid);
				cs.put(new JSONObject().put("author_id", u.id).put("author_name", u.name).put("author_image", url(u.avatar))
						.put("comment_text", c.text).put("date", c.date).put("type", 1).put("guide", guideJson(g, me)));
			}
		}
		me.seen = seq;
		return ok(new JSONObject().put("follow", fans).put("system", sys).put("comment", cs));
	}

	// ---- 搜索 ----

	private JSONObject recommend(User me) throws Exception {
		JSONArray groups = new JSONArray(), a = new JSONArray();
		List<Guide> hot = newest(g -> g.entries.stream().anyMatch(e -> e.img != null));
		hot.sort(Comparator.comparingInt(g -> -heat(g)));
		for (Guide g : hot.subList(0, Math.min(4, hot.size()))) {
			JSONObject gj = guideJson(g, me);
			a.put(new JSONObject().put("type", "1").put("url", gj.getString("cover")).put("keyword", gj));
		}
		group(groups, "热门攻略", a);
		a = new JSONArray();
		List<User> active = new ArrayList<>(users.values());
		active.removeIf(u -> newest(g -> g.uid.equals(u.id)).isEmpty());
		active.sort(Comparator.comparingInt(u -> -newest(g -> g.uid.equals(u.id)).size()));
		for (User u : active.subList(0, Math.min(4, active.size()))) {
			a.put(new JSONObject().put("type", "2").put("url", url(u.avatar)).put("keyword", author(u, me)));
		}
		group(groups, "活跃用户", a);
		Map<String, Integer> count = new LinkedHashMap<>();
		Map<String, String> photo = new HashMap<>();
		for (Guide g : guides.values()) {
			for (Entry e : g.entries) {
				String place = e.data.optString("location").trim();
				if (place.isEmpty()) continue;
				count.merge(place, 1, Integer::sum);
				if (e.img != null) photo.put(place, url(e.img));
			}
		}
		List<String> places = new ArrayList<>(count.keySet());
		places.sort(Comparator.comparingInt(p -> -count.get(p)));
		a = new JSONArray();
		for (String p : places.subList(0, Math.min(4, places.size()))) {
			a.put(new JSONObject().put("type", "3").put("url", photo.getOrDefault(p, "")).put("keyword", p));
		}
		group(groups, "热门目的地", a);
		for (Map.Entry<String, JSONArray> p : picks.entrySet()) group(groups, p.getKey(), p.getValue());
		return ok(groups);
	}

	private static void group(JSONArray groups, String title, JSONArray items) throws Exception {
		if (items.length() > 0) groups.put(new JSONObject().put("title", title).put("images", items));
	}

	/** type 2 按昵称找用户，否则按攻略名或条目地点找攻略 */
	private JSONObject explore(User me, Map<String, String> q) throws Exception {
		String key = q.getOrDefault("keyword", "").trim().toLowerCase();
		if (key.isEmpty()) return fail(FAIL, "请输入搜索内容");
		List<JSONObject> items = new ArrayList<>();
		if ("2".equals(q.get("type"))) {
			for (User u : users.values()) if (u.name.toLowerCase().contains(key)) items.add(author(u, me));
		} else {
			items = guideItems(newest(g -> g.name.toLowerCase().contains(key) || g.entries.stream()
					.anyMatch(e -> e.data.optString("location").toLowerCase().contains(key))), me);
		}
		return page(items, q);
	}

	// ---- 工具 ----

	private User user(User me, Map<String, String> q) {
		String uid = q.getOrDefault("uid", "");
		return uid.isEmpty() ? me : users.get(uid);
	}

	private Event event(String uid) {
		Event e = new Event();
		e.uid = uid;
		e.date = now();
		e.seq = ++seq;
		events.add(e);
		return e;
	}

	private String store(StubServer.Multipart mp) {
		String name = (images.size() + 1) + (mp.fileType.contains("png") ? ".png" : ".jpg");
		images.put(name, new Image(mp.file, mp.fileType));
		return name;
	}

	private String url(String image) {
		return image == null ? "" : base + "/images/" + image;
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** 列表按 offset/length 取一页；offset 为下一页起点（取完时为 0，下次从头取），more 表示是否还有 */
	private static JSONObject page(List<JSONObject> items, Map<String, String> q) throws Exception {
		int off = num(q.get("offset"), 0), len = num(q.get("length"), 10);
		if (len <= 0) len = 10;
		off = Math.max(0, Math.min(off, items.size()));
		int end = Math.min(items.size(), off + len);
		return ok(new JSONArray(items.subList(off, end))).put("offset", String.valueOf(end < items.size() ? end : 0))
				.put("more", end < items.size() ? 1 : 0).put("length", items.size());
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("apicode", OK).put("data", data);
	}

	private static JSONObject fail(String code, String message) throws Exception {
		return new JSONObject().put("apicode", code).put("data", message);
	}
}
