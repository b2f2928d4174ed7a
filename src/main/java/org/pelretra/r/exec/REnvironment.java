package org.pelretra.r.exec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueJava;
import org.pelretra.r.value.RValueVector;

/**
 * An R environment. Basically a dictionary to hold values
 * 
 *
 */
public class REnvironment extends RValue
{
    /**
     * Enclosing scope for lookups; null for the outermost environment.
     */
    private REnvironment parent;
    private HashMap<String,RValueContainer> values=new HashMap<String, RValueContainer>();

    public REnvironment()
    {
    }

    public REnvironment(REnvironment parent)
    {
        this.parent=parent;
    }

    /**
     * Searches this environment and then each parent in turn; returns null only when no
     * environment in the chain defines n.
     */
    public RValueContainer get(String n)
    {
        RValueContainer v = values.get(n);
        if(v==null && parent!=null)
            return parent.get(n);
        else
            return v;
    }

    /**
     * Always writes to this environment, even when a parent defines n, so the parent's binding is
     * shadowed rather than changed.
     */
    public void put(String n, RValueContainer v)
    {
        values.put(n, v);
    }

    public String getHumanReadbleType() throws RExecException
    {
        return "Environment";
    }

    public String toString()
    {
        return values.toString();
    }

    /**
     * Get names of all variables defined here (do not count variables defined in parent envs)
     */
    public Set<String> variableNamesLocal()
    {
        // This is the map's live key set, so later puts show up in it.
        return values.keySet();
    }
    
    /**
     * Get names of all variables defined here (including parent envs)
     */
    public Set<String> variableNames()
    {
        // Names defined in several environments of the chain appear once.
        HashSet<String> set=new HashSet<String>();
        set.addAll(values.keySet());
        if(parent!=null)
        {
            System.err.println("find parent");
            set.addAll(parent.variableNames());
        }
        return set;
    }

    @Override
    public RValue cloneValue() throws RExecException
    {
        // An environment can never be cloned
        throw new RuntimeException("Cannot clone this type");
    }

    /**
     * Get a value of a variable if it exists or null. If the value is a ref, it is evaluated.
     * 
     * This function returns a readonly value
     */
    public RValue getReadonlyValue(RExecutor executor, String name) throws RExecException
    {
        // Null means undefined anywhere in the chain. A variable that is defined but holds NULL
        // still returns its value object.
        RValueContainer cont=get(name);
        if(cont!=null)
        {
            RValue v=cont.getReadonly();
            v=executor.evaluateToValueReadonly(this, v);
            return v;
        }
        return null;
    }

    public RValue getVariableRef(RExecutor executor, String name) throws RExecException
    {
        RValueContainer cont=get(name);
        if(cont!=null)
        {
            RValue v=cont.getReadonly();
            v=executor.evaluateToVariableRefReadonly(this, v);
            return v;
        }
        return null;
    }

    /**
     * Get a value of a variable if it exists or null. If the value is a ref, it is evaluated.
     * 
     * This function returns a readonly value
     */
    public RValueVector getReadonlyValueVector(RExecutor executor, String name) throws RExecException
    {
        // A missing variable and a NULL value both give null; any other non-vector throws.
        RValue v = getReadonlyValue(executor, name);
        if(v instanceof RValueVector)
            return (RValueVector) v;
        else if(RValue.isNull(v))
            return null;
        else
            throw new RExecException("Expecting "+name+" to be a vector");
    }

    public <E> E getReadonlyValueJava(RExecutor executor, String name, Class<E> type) throws RExecException
    {
        RValue val=getReadonlyValue(executor, name);
        // An undefined name gives null, but a defined value that is not a Java object, NULL
        // included, throws.
        if(val==null)
            return null;
        if(val instanceof RValueJava)
        {
            RValueJava java=(RValueJava) val;
            return java.getObject(type);
        }
        else
        {
            throw new RExecException("Expecting java type "+type.getName());
        }
    }
    
}
