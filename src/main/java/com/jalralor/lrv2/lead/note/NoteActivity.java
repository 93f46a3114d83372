package com.jalralor.lrv2.lead.note;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;

/**
 * Edits the note of the lead given in LEAD_KEY_ID. Save stores the text and closes; leaving any
 * other way keeps the stored note.
 */
public class NoteActivity extends BaseActivity {

    public static final String LEAD_KEY_ID = "LEAD_KEY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Note");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Note note = new Note(getApplicationContext(), getAccessCode(), getIntent().getStringExtra(LEAD_KEY_ID));
        EditText noteEditText = findViewById(R.id.note_edit_text);
        Button saveButton = findViewById(R.id.note_save_button);
        noteEditText.setText(note.getNote());
        saveButton.setOnClickListener(v -> {
            note.setNote(noteEditText.getText().toString());
            note.saveNote();
            finish();
        });
    }
}
