/*
 * Interface through which a listener receives a Boolean flag saying whether something changed.
 */
package com.caldanor.gsp.imp.framework.utils;

public interface AddAppNotifyInterface {
	/**
	 * 传递信息
	 */
	public void transfermsg(Boolean isChange);
}
