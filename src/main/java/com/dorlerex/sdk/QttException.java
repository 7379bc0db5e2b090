/*
 * Checked exception for SDK failures, for example QttTone.init getting -1 from native init; every
 * constructor just forwards to Exception.
 */
package com.dorlerex.sdk;

public class QttException extends Exception {

    public QttException() {
        super();
    }

    public QttException(String detailMessage) {
        super(detailMessage);
    }

    public QttException(Throwable throwable) {
        super(throwable);
    }

    public QttException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
