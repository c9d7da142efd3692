/*
 * Static helpers that read and write per-device and per-user settings through the
 * SharedPreferencesManager singleton. setCurrentUser stores a hash of the user name under
 * KEY_USER, and most per-user keys are built by appending a short suffix to that stored hash, so
 * they only resolve correctly after a user has been set. The PIN is stored under the hash itself
 * as its key. The readable user name is kept encrypted under KEY_UNSFS. Notification and
 * secure-mode getters default to true and write that default on first read. Content getters turn a
 * missing value into an empty string.
 */
package com.rallerel.rallerel.library.storage;

import com.galleren.library.storage.SharedPreferencesManager;
import com.galleren.utilslibrary.security.AdvancedCryptoException;
import com.galleren.utilslibrary.security.AdvancedCryptoManager;

public class SharedPreferencesWrapper {
    private static final String KEY_USER = "com.rallerel.rallerel.storage.sp.user";
    private static final String KEY_EDU_DISPLAYED = "ED";
    private static final String KEY_OB = "OB";
    private static final String KEY_MOVER_NOTIFICATION_PUSH = "PNM";
    private static final String KEY_MOVER_NOTIFICATION_EMAIL = "ENM";
    private static final String KEY_WEEKLY_SUMMARY_NOTIFICATION_PUSH = "PWS";
    private static final String KEY_WEEKLY_SUMMARY_NOTIFICATION_EMAIL = "EWS";
    private static final String KEY_WIDGET_LAST_MOVER_INDEX = "com.rallerel.rallerel.storage.widgetlastmoverindex";
    private static final String KEY_COOKIE_STORE = "com.rallerel.rallerel.storage.sp.cookies";
    private static final String KEY_JAVA_SCRIPT_URL = "com.rallerel.rallerel.storage.javascripturl";
    private static final String KEY_JAVA_SCRIPT = "com.rallerel.rallerel.storage.javascriptcontent";

    private static final String KEY_SVG_CHART_CSS = "com.rallerel.rallerel.storage.svg.css";
    private static final String KEY_SVG_CHART_CSS_CONTENT = "com.rallerel.rallerel.storage.svg.css.content";
    private static final String KEY_SVG_CHART_HTML = "com.rallerel.rallerel.storage.svg.html";
    private static final String KEY_SVG_CHART_HTML_CONTENT = "com.rallerel.rallerel.storage.svg.html.content";

    private static final String KEY_SECURE_CHECK = "SC";
    private static final String KEY_BASE_URL = "com.rallerel.rallerel.storage.baseurl";
    private static final String KEY_UNSFS = "com.rallerel.rallerel.storage.unsfs";
    private static final String KEY_ADVICE_FUND_INFO_ENABLED =
            "com.rallerel.rallerel.storage.advice.fund.info.enabled";

    /**
     * Default for isSecureMode when the current user has no stored value yet.
     */
    private static boolean DISABLE_SCREENSHOTS_WITHIN_APP_AND_RECENT_APPS_LIST = true;

    public static String getCurrentUser() {
        return SharedPreferencesManager.getSharedInstance().getString(KEY_USER);
    }

    /**
     * KEY_USER ends up holding only the hash, and every later per-user key depends on it, so
     * setUnsfs keeps an encrypted copy of the readable name in addition.
     */
    public static void setCurrentUser(String user) throws AdvancedCryptoException {
        SharedPreferencesManager.getSharedInstance().putString(KEY_USER, AdvancedCryptoManager
                .getHash(user, ""));
        setUnsfs(user);
    }

    public static void setBaseUrl(String url) {
        SharedPreferencesManager.getSharedInstance().putString(KEY_BASE_URL, url);
    }

    /**
     * A missing entry falls back to the built-in default address, so callers never get null from
     * here.
     */
    public static String getBaseUrl() {
        String url =   SharedPreferencesManager.getSharedInstance().getString(KEY_BASE_URL);
        if (url == null) {
            url = "https://secure.investco.example";
        }
        return url;
    }

