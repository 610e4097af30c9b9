package com.pelsavio.tmmssuite.core.base;

/** A typed key of a {@link DataMap}; keys with the same name address the same entry. */
public class DataKey<T> {
	private final String name;

	public DataKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
