/*
 * Builds the "Where" summary of a task: a table with one row per geo area, geo entity and
 * waypoint, sorted by geo order, or a warning when the task has none. Each row shows its order,
 * operation and place text; area and entity names and addresses are looked up through
 * GeoAreaManager and GeoObjectManager. Area and entity pictures are requested asynchronously, with
 * this provider as the IQmxImageDownloaded callback. A string token ties each request to the
 * ImageView waiting in imageViews, and OnImageDownloaded uses that token to place the image.
 */
package com.dornevan.components.taskmanagement.dataprovider.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.dataprovider.ImageType;
import com.dornevan.components.taskmanagement.dos.AbstractTaskGeoPlace;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.bravaren.controls.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskWhereSummaryViewProvider extends AbstractSummaryViewProvider implements IPerspectiveViewProvider,IQmxImageDownloaded {

	/**
	 * Holds the ImageViews awaiting a downloaded image, keyed by a token built from image type,
	 * object id and view. An entry lives from its registration in getItemView until its callback
	 * arrives.
	 */
	private Map<String,ImageView> imageViews = new HashMap<String, ImageView>();
	
	@Override
	public View getSummaryView(Task task, TodoListItemAdapter todoListItemAdapter,Context context) {
		View view = getView(R.layout.where_summary, context);
		
		final TextView noElementsWarning = (TextView) view.findViewById(R.id.no_elements_warning);
		
		final TableLayout workplacesList = (TableLayout) view.findViewById(R.id.workplaces_list);
		
		List<AbstractTaskGeoPlace> geoPlaces = new ArrayList<AbstractTaskGeoPlace>();
		
		// The three kinds are added in a fixed order (areas, entities, waypoints), which decides
		// ties in the sort below.
		geoPlaces.addAll(task.getGeoAreas());
		geoPlaces.addAll(task.getGeoEntitites());
		geoPlaces.addAll(task.getWaypointCoordinates());
		
		if (geoPlaces.size()>0){
			workplacesList.setVisibility(View.VISIBLE);
			noElementsWarning.setVisibility(View.GONE);
			
			// Sort the list by the order
			Collections.sort(geoPlaces, new Comparator<AbstractTaskGeoPlace>() {
		        @Override
		        public int compare(AbstractTaskGeoPlace  place1, AbstractTaskGeoPlace   place2)
		        {	
		            // Sorts ascending by geo order. Collections.sort is stable, so equal orders
		            // keep insertion order; for example, an area and a waypoint both at order 2
		            // list the area first.
		            return place1.getGeoOrder() - place2.getGeoOrder();
		        }
		    });
			
			// Each place gets its own TableRow holding the row view, stretched to the table width.
			for (Object geoPlace : geoPlaces){
				TableRow itemRow = new TableRow(context);
		    	itemRow.addView(getItemViewForPlace(geoPlace,context));
		    	itemRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	workplacesList.addView(itemRow);				
			}
		}else{
			// With no places, the table is hidden and the no-elements warning is shown instead.
			workplacesList.setVisibility(View.GONE);
			noElementsWarning.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	
	/**
	 * Chooses the row content by the place's runtime type. An area or entity whose geo object the
	 * manager cannot find still gets a row, with the not-available name and an empty address. Any
	 * type other than the three handled leaves the result null.
	 */
	private View getItemViewForPlace(Object geoPlace,Context context){
		View view = null;
		
		if (geoPlace instanceof TaskGeoArea){
			TaskGeoArea taskGeoArea = (TaskGeoArea)geoPlace;
			GeoAreaManager geoAreaManager = ServiceFactory.getInstance().getService(GeoAreaManager.class, context);
			GeoAreaShort geoArea = geoAreaManager.getGeoArea(context, taskGeoArea.getGeoObjectID());
			if (geoArea!=null){
				view = getItemView(taskGeoArea.getGeoOrder(),taskGeoArea.getPhotoURL(),taskGeoArea.getOperationType().getLocalizedDescription(context),geoArea.getName(),geoArea.getAddress(),context,taskGeoArea.getGeoObjectID(),ImageType.AREA);	
			}else{
				view = getItemView(taskGeoArea.getGeoOrder(),taskGeoArea.getPhotoURL(),taskGeoArea.getOperationType().getLocalizedDescription(context),context.getResources().getString(R.string.geo_area_not_available),"",context,taskGeoArea.getGeoObjectID(),ImageType.AREA);
			}
			
		}else if(geoPlace instanceof TaskGeoEntity){
			TaskGeoEntity taskGeoEntity = (TaskGeoEntity)geoPlace;
			GeoObjectManager geoObjectManager = ServiceFactory.getInstance().getService(GeoObjectManager.class, context);
			GeoObjectShort geoObject = geoObjectManager.getGeoObject(context, taskGeoEntity.getGeoObjectID());
			if (geoObject!=null){
				view = getItemView(taskGeoEntity.getGeoOrder(),taskGeoEntity.getPhotoURL(),taskGeoEntity.getOperationType().getLocalizedDescription(context),geoObject.getName(),geoObject.getAddress(),context,taskGeoEntity.getGeoObjectID(),ImageType.ENTITY);
			}else{
				view = getItemView(taskGeoEntity.getGeoOrder(),taskGeoEntity.getPhotoURL(),taskGeoEntity.getOperationType().getLocalizedDescription(context),context.getResources().getString(R.string.geo_entity_not_available),"",context,taskGeoEntity.getGeoObjectID(),ImageType.ENTITY);
			}
			
		}else if(geoPlace instanceof TaskWayPointCoordinates){
			TaskWayPointCoordinates taskWayPointCoordinates = (TaskWayPointCoordinates)geoPlace;
			// A waypoint's address is its full address, followed by "[lat,lon]" only when both
			// coordinates are non-null and non-empty. For example, "Main St", "1.5" and "2.5" give
			// "Main St[1.5,2.5]". Its title is its own description, and its id, narrowed to int,
			// serves as the object id.
			StringBuilder address = new StringBuilder();
			address.append(taskWayPointCoordinates.getFullAddress());
			if (taskWayPointCoordinates.getLatitude()!=null && ! taskWayPointCoordinates.getLatitude().equals("") 
			&& taskWayPointCoordinates.getLongitude()!=null && ! taskWayPointCoordinates.getLongitude().equals("") ){
				address.append(String.format("[%s,%s]", taskWayPointCoordinates.getLatitude(),taskWayPointCoordinates.getLongitude()));
			}
			view = getItemView(taskWayPointCoordinates.getGeoOrder(),taskWayPointCoordinates.getPhotoURL(),taskWayPointCoordinates.getOperationType().getLocalizedDescription(context),taskWayPointCoordinates.getDescription(),address.toString(),context,(int)taskWayPointCoordinates.getId(),ImageType.WAYPOINT);	
		}		
		return view;
	}
	
	/**
	 * Inflates one row and fills in the order number, the icon, an "operation @ title" line, the
	 * title again, and the address.
	 */
	private LinearLayout getItemView(int orderNumber, String imageURL ,String operationType,String title,String address,Context context,int objectId,ImageType type){
		LinearLayout view = (LinearLayout) getView(R.layout.where_list_item, context);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.location_order);
		txtTitle.setText(String.valueOf(orderNumber));
				
		ImageView territoryIcon = (ImageView) view.findViewById(R.id.geoobject_photo);
		// Area and entity views are registered under their token before the image is requested, so a
		// callback can find them.
		String token = getToken(type, objectId, territoryIcon);
		// Waypoints are not registered because getHolderFromURL requests no image for them.
		if (type == ImageType.AREA || type == ImageType.ENTITY) {
			imageViews.put(token, territoryIcon);
		}
		
		// View.setBackground exists from API level 16, so older versions use
		// setBackgroundDrawable. Either way the background comes from a holder built with null; a
		// downloaded picture is later set as the image drawable in OnImageDownloaded.
		if (Build.VERSION.SDK_INT < 16) {
			territoryIcon.setBackgroundDrawable(getHolderFromURL(context, objectId, type,territoryIcon).getImage());	
		}else{
			territoryIcon.setBackground(getHolderFromURL(context, objectId, type,territoryIcon).getImage());	
		}
		
		TextView txtVisit = (TextView) view.findViewById(R.id.visit_lbl);
		txtVisit.setText(operationType+" @ "+title);
		
		TextView txtDesc = (TextView) view.findViewById(R.id.desc_lbl);
		txtDesc.setText(title);
		
		TextView txtloc = (TextView) view.findViewById(R.id.location_lbl);
		txtloc.setText(address);
		return view;
	}
	
	
    /**
     * Starts the asynchronous image request for areas and entities, passing this provider as the
     * callback. It recomputes the token from the same type, id and view that getItemView
     * registered, so the callback can match it. It returns at once with a holder built with null
     * rather than waiting for the image.
     */
    private ImageHolder getHolderFromURL( Context context,int objectId, ImageType imageType , Object viewToSet){
    	ImageHolder holder = new ImageHolder(null);
    	switch (imageType) {
		case AREA:
			ServiceFactory.getInstance().getService(GeoAreaManager.class, context).getImage(context,objectId,this,getToken(imageType, objectId, viewToSet));			
			break;		
		case ENTITY:
			ServiceFactory.getInstance().getService(GeoObjectManager.class, context).getImage(context,objectId, this,getToken(imageType, objectId, viewToSet));			
			break;
		default: break;
		}
	    return holder;
    }
	
	@Override
	public void OnImageDownloaded(String requestURL, Drawable image, Object data) {
		// Callbacks without a token are ignored, and a token with no registered view changes nothing.
		// A registered view is released when its callback arrives, and changed only if an image came.
		if (data!=null){
	        // The data object is the token passed when the request was started.
	        String token =  (String)data;     
	        
	        // Scans the keys for the matching token and removes that entry. The break right after
	        // the remove ends iteration before the modified key set is stepped again, which avoids
	        // a ConcurrentModificationException.
	        for (String viewToken:imageViews.keySet()){
	        	if (viewToken.equals(token)){    	        		
	        		ImageView  view = imageViews.remove(viewToken);
	        		if (image!=null){
	        			view.setImageDrawable(image);
	        			view.invalidate();
	        		}
	        		break;
	        	}
	        }      
		}
	}
	
	/**
	 * Formats as type-id-view, for example "AREA-42-" followed by the view's string form, so two
	 * rows for the same object get distinct tokens when their views differ. Locale.US keeps the id
	 * in ASCII digits regardless of the device locale.
	 */
	private String getToken(ImageType imageType,int objectId, Object viewToSet){
		return String.format(Locale.US, "%s-%d-%s", imageType,objectId,viewToSet);
	}

}
