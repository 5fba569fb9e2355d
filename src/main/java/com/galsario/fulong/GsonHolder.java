/*
 * Builds one shared Gson instance at class load, with custom adapters for int, long, float and
 * double in both boxed and primitive form, so every number field goes through them. Reading
 * accepts a JSON number or a quoted numeric string. Null or unparseable input becomes null, and a
 * parse failure is logged instead of thrown. Writing emits JSON null or the plain number. getGson
 * returns the instance once the class has loaded.
 */
package com.galsario.fulong;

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
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");
    private static Gson gson;

    public static Gson getGson() {
        return gson;
    }

    static {
        GsonBuilder builder = new GsonBuilder();
        // Each type is registered twice because Gson looks up adapters for int and Integer
        // separately; without the primitive entry, int fields would use Gson's default parsing.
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

    private static class IntegerAdapter extends TypeAdapter<Integer>
    {


        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // A null boxed value is written as JSON null instead of being passed to out.value.
            if(value == null) {
                out.nullValue();
                return;
            }

            out.value(value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // nextString also returns a JSON number as text, so both 42 and "42" reach
            // Integer.valueOf and give 42.
            String type = in.nextString();
            try{
                return Integer.valueOf(type);
            } catch(NumberFormatException e) {
                logger.error("read value<{}> to int error\n", type, e);
                return null;
            }
        }
    }

    private static class LongAdapter extends TypeAdapter<Long> {
        @Override
        public void write(JsonWriter out, Long value) throws IOException {
            if(value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        @Override
        public Long read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String type = in.nextString();
            try {
                // Works the same way as the integer adapter; a fractional value such as "4.5" is
                // refused by Long.valueOf and read as null.
                return Long.valueOf(type);
            } catch(NumberFormatException e) {
                logger.error("read value<{}> to long error\n", type, e);
                return null;
            }
        }
    }

    private static class FloatAdapter extends TypeAdapter<Float>
    {
        @Override
        public void write(JsonWriter out, Float value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        @Override
        public Float read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String type = in.nextString();
            try {
                // Float.valueOf also accepts quoted text such as "1e3" and "NaN", which read as
                // 1000.0 and NaN.
                return Float.valueOf(type);
            } catch(NumberFormatException e) {
                logger.error("read value<{}> to float error\n", type, e);
                return null;
            }
        }
    }

    private static class DoubleAdapter extends TypeAdapter<Double>
    {
        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        @Override
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String type = in.nextString();
            try {
                // Double reading follows the float adapter, parsing with Double.valueOf.
                return Double.valueOf(type);
            } catch(NumberFormatException e) {
                logger.error("read value<{}> to double error\n", type, e);
                return null;
            }
        }
    }
}
