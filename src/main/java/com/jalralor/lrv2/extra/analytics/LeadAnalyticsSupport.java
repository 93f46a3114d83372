/*
 * Builds pie-chart data showing how often each survey answer has been checked, and counts checked
 * answers across all questions. For every survey question, each answer is counted by running a
 * query from LeadDetailQueries against the database from DatabaseHelper and taking the cursor's
 * row count. The counts become slices labelled with the answer name and count, coloured from a
 * fixed palette and formatted by the nested formatter. Questions with no checked answers are left
 * out of the result.
 */
package com.jalralor.lrv2.extra.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.queries.LeadDetailQueries;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.survery.Answer;
import com.jalralor.lrv2.survery.QualifierSurvey;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LeadAnalyticsSupport {

    /**
     * Palette of 24 colours given to each data set built below; slices take the colours in answer
     * order.
     */
    private static final int[] BRIGHT_COLORS = {
            ColorTemplate.rgb("#F6511D"),ColorTemplate.rgb("#FFB400"),ColorTemplate.rgb("#00A6ED")
            ,ColorTemplate.rgb("#7FB800"),ColorTemplate.rgb("#0D2C54"),ColorTemplate.rgb("#606093")
            ,ColorTemplate.rgb("#FFA705"),ColorTemplate.rgb("#5CB5AA"),ColorTemplate.rgb("#70FF6B")
            ,ColorTemplate.rgb("#776B17"),ColorTemplate.rgb("#93682A"),ColorTemplate.rgb("#FFD7BF")
            ,ColorTemplate.rgb("#06A9E0"),ColorTemplate.rgb("#002B7C"),ColorTemplate.rgb("#79AF60")
            ,ColorTemplate.rgb("#FFF9AF"),ColorTemplate.rgb("#E5A25B"),ColorTemplate.rgb("#C9311A")
            ,ColorTemplate.rgb("#1C1803"),ColorTemplate.rgb("#8CB369"),ColorTemplate.rgb("#F4E285")
            ,ColorTemplate.rgb("#F4A259"),ColorTemplate.rgb("#5B8E7D"),ColorTemplate.rgb("#BC4B51")

    };

    /**
     * Returns one chart entry per question that has at least one checked answer, in survey order.
     * An empty survey list, or one where nothing is checked, gives an empty list. Each answer
     * costs one database query on the calling thread, so 5 questions with 4 answers each run 20
     * queries.
     */
    static ArrayList<QuestionAnswerPieData> generateAnalyticsDataFrom(Context context, AccessCode parent, List<QualifierSurvey> listOfQualifierSurveys){
        ArrayList<QuestionAnswerPieData> questionAnswerPieDataList = new ArrayList<>();
        for (QualifierSurvey qualifierSurvey : listOfQualifierSurveys) {
            // a question is only charted when at least one of its answers has been checked
            boolean canIncludeQuestion = false;
            List<PieEntry> entries = new ArrayList<>();
            for (Answer answer : qualifierSurvey.getAnswerList()) {
                int totalCheckedAnswersForThisAnswerID = getTotalCheckedAnswers(context, parent, answer.getKeyId());
                // Zero-count answers are still added, so every answer keeps its slice and colour
                // position in the set. The label joins the name and count with a pipe: an answer
                // "Yes" checked 3 times gives the value 3 and the label "Yes|3".
                entries.add(new PieEntry(totalCheckedAnswersForThisAnswerID, answer.getName() + "|" + String.valueOf(totalCheckedAnswersForThisAnswerID)));
                if(!canIncludeQuestion && totalCheckedAnswersForThisAnswerID != 0){
                    canIncludeQuestion = true;
                }
            }

            if(canIncludeQuestion){
                String questionName = qualifierSurvey.getQuestion().getName();
                PieDataSet dataSet = new PieDataSet(entries, questionName);
                // Values are drawn through PieChartValueFormatter, which shows nothing for zero
                // slices.
                dataSet.setValueFormatter(new PieChartValueFormatter());
                dataSet.setColors(BRIGHT_COLORS);

                QuestionAnswerPieData data = new QuestionAnswerPieData(questionName, new PieData(dataSet));
                questionAnswerPieDataList.add(data);
            }
        }

        return questionAnswerPieDataList;
    }

    /**
     * Counts the rows returned by the checked-answers query for one answer key. Any exception
     * while opening the database or running the query is printed and leaves the count at 0, so a
     * failure looks the same as an answer nobody checked.
     */
    private static int getTotalCheckedAnswers(Context context, AccessCode parent, String keyId){
        int totalAnswers = 0;

        Cursor cursor = null;

        try{
            SQLiteDatabase db = DatabaseHelper.getInstance(context, parent).getReadableDatabase();
            cursor = db.rawQuery(LeadDetailQueries.selectQueryForAllCheckedAnswersFromQuestionKey(context, parent, keyId), null);
            totalAnswers = cursor.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed whether or not the query succeeded; it stays null if rawQuery
            // itself threw.
            if (cursor != null){
                cursor.close();
            }
        }


        return totalAnswers;
    }

    /**
     * Uses the same row-count approach as getTotalCheckedAnswers, but calls the query overload
     * without a key to get one total over all questions. Errors also give 0.
     */
    public static int getTotalCheckedAnswersForAllQuestions(Context context, AccessCode parent){
        int totalAnswers = 0;

        Cursor cursor = null;

        try{
            SQLiteDatabase db = DatabaseHelper.getInstance(context, parent).getReadableDatabase();
            cursor = db.rawQuery(LeadDetailQueries.selectQueryForAllCheckedAnswersFromQuestionKey(context, parent), null);
            totalAnswers = cursor.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }


        return totalAnswers;
    }

    /**
     * Formats slice values with at most two fraction digits and a percent sign: 33.333 becomes
     * "33.33%" and 3 becomes "3%". Zero becomes an empty string, so empty slices carry no text.
     */
    static class PieChartValueFormatter implements ValueFormatter{

        private DecimalFormat format;

        PieChartValueFormatter(){
            format = new DecimalFormat(".##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if(value == 0){
                return "";
            }
            return format.format(value) + "%";
        }
    }
}
