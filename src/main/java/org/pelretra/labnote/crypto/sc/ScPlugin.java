/*
 * install adds the SpongyCastle provider to the JCA and maps "PGP" to KeyPGP and SignaturePGP.
 * Their provider-named calls depend on this having run.
 */
package org.pelretra.labnote.crypto.sc;

import java.security.Security;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Plugin to activate SpongeCastle encryption
 * 
 */
public class ScPlugin implements PluginDef {

	public void install() {
		Security.addProvider(new BouncyCastleProvider());
		KeyTypeRegistry.registerKeyType("PGP", KeyPGP.class,
				SignaturePGP.class);
	}

}
