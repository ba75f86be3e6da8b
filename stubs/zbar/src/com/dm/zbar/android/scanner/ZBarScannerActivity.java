/*
 * STAND-IN for the ZBar scanner library's ZBarScannerActivity, a camera device library that can't
 * be had here. A plain activity: it shows no camera and scans nothing. The scan result (the
 * "SCAN_RESULT" extra of RESULT_OK) comes from the host, as a test delivers it.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;

/**
 * Empty body, so only plain Activity behaviour, unlike the library class, which sets the scan
 * result itself.
 */
public class ZBarScannerActivity extends Activity {
}
