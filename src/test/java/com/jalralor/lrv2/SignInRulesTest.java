/*
 * Tests the rules behind sign-in on their own. These cover how DownloadActivity turns each bad
 * access_code answer into an error message, how ExhibitorKeys validates an answer and derives the
 * pref name and show folder from it, how WebServiceURL picks a domain for each method, and how
 * SyncDateCompare orders leads. For the refusal cases, a second local HTTPS server answers every
 * request with whatever body the test puts in a one-element array. DownloadActivity is run once
 * for each body, and its returned error is compared with the expected text.
 */
package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalralor.lrv2.downloading.DownloadActivity;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorKeys;
import com.jalralor.lrv2.utils.SyncDateCompare;
import com.jalralor.lrv2.webservices.WebServiceURL;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules sign-in rests on: access_code answers, ExhibitorKeys, the web service URLs, and the order of the lead list it opens. */
public class SignInRulesTest extends JobTestBase {

    /**
     * The application context supplies string resources, SharedPreferences and the files directory
     * for every test here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accessCodeAnswersTheDownloadRefuses() throws Exception {
        // A real answer from the main server serves as the template, and each bad variant is made
        // from a copy of it.
        JSONObject good = new JSONObject(server.call("access_code", Map.of("ACCESS_CODE", "DEMO1")));
        // The one-element array lets the server's handler read the body that the loop sets before
        // each run.
        String[] answer = new String[1];
        HttpsServer other = startServer(answer);
        try {
            // Access-code calls are sent to the second server, using the free port it was given.
            WebServiceURL.setAccessCodeDomain("https://localhost:" + other.getAddress().getPort());
            // Each row holds the body, the FIRST_TIME_ACCESS_CODE_SCAN flag and the expected
            // error. A null rental_key gives the same text whether or not it is the first time,
            // while success false passes the server's message through when one is present.
            Object[][] cases = {
                    {"{\"success\":false}", true, "Success = false. Unable to retrieve the 'message' variable"},
                    {"<html>Bad Gateway</html>", true, "Unable to parse JSON"},
                    {copy(good).put("url", "").toString(), true, context.getString(R.string.invalid_exhibitor_setup_prompt)},
                    {copy(good).put("device_name", null).toString(), true, "Internal Error"},
                    {copy(good).put("rental_key", null).toString(), true, "Not valid response"},
                    {copy(good).put("rental_key", null).toString(), false, "Not valid response"},
                    {"{\"success\":false,\"message\":\"Rental returned\"}", false, "Rental returned"}};
            for (Object[] c : cases) {
                answer[0] = (String) c[0];
                // The response body doubles as the assertion message, so a failure names the case
                // that broke.
                assertEquals(c[0].toString(), c[2], refusal((Boolean) c[1]));
            }
        } finally {
            other.stop(0);
        }
        // None of the refused answers left a code stored.
        assertTrue(Configurator.getInstance(context).getAccessCodes().isEmpty());
    }

    @Test
    public void exhibitorKeysNameTheCodesPreferencesAndShowFolder() throws Exception {
        JSONObject answer = new JSONObject(server.call("access_code", Map.of("ACCESS_CODE", "DEMO2")));
        ExhibitorKeys keys = new ExhibitorKeys(context, answer);
        assertTrue(keys.isValidateCredentials());
        // The code is trimmed before it is joined: " DEMO2 " becomes "DEMO2_EX412_CL100_SH2025".
        assertEquals("DEMO2_EX412_CL100_SH2025", keys.createSharedPreferences(" DEMO2 "));
        // The show folder is DATABASES/exhibitor/client/show under the files directory, and the
        // database path is that same folder with a trailing slash.
        String folder = new File(context.getFilesDir(), "DATABASES/EX412/CL100/SH2025").getPath();
        assertEquals(folder, keys.createFilePath());
        assertEquals(folder + "/", keys.createCurrentShowDatabase());
        // Deriving these paths also created the folder on disk.
        assertTrue(new File(folder).isDirectory());

        // An empty device_name still passes validation.
        assertTrue(new ExhibitorKeys(context, copy(answer).put("device_name", "")).isValidateCredentials());
        // Each of these six keys is required: an empty value fails validation. org.json's put with
        // null removes the key, and the constructor then throws JSONException.
        for (String key : new String[]{"exhibitor_key", "show_key", "client_key", "user_key", "application_key", "url"}) {
            assertFalse(key, new ExhibitorKeys(context, copy(answer).put(key, "")).isValidateCredentials());
            assertThrows(key, JSONException.class, () -> new ExhibitorKeys(context, copy(answer).put(key, null)));
        }
    }

    @Test
    public void webServiceUrlsUseTheScannedDomainForTheCodeAndTheShowsDomainAfter() {
        // A fresh code whose pref name has no stored domain yet.
        AccessCode code = new AccessCode();
        code.setPrefName("URL_RULES");
        String path = "/webservices/eshow/lead_retrieval_services.cfc?method=";
        // Before any domain is set, access_code uses the built-in default domain.
        assertEquals("https://s2.jalralor.com" + path + "access_code", WebServiceURL.getUrlWith(context, code, "access_code"));

        WebServiceURL.setAccessCodeDomain("localhost:8443");
        assertEquals("https://localhost:8443" + path + "access_code", WebServiceURL.getUrlWith(context, code, "access_code"));
        // Only access_code follows the scanned domain; other methods keep the default.
        assertEquals("https://s2.jalralor.com" + path + "get_exhibitor_info", WebServiceURL.getUrlWith(context, code, "get_exhibitor_info"));

        // A PRODUCTION_DOMAIN in the code's own preferences takes over for the other methods. Its
        // scheme is forced to https and its host is lower-cased, while the "/lr" path keeps its
        // case.
        context.getSharedPreferences("URL_RULES", Context.MODE_PRIVATE).edit()
                .putString("PRODUCTION_DOMAIN", "http://Shows.Example.org/lr").commit();
        assertEquals("https://shows.example.org/lr" + path + "get_lr_sync_data2", WebServiceURL.getUrlWith(context, code, "get_lr_sync_data2"));
        // The method name is matched without regard to case, so "ACCESS_CODE" still uses the
        // access-code domain.
        assertEquals("https://localhost:8443" + path + "ACCESS_CODE", WebServiceURL.getUrlWith(context, code, "ACCESS_CODE"));
    }

    @Test
    public void leadListSortsNewestStampFirstInAnyLocaleAndUnstampedLeadsLast() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the stamps are written in English whatever the device's language
        try {
            Lead old = stamped("OLD", "March, 02 2026 09:00:00");
            Lead none = stamped("NONE", null);
            // The stamps share a month, so only the day and hour decide the order; the null stamp
            // goes last.
            Lead newest = stamped("NEW", "March, 05 2026 10:00:00");
            List<Lead> leads = new ArrayList<>(List.of(old, none, newest));
            leads.sort(new SyncDateCompare());
            assertEquals(List.of(newest, old, none), leads);
            SyncDateCompare compare = new SyncDateCompare();
            // Swapping the arguments flips the sign, so the unstamped lead sorts last whichever
            // side it is compared from.
            assertEquals(-Integer.signum(compare.compare(none, old)), Integer.signum(compare.compare(old, none)));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static Lead stamped(String key, String stamp) {
        // Only the two key fields and the create stamp matter to the comparator; the other fields
        // are left empty and the last one is null.
        return new Lead(key, key, "", "", "", "", "", "", "", "", "", "", "", "", stamp, null);
    }

    /** Runs DownloadActivity for DEMO1 as the launcher starts it; returns the error it hands back. */
    private String refusal(boolean firstTime) {
        // The code is built with the fields the launcher sets and is sent as JSON in the
        // ACCESS_CODE extra.
        AccessCode code = new AccessCode();
        code.setCode("DEMO1");
        code.setEmail("");
        code.setPhone("");
        code.setQrCode("{\"order_number\":\"DEMO1\"}");
        code.setPrefName("DEMO1_EX412_CL100_SH2025");
        Intent intent = new Intent(context, DownloadActivity.class)
                .putExtra("ACCESS_CODE", code.toJsonString())
                .putExtra("FIRST_TIME_ACCESS_CODE_SCAN", firstTime);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // The request runs asynchronously, so the test polls until the activity finishes.
        waitUntil(download::isFinishing);
        // Every refusal ends with RESULT_CANCELED, and the text comes back in the ERROR_MESSAGE
        // extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
        return shadowOf(download).getResultIntent().getStringExtra("ERROR_MESSAGE");
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        // Copying through the JSON string gives a separate object, so put on the copy leaves the
        // template untouched for the next case.
        return new JSONObject(json.toString());
    }

    /** Another HTTPS host, with the stand-in server's key, that answers every call with answer[0]. */
    private static HttpsServer startServer(String[] answer) throws Exception {
        // The keystore path comes from the show.server.keystore system property, and it is loaded
        // as PKCS12.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("show.server.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 on the loopback address lets the OS choose a free port, which the caller reads
        // back through getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context at "/" handles every path. It reads answer[0] at request time, so the test
        // can change the body between runs.
        https.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads a complete, fixed-length
            // response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        return https;
    }
}
