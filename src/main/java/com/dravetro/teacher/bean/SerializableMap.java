/*
 * Lets maps travel in a Bundle or Intent as one Serializable extra: a main map, a second map0 and
 * a list of maps, each stored and returned as is. Serializing succeeds only if every value inside
 * them is itself serializable.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Maps for a Bundle or Intent extra. */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;
	private Map<String, Object> map0;
	private List<Map<String, Object>> mapList;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public Map<String, Object> getMap0() {
		return map0;
	}

	public void setMap0(Map<String, Object> map0) {
		this.map0 = map0;
	}

	public List<Map<String, Object>> getMapList() {
		return mapList;
	}

	public void setMapList(List<Map<String, Object>> mapList) {
		this.mapList = mapList;
	}
}
