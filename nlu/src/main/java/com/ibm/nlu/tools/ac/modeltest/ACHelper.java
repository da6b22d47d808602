/*
 * Loads an AC engine from a model path and, when a configuration is given, applies the settings of
 * its first engine whose ID starts with "ac".
 */
package com.ibm.nlu.tools.ac.modeltest;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.util.ACConfig;

public class ACHelper {

	private static final double MIN_SCORE = 10.0;
	
	public static AC getAC(String model) throws Exception
	{
		AC ac = new AC(model);
		return ac;
	}
	
	public static AC getAC(String model, String config) throws Exception
	{
		// A null config falls back to loading the model alone.
		if (config == null)
			return getAC(model);
		
		NLPConfig nlpcfg = new NLPConfig(config);		
		return getAC(model, nlpcfg);
	}
	
	public static AC getAC(String model, NLPConfig nlpcfg) throws Exception
	{
		if (nlpcfg == null)
			return getAC(model);
		
		// A null model path is taken from the configuration instead.
		if (model == null)
			model = nlpcfg.getModel();
		
		AC ac = new AC(model);
		
        NLPConfig[] engines = nlpcfg.getEngineConfigs();
        NLPConfig acengine = null;

        // The match ignores case and uses only a prefix, so "ACengine" matches; if nothing
        // matches, the AC keeps its defaults.
        for (int i=0; i<engines.length; i++) {            
            if (engines[i].getID().toLowerCase().startsWith("ac")) {
                acengine = engines[i];
                break;
            }
        }
		
        if (acengine != null) {
        	ACConfig.setParams(acengine, ac);
        }
		
		return ac;
	}
}
