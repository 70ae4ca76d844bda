/*
 * Replacement school backend: today's lessons of a class, its seat grid (column axesX, row axesY), the marks a
 * teacher saves per lesson (type "2" absent, "3" late, "4" leave, "5" left early; "1" is normal and not kept),
 * seat and row/column edits, and the statistics of a day, week, month or semester.
 */
package com.dravetro.backend;

import com.dravetro.backend.SchoolServer.Fail;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AttendanceApis {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	@SuppressWarnings("unchecked")
	static void register(final SchoolServer s) {
		s.apis.put("APP_FIND_CLASSSUBJECT", p -> ResourceApis.where(s, "lessons", r -> ResourceApis.same(r, "classId", p.get("classId"))));
		s.apis.put("APP_FINDE_CLASSSEAT", p -> {
			List<Map<String, Object>> seats = seats(s, p.get("classId"));
			int cols = 0, rows = 0;
			for (Map<String, Object> seat : seats) {
				cols = Math.max(cols, (int) SchoolServer.num(seat.get("axesX")));
				rows = Math.max(rows, (int) SchoolServer.num(seat.get("axesY")));
			}
			List<Object> columns = SchoolServer.list();
			Map<String, Object> called = null;
			for (int x = 1; x <= cols; x++) {
				List<Object> column = SchoolServer.list();
				for (int y = 1; y <= rows; y++) {
					for (Map<String, Object> seat : seats) {
						if (SchoolServer.num(seat.get("axesX")) != x || SchoolServer.num(seat.get("axesY")) != y) continue;
						Map<String, Object> row = new LinkedHashMap<String, Object>(seat);
						Map<String, Object> mark = mark(s, p, seat.get("stuId"));
						row.put("type", mark == null ? "1" : mark.get("type"));
						if (mark != null) called = mark;
						column.add(row);
					}
				}
				columns.add(column);
			}
			if (called == null && p.containsKey("sectionId")) called = ResourceApis.where(s, "marks", m -> lesson(m, p)).stream()
					.map(m -> (Map<String, Object>) m).findFirst().orElse(null);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("result", called == null ? "false" : "true");
			result.put("teaName", called == null ? "" : called.get("teaName"));
			Map<String, Object> num = new LinkedHashMap<String, Object>();
			num.put("seatYNum", cols);
			num.put("seatXNum", rows);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resultMap", result);
			data.put("numMap", num);
			data.put("seat", columns);
			return data;
		});
		s.apis.put("APP_ADDORUPDATE_STUCALL", p -> {
			String teaName = "";
			for (Map<String, Object> a : s.accounts) if (ResourceApis.same(a, "userId", p.get("teaId"))) teaName = (String) a.get("nickName");
			Map<String, Object> lesson = (Map<String, Object>) ResourceApis.where(s, "lessons", r -> ResourceApis.same(r, "classId", p.get("classId"))
					&& ResourceApis.same(r, "sectionId", p.get("sectionId"))).stream().findFirst().orElseThrow(() -> new Fail("1001", "没有这节课"));
			for (Map<String, Object> seat : (List<Map<String, Object>>) s.gson.fromJson(SchoolServer.need(p, "studentCallPojo"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType())) {
				s.table("marks").removeIf(m -> lesson(m, p) && ResourceApis.same(m, "stuId", seat.get("stuId")));
				if ("1".equals(seat.get("type"))) continue;
				Map<String, Object> mark = new LinkedHashMap<String, Object>();
				mark.put("classId", p.get("classId"));
				mark.put("sectionId", p.get("sectionId"));
				mark.put("date", today());
				mark.put("stuId", seat.get("stuId"));
				mark.put("stuName", seat.get("name"));
				mark.put("type", seat.get("type"));
				mark.put("seName", lesson.get("sectionName"));
				mark.put("subName", lesson.get("subName"));
				mark.put("callTime", new SimpleDateFormat(TIME).format(new Date()));
				mark.put("teaName", teaName);
				s.table("marks").add(mark);
			}
			return null;
		});
		s.apis.put("APP_FIND_NEWSTU", p -> {
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> st : s.students) {
				if (!ResourceApis.same(st, "classId", p.get("classId"))) continue;
				if (seats(s, p.get("classId")).stream().anyMatch(seat -> ResourceApis.same(seat, "stuId", st.get("id")))) continue;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("stuId", st.get("id"));
				row.put("name", st.get("name"));
				list.add(row);
			}
			return list;
		});
		s.apis.put("APP_UPDATE_CLASSSEAT", p -> {
			for (Map<String, Object> cell : (List<Map<String, Object>>) s.gson.fromJson(SchoolServer.need(p, "classSeatPojo"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType())) {
				for (Map<String, Object> seat : s.table("seats")) {
					if (SchoolServer.num(cell.get("id")) <= 0 || !ResourceApis.same(seat, "id", cell.get("id"))) continue;
					for (String key : new String[] { "stuId", "name", "axesX", "axesY" }) seat.put(key, cell.get(key));
				}
			}
			return null;
		});
		s.apis.put("APP_ADD_ROWCOLUMN", p -> {
			List<Map<String, Object>> seats = seats(s, p.get("classId"));
			boolean row = "1".equals(p.get("flag"));
			int cols = 0, rows = 0;
			for (Map<String, Object> seat : seats) {
				cols = Math.max(cols, (int) SchoolServer.num(seat.get("axesX")));
				rows = Math.max(rows, (int) SchoolServer.num(seat.get("axesY")));
			}
			if ((row ? rows : cols) >= 9) throw new Fail("1001", row ? "最多只能添加9排" : "最多只能添加9列");
			List<Object> added = SchoolServer.list();
			for (int i = 1; i <= (row ? cols : rows); i++) {
				Map<String, Object> seat = new LinkedHashMap<String, Object>();
				seat.put("id", (double) s.nextId++);
				seat.put("classId", SchoolServer.num(p.get("classId")));
				seat.put("stuId", 0.0);
				seat.put("name", "");
				seat.put("axesX", (double) (row ? i : cols + 1));
				seat.put("axesY", (double) (row ? rows + 1 : i));
				s.table("seats").add(seat);
				Map<String, Object> shown = new LinkedHashMap<String, Object>(seat);
				shown.put("type", "1");
				added.add(shown);
			}
			return added;
		});
		s.apis.put("APP_DEL_ROWCOLUMN", p -> {
			for (String id : SchoolServer.need(p, "seatIds").split(","))
				s.table("seats").removeIf(seat -> ResourceApis.same(seat, "id", id) && SchoolServer.num(seat.get("stuId")) <= 0);
			return null;
		});
		for (String period : new String[] { "DAY", "WEEK", "MONTH", "SEMESTER" })
			s.apis.put("APP_FIND_" + period, p -> Collections.singletonList(statistics(s, p.get("classId"), since(period))));
	}

	static List<Map<String, Object>> seats(SchoolServer s, String classId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> seat : s.table("seats")) if (ResourceApis.same(seat, "classId", classId)) list.add(seat);
		return list;
	}

	static boolean lesson(Map<String, Object> mark, Map<String, String> p) {
		return ResourceApis.same(mark, "classId", p.get("classId")) && ResourceApis.same(mark, "sectionId", p.get("sectionId"))
				&& today().equals(mark.get("date"));
	}

	/** Today's mark of student stuId in the lesson p names, or null. */
	static Map<String, Object> mark(SchoolServer s, Map<String, String> p, Object stuId) {
		for (Map<String, Object> m : s.table("marks")) if (lesson(m, p) && ResourceApis.same(m, "stuId", stuId)) return m;
		return null;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The first day of the period that holds today ("yyyy-MM-dd"); a semester starts in February or September. */
	static String since(String period) {
		Calendar c = Calendar.getInstance();
		if (period.equals("WEEK")) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		if (period.equals("MONTH")) c.set(Calendar.DAY_OF_MONTH, 1);
		if (period.equals("SEMESTER")) {
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? Calendar.SEPTEMBER
					: c.get(Calendar.MONTH) >= Calendar.FEBRUARY ? Calendar.FEBRUARY : Calendar.SEPTEMBER);
			if (c.after(Calendar.getInstance())) c.add(Calendar.YEAR, -1);
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The class's marks since the day given, by kind, and the students with none. */
	static Map<String, Object> statistics(SchoolServer s, String classId, String since) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		String[][] kinds = { { "cutClassesList", "2" }, { "beLateList", "3" }, { "beLeaveList", "4" }, { "leaveEarlyList", "5" } };
		List<Object> marked = SchoolServer.list();
		for (String[] kind : kinds) {
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> m : s.table("marks")) {
				if (!ResourceApis.same(m, "classId", classId) || !kind[1].equals(m.get("type"))
						|| ((String) m.get("date")).compareTo(since) < 0) continue;
				list.add(m);
				marked.add(m.get("stuId"));
			}
			data.put(kind[0], list);
		}
		List<Object> normal = SchoolServer.list();
		int count = 0;
		for (Map<String, Object> st : s.students) {
			if (!ResourceApis.same(st, "classId", classId)) continue;
			count++;
			if (marked.stream().noneMatch(id -> SchoolServer.num(id) == SchoolServer.num(st.get("id")))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("stuName", st.get("name"));
				normal.add(row);
			}
		}
		data.put("normalList", normal);
		data.put("stuCount", count);
		return data;
	}
}
