// Stand-in of the host platform's resource manager: gives the text itself, filled with the args.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    /** Fills %1, %2... and %s from the args in order. */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        for (int i = 0; i < args.length; i++)
            text = text.replace("%" + (i + 1), String.valueOf(args[i])).replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(args[i])));
        return text;
    }
}
