package com.alnezo.ludome.viewcollection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;
import com.alnezo.ludome.recordplay.RecordPlayActivity;
import com.squareup.picasso.Picasso;

/**
 * ViewGameDetailsActivity allows the user to view the complete details of an individual game in
 * their collection, the game having been selected in ViewCollectionActivity.
 *
 * It also allows the user to engage in certain actions that apply only to the selected game, such
 * as deleting it from the collection.
 */

public class ViewGameDetailsActivity extends AppCompatActivity
    implements ConfirmDeleteDialogFragment.OnConfirmDeleteListener {

    /**
     * Fetched once in onCreate. onResume redraws from this same object, so changes made to it by
     * the edit screen show on return.
     */
    private Game game;
    private CollectionHandler collectionHandler;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Creating ViewGameDetailsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_game_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // find currently selected game selected by user while in ViewCollectionActivity
        collectionHandler = CollectionHandler.getInstance(this);
        // ViewCollectionActivity sets the selected ID before starting this screen. If no game
        // matches, the views keep their layout defaults.
        game = CollectionHandler.findGameById(collectionHandler.getSelectedGameId());

        if (game != null) {
            updateGameDetails();
        }
    }

    private void updateGameDetails() {
        // instantiate TextView and ImageView fields from layout
        ImageView imageView = (ImageView) findViewById(R.id.game_image);
        // The thumbnail URL must be non-null, because toString is called on it directly.
        Picasso.with(this).load(game.getThumbnailUrl().toString()).into(imageView);

        TextView titleTextView = (TextView) findViewById(R.id.game_title);
        titleTextView.setText(game.getTitle());

        TextView numberOfPlayersTextView = (TextView) findViewById(R.id.players_textview);
        int maxPlayers = game.getMaxPlayers();
        int minPlayers = game.getMinPlayers();
        // For example, min 2 and max 4 shows "2 - 4".
        String numOfPlayers = String.valueOf(minPlayers) + " - " + String.valueOf(maxPlayers);
        numberOfPlayersTextView.setText(getString(R.string.players) + numOfPlayers);

        TextView playTimeTextView = (TextView) findViewById(R.id.playtime_textview);
        int minPlayTime = game.getMinPlayTime();
        int maxPlayTime = game.getMaxPlayTime();
        // For example, 30 and 60 shows "30 - 60 mins".
        String playTime = String.valueOf(minPlayTime) + " - " + String.valueOf(maxPlayTime) + " mins";
        playTimeTextView.setText(getString(R.string.play_time) + playTime);

        TextView weightTextView = (TextView) findViewById(R.id.weight_textview);
        double weight = game.getWeight();
        String gameWeight = String.valueOf(weight);
        weightTextView.setText(getString(R.string.weight) + gameWeight);

        TextView weightBracketTextView = (TextView) findViewById(R.id.weight_bracket_textview);
        int weightBracket = game.getWeightBracket();
        String gameWeightBracket = "";

        // Brackets 1 to 5 map from light to heavy. Any other value leaves the bracket text empty.
        switch (weightBracket) {
            case 1:
                gameWeightBracket = getString(R.string.light);
                break;
            case 2:
                gameWeightBracket = getString(R.string.light_medium);
                break;
            case 3:
                gameWeightBracket = getString(R.string.medium);
                break;
            case 4:
                gameWeightBracket = getString(R.string.medium_heavy);
                break;
            case 5:
                gameWeightBracket = getString(R.string.heavy);
                break;
        }
        weightBracketTextView.setText(getString(R.string.weight_bracket) + gameWeightBracket);

        TextView perfectWithTextView = (TextView) findViewById(R.id.perfect_with_textview);
        // Suitability indexes run 0 to 4, from perfect to bad, matching the five rows below.
        perfectWithTextView.setText(getString(R.string.perfect_with) +
                game.getSuitabilityString(this, Game.PERFECT));

        TextView greatWithTextView = (TextView) findViewById(R.id.great_with_textview);
        greatWithTextView.setText(getString(R.string.great_with) +
                game.getSuitabilityString(this, Game.GREAT));

        TextView goodWithTextView = (TextView) findViewById(R.id.good_with_textview);
        goodWithTextView.setText(getString(R.string.good_with) +
                game.getSuitabilityString(this, Game.GOOD));

        TextView okayWithTextView = (TextView) findViewById(R.id.okay_with_textview);
        okayWithTextView.setText(getString(R.string.okay_with) +
                game.getSuitabilityString(this, Game.OK));

        TextView badWithTextView = (TextView) findViewById(R.id.bad_with_textview);
        badWithTextView.setText(getString(R.string.bad_with) +
                game.getSuitabilityString(this, Game.BAD));

        TextView ratingTextView = (TextView) findViewById(R.id.rating_textview);
        double rating = game.getRating();

        // a rating of -1 means the user has not rated the game
        if (rating != -1.0) {
            String userRating = String.valueOf(rating);
            // For example, 7.5 shows "7.5/10".
            ratingTextView.setText(getString(R.string.your_rating) + userRating + "/10");
        }
        else {
            ratingTextView.setText(getString(R.string.your_rating) + "N/A");
        }

        TextView numOfPlaysTextView = (TextView) findViewById(R.id.number_of_plays_textview);
        int numOfPlays = game.getNumOfPlays();
        String numOfPlaysString = String.valueOf(numOfPlays);
        numOfPlaysTextView.setText(getString(R.string.number_of_plays) + numOfPlaysString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gamedetailsoptionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean superResult = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: // return to home screen
                finish();
                break;

            case R.id.editgame: // edit game details
                // launch edit game details activity
                Intent editGameIntent = new Intent(this, EditGameActivity.class);

                // pass ID of currently selected game to edit game activity
                editGameIntent.putExtra("gameId", collectionHandler.getSelectedGameId());
                startActivity(editGameIntent);
                break;

            case R.id.hidegame: // hide selected game from collection (delete)
                confirmDeleteGame();
                break;

            case R.id.resetgame: // reset game settings to collection default
                resetGame(collectionHandler.getSelectedGameId());
                break;
                
            case R.id.settings: // launch SettingsActivity
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.help: // launch HelpActivity
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.VIEW_GAME_DETAILS_ID);
                startActivity(intent);
                break;

            default:
                superResult = super.onOptionsItemSelected(item);
                break;
        }
        return superResult;
    }

    @Override
    public void onConfirmDelete() {
        // called when user clicks OK on delete confirmation dialog, performs deletion
        deleteGame(collectionHandler.getSelectedGameId());
    }

    private void confirmDeleteGame() {
        // displays dialogue for the user to confirm the delete
        DialogFragment dialogFragment = new ConfirmDeleteDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "confirmDelete");
    }

    /**
     * Order matters. The game is flagged and dropped from the displayed list before weight
     * brackets are recomputed and the adapter is notified. The database request comes after that,
     * and finish comes last. The lookup result is used without a null check, so the ID must match
     * a game.
     */
    private void deleteGame(int selectedGame) {
        Log.d(TAG, "Game to delete is " + selectedGame);
        // find the current game by the selected game id
        Game game = CollectionHandler.findGameById(selectedGame);
        Log.d(TAG, "Game found");

        // mark the current game as hidden
        game.setHasBeenDeleted(true);
        Log.d(TAG, "Game set to deleted");

        // remove the current game from the displayed collection
        collectionHandler.removeGameFromDisplayedCollection(game);
        Log.d(TAG, "Game removed from displayed collection");

        // update weight bracket average
        collectionHandler.updateGameWeightBrackets();
        Log.d(TAG, "Game weight brackets updated");

        // update the adapter to reflect the change to the list of games
        collectionHandler.getCollectionAdapter().notifyDataSetChanged();
        Log.d(TAG, "Data set notified of update");

        Log.d(TAG, game.getTitle());
        // send the game off to the database to be deleted from the database
        collectionHandler.deleteGameFromDatabase(this, game);
        Log.d(TAG, "Request to delete game from database sent to database controller");

        // finish the activity, returning to the view collection activity
        finish();
        Log.d(TAG, "Activity finished");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no game selected, nothing is drawn.
        if (game != null) {
            Log.d(TAG, "onResume game ID is " + game.getGameID());
            updateGameDetails();
        }

    }

    /**
     * Drops the game from both the displayed and the full lists and resets it in the database. The
     * adapter is then refreshed and a sync is started before the screen closes.
     */
    private void resetGame(int selectedGame) {
        //refresh game
        Game game = CollectionHandler.findGameById(selectedGame);
        collectionHandler.removeGameFromDisplayedCollection(game);
        collectionHandler.removeGameFromFullCollection(game);
        collectionHandler.resetGameInDatabase(this, game);

        // reload activity
        collectionHandler.getCollectionAdapter().notifyDataSetChanged();
        collectionHandler.synchroniseCollection();

        // return to ViewCollectionActivity
        finish();
    }

    /**
     * Opens RecordPlayActivity without passing any game ID.
     */
    public void launchRecordPlayActivity(View view){
        Intent intent = new Intent(this, RecordPlayActivity.class);
        startActivity(intent);
    }

}
