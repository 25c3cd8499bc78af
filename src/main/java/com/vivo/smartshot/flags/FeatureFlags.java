package com.vivo.smartshot.flags;

/**
 * Answers whether a feature is on.
 */
public interface FeatureFlags {
    boolean isEnabled(FeatureKeys key);
}
