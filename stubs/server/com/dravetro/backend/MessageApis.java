/*
 * Replacement school backend: messages (2 homework, 3 school message, 4 school notice) with their receivers,
 * read state and replies; uploads; the class and student lists of the receiver pickers.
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
class MessageApis {
	private static final java.lang.reflect.Type LIST = new TypeToken<List<Map<String, Object>>>() {
	}.getType();
	private static final java.lang.reflect.Type MAP = new TypeToken<Map<String, Object>>() {
	}.getType();

	static void register(final SchoolServer s) {
		s.apis.put("APP_QUERYMSG", p -> {
			int type = (int) SchoolServer.num(SchoolServer.need(p, "msgType"));
			List<Object> rows = SchoolServer.list();
			for (int i = s.messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = s.messages.get(i);
				if (SchoolServer.num(m.get("msgType")) != type) continue;
				boolean shown;
				if (p.containsKey("receiverId")) shown = reaches(m, SchoolServer.num(p.get("receiverId")), p.get("deptId"));
				else if (p.containsKey("classId")) shown = sentTo(m, 3, SchoolServer.num(p.get("classId")));
				else shown = SchoolServer.num(m.get("creator")) == SchoolServer.num(p.get("accountId"));
				if (shown) rows.add(row(s, m, SchoolServer.num(p.get("receiverId"))));
			}
			return page(rows, p);
		});
		s.apis.put("APP_DELMSG_BYID", p -> {
			s.messages.remove(message(s, p.get("infId")));
			return null;
		});
		s.apis.put("APP_FIND_MSG_STATUS", p -> {
			Map<String, Object> m = row(s, message(s, p.get("infId")), -1);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("isReadCount", m.get("isReadCount"));
			data.put("unReadCount", m.get("unReadCount"));
			return data;
		});
		s.apis.put("APP_QUERY_MSG_RECEIVER", p -> receivers(s, message(s, p.get("infId"))));
		s.apis.put("APP_UPDATE_ISREADESTATUS", p -> {
			Map<String, Object> m = message(s, p.get("infId"));
			Object userId = s.accountById(SchoolServer.need(p, "accountId")).get("userId");
			if (!reaches(m, SchoolServer.num(userId), (String) s.accountById(p.get("accountId")).get("deptId")))
				throw new Fail("1001", "不是该通知的接收人");
			((List<Object>) m.get("read")).add(userId);
			return null;
		});
		s.apis.put("APP_GETDEPT_BYACCOUNTID", p -> {
			s.accountById(SchoolServer.need(p, "accountId"));
			return s.depts;
		});
		s.apis.put("APP_GETTEACHER_BYDEPTID", p -> {
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> a : s.accounts) {
				if (!"4".equals(a.get("accountType")) || !inDept(a, SchoolServer.num(SchoolServer.need(p, "deptId")))) continue;
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("id", a.get("userId"));
				t.put("name", a.get("name"));
				list.add(t);
			}
			return list;
		});
		s.apis.put("APP_UPLOADBATCH", p -> {
			List<Object> paths = SchoolServer.list();
			for (int i = 0; p.containsKey("files" + i) || (i == 0 && p.containsKey("files")); i++)
				paths.add(p.containsKey("files" + i) ? p.get("files" + i) : p.get("files"));
			if (paths.isEmpty()) throw new Fail("1001", "没有文件");
			return paths;
		});
		s.apis.put("APP_SENDMSG", p -> {
			Map<String, Object> pojo = s.gson.fromJson(SchoolServer.need(p, "msgPojo"), MAP);
			List<Map<String, Object>> to = s.gson.fromJson(SchoolServer.need(p, "receivePojo"), LIST);
			if (to.isEmpty()) throw new Fail("1001", "请选择接收对象");
			Map<String, Object> author = s.accountById(String.valueOf(pojo.get("creator")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", (double) s.nextId++);
			m.put("msgType", pojo.get("msgType"));
			m.put("creator", author.get("id"));
			m.put("creatorName", author.get("nickName"));
			m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.put("content", pojo.get("content"));
			m.put("resCenterImage", author.get("resCenterImage"));
			m.put("commentStatus", "0");
			m.put("to", to);
			m.put("read", new ArrayList<Object>());
			List<Object> photos = SchoolServer.list();
			if (p.containsKey("resInfo")) {
				for (Map<String, Object> res : (List<Map<String, Object>>) s.gson.fromJson(p.get("resInfo"), LIST)) {
					Map<String, Object> photo = new LinkedHashMap<String, Object>(res);
					photo.put("type", "img");
					photos.add(photo);
				}
			}
			m.put("resOrPhoto", photos);
			m.put("enclosureList", SchoolServer.list());
			m.put("replies", SchoolServer.list());
			s.messages.add(m);
			return null;
		});
		s.apis.put("APP_QUERY_FEEDBACK", p -> message(s, p.get("infId")).get("replies"));
		s.apis.put("APP_ADD_TEAREPLY", p -> {
			Map<String, Object> pojo = s.gson.fromJson(SchoolServer.need(p, "replyPojo"), MAP);
			Map<String, Object> m = message(s, String.valueOf(pojo.get("infId")));
			Map<String, Object> author = s.accountById(String.valueOf(pojo.get("replier")));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("id", (double) s.nextId++);
			reply.put("replier", author.get("id"));
			reply.put("replyName", pojo.get("replyName"));
			reply.put("replyContent", pojo.get("replyContent"));
			reply.put("replyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			reply.put("resCenterImage", author.get("resCenterImage"));
			List<Object> files = SchoolServer.list();
			for (Map<String, Object> f : (List<Map<String, Object>>) pojo.get("replyResList")) {
				Map<String, Object> file = new LinkedHashMap<String, Object>();
				file.put("filePath", f.get("filePath"));
				files.add(file);
			}
			List<Map<String, Object>> replies = (List<Map<String, Object>>) m.get("replies");
			long commentId = SchoolServer.num(pojo.get("commentId"));
			if (commentId == 0) {
				reply.put("feedBackFileList", files);
				reply.put("replyList", SchoolServer.list());
				replies.add(reply);
			} else {
				Map<String, Object> parent = find(replies, commentId);
				if (parent == null) throw new Fail("1001", "回复不存在");
				Map<String, Object> answered = find((List<Map<String, Object>>) parent.get("replyList"), SchoolServer.num(pojo.get("replyId")));
				reply.put("freplyName", (answered == null ? parent : answered).get("replyName"));
				reply.put("commentId", (double) commentId);
				reply.put("replyId", pojo.get("replyId"));
				reply.put("infId", m.get("id"));
				reply.put("replyFileList", files);
				((List<Object>) parent.get("replyList")).add(reply);
			}
			return replies;
		});
		s.apis.put("APP_DEL_TEA_REPLYINFO", p -> {
			List<Map<String, Object>> replies = (List<Map<String, Object>>) message(s, p.get("infId")).get("replies");
			long id = SchoolServer.num(SchoolServer.need(p, "replyId"));
			for (Map<String, Object> r : replies) {
				List<Map<String, Object>> nested = (List<Map<String, Object>>) r.get("replyList");
				if (SchoolServer.num(r.get("id")) == id || find(nested, id) != null) {
					(SchoolServer.num(r.get("id")) == id ? replies : nested).removeIf(x -> SchoolServer.num(x.get("id")) == id);
					return null;
				}
			}
			throw new Fail("1001", "回复不存在");
		});
		s.apis.put("APP_GET_CLASSINFO_GROUPGRADE", p -> classesByGrade(s, p, "id", "name"));
		s.apis.put("APP_GET_STUINFOBYCLASSID", p -> {
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> st : s.students)
				if (SchoolServer.num(st.get("classId")) == SchoolServer.num(SchoolServer.need(p, "classId"))) list.add(st);
			return list;
		});
	}

	static Map<String, Object> find(List<Map<String, Object>> list, long id) {
		for (Map<String, Object> r : list) if (SchoolServer.num(r.get("id")) == id) return r;
		return null;
	}

	static Map<String, Object> message(SchoolServer s, String infId) throws Fail {
		Map<String, Object> m = find(s.messages, SchoolServer.num(infId));
		if (m == null) throw new Fail("1001", "消息不存在");
		return m;
	}

	static boolean sentTo(Map<String, Object> m, int type, long id) {
		for (Map<String, Object> t : (List<Map<String, Object>>) m.get("to"))
			if (SchoolServer.num(t.get("receiveType")) == type && SchoolServer.num(t.get("receiveId")) == id) return true;
		return false;
	}

	static boolean inDept(Map<String, Object> account, long deptId) {
		for (String d : String.valueOf(account.get("deptId")).split(",")) if (SchoolServer.num(d) == deptId) return true;
		return false;
	}

	/** Whether a notice reaches the teacher userId, by name or through one of deptIds ("11,12"). */
	static boolean reaches(Map<String, Object> m, long userId, String deptIds) {
		if (sentTo(m, 6, userId)) return true;
		for (String d : String.valueOf(deptIds).split(",")) if (sentTo(m, 5, SchoolServer.num(d))) return true;
		return false;
	}

	/**
	 * The people a message reaches, each with its read state: for a notice the teachers (by name or department),
	 * else the students (through their class or by name).
	 */
	static List<Object> receivers(SchoolServer s, Map<String, Object> m) {
		List<Object> list = SchoolServer.list();
		boolean notice = SchoolServer.num(m.get("msgType")) == 4;
		for (Map<String, Object> who : notice ? s.accounts : s.students) {
			Object id = who.get(notice ? "userId" : "id");
			boolean reached = notice ? "4".equals(who.get("accountType")) && reaches(m, SchoolServer.num(id), (String) who.get("deptId"))
					: sentTo(m, 3, SchoolServer.num(who.get("classId"))) || sentTo(m, 4, SchoolServer.num(id));
			if (!reached) continue;
			boolean isRead = ((List<?>) m.get("read")).stream().anyMatch(r -> SchoolServer.num(r) == SchoolServer.num(id));
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("infId", m.get("id"));
			r.put(notice ? "receiveId" : "stuId", id);
			r.put(notice ? "receiveName" : "stuName", who.get("name"));
			r.put("isRead", isRead ? "1" : "0");
			r.put("updateTime", isRead ? m.get("createTime") : "");
			r.put("isFeedBack", ((List<Map<String, Object>>) m.getOrDefault("replies", SchoolServer.list())).stream()
					.anyMatch(x -> who.get("parentId") != null && SchoolServer.num(x.get("replier")) == SchoolServer.num(who.get("parentId"))) ? "1" : "0");
			list.add(r);
		}
		return list;
	}

	/**
	 * A message as the lists show it: its receivers' names and read counts, and isRead ("1" read, "2" not) for the
	 * receiving teacher viewerId, without the store's own fields.
	 */
	static Map<String, Object> row(SchoolServer s, Map<String, Object> m, long viewerId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(m);
		row.remove("to");
		row.remove("read");
		row.put("reply", row.remove("replies"));
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> t : (List<Map<String, Object>>) m.get("to")) {
			names.append(names.length() > 0 ? "," : "").append(t.get("receiveName"));
			if (SchoolServer.num(t.get("receiveType")) == 3) row.put("classId", t.get("receiveId"));
			else row.put("receiveId", t.get("receiveId"));
		}
		row.put("receiveNames", names.toString());
		int read = 0;
		List<Object> receivers = receivers(s, m);
		for (Object r : receivers) read += "1".equals(((Map<String, Object>) r).get("isRead")) ? 1 : 0;
		row.put("isReadCount", read);
		row.put("unReadCount", receivers.size() - read);
		row.put("sending", false);
		row.put("isRead", ((List<?>) m.get("read")).stream().anyMatch(r -> SchoolServer.num(r) == viewerId) ? "1" : "2");
		return row;
	}

	/** One page of rows: {totalPage, pageData}. */
	/** The account's classes by grade: [{name, classInfo: [{idKey, nameKey}]}]. */
	@SuppressWarnings("unchecked")
	static List<Object> classesByGrade(SchoolServer s, Map<String, String> p, String idKey, String nameKey) throws Fail {
		long userId = SchoolServer.num(s.accountById(SchoolServer.need(p, "accountId")).get("userId"));
		Map<String, Map<String, Object>> grades = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> c : s.classes) {
			if (!SchoolServer.teaches(c, userId)) continue;
			Map<String, Object> grade = grades.computeIfAbsent((String) c.get("gradeName"), g -> {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("name", g);
				row.put("classInfo", SchoolServer.list());
				return row;
			});
			Map<String, Object> child = new LinkedHashMap<String, Object>();
			child.put(idKey, c.get("id"));
			child.put(nameKey, c.get("name"));
			((List<Object>) grade.get("classInfo")).add(child);
		}
		return new ArrayList<Object>(grades.values());
	}

	static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
		int size = (int) Math.max(1, SchoolServer.num(p.getOrDefault("pageSize", "10")));
		int number = (int) Math.max(1, SchoolServer.num(p.getOrDefault("pageNumber", "1")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("totalPage", Math.max(1, (rows.size() + size - 1) / size));
		data.put("pageData", rows.subList(Math.min(rows.size(), (number - 1) * size), Math.min(rows.size(), number * size)));
		return data;
	}
}
