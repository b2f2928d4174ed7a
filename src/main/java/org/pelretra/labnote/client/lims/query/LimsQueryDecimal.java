package org.pelretra.labnote.client.lims.query;

import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;

/**
 * Query construct for representing numeric values (primitives)
 */
public class LimsQueryDecimal extends LimsQuery {
	private BigDecimal value;

	public LimsQueryDecimal(BigDecimal value) {
		this.value = value;
	}

	/**
	 * Written without exponent, so 1E+3 prints as 1000, which the parser reads back.
	 */
	@Override
	public String prettyPrint() {
		return value.toPlainString();
	}

	public BigDecimal getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment env) throws TypeCheckException {
		return LimsAttributeTypeDecimal.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment env) {
		return value.toPlainString();
	}
}
