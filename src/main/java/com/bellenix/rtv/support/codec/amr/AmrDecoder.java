/*
 * Decodes coded audio through a platform MediaCodec decoder while keeping each frame's sequence
 * number attached to its PCM. Each incoming frame joins a pending queue, and when an input buffer
 * is free, as many queued frames as fit are packed into it and their sequence numbers recorded in
 * order. Output buffers are then drained, each paired with the oldest recorded sequence number and
 * handed to inputAudio. init must run before decodeFrame, and release stops the codec. The legacy
 * buffer arrays are read after start, and the output array is refetched when the codec reports a
 * change.
 */
package com.bellenix.rtv.support.codec.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.audio.SeqFrame;
import com.bellenix.rtv.support.codec.AudioDecoder;
import com.bellenix.rtv.utils.Logger;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

public final class AmrDecoder extends AudioDecoder {
    MediaCodec codec;
    MediaFormat format = null;
    MediaCodec.BufferInfo bufferInfo;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    int inputIndex;
    int outputIndex;
    ByteBuffer inputBuffer;
    ByteBuffer outputBuffer;
    /**
     * Sequence numbers of frames already queued into the codec, oldest first; each output buffer
     * consumes one.
     */
    LinkedList pendingSeqs = new LinkedList();
    /**
     * SeqFrame items not yet packed into an input buffer, oldest first.
     */
    LinkedList pendingFrames2 = new LinkedList();

    /**
     * This is passed to dequeueInputBuffer, so the wait is 50 microseconds; each output dequeue
     * waits up to 5000 microseconds (5 ms).
     */
    final int inputTimeout=50;
    final int outputTimeout=5000;

    public AmrDecoder(int codecType) {
        super(codecType);
    }

    @Override
    protected final void decodeFrame(int seq, byte[] coded_data /* single or multi frames */) {
        if (MyApplication.debugCodec || MyApplication.debugAudioReplaying)
            Logger.info("AMRDecoder", String.format(Locale.US, "decoding: seq(%d)", seq));

        if (MyApplication.debugAudio)
            MyApplication.logFrameEvent(0, seq, "decoder-in");

        // frames stay queued until an input buffer is free
        pendingFrames2.add(new SeqFrame(seq, coded_data) );
        try {
            // A negative index means no input buffer freed up within the timeout; the frames stay
            // in pendingFrames2 for the next call.
            inputIndex = codec.dequeueInputBuffer(inputTimeout);

            if (inputIndex>=0){
                inputBuffer = inputBuffers[inputIndex];
                if(MyApplication.debugCodec)
                    Logger.info("AMRDecoder", String.format(Locale.getDefault(),
                        "codecIn: input: index %d, cap %d, lt %d, pos %d, remain %d. ", inputIndex, inputBuffer.capacity(), inputBuffer.limit(), inputBuffer.position(), inputBuffer.remaining())
                    );

                // clear() resets position to 0 and limit to capacity, so remaining() below is the
                // whole buffer.
                inputBuffer.clear();

                while (pendingFrames2.size()!=0){
                    SeqFrame s=(SeqFrame)pendingFrames2.getFirst();
                    // Packing stops at the first frame that does not fit, which keeps the order.
                    // For example, with 30 bytes free and frames of 13, 13 and 13, two are packed
                    // (26 bytes) and the third waits.
                    if (inputBuffer.remaining()<s.data.length)
                        break;

                    pendingSeqs.add(s.seq);
                    inputBuffer.put(s.data);
                    pendingFrames2.remove(0);
                }

                // Size is the packed byte count, with presentation time and flags 0; if even the
                // first frame did not fit, a zero-length buffer is queued.
                codec.queueInputBuffer(inputIndex, 0, inputBuffer.position(), 0, 0);
            }else if (MyApplication.debugCodec)
                Logger.info("AMRDecoder", String.format(Locale.getDefault(), "codecIn: dequeueInputBuffer return %d. keep audio in queue", inputIndex));
        } catch (Exception e) {
            Logger.log(100, "AMRDecoder", "codec in exception: " + e.toString());
        }

        drainOutput();
    }

    @Override
    protected final void init() {
        format = MediaFormat.createAudioFormat(
                codecParams.mimeType,
                codecParams.sampleRate,
                codecParams.channelCount);

        try{
            codec = MediaCodec.createDecoderByType(codecParams.mimeType);
        }catch (Exception e){
            Logger.logException(80, "AMRDecoder", e);
        }

        bufferInfo = new MediaCodec.BufferInfo();

        try {
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IllegalStateException e) {
            Logger.log(60, "AMRDecoder", "decoder start error");
        }

        inputBuffers = codec.getInputBuffers();

        outputBuffers = codec.getOutputBuffers();

        if (MyApplication.debugCodec)
            Logger.info("AMRDecoder", "enableDecoder()");
    }

