/*
 * Checks the scopes the factory singleton reads from its bean configuration: font gives a new
 * object on each getBean, helpBean stays the same object until releaseBean is called while it is
 * not busy, and mainBean survives a release.
 */
package com.evtetor.dictaphone.general.beans;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;

/** The scopes of /beans-config.xml: font is a prototype, helpBean temporary, mainBean a singleton. */
public class BeanFactoryTest {

	@Test
	public void scopesDecideWhichBeanIsReturned() throws Exception {
		Emulator.start();
		BeanFactory factory = BeanFactory.getInstance();
		assertNotSame(factory.getBean("font"), factory.getBean("font"));

		UiBean help = (UiBean) factory.getBean("helpBean");
		assertSame(help, factory.getBean("helpBean"));
		// While the bean is busy, releaseBean leaves it in place.
		help.setBusy(true);
		factory.releaseBean("helpBean");
		assertSame("released while busy", help, factory.getBean("helpBean"));
		help.setBusy(false);
		factory.releaseBean("helpBean");
		assertNotSame("kept after release", help, factory.getBean("helpBean"));

		Object main = factory.getBean("mainBean");
		factory.releaseBean("mainBean");
		assertSame(main, factory.getBean("mainBean"));
	}
}
