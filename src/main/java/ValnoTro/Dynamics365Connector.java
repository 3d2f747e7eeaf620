/*
 * Provider that reports the name "Dynamics365" and, after the base connection opens, replaces its
 * capabilities with a copy and marks that copy active. A static helper recognises driver names
 * that contain "Dynamics365", ignoring case.
 */
package ValnoTro;

public class Dynamics365Connector extends AbstractProvider
{

	public Dynamics365Connector(ProviderConfig config) 
	{
		super(config);
		
	}
	
	public String getProviderName()
    {
        return "Dynamics365";
    }
	
	protected void onConnectionOpen(boolean bReload) throws Exception
  {
    		super.onConnectionOpen(bReload);
		initDriverState();
  }
	
	public static boolean isDynamics365Name(String aDriver)
    {
    	return !ConfigUtil.isEmpty(aDriver) && 
               (ConfigUtil.containsIgnoreCase(aDriver, "Dynamics365") ||
               ConfigUtil.containsIgnoreCase(aDriver, "cdata.jdbc.dynamics365.Dynamics365Driver"));
    }
	
	private void initDriverState()
	{							
		capabilities = copyCapabilities();
		capabilities.active = true;
	}

}
