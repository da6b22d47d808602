package com.ibm.nlu.tools.ac;

/**
 * A listener interface, TrainerListener allows AC trainers to report training progress.
 * Implementations are registered with a trainer via addIterListener().
 */
public interface TrainerListener {

   /**
    * Called when an iteration listener of a trainer class is stepped.
    * The value n indicates the nth iteration loop.
    */
   public void next(int n);

}
