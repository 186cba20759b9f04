/*
 * Passes random frames through EncryptUtil's encoder and then its decoder, each inside an
 * EmbeddedChannel, and expects the original bytes back. The lengths 1 to 7 are tried alongside 64
 * and 1000. The fixed seed 7 gives the same data on every run.
 */
package com.nordelor.tec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class EncryptUtilTest {
    @Test
    public void framesOfEveryRemainderComeBackUnchanged() {
        Random random = new Random(7);
        for (int length : new int[] {1, 2, 3, 4, 5, 6, 7, 64, 1000}) {
            byte[] plain = new byte[length];
            random.nextBytes(plain);
            EmbeddedChannel out = new EmbeddedChannel(new EncryptUtil.EncryptEncoder());
            out.writeOutbound(Unpooled.wrappedBuffer(plain));
            ByteBuf coded = out.readOutbound();
            byte[] wire = ByteBufUtil.getBytes(coded);
            // The first length bytes of the output must differ from the input, so an encoder that
            // passed data through unchanged would fail. copyOf pads a shorter output with zeros.
            assertFalse(Arrays.equals(plain, Arrays.copyOf(wire, length)));

            EmbeddedChannel in = new EmbeddedChannel(new EncryptUtil.DecryptDecoder());
            in.writeInbound(coded);
            assertArrayEquals("length " + length, plain, ByteBufUtil.getBytes((ByteBuf) in.readInbound()));
        }
    }

    @Test
    public void bothWaysReadFromTheReaderIndex() {
        byte[] plain = {1, 2, 3, 4, 5};
        EmbeddedChannel out = new EmbeddedChannel(new EncryptUtil.EncryptEncoder());
        // Two marker bytes are written and then skipped, leaving the reader index at 2, so an
        // encoder that started from index 0 would take in the marker.
        out.writeOutbound(Unpooled.buffer().writeShort(0x7777).writeBytes(plain).skipBytes(2));
        ByteBuf coded = out.readOutbound();

        EmbeddedChannel in = new EmbeddedChannel(new EncryptUtil.DecryptDecoder());
        // The decoder gets the same two skipped bytes in front, which checks that it also starts
        // at the reader index.
        in.writeInbound(Unpooled.buffer().writeShort(0x7777).writeBytes(coded).skipBytes(2));
        assertArrayEquals(plain, ByteBufUtil.getBytes((ByteBuf) in.readInbound()));
    }
}
