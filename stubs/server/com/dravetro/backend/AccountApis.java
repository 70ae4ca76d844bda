/* Replacement school backend: login, class list, SMS codes, phone and password changes. */
package com.dravetro.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dravetro.backend.SchoolServer.Fail;

class AccountApis {

	static void register(final SchoolServer s) {
		s.apis.put("APP_LOGIN", p -> {
			Map<String, Object> a = s.account(SchoolServer.need(p, "account"));
			if (a == null) throw new Fail("1001", "账号不存在");
			if (!a.get("password").equals(SchoolServer.need(p, "password"))) throw new Fail("1002", "密码错误");
			Map<String, Object> user = new LinkedHashMap<String, Object>(a);
			user.remove("password");
			return user;
		});
		s.apis.put("APP_GET_CLASSINFO", p -> {
			long userId = SchoolServer.num(s.accountById(SchoolServer.need(p, "accountId")).get("userId"));
			List<Object> list = SchoolServer.list();
			for (Map<String, Object> c : s.classes) {
				if (SchoolServer.teaches(c, userId)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(c);
					row.remove("teachers");
					list.add(row);
				}
			}
			return list;
		});
		s.apis.put("APP_GET_TEL", p -> {
			Map<String, Object> a = s.account(SchoolServer.need(p, "account"));
			if (a == null) throw new Fail("1001", "账号不存在");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("telephone", a.get("telephone"));
			return data;
		});
		s.apis.put("APP_SENDSMSCODE", p -> {
			String phone = SchoolServer.need(p, "telPhone");
			if (!phone.matches("1[3-9]\\d{9}")) throw new Fail("1001", "手机号码不正确");
			s.smsCodes.put(phone, String.format("%06d", s.random.nextInt(1000000)));
			return null;
		});
		s.apis.put("APP_VALIDATESMSCODE", p -> {
			String code = s.smsCodes.get(SchoolServer.need(p, "telPhone"));
			if (code == null || !code.equals(SchoolServer.need(p, "smsCode"))) throw new Fail("1001", "验证码错误");
			return null;
		});
		s.apis.put("APP_UPDATE_PHONE", p -> {
			String phone = SchoolServer.need(p, "telephone");
			if (!s.smsCodes.containsKey(phone)) throw new Fail("1001", "请先验证手机号码");
			s.accountById(SchoolServer.need(p, "accountId")).put("telephone", phone);
			return null;
		});
		s.apis.put("APP_UPDATEPASSWORD", p -> {
			Map<String, Object> a = s.account(SchoolServer.need(p, "account"));
			if (a == null) throw new Fail("1001", "账号不存在");
			a.put("password", SchoolServer.need(p, "password"));
			return null;
		});
		s.apis.put("APP_GET_CLASSADDRESS", p -> {
			List<Object> groups = SchoolServer.list();
			for (String classId : p.getOrDefault("classIds", "").split(",")) {
				for (Map<String, Object> c : s.classes) {
					if (!ResourceApis.same(c, "id", classId)) continue;
					List<Object> members = SchoolServer.list();
					for (Map<String, Object> a : s.accounts) {
						Object userId = a.get("userId");
						if (!"4".equals(a.get("accountType")) || !SchoolServer.teaches(c, userId)) continue;
						Map<String, Object> m = member(a, 0);
						m.put("headteacher", ResourceApis.same(c, "classHeadId", userId) ? "班主任" : "");
						m.put("teachSubject", s.table("timetable").stream().filter(e -> ResourceApis.same(e, "classId", classId)
								&& ResourceApis.same(e, "teaId", userId)).map(e -> e.get("subName")).findFirst().orElse(""));
						members.add(m);
					}
					for (Map<String, Object> st : s.students) {
						if (!ResourceApis.same(st, "classId", classId) || st.get("parentId") == null) continue;
						Map<String, Object> m = member(s.accountById(String.valueOf(st.get("parentId"))), 1);
						m.put("stuName", st.get("name"));
						m.put("relationship", st.get("relationship"));
						members.add(m);
					}
					Map<String, Object> group = new LinkedHashMap<String, Object>();
					group.put("groupName", c.get("gradeName") + "" + c.get("name"));
					group.put("member", members);
					groups.add(group);
				}
			}
			return groups;
		});
	}

	/** A person of an address book: type 0 a teacher, 1 a parent. */
	static Map<String, Object> member(Map<String, Object> a, int type) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", a.get("name"));
		m.put("image", a.get("resCenterImage"));
		m.put("accountId", a.get("id"));
		m.put("telephone", a.get("telephone"));
		m.put("account", a.get("account"));
		m.put("type", type);
		return m;
	}
}
