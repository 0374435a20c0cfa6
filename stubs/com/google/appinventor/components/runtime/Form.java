// Stand-in for the App Inventor runtime, which no registry serves: the screen, an Android activity
// that is its own container and creates the components.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public class Form extends Activity implements ComponentContainer
{
    @Override
    public Form $form()
    {
        return this;
    }
}
