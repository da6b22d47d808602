package com.ibm.nlutools;

import static org.junit.Assert.assertEquals;

import com.ibm.nlutools.test.TestProject;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project settings: the build dialogs keep the files they used (XML input, baseform) as project
 * properties, a file of the project as "project:/..." and read back as a path of this machine.
 */
public class IdePluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileOfTheProjectIsStoredRelativeAndReadBackWhole() throws Exception {
		IProject project = TestProject.create("w6proj", tmp.newFolder("w6proj"));
		File baseform = new File(project.getLocation().toFile(), "languagemodel/cw6proj.pbs");

		IdePlugin.setProjectProperty(project, "lm.build.baseform", IdePlugin.aliasToProject(project, baseform.getPath()));
		assertEquals("project://languagemodel/cw6proj.pbs",
				project.getPersistentProperty(new QualifiedName("", "lm.build.baseform")));
		assertEquals(baseform.getCanonicalPath(), IdePlugin.getProjectProperty(project, "lm.build.baseform"));
	}

	@Test
	public void fileOutsideTheProjectKeepsItsPath() throws Exception {
		IProject project = TestProject.create("w6proj", tmp.newFolder("w6proj"));
		// a neighbour whose name starts with the project's name
		File xml = new File(tmp.newFolder("w6proj2"), "all.xml");

		assertEquals(xml.getCanonicalPath(), IdePlugin.aliasToProject(project, xml.getPath()));
	}
}
