/*
 * Payload that carries the data for a dex screen: UI options plus a list of sets, each holding its
 * Pokémon and rewards. The write and read paths walk the same fields in the same order through
 * paired helpers for options, sets, Pokémon and rewards. Any field added on one side must
 * therefore be added at the same position on the other. Every list is sent as a VarInt size
 * followed by its entries, and every string goes through writeText and readText with a shared
 * length limit. Reading caps each list at a fixed maximum, while writing sends whatever it is
 * given.
 */
package me.spin.pixelloot.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record OpenDexPayload(UiOptions options, List<SetData> sets) implements CustomPacketPayload {
    public static final Type<OpenDexPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("pixelloot", "open_dex"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDexPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.write(buf), OpenDexPayload::read);

    /**
     * MAX_SETS, MAX_POKEMON, MAX_REWARDS and MAX_PREVIEW_SPRITES are the read-side caps for the
     * set list, the Pokémon per set, the rewards per set and the preview sprites per Pokémon.
     */
    private static final int MAX_SETS = 512;

    private static final int MAX_POKEMON = 2048;

    private static final int MAX_REWARDS = 512;

    private static final int MAX_PREVIEW_SPRITES = 32;

    private static final int MAX_TEXT = 2048;

    private void write(RegistryFriendlyByteBuf buf) {
        writeOptions(buf, this.options);
        writeList(buf, this.sets, OpenDexPayload::writeSetData);
    }

    private static OpenDexPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenDexPayload(
                readOptions(buf),
                readList(buf, MAX_SETS, OpenDexPayload::readSetData)
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void writeOptions(RegistryFriendlyByteBuf buf, UiOptions options) {
        // A null options object is sent as empty theme strings, sounds off and a "fade" animation,
        // so the reader always finds all four values.
        writeText(buf, options == null ? "" : options.globalTheme);
        writeText(buf, options == null ? "" : options.themeMode);
        buf.writeBoolean(options != null && options.useSounds);
        writeText(buf, options == null ? "fade" : options.openingAnimationType);
    }

    private static UiOptions readOptions(RegistryFriendlyByteBuf buf) {
        return new UiOptions(
                readText(buf),
                readText(buf),
                buf.readBoolean(),
                readText(buf)
        );
    }

    private static void writeSetData(RegistryFriendlyByteBuf buf, SetData set) {
        writeText(buf, set.id);
        writeText(buf, set.name);
        writeText(buf, set.theme);
        writeText(buf, set.lore);
        // captured and total are written as VarInts. Negative values still encode, but each one
        // takes five bytes.
        buf.writeVarInt(set.captured);
        buf.writeVarInt(set.total);
        buf.writeBoolean(set.completed);
        // Nested lists are written inline, so one set's Pokémon and rewards come before the next
        // set's id.
        writeList(buf, set.pokemon, OpenDexPayload::writePokemonData);
        writeList(buf, set.rewards, OpenDexPayload::writeRewardData);
        writeText(buf, set.message);
        buf.writeBoolean(set.repeatable);
        buf.writeVarInt(set.rewardAmount);
        buf.writeBoolean(set.hasPermission);
    }

    private static SetData readSetData(RegistryFriendlyByteBuf buf) {
        return new SetData(
                readText(buf),
                readText(buf),
                readText(buf),
                readText(buf),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                readList(buf, MAX_POKEMON, OpenDexPayload::readPokemonData),
                readList(buf, MAX_REWARDS, OpenDexPayload::readRewardData),
                readText(buf),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }

    private static void writePokemonData(RegistryFriendlyByteBuf buf, PokemonData pokemon) {
        buf.writeVarInt(pokemon.id);
        writeText(buf, pokemon.name);
        writeText(buf, pokemon.displayName);
        writeText(buf, pokemon.form);
        writeText(buf, pokemon.palette);
        writeText(buf, pokemon.aura);
        writeText(buf, pokemon.auraDisplayName);
        buf.writeBoolean(pokemon.anySpecies);
        buf.writeBoolean(pokemon.captured);
        // The optional codec accepts an empty ItemStack, so a Pokémon without a sprite still
        // writes a valid entry.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, pokemon.sprite);
        writeList(buf, pokemon.previewSprites, ItemStack.OPTIONAL_STREAM_CODEC::encode);
    }

    private static PokemonData readPokemonData(RegistryFriendlyByteBuf buf) {
        return new PokemonData(
                buf.readVarInt(),
                readText(buf),
                readText(buf),
                readText(buf),
                readText(buf),
                readText(buf),
                readText(buf),
                buf.readBoolean(),
                buf.readBoolean(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                readList(buf, MAX_PREVIEW_SPRITES, ItemStack.OPTIONAL_STREAM_CODEC::decode)
        );
    }

    private static void writeRewardData(RegistryFriendlyByteBuf buf, RewardData reward) {
        writeText(buf, reward.name);
        writeText(buf, reward.material);
        // chance is sent as a full eight-byte double, with no rounding or range check on either
        // side.
        buf.writeDouble(reward.chance);
    }

    private static RewardData readRewardData(RegistryFriendlyByteBuf buf) {
        return new RewardData(
                readText(buf),
                readText(buf),
                buf.readDouble()
        );
    }

    private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> values, Writer<T> writer) {
        // The size prefix is written before the entries so that readList knows how many to read. A
        // null list throws here, because size() is called on it.
        buf.writeVarInt(values.size());
        for (T value : values) {
            writer.write(buf, value);
        }
    }

    // Reads at most maxSize entries, capping the length sent over the network
    private static <T> List<T> readList(RegistryFriendlyByteBuf buf, int maxSize, Reader<T> reader) {
        // A prefix of 3 reads three entries; a prefix of 600 read against MAX_SETS of 512 reads
        // 512. Preallocating with the capped size keeps a large prefix from forcing a large
        // allocation.
        int size = Math.min(buf.readVarInt(), maxSize);
        List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(reader.read(buf));
        }
        return values;
    }

    private static void writeText(RegistryFriendlyByteBuf buf, String value) {
        // A null string is sent as empty, so readText never returns null. writeUtf and readUtf
        // both enforce MAX_TEXT, so the limit must be the same on both sides.
        buf.writeUtf(value == null ? "" : value, MAX_TEXT);
    }

    private static String readText(RegistryFriendlyByteBuf buf) {
        return buf.readUtf(MAX_TEXT);
    }

    /**
     * Writer and Reader let the generic list helpers take method references such as writeSetData
     * or ItemStack.OPTIONAL_STREAM_CODEC::encode.
     */
    @FunctionalInterface
    private interface Writer<T> {
        void write(RegistryFriendlyByteBuf buf, T value);
    }

    @FunctionalInterface
    private interface Reader<T> {
        T read(RegistryFriendlyByteBuf buf);
    }

    /**
     * The components are positional: readOptions fills them in the order writeOptions sends them,
     * so reordering either one silently swaps values.
     */
    public record UiOptions(
            String globalTheme,
            String themeMode,
            boolean useSounds,
            String openingAnimationType
    ) {}

    /**
     * readSetData calls this constructor with arguments in wire order, so the component order must
     * match writeSetData exactly.
     */
    public record SetData(
            String id,
            String name,
            String theme,
            String lore,
            int captured,
            int total,
            boolean completed,
            List<PokemonData> pokemon,
            List<RewardData> rewards,
            String message,
            boolean repeatable,
            int rewardAmount,
            boolean hasPermission
    ) {}

    /**
     * id is written as a VarInt, while the other identifying fields are text; previewSprites holds
     * at most MAX_PREVIEW_SPRITES entries after decoding.
     */
    public record PokemonData(
            int id,
            String name,
            String displayName,
            String form,
            String palette,
            String aura,
            String auraDisplayName,
            boolean anySpecies,
            boolean captured,
            ItemStack sprite,
            List<ItemStack> previewSprites
    ) {}

    /**
     * Each reward is written as two strings followed by a double, in this component order.
     */
    public record RewardData(
            String name,
            String material,
            double chance
    ) {}
}
