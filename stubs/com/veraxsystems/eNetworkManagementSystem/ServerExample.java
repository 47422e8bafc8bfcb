/* Example that plays the eNetworkManagementSystem server's part, beside the stand-in of its API: it loads
 * the Java module, hands it a core and a module service, and calls its entry points. Not in the module jar. */
package com.veraxsystems.eNetworkManagementSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;

import fenberen.bss.enetworkmanagementsystem.modules.Java;
import fenberen.bss.enetworkmanagementsystem.modules.action.OpenJavaDocumentation;
import fenberen.bss.enetworkmanagementsystem.modules.counter.JavaCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.JavaSensor;

public class ServerExample {
	private static final Long MANAGED_OBJECT_ID = 1L;
	private static final String COUNTER_TOKEN = CounterCategoryEnum.APPLICATION_COUNTERS.getToken();
	private static final String SENSOR_TOKEN = SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken();

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: CONNECTION USER PASSWORD info|properties|templates|tree"
					+ "|counter KEY|sensor KEY|doc URL HANDLER");
			System.exit(2);
		}
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		// the managed object's data, as the server keeps it: the module's entries with the values given
		final Collection<ManagedObjectSpecificDataDTO> moData = new ArrayList<ManagedObjectSpecificDataDTO>();
		ICoreModule core = managedObjectId -> moData;

		Java.pluginInitialize();
		final Java module = new Java(core, null, null);
		for (ManagedObjectSpecificDataDTO data : module.getMoSpecificData()) {
			data.setValue(args[data.getDataOrder() - 1]);
			moData.add(data);
		}
		JavaSensor sensor = (JavaSensor) module.sensorManager.get(SENSOR_TOKEN, JavaSensor.getName());
		JavaCounter counter = (JavaCounter) module.counterManager.get(COUNTER_TOKEN, JavaCounter.getName());
		sensor.setCoreReference(core);
		counter.setCoreReference(core);
		ManagedObjectDTO managedObject = new ManagedObjectDTO(MANAGED_OBJECT_ID, module.getDeviceType());
		String host = args[0].startsWith("service:") ? new JMXServiceURL(args[0]).getHost() : args[0].split(":")[0];
		String key = args.length > 4 ? args[4] : null;

		switch (args[3]) {
		case "info":
			System.out.println("module " + module.getPluginName() + ", device class " + module.getDeviceClass()
					+ ", device type " + module.getDeviceType() + ", jar " + module.getJarFile());
			System.out.println("sensor " + SENSOR_TOKEN + " / " + JavaSensor.getName() + ": " + sensor.getClass().getName());
			System.out.println("counter " + COUNTER_TOKEN + " / " + JavaCounter.getName() + ": " + counter.getClass().getName());
			for (ManagedObjectSpecificDataDTO data : module.getMoSpecificData()) {
				System.out.println(data.getDataOrder() + ". " + data.getName() + " (" + data.getCode() + ") = "
						+ (data.isDisplayAsPassword() ? "********" : data.getValue()) + ", config " + data.getConfig());
			}
			System.out.println("discoverDevice(" + host + "): " + module.discoverDevice(host).getDeviceType());
			break;
		case "properties":
			for (Object row : module.loadManagedObjectPropertiesData(managedObject)) {
				System.out.println(Arrays.deepToString((Object[]) row));
			}
			break;
		case "templates":
			for (CounterTemplateDTO template : module.getDeviceCounterTemplatesV2()) {
				Map<String, Object> params = params(core);
				params.putAll(template.getCounterParams());
				JavaCounter typeCounter = (JavaCounter) module.counterManager.get(COUNTER_TOKEN, template.getCounterType());
				System.out.println(template.getName() + " [" + template.getUnit() + ", every " + template.getInterval()
						+ " ms] " + template.getCounterParams().get("counter") + " = " + probe(typeCounter, params));
			}
			break;
		case "tree":
			ProbingObjectDefinitionDTO definition = counter.getDefinition("en", MANAGED_OBJECT_ID, host, true);
			System.out.println(definition.getName() + ", type " + definition.getType() + ", credential "
					+ definition.getCredentialType());
			for (ProbingObjectParameterDefinitionDTO parameter : definition.getParameters()) {
				System.out.println("parameter " + parameter);
				for (ProbingObjectParameterAdditionalPropertyDTO property : parameter.additionalProperties) {
					System.out.println(property.getName() + ":\n" + property.getValue());
				}
			}
			break;
		case "counter":
		case "sensor":
			String refusal = "counter".equals(args[3]) ? counter.validateParam("counter", key)
					: sensor.validateParam("counter", key);
			if (!refusal.isEmpty()) {
				System.out.println("refused: " + refusal);
				break;
			}
			Map<String, Object> params = params(core);
			params.put("counter", key);
			if ("counter".equals(args[3])) {
				System.out.println(probe(counter, params));
			} else {
				try {
					System.out.println("response time " + sensor.probe(new DeviceDTO(), MANAGED_OBJECT_ID, params, 5000,
							false, true) + " ms");
				} catch (Throwable t) {
					System.out.println(t.getClass().getName() + ": " + t.getMessage());
				}
			}
			break;
		case "doc":
			ModuleService moduleService = (deviceSubtype, mo) -> module.getDeviceType().equals(deviceSubtype)
					? module.loadManagedObjectPropertiesData(mo) : null;
			System.out.println(new OpenJavaDocumentation(moduleService).openJavaDocumentation(key, args[5], managedObject));
			break;
		default:
			System.err.println("unknown command: " + args[3]);
			System.exit(2);
		}
	}

	/** The probing parameters the server gives a counter or sensor: the managed object's data by code. */
	private static Map<String, Object> params(ICoreModule core) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (ManagedObjectSpecificDataDTO data : core.getManagedApplicationSpecificParameters(MANAGED_OBJECT_ID)) {
			params.put(data.getCode(), data.getValue());
		}
		return params;
	}

	private static String probe(JavaCounter counter, Map<String, Object> params) {
		try {
			return counter.probeStatistics(new DeviceDTO(), MANAGED_OBJECT_ID, params, 5000);
		} catch (Throwable t) {
			return t.getClass().getName() + ": " + t.getMessage();
		}
	}
}
