/*
 * Shows the account settings screen as a list backed by SettingsAdapter and handles each row tap
 * by its position: some rows open other screens, edit dialogs, web pages, mail choosers or the
 * store. Email change, password change and the user-info fetch go through a RestfulServiceHelper
 * that is created on first use and has one shared listener. Each launch stores the id it returns,
 * and the listener compares the callback id against these fields to route the result. A successful
 * user-info result writes the username and email into the adapter and redraws the list. The
 * listener is removed in onDestroy, and the helper is created again if a later request needs it.
 */
package com.rallerel.rallerel.ui.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.SettingsAdapter;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.DataValidator;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.PinActivity;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.activities.myportfolio.MyPortfolioActivity;
import com.rallerel.rallerel.utils.DialogHelper;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;

public class SettingsActivity extends RalleRelActionBarActivity {

    private ListView mSettingsListView;
    private SettingsAdapter mSettingsAdapter;
    /**
     * Obtained in initializeData and used by both dialog builders, so it must be set before any
     * row that opens a dialog is tapped.
     */
    private LayoutInflater mInflater;

    /**
     * Stays null until the first request launch creates it through
     * initializeServiceHelperIfNeeded. It is set back to null in onDestroy after the listener has
     * been detached.
     */
    private RestfulServiceHelper mServiceHelper;

    /**
     * Each field holds the id returned by the most recent launchRequest of its kind. A newer
     * launch of the same kind overwrites it, so only the latest request of that kind is matched in
     * the listener. All ids start at 0, and the listener tests them in order with the first match
     * winning.
     */
    private int mChangeEmailRequestId;
    private int mChangePasswordRequestId;
    private int mUserInfoRequestId;

    /**
     * Compared in the listener the same way as the ids above. Neither field is assigned anywhere
     * in this class.
     */
    private int mMorningMoversRequestId;
    private int mBriefingWeeklyRequestId;

