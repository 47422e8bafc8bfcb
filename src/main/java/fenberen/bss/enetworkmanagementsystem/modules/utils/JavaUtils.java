/*
 * Holds one JMX client connection and reads MBean data through it. connect must run first: it
 * builds the service URL and an optional credentials map, opens the connector and stores both the
 * connector and its MBeanServerConnection. Every reader method checks that connection and, when it
 * is missing or the call fails in any way, logs at debug level and returns null instead of
 * throwing. getValue turns a quoted counter key into an MBean name and attribute, reaching into
 * composite data when the key has four parts, and returns the value as text; close releases the
 * connector.
 */
package fenberen.bss.enetworkmanagementsystem.modules.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.Java;

public class JavaUtils {
	private final Logger logger = Logger.getLogger(Java.class);
	
	/**
	 * Null until connect succeeds; every reader method tests it before touching the server.
	 */
	private MBeanServerConnection server = null;
	/**
	 * Kept only so close can release the connection that server came from.
	 */
	private JMXConnector connector = null;

	public void connect(String connectionString, String user, String password) throws Exception {
		try {
			HashMap<String, String[]> env=null;
	        String host = null;
	        String port = null;
	        String serverURL = null;

	        // Credentials are sent only when both user and password are non-null; otherwise env
	        // stays null and the connector gets no environment map.
	        if (user != null && password != null) {
				env = new HashMap<String, String[]>();
				String[]	credentials	= new String[] { user, password };
	        	// The key is the standard JMX remote credentials attribute, which expects a
	        	// two-element array of user and password.
	        	env.put("jmx.remote.credentials", credentials);
	        }
	        
			// "host:port" is expanded to an RMI service URL, anything else is used as a full JMX URL
			if (connectionString != null && !connectionString.isEmpty()) {
	        	StringTokenizer stringTokenizer = new StringTokenizer(connectionString, ":");
	        	if (stringTokenizer.countTokens() == 2) {
		        	host = stringTokenizer.nextToken();
			        port = stringTokenizer.nextToken();
			        // A non-numeric port such as "host:abc" falls back to using the whole string
			        // as the URL, which the JMXServiceURL constructor then has to accept or
			        // reject.
			        if (isInteger(port)) {
			        	serverURL = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
			        } else {
			        	serverURL = connectionString;
			        }
	        	} else {
	        		serverURL = connectionString;
	        	}
	        }
	        
			// A null or empty connectionString leaves serverURL null here, so this constructor
			// fails and the catch below reports it.
			JMXServiceURL url = new JMXServiceURL(serverURL);
			
			// Any failure leaves server as it was, so reader methods keep returning null after a
			// failed first connect.
			connector = JMXConnectorFactory.connect(url, env);
			server = connector.getMBeanServerConnection();

		} catch (Throwable e) {
			logger.debug("Java JNDI connection error: " + e.getMessage());
			// The rethrown exception carries only the original message text.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * IO errors while closing are only logged; connector and server keep their references after
	 * the call.
	 */
	public void close() {
		if (connector != null) {
			try {
				connector.close();
			} catch (IOException e) {
				logger.debug("Java closing connection error: " + e.getMessage());
			}
		}
	}

		
	/**
	 * Returns the raw attribute value, or null for a malformed name, a missing MBean or attribute,
	 * any server error or no connection; a callee cannot tell these apart from an attribute whose
	 * value is null.
	 */
	public Object getAttribute(String object, String attribute) {
		Object result = null;
		
		if (server != null) {
			try {
		        ObjectName objectName = new ObjectName(object);
		        result = server.getAttribute(objectName, attribute);

			} catch (Throwable e) {
				logger.debug("Java getAttribute for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getAttribute for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	public String[] getAttributes(String object, String[] attribute) {
		String[] result = null;
		
		if (server != null) {
			try {
		        ObjectName objectName = new ObjectName(object);
		        // The server may return fewer attributes than requested, leaving out any it cannot
		        // read.
		        AttributeList attributes = server.getAttributes(objectName, attribute);
		        
		        if (attributes != null) {
		        	// one value for each name asked, in that order: the server leaves out what it cannot read
		        	result = new String[attribute.length];
		        	for (int i=0;i<result.length;i++) {
		        		Object value = null;
		        		// Each requested name scans the whole returned list, so a name that
		        		// appears twice takes the last match. Asking for {"A","B"} when only B
		        		// comes back yields {"", value of B}.
		        		for (Attribute returned : attributes.asList()) {
		        			if (returned.getName().equals(attribute[i])) {
		        				value = returned.getValue();
		        			}
		        		}
		        		// Both a null value and a toString that throws are stored as "", so every
		        		// slot in the array is non-null.
		        		if (value == null) {
		        			result[i] = "";
		        		} else {
		        			try {
		        				result[i] = value.toString();
		        			} catch (Throwable e) {
		        				result[i] = "";
		        			}
		        		}
		        	}
		        }
			} catch (Throwable e) {
				logger.debug("Java getAttribute for " + object + " error: " + e.getMessage());
				// Any error in the name, the call or the loop discards partial work and returns
				// null for the whole array.
				result = null;
			}
		} else {
			logger.debug("Java getAttribute for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	public String[][] getMBeanAttributes(String object) {
		String[][] result = null;
		
		if (server != null) {
			try {
		        ObjectName objectName = new ObjectName(object);
		        MBeanAttributeInfo[] infos = server.getMBeanInfo(objectName).getAttributes();
		        String[] names = new String[infos.length];
				for (int i=0; i < infos.length; i++) {
					MBeanAttributeInfo info = infos[i];
					
					// Only readable attributes whose type name does not contain "java.util." are
					// requested; every other slot in names stays null and is passed to the server
					// as it is.
					if (info.isReadable() && !info.getType().contains("java.util.")) {
						names[i] = info.getName();
					}
				}
		        AttributeList attributes = server.getAttributes(objectName, names);
		        
		        if (attributes != null) {
		        	// Rows are sized by what the server returned, not by the number of
		        	// descriptors; each row holds the attribute name and its value as text, with
		        	// "" for null or for a toString that throws.
		        	result = new String[attributes.size()][2];
		        	for (int i=0;i<result.length;i++) {
		        		result[i][0] = attributes.asList().get(i).getName();
		        		if (attributes.asList().get(i).getValue() == null) {
		        			result[i][1] = "";
		        		} else {
		        			try {
		        				result[i][1] = attributes.asList().get(i).getValue().toString();
		        			} catch (Throwable e) {
		        				result[i][1] = "";
		        			}
		        		}
		        	}
		        }
			} catch (Throwable e) {
				logger.debug("Java getAttributes for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getAttributes for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * Returns the attribute descriptors of the named MBean, or null on a bad name, a missing
	 * MBean, any error or no connection.
	 */
	public MBeanAttributeInfo[] getMBeanInfo(String object) {
		MBeanAttributeInfo[] result = null;
		
		if (server != null) {
			try {
				ObjectName objectName = new ObjectName(object);
				result = server.getMBeanInfo(objectName).getAttributes();
			} catch (Throwable e) {
				logger.debug("Java getAttributes for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getAttributes for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * Returns the MBean's registered instance, or null on a bad name, a missing MBean, any error
	 * or no connection.
	 */
	public ObjectInstance getInstance(String object) {
		ObjectInstance result = null;
		
		if (server != null) {
			try {
				ObjectName objectName = new ObjectName(object);
				result = server.getObjectInstance(objectName);
			} catch (Throwable e) {
				logger.debug("Java getInstance for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getInstance for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * Returns the server's domain names, or null on any error or no connection.
	 */
	public String[] getDomains() {
		String[] result = null;
		
		if (server != null) {
			try {
				result = server.getDomains();
			} catch (Throwable e) {
				logger.debug("Java getDomains error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getDomains error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * Takes an already parsed ObjectName, so only the server call can fail here; failures and no
	 * connection give null.
	 */
	public MBeanAttributeInfo[] getAttributeInfo(ObjectName object) {
		MBeanAttributeInfo[] result = null;
		
		if (server != null) {
			try {
				result = server.getMBeanInfo(object).getAttributes();
			} catch (Throwable e) {
				logger.debug("Java getAttributeInfo for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java getAttributeInfo for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * Invokes an MBean operation with the given arguments and type signature; failures and no
	 * connection give null, as does an operation that returns null.
	 */
	public Object invoke(String object, String operationName, Object[] params, String[] signature) {
		Object result = null;
		
		if (server != null) {
			try {
				ObjectName objectName = new ObjectName(object);
				result = server.invoke(objectName, operationName, params, signature);
			} catch (Throwable e) {
				logger.debug("Java invoke for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java invoke for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	/**
	 * The name may be a pattern and query may be null, in which case every matching name is
	 * returned; any error or no connection gives null.
	 */
	public Set<ObjectName> query(String object, QueryExp query) {
		Set<ObjectName> result = null;
		
		if (server != null) {
			try {
				ObjectName objectName = new ObjectName(object);
				result = server.queryNames(objectName, query);
			} catch (Throwable e) {
				logger.debug("Java query for " + object + " error: " + e.getMessage());
				result = null;
			}
		} else {
			logger.debug("Java query for " + object + " error: Server not connected");
		}
		
		return result;
	}
	
	public String getValue(String counterKey) {
		String result = null;
		
		if (counterKey != null) {
			// key format: "domain"."object"."counter" or "domain"."object"."composite"."counter"
			counterKey = counterKey.replace("\".\"", "|");
			counterKey = counterKey.replace("\"", "");
			String[] keys = counterKey.split("\\|");
			
			String domain = null;
			String object = null;
			String composite = null;
			String counter = null;
			
			// Three keys read a plain attribute; any other count leaves every part null, so the
			// lookup below finds nothing and the method returns null.
			if (keys.length == 3) {
				domain = keys[0];
				object = keys[1];
				counter = keys[2];
			} else if (keys.length == 4) {
				domain = keys[0];
				object = keys[1];
				composite = keys[2];
				counter = keys[3];
			}
			
			// Only the text after the last semicolon is kept, so a counter of "a;b;used" becomes
			// "used".
			if (counter != null && counter.contains(";")) {
				String[] counterList = counter.split("\\;");
				counter = counterList[counterList.length - 1];
			}
			
			Object value = null;
			if (composite == null) {
				// The MBean name is rebuilt as "domain:object", such as "java.lang:type=Memory".
				value = getAttribute(domain + ":" + object, counter);
			} else {
				// The cast is outside getAttribute's catch, so an attribute that is not
				// CompositeDataSupport throws ClassCastException out of getValue.
				CompositeDataSupport compositeData = (CompositeDataSupport)getAttribute(domain + ":" + object, composite);
				if (compositeData != null) {
					value = compositeData.get(counter);
				}
			}
			
			if (value != null) {
				// Booleans are reported as numbers, so true becomes "1" and false becomes "0".
				if (value instanceof Boolean) {
					if ((Boolean)value) {
						value = 1;
					} else {
						value = 0;
					}
				}
				result = value.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false for null, non-numeric text or a value beyond the int range: "9010" gives true,
	 * "abc" and "99999999999" give false.
	 */
	private boolean isInteger(String input) {
	   try {
	      Integer.parseInt(input);
	      return true;
	   }
	   catch(Exception e) {
	      return false;
	   }
	}
}
