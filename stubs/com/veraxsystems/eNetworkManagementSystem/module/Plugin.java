/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Base of a module ("plug-in") that the server loads. */
public abstract class Plugin implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The sensors or counters a module registers, kept by category token and name. */
	public static class ModuleManager implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, Object> modules = new HashMap<String, Object>();

		public void add(String categoryToken, Object module, String name) {
			modules.put(categoryToken + "/" + name, module);
		}

		public Object get(String categoryToken, String name) {
			return modules.get(categoryToken + "/" + name);
		}
	}

	public final ModuleManager sensorManager = new ModuleManager();
	public final ModuleManager counterManager = new ModuleManager();
	private String pluginName;
	private ICoreModule coreReference;

	public Plugin() {
	}

	public Plugin(String name, String description, String swf, String localeSwf, String icon, String smallIcon,
			ICoreModule coreReference) {
		this.pluginName = name;
		this.coreReference = coreReference;
	}

	public String getPluginName() {
		return pluginName;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	public abstract String getDeviceClass();

	public abstract String getDeviceType();

	public abstract String getJarFile();

	public abstract Plugin discoverDevice(String ipAddress);

	public abstract void initializeSensors();

	public abstract void initializeCounters();
}
