/*
 * Hands the list widget's host a RemoteViewsFactory built from the application context and the
 * widget-id intent.
 */
package com.lorlarel.listwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new AppWidgetViewsFactory(getApplicationContext(), intent));

	}

}
