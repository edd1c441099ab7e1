// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** The terminal's system device: SDK init and power. */
public class Sys {

  private final Deque<Integer> initStatuses = new ArrayDeque<>();
  private boolean poweredOn;

  /** Sets the statuses that the next sdkInit calls answer, in turn; once they are used, init answers 0. */
  public synchronized void setSdkInitStatus(Integer... statuses) {
    initStatuses.clear();
    initStatuses.addAll(Arrays.asList(statuses));
    poweredOn = false;
  }

  public synchronized int sdkInit() {
    Integer status = initStatuses.poll();
    return status == null ? 0 : status;
  }

  public synchronized int sysPowerOn() {
    poweredOn = true;
    return 0;
  }

  public synchronized boolean isPoweredOn() {
    return poweredOn;
  }
}
