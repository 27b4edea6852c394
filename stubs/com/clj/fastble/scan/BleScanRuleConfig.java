// Stand-in for the FastBle library's BleScanRuleConfig: the service UUIDs and timeout of a scan of
// the FastBle stand-in of stubs/com/clj/fastble; not the library's code.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME_OUT = 10000;

    private UUID[] serviceUuids;
    private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

    /** Null or empty: every board is found. */
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private UUID[] serviceUuids;
        private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        /** Accepted and ignored: the stand-in connects only when asked. */
        public Builder setAutoConnect(boolean autoConnect) {
            // FastBle keeps this flag for scanAndConnect.
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
