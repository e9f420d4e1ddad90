/*
 * Checks XmppClient's refusals against a local Prosody server started once for the class. A random
 * UUID name registers once, and a second registration of the same name fails. A fresh client that
 * logs in with the rejected second password is refused. Each client disconnects before the next
 * one is made.
 */
package com.bravirex.helpcommunity.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravirex.helpcommunity.im.ProsodyServer;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XmppClient's refusals against the prosody stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmppClientTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ProsodyServer.ensureStarted();
	}

	@Test
	public void registRefusesTakenNameAndLoginRefusesWrongPassword() {
		String name = UUID.randomUUID().toString();
		XmppClient xc = new XmppClient();
		assertTrue(xc.regist(name, "pw1"));
		assertFalse(xc.regist(name, "pw2"));
		xc.disConnect();

		XmppClient other = new XmppClient();
		assertFalse(other.login(name, "pw2"));
		other.disConnect();
	}
}
