/*
 * Holds no per-call state, only one shared Gson instance and the size limits the packet classes
 * pass to their reads and writes.
 */
package cytetia.network.packet;

import com.google.gson.Gson;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Shared string, JSON and count helpers for CyteTia packets.
 */
final class PacketJson {
    static final int MAX_JSON = 1_048_576;
    static final int MAX_STRING = 512;
    static final Gson GSON = new Gson();

    private PacketJson() {
    }

    static void writeString(FriendlyByteBuf buf, String value) {
        String safe = value == null ? "" : value;
        // null is written as the empty string; the limit is the larger of 512 and the length, so a
        // 600-character value gets limit 600.
        buf.m_130072_(safe, Math.max(MAX_STRING, safe.length()));
    }

    static String readString(FriendlyByteBuf buf, int maxLength) {
        return buf.m_130136_(maxLength);
    }

    static int checkedCount(int count, int max) {
        // checkedCount(513, 512) and checkedCount(-1, 512) throw; 0 and 512 pass.
        if (count < 0 || count > max) {
            throw new DecoderException("CyteTia packet list size out of bounds");
        }
        return count;
    }
}
