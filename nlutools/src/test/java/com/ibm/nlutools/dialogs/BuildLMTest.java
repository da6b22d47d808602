package com.ibm.nlutools.dialogs;

import static org.junit.Assert.assertEquals;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.test.TestProject;

import org.eclipse.core.resources.IProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The language model build keeps the filter it built from as a project property, where the filter
 * navigator reads it back at its next start. The filter view hands over the project and the
 * filter.
 */
public class BuildLMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IProject project;
	private static SearchCriteria filter;

	static class Build extends BuildLM {
		Build() {
			super(null);
		}

		protected IProject getSelectedProject(boolean refresh) {
			return project;
		}

		protected Data getSelectedProjectDB() {
			return null;
		}

		protected SearchCriteria getSearchCriteria(boolean refresh) {
			return filter;
		}
	}

	@Test
	public void aFailedRunKeepsTheFilterOfTheBuild() throws Exception {
		project = TestProject.create("cproj", tmp.newFolder("cproj"));
		filter = new SearchCriteria();
		filter.include("ACTION", SearchCriteria.ALL);
		// with no utilities plug-in (the templates) here, the headless run fails and saves its options
		new Build().run();
		assertEquals("false", IdePlugin.getProjectProperty(project, "lm.build.successful"));
		assertEquals("ACTION:" + SearchCriteria.ALL, IdePlugin.getProjectProperty(project, "lm.build.search.criteria"));
	}
}
