package com.pelsavio.vpn.common.data;

import java.io.Serializable;

/**
 * One VPN policy rule: what it matches (an app package, a domain or a device), the group it came
 * from, and the action (an ordinal of PolicyParser.ENUM_POLICY). Saved in the policy files.
 */
public class PolicyItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum TYPE_E {
        AppPolicy,
        Domain,
        Device
    }

    private final String type;
    private final String group;
    private final int policy;
    private final String item;
    private int uid;

    public PolicyItem(String type, String group, int policy, String item) {
        this(type, group, policy, item, -1);
    }

    public PolicyItem(String type, String group, int policy, String item, int uid) {
        this.type = type;
        this.group = group;
        this.policy = policy;
        this.item = item;
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    public int getPolicy() {
        return policy;
    }

    public String getItem() {
        return item;
    }

    public int getUID() {
        return uid;
    }

    public void setUID(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "PolicyItem{type=" + type + ", group=" + group + ", policy=" + policy + ", item=" + item
                + ", uid=" + uid + "}";
    }
}
