/*
 * Lets one object both handle view clicks and receive audio manager callbacks.
 */
package com.dornevan.components.taskmanagement.adpaters.interfaces;

import android.view.View;

import com.dornevan.audio.interfaces.IAudioManagerListener;

public interface IPlayAudioCommentButton extends View.OnClickListener, IAudioManagerListener {


}
