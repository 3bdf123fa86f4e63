package com.dornevan.components.taskmanagement.dataprovider.summary;

import com.dornevan.components.taskmanagement.dataprovider.AbstractDataProvider;

/**
 * Abstract class for all content providers that provide a view for the Summary section
 */
public abstract class AbstractSummaryViewProvider extends AbstractDataProvider {

}
