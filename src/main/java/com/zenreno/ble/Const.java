/*
 * Holds the BLE status codes used by BleHelper and the service and characteristic UUID strings
 * used by BleClient2. It also holds the mutable write UUID that the client selects on each
 * connection.
 */
package com.zenreno.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Const {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ble_Status{
         int NO_PERMISSION = 1;
         int ENABLE = 0;
         int UNENABLE = 2;
    }

    public static class UUID{
        public static final String UUID_SERVER = "0000FEE0-0000-1000-8000-00805F9B34FB";

        public static final String UUID_NOTIFY = "0000FEE1-0000-1000-8000-00805F9B34FB";
        public static final String UUID_WRITE = "0000FEE2-0000-1000-8000-00805F9B34FB";
        /**
         * Holds the same string as UUID_NOTIFY. BleClient2 writes to it only when the device's
         * characteristic with this UUID passes its property check.
         */
        public static final String UUID_WRITE2 = "0000FEE1-0000-1000-8000-00805F9B34FB";


        public static java.util.UUID getServerUUID(){
            return java.util.UUID.fromString(UUID_SERVER);
        }

        public static java.util.UUID getWriteUUID(){
            return java.util.UUID.fromString(UUID_WRITE);
        }

        public static java.util.UUID getNotifyUUId(){
            return java.util.UUID.fromString(UUID_NOTIFY);
        }
    }

    /**
     * Not final: BleClient2.notify resets it to UUID_WRITE on each connection and may switch it to
     * UUID_WRITE2.
     */
    public static String WRITE_UUID = UUID.UUID_WRITE;
}
