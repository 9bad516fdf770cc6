/*
 * Sends telemetry by wrapping the caller's k_2 value in a TelemetryRemoteCall and passing the
 * built call to the inherited d method. The static fields bind TelemetryClientBuilder and a key
 * into one API object, which every instance hands to its superclass along with its options.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.common.internal.k_2;

import l2.TelemetryApi;
import l2.TelemetryOptions;

import m3.i_2;

import v2.Features;

public final class ClientTelemetry extends c_2<TelemetryOptions> implements TelemetryApi {
	public static final int defaultIndex = 0;

	private static final com.google.android.gms.common.api.a_2.g_2<TelemetryClient> clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
	private static final com.google.android.gms.common.api.a_2.a_3<TelemetryClient, TelemetryOptions> clientBuilder = new TelemetryClientBuilder();
	/**
	 * Declared after clientBuilder and clientKey because static fields initialise in textual
	 * order; placed earlier, it would receive nulls.
	 */
	private static final com.google.android.gms.common.api.a_2<TelemetryOptions> telemetryApi = new com.google.android.gms.common.api.a_2<>("ClientTelemetry.API", clientBuilder, clientKey);

	public ClientTelemetry(Context context, TelemetryOptions options) {
		super(context, telemetryApi, options, c_2.a_2.c);
	}

	@Override
	public final i_2<Void> sendTelemetry(k_2 callback) {
		r_2.a_2 builder = r_2.a();
		builder.d(Features.taskFeatures);
		builder.c(false);
		builder.b(new TelemetryRemoteCall(callback));
		return d(builder.a());
	}

}
