package com.dornevan.userstate.contract;

import java.util.List;

/**
 * Tells the user-state code which company is current and which users of it can be planned.
 * Registered in ServiceFactory under this interface.
 */
public interface IUserStateCompanyProvider {

    int getCurrentCompanyId();

    /** Ids of the plannable users of the company; a company id below 1 means the current one. */
    List<Integer> getPlanneableUserIds(int companyId);

    /** Ids of the plannable users of the current company. */
    List<Integer> getPlanneableUserIds();
}
