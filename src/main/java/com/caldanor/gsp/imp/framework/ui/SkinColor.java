/*
 * Int codes saved under the "skinColor" preference: BLUE_SKIN is 1 and WHITE_SKIN is 2.
 */
package com.caldanor.gsp.imp.framework.ui;

public class SkinColor {
	/**
	 * 蓝色皮肤：值为1
	 */
	public static int BLUE_SKIN = 1;
	/**
	 * 白色皮肤：值为2
	 */
    public static int WHITE_SKIN = 2;
}
