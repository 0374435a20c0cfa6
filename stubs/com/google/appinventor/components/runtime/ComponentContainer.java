// Stand-in for the App Inventor runtime, which no registry serves: what holds components and
// leads to their screen.
package com.google.appinventor.components.runtime;

/**
 * Only $form here; App Inventor's also declares $context and $add.
 */
public interface ComponentContainer
{
    Form $form();
}
