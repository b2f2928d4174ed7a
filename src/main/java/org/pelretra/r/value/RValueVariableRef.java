/*
 * An l-value that names a variable in one particular environment. assign stores a container under
 * that name, and evaluateToValueContainer looks the name up and passes the result to the executor.
 * Cloning returns this same reference.
 */
package org.pelretra.r.value;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;

/**
 * Points to some object referenced as a variable in a given environment. 
 * This is used to form l-values
 *
 */
public class RValueVariableRef extends RValue {
	private REnvironment env;
	private String variable;
	
	public RValueVariableRef(REnvironment env, String name) {
		this.env=env;
		this.variable=name;
	}
	
	
	
	public RValue applyBinop(String op, RValue valRight) {
		throw new RuntimeException("handle");
	}

	@Override
	public String getHumanReadbleType() {
		return "Variable";
	}
	
	@Override
	public RValue cloneValue() {
		return this;
	}
	
	public String getVariableName() {
		return variable;
	}
	
	public void assign(RValueContainer valRight) {
		env.put(variable, valRight);
	}
	
	/**
	 * The lookup uses the environment held by this reference, not the caller's environment.
	 */
	public RValueContainer evaluateToValueContainer(RExecutor exec) throws RExecException {
		return exec.evaluateToValueContainer(env,env.get(variable));
	}
	


}
