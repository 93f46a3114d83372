package com.jalralor.lrv2;

import android.widget.ListView;

import com.jalralor.lrv2.persistent.AccessCode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J01-J04 and J07: start, sign in, download the show, the lead list. */
public class SignInJobsTest extends JobTestBase {

    @Test
    public void typedCodeSignsInAndDownloadsTheShow() {
        MainActivity main = signIn("DEMO1");
        AccessCode code = currentCode();
        assertNotNull(code);
        assertEquals("DEMO1", code.getCode());
        assertTrue(code.getDatabase(main).exists());
        ListView list = main.findViewById(R.id.listView_lead);
        assertNotNull(list.getAdapter());
    }
}
