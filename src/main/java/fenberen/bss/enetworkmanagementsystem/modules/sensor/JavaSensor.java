/*
 * Times a JMX attribute read on a remote JVM and reports the elapsed milliseconds as the sensor
 * value, rather than the attribute itself. probe opens a fresh JavaUtils connection from the
 * params map, reads the counter through getValue, fails when the read gives null or an empty
 * string, and closes the connection in a finally block before stopping the clock. getDefinition
 * describes one "counter" parameter whose tree comes from getSensors, which gathers the managed
 * object's connection properties through the core reference set by setCoreReference. Every failure
 * inside probe surfaces as VxGeneralException.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxUnexpectedValueException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.Java;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 *	Java sensor allows to monitor values for a specified JMX counter.
 */
public class JavaSensor implements SensorProbingModule, CoreReferenceRequired, SelfDescribing {
	private static final String sensorName = "Java Sensor";

	public static String getName()  {
		return sensorName;
	}

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(JavaSensor.class);
	/**
	 * Stays null until setCoreReference is called; getSensors dereferences it whenever the managed
	 * object id is non-null.
	 */
	private ICoreModule coreReference = null;

	@Override
	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	@Override
	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	@Override
	public ICoreModule getCoreReference() {
		return coreReference;
	}
	
	@Override
	public Float probe(DeviceDTO device, Long managedObjectId,
			Map<String, Object> params, Integer timeout,
			boolean discoveryLaunch, boolean acquireSingleSample) throws TimeoutException {

		long start = 0;
		// Stays 0 if anything fails, but then the catch rethrows, so the adjustment below only
		// ever sees a measured time.
		long timeElapsed = 0;
		Float value = null;
		try {
			// A missing key yields null; a non-String value makes the cast throw, which the outer
			// catch turns into VxGeneralException.
			String connectionString = (String)params.get("connectionString");
			String user = (String)params.get("user");
			String password = (String)params.get("password");
			String counter = (String)params.get("counter");
			
			logger.info("Java sensor started");
			// The clock starts before connect, so the measured time covers connecting, reading and
			// closing.
			start = System.currentTimeMillis();
			JavaUtils javaUtils = new JavaUtils();
			try {
				javaUtils.connect(connectionString, user, password);
				
				// The value read is only checked for presence; it is never returned.
				String result = javaUtils.getValue(counter);
				
				// A null result covers a missing MBean, a missing attribute or a failed read; this
				// exception is itself caught below and rewrapped as VxGeneralException.
				if (result == null || result.equals("")) {
					logger.error("Unexpected result for counter: " + counter + ", expected any result, got: " + result);
					throw new VxUnexpectedValueException("Unexpected result for Java sensor, expected any result, got: " + result, result);
				}
			} finally {
				javaUtils.close();
			}
			
			// Measured after the finally block, so the close time is included.
			timeElapsed = System.currentTimeMillis() - start;
			logger.info("Java sensor finished");
		} catch (Throwable t) {
			// Wraps the caught throwable's message and cause, so callers only ever see
			// VxGeneralException from this method body.
			throw new VxGeneralException(t.getMessage(), t.getCause());
		}
		// A read faster than the clock's resolution gives 0 ms; raising it to 1 keeps the reported
		// value positive, so 0 becomes 1.0f while 37 stays 37.0f.
		if (timeElapsed == 0) {
			timeElapsed = 1;
		}
		value = Float.valueOf(timeElapsed);
		
		return value;
	}

	@Override
	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}

	public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address, boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());
		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			// The last constructor argument is true here, while JavaCounter passes false for the
			// same parameter.
			ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("counter", "TreeSelector", "", true);
			// The text from getSensors is attached under the key "java.langTree"; it is "" when
			// the managed object id is null.
			ProbingObjectParameterAdditionalPropertyDTO xmlTree = new ProbingObjectParameterAdditionalPropertyDTO("java.langTree", getSensors(managedObjectId));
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
		// Returns "" when acceptable, "counter" when the counter value is null or empty, and the
		// decimal hash code of any other parameter name, which is never empty.
		if (paramName.compareTo("counter") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else {
			result = String.valueOf(paramName.hashCode());
		}
		return result;
	}

	private String getSensors(Long managedObjectId) {
		String result = "";
		// A null id returns "" without touching the core reference.
		if (managedObjectId != null) {
			String connectionString = "";
			String pass = "";
			String user = "";
			Collection<ManagedObjectSpecificDataDTO> applicationProperties = coreReference.getManagedApplicationSpecificParameters(managedObjectId);
			// A repeated code keeps its last value; an absent code leaves "" in its variable.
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
