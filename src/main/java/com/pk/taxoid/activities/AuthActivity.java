/*
 * Starts the sign-in screen. onCreate starts location tracking, asks for storage and
 * media-location permissions, logs app start, requests a device attestation, deletes one cached
 * file once, and then shows AuthFragment. The account registry loads right away, or from
 * onRequestPermissionsResult when write-storage permission must first be asked for. Attestation
 * runs asynchronously: requestAttestation sends a nonce, and verifyAttestation stores the returned
 * payload in the shared AppSettings only when its nonce matches.
 */
package com.pk.taxoid.activities;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;

import app.accounts.AuthFragment;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse;
import androidx.core.content.ContextCompat;
import app.config.AppSettings;
import app.core.AccountRegistry;
import app.core.Analytics;
import app.listeners.CommonListeners;
import app.listeners.ThemedActivity;
import logging.Logger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthActivity extends ThemedActivity
{
	/**
	 * Shared settings singleton that holds the write-storage flag and the attestation results.
	 */
	private AppSettings settings = AppSettings.getInstance();

	static
	{
		// getVerificationKey is resolved from this library when the class is initialised.
		System.loadLibrary("kk");
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		if ( this.getActionBarCompat() != null )
		{
			this.getActionBarCompat().hide();
		}

		Application.getInstance().startLocationService();

		requestStorageAccess();
		requestMediaLocationPermission();

		Analytics.AppEvents.logStartApp();

		try
		{
			// A failure here is only logged, so the auth screen still appears without attestation.
			requestAttestation();
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		clearStaleCache();

		this.getFragmentManager().beginTransaction().replace(R.id.container, new AuthFragment()).commit();
	}

	private void requestAttestation() throws Exception
	{
		int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

		// 0: Google Play services are available
		if ( availability == 0 )
		{
			// No new attestation is requested while AppSettings considers the stored one still
			// valid.
			if ( settings.isAttestationExpired() )
			{
				long unixTime = System.currentTimeMillis() / 1000L;

				String instanceId = FirebaseInstanceId.getInstance().getId();

				// Example: instance id "abc" at Unix time 42 gives "abc_42", and verifyAttestation
				// compares the decoded nonce with this exact string.
				String nonce = instanceId + "_" + unixTime;

				Task<AttestationResponse> task = SafetyNet.getClient(AuthActivity.this).attest(nonce.getBytes(), getVerificationKey());

				// Callbacks registered with an activity are removed when it stops, so a late
				// result is ignored.
				task.addOnSuccessListener(AuthActivity.this, response -> verifyAttestation(nonce, unixTime, response));
				task.addOnFailureListener(AuthActivity.this, CommonListeners.errorHandler);
			}
		}
		else
		{
			settings.setLastAttestation("no_google_services_installed");
		}
	}

	private void requestStorageAccess()
	{
		// Before Android M, permissions are granted at install, so the flag is set without asking.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
		{
			if ( !settings.isPermissionWriteStorage() )
			{
				settings.setPermissionWriteStorage(true);
			}
		}
		else
		{
			if ( !settings.isPermissionWriteStorage() )
			{
				if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
				{
					// Skips the registry load here; onRequestPermissionsResult loads it after the
					// user answers.
					requestWriteStoragePermission();

					return;
				}
				else
				{
					settings.setPermissionWriteStorage(true);
				}
			}
		}

		AccountRegistry.load(this);
	}

	/**
	 * Returns the middle segment of a three-part token, Base64-decoded with the platform charset.
	 * Null input or any other segment count returns null.
	 */
	private String decodeJwtPayload( String jwt )
	{
		if ( jwt == null )
		{
			return null;
		}

		String[] split = jwt.split("\\.");

		if ( split.length == 3 )
		{
			byte[] body = Base64.decode(split[1], Base64.DEFAULT);

			return new String(body);
		}

		return null;
	}

	private void clearStaleCache()
	{
		// Once the "fixed" key is present, ZoomTables.data is never deleted again on later
		// launches.
		SharedPreferences preferences = this.getSharedPreferences("google_bug", Context.MODE_PRIVATE);

		if ( !preferences.contains("fixed") )
		{
			File file = new File(this.getFilesDir(), "ZoomTables.data");

			file.delete();

			preferences.edit()
			           .putBoolean("fixed", true)
			           .apply();
		}
	}

	/**
	 * A matching nonce stores the payload and the request time and saves settings. A mismatch
	 * stores "wrong_nonce" without saving. A JSON error, including a missing nonce field, since
	 * getString throws, is only logged.
	 */
	private void verifyAttestation( String nonce, long time, AttestationResponse response )
	{
		String jwt = decodeJwtPayload(response.getJwsResult());

		Logger.debug(jwt);

		if ( jwt != null )
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jwt);

				String base64Nonce = jsonObject.getString("nonce");

				if ( base64Nonce != null )
				{
					byte[] binaryNonce = Base64.decode(base64Nonce, Base64.DEFAULT);

					base64Nonce = new String(binaryNonce);

					if ( base64Nonce.equals(nonce) )
					{
						settings.setLastAttestation(jwt);
						settings.setLastAttestationTime(time);

						settings.saveSettings(this);
					}
					else
					{
						settings.setLastAttestation("wrong_nonce");
					}
				}
			}
			catch (JSONException e)
			{
				Logger.error(e);
			}
		}
	}

	@Override
	public void recreate()
	{
		super.recreate();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if ( requestCode == 2 )
		{
			// A cancelled request gives an empty grantResults, which leaves the flag unset, but
			// the registry still loads.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
				settings.setPermissionWriteStorage(true);
			}

			AccountRegistry.load(this);
		}
	}

	private void requestMediaLocationPermission()
	{
		if ( ContextCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED )
		{
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				this.requestPermissions(new String[]{ Manifest.permission.ACCESS_MEDIA_LOCATION }, 3);
			}
		}
	}

	private void requestWriteStoragePermission()
	{
		if ( ContextCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
		{
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				// Request code 2 is the one onRequestPermissionsResult acts on.
				this.requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
	}

	/**
	 * Provided by the native library; the result is the key passed to SafetyNet attest.
	 */
	private native String getVerificationKey();
}
