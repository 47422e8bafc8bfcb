/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.List;

public class ProbingObjectParameterDefinitionDTO {
	private final String name;
	private final String type;
	private final String defaultValue;
	private final boolean required;
	public List<ProbingObjectParameterAdditionalPropertyDTO> additionalProperties;

	public ProbingObjectParameterDefinitionDTO(String name, String type, String defaultValue, boolean required) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.required = required;
	}

	@Override
	public String toString() {
		return name + " (" + type + ", default \"" + defaultValue + "\", required " + required + ")";
	}
}
