/*
 * Advanced settings screen built from preferences_advanced, editing the server URL, the
 * communication server URL and the communication port. Every change listener returns false so the
 * framework never stores the typed value; each listener checks the value, writes it through
 * ApplicationPreferences and then refreshes the field's summary and text itself. A server URL
 * change opens a progress dialog and runs VerifyQuatenusServer on a new thread. That worker
 * requests the heartbeat URL and saves the URL, resetting the company id to 0, only when the
 * response body contains ">OK<". Port values are saved only in the range 1..65535, followed by a
 * CONFIG_CHANGE broker event.
 */
package com.lorlarel.base.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.broker.Broker;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.BaseEditXPreferencesFragment;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.loaders.QuatenusHeartbeatLoader;
import com.lorlarel.base.R;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Advanced preferences fragment implementation.
 *
 */
public class EditPreferencesAdvancedFragment extends BaseEditXPreferencesFragment
{
	private EditTextPreference urlField = null;
	private EditTextPreference urlCommField = null;
	private EditTextPreference portCommField = null;
	/**
	 * Static and volatile because the UI thread creates it and the worker's posted runnable
	 * dismisses it.
	 */
	private static volatile ProgressDialog dialog;

	public Context getApplicationContext() 
	{
		return QuatenusBaseApplication.get().getApplicationContext();
	}
	
	private PackageManager getPackageManager() 
	{
		return getApplicationContext().getPackageManager();
	}
	
	private String getPackageName() 
	{
		return getApplicationContext().getPackageName();
	}

	private class VerifyQuatenusServer implements Runnable
	{
		String server;
		
		public VerifyQuatenusServer(String webService)
		{
			if (webService.length() >= 4 && webService.substring(0, 4).toLowerCase(Locale.US).equals("http"))
			{
				server = webService;
			}
			else
			{
				server = "http://" + webService;
			}
		}
		
