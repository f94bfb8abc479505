/*
 * Builds one device-wide TrafficRecord plus one TrafficRecord for each distinct uid among the
 * installed applications, keyed by uid in apps.
 */
package com.galtaren.webapp.util.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

public class TrafficSnapshot {
  public TrafficRecord device;
  public HashMap<Integer, TrafficRecord> apps;

  public TrafficSnapshot(Context c) {
    device = null;
    apps = new HashMap<Integer, TrafficRecord>();

    device = new TrafficRecord();

    HashMap<Integer, String> runningApps = new HashMap<Integer, String>();
    PackageManager pm = c.getPackageManager();
    // get app info. for all packages
    List<ApplicationInfo> appsInfo = pm.getInstalledApplications(0);
    for (ApplicationInfo ai : appsInfo) {
      // Packages that share a uid collapse into one entry, and the package listed last wins, so
      // apps holds one record per uid rather than per package.
      runningApps.put(ai.uid, ai.packageName);
    }
    for (Integer uid : runningApps.keySet()) {
      apps.put(uid, new TrafficRecord(uid, runningApps.get(uid)));
    }
  }
}
