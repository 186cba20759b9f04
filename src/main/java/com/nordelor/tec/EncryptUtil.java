/*
 * Applies a reversible byte encoding to every frame body in the Client pipeline: each byte is
 * XORed with BySeed, and every 3 bytes are spread into 4 output bytes that each carry 6 bits plus
 * ByBase. EncryptEncoder encodes outgoing protobuf bytes before the length prefix is added, and
 * DecryptDecoder decodes each incoming frame after the prefix is stripped. decode inverts encode
 * only with the same BySeed, ByBase and grouping.
 */
package com.nordelor.tec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.Arrays;
import java.util.List;

public class EncryptUtil {
    private static final byte BySeed = (byte) 0xAC;
    private static final byte ByBase = 0x3C;

    /**
     * byPlainData 原始明码数据， byCodedData 编码后的秘码数据 iPlainDataLen 原始明码数据的字节数, 返回编码后秘码数据的字节数
     */
    public static int encode(byte[] byPlainData, int iPlainDataLen, byte[] byCodedData) {
        int c2 = 0;
        int iCodedDataIndex = 0;
        int iPlainDataIndex = 0;
        // iPlainDataCount cycles 2, 4, 6 through count % 6 + 2 and marks where a byte sits within
        // its group of three.
        int iPlainDataCount = 2;
        for (int i = 0; i < iPlainDataLen; i++) {
            byte b = (byte) (byPlainData[iPlainDataIndex] ^ BySeed);
            iPlainDataIndex++;
            // For the first and second bytes of a group, one output byte holds bits 0-1 and bits
            // 4-7 (shifted to 2-5); bits 2-3 are appended to c2, with the first byte's ending at
            // c2 bits 2-3 and the second's at bits 0-1.
            if (iPlainDataCount != 6) {
                byte c = (byte) (b >> 2);
                byCodedData[iCodedDataIndex] = (byte) (ByBase + (b & 0x3 | c & 0x3c));
                iCodedDataIndex++;
                c2 = (byte) (c2 << 2 | c & 0x3);
            } else {
                // For the third byte, its low 6 bits go out directly; a fourth byte then combines
                // c2 with this byte's bits 6-7 at positions 4-5, so 3 plain bytes become 4 coded
                // bytes.
                byCodedData[iCodedDataIndex] = (byte) (ByBase + (b & 0x3f));
                iCodedDataIndex++;
                byCodedData[iCodedDataIndex] = (byte) (ByBase + (byte) (c2 | (b >> 2) & 0x30));
                iCodedDataIndex++;
                c2 = 0;
            }
            iPlainDataCount = iPlainDataCount % 6 + 2;
        }
        // One or two leftover bytes leave bits in c2, which are flushed as one more byte: 5 plain
        // bytes give 4 + 2 + 1 = 7 coded bytes, 1 byte gives 2, and 0 bytes give 0.
        if (iPlainDataCount != 2) {
            c2 += ByBase;
            byCodedData[iCodedDataIndex] = (byte) c2;
            iCodedDataIndex++;
        }
        return iCodedDataIndex;
    }

