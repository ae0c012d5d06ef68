/*
 * Shows a dialog that lists one game's player-count suitabilities. newInstance puts the game's ID
 * into the fragment arguments under "gameID", and onCreateDialog reads it back and looks the game
 * up through CollectionHandler. The game's SparseIntArray of player count to suitability becomes a
 * list of SuitabilityPairing rows. That list backs a PlayerCountAdapter attached to the ListView
 * inside an inflated frame, and the OK button only dismisses the dialog.
 */
package com.alnezo.ludome.viewcollection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.R;

import java.util.ArrayList;

public class PlayerCountDialogFragment extends DialogFragment {

    private static final String TAG = "PlayerCountDialogFrag";

    private CollectionHandler collectionHandler;
    private Game game;
    private ArrayList<SuitabilityPairing> suitabilitiesList;
    private PlayerCountAdapter playerCountAdapter;

    Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Expects the Bundle placed by newInstance; Bundle.getInt yields 0 when the "gameID" key
        // is absent.
        Bundle args = getArguments();
        int gameId = args.getInt("gameID");

        // extract instance of game
        collectionHandler = CollectionHandler.getInstance(getActivity());
        game = CollectionHandler.findGameById(gameId);

        SparseIntArray suitabilities = game.getPlayerNumberSuitabilities();

        suitabilitiesList = new ArrayList<>();

        // SparseIntArray keeps its keys in ascending order, so rows come out sorted by player
        // count; for example {2→3, 4→1} yields (gameId, 2, 3) then (gameId, 4, 1).
        for (int i=0; i<suitabilities.size(); i++) {
            int playerCount = suitabilities.keyAt(i);
            int suitability = suitabilities.valueAt(i);
            SuitabilityPairing pairing = new SuitabilityPairing(gameId, playerCount, suitability);
            suitabilitiesList.add(pairing);
        }

        // set up adapter to populate list
        playerCountAdapter = new PlayerCountAdapter(
                getActivity(), R.layout.fragment_playercount_item, suitabilitiesList);

        // set up dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Edit player count suitabilities");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        // set up list
        FrameLayout frame = (FrameLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_playercount_list, null);

        ListView listView = (ListView) frame.findViewById(R.id.player_count_list);
        listView.setAdapter(playerCountAdapter);
        builder.setView(frame);

        dialog = builder.create();

        return dialog;
    }

    /**
     * Use this factory to create the dialog, because onCreateDialog depends on the "gameID"
     * argument stored here.
     */
    public static PlayerCountDialogFragment newInstance(Game game) {
        PlayerCountDialogFragment dialogFragment = new PlayerCountDialogFragment();
        Bundle args = new Bundle();
        args.putInt("gameID", game.getGameID());

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * One row of the list: gameId and playerCount are fixed at construction, and suitability is
     * the only field that can change afterwards.
     */
    public class SuitabilityPairing {
        public final int gameId;
        public final int playerCount;
        public int suitability;

        public SuitabilityPairing(int gameId, int playerCount, int suitability) {
            this.gameId = gameId;
            this.playerCount = playerCount;
            this.suitability = suitability;
        }
    }
}
