package inx12;

/**
 * Anchor for the licence lookup: LicenseChecker looks for "inx12.lic" through this class's loader
 * and next to the jar or class folder that holds this class.
 */
public class InX12V16LicenseInstaller {
}
