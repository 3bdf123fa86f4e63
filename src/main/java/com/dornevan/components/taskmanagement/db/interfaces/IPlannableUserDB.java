/*
 * Plannable-user table access: IBaseDB plus per-company id and entity listings, lookup by company
 * and user id, batch update and delete, a user id lookup by login, and a fetch by an id array.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.PlannableUser;

import java.util.List;

public interface IPlannableUserDB extends IBaseDB<PlannableUser>
{

	public List<Integer> getPlannableUsersIdForCompany(int companyId);

	public boolean updateList(List<PlannableUser> users);

	public boolean deleteList(List<PlannableUser> users);

	public PlannableUser getPlannableUser(int companyId, int userId);

	public List<PlannableUser> getPlannableUsersForCompany(int mCompanyId);

	public int getUserIDFromLogin(String login);

	public List<PlannableUser> getFromIds(int[] ids);

}
