package com.alnezo.ludome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SyncTest extends AppTestBase {

    @Test
    public void setupDialogSyncsTheCollectionAndKeepsIt() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        assertEquals("Synchronisation complete", lastToast());

        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"),
                rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name));
        // Entries in a user line of the data are id:plays:rating, so alice's "101:3:8" gives
        // Harbour Lights its 3 plays here and the 8.0 rating checked below.
        assertEquals(Arrays.asList("Plays: 3", "Plays: 0", "Plays: 5"),
                rows(collection.get(), R.id.collection_list_view, R.id.collection_item_plays));

        Game harbour = CollectionHandler.findGameById(101);
        assertEquals(1.8, harbour.getWeight(), 0);
        assertEquals(8.0, harbour.getRating(), 0);
        SparseIntArray suitabilities = harbour.getPlayerNumberSuitabilities();
        assertEquals(3, suitabilities.size());
        assertEquals(Game.GOOD, suitabilities.get(2));
        assertEquals(Game.PERFECT, suitabilities.get(3));
        assertEquals(Game.GREAT, suitabilities.get(4));
        assertTrue(CollectionHandler.findGameById(103).isExpansion());
        assertTrue(CollectionHandler.findGameById(104).isExpansion());

        // Both the game list and a player-count suitability must survive the restart, not only the
        // names.
        restart();
        ActivityController<MainMenuActivity> again = launch();
        clickText(again.get(), R.string.view_collection);
        collection = next(again);
        assertEquals(Arrays.asList("Harbour Lights", "Night Market", "Tiny Towers"),
                rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name));
        assertEquals(Game.PERFECT, CollectionHandler.findGameById(101).getPlayerNumberSuitability(3));
    }

    @Test
    public void resyncFromTheCollectionScreenReconcilesOwnershipAndFetchesOnlyNewGames() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);

        // The first edit drops game 102 from alice's owned list and adds 106. The second turns
        // weight 1.8 into 4.5 in the file. Game 101 keeping 1.8 while 106 gets 2.9 shows that only
        // games not yet stored are downloaded in detail.
        String data = new String(Files.readAllBytes(bggData), StandardCharsets.UTF_8)
                .replace("user alice 101:3:8 102:0:N/A", "user alice 101:3:8 106:0:N/A")
                .replace("| 1.8 |", "| 4.5 |");
        Files.write(bggData, data.getBytes(StandardCharsets.UTF_8));
        menu(collection.get(), R.id.sync_collection);

        assertEquals("Synchronisation complete", lastToast());
        assertEquals(Arrays.asList("Harbour Lights", "Sky Atlas", "Tiny Towers"),
                rows(collection.get(), R.id.collection_list_view, R.id.collection_item_name));
        assertEquals("details of a stored game are not fetched again", 1.8, CollectionHandler.findGameById(101).getWeight(), 0);
        assertEquals(2.9, CollectionHandler.findGameById(106).getWeight(), 0);
        assertTrue(text(collection.get(), R.id.last_updated_textview).endsWith("Total games: 3"));

        restart();
        launch();
        CollectionHandler handler = CollectionHandler.getInstance(RuntimeEnvironment.getApplication());
        // Game 102 is still found by id after the restart but is no longer in the collection, so
        // reconciling clears ownership rather than deleting the record.
        assertFalse(CollectionHandler.findGameById(102).isInCollection());
        assertTrue(CollectionHandler.findGameById(106).isInCollection());
        assertEquals(3, handler.getDisplayedCollectionSize());
    }

    @Test
    public void aSecondSyncWhileOneRunsIsRefused() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("alice", true);
        clickText(main.get(), R.string.view_collection);
        ActivityController<ViewCollectionActivity> collection = next(main);
        // The two selections run back to back without settle(), so the first sync is still in
        // progress when the second asks to start.
        collection.get().onOptionsItemSelected(new RoboMenuItem(R.id.sync_collection));
        collection.get().onOptionsItemSelected(new RoboMenuItem(R.id.sync_collection));
        assertEquals("Synchronisation already in progress", lastToast());
        // Letting the first sync finish replaces the refusal toast with its completion toast.
        settle();
        assertEquals("Synchronisation complete", lastToast());
    }

    @Test
    public void failedSyncsEndInTheirToastsAndKeepTheCollection() throws Exception {
        ActivityController<MainMenuActivity> main = setUp("", true);
        assertEquals("No BGG username provided", lastToast());

        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString("username", "nobody").apply();
        CollectionHandler handler = CollectionHandler.getInstance(main.get());
        handler.synchroniseCollectionByUser();
        settle();
        assertEquals("BGG not responding - check your username or try again later", lastToast());

        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString("username", "alice").apply();
        handler.synchroniseCollectionByUser();
        settle();
        assertEquals(3, handler.getDisplayedCollectionSize());

        stub.stop(0);
        handler.synchroniseCollectionByUser();
        settle();
        assertEquals("Problem fetching collection - check your internet connection", lastToast());
        assertEquals(3, handler.getDisplayedCollectionSize());
        assertFalse(handler.isSynchronising());
    }

    @Test
    public void aGameListedTwiceInTheDownloadIsStoredOnce() throws Exception {
        // Carol's line lists 101 twice. Expecting a full size of 2 shows that the duplicate is
        // stored once, with 101 keeping its single set of details.
        Files.write(bggData, "user carol 101:1:N/A 105:2:N/A 101:1:N/A\ngame 101 | A | /a.png | 2-4 | 30-60 | 1.8 | X | - | 2=1/1/1\ngame 105 | B | /b.png | 1-2 | 20-30 | 3.9 | X | - | 1=1/1/1\n"
                .getBytes(StandardCharsets.UTF_8));
        setUp("carol", true);
        assertEquals("Synchronisation complete", lastToast());
        CollectionHandler handler = CollectionHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, handler.getFullCollectionSize());
        assertEquals(1.8, CollectionHandler.findGameById(101).getWeight(), 0);
        assertEquals(3.9, CollectionHandler.findGameById(105).getWeight(), 0);
    }
}
