/*
 * Sync-pool table access: IBaseDB plus listings filtered by a type string, dedicated listings for
 * task comments, comment removals, and user and device photos, and delete by id.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;

import java.util.List;

public interface ISyncPoolEntityDB extends IBaseDB<SyncPoolEntity> {

    List<SyncPoolEntity> getAllSyncEntities(String type);

    List<SyncPoolEntity> getAllTaskCommentsRemoval();

    List<SyncPoolEntity> getAllTaskComments();

    boolean delete(int id);

    List<SyncPoolEntity> getAllPlannableUserEntityPhotos();

    List<SyncPoolEntity> getAllPlannableDeviceEntityPhotos();

}
