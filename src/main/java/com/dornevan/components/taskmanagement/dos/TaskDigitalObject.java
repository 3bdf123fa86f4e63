package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.utils.ColorGenerator;
import com.dornevan.utils.ImageUtils;
import com.dornevan.view.TextDrawable;

import java.text.DecimalFormat;

/**
 * Task Digital Object
 */
public class TaskDigitalObject {

    /**
     * Task Source type
     */
    public enum TaskSource {
        /**
         * Task direct source
         */
        Task,
        /**
         * Task resource source
         */
        TaskResource,
        /**
         * Task Geo target (geo object, geo area) source
         */
        TaskGeoObject
    }

    private long companyId;
    private int digitalObjectId;
    private String digitalObjectType;
    private String lastChangeUser;
    private long lastUpdatedDateAsEpoch;
    private int linkExternalEntityId;
    private String mimeType;
    private String name;
    private String notes;
    private int size;
    private TaskSource source;
    private PendingDigitalDocument pendingDigitalDocument;
    private String digitalObjectLocalId;
    private String absolutePath;

    /**
     * @return the companyid
     */
    public long getCompanyId() {
        return this.companyId;
    }

    /**
     * @param companyId set the companyid
     */
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * @return the digitaobjectid
     */
    public int getDigitalObjectId() {
        return this.digitalObjectId;
    }

    /**
     * @param digitalObjectId set the digitalobjectid
     */
    public void setDigitalObjectId(int digitalObjectId) {
        this.digitalObjectId = digitalObjectId;
    }

    /**
     * @return the digitalObjectType
     */
    public String getDigitalObjectType() {
        return this.digitalObjectType;
    }

    /**
     * @param digitalObjectType set the digitalObjectType
     */
    public void setDigitalObjectType(String digitalObjectType) {
        this.digitalObjectType = digitalObjectType;
    }

    /**
     * @return the lastChangeUser
     */
    public String getLastChangeUser() {
        return this.lastChangeUser;
    }

    /**
     * @param lastChangeUser set the lastChangeUser
     */
    public void setLastChangeUser(String lastChangeUser) {
        this.lastChangeUser = lastChangeUser;
    }

    /**
     * @return the lastUpdatedDateAsEpoch
     */
    public long getLastUpdatedDateAsEpoch() {
        return this.lastUpdatedDateAsEpoch;
    }

    /**
     * @param lastUpdatedDateAsDate set the lastUpdatedDateAsEpoch
     */
    public void setLastUpdatedDateAsEpoch(long lastUpdatedDateAsDate) {
        this.lastUpdatedDateAsEpoch = lastUpdatedDateAsDate;
    }

    /**
     * @return the linkExternalEntityId
     */
    public int getLinkExternalEntityId() {
        return this.linkExternalEntityId;
    }

    /**
     * @param linkExternalEntityId set the linkExternalEntityId
     */
    public void setLinkExternalEntityId(int linkExternalEntityId) {
        this.linkExternalEntityId = linkExternalEntityId;
    }

    /**
     * @return the mime type
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * @param mimeType set the mime type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name set the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return this.notes;
    }

    /**
     * @param notes set the notes
     */
    public void setNotes(String notes) {
        // A null argument is stored as an empty string, so this setter never leaves notes null.
        // The field is still null until the setter has been called once.
        if (notes == null) {
            this.notes = "";
        }
        else {
            this.notes = notes;
        }
    }

    /**
     * @return the size
     */
    public int getSize() {
        return this.size;
    }

    /**
     * @param size set the size
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * @return the source
     */
    public TaskSource getSource() {
        return this.source;
    }

    /**
     * @return the source as string
     */
    public String getSourceAsString() {
        // Throws NullPointerException while source has never been set. The result is the exact
        // constant name, which setSource(String) accepts back.
        return this.source.name();
    }

    /**
     * @param source set the source
     */
    public void setSource(TaskSource source) {
        this.source = source;
    }

    /**
     * @param source set the source
     */
    public void setSource(String source) {
        // valueOf needs an exact, case-sensitive constant name such as "TaskResource". An unknown
        // name throws IllegalArgumentException and null throws NullPointerException.
        this.source = TaskSource.valueOf(source);
    }

    /**
     * @return the pendingDigitalDocument
     */
    public PendingDigitalDocument getPendingDigitalDocument() {
        return this.pendingDigitalDocument;
    }

    /**
     * @param pendingDigitalDocument set the pendingDigitalDocument
     */
    public void setPendingDigitalDocument(PendingDigitalDocument pendingDigitalDocument) {
        this.pendingDigitalDocument = pendingDigitalDocument;
    }

