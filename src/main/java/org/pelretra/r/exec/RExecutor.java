/*
 * Tree-walking interpreter: eval dispatches on node type to helpers that recurse back into eval.
 * Symbols become lazy variable references and call arguments become promises, which the evaluateTo
 * methods resolve only when a value is needed. A call builds an environment whose parent is the
 * caller's, binds parameters and runs the body, and return() unwinds to it through an exception.
 */
package org.pelretra.r.exec;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.ast.AstCommandSet;
import org.pelretra.r.ast.AstCommandWhile;
import org.pelretra.r.ast.AstExpr;
import org.pelretra.r.ast.AstFor;
import org.pelretra.r.ast.AstFunctionCall;
import org.pelretra.r.ast.AstFunctionCallArg;
import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.ast.AstIf;
import org.pelretra.r.ast.AstSymbol;
import org.pelretra.r.ast.AstValue;
import org.pelretra.r.parser.RParser;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.stdlib.RegisterStdLib;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueFunction;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueNull;
import org.pelretra.r.value.RValuePromise;
import org.pelretra.r.value.RValueVariableRef;
import org.pelretra.r.value.RValueVector;

/**
 * Executor of commands
 * 
 *
 */
public class RExecutor
{
    /**
     * Filled through registerPrimitive, starting with the standard-library registration in the
     * constructor; only .Primitive calls in evalCall look names up here.
     */
    private HashMap<String,RPrimitive> primitiveFunctions=new HashMap<String, RPrimitive>();

    public PrintStream os=System.out;
    public InputStream is=System.in;

    /**
     * Register an internal function call, to be called by name as .Primitive("x")
     */
    public void registerPrimitive(String name, RPrimitive f)
    {
        primitiveFunctions.put(name, f);
    }
    
    
    /**
     * The environment is only handed to the standard library for setup and is not kept, so every
     * exec and eval call supplies its own environment.
     */
    public RExecutor(REnvironment env)
    {
        RegisterStdLib.reg(this, env);
    }
    
	/**
	 * Runs with topLevel set, so each top-level expression that is not an assignment has its value
	 * printed to os.
	 */
	public RValueContainer exec(REnvironment env,  AstCommand g) throws RExecException
	{
	    return eval(env, g, true);
	}
	
	
	/**
	 * A false condition with no else branch gives NULL, so if(FALSE) 1 evaluates to NULL.
	 */
	private RValueContainer evalIf(REnvironment env, AstIf e) throws RExecException
	{
        if(evalBoolean(env, e.condition))
        {
            return eval(env, e.caseTrue);
        }
        else if(e.caseFalse!=null)
        {
            return eval(env, e.caseFalse);
        }
        else
        {
            return new RValueContainer(new RValueNull());
        }
	}
	
	/**
	 * The condition is re-evaluated before each pass and body values are discarded; the caller
	 * turns the loop itself into NULL.
	 */
	private void evalWhile(REnvironment env,  AstCommandWhile e) throws RExecException
	{
	    while(evalBoolean(env,e.condition))
	    {
            eval(env,e.loop);
	    }
	}

	private void evalFor(REnvironment env,  AstFor e) throws RExecException
    {
        //Evaluate set to go over
        RValue iterationVal=evaluateToValueReadonly(env,eval(env,e.iterationSet).getReadonly());       
        // Anything that does not resolve to a vector raises an RExecException.
        if(iterationVal instanceof RValueVector)
        {
            RValueVector val=(RValueVector) iterationVal;
            for(RValue v:val)
            {
                // The loop variable is bound in the current environment, not a new scope, so it
                // stays set after the loop: for(i in c(1,2,3)) leaves i holding the last element,
                // 3.
                env.put(e.variable, new RValueContainer(v));
                eval(env, e.loop);
            }
        }
        else
        {
            throw new RExecException("Can only iterate over a vector");
        }
    }

    /**
     * The condition must resolve to a vector of exactly one element, so c(TRUE,FALSE) fails with
     * size 2; these failures are unchecked RuntimeExceptions.
     */
    private boolean evalBoolean(REnvironment env, AstCommand condition) throws RExecException
    {
        RValue conditionVal=evaluateToValueReadonly(env,eval(env,condition).getReadonly());
        if(conditionVal instanceof RValueVector)
        {
            RValueVector condvec=(RValueVector) conditionVal;
            if(condvec.size()==1)
            {
                return condvec.getBooleanScalar();
            }
            else
                throw new RuntimeException("Condition must be of size 1, got "+condvec.size());
        }
        else
            throw new RuntimeException("Condition should evaluate to boolean vector of size 1, got "+conditionVal.getClass());
    }

