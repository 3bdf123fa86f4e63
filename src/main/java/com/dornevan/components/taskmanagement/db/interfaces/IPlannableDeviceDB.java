/*
 * Plannable-device table access: IBaseDB plus per-company id and entity listings, lookup by
 * company and device id, and batch update and delete over lists.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.PlannableDevice;

import java.util.List;

public interface IPlannableDeviceDB extends IBaseDB<PlannableDevice>
{

	public List<Integer> getPlannableDevicesidsForCompany(int companyId);

	public boolean updateList(List<PlannableDevice> devices);

	public boolean deleteList(List<PlannableDevice> devices);

	public PlannableDevice getPlannableDevice(int companyId, int deviceId);

	public List<PlannableDevice> getPlannableDevicesForCompany(int mCompanyId);

}
