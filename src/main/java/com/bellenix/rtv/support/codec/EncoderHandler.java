/*
 * Drives microphone capture and encoding for one talk session on the looper thread this handler is
 * built on. The constructor sets up and starts the audio source. In debug mode that is an SDK
 * capture stream whose callback fills the encoder's queue; otherwise it is an AudioRecord with
 * optional echo cancellation and noise suppression. Messages then run the cycle: 1 starts a 20 ms
 * tick (4), and each tick reads or dequeues one frame, encodes it and sends coded audio. 5 counts
 * down encoder.sequence further frames before 2 finishes the session, 6 swaps in a new CallerPtt,
 * and 3 releases everything and quits the looper. All state lives on the shared AudioEncoder.
 */
package com.bellenix.rtv.support.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dorlerex.sdk.DorleRexEngine;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.message.ServiceCtlMsg;
import com.bellenix.rtv.support.message.PingRequest;
import com.bellenix.rtv.support.state.CallerPtt;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.streaming.audio.StreamingController;
import com.bellenix.rtv.utils.Logger;

final class EncoderHandler extends Handler {
    /**
     * Codec settings, capture source, queues, flags and the current session are all read and
     * written through this shared object.
     */
    final AudioEncoder encoder;

    /**
     * The implicit Handler() super call binds this handler to the constructing thread's looper, so
     * it must be built on the thread meant to run the encoding loop.
     */
    EncoderHandler(AudioEncoder audioEncoder) {
        encoder = audioEncoder;
        encoder.codecParams = MyApplication.getCodecTable().getCodecParams(encoder.codecType);
        // frameSize is the platform's minimum record buffer for the codec's rate, channel layout
        // and sample width; it serves only as the AudioRecord buffer size, while reads use
        // codecParams.frameBytes().
        encoder.frameSize = AudioRecord.getMinBufferSize(encoder.codecParams.sampleRate, encoder.codecParams.channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, encoder.codecParams.bitsPerSample==16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
        if(MyApplication.debugCodec)
            Logger.info("EncoderCom", "min_mic_buf:"+Integer.toString(encoder.frameSize));

        Logger.info("EncoderCom", "codec:"+ CodecTable.codeTypeName(encoder.codecType));

        // In debug mode no AudioRecord is created, so the effect and startRecording steps below
        // find recorder null and skip.
        if(encoder.debugEnabled){
            encoder.stream = DorleRexEngine.me().createStream();
            encoder.stream.setCodecParams("pcm", encoder.codecParams.channelCount, encoder.codecParams.sampleRate, 0);
            // The stream is passed as user data, which the callback ignores.
            encoder.stream.setCaptureCb(new CaptureCallback(this, encoder), encoder.stream);
            encoder.stream.start();
            encoder.stream.setInputVolume(StreamingController.getMicGain());
        }else{
            try {
                encoder.recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, encoder.codecParams.sampleRate, encoder.codecParams.channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, encoder.codecParams.bitsPerSample==16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, encoder.frameSize);
                // A recorder that failed to initialise is dropped to null, and later steps check
                // for null before using it.
                if (encoder.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    Logger.log(100, "EncoderCom", "m_rec not STATE_INITIALIZED " + encoder.recorder.getState());
                    encoder.recorder = null;
                }
            } catch (IllegalArgumentException e) {
                Logger.logException(100, "EncoderCom", e);
                Logger.log(100, "EncoderCom", e.getMessage());
                Logger.log(100, "EncoderCom", "codecParams: sample_rate " + encoder.codecParams.sampleRate + ", min_mic_buf " + encoder.frameSize);
                encoder.recorder = null;
            }
        }

        // Effects attach to the recorder's audio session, so they need a live recorder; create()
        // returns null on devices without the effect.
        if(SettingsStore.isAcousticEchoCanceler() && encoder.recorder!=null){
            encoder.echoCanceler = AcousticEchoCanceler.create(encoder.recorder.getAudioSessionId());
            if(encoder.echoCanceler!=null){
                encoder.echoCanceler.setEnabled(true);
                if (encoder.echoCanceler.getEnabled())
                    Logger.info("AudioEffect", "AEC is enabled");
                else
                    Logger.info("AudioEffect", "AEC is NOT enabled");
            }else
                Logger.info("AudioEffect", "AEC is NOT supported");
        }

        if(SettingsStore.isNoiseSuppressor() && encoder.recorder!=null){
            encoder.noiseSuppressor = NoiseSuppressor.create(encoder.recorder.getAudioSessionId());
            if(encoder.noiseSuppressor!=null){
                encoder.noiseSuppressor.setEnabled(true);
                if(encoder.noiseSuppressor.getEnabled())
                    Logger.info("AudioEffect", "NS is enabled");
                else
                    Logger.info("AudioEffect", "NS is NOT enabled");
            }else
                Logger.info("AudioEffect", "NS is NOT supported");
        }

        try{
            // Recording starts only from the stopped state. startCapture still runs when there is
            // no recorder, and an IllegalStateException from either call is logged rather than
            // thrown out of the constructor.
            if(encoder.recorder!=null && encoder.recorder.getRecordingState()==AudioRecord.RECORDSTATE_STOPPED)
                encoder.recorder.startRecording();
            else
                Logger.log(100, "EncoderCom", "m_rec is null or state error.");

            encoder.startCapture();
        }catch (IllegalStateException e) {
            Logger.log(60, "EncoderCom", "coder start error");
        }
    }

