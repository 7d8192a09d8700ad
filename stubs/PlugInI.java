/**
 * Stand-in for the plug-in interface of the host program that loads OD as a plug-in; the host is
 * not part of this project. It holds only what PlugInOD uses.
 */
public interface PlugInI{
    void execute();
}
