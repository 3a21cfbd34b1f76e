package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This a builder class, used  to generate the JSON string wherever requires in
 * library.
 *
 */

public class JsonBuilder {

	/**
	 * This initial object is replaced in the constructor by the Builder itself.
	 */
	public JSONObject jsonObject = new JSONObject();

	private JsonBuilder(Builder builder) {
		// The Builder is stored without copying, so later addOject calls on the same Builder also
		// appear in the built JsonBuilder.
		this.jsonObject = builder;
	}

	@Override
	public String toString() {
		return this.jsonObject.toString();
	}

	public static class Builder extends JSONObject {
		private static final String TAG = "Builder";
		Context context;

		/**
		 * The context is used to log errors that occur while adding values.
		 * 
		 * @param context
		 */

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * A failing put, such as a non-finite number, is logged and the key is skipped. The chain
		 * still continues.
		 */
		public Builder addOject(String tag, Object obj) {
			try {
				this.put(tag, obj);
			} catch (JSONException e) {
				Logger.ed(context, e);
			}
			return this;
		}

		public JsonBuilder build() {
			return new JsonBuilder(this);
		}
	}
}
