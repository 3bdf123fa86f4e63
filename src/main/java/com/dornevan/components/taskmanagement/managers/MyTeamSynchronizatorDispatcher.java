/*
 * Process-wide singleton that collects last-sync timestamps per data type into one SyncData and
 * publishes task sync messages on the Broker as stages complete. Each setSynchronizatorData call
 * stores a value and then checks readiness. RELOAD_TASKS is published at most once between resets,
 * as soon as the small set is ready. WAIT_FOR_FULL_SYNC is published on every call made while the
 * full set is ready. reset clears the stored data and re-arms the small message, and
 * getSynchronizationPercentage reports progress.
 */
package com.dornevan.components.taskmanagement.managers;

import android.util.Log;

import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;

public class MyTeamSynchronizatorDispatcher {

    private static final boolean DBG = false;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads; lock guards only that creation.
     */
    private static volatile MyTeamSynchronizatorDispatcher instance;
    private static Object lock = new Object();
    private static final String TAG = "MyTeamSynchronizatorDispatcher";
    /**
     * This flag is public and static, so code outside this class can read or change it. It becomes
     * true once RELOAD_TASKS has been published and goes back to false on reset.
     */
    public static boolean smallSyncConsumed = false;

    private SyncData synchronizatorData;

    public static MyTeamSynchronizatorDispatcher getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance  = new MyTeamSynchronizatorDispatcher();
                }
            }
        }
        return instance;
    }

    private MyTeamSynchronizatorDispatcher(){
        synchronizatorData = new SyncData();
        synchronizatorData.reset();
    }

    public synchronized void reset(){
        log("reset");
        synchronizatorData.reset();
        smallSyncConsumed = false;
    }
    public synchronized void setSynchronizatorData(SyncDataType syncDataType, long value){
        log("setSynchronizatorData:" + syncDataType.getCode() + ":" + value);

        // Types not matched below store nothing but still trigger the readiness check.
        if(SyncDataType.TASKS_DIGITAL_OBJECTS_DOWLOAD == syncDataType){
            synchronizatorData.setLastDigitalObjectsDownloadSyncDate(value);
        }
        if(SyncDataType.GEO_OBJECTS_DOWNLOAD == syncDataType){
            synchronizatorData.setLastGeoObjectsSyncDate(value);
        }
        if(SyncDataType.PLANNABLE_DEVICES == syncDataType){
            synchronizatorData.setLastPlannableDevicesSyncDate(value);
        }
        if(SyncDataType.PLANNABLE_USERS == syncDataType){
            synchronizatorData.setLastPlannableUsersSyncDate(value);
        }
        if(SyncDataType.PLANNABLE_LOCATIONS == syncDataType){
            synchronizatorData.setLastPlannableLocationsSyncDate(value);
        }
        if(SyncDataType.TASKS_DOWNLOAD == syncDataType){
            synchronizatorData.setLastTasksDownloadSyncDate(value);
        }
        if(SyncDataType.TASKS_STATUS_DOWNLOAD == syncDataType){
            synchronizatorData.setLastTasksStatusChangeDownloadSyncDate(value);
        }
        if(SyncDataType.TASKS_STATISTICS_DOWNLOAD == syncDataType){
            synchronizatorData.setLastTaskStatisticsSyncDate(value);
        }
        if(SyncDataType.TASKS_UPLOAD == syncDataType){
            synchronizatorData.setLastTasksUploadSyncDate(value);
        }
        if(SyncDataType.USER_STATES_DOWNLOAD == syncDataType){
            synchronizatorData.setLastUserStatesSyncDate(value);
        }

        processSynchronizationData();
    }

    private static void log(String msg){
        if(DBG){
            Log.i(TAG,msg);
        }
    }

    private synchronized void processSynchronizationData(){
        log("processSynchronizationData ");
        // Example: after reset, the first call that makes the small set ready publishes
        // RELOAD_TASKS and sets the flag, so later calls skip this message until reset runs again.
        if(smallSyncConsumed  == false && synchronizatorData.isSmallSynchronizationReadyToProcess()){

            Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_SYNC,TaskManagementBrokerMessage.RELOAD_TASKS);
            log("processSynchronizationData broadcasting small");
            smallSyncConsumed  = true;
        }
        if(synchronizatorData.isFullSynchronizationReadyToProcess()){
            Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_SYNC,TaskManagementBrokerMessage.WAIT_FOR_FULL_SYNC);
            log("processSynchronizationData broadcasting long");
        }
    }
    public boolean isSmallSyncCompleted(){
        return this.synchronizatorData.isSmallSynchronizationReadyToProcess();
    }
    public int getSynchronizationPercentage(){
        // Reads through the static instance, which is this same object once getInstance has run.
        return instance.calcPercentage();
    }
    private int calcPercentage(){
        return synchronizatorData.calcPercentage();

    }
}
