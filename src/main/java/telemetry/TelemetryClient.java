/*
 * Supplies GmsClient, through overridden methods, with fixed strings, a service wrapper and an
 * options bundle. A binder passed to createServiceInterface becomes a ClientTelemetryService, and
 * the TelemetryOptions kept from the constructor are turned into a Bundle on each call to z.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import j2.ApiFeature;

import l2.TelemetryOptions;

import v2.Features;

public final class TelemetryClient extends GmsClient {
	private final TelemetryOptions options;

	public TelemetryClient(
		Context context,
		Looper looper,
		ClientSettings clientSettings,
		TelemetryOptions options,
		com.google.android.gms.common.api.internal.e_2 connectionCallbacks,
		m_2 connectionFailedListener)
	{
		super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
		this.options = options;
	}

	@Override
	protected final String D() {
		// The same descriptor literal is queried in createServiceInterface; the two are separate
		// strings, so editing one leaves the other unchanged.
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	@Override
	protected final String E() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	protected final boolean H() {
		return true;
	}

	@Override
	public final int h() {
		return 203390000;
	}

	@Override
	protected final IInterface createServiceInterface(IBinder binder) {
		// A null binder yields null; a binder in this process that already carries a
		// ClientTelemetryService for the descriptor is reused, and any other binder is wrapped in
		// a new one.
		ClientTelemetryService service = null;
		if (binder != null) {
			IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
			if (localInterface instanceof ClientTelemetryService) {
				service = (ClientTelemetryService) localInterface;
			} else {
				service = new ClientTelemetryService(binder);
			}
		}
		return service;
	}

	@Override
	public final ApiFeature[] v() {
		return Features.clientFeatures;
	}

	@Override
	protected final Bundle z() {
		return options.toBundle();
	}

}
