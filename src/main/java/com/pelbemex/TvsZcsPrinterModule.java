/*
 * Exposes a React Native module that reports whether the device model is Z100 and prints text on
 * it. printText runs on one background thread. It sets up the SDK once through ensureSdk, checks
 * the paper, and passes each input line to appendLine, which picks an alignment from tags and
 * cleans the text. It then adds three blank lines, starts printing and has scheduleCut fire the
 * cutter 300ms later. The promise resolves false on a non-Z100 model, a failed setup, no paper or
 * a nonzero start status, resolves true once printing starts, and rejects with TVS_PRINT_ERROR on
 * an exception.
 */
package com.pelbemex;

import android.os.Build;
import android.text.Layout;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.Sys;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints text on the TVS ZCS Z100 printer: lines may be wrapped in &lt;C&gt; (center) or
 * &lt;R&gt; (right), other tags are stripped; 28px monospace; paper is cut 300ms after printing.
 */
public class TvsZcsPrinterModule extends ReactContextBaseJavaModule {

  private static final String TAG = "TvsZcsPrinter";
  private static final String TVS_MODEL = "Z100";

  private static final int JAVA_BILL_TEXT_SIZE = 28;

  private static final Pattern CENTER_TAG = Pattern.compile("(?is)<C>(.*?)</C>");
  private static final Pattern RIGHT_TAG = Pattern.compile("(?is)<R>(.*?)</R>");

  /**
   * One worker thread runs print jobs in order and is the only thread that sets the SDK fields
   * below.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  private DriverManager driverManager;
  private Sys sys;
  private Printer printer;
  /**
   * Set only by ensureSdk; together with a non-null printer it lets later calls skip setup.
   */
  private boolean sdkReady = false;

