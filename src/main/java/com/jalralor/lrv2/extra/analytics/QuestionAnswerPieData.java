/*
 * Pairs a question's title with the pie data built for it; the package-private constructor sets
 * both fields, and instances are created only inside this package.
 */
package com.jalralor.lrv2.extra.analytics;

import com.github.mikephil.charting.data.PieData;

public class QuestionAnswerPieData {

    protected String questionTitle;
    protected PieData mPieData;

    QuestionAnswerPieData(String questionTitle, PieData pieData){
        this.questionTitle = questionTitle;
        mPieData = pieData;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public PieData getPieData() {
        return mPieData;
    }
}
