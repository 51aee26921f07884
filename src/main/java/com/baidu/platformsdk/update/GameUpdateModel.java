/*
 * A plain result holder filled by UpdateCheckRequest; fields keep their defaults (null, 0, false)
 * when the answer lacks them.
 */
package com.baidu.platformsdk.update;

/**
 * The server's answer to the update check: no download URL means the game is up to date.
 */
public class GameUpdateModel {
    public String downloadUrl;
    /** Size of the new package in bytes. */
    public long apkSize;
    /** The game may not be played without the update. */
    public boolean forceUpdate;
}