    /**
     * @return the pendingDigitalDocument error message, or null if there is none
     */
    public String getPendingDigitalDocumentError() {
        if (this.pendingDigitalDocument != null) {
            return this.pendingDigitalDocument.getErrorMessage();
        }
        return null;
    }

    /**
     * @return the digitalObjectLocalId
     */
    public String getDigitalObjectLocalId() {
        return this.digitalObjectLocalId;
    }

    /**
     * @param digitalObjectLocalId set the digitalObjectLocalId
     */
    public void setDigitalObjectLocalId(String digitalObjectLocalId) {
        this.digitalObjectLocalId = digitalObjectLocalId;
    }

    /**
     * @return the absolutePath
     */
    public String getAbsolutePath() {
        return this.absolutePath;
    }

    /**
     * @param absolutePath set the absolutePath
     */
    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Get the attachment icon
     */
    public Drawable getIcon() {
        // The default is a bullet tinted with the primary colour. A pending document with no error
        // message tints the same bullet dark yellow. One with an error switches to a red error
        // icon.
        Context context = QuatenusBaseApplication.get().getApplicationContext();
        int resId = R.drawable.ic_list_bullet;
        int resColorId = R.color.cyanea_primary;
        if (this.pendingDigitalDocument != null) {
            // Both a null and an empty error message count as "no error".
            if (TextUtils.isEmpty(this.pendingDigitalDocument.getErrorMessage())) {
                resColorId = R.color.darkYellow;
            }
            else {
                resColorId = R.color.red;
                resId = R.drawable.ic_error_red_16dp;
            }
        }
        return ImageUtils.tintDrawable(context, resId, ContextCompat.getColor(context, resColorId));
    }

    /**
     * Get the document image to show in card view
     */
    public Drawable getImage() {
        Drawable img;
        // A switch on a null string throws NullPointerException, so digitalObjectType must be set
        // before this is called. Matching is exact and case-sensitive and includes the leading
        // dot, so ".JPG" or "jpg" falls through to the default.
        switch (this.digitalObjectType) {
            case ".jpg":
            case ".png":
            case ".jpeg":
                {
                    img = ImageUtils.getRoundedDrawable(QuatenusBaseApplication.get(), QuatenusBaseApplication.get().getResources().getDrawable(R.drawable.image_icon));
                    break;
                }

            case ".doc":
            case ".docx":
                {
                    img = ImageUtils.getRoundedDrawable(QuatenusBaseApplication.get(), QuatenusBaseApplication.get().getResources().getDrawable(R.drawable.office_icon));
                    break;
                }

            case ".pdf":
                {
                    img = ImageUtils.getRoundedDrawable(QuatenusBaseApplication.get(), QuatenusBaseApplication.get().getResources().getDrawable(R.drawable.pdf_icon));
                    break;
                }

            case ".xls":
            case ".xlsx":
                {
                    img = ImageUtils.getRoundedDrawable(QuatenusBaseApplication.get(), QuatenusBaseApplication.get().getResources().getDrawable(R.drawable.excel_icon));
                    break;
                }

            default:
                {
                    // unknown type: round "?" text drawable
                    img = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round().build("?", ColorGenerator.MATERIAL.getColor("?"));
                    break;
                }
        }
        return img;
    }

    /**
     * Gets formated file size
     */
    public String getFileSize() {
        String size = null;
        // A size of zero or below, including the -1 "not synced" marker, gives null rather than "0
        // B".
        if (this.size > 0) {
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            // This is floor(log base 1024 of size), which picks the unit. For example, 1536 gives
            // about 1.058, truncated to 1, so the output is 1536 / 1024 = "1.5 KB". 1000 gives 0,
            // so the output is "1,000 B". Because size is an int (at most 2,147,483,647, about 3.1
            // in log 1024), the index never goes past 3, so "TB" is never used.
            int digitGroups = (int) (Math.log10(this.size) / Math.log10(1024));
            // The pattern keeps at most one decimal digit. Grouping and decimal separators follow
            // the default locale.
            size = new DecimalFormat("#,##0.#").format(this.size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return size;
    }

    /**
     * Gets error message
     */
    public String getErrorMessage() {
        // a size of -1 means no sync has been performed yet
        if (this.size == -1) {
            // Only the exact value -1 produces a message; every other size returns null.
            return QuatenusBaseApplication.get().getString(R.string.no_do_sync_performed_yet);
        }
        return null;
    }
}
