/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ibm.nlu.nlp.impl;

class MapContextToTargetClosure {}
