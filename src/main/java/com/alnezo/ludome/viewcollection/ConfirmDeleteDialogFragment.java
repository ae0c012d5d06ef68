package com.alnezo.ludome.viewcollection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.alnezo.ludome.R;

/**
 * Asks the user to confirm hiding the selected game. OK calls back the activity that showed it,
 * which must implement OnConfirmDeleteListener; Cancel only closes the dialog.
 */
public class ConfirmDeleteDialogFragment extends DialogFragment {

    public interface OnConfirmDeleteListener {
        void onConfirmDelete();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_hide_game);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ((OnConfirmDeleteListener) getActivity()).onConfirmDelete();
            }
        });
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