    /**
     * Each command runs in order with the block's topLevel flag, so at top level every statement
     * in a block echoes its value; the block's value is that of its last command.
     */
    private RValueContainer execCommandSet(REnvironment env,  AstCommandSet cs, boolean topLevel) throws RExecException
    {
        for(int i=0;i<cs.commands.size();i++)
        {
            AstCommand g=cs.commands.get(i);
            RValueContainer val=eval(env, g, topLevel);
            if(i==cs.commands.size()-1)
            {
                return val;
            }
        }
        return new RValueContainer(new RValueNull());

    }

    public RValueContainer eval(REnvironment env, AstCommand expr) throws RExecException
    {
        return eval(env, expr, false);
    }
	
	public RValueContainer eval(REnvironment env,  AstCommand expr, boolean topLevel) throws RExecException
	{
	    
	    //Special case: if this is an expression (except a command set), print its value unless it is an assignment
	    if(topLevel && (expr instanceof AstExpr) && !(expr instanceof AstCommandSet))
	    {
	        RValueContainer val=eval(env, expr);
	        // A non-null result from either lookup treats the expression as an = or <- assignment,
	        // whose value is returned without being printed.
	        AstFunctionCallArg arg=RParser.getEqualBinop((AstExpr)expr, "=");
	        if(arg==null)
	            arg=RParser.getEqualBinop((AstExpr)expr, "<-");
	        if(arg==null)
	        {
    	        // The value may be a variable reference or a promise, so it is resolved before
    	        // printing, and a NULL result prints nothing.
    	        RValue v=evaluateToValueReadonly(env,val.getReadonly());
    	        if(!RValue.isNull(v))
                    os.println(v);
	        }
	        return val;
	    }
	    
        if(expr instanceof AstFor)
        {
            AstFor e=(AstFor) expr;
            evalFor(env,e);
            return new RValueContainer(new RValueNull());
        }
        else if(expr instanceof AstCommandWhile)
        {
            AstCommandWhile e=(AstCommandWhile) expr;
            evalWhile(env,e);
            return new RValueContainer(new RValueNull());
        }
        else if(expr instanceof AstCommandSet)
        {
            return execCommandSet(env, ((AstCommandSet)expr), topLevel);
        }
        else if(expr instanceof AstSymbol)
        {
            // A symbol is not looked up yet: it becomes a reference to the name in this
            // environment, and a missing variable is only reported when the reference is resolved.
            AstSymbol sym=(AstSymbol) expr;
            RValueVariableRef ref=new RValueVariableRef(env, sym.name);
            return new RValueContainer(ref);
        }
        else if(expr instanceof AstValue)
        {
            AstValue val=(AstValue) expr;
            if(val.value==null)
                return new RValueContainer(new RValueNull());
            else
                return new RValueContainer(RValueVector.createScalar(val.value));
        }
        else if(expr instanceof AstFunctionCall)
        {
            AstFunctionCall fc=(AstFunctionCall)expr;

            return evalCall(env,fc);

        }
        else if(expr instanceof AstFunctionDecl)
        {
            AstFunctionDecl fdecl=(AstFunctionDecl)expr;
            // No environment is captured with the function value; the environment a call runs in
            // is built from the caller's environment in evalCall.
            return new RValueContainer(new RValueFunction(fdecl));
        }
        else if(expr instanceof AstIf)
        {
            AstIf e=(AstIf)expr;
            return evalIf(env,e);
        }
        else if(expr instanceof AstCommandSet)
        {
            return eval(env,(AstCommand)expr,false);
        }
        else
            throw new RuntimeException("unhandled expr: "+expr);
    }

