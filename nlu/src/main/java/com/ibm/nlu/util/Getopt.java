package com.ibm.nlu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class determines the options specified on the command line. It can
 * handle both single character options, and short names. Options are
 * preceded by '-'; a '--' argument ends the options.
 */
public class Getopt {

    /**
     * Options in opts are flags, and those in popts take the next argument as their value. Returns
     * option name to value, using "" for flags; non-option arguments are collected but not
     * returned. "-name=value" is always accepted, even when the name is unknown.
     */
    public static Map get(String args[], String opts[], String popts[])
        throws IllegalArgumentException {
        int i;
        ArrayList newargs = new ArrayList();
        HashMap flags = new HashMap();
        HashMap options = new HashMap();
        String arg;
        flags = new HashMap();
        if (opts != null)
            for (i = 0; i < opts.length; ++i)
                flags.put(opts[i], Boolean.FALSE);
        if (popts != null)
            for (i = 0; i < popts.length; ++i)
                flags.put(popts[i], Boolean.TRUE);
        for (i = 0; i < args.length; ++i)
            if (args[i].charAt(0) != '-')
                newargs.add(args[i]);
            else {
                if (args[i].equals("--")) {
                    while (++i < args.length)
                        newargs.add(args[i]);

                    break;
                }
                arg = args[i].substring(1);
                int pos = arg.indexOf('=');
                if (pos != -1) {
                    options.put(arg.substring(0, pos), arg.substring(pos + 1));
                } else {
                    Boolean param = (Boolean) flags.get(arg);
                    if (param == null) {
                        // Unknown grouped flags such as "-ab" are split when "a" is a known flag.
                        // The first flag "a" is stored, then the argument is rewritten to "-b"
                        // and read again. Each single flag in the group ends up as a key.
                        if (arg.indexOf('-') == -1 && arg.length() > 1) {
                            String t = arg.substring(0, 1);
                            param = (Boolean) flags.get(t);
                            if (param == Boolean.FALSE) {
                                options.put(t, "");
                                args[i] = "-" + arg.substring(1);
                                --i;

                                continue;
                            }
                        }

                        throw new IllegalArgumentException("Invalid option: "
                            + arg);
                    }

                    String val;
                    if (param == Boolean.TRUE)
                        val = args[++i];
                    else
                        val = "";
                    options.put(arg, val);
                }
            }
        // This reassigns only the local reference, so the caller does not see the filtered
        // arguments. Grouped flags were rewritten in the caller's array.
        args = (String[]) newargs.toArray(new String[0]);

        return options;
    }
}
