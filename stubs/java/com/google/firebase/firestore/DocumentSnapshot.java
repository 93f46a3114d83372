// Stand-in for Firestore's DocumentSnapshot: a document's fields as a Map, or mapped onto a class with Gson.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class DocumentSnapshot {

    private final Gson gson;
    private final JsonObject fields;

    DocumentSnapshot(Gson gson, JsonObject fields) {
        this.gson = gson;
        this.fields = fields;
    }

    public Map<String, Object> getData() {
        return fields == null ? null : gson.fromJson(fields, new TypeToken<Map<String, Object>>() { }.getType());
    }

    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : gson.fromJson(fields, valueType);
    }
}
