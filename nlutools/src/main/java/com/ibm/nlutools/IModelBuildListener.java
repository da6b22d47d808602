package com.ibm.nlutools;

import org.eclipse.core.resources.IResource;

/**
 * Told about each model a build dialog writes; registered through the modelBuildListener
 * extension point.
 */
public interface IModelBuildListener
{
    /**
     * A model was built.
     * 
     * @param modelType the model kind, such as "AC" or "NAMEDENTITY"
     * @param modelFile the model file written
     */
    public void modelBuilt(String modelType, IResource modelFile);
}
