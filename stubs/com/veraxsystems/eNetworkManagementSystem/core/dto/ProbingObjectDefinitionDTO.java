/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.Collection;

import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;

/** What a sensor or counter says of itself: its name, type, credential and parameters. */
public class ProbingObjectDefinitionDTO {
	private CredentialType credentialType;
	private String name;
	private String type;
	private Collection<ProbingObjectParameterDefinitionDTO> parameters;

	public CredentialType getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(CredentialType credentialType) {
		this.credentialType = credentialType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Collection<ProbingObjectParameterDefinitionDTO> getParameters() {
		return parameters;
	}

	public void setParameters(Collection<ProbingObjectParameterDefinitionDTO> parameters) {
		this.parameters = parameters;
	}
}