    /**
     * Result type 0 means the call finished and the bundle carries a server result code and a
     * result data entry. Any other type sends the bundle's error message string to a long toast
     * instead. A result code of 0 is treated as success.
     */
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener
            = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int id, int requestResultType, Bundle requestResultData) {

            // A successful email change starts a fresh user-info request so the email label shows
            // the new address. The server's result text is shown whether the code was 0 or not.
            if (id == mChangeEmailRequestId) {
                if (requestResultType == 0) {
                    if (requestResultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {

                        launchUserInfoRequest();
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsEmailChanged");
                        }
                    }
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.rallerel.rallerel.library.extra_result_data"));
                } else {
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.galleren.examples.restful.errorMessage"));
                }
            } else if (id == mChangePasswordRequestId) {
                // No refetch follows a password change, because the adapter only holds the
                // username and email.
                if (requestResultType == 0) {
                    if (requestResultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsPasswordChanged");
                        }
                    }
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.rallerel.rallerel.library.extra_result_data"));
                } else {
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.galleren.examples.restful.errorMessage"));
                }
            } else if (id == mUserInfoRequestId) {
                if (requestResultType == 0) {
                    if (requestResultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {

                        // The list items at indexes 1 and 2 are passed as the username and the
                        // email.
                        ArrayList<String> userData = requestResultData.getStringArrayList(
                                "com.rallerel.rallerel.library.extra_result_data");

                        refreshUsernameAndEmailLabels(userData.get(1), userData.get(2));
                    } else {
                        // On a non-zero code, and on the failure branch below, both labels are
                        // blanked with empty strings instead of keeping stale values.
                        refreshUsernameAndEmailLabels("", "");
                        RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                                .getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    refreshUsernameAndEmailLabels("", "");
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.galleren.examples.restful.errorMessage"));
                }
            } else if (id == mMorningMoversRequestId) {
                if (requestResultType == 0) {
                    if (requestResultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
                        // For the two notification requests, success shows a fixed short message.
                        // Any other outcome shows the server text or the error message.
                        ToastHelper.showShortToast(SettingsActivity.this, "Your movers notification settings have been saved.");
                    } else {
                        RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                                .getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.galleren.examples.restful.errorMessage"));
                }
            } else if (id == mBriefingWeeklyRequestId) {
                if (requestResultType == 0) {
                    if (requestResultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
                        ToastHelper.showShortToast(SettingsActivity.this, "Your weekly summary notification settings have been saved.");
                    } else {
                        RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                                .getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    RalleRelToastHelper.showLongToast(SettingsActivity.this, requestResultData
                            .getString("com.galleren.examples.restful.errorMessage"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initializeData must run before setUpViews, since setUpViews binds mSettingsAdapter to
        // the list. The user-info request starts before the list view is found; its callback only
        // touches the adapter, so it does not depend on the view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initializeData();
        initializeViews();
        setUpViews();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only the PIN screen's result code with a non-null intent is handled; the request code is
        // ignored. When the skip flag is true, the PIN status "1" is stored for the current user
        // and the rows are redrawn so the adapter can show the new status. A false or missing flag
        // changes nothing.
        if (resCode == PinActivity.RESULT_CODE_PIN && data != null) {
            boolean isSkip = data.getBooleanExtra("pin_skip", false);
            if (isSkip) {
                SharedPreferencesWrapper.setPinStatusForCurrentUser("1");
                if (mSettingsAdapter != null) {
                    mSettingsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity in
                // the task instead of stacking another copy on top. The event is reported as
                // consumed.
                Intent mainIntent = new Intent(this, HomeActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                consumed = true;
                break;

            default:
                // Any other menu item goes to the base class, which decides whether it is
                // consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    private void initializeData() {
        // The adapter is created before the user-info request, so a callback that refreshes the
        // labels finds a non-null adapter.
        mSettingsAdapter = new SettingsAdapter(this);

        launchUserInfoRequest();

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The null check covers a callback that arrives before initializeData has built the adapter.
     * notifyDataSetChanged is needed for the list to redraw the new values.
     */
    private void refreshUsernameAndEmailLabels(String username, String email) {
        if (mSettingsAdapter != null) {
            mSettingsAdapter.setUsername(username);
            mSettingsAdapter.setEmail(email);
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    private void initializeViews() {
        mSettingsListView = (ListView) findViewById(R.id.settings_listview);
    }

    private void setUpViews() {
        // The row-click handler below relies on this adapter staying attached, because
        // openRalleRelUrl casts the list's adapter back to SettingsAdapter.
        mSettingsListView.setAdapter(mSettingsAdapter);
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are the row indexes of the SettingsAdapter list
                switch (position) {
                    // Opens the portfolio screen as a new activity on top of this one.
                    case 1:
                        startActivity(new Intent(SettingsActivity.this, MyPortfolioActivity.class));
                        break;
                    case 2:
                        showChangeEmailDialog();
                        break;
                    case 3:
                        showChangePasswordDialog();
                        break;
                    case 4:
                        // This row only shows a warning dialog; nothing is sent to the server.
                        DialogHelper.showCustomWarningDialog(SettingsActivity.this, "Your username is a permanent assignment that cannot be changed.");
                        break;
                    case 7:
                        // This row only writes a debug log line.
                        LogHelper.d("Settings", "On CheckBox Summary clicked listener outside");
                        break;
                    case 14:
                        // Each web row passes its own position, so openRalleRelUrl can look up
                        // that row's adapter item and hand it to NavigationHelper along with the
                        // URL.
                        openRalleRelUrl("http://www.investco.example/security", position);
                        break;
                    case 16:
                        openRalleRelUrl("https://www.investco.example/team", position);
                        break;
                    case 17:
                        openRalleRelUrl("https://www.investco.example/features", position);
                        break;
                    case 18:
                        openRalleRelUrl("https://www.investco.example/advice", position);
                        break;
                    case 19:
                        openRalleRelUrl("https://www.investco.example/money", position);
                        break;
                    case 20:
                        openRalleRelUrl("https://secure.investco.example/press", position);
                        break;
                    case 21:
                        openRalleRelUrl("https://secure.investco.example/jobs", position);
                        break;
                    case 23:
                        openRalleRelUrl("http://www.investco.example/terms", position);
                        break;
                    case 24:
                        openRalleRelUrl("https://www.investco.example/privacy", position);
                        break;
                    case 25:
                        openRalleRelUrl("http://docs.google.com/gview?embedded=true&url=https://cdn.investco.example/advisor/adv/ADV_Form.pdf", position);
                        // Analytics events are posted only when the shared instance exists, so
                        // tapping a row works the same when analytics is not set up.
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsADV2");
                        }
                        break;
                    case 27:
                        openRalleRelUrl("http://support.investco.example/forums", position);
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsFAQ");
                        }
                        break;
                    case 28:
                        contactUsPressed();
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsContact");
                        }
                        break;
                    case 30:
                        letYourFriendsKnowPressed();
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsEmailFriends");
                        }
                        break;
                    case 31:
                        launchPlayStoreIntentForRating();
                        if(FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("settingsRateTheApp");
                        }
                        break;
                    // Any position not listed above does nothing when tapped.
                    default:
                        break;
                }
            }
        });
    }

    private void showChangeEmailDialog() {
        // The dialog content is inflated with a null parent and attached later through
        // setContentView.
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);

        final View dialogContent = mInflater.inflate(R.layout.dialog_with_edit_field, null);

        TextView labelTextView = ((TextView) dialogContent.findViewById(R.id.dialog_with_edit_field_label));
        labelTextView.setText("Change Email");
        labelTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

        final EditText inputField = ((EditText) dialogContent.findViewById(R.id.dialog_with_edit_field_input));
        inputField.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        inputField.setHint("New email address");
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Opens the soft keyboard for the email field so the user can type right away.
        DeviceInformationUtils.forceOpenSoftKeyboardForView(inputField, this);

        Button cancelBtn = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_negative);
        cancelBtn.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button doneBtn = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_positive);
        doneBtn.setText("Ok");
        doneBtn.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = inputField.getText().toString();

                // A valid address launches the request and closes the dialog. An invalid one shows
                // a toast and leaves the dialog open with the text kept, so the user can correct
                // it.
                if (DataValidator.isEmailAddressValid(email)) {
                    launchChangeEmailRequest(email);
                    dialog.dismiss();
                } else {
                    ToastHelper.showShortToast(SettingsActivity.this, "Invalid email address.");
                }
            }
        });

        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showChangePasswordDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);

        final View dialogContent = mInflater.inflate(R.layout.dialog_change_password, null);

        TextView labelTextView = ((TextView) dialogContent.findViewById(R.id.dialog_change_password_label));
        labelTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

        final EditText oldPasswordInputField = ((EditText) dialogContent.findViewById(R.id.dialog_change_password_old));
        oldPasswordInputField.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        oldPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The keyboard is opened for the old-password field, which is the first of the three
        // inputs.
        DeviceInformationUtils.forceOpenSoftKeyboardForView(oldPasswordInputField, this);

        final EditText newPasswordInputField = ((EditText) dialogContent.findViewById(R.id.dialog_change_password_new));
        newPasswordInputField.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        newPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final EditText confirmPasswordInputField = ((EditText) dialogContent.findViewById(R.id.dialog_change_password_confirmation));
        confirmPasswordInputField.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        confirmPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button cancelButton = (Button) dialogContent.findViewById(R.id.dialog_change_password_negative);
        cancelButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button changeButton = (Button) dialogContent.findViewById(R.id.dialog_change_password_positive);
        changeButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordInputField.getText().toString();
                String newPassword = newPasswordInputField.getText().toString();
                String confirmPassword = confirmPasswordInputField.getText().toString();

                // All three fields must pass the length check before the new password and its
                // confirmation are compared. For example, a 3-character confirmation stops here
                // with the length message, even if it matches the new password.
                if (DataValidator.isPasswordLengthValid(oldPassword)
                        && DataValidator.isPasswordLengthValid(newPassword)
                        && DataValidator.isPasswordLengthValid(confirmPassword)) {

                    // The match is checked on the raw text, before any ampersands are replaced.
                    if (newPassword.equals(confirmPassword)) {
                        // Every "&" in all three values becomes "%26" before they go to the
                        // parameter builder. For example, "a&b123" is sent as "a%26b123".
                        launchChangePasswordRequest(oldPassword.replace("&", "%26"),
                                newPassword.replace("&", "%26"), confirmPassword.replace("&", "%26"));
                    } else {
                        ToastHelper.showShortToast(SettingsActivity.this, "Your new passwords do not match.");
                    }
                } else {
                    ToastHelper.showShortToast(SettingsActivity.this,
                            "Your password should be at least 6 characters long.");
                }

                // The dialog closes in every branch, including after a validation toast, so a
                // failed attempt means reopening the dialog and typing everything again.
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void openRalleRelUrl(String ralleRelUrl, int position) {

        // The cast assumes the list still holds the SettingsAdapter set in setUpViews, and that
        // position is a valid row index for it.
        NavigationHelper.openWebPageWithUrl(this, ralleRelUrl, ((SettingsAdapter) mSettingsListView.getAdapter()).getItem(position));
    }

    private void contactUsPressed() {
        // The chooser lets the user pick which installed app sends the message. The only extra is
        // the recipient array.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "support@investco.example"});
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private void letYourFriendsKnowPressed() {
        // The subject and body are filled in but no recipient is set, so the user picks recipients
        // in the chosen app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out RalleRel for Android!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "I'm using the RalleRel Android app. Check it out!\n\nhttps://play.google.com/store/apps/details?id=com.rallerel.rallerel");

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private void launchPlayStoreIntentForRating() {
        Intent intent;

        // The market: scheme needs an installed app that handles it. The catch turns a missing
        // handler into a toast instead of a crash.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rallerel.rallerel"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showShortToast(this, "No app available to open the store.");
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops results for requests still in flight from reaching this
        // destroyed activity. Setting the field to null means a later
        // initializeServiceHelperIfNeeded would register the listener again.
        if (mServiceHelper != null) {
            mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
            mServiceHelper = null;
        }
        super.onDestroy();
    }

    private void initializeServiceHelperIfNeeded() {
        // The null check makes sure the listener is added only once per helper instance; otherwise
        // each request would add it again and every result would be handled more than once. The
        // helper is built from the application context, not the activity.
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(this.getApplicationContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void launchChangeEmailRequest(final String newEmail) {
        initializeServiceHelperIfNeeded();

        // The worker type added below tells the helper which call to run. The rest of the
        // parameters come from ServiceParameterWrapper.
        Bundle params = ServiceParameterWrapper.getParametersForChangeEmail(newEmail);

        params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_EMAIL);

        try {
            // If there is no connection, the exception message is shown and mChangeEmailRequestId
            // keeps its previous value, so no callback is expected for this attempt.
            mChangeEmailRequestId = mServiceHelper.launchRequest(params);
        } catch (NoInternetConnectionException e) {
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

    private void launchChangePasswordRequest(final String oldPassword, final String newPassword,
                                             final String verifyPassword) {

        initializeServiceHelperIfNeeded();

        // These values already have "&" replaced with "%26" by the dialog's click handler.
        Bundle params = ServiceParameterWrapper.getParametersForChangePassword(oldPassword,
                newPassword, verifyPassword);

        params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_PASSWORD);

        try {
            mChangePasswordRequestId = mServiceHelper.launchRequest(params);
        } catch (NoInternetConnectionException e) {
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

    private void launchUserInfoRequest() {
        initializeServiceHelperIfNeeded();

        // The user-info call needs no parameters apart from the worker type.
        Bundle params = new Bundle();

        params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_USER_INFO);

        try {
            mUserInfoRequestId = mServiceHelper.launchRequest(params);
        } catch (NoInternetConnectionException e) {
            // With no connection, the labels are blanked here exactly as the listener does on a
            // failed result, so the screen looks the same in both cases.
            refreshUsernameAndEmailLabels("", "");
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

}
