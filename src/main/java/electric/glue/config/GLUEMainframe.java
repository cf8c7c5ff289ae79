/*
 * Defines the mainframe product variant, which reuses all GLUEPro configuration and license
 * handling but passes its own product name, ID 4 and version 4.1.2.
 */
package electric.glue.config;

/**
 * GLUEMainframe extends GLUEPro
 */
public final class GLUEMainframe extends GLUEPro implements IGLUEConfigConstants
{
	private static final int ID = 4;
	private static final int MAJOR = 4;
	private static final int MINOR = 1;
	private static final int PATCH = 2;
	
	public GLUEMainframe()
	{
        super(GLUE_MAINFRAME, ID, MAJOR, MINOR, PATCH);
	}
}