    /**
     * Time of the current tick, in elapsedRealtime milliseconds.
     */
    long now;
    /**
     * Time of the previous tick, the baseline for measuring lateness.
     */
    long lastTime=0;
    /**
     * Accumulated lateness in ms against the 20 ms period; positive means ticks have been arriving
     * late.
     */
    int diff=0;
    @Override
    public final void handleMessage(Message msg) {
        if (MyApplication.debugCodec) Logger.info(encoder.tag, AudioEncoder.describeMessage(msg.what));

        // Message codes: 1 start, 4 tick, 5 countdown, 2 finish, 6 new session, 3 shut down.
        switch (msg.what) {
            case 1:
            {
                // Resetting the baseline here keeps time spent before the first tick from counting
                // as lateness.
                lastTime = SystemClock.elapsedRealtime();
                diff=0;
                encoder.scheduleTick(obtainMessage(4));
                pumpAudio();
                break;
            }
            case 2:
            {
                drainPending();
                break;
            }
            case 6:
            {
                // A pending countdown is cancelled and any open session is finished before the new
                // one is adopted; with a null or other obj, session ends up null.
                encoder.cancelMessages(5);
                if (encoder.session != null)
                    drainPending();

                if (msg.obj!=null && msg.obj instanceof CallerPtt)
                    encoder.session = (CallerPtt)msg.obj;
                break;
            }
            case 4:
            {
                // keep a 20 ms tick, compensating the accumulated drift
                now=SystemClock.elapsedRealtime();
                // Example: a tick arriving 25 ms after the last adds 5, so diff is above 2. The
                // fast branch takes 2 off, leaving 3, and uses scheduleFast. A tick at exactly 20
                // ms adds 0 and keeps the normal schedule. Only the fast branch reduces diff.
                diff+=now-lastTime-20L;
                lastTime = now;

                if (diff > 2){
                    diff-=2;
                    encoder.scheduleFast(obtainMessage(4));
                }else if(diff <-2){
                    encoder.scheduleSlow(obtainMessage(4));
                }else{
                    encoder.scheduleNormal(obtainMessage(4));
                }

                // The next tick is queued before pumping, so time spent pumping does not stretch
                // the interval.
                pumpAudio();
                break;
            }
            case 5:
            {
                // Each countdown message cancels the regular tick, spends one unit of sequence and
                // pumps one more frame. For example, with sequence 2 it pumps twice, and the third
                // message dispatches 2 to finish the session.
                if (encoder.sequence > 0){
                    encoder.cancelMessages(4);
                    encoder.sequence--;
                    encoder.scheduleCountdown(obtainMessage(5));
                    pumpAudio();
                }else {
                    encoder.cancelMessages(4);
                    encoder.obtainAndDispatch(2, 0, 0, null);
                }
                break;
            }
            case 3:
            {
                // Ticks stop first so no pump runs on released objects. Then come the capture
                // source, the effects and stopCapture, and the looper quits last so no further
                // message is handled.
                encoder.cancelMessages(4);
                if(encoder.debugEnabled && encoder.stream!=null){
                    encoder.stream.stop();
                    encoder.stream.free();
                    encoder.stream = null;
                }
                if (encoder.recorder!=null){
                    if (encoder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                        encoder.recorder.stop();
                    encoder.recorder.release();
                    encoder.recorder = null;
                }
                if(encoder.echoCanceler!=null){
                    encoder.echoCanceler.setEnabled(false);
                    encoder.echoCanceler.release();
                    encoder.echoCanceler = null;
                }
                if(encoder.noiseSuppressor!=null){
                    encoder.noiseSuppressor.setEnabled(false);
                    encoder.noiseSuppressor.release();
                    encoder.noiseSuppressor = null;
                }

                encoder.stopCapture();
                getLooper().quit();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Produces at most one frame per call, either from two queued stream chunks in debug mode or
     * from one blocking read of frameBytes()/2 samples from the recorder.
     */
    private void pumpAudio(){
        if (encoder.debugEnabled) {
            // start() runs on every pump, which restarts the stream after drainPending has stopped
            // it.
            encoder.stream.start();
            // Two chunks make one frame; with fewer queued, nothing is produced and the chunks
            // wait for the next tick.
            if (encoder.queue.size() >= 2) {
                try {
                    byte[] b1=encoder.queue.poll();
                    byte[] b2=encoder.queue.poll();
                    if (b1 != null && b2 != null) {
                        byte[] bufs = new byte[b1.length + b2.length];
                        System.arraycopy(b1, 0, bufs, 0, b1.length);
                        System.arraycopy(b2, 0, bufs, b1.length, b2.length);
                        // Only frameBytes()/2 samples are taken from the combined bytes, and any
                        // bytes beyond that are dropped.
                        int maxSamples = encoder.codecParams.frameBytes()>>1;
                        // Example: bytes 0x34, 0x12 give sample 0x1234 (4660); bytes 0x00, 0xFF
                        // give 0xFF00, which the short cast makes -256.
                        encoder.pcmBuffer = new short[maxSamples];
                        // little-endian bytes to 16-bit samples
                        for (int i = 0; i < maxSamples; i++)
                            encoder.pcmBuffer[i] = (short)(((bufs[i * 2] & 0x00ff) | (bufs[i * 2 + 1] << 8)) & 0xffff);

                        // The stopping flag skips encoding but still lets already coded audio go
                        // out when not paused.
                        if (!encoder.stopping)
                            encoder.encodeFrame(encoder.pcmBuffer);

                        if(!encoder.paused)
                            encoder.sendCodedAudio();
                    }
                } catch (Exception e) {
                    Logger.log(80, "EncoderCom", e.toString());
                }
            }
        }else if(encoder.recorder != null) {
            // While not recording, a frame is still read and discarded each tick, so the
            // recorder's buffer keeps being emptied.
            if(!encoder.recording){
                if (encoder.recorder != null && encoder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    encoder.pcmBuffer = new short[encoder.codecParams.frameBytes()/2];
                    encoder.pcmOffset = encoder.recorder.read(encoder.pcmBuffer, 0, encoder.pcmBuffer.length); // drain the mic
                }
            }else {
                // A recorder stopped by drainPending is restarted on the first pump that has
                // recording set.
                if (encoder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
                    encoder.recorder.startRecording();

                encoder.pcmBuffer = new short[encoder.codecParams.frameBytes()/2];
                encoder.pcmOffset = encoder.recorder.read(encoder.pcmBuffer, 0, encoder.pcmBuffer.length);

                // read returns a negative error code or the number of shorts read; only a full
                // frame is encoded, and a short or failed read drops this tick's audio.
                if (encoder.pcmOffset < 0)
                    Logger.log(60, "EncoderCom", "failed to read from mic with reason " + encoder.pcmOffset + ". buf.len: " + encoder.pcmBuffer.length);
                else if (encoder.pcmOffset != encoder.pcmBuffer.length)
                    Logger.log(100, "EncoderCom", encoder.pcmOffset + " read from mic but expected " + encoder.pcmBuffer.length);
                else{
                    if (!encoder.stopping)
                        encoder.encodeFrame(encoder.pcmBuffer);

                    if(!encoder.paused)
                        encoder.sendCodedAudio();
                }
            }
        }else{
            Logger.log(100, encoder.tag, "mic null");
        }
    }

    /**
     * Finishes the current session and requires encoder.session to be non-null, since both
     * branches dereference it. Capture is stopped first, then the recording is filed and control
     * messages go over the link. Encoder state is cleared last, whether or not anything was sent.
     */
    private void drainPending() {
        if (encoder.debugEnabled && encoder.stream != null) {
            encoder.stream.stop();
            // Clearing discards unpumped stream chunks so they cannot form the next session's
            // first frame.
            encoder.queue.clear();
        }
        if (encoder.recorder != null && encoder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
            encoder.recorder.stop();

        // When not paused, coded audio already went out on each tick, so only the wrap-up remains;
        // a muted session sends nothing.
        if(!encoder.paused){
            if(!encoder.session.muted) {
                // The recording is kept only when it spans more than 6 frame units. For example,
                // seq 4 with frameCount 2 gives 8 and is committed and queued for writing, while
                // seq 3 gives 6 and is not. The file reference is cleared once it is handed over.
                if (encoder.session.seq * MyApplication.getCodecTable().getCodecParams(encoder.session.codecType).frameCount > 6 && encoder.session.audioFile != null) {
                    encoder.session.audioFile.commit(true, encoder.session.seq);
                    MyApplication.getAudioFileManager().queueWrite(encoder.session.seq, encoder.session.audioFile, 537001986);
                    encoder.session.audioFile=null;
                }

                PttId ptt=new PttId(encoder.session.tgid, encoder.session.ptt, encoder.session.caller);
                // The value returned by startTimer becomes the first argument of the ping send,
                // together with the config's handler; only this branch starts that timer.
                int pttState=encoder.session.config.startTimer(536936707, 3000, ptt);

                PingRequest p=new PingRequest(encoder.session.tgid);
                MyApplication.getLinkManager().send(pttState, p.getBytes(), encoder.session.config.handler);

                ServiceCtlMsg s=new ServiceCtlMsg(encoder.session.tgid, encoder.session.ptt, encoder.session.seq, encoder.session.codecType);
                MyApplication.getLinkManager().send(s.getBytes());

                encoder.session.config.replyOwner(536936707, 0, 0, ptt);
            }
        }else{
            // Audio held back while paused is sent before the wrap-up messages.
            encoder.sendCodedAudio();
            if(!encoder.session.muted){
                if (encoder.session.seq * MyApplication.getCodecTable().getCodecParams(encoder.session.codecType).frameCount > 6 && encoder.session.audioFile != null){
                    encoder.session.audioFile.commit(true, encoder.session.seq);
                    MyApplication.getAudioFileManager().queueWrite(encoder.session.seq, encoder.session.audioFile, 537001986);
                    encoder.session.audioFile=null;
                }

                PttId ptt=new PttId(encoder.session.tgid, encoder.session.ptt, encoder.session.caller);
                // This branch takes the ping's tgid from session.config, sends the ping without a
                // timer, and replies to the owner only in impolite mode.
                PingRequest p=new PingRequest(encoder.session.config.tgid);
                MyApplication.getLinkManager().send(p.getBytes());

                ServiceCtlMsg s=new ServiceCtlMsg(encoder.session.tgid, encoder.session.ptt, encoder.session.seq, encoder.session.codecType);
                MyApplication.getLinkManager().send(s.getBytes());

                if(SettingsStore.isImpoliteMode())
                    encoder.session.config.replyOwner(536936707, 108006, 0, ptt);
            }
        }

        // The reset runs on every path, muted or not, so the encoder is ready for the next
        // session.
        encoder.releaseState();
        encoder.clearQueues();
        encoder.resetFlags();

        encoder.session = null;
        encoder.codedAudioList.clear();
    }
}
