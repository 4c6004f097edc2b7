/*
 * Client for the client telemetry service: the constructor hands its config and callbacks to
 * BaseClient, and the overrides supply the service descriptor, start action, feature list, minimum
 * version and connection extras. Once bound, asInterface turns the IBinder into a
 * TelemetryServiceProxy, and buildExtras adds the api name when one is set.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import apicalls.ConnectedCallback;
import apicalls.FailureListener;

import clients.BaseClient;
import clients.ClientConfig;
import clients.ClientSettingsHolder;

import features.FeatureInfo;

import featuresets.FeatureSets;

public final class TelemetryServiceClient extends BaseClient {
    public final ClientSettingsHolder clientSettings;

    public TelemetryServiceClient(Context context, Looper looper, ClientConfig clientConfig, ClientSettingsHolder clientSettings, ConnectedCallback connectedCallback, FailureListener failureListener) {
        // 270 is passed to BaseClient unchanged; clientSettings is kept for buildExtras.
        super(context, looper, 270, clientConfig, connectedCallback, failureListener);
        this.clientSettings = clientSettings;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from the same process may already expose the proxy type, which is then reused;
        // otherwise the remote binder is wrapped. This descriptor must match getServiceDescriptor.
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (localInterface instanceof TelemetryServiceProxy) {
            return (TelemetryServiceProxy) localInterface;
        }
        return new TelemetryServiceProxy(iBinder);
    }

    @Override
    public final FeatureInfo[] getFeatures() {
        return FeatureSets.TELEMETRY_FEATURES;
    }

    @Override
    public final Bundle buildExtras() {
        ClientSettingsHolder settings = this.clientSettings;
        settings.getClass();
        Bundle bundle = new Bundle();
        String str = settings.apiName;
        // A null apiName yields an empty bundle.
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean isConnectionRequired() {
        return true;
    }
}
