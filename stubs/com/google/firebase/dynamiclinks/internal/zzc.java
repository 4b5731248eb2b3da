/*
 * Stand-in, inside firebase-dynamic-links 18.0.0, for its one call that needs Google Play services
 * (which can't run here): the library's Dynamic Links API client (the class it names zzc) sends its
 * calls to Play services; this one answers the "get dynamic link" call (zzl, also stood in) itself,
 * as Play services would. The rest of the library runs as published.
 */
package com.google.firebase.dynamiclinks.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Answers zzl calls at once with an already-complete Task; every other write still goes to
 * GoogleApi.
 */
public final class zzc extends GoogleApi<Api.ApiOptions.NoOptions> {
    private static final Api.ClientKey<zzd> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api<Api.ApiOptions.NoOptions> API = new Api<>("DynamicLinks.API", new zzb(), CLIENT_KEY);

    public zzc(Context context) {
        super(context, API, (Api.ApiOptions.NoOptions) null, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TResult, A extends Api.AnyClient> Task<TResult> doWrite(TaskApiCall<A, TResult> call) {
        if (call instanceof zzl) {
            return Tasks.forResult((TResult) ((zzl) call).resolve());
        }
        return super.doWrite(call);
    }
}
