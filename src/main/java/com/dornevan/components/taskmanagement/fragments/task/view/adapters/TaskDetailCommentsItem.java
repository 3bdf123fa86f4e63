/*
 * Data for one comment row, filled in by the caller and read by TaskDetailCommentsAdapter and
 * TaskDetailCommentsHolder. Text comes either through the parsed TaskResourceComment or as an HTML
 * string used when that object is missing or its text is empty. A non-null audio file name or a
 * non-zero media id marks the row as an audio comment. commentObj is the only field fixed after
 * construction; setters change the rest.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.graphics.drawable.Drawable;

import com.dornevan.components.taskmanagement.dos.TaskResourceComment;

public class TaskDetailCommentsItem	{

	public static final int NO_COMMENT_ID = 0;
	
	private String comment = null;
	private String userName = null;
	private String commentDate = null;
	private String audioFileName = null;
	/**
	 * 0 means no media; the holder treats any other value as an audio comment.
	 */
	private long mediaID = 0;
	private Drawable userImage = null;
	/**
	 * The adapter reads its user id to choose the row side, so it must be non-null for items shown
	 * there.
	 */
	private final TaskResourceComment commentObj;
	
	/**
	 * newCommentName is stored as the comment date, which the holder renders as HTML in the date
	 * view.
	 */
	public TaskDetailCommentsItem(String newComment, String newUserName, String newCommentName, String newAudioFileName, Drawable userImage, long mediaID, TaskResourceComment commentRef) {
		comment = newComment;
		userName = newUserName;
		commentDate = newCommentName;	
		audioFileName = newAudioFileName;
		this.mediaID = mediaID;		
		this.userImage = userImage;
		this.commentObj = commentRef;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getAudioFileName() {
		return audioFileName;
	}
	
	public void setAudioFileName(String newAudioFileName) {
		audioFileName = newAudioFileName;
	}
	
	public long getMediaID() {
		return mediaID;
	}
	
	public void setMediaID(long mediaID) {
		this.mediaID = mediaID;
	}

	public Drawable getUserImage() {
		return userImage;
	}

	public void setUserImage(Drawable userImage) {
		this.userImage = userImage;
	}

	public TaskResourceComment getCommentObj() {
		return this.commentObj;
	}
}
