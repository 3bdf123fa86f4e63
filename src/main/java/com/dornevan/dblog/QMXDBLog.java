/*
 * Writes, updates, reads and deletes log rows for one module through QMXLogHelper, and launches
 * ShowLog3 to display them. Each instance draws a random GUID when it is built and tags every row
 * it inserts with that GUID, its module and a severity from the constants below. The
 * ISyncDBReporter callbacks feed the same insert: reports and errors become rows of the matching
 * severity, while the connection, finish and listener callbacks do nothing.
 */
package com.dornevan.dblog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornevan.dblog.activities.ShowLog;
import com.dornevan.dblog.activities.ShowLog3;
import com.dornevan.dblog.sql.QMXLog;
import com.dornevan.dblog.sql.QMXLogHelper;
import com.dornevan.synchronization.ISyncDBReporter;

import java.util.ArrayList;
import java.util.UUID;

public class QMXDBLog implements ISyncDBReporter {
    @SuppressWarnings("unused")
    private static final String TAG = "QMXDBLog";
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Context context;
    private final String module;
    /**
     * Random per instance, so rows written by one QMXDBLog share a GUID and rows from two
     * instances differ.
     */
    private String guid;

    /**
     * Always false, which matches getIssueToInform always returning null.
     */
    public boolean hasIssueToInform() {
        return false;
    }


    private QMXLogHelper helper = null;

    public QMXDBLog(Context context, String module) {
        this.context = context;
        //generates unique GUID
        guid = UUID.randomUUID().toString();

        this.module = module;
        this.helper = new QMXLogHelper(context);
        // Runs on every construction, including each time a log screen builds an instance just to
        // read, so the purge happens before that read.
        helper.purge();
    }

    /**
     * Severity codes stored with each row: write(data) and report use 0, reportError uses 4.
     */
    public static final int SEVERITY_NORMAL = 0;
    public static final int SEVERITY_DEBUG = 1;
    public static final int SEVERITY_INFORMATION = 2;
    public static final int SEVERITY_WARNING = 3;
    public static final int SEVERITY_ERROR = 4;


    public long write(String data, int severity) {

        return helper.insert(module, guid, data, severity, true);
    }

    public long write(String data) {
        //0 means normal
        return write(data, SEVERITY_NORMAL);
    }

    public long update(long id, String data) {
        return helper.update(id, data, true);
    }

    public void show(Context context) {
        Intent intent = new Intent(context, ShowLog3.class);

        Bundle bundle = new Bundle();
        bundle.putString(ShowLog.MODULE_KEY, module);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Same launch as show, but it uses the context saved by the constructor; ShowLog3 reads the
     * extra under its own key constant, which holds the same string as ShowLog.MODULE_KEY.
     */
    public void showModule() {
        Intent intent = new Intent(context, ShowLog3.class);

        Bundle bundle = new Bundle();
        bundle.putString(ShowLog.MODULE_KEY, module);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }


    /**
     * Collects this module's rows into a fresh list; if the helper adds none, the caller gets an
     * empty list, not null.
     */
    public ArrayList<QMXLog> readModule() {
        ArrayList<QMXLog> obj = new ArrayList<>();
        helper.getAllFromModule(this.module, obj);

        return obj;
    }


    public void delete() {
        helper.deleteFromModule(this.module);
    }

    @Override
    public void onFinish(boolean success, String message) {

    }

    @Override
    public long report(String message) {
        return helper.insert(module, guid, message, SEVERITY_NORMAL, true);
    }

    @Override
    public long reportError(String message) {
        return helper.insert(module, guid, message, SEVERITY_ERROR, true);
    }

    @Override
    public long reportDebug(String message) {
        return helper.insert(module, guid, message, SEVERITY_DEBUG, true);
    }

    @Override
    public long reportInformation(String message) {
        return helper.insert(module, guid, message, SEVERITY_INFORMATION, true);
    }

    @Override
    public long reportWarning(String message) {
        return helper.insert(module, guid, message, SEVERITY_WARNING, true);
    }

    /**
     * onError and informSecurityIssue both store the message at error severity (4), the same as
     * reportError.
     */
    @Override
    public void onError(String message) {
        this.reportError(message);
    }

    @Override
    public void secureConnectStarted() {

    }

    @Override
    public void secureConnectFinished() {

    }

    @Override
    public void onInformationReport(String message) {
        this.reportInformation(message);
    }

    @Override
    public void informSecurityIssue(String message) {
        this.reportError(message);
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    public void clearListener() {

    }
}
