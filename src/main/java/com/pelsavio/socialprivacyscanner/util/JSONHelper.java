package com.pelsavio.socialprivacyscanner.util;

import com.pelsavio.socialprivacyscanner.core.model.ScanContent;
import com.pelsavio.socialprivacyscanner.core.model.ScanItem;
import com.pelsavio.socialprivacyscanner.data.FBScanData;
import com.pelsavio.socialprivacyscanner.data.FBScanItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan JSON in the data classes of the Facebook scan screens. Parsing and updating are done by
 * the scanner's core JSONHelper; this copies its results into FBScanData and FBScanItemData.
 */
public class JSONHelper {

    public List<FBScanData> parseScanJSONStrng2DataObject(String str) throws Exception {
        List<FBScanData> dataList = new ArrayList<FBScanData>();
        for (ScanContent content : com.pelsavio.socialprivacyscanner.core.util.JSONHelper.parseScanJSONString2DataObject(str)) {
            FBScanData data = new FBScanData();
            data.setId(content.getId());
            List<FBScanItemData> items = new ArrayList<FBScanItemData>();
            if (content.getItemList() != null) {
                for (ScanItem item : content.getItemList()) {
                    FBScanItemData itemData = new FBScanItemData();
                    itemData.setItemId(item.getItemId());
                    itemData.setTitle(item.getTitle());
                    itemData.setDesc(item.getDesc());
                    itemData.setPossibleValueMap(item.getPossibleValueMap());
                    itemData.setRiskSet(item.getRiskSet());
                    itemData.setCurrent(item.getCurrent());
                    items.add(itemData);
                }
            }
            data.setItemList(items);
            dataList.add(data);
        }
        return dataList;
    }

    /** The scan JSON with the current value of itemId set to current. */
    public String updateScanJSON(String scanJson, String itemId, String current) {
        return com.pelsavio.socialprivacyscanner.core.util.JSONHelper.updateScanJSON(scanJson, itemId, current);
    }
}
