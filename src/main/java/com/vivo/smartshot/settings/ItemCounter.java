/*
 * Declares one method that reports how many items something currently holds.
 */
package com.vivo.smartshot.settings;

public interface ItemCounter {
    int getItemCount();
}
