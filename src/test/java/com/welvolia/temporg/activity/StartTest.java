package com.welvolia.temporg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startWithoutSavedLoginReachesLoginScreen() throws Exception {
		AppRunner r = AppRunner.start();
		assertEquals(LoginActivity.class, r.current.getClass());
		assertTrue(r.screen(), r.view(R.id.username).isShown() && r.view(R.id.password).isShown());
	}
}
