/*
 * Downloads geo areas and then geo objects for every manageable company in one Android
 * sync-adapter run. onPerformSyncQuatenus first checks that a company is set, that the network
 * allows syncing and that the server answers a ping. Only then does it call syncGeoObjects, which
 * passes each company through the GeoAreaManager and GeoObjectManager services and moves the
 * dispatcher's GEO_OBJECTS_DOWNLOAD mark forward. Afterwards the server epoch time is stored in
 * the company's SyncData row, through updateSyncData, and as the authority's last sync date. The
 * static logger is created by the first sync and must exist before syncGeoObjects or
 * onInformationReport run.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.galratec.contract.GeoAreaManager;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;

public class GeoObjectsSyncAdapter extends QuatenusBaseSyncAdapter
{
	private final static String TAG = "GeoObjectsSyncAdapter";
	private final static boolean DBG = true;
	/**
	 * Shared by every instance in the process and null until the first onPerformSyncQuatenus call
	 * creates it, so the methods that write to it depend on that call having run first.
	 */
	private static QMXDBLog logger;
	
	ContentResolver mContentResolver;
	private ApplicationPreferences prefs;
	
	/**
	 * Returns the stored SyncData row for the given id, or null when the ISyncDB service can't be
	 * obtained or has no row for that id.
	 */
	public SyncData getSyncData(int actualCompanyId)
	{
		ISyncDB isync = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
		if(isync != null)
			 return isync.getSyncData(actualCompanyId);
		else
			return null;
	}
	/**
	 * Creates a new row when getSyncData finds none, then sets only the id and the geo-objects
	 * date, so the other fields of an existing row are saved as they were loaded.
	 */
	private void updateSyncData(int syncId, long lastGeoObjectsSyncDate)
	{
		long ts = System.currentTimeMillis();
		log("Starting updateSyncData");
		SyncData sd = getSyncData(syncId);
		if(sd == null)
			sd = new SyncData();
		sd.setSyncDataId(syncId);
		sd.setLastGeoObjectsSyncDate(lastGeoObjectsSyncDate);
		ServiceFactory.getInstance().getService(ISyncDB.class, getContext()).insertOrUpdate(sd);
		log("Finishing updateSyncData: " + (System.currentTimeMillis() - ts));
	}	

	public GeoObjectsSyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
		this.prefs = ApplicationPreferences.getInstance(context);
	}
	
	public GeoObjectsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
	{
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
		this.prefs = ApplicationPreferences.getInstance(context);
	}

	private long syncGeoObjects()
	{
		// The server time is read before either phase starts, so the dispatcher mark recorded at
		// the end is the time from before the downloads.
		ServerDateEpoch currentEpochDate = new ServerDateEpoch();
		QuatenusWSReader.loadServerDateEpoch(getContext(), ApplicationPreferences.getInstance(getContext()), currentEpochDate, null);
		
		long startts = System.currentTimeMillis();
		log("Starting syncGeoObjects");
		int areas = 0, objects = 0;
		boolean anyPhaseRun = false;
		// The company list is read once and used by both phases, so areas and objects are synced
		// for the same set of companies.
		final ArrayList<QuatenusCompany> theGCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(getContext());
		if(SynchronizationUtils.canPerformSync()){
			logger.write(getContext().getString(R.string.start_sync_geo_areas), QMXDBLog.SEVERITY_NORMAL);
			anyPhaseRun = true;
			for(QuatenusCompany comp : theGCompanies){
				int c = ServiceFactory.getInstance().getService(GeoAreaManager.class, getContext()).syncGeoAreas(getContext(), comp.getCompanyId());
				logger.write(String.format(getContext().getString(R.string.geo_areas_synced_for_company), c, comp.getCode()), QMXDBLog.SEVERITY_NORMAL);
				areas += c;
			}
			logger.write(getContext().getString(R.string.finish_sync_geo_areas), QMXDBLog.SEVERITY_NORMAL);
		}
		else
			logger.write(getContext().getString(R.string.cannot_sync_geo_areas), QMXDBLog.SEVERITY_ERROR);
		log("Finishing syncGeoAreas: " + (System.currentTimeMillis() - startts));
		
		// canPerformSync is asked again rather than reusing the first answer, so each phase can
		// run or be skipped on its own; anyPhaseRun becomes true if at least one phase ran.
		if(SynchronizationUtils.canPerformSync()){
			logger.write(getContext().getString(R.string.start_sync_geo_objects), QMXDBLog.SEVERITY_NORMAL);
			anyPhaseRun = true;
			for(QuatenusCompany comp : theGCompanies){
				int c = ServiceFactory.getInstance().getService(GeoObjectManager.class, getContext()).syncGeoObjects(getContext(), comp.getCompanyId());
				logger.write(String.format(getContext().getString(R.string.geo_objects_synced_for_company), c, comp.getCode()), QMXDBLog.SEVERITY_NORMAL);
				objects += c;
			}
			logger.write(getContext().getString(R.string.finish_sync_geo_objects), QMXDBLog.SEVERITY_NORMAL);
		}
		else
			logger.write(getContext().getString(R.string.cannot_sync_geo_objects), QMXDBLog.SEVERITY_ERROR);

		// The dispatcher mark moves forward only when at least one phase ran.
		if(anyPhaseRun)
			MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.GEO_OBJECTS_DOWNLOAD, currentEpochDate.getEpochDateTime());

		log("Finishing syncGeoObjects: " + (System.currentTimeMillis() - startts));
		// Sum of the counts from both phases: with two companies returning 3 and 5 areas and 4 and
		// 0 objects, the result is 12.
		return areas + objects;		
	}

	@Override
	protected long getSyncFrequency()
	{
		// editar en caso particular de necesitar frecuencia diferente por servicio de sync específico 
		return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
	}

	@Override
	protected boolean abortSyncCustom()
	{
		return false;
	}

	@Override
	public void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		// The logger is built once with this adapter's authority, and delete clears what the
		// previous run wrote before the new start entry.
		if(logger == null)
			logger = new QMXDBLog(getContext(), getAuthority());
		logger.delete();
		logger.write(getContext().getString(R.string.start_sync_geo_entities), QMXDBLog.SEVERITY_NORMAL);
		// Syncing needs a non-zero company id and SyncUtils.canSync. When either check fails, the
		// ping time is still logged, then the reason, and the run returns without syncing or
		// updating any date.
		if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext()))
		{
			logger.write(String.format(getContext().getString(R.string.url_ping_time), NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl())), QMXDBLog.SEVERITY_NORMAL);
			if ((prefs.getCompanyId() == 0) || !SyncUtils.canSync(getContext()))
			{
				if (prefs.getCompanyId() == 0)
					logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
				else
					logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
				return;
			}
		}
		else
		{
			long pingTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
			// A ping time of -1 is treated as an unreachable server, which ends the run with an
			// error entry.
			if (pingTime == -1)
			{
				logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
				return;
			}
			else
				logger.write(String.format(getContext().getString(R.string.url_ping_time), pingTime), QMXDBLog.SEVERITY_NORMAL);

			if(DBG) log("Sync GeoObjectsSyncAdapter Started");
			long ts = System.currentTimeMillis();
			// A second server time is fetched here, separate from the one inside syncGeoObjects,
			// and this one is what the SyncData row and the last sync date record.
			ServerDateEpoch currentEpochDate = new ServerDateEpoch();
			QuatenusWSReader.loadServerDateEpoch(getContext(), ApplicationPreferences.getInstance(getContext()), currentEpochDate, null);
			syncGeoObjects();
			updateSyncData(prefs.getCompanyId(), currentEpochDate.getEpochDateTime());
			LastSyncDate.setLastSyncDate(authority, currentEpochDate.getEpochDateTime());
			if(DBG) log("Sync GeoObjectsSyncAdapter Ended" + ", " + "time: " +  (System.currentTimeMillis() - ts) + "ms");	
			logger.write(getContext().getString(R.string.finish_sync_geo_entities), QMXDBLog.SEVERITY_NORMAL);
			return;
		}
	}

	
	@Override
	protected String getUriSyncAdapter()
	{
		return "com.lorlarel.geoobjects";
	}

	@Override
	protected boolean showDebugLogs()
	{
		return DBG;
	}

	@Override
	public void onInformationReport(String message)
	{
		// Forwards to the static logger, so it relies on a sync having already created it.
		logger.reportInformation(message);
	}
	@Override
	public String getIssueToInform()
	{
		return null;
	}
}
