/*
 * Runs the Java module against a JMX connector server that publishes this JVM's own platform MBean
 * server over RMI on a free loopback port, so every expected value can be read straight from the
 * local management beans. The class-level setup starts that server once and fills the static
 * addresses that all tests share. Each test builds a fresh module through load(), whose core
 * serves one connectionString entry, and then drives properties, templates, counters, the sensor
 * or the documentation action through the helpers. One test leaves two deadlocked daemon threads
 * alive in the shared JVM.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.action.OpenJavaDocumentation;
import fenberen.bss.enetworkmanagementsystem.modules.counter.JavaCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.JavaSensor;

/**
 * Runs the module as the server joins it, against a JMX connector server over this JVM's platform MBean
 * server, opened on a free loopback port.
 */
public class JavaModuleTest {
	private static final Long ID = 7L;
	/**
	 * Counter keys are quoted segments separated by dots: MBean domain, key property list,
	 * attribute, and optionally a field of a composite attribute, as in the HeapMemoryUsage "init"
	 * probe.
	 */
	private static final String THREAD_COUNT = "\"java.lang\".\"type=Threading\".\"ThreadCount\"";
	/**
	 * Names an attribute the Threading bean does not have; the counter is expected to return null
	 * for it, while the sensor is expected to throw.
	 */
	private static final String UNKNOWN = "\"java.lang\".\"type=Threading\".\"NoSuchCounter\"";
	private static JMXConnectorServer connectorServer;
	private static String address;
	private static String url;
	private static String deadAddress;

