package com.vivo.smartshot.component;

/**
 * Implemented by the Application: SmartShotAppComponentFactoryBase hands it its ComponentHolder
 * before onCreate runs.
 */
public interface ComponentListener {
    void setComponentHolder(ComponentHolder holder);
}
