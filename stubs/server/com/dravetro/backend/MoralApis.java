/*
 * Replacement school backend: moral activities with their indexes, classes in scope and appraisers; appraisals
 * with their rules (4018 the teacher is no appraiser, 4019 a student is out of the activity's classes, 4020 an
 * index's daily limit per student is reached); and timetables, a teacher's own or a class's.
 */
package com.dravetro.backend;

import com.dravetro.backend.SchoolServer.Fail;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class MoralApis {
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	static void register(final SchoolServer s) {
		s.apis.put("APP_ACTIVITIES", p -> MessageApis.page(ResourceApis.where(s, "activities",
				a -> !p.containsKey("status") || p.get("status").equals(a.get("status"))), p));
		s.apis.put("APP_GET_MORAL_INDEX", p -> activity(s, p.get("activityId")).get("indexes"));
		s.apis.put("APP_GETCLASS_BYID", p -> MessageApis.classesByGrade(s, p, "classId", "className"));
		s.apis.put("APP_CREATE_APPRAISE_MORE", p -> {
			Map<String, Object> activity = activity(s, p.get("activityId"));
			Map<String, Object> teacher = s.accountById(SchoolServer.need(p, "appraiseId"));
			if (((List<?>) activity.get("appraisers")).stream().noneMatch(t -> SchoolServer.num(t) == SchoolServer.num(teacher.get("userId"))))
				throw new Fail("4018", "您不在所评价班级范围内");
			Map<String, Object> index = ResourceApis.where(s, "activities", a -> a == activity).stream()
					.flatMap(a -> ((List<Map<String, Object>>) ((Map<String, Object>) a).get("indexes")).stream())
					.filter(i -> ResourceApis.same(i, "id", p.get("targetId"))).findFirst().orElseThrow(() -> new Fail("1001", "指标不存在"));
			List<String> ids = s.gson.fromJson(SchoolServer.need(p, "studentIds"), new TypeToken<List<String>>() {
			}.getType());
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (String id : ids) {
				Map<String, Object> student = s.students.stream().filter(st -> ResourceApis.same(st, "id", id)).findFirst()
						.orElseThrow(() -> new Fail("1001", "学生不存在"));
				if (((List<?>) activity.get("classes")).stream().noneMatch(c -> SchoolServer.num(c) == SchoolServer.num(student.get("classId"))))
					throw new Fail("4019", "该学生不属于您所评价班级范围内");
				long given = s.table("appraisals").stream().filter(a -> ResourceApis.same(a, "stuId", id)
						&& ResourceApis.same(a, "targetId", index.get("id")) && today.equals(a.get("date"))).count();
				if (given >= SchoolServer.num(index.get("limit"))) throw new Fail("4020", "评价次数已超过限额");
			}
			for (String id : ids) {
				Map<String, Object> student = s.students.stream().filter(st -> ResourceApis.same(st, "id", id)).findFirst().get();
				Map<String, Object> appraisal = new LinkedHashMap<String, Object>();
				appraisal.put("activityId", activity.get("id"));
				appraisal.put("stuId", student.get("id"));
				appraisal.put("stuName", student.get("name"));
				appraisal.put("targetId", index.get("id"));
				appraisal.put("indexName", index.get("name"));
				appraisal.put("flag", p.get("flag"));
				appraisal.put("appraiseId", teacher.get("id"));
				appraisal.put("date", today);
				appraisal.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				s.table("appraisals").add(appraisal);
			}
			return null;
		});
		s.apis.put("APP_GET_APPRAISE_LIST", p -> ResourceApis.where(s, "appraisals", a -> ResourceApis.same(a, "activityId", p.get("activityId"))));
		s.apis.put("APP_GET_SCHEDULE", p -> {
			Object userId = s.accountById(SchoolServer.need(p, "accountId")).get("userId");
			return timetable(s, e -> ResourceApis.same(e, "teaId", userId), e -> e.get("subName") + " " + className(s, e.get("classId")));
		});
		s.apis.put("APP_GET_SCHEDULE_CLASS", p -> timetable(s, e -> ResourceApis.same(e, "classId", p.get("classId")),
				e -> e.get("subName") + " " + s.accounts.stream().filter(a -> ResourceApis.same(a, "userId", e.get("teaId")))
						.map(a -> a.get("name")).findFirst().orElse("")));
	}

	static Map<String, Object> activity(SchoolServer s, String id) throws Fail {
		for (Map<String, Object> a : s.table("activities")) if (ResourceApis.same(a, "id", id)) return a;
		throw new Fail("1001", "活动不存在");
	}

	static String className(SchoolServer s, Object classId) {
		for (Map<String, Object> c : s.classes) if (ResourceApis.same(c, "id", classId)) return (String) c.get("gradeName") + c.get("name");
		return "";
	}

	/** {rowName: [{name}], table: {day: {period: text}}} for the entries keep picks; a day with none is left out. */
	static Map<String, Object> timetable(SchoolServer s, java.util.function.Predicate<Map<String, Object>> keep,
			java.util.function.Function<Map<String, Object>, String> text) {
		Map<String, Object> table = new LinkedHashMap<String, Object>();
		for (String day : DAYS)
			for (Map<String, Object> e : s.table("timetable"))
				if (day.equals(e.get("day")) && keep.test(e))
					((Map<String, Object>) table.computeIfAbsent(day, d -> new LinkedHashMap<String, Object>())).put((String) e.get("period"), text.apply(e));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("rowName", s.table("periods"));
		data.put("table", table);
		return data;
	}
}
