/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.Map;

/** A counter the server can create on a device: its name, unit, interval, counter type and parameters. */
public class CounterTemplateDTO {
	private final String name;
	private final String unit;
	private final long interval;
	private final String counterType;
	private final Map<String, String> counterParams;

	public CounterTemplateDTO(String name, String unit, long interval, String counterType,
			Map<String, String> counterParams) {
		this.name = name;
		this.unit = unit;
		this.interval = interval;
		this.counterType = counterType;
		this.counterParams = counterParams;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public long getInterval() {
		return interval;
	}

	public String getCounterType() {
		return counterType;
	}

	public Map<String, String> getCounterParams() {
		return counterParams;
	}
}
