/*
 * Turns failures into either a two-element int array or a text for display built from string
 * resources, and does the same for a numeric status code plus message. Each public method first
 * checks the exception type and then falls back to substring matches on the message, so the first
 * matching branch wins and the order of branches settles overlaps. Installer failures go to
 * private helpers that scan the message for package-manager failure names such as
 * INSTALL_FAILED_OLDER_SDK. Every method is static and nothing is cached or shared between calls,
 * so they can be called in any order.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.store.R;
import com.obbedex.store.data.remote.ApiError;
import com.obbedex.vending.installing.ApkInstaller;

import fake.com.android.providers.downloads.DownloadsContract;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class ErrorHelper {

    /**
     * Returns a new array on each call: element 0 groups the failure and element 1 refines it
     * within that group. Every network-type failure (HTTP error, ApiError, unknown host, timeout,
     * connect failure, certificate path failure) yields {9, 2}, and anything unmatched yields {1,
     * 1}. A null throwable throws NullPointerException at the first getMessage call.
     */
    public static int[] classify(final Throwable throwable) {
        // A null message becomes the empty string, so the contains checks below never run on null.
        final String message = throwable.getMessage() != null ? throwable.getMessage() : "";
        // Installer errors are tested before everything else, so their message text is never
        // matched against the network phrases below.
        if (throwable instanceof ApkInstaller.InstallError) {
            return classifyInstallError(message);
        }
        if (throwable instanceof HttpException) {
            return new int[] { 9, 2 };
        }
        if (throwable instanceof ApiError) {
            return new int[] { 9, 2 };
        }
        if (throwable instanceof UnknownHostException) {
            return new int[] { 9, 2 };
        }
        // && binds tighter than ||, so this matches a SocketTimeoutException by type, or any other
        // exception whose non-empty message holds one of the phrases. Matching is case-sensitive:
        // a message "Read timed out" matches through "timed out", while "Timeout" matches none of
        // the three.
        if (throwable instanceof SocketTimeoutException || !TextUtils.isEmpty(message)
                && (message.contains("timeout") || message.contains("time out") || message.contains("timed out"))) {
            return new int[] { 9, 2 };
        }
        // Same grouping as the timeout test: a ConnectException by type, or a message holding one
        // of the two case-sensitive phrases.
        if (throwable instanceof ConnectException || !TextUtils.isEmpty(message)
                && (message.contains("Failed to connect") || message.contains("connect failed"))) {
            return new int[] { 9, 2 };
        }
        // Certificate validation failures are recognized only through the message text, not by
        // exception type.
        if (!TextUtils.isEmpty(message) && message.contains("CertPathValidatorException")) {
            return new int[] { 9, 2 };
        }
        return new int[] { 1, 1 };
    }

    /**
     * Scans the installer message in a fixed order and returns the first match. Element 0 groups
     * several causes together (group 3 covers the container, install-location, media and URI
     * names), and element 1 is a negative value specific to the cause, or 0 for some parse and
     * file cases. An empty message or no match gives {1, 1}, the same pair as an unclassified
     * non-installer error.
     */
    private static int[] classifyInstallError(final String message) {
        if (TextUtils.isEmpty(message)) {
            return new int[] { 1, 1 };
        }
        if (message.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
            return new int[] { 1, -21 };
        }
        if (message.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
            return new int[] { 1, -23 };
        }
        // Matched by substring, so any failure name that contains INVALID_APK lands here, and the
        // checks below never see such a message.
        if (message.contains("INVALID_APK")) {
            return new int[] { 1, -2 };
        }
        if (message.contains("INSTALL_FAILED_TEST_ONLY")) {
            return new int[] { 1, -15 };
        }
        if (message.contains("INSTALL_FAILED_MISSING_FEATURE")) {
            return new int[] { 1, -17 };
        }
        if (message.contains("INSTALL_FAILED_UID_CHANGED")) {
            return new int[] { 1, -24 };
        }
        if (message.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
            return new int[] { 1, -22 };
        }
        if (message.contains("INSTALL_FAILED_REPLACE_COULD_NOT_DELETE")) {
            return new int[] { 1, -10 };
        }
        if (message.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
            return new int[] { 1, -9 };
        }
        if (message.contains("INSTALL_FAILED_NO_SHARED_USER")) {
            return new int[] { 1, -6 };
        }
        if (message.contains("INSTALL_FAILED_DEXOPT")) {
            return new int[] { 1, -11 };
        }
        // Both ABI names share the pair {1, -16}.
        if (message.contains("INSTALL_FAILED_NO_MATCHING_ABIS") || message.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE")) {
            return new int[] { 1, -16 };
        }
        if (message.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
            return new int[] { 1, 0 };
        }
        if (message.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
            return new int[] { 1, 0 };
        }
        if (message.contains("INSTALL_FAILED_NEWER_SDK")) {
            return new int[] { 2, -14 };
        }
        if (message.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
            return new int[] { 3, -18 };
        }
        if (message.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
            return new int[] { 3, -19 };
        }
        if (message.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
            return new int[] { 3, -20 };
        }
        if (message.contains("INSTALL_FAILED_INVALID_URI") || message.contains("INSTALL_FAILED_INVALID_URI_NO_PATH")) {
            return new int[] { 3, -3 };
        }
        if (message.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
            return new int[] { 4, -4 };
        }
        if (message.contains("INSTALL_FAILED_SOURCE_PACKAGE_NOT_FOUND")) {
            return new int[] { 5, -100 };
        }
        // File-access failures are recognized by plain-text phrases rather than failure names, and
        // they share group 5 with the missing source package.
        if (message.contains("Unable to open file") || message.contains("Can't open file") || message.contains("No such file")) {
            return new int[] { 5, 0 };
        }
        if (message.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
            return new int[] { 6, -13 };
        }
        if (message.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
            return new int[] { 6, -7 };
        }
        if (message.contains("INSTALL_FAILED_MAX_CLONE_REACHED")) {
            return new int[] { 6, -101 };
        }
        if (message.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            return new int[] { 6, -25 };
        }
        if (message.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
            return new int[] { 6, -8 };
        }
        if (message.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
            return new int[] { 6, -5 };
        }
        if (message.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
            return new int[] { 6, -1 };
        }
        if (message.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
            return new int[] { 6, 0 };
        }
        if (message.contains("INSTALL_FAILED_OLDER_SDK")) {
            return new int[] { 7, -12 };
        }
        // Checked last before the default and case-sensitive, so a message that holds both a
        // failure name above and the word Permission is classified by that name.
        // describeInstallError checks Permission near its top, so the two methods can disagree on
        // such a message.
        if (message.contains("Permission")) {
            return new int[] { 8, 0 };
        }
        return new int[] { 1, 1 };
    }

    /**
     * Produces the text to display for a failure. Unlike classify, it tests the HTTP, ApiError and
     * unknown-host types before installer errors, and for an unmatched failure it returns the raw
     * message, which is the empty string when the throwable has none.
     */
    public static String describeError(final Context context, final Throwable throwable) {
        final String message = throwable.getMessage() != null ? throwable.getMessage() : "";
        if (throwable instanceof HttpException) {
            // Appends the status from Retrofit's HttpException; for example, a 404 response gives
            // the status_fail_net string followed by "(404)".
            return context.getString(R.string.status_fail_net) + "(" + ((HttpException) throwable).code() + ")";
        }
        if (throwable instanceof ApiError) {
            // A non-empty ApiError message is returned unchanged; only an empty one falls back to
            // a formatted string that carries the error code.
            if (TextUtils.isEmpty(message)) {
                return context.getString(R.string.error_network_with_code, ((ApiError) throwable).getCode());
            }
            return message;
        }
        if (throwable instanceof UnknownHostException) {
            return context.getString(R.string.status_network_off);
        }
        if (throwable instanceof ApkInstaller.InstallError) {
            return describeInstallError(context, message);
        }
        // The nested negations are the timeout, connect and certificate tests of classify turned
        // inside out. A timeout skips this block and reaches the final return, and a connect
        // failure skips the inner block and returns the connect text. For example, a
        // SocketTimeoutException makes the outer condition false, so control goes straight to the
        // timeout string.
        if (!(throwable instanceof SocketTimeoutException) && (TextUtils.isEmpty(message)
                || !message.contains("timeout") && !message.contains("time out") && !message.contains("timed out"))) {
            if (!(throwable instanceof ConnectException) && (TextUtils.isEmpty(message)
                    || !message.contains("Failed to connect") && !message.contains("connect failed"))) {
                if (!TextUtils.isEmpty(message) && message.contains("CertPathValidatorException")) {
                    return context.getString(R.string.status_ssl);
                }
                // Fallback for anything unmatched; it can be the empty string.
                return message;
            }
            return context.getString(R.string.status_fail_connect);
        }
        return context.getString(R.string.status_fail_timeout);
    }

    /**
     * As in classifyInstallError, the first substring match wins, but the order differs. Each
     * specific result is the generic install-failure string, a comma and then a cause string,
     * while an empty or unmatched message yields the generic string alone.
     */
    private static String describeInstallError(final Context context, final String message) {
        if (TextUtils.isEmpty(message)) {
            return context.getString(R.string.status_install_fail);
        }
        // The URI case is checked before Permission and INVALID_APK, so a message that contains
        // several of these is described by its URI cause.
        if (message.contains("INSTALL_FAILED_INVALID_URI") || message.contains("INSTALL_FAILED_INVALID_URI_NO_PATH")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.load_fail_http_403);
        }
        // Case-sensitive: a lowercase "permission" does not match and falls through to the
        // remaining checks.
        if (message.contains("Permission")) {
            return context.getString(R.string.status_install_permission);
        }
        if (message.contains("INVALID_APK")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.title_info_not_found);
        }
        if (message.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.title_analysis_package);
        }
        if (message.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.error_storage_not_enough);
        }
        if (message.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.diff_version);
        }
        if (message.contains("INSTALL_FAILED_OLDER_SDK")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.sdk_version_into);
        }
        if (message.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_no_certificates);
        }
        if (message.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.sign_not_match_installed);
        }
        if (message.contains("INSTALL_FAILED_NO_MATCHING_ABIS")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.no_matching_abis);
        }
        if (message.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_install_verification_timeout);
        }
        if (message.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_package_changed);
        }
        if (message.contains("INSTALL_FAILED_TEST_ONLY")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_test_only);
        }
        if (message.contains("INSTALL_FAILED_MISSING_FEATURE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.loadfail_missing_features);
        }
        if (message.contains("INSTALL_FAILED_UID_CHANGED")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_uid_changed);
        }
        if (message.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_install_verification_failure);
        }
        if (message.contains("INSTALL_FAILED_REPLACE_COULD_NOT_DELETE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_install_replace_cannot_delete);
        }
        if (message.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.missing_shared_library);
        }
        if (message.contains("INSTALL_FAILED_NO_SHARED_USER")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.missing_shared_user);
        }
        if (message.contains("INSTALL_FAILED_DEXOPT")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.startfail_dexopt);
        }
        if (message.contains("INSTALL_FAILED_NEWER_SDK")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.sdk_version_limit);
        }
        if (message.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_sd_unaviable);
        }
        if (message.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_invalid_install_location);
        }
        if (message.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_media_unavailable);
        }
        if (message.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_space_insufficient);
        }
        if (message.contains("INSTALL_FAILED_SOURCE_PACKAGE_NOT_FOUND")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_source_package_not_found);
        }
        if (message.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_conflicting_provider);
        }
        if (message.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_update_incompatible);
        }
        if (message.contains("INSTALL_FAILED_MAX_CLONE_REACHED")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_max_clone_reached);
        }
        if (message.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_version_downgrade);
        }
        if (message.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_shared_user_incompatible);
        }
        if (message.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_duplicate_package);
        }
        if (message.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_already_exists);
        }
        if (message.contains("INSTALL_FAILED_OLDER_SDK")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.sdk_version_into);
        }
        // This phrase list differs from the one in classifyInstallError: it adds Failed to parse,
        // load and open and leaves out No such file, so such messages are classified and described
        // along different lines.
        if (message.contains("Unable to open file") || message.contains("Can't open file") || message.contains("Failed to parse") || message.contains("Failed to load") || message.contains("Failed to open")) {
            return context.getString(R.string.status_install_fail) + "," + context.getString(R.string.status_file_not_found);
        }
        // Generic text for any installer message that none of the checks above matched.
        return context.getString(R.string.status_install_fail);
    }

    /**
     * Network codes (HTTP server errors, 5xx) take priority over download codes (the other error
     * statuses of DownloadsContract). A code in neither group falls to the second switch.
     */
    public static String buildErrorMessage(final Context context, final int code, final String message) {
        // Any code from 500 through 599 returns here before DownloadsContract is consulted; for
        // example, 503 gives load_fail, ": ", status_network_off and "(503)".
        if (code >= 500 && code < 600) {
            return context.getString(R.string.load_fail) + ": " + context.getString(R.string.status_network_off) + "(" + code + ")";
        }
        // Codes that isStatusError accepts use this switch. Only 195 and 492 get a specific cause
        // string, and any other accepted code is shown as the bare number in parentheses.
        if (DownloadsContract.isStatusError(code)) {
            switch (code) {
                case 195:
                    return context.getString(R.string.load_fail) + ": " + context.getString(R.string.status_network_off);
                case 492:
                    return context.getString(R.string.load_fail) + ": " + context.getString(R.string.load_fail_unknown_error);
                default:
                    return context.getString(R.string.load_fail) + ": (" + code + ")";
            }
        } else {
            // Codes outside that set use this switch. Only 198 and 199 get fixed cause strings,
            // and the rest append the caller's message, which string concatenation renders as
            // "null" when it is null.
            switch (code) {
                case 198:
                    return context.getString(R.string.load_fail) + ": " + context.getString(R.string.error_storage_not_enough);
                case 199:
                    return context.getString(R.string.load_fail) + ": " + context.getString(R.string.error_list_null);
                default:
                    return context.getString(R.string.load_fail) + ": " + message;
            }
        }
    }
}
