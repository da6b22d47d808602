/*
 * Re-parses each collected sentence group with the project's parser. It first loads the model
 * named by the first group's PARSER_MODEL. For each group it then queries the parser with the
 * CONTEXT followed by the previous PARSE_TREE text, and stores the first result's tree as
 * PARSE_TREE with status UNVERIFIED. The loaded parser is shared state in Parser, so a group
 * naming another model forces an unload and reload before its query. Each tree is also kept at the
 * row's index in the shared results vector, which ParseTreeCancelUpdate or ParseTreeCompleteUpdate
 * writes to the table on the UI thread.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.Parser;
import com.ibm.nlutools.models.ParserResult;
import com.ibm.nlutools.util.Tree;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

class ParseTreeWorker implements IRunnableWithProgress
{
	private final Vector groups;
	final Vector results;
	final Item selection[];
    final RunParserModelAction action;
	
    ParseTreeWorker(RunParserModelAction action, Vector groups, Vector results, Item[] selection)
    {
        this.action = action;
        this.groups = groups;
        this.results = results;
        this.selection = selection;
    }
    
    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
	{
        IProgressMonitor monitor2 = monitor;
		if ( monitor2 == null )
			monitor2 = new NullProgressMonitor();
		
		String parseTreeEngine = null;
		boolean loadModel = false;
		// The first group picks the starting model. The project property key is parserLocation-
		// plus that group's PARSER_MODEL, so model X is read from parserLocation-X.
		SentenceGroup tmpSentGroup = (SentenceGroup)groups.get(0);
		try
		{
			parseTreeEngine = (String)tmpSentGroup.get("PARSER_MODEL");
			loadModel = Parser.loadModel(IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-"+parseTreeEngine));
			// A failed first load ends the run before any progress task or table update starts. An
			// exception here is only printed and leaves loadModel false.
			if(!loadModel)
				return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		int counter = 0;
		
		monitor2.beginTask(
				Messages.getString("SentenceList.Running_selected_sentences_through_Parser_Model_148"), //$NON-NLS-1$
				groups.size());
		
		for(counter = 0; counter < groups.size(); counter++)
		{
			SentenceGroup currSentGroup = (SentenceGroup)groups.get(counter);
			String context = null;
			Tree previousTree = null;
			String engine = null;
			try
			{
				context = (String)currSentGroup.get("CONTEXT");
				previousTree = (Tree)currSentGroup.get("PARSE_TREE");
				engine = (String)currSentGroup.get("PARSER_MODEL");
				// switch to the parser model this sentence was built with
				if(!engine.equalsIgnoreCase(parseTreeEngine))
				{
					parseTreeEngine = engine;
					Parser.unloadModel();
					loadModel = Parser.loadModel(IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-"+parseTreeEngine));
					if(!loadModel)
						continue;
				}
			}
			catch ( Exception ex )
			{
                ex.printStackTrace();
				continue;
			}
			
			// Rows with no previous tree, or rows reached while no model is loaded, get no query
			// but still count as a progress step.
			if ((previousTree != null) && (loadModel))
            {
                Vector parseTreeResults = Parser.queryModel(context + " " + previousTree.toString());
                if ((parseTreeResults != null) && (parseTreeResults.size() > 0))
                {
                    ParserResult firstResult = (ParserResult) parseTreeResults.get(0);
                    Tree parseTree = firstResult.tree;
                    try
                    {
                        currSentGroup.set("PARSE_TREE", parseTree);
                        currSentGroup.set("PARSE_TREE_STATUS", "UNVERIFIED");
                    }
                    catch (DataAccessException dae)
                    {
                        dae.printStackTrace();
                    }
                    // This pads with nulls so the tree lands at index counter even when earlier
                    // rows produced none.
                    if (results.size() < counter)
                        results.setSize(counter);
                    results.add(counter, parseTree);
                }
            }
			
			monitor2.worked(1);
			if( monitor2.isCanceled() )
			{
				// update only the rows processed so far
				Item[] updateItems = new Item[counter+1];
				for ( int i = 0; i <= counter; i++ )
					updateItems[i] = selection[i];
				Display.getDefault().syncExec(new ParseTreeCancelUpdate(this, updateItems));
				break;
			}
		}
		if ( !monitor2.isCanceled() )
            Display.getDefault().syncExec( new ParseTreeCompleteUpdate(this));
		monitor2.done();
	}
}
