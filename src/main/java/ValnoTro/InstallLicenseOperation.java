/*
 * Implements the license-install operation as an unconditional refusal: execute always throws the
 * error from ErrorFactory and neither reads nor changes the context.
 */
package ValnoTro;

/**
 * The operation SYS_ACTIVATELICENSE and SYS_INSTALLTRIALLICENSE call as coreInstallLicense. No
 * licence can be had here: once the statement has checked the required inputs, the licence is
 * refused, and no key or licence file is made.
 */
public class InstallLicenseOperation implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        throw ErrorFactory.createError( "The license was refused: this driver cannot reach a license server, so no license was installed." );
    }
}
