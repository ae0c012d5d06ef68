/*
 * Checks each part of the collection's recommendation score on its own. scores() saves the built
 * games and players to the database and restarts. It then sets every weight to 0 except the one
 * under test at 1.0, gives the handler the player count, time limit, time mode and complexity,
 * sorts, and reads each game's score back by id in list order.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alnezo.ludome.ludomedb.DatabaseController;
import com.alnezo.ludome.viewcollection.CollectionHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recommendation score of CollectionHandler, one part at a time: the other weights are set to 0. */
public class ScoringTest extends AppTestBase {

    /**
     * Preference keys of the six score weights; scores() writes every one on each call, so the
     * previous call's choice is overwritten.
     */
    private static final String[] WEIGHTS = {"gamePlayTime", "playerCountSuitability", "playerRatings",
            "playerExperience", "requestedGameWeight", "numberOfPlays"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<Game> games = new ArrayList<>();
    private final ArrayList<Player> players = new ArrayList<>();

    /**
     * Adds the game to games as a side effect, so the next scores() call saves it; weight is the
     * value compared with the requested bracket and with player experience.
     */
    private Game game(int id, double weight, int minPlayers, int maxPlayers, int minTime, int maxTime, double rating, int plays) throws Exception {
        Game game = new Game(id, "Game " + id, new URL("http://example.org/" + id + ".png"), weight, 0,
                minPlayers, maxPlayers, minTime, maxTime, rating, plays, false, true, false, null, 0, new SparseIntArray());
        games.add(game);
        return game;
    }

    private Player player(String name, int experience, double speed) {
        Player player = new Player(name, experience, speed, 0, true, new SparseIntArray());
        players.add(player);
        return player;
    }

    /** Scores the stored collection for the selected players with only the named weight in use. */
    private List<Double> scores(String weight, int numberOfPlayers, double timeLimit, int timeMode, int complexity) throws Exception {
        DatabaseController.saveCollectionToDatabase(context, games);
        DatabaseController.savePlayersToDatabase(context, players);
        restart();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : WEIGHTS) editor.putString(key, key.equals(weight) ? "1.0" : "0");
        editor.apply();

        CollectionHandler handler = CollectionHandler.getInstance(context);
        handler.setNumberOfPlayers(numberOfPlayers);
        handler.setTimeLimit(timeLimit);
        handler.setTimeMode(timeMode);
        handler.setRequestedWeightBracket(complexity);
        handler.sortGames(context);
        List<Double> scores = new ArrayList<>();
        for (Game game : games) scores.add(CollectionHandler.findGameById(game.getGameID()).getScore());
        return scores;
    }

