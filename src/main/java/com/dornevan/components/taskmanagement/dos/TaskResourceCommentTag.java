/*
 * Describes one tag in a comment, standing either for a user (id, login, name, email) or for a
 * business contact detail, at a numbered position. The comment finds "{position}" in its raw text
 * with getPlaceholderRegex. It renders toFilterableCommentString in that spot. For this to work,
 * position must equal the key under which the comment stores the tag. When rendering, a non-null
 * user id takes precedence over the contact fields. Contact department and type codes become
 * labels read from string resources.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.R;

public class TaskResourceCommentTag {

    /**
     * Set at construction and overwritten by the comment's setCommentID for tags already in its
     * map.
     */
    private long taskCommentId;
    /**
     * Number inside the placeholder. Changing it on a tag already stored in a comment does not
     * move its map key, so normalizeTags stores the tag again under the new number.
     */
    private int position;
    private Integer userId;
    private String userLogin;
    private String userName;
    private String userEmail;
    private Integer businessEntityContactInfoDetailId;
    private String businessEntityContactInfoName;
    private Integer businessEntityContactInfoDepartment;
    private Integer businessEntityContactInfoDetailContactType;
    private String businessEntityContactInfoDetailContactAddress;
    private Boolean businessEntityContactInfoDetailIsDefault;

    public TaskResourceCommentTag(long taskCommentId, int position, Integer userId, String userLogin, String userName, String userEmail) {
        // Leaves every contact field null, so the tag renders as a user when userId is non-null
        // and as "" otherwise.
        this(taskCommentId, position, userId, userLogin, userName, userEmail, null, null, null, null, null, null);
    }

    public TaskResourceCommentTag(long taskCommentId, int position, Integer userId, String userLogin, String userName, String userEmail, Integer businessEntityContactInfoDetailId, String businessEntityContactInfoName, Integer businessEntityContactInfoDepartment, Integer businessEntityContactInfoDetailContactType, String businessEntityContactInfoDetailContactAddress, Boolean businessEntityContactInfoDetailIsDefault) {
        super();
        this.taskCommentId = taskCommentId;
        this.position = position;
        this.userId = userId;
        this.userLogin = userLogin;
        this.userName = userName;
        this.userEmail = userEmail;
        this.businessEntityContactInfoDetailId = businessEntityContactInfoDetailId;
        this.businessEntityContactInfoName = businessEntityContactInfoName;
        this.businessEntityContactInfoDepartment = businessEntityContactInfoDepartment;
        this.businessEntityContactInfoDetailContactType = businessEntityContactInfoDetailContactType;
        this.businessEntityContactInfoDetailContactAddress = businessEntityContactInfoDetailContactAddress;
        this.businessEntityContactInfoDetailIsDefault = businessEntityContactInfoDetailIsDefault;
    }

    public TaskResourceCommentTag(TaskResourceComment taskResourceComment, PlannableUser plannableUser, int position) {
        // Copies the comment's current ID; a later setCommentID reaches this tag only if it is in
        // the comment's map by then.
        this(taskResourceComment.getCommentID(), position, plannableUser.getUserId(), plannableUser.getLogin(), plannableUser.getName(), plannableUser.getEmail());
    }

    public long getTaskCommentId() {
        return taskCommentId;
    }

    public void setTaskCommentId(long taskCommentId) {
        this.taskCommentId = taskCommentId;
    }

    public int getPosition() {
        return position;
    }

    public String getPlaceholder() {
        // Position 3 gives "{3}", and position -2 gives "{-2}".
        return "{" + getPosition() + "}";
    }

    public String getPlaceholderRegex() {
        // Matches "{position}" only where its braces are not escapes. The "{" must follow an even
        // run of "{", and the "}" must be followed by an even run of "}". With position 2, the
        // inner "{2}" of "{{{2}}}" matches, while "{{2}}" does not match and stands for the
        // literal "{2}". The {0,999} caps keep the lookbehinds bounded, as Java requires.
        return "(?<!([^\\{]|^)\\{(\\{\\{){0,999})(?<=([^\\{]|^)(\\{\\{){0,999})\\{(" + getPosition() + ")\\}(?!\\}(\\}\\})*([^\\}]|$))(?=(\\}\\})*([^\\}]|$))";
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public Integer getBusinessEntityContactInfoDetailId() {
        return businessEntityContactInfoDetailId;
    }

    public String getBusinessEntityContactInfoName() {
        return businessEntityContactInfoName;
    }

    public Integer getBusinessEntityContactInfoDepartment() {
        return businessEntityContactInfoDepartment;
    }

    public Integer getBusinessEntityContactInfoDetailContactType() {
        return businessEntityContactInfoDetailContactType;
    }

    public String getBusinessEntityContactInfoDetailContactAddress() {
        return businessEntityContactInfoDetailContactAddress;
    }

    public Boolean getBusinessEntityContactInfoDetailIsDefault() {
        return businessEntityContactInfoDetailIsDefault;
    }

    public String toFilterableCommentString() {
        // A non-null user id gives "name - email (login)", e.g. "Name - m@h (login)", and a null
        // field prints as "null". Otherwise, a non-null contact detail id gives an optional "* ",
        // then the name, an optional department, " - ", the address, and an optional type. When
        // neither id is set, the result is "".
        return getUserId() != null ? String.format("%s - %s (%s)", getUserName(), getUserEmail(), getUserLogin()) : (getBusinessEntityContactInfoDetailId() != null ? String.format("%s%s%s - %s%s", getBECIDefaultStringPart(), getBusinessEntityContactInfoName(), getBECIDepartment(), getBusinessEntityContactInfoDetailContactAddress(), getBECIType()) : "");
    }

    private String getString(int id) {
        // Resolves a resource id through the context of the running application instance.
        return QuatenusBaseApplication.get().getApplicationContext().getString(id);
    }

    private String getBECIDepartment() {
        // Codes 0 to 11 map to labels; any other code, or a null code, gives "" with no separator.
        String department = "";
        if (getBusinessEntityContactInfoDepartment() != null) {
            switch (getBusinessEntityContactInfoDepartment()) {
                case 0:
                    department = getString(R.string.business_entity_contact_info_detail_department_general);
                    break;
                case 1:
                    department = getString(R.string.business_entity_contact_info_detail_department_operations);
                    break;
                case 2:
                    department = getString(R.string.business_entity_contact_info_detail_department_administration);
                    break;
                case 3:
                    department = getString(R.string.business_entity_contact_info_detail_department_logistics);
                    break;
                case 4:
                    department = getString(R.string.business_entity_contact_info_detail_department_purchases);
                    break;
                case 5:
                    department = getString(R.string.business_entity_contact_info_detail_department_financial);
                    break;
                case 6:
                    department = getString(R.string.business_entity_contact_info_detail_department_partner);
                    break;
                case 7:
                    department = getString(R.string.business_entity_contact_info_detail_department_emergency);
                    break;
                case 8:
                    department = getString(R.string.business_entity_contact_info_detail_department_legal_rRepresentative);
                    break;
                case 9:
                    department = getString(R.string.business_entity_contact_info_detail_department_assets_management);
                    break;
                case 10:
                    department = getString(R.string.business_entity_contact_info_detail_department_it_area);
                    break;
                case 11:
                    department = getString(R.string.business_entity_contact_info_detail_department_human_resources);
                    break;
            }
            // A found label gets a " - " prefix so it joins the contact name, e.g. " - " plus the
            // logistics label for code 3.
            department = department.length() > 0 ? (" - " + department) : department;
        }
        return department;
    }

    private String getBECIType() {
        // Codes 0 to 5 map to labels; any other code, or a null code, gives "".
        String contactType = "";
        if (getBusinessEntityContactInfoDetailContactType() != null) {
            switch (getBusinessEntityContactInfoDetailContactType()) {
                case 0:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_fax);
                    break;
                case 1:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_phone);
                    break;
                case 2:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_email);
                    break;
                case 3:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_site);
                    break;
                case 4:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_im);
                    break;
                case 5:
                    contactType = getString(R.string.business_entity_contact_info_detail_type_mobile_phone);
                    break;
            }
            // A found label is wrapped as " (label)" and placed after the address.
            contactType = contactType.length() > 0 ? String.format(" (%s)", contactType) : contactType;
        }
        return contactType;
    }

    private String getBECIDefaultStringPart() {
        // The Boolean is unboxed, so a contact tag with a null default flag throws
        // NullPointerException when rendered.
        return getBusinessEntityContactInfoDetailIsDefault() ? "* " : "";
    }

    public int getLength() {
        // Rebuilds the display string on every call, including resource lookups for contact tags.
        return toFilterableCommentString().length();
    }

    public void setPosition(int position) {
        // Does not change the tag's key in a comment's map; the caller must store the tag again
        // under the new position.
        this.position = position;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserId(Integer userId) {
        // Setting a null user id makes rendering fall through to the contact fields.
        this.userId = userId;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setBusinessEntityContactInfoDepartment(Integer businessEntityContactInfoDepartment) {
        this.businessEntityContactInfoDepartment = businessEntityContactInfoDepartment;
    }

    public void setBusinessEntityContactInfoDetailContactAddress(String businessEntityContactInfoDetailContactAddress) {
        this.businessEntityContactInfoDetailContactAddress = businessEntityContactInfoDetailContactAddress;
    }

    public void setBusinessEntityContactInfoDetailContactType(Integer businessEntityContactInfoDetailContactType) {
        this.businessEntityContactInfoDetailContactType = businessEntityContactInfoDetailContactType;
    }

    public void setBusinessEntityContactInfoDetailId(Integer businessEntityContactInfoDetailId) {
        this.businessEntityContactInfoDetailId = businessEntityContactInfoDetailId;
    }

    public void setBusinessEntityContactInfoDetailIsDefault(Boolean businessEntityContactInfoDetailIsDefault) {
        this.businessEntityContactInfoDetailIsDefault = businessEntityContactInfoDetailIsDefault;
    }

    public void setBusinessEntityContactInfoName(String businessEntityContactInfoName) {
        this.businessEntityContactInfoName = businessEntityContactInfoName;
    }
}
