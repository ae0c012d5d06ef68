package com.alnezo.ludome.recommendgames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;
import com.alnezo.ludome.editplayers.PlayerHandler;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;

/**
 * Class to handle the choosing of values for game recommendations.
 */
public class RecommendGamesActivity extends AppCompatActivity{

    private ChoosePlayersArrayAdapter chosenPlayersAdapter;
    private PlayerHandler playerHandler;
    private CollectionHandler collectionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_games);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve player handler
        playerHandler = PlayerHandler.getInstance(this);

        // Retrieve collection handler
        collectionHandler = CollectionHandler.getInstance(this);

        // Initialising the chosen players adapter to be displayed
        chosenPlayersAdapter = new ChoosePlayersArrayAdapter(this, R.layout.choose_player_item,
                playerHandler.getSelectedPlayers());

        // Binding the chosen players adapter to the listview
        ListView chosenPlayersListView = (ListView) findViewById(R.id.chosen_players_list);
        // The header holding the input fields is added before setAdapter. Older ListView versions
        // do not allow addHeaderView after an adapter is set. The fields live in this header, and
        // showRecommendations looks them up there.
        chosenPlayersListView.addHeaderView(getLayoutInflater().inflate(R.layout.recommend_games_layout, null));
        chosenPlayersListView.setAdapter(chosenPlayersAdapter);

        // Attempting to synchronise the collection again if the displayed collection is empty
        if (collectionHandler.getDisplayedCollectionSize() == 0){
            // An empty displayed collection triggers another sync attempt each time this screen is
            // created.
            collectionHandler.synchroniseCollection();
        }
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
            // Returns true for handled items and defers to the superclass for anything else.
            case android.R.id.home:
                finish();
                break;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.RECOMMEND_GAMES_ID);
                startActivity(helpIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    public void choosePlayers(View view){
        Intent intent = new Intent(this, ChoosePlayersActivity.class);
        startActivity(intent);
    }

    /**
     * The list here holds only selected players, so toggling changes which rows this adapter
     * shows.
     */
    public void togglePlayer(View view){

        LinearLayout playerItem = (LinearLayout)view.getParent();

        playerHandler.togglePlayer(playerItem);

        chosenPlayersAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // ChoosePlayersActivity changes the shared selected list, so the rows are refreshed on
        // return.
        chosenPlayersAdapter.notifyDataSetChanged();
    }

    public void showRecommendations(View view){

        // With an empty collection no fields are read and only a toast is shown.
        if (collectionHandler.getDisplayedCollectionSize() > 0){
        // Retrieving values from EditText views
            EditText hoursTextView = (EditText)findViewById(R.id.hours_textview);
            EditText minutesTextView = (EditText)findViewById(R.id.minutes_textview);
            Spinner complexitySpinner = (Spinner)findViewById(R.id.complexity_spinner);
            EditText numberOfPlayersTextView = (EditText)findViewById(R.id.number_of_players_textview);
            Spinner timeModeSpinner = (Spinner)findViewById(R.id.time_mode_spinner);
            // These represent calculated values
            double hours = 0.0;
            double minutes = 0.0;
            double timeLimit;
            int complexity;
            int numberOfPlayers = 0;

        // Retrieving and parsing hours for time limit
            try{
                // A blank or non-numeric entry leaves the value at 0. Input is parsed as a whole
                // number, so "1.5" counts as 0.
                hours = Integer.parseInt(hoursTextView.getText().toString());
            } catch (NumberFormatException e){

            }

        // Retrieving and parsing minutes for time limit
            try {
                minutes = Integer.parseInt(minutesTextView.getText().toString());
            } catch (NumberFormatException e) {

            }
        // Calculating time limit in minutes
            timeLimit = 60*hours+minutes;

        // Retrieving complexity
            complexity = complexitySpinner.getSelectedItemPosition();

        // Retrieving and parsing number of players
            try {
                // A blank or non-numeric entry leaves this at 0. The check below may then raise it
                // to the number of selected players.
                numberOfPlayers = Integer.parseInt(numberOfPlayersTextView.getText().toString());
            } catch (NumberFormatException e) {

            }

            // If the number of players entered is less than the size of the chosen players list
            // then use the size of the chosen players list to set the number of players so only
            // games which support the chosen number of players are shown.
            boolean unequalPlayers = false;
            // Raises the count to the number of selected players, never lowers it. For example,
            // entering 2 with 3 players selected gives 3 and shows a toast. Entering 0 with 3
            // selected also gives 3.
            if (numberOfPlayers < playerHandler.getSelectedPlayers().size()){
                numberOfPlayers = playerHandler.getSelectedPlayers().size();
                unequalPlayers = true;
            }
        // If the values are all set the populate displayed to collection with all games
        // and assign the chosen values to the collectionHandler before sorting the games via
        // the algorithm and switching to ViewCollectionActivity to show the sorted games.
        // Otherwise show a toast asking the user to fill in all the fields.
            if (numberOfPlayers != 0 && timeLimit != 0.0){
                // The collection is refilled and every parameter is set before sortGames is
                // called. The last-sorted state is then recorded and saved before the results
                // screen opens.
                collectionHandler.populateDisplayedCollection();
                collectionHandler.setTimeLimit(timeLimit);
                collectionHandler.setRequestedWeightBracket(complexity);
                collectionHandler.setNumberOfPlayers(numberOfPlayers);
                // The spinner's position index is passed on as the time mode, just as the
                // complexity position is passed on as the weight bracket.
                collectionHandler.setTimeMode(timeModeSpinner.getSelectedItemPosition());
                if (unequalPlayers){
                    Toast.makeText(this, "Recommending games for " + numberOfPlayers + " players", Toast.LENGTH_LONG).show();
                }
                collectionHandler.sortGames(this);
                collectionHandler.setLastSortedBy(1);
                collectionHandler.saveLastSortedData();
                Intent intent = new Intent(this, ViewCollectionActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.complete_all_fields, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.collection_empty, Toast.LENGTH_LONG).show();
        }
    }
}
