/*
 * Runs the collection screens end to end as a user would: sorting, switching views, details,
 * editing with validation, hiding and unhiding, and resetting a game. Each test signs in as
 * "alice" with plays synced and opens the collection from the main menu, so the titles, numbers
 * and ids come from the server's data file. Persistence is checked by calling restart() and
 * launch() and then reading the reloaded collection or the database. Harbour Lights, Night Market
 * and Tiny Towers have ids 101, 102 and 105.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alnezo.ludome.ludomedb.DatabaseController;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.EditGameActivity;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;
import com.alnezo.ludome.viewcollection.ViewGameDetailsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionTest extends AppTestBase {

    /**
     * Kept in a field so storedIds has a context and tests can return to the main menu.
     */
    private ActivityController<MainMenuActivity> main;

    private ActivityController<ViewCollectionActivity> openCollection() throws Exception {
        // Plays are synced, so play counts from the data are kept, for example "Number of plays:
        // 3".
        main = setUp("alice", true);
        clickText(main.get(), R.string.view_collection);
        return next(main);
    }

    private static List<String> titles(ActivityController<ViewCollectionActivity> collection) {
        return rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name);
    }

    private static ActivityController<ViewGameDetailsActivity> openGame(ActivityController<ViewCollectionActivity> collection, String title) throws Exception {
        ListView list = (ListView) collection.get().findViewById(R.id.collection_list_view);
        // Assumes the list has no header views: titles() skips headers, and this index is passed
        // on as the adapter position. A missing title gives -1 and fails in getView.
        int position = titles(collection).indexOf(title);
        // Fires the item-click listener, which starts the details screen; next() then picks up its
        // intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(collection);
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Every stored row is loaded, including hidden and out-of-collection games, so the filter
        // keeps only visible collection games.
        for (Game game : DatabaseController.getFullCollectionFromDatabase(main.get(), new ArrayList<Game>())) {
            if (game.isInCollection() && !game.hasBeenDeleted()) ids.add(game.getGameID());
        }
        return ids;
    }

    @Test
    public void sortButtonsOrderTheListToggleAndAreRestoredOnReturn() throws Exception {
        ActivityController<ViewCollectionActivity> collection = openCollection();
        ViewCollectionActivity screen = collection.get();

        // The first press sorts A to Z and colours the button active; a second press on the same
        // button reverses the order.
        click(screen, R.id.sort_az_view);
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"), titles(collection));
        assertEquals(ContextCompat.getColor(screen, R.color.blueActive),
                ((ColorDrawable) screen.findViewById(R.id.sort_az_view).getBackground()).getColor());
        click(screen, R.id.sort_az_view);
        assertEquals(Arrays.asList("Tiny Towers", "Night Market", "Harbour Lights"), titles(collection));

        // Lightest first: Harbour Lights at 1.8 leads. Each row's second line now shows weight and
        // bracket, and the A–Z button goes back to the inactive colour.
        click(screen, R.id.sort_weight_view);
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"), titles(collection));
        assertEquals("Weight: 1.8\nMedium", rows(screen, R.id.collection_list_view, R.id.collection_item_plays).get(0));
        assertEquals(ContextCompat.getColor(screen, R.color.blueInactive),
                ((ColorDrawable) screen.findViewById(R.id.sort_az_view).getBackground()).getColor());

        // The row text switches to the player range, with Night Market's 3 - 6 first.
        click(screen, R.id.sort_players_view);
        assertEquals(Arrays.asList("Night Market", "Harbour Lights", "Tiny Towers"), titles(collection));
        assertEquals("3 - 6\nplayers", rows(screen, R.id.collection_list_view, R.id.collection_item_plays).get(0));

        // Shortest first: Tiny Towers at 20–30 minutes leads.
        click(screen, R.id.sort_play_time_view);
        assertEquals(Arrays.asList("Tiny Towers", "Harbour Lights", "Night Market"), titles(collection));

        // Both the sort order and the play-time row text are kept after leaving and reopening the
        // screen.
        back(collection, main);
        clickText(main.get(), R.string.view_collection);
        collection = next(main);
        assertEquals(Arrays.asList("Tiny Towers", "Harbour Lights", "Night Market"), titles(collection));
        assertEquals("Min: 20 mins\nMax: 30 mins", rows(collection.get(), R.id.collection_list_view, R.id.collection_item_plays).get(0));
    }

    @Test
    public void menuSwitchesBetweenGamesHiddenGamesAndExpansions() throws Exception {
        ActivityController<ViewCollectionActivity> collection = openCollection();
        assertTrue(text(collection.get(), R.id.last_updated_textview).startsWith("Last synchronised: "));
        ListView list = (ListView) collection.get().findViewById(R.id.collection_list_view);
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.collection_item_image);
        // The thumbnail loads asynchronously, so each of up to 30 tries sleeps in real time and
        // advances the main looper's clock.
        for (int wait = 0; wait < 30 && image.getDrawable() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNotNull("the row's thumbnail", image.getDrawable());

        menu(collection.get(), R.id.view_expansions);
        assertEquals("Showing expansions", text(collection.get(), R.id.last_updated_textview));
        assertEquals(Arrays.asList("Night Market: Lanterns", "Harbour Lights: Storms"), titles(collection));

        // Nothing is hidden yet, so the list is empty and the "no items" text is shown.
        menu(collection.get(), R.id.view_hidden_games);
        assertEquals("Showing hidden games", text(collection.get(), R.id.last_updated_textview));
        assertEquals(0, titles(collection).size());
        assertEquals(View.VISIBLE, collection.get().findViewById(R.id.no_items_textview).getVisibility());

        menu(collection.get(), R.id.view_games);
        assertEquals(3, titles(collection).size());
        assertTrue(text(collection.get(), R.id.last_updated_textview).endsWith("Total games: 3"));
    }

    @Test
    public void detailsShowEveryLineOfTheGame() throws Exception {
        ViewGameDetailsActivity details = openGame(openCollection(), "Harbour Lights").get();
        assertEquals("Harbour Lights", text(details, R.id.game_title));
        assertEquals("Players: 2 - 4", text(details, R.id.players_textview));
        assertEquals("Play time: 30 - 60 mins", text(details, R.id.playtime_textview));
        assertEquals("Weight: 1.8", text(details, R.id.weight_textview));
        assertEquals("Weight bracket: Medium", text(details, R.id.weight_bracket_textview));
        // Counts are grouped by suitability level, and a level with no count reads "None".
        assertEquals("Perfect with: 3 players", text(details, R.id.perfect_with_textview));
        assertEquals("Great with: 4 players", text(details, R.id.great_with_textview));
        assertEquals("Good with: 2 players", text(details, R.id.good_with_textview));
        assertEquals("Okay with: None", text(details, R.id.okay_with_textview));
        assertEquals("Bad with: None", text(details, R.id.bad_with_textview));
        assertEquals("Your rating: 8.0/10", text(details, R.id.rating_textview));
        assertEquals("Number of plays: 3", text(details, R.id.number_of_plays_textview));
    }

    @Test
    public void editedDetailsAndPlayerCountSuitabilityAreSavedAndKept() throws Exception {
        ActivityController<ViewGameDetailsActivity> details = openGame(openCollection(), "Night Market");
        menu(details.get(), R.id.editgame);
        ActivityController<EditGameActivity> edit = next(details);
        EditGameActivity editor = edit.get();
        // Night Market's defaults before any edit: 15 minutes per player, with no base time.
        assertEquals("15", text(editor, R.id.mins_per_player_edittext));
        assertEquals("0", text(editor, R.id.base_time_edittext));

        // Worked example: with min 3 and max 5 players at 20 minutes each plus 0 base, the play
        // time becomes 60 - 100 mins.
        type(editor, R.id.max_players_edittext, "5");
        type(editor, R.id.mins_per_player_edittext, "20");
        type(editor, R.id.num_of_plays_edittext, "7");

        clickText(editor, R.string.edit_player_counts);
        // The dialog lists counts from the minimum up, so with min 3 child 1 is 4 players.
        // Children exist only after layout, hence the idle.
        ListView counts = latestDialog().findViewById(R.id.player_count_list);
        shadowOf(Looper.getMainLooper()).idle();
        View fourPlayers = counts.getChildAt(1);
        assertEquals("4 players: ", ((android.widget.TextView) fourPlayers.findViewById(R.id.player_count)).getText().toString());
        ((Spinner) fourPlayers.findViewById(R.id.suitability_spinner)).setSelection(Game.BAD);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.BaseAdapter) counts.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Game.BAD, ((Spinner) counts.getChildAt(1).findViewById(R.id.suitability_spinner)).getSelectedItemPosition());
        pressOk(latestDialog());

        clickText(editor, R.string.save);
        assertEquals(editor.getString(R.string.game_details_updated), lastToast());
        assertTrue(editor.isFinishing());
        back(edit, details);
        // Min players stays at 3. The newly allowed 5-player count is shown as bad next to 4.
        assertEquals("Players: 3 - 5", text(details.get(), R.id.players_textview));
        assertEquals("Play time: 60 - 100 mins", text(details.get(), R.id.playtime_textview));
        assertEquals("Bad with: 4, 5 players", text(details.get(), R.id.bad_with_textview));

        // Drops the cached collection so that after launch() findGameById reads values reloaded
        // from the database.
        restart();
        launch();
        Game stored = CollectionHandler.findGameById(102);
        assertEquals(5, stored.getMaxPlayers());
        assertEquals(100, stored.getMaxPlayTime());
        assertEquals(7, stored.getNumOfPlays());
        assertEquals(Game.BAD, stored.getPlayerNumberSuitability(4));
    }

    @Test
    public void savingAGameWithOnePlayerCountUnchangedKeepsItsPlayTimes() throws Exception {
        // Before the first sync, rewrites the data so the game with play time 20–30 has a single
        // player count, 2-2.
        Files.write(bggData, new String(Files.readAllBytes(bggData), "UTF-8").replace("1-2 | 20-30", "2-2 | 20-30").getBytes("UTF-8"));
        ActivityController<ViewGameDetailsActivity> details = openGame(openCollection(), "Tiny Towers");
        menu(details.get(), R.id.editgame);
        ActivityController<EditGameActivity> edit = next(details);
        clickText(edit.get(), R.string.save);
        back(edit, details);
        assertEquals("Play time: 20 - 30 mins", text(details.get(), R.id.playtime_textview));

        restart();
        launch();
        assertEquals(20, CollectionHandler.findGameById(105).getMinPlayTime());
    }

    @Test
    public void badEditsGiveTheirToastAndSaveNothing() throws Exception {
        ActivityController<ViewGameDetailsActivity> details = openGame(openCollection(), "Tiny Towers");
        menu(details.get(), R.id.editgame);
        ActivityController<EditGameActivity> edit = next(details);
        EditGameActivity editor = edit.get();

        // Three invalid saves in turn: min 0, then min above max, then non-numeric weight. Each
        // shows its own toast and leaves the editor open.
        type(editor, R.id.min_players_edittext, "0");
        clickText(editor, R.string.save);
        assertEquals(editor.getString(R.string.players_not_below_1), lastToast());

        type(editor, R.id.min_players_edittext, "3");
        clickText(editor, R.string.save);
        assertEquals(editor.getString(R.string.max_players_not_below_min_players), lastToast());

        type(editor, R.id.min_players_edittext, "1");
        type(editor, R.id.weight_edittext, "heavy");
        clickText(editor, R.string.save);
        assertEquals(editor.getString(R.string.problem_updating_details), lastToast());
        assertFalse(editor.isFinishing());

        restart();
        launch();
        // The original 3.9 weight survives the restart, so none of the failed saves wrote
        // anything.
        assertEquals(3.9, CollectionHandler.findGameById(105).getWeight(), 0);
    }

    @Test
    public void hiddenGameLeavesTheListUntilAllAreUnhidden() throws Exception {
        ActivityController<ViewCollectionActivity> collection = openCollection();
        ActivityController<ViewGameDetailsActivity> details = openGame(collection, "Night Market");
        // Hiding goes through the confirm dialog, and OK also finishes the details screen.
        menu(details.get(), R.id.hidegame);
        pressOk(latestDialog());
        assertTrue(details.get().isFinishing());
        back(details, collection);
        // The list is refreshed on return and no longer shows Night Market.
        assertEquals(Arrays.asList("Harbour Lights", "Tiny Towers"), titles(collection));
        menu(collection.get(), R.id.view_hidden_games);
        assertEquals(Arrays.asList("Night Market"), titles(collection));

        restart();
        main = launch();
        clickText(main.get(), R.string.view_collection);
        collection = next(main);
        // The hidden flag survives the restart because it is stored in the database.
        assertEquals(Arrays.asList("Harbour Lights", "Tiny Towers"), titles(collection));

        menu(collection.get(), R.id.unhide_all_games);
        pressOk(latestDialog());
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"), titles(collection));
        // Unhiding brings all three back both on screen and in the database.
        assertEquals(Arrays.asList(101, 102, 105), storedIdsOfGames());
    }

    /**
     * Leaves out ids 103 and 104 and sorts the rest, so the comparison does not depend on the
     * database's row order.
     */
    private List<Integer> storedIdsOfGames() {
        List<Integer> ids = storedIds();
        ids.removeAll(Arrays.asList(103, 104));
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void resetGameLeavesListsAndDatabaseUntilASyncBringsItBack() throws Exception {
        ActivityController<ViewCollectionActivity> collection = openCollection();
        ActivityController<ViewGameDetailsActivity> details = openGame(collection, "Harbour Lights");
        // With the server stopped, nothing can fetch the game again, so the reset leaves it
        // missing from the list, the cache and the database.
        stub.stop(0);
        menu(details.get(), R.id.resetgame);
        back(details, collection);
        assertEquals(Arrays.asList("Night Market", "Tiny Towers"), titles(collection));
        assertNull(CollectionHandler.findGameById(101));
        assertFalse(storedIds().contains(101));

        // The new server gets a new port, so the property must be set again before syncing.
        stub = bggstub.BggStub.start(0, bggData);
        System.setProperty("ludome.bgg", "http://127.0.0.1:" + stub.getAddress().getPort());
        menu(collection.get(), R.id.sync_collection);
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"), titles(collection));
        assertTrue(storedIds().contains(101));
    }
}
