package com.dornevan.components.taskmanagement.dos;

import com.dornevan.dal.ImageTargetType;

/**
 * Class used for synchronization pool
 * 
 * 
 */
public class SyncPoolEntity
{
    /**
     * Enumeration that shows which type of entity is used for synchronization
     * 
     * 
     */
    public enum SyncPoolEntityType
    {
        TASK_COMMENT, TASK_COMMENT_REMOVAL, PLANNABLE_ENTITY_PHOTO, USER_PHOTO, DEVICE_PHOTO;

        /**
         * Matches constant names ignoring case, so "task_comment" gives TASK_COMMENT. A null or
         * unknown string returns null rather than throwing.
         */
        public static SyncPoolEntityType getSyncPoolEntityTypeFromString(final String syncPoolEntityTypeString)
        {
            for (final SyncPoolEntityType enumValue : SyncPoolEntityType.values())
            {
                if (enumValue.toString().equalsIgnoreCase(syncPoolEntityTypeString))
                {
                    return enumValue;
                }
            }
            return null;
        }
    }

    /**
     * 0 means no local id has been assigned yet.
     */
    private int localEntityId = 0;
    private SyncPoolEntityType entityType;
    private int companyId;
    private long insertedDate;
    private int taskId;
    private int objectId;
    private ImageTargetType imageTargetType;

    /**
     * Generate sync pool entity for photo.
     * 
     * @param companyId
     *            id of company
     * @param insertedDate
     *            inserted date
     * @param objectId
     *            id of object
     * @param type
     *            image type
     * @return sync pool entity
     */
    public static SyncPoolEntity createSyncPoolEntityPhoto(final int companyId, final long insertedDate, final int objectId, final ImageTargetType type)
    {
        // The entity type is always PLANNABLE_ENTITY_PHOTO whatever image type is passed, so this
        // factory never yields USER_PHOTO or DEVICE_PHOTO. A taskId of -1 means no task.
        return new SyncPoolEntity(SyncPoolEntityType.PLANNABLE_ENTITY_PHOTO, companyId, insertedDate, -1, objectId, type);
    }

    /**
     * Generate sync pool entity for comment.
     * 
     * @param taskServerId
     *            stored as the company id
     * @param taskLocalId
     *            stored as the task id
     * @return sync pool entity
     */
    public static SyncPoolEntity createSyncPoolEntityComment(final int taskServerId, final int taskLocalId)
    {
        // Comment entries reuse companyId for the task's server id and taskId for its local id.
        // insertedDate is 0, objectId is -1 (no object) and the image target is fixed to TASK.
        return new SyncPoolEntity(SyncPoolEntityType.TASK_COMMENT, taskServerId, 0, taskLocalId, -1, ImageTargetType.TASK);
    }

    /**
     * Generate sync pool entity for comment removal.
     * 
     * @param taskServerId
     *            stored as the company id
     * @param taskLocalId
     *            stored as the task id
     * @return sync pool entity
     */
    public static SyncPoolEntity createSyncPoolEntityCommentRemoval(final int taskServerId, final int taskLocalId)
    {
        // Same field layout as a comment entry; only the entity type differs.
        return new SyncPoolEntity(SyncPoolEntityType.TASK_COMMENT_REMOVAL, taskServerId, 0, taskLocalId, -1, ImageTargetType.TASK);
    }

    /**
     * Default constructor
     */
    public SyncPoolEntity()
    {
    }

    /**
     * Private, so typed entries come only from the factories. The public no-arg constructor is for
     * filling by setters.
     */
    private SyncPoolEntity(final SyncPoolEntityType entityType, final int companyId, final long insertedDate, final int taskId, final int objectId,
            final ImageTargetType type)
    {
        this.entityType = entityType;
        this.companyId = companyId;
        this.insertedDate = insertedDate;
        this.taskId = taskId;
        this.objectId = objectId;
        imageTargetType = type;
    }

    /**
     * @return the entityType
     */
    public SyncPoolEntityType getEntityType()
    {
        return entityType;
    }

    /**
     * @param entityType
     *            the entityType to set
     */
    public void setEntityType(final SyncPoolEntityType entityType)
    {
        this.entityType = entityType;
    }

    /**
     * @param entityType
     *            name of the entityType to set
     */
    public void setEntityType(final String entityType)
    {
        // An unrecognised or null name sets entityType to null and overwrites any earlier value.
        this.entityType = SyncPoolEntityType.getSyncPoolEntityTypeFromString(entityType);
    }

    /**
     * @return the localEntityId
     */
    public int getLocalEntityId()
    {
        return localEntityId;
    }

    /**
     * @param localEntityId
     *            the localEntityId to set
     */
    public void setLocalEntityId(final int localEntityId)
    {
        this.localEntityId = localEntityId;
    }

    /**
     * @return the companyId
     */
    public int getCompanyId()
    {
        return companyId;
    }

    /**
     * @param companyId
     *            the companyId to set
     */
    public void setCompanyId(final int companyId)
    {
        this.companyId = companyId;
    }

    /**
     * @return the insertedDate
     */
    public long getInsertedDate()
    {
        return insertedDate;
    }

    /**
     * @param insertedDate
     *            the insertedDate to set
     */
    public void setInsertedDate(final long insertedDate)
    {
        this.insertedDate = insertedDate;
    }

    /**
     * @return the taskId
     */
    public int getTaskId()
    {
        return taskId;
    }

    /**
     * @param taskId
     *            the taskId to set
     */
    public void setTaskId(final int taskId)
    {
        this.taskId = taskId;
    }

    /**
     * @return the objectId
     */
    public int getObjectId()
    {
        return objectId;
    }

    /**
     * @param objectId
     *            the objectId to set
     */
    public void setObjectId(final int objectId)
    {
        this.objectId = objectId;
    }

    /**
     * @return the imageTargetType
     */
    public ImageTargetType getImageTargetType()
    {
        return imageTargetType;
    }

    /**
     * @param imageTargetType
     *            the imageTargetType to set
     */
    public void setImageTargetType(final ImageTargetType imageTargetType)
    {
        this.imageTargetType = imageTargetType;
    }

    /**
     * @param imageTargetType
     *            name of the imageTargetType to set
     */
    public void setImageTargetType(final String imageTargetType)
    {
        // Delegates parsing to ImageTargetType, so unmatched names follow that method's rules.
        this.imageTargetType = ImageTargetType.getImageTargetTypeFromString(imageTargetType);
    }
}
