/*
 * Lets page JavaScript report analytics. logEvent turns the JSON parameter text into a Bundle
 * through bundleFromJson and passes it to FirebaseAnalytics with the event name. setUserProperty
 * hands its pair straight over. Both calls share the one FirebaseAnalytics reference fetched in
 * the constructor.
 */
package com.daldelia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page's JavaScript reaches this as window.AnalyticsWebInterface to log events and set user
 * properties through FirebaseAnalytics.
 */
public class AnalyticsWebInterface {
    private final FirebaseAnalytics mAnalytics;

    public AnalyticsWebInterface(Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The annotation is what exposes a method to page script once this object is added to a
     * WebView; a public method without it can't be called from the page.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        // A bad JSON string doesn't drop the event: bundleFromJson returns an empty Bundle, so
        // logEvent("broken", "{") is still logged.
        mAnalytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        mAnalytics.setUserProperty(name, value);
    }

    // Each entry of the JSON object becomes a String, int or double of the Bundle.
    private Bundle bundleFromJson(String json) {
        Bundle result = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Integer is tested before the wider Number, so {"count":2,"price":1.5} stores
                // count as int 2 and price as double 1.5; any other Number also becomes a double.
                if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    result.putDouble(key, ((Number) value).doubleValue());
                } else {
                    // Strings, booleans, nested objects and arrays all land here as their string
                    // form.
                    result.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            Log.w("AnalyticsWebInterface", "Bad event parameters: " + json, e);
        }
        return result;
    }
}
