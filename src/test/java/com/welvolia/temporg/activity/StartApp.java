/*
 * Starts StandInServer, launches LogoActivity under Robolectric and prints its screen twice, as
 * created and after settling, with no assertions.
 */
package com.welvolia.temporg.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welvolia.temporg.standin.StandInServer;

/** The start: the stand-in server, then LogoActivity in Robolectric, printing each screen as it settles. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		AppRunner r = new AppRunner();
		// setup takes the activity through create, start and resume.
		r.current = Robolectric.buildActivity(LogoActivity.class).setup().get();
		System.out.println(r.screen());
		System.out.println(r.settle().screen());
	}
}
