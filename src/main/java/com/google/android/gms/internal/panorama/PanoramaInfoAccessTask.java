/*
 * A queued client call that keeps a uri and, when run, hands it to PanoramaApiImpl.zza, which
 * grants read access before calling the zzg.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class PanoramaInfoAccessTask extends zzm {
    private final Uri uri;

    PanoramaInfoAccessTask(PanoramaApiImpl panoramaApiImpl, GoogleApiClient googleApiClient, Uri uri) {
        super(googleApiClient);
        this.uri = uri;
    }

    @Override
    protected final void zza(Context context, zzg zzg) throws RemoteException {
        // The listener is a zzn bound to this call, and no bundle is passed.
        PanoramaApiImpl.zza(context, zzg, new zzn(this), this.uri, null);
    }
}
