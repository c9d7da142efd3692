/*
 * Holds the fixed English texts the app shows to users as public static final String fields:
 * category labels, progress titles, popup messages for errors and successes, help text and button
 * captions. Nothing here is computed. Each value is a compile-time constant, so the compiler
 * copies it into any class that reads it, and changing a text means recompiling those callers.
 * Several entries end with a space and read as fragments that have another value joined after them
 * rather than standing alone.
 */
package com.rallerel.rallerel.library.constants;

/**
 * This class provides the user-facing message strings for the application.
 */
public class MessageConstants {
	
	/**
	 * Single-word labels used as category names, separate from the sentences below.
	 */
	public static final String ADVISOR = "Advisor";
	public static final String BROKERAGE = "Brokerage";
	public static final String FUND = "Fund";

	/**
	 * Status lines shown while work is under way, followed by the two confirmation texts for
	 * notification settings.
	 */
	public static final String DELETING_YOUR_PORTFOLIO = "Deleting your portfolio.";
	public static final String LOADING_BROKERAGES = "Loading brokerages.";
	public static final String LOGGING_IN_TO_BROKERAGE = "Logging in to your brokerage.";
	public static final String SYNCING_ACCOUNT = "Syncing your account.";
	public static final String DELETING_YOUR_ACCOUNT = "Deleting your account.";
	public static final String MESSAGE_MORNING_MOVERS_SUCCESS = "Your movers notification settings have been saved.";
	public static final String MESSAGE_BRIEFING_WEEKLY_SUCCESS = "Your weekly summary notification settings have been saved.";
	/**
	 * Ends with a space so a name joined after it reads as a separate word, e.g. this plus "X"
	 * gives "Unable to log in to X".
	 */
	public static final String LOGGING_IN_TO_BROKERAGE_UNSUCCESS_HEADER = "Unable to log in to ";
	/**
	 * Same joining pattern as the header above: the brokerage name follows the trailing space.
	 */
	public static final String LOGGING_IN_TO_BROKERAGE_UNSUCCESS_SOME_REASONS = "Here are some possible reasons why we could not sync with ";

	//messages to display in popup boxes
	public static final String MESSAGE_INVALID ="An error occurred while processing your request. Please try again.";
	public static final String MESSAGE_ERROR_PROC_REC = "An error occurred while processing your request.";
	/**
	 * Has the same text as MESSAGE_ERROR_PROC_REC, so a user sees no difference between these two
	 * cases.
	 */
	public static final String MESSAGE_NO_CONNECTION = "An error occurred while processing your request.";
	public static final String MESSAGE_NOT_AUTHORIZED = "Not authorized";
	public static final String MESSAGE_CONNECTION_TIMED_OUT = "Connection timed out.";
	public static final String MESSAGE_USERNAME_EMPTY = "Please enter a username.";
	public static final String MESSAGE_PASSWORD_EMPTY = "Please enter a password.";
	public static final String MESSAGE_USERNAME_PASSWORD_EMPTY = "Please enter username and password.";
	public static final String MESSAGE_NOT_AGREED_TO_TERMS = "You need to agree to the Terms before you register.";
	public static final String MESSAGE_SERVICE_DOWN = "We're sorry, the site is currently down for maintenance.";
	public static final String MESSAGE_RESET_PASSWORD_SUCCESS = "Please check your email for your new password.";
	public static final String MESSAGE_CHANGE_PASSWORD = "You have successfully changed your password!";
	public static final String MESSAGE_CHANGE_EMAIL_SUCCESS = "You have successfully changed your email address!";
	public static final String MESSAGE_SETTINGS_USERNAME = "Your username is a permanent assignment that cannot be changed.";
	public static final String MESSAGE_PIN_SUCCESS = "You have set your PIN code. Please remember it as we can not provide it to you.";
	/**
	 * Ends in a space, so text joined after it follows the ellipsis with a single space.
	 */
	public static final String MESSAGE_PROGRESS_PLEASE_WAIT = "Please wait ... ";
	public static final String MESSAGE_PROGRESS_TITLE_SIGN_IN = "Signing in";
	public static final String MESSAGE_PROGRESS_TITLE_SIGN_OUT = "Signing out";
	public static final String MESSAGE_PROGRESS_TITLE_SIGN_UP = "Signing up";
	public static final String MESSAGE_PROGRESS_TITLE_IMPORT_MP = "Saving your portfolio";
	public static final String MESSAGE_PROGRESS_TITLE_FORGOT_PASSWORD = "Resetting password";
	
