package app.analytics;

/**
 * Analytics Screen To be used for Screen name to be logged while tracking events.
 * <p>
 * LOGIN - Login Screen
 * PRE_LOGIN_DASHBOARD - Pre Login dashboard
 * FORGOT_PASSWORD_CIVIL_ID - Forgot Password Civil id for verification
 * FORGOT_PASSWORD_RESET- Forgot password reset page
 * REGISTRATION_CIVIL_ID -Registration Civil id page
 * REGISTRATION_VKYC- Registration VKYC screen
 * REGISTRATION_PERSONAL_DETAILS - Personal Details of registration part
 * REGISTRATION_HOME_DETAILS-Home related details
 * REGISTRATION_SQA - Security Question Answer
 * REGISTRATION_PASSWORD_SET - Password Set in registration
 * DASHBOARD - Dashboard of Post Login Screen
 * BENE_LIST-Beneficiary List screen
 * SQA_ANSWER-Screen to answer SQA
 * NEW_REMITTANCE_FIRST- First page of new remittance
 * NEW_REMITTANCE_SECOND- Second page of new remittance
 * REMITTANCE - Remittance screen
 * REMITTANCE_ADDITION_DETAILS- Additional details of remittance
 * REMITTANCE_CART- Cart in Remittance
 * REMITTANCE_PAYMENT- Payment page of remittance
 * REMITTANCE_TRANSACTION_STATUS- Status of transaction
 * ADD_BENE_CHANNEL_DETAIL - Add bene channels to select
 * ADD_BENE_BANK_DETAIL - Add bene bank details screen
 * ADD_BENE_CASH_DETAIL - Add bene cash details screen
 * ADD_BENE_BENE_PERSONAL_DETAILS- Add Bene personal details
 * ADD_BENE_SUBMIT - Add Bene Submit
 * CIVIL_ID_UPDATE - Updating Civil id
 * TRANSACTION_HISTORY - Checking transaction history
 * RATE_ALERT_ORDER_LIST- Checking Rate Alert orders
 * RATE_ALERT_DETAILS- Complete details of rate alert
 * EXCHANGE_RATE- Checking for Exchange rate
 * PROFILE- Profile screen
 * UPDATE_SQA- Update of Security Question Answers
 * LINK_DELINK_FP- Link and Delink finger print to the user
 * CHANGE_LANGUAGE- Changing language
 * CIVIL_ID_UPLOAD - For Uploading civil Id
 * RESET_PASSWORD - For resetting password
 * WU_ENROLLMENT - WU enrollment
 * COMPLIANCE_DOC_UPLOAD- Uploading compliance documents
 * EMPLOYMENT_DETAILS - For employment details
 * BRANCH_LIST - For Branch list related actions
 * NOTIFICATION - For Notification related actions
 * WELCOME_SCREEN - For Welcome Screen
 */

public enum AnalyticsScreen
{
    /**
     * LOGIN is ordinal 0 and WELCOME_SCREEN, the last, is ordinal 46. Inserting a constant
     * anywhere but the end shifts every later ordinal, so anything stored or sent by ordinal()
     * would change meaning. Renaming changes name() and makes valueOf() on the old spelling throw.
     */
    LOGIN,
    PRE_LOGIN_DASHBOARD,
    FORGOT_PASSWORD_CIVIL_ID,
    FORGOT_PASSWORD_RESET,
    REGISTRATION_CIVIL_ID,
    REGISTRATION_VKYC,
    REGISTRATION_PERSONAL_DETAILS,
    REGISTRATION_HOME_DETAILS,
    REGISTRATION_SQA,
    REGISTRATION_PASSWORD_SET,
    DASHBOARD,
    BENE_LIST,
    SQA_ANSWER,
    NEW_REMITTANCE_FIRST,
    NEW_REMITTANCE_SECOND,
    REMITTANCE,
    REMITTANCE_ADDITION_DETAILS,
    REMITTANCE_CART,
    REMITTANCE_PAYMENT,
    REMITTANCE_TRANSACTION_STATUS,
    /**
     * The FX_ORDER constants are not in the class Javadoc list, so that list does not enumerate
     * every screen.
     */
    FX_ORDER,
    FX_ORDER_DETAILS,
    FX_ORDER_CART,
    FX_ORDER_PAYMENT,
    FX_ORDER_TRANSACTION_STATUS,
    ADD_BENE_CHANNEL_DETAIL,
    ADD_BENE_BANK_DETAIL,
    ADD_BENE_CASH_DETAIL,
    ADD_BENE_BENE_PERSONAL_DETAILS,
    ADD_BENE_SUBMIT,
    CIVIL_ID_UPDATE,
    TRANSACTION_HISTORY,
    RATE_ALERT_ORDER_LIST,
    RATE_ALERT_DETAILS,
    /**
     * EXCHANGE_RATE and FX_ORDER also exist in AnalyticsEvent. As different enum types they are
     * never equal, but their name() strings are identical.
     */
    EXCHANGE_RATE,
    PROFILE,
    UPDATE_SQA,
    LINK_DELINK_FP,
    CHANGE_LANGUAGE,
    CIVIL_ID_UPLOAD,
    RESET_PASSWORD,
    WU_ENROLLMENT,
    COMPLIANCE_DOC_UPLOAD,
    EMPLOYMENT_DETAILS,
    BRANCH_LIST,
    NOTIFICATION,
    WELCOME_SCREEN
}
