/*
 * Defines the set of login outcomes, each with a numeric code and optional localized error text.
 * Every constant carries an Int value plus either a fixed string resource id or an
 * IErrorStringProvider lambda for its message and title. getErrorMessage and getErrorTitle try the
 * fixed resource first and fall back to the provider. The companion turns raw integers and server
 * LoginStatus values back into constants. Several providers reuse GENERIC_ERROR's message, so they
 * all show the same text.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/**
 * value is the identifier that fromInt matches against. If a constant were given both a resource
 * key and a provider, the key would win and the provider would never be called.
 */
enum class LoginResultCode constructor(
        val value: Int,
        private val errorTitleKey: Int? = null,
        private val errorMessageKey: Int? = null,
        private val errorMessageProvider: IErrorStringProvider? = null,
        private val errorTitleProvider: IErrorStringProvider? = null) {
    /**
     * fromInt returns this for any unmatched integer. It has no key or provider, so both of its
     * text lookups return null.
     */
    UNKNOWN(-1),
    SUCCESS(1),
    EXPIRED_TEST_LIBRARY(2, errorMessageKey=R.string.wp_login_failed_test_library_expired),

    /**
     * Uses the same text as GENERIC_ERROR. The !! holds because GENERIC_ERROR has a fixed key, so
     * its lookup never reaches a null provider.
     */
    WEBSERVICE_ERROR(3,
        errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, intent: Intent? ->
            GENERIC_ERROR.getErrorMessage(context, org, intent)!! }),
    GENERIC_ERROR(4, errorMessageKey=R.string.wp_login_failed_general),
    MAX_ATTEMPTS_EXCEEDED(5, errorMessageKey=R.string.wp_login_failed_maximum_attampts_exceeded_error),
    /**
     * The format arguments come from the organization's own username and password labels, so the
     * message follows each organization's wording.
     */
    MAX_PASSWORD_RESET_TRIES_REACHED(6,
            errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_failed_wrong_password_cannotresetpassword,
                        org.getUsernameText(context),
                        org.getPasswordText(context)) }),
    READ_ONLY_SERVER(7, errorMessageKey=R.string.wp_login_failed_readonly),
    /**
     * Uses the phonebook entry's websiteName as the only format argument.
     */
    PASSWORD_EXPIRED(8,
            errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_failed_password_expired,
                        org.getPhonebookEntry().websiteName)
            }),
    TERMS_AND_CONDITION_FAILED(10, errorMessageKey=R.string.wp_login_failed_termsconditions),
    TWO_FACTOR_FAILED(11, errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, intent: Intent? ->
        GENERIC_ERROR.getErrorMessage(context, org, intent)!!}),
    PASSWORD_EXPIRED_FAILED(12, errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, intent: Intent? ->
        GENERIC_ERROR.getErrorMessage(context, org, intent)!!}),
    USERNAME_PASSWORD_FAILED(13, errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
        context.resources.getString(R.string.wp_login_failed_username_password,
                org.getUsernameText(context),
                org.getPasswordText(context)) }),
    LOGIN_INACTIVE(14, errorMessageKey=R.string.wp_login_failed_login_inactive),
    LOGIN_DELETED(15, errorMessageKey=R.string.wp_login_failed_login_deleted_error),
    LOGIN_EXPIRED(16,errorMessageKey=R.string.wp_login_failed_login_expired_error),
    LOGIN_SERVER_ERROR(17, errorMessageKey=R.string.wp_generic_failed_servererror),
    PROXY_ONLY(18, errorMessageKey=R.string.wp_login_failed_proxy_account_only_error),
    /**
     * Along with NETWORK_NOT_AVAILABLE, this is the only constant that has a title key, so
     * getErrorTitle returns null for every other constant.
     */
    APP_VERSION_TOO_LOW(19, errorTitleKey=R.string.wp_login_failed_phonebook_min_version_title,
            errorMessageProvider=IErrorStringProvider{ context: Context, org: OrganizationLogin, _: Intent? ->
            context.resources.getString(R.string.wp_login_failed_customer_min_version_error,
                    org.getPhonebookEntry().myChartBrandName)}),

    /**
     * The message depends on how the user last tried to log in. Biometric and Passcode attempts
     * get their own strings, and any other attempt type gets the generic message.
     */
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(20,
            errorMessageProvider=IErrorStringProvider{ context: Context, org: OrganizationLogin, intent: Intent? ->
                when (org.lastAttemptType) {
                    OrganizationLogin.LoginAttemptType.Biometric -> context.resources.getString(R.string.wp_login_failed_biometric_error)
                    OrganizationLogin.LoginAttemptType.Passcode -> context.resources.getString(R.string.wp_login_failed_passcode_login_error)
                    else -> GENERIC_ERROR.getErrorMessage(context, org, intent)!!
                }}),
    /**
     * Same split by lastAttemptType as the invalid-token case. Here the biometric and passcode
     * strings are also formatted with the username and password labels.
     */
    SECONDARY_LOGIN_PASSWORD_CHANGED(21,
            errorMessageProvider=IErrorStringProvider{ context: Context, org: OrganizationLogin, intent: Intent? ->
                when (org.lastAttemptType) {
                    OrganizationLogin.LoginAttemptType.Biometric -> context.resources.getString(R.string.wp_login_failed_password_changed_biometric,
                        org.getUsernameText(context), org.getPasswordText(context))
                    OrganizationLogin.LoginAttemptType.Passcode -> context.resources.getString(R.string.wp_login_failed_password_changed_passcode,
                        org.getUsernameText(context), org.getPasswordText(context))
                    else -> GENERIC_ERROR.getErrorMessage(context, org, intent)!!
                }
            }),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(22,
            errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_max_attempts_exceeded_can_reset_password,
                        org.getPasswordText(context)) }),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(23,
            errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_max_attempts_exceeded_cannot_reset_password,
                        org.getPasswordText(context)) }),
    NETWORK_NOT_AVAILABLE(24, errorTitleKey=R.string.wp_login_no_network_title,
            errorMessageProvider=IErrorStringProvider { context: Context, _: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_no_network) }),
    USER_CANCELED(25),
    SERVER_OVERLOAD(26, errorMessageProvider=IErrorStringProvider {context: Context, _: OrganizationLogin, _: Intent? ->
        context.resources.getString(R.string.wp_login_failed_server_overload)
    }),

    /**
     * fromInt needs an exact match, so an incoming 7007 resolves here, while any integer not
     * declared in this enum becomes UNKNOWN.
     */
    MUST_USE_PASSWORD(7007,
            errorMessageProvider = IErrorStringProvider { context: Context, org: OrganizationLogin, _: Intent? ->
                context.resources.getString(R.string.wp_login_failed_secondary_login_password_expired,
                        org.getUsernameText(context), org.getPasswordText(context)) }),

    /**
     * The remaining-attempt count is read from the Intent extra. A null intent or a missing extra
     * both give 0, which takes the generic branch.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE(10000,
            errorMessageProvider=IErrorStringProvider { context: Context, org: OrganizationLogin, intent: Intent? ->
                val remainingAttempts = intent?.getIntExtra(RemainingPasscodeAttemptsKey, 0)?: 0

                // The count is passed both as the plural selector and as the string format
                // argument. For example, 3 picks the quantity form for 3 and inserts "3" into the
                // text.
                if (remainingAttempts > 0) {
                    context.resources.getQuantityString(R.plurals.wp_login_wrong_passcode_attempts,
                        remainingAttempts,
                        remainingAttempts.toString())
                } else {
                    GENERIC_ERROR.getErrorMessage(context, org, intent)!!
                }
            }),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(10001, errorMessageKey=R.string.wp_login_alert_passcode_wrong_no_more_tries),
    /**
     * These constants have neither a key nor a provider. getErrorMessage returns null for them, so
     * callers must not assume there is text.
     */
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(10002),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(10003),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(10004),

    TERMS_AND_CONDITION_LOAD_FAILED(10005, errorMessageKey = R.string.wp_terms_conditions_could_not_load),
    TERMS_AND_CONDITION_DECLINED(10006);

    /**
     * When errorMessageKey is set, the return inside the lambda is a non-local return, so the
     * resource string comes straight out of this function and the provider is skipped. Otherwise
     * the provider is called, and the result is null if neither is set.
     */
    fun getErrorMessage(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        errorMessageKey?.let {
            // apply is used only to get the resources scope. The block's value is ignored, and
            // control leaves through the return inside it.
            context.resources.apply {
                getString(it)?.let { message ->
                    return message
                }
            }
        }

        return errorMessageProvider?.getErrorString(context, org, intent)
    }

    /**
     * Same lookup order as getErrorMessage, but for titles: the fixed key is used first, then
     * errorTitleProvider.
     */
    fun getErrorTitle(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        errorTitleKey?.let {
            context.resources.apply {
                getString(it)?.let { message ->
                    return message
                }
            }
        }

        return errorTitleProvider?.getErrorString(context, org, intent)
    }

    companion object {
        /**
         * This is the Intent extra name that SECONDARY_LOGIN_INCORRECT_PASSCODE reads. Whoever
         * builds the Intent must store an Int under this name, or the count falls back to 0.
         */
        const val RemainingPasscodeAttemptsKey = "RemainingPasscodeAttemptsKey"

        @JvmStatic
        fun fromInt(value: Int) : LoginResultCode {
            // Scans values() and takes the first constant with an equal value. The declared values
            // are distinct, so at most one can match. For example, fromInt(9) returns UNKNOWN
            // because no constant uses 9.
            return values().find { code -> code.value == value }?: UNKNOWN
        }

        @JvmStatic
        fun getCodeForStatus(status: AuthenticateResponse.LoginStatus?): LoginResultCode {
            // A null status falls to the else branch, as does any status not listed, so both yield
            // GENERIC_ERROR.
            return when (status) {
                AuthenticateResponse.LoginStatus.Success -> SUCCESS
                AuthenticateResponse.LoginStatus.Failed -> USERNAME_PASSWORD_FAILED
                AuthenticateResponse.LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
                AuthenticateResponse.LoginStatus.LoginInactive -> LOGIN_INACTIVE
                AuthenticateResponse.LoginStatus.LoginDeleted -> LOGIN_DELETED
                AuthenticateResponse.LoginStatus.LoginExpired -> LOGIN_EXPIRED
                // All of these routing and remote-authorization statuses collapse into one
                // server-error code. Callers cannot tell them apart after this mapping.
                AuthenticateResponse.LoginStatus.UnauthorizedWebsite,
                AuthenticateResponse.LoginStatus.NonHomeAccess,
                AuthenticateResponse.LoginStatus.ReHomeOrMergeInProgress,
                AuthenticateResponse.LoginStatus.RemotelyAuthorized,
                AuthenticateResponse.LoginStatus.RemoteAuthorizationFailed,
                AuthenticateResponse.LoginStatus.RemoteProxyLogin,
                AuthenticateResponse.LoginStatus.RemoteProxySelfLogin,
                AuthenticateResponse.LoginStatus.PointerMisMatch,
                AuthenticateResponse.LoginStatus.RedirectToHome,
                AuthenticateResponse.LoginStatus.LoginServerError -> LOGIN_SERVER_ERROR
                AuthenticateResponse.LoginStatus.ProxyOnly -> PROXY_ONLY
                AuthenticateResponse.LoginStatus.MaxAttemptsExceeded -> MAX_ATTEMPTS_EXCEEDED
                AuthenticateResponse.LoginStatus.AppVersionTooLow -> APP_VERSION_TOO_LOW
                // These four secondary-login statuses share the invalid-token code. The message
                // shown still varies through that constant's lastAttemptType check.
                AuthenticateResponse.LoginStatus.SecondaryLoginUnknownError,
                AuthenticateResponse.LoginStatus.SecondaryLoginInvalidAuthToken,
                AuthenticateResponse.LoginStatus.SecondaryLoginDeviceInActive,
                AuthenticateResponse.LoginStatus.SecondaryLoginDeviceNotFound -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                AuthenticateResponse.LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
                else -> GENERIC_ERROR
            }
        }
    }
}
