// Stand-in for the device's equalizer engine, which Robolectric does not model: five bands with a
// level range, centre frequencies and named presets, answering the parameters that
// android.media.audiofx.Equalizer reads and writes, so that the app's own equalizer code runs.
package devicefx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowAudioEffect {

    static final short[] LEVEL_RANGE = {-1500, 1500};
    static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal"};
    static final short[][] PRESET_LEVELS = {
        {300, 0, 0, 0, 300},
        {500, 300, -200, 400, 400},
        {600, 0, 200, 400, 100},
        {0, 0, 0, 0, 0},
        {300, 0, 0, 200, -100},
        {400, 100, 900, 300, 0},
    };

    private final short[] levels = new short[CENTER_FREQUENCIES.length];
    private short preset = 3;

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
        int index = psize >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                v.putShort((short) levels.length);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                v.putShort(LEVEL_RANGE[0]).putShort(LEVEL_RANGE[1]);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                v.putShort(levels[index]);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                v.putInt(CENTER_FREQUENCIES[index]);
                break;
            case Equalizer.PARAM_CURRENT_PRESET:
                v.putShort(preset);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                v.putShort((short) PRESET_NAMES.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                v.put(PRESET_NAMES[index].getBytes()).put((byte) 0);
                break;
            // Parameters not answered here, such as the band frequency range or band lookup,
            // return ERROR_BAD_VALUE, which Equalizer turns into IllegalArgumentException. A
            // device engine answers them.
            default:
                return AudioEffect.ERROR_BAD_VALUE;
        }
        return v.position();
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        short level = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
        switch (p.getInt(0)) {
            case Equalizer.PARAM_BAND_LEVEL:
                levels[p.getInt(4)] = level;
                return AudioEffect.SUCCESS;
            case Equalizer.PARAM_CURRENT_PRESET:
                preset = level;
                System.arraycopy(PRESET_LEVELS[preset], 0, levels, 0, levels.length);
                return AudioEffect.SUCCESS;
            default:
                return AudioEffect.ERROR_BAD_VALUE;
        }
    }
}
