// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk.print;

public enum PrnTextStyle {
  NORMAL
}
