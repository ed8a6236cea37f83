// Stand-in for Minecraft's network buffer: VarInts, capped UTF-8 strings, booleans, doubles and NBT.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reader;

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = read().get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalStateException("String too long: " + length + " bytes, max " + maxLength * 3);
        byte[] bytes = new byte[length];
        read().get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " characters, max " + maxLength);
        return text;
    }

    public void writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return read().get() != 0;
    }

    public void writeDouble(double value) {
        written.writeBytes(ByteBuffer.allocate(8).putDouble(value).array());
    }

    public double readDouble() {
        return read().getDouble();
    }

    /**
     * Writes a layout of its own (entry count, then each key with a string flag and a VarInt or a
     * string), not Minecraft's binary NBT, so only readTag here can read it.
     */
    public void writeTag(CompoundTag tag) {
        writeVarInt(tag.entries().size());
        for (Map.Entry<String, Object> entry : tag.entries().entrySet()) {
            writeUtf(entry.getKey(), 256);
            if (entry.getValue() instanceof Short value) {
                writeBoolean(false);
                writeVarInt(value);
            } else {
                writeBoolean(true);
                writeUtf((String) entry.getValue(), 32767);
            }
        }
    }

    public CompoundTag readTag() {
        CompoundTag tag = new CompoundTag();
        for (int i = readVarInt(); i > 0; i--) {
            String key = readUtf(256);
            if (readBoolean()) tag.putString(key, readUtf(32767));
            else tag.putShort(key, (short) readVarInt());
        }
        return tag;
    }

    /**
     * Reading starts at the first byte written, once writing is done.
     */
    private ByteBuffer read() {
        // Bytes are copied at the first read, so anything written later is never read, unlike
        // Netty's buffer, whose reader sees every write.
        if (reader == null) reader = ByteBuffer.wrap(written.toByteArray());
        return reader;
    }
}
