/*
 * Thin manager over DocumentTypeConfigurationDB, which is fetched lazily from ServiceFactory and
 * cached in mDocumentConfigurationDB. The query, count and id-based delete methods are
 * synchronized on this manager, so they run one at a time per instance. deleteAll() and addAll are
 * not synchronized.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.DocumentTypeConfigurationDB;
import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class DocumentTypeConfigurationManager extends AbstractManager<DocumentTypeConfigurationDB> {

    private DocumentTypeConfigurationDB mDocumentConfigurationDB;

    public DocumentTypeConfigurationManager(Context context) {
        super(context);
    }

    /**
     * The first call asks ServiceFactory using the stored Context, and later calls reuse the
     * cached reference.
     */
    private DocumentTypeConfigurationDB getDB() {
        if (mDocumentConfigurationDB == null) {
            mDocumentConfigurationDB = ServiceFactory.getInstance().getService(DocumentTypeConfigurationDB.class, context);
        }
        return mDocumentConfigurationDB;
    }

    public synchronized List<DocumentTypeConfiguration> getAll(int clientVersion) {
        return getDB().getAll(clientVersion);
    }

    public synchronized int deleteAll(int[] ids) {
        return getDB().deleteAll(ids);
    }

    public synchronized int getAllCount() {
        return getDB().getAllCount();
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getDB();
    }

    public boolean deleteAll() {
        return getDB().deleteAll();
    }

    public void addAll(List<DocumentTypeConfiguration> entities) {
        // Hands the whole list to the database insert and discards its result.
        getDB().insert(entities);
    }
}
