package ValnoTro;

public class Dynamics365Connector extends DriverProfile
{

	public Dynamics365Connector(DriverConfig Config) 
	{
		super(Config);
		
	}
	
	public String getName()
    {
        return "Dynamics365";
    }
	
	protected void load(boolean aLeaveEncoded) throws Exception
  {
    		// Driver settings are created only after the base load has completed.
    		super.load(aLeaveEncoded);
		initDriverState();
  }
	
	public static boolean isDynamics365Name(String aDriver)
    {
    	// Case-insensitive substring match, so any name containing "Dynamics365" qualifies. Null
    	// or empty names never match.
    	return !ConfigUtil.isEmpty(aDriver) && 
               (ConfigUtil.containsIgnoreCase(aDriver, "Dynamics365") ||
               ConfigUtil.containsIgnoreCase(aDriver, "cdata.jdbc.dynamics365.Dynamics365Driver"));
    }
	
	private void initDriverState()
	{							
		settings = createSettings();
		settings.enabled = true;
	}

}