	@BeforeClass
	public static void openConnectorServer() throws Exception {
		// The registry, the JMX URL and the short host:port address all use the same port, so
		// address and url point at one server.
		int port = freePort();
		LocateRegistry.createRegistry(port);
		url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null,
				ManagementFactory.getPlatformMBeanServer());
		connectorServer.start();
		address = "localhost:" + port;
		// A second port picked the same way but with nothing listening on it, so connecting
		// through deadAddress fails.
		deadAddress = "localhost:" + freePort();
	}

	@AfterClass
	public static void closeConnectorServer() throws IOException {
		connectorServer.stop();
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS choose a free port; try-with-resources closes the socket so
		// the port can be bound again right after.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The module as the server loads it, for a managed object with this connection string. */
	private static Java load(String connection) {
		ManagedObjectSpecificDataDTO data = new ManagedObjectSpecificDataDTO();
		data.setCode("connectionString");
		data.setValue(connection);
		// The core ignores the managed object id and always returns the same single entry, so
		// whatever id a test passes, the module sees only this connection string.
		ICoreModule core = managedObjectId -> Collections.singletonList(data);
		return new Java(core, null, null);
	}

	private static JavaCounter counter(Java module) {
		JavaCounter counter = (JavaCounter) module.counterManager.get(
				CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), JavaCounter.getName());
		// The counter taken from the manager is handed the module's core explicitly before
		// probing, as ServerExample also does.
		counter.setCoreReference(module.getCoreReference());
		return counter;
	}

	private static JavaSensor sensor(Java module) {
		JavaSensor sensor = (JavaSensor) module.sensorManager.get(
				SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), JavaSensor.getName());
		sensor.setCoreReference(module.getCoreReference());
		return sensor;
	}

	private static Map<String, Object> params(String connection, String counter) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("connectionString", connection);
		params.put("counter", counter);
		return params;
	}

	private static String probe(String connection, String counter) throws Throwable {
		// A fresh module is loaded for each probe, and the params map carries the same connection
		// string the core holds.
		return counter(load(connection)).probeStatistics(new DeviceDTO(), ID, params(connection, counter), 5000);
	}

	private static List<Object[]> rows(String connection) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object row : load(connection).loadManagedObjectPropertiesData(new ManagedObjectDTO(ID, "Java"))) {
			// Each element is an Object[] row; value() reads the property name at index 2 and that
			// row's values at index 3.
			rows.add((Object[]) row);
		}
		return rows;
	}

	private static Object[] value(List<Object[]> rows, String name) {
		for (Object[] row : rows) {
			if (name.equals(row[2])) {
				// Only the first matching row is returned; threadsData has one row per thread, so
				// the deadlock test walks the rows itself.
				return (Object[]) row[3];
			}
		}
		return null;
	}

	@Test
	public void loadingRegistersTheSensorAndCounterAndDiscoversWithTheSameCore() {
		Java module = load(address);
		assertTrue(module.counterManager.get(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),
				JavaCounter.getName()) instanceof JavaCounter);
		assertTrue(module.sensorManager.get(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
				JavaSensor.getName()) instanceof JavaSensor);
		Java discovered = module.discoverDevice("localhost");
		// The discovered module must reuse the loading module's core, not a null or a new one.
		assertSame(module.getCoreReference(), discovered.getCoreReference());
		assertEquals("Java", discovered.getDeviceType());
	}

	@Test
	public void managedObjectDataDefaultsHideThePassword() {
		List<ManagedObjectSpecificDataDTO> data = new ArrayList<ManagedObjectSpecificDataDTO>(
				load(address).getMoSpecificData());
		assertEquals(3, data.size());
		assertEquals(Arrays.asList("connectionString", "user", "password"),
				Arrays.asList(data.get(0).getCode(), data.get(1).getCode(), data.get(2).getCode()));
		// The default is compared literally, placeholder included.
		assertEquals("%IP%:1099", data.get(0).getValue());
		assertFalse(data.get(1).isDisplayAsPassword());
		assertTrue(data.get(2).isDisplayAsPassword());
	}

	@Test
	public void propertiesReadRuntimeThreadsAndMemory() {
		List<Object[]> rows = rows(address);
		assertEquals(System.getProperty("java.vm.name"), value(rows, "runtime")[0]);
		assertTrue(value(rows, "threadsData") != null);
		assertEquals(4, value(rows, "Heap Memory").length);

		List<Object[]> error = rows(deadAddress);
		assertEquals(1, error.size());
		// Against a port with no listener, the module is expected to return one error row, not
		// partial data.
		assertEquals(Arrays.asList("error", "", "connection"), Arrays.asList(error.get(0)).subList(0, 3));
	}

	@Test
	public void runtimeRowKeepsEachAttributeInItsPlace() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		Object[] values = value(rows(address), "runtime");
		assertEquals(9, values.length);
		// A JVM that reports no boot class path support is expected to give an empty string at
		// index 5.
		assertEquals(runtime.isBootClassPathSupported() ? runtime.getBootClassPath() : "", values[5]);
		assertEquals(runtime.getLibraryPath(), values[6]);
		// Index 7 must parse as a positive long; a non-numeric value fails with
		// NumberFormatException.
		assertTrue(Long.parseLong((String) values[7]) > 0);
		// Index 8 is expected to be the start time formatted by Date.toString, so it depends on
		// this JVM's default time zone.
		assertEquals(new Date(runtime.getStartTime()).toString(), values[8]);
	}

	@Test
	public void threadsDataFlagsDeadlockedThreads() throws InterruptedException {
		Object first = new Object();
		Object second = new Object();
		// Each thread counts down once it holds its first lock and then waits for the other, so
		// both hold one lock before either reaches for its second; the count of 2 makes the
		// deadlock certain, not timing-dependent.
		CountDownLatch holding = new CountDownLatch(2);
		deadlock("locker-1", first, second, holding);
		deadlock("locker-2", second, first, holding);
		// Polls for at most 100 × 50 ms = 5 s until the JVM's own detector reports the deadlock,
		// so the module is only asked after the deadlock exists.
		for (int i = 0; i < 100 && ManagementFactory.getThreadMXBean().findDeadlockedThreads() == null; i++) {
			Thread.sleep(50);
		}
		List<String> flagged = new ArrayList<String>();
		int others = 0;
		for (Object[] row : rows(address)) {
			if ("threadsData".equals(row[2])) {
				Object[] thread = (Object[]) row[3];
				// Index 0 of a thread's values is its name and index 5 its flag: Integer 1 for a
				// deadlocked thread, otherwise it must be exactly Integer 0.
				if (Integer.valueOf(1).equals(thread[5])) {
					flagged.add((String) thread[0]);
				} else {
					assertEquals(0, thread[5]);
					others++;
				}
			}
		}
		Collections.sort(flagged);
		assertEquals(Arrays.asList("locker-1", "locker-2"), flagged);
		// Requires other, unflagged threads too, so a module that flags every thread fails.
		assertTrue(others > 0);
	}

	private static void deadlock(String name, Object held, Object wanted, CountDownLatch holding) {
		Thread thread = new Thread(() -> {
			synchronized (held) {
				holding.countDown();
				try {
					holding.await();
				} catch (InterruptedException e) {
					return;
				}
				synchronized (wanted) {
					// Never runs, because the other thread holds this lock forever.
					holding.countDown();
				}
			}
		}, name);
		// The deadlocked threads never end; as daemons they do not keep the JVM from exiting after
		// the tests.
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	public void templatesAreJavaCountersThatProbe() throws Throwable {
		Java module = load(address);
		CounterTemplateDTO heap = null;
		int count = 0;
		for (CounterTemplateDTO template : module.getDeviceCounterTemplatesV2()) {
			assertEquals(JavaCounter.getName(), template.getCounterType());
			count++;
			if ("Heap Memory Usage".equals(template.getName())) {
				heap = template;
			}
		}
		// If no template is named "Heap Memory Usage", heap stays null and the following putAll
		// throws NullPointerException.
		assertEquals(15, count);
		Map<String, Object> params = params(address, null);
		// The template's params are put after the null "counter" entry, so the template's own
		// entries replace it.
		params.putAll(heap.getCounterParams());
		String used = counter(module).probeStatistics(new DeviceDTO(), ID, params, 5000);
		assertTrue(Long.parseLong(used) > 0);
	}

	@Test
	public void counterDefinitionCarriesTheTreeOfJmxCounters() {
		JavaCounter counter = counter(load(address));
		String tree = treeOf(counter.getDefinition("en", ID, "localhost", true));
		assertTrue(tree.contains("<node name=\"type=Memory\""));
		assertTrue(tree.contains("<node name=\"HeapMemoryUsage\""));
		assertTrue(tree.contains("<node name=\"used\" selectable=\"true\">"));
		// With a null managed object id, the tree property is expected to be an empty string, not
		// absent.
		assertEquals("", treeOf(counter.getDefinition("en", null, "localhost", true)));
		assertNull(counter.getDefinition("en", ID, "localhost", false).getParameters());
	}

	private static String treeOf(ProbingObjectDefinitionDTO definition) {
		return definition.getParameters().iterator().next().additionalProperties.get(0).getValue();
	}

	@Test
	public void counterReadsAttributesCompositeKeysAndBooleans() throws Throwable {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		String startTime = "\"java.lang\".\"type=Runtime\".\"StartTime\"";
		assertEquals(String.valueOf(runtime.getStartTime()), probe(address, startTime));
		// The full service URL form must work as well as host:port.
		assertEquals(String.valueOf(runtime.getStartTime()), probe(url, startTime));
		assertEquals(String.valueOf(memory.getHeapMemoryUsage().getInit()),
				probe(address, "\"java.lang\".\"type=Memory\".\"HeapMemoryUsage\".\"init\""));
		// Boolean attributes come back as "1" or "0", not "true" or "false".
		assertEquals(memory.isVerbose() ? "1" : "0", probe(address, "\"java.lang\".\"type=Memory\".\"Verbose\""));
		assertEquals(ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported() ? "1" : "0",
				probe(address, "\"java.lang\".\"type=Threading\".\"ThreadCpuTimeSupported\""));
	}

	@Test
	public void counterErrorPaths() throws Throwable {
		assertNull(probe(address, UNKNOWN));
		assertThrows(VxGeneralException.class, () -> probe(deadAddress, THREAD_COUNT));
	}

	@Test
	public void validateParamNamesWhatIsWrong() {
		Java module = load(address);
		JavaCounter counter = counter(module);
		assertEquals("counter", counter.validateParam("counter", ""));
		// An unknown parameter name yields the decimal string of its String.hashCode: for "other",
		// ((((111·31+116)·31+104)·31+101)·31+114) = 106069776.
		assertEquals(String.valueOf("other".hashCode()), counter.validateParam("other", THREAD_COUNT));
		// An empty string means the value is accepted; a non-empty result names what was refused.
		assertEquals("", counter.validateParam("counter", THREAD_COUNT));
		assertEquals("counter", sensor(module).validateParam("counter", ""));
	}

	@Test
	public void sensorTimesTheReadAndFailsOnAnUnknownCounter() throws Exception {
		JavaSensor sensor = sensor(load(address));
		// The sensor's result must be at least 1, even against the local JVM.
		assertTrue(sensor.probe(new DeviceDTO(), ID, params(address, THREAD_COUNT), 5000, false, true) >= 1f);
		assertThrows(VxGeneralException.class,
				() -> sensor.probe(new DeviceDTO(), ID, params(address, UNKNOWN), 5000, false, true));
	}

	@Test
	public void documentationActionDropsTheHandler() {
		Java module = load(address);
		List<String> asked = new ArrayList<String>();
		// The service is a lambda that records the device subtype it is asked for and delegates to
		// this module's properties.
		OpenJavaDocumentation action = new OpenJavaDocumentation((deviceSubtype, managedObject) -> {
			asked.add(deviceSubtype);
			return module.loadManagedObjectPropertiesData(managedObject);
		});
		assertEquals("https://docs.oracle.com/javase/8/docs/api/", action.openJavaDocumentation(
				"javadoc:https://docs.oracle.com/javase/8/docs/api/", "javadoc:", new ManagedObjectDTO(ID, "Java")));
		// Expects exactly one lookup, made for the managed object's "Java" device subtype.
		assertEquals(Arrays.asList("Java"), asked);
	}
}
