/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.counter.common;

import java.util.Map;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

public class CounterHelper {
	/** Builds a counter template; the arguments whose meaning the module's calls don't show are not kept. */
	public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, int arg2, int arg3, int arg4,
			int arg5, int arg6, int arg7, int arg8, int arg9, String arg10, String unit, long interval,
			String counterType, Map<String, String> counterParams, boolean arg15, boolean arg16) {
		return new CounterTemplateDTO(name, unit, interval, counterType, counterParams);
	}
}
