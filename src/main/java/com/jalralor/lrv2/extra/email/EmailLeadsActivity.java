/*
 * Screen where the user enters an email address to receive their leads as a password-protected
 * spreadsheet, whose password is the current access code. Edits to the email field and taps on it
 * hide the status message, and the send button is enabled only while the field is non-empty.
 * Pressing send validates the address, shows the result in the status line, hides the keyboard and
 * starts EmailLeadsAsync. That task finds the progress bar and send button by their ids and
 * reports the outcome in a dialog.
 */
package com.jalralor.lrv2.extra.email;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.utils.StringHelper;

import java.text.MessageFormat;

public class EmailLeadsActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener {

    TextView textViewInstruction;
    EditText editTextEmail;
    TextView textViewEmailDescription;
    Button buttonLeadSend;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_leads);

        initialViews();
    }

    private void initialViews() {
        textViewInstruction = findViewById(R.id.tv_instruction);

        // MessageFormat puts the access code into the HTML, so Html.fromHtml shows it in bold
        // after two line breaks.
        final String instructions = MessageFormat.format("Email your leads in a password protected Excel file. The password of the file will be the access code that you used for the app.<br><br>File password: <b>{0}</b>", getAccessCode().getCode());

        textViewInstruction.setText(
                Html.fromHtml(instructions)
        );

        editTextEmail = findViewById(R.id.editText_email);
        editTextEmail.addTextChangedListener(this);
        // The touch listener lets a tap on the field clear an old status message even when the
        // text does not change.
        editTextEmail.setOnTouchListener(this);

        textViewEmailDescription = findViewById(R.id.textView_email_description);
        // The status line starts hidden; it is reused for validation messages, and their colour is
        // set each time one is shown.
        textViewEmailDescription.setVisibility(View.GONE);
        textViewEmailDescription.setTextColor(Color.RED);

        buttonLeadSend = findViewById(R.id.button_send);
        buttonLeadSend.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar_email_leads);
        progressBar.setVisibility(View.GONE);

        // This call must come after setOnClickListener, which marks the view clickable again. The
        // button starts disabled because the field starts empty.
        buttonSendSetEnable(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Email Leads");
        }

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow, enabled in initialViews, just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkEditTextBox();
    }

    /**
     * Disables the button by making it unclickable rather than calling setEnabled, and shows the
     * state by fading it to 20% opacity.
     */
    private void buttonSendSetEnable(boolean b) {
        buttonLeadSend.setClickable(b);
        if (b){
            buttonLeadSend.setAlpha(1f);
        } else {
            buttonLeadSend.setAlpha(0.2f);
        }
    }

    /**
     * Only the send button is handled. The address is checked here, and the task checks it again
     * in the background. For a valid address the task runs on the shared thread-pool executor
     * rather than the serial default, and the access code is passed as both the lead scope and the
     * file password.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(buttonLeadSend)){
            //send lead
            if(StringHelper.isValidEmail(editTextEmail.getText().toString())) {
                textViewEmailDescription.setText("Valid Email Address");
                textViewEmailDescription.setTextColor(Color.GREEN);
                textViewEmailDescription.setVisibility(View.VISIBLE);
                // hide keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                //execute the async task to send the lead
                new EmailLeadsAsync(this, getAccessCode(), editTextEmail.getText().toString(), getAccessCode().getCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{

                // The message stays visible until the next edit or tap on the field hides it
                // through checkEditTextBox.
                textViewEmailDescription.setText("Invalided Email Address");
                textViewEmailDescription.setTextColor(Color.RED);
                textViewEmailDescription.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs on every edit and every touch of the field. It hides any status message and enables
     * sending only when the text has at least one character: a single space enables the button,
     * and clearing the field disables it.
     */
    private void checkEditTextBox() {
        //check to see if EditText requirements have been met
        if(textViewEmailDescription.getVisibility() == View.VISIBLE){
            textViewEmailDescription.setVisibility(View.GONE);
        }

        buttonSendSetEnable(editTextEmail.getText().toString().length() > 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(editTextEmail)){
            checkEditTextBox();
        }
        // Returning false leaves the touch unconsumed, so the field still takes focus and places
        // the cursor.
        return false;
    }
}
