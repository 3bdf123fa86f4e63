/*
 * Passes plannable-user operations through to IPlannableUserDB. Every method reaches the store
 * through getPlannableUserDB, so one instance is looked up from ServiceFactory on first use and
 * then reused. Implementing IPlannableUserManager lets callers obtain the class by that interface.
 * Users are matched by company id and user id together, and getUserIDFromLogin maps a login string
 * to a user id through the store.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableUserDB;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class PlannableUserManager extends AbstractManager<PlannableUser> implements IPlannableUserManager {

	private IPlannableUserDB plannableUserDB;
	
	public PlannableUserManager(Context context) {
		super(context);
	}

	@Override
	public List<PlannableUser> getPlannableUsersForCompany(int pCompanyId) {
		return getPlannableUserDB().getPlannableUsersForCompany(pCompanyId);
	}
	
	@Override
	public List<Integer> getPlannableUsersIdsForCompany(int pCompanyId) {
		return getPlannableUserDB().getPlannableUsersIdForCompany(pCompanyId);
	}

	@Override
	public List<PlannableUser> getFromIds(int[] userIds) {
		return getPlannableUserDB().getFromIds(userIds);
	}
	
	@Override
	public PlannableUser getPlannableUser(int companyId, int userId) {
		return getPlannableUserDB().getPlannableUser(companyId, userId);
	}

	@Override
	public void deleteAll() {
		getPlannableUserDB().deleteAll();
	}

	@Override
	public void add(PlannableUser plannableUser) {

		// The where clause selects on company_id and user_id together; company 7 with user 12
		// gives the arguments "7" and "12", bound in that order to the two placeholders.
		getPlannableUserDB().updateOrInsert(plannableUser, String.format(" %s=? and %s = ?", "company_id", "user_id"), new String[]{ String.valueOf(plannableUser.getCompanyId()) , String.valueOf(plannableUser.getUserId())});
		
	}

	@Override
	public List<PlannableUser> getAll() {

		return getPlannableUserDB().getAll();
	}

	@Override
	public boolean updateList(List<PlannableUser> plannableUsers) {
		return getPlannableUserDB().updateList(plannableUsers);
	}

	@Override
	public boolean deleteList(List<PlannableUser> plannableUsers) {
		return getPlannableUserDB().deleteList(plannableUsers);
	}

	@Override
	public int getUserIDFromLogin(String login) {
		return getPlannableUserDB().getUserIDFromLogin(login);
	}
	
	private IPlannableUserDB getPlannableUserDB() {
		if(plannableUserDB == null)
		{
			plannableUserDB = ServiceFactory.getInstance().getService(IPlannableUserDB.class, super.context);
		}
		
		return plannableUserDB;
	}

	/**
	 * Gives the base class the same cached store instance that every other method here uses.
	 */
	@Override
	public IBaseDB<?> getBaseDB() {
		return getPlannableUserDB();
	}

	@Override
	public boolean insertOrUpdate(PlannableUser plannableUser) {
		return getPlannableUserDB().insertOrUpdate(plannableUser);
	}

}
