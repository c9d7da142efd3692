/*
 * Drives a settings list of 34 fixed rows mixing section headers, plain rows, checkbox rows and
 * rows with a subtitle, with each row's kind chosen by its position alone. Checkbox rows read
 * their state from NotificationsHelper or SharedPreferencesWrapper when drawn and write it back
 * when tapped. Building the adapter starts a request for the communication preferences, and each
 * notification toggle sends an edit request through one lazily created RestfulServiceHelper. One
 * listener matches finished requests by id, syncing preferences on success or flipping a failed
 * toggle back. The mCommPrefIsDownloading flag, set when a request starts and cleared when one
 * finishes or fails to launch, disables the four notification rows.
 */
package com.rallerel.rallerel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.CommPref;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.PinActivity;
import com.rallerel.rallerel.utils.NotificationsHelper;

/**
 * Row positions are hard-coded in places that must agree: the order of sItems, the position
 * constants, and the position tests in getItemViewTypeForPosition and isEnabled.
 */
public class SettingsAdapter extends BaseAdapter {

    /**
     * Views of a checkbox row; the holder is stored as the row's tag and captured by the row's
     * click listener, while the checkbox's own tag carries the position the row currently shows.
     */
    static class CheckableViewHolder{
       public RelativeLayout containerLayout;
       public CheckBox checkBox;
       public TextView titleTextView;
    }

    static class NormalItemViewHolder {
        public TextView titleTextView;
    }

    static class SectionViewHolder {
        public TextView titleTextView;
    }

    /**
     * Keeps the background and text colors the layout had when first inflated, so getView can
     * reset them before the version row applies its own styling.
     */
    static class SubtitleItemViewHolder {
       public TextView subTitleTextView;
       public TextView titleTextView;
       public Drawable defaultBackground;
       public ColorStateList defaultTitleColors;
       public ColorStateList defaultSubTitleColors;
    }

    /**
     * Indexes into sItems; the checkmark positions are also put on the checkbox tag, where the
     * click handler reads them back to choose its action.
     */
    public static final int SUBTITLE_POSITION_EMAIL = 2;
    public static final int SUBTITLE_POSITION_USERNAME = 4;
    private static final int CHECKMARK_POSITION_PUSH_NOTIFICATIONS_MOVERS = 6;
    public static final int CHECKMARK_POSITION_PUSH_NOTIFICATIONS_WEEKLY_SUMMARY = 7;
    private static final int CHECKMARK_POSITION_SECURITY_PIN = 12;
    private static final int CHECKMARK_POSITION_ENABLE_SCREENSHOTS = 13;
    private static final int CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_MOVERS = 9;
    private static final int CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_WEEKLY_SUMMARY = 10;
    public static final int POSITION_MANAGE_PORTFOLIO = 1;
    public static final int POSITION_ACCOUNT_PASSWORD = 3;

    public static final int POSITION_SECURITY_HOW_WE_KEEP_YOU_SAFE = 14;

    public static final int POSITION_ABOUT_MEET_THE_TEAM = 16;
    public static final int POSITION_ABOUT_FEATURES = 17;
    public static final int POSITION_ABOUT_HOW_WE_GIVE_ADVICE = 18;
    public static final int POSITION_ABOUT_HOW_WE_MAKE_MONEY = 19;
    public static final int POSITION_ABOUT_PRESS_AND_AWARDS = 20;
    public static final int POSITION_ABOUT_JOIN_OUR_TEAM = 21;

    public static final int POSITION_LEGAL_TERMS = 23;
    public static final int POSITION_LEGAL_PRIVACY = 24;
    public static final int POSITION_LEGAL_ADV2 = 25;

    public static final int POSITION_HELP_FAQ = 27;
    public static final int POSITION_HELP_CONTACT = 28;

    public static final int POSITION_SHARE_FRIENDS = 30;
    public static final int POSITION_SHARE_RATE = 31;
    public static final int POSITION_VERSION_NUMBER = 33;

    /**
     * Notification keys sent with edit requests; launchEditNotificationsRequest compares them
     * ignoring case to decide which request id to store and which status to roll back.
     */
    private static final String PORTFOLIO_MORNINGMOVERS_ALERT = "portfolioMorningMoversAlert";
    private static final String PORTFOLIO_MORNINGMOVERS_ALERT_MOBILE = "portfolioMorningMoversAlertMobile";
    private static final String PORTFOLIO_BRIEFINGWEEKLY = "portfolioBriefingWeekly";
    private static final String PORTFOLIO_BRIEFINGWEEKLY_MOBILE = "portfolioBriefingWeeklyMobile";

