/*
 * Stores values in one map keyed by DataKey name, with set, get and del each locking on that map.
 * Keys with the same name share one entry whatever their type parameter.
 */
package com.pelsavio.tmmssuite.core.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Values shared between components, stored under typed {@link DataKey}s in a backing map. */
public class DataMap implements Iterable<Map.Entry<String, Object>> {
	private final Map<String, Object> map;

	public DataMap() {
		this(new HashMap<String, Object>());
	}

	/**
	 * The given map is used as it is, not copied, so whoever holds it sees every change.
	 */
	public DataMap(Map<String, Object> map) {
		this.map = map;
	}

	public <T> void set(DataKey<T> key, T value) {
		synchronized (map) {
			map.put(key.getName(), value);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataKey<T> key) {
		synchronized (map) {
			// The cast is unchecked; a value stored under a key of another type only fails with
			// ClassCastException where the caller uses it.
			return (T) map.get(key.getName());
		}
	}

	public <T> void del(DataKey<T> key) {
		synchronized (map) {
			map.remove(key.getName());
		}
	}

	@Override
	public Iterator<Map.Entry<String, Object>> iterator() {
		return map.entrySet().iterator();
	}
}
