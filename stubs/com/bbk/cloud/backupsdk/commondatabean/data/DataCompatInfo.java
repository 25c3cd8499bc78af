// Stand-in for com.bbk.cloud.backupsdk.commondatabean.data.DataCompatInfo (vendor cloud-backup SDK): the data
// format versions stored with a backup. A plain holder; only the members the code calls are here.
package com.bbk.cloud.backupsdk.commondatabean.data;

public class DataCompatInfo {
    private final int resolveVersion;
    private final int minRsvVerWhenRestore;
    private final int appVerCode;

    private DataCompatInfo(Builder builder) {
        resolveVersion = builder.resolveVersion;
        minRsvVerWhenRestore = builder.minRsvVerWhenRestore;
        appVerCode = builder.appVerCode;
    }

    public int getMinRsvVerWhenRestore() {
        return minRsvVerWhenRestore;
    }

    public static class Builder {
        private int resolveVersion;
        private int minRsvVerWhenRestore;
        private int appVerCode;

        public Builder setResolveVersion(int resolveVersion) {
            this.resolveVersion = resolveVersion;
            return this;
        }

        public Builder setMinRsvVerWhenRestore(int minRsvVerWhenRestore) {
            this.minRsvVerWhenRestore = minRsvVerWhenRestore;
            return this;
        }

        public Builder setAppVerCode(int appVerCode) {
            this.appVerCode = appVerCode;
            return this;
        }

        public DataCompatInfo build() {
            return new DataCompatInfo(this);
        }
    }
}
