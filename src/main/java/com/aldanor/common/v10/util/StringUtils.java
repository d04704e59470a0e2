package com.aldanor.common.v10.util;

import java.util.Vector;

/** Provides miscellaneous functionality related to strings. */
public class StringUtils
{
    /** Singleton. */
    private StringUtils()
    {
    }
    
    /*
	 * Parses the string into its parts based on the separator.
	 * <param name="data">String data.</param>
	 * <param name="separator">The separator.</param>
	 * <param name="out">A reference to a Vector to be used to store individual elements.</param>
	 * <returns>True if operation successful, otherwise false.</para>
	 */
    public static boolean ParseSeparatedList(String data, String separator, Vector<String> out)
    {
        // out is emptied first, so it is left empty and false is returned when data or separator
        // is null.
        boolean Result = false;
        String sub;
        int i;

        //  clean up the return data (in case they added more child objects)
        out.removeAllElements();

        //  protect against processing errors
        try
        {
            //  parse the string into elements
            i = data.indexOf(separator);
            // Empty fields before a separator are kept, but an empty trailing field is dropped.
            // "a,,b," with "," gives "a", "", "b".
            while (i >= 0)
            {
                sub = data.substring(0, i);
                out.addElement(sub);
                data = data.substring(i + separator.length());
                i = data.indexOf(separator);
            }

            //  always add the trailing top result (which doesn't have a trailing token if we get here)
            if (data.length() > 0)
                out.addElement(data);

            Result = true;
        } catch (Exception ex)
        {
        }

        return Result;
    }

    /*
	 * Creates a separated list string of elements.
	 * <param name="separator">The separator.</param>
	 * <param name="data">A reference to a Vector which contains the elements.</param>
     * <returns>The separated string.</returns>
	 */
    public static String CreateSeparatedList(String separator, Vector data)
    {
        // Each element's toString() is appended followed by the separator, then the last separator
        // is cut off. [1, 2, 3] with ", " gives "1, 2, 3", and an empty vector gives "".
        StringBuffer output = new StringBuffer("");

        for (int n = 0; n < data.size(); n++)
        {
            String datum = data.elementAt(n).toString();
            output.append(datum);
            output.append(separator);
        }

        //  remove final separator
        if (output.length() > 0)
            output.setLength(output.length() - separator.length());

        return output.toString();
    }

    /** Replaces special tagged elements in an input string with other values.
	 * <param name="input">Input string with tokens.</param>
	 * <param name="tag">List of tokens to be replaced.</param>
	 * <param name="replacement">List of replacement for each token.</param>
	 * <returns>String with tokens replaced.</returns>
	 * <para>Must be the same length of both items.</para>
	 * <para>Returns null on error.</para>
	 **/
    public static String ReplaceTags(String input, String[] tag, String[] replacement)
    {
        String output = null;
        int count = tag.length;
        int i, len;

        //  verify correct parameters before proceeding
        if (replacement.length == count)
        {
            //  for each tag item
            for (i = 0; i < count; i++)
            {
                //  get index of this tagged item in the string
                int index = input.indexOf(tag[i]);

                //  update string with replacement if the tag was found
                if (index >= 0)
                {
                    //  replace string anywhere in the string -- only the first
                    len = tag[i].length();
                    // Only the first occurrence of each tag is replaced. Tags run in array order,
                    // so a later tag can match text inserted by an earlier replacement. "{a}{a}"
                    // with tag "{a}" and replacement "x" gives "x{a}".
                    input = input.substring(0, index) + replacement[i] + input.substring(index + len);
                }
            }

            output = input;
        }

        // Unequal array lengths return null. Empty arrays return the input unchanged.
        return output;
    }
}
