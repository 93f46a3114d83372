/*
 * Copies the database that belongs to an access code, both passed in the launch intent along with
 * a UUID, into a folder named after that UUID under the app's data directory. A single text view
 * shows each outcome: lookup failure, rejected UUID, copy progress or the exception text. The
 * target path is built from the UUID, so canonical-path checks run before any folder is created or
 * any byte is written.
 */
package com.jalralor.lrv2.sideloader.unload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.jalralor.lrv2.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnloadActivity extends AppCompatActivity {

    private static final String EXTRA_UUID = "UUID";
    private static final String EXTRA_ACCESS_CODE = "ACCESS_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unload);

        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);
        final TextView textView = findViewById(R.id.unload_tv);



        Intent intent = getIntent();
        // Both extras must be present; if either is absent the activity finishes without showing
        // anything.
        if(intent.hasExtra(EXTRA_UUID) && intent.hasExtra(EXTRA_ACCESS_CODE)) {
            String uuid = intent.getStringExtra(EXTRA_UUID);
            String accessCode = intent.getStringExtra(EXTRA_ACCESS_CODE);

            // A null result means no stored access code matches, and the activity stays open
            // showing that message.
            AccessCode ac = Configurator.getInstance(this).findAccessCodeByCode(accessCode);
            if (ac == null) {
                textView.setText("Access Code Not Found");
                return;
            }

            File database = ac.getDatabase(this);
            textView.setText(database.toString());

            SideLoadConfigFolderObject folder = new SideLoadConfigFolderObject(this);
            File packagePath = folder.getPackageFile();
            // The UUID names both the folder and the file, so "abc" gives <dataDir>/abc/abc.db.
            File targetDir = new File(packagePath, uuid);
            File targetFile = new File(targetDir, uuid + ".db");

            try {
                // A UUID such as "../x" resolves to a sibling of the data directory and fails the
                // first test. A UUID holding separators can place the file outside its folder and
                // fail the second. Either way nothing is created.
                if (!isInside(packagePath, targetDir) || !isInside(targetDir, targetFile)) {
                    textView.setText("Invalid UUID");
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                textView.setText("Error" + " \n Try Again \n\n " + e.toString() );
                return;
            }

            // The folder must exist before FileOutputStream opens the target file, or the copy
            // would fail with FileNotFoundException.
            createUUIDFilePath(targetDir);

            try {
                textView.setText("Copy");
                copy(database, targetFile);
                textView.setText("Copy Done" + " \n\n" + targetFile );
            } catch (IOException e) {
                e.printStackTrace();
                textView.setText("Error" + " \n Try Again \n\n " + e.toString() );
            }
        } else {
            finish();
        }


    }

    /**
     * The trailing separator keeps "/a/b" from matching "/a/bc/...", and it means base itself does
     * not count as inside. Canonical paths resolve ".." and symbolic links before the prefix test.
     */
    private static boolean isInside(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return child.getCanonicalPath().startsWith(basePath);
    }

    private void createUUIDFilePath(File uuidFile) {
        if(!uuidFile.exists()) {
            Log.d("create file dirs", uuidFile.mkdirs() + "<" );
        }
    }

    // It will overwrite!
    public static void copy(File src, File dst) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream. try-with-resources
        // closes both streams even when a read or write throws.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
