/*
 * Round-trips data through DatabaseController on Robolectric's SQLite. Saving again updates rows
 * in place, and games load by score, highest first. Hiding a game keeps a flagged row, while
 * resetting removes it. Deleting a player removes the player's ratings too. game() builds games
 * that differ only in id, score and expansion flag; id 2 is the expansion.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseIntArray;

import com.alnezo.ludome.ludomedb.DatabaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Constructor arguments are positional. Only id, score and the expansion flag (true for id 2)
     * vary; the tests also rely on rating 7.5 and maximum play time 45.
     */
    private static Game game(int id, double score) throws Exception {
        SparseIntArray suitabilities = new SparseIntArray();
        suitabilities.put(2, Game.GOOD);
        suitabilities.put(3, Game.PERFECT);
        return new Game(id, "Game " + id, new URL("http://example.org/" + id + ".png"), 2.5, 3, 2, 3, 30, 45,
                7.5, 4, id == 2, true, false, "reason", score, suitabilities);
    }

    private List<Game> stored() {
        return DatabaseController.getFullCollectionFromDatabase(context, new ArrayList<Game>());
    }

    @Test
    public void gamesAndTheirSuitabilitiesRoundTripAndAreUpdatedInPlace() throws Exception {
        Game first = game(1, 2.0);
        // The second save holds only game 1, yet game 2 is still stored afterwards, so saving
        // updates or adds rows and never replaces the table.
        DatabaseController.saveCollectionToDatabase(context, new ArrayList<>(Arrays.asList(first, game(2, 6.0))));
        first.setNumOfPlays(5);
        first.setPlayerSuitability(3, Game.BAD);
        DatabaseController.saveCollectionToDatabase(context, new ArrayList<>(Arrays.asList(first)));

        List<Game> games = stored();
        assertEquals(2, games.size());
        // Score 6.0 comes before 2.0.
        assertEquals("highest score first", 2, games.get(0).getGameID());
        Game loaded = games.get(1);
        assertEquals("Game 1", loaded.getTitle());
        assertEquals("http://example.org/1.png", loaded.getThumbnailUrl().toString());
        assertEquals(5, loaded.getNumOfPlays());
        assertEquals(45, loaded.getMaxPlayTime());
        assertEquals(7.5, loaded.getRating(), 0);
        // Changing count 3 to BAD replaces its row, so there are still two suitabilities.
        assertEquals(2, loaded.getPlayerNumberSuitabilities().size());
        assertEquals(Game.BAD, loaded.getPlayerNumberSuitability(3));
        assertTrue(games.get(0).isExpansion());
        assertTrue(!loaded.isExpansion() && loaded.isInCollection());
    }

    @Test
    public void hidingFlagsTheRowWhileResettingRemovesIt() throws Exception {
        DatabaseController.saveCollectionToDatabase(context, new ArrayList<>(Arrays.asList(game(1, 0), game(3, 0))));
        // Only the id is used, so a bare Game(id) is enough to hide game 1 and reset game 3.
        DatabaseController.deleteGameFromDatabaseCollection(context, new Game(1));
        DatabaseController.resetGameInDatabaseCollection(context, new Game(3));

        List<Game> games = stored();
        assertEquals(1, games.size());
        assertEquals(1, games.get(0).getGameID());
        assertTrue(games.get(0).hasBeenDeleted());
    }

    @Test
    public void playersAndRatingsRoundTripByNameAndDeletingRemovesBoth() {
        SparseIntArray ratings = new SparseIntArray();
        ratings.put(1, 6);
        // Ann is saved with one rating and as selected; Ben has no ratings.
        Player ann = new Player("Ann", 4, Player.FAST_SPEED, 3, true, ratings);
        Player ben = new Player("Ben", 2, Player.SLOW_SPEED, 1, false, new SparseIntArray());
        DatabaseController.savePlayersToDatabase(context, new ArrayList<>(Arrays.asList(ann, ben)));
        ann.setRating(1, 9);
        ann.setRating(2, 4);
        ann.setNumOfPlays(4);
        // Re-saving Ann alone updates rating 1, adds rating 2 and changes her play count, while
        // Ben's row stays.
        DatabaseController.savePlayersToDatabase(context, new ArrayList<>(Arrays.asList(ann)));

        List<Player> players = DatabaseController.getPlayersFromDatabase(context);
        assertEquals(2, players.size());
        Player loaded = players.get(0);
        assertEquals("Ann", loaded.getName());
        assertEquals(4, loaded.getNumOfPlays());
        assertEquals(Player.FAST_SPEED, loaded.getPlaySpeedModifier(), 0);
        assertTrue(loaded.isSelected());
        assertEquals(2, loaded.getRatings().size());
        assertEquals(9, loaded.getRating(1));

        DatabaseController.deletePlayerFromDatabase(context, ann);
        players = DatabaseController.getPlayersFromDatabase(context);
        assertEquals(1, players.size());
        assertEquals("Ben", players.get(0).getName());
        // Ann comes back with no ratings and is now read second, after Ben. Her old rating for
        // game 1 is gone, giving -1, the value for unrated.
        DatabaseController.savePlayersToDatabase(context, new ArrayList<>(Arrays.asList(new Player("Ann", 4, 1.0, 0, false, new SparseIntArray()))));
        assertEquals("ratings go with the player", -1, DatabaseController.getPlayersFromDatabase(context).get(1).getRating(1));
    }
}
