package com.dalvavio.mobilecontrol.server.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

public class MdmSystemConfigurationListContainerTest {

	@Test
	public void loadsAnMdmSystemEntryOrCreatesANewOne() throws Exception {
		MdmSystemConfigurationList list = ServerContainer.lookup(MdmSystemConfigurationList.class);
		TestDatabase.update("INSERT INTO mdm_system (paramkey, value, insertedby) VALUES ('test.stored', 'on', 'setup')");

		MdmSystem stored = list.loadMdmSystemOrCreateNew("test.stored", "admin");
		assertEquals("on", stored.getValue());
		assertEquals("setup", stored.getInsertedBy());
		assertEquals("admin", stored.getUpdatedBy());

		MdmSystem created = list.loadMdmSystemOrCreateNew("test.new", "admin");
		assertEquals("test.new", created.getParamKey());
		assertNull(created.getValue());
		assertEquals("admin", created.getInsertedBy());
		assertTrue(TestDatabase.query("SELECT value FROM mdm_system WHERE paramkey='test.new'").isEmpty());
	}
}
