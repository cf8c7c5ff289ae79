/*
 * Holds the security tokens, signatures and encryptions of one outgoing message in three vectors,
 * and each getter returns the live vector, so callers fill it directly.
 */
package electric.soap.security;

import java.util.Vector;

/**
 * What goes into outgoing messages: security tokens (such as a UsernameToken), signatures
 * (WSSSignature) and encryptions (WSSEncryption). Add them to the vectors.
 */
public class WSSContextOut
{
	private Vector securityTokens = new Vector();
	private Vector signatures = new Vector();
	private Vector encryptions = new Vector();

	public Vector getSecurityTokens()
	{
		return securityTokens;
	}

	public Vector getSignatures()
	{
		return signatures;
	}

	public Vector getEncryptions()
	{
		return encryptions;
	}
}