		public void run()
		{
			Response resp = null;
			boolean success = false;
			String local_msg = "";
			String body = null;

			QuatenusHeartbeatLoader loader = new QuatenusHeartbeatLoader(server);

			// This local variable is the loader's heartbeat URL and shadows the field; the request
			// goes to this URL, while this.server is what gets saved and shown in messages.
			String server = loader.getServerUrl();
			OkHttpClient client = NetworkUtils.getOKHttpClient(QuatenusBaseApplication.get().getApplicationContext(), server);

			Request request = new Request.Builder().url(server).build();

			try
			{
				resp = client.newCall(request).execute();
				// success only means that some response arrived, whatever its status; the body
				// check below decides the result.
				success = true;
				local_msg = "";
			}
			catch (UnknownHostException e)
			{
				// Each exception type chooses its own message, and the more specific IOException
				// subclasses must be caught before IOException itself.
				local_msg = getApplicationContext().getString(R.string.exception_resolve_dns);
			}
			catch (SocketTimeoutException e)
			{
				local_msg = getApplicationContext().getString(R.string.networkerror_timeout);
			}
			catch (SocketException e)
			{
				local_msg = getApplicationContext().getString(R.string.networkerror_generic);
			}
			catch (IOException e)
			{
				local_msg = getApplicationContext().getString(R.string.networkerror_generic);
			}
			catch (IllegalStateException e)
			{
				local_msg = getApplicationContext().getString(R.string.networkerror_unknown);
			}
			catch (Throwable e)
			{
				local_msg = getApplicationContext().getString(R.string.exception_unknown_host);
			}

			if (resp != null)
			{
				body = loader.getBodyFromResponse(resp);
			}
			
			// Success needs a response whose body contains ">OK<". A response without it gets a
			// message naming the server, and an exception keeps the message chosen by its catch
			// block.
			final boolean succeeded = success && body != null && body.contains(">OK<");
			if (success && (body == null || body.contains(">OK<") == false))
			{
				local_msg = "\"" + this.server.trim() + "\" " + getApplicationContext().getString(R.string.msg_no_quatenus_server); 
			}
			
			final String toastMsg = local_msg;
			
			
			// If the fragment is no longer attached, the worker returns without dismissing the
			// dialog or reporting anything.
			final Activity activity = getLifecycleActivity();
			if (activity == null)
			{
				return;
			}
			activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// dismiss is guarded because the dialog may be null or its window may
						// already be gone.
						dialog.dismiss();
					}
					catch(Exception ex)
					{
						// do nothing
					}
					if (!succeeded)
					{
						Toast toast = Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						// access application preferences and set them
						Context context = getApplicationContext();
						ApplicationPreferences prefs = ApplicationPreferences.getInstance( context );
						prefs.setUrl( VerifyQuatenusServer.this.server );
						// A newly verified server resets the company id to 0 before the
						// preferences are saved.
						prefs.setCompanyId(0);
						prefs.save();

						// The field is refreshed by hand because the change listener returned
						// false and the framework will not update it.
						urlField.setSummary( prefs.getUrl() );
						urlField.setText( prefs.getUrl() );
					}
				}
			}
			);
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// The XML must define the keys url, urlcommserver and portcommserver, otherwise the casts
		// below give null fields and the setSummary calls fail.
		ApplicationPreferences prefs = ApplicationPreferences.getInstance( getApplicationContext() );
		
		urlField = (EditTextPreference)findPreference( "url" );
		urlCommField = (EditTextPreference)findPreference( "urlcommserver" );
		portCommField = (EditTextPreference)findPreference( "portcommserver" );

		
		urlField.setSummary( prefs.getUrl() );
		urlField.setText( prefs.getUrl() );

		urlCommField.setSummary( prefs.getUrlCommunicationServer() );
		urlCommField.setText( prefs.getUrlCommunicationServer() );

		portCommField.setSummary( prefs.getCommunicationPort() );
		portCommField.setText( prefs.getCommunicationPort() );
		
		
		urlField.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				String value = newValue.toString().trim();
				
				if ( TextUtils.isEmpty( value ) )
				{
					Toast toast = Toast.makeText( getApplicationContext(), R.string.msg_no_server_selected,
							Toast.LENGTH_LONG );
					toast.show();
				}
				else
				{
					beginProgressDialog( getResources().getString(R.string.login_check_for_credentials) );
					new Thread( new VerifyQuatenusServer(value), "VerifiyQuatenusServerThread").start();
				}

				// Returning false keeps the raw text unsaved; the URL is stored only after the
				// background check succeeds.
				return false;
			}
		});
		
		urlCommField.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				ApplicationPreferences prefs = ApplicationPreferences.getInstance(preference.getContext());

				String value = newValue.toString();
				// An empty value leaves the stored URL as it was, and the field is reset to the
				// stored value.
				if (!TextUtils.isEmpty(value))
				{
					if ( value.length() >= 4 && value.substring(0, 4).toLowerCase(Locale.US).equals("http") )
					{
						prefs.setUrlCommunicationServer(value);
					}
					else
					{
						prefs.setUrlCommunicationServer( "http://" + value );
					}
					prefs.save();
				}
				
				urlCommField.setSummary( prefs.getUrlCommunicationServer() );
				urlCommField.setText( prefs.getUrlCommunicationServer() );
				
				return false;
			}
		});
		
		portCommField.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				ApplicationPreferences prefs = ApplicationPreferences.getInstance(preference.getContext());

				String value = newValue.toString();
				if (!TextUtils.isEmpty(value))
				{
					// Text that is not a number leaves intValue at 0, which fails the range check:
					// "abc" and "70000" both show the warning, while "8080" is saved.
					int intValue=0;
					try
					{
						intValue= Integer.valueOf(value);
					}
					catch( NumberFormatException e)
					{
						LogUtils.printException(e);
					}

					if (intValue < 1 || intValue > 65535)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.dialog_style);
						builder.setTitle(getResources().getString(R.string.menu_prf_port_commserver_summary));
						builder.setMessage(getResources().getString(R.string.menu_prf_comm_port_warn));
						builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						builder.show();
					}
					else
					{
						prefs.setCommunicationPort(value);
						prefs.save();
						// Published only after save, so subscribers read the new port.
						Broker.getInstance().publish(TaskManagementBrokerTopic.CONFIG_CHANGE, null);
					}
				}
				
				portCommField.setSummary( prefs.getCommunicationPort() );
				portCommField.setText( prefs.getCommunicationPort() );
				
				return false;
			}
		});
		
	}
	
	@Override
	protected int getXmlId()
	{
		return R.xml.preferences_advanced;
	}

	public void beginProgressDialog(String loadingTitle)
	{
		// Builds "<load> <title>. <long operation>. <wait>..." from string resources for an
		// indeterminate progress dialog.
		String message = String.format("%s %s. %s. %s...",
				getString(R.string.msg_load), loadingTitle,
				getString(R.string.msg_long_operation),
				getString(R.string.msg_wait));
		dialog = ProgressDialog.show(getLifecycleActivity(), "",
				message, true);
		// Back dismisses the dialog; returning false lets the key event continue to be handled.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					dlg.dismiss();
				}
				return false;
			}
		});
	}

}
