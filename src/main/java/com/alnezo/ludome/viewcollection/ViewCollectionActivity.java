/*
 * Lists the user's game collection and lets them sort it, filter it and open individual games. The
 * data and the sort state are held by the CollectionHandler instance; the activity binds that
 * handler's adapter to the ListView and turns button taps and menu choices into handler calls. It
 * also keeps the five sort buttons and the status line in step with the handler. A sync-complete
 * callback is registered in onCreate and onResume and removed in onStop; when it fires, today's
 * date is saved under "LastSynchronised" and the status line is rebuilt. The chosen sort is saved
 * in onPause and replayed in onResume from the "lastSortedBy" preference.
 */
package com.alnezo.ludome.viewcollection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.HelpActivity;
import com.alnezo.ludome.R;
import com.alnezo.ludome.SettingsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewCollectionActivity extends AppCompatActivity
implements ConfirmUndeleteAllDialogFragment.OnConfirmUndeleteListener {

    private final String className = this.getClass().getSimpleName();

    // sorting options
    private TextView sortPercentMatchView;
    private TextView sortAZView;
    private TextView sortWeightView;
    private TextView sortPlayTimeView;
    private TextView sortPlayersView;
    private TextView lastUpdatedTextView;

    // establish ArrayAdapter
    private GameCollectionAdapter collectionAdapter;
    /**
     * Obtained from CollectionHandler.getInstance; it also supplies the adapter and performs every
     * sort, filter and sync this screen triggers.
     */
    private CollectionHandler collectionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_collection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collectionHandler = CollectionHandler.getInstance(this);

        CollectionHandler.OnCollectionSynchronisedCallback syncCompleteCallback =
                new CollectionHandler.OnCollectionSynchronisedCallback() {
            @Override
            public void onCollectionSynchronised() {
                updateDateOfLastSync();
            }
        };
        // The callback calls back into this activity, so it is removed again in onStop and
        // registered anew in onResume.
        collectionHandler.setOnCollectionSynchronisedListener(syncCompleteCallback);

        // set up view for last synchronised date
        lastUpdatedTextView = (TextView) findViewById(R.id.last_updated_textview);
        updateLastSyncTextView();

        // hook adapter up to game collection
        collectionAdapter = collectionHandler.getCollectionAdapter();

        // attach adapter to list view
        ListView listView = (ListView) findViewById(R.id.collection_list_view);
        // The handler holds this same adapter object and can notify it (notifyAdapterOfChange)
        // after changing the list.
        listView.setAdapter(collectionAdapter);

        // set up message to display when no games in collection
        listView.setEmptyView(findViewById(R.id.no_items_textview));

        // set up item click listener to open games details activity
        AdapterView.OnItemClickListener collectionItemClickListener =
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchGameDetailsActivity(position);
            }
        };
        listView.setOnItemClickListener(collectionItemClickListener);

        // if there are no games displayed, fetch the collection
        int collectionSize = collectionHandler.getDisplayedCollectionSize();
        // An empty displayed list starts a sync; the registered callback then stamps the sync date
        // when it completes.
        if (collectionSize == 0) {
            collectionHandler.synchroniseCollection();
        }

        // set up sorting options
        sortPercentMatchView = (TextView) findViewById(R.id.sort_percent_match_view);
        sortAZView = (TextView) findViewById(R.id.sort_az_view);
        sortWeightView = (TextView) findViewById(R.id.sort_weight_view);
        sortPlayTimeView = (TextView) findViewById(R.id.sort_play_time_view);
        sortPlayersView = (TextView) findViewById(R.id.sort_players_view);
    }

    /**
     * Persists the current sort choice so that onResume can replay it from preferences.
     */
    @Override
    protected void onPause(){
        super.onPause();

        // save settings for sort order
        collectionHandler.saveLastSortedData();

    }

    // unregister the callback for synchronisation
    @Override
    protected void onStop(){
        super.onStop();
        collectionHandler.removeOnCollectionSynchronisedListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list in case the data changed while another screen was in front.
        collectionAdapter.notifyDataSetChanged();

        // reattach synchronise callback
        CollectionHandler.OnCollectionSynchronisedCallback syncCompleteCallback =
                new CollectionHandler.OnCollectionSynchronisedCallback() {
            @Override
            public void onCollectionSynchronised() {
                updateDateOfLastSync();
            }
        };
        collectionHandler.setOnCollectionSynchronisedListener(syncCompleteCallback);

        // read date of last synchronisation
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        updateLastSyncTextView();

        // set sort order
        int lastSortedBy = prefs.getInt("lastSortedBy", 0);
        // A stored 0, which is also the default when nothing is stored, means there is no sort to
        // restore; 1 to 5 select percent match, A–Z, weight, play time and players, and any other
        // value only resets the buttons.
        if (lastSortedBy != 0) {
            // The stored flag is inverted before the sort is replayed, so a stored true reaches
            // setIsSortedAscending as false, and a missing value (read as false) reaches it as
            // true.
            boolean isSortedAscending = !prefs.getBoolean("isSortedAscending", false);
            collectionHandler.setIsSortedAscending(isSortedAscending);

            switch (lastSortedBy) {

                case 1:
                    // Passing null works because the sort methods never read their View parameter,
                    // which only matches the signature a layout onClick handler needs.
                    sortByLastRecommendation(null);
                    break;

                case 2:
                    sortAz(null);
                    break;

                case 3:
                    sortByWeight(null);
                    break;

                case 4:
                    sortByPlayTime(null);
                    break;

                case 5:
                    sortByNumOfPlayers(null);
                    break;

                default:
                    resetButtonFormatting(); // no sorting
            }

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewcollectionoptionsmenu, menu);
        return true;
    }

    // handle interaction with list
    public void launchGameDetailsActivity(int position){
        Log.d(className, "Starting lauchGameDetailsActivity method");
        // find game user has selected
        Game selectedGame = collectionAdapter.getItem(position);

        // pass ID to CollectionHandler as selected game
        collectionHandler.setSelectedGameId(selectedGame.getGameID());

        // The game reaches the details screen through the handler's selected ID rather than an
        // Intent extra; ViewGameDetailsActivity reads it back with getSelectedGameId. The position
        // indexes the adapter's current order, so getItem returns the row that was tapped.
        Intent intent = new Intent(this, ViewGameDetailsActivity.class);
        startActivity(intent);
        Log.d(className, "Ending lauchGameDetailsActivity method");
    }

    // response to menu buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // Handled items return true; unknown ids fall through to the superclass result.
        boolean superResult = true;

        switch (id){
            // return to home screen
            case android.R.id.home:
                // Repopulates the displayed collection in the shared handler before finishing,
                // replacing any hidden-games or expansions listing chosen from this menu.
                collectionHandler.populateDisplayedCollection();
                finish();
                break;

            // sync collection
            case R.id.sync_collection:
                // Completion arrives through the registered callback, which updates the sync date.
                collectionHandler.synchroniseCollectionByUser();
                break;

            case R.id.settings: {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            }

            case R.id.help:
                Intent intent = new Intent(this, HelpActivity.class);
                // Tells HelpActivity which screen opened it.
                intent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.VIEW_COLLECTION_ID);
                startActivity(intent);
                break;

            case R.id.view_games:
                collectionHandler.populateDisplayedCollection();
                // Rebuilding the status line also resets its typeface to normal, which undoes the
                // bold set by the hidden-games and expansions options.
                updateLastSyncTextView();
                collectionHandler.notifyAdapterOfChange();
                break;

            case R.id.view_hidden_games:
                // The status line is reused as a mode label here until updateLastSyncTextView runs
                // again (view_games, onResume, an undelete or a finished sync).
                lastUpdatedTextView.setText("Showing hidden games");
                lastUpdatedTextView.setTypeface(null, Typeface.BOLD);
                collectionHandler.populateHiddenCollection();
                break;

            case R.id.view_expansions:
                lastUpdatedTextView.setText("Showing expansions");
                lastUpdatedTextView.setTypeface(null, Typeface.BOLD);
                collectionHandler.populateExpansions();
                break;

            case R.id.unhide_all_games:
                // Nothing is unhidden here; the work happens in onConfirmUndelete, the listener
                // method this activity implements for that dialog.
                confirmUnhideAll();
                break;

            default:
                superResult = super.onOptionsItemSelected(item);
        }

        return superResult;

    }

    @Override
    public void onConfirmUndelete() {
        // unhide all games in database
        collectionHandler.undeleteAllGames();

        // Rebuilt after the undelete so that the game total and the normal typeface are current.
        updateLastSyncTextView();
    }

    private void confirmUnhideAll() {
        DialogFragment dialogFragment = new ConfirmUndeleteAllDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "confirmUndelete");
    }

    /**
     * Returns all five sort buttons to their inactive colour, black text and normal typeface; each
     * sort method calls this first, so only the chosen button ends up highlighted.
     */
    public void resetButtonFormatting(){
        sortPercentMatchView.setBackgroundColor(ContextCompat.getColor(this, R.color.redInactive));
        sortAZView.setBackgroundColor(ContextCompat.getColor(this, R.color.blueInactive));
        sortWeightView.setBackgroundColor(
                ContextCompat.getColor(this, R.color.greenInactive));
        sortPlayTimeView.setBackgroundColor(
                ContextCompat.getColor(this, R.color.yellowInactive));
        sortPlayersView.setBackgroundColor(
                ContextCompat.getColor(this, R.color.purpleInactive));

        sortPercentMatchView.setTextColor(Color.BLACK);
        sortAZView.setTextColor(Color.BLACK);
        sortWeightView.setTextColor(Color.BLACK);
        sortPlayTimeView.setTextColor(Color.BLACK);
        sortPlayersView.setTextColor(Color.BLACK);

        sortPercentMatchView.setTypeface(null, Typeface.NORMAL);
        sortAZView.setTypeface(null, Typeface.NORMAL);
        sortWeightView.setTypeface(null, Typeface.NORMAL);
        sortPlayTimeView.setTypeface(null, Typeface.NORMAL);
        sortPlayersView.setTypeface(null, Typeface.NORMAL);

    }

    /**
     * Highlights the A–Z button and asks the handler to sort; the other four sort methods follow
     * the same reset-then-highlight pattern, each with its own active colour.
     */
    public void sortAz(View view){
        resetButtonFormatting();
        sortAZView.setBackgroundColor(ContextCompat.getColor(this, R.color.blueActive));
        sortAZView.setTextColor(Color.WHITE);
        sortAZView.setTypeface(null, Typeface.BOLD);

        collectionHandler.sortAz();
    }

    public void sortByWeight(View view){
        resetButtonFormatting();
        sortWeightView.setBackgroundColor(ContextCompat.getColor(this, R.color.greenActive));
        sortWeightView.setTextColor(Color.WHITE);
        sortWeightView.setTypeface(null, Typeface.BOLD);

        collectionHandler.sortByWeight();

    }

    public void sortByPlayTime(View view){
        resetButtonFormatting();
        sortPlayTimeView.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowActive));
        sortPlayTimeView.setTextColor(Color.WHITE);
        sortPlayTimeView.setTypeface(null, Typeface.BOLD);

        collectionHandler.sortByPlayTime();

    }

    public void sortByNumOfPlayers(View view){
        resetButtonFormatting();
        sortPlayersView.setBackgroundColor(ContextCompat.getColor(this, R.color.purpleActive));
        sortPlayersView.setTextColor(Color.WHITE);
        sortPlayersView.setTypeface(null, Typeface.BOLD);

        collectionHandler.sortByNumOfPlayers();

    }

    /**
     * onResume replays this sort when lastSortedBy is 1.
     */
    public void sortByLastRecommendation(View view){
        resetButtonFormatting();

        sortPercentMatchView.setBackgroundColor(ContextCompat.getColor(this, R.color.redActive));
        sortPercentMatchView.setTextColor(Color.WHITE);
        sortPercentMatchView.setTypeface(null, Typeface.BOLD);

        collectionHandler.sortByLastRecommendation();
    }

    public void updateDateOfLastSync(){
        // update date of last sync

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Uses today's device date in day-month-year form with two-digit fields and the default
        // locale; the string goes both to the handler and to preferences, where
        // updateLastSyncTextView reads it.
        Date date = new Date();
        String dateLastSynchronised = dateFormat.format(date);

        collectionHandler.setDateLastSynchronised(dateLastSynchronised);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastSynchronised", dateLastSynchronised);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // the read in updateLastSyncTextView below already sees the new value.
        editor.apply();

        updateLastSyncTextView();
    }

    public void updateLastSyncTextView(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the "never" string when no sync has been recorded.
        String lastSync = prefs.getString("LastSynchronised", getString(R.string.never));

        lastUpdatedTextView.setTypeface(null, Typeface.NORMAL);
        // The text joins the last-synchronised label, the date, the total-games label and the
        // current displayed collection size, so it changes whenever the list changes as well as
        // after each sync.
        lastUpdatedTextView.setText(getString(R.string.last_synchronised) + lastSync +
                getString(R.string.total_games) +
                String.valueOf(collectionHandler.getDisplayedCollectionSize()));

    }

}
