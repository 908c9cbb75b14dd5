package inx12;

import RenveTec.LicenseChecker;

/**
 * Reads the license details shown in the About property editor.
 */
public class X12writerAboutPropertyEditor extends AboutPropertyEditor 
{
    @Override
    protected void readLicenseInfo(int[] res_int, String[] res_str) 
    {
        try
        {
            // A failure is ignored; res_int still receives the status code.
            LicenseChecker.checkMachineKey(19, 
                X12writer.class, res_int, res_str, false);
        }
        catch(Exception e)
        {
            //ignore exception
        }
    }
}
