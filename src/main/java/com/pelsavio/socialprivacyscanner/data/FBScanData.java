package com.pelsavio.socialprivacyscanner.data;

import java.io.Serializable;
import java.util.List;

/** One section of a Facebook scan result: its id and the privacy settings it lists. */
public class FBScanData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private List<FBScanItemData> itemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<FBScanItemData> getItemList() {
        return itemList;
    }

    public void setItemList(List<FBScanItemData> itemList) {
        this.itemList = itemList;
    }

    /** The number of settings in this section whose current value is a risk. */
    public int getPrivacyCount() {
        int count = 0;
        if (itemList != null) {
            for (FBScanItemData item : itemList) {
                if (item.isRisk()) {
                    count++;
                }
            }
        }
        return count;
    }
}
