package com.sydefen.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The tunnel's servers: the ID servers (TCP, where a device is reached) and the terminal servers
 * (UDP address lookup and hole punch). They are read from the asset goohost.properties, whose
 * keys are the field names, each a comma-separated list; a server's address and port share an
 * index.
 */
public class GooHost
{
    public static final String[] GSERVER_IP;
    public static final int[] GSERVER_PORT;
    public static final String[] TERMINAL_ADDRESS;
    public static final int[] TERMINAL_PORT;

    static
    {
        Properties pro = new Properties();
        try
        {
            // If ContextUtil.onCreate has not run, this throws NullPointerException. It is not an
            // IOException, so class initialization fails.
            InputStream in = ContextUtil.getInstance().getAssets().open("goohost.properties");
            pro.load(in);
            in.close();
        }
        catch (IOException e)
        {
            // A missing or unreadable asset is only printed; all four arrays then come out empty.
            e.printStackTrace();
        }
        GSERVER_IP = list(pro, "GSERVER_IP");
        GSERVER_PORT = ports(list(pro, "GSERVER_PORT"));
        TERMINAL_ADDRESS = list(pro, "TERMINAL_ADDRESS");
        TERMINAL_PORT = ports(list(pro, "TERMINAL_PORT"));
    }

    private static String[] list(Properties pro, String key)
    {
        String value = pro.getProperty(key, "").trim();
        // An absent or blank key gives a zero-length array, not {""}. Spaces around commas are
        // dropped: " a , b " gives {"a", "b"}.
        return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
    }

    private static int[] ports(String[] list)
    {
        int[] ports = new int[list.length];
        for (int i = 0; i < list.length; i++)
        {
            // A non-numeric entry throws NumberFormatException, which fails class initialization.
            // Values are not range-checked, and the lengths of the address and port lists are not
            // compared.
            ports[i] = Integer.parseInt(list[i]);
        }
        return ports;
    }
}
