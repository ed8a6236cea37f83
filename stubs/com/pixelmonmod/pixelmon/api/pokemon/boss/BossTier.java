// Stand-in for Pixelmon's boss tier; the "notboss" tier is no boss.
package com.pixelmonmod.pixelmon.api.pokemon.boss;

public record BossTier(String id, String name) {
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isBoss() {
        return !id.equalsIgnoreCase("notboss");
    }
}
