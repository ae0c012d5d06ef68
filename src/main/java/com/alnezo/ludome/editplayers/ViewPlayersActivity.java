/*
 * Shows every player alphabetically with its play count, and opens EditPlayerActivity either for a
 * tapped row, passing its position, or for a new player with no position. The list view's adapter
 * wraps the shared PlayerHandler list itself, so changes made on the edit screen appear after
 * notifyDataSetChanged in onResume. Each pause saves that list to the database in the background.
 */
package com.alnezo.ludome.editplayers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;

public class ViewPlayersActivity extends AppCompatActivity {

	private TextView noProfilesTextView;
	/**
	 * Log tag for this activity.
	 */
	private final String className = getClass().getSimpleName();
	private ListView playerListView;
	private PlayerArrayAdapter playerNameAdapter;
	private PlayerHandler playerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_players);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		playerHandler = PlayerHandler.getInstance(this);
		noProfilesTextView = (TextView) findViewById(R.id.view_players_no_profiles);

		// Sorting before the adapter is built makes a row's position equal to the index
		// EditPlayerActivity looks up in the same list.
		playerHandler.sortPlayersAZ();
		playerNameAdapter = new PlayerArrayAdapter(this, R.layout.player_list_item_view, playerHandler.getPlayers());
		playerListView = (ListView) findViewById(R.id.player_listview);
		playerListView.setAdapter(playerNameAdapter);
		playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				ViewPlayersActivity.this.launchEditPlayerActivity(position);
			}
		});
	}

	public void launchEditPlayerActivity(int position) {
		Intent intent = new Intent(this, EditPlayerActivity.class);
		intent.putExtra("Position", position);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generaloptionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean eventConsumed = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.help:
				Intent intentHelp = new Intent(this, HelpActivity.class);
				intentHelp.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.EDIT_PLAYERS_ID);
				startActivity(intentHelp);
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(item);
				break;
		}
		return eventConsumed;
	}

	/**
	 * No Position extra is sent, so EditPlayerActivity reads -1 and creates a player on submit.
	 */
	public void addNewPlayer(View view) {
		Log.d(className, "Starting to edit player details");
		Intent intent = new Intent(this, EditPlayerActivity.class);
		startActivity(intent);
		Log.d(className, "Ending editPlayers method.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen, including for the edit screen, saves the list; edits made there are
		// written at the next pause after returning here.
		new PlayerHandler.SavePlayers(this).execute(playerHandler.getPlayers());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws additions, renames and deletions that EditPlayerActivity made to the shared list
		// while this screen was hidden.
		playerNameAdapter.notifyDataSetChanged();
		// Shown again when the last player has been deleted.
		if (playerHandler.getPlayers().size() > 0) {
			noProfilesTextView.setVisibility(View.GONE);
		} else {
			noProfilesTextView.setVisibility(View.VISIBLE);
		}
	}
}
