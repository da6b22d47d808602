/*
 * Keeps the caller of ASM.ask() and a background question thread taking turns, so only one of them
 * drives the ASM at a time. A qm or parse-list-event change starts the question thread, which
 * fires dialog events. A question or synchronous-message event parks that thread and wakes the
 * caller, and the next qm change made while it is parked wakes it again. Both threads share this
 * plugin's monitor and askMode, and each handoff goes through switchThread.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

/**
  * Provides communication with the caller of ASM.ask() so that only one
  * thread of control is active for ASM object. Unless in ask mode, a question
  * thread is created that fires the dialog events; control is handed between
  * the threads with switchThread().
  */
public class QuestionManagerPlugin implements IPlugin {
static private final Log log = LogFactory.create( QuestionManagerPlugin.class );

  /**
   * True while the question thread is parked; decides whether a qm change starts a new thread or
   * resumes the parked one.
   */
  public boolean askMode = false;

  /**
   * Substring tests run in this order and only the first match is handled; other paths are
   * ignored.
   */
  public void   handleDOMChanged( ASM dom, XML node, String p) {
    if  ( p.indexOf("app/state/event/question")>=0)
          onAppStateEventQuestion(dom,node);
    else  if  ( p.indexOf("app/state/event/synchronousmessage")>=0)
          onAppStateEventSynchronousMessage(dom,node);
    else  if  ( p.indexOf("app/state/event/qm")>=0)
          onAppStateEventQm(dom);
    else  if  ( p.indexOf("app/state/parse-list-event")>=0)
          onAppStateEventQm(dom);
    else  if ( p.indexOf("app/state/event/exit")>=0)
          onAppStateEventExit(dom,node);
  }
  public void   switchThread( ) {
    try {
      // notify and wait share one monitor, so the woken thread cannot proceed until this one is
      // waiting; errors, including an interrupt, are only logged.
      synchronized  (  this                   ) { notify(                                        ); //notify parent
                                                        wait(                                        ); } //wait on current thread (blocks)
    } catch( Exception e                                 ) { log.exception(this,"switchThread",e   ); }
  }
  /**
   * Wakes a waiting thread without waiting itself.
   */
  public void   onAppStateEventExit(ASM asm,XML e             ) { asm.isRunning = false; synchronized( this  ) { notify(  ); } }
  /**
   * The question id is set to true while the caller holds control and cleared once the thread is
   * resumed.
   */
  public void   onAppStateEventQuestion(ASM asm,XML e            ) { askMode = true; asm.node.set("app/state/question/id","true"); switchThread(); askMode = false; asm.node.set("app/state/question/id",""); }
  public void   onAppStateEventSynchronousMessage(ASM asm,XML e            ) { askMode = true; switchThread(); askMode = false; }
  public void   onAppStateEventQm(final ASM masm                 ) {
    /* only start a question thread when not in ask mode */
    if  ( !askMode ) {
          final Runnable r          = new Runnable() {
            public void run() {
              synchronized( this ) {
                final Stack stack=new Stack();
                // A failing event pushes a follow-up: if dm throws ApplicationException, error is
                // pushed; if error throws, exit is pushed; the loop ends when an event pushes
                // nothing.
                stack.push(  "app/state/event/dm"    );
                while( stack.size( ) > 0 ) {
                  String event = ( String )stack.pop( );
                  try {
                    masm.fire( null, masm.node, event, null );
                  } catch( FatalException fe ) {
                    log.error( masm.log,this, "onAppStateParseList", "fatal application exception from outside of the framework code, the application will be shutdown, details: ",Util.getStacktrace(fe));
                    log.exception( "QuestionManagerPlugin", "onAppStateEventQm", fe );
                    masm.isRunning=false;
                  } catch( ApplicationException ae ) {
                    StringWriter sw = new StringWriter( );
                    new PrintWriter( sw, true );
                    log.exception( masm.log, this, "onAppStateEventQm", ae );
                    log.error( masm.log, this, "onAppStateEventQm", "application specific exception, the application will be notified via onError, details: ", ae.getLocalizedMessage() );
                    masm.applicationException = ae.getTargetException( );
                    if  ( event.equals( "app/state/event/error" ) )
                          stack.push( "app/state/event/exit" );
                    else  stack.push( "app/state/event/error" );
                  } catch( Throwable t ) {
                    log.error( masm.log, this, "onAppStateEventQm","The application will be shutdown. Details:{0}",t.getLocalizedMessage() );
                    log.exception( "QuestionManagerPlugin", "onAppStateEventQm", t );
                    masm.isRunning=false;
                  }
                }
              }
              // With all events done, hands control back to the caller; when woken the thread
              // ends, logging if the application has stopped.
              switchThread();
              if  ( !masm.isRunning ) {
                    log.error( masm.log, this, "onAppStateEventQm", "Exiting - application is no longer running" );
                    return;
              }
            }
          };
          final Thread questionThread = new Thread( r );
          questionThread.setDaemon(true);
          questionThread.setName(  "questionThread" );
          // The monitor is held from before start, so a handoff from the new thread blocks until
          // this thread waits.
          synchronized( this ) { questionThread.start(); switchThread(); }
    } else{
          // Clears the parse list, then wakes the parked question thread and waits for it.
          masm.setNodeValue( masm.node, "app/state/parse-list",null);
          switchThread();
    }
  }
}