    /**
     * Row titles in display order; the array length is getCount, and each index is the position
     * the constants and view-type tests refer to.
     */
    private static final String[] sItems = {
        "My Account", "Portfolios", "Email", "Password", "Username", "Push Notifications", "Movers", "Weekly Summary",
        "Email Notifications", "Movers", "Weekly Summary", "Security", "Security PIN", "Show 'Recent Apps' thumbnail", "How we keep you safe",
        "About Us", "Meet the team", "RalleRel features", "How we give advice", "How we make money", "Press & awards",
        "Join our team", "Legal", "Terms of Service", "Privacy Policy", "ADV2", "Need Some Help?", "Support FAQ", "Contact Us",
        "Spread the Word", "Let your friends know!", "Show us some love!", "About the App", "Version"
    };

    /**
     * Each value must lie in 0 to VIEW_TYPE_COUNT minus one, as ListView requires of
     * getItemViewType.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_CHECKABLE = 2;
    private static final int VIEW_TYPE_SUBTITLE = 3;
    private static final int VIEW_TYPE_COUNT = 4;

    private LayoutInflater mInflater;
    private String mEmail;
    private String mUsername;


    /**
     * Ids returned by launchRequest for the latest request of each kind; the finish listener
     * compares against them to tell which result arrived, and a newer request of the same kind
     * overwrites the id.
     */
    private int mCommPrefRequestIds;
    private int mPortfolioMorningMoversAlertRequestId;
    private int mPortfolioBriefingWeeklyRequestId;
    private int mPortfolioMorningMoversAlertMobileRequestId;
    private int mPortfolioBriefingWeeklyMobileRequestId;
    /**
     * While true, getView disables the push and email notification rows so they cannot be toggled
     * again mid-request.
     */
    private boolean mCommPrefIsDownloading;
    private RestfulServiceHelper mServiceHelper;
    private Context mContext;

