package fenberen.bss.enetworkmanagementsystem.modules.action;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;

import org.apache.log4j.Logger;

/**
 * Action that resolves the documentation URL of a managed object.
 */
public class OpenJavaDocumentation {
	private static final Logger LOGGER = Logger.getLogger(OpenJavaDocumentation.class);
	private ModuleService moduleService;
	
	public OpenJavaDocumentation(ModuleService moduleService) {
		this.moduleService = moduleService;
	}
	
	/** Loads the managed object's properties and returns the URL with the handler prefix removed. */
	public String openJavaDocumentation(String url, String regExHandler, ManagedObjectDTO mo) {
		// Called for its effect on mo, and its result is not used. A null mo fails here before the
		// URL is touched.
		moduleService.loadManagedObjectPropertiesData(mo.getDeviceSubtype(), mo);
		// Removes every literal occurrence of regExHandler, not a regex match. For example,
		// "doc:x" with "doc:" gives "x".
		url = url.replace(regExHandler, "");
		return url;
	}
}
