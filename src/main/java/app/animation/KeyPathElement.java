/*
 * Contract for elements that can match a key path and accept value callbacks.
 */
package app.animation;

import java.util.List;

import value.LottieValueCallback;

public interface KeyPathElement {
    void addValueCallback(Object obj, LottieValueCallback lottieValueCallback);

    void resolveKeyPath(KeyPath keyPath, int i, List list, KeyPath keyPath2);
}
