/*
 * Model for one location row, used by both the ListView holder and the RecyclerView adapter.
 * Besides the display texts it carries an id, a position, an operation-type string, an optional
 * deletion observer and a type. In the row views the type selects the image service: 0 for
 * GeoAreaManager, 1 for GeoObjectManager. Passing an observer to the constructor makes the item
 * deletable, and onDelete forwards the type, id and position to that observer. A list of attached
 * digital objects backs hasAttachment.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailLocalItem {

	/**
	 * Both constructors overwrite these empty defaults, so a null argument leaves null here; the
	 * ListView holder shows null as empty text.
	 */
	private String title = "";
	private String address = "";
	private String postalCode = "";
	private String location = "";
	private String imageName = "";
	private int position = 0;
	private int type = 0;
	private long id = 0;
	private boolean deletable = false;
	private String operationType = null;
	private ITaskDetailLocalDeleted observer = null;
	private List<TaskDigitalObject> taskDigitalObjectList = new ArrayList<>();
	/**
	 * Starts at -1 and changes only through its setter.
	 */
	private int taskGeoObjectId = -1;
	private String digitalObjectLocalId = null;


	public TaskDetailLocalItem(int type, long id, int position, String title, String address, String postalCode, String location, String type2, String imageName)
	{
		this.setType(type);
		this.setId(id);
		this.title = title;
		this.address = address;
		this.postalCode = postalCode;
		this.location = location;
		// The constructor parameter type2 is stored as the operation type.
		this.setOperationType(type2);
		this.setPosition(position);
		this.setObserver(null);
		this.setDeletable(false);
		this.setImageName(imageName);
	}

	public TaskDetailLocalItem(int type, long id, int position, String title, String address, String postalCode, String location, String type2, String imageName, ITaskDetailLocalDeleted observer)
	{
		this.setType(type);
		this.setId(id);
		this.title = title;
		this.address = address;
		this.postalCode = postalCode;
		this.location = location;
		this.setOperationType(type2);
		this.setPosition(position);
		this.setObserver(observer);
		// The item is deletable exactly when an observer is given; setDeletable can change this
		// later.
		this.setDeletable((observer != null));
		this.setImageName(imageName);
	}

    //region Getters & Setters

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String type) {
		this.operationType = type;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public ITaskDetailLocalDeleted getObserver() {
		return observer;
	}

	public void setObserver(ITaskDetailLocalDeleted observer) {
		this.observer = observer;
	}

	/**
	 * Does nothing when there is no observer. Otherwise the observer receives the type, the id as
	 * an int and the position; the row views call this when the delete control is clicked.
	 */
	public void onDelete()
	{
		if (getObserver() != null) {
			getObserver().onTaskLocalDeleted(getType() , (int)getId(), getPosition());
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<TaskDigitalObject> getTaskDigitalObjectList() {
		return taskDigitalObjectList;
	}

	public void setTaskDigitalObjectList(List<TaskDigitalObject> taskDigitalObjectList) {
		this.taskDigitalObjectList = taskDigitalObjectList;
	}

	public int getTaskGeoObjectId() {
		return taskGeoObjectId;
	}

	public void setTaskGeoObjectId(int taskGeoObjectId) {
		this.taskGeoObjectId = taskGeoObjectId;
	}

	public String getDigitalObjectLocalId() {
		return digitalObjectLocalId;
	}

	public void setDigitalObjectLocalId(String digitalObjectLocalId) {
		this.digitalObjectLocalId = digitalObjectLocalId;
	}

	//endregion

	public interface ITaskDetailLocalDeleted {
		/**
		 * Called by onDelete with the deleted item's type, id and position.
		 */
		void onTaskLocalDeleted(int type, int id, int position);
	}

	/**
	 * True when at least one digital object is attached.
	 */
	public boolean hasAttachment() {
		return !taskDigitalObjectList.isEmpty();
	}
}
