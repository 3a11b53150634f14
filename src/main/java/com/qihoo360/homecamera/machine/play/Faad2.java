/*
 * Reads ADTS-framed AAC frame by frame, decodes each frame with the JAAD Decoder into
 * little-endian 16-bit PCM, and streams the samples into a RandomAccessFile behind a blank 44-byte
 * header. When the input ends or a frame header is rejected, the real WAV header is written over
 * the blank one from the total byte count and the rate and channels the last decoded frame
 * reported. The decoder is built once, from the first frame's header. The small helpers write the
 * header fields in little-endian order.
 */
package com.qihoo360.homecamera.machine.play;

import com.qihoo360.homecamera.mobile.utils.CLog;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Turns a voice message, AAC in ADTS frames (the phone's recordings and the story machine's voice),
 * into a 16-bit PCM WAV file the media player can play. The frames are decoded with the AAC
 * decoder of the jcodec package.
 */
public class Faad2 {

    private static final String TAG = "Faad2";
    /** Number of ADTS sampling frequency indexes in use. */
    private static final int SAMPLE_RATE_INDEXES = 13;
    /**
     * 12-byte RIFF chunk header, 24-byte fmt chunk and 8-byte data chunk header.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Decodes aacPath into wavPath. False (and no WAV left behind) when the file can't be read or
     * holds no AAC frame.
     */
    public boolean convertToWav(String aacPath, String wavPath) {
        File wav = new File(wavPath);
        DataInputStream in = null;
        RandomAccessFile out = null;
        int pcmBytes = 0;
        int sampleRate = 0;
        int channels = 0;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(aacPath)));
            out = new RandomAccessFile(wav, "rw");
            // Truncates any file already at wavPath so bytes from an older, longer file cannot
            // trail the new data.
            out.setLength(0);
            // Placeholder, since the data size is known only after decoding.
            out.write(new byte[WAV_HEADER_SIZE]);
            Decoder decoder = null;
            SampleBuffer buffer = new SampleBuffer();
            // WAV PCM is little-endian, so the decoder must emit samples in that order.
            buffer.setBigEndian(false);
            // An ADTS header is 7 bytes, plus 2 CRC bytes when protection is present.
            byte[] header = new byte[7];
            try {
                while (true) {
                    try {
                        // End of input, even partway through a header, ends the loop normally.
                        in.readFully(header);
                    } catch (EOFException end) {
                        break;
                    }
                    // Every ADTS frame starts with a 12-bit sync word of all ones.
                    if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                        break; // not (or no longer) an ADTS stream
                    }
                    // protection_absent bit: 0 means a 2-byte CRC follows the header.
                    boolean crc = (header[1] & 0x01) == 0;
                    int profile = (header[2] >> 6) & 0x03;
                    int rateIndex = (header[2] >> 2) & 0x0F;
                    int channelConfig = ((header[2] & 0x01) << 2) | ((header[3] >> 6) & 0x03);
                    // The 13-bit frame length spans bytes 3 to 5 and includes the header, so the
                    // payload is frameLength - headerLength.
                    int frameLength = ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] >> 5) & 0x07);
                    int headerLength = crc ? 9 : 7;
                    // Stops on a length that leaves no payload or on a rate index past the 13
                    // defined ones.
                    if (frameLength <= headerLength || rateIndex >= SAMPLE_RATE_INDEXES) {
                        break;
                    }
                    if (crc) {
                        // The CRC is read past, not checked.
                        in.readFully(new byte[2]);
                    }
                    byte[] frame = new byte[frameLength - headerLength];
                    in.readFully(frame);
                    if (decoder == null) {
                        // AudioSpecificConfig: object type (profile + 1), sampling index, channels.
                        int objectType = profile + 1;
                        // Two-byte AudioSpecificConfig: 5 bits object type, 4 bits rate index, 4
                        // bits channels; e.g. AAC LC (profile 1, type 2), 44.1 kHz (index 4),
                        // stereo gives 0x12 0x10.
                        byte[] config = {(byte) ((objectType << 3) | (rateIndex >> 1)),
                                (byte) (((rateIndex & 0x01) << 7) | (channelConfig << 3))};
                        decoder = new Decoder(config);
                    }
                    // The same buffer is refilled for each frame, so its data is written out
                    // before the next decode.
                    decoder.decodeFrame(frame, buffer);
                    byte[] pcm = buffer.getData();
                    out.write(pcm);
                    pcmBytes += pcm.length;
                    sampleRate = buffer.getSampleRate();
                    channels = buffer.getChannels();
                }
            } catch (Exception e) {
                // a broken or cut frame: keep what was decoded before it
                CLog.e(TAG, "convertToWav " + aacPath + ": " + e);
            }
            // Any decoded PCM counts as success, even when a later frame failed.
            if (pcmBytes > 0) {
                out.seek(0);
                out.write(wavHeader(pcmBytes, sampleRate, channels));
                return true;
            }
        } catch (IOException e) {
            CLog.e(TAG, "convertToWav " + aacPath + ": " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // Reached when nothing was decoded or an IOException occurred; any file at wavPath is
        // removed.
        wav.delete();
        return false;
    }

    private static byte[] wavHeader(int dataSize, int sampleRate, int channels) {
        // E.g. 16000 Hz mono gives 32000 bytes a second.
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[WAV_HEADER_SIZE];
        put(h, 0, "RIFF");
        // RIFF size is the file size minus 8, that is 36 + dataSize.
        putInt(h, 4, 36 + dataSize);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        // Block align: bytes per sample frame at 16 bits.
        putShort(h, 32, channels * 2);
        putShort(h, 34, 16);
        put(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
