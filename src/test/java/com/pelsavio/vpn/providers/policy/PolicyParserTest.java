/*
 * Parses a JSON policy with PolicyParser and compares a sorted type/group/item=action summary of
 * the items returned. Which AppPolicy groups appear depends on the static NginxConfigureTask
 * flags, and an unknown top-level section is dropped. Actions come out as numbers: bypass 0, proxy
 * 1, block 2. With DirectPass enabled, the browser set by setSysteBrowserPackageName is added as a
 * proxy entry. A true last argument keeps only Device items, and input that is not JSON gives an
 * empty list.
 */
package com.pelsavio.vpn.providers.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelsavio.proxy.nginx.NginxConfigureTask;
import com.pelsavio.vpn.common.data.PolicyItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 42 (VPN engine): the policy list that the proxy applies, filtered by product flags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyParserTest {
    /**
     * Each section nests group, then item, then an object holding action, while Version sits at
     * the top level; Other is the section the parser is expected to leave out.
     */
    private static final String POLICY = "{\"Version\":1000001,"
            + "\"AppPolicy\":{"
            + "\"TMMS\":{\"com.a\":{\"action\":\"block\"}},"
            + "\"DirectPass\":{\"com.dp\":{\"action\":\"bypass\"}},"
            + "\"Global\":{\"com.g\":{\"action\":\"proxy\"}}},"
            + "\"Domain\":{\"any\":{\"bad.example\":{\"action\":\"block\"}}},"
            + "\"Device\":{\"blocked\":{\"ACME X1\":{\"action\":\"block\"}}},"
            + "\"Other\":{\"x\":{\"y\":{\"action\":\"block\"}}}}";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetFlags() {
        // The flags are static and shared with other tests, so they are cleared after each one.
        NginxConfigureTask.enableTMMS = false;
        NginxConfigureTask.enableDP = false;
    }

    /**
     * Sorting the strings makes the comparison independent of the order in which the parser
     * returns items.
     */
    private static String summary(ArrayList<PolicyItem> items) {
        ArrayList<String> out = new ArrayList<>();
        for (PolicyItem i : items) {
            out.add(i.getType() + "/" + i.getGroup() + "/" + i.getItem() + "=" + i.getPolicy());
        }
        java.util.Collections.sort(out);
        return out.toString();
    }

    @Test
    public void appGroupsFollowProductFlagsAndActionsMapToOrdinals() {
        NginxConfigureTask.enableTMMS = true;
        PolicyParser parser = new PolicyParser();
        ArrayList<PolicyItem> items = parser.parsePolicyList(context, POLICY, false);
        // With only the TMMS flag on, the TMMS and Global groups appear, while DirectPass and
        // Other do not.
        assertEquals("[AppPolicy/Global/com.g=1, AppPolicy/TMMS/com.a=2, Device/blocked/ACME X1=2,"
                + " Domain/any/bad.example=2]", summary(items));
        // The numeric Version value comes back as its decimal string.
        assertEquals("1000001", parser.parsePolicyVersion(POLICY));
    }

    @Test
    public void directPassAddsSystemBrowserOnceAsProxy() {
        NginxConfigureTask.enableDP = true;
        PolicyParser parser = new PolicyParser();
        parser.setSysteBrowserPackageName("com.browser");
        ArrayList<PolicyItem> items = parser.parsePolicyList(context, POLICY, false);
        // The summary is passed as the failure message, so a failed check shows what was actually
        // parsed.
        assertTrue(summary(items), summary(items).contains("AppPolicy/DirectPass/com.browser=1"));
        assertTrue(summary(items).contains("AppPolicy/DirectPass/com.dp=0"));

        String withBrowser = "{\"Domain\":{\"g\":{\"com.browser\":{\"action\":\"block\"}}}}";
        // When the browser package already appears as an item, no DirectPass entry for it is
        // added, even with the flag on.
        assertEquals("[Domain/g/com.browser=2]", summary(parser.parsePolicyList(context, withBrowser, false)));
    }

    @Test
    public void deviceOnlyListAndBadInputs() {
        PolicyParser parser = new PolicyParser();
        parser.setSysteBrowserPackageName("com.browser");
        NginxConfigureTask.enableDP = true;
        // Passing true keeps only the Device section, and the browser entry is not added despite
        // the DirectPass flag.
        assertEquals("[Device/blocked/ACME X1=2]", summary(parser.parsePolicyList(context, POLICY, true)));
        assertEquals(0, parser.parsePolicyList(context, "not json", false).size());
        // A policy without Version gives an empty string rather than null or an exception.
        assertEquals("", parser.parsePolicyVersion("{}"));
        // An item without "action" ends parsing: items read before it stay, no browser entry.
        String missing = "{\"Domain\":{\"g\":{\"ok.example\":{\"action\":\"block\"},\"no.example\":{}}}}";
        assertEquals("[Domain/g/ok.example=2]", summary(parser.parsePolicyList(context, missing, false)));
    }
}
