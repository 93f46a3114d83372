// Stand-in for Firebase Firestore: a read-only document store loaded from <show.server.data>/firestore.json ("collection/document" -> fields).
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Whole numbers come back as Long and others as Double, as Firestore gives them.
    final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The fields of the document at "collection/document", read afresh from the data file; null when it has none. */
    JsonObject read(String path) throws IOException {
        File file = new File(System.getProperty("show.server.data", "stubs/data"), "firestore.json");
        JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JsonElement doc = root.getAsJsonObject().get(path);
        return doc != null && doc.isJsonObject() ? doc.getAsJsonObject() : null;
    }
}
