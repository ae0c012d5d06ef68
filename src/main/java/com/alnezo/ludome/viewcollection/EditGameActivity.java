/*
 * Lets the user view and change the details of one game, chosen by the "gameId" intent extra.
 * onCreate looks the game up through CollectionHandler, splits its play-time range into a base
 * time plus a time per player, and fills the fields. saveGameDetails validates and parses those
 * fields back, rebuilds the minimum and maximum play time, recalculates player suitabilities,
 * repopulates the displayed collection and writes the game to the database. The options menu opens
 * settings or help, and launchPlayerNumberSuitabilityFragment opens a dialog for per-player-count
 * suitabilities.
 */
package com.alnezo.ludome.viewcollection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;
import com.alnezo.ludome.ludomedb.DatabaseController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EditGameActivity extends AppCompatActivity {

    private static String TAG = "EditGameActivity";
    private CollectionHandler collectionHandler;

    /**
     * The game being edited; onCreate sets it, saveGameDetails changes it, and the suitability
     * dialog receives it.
     */
    private Game game;

    private ImageView imageView;
    private TextView titleTextView;
    private EditText minPlayersEdittext;
    private EditText maxPlayersEdittext;
    private EditText basePlayTimeEdittext;
    private EditText perPlayerTimeEdittext;
    private EditText weightEdittext;
    private EditText ratingEdittext;
    private EditText numOfPlaysEdittext;
    private CheckBox isExpansionCheckbox;
    private CheckBox isHiddenCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_game);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collectionHandler = CollectionHandler.getInstance(this);
        // A missing extra gives -1; the result is used below without a null check, so a game with
        // this id must exist.
        game = CollectionHandler.findGameById(getIntent().getIntExtra("gameId", -1));

        // Play time is treated as linear in player count: time = base + players × per-player time.
        // Example: 2–5 players and 30–60 minutes give 30 / 3 = 10 minutes per player.
        int playTimeRange = game.getMaxPlayTime() - game.getMinPlayTime();
        int playerRange = game.getMaxPlayers() - game.getMinPlayers();

        int perPlayerTime = 0;
        // With a single player count the range is 0, so the division is skipped and the per-player
        // time stays 0.
        if (playerRange != 0){
            perPlayerTime = playTimeRange / playerRange;
        }

        // Continuing the example, base = 60 − 5 × 10 = 10. When the per-player time is 0, the base
        // equals the maximum play time. Integer division truncates, so uneven ranges lose minutes
        // in the split.
        int basePlayTime = game.getMaxPlayTime() - (game.getMaxPlayers() * perPlayerTime);

        imageView = (ImageView) findViewById(R.id.game_image);
        titleTextView = (TextView) findViewById(R.id.game_title);
        minPlayersEdittext = (EditText) findViewById(R.id.min_players_edittext);
        maxPlayersEdittext = (EditText) findViewById(R.id.max_players_edittext);
        basePlayTimeEdittext = (EditText) findViewById(R.id.base_time_edittext);
        perPlayerTimeEdittext = (EditText) findViewById(R.id.mins_per_player_edittext);
        weightEdittext = (EditText) findViewById(R.id.weight_edittext);
        ratingEdittext = (EditText) findViewById(R.id.rating_edittext);
        numOfPlaysEdittext = (EditText) findViewById(R.id.num_of_plays_edittext);
        isExpansionCheckbox = (CheckBox) findViewById(R.id.expansion_checkbox);
        isHiddenCheckbox = (CheckBox) findViewById(R.id.hide_game_checkbox);

        // Picasso loads the thumbnail asynchronously. toString() is called on the URL, so the game
        // needs a non-null thumbnail URL here.
        Picasso.with(this).load(game.getThumbnailUrl().toString()).into(imageView);
        titleTextView.setText(game.getTitle());
        minPlayersEdittext.setText(String.valueOf(game.getMinPlayers()));
        maxPlayersEdittext.setText(String.valueOf(game.getMaxPlayers()));
        basePlayTimeEdittext.setText(String.valueOf(basePlayTime));
        perPlayerTimeEdittext.setText(String.valueOf(perPlayerTime));
        weightEdittext.setText(String.valueOf(game.getWeight()));
        ratingEdittext.setText(String.valueOf(game.getRating()));
        numOfPlaysEdittext.setText(String.valueOf(game.getNumOfPlays()));
        isExpansionCheckbox.setChecked(game.isExpansion());
        // The "hide" checkbox is backed by the game's deleted flag.
        isHiddenCheckbox.setChecked(game.hasBeenDeleted());

    }

    /**
     * Each validation failure or unparsable field shows a toast and returns, leaving the screen
     * open. Only a full pass reaches the success toast and finish().
     */
    public void saveGameDetails(View view) {

        try {
            int minPlayers = Integer.parseInt(minPlayersEdittext.getText().toString());
            int maxPlayers = Integer.parseInt(maxPlayersEdittext.getText().toString());

            // Some error checking on minimum and maximum player count
            if (minPlayers < 1 || maxPlayers < 1){
                // Returning here leaves the game untouched, because no setter has run yet.
                Toast.makeText(this, R.string.players_not_below_1, Toast.LENGTH_LONG).show();
                return;
            }

            if (minPlayers > maxPlayers){
                Toast.makeText(this, R.string.max_players_not_below_min_players, Toast.LENGTH_LONG).show();
                return;
            }

            // Set the values based on user input
            game.setMinPlayers(minPlayers);
            game.setMaxPlayers(maxPlayers);

            int basePlayTime = Integer.parseInt(basePlayTimeEdittext.getText().toString());
            int additionalTimePerPlayer = Integer.parseInt(perPlayerTimeEdittext.getText().toString());

            // This reverses the split made in onCreate. With base 10, 10 per player and 2–5
            // players, the times come out as 30 and 60.
            int minPlayTime = basePlayTime + (game.getMinPlayers() * additionalTimePerPlayer);
            int maxPlayTime = basePlayTime + (game.getMaxPlayers() * additionalTimePerPlayer);

            // With one player count the fields hold a single time, so an unchanged time keeps the
            // game's own minimum and maximum.
            if (minPlayers != maxPlayers || maxPlayTime != game.getMaxPlayTime()) {
                game.setMinPlayTime(minPlayTime);
                game.setMaxPlayTime(maxPlayTime);
            }

            game.setWeight(Double.parseDouble(weightEdittext.getText().toString()));
            game.setRating(Double.parseDouble(ratingEdittext.getText().toString()));
            game.setNumOfPlays(Integer.parseInt(numOfPlaysEdittext.getText().toString()));

            game.setIsExpansion(isExpansionCheckbox.isChecked());
            game.setHasBeenDeleted(isHiddenCheckbox.isChecked());

            // Player suitabilities are calculated based on minimum/maximum players, so if
            // those values have changed, the player number suitabilities need to be
            // recalculated
            game.updatePlayerNumberSuitabilities();

            // The displayed collection is repopulated first. Then only this game is saved, wrapped
            // in a one-element list because saveCollectionToDatabase takes a list.
            collectionHandler.populateDisplayedCollection();

            ArrayList<Game> gamesToWrite = new ArrayList<>();
            gamesToWrite.add(game);
            DatabaseController.saveCollectionToDatabase(this, gamesToWrite);

        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            Toast.makeText(this, R.string.problem_updating_details, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, R.string.game_details_updated, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generaloptionsmenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handled items return true; any other item goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                intent = new Intent(this, HelpActivity.class);
                // The extra tells HelpActivity that it was opened from the edit-game screen.
                intent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.EDIT_GAME_DETAILS_ID);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void launchPlayerNumberSuitabilityFragment(View view){
        Log.d(TAG, "Starting launchPlayerNumberSuitabilities method");
        // The dialog gets the game being edited. "playercountfragment" is the tag it is registered
        // under in the fragment manager.
        PlayerCountDialogFragment dialog = PlayerCountDialogFragment.newInstance(game);
        dialog.show(getSupportFragmentManager(), "playercountfragment");
    }
}
