/*
 * Shows the help-desk contact details fetched in the background and offers two actions: dialing
 * the shown phone number and, on devices where export is allowed, sending a password-protected zip
 * of the local database by e-mail. onCreate calls initialViews, which binds the views, wires both
 * actions and starts TechSupportAsyncTask. The task's callback fills the views through
 * updateViewWith once the result arrives on the main thread. The account keys and the e-mail body
 * come from ExhibitorPref for the current access code, plus the device id from Configurator.
 */
package com.jalralor.lrv2.extra.techsupport;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.ScannerUtils;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class TechSupport2Activity extends BaseActivity {

    TextView textViewHeader;

    TextView textViewContact;

    TextView textViewPhone;

    TextView textViewEmail;

    TextView textViewFooter;

    TextView textViewKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_support2);
        initialViews();
    }

    private void initialViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Tech Support");
        }
        textViewHeader = findViewById(R.id.textView_tech_support_header);
        textViewContact = findViewById(R.id.textView_tech_support_contact);
        textViewPhone = findViewById(R.id.textView_tech_support_cell_phone);
        // Reads the number at click time, so before the help-desk reply arrives it dials whatever
        // text the layout holds. ACTION_DIAL only opens the dialer with the number filled in and
        // does not place the call.
        textViewPhone.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + textViewPhone.getText().toString()));
            startActivity(intent);
        });
        textViewEmail = findViewById(R.id.textView_tech_support_email);
        textViewFooter = findViewById(R.id.textView_tech_support_footer);
        textViewKey = findViewById(R.id.textView_key);

        Button email_db_button = findViewById(R.id.email_db_button);

        // On devices where ScannerUtils.iseShowDevice() is true, the database cannot be exported
        // from this screen.
        if (ScannerUtils.iseShowDevice()) {
            email_db_button.setVisibility(View.GONE);
        } else {
            email_db_button.setVisibility(View.VISIBLE);
            // Zips the local database with a password and shares it by e-mail together with the user keys
            email_db_button.setOnClickListener(view -> {
                ZipParameters zipParameters = new ZipParameters();
                zipParameters.setEncryptFiles(true);
                // ZIP_STANDARD is the classic zip encryption; the password it uses is the one
                // passed to the ZipFile constructor below.
                zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                File db = getAccessCode().getDatabase(getApplicationContext());

                // The archive lives in the app's own external documents folder, which the
                // FileProvider must expose for the share to work.
                ZipFile zipFile = new ZipFile(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/database.zip", "ZIP_PASSWORD_PLACEHOLDER".toCharArray());
                try {
                    zipFile.addFile(db, zipParameters);
                } catch (ZipException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unable to attach the database", Toast.LENGTH_LONG).show();
                    // On failure the user is told, and nothing is shared.
                    return;
                }

                // The authority has to match the provider declared for this package; getUriForFile
                // throws IllegalArgumentException if the file is outside the provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", zipFile.getFile());
                ExhibitorPref pref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
                String show_id = pref.getShowId();
                String exhibitor_id = pref.getExhibitorId();
                String device_id = Configurator.getInstance(getApplicationContext()).getDeviceId();
                String application_id = pref.getApplicationKey();
                String exhibitor_username = pref.getExhibitorParentKey();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("vnd.android.cursor.dir/email");
                // Puts one key per line; a key that is null prints as the text null. The User Key
                // line takes the exhibitor parent key.
                intent.putExtra(Intent.EXTRA_TEXT, "Show ID: " + show_id + "\n"
                        + "Exhibitor Key: " + exhibitor_id + "\n"
                        + "Device Key: " + device_id + "\n"
                        + "Application Key: " + application_id + "\n"
                        + "User Key: " + exhibitor_username + "\n");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Send email..."));
            });
        }

        TechSupportAsyncTask asyncTask = new TechSupportAsyncTask(this, getAccessCode(), techSupport -> {
            // A null result means the request or parsing failed, and the views keep their layout
            // text.
            if (techSupport != null) {
                updateViewWith(techSupport);
            }
        });
        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateViewWith(TechSupport techSupport) {
        textViewHeader.setText(techSupport.getHeader_text());
        textViewContact.setText(techSupport.getContact());
        textViewPhone.setText(techSupport.getCell_phone());
        textViewEmail.setText(techSupport.getEmail());
        textViewFooter.setText(techSupport.getFooter_text());
        // The key text is set but the view is hidden, so the keys only appear if its visibility is
        // changed.
        textViewKey.setText(userKeys());
        textViewKey.setVisibility(View.GONE);
    }

    private String userKeys() {
        ExhibitorPref pref = ExhibitorPref.getInstance(getApplicationContext(), getAccessCode());
        // Device Key comes from Configurator rather than the per-access-code preferences.
        return "Client Key: " + pref.getClientId() + "\n" +
                "Show Key: " + pref.getShowId() + "\n" +
                "Exhibitor Key: " + pref.getExhibitorId() + "\n" +
                "Device Key: " + Configurator.getInstance(getApplicationContext()).getDeviceId();
    }
}
