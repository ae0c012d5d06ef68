package com.alnezo.ludome.ludomedb;

import android.provider.BaseColumns;

/**
 * Table and column names shared by LudoMeDBHelper and DatabaseController. Each entry's _ID comes
 * from BaseColumns as "_id". Changing a value renames the column for new installs only; existing
 * databases keep the old name unless onUpgrade migrates it.
 */
public class LudoMeDbContract {
    //  Game entry class used to map the elements of the SQLite table in which board games
    // will be stored
    public static final class GameEntry implements BaseColumns {
        // Constant values used to modify or retrieve elements from SQLite table
        public static final String TABLE_NAME = "games";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String WEIGHT = "weight";
        public static final String WEIGHT_BRACKET = "weight_bracket";
        public static final String MIN_PLAYERS = "min_players";
        public static final String MAX_PLAYERS = "max_players";
        public static final String MIN_PLAY_TIME = "min_play_time";
        public static final String MAX_PLAY_TIME = "max_play_time";
        /**
         * The games table stores this rating as REAL, while the ratings table stores per-player
         * ratings as INTEGER.
         */
        public static final String RATING = "rating";
        public static final String NUM_OF_PLAYS = "num_of_plays";
        public static final String IS_EXPANSION = "is_expansion";
        public static final String SCORE = "score";
        public static final String REASON = "reason";
        public static final String HAS_BEEN_DELETED = "has_been_deleted";
        public static final String IS_IN_COLLECTION = "is_in_collection";
    }
    // Player entry class used to map the elements of the SQLite table in which player
    // information will be stored
    public static final class PlayerEntry implements BaseColumns {
        // Constant values used to modify or retrieve elements from SQLite table
        public static final String TABLE_NAME = "players";
        public static final String NAME = "name";
        public static final String EXPERIENCE_LEVEL = "experience_level";
        public static final String SPEED_MODIFIER = "speed_modifier";
        public static final String IS_SELECTED = "is_selected";
        public static final String NUM_OF_PLAYS = "num_of_plays";
    }

    // SQLITE table in which ratings for each player are stored
    public static final class RatingsEntry implements BaseColumns {
        // Constant values used to modify or retrieve elements from the database
        public static final String TABLE_NAME = "ratings";
        /**
         * Holds the same player name string as PlayerEntry.NAME. Ratings are tied to players only
         * by this value, with no foreign key.
         */
        public static final String NAME = "name";
        public static final String GAME_ID = "game_id";
        public static final String RATING = "rating";
    }

    // SQLITE table in which information on best player # of each board game is stored
    public static final class SuitabilitiesEntry implements BaseColumns {
        public static final String TABLE_NAME = "suitabilities";
        public static final String GAME_ID = "game_id";
        public static final String PLAYER_COUNT = "player_count";
        public static final String SUITABILITY = "suitability";
    }
}
