// Stand-in of the ZCS SDK of the Z100 terminal (served by no registry): only what TvsZcsPrinterModule calls.
package com.zcs.sdk.print;

import android.text.Layout;

/** How an appended string is printed. */
public class PrnStrFormat {

  private int textSize;
  private PrnTextStyle style = PrnTextStyle.NORMAL;
  private PrnTextFont font;
  private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public void setStyle(PrnTextStyle style) {
    this.style = style;
  }

  public void setFont(PrnTextFont font) {
    this.font = font;
  }

  public void setAli(Layout.Alignment ali) {
    this.ali = ali;
  }

  public Layout.Alignment getAli() {
    return ali;
  }
}
