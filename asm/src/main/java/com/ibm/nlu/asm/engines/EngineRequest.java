package com.ibm.nlu.asm.engines;

/**
 * A request that an engine, local or remote, processes; the engine-specific request types extend it.
 */
public interface EngineRequest {
}
