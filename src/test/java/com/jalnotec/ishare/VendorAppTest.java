/*
 * Starts VendorServer on port 0, so the system picks a free port, serving stubs/example. It points
 * the JVM's HTTP proxy at that server so the app's plain HTTP requests reach it. The class-level
 * hooks run once around all tests of a subclass; stopVendor clears the properties before stopping
 * the server.
 */
package com.jalnotec.ishare;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import example.VendorServer;

/** Starts the vendor server's replacement on a free loopback port before the app, the JVM's proxy pointing at it. */
public abstract class VendorAppTest extends AppTest {
	protected static HttpServer vendor;

	@BeforeClass
	public static void startVendor() throws Exception {
		vendor = VendorServer.start(0, new File("stubs/example"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(vendor.getAddress().getPort()));
	}

	@AfterClass
	public static void stopVendor() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		vendor.stop(0);
	}

	/**
	 * Reads the whole file as UTF-8 text so downloaded and source files can be compared as
	 * strings.
	 */
	protected static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
