/**
 * Plug-in entry that opens the single shared OD window when executed.
 */
public class PlugInOD implements PlugInI{
    public void execute(){
        OD.getOD().show();
    }
}
