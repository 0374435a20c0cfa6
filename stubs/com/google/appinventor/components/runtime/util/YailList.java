// Stand-in for the App Inventor runtime, which no registry serves: the list that blocks take and
// give back.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain ArrayList here; App Inventor's YailList builds on Kawa pairs.
 */
public class YailList extends ArrayList<Object>
{
    private YailList(final List<?> items)
    {
        super(items);
    }

    public static YailList makeList(final List<?> items)
    {
        return new YailList(items);
    }

    public static YailList makeEmptyList()
    {
        return new YailList(new ArrayList<>());
    }
}
