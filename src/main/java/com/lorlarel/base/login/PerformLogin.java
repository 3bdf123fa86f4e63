/*
 * Runs a login in the background behind a progress dialog that the user cannot dismiss.
 * doInBackground normalizes the server address. It then probes every known server when the entered
 * address is the first one in the list, or only the entered address otherwise, writes the
 * credentials into the preferences and reads a token. On success it loads user preferences, server
 * settings and the display name, writes defaults and saves. On failure it reloads the preferences
 * instead. onPostExecute shows an error toast or notifies the listener, may start the next intent,
 * and signals FINISH_LOGIN.
 */
package com.lorlarel.base.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.dornevan.dal.LoginData;
import com.dornevan.dal.QuatenusServerSettings;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.dal.QuatenusUser;
import com.dornevan.dal.QuatenusUserPreferences;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.trafficcontrol.TrafficControl;
import com.dornevan.utils.LocationUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusUserTicketLoader;
import com.dornevan.web.readers.QuatenusTokenReader;
import com.lorlarel.base.R;
import com.lorlarel.base.dos.ILoginListener;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.List;
import java.util.Locale;

/**
 * The result pair holds the success flag first and an error message, possibly null, second.
 */
public class PerformLogin extends AsyncTask<LoginData, Void, Pair<Boolean,String>>
{
	private Activity activity=null;
	private final boolean autoLogin;
	private ProgressDialog dialog=null;
	private Context context=null;
	private QuatenusWSUtils.onWebServiceResult onWebServiceResult;
	private ILoginListener listener=null;
	private LoginData loginData=null;

	public PerformLogin(Activity act, boolean autoLogin,ILoginListener listener,QuatenusWSUtils.onWebServiceResult onWebServiceResult) 
	{
		dialog=new ProgressDialog(act);

		this.autoLogin=autoLogin;
		activity=act;
		// Resources, preferences and toasts use the base context, while the activity itself is
		// kept for starting the next intent and finishing.
		context=act.getBaseContext();

		this.listener=listener;
		this.onWebServiceResult=onWebServiceResult;
	}
	
	public PerformLogin(Activity act, boolean autoLogin,ILoginListener listener) 
	{
		// The activity must implement onWebServiceResult, or this cast throws ClassCastException
		// at construction.
		this(act, autoLogin, listener, (QuatenusWSUtils.onWebServiceResult) act);
	}
	
	@Override
	protected void onPreExecute() 
	{
		dialog.setMessage(context.getResources().getString(R.string.login_check_for_credentials));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Since the dialog cannot be cancelled, only onPostExecute or onCancelled closes it.
		dialog.show();
	}
	
