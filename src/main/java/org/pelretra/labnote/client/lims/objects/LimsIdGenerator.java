package org.pelretra.labnote.client.lims.objects;

import java.util.UUID;

import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/**
 * Makes the values of generated attributes for the records an insert object creates.
 */
public class LimsIdGenerator {
	/** the object whose records get the generated values */
	private DocumentObjectID insertObject;

	public LimsIdGenerator(DocumentObjectID insertObject) {
		this.insertObject = insertObject;
	}

	/**
	 * A GUID is a random UUID as text, e.g. "3f2c...-...". NONE generates nothing and throws.
	 */
	public LimsAttributeValue generate(LimsIdGeneratorType type) {
		if (type == LimsIdGeneratorType.GUID)
			return new LimsAttributeValueText(UUID.randomUUID().toString());
		throw new RuntimeException("No value can be generated for " + type + " in " + insertObject);
	}
}
