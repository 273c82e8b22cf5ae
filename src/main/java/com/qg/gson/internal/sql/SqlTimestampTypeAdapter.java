/*
 * Serializes java.sql.Timestamp by handing it to whatever adapter Gson already has for
 * java.util.Date. This makes its JSON form follow the Date configuration of that Gson instance. On
 * read, the Date result is converted back into a Timestamp.
 */
package com.qg.gson.internal.sql;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      if (typeToken.getRawType() != Timestamp.class) {
        return null;
      }

      // The delegate is fetched once, when the factory runs, and then kept for the life of this
      // adapter.
      final TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
      return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
    }
  };

  private final TypeAdapter<Date> dateTypeAdapter;

  private SqlTimestampTypeAdapter(TypeAdapter<Date> dateTypeAdapter) {
    this.dateTypeAdapter = dateTypeAdapter;
  }

  @Override public Timestamp read(JsonReader in) throws IOException {
    Date date = dateTypeAdapter.read(in);
    // Rebuilding from getTime() keeps millisecond precision. A null from the delegate stays null.
    return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override public void write(JsonWriter out, Timestamp value) throws IOException {
    // Timestamp extends java.util.Date, so it is passed straight to the delegate with no
    // conversion.
    dateTypeAdapter.write(out, value);
  }
}
