/*
 * Builds an ASM from inline XML naming one plugin with a property and an incoming reloadPlugins
 * path, then checks that the plugin instance, looked up by simple class name, holds that
 * property's value.
 */
package com.ibm.nlu.asm.plugin;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.util.XML;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionClassifierPluginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theReloadReadsThePluginsOwnProperties() throws Exception {
		File acm = tmp.newFolder("acm");
		ASM asm = new ASM(new XML("<root><plugins><plugin className=\"" + ActionClassifierPlugin.class.getName() + "\">"
				+ "<property name=\"actionClassifierLocalPath\" value=\"" + acm.getPath() + "\"/>"
				+ "<incoming path=\"reloadPlugins\"/></plugin></plugins><app><state/></app></root>"));
		ActionClassifierPlugin plugin = (ActionClassifierPlugin) asm.getPlugin("ActionClassifierPlugin");
		// The expected value is the canonical path, so the plugin is expected to canonicalize the
		// configured folder.
		assertEquals(acm.getCanonicalPath(), plugin.getActionClassifierLocalPath());
	}

	@Test
	public void theParserReloadReadsThePluginsOwnProperties() throws Exception {
		ASM asm = new ASM(new XML("<root><plugins><plugin className=\"" + ParserPlugin.class.getName() + "\">"
				+ "<property name=\"nullParser\" value=\"true\"/>"
				+ "<incoming path=\"reloadPlugins\"/></plugin></plugins><app><state/></app></root>"));
		// nullParser is read as a field, which this same-package test can reach.
		assertEquals(true, ((ParserPlugin) asm.getPlugin("ParserPlugin")).nullParser);
	}
}
