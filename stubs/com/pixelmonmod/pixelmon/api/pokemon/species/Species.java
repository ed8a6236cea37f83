// Stand-in for Pixelmon's species: name, national dex number, forms (the first is the default) and legendary flag.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.pixelmonmod.api.registry.RegistryValue;

import java.util.List;

public class Species {
    private final String name;
    private final int dex;
    private final List<Stats> forms;
    private final boolean legendary;

    public Species(String name, int dex, boolean legendary, String... forms) {
        this.name = name;
        this.dex = dex;
        this.legendary = legendary;
        this.forms = java.util.Arrays.stream(forms).map(Stats::new).toList();
    }

    public String getName() {
        return name;
    }

    public int getDex() {
        return dex;
    }

    public boolean isLegendary() {
        return legendary;
    }

    public Stats getDefaultForm() {
        return forms.getFirst();
    }

    public boolean isDefaultForm(Stats form) {
        return getDefaultForm().equals(form);
    }

    /**
     * The form of that name, ignoring case; null if the species has none.
     */
    public Stats getForm(String name) {
        return forms.stream().filter(form -> form.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean is(RegistryValue<Species> species) {
        return species.getValue().orElse(null) == this;
    }
}
