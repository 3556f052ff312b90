package com.lanrivel.recharge;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import javax.net.ssl.SSLContext;

import backend.Backend;

/**
 * Runs the app in Robolectric with the stand-in backend listening on localhost. httpclient's
 * org.apache.http classes stay the JVM's own (android-all's old copies break https), and so does
 * the backend, one for the whole run.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// The backend's https runs on the JDK's TLS, whose classes set themselves up from the security
			// providers at first use: use it now, before Robolectric puts Conscrypt first among them.
			SSLContext.getDefault().createSSLEngine();
			// If anything here fails, the whole class fails before any test runs.
			Backend.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// These packages load from the JVM's class loader, not Robolectric's, so one backend state
		// spans every test's sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("backend.")
				.build();
	}
}
