/* Replacement school backend: the 我 tab (teacher info, message items, profile, feedback, FAQ, apps, share) and the
 * home tab (home URL, classroom apps, the account's apps, banners). */
package com.dravetro.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.dravetro.backend.SchoolServer.Fail;

class MeApis {

	@SuppressWarnings("unchecked")
	static void register(final SchoolServer s) {
		s.apis.put("APP_GET_TEAINFOBYACCOUNT", p -> {
			Map<String, Object> a = s.accountById(SchoolServer.need(p, "accountId"));
			Object userId = a.get("userId");
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("orgName", a.get("orgName"));
			info.put("deptname", s.depts.stream().filter(d -> ("," + a.get("deptId") + ",").contains("," + SchoolServer.num(d.get("id")) + ","))
					.map(d -> String.valueOf(d.get("deptName"))).collect(Collectors.joining(",")));
			info.put("jobName", a.get("jobName"));
			info.put("className", s.classes.stream().filter(c -> SchoolServer.teaches(c, userId))
					.map(c -> MoralApis.className(s, c.get("id"))).collect(Collectors.joining(",")));
			info.put("subName", s.table("timetable").stream().filter(e -> ResourceApis.same(e, "teaId", userId)).map(e -> String.valueOf(e.get("subName")))
					.distinct().collect(Collectors.joining(",")));
			return info;
		});
		s.apis.put("APP_QUERY_MSG_ITEM_LIST", p -> s.table("msgItems"));
		s.apis.put("APP_INIT_INFO", p -> s.catalogue.get("initInfo"));
		s.apis.put("APP_UPDATE_PERINFO", p -> {
			String key = SchoolServer.need(p, "key"), value = SchoolServer.need(p, "value");
			Map<String, Object> a = null;
			for (Map<String, Object> x : s.accounts) if (ResourceApis.same(x, "userId", SchoolServer.need(p, "teaId"))) a = x;
			if (a == null) throw new Fail("1001", "教师不存在");
			if (key.equals("idCard") && !value.matches("\\d{17}[\\dXx]")) throw new Fail("1001", "身份证号码不正确");
			List<Map<String, Object>> names = (List<Map<String, Object>>) ((Map<String, Object>) s.catalogue.get("initInfo")).get(key + "List");
			if (names != null) value = names.stream().filter(n -> ResourceApis.same(n, "value", p.get("value"))).map(n -> String.valueOf(n.get("name")))
					.findFirst().orElseThrow(() -> new Fail("1001", "选项不存在"));
			a.put(key, value);
			return null;
		});
		s.apis.put("APP_UPDATE_EMAIL", p -> {
			String email = SchoolServer.need(p, "email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("1001", "邮箱格式不正确");
			s.accountById(SchoolServer.need(p, "accountId")).put("email", email);
			return null;
		});
		s.apis.put("APP_FEEDBACK", p -> {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("id", (double) s.nextId++);
			f.put("accountId", SchoolServer.num(s.accountById(SchoolServer.need(p, "accountId")).get("id")));
			f.put("content", SchoolServer.need(p, "content"));
			f.put("feedBackType", SchoolServer.need(p, "feedBackType"));
			f.put("createTime", p.getOrDefault("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			f.put("reply", "");
			s.table("feedbacks").add(f);
			return null;
		});
		s.apis.put("APP_QUERY_FEEDBACKREPLY", p -> {
			List<Object> mine = ResourceApis.where(s, "feedbacks", f -> ResourceApis.same(f, "accountId", p.get("accountId")));
			Collections.reverse(mine);
			Map<String, Object> page = MessageApis.page(mine, p);
			page.put("list", page.remove("pageData"));
			return page;
		});
		s.apis.put("APP_UPDATE_FEEKBACK", p -> {
			for (Map<String, Object> f : s.table("feedbacks")) if (ResourceApis.same(f, "accountId", p.get("accountId"))) f.put("isRead", 1);
			return null;
		});
		s.apis.put("APP_GET_GETCOMPANYINFO", p -> s.catalogue.get("company"));
		s.apis.put("APP_FAQLIST", p -> MessageApis.page(new ArrayList<Object>(s.table("faqs")), p).get("pageData"));
		s.apis.put("APP_CFGMODEL", p -> {
			s.accountById(SchoolServer.need(p, "accountId")).put("modelCodeList", SchoolServer.need(p, "modelCode"));
			return null;
		});
		s.apis.put("APP_FIND_APPMANAGEV3", p -> {
			List<?> hidden = (List<?>) s.accountById(SchoolServer.need(p, "accountId")).getOrDefault("hiddenApps", new ArrayList<Object>());
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> app : s.table("apps")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(app);
				row.put("isShow", hidden.stream().anyMatch(h -> SchoolServer.num(h) == SchoolServer.num(app.get("id"))) ? 0 : 1);
				list.add(row);
			}
			return list;
		});
		s.apis.put("APP_FIND_APPMANAGEV2", p -> {
			List<Object> shown = SchoolServer.list();
			for (Object app : (List<Object>) s.apis.get("APP_FIND_APPMANAGEV3").handle(p))
				if (SchoolServer.num(((Map<String, Object>) app).get("isShow")) == 1) shown.add(app);
			return shown;
		});
		s.apis.put("APP_FINDHOMEURL", p -> s.catalogue.get("homeUrl"));
		s.apis.put("APP_FIND_APPMANAGE", p -> s.catalogue.get("classroomApps"));
		s.apis.put("APP_FINDAPPBANNER", p -> s.table("banners"));
		s.apis.put("APP_SAVE_ACCOUNTADDAPP", p -> showApp(s, p, false));
		s.apis.put("APP_DEL_ACCOUNTDELAPP", p -> showApp(s, p, true));
		s.apis.put("APP_GET_APP_SHARE", p -> s.catalogue.get("share"));
	}

	/** Hides or shows an app for the account; default apps always show. */
	@SuppressWarnings("unchecked")
	private static Object showApp(SchoolServer s, Map<String, String> p, boolean hide) throws Fail {
		long appId = SchoolServer.num(SchoolServer.need(p, "appId"));
		Map<String, Object> app = MessageApis.find(s.table("apps"), appId);
		if (app == null) throw new Fail("1001", "应用不存在");
		if (SchoolServer.num(app.get("isDefault")) == 1) throw new Fail("1001", "默认应用不能移除");
		Map<String, Object> a = s.accountById(SchoolServer.need(p, "accountId"));
		List<Object> hidden = (List<Object>) a.computeIfAbsent("hiddenApps", k -> new ArrayList<Object>());
		hidden.removeIf(h -> SchoolServer.num(h) == appId);
		if (hide) hidden.add((double) appId);
		return null;
	}
}
