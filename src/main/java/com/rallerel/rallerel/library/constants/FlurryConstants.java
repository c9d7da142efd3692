/*
 * Defines one boolean switch, one key string and a set of event-name strings as static constants.
 * Section comments group the event names by app area: launch, sign-in, sign-up, brokerage
 * selection and authorization, portfolio creation, PIN, overview, settings, notifications,
 * education, and the advice tabs. Every field is a compile-time constant, so javac copies its
 * value into each class that reads it. Changing a value therefore means recompiling those classes
 * too, or they keep the old one.
 */
package com.rallerel.rallerel.library.constants;

public class FlurryConstants {

	/* ~~~~~ Public members ~~~~~ */	
	public final static boolean IS_FLURRY_ENABLED = true;
    /**
     * IS_FLURRY_ENABLED above is a constant true, so any branch that tests it is fixed at compile
     * time and cannot be switched at runtime.
     */
    public final static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";    
    
    
    // ~~~~~~~ FLURRY KEYS ~~~~~~~
    
    // Launch screen
    public final static String flurryKeyViewLaunch = "viewLaunch";
    
    // New Auth Flow > Sign In
    public final static String flurryKeyViewSignIn = "viewSignIn";
    /**
     * Each value is a camelCase identifier with no spaces; new keys in the same style stay
     * consistent with the existing ones.
     */
    public final static String flurryKeyViewForgotPassword = "viewForgotPassword";
    public final static String flurryKeyViewTearsheet = "viewTearsheet";
    public final static String flurryKeyViewOurSecurity = "viewOurSecurity";
    /**
     * Sign-in success and failure are separate keys, and the sign-up and brokerage-connection
     * groups below split the same way.
     */
    public final static String flurryKeySignedIn = "signedIn";
    public final static String flurryKeySignInFailed = "signInFailed";
    public final static String flurryKeyResetPassword = "resetPassword";
    
    // New Auth Flow > Sign Up
    public final static String flurryKeyViewSignUp = "viewSignUp";
    public final static String flurryKeySignedUp = "signedUp";
    public final static String flurryKeySignUpFailed = "signUpFailed";
    
    // Add A Portfolio > Pick A Brokerage
    public final static String flurryKeyViewBrokerageTips = "viewsBrokerageTips";
    /**
     * Constant names and values can differ: flurryKeyViewBrokerageTips above sends
     * "viewsBrokerageTips" with an extra s, so match logged events by the string value, not the
     * field name.
     */
    public final static String flurryKeyChooseBrokerageFromScroll = "chooseBrokerageFromScroll";
    public final static String flurryKeyChooseBrokerageFromSearch = "chooseBrokerageFromSearch";
    public final static String flurryKeyNeedsHelpForBrokerage = "needsHelpForBrokerage";
    /**
     * flurryKeyRemindMeOnBrok sits here, while its counterpart flurryKeyRemindMeOnProd sits under
     * the Brokerage Tab section below.
     */
    public final static String flurryKeyRemindMeOnBrok = "remindMeOnBrok";
    
    // Add A Portfolio > Authorize Brokerage
    public final static String flurryKeyViewedBrokerageLogin = "viewedBrokerageLogin";
    public final static String flurryKeyConnectedToBrokerage = "connectedToBrokerage";
    /**
     * Bad brokerage credentials and a failed connection are separate keys, so the two failures can
     * be counted apart.
     */
    public final static String flurryKeyCredentialsToBrokerageFailed = "credentialsToBrokerageFailed";
    public final static String flurryKeyConnectToBrokerageFailed = "connectToBrokerageFailed";
    
    // Add A Portfolio > My First Portfolio / Add Another Portfolio
    public final static String flurryKeyAddAPortfolioFromEmpty = "addAPortfolioFromEmpty";
    /**
     * flurryKeyEditCostBasis below is grouped with portfolio creation rather than with settings.
     */
    public final static String flurryKeyChoosesToAddAnotherBrokerage = "choosesToAddAnotherBrokerage";
    public final static String flurryKeyCreateManualPortfolio = "createManualPortfolio";
    public final static String flurryKeyEditCostBasis = "editCostBasis";
    
    // New Auth Flow > Prompt to Create PIN
    public final static String flurryKeyViewPIN = "viewPIN";
    /**
     * Creating a PIN and skipping PIN creation are separate keys, so both outcomes of the prompt
     * are counted.
     */
    public final static String flurryKeyCreatePIN = "createPIN";
    public final static String flurryKeySkipPINCreation = "skipPINCreation";
    
