package com.lorlarel.base.adapters;

/**
 * One row of the company chooser: the company's id, its title (HTML text, null for none) and
 * whether it is chosen.
 */
public class CompanyChooserListItem {

	private final int parentId;
	private final String title;
	private boolean checked;

	public CompanyChooserListItem(int parentId, String title, boolean checked) {
		this.parentId = parentId;
		this.title = title;
		this.checked = checked;
	}

	public int getParentId() {
		return parentId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
