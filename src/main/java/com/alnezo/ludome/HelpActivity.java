/*
 * Shows one help text, chosen by an integer extra from the activity that opened this screen.
 * Callers put one of the ID constants below under the ACTIVITY_ID key, as MainMenuActivity does
 * with MAIN_MENU_ID. Each ID selects its own string resource.
 */
package com.alnezo.ludome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class HelpActivity extends AppCompatActivity {

    /**
     * Intent extra key; the value sent with it must be one of the ID constants below.
     */
    public static final String ACTIVITY_ID = "Activity ID";

    /**
     * These IDs are shared with the calling activities, so renumbering one changes which help text
     * those callers get.
     */
    public static final int MAIN_MENU_ID = 0;
    public static final int VIEW_COLLECTION_ID = 1;
    public static final int VIEW_GAME_DETAILS_ID = 2;
    public static final int RECORD_PLAY_ID = 3;
    public static final int EDIT_GAME_DETAILS_ID = 4;
    public static final int EDIT_PLAYERS_ID = 5;
    public static final int EDIT_PLAYER_DETAILS_ID = 6;
    public static final int RECOMMEND_GAMES_ID = 7;

    TextView helpTextView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        helpTextView = (TextView) findViewById(R.id.help_textview);

        // A missing extra and the MAIN_MENU_ID value both lead to the main menu text.
        int originActivity = getIntent().getIntExtra(ACTIVITY_ID, MAIN_MENU_ID);  //get help prompt for originally-sending activity. If no extra is found, display main menu text.

        switch(originActivity)
        {
            case MAIN_MENU_ID:
                helpTextView.setText(R.string.help_main_menu);
                break;

            case VIEW_COLLECTION_ID:
                helpTextView.setText(R.string.help_view_collection);
                break;

            case VIEW_GAME_DETAILS_ID:
                helpTextView.setText(R.string.help_view_game_details);
                break;

            case RECORD_PLAY_ID:
                helpTextView.setText(R.string.help_record_play);
                break;

            case EDIT_GAME_DETAILS_ID:
                helpTextView.setText(R.string.help_edit_game_details);
                break;

            case EDIT_PLAYERS_ID:
                helpTextView.setText(R.string.help_edit_players);
                break;

            case EDIT_PLAYER_DETAILS_ID:
                helpTextView.setText(R.string.help_edit_player_details);
                break;

            case RECOMMEND_GAMES_ID:
                helpTextView.setText(R.string.help_recommend_games);
                break;

            // Any unrecognised ID also falls back to the main menu help instead of leaving the
            // text empty.
            default:
                helpTextView.setText(R.string.help_main_menu);
                break;
        }
        
    }
}
