/*
 * Plain carrier of a Handler, result code, type byte, text and three object slots.
 */
package com.bellenix.rtv.data.model;

import android.os.Handler;

public final class Envelope {
	public Handler handler = null;
	public int code = 0;
	public byte type = 1;
	public String text;
	public Object payload = null, extra = null, attachment = null;
}
