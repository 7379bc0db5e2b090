/*
 * Stream lifecycle: inited after construction or stop, started after a successful start, free
 * after free.
 */
package com.dorlerex.sdk;

public enum QttStreamStatus {
    inited, started, free
}
