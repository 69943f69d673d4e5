package me.m56738.smoothcoasters.api;

public enum Feature {
    /**
     * Change player rotation.
     */
    ROTATION,

    /**
     * Combine multiple packets.
     */
    @Deprecated
    BULK,

    /**
     * Rotate entities.
     */
    ENTITY_ROTATION,

    /**
     * Configure entities.
     */
    ENTITY_PROPERTIES,

    @Deprecated
    ROTATION_MODE,

    /**
     * Limit player rotation.
     */
    ROTATION_LIMIT
}
