// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk;

/** The terminal's device hub: one system device and one printer. */
public class DriverManager {

  private static final DriverManager INSTANCE = new DriverManager();

  private final Sys sys = new Sys();
  private final Printer printer = new Printer();

  private DriverManager() {}

  public static DriverManager getInstance() {
    return INSTANCE;
  }

  public Sys getBaseSysDevice() {
    return sys;
  }

  public Printer getPrinter() {
    return printer;
  }
}
