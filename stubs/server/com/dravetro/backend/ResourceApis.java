/*
 * Replacement school backend: the resource catalogue (grades, subjects, textbooks, learning objects, hobbies),
 * resources with their detail, and each teacher's uploaded, learned (2) and collected (3) resources.
 */
package com.dravetro.backend;

import com.dravetro.backend.SchoolServer.Fail;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class ResourceApis {

	static void register(final SchoolServer s) {
		s.apis.put("APP_GETGRADEINFO", p -> s.table("grades"));
		s.apis.put("APP_GETALLSUBJECT", p -> where(s, "subjects",
				r -> ((List<?>) r.get("gradeIds")).stream().anyMatch(g -> SchoolServer.num(g) == SchoolServer.num(p.get("gradeId")))));
		s.apis.put("APP_GETSCHBOOKVER_INFO", p -> where(s, "schoolBooks", r -> same(r, "gradeId", p.get("gradeId"))
				&& same(r, "subjectId", p.get("subjectId"))));
		s.apis.put("APP_GETLORE_INFO", p -> where(s, "lores", r -> same(r, "schBookId", p.get("schBookerId"))));
		s.apis.put("APP_GET_CHILD_HOBBY", p -> where(s, "hobbies", r -> same(r, "parentId", p.get("parentId"))));
		s.apis.put("APP_FINDRESBY_CATEGORYID", p -> {
			long account = SchoolServer.num(SchoolServer.need(p, "accountId"));
			String typeId = p.getOrDefault("typeId", "0");
			List<Object> rows = where(s, "resources", r -> {
				switch (typeId) {
				case "1":
					return SchoolServer.num(r.get("uploader")) == account;
				case "2":
					return has(s, "learned", account, r.get("id"));
				case "3":
					return has(s, "collects", account, r.get("id"));
				default: // the catalogue, narrowed by the filters given
					for (String key : new String[] { "gradeId", "subjectId", "schBookId", "loreId", "hobbyId" })
						if (p.containsKey(key) && !same(r, key, p.get(key))) return false;
					return true;
				}
			});
			Map<String, Object> data = MessageApis.page(rows, p);
			data.put("totalRow", rows.size());
			for (String[] status : new String[][] { { "passCheck", "1" }, { "waitCheck", "2" }, { "unpassCheck", "0" } })
				data.put(status[0], rows.stream().filter(r -> status[1].equals(((Map<?, ?>) r).get("status"))).count());
			return data;
		});
		s.apis.put("APP_FINDRESINFO_BYID", p -> {
			Map<String, Object> res = new LinkedHashMap<String, Object>(resource(s, p.get("resId")));
			res.put("isCollect", has(s, "collects", SchoolServer.num(p.get("accountId")), res.get("id")) ? "1" : "0");
			return res;
		});
		s.apis.put("APP_COLLECT_RES", p -> mark(s, "collects", p, true));
		s.apis.put("APP_REMOVE_COLLECTRES", p -> mark(s, "collects", p, false));
		s.apis.put("APP_LEARNRES", p -> {
			Map<String, Object> res = resource(s, p.get("resId"));
			if (!has(s, "learned", SchoolServer.num(p.get("accountId")), res.get("id")))
				res.put("studyCount", SchoolServer.num(res.get("studyCount")) + 1.0);
			return mark(s, "learned", p, true);
		});
	}

	static boolean same(Map<String, Object> row, String key, Object value) {
		return row.get(key) != null && SchoolServer.num(row.get(key)) == SchoolServer.num(value);
	}

	static List<Object> where(SchoolServer s, String table, Predicate<Map<String, Object>> keep) {
		List<Object> list = SchoolServer.list();
		for (Map<String, Object> r : s.table(table)) if (keep.test(r)) list.add(r);
		return list;
	}

	static Map<String, Object> resource(SchoolServer s, String resId) throws Fail {
		for (Map<String, Object> r : s.table("resources")) if (same(r, "id", resId)) return r;
		throw new Fail("1001", "资源不存在");
	}

	static boolean has(SchoolServer s, String table, long account, Object resId) {
		return s.table(table).stream().anyMatch(r -> same(r, "accountId", account) && same(r, "resId", resId));
	}

	/** Adds (or removes) the pair accountId-resId to table. */
	static Object mark(SchoolServer s, String table, Map<String, String> p, boolean on) throws Fail {
		long account = SchoolServer.num(s.accountById(SchoolServer.need(p, "accountId")).get("id"));
		Object resId = resource(s, p.get("resId")).get("id");
		s.table(table).removeIf(r -> same(r, "accountId", account) && same(r, "resId", resId));
		if (on) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("accountId", (double) account);
			row.put("resId", resId);
			s.table(table).add(row);
		}
		return null;
	}
}
