// Stand-in for com.vivo.tipshelper.data.NetEnv, the Tips SDK's server-environment constants.
// Only the member the code uses (ENV_USER, FensaBexApp) is here.
package com.vivo.tipshelper.data;

public final class NetEnv {
    public static final int ENV_USER = 0;

    private NetEnv() {
    }
}
