/*
 * A Gson factory that handles only String: for any other type it returns null, so Gson uses its
 * usual adapters. For String, its adapter reads a JSON null as "" and writes a null value as "".
 * The class parameter T plays no part, because create declares its own.
 */
package com.dravetro.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson: a JSON null read into a String becomes "", and a null String is written as "".
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

	@SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		if (type.getRawType() != String.class) {
			return null;
		}
		return (TypeAdapter<T>) new TypeAdapter<String>() {
			@Override
			public String read(JsonReader reader) throws IOException {
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					return "";
				}
				// nextString also accepts a number token and returns its text, so 12 reads as
				// "12".
				return reader.nextString();
			}

			@Override
			public void write(JsonWriter writer, String value) throws IOException {
				writer.value(value == null ? "" : value);
			}
		};
	}
}