    public SettingsAdapter(Context context) {
        super();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // Placeholders for the email and username rows; setEmail and setUsername only store the
        // new value, so it shows on the list's next redraw.
        mEmail = "Loading...";
        mUsername = "Loading...";

        // Started at construction, so the notification rows are disabled from the first draw until
        // this request finishes or fails to launch.
        launchLCommPrefRequest();
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    @Override
    public int getCount() {
        return sItems.length;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeForPosition(position);
    }

    /**
     * Sections sit at 0, 5, 8, 11, 15, 22, 26, 29 and 32; checkboxes at 6, 7, 9, 10, 12 and 13;
     * subtitle rows at 2, 4 and 33; all others are normal. For example, 7 fails the section test,
     * matches the checkbox test and yields VIEW_TYPE_CHECKABLE.
     */
    private int getItemViewTypeForPosition(int position) {
        if (position == 0 || position == 5 || position == 8 || position == 11 || position == 15
                || position == 22 || position == 26 || position == 29 || position == 32) {
            return VIEW_TYPE_SECTION;
        } else {
            if (6 == position || 7 == position || 12 == position || 13 == position
            || 9 == position || 10 == position) {
                return VIEW_TYPE_CHECKABLE;
            } else {
                if (position == 2 || position == 4 || position == 33) {
                    return VIEW_TYPE_SUBTITLE;
                } else {
                    return VIEW_TYPE_NORMAL;
                }
            }
        }
    }

    @Override
    public String getItem(int position) {
        return sItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which stays stable because the row list never changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Same positions as the section test in getItemViewTypeForPosition, so only headers are
        // unclickable; getView can still disable an individual row's view.
        return !(position == 0 || position == 5 || position == 8 || position == 11 || position == 15
                || position == 22 || position == 26 || position == 29 || position == 32);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a convertView only from the same view type, since view types are
        // declared, which is what lets each branch cast the tag to its own holder class.
        int itemViewType = getItemViewTypeForPosition(position);
        View rowView = convertView;
        switch (itemViewType) {
            case VIEW_TYPE_CHECKABLE: {
                final CheckableViewHolder holder;
                    if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_settings_checkable, null);
                    holder = new CheckableViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.settings_checkable_title);
                    holder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    holder.checkBox = (CheckBox) rowView.findViewById(R.id.settings_checkbox);
                    // The checkbox takes no clicks or focus itself, so taps reach the container
                    // layout and go through handleCheckableViewTypeClickAtPosition.
                    holder.checkBox.setClickable(false);
                    holder.checkBox.setFocusable(false);
                    holder.checkBox.setFocusableInTouchMode(false);
                    holder.containerLayout = (RelativeLayout) rowView.findViewById(R.id.settings_checkable_layout);
                    // Attached once per inflated row and bound to the holder, not to a position;
                    // the handler reads the position from the checkbox tag, which the switch below
                    // rewrites each time the row is bound.
                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleCheckableViewTypeClickAtPosition(holder);
                        }
                    });
                    rowView.setTag(holder);
                } else {
                    holder = (CheckableViewHolder) rowView.getTag();
                }
                String itemTitle = sItems[position];
                holder.titleTextView.setText(itemTitle);

                // Each case tags the checkbox with its position and sets the checked state from
                // stored settings; only the four notification rows depend on the downloading flag.
                switch (position) {
                    case CHECKMARK_POSITION_PUSH_NOTIFICATIONS_MOVERS:
                        // Movers notifications
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_PUSH_NOTIFICATIONS_MOVERS));
                        holder.checkBox.setChecked(NotificationsHelper.isMoversPushNotificationIsActive());
                        rowView.setEnabled(!mCommPrefIsDownloading);
                        break;
                    case CHECKMARK_POSITION_PUSH_NOTIFICATIONS_WEEKLY_SUMMARY:
                        // Weekly update
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_PUSH_NOTIFICATIONS_WEEKLY_SUMMARY));
                        holder.checkBox.setChecked(NotificationsHelper.isWeeklySummaryPushNotificationIsActive());
                        rowView.setEnabled(!mCommPrefIsDownloading);
                        break;
                    case CHECKMARK_POSITION_SECURITY_PIN:
                        // PinCode
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_SECURITY_PIN));
                        String pinCode = SharedPreferencesWrapper.getPinForCurrentUser();
                        // Checked only when the stored PIN is non-null, not empty and neither "1"
                        // nor "0"; switching the option off stores "0", which reads back as
                        // unchecked.
                        if (pinCode != null && !pinCode.equals("") && !pinCode.equals("1") && !pinCode.equals("0")) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                        rowView.setEnabled(true);
                        break;
                    case CHECKMARK_POSITION_ENABLE_SCREENSHOTS:
                        // Show 'Recent Apps' thumbnail
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_ENABLE_SCREENSHOTS));
                        // Below Honeycomb the row is forced unchecked and disabled; otherwise the
                        // box shows the inverse of isSecureMode, and a tap stores the inverse
                        // back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            boolean isSecureActive = SharedPreferencesWrapper.isSecureMode();
                            holder.checkBox.setChecked(!isSecureActive);
                            rowView.setEnabled(true);
                        } else {
                            holder.checkBox.setChecked(false);
                            rowView.setEnabled(false);
                        }
                        break;
                    case CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_MOVERS:
                        // Movers notifications
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_MOVERS));
                        holder.checkBox.setChecked(NotificationsHelper.isMoversEmailNotificationIsActive());
                        rowView.setEnabled(!mCommPrefIsDownloading);
                        break;
                    case CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_WEEKLY_SUMMARY:
                        // Weekly update
                        holder.checkBox.setTag(Integer.valueOf(CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_WEEKLY_SUMMARY));
                        holder.checkBox.setChecked(NotificationsHelper.isWeeklySummaryEmailNotificationIsActive());
                        rowView.setEnabled(!mCommPrefIsDownloading);
                        break;

                    default:
                        break;
                }
            } break;
            case VIEW_TYPE_SECTION: {
                final SectionViewHolder holder;
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_settings_section, null);
                    holder = new SectionViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.settings_section_title);
                    holder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    rowView.setTag(holder);
                } else {
                    holder = (SectionViewHolder) rowView.getTag();
                }
                String sectionTitle = sItems[position];
                holder.titleTextView.setText(sectionTitle);
                rowView.setEnabled(true);
            } break;

            case VIEW_TYPE_NORMAL: {
                final NormalItemViewHolder holder;
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_settings_normal, null);
                    holder = new NormalItemViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.settings_normal_title);
                    holder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                    rowView.setTag(holder);
                } else {
                    holder = (NormalItemViewHolder) rowView.getTag();
                }
                String title = sItems[position];
                holder.titleTextView.setText(title);
                rowView.setEnabled(true);
            } break;

            case VIEW_TYPE_SUBTITLE: {
                final SubtitleItemViewHolder holder;
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_settings_subtitle, null);
                    holder = new SubtitleItemViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.settings_subtitle_title);
                    holder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    holder.subTitleTextView = (TextView) rowView.findViewById(R.id.settings_subtitle_subtitle);
                    holder.subTitleTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
                    // Captured only at inflation, from the untouched layout, so they remain the
                    // defaults even after the version branch restyles this row.
                    holder.defaultBackground = rowView.getBackground();
                    holder.defaultTitleColors = holder.titleTextView.getTextColors();
                    holder.defaultSubTitleColors = holder.subTitleTextView.getTextColors();
                    rowView.setTag(holder);
                } else {
                    holder = (SubtitleItemViewHolder) rowView.getTag();
                }
                String title = sItems[position];
                holder.titleTextView.setText(title);
                // Reset to defaults on every bind before the switch, so a recycled version row
                // reused for email or username does not keep the white background and custom
                // colors.
                rowView.setBackgroundDrawable(holder.defaultBackground);
                holder.titleTextView.setTextColor(holder.defaultTitleColors);
                holder.subTitleTextView.setTextColor(holder.defaultSubTitleColors);
                switch (position) {
                    case SUBTITLE_POSITION_EMAIL:
                        holder.subTitleTextView.setText(mEmail);
                        break;

                    case SUBTITLE_POSITION_USERNAME:
                        holder.subTitleTextView.setText(mUsername);
                        break;
                    // The version row shows NonPersistentApplicationStore.appVersion on a white
                    // background with its own title and subtitle colors.
                    case POSITION_VERSION_NUMBER:
                        rowView.setBackgroundResource(R.color.rallerel_white);
                        holder.subTitleTextView.setText(NonPersistentApplicationStore.appVersion);
                        holder.subTitleTextView.setTextColor(mContext.getResources().getColor(R.color.overview_primary_text));
                        holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.dark_brown_text));
                    default:
                        break;
                }
                rowView.setEnabled(true);
            }
                break;

            default:
                break;
        }

        return rowView;
    }

    /**
     * Flips the checkbox first and then reads the new state as isActive, so each setting is
     * written with the value now shown. The position comes from the checkbox tag set in getView;
     * any exception thrown here is printed and not rethrown.
     */
    private void handleCheckableViewTypeClickAtPosition(CheckableViewHolder checkableViewHolder) {
        CheckBox checkBox = checkableViewHolder.checkBox;
        checkBox.setChecked(checkBox.isChecked() ? false : true);
        checkBox.invalidate();
        try {
            int itemPosition = Integer.parseInt(checkBox.getTag().toString());
            boolean isActive = checkBox.isChecked();
            switch (itemPosition) {
                case CHECKMARK_POSITION_SECURITY_PIN:
                    if(isActive) {
                        // Turning the PIN on opens PinActivity for setup through
                        // startActivityForResult, which needs mContext to be an Activity; the box
                        // shows checked until getView redraws it from the stored PIN.
                        Intent pinSetupIntent = new Intent(mContext, PinActivity.class);
                        pinSetupIntent.putExtra("com.rallerel.rallerel.activity_opened_for_pin_setup", true);
                        pinSetupIntent.putExtra("com.rallerel.rallerel.activity_opened_from_settings", true);
                        ((Activity)mContext).startActivityForResult(pinSetupIntent,  1234);
                    } else {
                        SharedPreferencesWrapper.setPinStatusForCurrentUser("0");
                    }
                    break;
                case CHECKMARK_POSITION_ENABLE_SCREENSHOTS:
                    // Stored inverted: a checked box means secure mode off.
                    SharedPreferencesWrapper.setSecureMode(!isActive);
                    break;
                case CHECKMARK_POSITION_PUSH_NOTIFICATIONS_MOVERS:
                    // Each notification toggle saves the new status locally first, sets the
                    // downloading flag and redraws so the notification rows disable, then sends
                    // the change; push rows send the keys ending in Mobile, email rows the plain
                    // keys.
                    NotificationsHelper.setMoversPushNotificationStatus(isActive);
                    mCommPrefIsDownloading = true;
                    notifyDataSetChanged();
                    launchEditNotificationsRequest(PORTFOLIO_MORNINGMOVERS_ALERT_MOBILE, isActive);
                    break;
                case CHECKMARK_POSITION_PUSH_NOTIFICATIONS_WEEKLY_SUMMARY:
                    NotificationsHelper.setWeeklySummaryPushNotificationStatus(isActive);
                    mCommPrefIsDownloading = true;
                    notifyDataSetChanged();
                    launchEditNotificationsRequest(PORTFOLIO_BRIEFINGWEEKLY_MOBILE, isActive);
                    break;
                case CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_MOVERS:
                    NotificationsHelper.setMoversEmailNotificationStatus(isActive);
                    mCommPrefIsDownloading = true;
                    notifyDataSetChanged();
                    launchEditNotificationsRequest(PORTFOLIO_MORNINGMOVERS_ALERT, isActive);
                    break;
                case CHECKMARK_POSITION_EMAIL_NOTIFICATIONS_WEEKLY_SUMMARY:
                    NotificationsHelper.setWeeklySummaryEmailNotificationStatus(isActive);
                    mCommPrefIsDownloading = true;
                    notifyDataSetChanged();
                    launchEditNotificationsRequest(PORTFOLIO_BRIEFINGWEEKLY, isActive);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on first use and registers the finish listener once; every launch path
     * calls this first so mServiceHelper is non-null.
     */
    private void initializeServiceHelperIfNeeded() {
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(mContext);
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);

        }
    }

    /**
     * Clears the downloading flag on any finished request, even if another is still pending. The
     * preferences result is applied only when resultCode is 0; for an edit request a nonzero code
     * inverts the matching stored status, undoing the local change. For example, turning email
     * movers on stores true, and a failed request flips it back to false.
     */
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            LogHelper.d("Settings", "downloading the stuff finished: " + resultCode + "RequestId: " + requestId);
            mCommPrefIsDownloading = false;
            if (requestId == mCommPrefRequestIds) {
                if(resultCode == 0) {
                    handleCommPrefRequestSuccess(resultData);
                }
            } else if (requestId == mPortfolioMorningMoversAlertRequestId) {
                if(resultCode != 0) {
                    NotificationsHelper.setMoversEmailNotificationStatus(NotificationsHelper.isMoversEmailNotificationIsActive() ? false : true);
                }
            }  else if (requestId == mPortfolioBriefingWeeklyRequestId) {
                if(resultCode != 0) {
                    NotificationsHelper.setWeeklySummaryEmailNotificationStatus(NotificationsHelper.isWeeklySummaryEmailNotificationIsActive() ? false : true);
                }
            } else if (requestId == mPortfolioMorningMoversAlertMobileRequestId) {
                if(resultCode != 0) {
                    NotificationsHelper.setMoversPushNotificationStatus(NotificationsHelper.isMoversPushNotificationIsActive() ? false : true);
                }
            } else if (requestId == mPortfolioBriefingWeeklyMobileRequestId) {
                if(resultCode != 0) {
                    NotificationsHelper.setWeeklySummaryPushNotificationStatus(NotificationsHelper.isWeeklySummaryPushNotificationIsActive() ? false : true);
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Marks downloading before launching so the rows start disabled; with no connection the flag
     * is cleared again and the exception message is shown as a long toast, leaving stored statuses
     * as they were.
     */
    private void launchLCommPrefRequest() {
        mCommPrefIsDownloading = true;
        initializeServiceHelperIfNeeded();
        Bundle parameters = new Bundle();
        // The worker-type integer is the only parameter this request carries.
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_COMM_PREF);
        try {
            mCommPrefRequestIds = mServiceHelper.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            mCommPrefIsDownloading = false;
            ToastHelper.showLongToast(mContext, e.getMessage());
        }
    }

    /**
     * Dispatches on the notification key to remember the request id for the listener and to post
     * an On or Off analytics event, which reads the status the click handler just stored. If
     * launching throws NoInternetConnectionException, the status is reset to !isActive, the flag
     * cleared, rows redrawn and a toast shown.
     */
    private void launchEditNotificationsRequest(String aNotificationType, boolean isActive) {
         initializeServiceHelperIfNeeded();
            Bundle parameters = ServiceParameterWrapper.getParametersForEditNotifications(aNotificationType, isActive);
            // The edit parameters from ServiceParameterWrapper get the worker type added here
            // before launch.
            parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_NOTIFICATIONS);
            if (PORTFOLIO_MORNINGMOVERS_ALERT.equalsIgnoreCase(aNotificationType)) {
                LogHelper.d("Settings", "Launch Movers push stuff");
                try {
                    mPortfolioMorningMoversAlertRequestId = mServiceHelper.launchRequest(parameters);
                    if(NotificationsHelper.isMoversEmailNotificationIsActive()) {
                        postFlurryEvent("moversEmailNotificationOn");
                    } else {
                        postFlurryEvent("moversEmailNotificationOff");
                    }
                } catch (NoInternetConnectionException e) {
                    NotificationsHelper.setMoversEmailNotificationStatus(!isActive);
                    mCommPrefIsDownloading = false;
                    notifyDataSetChanged();
                    ToastHelper.showLongToast(mContext, e.getMessage());
                }
            } else if (PORTFOLIO_BRIEFINGWEEKLY.equalsIgnoreCase(aNotificationType)) {
                try {
                    mPortfolioBriefingWeeklyRequestId = mServiceHelper.launchRequest(parameters);
                    if(NotificationsHelper.isWeeklySummaryEmailNotificationIsActive()) {
                        postFlurryEvent("weeklyEmailNotificationOn");
                    } else {
                        postFlurryEvent("weeklyEmailNotificationOff");
                    }
                } catch (NoInternetConnectionException e) {
                    NotificationsHelper.setWeeklySummaryEmailNotificationStatus(!isActive);
                    mCommPrefIsDownloading = false;
                    notifyDataSetChanged();
                    ToastHelper.showLongToast(mContext, e.getMessage());
                }
        } else if (PORTFOLIO_MORNINGMOVERS_ALERT_MOBILE.equalsIgnoreCase(aNotificationType)) {
            try {
                mPortfolioMorningMoversAlertMobileRequestId = mServiceHelper.launchRequest(parameters);
                if(NotificationsHelper.isMoversPushNotificationIsActive()) {
                    postFlurryEvent("moversPushNotificationOn");
                } else {
                    postFlurryEvent("moversPushNotificationOff");
                }
            } catch (NoInternetConnectionException e) {
                NotificationsHelper.setMoversPushNotificationStatus(!isActive);
                mCommPrefIsDownloading = false;
                notifyDataSetChanged();
                ToastHelper.showLongToast(mContext, e.getMessage());
            }
        } else if (PORTFOLIO_BRIEFINGWEEKLY_MOBILE.equalsIgnoreCase(aNotificationType)) {
            try {
                mPortfolioBriefingWeeklyMobileRequestId = mServiceHelper.launchRequest(parameters);
                if(NotificationsHelper.isWeeklySummaryPushNotificationIsActive()) {
                    postFlurryEvent("weeklyPushNotificationOn");
                } else {
                    postFlurryEvent("weeklyPushNotificationOff");
                }
            } catch (NoInternetConnectionException e) {
                NotificationsHelper.setWeeklySummaryPushNotificationStatus(!isActive);
                mCommPrefIsDownloading = false;
                notifyDataSetChanged();
                ToastHelper.showLongToast(mContext, e.getMessage());
            }
        }
    }

    /**
     * Posts nothing when getSharedInstance returns null, so toggling still proceeds without the
     * analytics event.
     */
    private void postFlurryEvent(String eventToPost) {
        if(FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent(eventToPost);
        }
    }

    /**
     * Reads the CommPref parcelable from the result bundle and passes it to
     * NotificationsHelper.syncNotificationsStatuses; the listener's notifyDataSetChanged then
     * redraws the checkboxes from NotificationsHelper.
     */
    private void handleCommPrefRequestSuccess(Bundle resultData) {
        CommPref commPref = (CommPref) resultData.getParcelable("com.rallerel.rallerel.library.extra_result_data");
        NotificationsHelper.syncNotificationsStatuses(commPref);
    }
}
