package com.fennolio.redirection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennolio.javarconsole.ui.ConsoleFixture;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class StorageRedirTest extends ConsoleFixture {

	@Test
	void aStartWaitsForTheSessionAndReadsOutsideTheMediumReachTheErrorCallbacks() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.1.6");
		RedirSession session = new RedirSession("127.0.1.6", "root", "changeme", true);
		// Four 2048-byte blocks, so only blocks 0 to 3 exist and a read of block 16 falls outside.
		File small = image(".iso", new byte[4 * 2048]);
		// Starting the CD-ROM before startRedirection must fail.
		assertThrows(RedirectionException.class, () -> session.startCDROMRedir(small.getPath(), false));
		List<String> errors = new CopyOnWriteArrayList<String>();
		session.cdromSession.addErrorCallback(errors::add);
		session.startRedirection();
		assertTrue(session.startCDROMRedir(small.getPath(), false));
		waitFor("the read error", () -> !errors.isEmpty());
		assertEquals("CD-ROM redirection cannot read " + small.getPath() + ": block 16 (1 blocks) is outside the medium",
				errors.get(0));
		// String.valueOf turns a missing medium into the text "null", so startsWith is never
		// called on null.
		waitFor("the failure on the host", () -> String.valueOf(sp.getScreen().getMedia(0)).startsWith("read failed"));
	}
}
