/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

public class ManagedObjectDTO {
	private final Long id;
	private final String deviceSubtype;

	public ManagedObjectDTO(Long id, String deviceSubtype) {
		this.id = id;
		this.deviceSubtype = deviceSubtype;
	}

	public Long getId() {
		return id;
	}

	public String getDeviceSubtype() {
		return deviceSubtype;
	}
}