    /**
     * Encryption failures are only printed, so setCurrentUser still finishes and KEY_UNSFS may
     * keep a value from an earlier user.
     */
    private static void setUnsfs(String userName) {
        try {
            SharedPreferencesManager.getSharedInstance().putString(KEY_UNSFS,
                    AdvancedCryptoManager.encrypt(AdvancedCryptoManager.getSecretKey("YOUR_SECRET_KEY_PASSWORD", "YOUR_SALT")
                            , userName));
        } catch (AdvancedCryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the key from the same arguments as setUnsfs so that decryption matches the stored
     * ciphertext. Any AdvancedCryptoException becomes an empty string instead of being thrown.
     */
    public static String getUnsfs() {
        String s = SharedPreferencesManager.getSharedInstance().getString(KEY_UNSFS);
        String userName;
        try {
            userName = AdvancedCryptoManager.decrypt(AdvancedCryptoManager.getSecretKey("YOUR_SECRET_KEY_PASSWORD", "YOUR_SALT"), s);
        } catch (AdvancedCryptoException e) {
            userName = "";
        }
        return userName;
    }

    public static String getPinForCurrentUser() {
        // The stored hash of the current user is used as the preference key, so this returns
        // whatever setPinForCurrentUser or setPinStatusForCurrentUser last put there.
        return SharedPreferencesManager.getSharedInstance().getString(SharedPreferencesManager.getSharedInstance().getString(KEY_USER));
    }

    /**
     * Requires setCurrentUser to have run first. The value written is the hash of the PIN, not the
     * PIN itself.
     */
    public static void setPinForCurrentUser(String pin) throws AdvancedCryptoException {
        SharedPreferencesManager.getSharedInstance().putString(SharedPreferencesManager.getSharedInstance().getString(KEY_USER), AdvancedCryptoManager
                .getHash(pin, ""));
    }

    /**
     * Computes getHash(user, "") in the same way as setCurrentUser, so for the current user this
     * reads the same entry as getPinForCurrentUser without needing KEY_USER.
     */
    public static String getPinForUser(String user) throws AdvancedCryptoException {
        return SharedPreferencesManager.getSharedInstance().getString(AdvancedCryptoManager
                .getHash(user, ""));
    }

    /**
     * When isValidKey rejects the per-user key, this returns true and also stores true, so the
     * first read creates the setting. For example, the user hash plus "EWS" becomes true on first
     * access.
     */
    public static boolean isWeeklySummaryEmailNotificationIsEnabledByTheUser() {
        String key = getCurrentUser() + KEY_WEEKLY_SUMMARY_NOTIFICATION_EMAIL;
        boolean isEnabledByTheUser = true;
        if (SharedPreferencesManager.getSharedInstance().isValidKey(key)) {
            isEnabledByTheUser = SharedPreferencesManager.getSharedInstance().getBoolean(key);
        } else {
            setWeeklySummaryEmailNotificationStatus(true);
        }
        return isEnabledByTheUser;
    }

    /**
     * If no user is set, Java string concatenation turns the null prefix into "null", so the flag
     * is saved under "nullEWS".
     */
    public static void setWeeklySummaryEmailNotificationStatus(boolean enabledByUser) {
        String key = getCurrentUser() + KEY_WEEKLY_SUMMARY_NOTIFICATION_EMAIL;
        SharedPreferencesManager.getSharedInstance().putBoolean(key, enabledByUser);
    }

    /**
     * Same read-or-create pattern as the email variant, applied to the user hash plus "PWS".
     */
    public static boolean isWeeklySummaryPushNotificationIsEnabledByTheUser() {
        String key = getCurrentUser() + KEY_WEEKLY_SUMMARY_NOTIFICATION_PUSH;
        boolean isEnabledByTheUser = true;
        if (SharedPreferencesManager.getSharedInstance().isValidKey(key)) {
            isEnabledByTheUser = SharedPreferencesManager.getSharedInstance().getBoolean(key);
        } else {
            setWeeklySummaryPushNotificationStatus(true);
        }
        return isEnabledByTheUser;
    }

    public static void setWeeklySummaryPushNotificationStatus(boolean enabledByUser) {
        String key = getCurrentUser() + KEY_WEEKLY_SUMMARY_NOTIFICATION_PUSH;
        SharedPreferencesManager.getSharedInstance().putBoolean(key, enabledByUser);
    }

    /**
     * Creates the push movers flag on first read through setMoversPushNotificationStatus, which is
     * defined further down.
     */
    public static boolean isMoversPushNotificationIsEnabledByTheUser() {
        String key = getCurrentUser() + KEY_MOVER_NOTIFICATION_PUSH;
        boolean isEnabledByTheUser = true;
        if (SharedPreferencesManager.getSharedInstance().isValidKey(key)) {
            isEnabledByTheUser = SharedPreferencesManager.getSharedInstance().getBoolean(key);
        } else {
            setMoversPushNotificationStatus(true);
        }
        return isEnabledByTheUser;
    }

    public static void setMoversEmailNotificationStatus(boolean enabledByUser) {
        String key = getCurrentUser() + KEY_MOVER_NOTIFICATION_EMAIL;
        SharedPreferencesManager.getSharedInstance().putBoolean(key, enabledByUser);
    }

    /**
     * Same read-or-create pattern, applied to the user hash plus "ENM".
     */
    public static boolean isMoversEmailNotificationIsEnabledByTheUser() {
        String key = getCurrentUser() + KEY_MOVER_NOTIFICATION_EMAIL;
        boolean isEnabledByTheUser = true;
        if (SharedPreferencesManager.getSharedInstance().isValidKey(key)) {
            isEnabledByTheUser = SharedPreferencesManager.getSharedInstance().getBoolean(key);
        } else {
            setMoversEmailNotificationStatus(true);
        }
        return isEnabledByTheUser;
    }

    public static void setMoversPushNotificationStatus(boolean enabledByUser) {
        String key = getCurrentUser() + KEY_MOVER_NOTIFICATION_PUSH;
        SharedPreferencesManager.getSharedInstance().putBoolean(key, enabledByUser);
    }

    /**
     * Writes under the same hash-named key as setPinForCurrentUser, so it replaces any stored PIN
     * hash with pinStatus.
     */
    public static void setPinStatusForCurrentUser(String pinStatus) {
        SharedPreferencesManager.getSharedInstance().putString(SharedPreferencesManager.getSharedInstance().getString(KEY_USER), pinStatus);
    }

    /**
     * The KEY_OB entry has to be removed before KEY_USER, because getCurrentUser() supplies its
     * prefix and would no longer return this user's hash after KEY_USER is gone. The PIN entry,
     * the notification flags and KEY_UNSFS are left in place.
     */
    public static void clearCurrentUserData() {
        SharedPreferencesManager.getSharedInstance().removeKeyAndData(getCurrentUser() + KEY_OB);
        SharedPreferencesManager.getSharedInstance().removeKeyAndData(KEY_COOKIE_STORE);
        SharedPreferencesManager.getSharedInstance().removeKeyAndData(KEY_USER);
    }

    public static void setEduScreenDisplayed() {
        SharedPreferencesManager.getSharedInstance()
                .putBoolean(getCurrentUser() + KEY_EDU_DISPLAYED, true);
    }

    /**
     * Depends on the getBoolean default of the manager when the user hash plus "ED" has never been
     * set.
     */
    public static boolean isEduScreenHasBeenDisplayedAtFirstLogin() {
        return SharedPreferencesManager.getSharedInstance()
                .getBoolean(getCurrentUser() + KEY_EDU_DISPLAYED);
    }

    public static void setObfuscatedUserId(String obid) {
        // Per-user value under the user hash plus "OB", which clearCurrentUserData removes.
        SharedPreferencesManager.getSharedInstance().putString(getCurrentUser() + KEY_OB, obid);
    }

    public static String getObfuscatedUserId() {
        return SharedPreferencesManager.getSharedInstance().getString(getCurrentUser() + KEY_OB);
    }

    /**
     * Device-wide setting with no user prefix, so it survives clearCurrentUserData and user
     * changes.
     */
    public static void setLastWidgetMoverIndex(int index) {
        SharedPreferencesManager.getSharedInstance()
                .putInt(KEY_WIDGET_LAST_MOVER_INDEX, index);
    }

    public static int getLastWidgetMoverIndex() {
        return SharedPreferencesManager.getSharedInstance()
                .getInt(KEY_WIDGET_LAST_MOVER_INDEX);
    }

    public static void setJavaScriptUrl(String jsUrl) {
        SharedPreferencesManager.getSharedInstance().putString(KEY_JAVA_SCRIPT_URL, jsUrl);
    }

    /**
     * Turns null into an empty string so callers can compare or load the result without a null
     * check. The getters for the script and the SVG chart content below follow the same rule.
     */
    public static String getJavaScriptUrl() {
        String ret = SharedPreferencesManager.getSharedInstance().getString(KEY_JAVA_SCRIPT_URL);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static void setJavaScript(String js) {
        SharedPreferencesManager.getSharedInstance().putString(KEY_JAVA_SCRIPT, js);
    }

    public static String getJavaScript() {
        String ret = SharedPreferencesManager.getSharedInstance().getString(KEY_JAVA_SCRIPT);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static void setSVGChartCSSUrl(String svgChartCSSUrl) {
        SharedPreferencesManager.getSharedInstance().putString(KEY_SVG_CHART_CSS, svgChartCSSUrl);
    }

    /**
     * The URL and the downloaded content are stored under separate keys, so each can be updated
     * independently.
     */
    public static String getSVGChartCSSUrl() {
        String ret = SharedPreferencesManager.getSharedInstance().getString(KEY_SVG_CHART_CSS);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static void setSVGChartCSS(String svgCSS) {
        SharedPreferencesManager.getSharedInstance().putString(KEY_SVG_CHART_CSS_CONTENT, svgCSS);
    }

    public static String getSVGChartCSS() {
        String ret = SharedPreferencesManager.getSharedInstance()
                .getString(KEY_SVG_CHART_CSS_CONTENT);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static void setSVGChartHTMLUrl(String svgChartHTMLUrl) {
        SharedPreferencesManager.getSharedInstance()
                .putString(KEY_SVG_CHART_HTML, svgChartHTMLUrl);
    }

    public static String getSVGChartHTMLUrl() {
        String ret = SharedPreferencesManager.getSharedInstance().getString(KEY_SVG_CHART_HTML);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static void setSVGChartHTML(String svgHTML) {
        SharedPreferencesManager.getSharedInstance()
                .putString(KEY_SVG_CHART_HTML_CONTENT, svgHTML);
    }

    /**
     * Returns "" until setSVGChartHTML has stored content.
     */
    public static String getSVGChartHTML() {
        String ret = SharedPreferencesManager.getSharedInstance()
                .getString(KEY_SVG_CHART_HTML_CONTENT);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * Keyed by the current user hash plus "SC", so each user keeps a separate secure-mode setting.
     */
    public static void setSecureMode(boolean isSecure) {
        String key = getCurrentUser() + KEY_SECURE_CHECK;
        SharedPreferencesManager.getSharedInstance().putBoolean(key, isSecure);
    }

    /**
     * If the key is absent, this returns the class default and saves it. If the key is present, it
     * reads the stored value and passes the same default as the fallback argument.
     */
    public static boolean isSecureMode() {
        String key = getCurrentUser() + KEY_SECURE_CHECK;
        boolean ret = true;
        if (!SharedPreferencesManager.getSharedInstance().isValidKey(key)) {
            ret = DISABLE_SCREENSHOTS_WITHIN_APP_AND_RECENT_APPS_LIST;
            setSecureMode(DISABLE_SCREENSHOTS_WITHIN_APP_AND_RECENT_APPS_LIST);
        } else {
            ret = SharedPreferencesManager.getSharedInstance().getBoolean(key
                    , DISABLE_SCREENSHOTS_WITHIN_APP_AND_RECENT_APPS_LIST);
        }
        return ret;
    }

    /**
     * Passes true as the fallback argument and, unlike the notification getters, never writes the
     * default back.
     */
    public static boolean isAdviceFundInfoEnabledForUser() {
        return SharedPreferencesManager.getSharedInstance()
                .getBoolean(getCurrentUser() + KEY_ADVICE_FUND_INFO_ENABLED, true);
    }

    public static void setAdviceFundInfoEnabled(boolean isEnabled) {
        SharedPreferencesManager.getSharedInstance()
                .putBoolean(getCurrentUser() + KEY_ADVICE_FUND_INFO_ENABLED, isEnabled);
    }
}
