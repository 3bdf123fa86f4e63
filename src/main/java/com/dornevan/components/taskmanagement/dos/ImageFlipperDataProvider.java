/*
 * Mutable pair of a position and a flag saying whether that position still needs to be fed; both
 * are set in the constructor and can be changed later.
 */
package com.dornevan.components.taskmanagement.dos;

public class ImageFlipperDataProvider {

	public ImageFlipperDataProvider(int position, boolean needsToBeFed) {
		this.position = position;
		this.needsToBeFed = needsToBeFed;
	}

	private boolean needsToBeFed;
	private int position;

	public boolean isNeedsToBeFed() {
		return needsToBeFed;
	}

	public void setNeedsToBeFed(boolean needsToBeFed) {
		this.needsToBeFed = needsToBeFed;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
