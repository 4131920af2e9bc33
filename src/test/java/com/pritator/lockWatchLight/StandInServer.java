package com.pritator.lockWatchLight;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Runs the service stand-in (stubs/server) in a JVM of its own for the tests of one class.
 */
public class StandInServer extends ExternalResource {
	private Process server;
	File contestEntries;

	@Override
	protected void before() throws Throwable {
		contestEntries = Files.createTempDirectory("contest").toFile();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/standin/ServiceStandIn.java", contestEntries.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
		// Polls up to 300 times, 100 ms apart, so about 30 seconds, before giving up.
		for (int i = 0; i < 300; i++) {
			try (Socket https = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in did not start, see target/stand-in.log");
	}

	@Override
	protected void after() {
		server.destroy();
		// Waits for the process to exit, restoring the interrupt flag if interrupted.
		try {
			server.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
