/*
 * Checks the main menu and the help item of each screen. The first test compares a fresh launch,
 * which shows the setup dialog with an initialiser fragment, against a second launch after
 * restart(), where that fragment is absent; its button checks only look at which activity each
 * button starts. The second test walks every screen in the order the app opens them, returning
 * each time with back to the screen it came from.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;

import com.alnezo.ludome.editplayers.EditPlayerActivity;
import com.alnezo.ludome.editplayers.ViewPlayersActivity;
import com.alnezo.ludome.recommendgames.RecommendGamesActivity;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void mainMenuShowsItsButtonsAndMenuAndTheSetupDialogOnlyOnce() throws Exception {
        ActivityController<MainMenuActivity> main = launch();
        // On a fresh launch the setup dialog is showing and a fragment tagged initialiser is
        // attached.
        assertTrue(latestDialog().isShowing());
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("initialiser"));

        Menu menu = new RoboMenu(main.get());
        main.get().onCreateOptionsMenu(menu);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Settings", "Help"), items);

        // Each click is checked only through the class of the next started activity; no new screen
        // is created.
        clickText(main.get(), R.string.recommend_games);
        assertEquals(RecommendGamesActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        clickText(main.get(), R.string.edit_players);
        assertEquals(ViewPlayersActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        clickText(main.get(), R.string.view_collection);
        assertEquals(ViewCollectionActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        restart();
        main = launch();
        // The second launch finds no initialiser fragment, so setup appears only on the first.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("initialiser"));
    }

    /**
     * Opens the screen's help menu item, compares the shown text with the given string resource,
     * and returns to the screen so the caller can go on from it.
     */
    private static void assertHelp(ActivityController<? extends Activity> screen, int textId) throws Exception {
        menu(screen.get(), R.id.help);
        ActivityController<HelpActivity> help = next(screen);
        assertEquals(help.get().getString(textId), text(help.get(), R.id.help_textview));
        back(help, screen);
    }

    @Test
    public void eachScreensHelpItemShowsItsText() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        assertHelp(main, R.string.help_main_menu);

        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);
        assertHelp(collection, R.string.help_view_collection);
        ListView games = (ListView) collection.get().findViewById(R.id.collection_list_view);
        // The details screen is opened from the first game in the collection; the record and edit
        // screens are reached from there, and each is closed with back before the next is opened.
        games.performItemClick(games.getChildAt(0), 0, 0);
        ActivityController<Activity> details = next(collection);
        assertHelp(details, R.string.help_view_game_details);
        clickText(details.get(), R.string.record_play);
        ActivityController<Activity> record = next(details);
        assertHelp(record, R.string.help_record_play);
        back(record, details);
        menu(details.get(), R.id.editgame);
        ActivityController<Activity> edit = next(details);
        assertHelp(edit, R.string.help_edit_game_details);
        back(edit, details);
        back(details, collection);
        back(collection, main);

        clickText(main.get(), R.string.edit_players);
        ActivityController<ViewPlayersActivity> players = next(main);
        assertHelp(players, R.string.help_edit_players);
        clickText(players.get(), R.string.add_player);
        ActivityController<EditPlayerActivity> player = next(players);
        assertHelp(player, R.string.help_edit_player_details);
        back(player, players);
        back(players, main);

        clickText(main.get(), R.string.recommend_games);
        // The recommend screen is left open, as it is the last one checked.
        assertHelp(next(main), R.string.help_recommend_games);
    }
}
