/*
 * Replacement school backend: the class circle. Posts (type "2" with photos, videos or voice, "1" articles,
 * "5" school news) belong to classes and to their author's page; praises, comments and replies to comments are
 * stored with them; article pages are served at /dynamic/showBolgInfo and /dynamic/showSchoolTitleInfo.
 */
package com.dravetro.backend;

import com.dravetro.backend.SchoolServer.Fail;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class CircleApis {

	static void register(final SchoolServer s) {
		s.apis.put("APP_QUERY_DYNAMIC", p -> feed(s, p, d -> ((List<?>) d.get("classIds")).stream()
				.anyMatch(c -> SchoolServer.num(c) == SchoolServer.num(p.get("classId")))));
		s.apis.put("APP_QUERY_PERSONAL", p -> feed(s, p, d -> ResourceApis.same(d, "creator", p.get("targetAccountId"))));
		s.apis.put("APP_GET_DYNAMIC_BYID", p -> shown(s, post(s, p.get("dynamicId")), p.get("accountId")));
		s.apis.put("APP_QUERYUSERINFO_ACCTID", p -> {
			Map<String, Object> a = s.accountById(SchoolServer.need(p, "accountId"));
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("account", a.get("account"));
			info.put("phone", a.get("telephone"));
			info.put("face", a.get("resCenterImage"));
			info.put("name", a.get("name"));
			info.put("relation", "4".equals(a.get("accountType")) ? "老师" : "家长");
			List<Object> photos = SchoolServer.list();
			for (Map<String, Object> d : s.table("dynamics"))
				if (ResourceApis.same(d, "creator", a.get("id"))) photos.addAll((List<Object>) d.get("photoList"));
			info.put("photos", photos.subList(0, Math.min(3, photos.size())));
			return info;
		});
		s.apis.put("APP_CREATE_DYNAMIC", p -> {
			Map<String, Object> d = newPost(s, p.get("accountId"), "2");
			d.put("classIds", s.gson.fromJson(p.getOrDefault("classIds", "[]"), List.class));
			d.put("content", p.getOrDefault("content", ""));
			d.put("photoList", urls(s, p.get("imagePaths"), null));
			d.put("videoList", urls(s, p.get("videoPaths"), null));
			d.put("mediaList", urls(s, p.get("mediaPaths"), p.get("duration")));
			if ("0".equals(p.get("type")) && ((List<?>) d.get("photoList")).isEmpty() && ((List<?>) d.get("mediaList")).isEmpty()
					&& p.getOrDefault("content", "").isEmpty()) throw new Fail("1001", "内容不能为空");
			s.table("dynamics").add(d);
			return null;
		});
		s.apis.put("QUERY_ARTICLE_CLASSIFY", p -> s.table("articleTypes"));
		s.apis.put("PUBLISH_ARTICLE_INFO", p -> {
			Map<String, Object> d = newPost(s, p.get("accountId"), "1");
			Object userId = s.accountById(p.get("accountId")).get("userId");
			List<Object> classes = SchoolServer.list();
			for (Map<String, Object> c : s.classes)
				if (SchoolServer.teaches(c, userId)) classes.add(c.get("id"));
			d.put("classIds", classes);
			d.put("title", SchoolServer.need(p, "title"));
			d.put("content", SchoolServer.need(p, "content"));
			d.put("classifyId", p.get("classifyId"));
			d.put("contentId", (double) s.nextId++);
			s.table("dynamics").add(d);
			return null;
		});
		for (String key : new String[] { "APP_PRAISE_DYNAMIC", "APP_PRAISE_BLOG" }) s.apis.put(key, p -> praise(s, p, true));
		for (String key : new String[] { "APP_CANCEL_DYNAMICPRAISE", "APP_CANCEL_BLOGPRAISE" }) s.apis.put(key, p -> praise(s, p, false));
		s.apis.put("APP_CREATE_COMMENT", p -> {
			Map<String, Object> d = post(s, p.get("dynamicId"));
			Map<String, Object> c = entry(s, p.get("accountId"), SchoolServer.need(p, "content"));
			c.put("byReplyName", "");
			c.put("childrenList", SchoolServer.list());
			((List<Object>) d.get("childrenList")).add(c);
			return d.get("childrenList");
		});
		s.apis.put("APP_CREATEDYNAMIC_REPLY", p -> {
			Map<String, Object> d = post(s, p.get("dynamicId"));
			Map<String, Object> comment = MessageApis.find((List<Map<String, Object>>) d.get("childrenList"), SchoolServer.num(p.get("commentId")));
			if (comment == null) throw new Fail("1001", "评论不存在");
			Map<String, Object> target = "2".equals(p.get("replyFlag"))
					? MessageApis.find((List<Map<String, Object>>) comment.get("childrenList"), SchoolServer.num(p.get("replyId")))
					: comment;
			if (target == null) throw new Fail("1001", "回复不存在");
			Map<String, Object> r = entry(s, p.get("accountId"), SchoolServer.need(p, "content"));
			r.put("replyName", r.get("name").toString() + r.get("identity"));
			r.put("byReplyName", target.get("name").toString() + target.get("identity"));
			r.put("byReplyActId", target.get("creator"));
			((List<Object>) comment.get("childrenList")).add(r);
			return d.get("childrenList");
		});
		s.apis.put("APP_DEL_COMMENT", p -> {
			List<Map<String, Object>> comments = (List<Map<String, Object>>) post(s, p.get("dynamicId")).get("childrenList");
			if (!comments.removeIf(c -> ResourceApis.same(c, "id", p.get("commentId")))) throw new Fail("1001", "评论不存在");
			return null;
		});
		s.apis.put("APP_DEL_REPLY", p -> {
			for (Map<String, Object> c : (List<Map<String, Object>>) post(s, p.get("dynamicId")).get("childrenList"))
				if (((List<Map<String, Object>>) c.get("childrenList")).removeIf(r -> ResourceApis.same(r, "id", p.get("replyId")))) return null;
			throw new Fail("1001", "回复不存在");
		});
		s.apis.put("APP_DEL_DYNAMIC", p -> {
			Map<String, Object> d = post(s, p.get("dynamicId"));
			if (!ResourceApis.same(d, "creator", p.get("accountId")) && !(Boolean) shown(s, d, p.get("accountId")).get("canClassAdminDelete"))
				throw new Fail("1001", "不能删除别人的动态");
			s.table("dynamics").remove(d);
			return null;
		});
	}

	static Map<String, Object> post(SchoolServer s, String id) throws Fail {
		Map<String, Object> d = MessageApis.find(s.table("dynamics"), SchoolServer.num(id));
		if (d == null) throw new Fail("1001", "动态不存在");
		return d;
	}

	/** The page of posts keep picks, newest first, as viewer accountId sees them: {totalPage, list}. */
	static Map<String, Object> feed(SchoolServer s, Map<String, String> p, java.util.function.Predicate<Map<String, Object>> keep) {
		List<Object> rows = SchoolServer.list();
		for (int i = s.table("dynamics").size() - 1; i >= 0; i--) {
			Map<String, Object> d = s.table("dynamics").get(i);
			if (keep.test(d)) rows.add(shown(s, d, p.get("accountId")));
		}
		Map<String, Object> page = MessageApis.page(rows, p);
		page.put("list", page.remove("pageData"));
		return page;
	}

	/** A post with what the viewer sees of it: whether they praised it, and whether they head one of its classes. */
	static Map<String, Object> shown(SchoolServer s, Map<String, Object> d, String viewer) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(d);
		row.put("loginerPraiseCnt", ((List<Map<String, Object>>) d.get("praiseList")).stream()
				.anyMatch(pr -> ResourceApis.same(pr, "creator", viewer)) ? 1 : 0);
		boolean head = false;
		for (Map<String, Object> a : s.accounts) {
			if (!ResourceApis.same(a, "id", viewer)) continue;
			for (Map<String, Object> c : s.classes)
				head |= ResourceApis.same(c, "classHeadId", a.get("userId"))
						&& ((List<?>) d.get("classIds")).stream().anyMatch(id -> SchoolServer.num(id) == SchoolServer.num(c.get("id")));
		}
		row.put("canClassAdminDelete", head);
		row.put("photoCount", ((List<?>) d.get("photoList")).size());
		return row;
	}

	/** Name and identity as the circle shows a person: a teacher by surname with 老师, a parent by name with 家长. */
	static Map<String, Object> entry(SchoolServer s, String accountId, String content) throws Fail {
		Map<String, Object> a = s.accountById(accountId);
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		boolean teacher = "4".equals(a.get("accountType"));
		e.put("id", (double) s.nextId++);
		e.put("creator", a.get("id"));
		e.put("name", teacher ? a.get("nickName") : a.get("name"));
		e.put("identity", teacher ? "老师" : "");
		e.put("headImgPath", a.get("resCenterImage"));
		e.put("content", content);
		e.put("replyName", e.get("name"));
		e.put("creatorStuAcctId", "");
		e.put("stuAccountId", "");
		return e;
	}

	static Map<String, Object> newPost(SchoolServer s, String accountId, String type) throws Fail {
		Map<String, Object> d = entry(s, accountId, "");
		d.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		d.put("type", type);
		d.put("actionType", "1");
		d.put("title", "");
		d.put("contentId", 0.0);
		d.put("viewCnt", 0.0);
		d.put("photoList", SchoolServer.list());
		d.put("videoList", SchoolServer.list());
		d.put("mediaList", SchoolServer.list());
		d.put("praiseList", new ArrayList<Object>());
		d.put("childrenList", new ArrayList<Object>());
		return d;
	}

	/** [{url, duration}] of a JSON list of uploaded paths. */
	static List<Object> urls(SchoolServer s, String json, String duration) {
		List<Object> list = SchoolServer.list();
		if (json == null) return list;
		for (Object url : s.gson.fromJson(json, List.class)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("url", url);
			if (duration != null) m.put("duration", duration);
			list.add(m);
		}
		return list;
	}

	static Object praise(SchoolServer s, Map<String, String> p, boolean on) throws Fail {
		Map<String, Object> d = post(s, p.get("dynamicId"));
		List<Map<String, Object>> praises = (List<Map<String, Object>>) d.get("praiseList");
		boolean had = praises.removeIf(pr -> ResourceApis.same(pr, "creator", p.get("accountId")));
		if (on) praises.add(0, entry(s, p.get("accountId"), ""));
		else if (!had) throw new Fail("1001", "还没有点赞");
		return null;
	}

	/** The page of an article or a school news post. */
	static String page(SchoolServer s, String query) throws Fail {
		String dynamicId = query.replaceAll(".*dynamicId=(\\d+).*", "$1");
		Map<String, Object> d = post(s, dynamicId);
		return "<html><body><h3>" + d.get("title") + "</h3>" + d.get("content") + "</body></html>";
	}
}
