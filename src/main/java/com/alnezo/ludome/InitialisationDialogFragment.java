/*
 * Runs the first-launch setup dialog, which asks for a username and whether to sync plays. When OK
 * is pressed, both values are written to the default SharedPreferences under "username" and
 * "syncPlays", and then the collection is synchronised through CollectionHandler. The dialog
 * cannot be dismissed by touching outside it or by pressing back, so OK is the only way out.
 * onCreateView uses the dialog built in onCreateDialog, so it depends on onCreateDialog having run
 * first.
 */
package com.alnezo.ludome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnezo.ludome.viewcollection.CollectionHandler;

public class InitialisationDialogFragment extends DialogFragment
{
    private String username;
    private boolean syncPlays;
    private EditText usernameEdittext;
    private CheckBox syncPlaysCheckbox;
    private Dialog dialog;

    private static final String TAG = "InitDialogFragment";

    public Dialog onCreateDialog(Bundle savedInstanceState)  //create the initial-run dialog.
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Setup");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveDetailsToSharedPreferences();
            }
        });
        // The layout is given by resource ID and inflated by the dialog itself, so its views can
        // only be found through the dialog object.
        builder.setView(R.layout.first_time_launch_dialog);
        dialog = builder.create();  //kept so the dialog's views can be looked up when saving.

        return dialog;
    }

    public void saveDetailsToSharedPreferences()  //called when user selects OK in initialisation dialog.
    {
        // The views are looked up when OK is pressed, which is after the dialog has been shown and
        // its layout inflated.
        usernameEdittext = (EditText) dialog.findViewById(R.id.username_edittext);
        syncPlaysCheckbox = (CheckBox) dialog.findViewById(R.id.sync_plays_checkbox);

        username = usernameEdittext.getText().toString();
        syncPlays = syncPlaysCheckbox.isChecked();

        // Uses the same default preferences file that MainMenuActivity reads for
        // "firstTimeLaunch".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        Log.d(TAG, "Initial username is: " + sharedPreferences.getString("username", "Unknown"));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.putBoolean("syncPlays", syncPlays);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the read at the end of this method already sees the new username.
        editor.apply();

        CollectionHandler collectionHandler = CollectionHandler.getInstance();

        // Called only after the new username and sync setting are stored in preferences.
        collectionHandler.synchroniseCollection();

        Log.d(TAG, "Username variable is: " + username);
        Log.d(TAG, "Username in preferences is: " + sharedPreferences.getString("username", "Unknown"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog.setCanceledOnTouchOutside(false);  //don't allow the dialog to be dismissed by touching outside the dialog bounds.
        setCancelable(false);  //don't allow the user to cancel the dialog using the back button on the navigation bar.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
