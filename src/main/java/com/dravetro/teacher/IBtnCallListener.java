/*
 * Both callbacks share the name transfermsg, so the argument type picks the direction: a map
 * reports a choice, a string resets a filter.
 */
package com.dravetro.teacher;

import java.util.Map;

/**
 * 筛选回调: a filter fragment reports its chosen chip to the host ({type, smallData}); the host tells a filter to
 * start over by its type key.
 */
public interface IBtnCallListener {
	void transfermsg(Map<String, Object> map);

	void transfermsg(String typeKey);
}
