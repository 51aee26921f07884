/*
 * Maps a manufacturer name to one of four supported brands, with UNSUPPORT as the fallback.
 */
package com.baidu.sso.rom;

public enum Manufacturer {
    VIVO("vivo"), OPPO("oppo"), XIAOMI("xiaomi"), HUA_WEI("huawei"), UNSUPPORT("");

    private final String brand;

    Manufacturer(String brand) {
        this.brand = brand;
    }

    /** Matches Build.MANUFACTURER, ignoring case; anything else is UNSUPPORT. */
    public static Manufacturer fromName(String manufacturer) {
        for (Manufacturer m : values()) {
            // UNSUPPORT is skipped here so it is only ever the fallback; a null name matches
            // nothing because equalsIgnoreCase(null) is false. Example: "HUAWEI" gives HUA_WEI.
            if (m != UNSUPPORT && m.brand.equalsIgnoreCase(manufacturer)) {
                return m;
            }
        }
        return UNSUPPORT;
    }
}
