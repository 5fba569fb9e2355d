/*
 * Builds one shared Gson at class load with its own adapters for Integer, Long, Float and Double
 * and their primitive forms, and hands it out through getGson. The four adapters follow one
 * pattern: writing emits a JSON number or null, while reading takes the token as a string and
 * parses it, so both 5 and "5" are accepted. A value that does not parse is logged and read as
 * null instead of failing the whole document.
 */
package com.galsario.lookup.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonHolder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Lookup");

    private static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Boxed and primitive types are registered separately because Gson looks adapters up by
        // exact type; without the primitive entries, int fields would bypass this lenient parsing.
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(int.class, new IntegerAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(long.class, new LongAdapter());
        builder.registerTypeAdapter(Float.class, new FloatAdapter());
        builder.registerTypeAdapter(float.class, new FloatAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        gson = builder.create();
    }

    public static Gson getGson(){
        return gson;
    }

    /**
     * Typed as TypeAdapter<Object> so that one class can be registered for both Integer and int.
     */
    private static class IntegerAdapter extends TypeAdapter<Object>{

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            // The cast selects the Integer overload below; a null value casts without error and is
            // written as JSON null.
            write(out, (Integer)value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readValue(in);
        }

        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        /**
         * JsonReader.nextString also accepts unquoted number tokens and returns their text, so 42
         * and "42" both yield 42, while 42.0 fails in Integer.valueOf and becomes null. A boolean,
         * object or array token makes nextString throw instead.
         */
        public Integer readValue(JsonReader in) throws IOException {
            // A JSON null has to be consumed with nextNull, or the reader would stay on that
            // token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String value = in.nextString();
            try {
                return Integer.valueOf(value);
            }catch (NumberFormatException e){
                // The parse error is logged with the offending text and swallowed, so one bad
                // field does not abort the rest of the parse.
                logger.error("read value<{}> to int error\n", value, e);
            }
            return null;
        }
    }

    private static class LongAdapter extends TypeAdapter<Object>{

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            write(out, (Long)value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readValue(in);
        }

        public void write(JsonWriter out, Long value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        /**
         * Same flow as the Integer adapter; a value beyond the long range, such as
         * 9223372036854775808, fails to parse and reads as null.
         */
        public Long readValue(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String value = in.nextString();
            try {
                return Long.valueOf(value);
            }catch (NumberFormatException e){
                logger.error("read value<{}> to long error\n", value, e);
            }
            return null;
        }
    }

    private static class FloatAdapter extends TypeAdapter<Object>{

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            write(out, (Float) value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readValue(in);
        }

        public void write(JsonWriter out, Float value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        /**
         * Float.valueOf also accepts forms such as 1e3, NaN or Infinity, so these parse rather
         * than turning into null.
         */
        public Float readValue(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String value = in.nextString();
            try {
                return Float.valueOf(value);
            }catch (NumberFormatException e){
                logger.error("read value<{}> to float error\n", value, e);
            }
            return null;
        }
    }

    private static class DoubleAdapter extends TypeAdapter<Object>{
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            write(out, (Double) value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readValue(in);
        }

        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        /**
         * Same string-then-parse flow; an empty string token fails Double.valueOf and reads as
         * null.
         */
        public Double readValue(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String value = in.nextString();
            try {
                return Double.valueOf(value);
            }catch (NumberFormatException e){
                logger.error("read value<{}> to double error\n", value, e);
            }
            return null;
        }
    }
}
