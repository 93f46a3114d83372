/*
 * Checks the counting rules behind lead analytics: LeadAnalyticsSupport counts distinct leads that
 * have an active check in the current show, and the analytics screen draws a pie only for
 * questions with such checks, leaving out archived answers. Checks are written on the device
 * through QualifierSurveySupport, and another show's row is inserted straight into leads_detail,
 * so each rule has a row that it must exclude.
 */
package com.jalralor.lrv2;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.data.PieEntry;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.extra.analytics.LeadAnalyticsActivity;
import com.jalralor.lrv2.extra.analytics.LeadAnalyticsSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.QualifierSurveySupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules lead analytics rests on: LeadAnalyticsSupport's counts. */
public class ExtraRulesTest extends JobTestBase {

    @Test
    public void analyticsCountsDistinctLeadsWithActiveChecksOfThisShow() {
        ExtraJobsTest.serverLead(server, "LEAD-1", "A10001");
        ExtraJobsTest.serverLead(server, "LEAD-2", "A10002");
        ExtraJobsTest.serverLead(server, "LEAD-3", "A10003");
        // Archives answer AN-1003 on the server, so its copy on the device is archived after
        // sign-in.
        server.query("UPDATE inv_detail SET archive = 1 WHERE key_id = 'AN-1003'");
        MainActivity main = signIn("DEMO1");
        shadowOf(main).clearNextStartedActivities();
        ExtraJobsTest.drawer(main, R.id.nav_lead_analytics);
        // With no checks on the device yet, the drawer item shows a toast and opens no screen.
        assertEquals("Lead Analytics is not available at this moment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Context ctx = main.getApplicationContext();
        AccessCode code = currentCode();
        // LEAD-1 checks one answer twice; LEAD-2 unchecks AN-1002; LEAD-3 checks the archived answer.
        String[][] checks = {{"AN-1001", "LEAD-1"}, {"AN-1001", "LEAD-1"}, {"AN-1001", "LEAD-2"}, {"AN-1002", "LEAD-2"}, {"AN-1003", "LEAD-3"}};
        // LEAD-1's second row for the same answer tests that a lead is counted only once.
        for (String[] check : checks) QualifierSurveySupport.insertRecordForCheckedBox(ctx, code, check[0], check[1], 1);
        // Looks up LEAD-2's AN-1002 row and marks it unchecked, so it no longer counts as active.
        QualifierSurveySupport.updateRecordForCheckedBox(ctx, code,
                QualifierSurveySupport.findCheckBoxRecord(ctx, code, "AN-1002", "LEAD-2"), false);
        // A check for show SH2024, inserted directly, which the count for this show must skip.
        ContentValues otherShow = new ContentValues();
        String[] columns = {"key_id", "client_id", "show_id", "parent_key", "link_key", "type", "active"};
        String[] values = {"CHK-OTHER", "CL100", "SH2024", "LEAD-OLD", "AN-2001", "141", "1"};
        for (int i = 0; i < columns.length; i++) otherShow.put(columns[i], values[i]);
        DatabaseHelper.getInstance(ctx, code).getWritableDatabase().insert("leads_detail", null, otherShow);
        // Leads with an active check in this show: LEAD-1, LEAD-2, LEAD-3.
        assertEquals(3, LeadAnalyticsSupport.getTotalCheckedAnswersForAllQuestions(ctx, code));

        ExtraJobsTest.drawer(main, R.id.nav_lead_analytics);
        LeadAnalyticsActivity analytics = follow(main, LeadAnalyticsActivity.class);
        ViewPager pager = analytics.findViewById(R.id.viewPager_lead_analytics);
        waitUntil(() -> pager.getAdapter() != null);
        // The demo question has only another show's check; the archived answer has no slice.
        assertEquals(1, analytics.getQuestionAnswerPieDataArrayList().size());
        List<PieEntry> slices = analytics.getQuestionAnswerPieDataArrayList().get(0).getPieData().getDataSet().getEntries();
        // Within 3 months counts LEAD-1 once and LEAD-2, giving 2; 3 to 6 months keeps a zero
        // slice after LEAD-2 unchecked it; the archived answer gets no slice.
        assertEquals(2, slices.size());
        assertEquals("Within 3 months|2", slices.get(0).getLabel());
        assertEquals(2f, slices.get(0).getY(), 0f);
        assertEquals("3 to 6 months|0", slices.get(1).getLabel());
        // With a single pie page the frame container is hidden, while the two-question screen
        // shows it.
        assertEquals(View.GONE, analytics.findViewById(R.id.frame_container).getVisibility());
    }
}
