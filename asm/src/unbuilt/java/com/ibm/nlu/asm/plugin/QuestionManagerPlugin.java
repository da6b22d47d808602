/*
 * Passes control back and forth between two threads on this plugin's monitor, so that a question
 * or synchronous message can block dialog management until the next input arrives. The first qm or
 * parse-list event starts a daemon question thread that fires app/state/event/dm while the calling
 * thread waits. A question or synchronous-message event sets askMode and switches threads. The
 * next qm or parse-list event sees askMode, clears the parse list and switches back to the waiting
 * thread. An exit event stops the application and wakes the waiting thread without waiting itself.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

/**
 * Hands control back and forth between the dialog thread and a question thread
 * so that questions and synchronous messages can block until answered.
 */
public class QuestionManagerPlugin implements IPlugin {

	/**
	 * Constructor for QuestionManagerPlugin.
	 */
	public QuestionManagerPlugin() {
		super();
	}

	/** 
	 * @see com.ibm.nlu.asm.IPlugin#handleDOMChanged(ASM, XML, String)
	 */
	public void handleDOMChanged(ASM asm, XML node, String eventType) 
	{
		// Matching is by substring and the first branch that matches wins; qm and parse-list
		// events share one handler.
		if (eventType.indexOf("app/state/event/question") >= 0)
		{
			onAppStateEventQuestion(asm,node);
		}
		else if (eventType.indexOf("app/state/event/synchronousmessage") >= 0)
		{
			onAppStateEventSynchronousMessage(asm,node);
		}
		else if (eventType.indexOf("app/state/event/qm") >= 0)
		{
			onAppStateEventQm(asm);
		}
		else if (eventType.indexOf("app/state/parse-list-event") >= 0)
		{
			onAppStateEventQm(asm);
		}
		else
		if (eventType.indexOf("app/state/event/exit") >= 0)
		{
			onAppStateEventExit(asm,node);
		}
	}

	/**
	 * True while a thread is parked inside a question or synchronous-message handler;
	 * onAppStateEventQm uses it to choose between starting a new question thread and resuming the
	 * parked one.
	 */
	public boolean askMode = false;
	
	/**
	 * Wakes the thread waiting on this plugin and then waits until it is woken in turn. Both calls
	 * must be made while holding the monitor, which is why they share one synchronized block.
	 */
	public void switchThread() 
	{
		try
		{
			synchronized(this)
			{
				this.notify();
				this.wait();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void onAppStateEventExit(ASM asm, XML node)
	{
		asm.isRunning = false;
		synchronized(this)
		{
			// Notifies without waiting, so the other thread runs on and can see that isRunning is
			// false.
			this.notify();
		}
	}
	
	public void onAppStateEventQuestion(ASM asm, XML node)
	{
		askMode = true;
		// The question id is set to "true" only for the time the thread is parked and is emptied
		// once it resumes.
		asm.node.set("app/state/question/id" , "true");
		switchThread();
		askMode = false;
		asm.node.set("app/state/question/id" , "");
	}

	public void onAppStateEventSynchronousMessage(ASM asm, XML node)
	{
		askMode = true;
		switchThread();
		askMode = false;
	}
	
	public void onAppStateEventQm(ASM asm) 
	{
		if (!askMode)
		{
			// A final copy is needed so the anonymous Runnable can use the ASM.
			final ASM masm = asm;
			Runnable r = new Runnable()
			{
				public void run()
				{
					synchronized (this)
					{
						Stack stack = new Stack();
						// Events are handled one at a time from a stack, so error handling can
						// queue a follow-up event. For example, if dm throws ApplicationException,
						// error is pushed; if error throws too, exit is pushed instead of a second
						// error.
						stack.push("app/state/event/dm");
						while (stack.size() > 0)
						{
							String event = (String) stack.pop();
							try
							{
								masm.fire(null, masm.node, event, null);
							}
							catch (FatalException fe)
							{
								Log.logError(
									masm.log,
									getClass().getName()
										+ ".onAppStateParseListEvent() - fatal application exception from outside of the framework code, the application will be shutdown. Details:"
										+ Util.getStacktrace(fe));
								// With the stack now empty, continue ends the loop and the thread
								// goes on to switchThread.
								masm.isRunning = false;
								continue;
							}
							catch (ApplicationException ae)
							{
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw, true);
								ae.printStackTrace(pw);
								Log.logWarning(
									masm.log,
									getClass().getName()
										+ ".onAppStateParseListEvent() - application exception from outside of the framework code, the application will be notified via onError. Details:"
										+ Util.getStacktrace(ae.getTargetException()));

								// The cause is stored on the ASM so the error event's handler can
								// read it.
								masm.applicationException = ae.getTargetException();
								if (event.equals("app/state/event/error"))
								{
									stack.push("app/state/event/exit");
									continue;
								}
								else
								{
									stack.push("app/state/event/error");
									continue;
								}
							}
							catch (Throwable t)
							{
								Log.logError(
									masm.log,
									getClass().getName()
										+ ".onAppStateParseListEvent() - severe framework exception, details: "
										+ t.getLocalizedMessage()
										+ ", the application state may be unstable after this point. Details:"
										+ Util.getStacktrace(t));
							}
						}
					}
					// After the dm loop finishes, control goes back to the waiting thread.
					switchThread();
					if (!masm.isRunning)
					{
						Log.logInfo(masm.log, getClass().getName() + ": Exiting - application is no longer running");
						return;
					}					
				}				
			};
			Thread qThread = new Thread(r);
			// As a daemon thread, it does not keep the JVM alive on its own.
			qThread.setDaemon(true);
			qThread.setName("questionThread");
						
			// Starting the thread while holding the monitor, then waiting in switchThread,
			// releases the monitor only once this thread is waiting. The question thread's first
			// notify therefore cannot be lost.
			synchronized(this)
			{
				qThread.start();
				switchThread();
			}			
		}	
		else
		{
			// A resumed question sees an empty parse list.
			asm.setNodeValue(asm.node, "app/state/parse-list",null);
			switchThread();
		}
	}

				
}
