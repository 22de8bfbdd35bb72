/*
 * Checks under Robolectric that AppUpgradeReceiver replaces the install id kept in shared
 * preferences only when the broadcast intent names this app's own package. The preference file and
 * key come from StringDecoder.
 */
package com.alrovan.ipworks3ds.sdk.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.challenge.DeviceInfoCollector;
import app.util.StringDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeReceiverTest {
    @Test
    public void upgradeOfThisPackageMakesANewInstallId() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode("", 5), Context.MODE_PRIVATE);
        // createInstallId returns the id it also stores, as the assertion below shows.
        String first = DeviceInfoCollector.createInstallId(context);
        assertEquals(first, preferences.getString(StringDecoder.decodeKey(39, ""), null));
        AppUpgradeReceiver receiver = new AppUpgradeReceiver();
        // An intent aimed at another package must leave the stored id as it was.
        receiver.onReceive(context, new Intent(StringDecoder.decode("", 45)).setPackage("other.app"));
        assertEquals(first, preferences.getString(StringDecoder.decodeKey(39, ""), null));
        // The same decoded action aimed at this app's package must make the receiver write a new,
        // different id.
        receiver.onReceive(context, new Intent(StringDecoder.decode("", 45)).setPackage(context.getPackageName()));
        String second = preferences.getString(StringDecoder.decodeKey(39, ""), null);
        assertNotNull(second);
        assertNotEquals(first, second);
    }
}
