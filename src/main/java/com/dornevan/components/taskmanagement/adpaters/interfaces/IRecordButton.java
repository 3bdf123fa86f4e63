/*
 * Pairs view click handling with audio manager callbacks in one listener type.
 */
package com.dornevan.components.taskmanagement.adpaters.interfaces;

import android.view.View;

import com.dornevan.audio.interfaces.IAudioManagerListener;

public interface IRecordButton extends View.OnClickListener, IAudioManagerListener {


}
