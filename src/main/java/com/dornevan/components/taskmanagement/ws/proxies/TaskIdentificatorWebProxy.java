/*
 * Builds the paged GET request that lists a user's tasks and has its XML response parsed into the
 * loader's collection. The constructor validates the ids and dates, turns null dates into -1, and
 * switches paging on at 250 rows per page before any request is made. getUrl writes every
 * parameter name, but writes a value only when it is not -1, so an unset id or date goes out as an
 * empty value. getXMLParser hands the inherited collection and the caller's totalRows to the
 * adapter, which fills that collection.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.TaskIdentificator;
import com.dornevan.components.taskmanagement.ws.adapters.TaskIdentificatorWebAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class TaskIdentificatorWebProxy extends QuatenusWSGetLoader<TaskIdentificator>
{
    private final int companyId;
    private final int deviceId;
    private final int userId;
    private final long startDate;
    private final long endDate;
    private final long lastRequestDate;
    /**
     * Not final and may be null; it is passed unchanged to the adapter on every parse.
     */
    private Integer totalRows;


    /**
     * validateParams runs before any field is set, so an invalid argument throws and no instance
     * is built; companyId is passed through without a check.
     */
    public TaskIdentificatorWebProxy(int deviceId, int userId, int companyId,
                                     Long startDate,
                                     Long endDate,
                                     Long lastRequestDate,
                                     Integer totalRows)
    {
        validateParams(deviceId, userId, startDate, endDate, lastRequestDate);
        this.companyId = companyId;
        this.deviceId = deviceId;
        this.userId = userId;
        // A null date becomes -1, the same marker getUrl uses to send the parameter with an empty
        // value.
        this.startDate = startDate != null ? startDate.longValue() : -1L;
        this.endDate = endDate != null ? endDate.longValue() : -1L;
        this.lastRequestDate = lastRequestDate != null ? lastRequestDate.longValue() : -1L;
        // pageSize and isPagingEnabled are inherited loader fields; getUrl sends pageSize together
        // with the loader's current pageNumber.
        this.pageSize = 250;
        this.isPagingEnabled = true;
        this.totalRows = totalRows;

    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences appPrefs)
    {
        // The base address from preferences is followed by the fixed service path and "?", and
        // every parameter after it is appended with a leading "&".
        StringBuilder url = new StringBuilder(
                String.format(
                        "%s%s?",
                        appPrefs.getUrl(),
                        "/quatenus10/QDats/SrvGtiTeamGet.svc/" +
                                "GetTasksOfUserFromDate"));
        url.append(String.format("%s=", TaskWebProxyURLParamNames.DEVICE_ID));
        // -1 means "not set": the name stays and the value is left empty, so deviceId -1 with
        // userId 7 gives "deviceId=&userId=7".
        if (this.deviceId != -1) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            url.append(String.format(Locale.US, "%d", this.deviceId));
        }
        url.append(String.format("&%s=", TaskWebProxyURLParamNames.USER_ID));
        if (this.userId != -1) {
            url.append(String.format(Locale.US, "%d", this.userId));
        }
        url.append(String.format(
                "&%s=",
                TaskWebProxyURLParamNames.COMPANY_ID));
        if (this.companyId != -1) {
            url.append(String.format(Locale.US, "%d", this.companyId));
        }

        url.append(String.format(
                "&%s=",
                TaskWebProxyURLParamNames.LAST_REQUEST_DATE));
        if (this.lastRequestDate != -1) {
            url.append(String.format(Locale.US, "%d", this.lastRequestDate));
        }

        url.append(String.format(
                "&%s=",
                TaskWebProxyURLParamNames.START_DATE));
        if (this.startDate != -1) {
            url.append(String.format(Locale.US, "%d", this.startDate));
        }
        url.append(String.format(
                "&%s=",
                TaskWebProxyURLParamNames.END_DATE));
        if (this.endDate != -1) {
            url.append(String.format(Locale.US, "%d", this.endDate));
        }
        // Culture, the fixed "UTC" zone, the current page and the page size are always sent with
        // values, for example "&currentPage=1&pageSize=250" when pageNumber is 1.
        url.append(String.format(
                "&%s=%s",
                TaskWebProxyURLParamNames.CULTURE_INFO,
                QuatenusSystem.getCultureInfo()))
                .append(String.format(
                        "&%s=%s",
                        TaskWebProxyURLParamNames.TIME_ZONE_INFO,
                        "UTC"))
                .append(String.format(Locale.US,
                        "&%s=%d",
                        TaskWebProxyURLParamNames.CURRENT_PAGE,
                        this.pageNumber))
                .append(String.format(Locale.US,
                        "&%s=%d",
                        TaskWebProxyURLParamNames.PAGE_SIZE,
                        this.pageSize));

        // Logs the company id and the size of the inherited currentCollection at the moment the
        // URL is built.
        log(String.format(Locale.US,
                "Task for company %d : %s",
                this.companyId,
                this.currentCollection.size()));
        return url.toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser()
    {

        // The cast requires the inherited collection to be an ArrayList; the adapter adds the
        // parsed tasks to that same list.
        return new TaskIdentificatorWebAdapter(
                (ArrayList<TaskIdentificator>) this.collection,
                this.totalRows,
                new QuatenusEncryptedResult());
    }

    /**
     * Every value may be -1 as the "unset" marker, and anything lower is rejected, so deviceId -2
     * throws IllegalArgumentException and deviceId -1 passes.
     */
    private void validateParams(int deviceId,
                                int userId,
                                Long startDate,
                                Long endDate,
                                Long lastRequestDate)
    {
        if (deviceId < -1) {
            throw new IllegalArgumentException(
                    "deviceId must be >= -1! Value was: " + String.valueOf(deviceId));
        }
        if (userId < -1) {
            throw new IllegalArgumentException(
                    "userId must be >= -1! Value was: " + String.valueOf(userId));
        }
        if (startDate != null && startDate.longValue() < -1L) {
            throw new IllegalArgumentException("startDate must be >= -1!");
        }
        if (endDate != null && endDate.longValue() < -1L) {
            throw new IllegalArgumentException("endDate must be >= -1!");
        }
        // Compared only when both dates are non-null and the end is not -1 (no end date). A -1
        // start with a later end passes. A bad order throws IllegalStateException, not
        // IllegalArgumentException.
        if (null != endDate && null != startDate && endDate.longValue() != -1L
                && endDate.longValue() < startDate.longValue()) {
            throw new IllegalStateException(
                    "endDate must be >= than startDate!");
        }
        // Checked after the date order, so a call with a bad order and a bad lastRequestDate
        // reports the IllegalStateException.
        if (lastRequestDate != null && lastRequestDate.longValue() < -1L) {
            throw new IllegalArgumentException("lastRequestDate must be >= -1!");
        }
    }


    /**
     * Query-string names that getUrl writes in front of each value.
     */
    private static class TaskWebProxyURLParamNames
    {
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String USER_ID = "userId";
        public static final String DEVICE_ID = "deviceId";
        public static final String TIME_ZONE_INFO = "timeZoneInfo";
        public static final String CULTURE_INFO = "cultureInfo";
        public static final String LAST_REQUEST_DATE = "lastRequestDate";
        public static final String COMPANY_ID = "companyId";
        public static final String CURRENT_PAGE = "currentPage";
        public static final String PAGE_SIZE = "pageSize";
    }


}
