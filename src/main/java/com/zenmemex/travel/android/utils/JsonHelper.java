/*
 * Wraps Gson with a shared builder that converts java.util.Date through a custom adapter, and
 * turns JSON into objects or objects into JSON. Parse errors are logged and come back as null
 * instead of being thrown. Dates are written as epoch milliseconds and read from either a plain
 * millisecond number or the "/Date(millis+zone)/" form.
 */
package com.zenmemex.travel.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * @ClassName: JsonHelper 
 * @Description: JsonHelper帮助类
 */
public class JsonHelper {
	
	/**
	 * The builder is configured once in the static block. Each call builds a fresh Gson from it.
	 */
	private static final GsonBuilder gsonBuilder = new GsonBuilder();

	 static {
		 gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
	 }
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		T object = null;
		Gson gson = gsonBuilder.create();
		try {
			object = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			Logger.logInfo("JsonHelper :JsonPraseError!");
		}
		// Null either for JSON null or for any parse failure, including a date the adapter can't
		// read.
		return object;
	}

	public static <T> T fromJson(String data, Type type) {
		Gson gson = gsonBuilder.create();
		T result = null;
		try {
			result = gson.fromJson(data, type);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logInfo("JsonHelper :JsonPraseError!");
		}
		return result;
	}
	
	public static String toJson2(Object object) {
        Gson gson = gsonBuilder.create();
        return gson.toJson(object);
    }
	
	static class DateTypeAdapter implements JsonDeserializer, JsonSerializer {

		/**
		 * Parses a date from either accepted form. For example, "/Date(1500000000000+0800)/"
		 * matches, and replaceAll("$2") leaves "1500000000000". A plain "1500000000000" doesn't
		 * match and is left unchanged, so both parse to the same Date. The zone part is dropped.
		 */
		public Date parseDate(JsonElement json, Type typeOfT,
				JsonDeserializationContext context){
			String jsonstr = json.getAsJsonPrimitive().getAsString();
			// "/Date(millis+zone)/" -> millis
			Pattern pattern = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");
			Matcher matcher = pattern.matcher(jsonstr);
			String text = matcher.replaceAll("$2");
			try {
				return new Date(new Long(text));
			} catch (Exception e) {
				// Gson reports this wrapped failure to fromJson, which catches it and returns
				// null.
				throw new RuntimeException(e);
			}
		}

		public JsonElement serializeDate(Date date, Type typeOfT, JsonSerializationContext context) {
			if (date != null) {
				// A number, not a string, so toJson2 output parses back through the no-match path
				// above.
				return new JsonPrimitive(date.getTime());
			} else {
				return null;
			}
		}

		@Override
		public Object deserialize(JsonElement json, Type typeOfT,
								  JsonDeserializationContext context) {
			return parseDate(json, typeOfT, context);
		}

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc,
									 JsonSerializationContext context) {
			return serializeDate((Date)src, typeOfSrc, context);
		}

	}
}
