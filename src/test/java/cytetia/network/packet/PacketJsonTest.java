/*
 * Checks the packet string and list-count helpers on a Netty-backed buffer, reading values back in
 * the order they were written.
 */
package cytetia.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PacketJsonTest {
    @Test
    void stringsRoundTripAndOverlongOnesAreRejectedByASmallerLimit() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PacketJson.writeString(buf, "Крейт");
        // A null string is written so that it reads back as the empty string.
        PacketJson.writeString(buf, null);
        PacketJson.writeString(buf, "x".repeat(600));
        assertEquals("Крейт", PacketJson.readString(buf, 64));
        assertEquals("", PacketJson.readString(buf, 64));
        // The 600-character string is written without complaint but refused on read, so the
        // reader's limit is what rejects it.
        assertThrows(DecoderException.class, () -> PacketJson.readString(buf, PacketJson.MAX_STRING));
    }

    @Test
    void listCountsOutsideTheirBoundsAreRejected() {
        assertEquals(3, PacketJson.checkedCount(3, 3));
        // The bound is inclusive: 3 of 3 passes, while -1 and 4 throw DecoderException.
        assertThrows(DecoderException.class, () -> PacketJson.checkedCount(-1, 3));
        assertThrows(DecoderException.class, () -> PacketJson.checkedCount(4, 3));
    }
}
