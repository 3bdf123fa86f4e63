package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusContainerType;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.xml.QuatenusContainerTypeXmlHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The folder (container) tree of one company, through the ticket cache. The server lists the
 * nodes flat with their parent ids; the result holds the top-level nodes, each with its
 * descendants linked through getChilds().
 */
public class QuatenusContainerTypesTicketLoader extends QuatenusTicketLoader<QuatenusContainerType> {

    public static final String CONTAINER_TYPES_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetContainerTypes";

    private final int companyId;

    public QuatenusContainerTypesTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), CONTAINER_TYPES_PATH)
                .addQueryParameter("companyId", String.valueOf(companyId))
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusContainerType> rows, QuatenusEncryptedResult result) {
        return new QuatenusContainerTypeXmlHandler(rows, result);
    }

    /**
     * Links each node under its parent. A node whose parent is 0, itself or not listed is a
     * top-level node. A repeated node id keeps its first occurrence. Nodes that only form a
     * parent cycle among themselves are not reachable from a top-level node and are left out.
     */
    @Override
    protected ArrayList<QuatenusContainerType> toResult(ArrayList<QuatenusContainerType> rows) {
        Map<Integer, QuatenusContainerType> byId = new LinkedHashMap<>();
        for (QuatenusContainerType node : rows) {
            if (!byId.containsKey(node.getNodeId())) {
                byId.put(node.getNodeId(), node);
            }
        }
        ArrayList<QuatenusContainerType> roots = new ArrayList<>();
        for (QuatenusContainerType node : byId.values()) {
            QuatenusContainerType parent = byId.get(node.getParentNodeId());
            if (node.getParentNodeId() == 0 || parent == null || parent == node) {
                roots.add(node);
            } else {
                parent.addChild(node);
            }
        }
        return roots;
    }
}