    // Production Overview
    public final static String flurryKeyViewOverview = "viewOverview";
    public final static String flurryKeyViewHoldings = "viewHoldings";
    /**
     * The percent/dollar swap has one key for holdings and another for movers.
     */
    public final static String flurryKeySwapPercentAndDollarHoldings = "swapPercentAndDollarHoldings";
    public final static String flurryKeyViewMovers = "viewMovers";
    public final static String flurryKeySwapPercentAndDollarMovers = "swapPercentAndDollarMovers";
    public final static String flurryKeyViewAnalytics = "viewAnalytics";
    public final static String flurryKeyChangePerfChartToValue = "changePerfChartToValue";
    public final static String flurryKeyViewNewsArticle = "viewNewsArticle";
    public final static String flurryKeyViewFullStockChart = "viewFullStockChart";
    /**
     * The flurryKeyViewDetail keys below each name one detail view: allocation, geographic, risk
     * and dividends.
     */
    public final static String flurryKeyViewFullPerf = "viewFullPerf";
    public final static String flurryKeyViewDetailAllocation = "viewDetailAllocation";
    public final static String flurryKeyViewDetailGeographic = "viewDetailGeographic";
    public final static String flurryKeyViewDetailRisk = "viewDetailRisk";
    public final static String flurryKeyViewDetailDividends = "viewDetailDividends";
    
    // Settings
    public final static String flurryKeySettingsPortfolioRefresh = "settingsPortfolioRefresh";
    /**
     * Portfolio add, delete, edit and refresh each have their own key within settings.
     */
    public final static String flurryKeySettingsPortfolioAdd = "settingsPortfolioAdd";
    public final static String flurryKeySettingsPortfolioDelete = "settingsPortfolioDelete";
    public final static String flurryKeySettingsPortfolioEdit = "settingsPortfolioEdit";
    public final static String flurryKeySettingsContact = "settingsContact";
    public final static String flurryKeySettingsFAQ = "settingsFAQ";
    public final static String flurryKeySettingsEmailFriends = "settingsEmailFriends";
    public final static String flurryKeySettingsRateTheApp = "settingsRateTheApp";
    public final static String flurryKeySettingsPasswordChanged = "settingsPasswordChanged";
    public final static String flurryKeySettingsEmailChanged = "settingsEmailChanged";
    /**
     * The value matches the constant suffix exactly.
     */
    public final static String flurryKeySettingsADV2 = "settingsADV2";
   
    // Notification Settings
    public final static String flurryKeyEmailWeeklyNotificationOff = "weeklyEmailNotificationOff";
    /**
     * The field names put the channel first, as in flurryKeyEmailWeekly..., while the values put
     * the topic first, as in "weeklyEmailNotificationOff"; each channel and topic pair has
     * separate On and Off keys.
     */
    public final static String flurryKeyEmailWeeklyNotificationOn = "weeklyEmailNotificationOn";
    public final static String flurryKeyEmailMoversNotificationOff = "moversEmailNotificationOff";
    public final static String flurryKeyEmailMoversNotificationOn =  "moversEmailNotificationOn";
    public final static String flurryKeyPushWeeklyNotificationOff = "weeklyPushNotificationOff";
    public final static String flurryKeyPushWeeklyNotificationOn = "weeklyPushNotificationOn";
    public final static String flurryKeyPushMoversNotificationOff = "moversPushNotificationOff";
    public final static String flurryKeyPushMoversNotificationOn = "moversPushNotificationOn";
    
    // Edu Stubs (new auth flow)
    public final static String flurryKeyViewWelcome = "viewWelcome";
    public final static String flurryKeyViewHowItWorks = "viewHowItWorks";
    public final static String flurryKeyViewFirstEdu = "viewFirstEdu";
    /**
     * Call and email routes to scheduling an advisor are separate keys, so each route is counted
     * on its own.
     */
    public final static String flurryKeyCallToScheduleAdvisor = "callToScheduleAdvisor";
    public final static String flurryKeyEmailToScheduleAdvisor = "emailToScheduleAdvisor";
    public final static String flurryKeySkipFirstEdu = "skipFirstEdu";
    
    // Advice > Overview
    public final static String flurryKeyViewAdvice = "viewAdvice";
    
    // Advice > Advisor Tab
    public final static String flurryKeyViewAdviceAdvisorChoice = "viewAdviceAdvisorChoice";
    /**
     * Choosing a specialty and choosing a zip code are tracked apart from viewing the advisor
     * list.
     */
    public final static String flurryKeySelectAdvisorSpecialty = "selectAdvisorSpecialty";
    public final static String flurryKeySelectAdvisorZip = "selectAdvisorZip";
    public final static String flurryKeyViewAdviceAdvisorDetail = "viewAdviceAdvisorDetail";
    
    // Advice > Brokerage Tab
    public final static String flurryKeyViewAdviceBrokChoice = "viewAdviceBrokChoice";
    public final static String flurryKeyViewAdviceBrokDetail = "viewAdviceBrokDetail";
    /**
     * Despite the "Prod" suffix, this key sits in the Brokerage Tab section.
     */
    public final static String flurryKeyRemindMeOnProd = "remindMeOnProd";
    
    // Advice > Products Tab
    public final static String flurryKeyViewAdviceProdIntro = "viewAdviceProdIntro";
    /**
     * The products tab has intro, choice and detail keys, one more step than the brokerage tab.
     */
    public final static String flurryKeyViewAdviceProdChoice = "viewAdviceProdChoice";
    public final static String flurryKeyViewAdviceProdDetail = "viewAdviceProdDetail";
        
}
