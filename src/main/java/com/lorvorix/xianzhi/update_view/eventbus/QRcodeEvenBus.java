/*
 * Event carrying the raw text decoded from a scanned QR code.
 */
package com.lorvorix.xianzhi.update_view.eventbus;

/**
 * 扫描二维码的结果
 */
public class QRcodeEvenBus {
    String code;

    public QRcodeEvenBus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
