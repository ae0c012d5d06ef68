/*
 * Checks two behaviours of Game: how its per-player-count suitability map is rebuilt after the
 * player range changes, and how the suitability string is built for one suitability value. The
 * game helper builds each case from a minimum, a maximum and flat count and suitability pairs.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseIntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Game game(int minPlayers, int maxPlayers, int... countsAndSuitabilities) {
        SparseIntArray suitabilities = new SparseIntArray();
        // Values are read as count and suitability pairs, so an odd number of them throws on the i
        // + 1 read.
        for (int i = 0; i < countsAndSuitabilities.length; i += 2) {
            suitabilities.put(countsAndSuitabilities[i], countsAndSuitabilities[i + 1]);
        }
        Game game = new Game(1);
        game.setMinPlayers(minPlayers);
        game.setMaxPlayers(maxPlayers);
        game.setPlayerNumberSuitabilities(suitabilities);
        return game;
    }

    @Test
    public void suitabilitiesFollowANewPlayerRange() {
        Game game = game(2, 5, 1, Game.GREAT, 3, Game.PERFECT, 6, Game.BAD, 7, Game.BAD);
        game.updatePlayerNumberSuitabilities();
        // Counts 1, 6 and 7 lie outside 2 to 5 and are dropped, count 3 keeps PERFECT (0), and the
        // uncovered counts 2, 4 and 5 appear as 3.
        assertEquals("{2=3, 3=0, 4=3, 5=3}", game.getPlayerNumberSuitabilities().toString());

        game.setMinPlayers(4);
        game.setMaxPlayers(3);
        game.updatePlayerNumberSuitabilities();
        assertEquals(0, game.getPlayerNumberSuitabilities().size());
    }

    @Test
    public void suitabilityStringListsTheMatchingCountsInOrderOrNone() {
        Game game = game(2, 6, 6, Game.GOOD, 2, Game.GOOD, 3, Game.PERFECT, 4, Game.GOOD);
        // Counts come out in ascending order whatever order they were put in; no match, or a game
        // with no entries, gives None.
        assertEquals("2, 4, 6 players", game.getSuitabilityString(context, Game.GOOD));
        assertEquals("3 players", game.getSuitabilityString(context, Game.PERFECT));
        assertEquals("None", game.getSuitabilityString(context, Game.BAD));
        assertEquals("None", new Game(2).getSuitabilityString(context, Game.GOOD));
    }
}
