// Stand-in for Firestore's DocumentReference: get() reads the document from the file-backed store as a gms Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Succeeds with a snapshot (whose getData() is null for a missing document); fails when the data file cannot be read. */
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        try {
            source.setResult(new DocumentSnapshot(firestore.gson, firestore.read(path)));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
