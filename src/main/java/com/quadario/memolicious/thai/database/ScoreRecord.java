package com.quadario.memolicious.thai.database;

import java.util.Date;

/**
 * Plain holder for one scores row, filled by DatabaseHelper.readScore.
 */
public final class ScoreRecord {
    long id;
    int gameType;
    public int score;
    public Date date;
    int fails;
    int gameTime;
}
