// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk.print;

import android.text.Layout;

/**
 * How an appended string is printed. The stand-in's printer writes plain text rows, so only the
 * alignment is kept; size, style and font change nothing there.
 */
public class PrnStrFormat {

  private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;

  public void setTextSize(int textSize) {}

  public void setStyle(PrnTextStyle style) {}

  public void setFont(PrnTextFont font) {}

  public void setAli(Layout.Alignment ali) {
    this.ali = ali;
  }

  public Layout.Alignment getAli() {
    return ali;
  }
}