    /**
     * Handle the evaluation of a function call
     */
    private RValueContainer evalCall(REnvironment env, AstFunctionCall fc) throws RExecException
    {
        // The throw below happens outside this method's try block, so it is caught by the evalCall
        // whose function body is running; outside any function it propagates out of exec.
        if(fc.function instanceof AstSymbol && ((AstSymbol)fc.function).name.equals("return"))
        {
            // Only the first argument is used; return() with no arguments returns NULL.
            RValueContainer valRight=fc.args.isEmpty() ? new RValueContainer(new RValueNull())
                    : evaluateToValueContainer(env, eval(env, fc.args.get(0).value));
            throw new RExecExceptionReturn(valRight);
        }
        else if(fc.function instanceof AstSymbol && RValue.isAssignment(((AstSymbol)fc.function).name))
        {
            // The left side must resolve to a variable reference, so 5 <- 1 fails in
            // evaluateToVariableRefReadonly because a literal evaluates to a vector.
            RValue valLeft=evaluateToVariableRefReadonly(env,eval(env, fc.args.get(0).value).getReadonly());
            RValueContainer valRight=evaluateToValueContainer(env, eval(env, fc.args.get(1).value));
            RValueVariableRef variable=(RValueVariableRef)valLeft;
            variable.assign(valRight);
            // The assignment's value is the right-hand container, so in a <- b <- 1 the outer
            // assignment receives what was assigned to b.
            return valRight;
        }
        else if(fc.function instanceof AstSymbol && ((AstSymbol)fc.function).name.equals(".Primitive"))
        {
            // .Primitive needs at least one argument, whose value names the internal function.
            if(fc.args.isEmpty())
                throw new RExecException("Invalid use of .Primitive");
            RValue valFunc=evaluateToValueReadonly(env,eval(env,fc.args.get(0).value).getReadonly());
            if(!(valFunc instanceof RValueVector))
                throw new RExecException(".Primitive expects vector");
            RValueVector v=(RValueVector)valFunc;
            // An empty or non-character first argument skips this branch and falls through to the
            // ordinary call path below.
            if(v.size()>0 && v.getAtomicType()==RAtomicType.CHARACTER)
            {
                String internalFunctionName=((RValueVector)valFunc).getStringScalar();
                RPrimitive internal=primitiveFunctions.get(internalFunctionName);
                if(internal==null)
                    throw new RuntimeException("Missing internal: "+internalFunctionName);
                // Only the executor, the current environment and the name are passed, so a
                // primitive reads its inputs from env by variable name.
                return internal.exec(this, env, internalFunctionName);
            }
        }
        
        // return() throws RExecExceptionReturn, which unwinds to the call running the function
        // body and becomes that call's value.
        try
        {
        //Get the function that will be called, or raise an error
        RValue valFunc=evaluateToValueReadonly(env,eval(env,fc.function).getReadonly());
        // Calling anything that is not a function value ends in the unchecked exception below,
        // naming the value's type.
        if(valFunc instanceof RValueFunction)
        {
            RValueFunction thefunc=(RValueFunction)valFunc;

        	//Declare arguments of new env to be promises
            AstFunctionDecl fdecl=thefunc.decl;
        	// The call environment's parent is the caller's environment, so names not bound in the
        	// function resolve through the caller's chain.
        	REnvironment newenv=new REnvironment(env);
        	// Every declared parameter is bound before arguments are matched, so an unsupplied one
        	// still exists. A default becomes a promise over the function's new environment, and a
        	// parameter without a default gets NULL.
        	for(AstFunctionCallArg arg:fdecl.args)
        	{
        	    //Arguments with a default value become promises
                if(arg.value!=null)
                {
        	        // The default is a promise over newenv, so it can refer to other parameters of
        	        // the same call and is evaluated only if needed.
        	        RValue val=new RValuePromise(this, newenv, arg.value);
                    newenv.put(arg.name, new RValueContainer(val));
                }
                else
                {
                    //Any argument without default get assigned NULL so it is there
                    newenv.put(arg.name, RValue.NULL);
                }
        	}
        	
        	//Assign all argument values
        	ArrayList<RValueContainer> forEllipsis=new ArrayList<RValueContainer>(10);
        	HashSet<String> coveredArg=new HashSet<String>();
        	for(AstFunctionCallArg arg:fc.args)
        	{
        	    // Each supplied argument becomes a promise over the caller's environment, so it is
        	    // evaluated there and only when its value is needed.
        	    RValueContainer val=new RValueContainer(new RValuePromise(this,env, arg.value));
        	    //If the name is null, then we just assign to the first empty position
        	    if(arg.name==null)
        	    {
        	        // An unnamed argument fills the first declared parameter not yet taken by
        	        // position. Once the ellipsis is reached, every further unnamed argument is
        	        // collected for it. Unnamed arguments beyond the declared parameters are
        	        // dropped. Named arguments bind by name and mark their parameter as taken,
        	        // so f(b=1,2) against f(a,b) puts 2 into a.
        	        for(int i=0;i<fdecl.args.size();i++)
        	        {
        	            AstFunctionCallArg thisDeclaredArg=fdecl.args.get(i);
        	            if(coveredArg.contains(thisDeclaredArg.name))
        	            {
        	                //skip argument - it has been covered
        	            }
        	            else
        	            {
                            // With f <- function(a, ...) and f(1,2,3), 1 binds a and both 2 and 3
                            // land in forEllipsis, since the ellipsis is never marked as covered.
                            if(thisDeclaredArg.name.equals(AstSymbol.ellipsis))
                            {
                                forEllipsis.add(val);
                                break;
                            }
                            else
                            {
                                newenv.put(thisDeclaredArg.name, val);
                                coveredArg.add(thisDeclaredArg.name);
                                break;
                            }
        	            }
        	        }
        	    }
        	    else
        	    {
        	        // A named argument is bound under its own name whether or not the function
        	        // declares it, and never goes into the ellipsis list.
        	        newenv.put(arg.name, val);
        	        coveredArg.add(arg.name);
        	    }
        	}


        	//Assign ...
        	RValueList listEllipsis=RValueList.allocate(forEllipsis.size());
        	for(int i=0;i<forEllipsis.size();i++)
        	    listEllipsis.list[i]=forEllipsis.get(i);
        	// Bound even when empty, replacing any NULL a declared ellipsis parameter received
        	// above, so ... exists in every call environment.
        	newenv.put("...", new RValueContainer(listEllipsis));
        	
            //exec body of function and return the last value
        	return eval(newenv, thefunc.decl.body);
        }
        else
        {
            throw new RuntimeException("trying to call non-function: "+valFunc.getHumanReadbleType());
        }
        }
        catch(RExecExceptionReturn e)
        {
            //Return value is already a valuecontainer
            return e.con;
        }
    }


    
    
