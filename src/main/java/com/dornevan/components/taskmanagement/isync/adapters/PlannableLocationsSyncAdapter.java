/*
 * Syncs the last known positions of plannable users and devices from the server into local
 * storage, as an Android sync adapter. onPerformSyncQuatenus first checks its gates: the
 * dispatcher's small sync is complete, a company is set, the network allows sync and the server
 * answers a ping. It then reads the server epoch time and runs the user pass followed by the
 * device pass. Each pass walks the manageable companies, splits their ids into batches, asks
 * LastPositionWebProxy for positions, fills missing addresses by reverse geocoding and saves the
 * updated entities through their manager. The server time is then recorded as the last sync date
 * in three places.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.location.Address;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.proxies.LastPositionWebProxy;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.GeoUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.List;

public class PlannableLocationsSyncAdapter extends QuatenusBaseSyncAdapter {
	
	/**
	 * Returned by showDebugLogs, so debug logging is always on for this adapter.
	 */
	private static final boolean DBG = true;
	private static final String TAG = "PlannableLocationsSyncAdapter";
	/**
	 * Batch limit for the ids sent in one LastPositionWebProxy request; the passes flush a batch
	 * when it already holds exactly this many ids, before adding the next one.
	 */
	private static final int MAX_SIZE_DEVICE_USER_PART = 100;
	
	ContentResolver mContentResolver;
	
	private Context context;
	/**
	 * Static, so one log is shared across adapter instances; it is created lazily in
	 * onPerformSyncQuatenus, and the public sync methods write to it without a null check, so that
	 * method must run first.
	 */
	private static QMXDBLog logger;
	private ApplicationPreferences prefs;

	public PlannableLocationsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
		this.context = context;
		prefs = ApplicationPreferences.getInstance(context);
	}
	/**
	 * Reads the stored sync record for a company, or returns null when no ISyncDB service is
	 * available.
	 */
	public SyncData getSyncData(int idCompany) {
		ISyncDB dal = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
		if (dal != null)
			return dal.getSyncData(idCompany);
		else
			return null;
	}
	
	/**
	 * Records the last plannable-locations sync time for a company, creating a record keyed by the
	 * company id when none exists; otherwise it starts from the existing record, so that record's
	 * other fields are written back as they were.
	 */
	private void updateSyncData(int idCompany, long dateLastSyncDevicesOrUser) {
		long startTime = System.currentTimeMillis();
		log("Starting " + "updateSyncData");
		SyncData data = getSyncData(idCompany);
		if (data == null)
			data = new SyncData();
		data.setSyncDataId(idCompany);
		data.setLastPlannableLocationsSyncDate(dateLastSyncDevicesOrUser);
		
		ISyncDB dal = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
		dal.insertOrUpdate(data);
		
		long endTime = System.currentTimeMillis();
		log("Finishing " + "updateSyncData"+  ": " + (endTime - startTime));
	}
	
	public PlannableLocationsSyncAdapter(Context context, boolean autoInitialize,
			boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
		this.context = context;
		prefs = ApplicationPreferences.getInstance(context);
	}
	
	/**
	 * Fetches user positions for every company from ManeageableCompaniesRegistry and returns the
	 * summed count of users saved; despite its name, mLastSyncDate holds that count rather than a
	 * date. Returns 0 without any request when SynchronizationUtils.canPerformSync is false.
	 */
	public long syncPlannableUsersLocation(int idCompany, boolean FromWidget) {		
		
		long mLastSyncDate = 0;
		if (!SynchronizationUtils.canPerformSync())
			logger.write(getContext().getString(R.string.cannot_sync_locations), QMXDBLog.SEVERITY_NORMAL);
		else {
			IPlannableUserManager plannableUserManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, context); 
			List<QuatenusCompany> plannableCompanyList = ManeageableCompaniesRegistry.getManeageableCompanies(context);			
			for (QuatenusCompany plannableCompany : plannableCompanyList) {
				logger.write(String.format(getContext().getString(R.string.sync_users_location_for_company), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
				List<Integer> idsUserCompanyPlannableList = plannableUserManager.getPlannableUsersIdsForCompany(plannableCompany.getCompanyId());				
				if (idsUserCompanyPlannableList != null && idsUserCompanyPlannableList.size() > 0) {	
					// Locations are requested in batches of at most MAX_SIZE_DEVICE_USER_PART ids
					List<Integer> idsUserCompanyPlannableLimitedList = new ArrayList<Integer>();					
					for (Integer idUserPlannable : idsUserCompanyPlannableList) {		
						// Flush before adding: with 250 ids this sends 100, then 100, and the
						// remaining 50 are sent after the loop. Clearing reuses the same list for
						// the next batch.
						if (idsUserCompanyPlannableLimitedList.size() == MAX_SIZE_DEVICE_USER_PART){
							mLastSyncDate += syncPlannableUsersLocation(plannableUserManager, plannableCompany.getCompanyId(), idsUserCompanyPlannableLimitedList);
							idsUserCompanyPlannableLimitedList.clear();
						}
						idsUserCompanyPlannableLimitedList.add(idUserPlannable);
					}
					
					// Logs the number of requested ids, not the number of positions the server
					// returned.
					logger.write(String.format(getContext().getString(R.string.reading_n_locations), idsUserCompanyPlannableList.size()), QMXDBLog.SEVERITY_NORMAL);
					logger.write(String.format(getContext().getString(R.string.sync_saving_users_location), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
					// Sends the last partial batch, which always holds at least one id because the
					// id list was checked to be non-empty.
					mLastSyncDate += syncPlannableUsersLocation(plannableUserManager, plannableCompany.getCompanyId(), idsUserCompanyPlannableLimitedList);
					logger.write(String.format(getContext().getString(R.string.sync_n_locations_saved), idsUserCompanyPlannableList.size()), QMXDBLog.SEVERITY_NORMAL);
				}
				else {
					logger.write(String.format(getContext().getString(R.string.no_locations_found_for_company), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
					log("no users locations synchronized");
				}
			}
		}
		return mLastSyncDate;
	
	}

	/**
	 * Loads positions for one batch of user ids, fills a blank address by reverse geocoding,
	 * attaches each position to the matching stored user and saves them all in one updateList
	 * call. Returns the number of users saved; ids the manager can't find are skipped.
	 */
	private int syncPlannableUsersLocation(IPlannableUserManager plannableUserManager, int idCompany, List<Integer> idsUserCompanyPlannableList) {
		ArrayList<LastPosition> positions = new ArrayList<LastPosition>();
		List<PlannableUser> userToSaveList = new ArrayList<PlannableUser>(); 
		LastPositionWebProxy lastPositionWebProxy = new LastPositionWebProxy(idCompany, LastPositionWebProxy.LastPositionAgentType.TYPE_USER, idsUserCompanyPlannableList); 		
		lastPositionWebProxy.load(context, prefs, positions, null);
		boolean positionObtained = false;
		for(LastPosition position : positions)
		{
			// Geocoding runs for every returned position with an empty address, before checking
			// whether it matches a requested id; only a non-empty first address line replaces the
			// blank one.
			if (position.getLastAddress() == null || position.getLastAddress().equals(""))
			{
				Address address = GeoUtils.searchLocationByPosition(context, position.getLastLatitude(), position.getLastLongitude());
				if (address != null && address.getAddressLine(0) != null && address.getAddressLine(0).length() > 0)
				{
					position.setLastAddress(address.getAddressLine(0));
				}
			}
			// Linear search of the batch, so each position costs up to MAX_SIZE_DEVICE_USER_PART
			// comparisons.
			for(Integer userId : idsUserCompanyPlannableList)
			if (userId == position.getUserId())
			{
				// Update User position
				PlannableUser user = plannableUserManager.getPlannableUser(idCompany, userId);
				positionObtained = true;
				if (user != null){
					user.setLastPosition(position);
					userToSaveList.add(user);
				}
			}
		}
		plannableUserManager.updateList(userToSaveList);
		// When no position matched, userToSaveList is empty, so both branches give 0 in that case.
		if (positionObtained)
			return userToSaveList.size();
		return 0;
	}
	
	/**
	 * Same batching as the user pass, applied to devices; the returned size sums the per-batch
	 * position counts from the server.
	 */
	public int syncPlannableDevicesLocation(int companyId, boolean FromWidget) {
		
		int size  = 0;
		if (!SynchronizationUtils.canPerformSync())
			logger.write(getContext().getString(R.string.cannot_sync_locations), QMXDBLog.SEVERITY_NORMAL);
		else {
			PlannableDeviceManager plannableDeviceManager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, context); 
			List<QuatenusCompany> plannableCompanyList = ManeageableCompaniesRegistry.getManeageableCompanies(context);			
			for (QuatenusCompany plannableCompany : plannableCompanyList) {				
				logger.write(String.format(getContext().getString(R.string.sync_devices_location_for_company), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
				List<Integer> idsDeviceCompanyPlannableList = plannableDeviceManager.getPlannableDevicesIdsForCompany(plannableCompany.getCompanyId());				
				if (idsDeviceCompanyPlannableList != null && idsDeviceCompanyPlannableList.size() > 0) {
					// Locations are requested in batches of at most MAX_SIZE_DEVICE_USER_PART ids
					List<Integer> idsDeviceCompanyPlannableLimitedList = new ArrayList<Integer>();					
					for (Integer idDevicePlannable : idsDeviceCompanyPlannableList) {		
						if (idsDeviceCompanyPlannableLimitedList.size() == MAX_SIZE_DEVICE_USER_PART){
							size += syncPlannableDevicesLocation(plannableDeviceManager, plannableCompany.getCompanyId(), idsDeviceCompanyPlannableLimitedList);
							idsDeviceCompanyPlannableLimitedList.clear();
						}
						idsDeviceCompanyPlannableLimitedList.add(idDevicePlannable);
					}
					logger.write(String.format(getContext().getString(R.string.reading_n_locations), idsDeviceCompanyPlannableList.size()), QMXDBLog.SEVERITY_NORMAL);
					logger.write(String.format(getContext().getString(R.string.sync_saving_devices_location), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
					size += syncPlannableDevicesLocation(plannableDeviceManager, plannableCompany.getCompanyId(), idsDeviceCompanyPlannableLimitedList);
					logger.write(String.format(getContext().getString(R.string.sync_n_locations_saved), idsDeviceCompanyPlannableList.size()), QMXDBLog.SEVERITY_NORMAL);
				}
				else {
					log("no devices locations syncronized");
					logger.write(String.format(getContext().getString(R.string.no_locations_found_for_company), plannableCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
				}
			}
		}		
		return size;
	}
	
	/**
	 * Same flow as the user batch, with two differences: geocoding happens only for positions that
	 * match a requested id, and the result is the number of positions the server returned rather
	 * than the number of devices saved.
	 */
	private int syncPlannableDevicesLocation(PlannableDeviceManager plannableDeviceManager, int companyId, List<Integer> idsDeviceCompanyPlannableList) {
		
		ArrayList<LastPosition> positions = new ArrayList<LastPosition>();
		List<PlannableDevice> deviceToSaveList = new ArrayList<PlannableDevice>();		
		LastPositionWebProxy lastPositionWebProxy = new LastPositionWebProxy(companyId, LastPositionWebProxy.LastPositionAgentType.TYPE_DEVICE, idsDeviceCompanyPlannableList); 
		lastPositionWebProxy.load(context, prefs, positions, null);		
		
		for(LastPosition position : positions)
			for(Integer deviceId : idsDeviceCompanyPlannableList)
			if (deviceId == position.getDeviceId())
			{
				if (position.getLastAddress() == null || position.getLastAddress().equals(""))
				{
					Address address = GeoUtils.searchLocationByPosition(context, position.getLastLatitude(), position.getLastLongitude());
					if (address != null && address.getAddressLine(0) != null && address.getAddressLine(0).length() > 0)
					{
						position.setLastAddress(address.getAddressLine(0));
					}
				}
				// Update device position
				PlannableDevice device = plannableDeviceManager.getPlannableDevice(companyId, deviceId);
				if (device != null){
					device.setLastPosition(position);
					deviceToSaveList.add(device);
				}
			}
		plannableDeviceManager.updateList(deviceToSaveList);
		return positions.size();
	}

	@Override
	protected long getSyncFrequency() {	
		// Frequency is looked up in SyncConstants.SYNC_FREQUENCY by this adapter's authority.
		return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
	}

	@Override
	public void onPerformSyncQuatenus(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {	

		// Created on the first run and reused after that; delete is called before the start
		// message on every run.
		if(logger == null) {
			logger =  new QMXDBLog(getContext(), getAuthority());
		}
		logger.delete();
		logger.write(getContext().getString(R.string.start_sync_plannable_locations), QMXDBLog.SEVERITY_NORMAL);
		// Location sync waits for the dispatcher's small sync; until then it reschedules itself
		// after SyncConstants.DELAYED_EXECUTION and ends without touching any data.
		if ( !MyTeamSynchronizatorDispatcher.getInstance().isSmallSyncCompleted()){
			// termina sync
			logger.write(getContext().getString(R.string.start_sync_not_finished), QMXDBLog.SEVERITY_ERROR);
			log("Sync PlannableLocationsSyncAdapter Delayed");
			SyncUtils.TriggerRefreshDelayed(authority, SyncConstants.DELAYED_EXECUTION);
			logger.write(getContext().getString(R.string.finish_sync_plannable_locations), QMXDBLog.SEVERITY_NORMAL);
			return;
		}
		// A company id of 0 means no company is configured; when both checks fail, that message is
		// the one logged.
		if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())){
			if (prefs.getCompanyId()==0)
				logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
			else
				logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
			return;
		}
		else
		{
			long pingElapesedTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());			
			// A ping result of -1 means the server URL could not be reached, so the run stops
			// before any data request.
			if (pingElapesedTime == -1){
				logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
				return;
			}			
			logger.write(String.format(getContext().getString(R.string.url_ping_time), pingElapesedTime), QMXDBLog.SEVERITY_NORMAL);					
		}
		log("Sync PlannableLocationsSyncAdapter Started");
		long startTime = System.currentTimeMillis();	
		
		// Pings the server a second time and logs that new measurement.
		logger.write(String.format(getContext().getString(R.string.url_ping_time), NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl())), QMXDBLog.SEVERITY_NORMAL);		
		logger.write(getContext().getString(R.string.sync_reading_server_info), QMXDBLog.SEVERITY_NORMAL);
		
		// The server time is read before the passes run, and this earlier time, not the time the
		// passes finish, is what gets recorded afterwards.
		ServerDateEpoch serverDate = new ServerDateEpoch();
		QuatenusWSReader.loadServerDateEpoch(getContext(), ApplicationPreferences.getInstance(getContext()), serverDate, null);		
		
		logger.write(getContext().getString(R.string.sync_server_info_readed), QMXDBLog.SEVERITY_NORMAL);
		
		logger.write(getContext().getString(R.string.sync_last_users_locations), QMXDBLog.SEVERITY_NORMAL);		
		// Users are synced before devices; the counts both passes return are not used here.
		syncPlannableUsersLocation(prefs.getCompanyId(), false);		
		logger.write(getContext().getString(R.string.sync_last_devices_locations), QMXDBLog.SEVERITY_NORMAL);
		syncPlannableDevicesLocation(prefs.getCompanyId(), false);
		// The same server time goes to SyncData, LastSyncDate and the dispatcher, so all three
		// records carry one value for this run.
		updateSyncData(prefs.getCompanyId(), serverDate.getEpochDateTime());
		LastSyncDate.setLastSyncDate(authority, serverDate.getEpochDateTime());	
		MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.PLANNABLE_LOCATIONS, serverDate.getEpochDateTime());
		long endTime = System.currentTimeMillis();
		log("Sync PlannableLocationsSyncAdapter Ended, time: " + (endTime - startTime) + "ms");
		logger.write(getContext().getString(R.string.finish_sync_plannable_locations), QMXDBLog.SEVERITY_NORMAL);
	}


	@Override
	public void onInformationReport(String message) {
		
	}


	@Override
	protected String getUriSyncAdapter() {
		// Identifier string this adapter reports to the base class.
		return "com.lorlarel.plannablelocations";
	}


	@Override
	public String getIssueToInform() {
		return null;
	}


	@Override
	protected boolean abortSyncCustom() {
		// Never asks the base class to abort a sync.
		return false;
	}

	@Override
	protected boolean showDebugLogs() {
		return DBG;
	}

}
