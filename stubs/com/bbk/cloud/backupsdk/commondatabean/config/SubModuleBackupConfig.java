// Stand-in for com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig (vendor cloud-backup SDK):
// one backup item a handler offers. A plain holder; only the builder members the code calls are here.
package com.bbk.cloud.backupsdk.commondatabean.config;

public class SubModuleBackupConfig {
    private final int moduleId;
    private final String bizTag;
    private final String moduleName;
    private final int supportCode;
    private final String pkgName;

    private SubModuleBackupConfig(Builder builder) {
        moduleId = builder.moduleId;
        bizTag = builder.bizTag;
        moduleName = builder.moduleName;
        supportCode = builder.supportCode;
        pkgName = builder.pkgName;
    }

    public static class Builder {
        private int moduleId;
        private String bizTag;
        private String moduleName;
        private int supportCode;
        private String pkgName;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setBizTag(String bizTag) {
            this.bizTag = bizTag;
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

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public SubModuleBackupConfig build() {
            return new SubModuleBackupConfig(this);
        }
    }
}
