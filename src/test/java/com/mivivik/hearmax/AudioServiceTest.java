/*
 * Runs AudioService under Robolectric with a fake microphone that fills every read with the byte
 * 7, and checks what reaches the track, the disk and the AudioManager. listen builds and starts
 * the service with a first intent, send delivers later actions to that same instance, and await
 * polls for results the relay thread produces. The After method clears isRunning so a relay thread
 * left by one test does not run on into the next.
 */
package com.mivivik.hearmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.media.AudioTrack;
import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private ServiceController<AudioService> controller;

    /** The microphone gives bytes of value 7. */
    @Before
    public void setUpMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Whatever the recorder asks for is filled and reported as fully read, so every
                // relayed buffer is all 7s.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
    }

    @After
    public void stopRelay() {
        if (controller != null) {
            controller.get().isRunning = false;
        }
    }

    static Intent intent(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), AudioService.class).setAction(action);
    }

    private AudioService listen(int microphonePosition) {
        // Runs create, then startCommand with startId 1; later sends reuse this controller and its
        // service.
        controller = Robolectric.buildService(AudioService.class, intent("ACTION_START_LISTENING").putExtra("microphonePosition", microphonePosition)).create().startCommand(0, 1);
        return controller.get();
    }

    private void send(String action) {
        controller.withIntent(intent(action)).startCommand(0, 2);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about 5 seconds in all, then fails if the condition is
        // still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The builder makes every device an output; a microphone is an input, a source. */
    static AudioDeviceInfo microphone(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The role lives on the device's port object, so reflection reaches it through the mPort
        // field.
        ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mRole", AudioPort.ROLE_SOURCE);
        return device;
    }

    @Test
    public void relaysChosenMicrophoneToTheTrackInTheForeground() throws Exception {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setInputDevices(Arrays.asList(microphone(AudioDeviceInfo.TYPE_BUILTIN_MIC), microphone(AudioDeviceInfo.TYPE_WIRED_HEADSET)));
        AtomicInteger relayed = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Counts only buffers whose first and last bytes are 7, that is, data that came from
            // the fake microphone.
            if (data.length > 0 && data[0] == 7 && data[data.length - 1] == 7) {
                relayed.incrementAndGet();
            }
        });

        // Position 1 asks for the wired headset, the second device listed above.
        AudioService service = listen(1);

        await(() -> relayed.get() > 2);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, service.audioRecord.getPreferredDevice().getType());
        assertEquals(AudioManager.STREAM_MUSIC, service.audioTrack.getAudioAttributes().getVolumeControlStream());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recordsPlayableWavIntoTheRecordingsFolder() throws Exception {
        AudioService service = listen(0);
        send("ACTION_START_RECORDING");
        File file = service.recordingFile;
        // Waits until more than 100 sample bytes follow the 44-byte header.
        await(() -> file.length() > AudioService.HEADER_SIZE + 100);

        send("ACTION_STOP_RECORDING");
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);

        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Hearing Amplifier"), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp3"));
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size counts everything after the first 8 bytes; the data size at offset 40
        // counts everything after the header.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(AudioService.SAMPLE_RATE, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(wav.length - AudioService.HEADER_SIZE, header.getInt(40));
        assertEquals(7, wav[AudioService.HEADER_SIZE]);
        assertFalse(service.isRecording);
        // Stopping a recording leaves the relay running.
        assertTrue(service.isRunning);
    }

    @Test
    public void stopListeningEndsTheLoopBluetoothAndService() throws Exception {
        AudioService service = listen(2);
        AudioManager audioManager = service.audioManager;
        Thread relay = service.relayThread;
        // Position 2 has turned SCO on.
        assertTrue(audioManager.isBluetoothScoOn());

        send("ACTION_STOP_LISTENING");

        // stopListening joins the thread inside the send, so the thread is already dead when the
        // send returns.
        assertFalse(relay.isAlive());
        // A released track reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, service.audioTrack.getState());
        assertFalse(audioManager.isBluetoothScoOn());
        // isRunning is false after the stop, so onStartCommand takes the service out of the
        // foreground and stops it.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
