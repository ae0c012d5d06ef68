package com.alnezo.ludome.ludomedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.Player;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Static helpers that map Game and Player objects to four SQLite tables and back. Each public
 * method opens its own LudoMeDBHelper connection and closes it before returning, except
 * savePlayerNumberSuitabilitiesToDatabase, which works on the caller's open database. The
 * synchronized methods all lock on this class, so no two of them run at the same time.
 */
public class DatabaseController {
    private static final String TAG = "DatabaseController";
    /**
     * Builds one row of the games table. The _ID is the game's own ID rather than a generated one,
     * so saving the same game again must target the same row. Booleans are stored as 1 or 0, which
     * is what the readers compare against. The title, the thumbnail URL and every numeric field go
     * into NOT NULL columns, and toString is called on the thumbnail URL, so the game must have
     * one. Only score and reason may be null.
     */
    private static ContentValues generateGameContentValues(Game game){
        ContentValues gameContentValues = new ContentValues();
        gameContentValues.put(LudoMeDbContract.GameEntry._ID, game.getGameID());
        // Put a 1 if game is an expansion or 0 if not
        gameContentValues.put(LudoMeDbContract.GameEntry.IS_EXPANSION, game.isExpansion());
        gameContentValues.put(LudoMeDbContract.GameEntry.IS_IN_COLLECTION, game.isInCollection());
        gameContentValues.put(LudoMeDbContract.GameEntry.HAS_BEEN_DELETED, game.hasBeenDeleted());
        gameContentValues.put(LudoMeDbContract.GameEntry.MAX_PLAY_TIME, game.getMaxPlayTime());
        gameContentValues.put(LudoMeDbContract.GameEntry.MAX_PLAYERS, game.getMaxPlayers());
        gameContentValues.put(LudoMeDbContract.GameEntry.MIN_PLAY_TIME, game.getMinPlayTime());
        gameContentValues.put(LudoMeDbContract.GameEntry.MIN_PLAYERS, game.getMinPlayers());
        gameContentValues.put(LudoMeDbContract.GameEntry.NUM_OF_PLAYS, game.getNumOfPlays());
        gameContentValues.put(LudoMeDbContract.GameEntry.RATING, game.getRating());
        // Since URL can't be stored in a SQLite database unless string, just converting to string
        gameContentValues.put(LudoMeDbContract.GameEntry.THUMBNAIL_URL, game.getThumbnailUrl().toString());
        gameContentValues.put(LudoMeDbContract.GameEntry.TITLE, game.getTitle());
        gameContentValues.put(LudoMeDbContract.GameEntry.WEIGHT, game.getWeight());
        gameContentValues.put(LudoMeDbContract.GameEntry.WEIGHT_BRACKET, game.getWeightBracket());
        gameContentValues.put(LudoMeDbContract.GameEntry.SCORE, game.getScore());
        gameContentValues.put(LudoMeDbContract.GameEntry.REASON, game.getReason());

        return gameContentValues;
    }

    /**
     * Saves one player's ratings, one row per player name and game ID pair. The ratings table has
     * no unique constraint, so the lookup before each write is what stops a pair from being stored
     * twice: an existing row is updated, otherwise a new row is inserted. An empty array writes
     * nothing, and rows for games missing from the array are left as they are. This method takes
     * no lock of its own; savePlayersToDatabase calls it while holding the class lock.
     */
    public static void saveRatingsToDatabase(Context context, String playerName, SparseIntArray ratings){
        // Open connection to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Iterate through ratings, creating content values for each game and saving them
        // in a database
        for (int i = 0; i < ratings.size(); i++){
            int gameId = ratings.keyAt(i);
            // The key comes from keyAt(i), so get returns the same value as valueAt(i), found by a
            // binary search.
            int gameRating = ratings.get(gameId);
            String selection = LudoMeDbContract.RatingsEntry.NAME + " =? AND " +
                    LudoMeDbContract.RatingsEntry.GAME_ID + " =?";
            String[] selectionArgs ={playerName, String.valueOf(gameId)};
            Cursor mCursor = db.query(LudoMeDbContract.RatingsEntry.TABLE_NAME,
                    null, selection, selectionArgs, null, null, null);
            // Generate content values using generateRatingContentValues method
            ContentValues ratingContentValues = generateRatingContentValues(playerName,
                    gameId, gameRating);

            // If there are already rating values in table for the player, update them
            if (mCursor.moveToFirst()){
                // Updates every row matching the pair, so any copies already present all get the
                // new rating.
                db.update(LudoMeDbContract.RatingsEntry.TABLE_NAME, ratingContentValues,
                        selection, selectionArgs);
            }
            // Otherwise, create new rows in the table with the ratings values
            else {
                db.insert(LudoMeDbContract.RatingsEntry.TABLE_NAME,null, ratingContentValues );
            }
            mCursor.close();
        }
        // Close database connection
        db.close();
    }

