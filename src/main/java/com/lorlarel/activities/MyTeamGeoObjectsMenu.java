package com.lorlarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dornevan.activity.QuatenusMenuActivityV2.QMenuItem;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.Logger;
import com.dornevan.utils.MessageBox;
import com.qmxgeoobjects.services.GeoObjectsSyncHelper;
import com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper;
import com.qmxgeoobjects.services.MobileGeoObjectsSyncInfo;
import com.qmxgeoobjects.ui.InfoGeoObjectsVersionTeam;
import com.qmxgeoobjects.ui.InfoGeoObjectsWithErrors;
import com.lorlarel.MainMenu;
import com.lorlarel.R;

import java.util.Map;

/**
 * Geo objects menu. Sync runs on a background thread and its results are reported through
 * finalLoadHandler.
 */
public class MyTeamGeoObjectsMenu extends MainMenu {

	private MobileGeoObjectsSyncInfo info = new MobileGeoObjectsSyncInfo();
	/**
	 * These ids are both map keys in getMenuItems and switch cases in onMenuButtonPressed, so they
	 * must stay distinct.
	 */
	private interface MenuConstants {
		int GeoObjectsCreate = 1;
		int GeoObjectsInfo = 2;
		int GeoObjectsSync = 3;
		int GeoObjectsErrors = 4;
	}
	private ProgressDialog syncDialog;
	private Thread syncThread;
	private volatile boolean syncCancelled = false;
	/**
	 * Written by the sync thread and read in updateSyncResultsInUi after the post.
	 */
	int geoObjectSynced = 0;
	int mobileGeoObjectSynced = 0;
	
	// #region Runnables

	/**
	 * Runnable que efectua a sincronizacao de entidades e começa o processoo de
	 * sincronizaçao das de imagens em lista a serem sincronizadas.
	 * 
	 */
	private Runnable syncGeoObjects = new Runnable() {

		public void run() {
			// Entity sync runs first, then mobile sync. The mobile sync also fills info, whose
			// imagesSynced count is read when the results are shown.
			geoObjectSynced = GeoObjectsSyncHelper.sync(
					MyTeamGeoObjectsMenu.this,
					ApplicationPreferences.getInstance().getCompanyId(), true);
			mobileGeoObjectSynced =MobileGeoObjectsSyncHelper.sync(
					MyTeamGeoObjectsMenu.this,true,info);
			// Results are shown through finalLoadHandler, not from this thread.
			finalLoadHandler.post(finalSyncGeoObjects);
		}
	};
	
	/**
	 * Actualiza a UI mediante um resultado obtido uma sincronização. A
	 * Verificação de resultado é efectuada neste ponto! Fechar progressDialog
	 * utilizado
	 * 
	 */
	protected final Runnable finalSyncGeoObjects = new Runnable() {

		@Override
		public void run() {
			updateSyncResultsInUi();
		}

	};
	// #endregion
	
	/**
	 * Sincronizar Entidades
	 */
	private void menuSync() {
		// The dialog is shown before the thread starts, so updateSyncResultsInUi always has a
		// dialog to dismiss.
		syncCancelled = false;
		beginSyncDialog();
		// Executar a task de sincronização em Background
		syncThread = new Thread(syncGeoObjects, "syncGeoObjectsThread");
		syncThread.start();
	}
	
	/**
	 * Criar uma nova entidade
	 */
	private void menuCreate() {
		// Intent to start the activity
		Intent actionInfoGeoObjectCreate = new Intent(this,
				MyTeamGeoObjectCreate.class);
		startActivity(actionInfoGeoObjectCreate);

	}
	
	/**
	 * Mostrar informação sobre entidades
	 */

	private void menuInformation() {
		//
		// Após sincronização de entidades, colocar diálogos respectivos para
		// completar o circuito na informação sincronizada
		//

		// // Definição do Ícone da actividade
		InfoGeoObjectsVersionTeam.setTitleResource(R.drawable.myteamlogo);
		// Intent para iniciar uma actividade para executar a
		// acção de executar uma query
		Intent actionInfoGeoObjectsVersionTeam = new Intent(this,
				InfoGeoObjectsVersionTeam.class);
		// These are static settings, so they must be set before startActivity. They also stay in
		// place for any later launch.
		InfoGeoObjectsVersionTeam.setActionType(1);
		InfoGeoObjectsVersionTeam.setListener(null);
		InfoGeoObjectsVersionTeam.setQuestion(null);
		InfoGeoObjectsVersionTeam
				.setCompanyId(ApplicationPreferences.getInstance()
						.getCompanyId());
		startActivity(actionInfoGeoObjectsVersionTeam);
	}
	
	/**
	 * Mostrar Erros relativos a sincronização de entidades
	 */

	private void menuErrors() {
		// Intent to start the activity
		Intent actionInfoGeoObjectionCreate = new Intent(this,
				InfoGeoObjectsWithErrors.class);
		startActivity(actionInfoGeoObjectionCreate);
	}

