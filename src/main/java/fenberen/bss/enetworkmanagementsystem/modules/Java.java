/*
 * Monitors a remote JVM over JMX through JavaUtils, as a plugin of the surrounding management
 * core. loadManagedObjectPropertiesData reads the connection parameters stored for a managed
 * object, connects, and runs the loadJVM* helpers. Those helpers flatten runtime, OS, class,
 * thread, memory-pool and collector data into Object[] rows of {type, subtype, name, value}
 * through the saveAttribute overloads. The connection is closed in finally. The class also
 * registers one sensor and one counter, publishes fixed counter templates that name java.lang
 * MBean attribute paths, and builds XML trees of readable numeric or boolean MBean attributes. The
 * javaUtils field is shared by the load path, so it must be connected before the helpers run;
 * getJMXNodes uses its own local instance.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.veraxsystems.eNetworkManagementSystem.core.counter.common.CounterHelper;
import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.module.IPluginApplication;
import com.veraxsystems.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.veraxsystems.eNetworkManagementSystem.module.Plugin;
import com.veraxsystems.eNetworkManagementSystem.utils.RawSqlSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.counter.JavaCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.JavaSensor;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 * Implements the Java Application Server module.
 * 
 */
@RawSqlSupport(MySQL = true, Oracle = true)
public class Java extends Plugin implements IPluginApplication,
		CounterTemplateProvider, MoSpecificDataAware {
	private static final long serialVersionUID = 0L;
	private static final Logger logger = Logger.getLogger(Java.class);
	public static final String MODULE_CLASS = Java.class.getName();
	public static final String MODULE_CLASS_NAME = Java.class.getSimpleName();
	public static final String MODULE_FILE = "java-module.jar";
	public static final String MODULE_NAME = "Java";
	public static final String MODULE_DESCRIPTION = "Java Application Server";

	/**
	 * Shared by loadManagedObjectPropertiesData, its loadJVM* helpers and getCounters; the load
	 * path connects it first and closes it in finally, so the helpers assume an open connection.
	 */
	private JavaUtils javaUtils = new JavaUtils();

	/**
	 * Constructs the list specifying all accessible counters.
	 * 
	 * @return the list of all accessible counters
	 */
	private ArrayList<String> getCounters() {
		// Each entry is one line of an XML document whose nesting is domain, then object name,
		// then attribute, with node_param children on each attribute.
		ArrayList<String> counters = new ArrayList<String>();
		counters.add("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
		counters.add("<root>");
		String[] domains = javaUtils.getDomains();
		// Sorting fixes the order of domain nodes, so the tree comes out the same on each call
		// against the same server.
		Arrays.sort(domains);
		for (String domain : domains) {
			// Substring test: "java.lang" and "java.nio" pass, while a domain such as
			// "JMImplementation" does not.
			if (domain.contains("java.") || domain.contains("Java.")) {
				counters.add("<node name=\"" + domain
						+ "\" selectable=\"false\">");
				Set<ObjectName> objects = javaUtils.query(domain + ":*", null);
				for (ObjectName object : objects) {
					MBeanAttributeInfo[] infos = javaUtils
							.getAttributeInfo(object);
					counters.add("<node name=\"" + object.toString()
							+ "\" selectable=\"false\">");
					for (int i = 0; i < infos.length; i++) {
						MBeanAttributeInfo info = infos[i];
						// Case-sensitive substring match on the type name: primitive "int", "long"
						// and "boolean" pass, but "java.lang.Long" does not, because it contains
						// "Long" and never "long".
						if (info.isReadable()
								&& (info.getType().contains("int")
										|| info.getType().contains("long") || info
										.getType().contains("boolean"))) {
							counters.add("<node name=\"" + info.getName()
									+ "\" selectable=\"false\">");
							counters.add("<node_param name=\"Description\" value=\""
									+ info.getDescription() + "\"/>");
							counters.add("<node_param name=\"Type\" value=\""
									+ info.getType() + "\"/>");
							// Always "true" here, because the enclosing test already required
							// isReadable.
							counters.add("<node_param name=\"isReadable\" value=\""
									+ Boolean.toString(info.isReadable())
									+ "\"/>");
							counters.add("<node_param name=\"isWritable\" value=\""
									+ Boolean.toString(info.isWritable())
									+ "\"/>");
							counters.add("</node>");
						}
					}
					counters.add("</node>");
				}
				counters.add("</node>");
			}
		}
		counters.add("</root>");
		return counters;
	}

	/**
	 * Default constructor.
	 */
	public Java() {
		// Both constructors register through the inherited sensorManager and counterManager, so
		// every instance, including one made by discoverDevice, carries its own sensor and
		// counter.
		initializeSensors();
		initializeCounters();
	}

	/**
	 * Constructor.
	 * 
	 * @param coreReference
	 *            a ICoreModule reference implementation
	 * @param localActionResponseDTO
	 *            the class of the response that a PluginAction returns
	 * @param deviceDTO
	 *            the class that represents a device (DeviceDTO)
	 */
	public Java(ICoreModule coreReference, Class localActionResponseDTO,
			Class deviceDTO) {
		// The asset names are built from the simple class name, giving "JavaPlugin.swf",
		// "JavaPluginLocale.swf", "Java.png" and "Java-small.png". The two Class arguments are
		// never read.
		super(MODULE_NAME, MODULE_DESCRIPTION, MODULE_CLASS_NAME
				+ "Plugin.swf", MODULE_CLASS_NAME
				+ "PluginLocale.swf", MODULE_CLASS_NAME
				+ ".png", MODULE_CLASS_NAME
				+ "-small.png", coreReference);
		initializeSensors();
		initializeCounters();
	}

	/**
	 * Static lifecycle hooks that do no work and report success.
	 */
	public static boolean pluginInitialize() {
		return true;
	}

	public static boolean pluginFinalize() {
		return true;
	}

	/**
	 * The device class is the fully qualified class name, while getDeviceType returns only "Java".
	 */
	@Override
	public String getDeviceClass() {
		return MODULE_CLASS;
	}

	@Override
	public String getDeviceType() {
		return MODULE_CLASS_NAME;
	}

	@Override
	public String getJarFile() {
		return MODULE_FILE;
	}

	/**
	 * The IP address is not used; each call returns a fresh instance bound to the same core
	 * reference, with the two unused Class arguments set to null.
	 */
	@Override
	public Java discoverDevice(String ipAddress) {
		return new Java(this.getCoreReference(), null, null);
	}

	@Override
	public void initializeSensors() {
		logger.info("Sensor initialization for: " + getPluginName());
		// A single JavaSensor is registered under the module-specific sensor category token, keyed
		// by JavaSensor.getName().
		this.sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS
				.getToken(), new JavaSensor(), JavaSensor.getName());
		logger.info("Sensor initialization for: " + getPluginName() + " done.");
	}

	@Override
	public void initializeCounters() {
		logger.info("Counter initialization for: " + getPluginName());
		// A single JavaCounter is registered under the application counter category, keyed by
		// JavaCounter.getName(), which getDeviceCounterTemplatesV2 also uses as its counter type.
		this.counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS
				.getToken(), new JavaCounter(), JavaCounter.getName());
		logger.info("Counter initialization for: " + getPluginName() + " done.");
	}

	@Override
	public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData() {
		Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();
		ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(1);
		param.setName("Connection string");
		param.setCode("connectionString");
		param.setValue("%IP%:1099");
		result.add(param);
		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(2);
		param.setName("User");
		param.setCode("user");
		param.setValue("admin");
		param.setConfig("EMPTY");
		result.add(param);
		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(3);
		param.setName("Password");
		param.setCode("password");
		param.setValue("admin");
		param.setConfig("EMPTY");
		param.setDisplayAsPassword(true);
		result.add(param);
		return result;
	}

	@Override
	public Collection<Object> loadManagedObjectPropertiesData(
			ManagedObjectDTO managedObject) {
		logger.info("Load Java module properties Data");
		ArrayList<Object> pluginProperties = new ArrayList<Object>();
		// Empty-string defaults mean a missing parameter is passed to connect as "" rather than
		// null.
		String connectionString = "";
		String pass = "";
		String user = "";
		Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference()
				.getManagedApplicationSpecificParameters(managedObject.getId());
		// Codes other than the three known ones are ignored; if a code appears twice, the later
		// value wins.
		for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
			if ("connectionString".equals(mosdDTO.getCode())) {
				connectionString = mosdDTO.getValue();
				continue;
			}
			if ("user".equals(mosdDTO.getCode())) {
				user = mosdDTO.getValue();
				continue;
			}
			if ("password".equals(mosdDTO.getCode())) {
				pass = mosdDTO.getValue();
				continue;
			}
		}
		// Set only when connect fails, so an error raised later produces an error row with an
		// empty errorType.
		String errorType = "";
		try {
			try {
				// Any Throwable from connect is replaced by a fixed message, and that message is
				// the text stored in the error row.
				javaUtils.connect(connectionString, user, pass);
			} catch (Throwable e) {
				errorType = "connection";
				throw new Exception("Could not connect to the Java server.");
			}
			// Order matters: an exception escaping loadJVMProperties skips memory loading, but
			// rows already added are kept. loadJVMThreads catches its own failures.
			loadJVMProperties(pluginProperties);
			loadJVMThreads(pluginProperties);
			loadJVMMemory(pluginProperties);
		} catch (Throwable t) {
			logger.error("Load Java properties error: " + t.getMessage());
			// Goes through the four-argument overload, so the row is {"error", "", errorType,
			// message}. If the message is null, saveAttribute adds no row at all.
			saveAttribute("error", errorType, t.getMessage(), pluginProperties);
		} finally {
			// Runs even when connect failed, so close must tolerate an unopened connection.
			javaUtils.close();
		}
		logger.info("Load Java module properties - DONE");
		return pluginProperties;
	}

	private void loadJVMProperties(ArrayList<Object> pluginProperties) {
		// Values come back in the order of the requested names, which is why StartTime is read at
		// index 8 below.
		String[] serverAttributes = javaUtils.getAttributes(
				"java.lang:type=Runtime", new String[] { "VmName", "VmVendor",
						"VmVersion", "Name", "ClassPath", "BootClassPath",
						"LibraryPath", "Uptime", "StartTime" });
		// Stored as {"jvm", "", "runtime", array}. The row holds the array itself, so the
		// StartTime conversion done after this line still shows up in the stored row.
		saveAttribute("jvm", "runtime", serverAttributes, pluginProperties);
		String[] systemAttributes = javaUtils.getAttributes(
				"java.lang:type=OperatingSystem", new String[] {
						"TotalPhysicalMemorySize", "FreePhysicalMemorySize",
						"TotalSwapSpaceSize", "FreeSwapSpaceSize" });
		saveAttribute("jvm", "system", systemAttributes, pluginProperties);
		try {
			// correct date
			Date date = new Date(Long.parseLong(serverAttributes[8]));
			serverAttributes[8] = date.toString();
		} catch (Throwable t) {
			logger.debug("Java StartTime conversion error: " + t.getMessage());
		}
		Object inputArguments = javaUtils.getAttribute(
				"java.lang:type=Runtime", "InputArguments");
		saveAttribute("jvm", "inputArguments", inputArguments, pluginProperties);
		// Declared as Object, so the Object overload is chosen; the row has the same {type, "",
		// name, value} shape either way.
		Object classesAttributes = javaUtils.getAttributes(
				"java.lang:type=ClassLoading", new String[] {
						"LoadedClassCount", "UnloadedClassCount" });
		saveAttribute("jvm", "classes", classesAttributes, pluginProperties);
		String[] threadsAttributes = javaUtils.getAttributes(
				"java.lang:type=Threading", new String[] { "ThreadCount",
						"PeakThreadCount", "DaemonThreadCount",
						"TotalStartedThreadCount" });
		saveAttribute("jvm", "threads", threadsAttributes, pluginProperties);
	}

	private void loadJVMMemory(ArrayList<Object> pluginProperties) {
		// The cast assumes the attribute arrives as CompositeDataSupport, the usual JMX form of
		// MemoryUsage.
		CompositeDataSupport heapMemoryUsage = (CompositeDataSupport) javaUtils
				.getAttribute("java.lang:type=Memory", "HeapMemoryUsage");
		if (heapMemoryUsage != null) {
			// getAll returns values in the order of the given keys, so each memory row is always
			// [used, max, init, committed].
			Object[] heapMemoryUsageData = heapMemoryUsage.getAll(new String[] { "used",
					"max", "init", "committed" });
			for (int i = 0; i < heapMemoryUsageData.length; i++) {
				// Bytes to mebibytes as float, for example 268435456 / 1048576 = 256.0. A max of
				// -1, which means undefined, becomes about -9.5e-7.
				heapMemoryUsageData[i] = ((Long) heapMemoryUsageData[i])
						.floatValue() / (1024f * 1024f);
			}
			// Row: {"jvmMemory", "", "Heap Memory", [used, max, init, committed]}.
			saveAttribute("jvmMemory", "", "Heap Memory", heapMemoryUsageData,
					pluginProperties);
		}
		CompositeDataSupport nonHeapMemoryUsage = (CompositeDataSupport) javaUtils
				.getAttribute("java.lang:type=Memory", "NonHeapMemoryUsage");
		if (nonHeapMemoryUsage != null) {
			Object[] nonHeapMemoryUsageData = nonHeapMemoryUsage.getAll(new String[] {
					"used", "max", "init", "committed" });
			for (int i = 0; i < nonHeapMemoryUsageData.length; i++) {
				nonHeapMemoryUsageData[i] = ((Long) nonHeapMemoryUsageData[i])
						.floatValue() / (1024f * 1024f);
			}
			saveAttribute("jvmMemory", "", "Non-Heap Memory",
					nonHeapMemoryUsageData,
					pluginProperties);
		}
		// Matches every MemoryPool MBean in java.lang, whatever its name.
		Set<ObjectName> memoryPools = javaUtils.query(
				"java.lang:name=*,type=MemoryPool", null);
		if (memoryPools != null) {
			for (ObjectName memoryPool : memoryPools) {
				CompositeDataSupport memoryUsage = (CompositeDataSupport) javaUtils
						.getAttribute(memoryPool.getCanonicalName(), "Usage");
				if (memoryUsage != null) {
					// save memory usage data
					Object[] memoryUsageData = memoryUsage.getAll(new String[] {
							"used", "max", "init", "committed" });
					for (int i = 0; i < memoryUsageData.length; i++) {
						memoryUsageData[i] = ((Long) memoryUsageData[i])
								.floatValue()
								/ (1024f * 1024f);
					}
					String memoryName = (String) javaUtils.getAttribute(memoryPool
							.getCanonicalName(), "Name");
					String memoryType = (String) javaUtils.getAttribute(memoryPool
							.getCanonicalName(), "Type");
					// Only an exact "HEAP" maps to "Heap"; any other value, including null,
					// becomes "Non-Heap".
					if ("HEAP".equals(memoryType)) {
						memoryType = "Heap";
					} else {
						memoryType = "Non-Heap";
					}
					// The pool row carries the Heap/Non-Heap label as its subtype and the pool's
					// Name attribute as its name.
					saveAttribute("jvmMemory", memoryType, memoryName,
							memoryUsageData, pluginProperties);
				}
			}
		}
		Set<ObjectName> garbageCollectors = javaUtils.query(
				"java.lang:name=*,type=GarbageCollector", null);
		if (garbageCollectors != null) {
			for (ObjectName garbageCollector : garbageCollectors) {
				Object[] garbageCollectorData = javaUtils.getAttributes(
						garbageCollector.getCanonicalName(), new String[] {
								"Name", "CollectionCount", "CollectionTime",
								"Valid" });
				if (garbageCollectorData != null) {
					// The four-argument overload puts "" in the name slot, so the row is
					// {"jvmGarbageCollector", "", "", [Name, CollectionCount, CollectionTime,
					// Valid]}, and the collector name is found only inside the values.
					saveAttribute("jvmGarbageCollector", "",
							garbageCollectorData, pluginProperties);
				}
			}
		}
	}

	private void loadJVMThreads(ArrayList<Object> pluginProperties) {
		try {
			// The standard ThreadMXBean call with lockedMonitors and lockedSynchronizers both
			// true; over JMX it returns the ThreadInfo entries as CompositeData[].
			Object threads = javaUtils.invoke("java.lang:type=Threading",
					"dumpAllThreads", new Object[] { true, true }, new String[] {
							"boolean", "boolean" });
			// The standard ThreadMXBean operation, which returns null when no threads are
			// deadlocked; that is why there is a null check below.
			long[] deadlockedThreads = (long[]) javaUtils.invoke(
					"java.lang:type=Threading", "findDeadlockedThreads", null,
					null);
			if (threads != null) {
				CompositeData[] threadsList = (CompositeData[]) threads;
				for (int i = 0; i < threadsList.length; i++) {
					Object[] threadsData = threadsList[i].getAll(new String[] {
							"threadId", "threadName", "threadState",
							"blockedCount", "waitedCount" });
					Long threadCPUTime;
					try {
						// Returns nanoseconds, or -1 when it cannot be measured. A negative value
						// is clamped to 0, a null result throws on unboxing and falls to 0, and
						// the division by 1000 gives microseconds, for example 2500000 ns becomes
						// 2500.
						threadCPUTime = (Long) javaUtils.invoke(
								"java.lang:type=Threading", "getThreadCpuTime",
								new Object[] { threadsData[0] },
								new String[] { "long" });
						if (threadCPUTime < 0) {
							threadCPUTime = 0l;
						}
						threadCPUTime = threadCPUTime / 1000;
					} catch (Throwable t) {
						threadCPUTime = 0l;
					}
					int deadlock = 0;
					if (deadlockedThreads != null) {
						for (int j = 0; j < deadlockedThreads.length; j++) {
							// threadsData[0] is a boxed Long and deadlockedThreads[j] autoboxes to
							// Long, so equals compares the numeric ids.
							if (threadsData[0].equals(deadlockedThreads[j])) {
								deadlock = 1;
								break;
							}
						}
					}
					// threadsData = ['name','state','blockedCount',
					// 'waitedCount','CPU Time','isDeadlocked']
					threadsData = new Object[] { threadsData[1], threadsData[2],
							threadsData[3], threadsData[4], threadCPUTime,
							deadlock };
					// Adds one {"jvm", "", "threadsData", values} row per thread.
					saveAttribute("jvm", "threadsData", threadsData,
							pluginProperties);
				}
			}
		} catch (Throwable e) {
			// Any failure stops the remaining threads; rows already added stay in the list.
			logger.debug("Java java threads could not be loaded: "
					+ e.getMessage());
		}
	}

	/**
	 * The four-argument forms put their second argument in the name slot and use "" as the
	 * subtype. The overload is picked by the static type of the value, but all of them produce the
	 * same row shape.
	 */
	private static void saveAttribute(String paramType, String paramName,
			Object paramValue, Collection<Object> pluginProperties) {
		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}

	private static void saveAttribute(String paramType, String paramName,
			Object[] paramValue, Collection<Object> pluginProperties) {
		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}

	private static void saveAttribute(String paramType, String paramName,
			Object[][] paramValue, Collection<Object> pluginProperties) {
		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}

	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, Object paramValue,
			Collection<Object> pluginProperties) {
		// A null value is dropped without a row. The value is stored by reference, not copied, so
		// later changes to an array show up in the row.
		if (paramValue != null) {
			Object[] data = new Object[] { paramType, paramSubType, paramName,
					paramValue };
			pluginProperties.add(data);
		}
	}

	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, Object[] paramValues,
			Collection<Object> pluginProperties) {
		if (paramValues != null) {
			Object[] data = new Object[] { paramType, paramSubType, paramName,
					paramValues };
			pluginProperties.add(data);
		}
	}

	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, Object[][] paramValues,
			Collection<Object> pluginProperties) {
		if (paramValues != null) {
			Object[] data = new Object[] { paramType, paramSubType, paramName,
					paramValues };
			pluginProperties.add(data);
		}
	}

	@Override
	public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {
		// No common templates are offered; callers receive null, not an empty collection.
		return null;
	}

	@Override
	public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {
		// Builds fifteen fixed templates. Each counter path is quoted domain, key properties,
		// attribute and an optional composite key, for example
		// "java.lang"."type=Memory"."HeapMemoryUsage"."used".
		String counterType = JavaCounter.getName();
		Collection<CounterTemplateDTO> result = new ArrayList<CounterTemplateDTO>();
		CounterTemplateDTO template;
		// A new map is made for each template, so no two templates share a map instance.
		Map<String, String> counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=Memory\".\"HeapMemoryUsage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Heap Memory Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=Memory\".\"NonHeapMemoryUsage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Non-Heap Memory Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=OperatingSystem\".\"FreePhysicalMemorySize\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Free Physical Memory Size", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=OperatingSystem\".\"FreeSwapSpaceSize\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Free Swap Space Size", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=OperatingSystem\".\"ProcessCpuTime\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Process Cpu Time", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "ms",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=MemoryPool,name=PS Perm Gen\".\"Usage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS Perm Gen Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=MemoryPool,name=PS Old Gen\".\"Usage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS Old Gen Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=MemoryPool,name=PS Eden Space\".\"Usage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS Eden Space Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=MemoryPool,name=PS Survivor Space\".\"Usage\".\"used\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS Survivor Space Usage", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "B",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=GarbageCollector,name=PS Scavenge\".\"CollectionCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS Scavenge Collection Count", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams
				.put("counter",
						"\"java.lang\".\"type=GarbageCollector,name=PS MarkSweep\".\"CollectionCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"PS MarkSweep Collection Count", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=Threading\".\"ThreadCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams("Thread Count",
				-1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=Threading\".\"DaemonThreadCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Daemon Thread Count", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=ClassLoading\".\"LoadedClassCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Loaded Class Count", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		counterParams = new HashMap<String, String>();
		counterParams.put("counter",
				"\"java.lang\".\"type=ClassLoading\".\"UnloadedClassCount\"");
		template = CounterHelper.makeCounterTemplateMultiParams(
				"Unloaded Class Count", -1, -1,
				1, 0, 0, 0, 0,
				4,
				"10", "count",
				300000, counterType, counterParams,
				false, false);
		result.add(template);
		return result;
	}

	/**
	 * Retrieves the list specifying all accessible counters.
	 * 
	 * @param connectionString
	 *            a connection string
	 * @param pass
	 *            a password
	 * @param user
	 *            a user name
	 * @return a String list of JMX nodes
	 */
	public static String getJMXNodes(String connectionString, String pass,
			String user) {
		// Static and independent of any instance: it uses its own JavaUtils and passes user before
		// pass to connect, the reverse of this method's parameter order.
		String result = "";
		// will only show java.lang counters
		ArrayList<String> objectNames = new ArrayList<String>();
		// An exact domain match, so only "java.lang" is listed; this is narrower than the
		// substring test in getCounters.
		objectNames.add("java.lang");
		ArrayList<String> counters = new ArrayList<String>();
		JavaUtils javaUtils = new JavaUtils();
		try {
			try {
				javaUtils.connect(connectionString, user, pass);
			} catch (Throwable e) {
				throw new Exception("Could not connect to the Java server.");
			}
			counters.add("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
			counters.add("<root>");
			String[] domains = javaUtils.getDomains();
			Arrays.sort(domains);
			for (String domain : domains) {
				if (objectNames.contains(domain)) {
					counters
							.add("<node name=\"" + domain
									+ "\" selectable=\"false\" selection=\"one\">");
					Set<ObjectName> objects = javaUtils
							.query(domain + ":*", null);
					for (ObjectName object : objects) {
						MBeanAttributeInfo[] infos = javaUtils
								.getAttributeInfo(object);
						// The domain prefix is removed from the node name, so
						// "java.lang:type=Memory" becomes "type=Memory".
						String objectName = object.toString().replace(
								domain + ":", "");
						// The object folder is opened only when its first qualifying attribute is
						// found, so objects with nothing selectable produce no empty node; the
						// close at the end of the object must match this.
						boolean groupAdded = false;
						for (int i = 0; i < infos.length; i++) {
							MBeanAttributeInfo info = infos[i];
							if (info.isReadable()
									&& (info.getType().toLowerCase().contains("int")
											|| info.getType().toLowerCase().contains("long") || info
											.getType().toLowerCase().contains("bool"))) {
								if (groupAdded == false) {
									groupAdded = true;
									counters
											.add("<node name=\""
													+ objectName
													+ "\" selectable=\"false\" selection=\"one\">");
								}
								// add simple counter
								counters
										.add("<node name=\"" + info.getName()
												+ "\" selectable=\"true\">");
								counters.add("</node>");
							} else if (info.getType().contains(
									"CompositeData")) {
								// if composite check if has keys
								CompositeDataSupport composite = (CompositeDataSupport) javaUtils
										.getAttribute(object
												.getCanonicalName(), info
												.getName());
								// A null current value skips the attribute entirely.
								if (composite != null) {
									Set<String> keys = composite
											.getCompositeType().keySet();
									if (keys != null) {
										// add group folder
										if (groupAdded == false) {
											groupAdded = true;
											counters
													.add("<node name=\""
															+ objectName
															+ "\" selectable=\"false\" selection=\"one\">");
										}
										counters
												.add("<node name=\""
														+ info.getName()
														+ "\" selectable=\"false\" selection=\"one\">");
										// add a counter for every composite key
										for (String name : keys) {
											counters
													.add("<node name=\""
															+ name
															+ "\" selectable=\"true\">");
											counters.add("</node>");
										}
										counters.add("</node>");
									}
								}
							}
						}
						if (groupAdded == true) {
							counters.add("</node>");
						}
					}
					counters.add("</node>");
				}
			}
			counters.add("</root>");
		} catch (Throwable t) {
			// On any failure the partial lines are discarded, so the method returns "" rather than
			// half-built XML.
			counters.clear();
		} finally {
			javaUtils.close();
		}
		// Every line, including the last, ends with "\n".
		for (String str : counters) {
			result += str + "\n";
		}
		return result;
	}
}
