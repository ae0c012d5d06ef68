/*
 * Defines the schema of the app's single SQLite file: on first open it creates four tables, for
 * games, players, per-player game ratings and per-game player-count suitabilities, with column
 * names taken from the contract class. Games are keyed by the game ID the caller supplies, while
 * the other three tables number their rows themselves. Ratings reach players only through a
 * matching name text, and suitabilities declare a foreign key to the game ID.
 */
package com.alnezo.ludome.ludomedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each DatabaseController method builds a new helper and closes its database when done; the file
 * is opened, and created if absent, only on the first getReadableDatabase or getWritableDatabase
 * call.
 */
public class LudoMeDBHelper extends SQLiteOpenHelper {
    // The database name
    static final String DATABASE_NAME = "ludome.db";
    // Increment the database version if changes are made to database file
    private static final int DATABASE_VERSION = 1;
    public LudoMeDBHelper (Context context){
        // A null factory gives default cursors, and the version passed here is compared with the
        // one stored in the file to choose between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet; score and reason are the only nullable
     * game columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // Creates a table in the database to store board games
        final String CREATE_GAME_TABLE = "CREATE TABLE " +
                LudoMeDbContract.GameEntry.TABLE_NAME +" (" +
                LudoMeDbContract.GameEntry._ID + " INTEGER PRIMARY KEY, " +
                LudoMeDbContract.GameEntry.TITLE + " TEXT NOT NULL, " +
                LudoMeDbContract.GameEntry.THUMBNAIL_URL + " TEXT NOT NULL, " +
                LudoMeDbContract.GameEntry.WEIGHT + " REAL NOT NULL, " +
                LudoMeDbContract.GameEntry.WEIGHT_BRACKET + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.MIN_PLAYERS + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.MAX_PLAYERS + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.MIN_PLAY_TIME + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.MAX_PLAY_TIME + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.RATING + " REAL NOT NULL, " +
                LudoMeDbContract.GameEntry.NUM_OF_PLAYS + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.IS_EXPANSION + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.SCORE + " REAL, " +
                LudoMeDbContract.GameEntry.REASON + " TEXT, " +
                LudoMeDbContract.GameEntry.HAS_BEEN_DELETED + " INTEGER NOT NULL, " +
                LudoMeDbContract.GameEntry.IS_IN_COLLECTION + " INTEGER NOT NULL" +

                ");";

        // Creates a table in the database to store information on players
        final String CREATE_PLAYER_TABLE = "CREATE TABLE " +
                LudoMeDbContract.PlayerEntry.TABLE_NAME + " (" +
                LudoMeDbContract.PlayerEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                LudoMeDbContract.PlayerEntry.NAME + " TEXT NOT NULL, " +
                LudoMeDbContract.PlayerEntry.EXPERIENCE_LEVEL + " INTEGER NOT NULL, " +
                LudoMeDbContract.PlayerEntry.SPEED_MODIFIER + " REAL NOT NULL, " +
                LudoMeDbContract.PlayerEntry.IS_SELECTED + " INTEGER NOT NULL, " +
                LudoMeDbContract.PlayerEntry.NUM_OF_PLAYS + " INTEGER NOT NULL" +
                ");";

        // Creates a table in the database to store ratings
        final String CREATE_RATINGS_TABLE = "CREATE TABLE " +
                LudoMeDbContract.RatingsEntry.TABLE_NAME + "(" +
                LudoMeDbContract.RatingsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                LudoMeDbContract.RatingsEntry.NAME + " TEXT NOT NULL, " +
                LudoMeDbContract.RatingsEntry.GAME_ID + " INTEGER NOT NULL, " +
                LudoMeDbContract.RatingsEntry.RATING + " INTEGER NOT NULL" +
                ");";

        // Creates a table in the database to store player count suitabilities
        final String CREATE_SUITABILITIES_TABLE = "CREATE TABLE " +
                LudoMeDbContract.SuitabilitiesEntry.TABLE_NAME + " (" +
                LudoMeDbContract.SuitabilitiesEntry._ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                LudoMeDbContract.SuitabilitiesEntry.GAME_ID + " INTEGER NOT NULL, " +
                LudoMeDbContract.SuitabilitiesEntry.PLAYER_COUNT +" INTEGER NOT NULL, " +
                LudoMeDbContract.SuitabilitiesEntry.SUITABILITY + " INTEGER NOT NULL, " +

                "FOREIGN KEY(" + LudoMeDbContract.SuitabilitiesEntry.GAME_ID + ") REFERENCES " +
                LudoMeDbContract.GameEntry.TABLE_NAME + "("+ LudoMeDbContract.GameEntry._ID + ")" +
                ");";

        // Declaring _ID as INTEGER PRIMARY KEY makes it the rowid, so an explicit game ID is kept
        // and a second insert with the same ID fails, which is why saveCollectionToDatabase
        // queries before choosing insert or update.
        db.execSQL(CREATE_GAME_TABLE);

        // Name is not unique here; savePlayersToDatabase keeps one row per name by querying before
        // it inserts.
        db.execSQL(CREATE_PLAYER_TABLE);

        // Nothing stops two rows sharing a name and game ID; saveRatingsToDatabase updates an
        // existing pair instead of inserting.
        db.execSQL(CREATE_RATINGS_TABLE);

        // The same query-then-update step in savePlayerNumberSuitabilitiesToDatabase keeps one row
        // per game and player count.
        db.execSQL(CREATE_SUITABILITIES_TABLE);
    }

    /**
     * Empty, so raising the version leaves existing tables as they are and does not rerun
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
