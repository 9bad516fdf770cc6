/*
 * Creates a TelemetryClient from the arguments of b, passing each through unchanged except the
 * untyped fourth, which it casts to TelemetryOptions.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.internal.ClientSettings;

import l2.TelemetryOptions;

final class TelemetryClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f_2 b(
		Context context,
		Looper looper,
		ClientSettings clientSettings,
		Object any,
		com.google.android.gms.common.api.internal.e_2 connectionCallbacks,
		m_2 connectionFailedListener
	) {
		// A fourth argument of any other type throws ClassCastException here, before any client is
		// created.
		TelemetryOptions options = (TelemetryOptions) any;
		return new TelemetryClient(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
	}

}
