package com.ibm.nlu.nlp.util;

public interface Initializable {
  /* 
   *  returns the names of the native libraries to be loaded by
   *  EngineInitializer.initializeEngineLibraries; a system property named
   *  after the implementing class overrides this list
   */
  public String[] getEngineLibraries();
}
