/*
 * Holds one question together with its list of answers, the unit the survey support code builds
 * and returns.
 */
package com.jalralor.lrv2.survery;

import java.util.List;

public class QualifierSurvey {

    /**
     * Subtype codes passed as text to the question queries to select one kind of question.
     */
    public static final String QUALIFIERS_SUBTYPE = "1";
    public static final String SURVEY_SUBTYPE = "2";
    public static final String MULTIMEDIA_QUALIFIERS_SUBTYPE = "3";

    private Question question;

    private List<Answer> answerList;


    public QualifierSurvey() {
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    /**
     * Returns null instead of throwing when position is out of range or no list has been set.
     */
    public Answer getAnswerByPosition(int position) {
        Answer answer = null;
        try {
            answer = answerList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }
}
