/*
 * Supplies usability-cue settings: whether text cues are shown, and the animation speed in
 * milliseconds.
 */
package com.lorlarel.base.config;

public interface IUsabilityCuesConfigurationProvider 
{
	public boolean showTextCues();
	int getAnimationSpeedMillis();
}
