/*
 * Checks ConfigParameters as built through Builder: directory server CA lists stored as
 * newline-joined values, add, replace and remove behaviour, rejection of null names and empty
 * server lists, and lookup falling back to the null group. It also checks how LookupTable, fed
 * through Reporter, turns the parameters into a key and a CA value list for each server.
 */
package com.alrovan.ipworks3ds.sdk;

import static org.junit.Assert.*;

import app.challenge.LookupTable;
import app.challenge.Reporter;

import com.alrovan.ipworks3ds.sdk.ConfigParameters.Builder;
import com.alrovan.ipworks3ds.sdk.ConfigParameters.DirectoryServerInfo;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigParametersTest {

    /**
     * Every build here also blacklists "p1", which then shows up in the CA group next to the
     * server ids.
     */
    static ConfigParameters build(DirectoryServerInfo... servers) {
        return new Builder(Arrays.asList(servers), "lic")
            .deviceParameterBlacklist(Collections.singletonList("p1")).build();
    }

    @Test
    public void buildAndEditParameters() {
        ConfigParameters p = build(new DirectoryServerInfo("A1", "key", new String[] {"ca1", "ca2"}));
        String ca = Builder.GROUP_DIRECTORY_SERVER_CA;
        // The two CA strings are joined with "\n" and stored under the server id.
        assertEquals("ca1\nca2", p.getParamValue(ca, "A1"));
        // The blacklisted name p1 sits in the same group, listed after A1.
        assertEquals(Arrays.asList("A1", "p1"), p.getParamNamesInGroup(ca));
        p.addParam("g", "n", "v");
        // Adding the same name again replaces the value, leaving only n=w in the group.
        p.addParam("g", "n", "w");
        assertEquals(Collections.singletonMap("n", "w"), p.getGroup("g"));
        // removeParam returns the removed name, and removing it again returns "", as does reading
        // a missing value.
        assertEquals("n", p.removeParam("g", "n"));
        assertEquals("", p.removeParam("g", "n"));
        assertEquals("", p.getParamValue("g", "n"));
        assertThrows(InvalidInputException.class, () -> p.addParam("g", null, "v"));
        assertThrows(InvalidInputException.class, () -> p.getParamValue("g", null));
        assertThrows(InvalidInputException.class, () -> p.removeParam("g", null));
        // A null or empty server list is refused at build time.
        assertThrows(InvalidInputException.class, () -> new Builder(null, "lic").build());
        assertThrows(InvalidInputException.class, () -> new Builder(Collections.emptyList(), "lic").build());
    }

    @Test
    public void groupLookupFallsBackToNoGroup() {
        ConfigParameters p = new ConfigParameters();
        p.addParam(null, "x", "1");
        p.addParam("g", "n", "v");
        // Group g exists but lacks x, and group a does not exist; both lookups find x in the null
        // group.
        assertEquals("1", p.getParamValue("g", "x"));
        assertEquals("1", p.getParamValue("a", "x"));
    }

    @Test
    public void lookupTableGivesKeyAndCaList() throws Exception {
        // The key and CA groups are both the hidden "" group, so a server's CA text is its key too,
        // and the hidden "" delimiter splits it into characters.
        LookupTable t = new LookupTable(new Reporter(build(
            new DirectoryServerInfo("A1", "key", "ab"), new DirectoryServerInfo("B1", "key", "c"))));
        assertEquals("ab", t.getAuthenticator("A1").data.second.getValue());
        // Each character of "ab" becomes its own value, giving exactly two values.
        assertEquals("a", t.getValues("A1").get(0).data.second.getValue());
        assertEquals("b", t.getValues("A1").get(1).data.second.getValue());
        assertEquals(2, t.getValues("A1").size());
        // B1, whose CA text is the single character "c", still throws on getValues; the unknown id
        // X1 throws on both lookups.
        assertThrows(SDKRuntimeException.class, () -> t.getValues("B1"));
        assertThrows(SDKRuntimeException.class, () -> t.getAuthenticator("X1"));
        assertThrows(SDKRuntimeException.class, () -> t.getValues("X1"));
    }
}
