/*
 * Handles QOSD messages arriving over Firebase for this app. Command messages are never claimed,
 * received messages are shown as a high-priority dialog or notification in the light dialog theme,
 * and the notification icon depends on whether the MIUI launcher is the home screen.
 */
package com.lorlarel.firebase;

import com.google.gson.JsonObject;
import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.utils.DeviceUtils;
import com.ralrivik.dal.QuatenusMessageBody;
import com.ralrivik.firebase.QosdMessageProtocol;
import com.lorlarel.R;

public class QosdProtocol extends QosdMessageProtocol {
    /**
     * Package-private, so instances are created inside this package, as TeamFirebaseService does.
     */
    QosdProtocol() {
    }

    @Override
    protected boolean processQOSDCommand(String qosdCommand, JsonObject object, QuatenusMessageBody body) {
        // Returns false for every command, so none are handled here.
        return false;
    }

    @Override
    protected void onQOSDReceived(QOSDMessageAsync globalMessage) {
        showHighPriorityDialogOrNotifyQOSDReceived(globalMessage, R.style.AppThemeLightDialog);
    }

    @Override
    public int getNotificationIconResId() {
        // On MIUI home the MIUI-specific round icon is used, and elsewhere the standard round
        // launcher icon.
        if (DeviceUtils.isMiuiHome()) {
            return R.mipmap.ic_team_miui_round;
        }
        else {
            return R.mipmap.ic_team_launcher_round;
        }
    }
}
