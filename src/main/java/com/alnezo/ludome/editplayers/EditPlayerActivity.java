package com.alnezo.ludome.editplayers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;
import com.alnezo.ludome.ludomedb.DatabaseController;

import java.util.ArrayList;

/**
 * Activity for editing/adding a Player
 */

public class EditPlayerActivity extends AppCompatActivity {

	private PlayerHandler playerHandler;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_player);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		playerHandler = PlayerHandler.getInstance(this);
		// "Position" is the list index sent by ViewPlayersActivity; -1 means no extra was sent, so
		// this screen adds a new player and the fields keep their layout defaults.
		position = getIntent().getIntExtra("Position", -1);
		if (position != -1) {
			// Positions index the shared list, which ViewPlayersActivity sorts A-Z before listing,
			// so the row tapped there is the player read here.
			Player player = playerHandler.getPlayers().get(position);
			EditText nameView = (EditText) findViewById(R.id.player_name_edittext);
			Spinner experienceSpinner = (Spinner) findViewById(R.id.experience_spinner);
			Spinner playSpeedSpinner = (Spinner) findViewById(R.id.play_speed_spinner);
			EditText numOfPlaysView = (EditText) findViewById(R.id.edit_player_num_of_plays_edittext);

			nameView.setText(player.getName());
			// The experience spinner lists levels from highest to lowest. For example, level 5
			// selects index 0 and level 3 selects index 2.
			experienceSpinner.setSelection(5 - player.getExperienceLevel());
			numOfPlaysView.setText(String.valueOf(player.getNumOfPlays()));
			// If the modifier's text matches none of the cases below, index 1 is used.
			int playSpeedSelection = 1;
			// This matches on the text form of the modifier, so a whole value must print with ".0"
			// (2 gives "2.0") to hit its case.
			String playSpeedString = String.valueOf(player.getPlaySpeedModifier());
			switch (playSpeedString) {
				case "1.0":
					playSpeedSelection = 0;
					break;
				case "1.25":
					playSpeedSelection = 1;
					break;
				case "1.5":
					playSpeedSelection = 2;
					break;
				case "2.0":
					playSpeedSelection = 3;
					break;
				case "3.0":
					playSpeedSelection = 4;
					break;
			}
			playSpeedSpinner.setSelection(playSpeedSelection);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.playerdetailsoptionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = true;
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// Back button is touched
				finish();
				break;
			case R.id.settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.help:
				Intent intentHelp = new Intent(this, HelpActivity.class);
				intentHelp.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.EDIT_PLAYER_DETAILS_ID);
				startActivity(intentHelp);
				break;
			case R.id.deleteplayer:
				deletePlayer(position);
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(item);
				break;
		}
		return eventConsumed;
	}

	private void deletePlayer(int position){
		// A new player has not been added to the list yet, so there is nothing to delete
		if (position == -1) {
			finish();
			return;
		}
		// Keep a reference before removing by index, because the chosen list and the database are
		// updated by object, not by position.
		Player player = playerHandler.getPlayers().get(position);
		playerHandler.getPlayers().remove(position);
		playerHandler.removePlayerFromChosenList(player);
		// Delete from the database
		DatabaseController.deletePlayerFromDatabase(this, player);
		// The updated list is saved by ViewPlayersActivity in its onPause
		finish();
	}

	/**
	 * Handles what happens when a Player is submitted on the EditPlayer screen.
	 * <p/>
	 * If the Player exists, its details should be updated, otherwise a new player should be
	 * created
	 */
	public void submitPlayerDetails(View view) {
		ArrayList<Player> playerList = playerHandler.getPlayers();
		TextView playerNameView = (TextView) EditPlayerActivity.this.findViewById(R.id.player_name_edittext);
		Spinner experienceSpinner = (Spinner) EditPlayerActivity.this.findViewById(R.id.experience_spinner);
		Spinner playSpeedSpinner = (Spinner) findViewById(R.id.play_speed_spinner);
		EditText numOfPlaysEditText = (EditText) findViewById(R.id.edit_player_num_of_plays_edittext);
		int numOfPlays;

		try {
			// An empty or non-numeric field shows the toast and returns, so nothing is saved and
			// the screen stays open.
			numOfPlays = Integer.parseInt(numOfPlaysEditText.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(EditPlayerActivity.this, "Number of plays must be a whole number", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}

		String playerName = String.valueOf(playerNameView.getText());
		// Players are matched first by exact, case-sensitive name. A typed name that already exists
		// updates that player; otherwise the player this screen opened with is renamed.
		Player player = playerHandler.getPlayerByName(playerName);
		if (player != null) {
			// player exists
			Toast toast = Toast.makeText(this, R.string.DuplicatePlayerWarning, Toast.LENGTH_LONG);
			toast.show();
			// indexOf returns the same object, so the setters below change the entry in the shared
			// list.
			player = playerList.get(playerList.indexOf(player));
			player.setExperienceLevel(experienceSpinner);
			player.setPlaySpeedModifier(playSpeedSpinner);
			player.setNumOfPlays(numOfPlays);
			finish();
		} else if (position != -1) {
			// The opened player keeps its ratings and selection under the new name. Its rows are
			// stored by name, so they are renamed as well.
			player = playerList.get(position);
			DatabaseController.renamePlayerInDatabase(this, player.getName(), playerName);
			player.setName(playerName);
			player.setExperienceLevel(experienceSpinner);
			player.setPlaySpeedModifier(playSpeedSpinner);
			player.setNumOfPlays(numOfPlays);
			playerHandler.sortPlayersAZ();
			finish();
		} else {
			// Player is new -> create a new player and add it to the player list
			player = new Player(playerName);
			player.setExperienceLevel(experienceSpinner);
			player.setPlaySpeedModifier(playSpeedSpinner);
			player.setNumOfPlays(numOfPlays);
			// A new player starts with no ratings.
			player.setRatings(new SparseIntArray());
			playerHandler.addPlayerToList(player);
			// Re-sort A-Z so list positions keep matching the order ViewPlayersActivity shows.
			playerHandler.sortPlayersAZ();
			finish();
		}
	}
}
