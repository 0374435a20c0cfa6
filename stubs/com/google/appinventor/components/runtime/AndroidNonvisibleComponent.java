// Stand-in for the App Inventor runtime, which no registry serves: the base of components that
// show nothing, keeping the screen that made them.
package com.google.appinventor.components.runtime;

/**
 * Implements nothing here, while App Inventor's class implements Component.
 */
public abstract class AndroidNonvisibleComponent
{
    protected final Form form;

    protected AndroidNonvisibleComponent(final Form form)
    {
        this.form = form;
    }
}
