/*
 * Interface through which one component reports a Boolean success flag to another.
 */
package com.caldanor.gsp.imp.framework.utils;

public interface ActivityFragInterface {
	/**
	 * 传递信息
	 */
	public void transfermsg(Boolean isSuccess);

}
