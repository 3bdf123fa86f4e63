/*
 * Builds the per-resource columns of a task cell: resource names, a last-known location text and a
 * picture. Each list holds one entry per task resource, in the task's resource order, so the
 * lines, the pictures and getNumberOfContents stay index-aligned. The line and picture methods
 * check their arguments through validateParameters before reading the task. Location and image
 * lookups go through services obtained from ServiceFactory with the given context.
 */
package com.dornevan.components.taskmanagement.dataprovider.cell;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.bravaren.controls.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class TaskWhoCellDataProvider extends AbstractCellDataProvider {

	@Override
	public List<String> getLine2(Task task,Context context) {
        validateParameters(task, context);
        
		List<String> column = new ArrayList<String>();
		
		// One entry per resource, in resource order, so index i here matches index i in the
		// location and picture columns.
		for (TaskResource taskResource : task.getTaskResources()){
			column.add(taskResource.getUserName());
		}

		return column;
	}

	@Override
	public List<String> getLine3(Task task,Context context) {
        validateParameters(task, context);
        
		List<String> column = new ArrayList<String>();
		
            IPlannableUserManager puManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, context);
            PlannableDeviceManager pdManager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, context);
			for (TaskResource taskResource : task.getTaskResources()){
                String description = "";
                PlannableDevice device = null;
                // The device's last position is tried first; a device id of zero or below means no
                // device. The id is narrowed to int for the lookup, and the company comes from
                // application preferences.
                if (taskResource.getDeviceId()>0){	            
                    device = pdManager.getPlannableDevice(ApplicationPreferences.getInstance().getCompanyId(),(int)taskResource.getDeviceId());
                    if (device!=null && device.getLastPosition()!=null){
                        description = device.getLastPosition().getBestDescription(context);
                    }
                }
                // Falls back to the user's last position when the device gave null, or gave empty
                // text while a user id is set. For example, deviceId 0 and userId 7 leave the
                // description empty, so user 7's position is used. If neither yields text, the
                // empty string is still added, keeping the row count.
                if (description==null || (description.equals("") && taskResource.getUserId()>0) ){
                    PlannableUser pUser = puManager.getPlannableUser(ApplicationPreferences.getInstance().getCompanyId(), taskResource.getUserId());
                    if (pUser!=null && pUser.getLastPosition()!=null){
                        description=pUser.getLastPosition().getBestDescription(context);
                    }
                }                
                column.add(description);
			}
		return column;
	}

	@Override
	public List<ImageHolder> getPictures(Task task,Context context) {
        validateParameters(task, context);
        List<ImageHolder> column = new ArrayList<ImageHolder>();
		
		for (TaskResource taskResource : task.getTaskResources()){
			if (taskResource.getPhotoURL() == null){
                // Without a photo URL the image is fetched by object id: the user id when
                // positive, else the device id, with the target type chosen by the same test. For
                // example, userId 0 and deviceId 12 request DEVICE image 12.
                long objectId = taskResource.getUserId()>0?taskResource.getUserId():taskResource.getDeviceId();
                column.add(new ImageHolder(ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(0, (int)objectId ,  taskResource.getUserId()>0?ImageTargetType.USER:ImageTargetType.DEVICE)));
			}else{
				column.add(new ImageHolder(ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(taskResource.getPhotoURL())));
			}
		}

		return column;
	}

	/**
	 * Returns the resource count without validating, which equals the length of each list built
	 * above.
	 */
	public int getNumberOfContents(Task value,Context context) {
		return value.getTaskResources().size();
	}

}
