/*
 * Package-private holder for a parsed announcement and its time window.
 */
package com.baidu.platformsdk.pay.order;

/**
 * One parsed AnnounceList entry with its validity window (ms).
 */
final class AnnounceEntry {
    String id;
    String content;
    String linkUrl;
    long beginTime;
    long endTime;
}
