/*
 * Exercises the recommendation flow: players chosen on the chooser screen, the hours, minutes and
 * player-count fields, the ranked list with its match reasons, and the settings that feed it.
 * Three players are saved before every test. Each test starts from the main menu, whose controller
 * is kept in main so the test can return to it. The helpers chain in order: choose marks players
 * and comes back, show fills the fields and opens the results, and reasons pairs each listed title
 * with the text of its plays view.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.util.SparseIntArray;
import android.widget.ListView;

import com.alnezo.ludome.editplayers.EditPlayerActivity;
import com.alnezo.ludome.ludomedb.DatabaseController;
import com.alnezo.ludome.recommendgames.ChoosePlayersActivity;
import com.alnezo.ludome.recommendgames.RecommendGamesActivity;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendTest extends AppTestBase {

    private ActivityController<MainMenuActivity> main;

    @Before
    public void savePlayers() {
        // Adam, Zoe and Bea are saved with 2, 9 and 5 plays; the chooser lists them as Zoe, Bea,
        // Adam unless sortPlayersAZ is on.
        DatabaseController.savePlayersToDatabase(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new Player("Adam", 3, 1.0, 2, false, new SparseIntArray()),
                new Player("Zoe", 4, 1.0, 9, false, new SparseIntArray()),
                new Player("Bea", 5, 1.0, 5, false, new SparseIntArray()))));
    }

    private ActivityController<RecommendGamesActivity> openRecommend(String username) throws Exception {
        main = setUp(username, true);
        clickText(main.get(), R.string.recommend_games);
        return next(main);
    }

    /**
     * Returns the names in the order the chooser shows them before any click, and clicks each
     * given name's isplaying box through its index in that order before going back.
     */
    private static List<String> choose(ActivityController<RecommendGamesActivity> recommend, String... names) throws Exception {
        clickText(recommend.get(), R.string.choose_players);
        ActivityController<ChoosePlayersActivity> choose = next(recommend);
        List<String> shown = rows(choose.get(), R.id.choose_players_listview, R.id.choose_player_item_name);
        ListView list = (ListView) choose.get().findViewById(R.id.choose_players_listview);
        for (String name : names) {
            list.getChildAt(shown.indexOf(name)).findViewById(R.id.choose_player_item_isplaying).performClick();
        }
        back(choose, recommend);
        return shown;
    }

    private static ActivityController<ViewCollectionActivity> show(ActivityController<RecommendGamesActivity> recommend,
            String hours, String minutes, String players) throws Exception {
        type(recommend.get(), R.id.hours_textview, hours);
        type(recommend.get(), R.id.minutes_textview, minutes);
        type(recommend.get(), R.id.number_of_players_textview, players);
        clickText(recommend.get(), R.string.show_recommendations);
        return next(recommend);
    }

    private static List<String> reasons(ActivityController<ViewCollectionActivity> collection) {
        List<String> rows = new ArrayList<>();
        List<String> titles = rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name);
        // On the results screen each row's plays view holds the reason text, so the two row lists
        // are joined by index and the reasons list must be at least as long as the titles.
        List<String> reasons = rows(collection.get(), R.id.collection_list_view, R.id.collection_item_plays);
        for (int i = 0; i < titles.size(); i++) rows.add(titles.get(i) + ": " + reasons.get(i));
        return rows;
    }

    @Test
    public void chosenPlayersGetTheCollectionListedByMatch() throws Exception {
        ActivityController<RecommendGamesActivity> recommend = openRecommend("alice");
        assertEquals(Arrays.asList("Zoe", "Bea", "Adam"), choose(recommend, "Zoe", "Adam"));
        assertEquals(Arrays.asList("Zoe", "Adam"), rows(recommend.get(), R.id.chosen_players_list, R.id.choose_player_item_name));
        ListView chosen = (ListView) recommend.get().findViewById(R.id.chosen_players_list);
        // The chosen list's adapter builds the view for position 2 here, and clicking its
        // isplaying box leaves only Zoe chosen.
        chosen.getAdapter().getView(2, null, chosen).findViewById(R.id.choose_player_item_isplaying).performClick();
        assertEquals(Arrays.asList("Zoe"), rows(recommend.get(), R.id.chosen_players_list, R.id.choose_player_item_name));

        clickText(recommend.get(), R.string.choose_players);
        ActivityController<ChoosePlayersActivity> chooser = next(recommend);
        clickText(chooser.get(), R.string.add_player);
        // Adding a player from the chooser is checked only by the edit screen being started; the
        // chooser is then closed.
        assertEquals(EditPlayerActivity.class.getName(), shadowOf(chooser.get()).getNextStartedActivity().getComponent().getClassName());
        back(chooser, recommend);

        // One hour and three players give match percentages in falling order, and Tiny Towers,
        // which cannot accommodate the players, comes last.
        ActivityController<ViewCollectionActivity> collection = show(recommend, "1", "0", "3");
        assertEquals(Arrays.asList("Night Market: 85.00% match", "Harbour Lights: 84.17% match",
                "Tiny Towers: Cannot accommodate players"), reasons(collection));
    }

    @Test
    public void missingFieldsEmptyCollectionAndTooFewPlayersGiveTheirToasts() throws Exception {
        // An empty username leaves no collection, so show_recommendations with every field still
        // blank gives collection_empty rather than complete_all_fields.
        ActivityController<RecommendGamesActivity> recommend = openRecommend("");
        clickText(recommend.get(), R.string.show_recommendations);
        assertEquals(recommend.get().getString(R.string.collection_empty), lastToast());

        // Setting the username and syncing directly, then calling settle(), loads alice's
        // collection without leaving the screen.
        android.preference.PreferenceManager.getDefaultSharedPreferences(recommend.get()).edit().putString("username", "alice").apply();
        CollectionHandler.getInstance(recommend.get()).synchroniseCollection();
        settle();
        choose(recommend, "Zoe", "Bea");

        // Only the player count is filled, so the blank hours and minutes give
        // complete_all_fields.
        type(recommend.get(), R.id.number_of_players_textview, "3");
        clickText(recommend.get(), R.string.show_recommendations);
        assertEquals(recommend.get().getString(R.string.complete_all_fields), lastToast());

        // The typed count 1 is below the two chosen players, and the toast reports 2.
        show(recommend, "0", "45", "1");
        assertEquals("Recommending games for 2 players", lastToast());
    }

    @Test
    public void settingsChangeWhatTheirReadersDo() throws Exception {
        ActivityController<RecommendGamesActivity> recommend = openRecommend("alice");
        back(recommend, main);
        menu(main.get(), R.id.settings);
        ActivityController<SettingsActivity> settings = next(main);
        // The four preferences are changed on the settings screen's fragment found at
        // android.R.id.content: username bob, plays sync off, A to Z player sort on, and a player
        // count weight of 5.
        PreferenceFragment screen = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) screen.findPreference("username")).setText("bob");
        ((CheckBoxPreference) screen.findPreference("syncPlays")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("sortPlayersAZ")).setChecked(true);
        ((EditTextPreference) screen.findPreference("playerCountSuitability")).setText("5");
        back(settings, main);

        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);
        menu(collection.get(), R.id.sync_collection);
        // Syncing for bob lists two games, and with syncPlays off game 106 shows 0 plays.
        assertEquals(Arrays.asList("Harbour Lights", "Sky Atlas"), rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name));
        assertEquals(0, CollectionHandler.findGameById(106).getNumOfPlays());
        back(collection, main);

        clickText(main.get(), R.string.recommend_games);
        recommend = next(main);
        // With sortPlayersAZ on, the chooser lists the same three players A to Z.
        assertEquals(Arrays.asList("Adam", "Bea", "Zoe"), choose(recommend, "Zoe", "Adam"));
        collection = show(recommend, "1", "0", "3");
        // With every weight at 1.0 Sky Atlas leads (83.67% to 77.50%); the player count weight of 5 turns it.
        assertEquals(Arrays.asList("Harbour Lights: 86.50% match", "Sky Atlas: 70.20% match"), reasons(collection));
    }
}
