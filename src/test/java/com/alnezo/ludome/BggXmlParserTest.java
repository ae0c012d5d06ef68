/*
 * Feeds BggXmlParser hand-built XML laid out like BGG's and checks three things: how player-count
 * poll votes become per-count suitabilities, which details mark a game as an expansion, and how
 * collection items become Game objects. Whether play counts are kept depends on the syncPlays
 * preference. The helpers put together boardgame elements, polls and minimal Game objects;
 * details() wraps the elements in a boardgames root and passes the games in to be filled.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.alnezo.ludome.viewcollection.BggXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BggXmlParserTest {

    /**
     * Built on the application context, whose default preferences are the ones the last test sets
     * syncPlays in.
     */
    private final BggXmlParser parser = new BggXmlParser(RuntimeEnvironment.getApplication());

    /** A boardgame element with the given inner lines, laid out as BGG lays it out. */
    private static String boardgame(int id, String... lines) {
        // Each inner line gets four spaces of indentation, and the element is closed on its own
        // line.
        StringBuilder xml = new StringBuilder("  <boardgame objectid=\"" + id + "\">\n");
        for (String line : lines) xml.append("    ").append(line).append("\n");
        return xml.append("  </boardgame>\n").toString();
    }

    /** A suggested_numplayers poll; each entry is "players=best/recommended/not recommended". */
    private static String poll(String... results) {
        StringBuilder xml = new StringBuilder("<poll name=\"suggested_numplayers\">\n");
        for (String result : results) {
            // Splits on '=' or '/': "4=3/5/2" gives ["4","3","5","2"], while "9+=9/0/0" gives "9+"
            // as the numplayers value.
            String[] parts = result.split("[=/]");
            xml.append("      <results numplayers=\"").append(parts[0]).append("\">\n")
               .append("        <result value=\"Best\" numvotes=\"").append(parts[1]).append("\"/>\n")
               .append("        <result value=\"Recommended\" numvotes=\"").append(parts[2]).append("\"/>\n")
               .append("        <result value=\"Not Recommended\" numvotes=\"").append(parts[3]).append("\"/>\n")
               .append("      </results>\n");
        }
        // The closing tag has no trailing newline, because boardgame() appends one after each
        // line.
        return xml.append("    </poll>").toString();
    }

    private static Game game(int id, int minPlayers, int maxPlayers) {
        Game game = new Game(id);
        game.setMinPlayers(minPlayers);
        game.setMaxPlayers(maxPlayers);
        return game;
    }

    private List<Game> details(List<Game> games, String... boardgames) throws Exception {
        // Passes a resizable copy because Arrays.asList lists have a fixed size. The Game objects
        // are shared, so the tests check the results on the originals.
        return parser.parseGameDetailsXml(new ArrayList<>(games), "<boardgames>\n" + String.join("", boardgames) + "</boardgames>\n");
    }

    @Test
    public void pollVotesGiveEachPlayerCountInRangeItsSuitability() throws Exception {
        // Players 1 to 9, so the "10" entry is out of range while "9+" is not a plain number.
        Game game = game(1, 1, 9);
        details(Arrays.asList(game), boardgame(1, poll(
                "1=6/3/1",    // Best the plurality
                "2=8/1/1",    // the single highest Best share
                "3=1/8/1",    // Recommended above two thirds
                "4=3/5/2",    // Recommended the plurality, Best above Not Recommended
                "5=2/5/3",    // Recommended the plurality, Best below Not Recommended
                "6=1/2/8",    // Not Recommended the plurality
                "7=0/0/0",    // no votes
                "8=4/4/2",    // a tie for the plurality
                "9+=9/0/0",   // not a player count
                "10=9/0/0"),  // above the maximum
                "<averageweight>2.75</averageweight>"));

        SparseIntArray suitabilities = game.getPlayerNumberSuitabilities();
        // Eight entries, for counts 1 to 8; "9+" and "10" get none, while count 7 gets one even
        // with no votes.
        assertEquals(8, suitabilities.size());
        // Example: count 1 has a Best plurality (6 of 10) but a lower Best share than count 2 (8
        // of 10), so count 1 is GREAT and only count 2 is PERFECT.
        int[] expected = {Game.GREAT, Game.PERFECT, Game.GOOD, Game.GOOD, Game.OK, Game.BAD, Game.OK, Game.OK};
        for (int players = 1; players <= 8; players++) {
            assertEquals("players " + players, expected[players - 1], suitabilities.get(players));
        }
        assertEquals(2.75, game.getWeight(), 0);
        // With no expansion category and no inbound link, the game stays a base game in the
        // collection.
        assertTrue(game.isInCollection());
        assertFalse(game.isExpansion());
    }

    @Test
    public void expansionsAreFoundByCategoryOrByAnInboundLink() throws Exception {
        List<Game> games = Arrays.asList(game(1, 2, 4), game(2, 2, 4), game(3, 2, 4), game(4, 2, 4));
        // Case 3 has an outbound expansion link plus a non-expansion category, and case 4 has an
        // explicit inbound="false"; neither counts as an expansion.
        List<Game> parsed = details(games,
                boardgame(1, "<boardgamecategory>Expansion for Base-game</boardgamecategory>"),
                boardgame(2, "<boardgameexpansion objectid=\"9\" inbound=\"true\">Base</boardgameexpansion>"),
                boardgame(3, "<boardgameexpansion objectid=\"9\">Its expansion</boardgameexpansion>",
                        "<boardgamecategory>Card Game</boardgamecategory>"),
                boardgame(4, "<boardgameexpansion objectid=\"9\" inbound=\"false\">Base</boardgameexpansion>"));

        // All four games come back: expansions are flagged, not dropped.
        assertEquals(4, parsed.size());
        assertTrue(games.get(0).isExpansion());
        assertTrue(games.get(1).isExpansion());
        assertFalse(games.get(2).isExpansion());
        assertFalse(games.get(3).isExpansion());
    }

    @Test
    public void collectionItemsCarryStatsRatingAndPlaysWhenPlaysAreSynchronised() throws Exception {
        // Seven has an "N/A" rating, and Eight's stats carry no play-time attributes, so both
        // fallbacks are exercised.
        String xml = "<items totalitems=\"2\">\n"
                + "  <item objectid=\"7\">\n    <name sortindex=\"1\">Seven</name>\n"
                + "    <thumbnail>//example.org/7.png</thumbnail>\n"
                + "    <stats minplayers=\"2\" maxplayers=\"5\" minplaytime=\"20\" maxplaytime=\"40\">\n"
                + "      <rating value=\"N/A\"/>\n    </stats>\n    <numplays>4</numplays>\n  </item>\n"
                + "  <item objectid=\"8\">\n    <name sortindex=\"1\">Eight</name>\n"
                + "    <thumbnail>//example.org/8.png</thumbnail>\n"
                + "    <stats minplayers=\"1\" maxplayers=\"1\">\n"
                + "      <rating value=\"6.5\"/>\n    </stats>\n    <numplays>2</numplays>\n  </item>\n</items>\n";

        List<Game> games = parser.parseCollectionXml(xml);
        assertEquals(2, games.size());
        Game seven = games.get(0);
        assertEquals(7, seven.getGameID());
        assertEquals("Seven", seven.getTitle());
        // The protocol-relative "//" thumbnail is given an http: scheme.
        assertEquals("http://example.org/7.png", seven.getThumbnailUrl().toString());
        assertEquals(5, seven.getMaxPlayers());
        assertEquals(40, seven.getMaxPlayTime());
        // "N/A" is read as -1.0, meaning unrated.
        assertEquals(-1.0, seven.getRating(), 0);
        // The XML says 4 plays, but 0 is kept because syncPlays has not been set yet.
        assertEquals(0, seven.getNumOfPlays());
        assertEquals(6.5, games.get(1).getRating(), 0);
        // A missing maxplaytime attribute gives 0.
        assertEquals(0, games.get(1).getMaxPlayTime());

        // apply() writes to disk later but updates the in-memory value at once, so the parse on
        // the next line already sees true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("syncPlays", true).apply();
        assertEquals(4, parser.parseCollectionXml(xml).get(0).getNumOfPlays());
    }
}
