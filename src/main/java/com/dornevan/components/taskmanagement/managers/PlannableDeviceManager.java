/*
 * Wraps the plannable-device store for callers that hold a Context, passing each call through to
 * IPlannableDeviceDB. Most reads and deletes look the store up from ServiceFactory on every call.
 * Only add, insertOrUpdate and getBaseDB share one instance, which is cached in plannableDeviceDB
 * on first use. Rows are matched here by company id and device id together.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableDeviceDB;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class PlannableDeviceManager extends AbstractManager<PlannableDevice> {

	private IPlannableDeviceDB plannableDeviceDB;
	
	public PlannableDeviceManager(Context context) {
		super(context);
	}

	public List<PlannableDevice> getPlannableDevicesForCompany(int companyID) {
		
		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).getPlannableDevicesForCompany(companyID);
	}

	public void deleteAll() {
		ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).deleteAll();
	}

	public void add(PlannableDevice pdevice) {

		// Passes updateOrInsert a where clause that matches both columns, so a device is told
		// apart from the same device id under another company; company 7 and device 42 give the
		// arguments "7" and "42", bound in that order.
		getPlannableDeviceDB().updateOrInsert(pdevice, String.format("%s = ? and %s = ?", "company_id", "device_id"), new String[]{ String.valueOf(pdevice.getCompanyId()) , String.valueOf(pdevice.getDeviceId())});

	}

	public List<PlannableDevice> getAll() {

		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).getAll();
	}

	public PlannableDevice getPlannableDevice(int companyId, int deviceId) {

		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).getPlannableDevice(companyId, deviceId);
	}

	public boolean updateList(List<PlannableDevice> plannableDevices) {
		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).updateList(plannableDevices);
	}

	public boolean deleteList(List<PlannableDevice> plannableDevices) {
		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context).deleteList(plannableDevices);
	}

	/**
	 * Looks the store up once and reuses it afterwards; the methods that call ServiceFactory
	 * directly do not use this cache.
	 */
	private IPlannableDeviceDB getPlannableDeviceDB() {
		if(plannableDeviceDB == null)
		{
			plannableDeviceDB = ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, super.context);
		}
		
		return plannableDeviceDB;
	}

	@Override
	public IBaseDB<?> getBaseDB() {
		return getPlannableDeviceDB();
	}
	
	public boolean insertOrUpdate(PlannableDevice plannableDevice) {
		return getPlannableDeviceDB().insertOrUpdate(plannableDevice);
	}

	public List<Integer> getPlannableDevicesIdsForCompany(int companyId) {
		
		return ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, context).getPlannableDevicesidsForCompany(companyId);
	}

}
