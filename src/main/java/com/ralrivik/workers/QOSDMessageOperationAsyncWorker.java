package com.ralrivik.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.database.helper.QOSDMessageOperationAsyncHelper;
import com.dornevan.utils.LogUtils;
import com.ralrivik.web.QOSDMessagesWebClient;

/**
 * Sends the message operations waiting on the device (read receipts, deletions) to the server;
 * each accepted one is marked sent. Runs as unique work when there is a network; when the work
 * manager is not available it runs on a plain thread.
 */
public class QOSDMessageOperationAsyncWorker extends Worker {

    private static final String LOG_TAG = "QOSDMessageOperation";
    private static final String WORK_NAME = "QOSDMessageOperationAsyncWorker";

    public QOSDMessageOperationAsyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** Schedules the sending of the waiting operations. */
    public static void start() {
        final Context context = QuatenusBaseApplication.get().getApplicationContext();
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(QOSDMessageOperationAsyncWorker.class)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
        } catch (IllegalStateException e) {
            LogUtils.d(LOG_TAG, "No work manager: " + e);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendAll(context);
                }
            }, WORK_NAME).start();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        return sendAll(getApplicationContext()) ? Result.success() : Result.retry();
    }

    /** Sends every waiting operation; true when all were accepted. */
    static synchronized boolean sendAll(Context context) {
        boolean all = true;
        for (QOSDMessageOperationAsync operation : QOSDMessageOperationAsyncHelper.getAllUnsent()) {
            if (QOSDMessagesWebClient.setMessageOperation(context, operation)) {
                QOSDMessageOperationAsyncHelper.setSent(operation.getOperationId());
            } else {
                all = false;
            }
        }
        return all;
    }
}
