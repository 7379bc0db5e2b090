/*
 * Copies each PCM chunk that the SDK stream captures into a new n-byte array and queues it on the
 * encoder, where the handler's pump consumes it.
 */
package com.bellenix.rtv.support.codec;

import com.dorlerex.sdk.QttCaptureCallbak;

final class CaptureCallback implements QttCaptureCallbak {
    final AudioEncoder encoder;
    final EncoderHandler handler;
    CaptureCallback(EncoderHandler h, AudioEncoder e){
        handler=h;
        encoder=e;
    }
    @Override
    public final void onCapture(byte[] audio_data, int n, Object user_data) {
        byte[] data=new byte[n];
        System.arraycopy(audio_data, 0, data, 0, n);

        handler.encoder.queue.offer(data);
    }
}
