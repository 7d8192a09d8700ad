/**
 * Stand-in for the host program: it loads PlugInOD by its name, as a PlugInI, and calls execute(),
 * and does nothing more.
 */
public class PlugInHost{
    public static void main(String[] args) throws Exception{
        PlugInI plugin=(PlugInI)Class.forName("PlugInOD").newInstance();
        plugin.execute();
    }
}
