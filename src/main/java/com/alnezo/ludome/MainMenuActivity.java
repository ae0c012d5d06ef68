package com.alnezo.ludome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.alnezo.ludome.editplayers.ViewPlayersActivity;
import com.alnezo.ludome.recommendgames.RecommendGamesActivity;
import com.alnezo.ludome.viewcollection.CollectionHandler;
import com.alnezo.ludome.viewcollection.ViewCollectionActivity;

/**
 * Entry screen. It creates the CollectionHandler with this context and shows the setup dialog on
 * first launch.
 */
public class MainMenuActivity extends AppCompatActivity {

    private CollectionHandler collectionHandler;

    private final String TAG = getClass().getSimpleName();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // This creates the handler with a context before the setup dialog calls
        // CollectionHandler.getInstance() without one.
        collectionHandler = CollectionHandler.getInstance(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTimeLaunch = sharedPreferences.getBoolean("firstTimeLaunch", true); //defaults to true if no preference value for firstTimeLaunch is found (ie, if user is launching the app for the first time.)

        if(firstTimeLaunch)  //if this is the first launch of the app, prompt user for initial settings.
            promptForInitialisation();

        // The flag is cleared as soon as the dialog is shown, not when OK is pressed. The dialog
        // therefore appears on one launch only, whether or not the user completes it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstTimeLaunch", false);
        editor.apply();

        Log.d(TAG, "Context is " + collectionHandler.getContext());
    }

    private void promptForInitialisation()  //open the InitialisationDialogFragment dialog
    {
        InitialisationDialogFragment dialogFragment = new InitialisationDialogFragment();

        // "initialiser" is the fragment manager tag for the dialog.
        dialogFragment.show(getSupportFragmentManager(), "initialiser");
    }

    //region Methods for options menu at top right of screen.

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generaloptionsmenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processedLocally = true;  //default true, assume will be used for the local activity and won't be passed to other classes for help.

        switch(item.getItemId())
        {
            case R.id.settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // Sending MAIN_MENU_ID makes HelpActivity show the main menu help text.
                helpIntent.putExtra(HelpActivity.ACTIVITY_ID, HelpActivity.MAIN_MENU_ID);
                startActivity(helpIntent);
                break;

            default:
                // Items not handled here return whatever the superclass reports.
                processedLocally = super.onOptionsItemSelected(item);
                break;
        }

        return processedLocally;
    }

    //endregion

    //region onClick methods for the button clicks
    public void generateRecommendations (View view)
    {
        Log.d(TAG, "Starting recommend games activity.");

        Intent intent = new Intent(this, RecommendGamesActivity.class);
        startActivity(intent);

        Log.d(TAG, "Ending recommend games method.");
    }

    public void editPlayers(View view)
    {
        Log.d(TAG, "Starting to edit players.");

        Intent intent = new Intent(this, ViewPlayersActivity.class);
        startActivity(intent);

        Log.d(TAG, "Ending editPlayers method.");
    }

    public void viewCollection(View view)
    {
        Log.d(TAG, "Starting to view collection.");

        Intent intent = new Intent(this, ViewCollectionActivity.class);
        startActivity(intent);

        Log.d(TAG, "Ending viewCollection method.");
    }

    //endregion
}
