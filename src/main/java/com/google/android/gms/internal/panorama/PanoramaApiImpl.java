/*
 * Implements PanoramaApi by queuing call objects on a GoogleApiClient, and supplies static helpers
 * that lend Play Services read access to a content uri for one service call and withdraw it on
 * failure.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.panorama.PanoramaApi;

public final class PanoramaApiImpl implements PanoramaApi {
    static void zza(Context context, Uri uri) {
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, and this overload revokes that grant on
        // the uri from every package.
        context.revokeUriPermission(uri, 1);
    }

    // Grants Play Services read access to the uri and takes it back if the call fails.
    static void zza(Context context, zzg service, zze listener, Uri uri, Bundle bundle) throws RemoteException {
        context.grantUriPermission("com.google.android.gms", uri, 1);
        zzl result = new zzl(context, uri, listener);
        try {
            service.zza(result, uri, null, true);
        } catch (RemoteException e) {
            PanoramaApiImpl.zza(context, uri);
            throw e;
        } catch (RuntimeException e) {
            PanoramaApiImpl.zza(context, uri);
            throw e;
        }
    }

    @Override
    public final PendingResult<PanoramaApi.PanoramaResult> loadPanoramaInfo(GoogleApiClient googleApiClient, Uri uri) {
        return googleApiClient.enqueue(new zzj(this, googleApiClient, uri));
    }

    @Override
    public final PendingResult<PanoramaApi.PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient googleApiClient, Uri uri) {
        // Works like loadPanoramaInfo but enqueues a zzk instead of a zzj.
        return googleApiClient.enqueue(new zzk(this, googleApiClient, uri));
    }
}
