/*
 * Drives a home-screen list widget. The first update or broadcast builds one layout and pushes it
 * to every instance; that layout binds the list to WidgetService and the header tap to a refresh
 * broadcast. Refresh-style actions start a background user-state load and grey out the sync
 * button. The finish-loading broadcast stamps the sync time, tells each list to reload and
 * re-enables the button. These header changes go out as partial updates on a fresh views object,
 * while the static layout is kept for rebuilds; onEnabled and onDisabled start and stop timers
 * through UserStateUtils.
 */
package com.lorlarel.listwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.LogUtils;
import com.lorlarel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Home-screen list widget (API 11+). One static RemoteViews is built once with the layout and
 * bindings; later button and date changes are sent as partial updates, which the host keeps.
 */
public class QListViewWidgetProvider extends AppWidgetProvider {
	private static final String LOG_TAG = "QListViewWidgetProvider";
	/**
	 * Shared by every receiver call in the process, since the provider object lives only for one
	 * broadcast; null means the full layout must be built again, which onEnabled forces.
	 */
	private static RemoteViews remoteViews;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		log("onUpdate");

		// Passing null as the action means no incompatibility toast is shown from here; below API
		// 11 nothing is built or scheduled.
		if(!isApiSupported(context, null)){
			return;
		}

		for(int i=0; i<appWidgetIds.length; i++){

			log("onUpdate : appWidgetIds.length: "+appWidgetIds.length);

			// Only the first pass with no cached layout builds it, and that build already pushes
			// to every current instance, so later ids in the array are covered too.
			if(remoteViews == null){
				// The field must be assigned before the build call, because buildAndUpdateLayout
				// fills in and returns the static field rather than creating its own views.
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.quserstate_widget_listview_layout);
				remoteViews = buildAndUpdateLayout(context, appWidgetIds[i]);
			}
		}

		// Runs on every update, whether or not the layout was rebuilt in this call.
		UserStateUtils.startPreferencesTimer(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/* onReceive faz o tratamento das notificações recebidas dos intents e trata estas intenções*/

	@Override
	public void onReceive(Context context, Intent intent) {

		log("QListViewWidgetProvider onReceive():" + intent.toString());
		String action = intent.getAction();

		// With no instances left, only the base class handles the broadcast, so the custom actions
		// below and the build that reads id [0] are never reached with an empty id list.
		if(!isWidgetPlacedOnHomeScreen(context)){
			super.onReceive(context, intent);
			return;
		}

		if(!isApiSupported(context, action)){
			return;
		}

		// A fresh process or a reset from onEnabled leaves the field null; the one-argument build
		// relies on the check above for at least one instance id.
		if(remoteViews == null){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.quserstate_widget_listview_layout);
			remoteViews = buildAndUpdateLayout(context);
		}
		// Collects only this broadcast's header changes, sent as partial updates so the adapter
		// and click binding in the shared layout are left as they are.
		RemoteViews changes = new RemoteViews(context.getPackageName(), R.layout.quserstate_widget_listview_layout);

		// The three refresh-style actions all start a load; only the header tap passes true as the
		// task's third argument.
		if(action.equals("com.dornevan.userstates.listview.button_refresh")||
				action.equals("com.dornevan.userstates.update_interval")||
				action.equals("com.dornevan.userstates.ws_refresh_all")){

			IUserStateCompanyProvider companyProvider = null;
			// A failed lookup is logged and leaves the provider null, which skips the load but
			// still disables the button below.
			try{
				companyProvider = ServiceFactory.getInstance().getService(IUserStateCompanyProvider.class);
			}catch(Exception e){
				LogUtils.d(getClass().toString(), e.toString());
			}
			if(companyProvider != null){
				List<Integer> userIds = companyProvider.getPlanneableUserIds();
				loge("new UserStateLoadAsyncTask(context, userIds, WidgetType.Widget4x4).execute()");
				new UserStateLoadAsyncTask(context, userIds,action.equals("com.dornevan.userstates.listview.button_refresh"), WidgetType.Widget4x4).execute();
			}else{
				loge("companyProvider == null: NO TASK EXECUTED");
			}

			// The button stays disabled with the wait icon until a finish-loading, clock or toast
			// broadcast re-enables it.
			toggleButtonListeners(changes, false);
			actualizaWidget(context, changes);

		}else if(action.equals("com.dornevan.userstates.widget4x4.finish_loading") || 
				action.equals("com.dornevan.userstates.listviewupdate_clock")){
			// The clock action only re-enables the button; the finish action also writes the
			// current time into the header and makes each instance's list ask its factory for
			// fresh data.
			if(action.equals("com.dornevan.userstates.widget4x4.finish_loading")){
				setaDataUltimaSincronizacao(changes, context);

				// Forçamos o widget a atualizar a listview
				AppWidgetManager myWidgetManager = AppWidgetManager.getInstance(context);
				myWidgetManager.notifyAppWidgetViewDataChanged(myWidgetManager.getAppWidgetIds(new ComponentName(context, QListViewWidgetProvider.class)), R.id.userstates_listview);

			}				
			toggleButtonListeners(changes, true);
			actualizaWidget(context, changes);
		}else if(intent.getAction().equals("com.dornevan.userstates.update_interval_changed")){
			log("preferencias alteradas");
			// Cancel then start, so the timer is set up again after the interval preference
			// changes.
			UserStateUtils.cancelPreferencesTimer(context);
			UserStateUtils.startPreferencesTimer(context);
		}else if(action.equals("com.dornevan.userstates.listview.toast_message")){
			// The message text comes from an extra keyed by the same string as the action; like
			// the finish action, the toast also re-enables the button.
			Toast.makeText(context, intent.getExtras().getString("com.dornevan.userstates.listview.toast_message"), Toast.LENGTH_LONG).show();
			toggleButtonListeners(changes, true);
			actualizaWidget(context, changes);
		}

		// The base class dispatches standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled here, so they run after the custom handling above, and onEnabled's reset to
		// null comes after any lazy build in this same call.
		super.onReceive(context, intent);
	}

	private boolean isApiSupported(Context context, String action){
		// Below Honeycomb (API 11) the widget does nothing; the toast appears only for the enable
		// broadcast, so other broadcasts stay silent.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			if( (action != null) && (action.equals("android.appwidget.action.APPWIDGET_ENABLED")) ){
				Toast.makeText(context, R.string.widget_not_compatible, Toast.LENGTH_LONG).show();
			}		
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		log("QListViewWidgetProvider onEnabled");

		// Both timers start when the first instance of this provider appears; onDisabled cancels
		// only the clock timer.
		UserStateUtils.startPreferencesTimer(context);
		UserStateUtils.startWidget4x4TimerClock(context);

		// inicializamos o remoteViews para null para impor o buildAndUpdate assim que houver uma mudança a contar dos dados actuais
		remoteViews = null;
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		log("QListViewWidgetProvider onDisabled");

		UserStateUtils.cancelWidget4x4TimerClock(context);
	}

	private boolean isWidgetPlacedOnHomeScreen(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, QListViewWidgetProvider.class));
		if(ids.length == 0){
			return false;
		}else{
			return true;
		}	
	}

	private RemoteViews buildAndUpdateLayout(Context context, int widget_id){
		log("QListViewWidgetProvider buildAndUpdateLayout");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, QListViewWidgetProvider.class);
		// Every instance's list is told to reload before the adapter is bound again.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(cn), R.id.userstates_listview);

		// activa o adaptador
		log("appWidgetManager.getAppWidgetIds(cn).length: "+appWidgetManager.getAppWidgetIds(cn).length);
		// Each pass reuses the one shared views object, sets the adapter for that instance and
		// sends a full update; with ids 5 and 9, instance 5 is pushed first, then 9.
		for(int i=0;i<appWidgetManager.getAppWidgetIds(cn).length;i++){
			Intent intent2 = new Intent(context, WidgetService.class);
			intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetManager.getAppWidgetIds(cn)[i]);
			// Putting the intent's own URI in its data makes intents for different widget ids
			// unequal under Intent.filterEquals, which ignores extras; without it every instance
			// would share one bound factory.
			intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setRemoteAdapter(appWidgetManager.getAppWidgetIds(cn)[i], R.id.userstates_listview, intent2);
			// The host shows listview_empty_view whenever the adapter reports no rows.
			remoteViews.setEmptyView(R.id.userstates_listview, R.id.listview_empty_view);
			registerButtonListeners(remoteViews, context);
			appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cn)[i], remoteViews);
		}

		return remoteViews;
	}

	private RemoteViews buildAndUpdateLayout(Context context){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, QListViewWidgetProvider.class);
		// Index 0 exists only because onReceive returns earlier when there are no instances.
		int widget_id = appWidgetManager.getAppWidgetIds(cn)[0];
		return buildAndUpdateLayout(context, widget_id);
	}

	public void log(String msg)
	{
	}

	public void loge(String msg)
	{
	}

	private void setaDataUltimaSincronizacao(RemoteViews remoteViews, Context context){
		// SHORT time style in the default locale, e.g. 14:05 in a 24-hour locale or 2:05 PM in US
		// English.
		@SuppressWarnings("deprecation") java.text.DateFormat timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
		String horaActual = timeFormat.format(new Date());
		// Written to the changes object passed in, so the time reaches the host only through the
		// partial update that follows.
		remoteViews.setTextViewText(R.id.header_edit_text_sync_date,horaActual);
	}

	/**
	 * Merges the given views into every instance of this provider as a partial update.
	 */
	private void actualizaWidget(Context context, RemoteViews remoteViews){
		// Atualiza widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, QListViewWidgetProvider.class);
		// Ids are read at send time, so every instance present now receives the changes.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(cn), remoteViews);
	}

	private void registerButtonListeners(RemoteViews remoteViews, Context context){
		Intent refreshIntent = new Intent(context, QListViewWidgetProvider.class);
		refreshIntent.setAction("com.dornevan.userstates.listview.button_refresh");
		// Explicit intent to this provider with the refresh action, so a tap lands in onReceive's
		// refresh branch; request code 0 and the fixed action make every build reuse the same
		// pending intent.
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.header_sync_layout, refreshPendingIntent);
	}

	private void toggleButtonListeners(RemoteViews remoteViews, boolean active){
		// Calls setEnabled on the header layout so taps are ignored while a load runs; the icon
		// swap shows that state.
		remoteViews.setBoolean(R.id.header_sync_layout, "setEnabled", active);		
		if(active){
			remoteViews.setImageViewResource(R.id.header_syncImage, R.drawable.ic_popup_sync);
		}else{
			remoteViews.setImageViewResource(R.id.header_syncImage, R.drawable.ic_popup_wait);
		}

	}

}
