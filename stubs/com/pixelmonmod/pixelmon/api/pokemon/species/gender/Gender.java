// Stand-in for Pixelmon's genders.
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

public enum Gender {
    MALE
}
