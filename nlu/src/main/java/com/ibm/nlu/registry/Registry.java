package com.ibm.nlu.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A properties registry with hierarchy search ordering.
 *
 * Property registration and retrieval use synchronized maps. The scope order (ie Class[]) is static
 * and shared by all registries; callers must synchronize changes to it themselves.
 *
 * Looked-up property values and scopes are cached so subsequent requests are fast.
 *
 * Caches use WeakHashMaps, so entries can be cleared during GC.
 * You can disable the caches by setting the following system properties to true:
 * <RegistryClassName>.disable.property.cache
 * <RegistryClassName>.disable.scope.cache
 *
 * Registries are cached per key by calling getInstance(Object). A single registry can be used by calling setUsingSingleRegistry().
 *
 * USAGE: 
 *
 * If a single registry per JVM is needed:
 *    Registry.getInstance(Object).setUsingSingleRegistry();
 *
 * If DIFFERENT registries PER Objects (i.e. Classes for example) in a JVM are needed:
 *    Registry.setScopeOrder(<AnyScopeOrder>);
 *    Registry.getInstance(getClass());
 */
public class Registry 
{
	/**
	 * Shared empty scope order, so lookups find nothing until setScopeOrder is called.
	 */
	private static final Class [] ECA = new Class[0];

	private static boolean usingSingleRegistryPerJvm = false;
	private static final Map registries = Collections.synchronizedMap(new HashMap());
	private static Class [] scopeOrder = ECA;

	private static Map singletonRegistryProperties = Collections.synchronizedMap(new HashMap());

	private Map registryProperties = Collections.synchronizedMap(new HashMap());

	/**
	 * Weak keys let the garbage collector drop entries; a dropped entry is only recomputed on the
	 * next lookup.
	 */
	private Map scopeCache = Collections.synchronizedMap(new WeakHashMap());
	private Map propertyCache = Collections.synchronizedMap(new WeakHashMap());

	private boolean propertyCacheContains(String property)
	{
		return propertyCache.containsKey(property);
	}

	private String propertyCacheGet(String property)
	{
		return (String) propertyCache.get(property);
	}

	private void propertyCacheSet(String property, String value)
	{
		// The system property name uses the runtime class name, so a subclass is switched off by
		// its own name.
		if( Boolean.getBoolean( getClass().getName() + ".disable.property.cache"))
			return;

		propertyCache.put(property, value);
	}

	private boolean scopeCacheContains(String property)
	{
		return scopeCache.containsKey(property);
	}

	private Class scopeCacheGet(String property)
	{
		return (Class) scopeCache.get(property);
	}

	private void scopeCacheSet(String property, Class scope)
	{
		if( Boolean.getBoolean( getClass().getName() + ".disable.scope.cache"))
			return;

		scopeCache.put(property, scope);
	}

	/**
	 * Makes all requests for a Registry from Object Registry.getInstance(Object)
	 * return the same Registry
	 */
	public void setUsingSingleRegistry()
	{
		usingSingleRegistryPerJvm = true;
	}

	/**
	 * Gets a registry that maintains its own instance of registered RegistryProperties.
	 * Registry instances are cached by the given key.
	 *
	 * BUT if setUsingSingleRegistry() is called, then the same registry will ALWAYS be returned
	 */
	public static Registry getInstance(Object key)
	{
		// The flag is static, so once set every later call shares the registry stored under the
		// null key.
		if( usingSingleRegistryPerJvm )
			return getRegistry(null);
		else
			return getRegistry(key);
	}

	private static Registry getRegistry(Object key)
	{
		Registry registry = null;

		// Check-then-put on the synchronized map is not atomic; two threads can each create a
		// registry for the same new key.
		if( !registries.containsKey(key))
		{
			registries.put(key, registry = new Registry());

			for(Iterator iterator = singletonRegistryProperties.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iterator.next();
				registries.put(entry.getKey(), entry.getValue());
			}
		}
		else
			registry = (Registry) registries.get(key);

		return registry;
	}

	/**
	 * Clients should make sure to setScopeOrder() before registering anything with the Registry instance
	 */
	public static void setScopeOrder(Class [] scopeOrder)
	{
		// The array is kept as given, not copied, and values already cached keep the old order's
		// result.
		Registry.scopeOrder = scopeOrder;
	}

	/**
	 * Registers a RegistryProperties to be used in this Registry
	 * 
	 * NOTE: The Class associated with the RegistryProperties instance will be the "handle" to access those properties
	 */
	public Registry register(RegistryProperties rp)
	{
		// Keyed by the concrete class, so a second instance of the same class replaces the first.
		registryProperties.put(rp.getClass(), rp);
		return this;
	}

	/** 
	 * same as register BUT also remembered JVM-wide and added to the shared map
	 * whenever a new Registry is created
	 */
	public Registry registerSingleton(RegistryProperties rp)
	{
		singletonRegistryProperties.put(rp.getClass(), rp);
		registryProperties.put(rp.getClass(), rp);
		return this;
	}


	public int get(String property, int def)
	{
		String tmp = null;
		// A missing property gives def; a present value that is not a decimal int throws
		// NumberFormatException.
		return (tmp = get(property, null)) == null ? def : Integer.parseInt(tmp);
	}

	public String get(String property, String def)
	{
		String 
			value = null;

		// A cached null means an earlier lookup found nothing, so def is returned without
		// searching again.
		if( propertyCacheContains(property))
			return (value = propertyCacheGet(property)) == null ? def : value;

		try
		{
			RegistryProperties props = null;

			// The first scope in order that has the property wins; for example, with order {A, B},
			// A's value shadows B's.
			for(int i = 0; i < scopeOrder.length; ++i)
				if(	( props = (RegistryProperties) registryProperties.get(scopeOrder[i])) != null && 
					props.has(property))
					{
						value = props.get(property);
						break;
					}
		}
		finally
		{
			// Runs in finally so misses are cached as null too, and a throwing has/get still
			// caches what was found so far.
			propertyCacheSet(property, value);
		}

		return value == null ? def : value;
	}

	public Class getScope(String property)
	{
		if( scopeCacheContains(property))
			return scopeCacheGet(property);

		RegistryProperties found = null;
		Class scope = null;
		// The search runs over this instance's registered properties.
		for(int i = 0; i < scopeOrder.length; ++i)
			if((found = (RegistryProperties) registryProperties.get(scopeOrder[i])) != null &&
				found.has(property))
				{
					scope = found.getClass();
					break;
				}

		scopeCacheSet(property, scope);

		return scope;
	}
}
