/*
 * Text editor for the RuntimeLicense property that replaces the edited value with the machine key
 * each time the text is read.
 */
package inx12;

import RenveTec.LicenseChecker;
import RenveTec.TextPropertyEditor;

public class X12writerRuntimeLicensePropertyEditor extends TextPropertyEditor 
{

    public X12writerRuntimeLicensePropertyEditor() 
    {
        super();
    }
    
    public String getAsText() 
    {
        try
        {
            int[] res_int = new int[1];
            // If the lookup throws, the previous value is kept and returned unchanged.
            setValue(LicenseChecker.checkMachineKey(19, 
                X12writer.class, res_int));
        }
        catch(Exception e)
        {
            //ignore exception. Continue to return machine ID regardless.
        }
        
        return super.getAsText();
    }
}
