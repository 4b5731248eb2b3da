/*
 * Stand-in, inside firebase-dynamic-links 18.0.0, for the "get dynamic link" call to Google Play
 * services (the class the library names zzl; see zzc beside it). Play services resolves the link
 * the app was opened with; here a long dynamic link is resolved to the deep link in its "link"
 * parameter, and any other link is taken as the deep link itself. No link gives no data.
 */
package com.google.firebase.dynamiclinks.internal;

import android.net.Uri;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/**
 * The analytics connector is ignored; doExecute completes at once with resolve()'s data, null when
 * no link was given.
 */
final class zzl extends TaskApiCall<zzd, PendingDynamicLinkData> {
    private final String dynamicLink;

    zzl(AnalyticsConnector analytics, String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    /** The link's data, or null when the app was opened without a link. */
    PendingDynamicLinkData resolve() {
        if (dynamicLink == null) {
            return null;
        }
        String deepLink = Uri.parse(dynamicLink).getQueryParameter("link");
        return new PendingDynamicLinkData(new DynamicLinkData(dynamicLink, deepLink != null ? deepLink : dynamicLink,
                0, System.currentTimeMillis(), null, null));
    }

    @Override
    protected void doExecute(zzd client, TaskCompletionSource<PendingDynamicLinkData> result) {
        result.setResult(resolve());
    }
}
