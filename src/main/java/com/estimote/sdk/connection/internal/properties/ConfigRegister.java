/*
 * Names configuration registers, each with a numeric id and a length, for use by other code.
 */
package com.estimote.sdk.connection.internal.properties;

public enum ConfigRegister {
    BOOT_COMMIT_HASH(0,16),
    BOOT_SOFTWARE_VERSION(20,16),
    BOOT_COMPILATION_DATE(40,11),
    BOOT_COMPILATION_TIME(55,8),
    BOOT_ESTIMOTE_PROTOCOL_SOFTWARE_ID(67,1),
    APP_COMMIT_HASH(80,16),
    APP_SOFTWARE_VERSION(100,16),
    APP_COMPILATION_DATE(120,11),
    APP_COMPILATION_TIME(135,8),
    APP_ESTIMOTE_PROTOCOL_SOFTWARE_ID(147,1),
    HARDWARE_REVISION(160,16),
    TX_POWER(276,1),
    ADV_INT(281,2),
    PUUID(287,16),
    MAJOR(307,2),
    MINOR(313,2),
    AUTH_SEED(65535,2),
    AUTH_VECTOR(65535,2),
    MOTION_ONLY_ADV_EN(319,1),
    MODE_SEL(324,1),
    EDDY_URL(329,16);

    public final int length;
    public final short id;

    ConfigRegister(int id, int length) {
        // The cast keeps only the low 16 bits, so values above 32767 become negative; for example,
        // 65535 is stored as -1.
        this.id=(short)id;
        this.length=length;
    }


}