	@Override
	protected Map<Integer, QMenuItem> getMenuItems(
			Map<Integer, QMenuItem> items) {
		Context mContext = this.getBaseContext();

		items.put(MenuConstants.GeoObjectsCreate, new QMenuItem(mContext,
				MenuConstants.GeoObjectsCreate, R.string.menu_infogecreate,
				R.drawable.ic_menu_poi_add, this));
		items.put(MenuConstants.GeoObjectsInfo, new QMenuItem(mContext,
				MenuConstants.GeoObjectsInfo, R.string.menu_infogequery,
				R.drawable.ic_menu_poi_find, this));

		items.put(MenuConstants.GeoObjectsSync, new QMenuItem(mContext,
				MenuConstants.GeoObjectsSync, R.string.menu_infogesync,
				R.drawable.ic_menu_poi_sync, this));
		items.put(MenuConstants.GeoObjectsErrors, new QMenuItem(mContext,
				MenuConstants.GeoObjectsErrors, R.string.menu_infogesyncerrors,
				R.drawable.ic_menu_poi_errors, this));

		return items;
	}

	@Override
	public boolean onMenuButtonPressed(QMenuItem item) {
		switch (item.getId()) {
		case MenuConstants.GeoObjectsCreate:
			menuCreate();
			break;
		case MenuConstants.GeoObjectsInfo:
			menuInformation();
			break;
		case MenuConstants.GeoObjectsSync:
			menuSync();
			break;
		case MenuConstants.GeoObjectsErrors:
			menuErrors();
			break;
		default:
			break;
		}

		return false;
	}
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The sync and menu buttons are hidden. btn_menu may be missing from the layout, so it is
		// null-checked.
		this.otherButton = (ImageButton) this.findViewById(R.id.btn_other);
		this.otherButton.setImageDrawable(this.getResources().getDrawable(
				R.drawable.myteamlogo));
		this.menuSync = (ImageButton) this.findViewById(R.id.btn_sync);
		this.menuSync.setVisibility(View.GONE);
		this.menuButton = (ImageButton) this.findViewById(R.id.btn_menu);
		if (menuButton != null)
			this.menuButton.setVisibility(View.GONE);
	}

	// #region Actualização de UI após Sincronização de Entidades
 
public void updateSyncResultsInUi() {

	// Results are not shown when the back key in the progress dialog has cancelled the sync.
	if (syncCancelled) {
		return;
	}

	try {
		// The dialog may already be dismissed by the back key. Failures here are only logged, so
		// the result message is still shown.
		syncDialog.dismiss();

	} catch (Exception ex) {
		Logger.Log("Quatenus Error", ex.toString(), "Exit", ex,
				1);
	}

	// Actualizar UI
	if ((geoObjectSynced + mobileGeoObjectSynced+info.imagesSynced) == 0) {
		// mensagem que informa que não foram sincronizados nenhuns geoobjetos
		MessageBox.msgBoxOk(this,
				applicationMetaProperties.getApplicationName(),
				getString(R.string.msg_no_synced_geo_objects), null);
	} else {
		
		// The message depends on the counts: entities only, images only, or both. For example, 3
		// entities, 2 mobile and 0 images gives msg_synced_geo_objects with 5.
		if (info.imagesSynced == 0) {
			String msg = String.format(
					getString(R.string.msg_synced_geo_objects),
					geoObjectSynced + mobileGeoObjectSynced);
			MessageBox.msgBoxOk(this,
					applicationMetaProperties.getApplicationName(), msg, null);

		}

		else if ((geoObjectSynced + mobileGeoObjectSynced) == 0) {
			String msg = String
					.format(getString(R.string.msg_synced_geo_objects_images),
							info.imagesSynced);
			MessageBox.msgBoxOk(this,
					applicationMetaProperties.getApplicationName(), msg, null);

		} else {
			String msg = String.format(
					getString(R.string.msg_synced_geo_objects_and_images),
					geoObjectSynced + mobileGeoObjectSynced, info.imagesSynced);
			MessageBox.msgBoxOk(this,
					applicationMetaProperties.getApplicationName(), msg, null);

		}
	}

}
// #endregion

	// #region beginSync always same dialog
	public void beginSyncDialog() {

		// Indeterminate dialog with an empty title and the message "<sync>. <wait>...".
		syncDialog = ProgressDialog.show(this, "", String.format("%s. %s...",
				getString(R.string.msg_sync_geo_objects),
				getString(R.string.msg_wait)), true);

		syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// syncCancelled is the flag that updateSyncResultsInUi checks. Returning
				// false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					syncCancelled = true;

					if (syncThread != null && syncThread.isAlive())
						syncThread.interrupt();

					syncDialog.dismiss();
				}
				return false;
			}
		});

	}
	// #endregion
	
	@Override
	public void onBackPressed() {
		// Back closes this menu directly.
		this.finish();
	}
}
