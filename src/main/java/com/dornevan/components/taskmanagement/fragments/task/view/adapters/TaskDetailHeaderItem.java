/*
 * Mutable data holder carrying three texts (title, subtitle, text), an optional icon, a line count
 * for each text, a parent id, a type, a title flag and a percentage. Several constructors fill
 * different subsets of these fields and leave the rest at their declared defaults. Getters and
 * setters then expose every field. Nothing here reads or checks the values; whatever consumes the
 * item decides what the defaults mean.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.graphics.drawable.Drawable;

public class TaskDetailHeaderItem {

	/**
	 * Stays 0 unless it is set by a constructor that takes a parent id or by setParentId.
	 */
	private int parentId = 0;
	private String title = null;
	private String subtitle = null;
	private String text = null;
	/**
	 * Each of the three line counts starts at 1 and changes only through the int-array
	 * constructors or the line setters.
	 */
	private int textLines = 1;
	private int subtitleLines = 1;
	private int titleLines = 1;
	/**
	 * No constructor sets the type, so it stays 0 until setType is called.
	 */
	private int type = 0;
	private Drawable icon = null;
	private boolean isTitle = false;
	/**
	 * Starts at -1 and changes only through setPercentage; no constructor takes a percentage.
	 */
	private int percentage = -1;

	public TaskDetailHeaderItem(String title, String subtitle, String text, Drawable icon)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		this.icon = icon;
	}

	public TaskDetailHeaderItem(String title, String subtitle, String text)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		this.icon = null;
	}

	public TaskDetailHeaderItem(String title, String subtitle, String text, Drawable icon, boolean isTitle)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		this.icon = icon;
		this.isTitle = isTitle;
	}

	public TaskDetailHeaderItem(String title, String subtitle, String text, Drawable icon, int parentId)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		this.icon = icon;
		this.parentId = parentId;
	}

	public TaskDetailHeaderItem(String title, String subtitle, String text, Drawable icon, int parentId, boolean isTitle)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		this.icon = icon;
		this.parentId = parentId;
		this.isTitle = isTitle;
	}

	/**
	 * The array is read only when it has exactly three entries, in the order title, subtitle,
	 * text. For example, {2, 1, 3} gives titleLines 2, subtitleLines 1 and textLines 3. {2, 1} is
	 * ignored and all three counts stay at 1.
	 */
	public TaskDetailHeaderItem(String title, String subtitle, String text, int[] lines)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		if (lines.length == 3) {
			this.titleLines = lines[0];
			this.subtitleLines = lines[1];
			this.textLines = lines[2];
		}
		this.icon = null;
	}

	/**
	 * Follows the same three-entry line-count rule as the icon-less variant, and stores the icon
	 * as given.
	 */
	public TaskDetailHeaderItem(String title, String subtitle, String text, Drawable icon, int[] lines)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.text = text;
		if (lines.length == 3) {
			this.titleLines = lines[0];
			this.subtitleLines = lines[1];
			this.textLines = lines[2];
		}
		this.icon = icon;
	}

    //region Getters & Setters

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getTextLines() {
		return this.textLines;
	}

	public void setTextLines(int lines) {
		this.textLines = lines;
	}

	public int getSubtitleLines() {
		return this.subtitleLines;
	}

	public void setSubtitleLines(int lines) {
		this.subtitleLines = lines;
	}

	public int getTitleLines() {
		return this.titleLines;
	}

	public void setTitleLines(int lines) {
		this.titleLines = lines;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isTitle() {
		return this.isTitle;
	}

	/**
	 * This boolean overload of setTitle sets the flag read by isTitle, not the title text.
	 */
	public void setTitle(boolean title) {
		this.isTitle = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	//endregion
}
