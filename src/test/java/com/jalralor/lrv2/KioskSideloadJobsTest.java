/*
 * Robolectric tests for screens the app's own navigation never opens: the lottery, and three
 * activities driven by intent extras that provision a code from files, copy a code's database out
 * and log the app out. Side-loading works through a configs folder in the app's data directory:
 * the test writes server responses there as numbered JSON files, lets the activity poll for them,
 * then reads the error or success file it leaves. Fields fix the data directory, the configs
 * folder and a random UUID per test instance, and an @After method deletes both folders so no test
 * sees files another left.
 */
package com.jalralor.lrv2;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.extra.lottery.Lottery2Activity;
import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sideloader.unload.UnloadActivity;
import com.jalralor.lrv2.sideloader.upload.SideLoadActivity;
import com.jalralor.lrv2.sideloader.wipe.LogoutActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What nothing in the app starts: the lottery, and an outside tool that provisions a code from files, copies a
 * show database out and logs the app out. */
public class KioskSideloadJobsTest extends JobTestBase {

    /**
     * Keys sent with each fake server call whose reply becomes a side-load file; they match the
     * show data the signed-in tests use.
     */
    private static final Map<String, String> KEYS = Map.of("CLIENT_KEY", "CL100", "SHOW_KEY", "SH2025",
            "EXHIBITOR_KEY", "EX412", "USER_KEY", "US412", "APPLICATION_KEY", "AP7");

    private final Application app = RuntimeEnvironment.getApplication();
    private final File packageDir = new File(app.getApplicationInfo().dataDir);
    private final File configs = new File(packageDir, "configs");
    /**
     * A fresh UUID per test instance gives unload a copy folder of its own.
     */
    private final String uuid = UUID.randomUUID().toString();

