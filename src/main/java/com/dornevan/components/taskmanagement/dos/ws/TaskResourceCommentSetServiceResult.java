/*
 * Result object that adds a task resource comment to the base web service result fields. Its clear
 * hook blanks the result strings and drops the comment, and its copy hook takes the comment from
 * another instance of the same type.
 */
package com.dornevan.components.taskmanagement.dos.ws;

import com.dornevan.components.taskmanagement.dos.TaskResourceComment;

import java.util.Locale;

public class TaskResourceCommentSetServiceResult extends BaseWebServiceResult  {

	private TaskResourceComment comment;

	/**
	 * @return the comment
	 */
	public TaskResourceComment getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(TaskResourceComment comment) {
		this.comment = comment;
	}

	@Override
	public void doClear() {
		// Result and message are reset to empty strings rather than null, so isSuccess reports
		// false after a clear.
		this.setResult("");
		this.setResultMessage("");
		this.comment = null;
	}

	@Override
	protected void doCopy(BaseWebServiceResult base) {
		// The cast requires base to be this same result type; any other subclass throws
		// ClassCastException.
		this.comment = ((TaskResourceCommentSetServiceResult)base).getComment();
	}

	@Override
	public boolean isSuccess() {
		// Case-insensitive match on "ok" or "success", so "OK" and "Success" pass while null, ""
		// or "done" fail.
		return (this.getResult() != null && (this.getResult().toLowerCase(Locale.US).equals("ok") || this.getResult().toLowerCase(Locale.US).equals("success")));
	}

}