    private static ContentValues generateRatingContentValues(String playerName, int gameId, int gameRating){
        ContentValues ratingsContentValues = new ContentValues();
        ratingsContentValues.put(LudoMeDbContract.RatingsEntry.NAME, playerName);
        ratingsContentValues.put(LudoMeDbContract.RatingsEntry.GAME_ID, gameId);
        ratingsContentValues.put(LudoMeDbContract.RatingsEntry.RATING, gameRating);
        return ratingsContentValues;
    }

    private static ContentValues generateSuitabilitiesContentValues(int gameId, int playerCount, int suitability){
        ContentValues suitabilitiesContentValues = new ContentValues();
        suitabilitiesContentValues.put(LudoMeDbContract.SuitabilitiesEntry.GAME_ID, gameId);
        suitabilitiesContentValues.put(LudoMeDbContract.SuitabilitiesEntry.PLAYER_COUNT, playerCount);
        suitabilitiesContentValues.put(LudoMeDbContract.SuitabilitiesEntry.SUITABILITY, suitability);
        return suitabilitiesContentValues;
    }

    /**
     * Retrieves games from the database, adds them to the given collection and sorts it by score
     * @param context The Context to use to connect to the database
     */
    public synchronized static ArrayList<Game> getFullCollectionFromDatabase (Context context,
                                                                       ArrayList<Game> gameCollection){
        // Set up links to the database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        // Loaded games are appended to gameCollection without clearing it, so games already in the
        // list stay and are sorted along with them, and the same list is returned. Every row is
        // loaded, including rows flagged has_been_deleted; the flag is carried on each Game.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Query database for collection
        Cursor mCursor = db.query(LudoMeDbContract.GameEntry.TABLE_NAME, null, null,
                null, null, null, null);

        // Loop through rows and pull out data
        if (mCursor.moveToFirst()) {
            do{
                // Retrieve data from SQLite table
                int gameId = mCursor.getInt(mCursor.getColumnIndex(LudoMeDbContract.GameEntry._ID));
                String title = mCursor.getString(mCursor.getColumnIndex(LudoMeDbContract.GameEntry.TITLE));
                // Stays null if the stored string does not parse as a URL; the game is still
                // added, with no thumbnail.
                URL thumbnailUrl = null;

               // Creates an URL from a thumbnail URL string saved in database
                try {
                    thumbnailUrl = new URL(mCursor.getString(mCursor.getColumnIndex(LudoMeDbContract.GameEntry.THUMBNAIL_URL)));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Malformed URL for game "+title+" while retrieving from database");
                }
                double weight = mCursor.getDouble(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.WEIGHT));
                int weightBracket = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.WEIGHT_BRACKET));
                int minPlayers = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.MIN_PLAYERS));
                int maxPlayers = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.MAX_PLAYERS));
                int minPlayTime = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.MIN_PLAY_TIME));
                int maxPlayTime = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.MAX_PLAY_TIME));
                double rating = mCursor.getDouble(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.RATING));
                int numOfPlays = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.NUM_OF_PLAYS));
                boolean isExpansion;
                // Only a stored 1 counts as true, matching how booleans are written.
                if (mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.IS_EXPANSION)) == 1 ){
                    isExpansion = true;
                }
                else {
                    isExpansion = false;
                }
                boolean isInCollection;
                if (mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.IS_IN_COLLECTION)) == 1 ){
                    isInCollection = true;
                }
                else {
                    isInCollection = false;
                }
                boolean hasBeenDeleted = (mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.HAS_BEEN_DELETED)) == 1) ;
                String reason = mCursor.getString(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.REASON));
                double score = mCursor.getDouble(
                        mCursor.getColumnIndex(LudoMeDbContract.GameEntry.SCORE));

                // Opens another connection for every game row while this cursor is still open, so
                // loading N games runs N + 1 queries.
                SparseIntArray playerNumberSuitabilities = getSuitabilitiesFromDatabase(context, gameId);

                // Create game object
                Game game = new Game(gameId, title, thumbnailUrl, weight, weightBracket,
                        minPlayers, maxPlayers, minPlayTime, maxPlayTime, rating,
                        numOfPlays, isExpansion, isInCollection, hasBeenDeleted, reason, score,
                            playerNumberSuitabilities);
                gameCollection.add(game);

            } while(mCursor.moveToNext());
        }
        // Close cursor
        mCursor.close();
        // Close database connection
        db.close();

        // Sort collection
        Collections.sort(gameCollection, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                // Higher score sorts first. For scores 7.5 and 3.0 the diff is 4.5, so compare
                // returns -1 and the 7.5 game comes first. Equal scores return 0, and because
                // Collections.sort is stable they keep their existing order in the list.
                double diff =  lhs.getScore() - rhs.getScore();
                if (diff > 0){
                    return -1;
                }
                else if (diff < 0){
                    return 1;
                }
                else return 0;
            }
        });

        return gameCollection;

    }

    /**
     * Pulls suitability ratings for a game from the database, given a context and game ID
     * @param context the context used to connect to the database
     * @param gameId the game ID of the game for which suitability ratings should be retrieved
     * @return SparseIntArray of the suitability ratings
     *         returns an empty SparseIntArray if none were found
     */
    private static SparseIntArray getSuitabilitiesFromDatabase(Context context, int gameId) {
        // Set up links to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = LudoMeDbContract.SuitabilitiesEntry.GAME_ID + " = ?";
        // Query database for set of suitablities rows that match the gameId
        Cursor mCursor = db.query(LudoMeDbContract.SuitabilitiesEntry.TABLE_NAME, null, selection,
                    new String [] {String.valueOf(gameId)}, null, null, null);
        // Initialise SparseIntArray
        SparseIntArray playerNumberSuitabilities = new SparseIntArray();
        // If the cursor has any rows
        if (mCursor.moveToFirst()){
            // Loop through the rows, retrieve the player count and rating for each
            // and add them to playerNumberSuitabilities SparseIntArray
            do {
                int playerCount = mCursor.getInt(mCursor
                        .getColumnIndex(LudoMeDbContract.SuitabilitiesEntry.PLAYER_COUNT));
                int suitability = mCursor.getInt(mCursor
                        .getColumnIndex(LudoMeDbContract.SuitabilitiesEntry.SUITABILITY));
                // append is fastest when player counts arrive in increasing order and otherwise
                // falls back to put. If two rows share a player count, the later row wins.
                playerNumberSuitabilities.append(playerCount, suitability);
            } while (mCursor.moveToNext());
        }
        // Close the cursor
        mCursor.close();
        // Close database connection
        db.close();

        // Return the resulting SparseIntArray
        return playerNumberSuitabilities;
    }

    /**
     * Saves or updates each player by name, then saves that player's ratings. The players table
     * has no unique constraint on name, so the name lookup is what keeps one row per name. Two
     * players in the list with the same name end up writing the same row. The generated _ID is
     * never used, so a player is identified only by name. An empty list writes nothing, and
     * players absent from the list keep their rows.
     */
    public synchronized static void savePlayersToDatabase(Context context, ArrayList<Player> playerList){
        // Set up links to the database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues playerContentValues;

        // Loop through player list, creating content values and saving them
        for (int i = 0; i < playerList.size(); i++) {
            // The player row is written before its ratings. Ratings go through
            // saveRatingsToDatabase, which opens a second connection while this one is still open.
            Player player = playerList.get(i);
            playerContentValues = generatePlayerContentValues(player);
            // Check if player already exists in database
            String [] projection = {LudoMeDbContract.PlayerEntry.NAME};
            String selection = LudoMeDbContract.PlayerEntry.NAME + " =?";
            String [] selectionArgs = {player.getName()};

            Cursor mCursor = db.query(LudoMeDbContract.PlayerEntry.TABLE_NAME, projection,
                    selection, selectionArgs, null, null, null);

            // If the player already has an entry in the database, update that entry
            if (mCursor.getCount() > 0){
                // Updates every row with this name, so all copies of a player get the same values.
                db.update(LudoMeDbContract.PlayerEntry.TABLE_NAME, playerContentValues,
                        LudoMeDbContract.PlayerEntry.NAME + "=?",
                        new String[] {player.getName()});
            }
            // Otherwise save a new entry for the player in the database
            else {
                db.insert(LudoMeDbContract.PlayerEntry.TABLE_NAME, null, playerContentValues);

            }
            // Save the ratings for this player in the database
            saveRatingsToDatabase(context, player.getName(), player.getRatings());

            mCursor.close();
        }
        db.close();
    }

    /**
     * Moves a player's row and ratings from one name to another, as players are stored by name.
     */
    public synchronized static void renamePlayerInDatabase(Context context, String oldName, String newName){
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues nameContentValues = new ContentValues();
        nameContentValues.put(LudoMeDbContract.PlayerEntry.NAME, newName);
        db.update(LudoMeDbContract.PlayerEntry.TABLE_NAME, nameContentValues,
                LudoMeDbContract.PlayerEntry.NAME + "=?", new String[] {oldName});
        db.update(LudoMeDbContract.RatingsEntry.TABLE_NAME, nameContentValues,
                LudoMeDbContract.RatingsEntry.NAME + "=?", new String[] {oldName});
        db.close();
    }

    /**
     * isSelected is stored as 1 or 0 and read back by comparing with 1.
     */
    private static ContentValues generatePlayerContentValues(Player player){
        ContentValues playerContentValues = new ContentValues();
        playerContentValues.put(LudoMeDbContract.PlayerEntry.NAME, player.getName());
        playerContentValues.put(LudoMeDbContract.PlayerEntry.EXPERIENCE_LEVEL, player.getExperienceLevel());
        playerContentValues.put(LudoMeDbContract.PlayerEntry.SPEED_MODIFIER, player.getPlaySpeedModifier());
        playerContentValues.put(LudoMeDbContract.PlayerEntry.NUM_OF_PLAYS, player.getNumOfPlays());
        playerContentValues.put(LudoMeDbContract.PlayerEntry.IS_SELECTED, player.isSelected());

        return playerContentValues;
    }


    /**
     * Loads every player row together with its ratings, and returns an empty list when the table
     * is empty. Ratings are looked up by player name, so two rows with the same name get the same
     * ratings. Each player costs one extra connection and query.
     */
    public synchronized static ArrayList<Player> getPlayersFromDatabase(Context context){
        // Set up database link
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Retrieve players from database
        Cursor mCursor = db.query(LudoMeDbContract.PlayerEntry.TABLE_NAME, null, null, null,
                null, null, null);
        // Create an empty ArrayList to hold the Players once they are pulled from database
        ArrayList<Player> playerList = new ArrayList<>();
        // If Cursor has playerlist data
        if(mCursor.moveToFirst()){
            // Loop through and pull each row of data out, turning it into a Player object
            do {
                String name = mCursor.getString(
                        mCursor.getColumnIndex(LudoMeDbContract.PlayerEntry.NAME));
                int experienceLevel = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.PlayerEntry.EXPERIENCE_LEVEL));
                double speedModifier = mCursor.getDouble(
                        mCursor.getColumnIndex(LudoMeDbContract.PlayerEntry.SPEED_MODIFIER));
                int numOfPlays = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.PlayerEntry.NUM_OF_PLAYS));
                boolean isSelected = mCursor.getInt(
                                mCursor.getColumnIndex(LudoMeDbContract.PlayerEntry.IS_SELECTED)) == 1;

                SparseIntArray ratings = getRatingsFromDatabase(context, name);
                Player player = new Player(name, experienceLevel, speedModifier, numOfPlays, isSelected, ratings);
                playerList.add(player);

            } while (mCursor.moveToNext());
        }
        // Close stuff
        mCursor.close();
        db.close();
        return  playerList;
    }

    /**
     * Collects every rating row for this name into a map from game ID to rating. If the same game
     * appears twice, the later row overwrites the earlier one. Returns an empty array when the
     * player has no ratings. This method takes no lock; its callers hold the class lock.
     */
    private static SparseIntArray getRatingsFromDatabase(Context context, String name){
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SparseIntArray ratings = new SparseIntArray();

        // Get ratings for this player from ratings table
        Cursor mCursor = db.query(LudoMeDbContract.RatingsEntry.TABLE_NAME, null,
                LudoMeDbContract.RatingsEntry.NAME + " =?", new String[] {name} ,
                null, null, null);

        // Go through and add rating data to SparseIntArray
        if (mCursor.moveToFirst()){
            do{
                int gameId = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.RatingsEntry.GAME_ID));
                int rating = mCursor.getInt(
                        mCursor.getColumnIndex(LudoMeDbContract.RatingsEntry.RATING));
                ratings.put(gameId, rating);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();

        return ratings;
    }

    /**
     * Marks the game as deleted rather than removing it: the row stays with has_been_deleted set
     * to 1, so getFullCollectionFromDatabase still loads it. A later saveCollectionToDatabase
     * writes the flag from the Game object again. Suitability rows are untouched, and if no row
     * has this ID nothing changes.
     */
    public synchronized static void deleteGameFromDatabaseCollection(Context context, Game game){
        // Set up links to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.d(TAG, "Database connection open");
        // Create new content values (for update action)
        ContentValues deletedGameValue = new ContentValues();
        deletedGameValue.put(LudoMeDbContract.GameEntry.HAS_BEEN_DELETED, true);
        Log.d(TAG, "Content values generated");
        // Make selection (for where clause)
        String selection = LudoMeDbContract.GameEntry._ID + "=?";
        String[] selectionArgs = {String.valueOf(game.getGameID())};
        // Run query to update database with value that game has been deleted
        db.update(LudoMeDbContract.GameEntry.TABLE_NAME, deletedGameValue, selection, selectionArgs);
        Log.d(TAG, "Query completed");
        db.close();
        Log.d(TAG, "Database connection closed");
    }

    /**
     * Saves the games in the fullCollection ArrayList to the database
     * @param context the Context to use to connect to the database
     */
    public synchronized static void saveCollectionToDatabase (Context context, ArrayList<Game> fullCollection){
        // Set up links to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        // Creates or updates each game by its ID, then its suitabilities, all through this
        // connection; the suitabilities helper does not close it. An empty list writes nothing,
        // and games absent from the list keep their rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Loop through game list, creating content values and creating or updating the values in
        // the database
        for (int i = 0; i < fullCollection.size(); i++){
            Game game = fullCollection.get(i);

            // Check if game is already in database
            Cursor mCursor = db.query(LudoMeDbContract.GameEntry.TABLE_NAME, null,
                    LudoMeDbContract.GameEntry._ID + "=?",
                    new String[] {String.valueOf(game.getGameID())}, null, null, null);

            // Create content values for the individual game
            ContentValues gameContentValues = generateGameContentValues(game);

            // If game already exists in database (determined by getCount) update relevant row with
            // new info
            if (mCursor.getCount() > 0) {

                // update row where gameID (primary key) is equiv to generic game ID
                db.update(LudoMeDbContract.GameEntry.TABLE_NAME, gameContentValues,
                        LudoMeDbContract.GameEntry._ID + "=?",
                        new String[]{String.valueOf(game.getGameID())});

            }
            // Otherwise, insert new row into database
            else {
                // The lookup above is needed because _ID is the primary key. Inserting an ID that
                // is already present fails, and SQLiteDatabase.insert reports this by returning -1
                // rather than by throwing.
                db.insert(LudoMeDbContract.GameEntry.TABLE_NAME, null, gameContentValues);
            }

            // Save the suitability ratings from game to database
            savePlayerNumberSuitabilitiesToDatabase(db, game.getGameID(), game.getPlayerNumberSuitabilities());

            // Close cursor
            mCursor.close();
        }
        // Close database connection
        db.close();
    }
    /**
     * Creates or updates one row per game ID and player count pair, using the caller's open
     * database and leaving it open. The suitabilities table has no unique constraint on the pair,
     * so the lookup is what keeps each pair to one row. Player counts missing from the array keep
     * their old rows, and an empty array writes nothing. This method takes no lock of its own.
     */
    public static void savePlayerNumberSuitabilitiesToDatabase(SQLiteDatabase db, int gameId,
                                                               SparseIntArray playerNumberSuitabilities) {

        // Loop through the suitability ratings
        for (int i = 0; i < playerNumberSuitabilities.size(); i++){
            // Pull out player count and suitability
            int playerCount = playerNumberSuitabilities.keyAt(i);
            int suitability = playerNumberSuitabilities.valueAt(i);

            // Check if there's an existing row that matches the player count of this rating
            String selection = LudoMeDbContract.SuitabilitiesEntry.GAME_ID + " = ? AND " +
                    LudoMeDbContract.SuitabilitiesEntry.PLAYER_COUNT + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(gameId), String.valueOf(playerCount)};

            Cursor mCursor = db.query(LudoMeDbContract.SuitabilitiesEntry.TABLE_NAME, null,
                    selection, selectionArgs, null,null, null);

            // Create contentValues from the playerCount and gameId and suitability
            ContentValues suitabilityCV = generateSuitabilitiesContentValues(gameId, playerCount, suitability);

            // If a row already exists for the that players suitability rating for that gameID
            // update an entry in that row with the suitability value
            if (mCursor.getCount() >0) {
                db.update(LudoMeDbContract.SuitabilitiesEntry.TABLE_NAME, suitabilityCV, selection, selectionArgs);
            }
            // Otherwise create a row for that player count and associate the suitability value with it
            else {
                db.insert(LudoMeDbContract.SuitabilitiesEntry.TABLE_NAME, null, suitabilityCV);
            }
            // Close cursor
            mCursor.close();
        }

    }

    /**
     * Removes the game's row outright, unlike deleteGameFromDatabaseCollection, which only flags
     * it. Suitability rows for the game are left in place. Deleting an ID that is not present
     * changes nothing.
     */
    public synchronized static void resetGameInDatabaseCollection(Context context, Game game){
        // Set up links to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(LudoMeDbContract.GameEntry.TABLE_NAME, LudoMeDbContract.GameEntry._ID + " = ?",
                new String [] {String.valueOf(game.getGameID())});

        Cursor mCursor = db.query(LudoMeDbContract.GameEntry.TABLE_NAME,
                new String[] {LudoMeDbContract.GameEntry._ID},
                LudoMeDbContract.GameEntry._ID + "=?",
                new String[] {String.valueOf(game.getGameID())}, null, null, null);
        mCursor.close();

        db.close();
    }
    /**
     * Deletes by name, so every player row and every rating row with that name is removed. The
     * follow-up query confirms that no player row remains before the toast is shown; otherwise
     * nothing is shown. Toast needs a thread with a Looper, such as the main thread.
     */
    public synchronized static void deletePlayerFromDatabase (Context context, Player player){
        // Set up links to database
        SQLiteOpenHelper dbHelper = new LudoMeDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Delete player entry from players table
        db.delete(LudoMeDbContract.PlayerEntry.TABLE_NAME,
                LudoMeDbContract.PlayerEntry.NAME + " = ?",
                new String[] {player.getName()}
        );

        // Delete player ratings from ratings table
        db.delete(LudoMeDbContract.RatingsEntry.TABLE_NAME,
                LudoMeDbContract.RatingsEntry.NAME + " = ?",
                new String[]{player.getName()}
        );

        Cursor mCursor = db.query(LudoMeDbContract.PlayerEntry.TABLE_NAME,
                new String[] {LudoMeDbContract.PlayerEntry.NAME},
                LudoMeDbContract.PlayerEntry.NAME + "=?",
                new String[] {player.getName()}, null, null, null);

        if (!mCursor.moveToFirst()){
            Toast.makeText(context, "Player successfully deleted", Toast.LENGTH_LONG).show();
        }
        mCursor.close();
        db.close();
    }
}
