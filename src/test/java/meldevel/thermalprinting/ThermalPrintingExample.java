/*
 * Runs ThermalPrinting blocks listed in a text file, outside any App Inventor app. It builds a
 * Robolectric Form and one ThermalPrinting on it, then takes each non-blank line in turn. For each
 * line it finds a public method with that name and argument count, turns each argument word into
 * the parameter type with convert, invokes the method and prints the line with its result. Every
 * line uses the same component, so a line that stores a setting, such as AlignCenter, affects the
 * image lines after it.
 */
package meldevel.thermalprinting;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// Plays the App Inventor screen: creates the component and calls the blocks that the file named by
// -Dblocks lists, one call a line as Name|arg|arg..., printing what each gives back.
@RunWith(RobolectricTestRunner.class)
public class ThermalPrintingExample
{
    @Test
    public void run() throws Exception
    {
        final Form form = Robolectric.buildActivity(Form.class).setup().get();
        final ThermalPrinting printing = new ThermalPrinting(form);

        // Without -Dblocks, getProperty gives null and Paths.get throws, so the test fails before
        // any block runs.
        for (final String line : Files.readAllLines(Paths.get(System.getProperty("blocks"))))
        {
            if (line.isBlank())
            {
                continue;
            }
            // The limit of -1 keeps trailing empty words, so "Text|UTF-8|" still counts an empty
            // last argument; "Tab" alone has no arguments.
            final String[] words = line.split("\\|", -1);
            Object result = "no such block";

            // The first public method whose name and parameter count both match is called; when
            // none matches, the line prints "no such block".
            for (final Method block : ThermalPrinting.class.getMethods())
            {
                if (block.getName().equals(words[0]) && block.getParameterCount() == words.length - 1)
                {
                    final Class<?>[] types = block.getParameterTypes();
                    final Object[] args = new Object[types.length];

                    for (int i = 0; i < types.length; i++)
                    {
                        args[i] = convert(words[i + 1], types[i]);
                    }
                    // An exception from the block arrives wrapped in InvocationTargetException and
                    // ends the whole run.
                    result = block.invoke(printing, args);
                    break;
                }
            }
            System.out.println(line + " -> " + result);
        }
    }

    // Turns a word into the block's parameter type; a list's items are numbers where they parse.
    private static Object convert(final String word, final Class<?> type)
    {
        if (type == int.class)
        {
            // A word that is not a whole number throws NumberFormatException and ends the run.
            return Integer.parseInt(word.trim());
        }
        if (type == boolean.class)
        {
            // Anything but "true", in any letter case, gives false.
            return Boolean.parseBoolean(word.trim());
        }
        if (type == YailList.class)
        {
            final List<Object> items = new ArrayList<>();

            // For example "8,16,x" becomes 8.0, 16.0 and "x". Numbers are always Doubles, text
            // keeps its spaces because only the parse trims, and trailing empty items are dropped
            // by split.
            for (final String item : word.split(","))
            {
                try
                {
                    items.add(Double.parseDouble(item.trim()));
                }
                catch (final NumberFormatException e)
                {
                    items.add(item);
                }
            }
            return YailList.makeList(items);
        }
        // Strings and every other parameter type get the word as it stands.
        return word;
    }
}
