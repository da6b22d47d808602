package com.ibm.nlutools.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.test.TestDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Dialogs of the core opened on a display (the tests run under Xvfb): the details dialog and the
 * NLU properties dialog, whose values load and are removed on worker threads.
 */
public class DialogsTest {

	private static boolean workbench;

	private Display display;

	private Shell shell;

	private long deadline;

	@Before
	public void setUp() {
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			Assume.assumeNoException("no display", e);
		}
		shell = new Shell(display);
		deadline = System.currentTimeMillis() + 30000;
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void detailsDialogShowsItsTitleOnItsOwnShell() {
		shell.setText("Build");
		ShowDetails details = new ShowDetails(shell, "Missing packages", "a.pkg");
		details.setBlockOnOpen(false);
		details.open();
		assertEquals("Missing packages", details.getShell().getText());
		assertEquals("Build", shell.getText());
		details.close();
	}

	/**
	 * Another property chosen while the removal still searches the sentences: the value goes from
	 * the property it was chosen in, and the other property's list keeps its rows. The search is
	 * held until the other property's values are shown, so the dialog's threads take turns.
	 */
	@Test
	public void removalKeepsItsPropertyWhenAnotherIsChosen() throws Exception {
		final Data stored = TestDatabase.open(TestDatabase.create(false));
		stored.addPropertyValue("ACTION", "BALANCE");
		stored.addPropertyValue("LM_DATA_TYPE", "FIELD");
		stored.addPropertyValue("LM_DATA_TYPE", "LAB");
		int properties = stored.getProperties().size();
		final CountDownLatch shown = new CountDownLatch(1);
		final AtomicReference removal = new AtomicReference();
		Data data = (Data) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Data.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getSentences")) {
							removal.set(Thread.currentThread());
							shown.await();
						}
						try {
							return m.invoke(stored, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
		openWorkbench();
		NLUPropertiesDialog dialog = new NLUPropertiesDialog(data, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			while (dialog.propertiesList.getItemCount() < properties || !dialog.propertiesList.isEnabled())
				spin();
			choose(dialog, "ACTION");
			dialog.valuesList.select(dialog.valuesList.indexOf("BALANCE"));
			new RemoveButtonListener(dialog).widgetSelected(null);
			choose(dialog, "LM_DATA_TYPE");
			shown.countDown();
			while (removal.get() == null || ((Thread) removal.get()).isAlive())
				spin();
			assertEquals("[]", values(stored, "ACTION").toString());
			assertEquals("[FIELD, LAB]", Arrays.asList(dialog.valuesList.getItems()).toString());
		} finally {
			dialog.getShell().dispose();
		}
	}

	/** Selects a property in the dialog's list and waits until its values are shown. */
	private void choose(NLUPropertiesDialog dialog, String name) {
		for (int i = 0; i < dialog.properties.size(); i++)
			if (((PropertyResult) dialog.properties.get(i)).getName().equals(name)) {
				dialog.propertiesList.select(i);
				dialog.propertiesList.notifyListeners(SWT.Selection, new Event());
			}
		while (!dialog.valuesList.isEnabled())
			spin();
	}

	private static TreeSet values(Data data, String property) throws Exception {
		TreeSet values = new TreeSet();
		for (Iterator it = data.getPropertyValues(property).iterator(); it.hasNext();)
			values.add(((PropertyValueResult) it.next()).getValue().toString());
		values.remove("<NONE>");
		return values;
	}

	/** Runs the display's events; a wait longer than 30 seconds fails the test. */
	private void spin() {
		assertTrue("timed out", System.currentTimeMillis() < deadline);
		if (!display.readAndDispatch())
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
	}

	/**
	 * The dialog opens over the workbench's active window: a workbench made without the platform
	 * (on a registry of its own) whose window is the test's shell.
	 */
	private void openWorkbench() throws Exception {
		shell.setData(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IWorkbenchWindow.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getShell") ? shell : null;
					}
				}));
		if (workbench)
			return;
		workbench = true;
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, this, this);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		Constructor constructor = Workbench.class.getDeclaredConstructor(Display.class, WorkbenchAdvisor.class);
		constructor.setAccessible(true);
		constructor.newInstance(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return null;
			}
		});
	}
}
