/*
 * Describes one capture animation for the client: its type, the set name, the Pokémon name, a
 * sprite stack and whether the set is now complete. write and read must keep the same field order,
 * since the codec is built from the two.
 */
package me.spin.pixelloot.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record SetCaptureAnimationPayload(String animationType, String setName, String pokemonName, ItemStack sprite, boolean setCompleted) implements CustomPacketPayload {
    public static final Type<SetCaptureAnimationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pixelloot", "set_capture_animation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCaptureAnimationPayload> STREAM_CODEC = StreamCodec.ofMember(SetCaptureAnimationPayload::write, SetCaptureAnimationPayload::read);

    private static final int MAX_TEXT = 2048;

    private void write(RegistryFriendlyByteBuf buf) {
        // A null type is sent as "sunburst" and null names as empty strings. Strings over 32 or
        // MAX_TEXT characters make writeUtf throw.
        buf.writeUtf(animationType == null ? "sunburst" : animationType, 32);
        buf.writeUtf(setName == null ? "" : setName, MAX_TEXT);
        buf.writeUtf(pokemonName == null ? "" : pokemonName, MAX_TEXT);
        // The optional codec lets an empty sprite stack be sent and received.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, sprite);
        buf.writeBoolean(setCompleted);
    }

    private static SetCaptureAnimationPayload read(RegistryFriendlyByteBuf buf) {
        return new SetCaptureAnimationPayload(
                buf.readUtf(32),
                buf.readUtf(MAX_TEXT),
                buf.readUtf(MAX_TEXT),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                buf.readBoolean()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