  public TvsZcsPrinterModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "TvsZcsPrinter";
  }

  @ReactMethod
  public void isAvailable(Promise promise) {
    promise.resolve(isTvsDevice());
  }

  @ReactMethod
  public void printText(final String text, final Promise promise) {
    executor.execute(() -> {
      try {
        if (!isTvsDevice()) {
          promise.resolve(false);
          return;
        }
        if (!ensureSdk()) {
          promise.resolve(false);
          return;
        }

        // The code treats this status as out of paper and checks it before any line is appended.
        if (printer.getPrinterStatus() == -1403) {
          Log.w(TAG, "Printer out of paper");
          promise.resolve(false);
          return;
        }

        PrnStrFormat format = new PrnStrFormat();
        applyJavaBillFont(format);
        format.setAli(Layout.Alignment.ALIGN_NORMAL);

        String safe = text == null ? "" : text;
        // The -1 limit keeps trailing empty strings, so "a\n\n" gives ["a", "", ""] and each empty
        // entry prints a blank line; \r?\n also splits CRLF input.
        String[] lines = safe.split("\\r?\\n", -1);
        for (String line : lines) {
          appendLine(line, format);
        }

        // appendLine leaves the shared format with the last line's alignment, such as centered, so
        // font and alignment are reset before the three feed lines.
        applyJavaBillFont(format);
        format.setAli(Layout.Alignment.ALIGN_NORMAL);
        printer.setPrintAppendString(" ", format);
        printer.setPrintAppendString(" ", format);
        printer.setPrintAppendString(" ", format);

        int printStartStatus = printer.setPrintStart();
        Log.i(TAG, "setPrintStart status=" + printStartStatus);
        // A nonzero start resolves false and schedules no cut.
        if (printStartStatus != 0) {
          promise.resolve(false);
          return;
        }
        scheduleCut();

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "printText failed", e);
        promise.reject("TVS_PRINT_ERROR", e.getMessage(), e);
      }
    });
  }

  private static void applyJavaBillFont(PrnStrFormat format) {
    format.setTextSize(JAVA_BILL_TEXT_SIZE);
    format.setStyle(PrnTextStyle.NORMAL);
    format.setFont(PrnTextFont.MONOSPACE);
  }

  /** Appends one line; standalone &lt;L&gt;/&lt;/L&gt; lines are dropped, empty tagged lines print nothing. */
  private void appendLine(String line, PrnStrFormat format) {
    String raw = line == null ? "" : line;
    if (raw.trim().equalsIgnoreCase("<L>") || raw.trim().equalsIgnoreCase("</L>")) {
      return;
    }

    // The format object is shared by every line, so the font is set again each time.
    applyJavaBillFont(format);

    Matcher center = CENTER_TAG.matcher(raw);
    // find() takes only the first <C>...</C> pair and drops text outside it, so "x<C>Total</C>y"
    // prints "Total" centered. The center check runs first, so a line with both tags is centered.
    if (center.find()) {
      String body = sanitize(center.group(1));
      if (!body.isEmpty()) {
        format.setAli(Layout.Alignment.ALIGN_CENTER);
        printer.setPrintAppendString(body, format);
      }
      return;
    }

    Matcher right = RIGHT_TAG.matcher(raw);
    if (right.find()) {
      // The right-aligned body keeps its leading and trailing spaces, so padding used to line up
      // columns is preserved.
      String body = sanitizeKeepPadding(right.group(1));
      if (!body.isEmpty()) {
        format.setAli(Layout.Alignment.ALIGN_OPPOSITE);
        printer.setPrintAppendString(body, format);
      }
      return;
    }

    String plain = sanitize(raw);
    // An untagged blank line prints one space so it still takes a line of paper, while a tagged
    // line with an empty body prints nothing.
    if (plain.trim().isEmpty()) {
      format.setAli(Layout.Alignment.ALIGN_NORMAL);
      printer.setPrintAppendString(" ", format);
      return;
    }

    format.setAli(Layout.Alignment.ALIGN_NORMAL);
    printer.setPrintAppendString(plain, format);
  }

  /** Strips tags, keeps layout (no trim). */
  private static String sanitizeKeepPadding(String value) {
    return (value == null ? "" : value)
        .replaceAll("(?is)</?C>", "")
        .replaceAll("(?is)</?R>", "")
        .replaceAll("(?is)</?L>", "")
        .replaceAll("(?is)</?B>", "")
        .replace('\t', ' ');
  }

  private static String sanitize(String value) {
    String cleaned = sanitizeKeepPadding(value);
    int end = cleaned.length();
    // Only the end is trimmed, of every character at or below a space. For example, "  Item \t"
    // becomes "  Item " and then "  Item".
    while (end > 0 && cleaned.charAt(end - 1) <= ' ') {
      end--;
    }
    return cleaned.substring(0, end);
  }

  private void scheduleCut() {
    try {
      // Each print gets its own Timer, and cancel in finally ends that timer's thread after its
      // single run. The cutter opens only if the status is 0 at that moment.
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            if (printer != null && printer.getPrinterStatus() == 0) {
              printer.openPrnCutter((byte) 1);
            }
          } catch (Exception e) {
            Log.e(TAG, "cutPaper failed", e);
          } finally {
            timer.cancel();
          }
        }
      }, 300);
    } catch (Exception e) {
      Log.e(TAG, "scheduleCut failed", e);
    }
  }

  private boolean ensureSdk() {
    // Once setup has succeeded, later calls return at once without touching the SDK.
    if (sdkReady && printer != null) {
      return true;
    }

    try {
      driverManager = DriverManager.getInstance();
      sys = driverManager.getBaseSysDevice();
      printer = driverManager.getPrinter();

      int status = sys.sdkInit();
      // On a first failure the device is powered on, given one second and initialised once more.
      // An interrupt during the wait is re-flagged, and the retry still runs.
      if (status != 0) {
        sys.sysPowerOn();
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
        }
        status = sys.sdkInit();
      }

      sdkReady = status == 0;
      if (!sdkReady) {
        Log.e(TAG, "sdkInit failed status=" + status);
      }
      return sdkReady;
    } catch (Exception e) {
      Log.e(TAG, "ensureSdk failed", e);
      sdkReady = false;
      return false;
    }
  }

  private static boolean isTvsDevice() {
    // A null MODEL never matches, so the check cannot throw.
    return TVS_MODEL.equalsIgnoreCase(Build.MODEL);
  }
}
