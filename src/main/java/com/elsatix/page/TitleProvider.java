package com.elsatix.page;

/**
 * Gives the title of each page of a pager adapter, for a page indicator.
 */
public interface TitleProvider {

    String getTitle(int position);
}
