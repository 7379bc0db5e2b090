/*
 * Callback interface that delivers one int value through onValue.
 */
package com.bellenix.rtv.support.broadcast_receiver;

public abstract interface IntCallback
{
  public abstract void onValue(int paramInt);
}
