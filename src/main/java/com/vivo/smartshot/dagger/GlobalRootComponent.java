/*
 * Describes the root graph: a builder takes a Context and a test flag, and the built component
 * hands out an initialization checker and builders for child components.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;

import com.vivo.smartshot.utils.SystemProcessCheck;

public interface GlobalRootComponent {
    interface Builder {
        Builder setContext(Context context);

        Builder setInstrumentationTest(boolean isTest);

        GlobalRootComponent build();
    }


    SystemProcessCheck getInitializationChecker();

    FensaBexAppComponent.Builder getSysUIComponent();
}
