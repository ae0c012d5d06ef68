/*
 * Drives the player screens under Robolectric through the helpers inherited from AppTestBase:
 * adding, editing, rejecting and deleting players on the edit screen, and recording a play with a
 * star rating from a game's details. Each step moves between activity controllers in the order the
 * app opens them, returning with back before the next action. Each test ends by calling restart()
 * and reading players and games back, so the assertions cover what was stored rather than only
 * what was on screen.
 */
package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.alnezo.ludome.editplayers.EditPlayerActivity;
import com.alnezo.ludome.editplayers.PlayerHandler;
import com.alnezo.ludome.editplayers.ViewPlayersActivity;
import com.alnezo.ludome.ludomedb.DatabaseController;
import com.alnezo.ludome.recordplay.RecordPlayActivity;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;
import com.alnezo.ludome.viewcollection.ViewGameDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayersTest extends AppTestBase {

    /**
     * Opens the edit screen from the player list, fills the name, the spinner positions and the
     * plays text, then taps save. The edit controller is returned still open so the caller can
     * check a toast or isFinishing before calling back. Spinner arguments are positions, not
     * stored values: experience position 1 is read back as level 4, and speed position 3 as
     * Player.SLOW_SPEED.
     */
    private static ActivityController<EditPlayerActivity> addPlayer(ActivityController<ViewPlayersActivity> players,
            String name, int experience, int speed, String plays) throws Exception {
        clickText(players.get(), R.string.add_player);
        ActivityController<EditPlayerActivity> edit = next(players);
        type(edit.get(), R.id.player_name_edittext, name);
        ((Spinner) edit.get().findViewById(R.id.experience_spinner)).setSelection(experience);
        ((Spinner) edit.get().findViewById(R.id.play_speed_spinner)).setSelection(speed);
        type(edit.get(), R.id.edit_player_num_of_plays_edittext, plays);
        clickText(edit.get(), R.string.save);
        return edit;
    }

    private static void tap(ActivityController<ViewPlayersActivity> players, int position) {
        ListView list = (ListView) players.get().findViewById(R.id.player_listview);
        // Clicks a row through the laid-out child at that index, so position must be a row
        // currently on screen; the position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void playersAreAddedEditedDeletedAndKept() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        clickText(main.get(), R.string.edit_players);
        ActivityController<ViewPlayersActivity> players = next(main);
        assertEquals(View.VISIBLE, players.get().findViewById(R.id.view_players_no_profiles).getVisibility());

        back(addPlayer(players, "Zoe", 1, 3, "4"), players);
        back(addPlayer(players, "Adam", 4, 0, "2"), players);
        // Adam is listed first although he was added second, and each row's plays text follows the
        // same order.
        assertEquals(Arrays.asList("Adam", "Zoe"), rows(players.get(), R.id.player_listview, R.id.player_item_name));
        assertEquals(Arrays.asList("Plays: 2", "Plays: 4"), rows(players.get(), R.id.player_listview, R.id.player_item_plays));

        tap(players, 1);
        ActivityController<EditPlayerActivity> edit = next(players);
        // Reopening Zoe shows the spinner positions she was saved with, 1 and 3.
        assertEquals("Zoe", text(edit.get(), R.id.player_name_edittext));
        assertEquals(1, ((Spinner) edit.get().findViewById(R.id.experience_spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) edit.get().findViewById(R.id.play_speed_spinner)).getSelectedItemPosition());
        type(edit.get(), R.id.player_name_edittext, "Zoey");
        type(edit.get(), R.id.edit_player_num_of_plays_edittext, "9");
        clickText(edit.get(), R.string.save);
        back(edit, players);
        assertEquals(Arrays.asList("Adam", "Zoey"), rows(players.get(), R.id.player_listview, R.id.player_item_name));
        assertEquals(Arrays.asList("Plays: 2", "Plays: 9"), rows(players.get(), R.id.player_listview, R.id.player_item_plays));

        // A second Adam triggers the duplicate warning yet is still saved: the list keeps two
        // rows, and Adam's plays become 5 instead of 2.
        edit = addPlayer(players, "Adam", 0, 0, "5");
        assertEquals(players.get().getString(R.string.DuplicatePlayerWarning), lastToast());
        back(edit, players);
        assertEquals(Arrays.asList("Plays: 5", "Plays: 9"), rows(players.get(), R.id.player_listview, R.id.player_item_plays));

        edit = addPlayer(players, "Bea", 0, 0, "many");
        assertEquals("Number of plays must be a whole number", lastToast());
        // A plays value that is not a whole number keeps the edit screen open rather than saving.
        assertFalse(edit.get().isFinishing());
        back(edit, players);

        // Row 0 is Adam, so only Zoey remains after the delete.
        tap(players, 0);
        edit = next(players);
        menu(edit.get(), R.id.deleteplayer);
        assertEquals("Player successfully deleted", lastToast());
        back(edit, players);
        assertEquals(Arrays.asList("Zoey"), rows(players.get(), R.id.player_listview, R.id.player_item_name));
        back(players, main);

        restart();
        // Read straight from the database after restart(), the remaining player carries the edited
        // name and plays, and the experience and speed positions set when she was first added.
        ArrayList<Player> stored = DatabaseController.getPlayersFromDatabase(RuntimeEnvironment.getApplication());
        assertEquals(1, stored.size());
        assertEquals("Zoey", stored.get(0).getName());
        assertEquals(9, stored.get(0).getNumOfPlays());
        assertEquals(4, stored.get(0).getExperienceLevel());
        assertEquals(Player.SLOW_SPEED, stored.get(0).getPlaySpeedModifier(), 0);
    }

    @Test
    public void recordingAPlayCountsItAndKeepsTheRatings() throws Exception {
        DatabaseController.savePlayersToDatabase(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new Player("Adam", 3, 1.0, 2, false, new SparseIntArray()),
                new Player("Zoe", 4, 1.0, 9, false, new SparseIntArray()))));
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);
        ListView games = (ListView) collection.get().findViewById(R.id.collection_list_view);
        games.performItemClick(games.getChildAt(0), 0, 0);
        ActivityController<ViewGameDetailsActivity> details = next(collection);
        clickText(details.get(), R.string.record_play);
        ActivityController<RecordPlayActivity> record = next(details);
        assertEquals("Recording play for Harbour Lights", text(record.get(), R.id.recording_play_title));
        // Zoe, saved with 9 plays, is listed before Adam, saved with 2.
        assertEquals(Arrays.asList("Zoe", "Adam"), rows(record.get(), R.id.record_play_list_view, R.id.choose_player_item_name));

        ListView list = (ListView) record.get().findViewById(R.id.record_play_list_view);
        list.getChildAt(0).findViewById(R.id.choose_player_item_isplaying).performClick();
        // The isplaying click's effects are posted to the main looper, so it is drained before the
        // rating bar's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        RatingBar stars = (RatingBar) list.getChildAt(0).findViewById(R.id.record_play_rating_bar);
        assertEquals(View.VISIBLE, stars.getVisibility());
        // Each right-arrow press moves the bar half a star up from 0, so seven presses give 3.5.
        for (int i = 0; i < 7; i++) {
            stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(3.5f, stars.getRating(), 0);

        clickText(record.get(), R.string.record);
        assertEquals("Play recorded", lastToast());
        back(record, details);
        // The details screen shows the new plays count, 4, as soon as it is returned to after
        // recording.
        assertEquals("Number of plays: 4", text(details.get(), R.id.number_of_plays_textview));

        restart();
        launch();
        // After restart and a fresh launch, game 101 keeps 4 plays, and Zoe goes from 9 to 10
        // plays with rating 7 (3.5 stars doubled). Adam, left unchecked, stays at 2 plays with -1
        // as his rating for the game, and no player is still selected.
        assertEquals(4, CollectionHandler.findGameById(101).getNumOfPlays());
        PlayerHandler players = PlayerHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(10, players.getPlayerByName("Zoe").getNumOfPlays());
        assertEquals(7, players.getPlayerByName("Zoe").getRating(101));
        assertEquals(2, players.getPlayerByName("Adam").getNumOfPlays());
        assertEquals(-1, players.getPlayerByName("Adam").getRating(101));
        assertTrue(players.getSelectedPlayers().isEmpty());
    }
}
