/*
 * Creates, upgrades and reads a local SQLite store of game scores and per-question proficiency
 * values. The constructor opens a writable connection right away and keeps it in a field, so
 * callers query it directly and must call close. Cursor rows are turned into ScoreRecord and
 * ProficiencyRecord objects by the two read methods, and ratingFor turns the best score of a game
 * type into a 0 to 5 star rating.
 */
package com.quadario.memolicious.thai.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadario.memolicious.thai.LessonSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DatabaseHelper extends SQLiteOpenHelper  {
    /**
     * Must match the text written to the date column, since readScore parses it with this pattern.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public SQLiteDatabase database;

    private static final String DB_NAME = "test.db";
    public static final int DB_VERSION = 2;

    public static final class ScoreColumns {
        public static String[] columns = new String[]{
                "_id",
                "game_type",
                "score",
                "date",
                "fails",
                "game_time"};
    }

    public static final class ProficiencyColumns {
        public static final String[] columns = {"_id", "question_key", "question_value", "answer_key", "last_fail", "smoothed_value"};
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here triggers onCreate or onUpgrade on first use, so every other method can use
        // this field without a null check.
        database = this.getWritableDatabase();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(
                "create table scores (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "game_type INTEGER NOT NULL,"
                        + "score INTEGER NOT NULL,"
                        + "date TEXT NOT NULL,"
                        + "fails INTEGER NOT NULL,"
                        + "game_time INTEGER NOT NULL);");

        database.execSQL("create table proficiency"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "question_key TEXT NOT NULL,"
                + "question_value TEXT NOT NULL,"
                + "answer_key TEXT NOT NULL,"
                + "last_fail TEXT,"
                + "smoothed_value FLOAT NOT NULL);");
    }

    @Override
    public final synchronized void close() {
        database.close();
        super.close();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db,
                                int oldVersion,
                                int newVersion) {
        // Only the 1 to 2 step is handled; older rows get fails 9999 and game_time -1, so a
        // migrated score rates 1 unless the lesson has over 6666 items.
        if (oldVersion == 1 && newVersion == 2) {

            db.execSQL("ALTER TABLE scores ADD COLUMN fails INTEGER DEFAULT 9999");
            db.execSQL("ALTER TABLE scores ADD COLUMN game_time INTEGER DEFAULT -1");

            db.execSQL("create table proficiency"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "question_key TEXT NOT NULL,"
                    + "question_value TEXT NOT NULL,"
                    + "answer_key TEXT NOT NULL,"
                    + "last_fail TEXT,"
                    + "smoothed_value FLOAT NOT NULL);");
        }
    }

    public final ScoreRecord readScore(Cursor cursor) {
        ScoreRecord record = new ScoreRecord();
        record.id = cursor.getInt(cursor.getColumnIndex("_id"));
        record.gameType = cursor.getInt(cursor.getColumnIndex("game_type"));
        record.score = cursor.getInt(cursor.getColumnIndex("score"));

        // On a parse failure the stack trace is printed and date keeps its default null, so
        // callers may see a null date.
        try {
            record.date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        record.fails = cursor.getInt(cursor.getColumnIndex("fails"));
        record.gameTime = cursor.getInt(cursor.getColumnIndex("game_time"));
        return record;
    }

    public static ProficiencyRecord readProficiency(Cursor cursor) {
        ProficiencyRecord r = new ProficiencyRecord();
        r.id = cursor.getInt(cursor.getColumnIndex("_id"));
        r.questionKey = cursor.getString(cursor.getColumnIndex("question_key"));
        r.questionValue = cursor.getString(cursor.getColumnIndex("question_value"));
        r.answerKey = cursor.getString(cursor.getColumnIndex("answer_key"));
        r.lastFail = cursor.getString(cursor.getColumnIndex("last_fail"));
        r.smoothedValue = cursor.getFloat(cursor.getColumnIndex("smoothed_value"));
        return r;
    }

    /**
     * The rating comes from the row with the fewest fails for this game type; 0 means no score
     * exists yet.
     */
    public final int ratingFor(Activity context, int gameType) {
        LessonSettings lessonSettings = new LessonSettings(gameType);
        int lessonItems = lessonSettings.countItems(context);

        Cursor cursor = database.query(
                "scores", ScoreColumns.columns,
                "game_type=" + gameType, null, null, null, "fails ASC");

        int rating = 0;
        if (cursor.moveToFirst()) {
            int fails = cursor.getInt(cursor.getColumnIndex("fails"));
            rating = computeRating(fails, lessonItems);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return rating;
    }

    /**
     * Fails are measured against the lesson size, for example 3 fails over 10 items gives 0.3 and
     * rating 3, and 2 over 10 gives 0.2 and rating 4. Zero fails always gives 5, and with zero
     * items any fail gives an infinite ratio and rating 1.
     */
    public static int computeRating(int fails, int lessonItems) {
        float f = ((float) fails) / lessonItems;
        return fails == 0 ? 5 : f <= 0.2f ? 4 : f <= 0.5 ? 3 : f<=1.5 ? 2 : 1;
    }
}
