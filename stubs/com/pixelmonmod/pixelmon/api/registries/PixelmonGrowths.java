// Stand-in for Pixelmon's growth registry.
package com.pixelmonmod.pixelmon.api.registries;

public enum PixelmonGrowths {
    ORDINARY
}
