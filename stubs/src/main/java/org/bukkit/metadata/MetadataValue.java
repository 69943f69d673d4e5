// Stand-in for the Bukkit/Paper server API: a value a plugin attaches to an entity.
package org.bukkit.metadata;

public interface MetadataValue {
    Object value();
}
