/*
 * Holds the server's reply envelope as filled by Gson, and hands items back as raw JSON text for
 * callers to parse further.
 */
package com.welneza.EnvironmentCorp.enviroment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The REST server's reply envelope: result ("SUC" on success), status, message and items.
 */
public class ApiResult {
    /**
     * Gson fills these private fields by name, and a key missing from the reply leaves its field
     * null.
     */
    private String result;
    private String status;
    private String message;
    private JsonElement items;

    /**
     * Parses a reply body. A body that is not a JSON object throws; an empty body gives null.
     */
    public static ApiResult fromJson(String body) {
        // A fresh Gson is made on every call, so no state is kept between parses.
        return new Gson().fromJson(body, ApiResult.class);
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The items value as JSON text, keys in the server's order, or null when items is absent or null.
     */
    public String getItems() {
        if (items == null || items.isJsonNull()) {
            return null;
        }
        // Returns compact JSON: an items value of [1, 2] comes back as "[1,2]".
        return items.toString();
    }
}
