/*
 * Receives state codes and SCO connection changes from BroadCastR_BlueTooth's notify methods.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

public abstract interface ScoListener
{
  public abstract void onScoState(int state);

  public abstract void onScoConnectionChanged(boolean isConnected);
}
