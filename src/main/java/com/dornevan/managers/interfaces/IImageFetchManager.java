package com.dornevan.managers.interfaces;

/**
 * Image fetching service, registered in ServiceFactory and created with a Context.
 */
public interface IImageFetchManager {
}
