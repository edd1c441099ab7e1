// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk;

import com.zcs.sdk.print.PrnStrFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The terminal's printer: appended strings are kept as rows with their alignment, written to
 * standard output when printing starts; a cut is recorded.
 */
public class Printer {

  /** The status the printer reports: 0 ready, -1403 out of paper. */
  private int status;
  private final List<String> pending = new ArrayList<>();
  private final List<String> printed = new ArrayList<>();
  private int cuts;
  /** The status the next start fails with, as when paper runs out while printing; 0 for none. */
  private int startFailure;

  public synchronized void setPrinterStatus(int status) {
    this.status = status;
  }

  public synchronized int getPrinterStatus() {
    return status;
  }

  public synchronized int setPrintAppendString(String text, PrnStrFormat format) {
    pending.add(format.getAli() + "|" + text);
    return status;
  }

  public synchronized void failNextStart(int status) {
    startFailure = status;
  }

  public synchronized int setPrintStart() {
    int failure = status != 0 ? status : startFailure;
    startFailure = 0;
    if (failure != 0) {
      return failure;
    }
    for (String row : pending) {
      System.out.println(row);
    }
    printed.addAll(pending);
    pending.clear();
    return 0;
  }

  public synchronized int openPrnCutter(byte mode) {
    cuts++;
    System.out.println("--- cut (" + mode + ") ---");
    return status;
  }

  /** Rows printed so far, each "ALIGNMENT|text". */
  public synchronized List<String> getPrintedRows() {
    return new ArrayList<>(printed);
  }

  public synchronized int getCutCount() {
    return cuts;
  }

  /** Clears what was printed and cut, and makes the printer ready. */
  public synchronized void reset() {
    status = 0;
    pending.clear();
    printed.clear();
    cuts = 0;
    startFailure = 0;
  }
}