    @Override
    protected final void release() {
        if (codec != null) {
            codec.flush();
            codec.stop();
            codec.release();
            codec = null;
        }

        if (MyApplication.debugCodec)
            Logger.info("AMRDecoder", "diableDecoder()");
    }

    /**
     * Pulls decoded PCM until the codec has none ready, pairing each output buffer with the oldest
     * pending sequence number.
     */
    private void drainOutput() {
        try {
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, outputTimeout);
            while (outputIndex >= 0) {
                outputBuffer = outputBuffers[outputIndex];

                if (MyApplication.debugCodec)
                    Logger.info("AMRDecoder", String.format(Locale.getDefault(), "codecOut: buf.offset %d, size %d, us %d, flag %d. ",
                            bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags) +
                            String.format(Locale.getDefault(), "index %d, pos %d, remain %d, ",
                                    outputIndex, outputBuffer.position(), outputBuffer.remaining())
                    );

                // bufferInfo.size bytes are copied from position 0, so the PCM remains valid after
                // the codec buffer is released.
                outputBuffer.rewind();
                byte[] pcm = new byte[bufferInfo.size];
                outputBuffer.get(pcm);

                // With no sequence number left, the PCM is dropped after logging.
                if (pendingSeqs.size() != 0)
                    inputAudio((Integer) pendingSeqs.removeFirst(), pcm);
                else
                    Logger.log(100, "ARMDecoder", "codecOut() seq missed");

                try {
                    codec.releaseOutputBuffer(outputIndex, false);
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, outputTimeout);
                    if (outputIndex >= 0)
                        continue;
                    // Setting 0 on try-again makes the check after the loop skip it, so only
                    // buffers-changed, format-changed or other negative codes reach that check.
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                        outputIndex = 0;
                } catch (Exception e) {
                    Logger.logException(80, "AMRDecoder", e);
                    break;
                }
                break;
            }

            // A negative code arrives here either from the first dequeue or from a later one
            // inside the loop.
            if (outputIndex<0){
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Indexes refer to the current output array, so it is refetched when the codec
                    // reports new buffers.
                    outputBuffers = codec.getOutputBuffers();
                    if (MyApplication.debugCodec)
                        Logger.info("AMRDecoder", "INFO_OUTPUT_BUFFERS_CHANGED.");

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (MyApplication.debugCodec) {
                        MediaFormat new_format = codec.getOutputFormat();
                        Logger.log(60, "AMRDecoder", "INFO_OUTPUT_FORMAT_CHANGED");
                        Logger.info("AMRDecoder", String.format(Locale.US, " %s -> %s", describeFormat(format), describeFormat(new_format)));
                    }
                } else if (MyApplication.debugCodec)
                    Logger.log(60, "AMRDecoder", "outputBufferIndex " + outputIndex);
            }
        } catch (Exception e) {
            Logger.log(100, "AMRDecoder", "codec out exception: " + e.toString());
        }
    }

    /**
     * Builds a one-line description key by key. Each label is appended before its lookup, so a
     * lookup that throws leaves the label with no value, and a null format gives an empty string.
     */
    private String describeFormat(MediaFormat format){
        String desc = "";

        if (format!=null){
            try {
                desc +="format: ";
                desc +=format.getString(MediaFormat.KEY_MIME);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_MIME exception");
            }

            try {
                desc +=",size ";
                desc +=format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e){}

            try {
                desc +=",bit_rate ";
                desc +=format.getInteger(MediaFormat.KEY_BIT_RATE);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_BIT_RATE exception");
            }

            try {
                desc +=",ch_num ";
                desc +=format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_CHANNEL_COUNT exception");
            }

            try {
                desc +=",sample_rate ";
                desc +=format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_SAMPLE_RATE exception");
            }

            try {
                desc +=",is_ADTS ";
                desc +=format.getInteger(MediaFormat.KEY_IS_ADTS);
            } catch (Exception e){}

            try {
                desc +=",ch_mask ";
                desc +=format.getInteger(MediaFormat.KEY_CHANNEL_MASK);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_CHANNEL_MASK exception");
            }

            try {
                desc +=",ACC ";
                desc +=format.getInteger(MediaFormat.KEY_AAC_PROFILE);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_AAC_PROFILE exception");
            }

            try {
                desc +=",FLAC_level ";
                desc +=format.getInteger(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
            } catch (Exception e){
                Logger.info("AMRDecoder", "KEY_FLAC_COMPRESSION_LEVEL exception");
            }
        }

        return desc;
    }
}
