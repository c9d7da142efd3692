/*
 * Shows a one-screen welcome after registration or login, which the user leaves through the
 * get-started button. The "postLogin" intent extra is read in onCreate before the views are set
 * up. When it is set, the header and the second message switch to the post-login strings. Back is
 * swallowed in onKeyDown, so the button's finish, with no transition animation, is the way out.
 */
package com.rallerel.rallerel.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class WelcomeActivity extends RalleRelActionBarActivity {

    private boolean mIsPostLogin;

    private Button mGetstartedButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Flurry event
        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewWelcome");
        }

        //Create content view
        setContentView(R.layout.activity_welcome);

        // Defaults to false, so an intent without the extra shows the post-registration text.
        mIsPostLogin = getIntent().getBooleanExtra("postLogin", false);

        initializeViews();
        setUpViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it can't close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initializeViews() {
        //Initialize activity views
        mGetstartedButton = (Button)findViewById(R.id.post_register_get_started_button);
    }

    private void setUpViews() {

        mGetstartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 right after finish suppresses the exit animation.
                overridePendingTransition(0, 0);
            }
        });

        //Set typefaces to the views
        Typeface boldFont = TypeFacesManager.getIcsRobotoBold(this);
        Typeface regularFont = TypeFacesManager.getIcsRobotoRegular(this);

        ((TextView)findViewById(R.id.post_register_header_textview)).setTypeface(boldFont);
        ((TextView)findViewById(R.id.post_register_message_1)).setTypeface(regularFont);
        ((TextView)findViewById(R.id.post_register_message_2)).setTypeface(regularFont);
        ((TextView)findViewById(R.id.post_register_message_3)).setTypeface(regularFont);
        ((TextView)findViewById(R.id.post_register_get_started_button)).setTypeface(boldFont);

        // Only the header and message 2 change; messages 1 and 3 keep their layout text.
        if (mIsPostLogin) {
            ((TextView)findViewById(R.id.post_register_header_textview)).setText(R.string.post_login_header_text);
            ((TextView)findViewById(R.id.post_register_message_2)).setText(R.string.post_login_no2_text);
        }
    }
}
