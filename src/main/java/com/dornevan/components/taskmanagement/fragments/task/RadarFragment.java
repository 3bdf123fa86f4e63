/*
 * Shows a map of the user's surroundings with markers for tasks and waypoints, team users, devices
 * in range and company geo object types, all limited to a radius kept in preferences.
 * onActivityCreated shows a progress dialog and calls initFragment, which reads saved settings and
 * layer selections. It then calls initGoogleMap, which waits for the map asynchronously,
 * configures it and calls refresh. refresh applies map type and traffic, then calls reloadMap,
 * which on a background thread stops running loader threads, clears the map, loads device
 * locations in range and starts four loader threads. Those threads share volatile loading flags
 * and hand markers to the helper, while dialogs persist radius, map type, layers and refresh rate.
 */
package com.dornevan.components.taskmanagement.fragments.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaredrummler.cyanea.app.CyaneaFragment;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.RadarConstants;
import com.dornevan.components.taskmanagement.activities.ReloadTeamLocation;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.activities.helpers.MyTeamInfoWindowClickListener;
import com.dornevan.components.taskmanagement.activities.helpers.MyTeamMarker;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper.TaskGeoEntityMapPoint;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper.TaskWayPointMapPoint;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListInfoWindowAdapter;
import com.dornevan.components.taskmanagement.dal.MarkerDetails;
import com.dornevan.components.taskmanagement.dal.QuatenusDeviceLocationInRange;
import com.dornevan.components.taskmanagement.databinding.DialogRadarBinding;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistoryPeriod;
import com.dornevan.components.taskmanagement.ws.loaders.QuatenusDevicesInRangeLoader;
import com.dornevan.dialogs.NumberPickerDialog;
import com.dornevan.managers.ImageManager;
import com.dornevan.playservices.utils.GeoUtilsPlayServices;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.GeoUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.IntentUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.QuatenusArrayUtils;
import com.dornevan.view.NumberPicker;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.dal.QuatenusGeoObjectType;
import com.qmxgeoobjects.ticket.loaders.QuatenusGeoObjectTypesTicketLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class RadarFragment extends CyaneaFragment implements GoogleMap.OnMarkerClickListener {
	/**
	 * The active-layers key is also the prefix of the per-company key from buildLayersCompanyKey,
	 * so company id 7 stores its selection under "radar_active_layers_7".
	 */
	private static final String PREF_NAME_RADAR_RADIUS = "radar_radius";
	private static final String PREF_NAME_RADAR_REFRESH_RATE = "radar_refresh_rate";
	private static final String PREF_NAME_RADAR_MAP_TYPE = "radar_map_type";
	private static final String PREF_NAME_RADAR_ACTIVE_LAYERS = "radar_active_layers";
	/**
	 * Cleared on the UI thread by reloadMap, appended under its own monitor by addMarker and
	 * scanned by marker id in getMarkerInfo; getmarkers hands out this same list object.
	 */
	private final ArrayList<MyTeamMarker> markers = new ArrayList<>();
	/**
	 * Each picker change stores the new radius, persists it and calls onLayersChange, which
	 * recomputes the company geo object points inside the radius and then reloads the map.
	 */
	private final NumberPicker.OnChangedListener onNumberChangeListener = (picker, oldVal, newVal) -> {
		currentRadius = newVal;
		PreferencesUtils.savePreference(this.context, PREF_NAME_RADAR_RADIUS, this.currentRadius);
		onLayersChange();
	};
	private SupportMapFragment googleMapFragment;
	private TodoTaskListActivity activity;
	private Context context;
	private TodoTaskListActivityHelper helper;
	public ArrayList<TaskStatusChangeHistoryPeriod> historyPeriods;
	/**
	 * These values match positions in the radar_map_types array shown by changeMapType, and
	 * refresh turns them into GoogleMap map types; a value outside 0 to 3 leaves the map type
	 * unchanged.
	 */
	private int MAP_TYPE_NORMAL = 0;
	private int MAP_TYPE_SATELLITE = 1;
	private int MAP_TYPE_TERRAIN = 2;
	private int MAP_TYPE_HYBRID = 3;
	private int currentMapType;
	/**
	 * Holds the default only until initFragment reads the saved radius.
	 */
	private int currentRadius = RadarConstants.DEFAULT_RADAR_RADIUS;
	/**
	 * Comma-separated geo object type ids; an empty string is read by
	 * buildActiveCompanyLayersArray as every company layer being on.
	 */
	private String currentActiveLayersForCompany = "";
	/**
	 * Each loader thread sets its flag at the start of run and clears it at the end; isLoadingMap
	 * ORs the four and stopThreads polls them from another thread, hence volatile.
	 */
	volatile boolean isLoadingTasks;
	volatile boolean isLoadingUsers;
	volatile boolean isLoadingDevices;
	volatile boolean isLoadingLayers;
	/**
	 * Fixed layer names from resources; their positions are read elsewhere as 0 tasks, 1 users, 2
	 * devices and 3 traffic.
	 */
	private String[] layers;
	/**
	 * Descriptions of layersTypes in the same order, so position i here, in layersTypes and in
	 * activeCompanyLayersChecked all refer to one geo object type.
	 */
	private String[] companyLayers;
	private String[] mapTypes;
	/**
	 * Parallel to layers; the array is allocated all false and buildActiveLayersArray only sets
	 * entries to true.
	 */
	private boolean[] activeLayersChecked;
	private boolean[] activeCompanyLayersChecked;
	private String currentActiveLayers;
	private int currentRefreshRate;
	private GoogleMap googleMap;
	private ProgressDialog progressDialog;
	private String[] refreshRates;
	/**
	 * These thread references are replaced on every reloadMap, and stopThreads only signals those
	 * still alive.
	 */
	private TasksThread tasksThread;
	private UsersThread usersThread;
	private DevicesThread devicesThread;
	private LayersThread layersThread;
	private ArrayList<QuatenusGeoObjectType> layersTypes;
	/**
	 * Pairs each map marker with its details so onMarkerClick can find what to show; filled by
	 * addMarkerToMap.
	 */
	private List<Pair<Marker, MarkerDetails>> markerList;
	/**
	 * Synchronized wrapper because the list is filled by the device range loader and then iterated
	 * by DevicesThread on a different thread.
	 */
	private List<QuatenusDeviceLocationInRange> quatenusDeviceLocationInRangeList;
	/**
	 * Set by onLayersChange to the sorted, limited points inside the radius and read by
	 * LayersThread; it stays null until a run finds at least one active company layer and a known
	 * location.
	 */
	private List<TaskGeoEntityMapPoint> taskGeoEntityMapPoint;
	private ImageManager imageManager;
	/**
	 * The order matters: the resource arrays must exist before activeLayersChecked is sized to
	 * layers.length, and helper and imageManager must be set before onLayersChange starts its
	 * background thread that uses them. resetCompanyLayersList loads the company's geo object
	 * types on the calling thread. If the map is not ready yet, the reloadMap at the end of
	 * onLayersChange returns early, and the refresh from initGoogleMap performs the first load
	 * instead.
	 */
	private void initFragment(TodoTaskListActivity activity) {
		this.activity = activity;
		// The base context is used for preferences, location lookups and the map-failure message
		// box.
		context = this.activity.getBaseContext();
		layers = getResources().getStringArray(R.array.radar_layers);
		mapTypes = getResources().getStringArray(R.array.radar_map_types);
		refreshRates = getResources().getStringArray(R.array.radar_refresh_rates);
		currentRadius = PreferencesUtils.readPreference(context, PREF_NAME_RADAR_RADIUS, RadarConstants.DEFAULT_RADAR_RADIUS);
		currentRefreshRate = PreferencesUtils.readPreference(context, PREF_NAME_RADAR_REFRESH_RATE, RadarConstants.DEFAULT_REFRESH_RATE);
		currentMapType = PreferencesUtils.readPreference(context, PREF_NAME_RADAR_MAP_TYPE, RadarConstants.DEFAULT_MAP_TYPE);
		currentActiveLayers = PreferencesUtils.readPreference(context, PREF_NAME_RADAR_ACTIVE_LAYERS, "");
		activeLayersChecked = new boolean[layers.length];
		markerList = new ArrayList<>();
		quatenusDeviceLocationInRangeList = Collections.synchronizedList(new ArrayList<>());
		helper = this.activity.getHelper();
		imageManager = this.activity.getimageManager();
		buildActiveLayersArray();
		resetCompanyLayersList();
		onLayersChange();
	}
	/**
	 * This only sets the field; the value is neither saved nor applied until the next refresh.
	 */
	public void setCurrentMapType(int currentMapType) {
		this.currentMapType = currentMapType;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A retained instance keeps fields such as googleMapFragment and googleMap across
		// configuration changes, so initGoogleMap skips the map lookup when googleMapFragment is
		// already set.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	public GoogleMap getGoogleMap() {
		return googleMap;
	}
	public ArrayList<MyTeamMarker> getmarkers() {
		return markers;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the map fragment found by R.id.map in the activity's fragment manager. An
		// IllegalStateException, such as one from committing after state is saved, is printed
		// rather than thrown.
		try {
			SupportMapFragment supportMapFragment = (SupportMapFragment) getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.map);
			if (supportMapFragment != null) {
				getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout must contain a SupportMapFragment with id map, which initGoogleMap looks up
		// through the child fragment manager.
		return inflater.inflate(R.layout.supportmaplayout, container, false);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is dismissed only in the completion step of reloadMap, so it stays up until
		// the first full load starts its loader threads.
		progressDialog = new ProgressDialog(requireContext());
		progressDialog.setMessage(getResources().getString(R.string.msg_load_dots));
		progressDialog.show();
		initFragment((TodoTaskListActivity) getLifecycleActivity());
		initGoogleMap();
	}
	/**
	 * Parses saved layer positions, so "0,2," turns on entries 0 and 2; StringTokenizer drops the
	 * empty token after the trailing comma. Non-numeric tokens are caught and printed, and
	 * out-of-range positions are ignored. An empty saved string turns every layer on, including
	 * after the user unchecked them all, because buildActiveLayersString then saved "".
	 */
	private void buildActiveLayersArray() {
		if (currentActiveLayers.equals("")) {
			for (int i = 0; i < activeLayersChecked.length; i++) {
				activeLayersChecked[i] = true;
			}
			return;
		}
		StringTokenizer st = new StringTokenizer(currentActiveLayers, ",");
		while (st.hasMoreElements()) {
			try {
				int value = Integer.valueOf((String) st.nextElement());
				if (value >= 0 && value < activeLayersChecked.length) {
					activeLayersChecked[value] = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Rebuilds the company layer state from scratch: it loads the types for the current company
	 * id, derives descriptions in list order, allocates a fresh all-false checked array and
	 * reapplies the saved selection for this company.
	 */
	public void resetCompanyLayersList() {
		ApplicationPreferences prefs = ApplicationPreferences.getInstance();
		QuatenusGeoObjectTypesTicketLoader loader = new QuatenusGeoObjectTypesTicketLoader(prefs.getCompanyId());
		layersTypes = loader.load(context, prefs, true, false, activity);
		companyLayers = new String[layersTypes.size()];
		for (int i = 0; i < layersTypes.size(); i++) {
			companyLayers[i] = layersTypes.get(i).getDescription();
		}
		activeCompanyLayersChecked = new boolean[companyLayers.length];
		currentActiveLayersForCompany = PreferencesUtils.readPreference(context, buildLayersCompanyKey(), "");
		buildActiveCompanyLayersArray();
	}
	private String buildLayersCompanyKey() {
		int idCompany = ApplicationPreferences.getInstance().getCompanyId();
		return PREF_NAME_RADAR_ACTIVE_LAYERS + "_" + idCompany;
	}
	/**
	 * The saved string holds geo object type ids, not positions. Each id is mapped to its current
	 * position, so "15,20," with layersTypes ordered [id 20, id 15] checks positions 1 and 0. Ids
	 * no longer loaded give -1 and are skipped, and as with the fixed layers an empty string means
	 * all are on.
	 */
	public void buildActiveCompanyLayersArray() {
		if (currentActiveLayersForCompany.equals("")) {
			for (int i = 0; i < activeCompanyLayersChecked.length; i++) {
				activeCompanyLayersChecked[i] = true;
			}
			return;
		}
		StringTokenizer st = new StringTokenizer(currentActiveLayersForCompany, ",");
		while (st.hasMoreElements()) {
			try {
				String strIdGeoObjectType = (String) st.nextElement();
				int idGeoObjectType = Integer.valueOf(strIdGeoObjectType);
				int position = findGeoObjectTypeById(idGeoObjectType);
				if (position >= 0 && position < activeCompanyLayersChecked.length) {
					activeCompanyLayersChecked[position] = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Linear search returning the first position with a matching id, or -1.
	 */
	private int findGeoObjectTypeById(int idGeoObjectType) {
		for (int i = 0; i < layersTypes.size(); i++) {
			QuatenusGeoObjectType geoObjectType = layersTypes.get(i);
			if (geoObjectType.getGeoObjectTypeId() == idGeoObjectType) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Normally runs twice. The first call, from onActivityCreated, finds the map fragment,
	 * registers the async callback and returns because googleMap is still null. The callback
	 * stores the map, registers the marker listener and calls this method again; googleMapFragment
	 * is set by then, so it goes straight to the setup and ends with refresh.
	 */
	private void initGoogleMap() {
		if (googleMapFragment == null) {
			try {
				googleMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
				if (googleMapFragment != null) {
					googleMapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(@NonNull GoogleMap gMap) {
							googleMap = gMap;
							googleMap.setOnMarkerClickListener(RadarFragment.this);
							initGoogleMap();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Setup below needs googleMap already assigned; when it is still null here setup waits
			// for the map callback, and a message is shown only if no map can be loaded.
			if (googleMap == null) {
				if (googleMapFragment == null || MapsInitializer.initialize(context) != ConnectionResult.SUCCESS) {
					MessageBox.msgBoxOk(context, getResources().getString(R.string.my_team), getResources().getString(R.string.cannot_load_map_msg), null);
				}
				return;
			}
		}
		// Enabling the my-location layer needs location permission granted at runtime, or the maps
		// library throws a SecurityException.
		googleMap.setMyLocationEnabled(true);
		Location location = GeoUtils.getMyLocation(context);
		if (location != null) {
			LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
			// Jumps to zoom 15 on the current position, then animates out to zoom 10 over 2000 ms;
			// without a known location only the zoom animation runs.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, 15);
			googleMap.moveCamera(cameraUpdate);
		}
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		// These map type and traffic settings are overwritten right after by refresh, which
		// applies the saved map type and layer position 3.
		googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		googleMap.setTrafficEnabled(true);
		UiSettings settings = googleMap.getUiSettings();
		settings.setMyLocationButtonEnabled(true);
		googleMap.setInfoWindowAdapter(new TodoTaskListInfoWindowAdapter(activity));
		googleMap.setOnInfoWindowClickListener(new MyTeamInfoWindowClickListener(activity));
		refresh();
	}
	/**
	 * Runs off the UI thread. When at least one company layer is on and a location is known, it
	 * filters the helper's geo entities to the active types within currentRadius of the current
	 * location. It orders and trims them through helper.limitAndSort, stores them in
	 * taskGeoEntityMapPoint and requests an image for each. It always ends with reloadMap, and
	 * when the filter is skipped taskGeoEntityMapPoint keeps its previous value.
	 */
	private void onLayersChange() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int countActiveCompanyLayer = QuatenusArrayUtils.countCheckedItems(activeCompanyLayersChecked);
				if (countActiveCompanyLayer > 0) {
					List<TaskGeoEntityMapPoint> listOfGeoObjectsPoints = helper.getListOfGeoEntities();
					LatLng targetGeoPointLatLon = GeoUtilsPlayServices.getGeoPoint(GeoUtils.getMyLocation(context));
					if (targetGeoPointLatLon != null) {
						List<Integer> activeGeoObjectTypes = getListOfActiveGeoObjectTypes();
						List<TaskGeoEntityMapPoint> geoObjectsPointsInsideArea = helper.getListOfGeoEntitiesInsideArea(targetGeoPointLatLon, currentRadius, activeGeoObjectTypes, listOfGeoObjectsPoints);
						taskGeoEntityMapPoint = helper.limitAndSort(geoObjectsPointsInsideArea, GeoUtils.getMyLocation(context));
						for (TaskGeoEntityMapPoint mapPoint : taskGeoEntityMapPoint) {
							GeoObjectManager manager = ServiceFactory.getInstance().getService(GeoObjectManager.class, activity);
							manager.getImage(context, mapPoint.getGeoObjectShort().getGeoObjectId(), null, mapPoint);
						}
					}
				}
				reloadMap();
			}
		});
		thread.start();
	}
	/**
	 * Does nothing until the map is ready. Traffic follows fixed layer position 3, the map type
	 * follows currentMapType, and reloadMap then rebuilds every marker.
	 */
	public void refresh() {
		if (googleMap == null) {
			return;
		}
		googleMap.setTrafficEnabled(activeLayersChecked[3]);
		if (currentMapType == MAP_TYPE_NORMAL) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		if (currentMapType == MAP_TYPE_SATELLITE) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		if (currentMapType == MAP_TYPE_TERRAIN) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
		if (currentMapType == MAP_TYPE_HYBRID) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		reloadMap();
	}
	/**
	 * Stop requests only set a flag that each thread checks between items, so the current item
	 * still finishes. The loop then polls every 50 ms until all loading flags are false; it is
	 * called from reloadMap's background thread, so the wait does not block the UI thread.
	 */
	private void stopThreads() {
		if (tasksThread != null && tasksThread.isAlive()) {
			tasksThread.stopThread();
		}
		if (usersThread != null && usersThread.isAlive()) {
			usersThread.stopThread();
		}
		if (devicesThread != null && devicesThread.isAlive()) {
			devicesThread.stopThread();
		}
		if (layersThread != null && layersThread.isAlive()) {
			layersThread.stopThread();
		}
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (isLoadingMap());
	}
	/**
	 * Returns early until the map is ready. The background thread first stops any loader still
	 * running so old and new markers do not mix, then posts the clearing of the map and both
	 * marker lists to the UI thread, because GoogleMap objects must be touched on the main thread.
	 */
	private void reloadMap() {
		if (googleMap == null) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isLoadingMap()) {
					stopThreads();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						googleMap.clear();
						markers.clear();
						markerList.clear();
					}
				});
				// The first step fills quatenusDeviceLocationInRangeList, which DevicesThread
				// matches devices against, so the four loader threads start only in the second
				// step. requireActivity throws if the fragment is no longer attached.
				BaseAsyncTask.execSimple(requireActivity(), activity -> {
					new QuatenusDevicesInRangeLoader().load(activity.getApplicationContext(), AppPrefs.get(), quatenusDeviceLocationInRangeList, null);
					return activity;
				}, activity -> {
					tasksThread = new TasksThread();
					tasksThread.start();
					usersThread = new UsersThread();
					usersThread.start();
					devicesThread = new DevicesThread();
					devicesThread.start();
					layersThread = new LayersThread();
					layersThread.start();
					activity.runOnUiThread(() -> {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					});
				});
			}
		});
		thread.start();
	}
	/**
	 * True while any loader thread is between setting and clearing its flag.
	 */
	private boolean isLoadingMap() {
		return isLoadingTasks || isLoadingUsers || isLoadingDevices || isLoadingLayers;
	}
	/**
	 * Turns checked positions back into geo object type ids for the area filter in onLayersChange.
	 */
	private List<Integer> getListOfActiveGeoObjectTypes() {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < activeCompanyLayersChecked.length; i++) {
			if (activeCompanyLayersChecked[i]) {
				QuatenusGeoObjectType geoObjectType = layersTypes.get(i);
				result.add(geoObjectType.getGeoObjectTypeId());
			}
		}
		return result;
	}
	/**
	 * Linear search by the map marker's id string; returns null when no tracked marker matches.
	 */
	public MyTeamMarker getMarkerInfo(String markerId) {
		for (MyTeamMarker info : markers) {
			if (info.getMarker().getId().equals(markerId)) {
				return info;
			}
		}
		return null;
	}
	/**
	 * Saves checked positions, so {true, false, true, false} becomes "0,2,", and no checked
	 * entries become "".
	 */
	public void buildActiveLayersString() {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < activeLayersChecked.length; i++) {
			if (activeLayersChecked[i]) {
				strBuf.append(i);
				strBuf.append(",");
			}
		}
		currentActiveLayers = strBuf.toString();
		PreferencesUtils.savePreference(context, PREF_NAME_RADAR_ACTIVE_LAYERS, currentActiveLayers);
	}
	/**
	 * Saves type ids rather than positions, so the selection still applies if the company's type
	 * list comes back in a different order.
	 */
	public void buildActiveCompanyLayersString() {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < activeCompanyLayersChecked.length; i++) {
			if (activeCompanyLayersChecked[i]) {
				QuatenusGeoObjectType geoObjectType = layersTypes.get(i);
				strBuf.append(geoObjectType.getGeoObjectTypeId());
				strBuf.append(",");
			}
		}
		currentActiveLayersForCompany = strBuf.toString();
		PreferencesUtils.savePreference(context, buildLayersCompanyKey(), currentActiveLayersForCompany);
	}
	/**
	 * The dialog preselects the current type; a pick is saved and applied through refresh, which
	 * also reloads the markers.
	 */
	public void changeMapType() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(getResources().getString(R.string.quick_action_radar_map_type));
		alertDialogBuilder.setSingleChoiceItems(mapTypes, currentMapType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selected) {
				currentMapType = selected;
				PreferencesUtils.savePreference(context, PREF_NAME_RADAR_MAP_TYPE, currentMapType);
				refresh();
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
	}
	/**
	 * Each value change goes to onNumberChangeListener, which saves the radius and recomputes the
	 * layers.
	 */
	public void changeRadius() {
		new NumberPickerDialog(activity, onNumberChangeListener, currentRadius, getResources().getString(R.string.change_radius_km)).show();
	}
	public void changeLayers() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(getResources().getString(R.string.quick_action_radar_layers));
		// the fixed layers come first, followed by the company's geo object types
		alertDialogBuilder.setMultiChoiceItems((String[]) QuatenusArrayUtils.concatenate(layers, companyLayers), QuatenusArrayUtils.concatenate(activeLayersChecked, activeCompanyLayersChecked), new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index, boolean status) {
				// Positions below the fixed-layer count go to activeLayersChecked; the rest are
				// offset into the company array, so with four fixed entries, position 5 is company
				// position 1. Each tick is saved at once, but the map reloads only when the dialog
				// is cancelled or closed with the button.
				if (index < activeLayersChecked.length) {
					activeLayersChecked[index] = status;
					buildActiveLayersString();
				} else {
					activeCompanyLayersChecked[index - activeLayersChecked.length] = status;
					buildActiveCompanyLayersString();
				}
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onLayersChange();
			}
		});
		alertDialogBuilder.setPositiveButton(R.string.generic_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onLayersChange();
			}
		});
		alertDialogBuilder.show();
	}
	public void changeRefreshRate() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(getResources().getString(R.string.quick_action_radar_refresh_rate));
		// The refresh rate is stored as the chosen position in radar_refresh_rates; picking one
		// saves it and closes the dialog without reloading the map.
		alertDialogBuilder.setSingleChoiceItems(refreshRates, currentRefreshRate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selected) {
				currentRefreshRate = selected;
				PreferencesUtils.savePreference(context, PREF_NAME_RADAR_REFRESH_RATE, currentRefreshRate);
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
	}
	public void refreshTeamLocations() {
		ReloadTeamLocation loadFeedsTask = new ReloadTeamLocation(activity);
		// From API 11 the task runs on the thread pool executor, so it does not queue behind other
		// AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			loadFeedsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadFeedsTask.execute();
		}
	}
	public void addMarker(MyTeamMarker markerInfo) {
		// Guarded by the list's own monitor so additions from several threads do not corrupt it.
		synchronized (markers) {
			markers.add(markerInfo);
		}
	}
	/**
	 * Calls GoogleMap, so it must run on the UI thread; the pair is recorded so a later click on
	 * this marker can show its details.
	 */
	public Marker addMarkerToMap(MarkerOptions markerOptions, MarkerDetails details) {
		Marker marker = googleMap.addMarker(markerOptions);
		markerList.add(new Pair<>(marker, details));
		return marker;
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean isFound = false;
		for (Pair<Marker, MarkerDetails> markerDetail : markerList) {
			if (markerDetail != null) {
				Marker currentMarker = markerDetail.first;
				MarkerDetails currentMarkerDetails = markerDetail.second;
				if (marker == null || currentMarker == null || currentMarkerDetails == null) {
					continue;
				}
				if (marker.equals(currentMarker)) {
					currentMarkerDetails.setImage(ImageUtils.getRoundedDrawable(requireContext(), currentMarkerDetails.getImage()));
					DialogRadarBinding binding = DialogRadarBinding.inflate(LayoutInflater.from(requireContext()));
					binding.setMarker(currentMarkerDetails);
					binding.sendEmail.setOnClickListener(view -> {
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:" + binding.email.getText().toString()));
						startActivity(Intent.createChooser(emailIntent, ""));
					});
					binding.phone.setOnClickListener(view -> {
						// The permission request is asynchronous, so the second check still fails
						// right after a request; the call starts only when permission was already
						// granted, which means another tap after the user allows it.
						if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, 1);
						}
						if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + binding.phoneNumber.getText().toString()));
							startActivity(intent);
						}
					});
					AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(requireContext());
					alertDialog1.setView(binding.getRoot());
					alertDialog1.setPositiveButton(R.string.generic_street_view, (dialogInterface, i) -> {
						IntentUtils.openStreetView(requireActivity(), currentMarkerDetails.getLatitude(), currentMarkerDetails.getLongitude());
					});
					alertDialog1.setNegativeButton(R.string.close, null);
					alertDialog1.create().show();
					isFound = true;
				}
			}
		}
		return isFound;
	}
	/**
	 * Scales the intrinsic size by f and rounds, so 48 by 48 at 1.5 gives 72 by 72, without
	 * filtering. A null drawable gives null, and drawables that are not bitmaps come back
	 * unscaled.
	 */
	public Drawable scaleImage(Drawable drawable, float f) {
		if (drawable == null) {
			return null;
		}
		if (!(drawable instanceof BitmapDrawable)) {
			return drawable;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = Math.round(drawable.getIntrinsicWidth() * f);
		int height = Math.round(drawable.getIntrinsicHeight() * f);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		return new BitmapDrawable(getResources(), scaledBitmap);
	}
	/**
	 * Requests images for the points precomputed by onLayersChange, passing the activity; it does
	 * nothing when no company layer is on or no points were computed yet.
	 */
	private class LayersThread extends Thread {
		boolean isToStop;
		@Override
		public void run() {
			super.run();
			isLoadingLayers = true;
			if (QuatenusArrayUtils.countCheckedItems(activeCompanyLayersChecked) > 0) {
				if (taskGeoEntityMapPoint != null) {
					for (TaskGeoEntityMapPoint mapPoint : taskGeoEntityMapPoint) {
						if (isToStop) {
							break;
						}
						GeoObjectManager manager = ServiceFactory.getInstance().getService(GeoObjectManager.class, activity);
						manager.getImage(context, mapPoint.getGeoObjectShort().getGeoObjectId(), activity, mapPoint);
					}
				}
			}
			isLoadingLayers = false;
		}
		public void stopThread() {
			isToStop = true;
		}
	}
	/**
	 * Adds a marker only for devices that have an entry in the in-range list with the same device
	 * id; other devices are skipped. The photo is scaled for the screen, or the default place icon
	 * is used when there is no photo or it cannot be loaded.
	 */
	private class DevicesThread extends Thread {
		boolean isToStop;
		@Override
		public void run() {
			super.run();
			isLoadingDevices = true;
			if (activeLayersChecked[2]) {
				List<PlannableDevice> listOfDevices = helper.getListOfDevices();
				for (PlannableDevice currentDevice : listOfDevices) {
					if (isToStop) {
						break;
					}
					Drawable img = null;
					if (currentDevice.getPhotoURL() != null && !currentDevice.getPhotoURL().equals("")) {
						if (imageManager != null) {
							Drawable deviceDr = imageManager.getImage(currentDevice.getPhotoURL());
							float scale = DeviceUtils.getScaleByResolution(getContext());
							img = scaleImage(deviceDr, scale);
						}
					}
					if (img == null) {
						img = getResources().getDrawable(R.drawable.ic_location_place);
					}
					QuatenusDeviceLocationInRange deviceLocationInRange = null;
					for (QuatenusDeviceLocationInRange mapPoint : quatenusDeviceLocationInRangeList) {
						if (currentDevice.getDeviceId() == mapPoint.getDeviceId()) {
							deviceLocationInRange = mapPoint;
							break;
						}
					}
					if (deviceLocationInRange != null) {
						MarkerDetails markerDetails = new MarkerDetails(
								currentDevice.getLastPosition().getLastLatitude(),
								currentDevice.getLastPosition().getLastLongitude(),
								img,
								currentDevice.getDescriptionAndCode(),
								currentDevice.getLastPosition().getLastAddress(),
								currentDevice);
						// Black is the default state colour, replaced by the in-range entry's
						// macro colour when one is present.
						markerDetails.setStateColor(ColorUtils.convertAndroidColor(Color.BLACK));
						if (deviceLocationInRange.getUserStateMacroColor() != null) {
							markerDetails.setStateColor(deviceLocationInRange.getUserStateMacroColor());
						}
						markerDetails.setStateDescription(deviceLocationInRange.getEventDescription());
						markerDetails.setDateFormated(deviceLocationInRange.getLastLocationDate());
						markerDetails.setEmail(deviceLocationInRange.getUserEmail());
						markerDetails.setPhone(deviceLocationInRange.getDeviceCommunicationNumber());
						helper.addMarker(markerDetails);
					}
				}
			}
			isLoadingDevices = false;
		}
		public void stopThread() {
			isToStop = true;
		}
	}
	/**
	 * Unlike devices, every user gets a marker at their last position, with state text, colour and
	 * time from the last saved user state and the same photo fallback as devices.
	 */
	private class UsersThread extends Thread {
		boolean isToStop;
		@Override
		public void run() {
			super.run();
			isLoadingUsers = true;
			if (activeLayersChecked[1]) {
				List<PlannableUser> listOfUsers = helper.getListOfUsers();
				for (PlannableUser currentUser : listOfUsers) {
					if (isToStop) {
						break;
					}
					Drawable img = null;
					if (currentUser.getPhotoURL() != null && !currentUser.getPhotoURL().equals("")) {
						if (imageManager != null) {
							Drawable userDr = imageManager.getImage(currentUser.getPhotoURL());
							float scale = DeviceUtils.getScaleByResolution(getContext());
							img = scaleImage(userDr, scale);
						}
					}
					if (img == null) {
						img = getResources().getDrawable(R.drawable.ic_location_place);
					}
					UserStateInfo userStateInfo = UserStateUtils.readLastUserState(getContext(), currentUser.getUserId());
					MarkerDetails markerDetails = new MarkerDetails(
							currentUser.getLastPosition().getLastLatitude(),
							currentUser.getLastPosition().getLastLongitude(),
							img,
							currentUser.getName(),
							currentUser.getLastPosition().getLastAddress(),
							currentUser,
							userStateInfo.getUserStateDescription(),
							userStateInfo.getUserStateColor(),
							userStateInfo.getUserStateUTCDateEpoch(),
							currentUser.getPhoneNumber(),
							currentUser.getEmail());
					helper.addMarker(markerDetails);
				}
			}
			isLoadingUsers = false;
		}
		public void stopThread() {
			isToStop = true;
		}
	}
	/**
	 * Gated by fixed layer position 0. It first requests images for every task geo entity, then
	 * adds a generic marker for each waypoint, parsing the stored latitude and longitude strings
	 * and taking state text and colour from the task status.
	 */
	private class TasksThread extends Thread {
		boolean isToStop;
		@Override
		public void run() {
			super.run();
			isLoadingTasks = true;
			List<TaskGeoEntityMapPoint> listOfGeoObjectsPoints = helper.getListOfGeoEntities();
			if (activeLayersChecked[0]) {
				for (TaskGeoEntityMapPoint mapPoint : listOfGeoObjectsPoints) {
					if (isToStop) {
						break;
					}
					GeoObjectManager manager = ServiceFactory.getInstance().getService(GeoObjectManager.class, activity);
					manager.getImage(context, mapPoint.getGeoObjectShort().getGeoObjectId(), activity, mapPoint);
				}
				List<TaskWayPointMapPoint> listOfGeoWayPointsPoints = helper.getListOfWayPoints();
				for (TaskWayPointMapPoint mapPoint : listOfGeoWayPointsPoints) {
					if (isToStop) {
						break;
					}
					Drawable wayPointDr = getResources().getDrawable(R.drawable.generic_map_marker);
					MarkerDetails markerDetails = new MarkerDetails(
							Double.parseDouble(mapPoint.getWayPoint().getLatitude()),
							Double.parseDouble(mapPoint.getWayPoint().getLongitude()),
							wayPointDr,
							mapPoint.getWayPoint().getDescription(),
							mapPoint.getWayPoint().getFullAddress(),
							mapPoint,
							mapPoint.getTask().getTaskStatus().getDescription(),
							mapPoint.getTask().getTaskStatus().getColor(),
							null,
							null,
							null);
					helper.addMarker(markerDetails);
				}
			}
			isLoadingTasks = false;
		}
		public void stopThread() {
			isToStop = true;
		}
	}
}
