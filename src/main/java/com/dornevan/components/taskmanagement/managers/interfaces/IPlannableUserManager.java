/*
 * Declares storage for plannable users: single add, insert-or-update, bulk list update and delete,
 * delete-all, and lookups by company, by company and user id, by login, and by an array of user
 * ids. Extending ITransaction also exposes the underlying database through getBaseDB.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.PlannableUser;

import java.util.List;

public interface IPlannableUserManager extends ITransaction {
    public abstract void add(PlannableUser user);
    public abstract void deleteAll();
    public abstract List<PlannableUser> getAll();
    public abstract List<PlannableUser> getPlannableUsersForCompany(int companyID);
    public abstract PlannableUser getPlannableUser(int companyId, int userId);
    public abstract boolean deleteList(List<PlannableUser> plannableUsers);

	public abstract boolean updateList(List<PlannableUser> cUsers);

    public abstract boolean insertOrUpdate(PlannableUser user);
    public abstract int getUserIDFromLogin(String login);
    public abstract List<PlannableUser> getFromIds(int[] users);

	public abstract List<Integer> getPlannableUsersIdsForCompany(int companyId);
}
