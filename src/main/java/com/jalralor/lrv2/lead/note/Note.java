/*
 * Note wraps one lead's note, kept as a leads_detail record that is reached through NoteSupport.
 * getNote reads the text from the database on every call and ignores the in-memory note field.
 * saveNote instead writes whatever setNote last stored, null if setNote was never called. It first
 * creates the record if the lead has none yet, so the update that follows always has a key to
 * target.
 */
package com.jalralor.lrv2.lead.note;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.persistent.AccessCode;

public class Note {
    private static String TAG = "Note";
    private String leadKeyId;
    private boolean isModified;
    private String note;
    private Context context;
    private AccessCode accessCode;

    public Note(Context context, AccessCode accessCode, String leadKeyId) {
        this.context = context;
        this.leadKeyId = leadKeyId;
        this.accessCode = accessCode;
    }

    public String getNote() {

        String noteKeyId = NoteSupport.getNoteRecordKeyIdByLeadKeyId(context, accessCode, leadKeyId);
        if (TextUtils.isEmpty(noteKeyId)) {
            Log.i(TAG, "No Note");
            return "";
        }
        return NoteSupport.getNoteByKeyId(context, accessCode, noteKeyId);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    /**
     * The lookup runs again on each save, so a record inserted by an earlier save is found and
     * reused rather than duplicated.
     */
    public void saveNote() {
        String noteRecordKeyId;
        noteRecordKeyId = NoteSupport.getNoteRecordKeyIdByLeadKeyId(context, accessCode, leadKeyId);

        if (TextUtils.isEmpty(noteRecordKeyId)) {
            noteRecordKeyId = NoteSupport.insertNewNoteRecord(context, accessCode, leadKeyId);
        }

        NoteSupport.updateNote(context, accessCode, noteRecordKeyId, note);

    }
}
