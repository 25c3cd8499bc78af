/*
 * Four split modes, declared here with no behaviour of their own.
 */
package com.vivo.smartshot.thumbnail;

public enum ShotSplitMode {
    Normal,
    Floating,
    SplitLandscape,
    SplitPortrait
}
