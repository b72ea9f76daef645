/*
 * Stand-in for Walle's com.meituan.android.walle.WalleChannelReader, written from its caller in
 * this project (App.getChannel): reads the channel that Walle writes into the APK Signing Block
 * (v2 signing) of the installed APK, as the JSON {"channel":"..."} under id 0x71777777.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    /**
     * Returns null when the APK has no signing block or no channel entry, or cannot be read.
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long centralDirOffset = centralDirectoryOffset(apk);
            // The block ends right before the central directory with: uint64 block size, then
            // the 16-byte magic.
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The size counts everything after the block's leading uint64 size field: the
            // id-value pairs, the repeated size and the magic.
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) (blockSize - 24));
            // Each pair: uint64 length, then a uint32 id and length - 4 bytes of value.
            while (pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[length - 4];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
                pairs.position(pairs.position() + length - 4);
            }
        } catch (Exception e) {
            // Unreadable file or malformed block: no channel.
        }
        return null;
    }

    /**
     * Finds the End of Central Directory record, which ends the file apart from a comment of up
     * to 65535 bytes, and returns the central directory offset it holds.
     */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        int scan = (int) Math.min(apk.length(), EOCD_SIZE + 0xFFFF);
        ByteBuffer tail = read(apk, apk.length() - scan, scan);
        for (int i = scan - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        throw new IOException("no end of central directory");
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
