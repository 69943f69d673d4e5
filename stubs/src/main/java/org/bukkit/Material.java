// Stand-in for the Bukkit/Paper server API: block and item materials.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, GLASS, SAND, OAK_PLANKS, WHITE_WOOL, IRON_BLOCK, GOLD_BLOCK, IRON_BARS, CHAIN, LEVER,
    STICK, PAPER, DIAMOND_HOE;

    /** The material of exactly this name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public BlockData createBlockData() {
        return () -> this;
    }
}
