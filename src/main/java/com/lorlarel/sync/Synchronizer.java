/*
 * Background thread that runs a synchronization and reports its progress to a listener. It gets an
 * ISynchronizationManager from ServiceFactory and runs the peripheral data step before the task
 * steps, as the SynchronizationInformation selects. After the task steps it publishes a reload
 * message on the Broker. All listener callbacks run on this worker thread, not on the caller's
 * thread.
 */
package com.lorlarel.sync;

import android.content.Context;

import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.managers.interfaces.ISynchronizationManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.R;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.dos.SynchronizationInformation;

import org.apache.commons.lang3.StringUtils;

public class Synchronizer extends Thread {

    private ISynchronizationEventsListener listener;
    private Context context;
    private SynchronizationInformation synchronizationInformation;

    public Synchronizer(Context context, ISynchronizationEventsListener listener, SynchronizationInformation synchronizationInformation){

        this.context = context;
        this.listener = listener;
        this.synchronizationInformation = synchronizationInformation;

    }

    @Override
    public void run() {

        // With no listener the thread does no synchronization at all.
        if (listener != null) {

            ISynchronizationManager service = (ISynchronizationManager) ServiceFactory.getInstance().getService(ISynchronizationManager.class, context);

            if (synchronizationInformation.contains(SyncDataType.PERIPHERIAL_DATA)){
                listener.onSynchronizationStarted(context.getResources().getString(R.string.peripheral_data));
                service.synchronizePeripherialData();
            }

            // Asking for either task download or task upload runs both: an upload to the server,
            // then a download from it.
            if (synchronizationInformation.contains(SyncDataType.TASKS_DOWNLOAD) || synchronizationInformation.contains(SyncDataType.TASKS_UPLOAD)) {

                listener.onSynchronizationStarted(StringUtils.capitalize(context.getResources().getString(R.string.tasks)));
                // Local tasks are pushed before tasks are pulled from the server.
                service.synchronizeTasksToServer();

                // Dates are sent in seconds; -1 when not set
                long beginDate =  (synchronizationInformation.getStartDate() != null)?synchronizationInformation.getStartDate().getTimeInMillis()/1000:-1;
                // Integer division drops the milliseconds; for example, 90,500 ms becomes 90.
                long endDate =  (synchronizationInformation.getEndDate() != null)?synchronizationInformation.getEndDate().getTimeInMillis() / 1000:-1;

                service.synchronizeTasksFromServer(synchronizationInformation.getDeviceId(), synchronizationInformation.getUserId(), beginDate, endDate, -1);
                // Published only after the server pull, so subscribers reload tasks that include
                // the downloaded data.
                Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_SYNC, TaskManagementBrokerMessage.RELOAD_TASKS);
            }

            // Always reports success. An exception from any step ends run before this line, so in
            // that case no finish callback is made.
            listener.onSynchronizationFinished(true);
        }
    }
}