	@Override
	protected Pair<Boolean,String>doInBackground( LoginData ... params) 
	{
		String errorMsg=null;
		boolean loginResult=false;
		ApplicationPreferences appPreferences;
		loginData=params[0];
		QuatenusToken token=new QuatenusToken();
		TeamEditionPreferences preferences=TeamEditionPreferences.getInstance(context);
		appPreferences=preferences.getAppPreferences();
		
		String server=loginData.getServer().trim();
		String userName=loginData.getUserName().trim();
		String password=loginData.getPassword();
		if(server.length()<4 || !server.substring(0, 4).toLowerCase(Locale.US).equals("http"))
			server="http://" + server;
				
       List<String>serverList=LocationUtils.getServerUrlList(context);
		
		// Entering exactly the first known server URL switches to trying every listed server in
		// turn; get(0) requires the list to be non-empty.
		if(server.equals(serverList.get(0)))
		{
			QuatenusToken tmpToken=new QuatenusToken();
			
			for(String serverItem: serverList)
			{
				Pair<Boolean,String> test=NetworkUtils.isQuatenusServer(context,serverItem);
				// Credentials go into the preferences before each read because the token reader
				// receives the preferences object. The save call runs only on the full-success
				// path.
				if(test.first)
				{
					appPreferences.setUrl(serverItem);
					appPreferences.setUserName(userName);
					appPreferences.setPassword(password);
					QuatenusTokenReader wsLoader = new QuatenusTokenReader();
					wsLoader.read(context,appPreferences, tmpToken,true);
					loginResult=tmpToken.isValid();
					// token is replaced on every reachable server, so on failure its error message
					// comes from the last one tried.
					token=tmpToken;
					if(loginResult)
						break;
				}
				else
					errorMsg=test.second;
			}

		}
		else
		{
			Pair<Boolean,String> test=NetworkUtils.isQuatenusServer(context,server);
			if(test.first)
			{
				appPreferences.setUrl(server);
				appPreferences.setUserName(userName);
				appPreferences.setPassword(password);
				QuatenusTokenReader wsLoader = new QuatenusTokenReader();
				wsLoader.read(context,appPreferences, token,true);
				loginResult=token.isValid();
			}
			else
				errorMsg=test.second;
		}
		
			if (loginResult) 
			{
				appPreferences.setUserToken(context,token);
				QuatenusUserPreferences userPreferences = new QuatenusUserPreferences();
				QuatenusWSReader.getUserPreferences(context,appPreferences, userPreferences, onWebServiceResult);
				QuatenusServerSettings serverSettings = new QuatenusServerSettings();
				QuatenusWSReader.loadServerSettings(context,appPreferences, serverSettings, onWebServiceResult);

				// A user id of -1 after the preferences call turns an accepted token into a failed
				// login.
				loginResult = userPreferences.getUserId() != -1;

				if (loginResult) 
				{
					QuatenusUserTicketLoader u = new QuatenusUserTicketLoader(
							token.getUserId(), userName.trim());
					// The display name is taken from the loaded user whose id matches the token's;
					// if none matches, the name is left unchanged.
					List<QuatenusUser> userList = u.load(context,preferences.getAppPreferences(), true, true, null);

					for (QuatenusUser user : userList) 
					{
						if (user.getUserId() == token.getUserId()) {
							preferences.getAppPreferences().setUserDisplayName(user.getName());
							break;
						}
					}

					appPreferences.setTimeZoneId(userPreferences.getTimeZoneId());
					appPreferences.setCompanyId(userPreferences.getCompanyId());
					appPreferences.setUserId(userPreferences.getUserId());

					// These post-login defaults overwrite any earlier refresh rate, sync, cue and
					// state-interval settings.
					preferences.setRefreshRate(0);

					//Set the default values for the Services Sync
					preferences.setSyncServicesOnlyWifi(false);
					
					preferences.setShowTextCues(true);
					preferences.setUserStateRefreshInterval(4);
	
					// The communication server and port change only when the server settings name
					// a non-empty primary comm server.
					if(serverSettings.getQuatenusPrimaryCommServer()!=null && !serverSettings.getQuatenusPrimaryCommServer().equals(""))
					{
						appPreferences.setUrlCommunicationServer(serverSettings.getQuatenusPrimaryCommServer());
						appPreferences.setCommunicationPort(serverSettings.getQuatenusPrimaryCommServerPortNumber());
					}

					preferences.getAppPreferences().setLoginSuccessfully(true);
					preferences.save(context);
				}else
				{
					if(userPreferences.getErrorDescription().equals("")==false)
						errorMsg=userPreferences.getErrorDescription();
					else
						errorMsg=context.getResources().getString(R.string.msg_unable_to_load_references);
					// Reloads from storage because save was never reached on this path.
					preferences.load(context);
				}				
			} 
			else
			{
			   if(token.getErrorMessage()!=null && token.getErrorMessage().length()>0)
					errorMsg=token.getErrorMessage();
			   preferences.load(context);
			}

		return new Pair<>(Boolean.valueOf(loginResult),errorMsg);
	}
	
	@Override
	protected void onPostExecute(final Pair<Boolean, String> result) 
	{
		// Dismissing can throw if the activity's window is gone when the task finishes, so any
		// exception here is ignored.
		try
		{
			dialog.dismiss();
		}
		catch (Exception e) 
		{}

		// A failure that has a message only shows a toast. A failure without a message still
		// reaches the listener with false.
		if(!result.first && result.second!=null && result.second.length()>0 )
			Toast.makeText(context, result.second, Toast.LENGTH_LONG).show();
		else
		{
			if(listener!=null)
				listener.onLoginComplete(result.first);

			boolean nextIntentFlag=result.first && loginData.getNextIntent()!=null;

			if(nextIntentFlag)
				activity.startActivity(loginData.getNextIntent());

			// After a success, the activity closes only for an auto-login or when a next intent
			// was started, so a plain manual login leaves this screen open.
			if(result.first && (autoLogin || nextIntentFlag == true))
				activity.finish();

		}
		
		// Sits outside the branches, so FINISH_LOGIN is signalled after failures as well as
		// successes.
		TrafficControl.getInstance().signalEvent(TrafficControlConstants.FINISH_LOGIN);
	}

	@Override
	protected void onCancelled() 
	{
		// A cancelled AsyncTask skips onPostExecute, so the dialog must be closed here, and
		// FINISH_LOGIN is not signalled.
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();

		super.onCancelled();
	}
}
