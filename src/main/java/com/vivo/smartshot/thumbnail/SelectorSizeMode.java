/*
 * Two selector sizes; ShotTargetView maps each to a dimension resource.
 */
package com.vivo.smartshot.thumbnail;

public enum SelectorSizeMode {
    medium,
    small
}
