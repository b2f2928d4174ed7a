package org.pelretra.r.value;

import org.pelretra.r.ast.AstExpr;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;

/**
 * An expression (AstExpr) together with the environment it is to be
 * evaluated in. The expression is evaluated on first access and the result
 * is kept.
 */
public class RValuePromise extends RValue {
	private RExecutor executor;
	private REnvironment env;
	private AstExpr expr;
	private RValueContainer evaluatedValue;

	public RValuePromise(RExecutor executor, REnvironment env, AstExpr expr) {
		this.executor = executor;
		this.env = env;
		this.expr = expr;
	}

	/**
	 * Evaluates expr at most once, on the first call, and later calls return the same container.
	 * If eval throws, nothing is stored and the next call evaluates again.
	 */
	public RValueContainer getValue() throws RExecException {
		if (evaluatedValue == null) {
			evaluatedValue = executor.eval(env, expr);
		}
		return evaluatedValue;
	}


	@Override
	public String getHumanReadbleType() throws RExecException {
		// Asking for the type or for a clone forces evaluation.
		return getValue().getReadonly().getHumanReadbleType();
	}

	@Override
	public RValue cloneValue() throws RExecException {
		return getValue().getReadonly().cloneValue();
	}

	public REnvironment getEnvironment() {
		return env;
	}
}
