/*
 * Maps each DataPerspective to one shared ICellDataProvider: WHAT, WHERE and WHO each get a single
 * instance created when the class loads, and every lookup returns that same instance.
 */
package com.dornevan.components.taskmanagement.dataprovider.cell;

import com.dornevan.components.taskmanagement.dos.DataPerspective;

import java.util.HashMap;
import java.util.Map;

public final class CellDataProviderFactory {

	/**
	 * Exactly three entries exist; any other perspective makes the lookup return null.
	 */
	private static Map<DataPerspective, ICellDataProvider>
			providers = new HashMap<DataPerspective, ICellDataProvider>() {
		{
			put(DataPerspective.WHAT, new TaskWhatCellDataProvider());
			put(DataPerspective.WHERE, new TaskWhereCellDataProvider());
			put(DataPerspective.WHO, new TaskWhoCellDataProvider());
		}
	};

	private CellDataProviderFactory() {}

	public static ICellDataProvider getDataProviderForPerspective(DataPerspective perspective) {
		
		if (perspective == null) {
			throw new NullPointerException("perspective can't be null!");
		}

		return providers.get(perspective);
	}

}
