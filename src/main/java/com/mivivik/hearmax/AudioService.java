/*
 * Turns intent actions into a relay session. Starting opens an AudioRecord and an AudioTrack with
 * one rate, format and buffer size, starts a thread running AudioRelayTask on this service, and
 * broadcasts the track's session id. The intent handler and the relay thread share the isRunning
 * and isRecording flags and the recording stream, which is why the flags are volatile and
 * stopRecording is synchronized. Stopping clears isRunning, waits for the thread, then releases
 * the audio objects, closes any recording and ends Bluetooth SCO.
 */
package com.mivivik.hearmax;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.hearingamplifier.R;

import app.ui.AudioRelayTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service that relays the chosen microphone to the music stream, and records what it
 * relays to a WAV file. MainActivity drives it through intent actions, and it broadcasts the
 * track's audio session id back so the effects can attach to it.
 */
public class AudioService extends Service
{

    /**
     * Used by both the recorder and the track and written into the WAV header, so recordings play
     * back at the rate they were captured.
     */
    public static final int SAMPLE_RATE = 44100;

    /** Size of the WAV header that every recording starts with. */
    public static final int HEADER_SIZE = 44;

    /**
     * Volatile because the relay thread reads it while this service's own thread writes it.
     */
    public volatile boolean isRunning = false;
    public volatile boolean isRecording = false;

    public AudioManager audioManager;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    public byte[] buffer;
    public int bufferSize;
    public Thread relayThread;

    public File recordingFile;
    public FileOutputStream recordingStream;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every intent comes through startForegroundService, so each one must put the service in
        // the foreground before anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("audio", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, "audio").setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name)).build());

        this.audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // String.valueOf turns a missing action into the text "null", which matches no case, so
        // such an intent only reaches the isRunning check below.
        switch (String.valueOf(intent.getAction())) {
            case "ACTION_START_LISTENING":
                startListening(intent.getIntExtra("microphonePosition", 0));

                if (intent.getBooleanExtra("isRecording", false)) {
                    startRecording();
                }
                break;
            case "ACTION_START_RECORDING":
                startRecording();
                break;
            case "ACTION_STOP_RECORDING":
                stopRecording();
                break;
            case "ACTION_STOP_LISTENING":
                stopListening();
                break;
        }

        // A service that relays nothing has nothing to stay for, e.g. after a stop that arrives
        // once listening has already ended.
        if (!this.isRunning) {
            stopForeground(true);
            stopSelf();
        }

        // With START_NOT_STICKY, a service the system kills is not recreated, so relaying stays
        // off until the activity sends a new start.
        return START_NOT_STICKY;
    }

    /**
     * Position 0 is the phone's microphone, 1 the wired headset's and 2 a Bluetooth headset's.
     */
    public void startListening(int microphonePosition)
    {
        int deviceType = AudioDeviceInfo.TYPE_BUILTIN_MIC;

        if (microphonePosition == 1) {
            deviceType = AudioDeviceInfo.TYPE_WIRED_HEADSET;
        } else if (microphonePosition == 2) {
            deviceType = AudioDeviceInfo.TYPE_BLUETOOTH_SCO;

            this.audioManager.startBluetoothSco();
            this.audioManager.setBluetoothScoOn(true);
        }

        // The smallest size the platform accepts for 44100 Hz mono 16-bit input; the track and the
        // relay buffer reuse it.
        this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.buffer = new byte[this.bufferSize];

        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);

        // The first input of the wanted type becomes the preferred one; when none matches, the
        // recorder keeps the system's default input.
        for (AudioDeviceInfo device : this.audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (device.getType() == deviceType) {
                this.audioRecord.setPreferredDevice(device);

                break;
            }
        }

        this.audioRecord.startRecording();
        this.audioTrack.play();

        // Set before the thread starts, so the flag is already true when the thread first reads
        // it.
        this.isRunning = true;
        this.relayThread = new Thread(new AudioRelayTask(this));
        this.relayThread.start();

        // setPackage limits the broadcast to this app, where the id is used to attach the effects.
        Intent intent = new Intent("ACTION_AUDIO_SESSION");
        intent.setPackage(getPackageName());
        intent.putExtra("audioSessionId", this.audioTrack.getAudioSessionId());

        sendBroadcast(intent);
    }

    public void stopListening()
    {
        // Cleared before the join. The join then waits until the relay thread has ended, so the
        // recorder and track are not released while that thread may still use them.
        this.isRunning = false;

        if (this.relayThread != null) {
            try {
                this.relayThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            this.relayThread = null;

            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioTrack.stop();
            this.audioTrack.release();
        }

        // Runs after the relay thread has been joined, so no more samples reach the file before
        // its header is patched.
        stopRecording();

        if (this.audioManager.isBluetoothScoOn()) {
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
        }
    }

    /**
     * Opens a new file in Downloads/<app_name>, the folder RecordingsActivity lists, named from
     * the date and time. It holds 16-bit mono PCM behind a WAV header whose sizes stopRecording
     * fills in.
     */
    public void startRecording()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
        dir.mkdirs();

        // Locale.US keeps the digits of the name ASCII whatever the device locale is.
        this.recordingFile = new File(dir, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".mp3");

        // The fields in order are RIFF, a size patched later, the WAVE and fmt tags, fmt length
        // 16, format 1 (PCM), 1 channel, 44100 Hz, byte rate 44100 × 2 = 88200, block align 2, 16
        // bits, the data tag and a data size patched later. That is 4+4+8+4+2+2+4+4+2+2+4+4 = 44
        // bytes.
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16);
        header.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);

        try {
            // If opening or writing fails, recordingFile is cleared while recordingStream stays
            // null and isRecording stays false.
            FileOutputStream stream = new FileOutputStream(this.recordingFile);
            stream.write(header.array());

            // The stream is published before the volatile flag, so a thread that sees isRecording
            // true also finds the stream set.
            this.recordingStream = stream;
            this.isRecording = true;
        } catch (IOException e) {
            this.recordingFile = null;
        }
    }

    /**
     * Closes the recording and writes its sizes into the header. Does nothing when nothing
     * records; the relay thread calls it too, after a failed write.
     */
    public synchronized void stopRecording()
    {
        this.isRecording = false;

        FileOutputStream stream = this.recordingStream;
        if (stream == null) {
            return;
        }
        // Nulled before closing, so a second call from the relay thread or a later stop returns at
        // the null check.
        this.recordingStream = null;

        try {
            stream.close();

            RandomAccessFile file = new RandomAccessFile(this.recordingFile, "rw");
            // For example, a 1044-byte file gives dataSize 1000, a RIFF size of 1000 + 44 − 8 =
            // 1036 at offset 4, and 1000 at offset 40.
            int dataSize = (int) (file.length() - HEADER_SIZE);
            file.seek(4);
            // RandomAccessFile.writeInt writes big-endian, so reverseBytes gives the little-endian
            // order the header uses.
            file.writeInt(Integer.reverseBytes(dataSize + HEADER_SIZE - 8));
            file.seek(HEADER_SIZE - 4);
            file.writeInt(Integer.reverseBytes(dataSize));
            file.close();
        } catch (IOException e) {
            // The samples stay in the file; only its header sizes are missing.
        }
    }
}