    @Test
    public void requestedComplexityScoresEachWeightBracket() throws Exception {
        for (int id = 1; id <= 5; id++) game(id, id, 1, 4, 30, 30, 7, 0);
        player("Ann", 5, 1.0);
        // Complexity 0 scores every game 10; complexity 1 falls 2.5 per weight point from 10 at
        // weight 1; complexities 2, 3 and 4 give 10 to weights 1 to 2, 2 to 4 and 4 to 5, and 0 to
        // the rest.
        assertEquals(Arrays.asList(10.0, 10.0, 10.0, 10.0, 10.0), scores("requestedGameWeight", 2, 30, 0, 0));
        assertEquals(Arrays.asList(10.0, 7.5, 5.0, 2.5, 0.0), scores("requestedGameWeight", 2, 30, 0, 1));
        assertEquals(Arrays.asList(10.0, 10.0, 0.0, 0.0, 0.0), scores("requestedGameWeight", 2, 30, 0, 2));
        assertEquals(Arrays.asList(0.0, 10.0, 10.0, 10.0, 0.0), scores("requestedGameWeight", 2, 30, 0, 3));
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 10.0, 10.0), scores("requestedGameWeight", 2, 30, 0, 4));
    }

    @Test
    public void heavierGamesThanTheLeastExperiencedPlayerLosePoints() throws Exception {
        for (int id = 1; id <= 5; id++) game(id, id, 1, 4, 30, 30, 7, 0);
        player("Ann", 4, 1.0);
        player("Ben", 2, 1.0);
        // Ben's experience of 2, the lower of the two, sets the line: weights 1 and 2 keep 10, and
        // each point above loses 2.5, down to 2.5 at weight 5.
        assertEquals(Arrays.asList(10.0, 10.0, 7.5, 5.0, 2.5), scores("playerExperience", 2, 30, 0, 0));
    }

    @Test
    public void weightBracketsSplitTheCollectionIntoFifths() throws Exception {
        for (int id = 1; id <= 12; id++) game(id, id / 10.0, 1, 4, 30, 30, 7, 0);
        scores("requestedGameWeight", 2, 30, 0, 0);
        // Twelve weights from 0.1 to 1.2 are split into brackets 1 to 5, with four games in
        // bracket 3 and two in each of the others.
        int[] expected = {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5};
        for (int id = 1; id <= 12; id++) {
            assertEquals("game " + id, expected[id - 1], CollectionHandler.findGameById(id).getWeightBracket());
        }

        games.clear();
        restart();
        // Games 4 to 12 are reset to bare Game(id) records and the local list is empty; games 1 to
        // 3 are then all expected in bracket 3.
        for (int id = 4; id <= 12; id++) DatabaseController.resetGameInDatabaseCollection(context, new Game(id));
        scores("requestedGameWeight", 2, 30, 0, 0);
        for (int id = 1; id <= 3; id++) assertEquals(3, CollectionHandler.findGameById(id).getWeightBracket());
    }

    @Test
    public void playTimeIsEstimatedPerPlayerAndScoredByTimeMode() throws Exception {
        game(1, 2, 2, 5, 60, 90, 7, 0);   // 10 minutes a player on a base of 40: 69 minutes for 3
        player("Ann", 3, 1.0);
        player("Ben", 3, 1.0);
        // The estimate exceeds the 60-minute limit, and both time modes take 0.9 off. Under a
        // 100-minute limit, mode 1 gives the full 10 while mode 0 gives 6.9, that is 10 times 69
        // over 100.
        assertEquals(9.1, scores("gamePlayTime", 3, 60, 1, 0).get(0), 1e-9);
        assertEquals(9.1, scores("gamePlayTime", 3, 60, 0, 0).get(0), 1e-9);
        assertEquals(10.0, scores("gamePlayTime", 3, 100, 1, 0).get(0), 1e-9);
        assertEquals(6.9, scores("gamePlayTime", 3, 100, 0, 0).get(0), 1e-9);

        // Ben's speed is set from a play_speeds spinner at position 3. scores() saves the players
        // again, so the change reaches the database, the estimate grows, and the score drops to
        // 6.8.
        players.get(1).setPlaySpeedModifier(spinnerAt(3));  // slow: twice the time
        assertEquals(6.8, scores("gamePlayTime", 3, 60, 1, 0).get(0), 1e-9);
    }

    private Spinner spinnerAt(int position) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.play_speeds)));
        spinner.setSelection(position);
        return spinner;
    }

    @Test
    public void theLowestRatingCountsAndUnratedPlayersUseThePublicRating() throws Exception {
        game(1, 2, 1, 4, 30, 30, 8, 0);
        game(2, 2, 1, 4, 30, 30, 7.5, 0);
        game(3, 2, 1, 4, 30, 30, -1, 0);
        player("Ann", 3, 1.0).setRating(1, 6);
        players.get(0).setRating(2, 9);
        player("Ben", 3, 1.0);
        // Game 1 takes Ann's 6 over the public 8; game 2 takes the public 7.5 used for unrated Ben
        // over Ann's 9; game 3, with public rating -1 and no player rating, scores 10.
        assertEquals(Arrays.asList(6.0, 7.5, 10.0), scores("playerRatings", 2, 30, 0, 0));
    }

    @Test
    public void leastPlayedGamesScoreHighest() throws Exception {
        game(1, 2, 1, 4, 30, 30, 7, 0);
        game(2, 2, 1, 4, 30, 30, 7, 5);
        game(3, 2, 1, 4, 30, 30, 7, 20);
        player("Ann", 3, 1.0);
        assertEquals(Arrays.asList(10.0, 7.5, 0.0), scores("numberOfPlays", 2, 30, 0, 0));
    }

    @Test
    public void playerCountSuitabilityScoresAndGamesThatCannotSeatThePlayers() throws Exception {
        for (int suitability = Game.PERFECT; suitability <= Game.BAD; suitability++) {
            // The game id is the suitability value plus 1, so games 1 to 5 hold PERFECT through
            // BAD for two players.
            game(suitability + 1, 2, 1, 4, 30, 30, 7, 0).setPlayerSuitability(2, suitability);
        }
        game(6, 2, 1, 4, 30, 30, 7, 0);
        game(7, 2, 3, 4, 30, 30, 7, 0).setPlayerSuitability(2, Game.PERFECT);
        player("Ann", 3, 1.0);
        // Suitability scores step down by 2.5 from 10 for PERFECT. Game 6, with no entry, and game
        // 7, whose minimum of 3 cannot seat two, both score 0.
        assertEquals(Arrays.asList(10.0, 7.5, 5.0, 2.5, 0.0, 0.0, 0.0), scores("playerCountSuitability", 2, 30, 0, 0));
        assertEquals("Cannot accommodate players", CollectionHandler.findGameById(7).getReason());
        // With only this weight in use, a score of 10 shows as 100.00% match.
        assertEquals("100.00% match", CollectionHandler.findGameById(1).getReason());
    }
}
