/*
 * Callback interface that reports one integer state code through onState.
 */
package com.bellenix.rtv.support.broadcast_receiver;

public abstract interface StateCallback
{
  public abstract void onState(int paramInt);
}
