package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.Closure;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares loaded engines between engine instances: one engine per key, built once by the closure
 * given on the first request for that key.
 */
public class EngineCache {
	private static final Map engines = new HashMap();

	/**
	 * Returns the engine cached under key, or the result of factory.call(parameter), which is
	 * cached when it is not null.
	 */
	public static synchronized Object get(String key, Closure factory, Object parameter) {
		// The whole method is synchronized, so each key's engine is built at most once even under
		// concurrent requests. Builds for different keys also run one at a time.
		Object engine = engines.get(key);
		if (engine == null) {
			engine = factory.call(parameter);
			if (engine != null)
				engines.put(key, engine);
		}
		return engine;
	}
}
