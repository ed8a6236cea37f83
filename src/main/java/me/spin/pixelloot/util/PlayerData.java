/*
 * Holds one player's stored state: name and UUID strings, captured Unown forms, completed
 * milestones, per-set capture progress, permission strings, a lottery ticket count, the last daily
 * ticket claim time and a guild id. Several getters and setters, most of all in SetProgress, turn
 * a null collection into an empty one, so data that skipped the constructors still reads as empty.
 * SetProgress tracks a set in two ways: by configured entry ids and by PokemonCapture records,
 * whose equality compares all four strings.
 */
package me.spin.pixelloot.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PlayerData {

    private String playerName;
    private String playerUUID;

    private Set<String> capturedUnowns;
    private Set<String> completedMilestones;
    private Map<String, SetProgress> setsProgress;

    private List<String> permissions;
    /**
     * removeTickets keeps this at zero or above, but setLotteryTickets and addTickets do not check
     * for negative values or int overflow.
     */
    private int lotteryTickets;

    // Daily ticket claim time
    private long lastDailyTicketClaimTime;

    // Guild fields
    private String guildId;

    /**
     * Both constructors start every collection empty and tickets at zero, and this one also sets
     * the identity strings.
     */
    public PlayerData(String playerName, String playerUUID) {
        this.playerName = playerName;
        this.playerUUID = playerUUID;
        this.capturedUnowns = new HashSet<>();
        this.completedMilestones = new HashSet<>();
        this.setsProgress = new HashMap<>();
        this.permissions = new ArrayList<>();
        this.lotteryTickets = 0;
    }

    /**
     * Leaves playerName and playerUUID null until their setters run; guildId stays null under both
     * constructors.
     */
    public PlayerData() {
        this.capturedUnowns = new HashSet<>();
        this.completedMilestones = new HashSet<>();
        this.setsProgress = new HashMap<>();
        this.permissions = new ArrayList<>();
        this.lotteryTickets = 0;
    }

    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }

    public String getPlayerUUID() { return playerUUID; }
    public void setPlayerUUID(String playerUUID) { this.playerUUID = playerUUID; }

    public List<String> getPermissions() { return permissions; }
    /**
     * Stores the caller's list reference as is, so later changes to that list show up here, and
     * null is kept.
     */
    public void setPermissions(List<String> permissions) { this.permissions = permissions; }

    public Set<String> getCapturedUnowns() { return capturedUnowns; }
    /**
     * Unlike getSetsProgress these set fields have no null guard, so after passing null here
     * addCapturedUnown or addCompletedMilestone would throw a NullPointerException.
     */
    public void setCapturedUnowns(Set<String> capturedUnowns) { this.capturedUnowns = capturedUnowns; }

    public Set<String> getCompletedMilestones() { return completedMilestones; }
    public void setCompletedMilestones(Set<String> completedMilestones) { this.completedMilestones = completedMilestones; }

    /**
     * Backed by sets, so adding the same string twice keeps one element.
     */
    public void addCapturedUnown(String unownForm) { this.capturedUnowns.add(unownForm); }
    public void addCompletedMilestone(String milestone) { this.completedMilestones.add(milestone); }

    public Map<String, SetProgress> getSetsProgress() {
        // Replaces a null map with an empty one and keeps it, so callers can add to the returned
        // map directly.
        if (setsProgress == null) setsProgress = new HashMap<>();
        return setsProgress;
    }
    public void setSetsProgress(Map<String, SetProgress> setsProgress) { this.setsProgress = setsProgress; }

    /**
     * Progress for one set: an entry counts as done once its id is in capturedEntryIds, while
     * capturedPokemon keeps what was caught so entries can also be matched by species, form and
     * palette.
     */
    public static class SetProgress {
        private Set<PokemonCapture> capturedPokemon = new HashSet<>();
        private Set<Integer> capturedEntryIds = new HashSet<>();
        private boolean completedSet;

        public Set<PokemonCapture> getCapturedPokemon() {
            if (capturedPokemon == null) capturedPokemon = new HashSet<>();
            return capturedPokemon;
        }
        public void setCapturedPokemon(Set<PokemonCapture> capturedPokemon) {
            // A null argument is replaced with an empty set, matching what the getter does.
            this.capturedPokemon = capturedPokemon == null ? new HashSet<>() : capturedPokemon;
        }

        public Set<Integer> getCapturedEntryIds() {
            if (capturedEntryIds == null) capturedEntryIds = new HashSet<>();
            return capturedEntryIds;
        }
        public void setCapturedEntryIds(Set<Integer> capturedEntryIds) {
            this.capturedEntryIds = capturedEntryIds == null ? new HashSet<>() : capturedEntryIds;
        }

        public boolean hasCapturedEntry(int entryId) {
            return getCapturedEntryIds().contains(entryId);
        }

        /**
         * The id set guards the write: if entryId is already present, the call returns false and
         * the capture is not recorded, so captureEntry(3, a) followed by captureEntry(3, b) keeps
         * only a. A null capture still marks the id.
         */
        public boolean captureEntry(int entryId, PokemonCapture capture) {
            if (!getCapturedEntryIds().add(entryId)) return false;
            if (capture != null) getCapturedPokemon().add(capture);
            return true;
        }

        /**
         * Removes only the id; any PokemonCapture recorded for that entry stays, so
         * SetEntryMatcher.isCaptured can still find the entry through its record fallback.
         */
        public boolean removeCapturedEntry(int entryId) {
            return getCapturedEntryIds().remove(entryId);
        }

        public boolean isCompletedSet() { return completedSet; }
        public void setCompletedSet(boolean completedSet) { this.completedSet = completedSet; }

        /**
         * A capture equal in all four fields to one already present is not added; neither entry
         * ids nor completedSet change here.
         */
        public void addCapturedPokemon(PokemonCapture newCapture) {
            for (PokemonCapture existingCapture : capturedPokemon) {
                if (existingCapture.equals(newCapture)) return;
            }
            this.capturedPokemon.add(newCapture);
        }

        /**
         * Clears both capture sets and the completion flag together so the set can be collected
         * again from nothing.
         */
        public void resetForRepeatableSet() {
            getCapturedPokemon().clear();
            getCapturedEntryIds().clear();
            this.completedSet = false;
        }

        /**
         * A capture record; the constructors turn a null name, form or palette into "" and a null
         * or missing aura into "none".
         */
        public static class PokemonCapture {
            private String name;
            private String form;
            private String palette;
            private String aura;

            public PokemonCapture() { this("", "", "", "none"); }
            public PokemonCapture(String name, String form, String palette) { this(name, form, palette, "none"); }
            public PokemonCapture(String name, String form, String palette, String aura) {
                this.name = name == null ? "" : name;
                this.form = form == null ? "" : form;
                this.palette = palette == null ? "" : palette;
                this.aura = aura == null ? "none" : aura;
            }

            public String getName() { return name; }
            public String getForm() { return form; }
            public String getPalette() { return palette; }
            /**
             * Setters store values as given, so this turns an aura later set to null back into
             * "none".
             */
            public String getAura() { return aura == null ? "none" : aura; }

            public void setName(String name) { this.name = name; }
            public void setForm(String form) { this.form = form; }
            public void setPalette(String palette) { this.palette = palette; }
            public void setAura(String aura) { this.aura = aura; }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                PokemonCapture that = (PokemonCapture) o;
                return Objects.equals(name, that.name)
                        && Objects.equals(form, that.form)
                        && Objects.equals(palette, that.palette)
                        && Objects.equals(getAura(), that.getAura());
            }

            @Override
            public int hashCode() { return Objects.hash(name, form, palette, getAura()); }
        }
    }


    public int getLotteryTickets() { return lotteryTickets; }
    public void setLotteryTickets(int lotteryTickets) { this.lotteryTickets = lotteryTickets; }
    public void addTickets(int tickets) { this.lotteryTickets += tickets; }
    /**
     * Clamps at zero: with 3 tickets, removing 5 leaves 0, not -2; a negative argument adds
     * tickets.
     */
    public void removeTickets(int tickets) { this.lotteryTickets = Math.max(0, this.lotteryTickets - tickets); }

    public long getLastDailyTicketClaimTime() { return lastDailyTicketClaimTime; }
    public void setLastDailyTicketClaimTime(long lastDailyTicketClaimTime) {
        this.lastDailyTicketClaimTime = lastDailyTicketClaimTime;
    }

    public void resetTickets() { this.lotteryTickets = 0; }
    public void resetDailyTicketClaimTime() { this.lastDailyTicketClaimTime = 0L; }

    // Guild getters/setters
    public String getGuildId() { return guildId; }
    public void setGuildId(String guildId) { this.guildId = guildId; }
}
