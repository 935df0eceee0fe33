package com.belrolia.photos;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For tests that reach EmailUtil's HTTP client: android-all holds a few old org.apache.http
 * classes, so the sandbox takes that package from the test class path (httpclient comes before
 * android-all in the pom) instead. The configuration's equals() ignores packages, so naming the
 * class at odds as well gives these tests a sandbox of their own.
 */
public class HttpRunner extends RobolectricTestRunner {

	public HttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Built on the default configuration, so only the Apache HTTP classes change. Naming the
		// class as well keeps this configuration from equalling the default one.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