    /**
     * byCodedData 编码后的秘码数据 iCodedDataLen 编码后的秘码数据的字节数 iStartOffset 未使用
     * 返回原始明码数据
     */
    public static byte[] decode(final byte[] byCodedData, final int iCodedDataLen, final int iStartOffset) {
        // Reverses encode: each group of 4 coded bytes yields 3 plain bytes, and a remainder of 2
        // yields 1 byte and a remainder of 3 yields 2; a remainder of 1, which encode never
        // produces, is ignored. Example: 7 coded bytes give one group and a remainder of 3, so 5
        // plain bytes.
        int iPlaintDataLen = iCodedDataLen / 4;
        int iLeaveBytes = iCodedDataLen % 4;
        byte[] byPlainData = new byte[getDecodeLen(iPlaintDataLen, iLeaveBytes)];
        int iCodedDataIndex = 0;
        int iPlainDataIndex = 0;
        byte s0 = 0;
        byte s1 = 0;
        byte s2 = 0;
        byte s3 = 0;
        byte b = 0;
        for (int i = 0; i < iPlaintDataLen; i++) {
            // s3 is the group's fourth byte: its bits 2-3, 0-1 and 4-5 restore bits 2-3 of the
            // first byte, bits 2-3 of the second and bits 6-7 of the third.
            s3 = byCodedData[iCodedDataIndex + 3];
            s3 -= ByBase;
            s0 = byCodedData[iCodedDataIndex];
            s0 -= ByBase;
            b = (byte) (s0 & 0x3);
            b |= (s0 << 2) & 0xF0;
            b |= (s3 & 0xC);
            byPlainData[iPlainDataIndex] = (byte) (b ^ BySeed);
            iPlainDataIndex++;

            s1 = byCodedData[iCodedDataIndex + 1];
            s1 -= ByBase;
            s2 = byCodedData[iCodedDataIndex + 2];
            s2 -= ByBase;

            b = (byte) (s1 & 0x3);
            b |= (s1 << 2) & 0xF0;
            b |= (s3 << 2) & 0xC;
            byPlainData[iPlainDataIndex] = (byte) (b ^ BySeed);
            iPlainDataIndex++;

            byPlainData[iPlainDataIndex] = (byte) ((byte) (s2 | (s3 << 2) & 0xC0) ^ BySeed);
            iPlainDataIndex++;
            iCodedDataIndex += 4;
        }

        // With 2 bytes left, the last one is the c2 flush, holding the single byte's bits 2-3 at
        // positions 0-1.
        if (iLeaveBytes == 2) {
            s2 = (byte) (byCodedData[iCodedDataLen - 1] - ByBase);
            s1 = (byte) (byCodedData[iCodedDataLen - 2] - ByBase);

            b = (byte) (s1 & 0x3);
            b |= (s1 << 2) & 0xF0;
            b |= (s2 << 2) & 0xC;
            b = (byte) (b ^ BySeed);
            byPlainData[iPlainDataIndex] = b;
            iPlainDataIndex++;
        } else if (iLeaveBytes == 3) {
            s3 = (byte) (byCodedData[iCodedDataLen - 1] - ByBase);
            s0 = (byte) (byCodedData[iCodedDataLen - 3] - ByBase);

            b = (byte) (s0 & 0x3);
            b |= (s0 << 2) & 0xF0;
            b |= (s3 & 0xC);
            b = (byte) (b ^ BySeed);
            byPlainData[iPlainDataIndex] = b;
            iPlainDataIndex++;

            s1 = (byte) (byCodedData[iCodedDataLen - 2] - ByBase);
            b = (byte) (s1 & 0x3);
            b |= (s1 << 2) & 0xF0;
            b |= (s3 << 2) & 0xC;
            b = (byte) (b ^ BySeed);
            byPlainData[iPlainDataIndex] = b;
            iPlainDataIndex++;
        }
        return byPlainData;
    }

    /**
     * Plain length for iPlaintDataLen full groups and the leftover count: 3 per group, plus 1 or
     * 2.
     */
    private static int getDecodeLen(int iPlaintDataLen, int iLeaveBytes) {
        int len = iPlaintDataLen * 3;
        if (iLeaveBytes == 2) {
            len++;
        }
        if (iLeaveBytes == 3) {
            len += 2;
        }
        return len;
    }

    public static class EncryptEncoder extends MessageToMessageEncoder<ByteBuf> {
        @Override
        protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
            System.out.println("EncryptEncoder ......");
            // Copies the readable bytes without moving the reader index; the coded array is twice
            // the input size, which covers the worst case of 1 byte becoming 2.
            int len = msg.readableBytes();
            byte[] bytes = new byte[len];
            msg.getBytes(msg.readerIndex(), bytes);
            System.out.println(msg.toString());
            byte[] coded = new byte[len * 2];
            int codedLen = EncryptUtil.encode(bytes, len, coded);
            byte[] realData = Arrays.copyOf(coded, codedLen);
            ByteBuf buf = Unpooled.wrappedBuffer(realData);
            out.add(buf);
        }
    }
    /**
     * Each inbound message here is one frame body already stripped of its length prefix, so decode
     * sees exactly one encoded unit.
     */
    public static class DecryptDecoder extends MessageToMessageDecoder<ByteBuf> {

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
            int len = msg.readableBytes();
            byte[] bytes = new byte[len];
            msg.getBytes(msg.readerIndex(), bytes);
            byte[] plain = EncryptUtil.decode(bytes, len, 0);
            ByteBuf buf = Unpooled.wrappedBuffer(plain);
            out.add(buf);
        }
    }
}
