package com.evtetor.dictaphone.general.beans;

import app.xml.XmlElement;
import app.xml.XmlFormatException;
import app.xml.XmlMissingChildException;
import app.xml.XmlParser;
import com.evtetor.dictaphone.general.data.Bean;
import com.evtetor.dictaphone.general.data.BeanDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * This class is a general purpose factory to instantiate beans.
 * <p>
 * A core method (getBean) allows the controlled creation of a bean. Beans are defined by an xml configuration file.
 * There are different scopes:
 * <ul>
 * <li>A singleton bean will be bounded to a single instance that is created when the definitions are loaded.</li>
 * <li>A prototype will be always created freshly.</li>
 * </ul>
 */
public final class BeanFactory {

	private static BeanFactory instance;
	/**
	 * Cached instances by bean name: singletons are filled while loading, other scopes except
	 * prototype on first request.
	 */
	private final Hashtable beanInstances = new Hashtable();
	private final Hashtable beanDefinitions = new Hashtable();
	/**
	 * Created after the definitions are loaded and handed to every ScreenSaverControl bean that
	 * getBean returns.
	 */
	private Timer timer;

	private BeanFactory() throws XmlMissingChildException, XmlFormatException, IOException {
		InputStream in = null;
		try {
			in = this.getClass().getResourceAsStream("/beans-config.xml");
			loadBeanDefinitions(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				} ;
			}
		}
	}

	/**
	 * Access the singleton instance of the bean factory.
	 * @return instance of this singleton.
	 */
	public static BeanFactory getInstance() {
		// Any failure while loading the configuration becomes an IllegalStateException and the
		// cause is not kept.
		if (instance == null) {
			try {
				instance = new BeanFactory();
			} catch (Exception xe) {
				throw new IllegalStateException("Could not initialize BeanFactory");
			}
		}
		return instance;
	}

	/**
	 * Load the bean definitions from the inpust stream. The definitions given by the xml configuration are stored
	 * and singleton beans are instantiated.
	 * @param in
	 * @throws IOException
	 * @throws XmlFormatException
	 * @throws XmlMissingChildException
	 */
	private void loadBeanDefinitions(InputStream in) throws XmlMissingChildException, XmlFormatException, IOException {
		XmlParser parser = null;
		try {
			parser = new XmlParser(in);
			XmlElement rootElement = parser.parse();
			Vector beanList = rootElement.getChildrenByName("bean");
			for (int i = 0; i < beanList.size(); i++) {
				XmlElement bean = (XmlElement) beanList.elementAt(i);
				BeanDefinition result = new BeanDefinition(bean.getChildText("name"),bean.getChildText("class"),bean.getChildText("scope"));
				beanDefinitions.put(result.getName(), result);
				// Singletons are created eagerly here, so one bad class name makes the whole
				// factory fail to load.
				if (BeanDefinition.SCOPE_SINGLETON.equalsIgnoreCase(result.getScope())) {
					beanInstances.put(result.getName(), instantiateBean(result.getClassName()));
				}
			}
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		timer = new Timer();
	}

	/**
	 * Get the bean instance. Dependending on the bean type (prototype or singleton) a new instance is created or in case of a singleton the
	 * existing bean instance is returned.
	 * @param name
	 * @return registered bean
	 */
	public final Bean getBean(String name) {
		Bean result = null;
		if (beanInstances.containsKey(name)) {
			result = (UiBean) beanInstances.get(name);
		}
		// A bean that is neither prototype nor cached is created once and cached from then on.
		if (result == null && beanDefinitions.containsKey(name)) {
			BeanDefinition bean = (BeanDefinition) beanDefinitions.get(name);
			if (BeanDefinition.SCOPE_PROTOTYPE.equals(bean.getScope())) {
				result = instantiateBean(bean.getClassName());
			} else {
				beanInstances.put(name, instantiateBean(bean.getClassName()));
				result = (UiBean) beanInstances.get(name);
			}
		}
		if (result == null) {
			throw new IllegalArgumentException(name + " is no valid bean name");
		}
		// setTimer(timer) runs on every retrieval, not only when the bean is created.
		if (result instanceof ScreenSaverControl) {
			((ScreenSaverControl) result).setTimer(timer);
		}
		return result;
	}

	/**
	 * Allow the releasing of a bean from the cache. A cached bean with temporary scope that is not busy will be removed
	 * from the current set of beans.
	 * @param name
	 *            a unique identifier for the bean
	 */
	public final void releaseBean(String name) {
		// Only a cached, idle bean with temporary scope is dropped; the next getBean creates a
		// fresh one.
		if (beanInstances.containsKey(name) && !((UiBean) beanInstances.get(name)).isBusy() && ((BeanDefinition) beanDefinitions.get(name)).getScope().equalsIgnoreCase(BeanDefinition.SCOPE_TEMPORARY)) {
			beanInstances.remove(name);
		}
	}

	/**
	 * Instantiate the bean class using its reflexive name. The method checks that the bean class derives from a typed bean.
	 * @param className
	 * @return a new bean instance
	 */
	private static Bean instantiateBean(String className) {
		try {
			// The class needs a public no-argument constructor; a class that is not a Bean is
			// reported as an invalid bean.
			return (Bean) Class.forName(className).newInstance();
		} catch (ClassCastException ce) {
			throw new IllegalArgumentException(className + " is no valid bean");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not instantiate bean " + className);
		}
	}

}
