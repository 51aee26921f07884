/*
 * Kinds of container events: going back to the last view, or load failures by cause.
 */
package com.baidu.platform.container;

public enum EventType {
	
	ET_BackToLastView,
	ET_LoadFailedByNetwork,
	ET_LoadFailedByNeedLogin,
	ET_LoadFailedByTimeOut,
	ET_LoadFailedByOther;
}
