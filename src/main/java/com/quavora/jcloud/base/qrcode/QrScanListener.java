package com.quavora.jcloud.base.qrcode;

/**
 * What QrScanner reports, on the main thread.
 */
public interface QrScanListener {

    /**
     * The camera could not be opened or stopped working.
     */
    void onCameraError();

    /**
     * A code was read; scanning pauses until QrScanner.resume().
     */
    void onCodeScanned(String qrCode);
}
