package com.dornevan.web.writers;

import android.content.Context;

import com.dornevan.dal.QuatenusFileAssociatorItem;
import com.dornevan.dal.QuatenusFileAssociatorResult;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusFileAssociatorResultXmlHandler;

/**
 * Links a file uploaded with QuatenusFileUploader to an object (a task, a task's audio comment, a
 * task geo object), making it a digital object of that object. load() gives one
 * QuatenusFileAssociatorResult.
 */
public class QuatenusFileAssociator extends QuatenusWSGetLoader<QuatenusFileAssociatorResult> {

    public static final String ASSOCIATE_PATH = "/Quatenus10/QDats/Documents/DigitalDocuments/DigitalDocumentAssociate.aspx";

    /** No company given: the application's current company is used. */
    private static final int CURRENT_COMPANY = -1;

    private final QuatenusFileAssociatorItem item;
    private final int companyId;

    /** Associates in the application's current company. */
    public QuatenusFileAssociator(QuatenusFileAssociatorItem item) {
        this(item, CURRENT_COMPANY);
    }

    /** Associates in the given company (the company of the object). */
    public QuatenusFileAssociator(QuatenusFileAssociatorItem item, int companyId) {
        this.item = item;
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        int company = companyId == CURRENT_COMPANY ? preferences.getCompanyId() : companyId;
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), ASSOCIATE_PATH)
                .addQueryParameter("companyId", String.valueOf(company))
                .addQueryParameter("objectId", String.valueOf(item.getObjectId()))
                .addQueryParameter("objectType", item.getObjectType() == null ? "" : item.getObjectType())
                .addQueryParameter("quatenusImageId", String.valueOf(item.getQuatenusImageId()))
                .addQueryParameter("localImageId", String.valueOf(item.getLocalImageId()))
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        return new QuatenusFileAssociatorResultXmlHandler(collection, new QuatenusEncryptedResult());
    }
}
