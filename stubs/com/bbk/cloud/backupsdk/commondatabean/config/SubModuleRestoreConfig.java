// Stand-in for com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig (vendor cloud-backup SDK):
// a handler's answer whether it can restore a module. A plain holder; only the builder members the code calls
// are here.
package com.bbk.cloud.backupsdk.commondatabean.config;

public class SubModuleRestoreConfig {
    private final int moduleId;
    private final String moduleName;
    private final int supportCode;

    private SubModuleRestoreConfig(Builder builder) {
        moduleId = builder.moduleId;
        moduleName = builder.moduleName;
        supportCode = builder.supportCode;
    }

    public static class Builder {
        private int moduleId;
        private String moduleName;
        private int supportCode;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder setSupportCode(int supportCode) {
            this.supportCode = supportCode;
            return this;
        }

        public SubModuleRestoreConfig build() {
            return new SubModuleRestoreConfig(this);
        }
    }
}
