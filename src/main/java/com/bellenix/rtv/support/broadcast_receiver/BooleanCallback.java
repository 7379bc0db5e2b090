/*
 * Callback interface that delivers one boolean result through onResult.
 */
package com.bellenix.rtv.support.broadcast_receiver;

public abstract interface BooleanCallback
{
  public abstract void onResult(boolean paramBoolean);
}
