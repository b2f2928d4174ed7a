package org.pelretra.labnote.crypto.bc;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.crypto.KeyTypeRegistry;

/** Plugin installing the BouncyCastle provider and registering the PGP key type */
public class BcPlugin implements PluginDef
	{
	/** Register new encryption plugin. Internal method */
	public void install()
		{
		// The provider must be added first, because the PGP code looks it up by the name "BC".
		Security.addProvider(new BouncyCastleProvider());
		KeyTypeRegistry.registerKeyType("PGP", KeyPGP.class, SignaturePGP.class);
		}
	}
