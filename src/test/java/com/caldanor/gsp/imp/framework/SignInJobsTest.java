package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertNotNull;

import com.caldanor.gsp.imp.framework.ui.IndexActivity;

import org.junit.Test;

/** Jobs S1-S7: start, servers and login, from the launcher against the stand-in server. */
public class SignInJobsTest extends AppTestBase {

	@Test
	public void s7AutoLoginWithRememberedPasswordEndsOnIndex() {
		IndexActivity index = signIn("zhangsan", "123456");
		assertNotNull(index);
	}
}
