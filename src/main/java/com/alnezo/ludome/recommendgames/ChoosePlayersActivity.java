/*
 * Shows every player from the shared PlayerHandler and lets the user tick which ones take part in
 * the session. The list is sorted in place, by play count or by name according to the
 * "sortPlayersAZ" preference, before the adapter wraps it. Checkbox taps go to togglePlayer, which
 * passes the row layout to PlayerHandler and redraws the list; the adapter re-reads the selected
 * players on each redraw. addNewPlayer opens EditPlayerActivity, and onResume refreshes the list
 * when the user comes back.
 */
package com.alnezo.ludome.recommendgames;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnezo.ludome.R;
import com.alnezo.ludome.editplayers.EditPlayerActivity;
import com.alnezo.ludome.editplayers.PlayerHandler;

/**
 * Activity for selecting the players for gaming session in the
 * Recommend Games Activity.
 */
public class ChoosePlayersActivity extends AppCompatActivity {

    private String className;
    private PlayerHandler playerHandler;
    private TextView noProfilesTextView;
    private ChoosePlayersArrayAdapter choosePlayersAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Used as the log tag in addNewPlayer.
        className = getClass().getSimpleName();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_players);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieving the PlayerHandler object containing the player list
        playerHandler = PlayerHandler.getInstance(this);

        // Retrieving TextView for displaying text regarding no players.
        noProfilesTextView = (TextView)findViewById(R.id.choose_players_no_profiles);

        // Populating ListView with list of players
        boolean sortAZ = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sortPlayersAZ", false);
        // The preference defaults to false, so players are shown by play count unless the user
        // chose A–Z order.
        if (!sortAZ){
            playerHandler.sortPlayersByNumOfPlays();
        } else {
            playerHandler.sortPlayersAZ();
        }
        // The adapter wraps the handler's own list, so later changes to it appear after
        // notifyDataSetChanged.
        choosePlayersAdapter = new ChoosePlayersArrayAdapter(this, R.layout.choose_player_item,
                playerHandler.getPlayers());
        ListView playersListView = (ListView)findViewById(R.id.choose_players_listview);
        playersListView.setAdapter(choosePlayersAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    public void addNewPlayer(View view){
        // Redirects user to edit new player details
        Log.d(className, "Starting to edit player details");

        Intent intent = new Intent(this, EditPlayerActivity.class);
        startActivity(intent);

        Log.d(className, "Ending editPlayers method.");
    }

    public void togglePlayer(View view){

        // The clicked checkbox's parent is the row layout, which PlayerHandler.togglePlayer works
        // from.
        LinearLayout playerItem = (LinearLayout)view.getParent();

        playerHandler.togglePlayer(playerItem);

        // Redraws the rows so each checkbox is set again from the updated selected list.
        choosePlayersAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // This only hides the no-players message; nothing here makes it visible again.
        if (playerHandler.getPlayers().size() > 0){
            noProfilesTextView.setVisibility(View.GONE);
        }
        // Refreshes the list after returning from EditPlayerActivity, so the rows match the shared
        // player list.
        choosePlayersAdapter.notifyDataSetChanged();
    }
}
