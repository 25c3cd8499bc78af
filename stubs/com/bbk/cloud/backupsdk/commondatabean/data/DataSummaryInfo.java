// Stand-in for com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo (vendor cloud-backup SDK): the
// summary of one module's backup data. A plain holder; only the members the code calls are here.
package com.bbk.cloud.backupsdk.commondatabean.data;

public class DataSummaryInfo {
    private final int moduleId;
    private final boolean hasAttachment;
    private final int dataCount;
    private final long dataSize;
    private final DataCompatInfo dataCompatInfo;

    private DataSummaryInfo(Builder builder) {
        moduleId = builder.moduleId;
        hasAttachment = builder.hasAttachment;
        dataCount = builder.dataCount;
        dataSize = builder.dataSize;
        dataCompatInfo = builder.dataCompatInfo;
    }

    public DataCompatInfo getDataCompatInfo() {
        return dataCompatInfo;
    }

    public static class Builder {
        private int moduleId;
        private boolean hasAttachment;
        private int dataCount;
        private long dataSize;
        private DataCompatInfo dataCompatInfo;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setHasAttachment(boolean hasAttachment) {
            this.hasAttachment = hasAttachment;
            return this;
        }

        public Builder setDataCount(int dataCount) {
            this.dataCount = dataCount;
            return this;
        }

        public Builder setDataSize(long dataSize) {
            this.dataSize = dataSize;
            return this;
        }

        public Builder setDataCompatInfo(DataCompatInfo dataCompatInfo) {
            this.dataCompatInfo = dataCompatInfo;
            return this;
        }

        public DataSummaryInfo build() {
            return new DataSummaryInfo(this);
        }
    }
}
