/*
 * Passes resource-group operations through to QuatenusResourceGroupDB, which getsDB caches after
 * the first lookup from ServiceFactory. Updates, inserts, single deletes and the list, cursor and
 * count reads are synchronized on the manager, so calls to them through one manager run one at a
 * time. getCurrent, getBaseDB and the two bulk deletes are not synchronized.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.database.Cursor;

import com.dornevan.components.taskmanagement.db.QuatenusResourceGroupDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class QuatenusResourceGroupManager extends AbstractManager<QuatenusResourceGroup> {

	private QuatenusResourceGroupDB mResourceGroupDB;

	public QuatenusResourceGroupManager(Context context) {
		super(context);
	}

	private QuatenusResourceGroupDB getsDB() {

		if (mResourceGroupDB == null) {
			mResourceGroupDB = ServiceFactory.getInstance().getService(QuatenusResourceGroupDB.class, super.context);
		}

		return mResourceGroupDB;
	}

	/**
	 * Reads one QuatenusResourceGroup from a cursor the caller supplies, such as one returned by
	 * getAllCursor.
	 */
	public QuatenusResourceGroup getCurrent(Cursor cursor) {
		return getsDB().getEntityFromCursor(cursor);
	}

	public synchronized boolean update(QuatenusResourceGroup pQuatenusResourceGroup) {
		return getsDB().update(pQuatenusResourceGroup);
	}

	public synchronized long insert(QuatenusResourceGroup pQuatenusResourceGroup) {

		return getsDB().insert(pQuatenusResourceGroup);
	}

	/**
	 * Behaves exactly like insert: both return the value of the store's insert call.
	 */
	public synchronized long add(QuatenusResourceGroup pQuatenusResourceGroup) {

		return getsDB().insert(pQuatenusResourceGroup);
	}

	public synchronized boolean delete(QuatenusResourceGroup pQuatenusResourceGroup) {
		return getsDB().delete(pQuatenusResourceGroup);
	}

	public synchronized List<QuatenusResourceGroup> getAllFromCompanies(int[] companyIds) {
		return getsDB().getAllFromCompanies(companyIds);
	}

	public synchronized Cursor getAllCursor() {
		return getsDB().getAllCursor();
	}

	public synchronized int getAllCount() {
		return getsDB().getAllCount();
	}

	@Override
	public IBaseDB<?> getBaseDB() {
		return getsDB();
	}

	/**
	 * Not synchronized, so it can run while a synchronized call on this manager is still in
	 * progress.
	 */
	public boolean deleteAll() {
		return getsDB().deleteAll();
	}

	public boolean deleteAllFromCompanies(int[] companyIds) {
		return getsDB().deleteAllFromCompanies(companyIds);
	}

}