	public static final String ZIPCODE = "Zip Code";
	public static final String FILTER_ADVICOSRS = "Filter Advisors";
	public static final String SETUP_PORTFOLIO_REVIEW_MESSAGE = "Set up a free portfolio review with a quick 5 minute call.";
	public static final String SETUP_PORTFOLIO_REVIEW_BYEMAIL_MESSAGE = "Set up a free portfolio review by email.";
	/**
	 * Contains an HTML anchor, so it needs a view that renders HTML; shown as plain text the tags
	 * appear literally.
	 */
	public static final String NO_ADVISOR_SEND_EMAIL="Unfortunately, we can't find any advisors that meet your needs. Email us at <a href=\"mailto:advisors@company.example\">advisors@company.example</a>, and we'll see what we can do.";
	public static final String IN_CASH_MESSAGE="";
	/**
	 * Uses the same HTML anchor form as NO_ADVISOR_SEND_EMAIL and has the same display need.
	 */
	public static final String CANNOT_FIND_YOUR_BROKERAGE="Can't find your brokerage? That's a bummer. We don't support it right now, but please email us at <a href=\"mailto:support@company.example\">support@company.example</a> and we'll try to add support for it in the future.";
	public static final String SPECIAL_OFFER_TEXT ="";
    /**
     * Paragraphs are split with blank lines (\n\n), so the view showing this text must keep line
     * breaks.
     */
    public static final String RALLEREL_SCORE_TEXT = "RalleRel Score\n\nAt Rallerel we believe over longer periods, owning funds with lower fees is beneficial. At the same time, we don't ignore fund managers that post good returns without exposing you to excess risk.\n\nWe reflect this belief in the RalleRel score by combining risk, return and fees.\n\nWe rank the results from highest to lowest and the top ranked fund in the category is assigned a RalleRel Score of 100 and the bottom score is 0. A score of 75 implies that this fund ranks higher than 75% of the funds in the category.";
    
    /**
     * Prefix and suffix wrap a volatility multiple, and both ends carry the spaces around the
     * number: prefix + "1.3" + suffix gives "Your portfolio is collectively 1.3 times as volatile
     * as" followed by the index named in the suffix.
     */
    final static public String ANALYTICS_RISK_PREFIX = "Your portfolio is collectively ";
    final static public String ANALYTICS_RISK_SUFIX = " times as volatile as the S&P 500";
    /**
     * Short placeholder shown in place of a figure that has no data.
     */
    final static public String DATA_NOT_AVAILIABLE = "NA";

    /**
     * Title and body of the Sharpe Ratio help text; the body refers to an example shown above it.
     */
    public static final String SHARPE_RATIO_TEXT_1= "Sharpe Ratio - Risk vs Reward";
    public static final String SHARPE_RATIO_TEXT_2="The Sharpe Ratio is a widely-used measure of a fund\ufffds return vs risk. In the example above, Fund B delivers the same return as Fund A with less risk and, therefore, has a higher Sharpe Ratio.";


    public static final String ADVICE_SEE_MORE_OPTIONS_FOOTER = "See more options...";
    public static final String ADVICE_SEE_MORE_FOOTER = "See more";
    public static final String SEND_MESSAGE = "Call me";
    public static final String PLEASE_ENTER_VALUE = "Please enter the value of your other assets.";
    public static final String PLEASE_ENTER_5DIGIT_ZIPCODE = "Please provide a 5 digit zip code.";
    public static final String PLEASE_ENTER_ZIPCODE = "Please provide your zip code.";
	public static final String DETAILS_SENT_CONFIRMATION = "Thank you. We will contact you within 24 hours.";
	/**
	 * Ends with a space so a fund name can be joined after it, as in "Switch to " + name.
	 */
	public static final String ADVICE_SWITCH_TO = "Switch to ";
	public static final String SPECIALITY = "Specialty";
	public static final String FEE = "Fee";
	public static final String WANT_A_REMINDER = "Want a reminder for this advice?";
	public static final String REMAIND_ME = "Remind Me";
	public static final String SWAP_FUNDS = "Swap Funds";
	public static final String ADVICE_DISMISS = "Dismiss";
	public static final String ADVICE_UN_DISMISS = "Undismiss";
	public static final String EMAIL_ME_BUTTON_TITLE = "Email me";
	public static final String PLEASE_CALL_ME = "Please Call Me";

}
