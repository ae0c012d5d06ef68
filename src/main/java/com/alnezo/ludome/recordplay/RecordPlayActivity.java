package com.alnezo.ludome.recordplay;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;
import com.alnezo.ludome.editplayers.PlayerHandler;
import com.alnezo.ludome.viewcollection.CollectionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity shown when adding a play to a game in the collection.
 * Extends {@link AppCompatActivity}.
 * Features a listview of the available players along with a rating bar beside players
 * who were in the game, allowing the user to enter the rating for the given players.
 */
public class RecordPlayActivity extends AppCompatActivity {

    private static final String TAG = "RecordPlayActivity";

    private RecordPlayArrayAdapter recordPlayItemAdapter;
    private PlayerHandler playerHandler;
    private CollectionHandler collectionHandler;
    private TextView noProfilesTextView;
    private TextView recordingPlayTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve player handler
        playerHandler = PlayerHandler.getInstance(this);

        collectionHandler = CollectionHandler.getInstance(this);

        // Retrieving TextView for displaying text regarding no players.
        noProfilesTextView = (TextView)findViewById(R.id.record_play_no_profiles);

        // Modify the recording play title to reflect which game is being recorded.
        recordingPlayTitle = (TextView)findViewById(R.id.recording_play_title);

        // A game must already be selected in the collection handler before this activity starts,
        // because its title is read at once.
        int selectedGameId = collectionHandler.getSelectedGameId();
        Game game = collectionHandler.getGameFromFullCollection(selectedGameId);

        recordingPlayTitle.setText("Recording play for " + game.getTitle());

        // Populating ListView with list of players

        boolean sortAZ = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sortPlayersAZ", false);
        // Sorts by the preferred order first, so the selected-first sort below keeps that order
        // within each group.
        if (!sortAZ){
            playerHandler.sortPlayersByNumOfPlays();
        } else {
            playerHandler.sortPlayersAZ();
        }

        // Sorting the playerHandler players list so that players which were selected are
        // in the first items in the list and therefore shown at the top. This also preserves
        // the ordering by number of plays and name.
        Collections.sort(playerHandler.getPlayers(), new Comparator<Player>() {
            @Override
            public int compare(Player player1, Player player2) {
                // Selected players come before unselected ones, and ties return 0.
                // Collections.sort is stable, so players in each group keep their earlier order.
                // Comparing an unselected player1 with a selected player2 gives 1 - 0 = 1, which
                // places player1 after player2.
                return (player2.isSelected() ? 1 : 0) - (player1.isSelected() ? 1 : 0);
            }
        });

        // The adapter shares the handler's list, so sorting that list in place and notifying the
        // adapter reorders the rows.
        recordPlayItemAdapter = new RecordPlayArrayAdapter(this, R.layout.record_play_item,
                playerHandler.getPlayers());
        ListView listView = (ListView)findViewById(R.id.record_play_list_view);
        listView.setAdapter(recordPlayItemAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generaloptionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.RECORD_PLAY_ID);
                startActivity(helpIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Adds one play to the game and one to each selected player. It then clears each player's
     * selected flag and the handler's selected list, so the next recording starts with nobody
     * chosen.
     */
    public void recordPlay(View view){
        Game game = collectionHandler.getGameFromFullCollection(collectionHandler.getSelectedGameId());

        game.setNumOfPlays(game.getNumOfPlays() + 1);

        ArrayList<Player> players = playerHandler.getPlayers();

        // Incrementing all of the selected players number of plays by one
        for (Player player : players){
            if (player.isSelected()){
                player.setNumOfPlays(player.getNumOfPlays() + 1);
                player.setIsSelected(false);
            }
        }

        // Sorting the player list by number of plays
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player player1, Player player2) {
                // Orders by number of plays, fewest first. For example, counts of 5, 2 and 9
                // become 2, 5, 9.
                return player1.getNumOfPlays() - player2.getNumOfPlays();
            }
        });

        // Clearing the selected players in preparation for the next play to be recorded
        playerHandler.getSelectedPlayers().clear();

        // Only the collection is saved here. The updated player counts are saved in onPause, which
        // runs after finish.
        collectionHandler.saveCollectionToDatabase();

        // Change sort views to reflect a change in number of plays
        collectionHandler.setSortViewsToNumberOfPlays();

        Toast.makeText(this, "Play recorded", Toast.LENGTH_LONG).show();

        finish();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Players are saved on every pause, so toggles and ratings are kept even when no play is
        // recorded.
        PlayerHandler.SavePlayers saver = new PlayerHandler.SavePlayers(this);
        saver.execute(playerHandler.getPlayers());

        collectionHandler.notifyAdapterOfChange();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (playerHandler.getPlayers().size() > 0){
            noProfilesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the checkbox to sit inside the player row, and that row inside the item layout that
     * also holds the rating bar.
     */
    public void togglePlayer(View view){

        CheckBox checkbox = (CheckBox)view;
        LinearLayout playerItem = (LinearLayout)checkbox.getParent();
        LinearLayout recordPlayItem = (LinearLayout)playerItem.getParent();

        playerHandler.togglePlayer(playerItem);

        // Re-sorts so that a newly selected player moves up among the selected players at the top.
        Collections.sort(playerHandler.getPlayers(), new Comparator<Player>() {
            @Override
            public int compare(Player player1, Player player2) {
                return (player2.isSelected() ? 1 : 0) - (player1.isSelected() ? 1 : 0) ;
            }
        });

        recordPlayItemAdapter.notifyDataSetChanged();

        RatingBar ratingBar = (RatingBar)recordPlayItem.findViewById(R.id.record_play_rating_bar);

        // This code modifies the visibility of the rating bars when a player is chosen
        // or unchosen, thus allowing or disallowing the user from modifying the rating of a player.
        if (checkbox.isChecked()){
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }
}
