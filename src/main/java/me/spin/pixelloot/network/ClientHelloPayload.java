/*
 * Network payload carrying a single protocol number, registered under pixelloot:client_hello.
 * STREAM_CODEC ties together the private write and read methods, which store the number as one
 * VarInt, so both sides must use this same layout.
 */
package me.spin.pixelloot.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientHelloPayload(int protocol) implements CustomPacketPayload {
    public static final Type<ClientHelloPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("pixelloot", "client_hello"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientHelloPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.write(buf), ClientHelloPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        // A VarInt uses fewer bytes for small values; for example, a protocol of 1 takes a single
        // byte.
        buf.writeVarInt(this.protocol);
    }

    private static ClientHelloPayload read(RegistryFriendlyByteBuf buf) {
        return new ClientHelloPayload(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
