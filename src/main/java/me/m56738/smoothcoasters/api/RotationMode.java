package me.m56738.smoothcoasters.api;

/**
 * A way to rotate player camera. Specifies how player rotation should behave.
 */
public enum RotationMode {
    NONE,

    CAMERA,

    PLAYER
}