    ///////////////// eval to undecorated values ///////////////////////////////
	
	/**
	 * Resolve references and promises to the container holding the value.
	 */
    public RValueContainer evaluateToValueContainer(REnvironment env,  RValueContainer valc) throws RExecException
    {
        if(valc==null)
            return null;
        
        RValue val=valc.getReadonly();
        
        // A reference resolves itself through the executor; a null result means the name is
        // unbound and raises an RExecException.
        if(val instanceof RValueVariableRef)
        {
            RValueVariableRef valref=(RValueVariableRef)val;
            RValueContainer out=valref.evaluateToValueContainer(this);
            if(out==null)
            {
                System.out.println(env.variableNames());
                throw new RExecException("Missing variable: "+valref.getVariableName());
            }
            else
                return out;
        }
        else if(val instanceof RValuePromise)
        {
            // The promise's container may itself hold a reference or another promise, so it is
            // resolved again in the promise's own environment, one level per recursion.
            RValuePromise promise=((RValuePromise)val);
            valc=promise.getValue();
            RValueContainer out=evaluateToValueContainer(promise.getEnvironment(), valc);
            if(out==null)
            {
                throw new RExecException("Missing content in referenced value");
            }
            else
                return out;
        }
        else
        {
            return valc;
        }
    }
    
    /**
     * Evaluate values if they are references.
     * 
     * NOTE: this will return a read-only object!!! Normally executor functions want to return new objects
     */
    public RValue evaluateToValueReadonly(REnvironment env,  RValue val) throws RExecException
    {
        // Mirrors evaluateToValueContainer but yields the value itself, taken with getReadonly;
        // any value that is neither a reference nor a promise is returned unchanged, including
        // null.
        if(val instanceof RValueVariableRef)
        {
            RValueVariableRef valref=(RValueVariableRef)val;
            RValueContainer valc=valref.evaluateToValueContainer(this);
            if(valc==null)
            {
                System.out.println(new TreeSet(env.variableNames()));
                throw new RExecException("Missing variable: "+valref.getVariableName());
            }
            else
                return valc.getReadonly();
        }
        else if(val instanceof RValuePromise)
        {
            RValuePromise promise=((RValuePromise)val);

            val=promise.getValue().getReadonly();
            val=evaluateToValueReadonly(promise.getEnvironment(), val);

            if(val==null)
            {
                throw new RExecException("Missing content in referenced value");
            }
            else
                return val;
        }
        else
        {
            return val;
        }
    }

    /**
     * Trying to get the variable reference here.
     * Promises are resolved until a variable reference is found
     */
    public RValue evaluateToVariableRefReadonly(REnvironment env,  RValue val) throws RExecException
    {
        if(val instanceof RValuePromise)
        {
            return evaluateToVariableRefReadonly(env,((RValuePromise)val).getValue().getReadonly());
        }
        else if(val instanceof RValueVariableRef)
        {
            return val;
        }
        else
            throw new RExecException("Cannot evaluate to variable");
    }

    /**
     * Warnings go to System.err, not to os, so replacing os does not capture them.
     */
    public void printWarning(String message)
    {
        System.err.println(message);
    }
}
