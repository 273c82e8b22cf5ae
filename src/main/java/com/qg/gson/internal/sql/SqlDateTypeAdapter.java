/*
 * Converts java.sql.Date values to and from JSON strings in the "MMM d, yyyy" pattern, and maps
 * JSON null to null in both directions. The static factory builds a new adapter only when the
 * requested raw type is exactly java.sql.Date. For any other type it returns null, so Gson goes on
 * to ask other factories.
 */
package com.qg.gson.internal.sql;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapt a SQL date to its textual representation. This adapter preserves the
 * date's textual representation, but drops its time component.
 */
final class SqlDateTypeAdapter extends TypeAdapter<Date> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // The identity check on the raw class means a subclass of java.sql.Date does not match and
      // gets no adapter from this factory.
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * SimpleDateFormat keeps mutable parse state, so read and write are both synchronized on the
   * adapter so that threads sharing it never use the formatter at once.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateTypeAdapter() {
  }

  @Override
  public synchronized Date read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    try {
      java.util.Date date = format.parse(in.nextString());
      // The pattern has no time fields, so the parsed millis fall at midnight of that day in the
      // default time zone.
      return new Date(date.getTime());
    } catch (ParseException e) {
      // Wrapping ParseException lets callers handle bad input as a Gson syntax error.
      throw new JsonSyntaxException(e);
    }
  }

  @Override
  public synchronized void write(JsonWriter out, Date value) throws IOException {
    out.value(value == null ? null : format.format(value));
  }
}
