/*
 * Supplies a Robolectric runner whose class loader for each test method leaves org.apache.http to
 * the test classpath.
 */
package com.pritator.lockWatchLight;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken whole from the app's httpclient: android-all carries a
 * few older classes of that package, which would otherwise replace httpclient's own.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the configuration Robolectric would build for this method and only adds the
		// package exclusion, so every other instrumentation setting stays as it is.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
