package app.ui;

import android.os.Process;

import com.mivivik.hearmax.AudioService;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the relay loop: each pass reads one buffer from the input, plays the same buffer, and
 * appends it to the recording file when recording.
 */
public class AudioRelayTask implements Runnable {
    public final AudioService service;

    public AudioRelayTask(AudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Urgent audio priority keeps the read and write loop from falling behind the audio
        // device.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (service.isRunning) {
            // Read audio data from the input
            service.audioRecord.read(service.buffer, 0, service.bufferSize);
            
            // Write audio data to output
            service.audioTrack.write(service.buffer, 0, service.bufferSize);
            
            // Write audio data to recording file if recording
            if (service.isRecording) {
                // AudioService.stopRecording holds the same lock, so it never closes the stream in
                // the middle of a write and the header sizes it writes cover every sample.
                synchronized (service) {
                    // The write below uses this local copy, so a field set to null after the check
                    // cannot reach it.
                    FileOutputStream recordingStream = service.recordingStream;
                    if (recordingStream != null) {
                        try {
                            recordingStream.write(service.buffer, 0, service.bufferSize);
                            recordingStream.flush();
                        } catch (IOException e) {
                            // A failed write only ends recording; the loop keeps relaying audio.
                            service.stopRecording();
                        }
                    }
                }
            }
        }
    }
}
