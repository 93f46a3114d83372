/*
 * Reads and writes survey and qualifier questions, their answers, and the per-lead checkbox rows
 * that mark an answer as chosen. Reads run raw queries from the query helper classes on the
 * readable database and map each row into Question, Answer or QualifierSurvey objects. Every write
 * goes through SyncSupport's insert or update call with a CustomContentValues tagged by an action
 * type: questions go to inv_mast, answers to inv_detail and checkbox rows to leads_detail. A
 * screen can load surveys with getSurveyListWithoutArchive, load a lead's checkbox rows with
 * getAllCheckedRecords, and merge the two with combine. createDefaultSurvey chains display-order
 * lookups, inserts and a reload to make a new question with one placeholder answer.
 */
package com.jalralor.lrv2.survery;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.jalralor.lrv2.database.CustomContentValues;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.database.model.Leads_detail;
import com.jalralor.lrv2.database.queries.InvDetailQueries;
import com.jalralor.lrv2.database.queries.InvMasterQueries;
import com.jalralor.lrv2.database.queries.LeadDetailQueries;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.sync18.SyncSupport;
import com.jalralor.lrv2.utils.DateTimeParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QualifierSurveySupport {

    /**
     * A null or empty subType returns every question; otherwise only questions of that subtype are
     * returned. Each question carries all its answers, archived ones included. On any exception
     * the error is logged and the surveys read so far are returned, which may be an empty list.
     */
    public static List<QualifierSurvey> getQualifierSurveyList(Context context, AccessCode accessCode, String subType) {
        List<QualifierSurvey> qualifierSurveyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(subType)) {
                cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                        rawQuery(InvMasterQueries.getSelectQueryForAllQuestion(context, accessCode), null);
            } else {
                cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                        rawQuery(InvMasterQueries.getSelectQueryForAllQuestionSubtype(context, accessCode, subType), null);
            }
            // moveToFirst already returns false on an empty cursor, so this check only skips that
            // call.
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        QualifierSurvey qualifierSurvey = new QualifierSurvey();
                        String questionKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                        String questionTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        int archive = cursor.getInt(cursor.getColumnIndexOrThrow("archive"));
                        Question question = new Question();
                        question.setKeyId(questionKey);
                        question.setName(questionTitle);
                        question.setArchive(archive);
                        // Issues one more query per question, so n questions cost n + 1 queries;
                        // an exception here ends the loop through the outer catch.
                        List<Answer> answerList = getAnswerListFromSurveyQuestion(context, accessCode, questionKey);
                        qualifierSurvey.setQuestion(question);
                        qualifierSurvey.setAnswerList(answerList);
                        qualifierSurveyList.add(qualifierSurvey);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when an answer query fails, so the question cursor is closed on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return qualifierSurveyList;
    }

    /**
     * Reads every answer row for the question key, archived ones included, in the order the query
     * returns them. Exceptions are not caught here; getQualifierSurveyList catches them for its
     * whole loop.
     */
    private static List<Answer> getAnswerListFromSurveyQuestion(Context context, AccessCode accessCode, String questionKey) throws SQLException {
        List<Answer> answerList = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                rawQuery(InvDetailQueries.getSelectQueryForAnswerByQuestionKey(context, accessCode, questionKey), null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String answerKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                    String answerTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    int archive = cursor.getInt(cursor.getColumnIndexOrThrow("archive"));
                    Answer answer = new Answer();
                    answer.setKeyId(answerKey);
                    answer.setName(answerTitle);
                    answer.setArchive(archive);
                    answerList.add(answer);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return answerList;
    }

    /**
     * Loads every question, archived ones included, and returns the first whose key equals key,
     * ignoring case and outer spaces; returns null when none matches. key must not be null, since
     * it is trimmed before comparing.
     */
    public static QualifierSurvey getSurveyByQuestionKey(Context context, AccessCode accessCode, String key) {
        List<QualifierSurvey> allSurvey = getQualifierSurveyList(context, accessCode, null);
        for (QualifierSurvey qualifierSurvey : allSurvey) {
            if (qualifierSurvey.getQuestion().getKeyId().trim().equalsIgnoreCase(key.trim())) {
                return qualifierSurvey;
            }
        }
        return null;
    }

    /**
     * Drops archived questions and, from the questions kept, archived answers. Each kept question
     * gets a new QualifierSurvey with a new filtered list, so the objects returned by
     * getQualifierSurveyList keep their full answer lists; the Question objects themselves are
     * shared. An empty subType is passed on as null, and getQualifierSurveyList treats both as all
     * subtypes.
     */
    public static List<QualifierSurvey> getSurveyListWithoutArchive(Context context, AccessCode accessCode, String subType) {
        List<QualifierSurvey> allSurvey;
        List<QualifierSurvey> surveyListWithoutArchive = new ArrayList<>();
        if (TextUtils.isEmpty(subType)) {
            allSurvey = QualifierSurveySupport.getQualifierSurveyList(context, accessCode, null);
        } else {
            allSurvey = QualifierSurveySupport.getQualifierSurveyList(context, accessCode, subType);
        }
        for (QualifierSurvey survey : allSurvey) {
            List<Answer> activeAnswerList = new ArrayList<>();
            Question question = survey.getQuestion();
            if (!question.isArchive()) {
                for (Answer answer : survey.getAnswerList()) {
                    if (!answer.isArchive()) {
                        activeAnswerList.add(answer);
                    }
                }
                QualifierSurvey qualifierSurvey = new QualifierSurvey();
                qualifierSurvey.setQuestion(question);
                qualifierSurvey.setAnswerList(activeAnswerList);
                surveyListWithoutArchive.add(qualifierSurvey);
            }
        }
        return surveyListWithoutArchive;
    }

    /**
     * Marks an answer as checked for a lead by inserting a new active leads_detail row. Each call
     * inserts a fresh row with a new key and does not look for an existing one; findCheckBoxRecord
     * and findCheckBoxRecords return the keys of rows already present.
     */
    public static void insertRecordForCheckedBox(Context context, AccessCode accessCode, String answerID, String leadKey, int subType) {
        ExhibitorPref mExhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        CustomContentValues contentValues = new CustomContentValues(CustomContentValues.DataBaseActionType.ANSWER_CHECKED);
        // Generated keys here and in the insert methods below are upper-case UUID strings.
        String generatedLeadsDetailKey = UUID.randomUUID().toString().toUpperCase();
        String currentDate = DateTimeParser.getCurrentTimeStamp();
        contentValues.put("key_id", generatedLeadsDetailKey);
        contentValues.put("create_date", currentDate);
        contentValues.put("updated", currentDate);
        contentValues.put("client_id", mExhibitorPref.getClientId());
        contentValues.put("show_id", mExhibitorPref.getShowId());
        // The lead goes in parent_key and the answer in link_key; getAllCheckedRecords reads
        // link_key back as the Answer key, which is what lets combine match it to a survey answer.
        contentValues.put("parent_key", leadKey);
        contentValues.put("link_key", answerID);
        contentValues.put("active", 1);
        contentValues.put("type", 141);
        contentValues.put("sub_type", subType);
        SyncSupport.insertAndSaveInSyncItemsDB(context, accessCode, "leads_detail", contentValues);
    }

    /**
     * Sets active on existing checkbox rows by key and tags the change ANSWER_CHECKED or
     * ANSWER_UNCHECKED. The where clause matches only rows still active, so an uncheck turns
     * active from 1 to 0, and any later call with the same key, check or uncheck, matches no row.
     */
    public static void updateRecordForCheckedBox(Context context, AccessCode accessCode, String key, boolean isChecked) {
        CustomContentValues.DataBaseActionType typeForSyncUpdate = isChecked ? CustomContentValues.DataBaseActionType.ANSWER_CHECKED : CustomContentValues.DataBaseActionType.ANSWER_UNCHECKED;
        CustomContentValues updateValues = new CustomContentValues(typeForSyncUpdate);
        updateValues.put("active", isChecked ? 1 : 0);
        updateValues.put("updated", DateTimeParser.getCurrentTimeStamp());
        String whereClause = "key_id = '" + key + "' AND active = 1 ";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "leads_detail", updateValues, whereClause);
    }

    /**
     * Returns the key_id of the first checkbox row for this answer key and lead, or null when
     * there is none or the query fails.
     */
    public static String findCheckBoxRecord(Context context, AccessCode accessCode, String newCheckedQualifierKey, String leadKey) {
        String checkMarkKey = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                    rawQuery(LeadDetailQueries.selectQueryForCheckMarkByLeadAndLinkKey(context, accessCode, newCheckedQualifierKey, leadKey, Leads_detail.Type.CHECKBOX), null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    checkMarkKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return checkMarkKey;
    }

    /**
     * Runs the same query as findCheckBoxRecord but collects every matching key_id, skipping null
     * or empty ones, so all rows for one answer and lead are returned. It returns an empty list
     * when nothing matches or the query fails.
     */
    public static List<String> findCheckBoxRecords(Context context, AccessCode accessCode, String newCheckedQualifierKey, String leadKey) {
        List<String> checkedRecordKeyList = new ArrayList<>();
        Cursor cursor = null;
        String checkMarkKey;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                    rawQuery(LeadDetailQueries.selectQueryForCheckMarkByLeadAndLinkKey(context, accessCode, newCheckedQualifierKey, leadKey, Leads_detail.Type.CHECKBOX), null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        checkMarkKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                        if (!TextUtils.isEmpty(checkMarkKey)) {
                            checkedRecordKeyList.add(checkMarkKey);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return checkedRecordKeyList;
    }

    /**
     * Lists the lead's checkbox rows as Answer objects that carry only two fields: keyId is the
     * row's link_key, the answer it points to, and checkedKey is the row's own key_id. This is the
     * shape combine expects for its second argument.
     */
    public static List<Answer> getAllCheckedRecords(Context context, AccessCode accessCode, String leadKey) {
        List<Answer> combinedList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                    rawQuery(LeadDetailQueries.selectQueryForAllCheckBoxByLeadKey(context, accessCode, leadKey, Leads_detail.Type.CHECKBOX), null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Answer answer = new Answer();
                        String recordKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                        String linkKey = cursor.getString(cursor.getColumnIndexOrThrow("link_key"));
                        answer.setCheckedKey(recordKey);
                        answer.setKeyId(linkKey);
                        combinedList.add(answer);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return combinedList;
    }

    /**
     * Changes the given surveys in place and returns the same list. For each answer, every check
     * record whose keyId is equal ignoring case and outer spaces copies its checkedKey onto the
     * answer. For example, answer key "ab12 " matches record key "AB12". If several records match,
     * the last one in checkRecordList wins. Answers with no match keep their current checkedKey,
     * and a null key on either side never matches. The cost is answers times records comparisons.
     */
    public static List<QualifierSurvey> combine(List<QualifierSurvey> surveyList, List<Answer> checkRecordList) {
        for (QualifierSurvey qualifierSurvey : surveyList) {
            List<Answer> answerList = qualifierSurvey.getAnswerList();
            for (Answer answer : answerList) {
                for (Answer checkRecord : checkRecordList) {
                    if (answer.getKeyId() != null && checkRecord.getKeyId() != null) {
                        if (answer.getKeyId().toLowerCase().trim().equals(checkRecord.getKeyId().toLowerCase().trim())) {
                            answer.setCheckedKey(checkRecord.getCheckedKey());
                        }
                    }
                }
            }
        }
        return surveyList;
    }

    /**
     * Scans every question row and returns the largest display_order, starting from 0. An empty
     * table, or one where every order is 0 or less, gives 0, so the next question gets 1. On a
     * query failure the error is printed and the value reached so far is returned.
     */
    public static int getHighestDisplayOrderQuestion(Context context, AccessCode accessCode) throws SQLException {
        int highestValue = 0;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                    rawQuery(InvMasterQueries.getSelectQueryForAllQuestion(context, accessCode), null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("display_order"));
                        if (displayOrder > highestValue) {
                            highestValue = displayOrder;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highestValue;
    }

    /**
     * Same scan over one question's answers. A key with no answers, such as a question inserted a
     * moment ago, gives 0.
     */
    public static int getHighestDisplayOrderAnswer(Context context, AccessCode accessCode, String questionKey) throws SQLException {
        int highestValue = 0;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context, accessCode).getReadableDatabase().
                    rawQuery(InvDetailQueries.getSelectQueryForAnswerByQuestionKey(context, accessCode, questionKey), null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("display_order"));
                        if (displayOrder > highestValue) {
                            highestValue = displayOrder;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highestValue;
    }

    /**
     * Inserts a new question and returns its generated key. It returns null without writing when
     * the title is null or empty; the key made just before that check is then unused.
     * display_order is stored as given, and createDefaultSurvey passes the current highest plus
     * one. archive is stored as 1 when checkedArchive is true and null otherwise, the same
     * encoding that updateQuestion and updateAnswer use.
     */
    public static String insertQuestion(Context context, AccessCode accessCode, String question, int highestVal, boolean checkedArchive) throws SQLException {
        String generatedKey = UUID.randomUUID().toString().toUpperCase();
        if (TextUtils.isEmpty(question)) {
            return null;
        }
        ExhibitorPref mExhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        String currentTimeStamp = DateTimeParser.getCurrentTimeStamp();
        CustomContentValues contentValues = new CustomContentValues(CustomContentValues.DataBaseActionType.NEW_CATEGORY_INSERT);
        contentValues.put("key_id", generatedKey);
        contentValues.put("client_id", mExhibitorPref.getClientId());
        contentValues.put("show_id", mExhibitorPref.getShowId());
        contentValues.put("user_id", Configurator.getInstance(context).getDeviceId());
        contentValues.put("question_type", 5);
        contentValues.put("parent_key", mExhibitorPref.getExhibitorParentKey());
        contentValues.put("title", question);
        contentValues.put("type", 670);
        contentValues.put("active", 1);
        contentValues.put("net_code", 1601);
        // Holds the same value as QualifierSurvey.SURVEY_SUBTYPE, so questions created here belong
        // to the survey subtype.
        contentValues.put("sub_type", 2);
        contentValues.put("display_order", highestVal);
        if (checkedArchive) {
            contentValues.put("archive", 1);
        } else {
            // The cast picks the put overload that takes an Object, so archive is written as null
            // rather than as a number.
            contentValues.put("archive", (Object) null);
        }
        contentValues.put("create_date", currentTimeStamp);
        contentValues.put("updated", currentTimeStamp);
        SyncSupport.insertAndSaveInSyncItemsDB(context, accessCode, "inv_mast", contentValues);
        return generatedKey;
    }

    public static void updateQuestionPosition(Context context, AccessCode accessCode, String inventoryMasterKey, int displayOrder) {
        CustomContentValues updateValues = new CustomContentValues(CustomContentValues.DataBaseActionType.CATEGORY_POSITION_UPDATED);
        updateValues.put("display_order", displayOrder);
        updateValues.put("updated", DateTimeParser.getCurrentTimeStamp());
        String whereClause = "key_id = '" + inventoryMasterKey + "'";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "inv_mast", updateValues, whereClause);
    }

    /**
     * Rewrites the whole row, not just the title, but keeps its sub_type, so the question stays in
     * its qualifier or survey list. Archive becomes 1 only when archive == 1; any other value
     * stores NULL.
     */
    public static void updateQuestion(Context context, AccessCode accessCode, Question question, String questionLabel, int archive) {
        ExhibitorPref mExhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        CustomContentValues updateValues = new CustomContentValues(CustomContentValues.DataBaseActionType.QUESTION_RENAMED);
        updateValues.put("key_id", question.getKeyId());
        updateValues.put("client_id", mExhibitorPref.getClientId());
        updateValues.put("show_id", mExhibitorPref.getShowId());
        updateValues.put("user_id", Configurator.getInstance(context).getDeviceId());
        updateValues.put("question_type", 5);
        updateValues.put("parent_key", mExhibitorPref.getExhibitorParentKey());
        updateValues.put("title", questionLabel);
        updateValues.put("type", 670);
        updateValues.put("active", 1);
        updateValues.put("net_code", 1601);
        // create_date is not part of the update, so the row keeps its original creation time.
        updateValues.put("updated", DateTimeParser.getCurrentTimeStamp());
        if (archive == 1) {
            updateValues.put("archive", archive);
        } else {
            updateValues.put("archive", (Object) null);
        }
        String whereClause = "key_id = '" + question.getKeyId() + "'";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "inv_mast", updateValues, whereClause);
    }

    /**
     * Inserts a new, unarchived answer under questionKey with a fresh key. Only the name is read
     * from the Answer argument; its own key and archive are ignored. The new key is not returned,
     * so a caller that needs it has to reload the question, as createDefaultSurvey does. The title
     * is also recorded with a "title: " note through putAndRecordDetails.
     */
    public static void addAnswer(Context context, AccessCode accessCode, Answer answer, String questionKey, int displayOrder) {
        String generatedKey = UUID.randomUUID().toString().toUpperCase();
        String currentTimeStamp = DateTimeParser.getCurrentTimeStamp();
        ExhibitorPref mExhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        CustomContentValues contentValues = new CustomContentValues(CustomContentValues.DataBaseActionType.NEW_ANSWER_ADDED);
        contentValues.put("key_id", generatedKey);
        contentValues.put("client_id", mExhibitorPref.getClientId());
        contentValues.put("show_id", mExhibitorPref.getShowId());
        contentValues.put("parent_key", questionKey);
        contentValues.put("display_order", displayOrder);
        contentValues.putAndRecordDetails("title", answer.getName(), "title: " + answer.getName());
        contentValues.put("type", 670);
        contentValues.put("active", 1);
        contentValues.put("archive", (Object) null);
        contentValues.put("create_date", currentTimeStamp);
        contentValues.put("updated", currentTimeStamp);
        SyncSupport.insertAndSaveInSyncItemsDB(context, accessCode, "inv_detail", contentValues);
    }

    /**
     * Rewrites an answer row by key: title, parent question and display order take the given
     * values, active is set to 1 and create_date is left alone. archive becomes 1 only when
     * checkIsArchive is 1; any other value, such as 0, stores null, so the answer is unarchived.
     */
    public static void updateAnswer(Context context, AccessCode accessCode, String newName, int checkIsArchive, String answerKey, String questionKey, int displayOrder) {
        ExhibitorPref mExhibitorPref = ExhibitorPref.getInstance(context, accessCode);
        CustomContentValues contentValues = new CustomContentValues(CustomContentValues.DataBaseActionType.ANSWER_RENAMED);
        contentValues.put("key_id", answerKey);
        contentValues.put("client_id", mExhibitorPref.getClientId());
        contentValues.put("show_id", mExhibitorPref.getShowId());
        contentValues.put("parent_key", questionKey);
        contentValues.put("display_order", displayOrder);
        contentValues.putAndRecordDetails("title", newName, "New Answer Label: " + newName);
        contentValues.put("type", 670);
        contentValues.put("active", 1);
        contentValues.put("updated", DateTimeParser.getCurrentTimeStamp());
        if (checkIsArchive == 1) {
            contentValues.put("archive", checkIsArchive);
        } else {
            contentValues.put("archive", (Object) null);
        }
        String whereClause = "key_id = '" + answerKey + "'";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "inv_detail", contentValues, whereClause);
    }

    /**
     * Touches only display_order and updated, unlike updateAnswer, which rewrites the whole row.
     */
    public static void updateAnswerDisplayOrder(Context context, AccessCode accessCode, String answerKey, int displayOrder) {
        CustomContentValues updateValues = new CustomContentValues(CustomContentValues.DataBaseActionType.ANSWER_DISPLAY_ORDER_CHANGED);
        updateValues.put("display_order", displayOrder);
        updateValues.put("updated", DateTimeParser.getCurrentTimeStamp());
        String whereClause = "key_id = '" + answerKey + "'";
        SyncSupport.updateAndSaveInSyncItemsDB(context, accessCode, "inv_detail", updateValues, whereClause);
    }

    /**
     * Steps run in this order: read the highest question order, insert the question one above it,
     * read the highest answer order under the new key, add an "Untitled Option" answer one above
     * that, then reload every question and return the new one. Example: existing question orders
     * 1, 2 and 5 give the new question order 6; it has no answers yet, so the option gets order 1.
     * newQuestion must be non-empty, because an empty title makes insertQuestion return a null
     * key.
     */
    public static QualifierSurvey createDefaultSurvey(Context context, AccessCode accessCode, String newQuestion, boolean checkedArchive) {
        int questionHighestVal = QualifierSurveySupport.getHighestDisplayOrderQuestion(context, accessCode);
        String newQuestionKey = QualifierSurveySupport.insertQuestion(context, accessCode, newQuestion, questionHighestVal + 1, checkedArchive);
        int answerHighestVal = QualifierSurveySupport.getHighestDisplayOrderAnswer(context, accessCode, newQuestionKey);

        Answer defaultOpt = new Answer();
        defaultOpt.setName("Untitled Option");
        QualifierSurveySupport.addAnswer(context, accessCode, defaultOpt, newQuestionKey, answerHighestVal + 1);

        return QualifierSurveySupport.getSurveyByQuestionKey(context, accessCode, newQuestionKey);
    }
}
