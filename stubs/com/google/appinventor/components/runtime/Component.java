// Stand-in for the App Inventor runtime, which no registry serves: the type of every component.
package com.google.appinventor.components.runtime;

/**
 * Empty here, unlike App Inventor's, which declares methods.
 */
public interface Component
{
}