    /** Take away what the tests left in the app's data directory. */
    @After
    public void removeLeftFiles() throws IOException {
        for (File dir : new File[]{configs, new File(packageDir, uuid)}) {
            if (!dir.exists()) continue;
            // Paths are deleted in reverse sorted order so each file goes before the directory
            // that holds it.
            try (Stream<File> files = Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)) {
                files.forEach(File::delete);
            }
        }
        // File.delete removes a directory only when it is empty.
        packageDir.delete(); // only if nothing else is left there
    }

    @Test
    public void lotteryDrawsAnActiveLeadOrSaysThereIsNone() {
        MainActivity main = signIn("DEMO1");
        NavSupport.openLotteryActivity(main);
        Lottery2Activity empty = follow(main, Lottery2Activity.class);
        // With no leads, the lottery shows the no-leads dialog, and its neutral button closes the
        // screen.
        assertEquals(main.getString(R.string.no_leads_prompt), shadowOf(latestDialog()).getMessage());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(empty.isFinishing());

        // Scanning the badge record stores one lead, so the draw can only pick it.
        main.decodeBarcodeData(KioskJobsTest.ADA);
        NavSupport.openLotteryActivity(main);
        Lottery2Activity lottery = follow(main, Lottery2Activity.class);
        lottery.findViewById(R.id.buttonLottery).performClick();
        // Five seconds on the main looper let the draw's countdown finish and open the winner's
        // detail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent winner = shadowOf(lottery).getNextStartedActivity();
        assertEquals(LeadDetailActivity.class.getName(), winner.getComponent().getClassName());
        assertEquals(column("SELECT key_id FROM leads_master"), List.of(winner.getStringExtra("LEAD_KEY_ID")));

        // Left with back while the draw counts down, the screen opens no winner afterwards.
        ActivityController<Lottery2Activity> left = Robolectric.buildActivity(Lottery2Activity.class).setup();
        shadowOf(left.get()).clearNextStartedActivities();
        left.get().findViewById(R.id.buttonLottery).performClick();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void sideLoadProvisionsTheCodeFromFilesOrWritesTheError() throws IOException {
        // A first file holding only a success flag is not enough: side-load writes an error file
        // naming exhibitor_key and no code is set.
        sideLoad();
        write("first-file.json", "{\"success\":true}");
        pollUntil("error");
        assertTrue(read("error").contains("exhibitor_key"));
        assertNull(currentCode());

        // Starting side-load again leaves no error file from the first attempt.
        SideLoadActivity sideLoad = sideLoad();
        assertFalse(new File(configs, "error").exists());
        // The five replies are written as first- to fifth-file.json, so the activity can provision
        // DEMO1 from them.
        write("first-file.json", server.call("access_code", Map.of("ACCESS_CODE", "DEMO1")));
        write("second-file.json", server.call("get_exhibitor_info", KEYS));
        write("third-file.json", server.call("get_barcode_pattern", KEYS));
        write("fourth-file.json", server.call("get_lr_sync_data2", KEYS));
        write("fifth-file.json", server.call("get_attendee_list", KEYS));
        pollUntil("success");
        // Once done, configs holds only the success file, so the input files are gone.
        assertArrayEquals(new String[]{"success"}, configs.list());
        assertEquals("success", read("success"));

        assertEquals("DEMO1", currentCode().getCode());
        assertEquals("Harbor Tech Expo 2025", ExhibitorPref.getInstance(app, currentCode()).getShowName());
        assertEquals(";", ExhibitorPref.getInstance(app, currentCode()).getBarcodeDelimiter());
        assertEquals(List.of("Purchase timeframe"), column("SELECT title FROM inv_mast WHERE key_id = 'QN-1001'"));

        // The button relaunches the sign-in screen, which goes on to the main screen because a
        // code is now set.
        sideLoad.findViewById(R.id.btn).performClick();
        AuthenticationActivity relaunched = follow(sideLoad, AuthenticationActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unloadCopiesTheCodesDatabaseOut() throws IOException {
        signIn("DEMO1");
        UnloadActivity unload = unload(uuid);
        // The copy is written to <dataDir>/<uuid>/<uuid>.db, and the screen reports that path.
        File copy = new File(packageDir, uuid + "/" + uuid + ".db");
        assertEquals("Copy Done \n\n" + copy, ((TextView) unload.findViewById(R.id.unload_tv)).getText().toString());
        // The copy must match the code's database byte for byte.
        assertArrayEquals(Files.readAllBytes(currentCode().getDatabase(app).toPath()), Files.readAllBytes(copy.toPath()));

        // A UUID with a leading ../ is refused with Invalid UUID.
        assertEquals("Invalid UUID", ((TextView) unload("../" + uuid).findViewById(R.id.unload_tv)).getText().toString());
    }

    @Test
    public void remoteLogoutClearsTheCodeAndRelaunchesToTheSignInForm() {
        signIn("DEMO1");
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertNull(currentCode());
        assertTrue(logout.isFinishing());
        Intent relaunch = shadowOf(logout).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), relaunch.getComponent().getClassName());
        // Cleared so the peek on the relaunched screen sees only activities it starts itself.
        shadowOf(app).clearNextStartedActivities();
        AuthenticationActivity relaunched = Robolectric.buildActivity(AuthenticationActivity.class, relaunch).setup().get();
        // The access-code field is shown and nothing is started, so the relaunched screen stays on
        // the form.
        assertEquals(View.VISIBLE, relaunched.findViewById(R.id.editText_access_code).getVisibility());
        assertNull(shadowOf(relaunched).peekNextStartedActivity()); // it stays on the form
    }

    /**
     * Starts side-load with a device ID and the access code DEMO1 as extras.
     */
    private SideLoadActivity sideLoad() {
        Intent intent = new Intent(app, SideLoadActivity.class).putExtra("DEVICE_ID", "DEV-1").putExtra("ACCESS_CODE", "DEMO1");
        return Robolectric.buildActivity(SideLoadActivity.class, intent).setup().get();
    }

    private UnloadActivity unload(String id) {
        Intent intent = new Intent(app, UnloadActivity.class).putExtra("UUID", id).putExtra("ACCESS_CODE", "DEMO1");
        return Robolectric.buildActivity(UnloadActivity.class, intent).setup().get();
    }

    /** Lets the tasks poll the folder (every 3 s) until the file appears. */
    private void pollUntil(String name) {
        // At most ten rounds of three seconds, 30 seconds of looper time, before the assertion
        // fails with the file's name as its message.
        for (int i = 0; i < 10 && !new File(configs, name).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertTrue(name, new File(configs, name).exists());
    }

    private void write(String name, String text) throws IOException {
        // Files.writeString writes UTF-8 and replaces a file of the same name.
        Files.writeString(new File(configs, name).toPath(), text);
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(configs, name).toPath());
    }

    /** The first column of each row a query gives on the current code's lead.db. */
    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(app, currentCode()).getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }
}
