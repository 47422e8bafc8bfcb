/*
 * Reads one JMX attribute from a remote JVM and returns its current value as text, and describes
 * itself to the platform with a single "counter" parameter. probeStatistics takes the connection
 * details and counter key from the params map, opens a fresh JavaUtils connection, reads through
 * getValue and closes the connection in a finally block. getDefinition fills the parameter's tree
 * from getCounters, which gathers the managed object's connection properties through the core
 * reference and passes them to Java.getJMXNodes, so setCoreReference must run before getDefinition
 * is called with a non-null managed object id.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.counter.CounterProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.Java;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 * Java counter allows to monitor current counter value for a specified JMX counter.   
 */

public class JavaCounter implements CounterProbingModule, SelfDescribing, CoreReferenceRequired {

	/**
	 * The same string is returned by getName and used as both the definition name and the
	 * definition type.
	 */
	private static final String counterName = "Java Counter";

	public static String getName() {
		return counterName;
	}

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(JavaCounter.class);
	/**
	 * Stays null until setCoreReference is called; getCounters dereferences it whenever the
	 * managed object id is non-null.
	 */
	private ICoreModule coreReference = null;

	@Override
	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	@Override
	public ICoreModule getCoreReference() {
		return coreReference;
	}

	@Override
	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}

	@Override
	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	@Override
	public String[] probeStatisticsGroup(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
					throws Throwable {
		// Group probing is not supported here: every call throws.
		throw new RuntimeException("not implemented");
	}

	@Override
	public String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
					throws Throwable {
		String value = null;
		try {
			// A missing key yields null, and a non-String value makes the cast throw, which the
			// outer catch turns into VxGeneralException.
			String connectionString = (String)params.get("connectionString");
			String user = (String)params.get("user");
			String password = (String)params.get("password");
			String counter = (String)params.get("counter");
			
			logger.info("Java counter started");
			// Each probe opens its own connection, and the finally block closes it even when
			// connect or getValue throws.
			JavaUtils javaUtils = new JavaUtils();
			try {
				javaUtils.connect(connectionString, user, password);
				value = javaUtils.getValue(counter);
			} finally {
				javaUtils.close();
			}
			logger.info("Java counter finished");
			// Can be null when the attribute or the MBean is not found, because getValue and
			// getAttribute return null instead of throwing.
			return value;
			
		} catch (Throwable t) {
			// Any failure, including a failed connect, leaves as VxGeneralException carrying the
			// caught throwable's message and its cause.
			throw new VxGeneralException(t.getMessage(), t.getCause());
		}
	}
	
	@Override
	public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address, boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());
		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			// The last constructor argument is false here, while JavaSensor passes true for the
			// same parameter.
			ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("counter", "TreeSelector", "", false);
			// The text from getCounters is attached under the key "java.langTree"; it is "" when
			// the managed object id is null.
			ProbingObjectParameterAdditionalPropertyDTO xmlTree = new ProbingObjectParameterAdditionalPropertyDTO("java.langTree", getCounters(managedObjectId));
			param.additionalProperties = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
			param.additionalProperties.add(xmlTree);
			params.add(param);
	        
			result.setParameters(params);
		}
		
		return result;
	}

	@Override
	public String validateParam(String paramName, Object paramValue) {
		String result = "";
		// Returns "" when the value is acceptable, "counter" when the counter value is null or
		// empty, and the decimal hash code of any other parameter name, so any name other than
		// "counter" gives a non-empty result.
		if (paramName.compareTo("counter") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else {
			result = String.valueOf(paramName.hashCode());
		}
		return result;
	}
	
	private String getCounters(Long managedObjectId) {
		String result = "";
		// A null id returns "" without touching the core reference.
		if (managedObjectId != null) {
			String connectionString = "";
			String pass = "";
			String user = "";
			Collection<ManagedObjectSpecificDataDTO> applicationProperties = coreReference.getManagedApplicationSpecificParameters(managedObjectId);
			// If a code repeats, the last value wins; a code that is absent leaves its variable as
			// "".
			for (ManagedObjectSpecificDataDTO mosdDTO: applicationProperties) {
				if ("connectionString".equals(mosdDTO.getCode())) {
					connectionString = mosdDTO.getValue();
				} else if ("user".equals(mosdDTO.getCode())) {
					user = mosdDTO.getValue();
				} else if ("password".equals(mosdDTO.getCode())) {
					pass = mosdDTO.getValue();
				}
			}
			// The password is passed before the user in this call.
			result = Java.getJMXNodes(connectionString, pass, user);
		}
		return result;
	}
}
