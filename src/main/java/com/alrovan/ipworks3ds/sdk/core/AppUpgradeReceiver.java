package com.alrovan.ipworks3ds.sdk.core;

import app.util.StringDecoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.challenge.DeviceInfoCollector;

/*
 * Listens for the upgrade broadcast addressed to this package and creates a new install id.
 */
public class AppUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringDecoder.decode("", 45).equals(intent.getAction()) &&
                context.getPackageName().equals(intent.getPackage())) {
            DeviceInfoCollector.createInstallId(context);
        }
    }
}
