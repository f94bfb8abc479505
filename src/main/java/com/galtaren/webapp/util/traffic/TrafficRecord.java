package com.galtaren.webapp.util.traffic;

import android.net.TrafficStats;

/**
 * Bytes sent (tx) and received (rx) since boot, for the whole device or for one app's uid, as
 * TrafficStats counts them. Either is TrafficStats.UNSUPPORTED (-1) where the device does not
 * count it.
 */
public class TrafficRecord {
  public long tx = 0;
  public long rx = 0;
  /**
   * The package name for an app's record; null for the device's.
   */
  public String tag = null;

  /**
   * The device's totals over every interface.
   */
  public TrafficRecord() {
    tx = TrafficStats.getTotalTxBytes();
    rx = TrafficStats.getTotalRxBytes();
  }

  public TrafficRecord(int uid, String tag) {
    tx = TrafficStats.getUidTxBytes(uid);
    rx = TrafficStats.getUidRxBytes(uid);
    this.tag = tag;
  }
}
