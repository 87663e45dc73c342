/*
 * Keeps a per-question proficiency value, smoothed over time, in the proficiency table, looked up
 * by question key, question value and answer key. Each call opens its own DatabaseHelper and
 * closes it at the end.
 */
package com.quadario.memolicious.thai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public final class ProficiencyRecord {

    long id;
    String questionKey;
    public String questionValue;
    String answerKey;
    String lastFail;
    float smoothedValue;


    /**
     * Inserts a row the first time a question/answer combination is seen, otherwise blends the new
     * answer into the stored value.
     */
    public static void recordAnswer(Context context, String questionKey, String questionValue, String answerKey, boolean correct ) {
        float correctAnswerNumber = correct ? 1 : 0;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        String where = "question_key=? AND question_value=? AND answer_key=?";
        String[] whereArgs = new String[] { String.valueOf(questionKey), String.valueOf(questionValue), String.valueOf(answerKey) };
        Cursor cursor = databaseHelper.database.query("proficiency", DatabaseHelper.ProficiencyColumns.columns, where, whereArgs, null, null, null);


        ProficiencyRecord record = null;
        if (cursor.moveToFirst()) {
            record = DatabaseHelper.readProficiency(cursor);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        /*Test if the record exists if not create it*/
        if (record==null) {
            Log.i("XXX", "New item in db");
            // A new row starts at 0.33 whether or not this first answer was correct.
            float newProf = 0.33f;
            ContentValues cv = new ContentValues();
            cv.put("question_key", questionKey);
            cv.put("question_value", questionValue);
            cv.put("answer_key", answerKey);
            cv.put("last_fail", (String)null);
            cv.put("smoothed_value", newProf);

            databaseHelper.database.insert("proficiency", null, cv);

        } else {
            float smoothing = 0.8f;
            // Exponential smoothing weighted 0.8 old to 0.2 new; from 0.33 a correct answer gives
            // 0.464 and a wrong one 0.264, so the value stays between 0 and 1.
            record.smoothedValue = smoothing * record.smoothedValue + 0.2f * correctAnswerNumber;

            ContentValues cv = new ContentValues();
            cv.put("question_key", record.questionKey);
            cv.put("question_value", record.questionValue);
            cv.put("answer_key", record.answerKey);
            // last_fail is written back unchanged; the value read from the row is kept.
            cv.put("last_fail", record.lastFail);
            cv.put("smoothed_value", record.smoothedValue);

            // Updating by _id touches only the row found by the lookup above.
            databaseHelper.database.update("proficiency", cv, "_id = ?", new String[] { String.valueOf(record.id)});
            Log.i("XXX", "New proficiency" + record.smoothedValue);

        }
        databaseHelper.close();
    }
}
